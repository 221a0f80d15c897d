package com.calvinix.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program as a tap on the launcher icon would (README: "Start the program"), lets the
 * splash run, prints the activity then on top and writes a PNG of its window to target/.
 * It is left out of the test run by pom.xml and run on its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramLauncher {

	@Test
	public void launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> topClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity top = Robolectric.buildActivity(topClass, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Activity on top: " + top.getClass().getName());

		View root = top.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/" + top.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
