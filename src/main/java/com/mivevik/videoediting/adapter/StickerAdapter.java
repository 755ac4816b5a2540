/*
 * Shows stickers in a horizontal list and lets the user pick or download them. A sticker whose URL
 * contains "Mideo/sticker" is bundled: its thumbnail comes from the app assets and picking it
 * reports a path under that URL. Other stickers that are flagged as downloadable are fetched with
 * OkHttp when tapped, and position 0 can act as a "download all" cell. While a download runs, a
 * progress listener finds the matching visible cell and updates its overlay. The shared
 * loadingPositions set stops the same position from being fetched twice. setRecyclerView and
 * setLayoutManager must be called before any download reports progress.
 */
package com.mivevik.videoediting.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;
import com.mivevik.videoediting.entites.VideoEditStickerBean;
import com.mivevik.videoediting.okhttpprogress.helper.ProgressHelper;
import com.mivevik.videoediting.okhttpprogress.listener.impl.ProgressListenerAdapter;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.util.ImageLoader;
import com.mivevik.videoediting.util.VideoUtil;
import com.mivevik.videoediting.widget.TasksProgressView;
import com.mivevik.videoediting.widget.WrapContentLinearLayoutManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class StickerAdapter extends RecyclerView.Adapter
{

	/**
	 * Root folder for downloaded stickers. The sticker title is appended directly, so a downloaded
	 * sticker is read from stickerDir + title + "/sticker.png".
	 */
	private String stickerDir = AppPaths.STICKER_DIR;

	/**
	 * Used with recyclerView by findStickerHolder to turn an adapter position into an on-screen
	 * cell; both stay null until their setters run.
	 */
	private WrapContentLinearLayoutManager layoutManager;
	private RecyclerView recyclerView;

	private Handler handler;

    public interface StickerSelectListener{
        public void onStickerPicked(String path);
    }

	/**
	 * While null, taps on a cell do nothing at all, and that includes starting downloads.
	 */
	private StickerSelectListener listener = null;

	private LayoutInflater inflater;
	private ArrayList<VideoEditStickerBean> stickers;

	private BaseActivity activity;

	/**
	 * Positions whose download is in flight. An entry is added before downloadSticker is called.
	 * It is removed on network failure, on a rejected path, on a failed save, or after unzipping,
	 * so a failed position can be tapped again.
	 */
	private HashSet<Integer> loadingPositions = new HashSet<Integer>();

	public StickerAdapter(BaseActivity activity, ArrayList<VideoEditStickerBean> stickers, Handler handler)
	{
		super();
		this.inflater = LayoutInflater.from(activity);
		// The list is kept by reference, so the setLoaded calls made by downloads change the
		// caller's beans.
		this.stickers = stickers;
		this.activity = activity;
		this.handler = handler;
	}

	public void setRecyclerView(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
	}

	public void setLayoutManager(WrapContentLinearLayoutManager layoutManager)
	{
		this.layoutManager = layoutManager;
	}

    public void setListener(StickerSelectListener listener)
    {
        this.listener = listener;
    }

	@Override
	public int getItemCount()
	{
		return stickers == null ? 0 : stickers.size();
	}

	public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType)
	{
		View convertView = inflater.inflate(R.layout.item_edit_funcs_sticker, parent,
			false);
		// The parent's height is passed in, so the pictures are sized from the list's height.
		StickerViewHolder holder = new StickerViewHolder(parent.getHeight(), convertView);
		return holder;
	}

	public void bindStickerViewHolder(StickerViewHolder holder, int i)
	{
		String url = "";
		// Bundled stickers have their thumbnail read from the assets folder, and all three
		// overlays are hidden.
		if (stickers.get(i).getUrl().contains("Mideo/sticker"))
		{
			ImageLoader.loadImage(activity, "file:///android_asset/" + stickers.get(i).getThumb(), holder.picView);
			url = stickers.get(i).getUrl() + "/sticker.png";
			holder.iconView.setVisibility(View.INVISIBLE);
			holder.coverView.setVisibility(View.INVISIBLE);
			holder.progressView.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Outside the bundled case, position 0 always shows the fixed "download all" icon with
			// no overlays.
			if (i == 0)
			{
				holder.picView.setImageResource(R.mipmap.icon_tool_sticker_downloadall);
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.coverView.setVisibility(View.INVISIBLE);
				holder.progressView.setVisibility(View.INVISIBLE);
			}
			else
			{
				String imageUrl = stickers.get(i).getThumb();
				ImageLoader.loadImage(activity, imageUrl, holder.picView);
			}
			// Overlay state is set only for downloadable items after position 0. A finished
			// download hides the overlays; a missing one shows the cover and icon.
			if (i > 0 && stickers.get(i).isOnload())
			{
				if (stickers.get(i).isLoaded())
				{
					holder.iconView.setVisibility(View.INVISIBLE);
					holder.coverView.setVisibility(View.INVISIBLE);
					holder.progressView.setVisibility(View.INVISIBLE);
					url = stickerDir + stickers.get(i).getTitle() + "/sticker.png";
				}
				else
				{
					Log.i("StickerEditRecycler", "i = " + i + " is unloaded");
					holder.iconView.setVisibility(View.VISIBLE);
					holder.coverView.setVisibility(View.VISIBLE);
				}
			}
		}
		// findStickerHolder compares this tag with a position to make sure a recycled child still
		// shows the item it expects.
		holder.itemView.setTag(i);
		// A new listener is made on each bind, so the position it holds matches the item just
		// bound.
		StickerClickListener listener = new StickerClickListener(i, url);
		holder.picView.setOnClickListener(listener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		bindStickerViewHolder((StickerViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createStickerViewHolder(parent, viewType);
	}

	public static class StickerViewHolder extends RecyclerView.ViewHolder
	{
		ImageView picView, selView, coverView, iconView;
		TasksProgressView progressView;

		public StickerViewHolder(int height, View view)
		{
			super(view);
			picView = (ImageView) view.findViewById(R.id.iv_func_pic);
			selView = (ImageView) view.findViewById(R.id.iv_func_sel);
			coverView = (ImageView) view.findViewById(R.id.iv_unload_cover);
			iconView = (ImageView) view.findViewById(R.id.iv_unload_icon);
			progressView = (TasksProgressView) view.findViewById(R.id.tpv_loader_progress);
			picView = (ImageView) view.findViewById(R.id.iv_func_pic);
			ViewGroup.LayoutParams picLayoutParams = picView.getLayoutParams();
			// The picture is the list height minus 8dp, capped at 80dp. For example, a 100dp list
			// gives 92dp, which is capped to 80dp, and a 60dp list gives 52dp.
			int diameter = height - AppUtils.dpToPx(view.getContext(), 8.0F);
			if (diameter > AppUtils.dpToPx(view.getContext(), 80.0F))
			{
				diameter = AppUtils.dpToPx(view.getContext(), 80.0F);
			}
			picLayoutParams.height = diameter;
			picLayoutParams.width = diameter;
			// The picture's own LayoutParams object is shared with the selection and cover views,
			// so all three get the same square size.
			selView.setLayoutParams(picLayoutParams);
			coverView.setLayoutParams(picLayoutParams);
		}
	}

	/**
	 * Starts a download for every item that is downloadable, not yet loaded and not already in
	 * flight. The toast shows only when no item is downloadable and missing. Items already
	 * downloading keep the toast from showing.
	 */
	private void downloadAll()
	{
		boolean isAlreadyExist = true;
		for (int i = 0; i < stickers.size(); i++)
		{
			if (stickers.get(i).isOnload() && !stickers.get(i).isLoaded())
			{
				if (loadingPositions.contains(i))
				{
					isAlreadyExist = false;
				}
				else
				{
					loadingPositions.add(i);
					downloadSticker(i, stickers.get(i).getUrl());
					isAlreadyExist = false;
				}
			}
		}
		if (isAlreadyExist)
		{
			AppUtils.showToastRes(activity, R.string.sticker_all_loadint);
		}
	}

	private StickerViewHolder findStickerHolder(int pos)
	{
		StickerViewHolder holder = null;
		// Only visible cells can be updated. When a position is off screen, the method returns
		// null and the progress update for it is dropped.
		int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
		int lastItemPosition = layoutManager.findLastVisibleItemPosition();
		Log.i("StickerEditRecycler", "firstItemPosition = " + firstItemPosition);
		Log.i("StickerEditRecycler", "lastItemPosition = " + lastItemPosition);
		if (pos >= firstItemPosition && pos <= lastItemPosition)
		{
			// get the corresponding view from the RecyclerView by the
			// item position
			View view = findChildView(recyclerView, pos - firstItemPosition);
			if (view != null)
			{
				Log.i("StickerEditRecycler", "view.getTag() = " + view.getTag());
			}
			// The tag check rejects a child that has been rebound to another position.
			if (view != null && (int) view.getTag() == pos)
			{
				// get the viewholder by the visible view
				holder = (StickerViewHolder) recyclerView.getChildViewHolder(view);
			}
		}
		return holder;
	}

	private View findChildView(ViewGroup vg, int id)
	{
		Log.i("StickerEditRecycler", "vg.getChildCount() = " + vg.getChildCount());
		Log.i("StickerEditRecycler", "id = " + id);
		// Looks up the child by index in the stored recyclerView; ViewGroup.getChildAt gives null
		// for an index out of range.
		return recyclerView.getChildAt(id);
	}

	public void downloadSticker(final int pos, String loadUrl)
	{
		// Clones the shared client so that the 10-second read and write timeouts apply only to
		// this download.
		final OkHttpClient client = HttpClients.getClient().clone();
		client.setReadTimeout(10, TimeUnit.SECONDS);
		client.setWriteTimeout(10, TimeUnit.SECONDS);
		final ProgressListenerAdapter progressListener = new ProgressListenerAdapter()
		{
			@Override
			public void onUpdate(long bytesRead, long contentLength, boolean done)
			{
				// A content length of -1 means the size is unknown; then no progress is shown. For
				// example, 512 of 2048 bytes gives 512*100/2048 = 25.
				if (contentLength != -1)
				{
					int progress = (int) ((bytesRead * 100) / contentLength);
					Log.i("StickerEditRecycler", pos + " has " + (bytesRead * 100) / contentLength + "% done");
					// called progressbar update
					final StickerViewHolder holder = findStickerHolder(pos);
					if (holder != null)
					{
						Log.i("StickerEditRecycler", "here coming to set progress");
						// At 100 percent all overlays are hidden; below that, the progress ring
						// replaces the download icon.
						if (progress == 100)
						{
							holder.iconView.setVisibility(View.INVISIBLE);
							holder.progressView.setVisibility(View.INVISIBLE);
							holder.coverView.setVisibility(View.INVISIBLE);
						}
						else
						{
							holder.iconView.setVisibility(View.INVISIBLE);
							holder.progressView.setVisibility(View.VISIBLE);
							holder.progressView.setProgress(progress);
						}
					}
				}
			}

			@Override
			public void onStart(long bytesRead, long contentLength, boolean done)
			{
				super.onStart(bytesRead, contentLength, done);
			}

			@Override
			public void onFinish(long bytesRead, long contentLength, boolean done)
			{
				// called when download task finished
				super.onFinish(bytesRead, contentLength, done);
				Log.i("StickerEditRecycler", "complete pos = " + pos);
				// called progressbar update
				final StickerViewHolder holder = findStickerHolder(pos);
				if (holder != null)
				{
					Log.i("StickerEditRecycler", "here coming to set progress");
					holder.iconView.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.GONE);
					holder.coverView.setVisibility(View.GONE);
				}
				// Marks the bean loaded and asks for a rebind, so bind hides the overlays and sets
				// the local sticker path.
				stickers.get(pos).setLoaded(true);
				StickerAdapter.this.notifyItemChanged(pos);
			}
		};
		com.squareup.okhttp.Callback callback = (new com.squareup.okhttp.Callback()
		{

			@Override
			public void onFailure(Request request, IOException ex)
			{
				// called when client request failed
				Log.e("StickerEditRecycler", "error ", ex);
				Log.e("StickerEditRecycler", "load music failed pos = " + pos);
				// Freeing the position lets a later tap or "download all" try again.
				loadingPositions.remove(pos);
			}

			@Override
			public void onResponse(Response response) throws IOException
			{
				// called when client request successfully
				Log.i("StickerEditRecycler", "save");
				String loadUrl = stickers.get(pos).getUrl();
				String stickerFolder = stickerDir + stickers.get(pos).getTitle();
				String filename = stickerFolder + "/" + loadUrl.substring(loadUrl.lastIndexOf('/') + 1);
				// The folder comes from the title and the file name from the URL tail. The save is
				// refused unless both resolve inside stickerDir, because clearDir below empties
				// stickerFolder.
				if (!isInsideDir(stickerDir, stickerFolder) || !isInsideDir(stickerFolder, filename))
				{
					Log.e("StickerEditRecycler", "invalid sticker path pos = " + pos);
					loadingPositions.remove(pos);
					return;
				}
				// The sticker folder is emptied before the archive is written, so files from an
				// earlier download don't mix with the new ones.
				VideoUtil.clearDir(stickerFolder);
				Log.i("StickerEditRecycler", "filename = " + filename);
				if (!saveResponse(response, filename))
				{
					Log.i("StickerEditRecycler", "save file failed");
					// cancel uses the tag that the request was built with, which is the position.
					client.cancel(pos);
					loadingPositions.remove(pos);
				}
				else
				{
					// The archive is unpacked into the sticker's own folder, which is where a pick
					// of a downloaded sticker looks for sticker.png.
					VideoUtil.unzipFile(filename, stickerFolder);
					stickers.get(pos).setLoaded(true);
					loadingPositions.remove(pos);
				}
			}
		});
		Log.i("StickerEditRecycler", "loadUrl = " + loadUrl);
		// Tagging with pos pairs this request with the client.cancel(pos) call in onResponse.
		Request request = new Request.Builder().url(loadUrl).tag(pos).build();
		ProgressHelper.addProgressListener(client, progressListener).newCall(request).enqueue(callback);
	}

	private boolean isInsideDir(String baseDir, String path)
	{
		try
		{
			// Canonical paths resolve ".." parts and symlinks before the prefix is compared.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is added so that a sibling sharing the prefix fails. With base
			// /x/sticker, the path /x/stickers2/a is rejected, and so is the base itself. Any
			// IOException also gives false.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Streams the body into filename in 1 KB chunks. Returns true only when the server answered
	 * with the file and every chunk was written and flushed. Both streams are closed in every case.
	 */
	private boolean saveResponse(Response response, String filename)
	{
		boolean saved = false;
		InputStream istream = null;
		FileOutputStream ostream = null;
		try
		{
			byte[] buf = new byte[1024];
			int len = 0;
			long sum = 0;
			istream = response.body().byteStream();
			// A non-success status returns false before any file is created; the body stream is
			// already open and is closed in finally.
			if (!response.isSuccessful()) return saved;
			long total = response.body().contentLength();
			File file = new File(filename);
			VideoUtil.recreateFile(filename);
			ostream = new FileOutputStream(file);
			// read gives -1 at end of body, so the loop copies every byte the server sends.
			while ((len = istream.read(buf)) != -1)
			{
				sum += len;
				ostream.write(buf, 0, len);
			}
			ostream.flush();
			saved = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (istream != null) istream.close();
				if (ostream != null) ostream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return saved;
	}

	private class StickerClickListener implements View.OnClickListener
	{
		private final int position;

		private String pendingPath = "";

		public StickerClickListener(int position, String url)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_func_pic:
				{
					if (listener != null)
					{
						// "Download all" runs only for position 0 with an empty URL. A bundled
						// sticker at position 0 has a non-empty URL and is handled as an ordinary
						// sticker.
						if (position == 0 && stickers.get(position).getUrl().length() == 0)
						{
							Log.i("StickerEditRecycler", "0 item clicked");
							downloadAll();
						}
						else
						{
							// A missing download is started once; taps made while it is in flight
							// are ignored.
							if (stickers.get(position).isOnload() && !stickers.get(position).isLoaded())
							{
								if (!loadingPositions.contains(position))
								{
									loadingPositions.add(position);
									downloadSticker(position, stickers.get(position).getUrl());
								}
							}
							else
							{
								// Stickers that are not downloadable report a path under their
								// URL. Downloaded stickers report the file inside their title
								// folder under stickerDir.
								if (!stickers.get(position).isOnload())
								{
									pendingPath = stickers.get(position).getUrl() + "/sticker.png";
									StickerAdapter.this.listener.onStickerPicked(pendingPath);
								}
								else
								{
									pendingPath = stickerDir + stickers.get(position).getTitle() + "/sticker.png";
									StickerAdapter.this.listener.onStickerPicked(pendingPath);
								}
								HashMap<String, String> mapEvent = new HashMap<String, String>();
								mapEvent.put("position", "" + position);
							}
						}
					}
				}
			}
		}
	}
}
