/*
 * Runs TurboFly under Robolectric by calling the renderer directly, and resets the static game
 * state before every launch so each run starts from the splash.
 */
package net.brironix.turnbofly;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView.Renderer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.turnbofly.glsurface.GLSurfaceView;
import net.brironix.turnbofly.levels.Tracks;

/**
 * Stand-in for the phone's GPU and GL thread: these machines have no GPU, and under Robolectric the
 * GL thread never calls the renderer. gl is a GL10 that hands out texture names and does nothing
 * else; surface and frame make the calls that the GL thread makes.
 */
public class GLHost {
	public final TurboFly activity;
	public final GLSurfaceView view;
	public final GL10 gl;
	private final Renderer renderer;
	private int nextTexture = 1;
	/** How many glDrawArrays calls were made. */
	public int draws;

	/** Starts the game as a fresh process would, and runs it past the splash to the menu. */
	public static GLHost launch() throws ReflectiveOperationException {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000000, 0));
		Field menuState = Menu.class.getDeclaredField("state");
		menuState.setAccessible(true);
		menuState.setInt(null, Menu.MAIN);
		GLSurfaceView.state = GLSurfaceView.SPLASH_SCREEN;
		GLSurfaceView.menu = null;
		InGame.state = InGame.vaisseau = InGame.controlMode = Tracks.mode = Tracks.currentLvl = Tracks.currentTrack = 0;
		InGame.paused = InGame.cockpitView = Brironix2D3D.LOW_END_DEVICE = false;
		RokonMusic.musicOn = BrironixTools.vibrate = true;
		RokonAudio.singleton.unmute();
		GLHost host = new GLHost(Robolectric.setupActivity(TurboFly.class));
		host.renderer.onSurfaceCreated(host.gl, null);
		host.renderer.onSurfaceChanged(host.gl, 800, 480);
		while (GLSurfaceView.state == GLSurfaceView.SPLASH_SCREEN)
			host.frame(100);
		return host;
	}

	private GLHost(TurboFly activity) throws ReflectiveOperationException {
		this.activity = activity;
		view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Field f = android.opengl.GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		renderer = (Renderer) f.get(view);
		// Unlike a real GL10, this proxy draws nothing. glGenTextures hands out 1, 2, 3 and so on,
		// glDrawArrays is only counted, and every other int call returns 0, boolean calls false
		// and the rest null.
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
			if (m.getName().equals("glGenTextures"))
				for (int i = 0; i < (int) a[0]; i++)
					((int[]) a[1])[(int) a[2] + i] = nextTexture++;
			if (m.getName().equals("glDrawArrays"))
				draws++;
			if (m.getName().equals("equals"))
				return p == a[0];
			if (m.getName().equals("hashCode"))
				return System.identityHashCode(p);
			return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
		});
	}

	/** Moves the clock on by millis, runs what is due on the main thread, and draws one frame. */
	public void frame(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		renderer.onDrawFrame(gl);
	}

	/** A finger put down and lifted at (x, y) of the 800x480 screen. */
	public void tap(float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the menu row (0 to 3). */
	public void row(int i) {
		tap(100, 174 + 80 * i);
	}

	/** A key pressed and released on the activity, which hands it to the view with focus. */
	public void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
