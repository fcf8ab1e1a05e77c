package com.renvonor.zeroenglish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: the start command of the README (mvn -Pstart test). Launches the app from the
 * launcher intent, accepts the privacy prompt, lets the splash end, writes target/start.png and
 * prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		HomeGroupActivity activity = App.start();
		View decor = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at a fixed 1080×1920 before drawing, so the
		// bitmap has content at that size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is where the README says to look.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		// Fills the list with every text shown under the decor view.
		App.texts(decor, texts);
		System.out.println("Screen texts: " + texts);
		System.out.println("Screenshot: target/start.png");
	}
}
