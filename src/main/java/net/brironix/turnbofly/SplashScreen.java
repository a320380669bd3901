/*
 * Acts as the view's single renderer. It owns the menu and race renderers, forwards surface
 * creation and size changes to both, and dispatches each frame by GLSurfaceView.state. It draws
 * the splash only while neither screen is active.
 */
package net.brironix.turnbofly;

import android.content.Context;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;
import net.brironix.turnbofly.glsurface.GLSurfaceView;

/**
 * The renderer of the view: shows the splash for two seconds, then hands each frame to the menu or
 * the race by GLSurfaceView.state.
 */
public class SplashScreen extends Brironix2D3D {
	private final Context ctx;
	private Sprite splash;
	private long start = -1;

	public SplashScreen(boolean tran, Context ctx, GLSurfaceView view) {
		this.ctx = ctx;
	}

	@Override
	public void surfaceCreated(GL10 g) {
		splash = new Sprite(g, 800, 480, ctx.getResources().openRawResource(R.drawable.splash));
		// The menu and race are static, so a recreated surface reuses them and only rebuilds their
		// GL resources below.
		if (GLSurfaceView.menu == null) {
			GLSurfaceView.menu = new Menu(false, ctx);
			GLSurfaceView.inGame = new InGame();
		}
		GLSurfaceView.menu.onSurfaceCreated(g, configSpec);
		GLSurfaceView.inGame.onSurfaceCreated(g, configSpec);
	}

	@Override
	public void sizeChanged(GL10 g, int w, int h) {
		super.sizeChanged(g, w, h);
		GLSurfaceView.menu.onSurfaceChanged(g, w, h);
		GLSurfaceView.inGame.onSurfaceChanged(g, w, h);
	}

	@Override
	public void drawFrame(GL10 g) {
		if (GLSurfaceView.state == GLSurfaceView.MENU)
			GLSurfaceView.menu.onDrawFrame(g);
		else if (GLSurfaceView.state == GLSurfaceView.GAME)
			GLSurfaceView.inGame.onDrawFrame(g);
		else {
			// The two seconds count from the first splash frame, not from construction.
			if (start < 0)
				start = SystemClock.uptimeMillis();
			initGL(g);
			setMatrix2D(g);
			splash.draw(g);
			if (SystemClock.uptimeMillis() - start > 2000) {
				GLSurfaceView.state = GLSurfaceView.MENU;
				// Runs once, because from the next frame the MENU branch takes over.
				GLSurfaceView.menu.load();
			}
		}
	}

	@Override
	public int getState() {
		return GLSurfaceView.state;
	}
}
