/*
 * Exchange-list row that only narrows SwipeMenuLayout's constructor to take an
 * IntegrationExchangeSwipeMenuView menu; all swiping and opening behaviour is inherited unchanged.
 */
package draderel.AndroidClient.Swipemenu;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * 积分兑换列表的Item：前端是行内容，后端是右侧菜单；左滑时内容左移，菜单从右侧滑入
 */
public class IntegrationExchangeSwipeMenuLayout extends SwipeMenuLayout {

	public IntegrationExchangeSwipeMenuLayout(View contentView, IntegrationExchangeSwipeMenuView menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView, menuView, closeInterpolator, openInterpolator);
	}
}
