package com.fs.snoopify;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the launcher activity named in the manifest, then the screen
 * that it asks for after the splash's timer. Prints which screen shows and writes a picture of it
 * to target/start-screen.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Builds and fully sets up the activity named by the intent's component. The intent must name
	 * its class explicitly, and asSubclass throws if that class is not an Activity.
	 */
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		AppTestSupport.installHost();
		Context context = RuntimeEnvironment.getApplication();
		Activity launcher = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		System.out.println("Started: " + launcher.getClass().getSimpleName());

		// The splash starts its next screen from a timer, so the main looper is run until it does,
		// for up to five seconds.
		Intent next = AppTestSupport.waitForStartedActivity(launcher, 5000);
		assertNotNull("the splash asked for no screen", next);
		Activity screen = start(next);
		// Lets posted layout work finish so the decor view has a size before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Showing screen: " + screen.getClass().getSimpleName());

		View decor = screen.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this fails if the decor was never laid
		// out.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The target directory must already exist, because FileOutputStream does not create it.
		File file = new File("target/start-screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + file.getAbsolutePath());
	}
}
