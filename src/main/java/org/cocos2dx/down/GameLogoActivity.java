package org.cocos2dx.down;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvofen.union.LogoCallBack;
import com.norvofen.union.Norvofen;

import org.lt.update.UpdateActivity;

public class GameLogoActivity extends Activity 
							{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 Log.i("GameLogoActivity", "norvofen startlogo");
		 
        // The SDK drives the splash through logoCallback: showLogo may be called several times,
        // and endLogo hands over to UpdateActivity.
        Norvofen.getInstance().startLogo(this, logoCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	private LogoCallBack logoCallback =new LogoCallBack() {
		
		@Override
		public void showLogo(int imgId,int bgColor) {
			showPlatformLogo(imgId, bgColor);
		}
		
		@Override
		public void endLogo() {
			closePlatformLogo();

			Intent updateIntent = new Intent(GameLogoActivity.this, UpdateActivity.class);
			// CLEAR_TOP drops any activities above an existing UpdateActivity in the task rather
			// than stacking a second one on top.
			updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			GameLogoActivity.this.startActivity(updateIntent);
			// Finishing here keeps the logo screen out of the back stack, so Back from the game
			// never returns to it.
			GameLogoActivity.this.finish();
			Log.i("GameLogoActivity", "activity end");
		}
		
		
		private void showPlatformLogo(int imgId,int bgColor){
			// The fixed view id 0x9999 lets repeated showLogo calls reuse one overlay. Later calls
			// set their colour and image on it and make it visible again.
			ImageView logo = (ImageView) findViewById(0x9999);
			if(logo == null) {
				logo = new ImageView(GameLogoActivity.this);
				logo.setId(0x9999);
				logo.setBackgroundColor(bgColor);
				logo.setImageResource(imgId);
				logo.setClickable(true);
				logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				addContentView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				logo.setBackgroundColor(bgColor);
				logo.setImageResource(imgId);
				logo.setVisibility(View.VISIBLE);
			}
		}
		
		private void closePlatformLogo(){
			// If no logo was ever shown, there is nothing to hide.
			ImageView logo = (ImageView) findViewById(0x9999);
			if (logo != null){
				logo.setVisibility(View.GONE);
			}
		}
	};
}
