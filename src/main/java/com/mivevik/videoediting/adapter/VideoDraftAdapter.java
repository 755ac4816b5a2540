/*
 * Lists saved video drafts. Each row shows a thumbnail, a creation time and a duration, and the
 * rows are held by a HeaderFooterAdapter. Each row is a SlidingButtonView that reveals a delete
 * button when swiped. The adapter remembers the one open row in openMenu, closes it when another
 * row starts to swipe, and treats a tap made while a row is open as "close" rather than "open". In
 * multi-select mode, swiping is turned off and a second delete button is shown in place of the
 * first.
 */
package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.entites.LocalVideo;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.ImageLoader;
import com.mivevik.videoediting.widget.SlidingButtonView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoDraftAdapter extends HeaderFooterAdapter<LocalVideo> implements SlidingButtonView.SlidingButtonListener
{

	public interface VideoDraftListener
	{
		public void onItemClick(View view, int position);

		public void onItemDelete(View view, int position);
	}

	private VideoDraftListener listener;

	/**
	 * While menuOpen is set, a row is open; openMenu holds that row, and it is null when no row is
	 * open.
	 */
	public boolean menuOpen = false;

	public SlidingButtonView openMenu = null;

	public VideoDraftAdapter(Context context, List<LocalVideo> data)
	{
		super(context, data);
		// The context must implement VideoDraftListener; otherwise the cast throws
		// ClassCastException.
		listener = (VideoDraftListener) context;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.layout_adapter_videodraft_item, parent, false);
		return new VideoDraftViewHolder(view);
	}

	@Override
	public void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position)
	{
		LocalVideo localVideo = getItem(position);
		final VideoDraftViewHolder videoDraftViewHolder = (VideoDraftViewHolder) holder;
		// The row content is set to the full screen width on every bind.
		videoDraftViewHolder.contentLayout.getLayoutParams().width = AppUtils.getScreenWidth(context);
		final String videoPath = localVideo.getVideoPath();
		ImageLoader.loadImage(context, Uri.fromFile(new File(videoPath)).toString(), videoDraftViewHolder.thumbView);

		// The create time is stored in seconds and multiplied by 1000 to get the milliseconds that
		// Date expects; the L suffix keeps the product in long.
		long time = localVideo.getCreateTime() * 1000L;
		DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault());
		String date = sdf.format(new Date(time));
		videoDraftViewHolder.timeView.setText(date);
		// The duration is shown with an "s" suffix; for example, 12 is shown as "12s".
		videoDraftViewHolder.durationView.setText(String.format("%ss", localVideo.getDuration()));

		if (isMultiSelectable())
		{
			// Any open row is closed first, since sliding is then turned off for this row.
			closeMenuIfOpen();
			((SlidingButtonView) videoDraftViewHolder.itemView).setSlideEnabled(false);
			videoDraftViewHolder.deleteLayoutAlt.setVisibility(View.VISIBLE);
			videoDraftViewHolder.deleteLayout.setVisibility(View.GONE);
			// Clearing the click listeners stops the thumbnail and the video area from opening a
			// draft while several rows are being selected.
			videoDraftViewHolder.thumbView.setOnClickListener(null);
			videoDraftViewHolder.videoLayout.setOnClickListener(null);
		}
		else
		{
			((SlidingButtonView) videoDraftViewHolder.itemView).setSlideEnabled(true);
			videoDraftViewHolder.deleteLayoutAlt.setVisibility(View.GONE);
			videoDraftViewHolder.deleteLayout.setVisibility(View.VISIBLE);
			videoDraftViewHolder.thumbView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (hasOpenMenu())
					{
						closeMenu();
					}
					else
					{
						// The position is read when the tap happens, not when the row is bound, so
						// it is still right after earlier rows have been removed.
						int pos = holder.getLayoutPosition();
						listener.onItemClick(v, pos);
					}
				}
			});
			videoDraftViewHolder.videoLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (hasOpenMenu())
					{
						closeMenu();
					}
					else
					{
						int pos = holder.getLayoutPosition();
						listener.onItemClick(v, pos);
					}
				}
			});
		}
		// Both delete buttons get listeners in either mode; only their visibility decides which
		// one the user can reach.
		videoDraftViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int pos = holder.getLayoutPosition();
				listener.onItemDelete(v, pos);
			}
		});
		videoDraftViewHolder.deleteLayoutAlt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int pos = holder.getLayoutPosition();
				listener.onItemDelete(v, pos);
			}
		});
	}

	private class VideoDraftViewHolder extends RecyclerView.ViewHolder
	{
		View itemView;

		ImageView thumbView;

		TextView timeView, durationView;

		TextView enterView;

		LinearLayout deleteLayout, deleteLayoutAlt;

		ViewGroup contentLayout;

		View videoLayout;

		public VideoDraftViewHolder(View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			thumbView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
			timeView = (TextView) itemView.findViewById(R.id.tv_video_time);
			durationView = (TextView) itemView.findViewById(R.id.tv_duration);
			enterView = (TextView) itemView.findViewById(R.id.iv_enter);
			deleteLayout = (LinearLayout) itemView.findViewById(R.id.adapter_btn_deletes);
			contentLayout = (ViewGroup) itemView.findViewById(R.id.layout_content);
			videoLayout = itemView.findViewById(R.id.iv_video_ll);
			deleteLayoutAlt = (LinearLayout) itemView.findViewById(R.id.adapter_btn_deletess);
			((SlidingButtonView) itemView).setSlidingButtonListener(VideoDraftAdapter.this);
		}
	}

	@Override
	public void onMenuOpened(View view)
	{
		// Records the row as the single open menu and hides its enter arrow while the delete
		// button shows.
		openMenu = (SlidingButtonView) view;
		openMenu.findViewById(R.id.iv_enter).setVisibility(View.GONE);
	}

	@Override
	public void onMenuClosed(View view)
	{
		if (view != null)
		{
			view.findViewById(R.id.iv_enter).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSwipeStart(SlidingButtonView view)
	{
		// A swipe on a different row closes the row that is already open, so at most one row is
		// open at a time.
		if (hasOpenMenu() && openMenu != view)
		{
			closeMenu();
		}
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu()
	{
		// openMenu must be non-null here; callers check hasOpenMenu first. The method clears the
		// field, so later taps go back to opening drafts.
		openMenu.closeMenu();
		openMenu.findViewById(R.id.iv_enter).setVisibility(View.VISIBLE);
		openMenu = null;
	}

	public void closeMenuIfOpen()
	{
		if (hasOpenMenu())
		{
			closeMenu();
		}
	}

	public Boolean hasOpenMenu()
	{
		Boolean flag = false;
		if (openMenu != null)
		{
			flag = true;
		}
		else
		{
			Log.i("asd", "mMenu为null");
		}
		return flag;
	}

	public void removeItemById(int id)
	{
		// Only the first item with a matching id is removed.
		for (int i = 0; i < getItems().size(); i++)
		{
			if (id == getItems().get(i).getId())
			{
				getItems().remove(i);
				notifyItemRemoved(i);
				// Rows after the removed one are rebound so their positions refresh. For example,
				// removing index 1 from 5 items leaves 4 and notifies the range (1, 3). Nothing is
				// rebound when the last item was removed.
				if (i != getItems().size())
				{
					notifyItemRangeChanged(i, getItems().size() - i);
				}
				break;
			}
		}
	}

}
