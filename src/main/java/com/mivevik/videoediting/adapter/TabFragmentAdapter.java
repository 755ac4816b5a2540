/*
 * Backs a pager with a fixed list of fragments and an optional list of titles, and remembers the
 * fragment on screen through setPrimaryItem. getItemPosition reports POSITION_NONE once the list
 * is null or empty, so a data-change notification drops the existing pages. removeFragments
 * removes each listed fragment from the manager with its own immediate transaction.
 */
package com.mivevik.videoediting.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.mivevik.videoediting.fragment.BaseFragment;

import java.util.List;

public class TabFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    protected List<String> titles;
    private BaseFragment currentFragment;
    private android.support.v4.app.FragmentManager fragmentManager;


    public TabFragmentAdapter(android.support.v4.app.FragmentManager fragmentManager, List<String> titles, List<BaseFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional. A null or empty list gives "" for every page; otherwise there must
        // be at least as many titles as fragments.
        if (titles == null || titles.size() <= 0)
            return "";


        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        // Returns the stored instance, so the same fragment object backs a page each time it is
        // created.
        return fragments == null ? null : fragments.get(position);

    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    // Remembers the fragment that is currently shown.
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast expects every page object to be a BaseFragment, which holds because getItem
        // returns only items from the list.
        if (getCurrentFragment() != object) {
            currentFragment = ((BaseFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }


    @Override
    public int getItemPosition(Object object) {
        // A non-empty list defers to the base class. An empty or null list marks every page as
        // gone.
        return (fragments != null && fragments.size() != 0) ? super.getItemPosition(object) : POSITION_NONE;
    }

    /**
     * Removes the fragments from the manager only. The list passed to the constructor still holds
     * them.
     */
    public void removeFragments() {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                // Each fragment gets its own transaction from the manager passed to the
                // constructor, done now, so the pager rebuilt next finds no old page by its tag.
                android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragments.get(i));
                transaction.commitNow();
            }
        }
    }
}
