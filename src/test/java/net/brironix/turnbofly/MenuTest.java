/*
 * Robolectric tests that launch the game through GLHost and drive the menu with taps, numbered
 * rows, keys and frame advances. They check the menu state, the dialogs shown, and the settings
 * and unlocks written to preferences. They also check that these values come back after a relaunch
 * through TurboFly.onCreate. Some tests follow the race setup up to GLSurfaceView.GAME and
 * InGame.state 4 without running a race.
 */
package net.brironix.turnbofly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.turnbofly.glsurface.GLSurfaceView;
import net.brironix.turnbofly.levels.Tracks;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class MenuTest {
	private GLHost host;

	@Before
	public void launch() throws Exception {
		host = GLHost.launch();
	}

	static int menuState() {
		return GLSurfaceView.menu.getState();
	}

	/**
	 * Reads the message of the most recent AlertDialog, whichever screen raised it.
	 */
	static String latestDialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Reads a private static field of Menu by reflection. A String[][] is flattened into its
	 * SETTINGS row and its SETTINGSSON row joined by |; any other value is cast to String.
	 */
	static String field(String name) throws Exception {
		java.lang.reflect.Field f = Menu.class.getDeclaredField(name);
		f.setAccessible(true);
		Object v = f.get(null);
		return v instanceof String[][] ? String.join("|", ((String[][]) v)[Menu.SETTINGS]) + "|" + String.join("|", ((String[][]) v)[Menu.SETTINGSSON]) : (String) v;
	}

	@Test
	public void startShowsSplashThenMainMenuWithMusic() {
		// launch already leaves the splash behind and starts the menu music.
		assertEquals(GLSurfaceView.MENU, GLSurfaceView.state);
		assertEquals(Menu.MAIN, menuState());
		assertTrue(RokonMusic.player.isPlaying());
		host.frame(100);
	}

	@Test
	public void creditsOpenAndATouchReturns() {
		host.tap(700, 60);
		assertEquals(Menu.MAIN, menuState());
		host.row(3);
		assertEquals(Menu.CREDITS, menuState());
		host.frame(100);
		host.tap(300, 200);
		assertEquals(Menu.MAIN, menuState());
	}

	@Test
	public void storeBandOpensTheLinkAndExits() {
		host.tap(600, 400);
		Intent i = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.store.example", i.getDataString());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void backExitsOnlyThroughTheGame() {
		// BACK alone does not finish the activity; the finish shows only after host.frame(1000).
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(host.activity.isFinishing());
		host.frame(1000);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void menuKeyAsksBeforeExiting() {
		host.key(KeyEvent.KEYCODE_MENU);
		assertEquals("你真的打算退出游戏吗？", latestDialog());
		// The negative button keeps the game open, while the positive one finishes it after the
		// following frames.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.frame(1000);
		assertFalse(host.activity.isFinishing());
		host.key(KeyEvent.KEYCODE_MENU);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.frame(1000);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void settingsSwitchAndSurviveARestart() throws Exception {
		host.row(2);
		assertEquals(Menu.SETTINGS, menuState());
		host.row(0);
		host.row(0);
		host.row(1);
		host.row(2);
		// These four rows leave sound, music and vibration off, and the sound submenu labels show
		// all three as off.
		assertTrue(RokonAudio.singleton.isMuted());
		assertNull(RokonMusic.player);
		assertFalse(BrironixTools.vibrate);
		assertTrue(field("menus").endsWith("音效 : 关|音乐 : 关|震动 : 关|"));
		host.key(KeyEvent.KEYCODE_BACK);
		host.row(1);
		host.row(3);
		// The settings labels reflect the new cockpit and quality choices.
		assertTrue(field("menus").startsWith("声音和震动|驾驶舱视觉 [X]|设置控制模式|游戏画质 : 低"));
		host.row(2);
		assertEquals(Menu.SETTINGSCONTROL, menuState());
		// The control submenu opens with button 0 selected. Row 3 picks key control, confirms with
		// a dialog and returns to SETTINGS.
		assertEquals(0, Menu.selectedButton);
		host.row(3);
		assertTrue(latestDialog().startsWith("你选择了键盘模式"));
		assertEquals(Menu.SETTINGS, menuState());
		host.frame(100);

		// The relaunch reads every setting back from preferences.
		host = GLHost.launch();
		assertTrue(RokonAudio.singleton.isMuted());
		assertFalse(RokonMusic.musicOn);
		assertNull(RokonMusic.player);
		assertFalse(BrironixTools.vibrate);
		assertTrue(InGame.cockpitView);
		assertTrue(Brironix2D3D.LOW_END_DEVICE);
		assertEquals(2, InGame.controlMode);
		host.row(2);
		host.row(2);
		// With key control stored, the control submenu opens on button 3.
		assertEquals(3, Menu.selectedButton);
		host.row(1);
		assertEquals(-1, InGame.controlMode);
		host.row(1);
		host.row(2);
		host.row(2);
		assertEquals(1, InGame.controlMode);
	}

	@Test
	public void careerBrowsesLevelsAndStartsTheLevel() throws Exception {
		// A best of 125 seconds for level 1 should show as 02:05.
		BrironixTools.setValue("best1m1", 125);
		host.row(0);
		assertEquals(Menu.CAREER, menuState());
		assertEquals("没有记录", field("lScore"));
		host.frame(100);
		// This tap moves the selection from level 0 to level 1.
		host.tap(400, 230);
		assertEquals(1, Tracks.currentLvl);
		assertEquals("02:05", field("lScore"));
		host.frame(100);
		host.row(3);
		// With only one level unlocked, level 1 is refused and the menu stays on CAREER.
		assertTrue(latestDialog().startsWith("此赛道已被锁定"));
		assertEquals(Menu.CAREER, menuState());
		host.tap(100, 230);
		host.row(3);
		assertEquals(Menu.VAISSEAUX, menuState());
		assertEquals(Tracks.lvlBaseship[0], InGame.vaisseau);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.CAREER, menuState());
		host.row(3);
		host.row(3);
		// Confirming the ship starts the race setup: the game screen with InGame.state 4, the
		// level's type, speed and opponents, and the menu music stopped.
		assertEquals(GLSurfaceView.GAME, GLSurfaceView.state);
		assertEquals(4, InGame.state);
		assertEquals(Tracks.lvlType[0], InGame.mode);
		assertEquals(Tracks.lvlSpeed[0], Tracks.currentLvlSpeed, 0);
		assertEquals(Tracks.lvlBaseship[0], Tracks.currentBaseship);
		assertNull(RokonMusic.player);
	}

	@Test
	public void quickRacePicksTypeShipAndTrack() {
		host.row(1);
		assertEquals(Menu.RACETYPE, menuState());
		host.row(2);
		assertEquals(Menu.VAISSEAUX, menuState());
		host.tap(400, 230);
		assertEquals(1, InGame.vaisseau);
		host.frame(100);
		host.row(3);
		// The ship choice is refused while only one ship is unlocked.
		assertTrue(latestDialog().startsWith("此飞船已被锁定"));
		host.tap(100, 230);
		host.row(3);
		assertEquals(Menu.LEVELS, menuState());
		host.tap(400, 230);
		host.frame(100);
		host.row(3);
		assertTrue(latestDialog().startsWith("此赛道已被锁定"));
		host.tap(100, 230);
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.MAIN, menuState());
		host.row(1);
		host.row(2);
		host.row(3);
		host.row(3);
		// Back at the main menu, a survival race on track 0 is picked and started.
		assertEquals(4, InGame.state);
		assertEquals(2, InGame.mode);
		assertEquals(1.05, Tracks.currentLvlSpeed, 0);
		assertEquals(Tracks.trackEnv[0], InGame.circuitId);
	}

	@Test
	public void unlocksSurviveARestart() throws Exception {
		SharedPreferences.Editor e = host.activity.getSharedPreferences("turbofly", 0).edit();
		// commit writes synchronously, so the relaunch below reads these counts.
		e.putInt("新的赛道解锁！", 3).putInt("新的飞船解锁！", 2).putInt("新的单独赛道解锁！", 3).commit();
		host = GLHost.launch();
		assertEquals(3, Tracks.nbUnlocked);
		assertEquals(2, Tracks.nbShipUnlocked);
		assertEquals(3, Tracks.nbTrackUnlocked);
		host.row(0);
		// Career opens on the last unlocked level, index 2 of three.
		assertEquals(2, Tracks.currentLvl);
	}
}
