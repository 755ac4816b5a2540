package com.mivevik.videoediting.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments, the pages TabFragmentAdapter shows.
 */
public class BaseFragment extends Fragment {
}
