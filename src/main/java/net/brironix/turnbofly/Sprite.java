/*
 * Draws one textured rectangle through drawQuad, at a stored or given position. An optional
 * vertical slide-in offset is driven by animStep. The constructors decode a stream, cut a region
 * from a bitmap, or share an existing texture id, and all of them end in the int constructor.
 */
package net.brironix.turnbofly;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;

/** A textured rectangle of the 2D space. */
public class Sprite {
	/** texture[0] is the GL texture; -1 marks one still to load. */
	public int[] texture = new int[1];
	/** 1 restarts the slide-in from above the screen, 2 while it slides, 0 at rest. */
	public int state = 0;
	private final GL10 gl;
	private final int w, h;
	private final boolean active;
	private float x, y, slide;

	public Sprite(GL10 gl, int w, int h, InputStream is) {
		this(gl, w, h, is, false);
	}

	public Sprite(GL10 gl, int w, int h, InputStream is, boolean active) {
		this(gl, w, h, 0, active);
		Bitmap b = BitmapFactory.decodeStream(is);
		try {
			// The stream is closed here, so the caller hands over ownership of it.
			is.close();
		} catch (IOException e) {
			// the bitmap is read already
		}
		texture[0] = Brironix2D3D.loadTexture(gl, b);
	}

	/** A sprite of the region (sx, sy, sw, sh) of bmp. */
	public Sprite(GL10 gl, int w, int h, Bitmap bmp, boolean active, int sx, int sy, int sw, int sh) {
		// Copies the region into a new bitmap and uploads it as the sprite's own texture.
		this(gl, w, h, Brironix2D3D.loadTexture(gl, Bitmap.createBitmap(bmp, sx, sy, sw, sh)), active);
	}

	/** A sprite that shares an already loaded texture. */
	public Sprite(GL10 gl, int w, int h, int texture, boolean active) {
		this.gl = gl;
		this.w = w;
		this.h = h;
		this.active = active;
		this.texture[0] = texture;
	}

	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void draw(GL10 g) {
		draw(g, x, y);
	}

	public void draw(GL10 g, float x, float y) {
		g.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		drawAgain(g, x, y);
	}

	public void drawSprite(GL10 g) {
		if (active)
			draw(g);
	}

	public void drawAgain(GL10 g) {
		drawAgain(g, x, y);
	}

	/** Draws again with the texture that is bound already. */
	public void drawAgain(GL10 g, float x, float y) {
		Brironix2D3D.drawQuad(g, x, y + slide, w, h);
	}

	public void animStep(float step) {
		if (state == 1) {
			// Starts one full height above its place, since y grows downward. The same call
			// already begins the movement.
			slide = -h;
			state = 2;
		}
		if (state == 2) {
			// Moves 8 units per twentieth of a second. Example: a 480-high sprite takes 60 steps,
			// which is three seconds at delta 1.
			slide += step * 8;
			if (slide >= 0) {
				slide = 0;
				state = 0;
			}
		}
	}

	public void destroy() {
		// Deletes texture[0] even when the id came shared through the int constructor, which
		// removes it from every sprite that uses that id.
		gl.glDeleteTextures(1, texture, 0);
	}
}
