/*
 * Shows a download prompt as an Activity. The close icon backs out, and the text button opens a
 * store listing by URI, then tries a web page, then shows a toast if nothing can handle either.
 * Each tap records an analytics event after its navigation step.
 */
package com.mivevik.videoediting.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AnalyticsTracker;

public class Share_dialog_download extends Activity implements View.OnClickListener {
    @BindView(R.id.dialoag_download_cancel)
    ImageView cancel;
    @BindView(R.id.dialoag_download_go)
    TextView praise;
    @BindView(R.id.download_conunt)
    TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stting_dialog_mideo_dj);
        // bind fills the @BindView fields, so it has to follow setContentView and come before any
        // use of cancel, praise or content.
        ButterKnife.bind(this);
        // Both gradient stops use the same color value at the same position, so the shader paints
        // the count text in one flat color; the 100-pixel span and CLAMP have no visible effect.
        LinearGradient fadeGradient=new LinearGradient(0,0,100,0,new int[]{-1220773, -1220773},new float[]{1.0f,1.0f}, Shader.TileMode.CLAMP);
        content.getPaint().setShader(fadeGradient);
        cancel.setOnClickListener(this);
        praise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialoag_download_cancel:
                this.onBackPressed();
                AnalyticsTracker.sendEvent("MideoXiaZaiTanChuang", "ZhonBu", "GuanBi");
                break;
            case R.id.dialoag_download_go:
                Intent intent = new Intent();


                intent.setData(Uri.parse("market://details?id=com.mideo"));
                // resolveActivity returns null when no installed app matches the intent. That null
                // is what moves the flow on to the web URL and, after that, to the toast.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mideo&referrer=utm_source%3DVlockerhome"));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, getString(R.string.no_browser), Toast.LENGTH_LONG).show();
                    }
                }
                AnalyticsTracker.sendEvent("MideoXiaZaiTanChuang", "ZhonBu", "XiaZai");
                break;
        }
    }
}
