/*
 * Home screen: after binding its five views, it animates the four entry tiles into place. Taps on
 * the tiles and the settings frame open Navigator screens and log an analytics event. Two checks
 * run at launch: checkPraise counts launches in Preferences to open the rating screen
 * periodically, and checkLanguage compares the device language with the stored one to discard a
 * cached sticker file. The Back key uses a static flag, cleared by a Timer, so that a second press
 * within two seconds ends the process.
 */
package com.mivevik.videoediting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.util.AnalyticsTracker;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.CountryCodes;
import com.mivevik.videoediting.util.Navigator;
import com.mivevik.videoediting.util.Preferences;
import com.mivevik.videoediting.dialog.Stting_dialog_Praise;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static and volatile because it is set on the UI thread and cleared on the Timer's background
	 * thread; true means a first Back press happened in the last 2000 ms.
	 */
	private static volatile Boolean isExit = false;

	@BindView(R.id.activity_main_relativelayout_video)
	RelativeLayout video;
	@BindView(R.id.activity_main_relativelayout_drafts)
	RelativeLayout drafts;
	@BindView(R.id.activity_main_relativelayout_gallery)
	RelativeLayout gallery;
	@BindView(R.id.activity_main_relativelayout_upload)
	RelativeLayout upload;
	@BindView(R.id.activity_main_frame_0)
	FrameLayout stting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置界面主题，必须在super.onCreate之前运行
		setTheme(R.style.AppTheme_NoActionBarEdit);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		setContentView(R.layout.activity_mains);
		// Binding has to happen here, after setContentView and before setListeners and
		// startAnimations, which both use the bound fields.
		ButterKnife.bind(this);
		initState();
		setListeners();
		startAnimations();
		checkLanguage();
		checkPraise();
	}

	private void checkPraise() {
		//检测是否已经给了好评
		boolean praise = Preferences.getBooleanWithDefault(this,"is_praise",true);
		//检测RATE窗口弹出次数
		int no_praise_number = Preferences.getIntWithDefault(this,"no_praise_number",1);
		// The counter starts at 1 and is stored incremented on each call, so the rating screen
		// opens on launches 4, 8, 12 and so on while is_praise stays true; e.g. the fourth launch
		// reads 4, 4 % 4 == 0, shows the screen, then stores 5.
		if (praise && no_praise_number>0 && no_praise_number%4==0){
			//显示评分提示框
			startActivity(new Intent(this, Stting_dialog_Praise.class));
		}
		// Incremented whether or not the screen was shown, so the count tracks every call.
		no_praise_number=no_praise_number+1;
		Preferences.put(this,"no_praise_number",no_praise_number);
	}

	private void startAnimations() {// 制作动画效果并播放
		//首页按钮动画
		AnimationSet video_animation = new AnimationSet(true);
		AnimationSet drafts_animation = new AnimationSet(true);
		AnimationSet gallery_animation = new AnimationSet(true);
		AnimationSet upload_animation = new AnimationSet(true);

		// 图标透明度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		// One alpha instance is added to all four sets, so every tile fades in over the same 2000
		// ms.
		alphaAnimation.setDuration(2000);

		// 上下移动动画
		TranslateAnimation translateAnimation_video = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		TranslateAnimation translateAnimation_drafts = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		TranslateAnimation translateAnimation_gallery = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		TranslateAnimation translateAnimation_upload = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		// Each tile rises from half the parent's height below its place to its laid-out position
		// in 900 ms; the 30, 60 and 90 ms offsets make drafts, gallery and upload follow video in
		// turn.
		translateAnimation_video.setDuration(900);
		translateAnimation_drafts.setDuration(900);
		translateAnimation_gallery.setDuration(900);
		translateAnimation_upload.setDuration(900);
		translateAnimation_drafts.setStartOffset(30);
		translateAnimation_gallery.setStartOffset(60);
		translateAnimation_upload.setStartOffset(90);

		video_animation.addAnimation(translateAnimation_video);
		video_animation.addAnimation(alphaAnimation);
		drafts_animation.addAnimation(translateAnimation_drafts);
		drafts_animation.addAnimation(alphaAnimation);
		gallery_animation.addAnimation(translateAnimation_gallery);
		gallery_animation.addAnimation(alphaAnimation);
		upload_animation.addAnimation(translateAnimation_upload);
		upload_animation.addAnimation(alphaAnimation);

		video.setAnimation(video_animation);
		video.setVisibility(View.VISIBLE);

		drafts.setAnimation(drafts_animation);
		drafts.setVisibility(View.VISIBLE);

		gallery.setAnimation(gallery_animation);
		gallery.setVisibility(View.VISIBLE);

		upload.setAnimation(upload_animation);
		upload.setVisibility(View.VISIBLE);

	}

	private void initState() {

	}

	private void setListeners() {
		video.setOnClickListener(this);
		drafts.setOnClickListener(this);
		gallery.setOnClickListener(this);
		upload.setOnClickListener(this);
		stting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch opens a screen through Navigator, passing null for both extra arguments,
		// then logs a three-part analytics event.
		switch (v.getId()) {
		// 设置
			case R.id.activity_main_frame_0:
				Navigator.openSettings(this, null, null);
				AnalyticsTracker.sendEvent("ShouYe","DingBu","SheZhi");
				break;
		// 拍摄
			case R.id.activity_main_relativelayout_video:
				Navigator.openVideo(this, null, null);
				AnalyticsTracker.sendEvent("ShouYe","ZhonBu","PaiShe");
				break;
		// 草稿箱
			case R.id.activity_main_relativelayout_drafts:
				Navigator.openDraft(this, null, null);
				AnalyticsTracker.sendEvent("ShouYe","ZhonBu","CaoGao");
				break;
		// 相册
			case R.id.activity_main_relativelayout_gallery:
				Navigator.openPicSelect(this, null, null);
				AnalyticsTracker.sendEvent("ShouYe","ZhonBu","YingJi");
				break;
		// 上传
			case R.id.activity_main_relativelayout_upload:
				Navigator.openVideoSelect(this, null, null);
				AnalyticsTracker.sendEvent("ShouYe","ZhonBu","ShangChuan");
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is acted on, and the method returns false for every key, Back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
		}
		return false;
	}

	private void handleBackPress() {
		// The first press sets the flag and shows a toast; a Timer thread clears the flag after
		// 2000 ms, so only a second press within that window takes the else branch.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.the_exit, Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			// finish alone would leave the process running; System.exit(0) then ends it.
			System.exit(0);
		}
	}

	/**
	 * 判断当前语言是否变化，变化且在支持列表中时删除贴纸文件并保存新语言
	 */
	public void checkLanguage() {
		//当前语言
		String lang = getResources().getConfiguration().locale.getLanguage();
		getResources().getConfiguration().locale.getCountry();
		String langTemp = Preferences.getString(this, "language");
		// An empty stored value means first run: the current language is saved and no file is
		// touched.
		if(langTemp.isEmpty()){
			Preferences.put(this, "language", lang);
		}else if(!langTemp.equals(lang)){
			// A changed language is acted on only when it appears in LANGUAGE_CODES, compared
			// case-insensitively; otherwise the method returns without saving, so the old value
			// stays stored and the comparison repeats on every later launch.
			boolean langFlag =false;
			for (int i = 0; i < CountryCodes.LANGUAGE_CODES.length; i++) {
				//是否在语言列表中
				if(CountryCodes.LANGUAGE_CODES[i].equalsIgnoreCase(lang)){
					langFlag=true;
					break;
				}
			}
			if (!langFlag){
				return;
			}
			// The sticker file is deleted before the new language is saved, so it is removed once
			// for each switch to a listed language.
			File stickerRaw = new File(AppPaths.STICKER_FILE);
			//文件存在且是文件，则删除文件
			if (stickerRaw.exists()&&stickerRaw.isFile()){
				stickerRaw.delete();
			}
			Preferences.put(this, "language", lang);
			return;
		}
	}
}
