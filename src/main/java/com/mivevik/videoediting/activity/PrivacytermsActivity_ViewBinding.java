/*
 * Assigns PrivacytermsActivity's WebView and back ImageView by id and nulls both in unbind; a
 * second unbind throws IllegalStateException because target is cleared at the end.
 */
package com.mivevik.videoediting.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivevik.videoediting.R;

public class PrivacytermsActivity_ViewBinding<T extends PrivacytermsActivity> implements Unbinder {
  protected T target;

  public PrivacytermsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when either view is missing from the layout or has another type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.privacyterms_wv, "field 'mWebView'", WebView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.layout_privacyterms_iv_back, "field 'back'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mWebView = null;
    target.back = null;

    this.target = null;
  }
}
