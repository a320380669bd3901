/*
 * Loads each effect once into a shared SoundPool, created by the first instance that has an asset.
 * Effects play only while the singleton is unmuted, so one switch silences every instance.
 */
package net.brironix.tools.audio;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.IOException;

import net.brironix.tools.BrironixTools;

/**
 * Sound effects from assets through one SoundPool. singleton holds the switch that the settings
 * toggle; every other instance is one loaded sound.
 */
public class RokonAudio {
	public static final RokonAudio singleton = new RokonAudio(null);
	private static SoundPool pool;
	private boolean muted;
	private int sound;
	/** The stream playing this sound, 0 when it is silent. */
	public int stream;

	public RokonAudio(String asset) {
		if (asset == null)
			return;
		if (pool == null)
			pool = new SoundPool.Builder().setMaxStreams(4).build();
		try (AssetFileDescriptor fd = BrironixTools.activity.getAssets().openFd(asset)) {
			sound = pool.load(fd, 1);
		} catch (IOException e) {
			// -1 marks a failed load, and play then stays silent.
			sound = -1;
		}
	}

	/** Plays the sound, looping until stop() when loop is set; nothing while muted. */
	public void play(boolean loop) {
		if (!singleton.muted && sound >= 0)
			stream = pool.play(sound, 1, 1, 1, loop ? -1 : 0, 1);
	}

	public void stop() {
		if (stream != 0)
			pool.stop(stream);
		stream = 0;
	}

	public boolean isMuted() {
		return muted;
	}

	public void mute() {
		muted = true;
	}

	public void unmute() {
		muted = false;
	}
}
