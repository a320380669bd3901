/*
 * Sets up the process-wide state before any screen exists. It registers itself as
 * BrironixTools.activity and copies the saved sound, music, vibration, camera, control, quality
 * and unlock values into their static fields. It then builds the GL view and gives it focus and
 * orientation sensor events.
 */
package net.brironix.turnbofly;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.turnbofly.glsurface.GLSurfaceView;
import net.brironix.turnbofly.levels.Tracks;

/** The launcher: restores the saved settings and unlocks, and shows the game's view. */
public class TurboFly extends Activity {
	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		// Must come first, because every preference read below goes through this field.
		BrironixTools.activity = this;
		if (BrironixTools.getBoolValue("soundOn", true))
			RokonAudio.singleton.unmute();
		else
			RokonAudio.singleton.mute();
		RokonMusic.musicOn = BrironixTools.getBoolValue("musicOn", true);
		BrironixTools.vibrate = BrironixTools.getBoolValue("vibrate", true);
		InGame.cockpitView = BrironixTools.getBoolValue("cockpitView", false);
		InGame.controlMode = BrironixTools.getIntValue("controlMode", 0);
		Brironix2D3D.LOW_END_DEVICE = BrironixTools.getBoolValue("lowEnd", false);
		Tracks.nbUnlocked = BrironixTools.getIntValue("新的赛道解锁！", 1);
		Tracks.nbShipUnlocked = BrironixTools.getIntValue("新的飞船解锁！", 1);
		Tracks.nbTrackUnlocked = BrironixTools.getIntValue("新的单独赛道解锁！", 1);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The view is built with the display size in pixels.
		GLSurfaceView view = new GLSurfaceView(this, dm.widthPixels, dm.heightPixels);
		view.initSplash();
		setContentView(view);
		// With focus, the view receives key events first; the activity's key methods see only what
		// the view leaves.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		((SensorManager) getSystemService(SENSOR_SERVICE)).registerListener(view, SensorManager.SENSOR_ORIENTATION);
	}

	/** BACK and MENU belong to the view: the game leaves only through BrironixTools.exit. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows BACK and MENU here, so the platform's default of finishing the
		// activity on BACK never runs.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyUp(keyCode, event);
	}
}
