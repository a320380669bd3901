/*
 * Adapts the platform renderer callbacks to the abstract drawFrame, sizeChanged and surfaceCreated
 * methods, logging surface events along the way.
 */
package net.brironix.turnbofly.glsurface;

import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class Renderer implements android.opengl.GLSurfaceView.Renderer {
	public static EGLConfig configSpec;
	
	public abstract void drawFrame(GL10 gl);

	public void onDrawFrame(GL10 gl) {
		drawFrame(gl);
	}

	public abstract void sizeChanged(GL10 gl, int w, int h);

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.w(getClass().getName(), "SurfaceChanged called");
		sizeChanged(gl, w, h);
	}

	public abstract void surfaceCreated(GL10 gl);

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.w(getClass().getName(), "surfaceCreated called");
		surfaceCreated(gl);
		// This is set after surfaceCreated returns, so that call still sees the previous config,
		// or null.
		configSpec = config;
	}

	public abstract int getState();
	
}
