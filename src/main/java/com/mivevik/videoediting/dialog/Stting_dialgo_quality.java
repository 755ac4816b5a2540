/*
 * Shows a small prompt as an Activity. Its confirm text opens Stting_dialog_share and its close
 * icon only backs out. Either tap ends this screen and records an analytics event.
 */
package com.mivevik.videoediting.dialog;

import android.app.Activity;
import android.content.Intent;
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

public class Stting_dialgo_quality extends Activity implements View.OnClickListener {
    @BindView(R.id.dialoag_share_cancel)
    ImageView cancel;
    @BindView(R.id.stting_dialog_dj_text_description)
    TextView content;
    @BindView(R.id.dialoag_share_ok)
    TextView praise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stting_dialog_share_dj);
        ButterKnife.bind(this);
        // The gradient has one color at both stops, so the description text is drawn in a single
        // flat color.
        LinearGradient mLinearGradient=new LinearGradient(0,0,100,0,new int[]{-1220773, -1220773},new float[]{1.0f,1.0f}, Shader.TileMode.CLAMP);
        content.getPaint().setShader(mLinearGradient);

        cancel.setOnClickListener(this);
        praise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialoag_share_cancel:
                this.onBackPressed();
                AnalyticsTracker.sendEvent("SheZhiYeMian", "NeiRon", "WeiJieSuo_GuanBi");

                break;
            case R.id.dialoag_share_ok:
                // The share screen is launched first. The onBackPressed call that follows finishes
                // this prompt without cancelling that launch, so the user lands on the share
                // screen.
                Intent intent = new Intent(this, Stting_dialog_share.class);
                startActivity(intent);
                this.onBackPressed();
                AnalyticsTracker.sendEvent("SheZhiYeMian", "NeiRon", "WeiJieSuo_FenXiang");
                break;
        }
    }
}
