/*
 * Keeps at most one MediaPlayer: play releases the previous one before starting the next, and stop
 * frees it.
 */
package net.brironix.tools.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import net.brironix.tools.BrironixTools;

/** Music from assets through a MediaPlayer; play does nothing while musicOn is off. */
public class RokonMusic {
	public static boolean musicOn = true;
	/** The playing music, null when none plays. */
	public static MediaPlayer player;

	public static void play(String asset, boolean loop) {
		// With music off this returns before calling stop(), so a track that is already playing
		// keeps playing.
		if (!musicOn)
			return;
		stop();
		try (AssetFileDescriptor fd = BrironixTools.activity.getAssets().openFd(asset)) {
			MediaPlayer p = new MediaPlayer();
			p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			p.setLooping(loop);
			// prepare blocks until the file is ready, so start can follow at once.
			p.prepare();
			p.start();
			player = p;
		} catch (IOException e) {
			player = null;
		}
	}

	public static void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
