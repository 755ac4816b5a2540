/*
 * Backs a list view of files. Each row shows the file's name and an icon: the back row, a
 * directory, a media file as judged by FileExplorerActivity.isMediaFile, or any other file.
 * getView reuses recycled rows by keeping a ViewHolder in each row's tag, so the child views are
 * looked up only when a row is first inflated. It then hands the holder to bindView to fill in.
 * Item ids are simply array positions.
 */
package com.example.lansongeditordemo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansoeditor.demo.R;

import java.io.File;

public class FileListAdapter extends BaseAdapter
{
    private File[] files;
    private LayoutInflater inflater;

    private Context context;

    /**
     * When true, the caller must have put the go-back entry at index 0 of files; its name is still
     * shown, only its icon differs.
     */
    private boolean showBackEntry;

    public FileListAdapter(Context context, File[] files, boolean showBackEntry)
    {
        this.files = files;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.showBackEntry = showBackEntry;
    }

    @Override
    public int getCount()
    {
        // An empty array gives an empty list; a null array throws here.
        return files.length;
    }

    @Override
    public Object getItem(int position)
    {
        return files[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    private void bindView(ViewHolder holder, int position)
    {
        // Position indexes files directly, so the back entry counts as an ordinary row in getCount
        // and getItem.
        File file = files[position];
        holder.nameView.setText(file.getName());

        // When showBackEntry is set, row 0 always gets the back icon, ahead of the directory and
        // media checks.
        if (position == 0 && showBackEntry)
        {
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_back));
        }
        else if (file.isDirectory())
        {
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_archive));
        }
        else
        {
            Drawable drawable = null;

            if (FileExplorerActivity.isMediaFile(file))
            {
                drawable = context.getResources().getDrawable(R.drawable.ic_menu_gallery);
            }
            else
            {
                drawable = context.getResources().getDrawable(R.drawable.ic_menu_block);
            }
            holder.iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflated without a parent, so the layout parameters of the row's root element are
            // not resolved against the list.
            convertView = inflater.inflate(R.layout.file_explore_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_rowtext);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageview_rowicon);
            // Keeping the holder in the tag lets a recycled row skip both findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            // Recycled views come only from the branch above, so their tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    private static class ViewHolder
    {
        TextView nameView;
        ImageView iconView;
    }
}
