/*
 * Butter Knife binding for MainActivity: the constructor fills the five view fields from the given
 * root view by id, and unbind clears them along with the target reference.
 */
package com.mivevik.videoediting.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
	protected T target;

	public MainActivity_ViewBinding(T target, View source) {
		this.target = target;

		// findRequiredViewAsType throws, naming the field, if the id is missing from source or the
		// view is not of the given class.
		target.video = Utils.findRequiredViewAsType(source, R.id.activity_main_relativelayout_video, "field 'video'", RelativeLayout.class);
		target.drafts = Utils.findRequiredViewAsType(source, R.id.activity_main_relativelayout_drafts, "field 'drafts'", RelativeLayout.class);
		target.gallery = Utils.findRequiredViewAsType(source, R.id.activity_main_relativelayout_gallery, "field 'gallery'", RelativeLayout.class);
		target.upload = Utils.findRequiredViewAsType(source, R.id.activity_main_relativelayout_upload, "field 'upload'", RelativeLayout.class);
		target.stting = Utils.findRequiredViewAsType(source, R.id.activity_main_frame_0, "field 'stting'", FrameLayout.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second call finds the target already null and throws, so unbind can succeed only once
		// per binding.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.video = null;
		target.drafts = null;
		target.gallery = null;
		target.upload = null;
		target.stting = null;

		this.target = null;
	}
}
