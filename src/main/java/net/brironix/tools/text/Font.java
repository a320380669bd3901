/*
 * Loads a typeface from the app's assets once, so that Text can reuse it for every string it
 * renders.
 */
package net.brironix.tools.text;

import android.graphics.Typeface;

import net.brironix.tools.BrironixTools;

/** A typeface from the assets. */
public class Font {
	public final Typeface typeface;

	public Font(String asset) {
		typeface = Typeface.createFromAsset(BrironixTools.activity.getAssets(), asset);
	}
}
