/*
 * Plays whole races through GLHost. Each test launches a fresh game to the menu and taps menu rows
 * to start a race. It then advances the main-looper clock 100 ms at a time, drawing one frame per
 * step, and reads InGame's static fields. InGame.state is 5 during the countdown and 1 while
 * racing; 3 follows the wins seen here and 2 the other endings. Outcomes are checked through the
 * dialog shown by a tap after the race, the values saved through BrironixTools.getIntValue, and
 * the activity started by the dialog.
 */
package net.brironix.turnbofly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.turnbofly.glsurface.GLSurfaceView;
import net.brironix.turnbofly.levels.Tracks;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class RaceTest {
	/**
	 * Replaced before every test, because launch resets the static game state that earlier tests
	 * changed.
	 */
	private GLHost host;

	@Before
	public void launch() throws Exception {
		host = GLHost.launch();
	}

	/** Picks a quick race of the type (menu row) with the first ship and track, up to the countdown. */
	private void quickRace(int type) {
		// Row 1 opens the quick race, and the last two taps take the first ship and the first
		// track.
		host.row(1);
		host.row(type);
		host.row(3);
		host.row(3);
		// One frame enters the race, which starts in countdown state 5.
		host.frame(100);
		assertEquals(5, InGame.state);
	}

	private void runUntil(BooleanSupplier done) {
		// At most 2000 frames of 100 ms, so 200 seconds of game clock; the assert below fails the
		// test if done never became true.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
			host.frame(100);
		assertTrue(done.getAsBoolean());
	}

	private void racing() {
		runUntil(() -> InGame.state == 1);
	}

	private void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling runs whatever the button's listener posted to the main thread before the caller
		// checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog touchForResult() {
		// After a race ends, a tap at the centre of the 800x480 screen brings up the result
		// dialog, and the method returns Robolectric's most recent dialog.
		host.tap(400, 240);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void careerStandardWinUnlocksAndSubmits() throws Exception {
		// Row 0 is the career, and the two row-3 taps take the first ship and track as in
		// quickRace.
		host.row(0);
		host.row(3);
		host.row(3);
		host.frame(100);
		// A career race starts the player in fourth place, with the engine sound stream already
		// open.
		assertEquals(4, InGame.pos);
		assertTrue(InGame.eng.stream != 0);
		racing();
		runUntil(() -> InGame.state != 1);
		assertEquals(3, InGame.state);
		assertEquals(1, InGame.pos);
		assertTrue(InGame.minute > 0);
		// The best time is saved in whole seconds: 1:23 is saved as 83.
		int time = InGame.minute * 60 + InGame.second;
		String message = shadowOf(touchForResult()).getMessage().toString();
		assertTrue(message, message.contains(String.format("你的时间是: %02d:%02d", InGame.minute, InGame.second)));
		assertTrue(message.contains("新的赛事解锁!"));
		// A win raises both the unlocked track and ship counts from 1 to 2.
		assertEquals(2, Tracks.nbUnlocked);
		assertEquals(2, Tracks.nbShipUnlocked);
		assertEquals(2, BrironixTools.getIntValue("新的赛道解锁！", 1));
		assertEquals(time, BrironixTools.getIntValue("best0m0", -1));
		assertEquals(String.format("%02d:%02d", InGame.minute, InGame.second), MenuTest.field("lScore"));
		// The positive button opens the score page for mode 0, level 0 and ship 0, then returns to
		// the career menu.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		String url = shadowOf(host.activity).getNextStartedActivity().getDataString();
		assertTrue(url, url.matches(".*scores.php5\\?code=\\d+&p=TurboFly&userid=\\d+&mode=0&level=0&ship=0"));
		assertEquals(GLSurfaceView.MENU, GLSurfaceView.state);
		assertEquals(Menu.CAREER, MenuTest.menuState());
	}

	@Test
	public void chaseIsWonByTheLeadAndLostAtTheFinish() {
		quickRace(1);
		racing();
		runUntil(() -> InGame.state != 1);
		assertEquals(3, InGame.state);
		// The first chase ends in state 3 before the score reaches FINISH.
		assertTrue(InGame.scoreInfini < InGame.FINISH);
		// The negative button goes back to the menu without opening the score page.
		click(touchForResult(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(GLSurfaceView.MENU, GLSurfaceView.state);

		quickRace(1);
		// Raised during the countdown, so the race runs at the higher level speed.
		Tracks.currentLvlSpeed = 1.5;
		// Both end states are waited for, because state is still 5 here and a wait for "not 1"
		// would return at once.
		runUntil(() -> InGame.state == 2 || InGame.state == 3);
		assertEquals(2, InGame.state);
		assertTrue(shadowOf(touchForResult()).getMessage().toString().startsWith("胜败乃兵家常事"));
	}

	@Test
	public void survivalEndsOnAnObstacleThatAMissileClears() {
		quickRace(2);
		racing();
		// Tapping at x=600 on each of 300 frames (30 s of clock) keeps the player alive past a
		// score of 1000 and plays the shot sound.
		for (int i = 0; i < 300; i++) {
			host.tap(600, 240);
			host.frame(100);
		}
		assertEquals(1, InGame.state);
		assertTrue(InGame.scoreInfini > 1000);
		assertTrue(InGame.shot.stream != 0);
		// Once the taps stop, an obstacle ends the run in state 2 with a 300 ms vibration, and the
		// score is saved under best0m2.
		runUntil(() -> InGame.state != 1);
		assertEquals(2, InGame.state);
		Vibrator v = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(v).getMilliseconds());
		String message = shadowOf(touchForResult()).getMessage().toString();
		assertTrue(message.startsWith("你创造了新的个人记录！\n你的得分是: " + InGame.scoreInfini));
		assertEquals(InGame.scoreInfini, BrironixTools.getIntValue("best0m2", -1));
	}

	@Test
	public void controlsSteerAndFire() throws Exception {
		SensorManager sm = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor has to exist before launch so the game can register its listener,
		// hence the second launch below.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		host = GLHost.launch();
		quickRace(0);
		racing();
		float x = InGame.player.x;
		SensorEvent tilt = SensorEventBuilder.newBuilder(orientation, new float[] {0, 0, 20}).setTimestamp(1).build();
		shadowOf(sm).sendSensorEventToListeners(tilt);
		float lastZ = InGame.lastZ;
		// A reading of 20 in the third value comes out as a lastZ of magnitude 30.
		assertEquals(30, Math.abs(lastZ), 0);
		host.frame(100);
		assertEquals(Math.signum(lastZ), Math.signum(InGame.player.x - x), 0);
		// Control mode -1 inverts the tilt, so the same reading moves the ship the other way.
		InGame.controlMode = -1;
		shadowOf(sm).sendSensorEventToListeners(tilt);
		assertEquals(-lastZ, InGame.lastZ, 0);
		x = InGame.player.x;
		host.frame(100);
		assertEquals(-Math.signum(lastZ), Math.signum(InGame.player.x - x), 0);

		InGame.controlMode = 1;
		// In touch mode a finger at x=100, on the left half, steers toward lower x.
		host.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 240, 0));
		x = InGame.player.x;
		host.frame(100);
		assertTrue(InGame.player.x < x);
		host.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 240, 0));
		// Lifting the finger clears the steering and fires no missile.
		assertEquals(0, InGame.lastZT, 0);
		assertFalse(InGame.player.missile.alive);

		InGame.controlMode = 2;
		// In key mode, P steers toward higher x, and space fires the missile.
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
		x = InGame.player.x;
		host.frame(100);
		assertTrue(InGame.player.x > x);
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_P));
		assertEquals(0, InGame.lastZT, 0);
		host.key(KeyEvent.KEYCODE_SPACE);
		assertTrue(InGame.player.missile.alive);
	}

	@Test
	public void pauseFreezesTheRaceAndLeadsBackToTheMenu() {
		quickRace(0);
		// Back pauses the race and shows the pause dialog.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(InGame.paused);
		assertEquals("游戏暂停", MenuTest.latestDialog());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, InGame.state);
		// Menu pauses again, and the unchanged z across a frame shows that the race is frozen.
		host.key(KeyEvent.KEYCODE_MENU);
		float z = InGame.player.z;
		host.frame(100);
		assertEquals(z, InGame.player.z, 0);
		// The positive button unpauses, returns to the menu, restarts the music and closes the
		// engine stream.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(InGame.paused);
		assertEquals(GLSurfaceView.MENU, GLSurfaceView.state);
		assertTrue(RokonMusic.player.isPlaying());
		assertEquals(0, InGame.eng.stream);
	}

	@Test
	public void soundAndViewSettingsChangeTheRace() {
		// When muted, the race opens no engine stream.
		RokonAudio.singleton.mute();
		quickRace(0);
		assertEquals(0, InGame.eng.stream);
		host.draws = 0;
		host.frame(100);
		// Counts the glDrawArrays calls of one frame; the cockpit view draws fewer, and a low-end
		// device fewer still.
		int full = host.draws;
		InGame.cockpitView = true;
		host.draws = 0;
		host.frame(100);
		assertTrue(host.draws < full);
		Brironix2D3D.LOW_END_DEVICE = true;
		int cockpit = host.draws;
		host.draws = 0;
		host.frame(100);
		assertTrue(host.draws < cockpit);
	}
}
