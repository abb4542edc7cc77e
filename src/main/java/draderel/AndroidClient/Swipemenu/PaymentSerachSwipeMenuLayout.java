/*
 * Row layout for the payment search list: wraps the order content and its
 * PaymentSerachSwipeMenuView in a SwipeMenuLayout.
 */
package draderel.AndroidClient.Swipemenu;

import android.view.View;

/**
 * 交易查询列表的Item：前端是单据内容，后端是右侧菜单；左滑时内容左移，菜单从右侧滑入
 */
public class PaymentSerachSwipeMenuLayout extends SwipeMenuLayout {

	/**
	 * The scrollers keep their default interpolation.
	 */
	public PaymentSerachSwipeMenuLayout(View contentView, PaymentSerachSwipeMenuView menuView) {
		super(contentView, menuView, null, null);
	}
}
