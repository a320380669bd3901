/*
 * Routes touch, key and orientation input to the menu or the running game according to the static
 * state field, and ends a race with a result dialog. Touches are scaled to an 800 by 480 frame.
 * Tilt is folded, smoothed and written to InGame.lastZ, while key steering writes InGame.lastZT.
 * When the game reaches state 2 or 3, doWinLose updates unlocks and best times through
 * BrironixTools, then either returns to the menu or opens a score submission page.
 */
package net.brironix.turnbofly.glsurface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.turnbofly.InGame;
import net.brironix.turnbofly.Menu;
import net.brironix.turnbofly.SplashScreen;
import net.brironix.turnbofly.levels.Tracks;

public class GLSurfaceView extends android.opengl.GLSurfaceView implements
		SurfaceHolder.Callback, SensorListener {
	public static final int	SPLASH_SCREEN	= 1;
	public static final int	GAME			= 2;
	public static final int	MENU			= 3;

	/**
	 * Holds SPLASH_SCREEN, GAME or MENU and is shared by the whole class. Input is dispatched by
	 * it, and the dialogs here set it back to MENU.
	 */
	public static int			state			= SPLASH_SCREEN;

	public static InGame		inGame			= null;
	public static Menu			menu			= null;

	/**
	 * Holds the two latest folded tilt readings, newest first, for the jitter smoothing in
	 * onSensorChanged.
	 */
	private float				lastZ_raw1;
	private float				lastZ_raw2;

	public Context				context;

	public void onSensorChanged(int sensor, float[] values) {
		synchronized (this) {
			if (sensor == SensorManager.SENSOR_ORIENTATION) {

				float z_raw = values[2];

				// Folds the roll angle into -90..90, so 100 becomes 80 and -120 becomes -60.
				if (z_raw > 90)
					z_raw = 180 - z_raw;
				if (z_raw < -90)
					z_raw = -180 - z_raw;
				// For example, readings of 10 then 11 differ by less than 1.5, so 10.5 is used,
				// while a jump from 10 to 14 passes through unchanged.
				lastZ_raw2 = lastZ_raw1;
				lastZ_raw1 = z_raw;
				// smooth small jitter between two readings
				if (Math.abs(z_raw - lastZ_raw2) < 1.5)
					z_raw = (lastZ_raw2 + lastZ_raw1) * .5f;

				// Control mode 0 inverts the reading and mode -1 keeps it, and both scale it by
				// 1.5, so 10 gives -15 or 15. Any other mode leaves lastZ untouched.
				if (InGame.controlMode == 0)
					InGame.lastZ = -z_raw * 1.5f;
				if (InGame.controlMode == -1)
					InGame.lastZ = z_raw * 1.5f;
			}
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	public void initSplash() {
		setRenderer(new SplashScreen(false, super.getContext(), this));
	}

	public GLSurfaceView(Context ctx, int w, int h) {
		super(ctx);

		context = ctx;
		Brironix2D3D.width = w;
		Brironix2D3D.height = h;
		setKeepScreenOn(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Key steering only applies while racing (InGame.state 1) in control mode 2. A held
		// direction sets lastZT to plus or minus 30.
		if (state == GAME && InGame.state == 1
				&& InGame.controlMode == 2) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_A
					|| keyCode == KeyEvent.KEYCODE_Q) {
				InGame.lastZT = -30.0F;
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_P
					|| keyCode == KeyEvent.KEYCODE_Z
					|| keyCode == KeyEvent.KEYCODE_W) {
				InGame.lastZT = 30.0F;
				return true;
			}

			// Because && binds tighter than ||, Back fires only with scan code 305, while Space
			// and Enter always fire.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& msg.getScanCode() == 305
					|| keyCode == KeyEvent.KEYCODE_SPACE
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				InGame.player.launchWeapon();
				return true;

			}
		}

		if (keyCode == KeyEvent.KEYCODE_MENU && state == MENU) {

			new AlertDialog.Builder(context).setMessage("你真的打算退出游戏吗？")
					.setNegativeButton("返回菜单", null).setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BrironixTools.exit(1000L);
								}

							}).show();

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {

		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| (keyCode == KeyEvent.KEYCODE_MENU && state == GAME)) {
			// Back, or Menu during a game, shows the result dialog once the game is in state 2 or
			// 3. Otherwise it pauses the game and offers to resume or return to the menu.
			if (state == GAME
					&& (inGame.getState() == 2 || inGame.getState() == 3))
				doWinLose();

			else if (state == GAME) {
				InGame.paused = true;
				new AlertDialog.Builder(context).setMessage("游戏暂停")
						.setNegativeButton("回到游戏", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if (state == GLSurfaceView.GAME
										&& inGame.getState() == 5) {
									InGame.state = 1;
								}
								InGame.paused = false;
							}

						})
						.setPositiveButton("返回菜单", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								InGame.paused = false;
								if (menu != null) {
									state = MENU;
									menu.load();
								}
							}

						}).show();
			} else if (state == MENU)
				menu.doBack();
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (state == GAME && InGame.state == 1
				&& InGame.controlMode == 2) {
			// A release stops steering only if lastZT still holds that side's value, so releasing
			// left after pressing right keeps the right turn.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_A
					|| keyCode == KeyEvent.KEYCODE_Q)
					&& InGame.lastZT == -30.0F) {
				InGame.lastZT = 0;
				return true;
			}

			if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_P
					|| keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_W)
					&& InGame.lastZT == 30.0F) {
				InGame.lastZT = 0;
				return true;
			}
		}
		return false;
	}

	private void doTouchDown(float x, float y) {
		// Maps screen pixels to an 800 by 480 frame, so on a 400-pixel-wide screen an x of 200
		// becomes 400.
		float x2 = 800.0f * x / Brironix2D3D.width;
		float y2 = 480.0f * y / Brironix2D3D.height;
		if (state == MENU) {
			menu.doTouchDown(x2, y2, context);

		} else if (state == GAME) {
			inGame.doTouchDown(x2, y2, context);
		}
	}

	void doTouchUp(float x, float y) {
		float x2 = 800.0f * x / Brironix2D3D.width;
		float y2 = 480.0f * y / Brironix2D3D.height;
		if (state == MENU) {
			menu.doTouchUp(x2, y2, context);

		} else if (state == GAME) {

			// Once the game is in state 2 or 3, lifting the finger opens the result dialog instead
			// of passing the touch to the game.
			if (inGame.getState() == 2
					|| inGame.getState() == 3)
				doWinLose();
			else
				inGame.doTouchUp(x2, y2, context);
		}

	}

	public boolean onTouchEvent(MotionEvent m) {
		int t = m.getAction();
		if (t == MotionEvent.ACTION_DOWN)
			doTouchDown(m.getX(), m.getY());
		else if (t == MotionEvent.ACTION_MOVE)
			doTouchDown(m.getX(), m.getY());
		else if (t == MotionEvent.ACTION_UP)
			doTouchUp(m.getX(), m.getY());

		return true;
	}

	void doWinLose() {
		int track;
		int vised = 0;
		int score = 0;
		String l1, l2, l3;
		String tmp;
		boolean canSubmit = false;

		String best = "best";

		l3 = "";
		// Tracks.mode 0 walks the level sequence, where the target comes from lvlScore and the
		// next level may unlock. Other modes use fixed targets and return to the levels screen.
		if (Tracks.mode == 0) {
			track = Tracks.lvlTrack[Tracks.currentLvl];
			vised = Tracks.lvlScore[Tracks.currentLvl];
			menu.setState(Menu.CAREER);

			// Unlocking is only considered on the newest unlocked level that is not the last one.
			// It needs the target met: a position of at most vised in mode 0, game state 3 in mode
			// 1, or a score above vised in mode 2.
			if (Tracks.currentLvl == Tracks.nbUnlocked - 1
					&& Tracks.currentLvl != Tracks.nbLvls - 1) {
				if ((Tracks.currentMode == 0 && InGame.pos <= vised)
						|| (Tracks.currentMode == 1 && InGame.state == 3)
						|| (Tracks.currentMode == 2 && InGame.scoreInfini > vised)) {
					l3 = "新的赛事解锁!";

					// The unlocked count is capped at nbLvls. The ship and track counts are raised
					// to cover the newly unlocked level but never lowered, and all three are then
					// saved.
					Tracks.nbUnlocked = Math.min(Tracks.nbUnlocked + 1,
							Tracks.nbLvls);
					Tracks.nbShipUnlocked = Math.max(
							Tracks.lvlBaseship[Tracks.nbUnlocked - 1] + 1,
							Tracks.nbShipUnlocked);
					Tracks.nbTrackUnlocked = Math.max(
							Tracks.lvlTrack[Tracks.nbUnlocked - 1] + 1,
							Tracks.nbTrackUnlocked);
					BrironixTools.setValue("新的赛道解锁！", Tracks.nbUnlocked);
					BrironixTools.setValue("新的飞船解锁！", Tracks.nbShipUnlocked);
					BrironixTools.setValue("新的单独赛道解锁！",
							Tracks.nbTrackUnlocked);
				}
			}

		} else {
			track = Tracks.currentTrack;
			if (Tracks.currentMode == 0)
				vised = 3; // 前三名才满足
			else if (Tracks.currentMode == 1)
				vised = 30;
			else if (Tracks.currentMode == 2)
				vised = 0; // 得分大于0即可
			menu.setState(Menu.LEVELS);
		}

		best += track; // 例如 best0m0：赛道0、模式0 的个人最好成绩

		best += "m";
		best += Tracks.currentMode;
		l1 = "恭喜你！！";
		// A value of -1 means no stored record. Mode 2 keeps the higher score, and modes 0 and 1
		// keep the lower time in seconds, so 1:05 is stored as 65 and replaces a stored 70.
		int oldScore = BrironixTools.getIntValue(best, -1);
		if (Tracks.currentMode == 2) {
			if (oldScore == -1 || oldScore < InGame.scoreInfini) {
				l1 = "你创造了新的个人记录！";
				BrironixTools.setValue(best, InGame.scoreInfini);
			}
		} else if ((Tracks.currentMode == 0 && InGame.pos <= vised)
				|| (Tracks.currentMode == 1 && InGame.state == 3)) {

			if (oldScore == -1 || oldScore > InGame.minute * 60 + InGame.second) {
				l1 = "创造新的个人记录！";
				BrironixTools.setValue(best, InGame.minute * 60 + InGame.second);

			}
		}

		// Only a first place in mode 0, game state 3 in mode 1, or a score above vised in mode 2
		// can be submitted. Other placings within vised just show the position.
		if (Tracks.currentMode == 0 && InGame.pos == 1) {
			tmp = "你的时间是: ";
			if (InGame.minute < 10)
				tmp += "0";
			tmp += InGame.minute;
			tmp += ":";
			if (InGame.second < 10)
				tmp += "0";
			tmp += InGame.second;
			l2 = tmp;
			// 只有在1位的时候提交成绩
			canSubmit = true;
			score = InGame.minute * 60 + InGame.second;
		} else if (Tracks.currentMode == 0 && InGame.pos <= vised) {
			tmp = "你的位置是: ";
			tmp += InGame.pos;
			l2 = tmp;
		} else if (Tracks.currentMode == 1 && InGame.state == 3) {
			tmp = "你的时间是: ";
			if (InGame.minute < 10)
				tmp += "0";
			tmp += InGame.minute;
			tmp += ":";
			if (InGame.second < 10)
				tmp += "0";
			tmp += InGame.second;
			l2 = tmp;
			// 如果完成了任务。提交成绩
			canSubmit = true;
			score = InGame.minute * 60 + InGame.second;
		} else if (Tracks.currentMode == 2 && InGame.scoreInfini > vised) {
			tmp = "你的得分是: ";
			tmp += InGame.scoreInfini;
			l2 = tmp;
			// 获得得分，就提交成绩
			canSubmit = true;
			score = InGame.scoreInfini;
		} else {

			l1 = "胜败乃兵家常事，大侠请重新再来！";
			tmp = "你的得分是: ";
			tmp += InGame.scoreInfini;
			l2 = tmp;
		}

		if (Tracks.mode == 0) {
			menu.loadLevelInfo(Tracks.currentLvl);
		} else {
			menu.loadLevelInfo(Tracks.currentTrack);
		}

		// For a score of 100, (100 + 1759) * 29 = 53911, and 53911 / 17 = 3171 with last digit 1,
		// so 10053911 is submitted.
		int code = score;
		code += 1759;
		code *= 29;
		int checkDigit = (code % 10000000 / 17) % 10;

		code += checkDigit * 10000000;

		final int submittedCode = code;

		// A random default below 10,000,000 is passed to the lookup, and whatever comes back is
		// written under the same key before the dialog is shown.
		final int userID = BrironixTools.getIntValue("userid", (int) (Math.random() * 10000000));

		BrironixTools.setValue("userid", userID);

		if (canSubmit) {
			new AlertDialog.Builder(context).setMessage(
					l1 + "\n" + l2 + "\n" + l3 + "\n" + "\n你可以将这个比分上传到网络上。")
					.setNegativeButton("返回菜单", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							state = MENU;
							menu.load();
						}

					}).setPositiveButton("提交得分", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The query carries the computed code, the user id, the mode, the
							// current track and the ship. The browser is started through the
							// context, which must be an Activity for the cast to succeed.
							Intent i = new Intent(
									Intent.ACTION_VIEW,
									Uri
											.parse("http://www.game-scores.example/scores.php5?code="
													+ submittedCode
													+ "&p=TurboFly&userid="
													+ userID
													+ "&mode="
													+ Tracks.currentMode
													+ "&level="
													+ Tracks.currentTrack
													+ "&ship="
													+ Tracks.currentBaseship));
							((Activity) context).startActivity(i);

							state = MENU;
						}

					}).show();

		}

		else
			new AlertDialog.Builder(context).setMessage(
					l1 + "\n" + l2 + "\n" + l3 + "\n").setNegativeButton("继续",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							state = MENU;
							menu.load();
						}

					}).show();

	}
}
