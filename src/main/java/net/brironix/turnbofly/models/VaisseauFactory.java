/*
 * Uploads every ship texture once per GL context and builds Vaisseau instances from the parallel
 * rows of Tableaux. loadShips must have run on the current context before makeShip.
 */
package net.brironix.turnbofly.models;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;
import net.brironix.turnbofly.Tableaux;

/** Loads the ships' textures and builds ships from the rows of Tableaux. */
public class VaisseauFactory {
	private static int[][] textures;

	public static void loadShips(GL10 gl, Context ctx) {
		HashMap<Integer, Integer> loaded = new HashMap<>();
		textures = new int[Tableaux.textures.length][];
		for (int i = 0; i < textures.length; i++) {
			textures[i] = new int[Tableaux.textures[i].length];
			for (int j = 0; j < textures[i].length; j++) {
				int res = Tableaux.textures[i][j];
				// Rows that name the same resource share one texture id.
				if (!loaded.containsKey(res))
					loaded.put(res, Brironix2D3D.loadTexture(gl, BitmapFactory.decodeResource(ctx.getResources(), res)));
				textures[i][j] = loaded.get(res);
			}
		}
	}

	public static Vaisseau makeShip(GL10 gl, int i) {
		// The params row is cloned, so changes to one ship never reach the shared table.
		return new Vaisseau(textures[i], Tableaux.defaultParams[i].clone(), Tableaux.baseYAngle[i]);
	}
}
