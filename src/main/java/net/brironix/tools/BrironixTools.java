/*
 * Wraps the private preferences file that holds settings and unlocks, and ends the game by posting
 * the music stop and the finish to the main thread. Every method reads activity, so it must be set
 * before the first call.
 */
package net.brironix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import net.brironix.tools.audio.RokonMusic;

/** The saved values, the vibration switch and leaving the game. */
public class BrironixTools {
	/** The running activity; the launcher hands itself in. */
	public static Activity activity;
	public static boolean vibrate = true;

	private static SharedPreferences prefs() {
		return activity.getSharedPreferences("turbofly", Context.MODE_PRIVATE);
	}

	public static int getIntValue(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static boolean getBoolValue(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void setValue(String key, int value) {
		// apply writes to disk in the background, while reads in the same process see the new
		// value at once.
		prefs().edit().putInt(key, value).apply();
	}

	public static void setValue(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static void exit() {
		exit(0);
	}

	/** Stops the music and closes the activity after the delay. */
	public static void exit(long millis) {
		// Captured now so the delayed task finishes the activity that was current at the call.
		// Even with a delay of 0 the finish runs later on the main looper, not inside this call.
		final Activity a = activity;
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			RokonMusic.stop();
			a.finish();
		}, millis);
	}
}
