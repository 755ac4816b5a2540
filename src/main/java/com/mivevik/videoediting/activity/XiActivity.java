package com.mivevik.videoediting.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class XiActivity extends Activity{
	private SharedPreferences prefs;
	
	/**
	 * MainActivity is named by a string, so renaming or moving that class breaks this only at run
	 * time. finish removes this screen from the back stack.
	 */
	private void launchMainActivity(){
		Intent i = new Intent();
		i.setClassName(getApplicationContext(),"com.mivevik.videoediting.activity.MainActivity");
		startActivity(i);
		finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout=new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        setContentView(relativeLayout);
        prefs=getSharedPreferences("loginUser", MODE_PRIVATE);
        // 0, or no stored value, means the dialog has not been agreed to yet. Refusing saves
        // nothing, so the dialog shows again on the next launch.
        if(prefs.getInt("isFirst", 0)==0){
        	HhDialog dialog=new HhDialog(this);
        	dialog.setListener(new HhDialog.DialogActionListener() {
				
				@Override
				public void onRefuse() {
					finish();
				}
				
				@Override
				public void onAgree() {
					SharedPreferences.Editor editor=prefs.edit();
			        editor.putInt("isFirst", 1);
			        // commit writes synchronously, so the flag is stored before MainActivity
			        // starts.
			        editor.commit();
					launchMainActivity();
				}
			});
            dialog.show();
        }
        else{
        	launchMainActivity();
        }
        
    }
}
