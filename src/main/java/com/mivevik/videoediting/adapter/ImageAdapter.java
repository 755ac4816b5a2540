/*
 * Shows images from a list of file paths, one image view per row, and reports clicks on the image
 * with the row's current adapter position. Binding first decodes the file to check that it can be
 * read, and only then hands the path to ImageLoader, so an unreadable file leaves the view
 * unchanged.
 */
package com.mivevik.videoediting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {

    private ArrayList<String> paths;

    private ImageClickCallback listener;

    public interface ImageClickCallback {
        void onItemClick(View view, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView image;
        private ImageClickCallback callback;

        public ImageViewHolder(View itemView, ImageClickCallback callback) {
            super(itemView);
            this.callback  =callback;
            this.image = (ImageView) itemView.findViewById(R.id.item_video_new_img);
            this.image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(this.callback!=null){
                // getAdapterPosition gives the row's position at click time rather than at bind
                // time, and it can be RecyclerView.NO_POSITION while an update is pending.
                this.callback.onItemClick(image,getAdapterPosition());
            }
        }
    }

    private Context context;

    //构造函数
    public ImageAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    /**
     * Each holder keeps the callback set when it was made, so this is set before the rows show.
     */
    public void setListener(ImageClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // paths must be non-null here.
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder)holder,position);
    }

    public void bindViewHolder(ImageViewHolder holder, int position) {
        String imageUrl = paths.get(position);
        // The decoded bitmap is used only for the null check; ImageLoader loads the image again
        // from the path.
        Bitmap bitmap = decodeBitmap(imageUrl);
        if (bitmap != null) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(context,paths.get(position),holder.image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null root, the item root's layout_ attributes are not turned into layout params
        // here.
        View item = View.inflate(parent.getContext(), R.layout.item_edit_frame, null);
        return  new ImageViewHolder(item, listener);
    }

    public Bitmap decodeBitmap(String filePath) {
        Bitmap localBitmap = null;
        try {
            FileInputStream stream = new FileInputStream(filePath);
            // decodeStream returns null for data it can't decode. A missing file throws
            // FileNotFoundException, which is an IOException, so both cases end in a null return.
            localBitmap = BitmapFactory.decodeStream(stream);
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return localBitmap;
    }
}
