/*
 * Serves a fixed list of ready-made page views to a ViewPager. Adding a page puts its view into
 * the container and returns that same view as the page key, which is why isViewFromObject compares
 * by identity. The titles list is read by position, so it must have an entry for each page.
 */
package com.mivevik.videoediting.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{

	private List<View> views;

	private List<String> titles;

	public ViewPagerAdapter(List<View> views, List<String> titles)
	{
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount()
	{
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The view is found by position rather than by the key passed in; both are the same view.
		container.removeView(views.get(position));
	}
}
