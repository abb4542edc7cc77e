/*
 * Keeps a ViewPager and a row of radio buttons in step. Pages 1 to size each click radio button
 * p-1. Pages 0 and size+1 act as edges that jump to pages 1 and size.
 */
package draderel.AndroidClient.Components;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import java.util.ArrayList;

public class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private ViewPager myViewPager;
	private ArrayList<RadioButton> myRadioButton;
	private int size = 0;
	private int nowPosition;
	public MyPagerOnPageChangeListener(ViewPager myViewpPager,
			ArrayList<RadioButton> radioButtons) {
		this.myViewPager = myViewpPager;
		this.myRadioButton = radioButtons;
		size = myRadioButton.size();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// With no buttons, page selections are ignored and nowPosition keeps its previous value.
		if (size > 0) {
			nowPosition = position;
			switch (nowPosition) {
			case 0:
				myViewPager.setCurrentItem(1);
				break;
			default:
				// With three buttons, page 2 clicks button 1, and page 4 jumps back to page 3.
				if (nowPosition > 0 && nowPosition <= size) {
					myRadioButton.get(nowPosition - 1).performClick();
				} else if (nowPosition - 1 == size) {
					myViewPager.setCurrentItem(size);
				}
				break;
			}
		}
	}

	public int getPosition() {
		return nowPosition;
	}
}
