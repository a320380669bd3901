/*
 * Renders each distinct string into a bitmap with Canvas and uploads it as a texture. The texture
 * is cached by size, colour and text, so later frames only bind it and draw a quad. init must run
 * before the first uncached draw, since it supplies the fonts.
 */
package net.brironix.tools.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;

/**
 * Draws strings in the 2D space: each string, size and colour becomes a texture, kept while its
 * GL surface lives.
 */
public class Text {
	public static boolean initDone = false;
	/** Colour 0 plain, 1 highlighted, 2 warning, 3 information. */
	private static final int[] COLOURS = {0xFFFFFFFF, 0xFFFFE040, 0xFFFF6060, 0xFF80E0FF};
	private static Font title, body;
	private static GL10 cacheGl;
	private static final HashMap<String, int[]> cache = new HashMap<>();

	public static void init(Font titleFont, Font bodyFont) {
		title = titleFont;
		body = bodyFont;
		initDone = true;
	}

	/** Draws s with its top left corner at (x, y). */
	public static void draw(GL10 gl, String s, int x, int y, int size, int colour) {
		// A new GL context has already dropped the old textures, so they are only forgotten. On
		// the same context, past 64 entries, they are deleted first.
		if (gl != cacheGl || cache.size() > 64) {
			if (gl == cacheGl)
				for (int[] t : cache.values())
					gl.glDeleteTextures(1, t, 0);
			cache.clear();
			cacheGl = gl;
		}
		String key = size + "/" + colour + "/" + s;
		int[] t = cache.get(key);
		if (t == null) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTypeface((colour == 1 ? title : body).typeface);
			p.setTextSize(size);
			p.setColor(COLOURS[colour < COLOURS.length ? colour : 0]);
			// Padded to a power of two above the measured width. Example: a string measured at 100
			// gives 101, then 64, then 128.
			int w = Integer.highestOneBit((int) p.measureText(s) + 1) * 2;
			int h = Integer.highestOneBit(size * 4 / 3) * 2;
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// Placing the baseline at -ascent makes the tallest glyphs touch the bitmap's top row.
			new Canvas(b).drawText(s, 0, -p.ascent(), p);
			t = new int[] {Brironix2D3D.loadTexture(gl, b), w, h};
			b.recycle();
			cache.put(key, t);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, t[0]);
		Brironix2D3D.drawQuad(gl, x, y, t[1], t[2]);
	}
}
