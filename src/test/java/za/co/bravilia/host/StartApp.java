/*
 * Boots the app for hands-on use. It starts the backend, then marks the device as having a camera
 * so the launcher skips its no-camera path. It then builds the launcher activity, draws its window
 * into a bitmap and saves it as a PNG. Native graphics mode lets the draw produce real pixels.
 */
package za.co.bravilia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import za.co.bravilia.init.PreviouslyRegisteredActivity;
import za.co.bravilia.stub.Backend;

/**
 * Starts the app here: the backend stand-in, then the launcher activity under Robolectric, which
 * plays the phone (a device with a camera). The screen it shows is written to target/screen.png.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Backend.start();
		// Without this feature, the launcher shows the camera error dialog and disables the ID
		// field.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity shown = Robolectric.buildActivity(PreviouslyRegisteredActivity.class).setup().get();
		View screen = shown.getWindow().getDecorView();
		// Sized from the decor view after setup has laid it out; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + shown.getClass().getSimpleName() + ": target/screen.png");
	}
}
