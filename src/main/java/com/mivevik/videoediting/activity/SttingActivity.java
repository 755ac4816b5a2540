/*
 * Settings screen that stores a watermark switch under "vide_watermark" and a video quality under
 * "vide_quality" (0, 1 or 2, with -1 handled separately), and opens other screens for sharing,
 * rating and an about page. onCreate binds views, loads the switch state and only then attaches
 * listeners, so the initial load writes nothing back. onResume re-reads the quality and refreshes
 * its label. A tap on the quality row opens Stting_dialgo_quality when the stored value is -1;
 * otherwise it shows a popup of radio buttons and dims the window. Choosing an option saves it and
 * dismisses the popup, and the dismiss listener restores the window and refreshes the label.
 */
package com.mivevik.videoediting.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AnalyticsTracker;
import com.mivevik.videoediting.util.Preferences;
import com.mivevik.videoediting.dialog.Stting_dialgo_quality;
import com.mivevik.videoediting.dialog.Stting_dialog_Praise;
import com.mivevik.videoediting.dialog.Stting_dialog_share;

public class SttingActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.activity_stting_switch1)
     ToggleButton mTogBtn;
    @BindView(R.id.activity_stting_vide)
    RelativeLayout stting_vide;
    @BindView(R.id.activity_stting_share)
     RelativeLayout stting_share;
    @BindView(R.id.activity_stting_evaluation)
     RelativeLayout stting_evaluation;
    @BindView(R.id.activity_stting_us)
     RelativeLayout stting_stting_us;

    @BindView(R.id.iv_back)
     ImageView mBack;
    @BindView(R.id.avtivity_stting_text_video)
    TextView text_video;
    @BindView(R.id.avtivity_stting_text_need)
    TextView text_need;


    private PopupWindow qualityPopup;

    /**
     * Used as an index into qualityLabels and into the popup's radio buttons, so it must be 0, 1
     * or 2 there. -1 is mapped to index 0 in updateQualityText.
     */
    public int videoQuality;

    /**
     * Defaults to true when no value has been stored.
     */
    public boolean   watermarkEnabled;

    /**
     * Positions match the stored quality values: 0 low, 1 medium, 2 higher.
     */
    public  int[] qualityLabels = {
            R.string.low_quality,
            R.string.medium_quality,
            R.string.higher_quality,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stting);

        ButterKnife.bind(this);
        loadWatermarkSetting();
        bindListeners();
        setStatusBarColor(R.color.colorPrimaryDark);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read each time the screen comes to the front, so a value stored while another screen
        // was open is shown.
        videoQuality = Preferences.getInt(this,"vide_quality" );
        updateQualityText(videoQuality);
    }

    /**
     * Same steps as ShareActivity.setStatusBarColor: a translucent bar, a coloured view of
     * status-bar height, and a content root padded below it, all only on API 19 and later.
     */
    public void setStatusBarColor(int id) {
        /* 设置状态栏底色颜色 */
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //获取状态栏高度的资源id
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = getResources().getDimensionPixelSize(resourceId);

            View statusBarView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(getResources().getColor(id));
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarView);

            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }
    /**
     * Builds a focusable, full-width popup from layout_popupwindow and checks the radio button at
     * index videoQuality. This requires the group's children to be radio buttons in low, medium,
     * high order. onClick calls this only when the stored quality is not -1.
     */
    public void showQualityPopup() {
        View menuView = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
        qualityPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable is set so that PopupWindow honours outside touches and
        // dismisses when the user taps outside it.
        qualityPopup.setBackgroundDrawable(new BitmapDrawable());
        qualityPopup.setOutsideTouchable(true);
        qualityPopup.setContentView(menuView);

        RadioGroup radioGroup = (RadioGroup) menuView.findViewById(R.id.activity_stting_popupwindow_rg);
        ((RadioButton) radioGroup.getChildAt(videoQuality)).setChecked(true);
        // Each choice stores 0, 1 or 2 and dismisses the popup. The label is refreshed by the
        // dismiss listener, not here.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.activity_stting_low:
                        Preferences.put(MyApplication.getInstance(),"vide_quality",0);
                        qualityPopup.dismiss();
                        AnalyticsTracker.sendEvent("SheZhiYeMian","NeiRon","YiJieSuo_Di");
                        break;
                    case R.id.activity_stting_medium:
                        Preferences.put(MyApplication.getInstance(),"vide_quality",1);
                        qualityPopup.dismiss();
                        AnalyticsTracker.sendEvent("SheZhiYeMian","NeiRon_YiJieSuo","YiJieSuo_Zhong");
                        break;
                    case R.id.activity_stting_higher:
                        Preferences.put(MyApplication.getInstance(),"vide_quality",2);
                        qualityPopup.dismiss();
                        AnalyticsTracker.sendEvent("SheZhiYeMian","NeiRon_YiJieSuo","YiJieSuo_Gao");
                        break;
                }

            }
        });

        View rootview = LayoutInflater.from(SttingActivity.this).inflate(R.layout.activity_stting, null);
        // Anchored to the bottom edge with no offset.
        qualityPopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // Undoes dimBackground by setting alpha back to 1. It then reloads the stored quality, so
        // the label also updates when the popup is closed without a choice.
        qualityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                videoQuality = Preferences.getInt(SttingActivity.this,"vide_quality" );
                updateQualityText(videoQuality);
            }
        });

    }

    private void bindListeners() {
        // Both branches store the new state. Only switching on sends an analytics event.
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Preferences.put(MyApplication.getInstance(),"vide_watermark", isChecked);
                    AnalyticsTracker.sendEvent("SheZhiYeMian","NeiRon","TianJiaShuiYin");
                }else {
                    Preferences.put(MyApplication.getInstance(),"vide_watermark", isChecked);
                }
            }
        });
        stting_vide.setOnClickListener(this);
        stting_share.setOnClickListener(this);
        stting_evaluation.setOnClickListener(this);
        stting_stting_us.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void loadWatermarkSetting() {

             // Must run before bindListeners: setChecked here would otherwise trigger the listener
             // and write the value back.
             watermarkEnabled = Preferences.getBooleanWithDefault(this,"vide_watermark" ,true);
             mTogBtn.setChecked(watermarkEnabled);

    }

    /**
     * A value of -1 shows the low-quality label in set_text_video colours with the unlock_off
     * icon. Any other value picks its own label with the unlock_on icon; for example, 2 gives
     * higher_quality. Values outside -1 to 2 make applyQualityStyle index past qualityLabels and
     * throw.
     */
    public void updateQualityText(int quality) {
        if (quality != -1) {
            applyQualityStyle(text_video, text_need, quality, R.color.set_text_video_quality_no, R.mipmap.unlock_on, R.color.set_text_add);
        } else {
                applyQualityStyle(text_video, text_need,0, R.color.set_text_video, R.mipmap.unlock_off, R.color.set_text_video);
        }
    }

    public void applyQualityStyle(TextView tvVideo, TextView tvQualityLabel, int quality, int moduleTextColor,
                                  int iconRes, int qualityLabelTextColor) {
        // quality indexes qualityLabels directly; callers pass 0 for the -1 case.
        tvQualityLabel.setText(getResources().getString(qualityLabels[quality]));
        tvQualityLabel.setTextColor(getResources().getColor(moduleTextColor));
        tvVideo.setTextColor(getResources().getColor(moduleTextColor));

        Drawable drawable = getResources().getDrawable(iconRes);
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set to the
        // minimum size first or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvQualityLabel.setCompoundDrawables(drawable, null, null, null);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.activity_stting_vide:
                // Reads the stored value afresh rather than trusting the field loaded in onResume.
                if (Preferences.getInt(this,"vide_quality" ) == -1){
                    startActivity(new Intent(this, Stting_dialgo_quality.class));
                }else {
                    showQualityPopup();
                    // Dimming runs after the popup is shown; the popup's dismiss listener reverses
                    // it.
                    dimBackground();
                }
                break;
            case R.id.activity_stting_share:
                startActivity(new Intent(this, Stting_dialog_share.class));
                AnalyticsTracker.sendEvent("SheZhiYeMian","NeiRon","FenXiangYingYong");
                break;
            case R.id.activity_stting_evaluation:
                startActivity(new Intent(this, Stting_dialog_Praise.class));
                break;
            case R.id.activity_stting_us:
                startActivity(new Intent(this, PrivacytermsActivity.class));
                AnalyticsTracker.sendEvent("SheZhiYeMian","NeiRon","GuanYuWoMen");
                break;
        }
    }
    /**
     * Lowers the whole window's alpha to 0.3 while the quality popup is open.
     */
    private void dimBackground() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }
}
