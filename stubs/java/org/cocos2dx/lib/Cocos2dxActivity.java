/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the activity that hosts the game's
 * GL view). Only the activity itself stands here: its frame is set up, but the GL view that the
 * engine puts in it is not rebuilt.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine's frame; the GL surface view would go into it.
		setContentView(new FrameLayout(this));
	}
}
