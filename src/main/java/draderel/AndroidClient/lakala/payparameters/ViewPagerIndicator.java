/*
 * Shows a row of tab titles above a ViewPager, with a line under the current tab. setTabItemTitles
 * builds the tabs and setViewPager links the pager: page-scroll events move the line and scroll
 * the row, page selection colours the titles, and a tap on a title changes the page. Tab width
 * comes from the screen width, so the bar is expected to span the screen.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import draderel.AndroidClient.R;

/**
 * @Description:ViewPager 上方的标签栏：每页一个标题，当前页标题高亮，下方横线随翻页移动，点击标题切换到该页。
 * 属性 item_count 为一屏显示的标签数（默认 3），标签更多时标签栏随翻页横向滚动。
 */
public class ViewPagerIndicator extends LinearLayout {
	private static final int COUNT_DEFAULT_VISIBLE = 3;

	private int mTabVisibleCount;
	/**
	 * For example, a 1080 px wide screen with 3 visible tabs gives 360 px per tab.
	 */
	private int mTabWidth;
	/**
	 * Left edge of the line in content coordinates; dispatchDraw uses it.
	 */
	private float mTranslationX;
	private Paint mPaint;
	private int mLineHeight;
	private int mColorNormal;
	private int mColorSelected;
	private ViewPager mViewPager;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		mTabVisibleCount = a.getInt(R.styleable.ViewPagerIndicator_item_count, COUNT_DEFAULT_VISIBLE);
		a.recycle();
		// A zero or negative count would break the width division, so it falls back to 3.
		if (mTabVisibleCount < 1) {
			mTabVisibleCount = COUNT_DEFAULT_VISIBLE;
		}
		setOrientation(LinearLayout.HORIZONTAL);
		// 标签宽度按屏幕宽度均分
		mTabWidth = getResources().getDisplayMetrics().widthPixels / mTabVisibleCount;
		// This is 2 dp in pixels, which is the line thickness.
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mColorNormal = getResources().getColor(R.color.black);
		mColorSelected = getResources().getColor(R.color.titlebar_bg_new);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mColorSelected);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/** 设置标签标题，每个标题一个标签 **/
	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(mTabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(mColorNormal);
			tv.setText(titles.get(i));
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						// This triggers the pager's listener, which then updates the highlight and
						// moves the line.
						mViewPager.setCurrentItem(index);
					}
				}
			});
			addView(tv);
		}
	}

	/** 关联 ViewPager 并显示第 pos 页 **/
	public void setViewPager(ViewPager viewPager, int pos) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scroll(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				highLightTextView(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// setCurrentItem gives no onPageSelected call when the page is already pos, so the
		// highlight and the line are set here directly.
		mViewPager.setCurrentItem(pos);
		highLightTextView(pos);
		scroll(pos, 0);
	}

	/**
	 * Moves the line to follow the pages; with more tabs than fit, the bar scrolls so the
	 * current tab stays in the last visible slot.
	 */
	private void scroll(int position, float offset) {
		// For example, with 360 px tabs, position 1 and offset 0.5 put the line at 540.
		mTranslationX = mTabWidth * (position + offset);
		if (getChildCount() > mTabVisibleCount) {
			int maxScroll = (getChildCount() - mTabVisibleCount) * mTabWidth;
			// For example, with 5 tabs, 3 visible and 360 px tabs, maxScroll is 720. Position 3
			// gives (3 - 2) * 360 = 360, and position 1 gives -360, which is clamped to 0.
			int x = (int) ((position + offset - (mTabVisibleCount - 1)) * mTabWidth);
			scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
		}
		invalidate();
	}

	private void highLightTextView(int position) {
		// Only TextView children are coloured, and the index must match the page index.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(i == position ? mColorSelected : mColorNormal);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The line is drawn after the children so it lies on top of them. It uses content
		// coordinates, so scrollTo moves it together with the tabs.
		canvas.drawRect(mTranslationX, getHeight() - mLineHeight, mTranslationX + mTabWidth, getHeight(), mPaint);
	}
}
