/*
 * Shows a row of color swatches taken from ColorPalette.colors, with a selection mark on the cell
 * at selectedIndex. Tapping a swatch moves the mark, redraws the old and new cells, and reports
 * the position to the listener. When the adapter is disabled, taps only show a toast, and the
 * selection is cleared to -1; enabling it again does not bring back the old selection.
 */
package com.mivevik.videoediting.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.BaseActivity;
import com.mivevik.videoediting.util.AppUtils;

public class StrokeColorAdapter extends RecyclerView.Adapter
{
	private boolean enabled = true;

	public interface ColorSelectListener
	{
		public void onColorSelected(int position);
	}

	private ColorSelectListener listener = null;

	private LayoutInflater inflater;

	/**
	 * This 24-slot array is replaced in the constructor by the palette array, so the item count
	 * follows the palette's length.
	 */
	private String[] colors = new String[24];

	/**
	 * The swatch at index 2 is marked as selected until another index is set or tapped.
	 */
	private int selectedIndex = 2;

	private BaseActivity activity;

	public StrokeColorAdapter(BaseActivity activity)
	{
		super();
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		colors = com.mivevik.videoediting.util.ColorPalette.colors;
	}

	public void setListener(ColorSelectListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getItemCount()
	{
		Log.i("StrokeColorSel", "mData.length = " + colors.length);
		return colors == null ? 0 : colors.length;
	}

	public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType)
	{
		View convertView = inflater.inflate(R.layout.item_edit_funcs_font_color_sel, parent,
			false);
		ColorViewHolder holder = new ColorViewHolder(convertView);
		holder.picView = (ImageView) convertView.findViewById(R.id.iv_func_pic);
		holder.selView = (ImageView) convertView.findViewById(R.id.iv_func_sel);
		return holder;
	}

	public void bindColorViewHolder(ColorViewHolder holder, int i)
	{
		// Color.parseColor throws IllegalArgumentException for a string it does not recognise, so
		// every palette entry must be a valid color string such as "#RRGGBB".
		ColorDrawable drawable = new ColorDrawable(Color.parseColor(colors[i]));
		holder.picView.setImageDrawable(drawable);
		if (selectedIndex == i)
		{
			holder.selView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.selView.setVisibility(View.INVISIBLE);
		}
		holder.itemView.setTag(this);
		ColorClickListener listener = new ColorClickListener(i);
		holder.picView.setOnClickListener(listener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		bindColorViewHolder((ColorViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createColorViewHolder(parent, viewType);
	}

	public void setSelectedIndex(int selectedIndex)
	{
		int old = this.selectedIndex;
		this.selectedIndex = selectedIndex;
		// Both the new and the old index are notified, so the mark appears on one cell and is
		// removed from the other.
		notifyItemChanged(this.selectedIndex);
		notifyItemChanged(old);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		// Disabling sets the selection to -1, which matches no position, so no swatch shows the
		// mark.
		if (!this.enabled)
		{
			int old = this.selectedIndex;
			this.selectedIndex = -1;
			notifyItemChanged(this.selectedIndex);
			notifyItemChanged(old);
		}
	}

	public static class ColorViewHolder extends RecyclerView.ViewHolder
	{
		ImageView picView, selView;

		public ColorViewHolder(View view)
		{
			super(view);
		}
	}

	private class ColorClickListener implements View.OnClickListener
	{
		private final int position;

		public ColorClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			Log.i("StrokeColorSel", "getId = " + v.getId());
			switch (v.getId())
			{
				case R.id.iv_func_pic:
				{
					Log.i("StrokeColorSel", "position = " + position);
					// While disabled, a tap changes nothing and does not reach the listener; it
					// only shows a hint.
					if (!enabled)
					{
						AppUtils.showToastRes(activity, R.string.stroke_sel_open);
					}
					else
					{
						int old = selectedIndex;
						selectedIndex = position;
						notifyItemChanged(selectedIndex);
						notifyItemChanged(old);
						if (listener != null)
						{
							listener.onColorSelected(position);
						}
					}
					break;
				}

				default:
					break;
			}
		}
	}
}
