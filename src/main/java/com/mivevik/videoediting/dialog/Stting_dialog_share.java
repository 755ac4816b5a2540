/*
 * Shows a grid of installed apps that accept plain-text sends, and when one is tapped it sends the
 * share message straight to that app. onCreate inflates the layout. initViews then wires the
 * cancel button and a three-column grid, and setupShareList fills shareTargets from
 * queryShareActivities and hands that same list to ShareAdapter. The adapter stores each cell's
 * ResolveInfo as the item view's tag, so its click handler can pass the tapped target back to the
 * activity's callback. That callback builds an explicit ACTION_SEND intent for that one component.
 */
package com.mivevik.videoediting.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.activity.MyApplication;
import com.mivevik.videoediting.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享弹框
 */

public class Stting_dialog_share extends Activity {

    public RecyclerView recyclerView;
    /**
     * Replaced in setupShareList by the list queryShareActivities returns, and the adapter holds
     * that same list object, so this empty list exists only until onCreate runs.
     */
    public List<ResolveInfo> shareTargets = new ArrayList<>();
    /**
     * Binds each ResolveInfo to a cell showing its icon and label, and reports taps through
     * OnShareItemClickListener.
     */
    static class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

        List<ResolveInfo> items; //数据列表
        public Context context; //用于加载LayoutInflater
        /**
         * Stays null until setItemClickListener is called, and the null check in the click handler
         * drops taps made before then.
         */
        private OnShareItemClickListener itemClickListener = null; //ItemClick监听器

        public ShareAdapter(Context context, List<ResolveInfo> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // One grid cell per resolved share target, so an empty query result gives an empty
            // grid.
            return items.size();
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //获取主布局
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_dialog_stting_share, parent, false);
            ShareViewHolder vh = new ShareViewHolder(rootView);
            // Attached once per created view rather than per bind, so it reads the current item
            // from the view tag instead of capturing a position that recycling would make stale.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回调Item的Click事件
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, (ResolveInfo) v.getTag());
                    }
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            final PackageManager pm = context.getPackageManager();
            // Icon and label are loaded through the PackageManager on every bind, not cached.
            holder.iconView.setImageDrawable(items.get(position).loadIcon(pm));
            holder.labelView.setText(items.get(position).loadLabel(pm).toString());
            // The click handler casts this tag back to ResolveInfo, so it must be set on itemView,
            // the same view that carries the click listener.
            holder.itemView.setTag(items.get(position));
        }

        //设置监听器
        public void setItemClickListener(OnShareItemClickListener listener) {
            this.itemClickListener = listener;
        }

        //内部类
        class ShareViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView labelView;
            public LinearLayout itemLayout;

            public ShareViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.share_iv);
                labelView = (TextView) itemView.findViewById(R.id.share_tv);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.share_ll);
            }
        }

        //外部访问接口
        public interface OnShareItemClickListener {
            //自定义的ItemClick 回调
            void onItemClick(View itemView, ResolveInfo resolveInfo);
        }

    }

    public TextView cancelButton; //取消按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stting_dialgo_share);
        initViews();
        setupShareList();
    }

    //初始化View
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.main_rv);
        cancelButton = (TextView) findViewById(R.id.share_dialog_qx);
        // Cancel closes the screen the same way the back key does.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Three spans per row, so seven share targets lay out as rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(Stting_dialog_share.this, 3));
    }

    //初始化列表和分享动作
    private void setupShareList() {
        shareTargets = queryShareActivities(this);
        ShareAdapter adapter = new ShareAdapter(this, shareTargets);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ShareAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(View itemView, ResolveInfo resolveInfo) {
                // Closes this screen first, but the rest of the handler still runs, so the chosen
                // app is started after the close is requested.
                onBackPressed();
                // The message is the localized share text followed by a fixed link.
                String body = getString(R.string.share_to_friends_text) + "https://app.example/share";
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // An explicit component built from the tapped ResolveInfo sends the intent to that
                // one activity, with no system chooser.
                shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(shareIntent);
                // After the share starts, 0 is stored under the "vide_quality" preference key.
                Preferences.put(MyApplication.getInstance(), "vide_quality", 0);
            }
        });
    }

    //设置需要启动的APP列表
    public static List<ResolveInfo> queryShareActivities(Context context) {
        //List<ResolveInfo> apps用来装载获得符合要求的应用信息
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();

        //创建一个Intent意图
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        //设置category为DEFAULT
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //设置类型为无格式纯文本
        intent.setType("text/plain");

        //获取安装在手机里能匹配上面intent的包
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 adds no extra filtering, so the result holds every activity whose filter accepts
        // ACTION_SEND, DEFAULT category and text/plain; it replaces the empty list created above.
        apps = packageManager.queryIntentActivities(intent, 0);

        return apps;
    }
}
