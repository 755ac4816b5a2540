/*
 * Asks the user to rate the app. The close icon backs out. The rating text stores false under
 * is_praise, opens the store page for this app's own package through AppUtils, logs an analytics
 * event and then closes.
 */
package com.mivevik.videoediting.dialog;

import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AnalyticsTracker;
import com.mivevik.videoediting.util.AppUtils;
import com.mivevik.videoediting.util.Preferences;

public class Stting_dialog_Praise extends Activity {
    @BindView(R.id.dialoag_praise_cancel)
    ImageView cancel;
    @BindView(R.id.stting_dialog_dj_text_description)
    TextView content;
    @BindView(R.id.dialoag_praise_imageView)
    TextView praise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stting_dialog_praise_dj);
        ButterKnife.bind(this);
        // Both stops carry the same color, so the description is painted flat; the 200-pixel span
        // does not change how it looks.
        LinearGradient mLinearGradient=new LinearGradient(0,0,200,0,new int[]{-1220773, -1220773},new float[]{1.0f,1.0f}, Shader.TileMode.CLAMP);
        content.getPaint().setShader(mLinearGradient);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the store is opened, so it is already saved even if
                // openAppStore throws.
                Preferences.put(Stting_dialog_Praise.this, "is_praise", false);
                AppUtils.openAppStore(Stting_dialog_Praise.this, getPackageName());
                AnalyticsTracker.sendEvent("SheZhiYeMian", "NeiRon", "PingLuenYingYon");
                onBackPressed();
            }
        });
    }
}
