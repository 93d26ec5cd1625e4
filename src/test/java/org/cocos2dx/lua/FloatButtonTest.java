package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

public class FloatButtonTest extends GameTestBase {

	@Test
	public void explore() throws Exception {
		startGame();
		ShadowSettings.setCanDrawOverlays(true);
		long t0 = System.currentTimeMillis();
		login(guestToken("dev1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("elapsed " + (System.currentTimeMillis() - t0));
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			System.out.println("WIN " + v + " " + v.getWidth() + "x" + v.getHeight() + " " + v.getLayoutParams());
		}
	}
}
