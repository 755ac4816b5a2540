package com.mivevik.videoediting.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * AUTHORITY must equal the host of contentUri, or URIs built from contentUri will not match the
 * provider's UriMatcher.
 */
public class DraftContract {
	
	public static final class Draft implements BaseColumns{

	/*
	 * Content URI of the draft table.
	 */
	public static final Uri contentUri = Uri.parse("content://com.video.edit.provider.draft/draft");

	/*
	 * Table and column names.
	 */
	public static final String TABLE_NAME = "draft";
	public static final String NAME = "name"; 
	public static final String DURATION = "duration";
	public static final String CREATETIME = "createtime";
	public static final String PATH = "path";

	/**
	 * This is a raw SQL ORDER BY fragment and must name the CREATETIME column.
	 */
	public static final String DEFAULT_SORT_ORDER = "createtime desc"; // 时间降序排列

     }
    /*
     * Authority of the draft content provider.
     */
    public static final String AUTHORITY = "com.video.edit.provider.draft";
    
    /*
     * Name and version of the draft database.
     */
    public static final String DATABASE_NAME = "draft.db"; 
    /**
     * Raising this runs onUpgrade, which deletes all drafts.
     */
    public static final int DATABASE_VERSION = 1;
}
