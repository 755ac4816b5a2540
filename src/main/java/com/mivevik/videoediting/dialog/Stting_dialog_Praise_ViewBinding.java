/*
 * Wires the three views of a Stting_dialog_Praise from a root view by id, and nulls them in
 * unbind. A view that is missing or of the wrong type makes Utils.findRequiredViewAsType throw. A
 * second unbind finds target null and throws IllegalStateException.
 */
package com.mivevik.videoediting.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class Stting_dialog_Praise_ViewBinding<T extends Stting_dialog_Praise> implements Unbinder {
  protected T target;

  public Stting_dialog_Praise_ViewBinding(T target, View source) {
    this.target = target;

    target.cancel = Utils.findRequiredViewAsType(source, R.id.dialoag_praise_cancel, "field 'cancel'", ImageView.class);
    target.praise = Utils.findRequiredViewAsType(source, R.id.dialoag_praise_imageView, "field 'praise'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.stting_dialog_dj_text_description, "field 'content'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cancel = null;
    target.praise = null;
    target.content = null;

    this.target = null;
  }
}
