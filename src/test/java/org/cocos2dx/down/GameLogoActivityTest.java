/*
 * Starts the logo activity and checks the image view it shows under id 0x9999: visible, with that
 * background colour and an image set, and not yet finishing. After idle(2000) the activity must
 * have started UpdateActivity, hidden the logo view and be finishing, so the hand-over waits until
 * that much idling has passed.
 */
package org.cocos2dx.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lt.game.sgcards.DeviceTestCase;

import org.junit.Test;
import org.lt.update.UpdateActivity;
import org.robolectric.Robolectric;

public class GameLogoActivityTest extends DeviceTestCase {

	@Test
	public void showsTheConfiguredLogoThenHandsOverToTheUpdateScreen() {
		GameLogoActivity logo = Robolectric.buildActivity(GameLogoActivity.class).setup().get();
		idle(0);
		ImageView view = (ImageView) logo.findViewById(0x9999);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(0xff1a3c6e, ((ColorDrawable) view.getBackground()).getColor());
		assertTrue(view.getDrawable() != null);
		assertFalse(logo.isFinishing());

		idle(2000);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.GONE, view.getVisibility());
		assertTrue(logo.isFinishing());
	}
}
