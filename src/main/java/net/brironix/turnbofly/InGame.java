/*
 * Runs one race. drawFrame advances time, builds the field on the frame after state becomes 4,
 * steps the simulation unless paused, and always redraws. update steers the player from lastZ or
 * lastZT, moves the opponents or recycles the obstacles, and resolves the single missile, the
 * rank, the win and the loss. Most fields are static so that the menu and the input code can set
 * them.
 */
package net.brironix.turnbofly;

import android.content.Context;
import android.opengl.GLU;
import android.os.Vibrator;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.text.Text;
import net.brironix.turnbofly.levels.Tracks;
import net.brironix.turnbofly.models.Vaisseau;
import net.brironix.turnbofly.models.VaisseauFactory;

/**
 * The race. state: 4 builds it on the next frame, 5 counts down, 1 races, 2 lost, 3 won. mode: 0
 * standard (three opponents to the finish), 1 chase (lead one opponent), 2 survival (obstacles).
 */
public class InGame extends Brironix2D3D {
	public static int vaisseau = 0;
	public static boolean cockpitView = false;
	public static int circuitId = 0;
	/** 0 tilt, -1 inverted tilt, 1 touch, 2 keys. */
	public static int controlMode = 0;
	/**
	 * Steering inputs, clamped to ±30 in update: lastZ is read in the tilt modes, lastZT in touch
	 * and key modes.
	 */
	public static float lastZ = 0, lastZT = 0;
	public static int state = 0;
	public static Vaisseau player;
	public static boolean paused = false;
	public static int pos = 1;
	public static int scoreInfini = 0;
	public static int minute = 0, second = 0;
	public static int mode = 0;
	public static RokonAudio eng, shot;

	/** Metres from the start to the finish line. */
	public static final int FINISH = 3000;
	private static final float HALF_WIDTH = 10;
	private static final float[][] GROUND = {{0.85f, 0.7f, 0.4f}, {0.15f, 0.5f, 0.75f}, {0.55f, 0.55f, 0.55f}};
	private static final FloatBuffer ground = buffer(new float[] {-1, 0, 0, 1, 0, 0, -1, 0, -1, 1, 0, -1});
	/** The opponents, or in survival the obstacles. */
	private Vaisseau[] others = new Vaisseau[0];
	/**
	 * clock holds the race seconds, countdown the seconds left before the start, and nextObstacle
	 * the distance of the next survival spawn.
	 */
	private float clock, countdown, nextObstacle;

	public InGame() {
		eng = new RokonAudio("engine.wav");
		shot = new RokonAudio("missile.wav");
	}

	@Override
	public void surfaceCreated(GL10 g) {
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void drawFrame(GL10 g) {
		gl = g;
		time();
		if (state == 4)
			start();
		else if (!paused)
			update(delta / 20f);
		draw(g);
	}

	private void start() {
		player = VaisseauFactory.makeShip(gl, vaisseau);
		player.missile = VaisseauFactory.makeShip(gl, 5);
		// n counts the real opponents. Survival reuses the array as four obstacle slots, which
		// stay dead until spawned.
		int n = mode == 0 ? 3 : 1;
		others = new Vaisseau[mode == 2 ? 4 : n];
		for (int i = 0; i < others.length; i++) {
			others[i] = VaisseauFactory.makeShip(gl, mode == 2 ? 6 : Tracks.currentBaseship);
			// Spreads the grid 6 m apart around the centre: three opponents stand at -6, 0 and 6,
			// and a single one at 0.
			others[i].x = (i - (n - 1) / 2f) * 6;
			others[i].z = 10;
			others[i].alive = mode != 2;
		}
		scoreInfini = minute = second = 0;
		clock = 0;
		countdown = 3;
		nextObstacle = 100;
		lastZT = 0;
		// The player starts behind every opponent. Survival has no rank, so there pos is 1.
		pos = 1 + (mode == 2 ? 0 : n);
		eng.play(true);
		state = 5;
	}

	private static void move(Vaisseau s, float top, float dt) {
		// Accelerates by params[4] times 60 per second up to the top speed, then advances by speed
		// times dt.
		s.speed = Math.min(top, s.speed + s.params[4] * 60 * dt);
		s.z += s.speed * dt;
	}

	/** Whether o lies in the lane at x between the distances from and to. */
	private static boolean crossed(Vaisseau o, float x, float from, float to) {
		// The 2 m margins make this a swept test over the whole span run this frame, so a fast
		// ship cannot jump past a target between two frames.
		return o.alive && Math.abs(o.x - x) < 1.5f && o.z >= from - 2 && o.z <= to + 2;
	}

	private void update(float dt) {
		if (state == 5) {
			countdown -= dt;
			if (countdown <= 0)
				state = 1;
		}
		if (state != 1)
			return;
		clock += dt;
		minute = (int) clock / 60;
		second = (int) clock % 60;
		float steer = Math.max(-30, Math.min(30, controlMode > 0 ? lastZT : lastZ));
		float from = player.z;
		// In survival the top speed grows with distance: at 500 m it is 1.5 times the base.
		move(player, player.params[3] * 25 * (mode == 2 ? 1 + player.z / 1000 : 1), dt);
		// Full lock moves the ship sideways at params[1] times 60 metres a second, and it stays
		// within ±10 m of the centre line.
		player.x = Math.max(-HALF_WIDTH, Math.min(HALF_WIDTH, player.x + steer / 30 * player.params[1] * 60 * dt));
		player.angleZ = -steer;
		scoreInfini = (int) player.z;
		Vaisseau m = player.missile;
		float mFrom = m.z;
		m.z += m.speed * dt;
		int ahead = 0;
		for (Vaisseau o : others) {
			// The opponents drive at four fifths of their ship's top speed, times the level's factor.
			if (mode != 2)
				move(o, o.params[3] * 20 * (float) Tracks.currentLvlSpeed, dt);
			if (m.alive && crossed(o, m.x, mFrom, m.z)) {
				m.alive = false;
				o.speed = 0;
				// A hit opponent stops but stays on the course, while a hit obstacle leaves it.
				o.alive = mode != 2;
			}
			if (mode == 2 && crossed(o, player.x, from, player.z)) {
				state = 2;
				if (BrironixTools.vibrate)
					((Vibrator) BrironixTools.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			}
			if (mode == 2 && o.z < player.z - 20)
				o.alive = false;
			if (mode != 2 && o.z > player.z)
				ahead++;
		}
		if (m.z > player.z + 300)
			m.alive = false;
		if (mode == 2 && player.z + 150 > nextObstacle) {
			// Fills at most the first free slot. If all four are out, this spawn is skipped, but
			// nextObstacle still moves on by 60 to 120 m.
			for (Vaisseau o : others)
				if (!o.alive) {
					o.alive = true;
					o.z = nextObstacle;
					o.x = player.x + (float) (Math.random() - 0.5) * 2;
					break;
				}
			nextObstacle += 60 + (float) Math.random() * 60;
		}
		pos = 1 + ahead;
		if (mode == 0 && player.z >= FINISH)
			state = 3;
		if (mode == 1) {
			// The lead to reach: career level 1 needs 30 × 10 = 300 m, and a quick race needs 400
			// m. The player loses if either ship reaches FINISH first.
			int goal = Tracks.mode == 0 ? Tracks.lvlScore[Tracks.currentLvl] * 10 : 400;
			if (player.z - others[0].z >= goal)
				state = 3;
			else if (Math.max(player.z, others[0].z) >= FINISH)
				state = 2;
		}
	}

	private void draw(GL10 g) {
		float[] c = GROUND[circuitId % GROUND.length];
		// The sky is the ground colour with its channels swapped and dimmed. It must be set before
		// initGL clears the screen.
		g.glClearColor(c[2] * 0.5f, c[1] * 0.6f, c[0] * 0.9f, 1);
		initGL(g);
		if (player == null)
			return;
		g.glEnable(GL10.GL_DEPTH_TEST);
		setMatrix3D(g);
		// Distance runs along -z in world space, so the camera sits at -player.z and looks further
		// down -z.
		if (cockpitView)
			GLU.gluLookAt(g, player.x, 1, -player.z, player.x, 1, -player.z - 10, 0, 1, 0);
		else
			GLU.gluLookAt(g, player.x, 2, 5 - player.z, player.x, 0, -20 - player.z, 0, 1, 0);
		g.glDisable(GL10.GL_TEXTURE_2D);
		g.glColor4f(c[0], c[1], c[2], 1);
		g.glPushMatrix();
		// Stretches the unit strip to 24 m wide and 500 m long, reaching from 20 m behind the
		// player to 480 m ahead.
		g.glTranslatef(0, -0.5f, 20 - player.z);
		g.glScalef(HALF_WIDTH + 2, 1, 500);
		g.glVertexPointer(3, GL10.GL_FLOAT, 0, ground);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glPopMatrix();
		g.glColor4f(1, 1, 1, 1);
		g.glEnable(GL10.GL_TEXTURE_2D);
		for (Vaisseau o : others)
			if (o.alive || mode != 2)
				drawShip(g, o);
		if (player.missile.alive)
			drawShip(g, player.missile);
		if (!cockpitView)
			drawShip(g, player);
		g.glDisable(GL10.GL_DEPTH_TEST);
		setMatrix2D(g);
		String clockText = String.format("%02d:%02d", minute, second);
		if (mode == 0)
			Text.draw(g, "第" + pos + "名  " + clockText, 20, 16, 28, 0);
		else if (mode == 1)
			Text.draw(g, "领先 " + (int) (player.z - others[0].z) + " 米  " + clockText, 20, 16, 28, 0);
		else
			Text.draw(g, scoreInfini + " 米", 20, 16, 28, 0);
		if (state == 5)
			Text.draw(g, "" + (int) Math.ceil(countdown), 380, 190, 64, 1);
		else if (state == 2 || state == 3)
			Text.draw(g, "触摸屏幕继续", 280, 210, 40, 1);
	}

	private static void drawShip(GL10 g, Vaisseau s) {
		g.glPushMatrix();
		g.glTranslatef(s.x, 0, -s.z);
		s.draw(g);
		g.glPopMatrix();
	}

	public void doTouchDown(float x, float y, Context con) {
		if (state != 1)
			return;
		// In touch mode, holding the left half (x below 400) steers full left and the right half
		// full right; in the other modes a touch fires.
		if (controlMode == 1)
			lastZT = x < 400 ? -30 : 30;
		else
			player.launchWeapon();
	}

	public void doTouchUp(float x, float y, Context con) {
		if (controlMode == 1)
			lastZT = 0;
	}
}
