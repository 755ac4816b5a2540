/*
 * Pairs a FilterSprite with the GPUImageFilter applied to it; both final fields are set once by
 * the constructor without checks.
 */
package com.lansosdk.box;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * <p class="detail">
 * 1.功能说明：<br/>
 * 特效类,用来包含一个FilterSpite,和一个GPUImageFilter.
 * </p>
 *
 */
public class FilterEffect {

    /**
     * 显示的精灵容器
     */
    public final FilterSprite sprite;
    /**
     * 该容器对应的Filter
     */
    public final GPUImageFilter filter;

    public FilterEffect(FilterSprite sprite, GPUImageFilter filter) {
        super();
 
		this.sprite = sprite;
		this.filter = filter;
	}
}
