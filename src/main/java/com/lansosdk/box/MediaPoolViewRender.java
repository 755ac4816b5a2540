/*
 * Adds nothing to MediaPoolViewRunnable; the constructor only passes the context and view size on.
 */
package com.lansosdk.box;

import android.content.Context;

public class MediaPoolViewRender extends MediaPoolViewRunnable {
	
	 
	public MediaPoolViewRender(Context context, int viewWidth, int viewHeight) {
		super( context,  viewWidth,  viewHeight);
	}

}
