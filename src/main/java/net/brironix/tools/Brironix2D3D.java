/*
 * Shared base for every GL screen. onSurfaceCreated keeps the GL handle and builds the
 * SpriteManager. time() turns the uptime clock into the per-frame delta that sprite animation and
 * game updates both use. setMatrix2D and setMatrix3D switch between a fixed 800x480 screen space
 * and a perspective camera. A subclass calls time() once per frame, then initGL, then one matrix
 * setter before drawing.
 */
package net.brironix.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.brironix.turnbofly.SpriteManager;
import net.brironix.turnbofly.glsurface.Renderer;

/**
 * Base of every screen: frame timing, the 2D (800x480, y down) and 3D matrices, and texture loading.
 */
public abstract class Brironix2D3D extends Renderer {
	/**
	 * sizeChanged overwrites these with the real surface size. Only the 3D aspect ratio reads
	 * them; the 2D projection stays 800x480.
	 */
	public static int width = 800, height = 480;
	public static boolean LOW_END_DEVICE = false;

	public GL10 gl;
	/** Frame time in twentieths of a second, at most 2 (a tenth of a second). */
	public float delta;
	/** The millisecond within the current second. */
	public int milli;
	public SpriteManager sprites;
	/**
	 * Stays -1 until the first time() call, so that first call yields a delta of 0 instead of the
	 * whole uptime.
	 */
	private long last = -1;

	/**
	 * A unit square as a four-point triangle strip, used as both positions and texture
	 * coordinates, so drawQuad maps the full texture onto it.
	 */
	private static final FloatBuffer quad = buffer(new float[] {0, 0, 1, 0, 0, 1, 1, 1});

	public static FloatBuffer buffer(float[] v) {
		// GL reads vertex arrays from native memory, so the buffer must be direct and in the
		// platform byte order; position(0) rewinds it after the put.
		FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(v).position(0);
		return b;
	}

	@Override
	public void onSurfaceCreated(GL10 g, EGLConfig config) {
		gl = g;
		sprites = new SpriteManager(g, BrironixTools.activity);
		super.onSurfaceCreated(g, config);
	}

	@Override
	public void sizeChanged(GL10 g, int w, int h) {
		width = w;
		height = h;
		g.glViewport(0, 0, w, h);
	}

	public void time() {
		long now = SystemClock.uptimeMillis();
		if (last < 0)
			last = now;
		// Example: a 16 ms frame gives 0.32, and a 300 ms stall is capped at 100 ms and gives 2.
		delta = Math.min(now - last, 100) / 50f;
		last = now;
		milli = (int) (now % 1000);
		sprites.animStep(delta);
	}

	public void initGL(GL10 g) {
		g.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		g.glEnable(GL10.GL_TEXTURE_2D);
		g.glEnable(GL10.GL_BLEND);
		g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		g.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g.glColor4f(1, 1, 1, 1);
	}

	public void setMatrix2D(GL10 g) {
		g.glMatrixMode(GL10.GL_PROJECTION);
		g.glLoadIdentity();
		// Bottom 480 and top 0 flip the y axis so that y grows downward.
		g.glOrthof(0, 800, 480, 0, -1, 1);
		g.glMatrixMode(GL10.GL_MODELVIEW);
		g.glLoadIdentity();
	}

	public void setMatrix3D(GL10 g) {
		g.glMatrixMode(GL10.GL_PROJECTION);
		g.glLoadIdentity();
		GLU.gluPerspective(g, 75, (float) width / height, 1, 1000);
		g.glMatrixMode(GL10.GL_MODELVIEW);
		g.glLoadIdentity();
	}

	/** Draws the bound texture on a w x h rectangle at (x, y) of the 2D space. */
	public static void drawQuad(GL10 g, float x, float y, float w, float h) {
		g.glPushMatrix();
		g.glTranslatef(x, y, 0);
		g.glScalef(w, h, 1);
		g.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		g.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quad);
		g.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		g.glPopMatrix();
	}

	public static int loadTexture(GL10 g, Bitmap bmp) {
		int[] t = new int[1];
		g.glGenTextures(1, t, 0);
		g.glBindTexture(GL10.GL_TEXTURE_2D, t[0]);
		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		return t[0];
	}

	public int loadTexture(int resId) {
		return loadTexture(gl, BitmapFactory.decodeResource(BrironixTools.activity.getResources(), resId));
	}
}
