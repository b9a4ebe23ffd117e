/*
 * Walks through the app screen by screen, as a launcher and activity host would. It launches
 * WeatherActivity with a main/launcher intent, then builds whatever activity each screen starts
 * next. For up to five screens it prints the screen's name, any new toast and its visible text,
 * and saves a PNG of the drawn window under target. The walk ends early when a screen starts
 * nothing.
 */
package com.weather.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): runs WeatherActivity as the launcher would, with the stand-in servers up,
 * starts each activity that the app asks for in turn, as the host would, and for each screen it
 * shows saves target/screen-N-Name.png and prints the screen's text. Not a test: surefire picks
 * it up only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		Host.freshProcess();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WeatherActivity.class);
		// Counts the toasts already reported, so each screen prints only a toast that appeared
		// after the previous screen.
		int toasts = 0;
		// The cap of five screens ends the walk even if screens keep starting one another.
		for (int n = 1; intent != null && n <= 5; n++) {
			Class<? extends Activity> type = activityClass(intent);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			Host.idleUntil(() -> true);
			System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished at once)" : ""));
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (!activity.isFinishing()) {
				View root = activity.getWindow().getDecorView();
				// A finishing activity is not drawn; otherwise the decor view is rendered at its
				// laid-out size into a new bitmap and written as a lossless PNG.
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File("target", "screen-" + n + "-" + type.getSimpleName() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("saved " + png);
				printText(root);
			}
			// A null intent, meaning the screen started nothing, ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Loads the activity class from the intent's component name, and rethrows a name that
			// does not load as an IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void printText(View view) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A text view prints its text, or its hint in parentheses when the text is empty, and
			// nothing when both are missing; any other view prints its content description in
			// brackets.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println(shown);
			}
		} else if (view.getContentDescription() != null) {
			System.out.println("[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printText(group.getChildAt(i));
			}
		}
	}
}
