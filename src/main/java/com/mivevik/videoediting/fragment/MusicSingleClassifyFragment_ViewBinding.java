/*
 * Fills the three view fields of MusicSingleClassifyFragment from its inflated layout and clears
 * them again, the binding that ButterKnife.bind in the fragment's onCreateView relies on.
 */
package com.mivevik.videoediting.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class MusicSingleClassifyFragment_ViewBinding<T extends MusicSingleClassifyFragment> implements Unbinder {
  protected T target;

  public MusicSingleClassifyFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from the layout or the view has another
    // type, so such a layout change fails at bind time.
    target.lvRecommendMusic = Utils.findRequiredViewAsType(source, R.id.lv_recommend_music, "field 'lvRecommendMusic'", ListView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    target.rlRecommendRoot = Utils.findRequiredViewAsType(source, R.id.rl_recommend_root, "field 'rlRecommendRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvRecommendMusic = null;
    target.tvNoData = null;
    target.rlRecommendRoot = null;

    this.target = null;
  }
}
