/*
 * Shows one picture per ViewPager page, taken from a list of drawable resource ids. setResIds
 * swaps in a new list and tells the pager to refresh. Each page is an ImageView that is built when
 * the pager asks for it and removed from the container when the pager drops it.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the first-run guide: one full-screen picture a page.
 */
public class GuidePagerAdapter extends PagerAdapter {

	private Context context;

	/**
	 * Starts empty, so the pager shows no pages until setResIds is called.
	 */
	private List<Integer> resIds = new ArrayList<Integer>();

	public GuidePagerAdapter(Context context) {
		this.context = context;
	}

	public void setResIds(List<Integer> resIds) {
		this.resIds = resIds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return resIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the ImageView itself, so a view matches
		// its key only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(context);
		// FIT_XY stretches the picture to the page on both axes without keeping its aspect ratio.
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setImageResource(resIds.get(position));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
