/*
 * Keeps sprites by name on one shared GL10, draws them by name and advances those registered for
 * animation. create loads a raw resource into a texture once per resource id and reuses that
 * texture id afterwards, while createET takes a texture id directly. Both store the sprite under
 * its name, position it and can add it to the list that animStep walks.
 */
package net.brironix.turnbofly;

import android.content.Context;
import android.content.res.Resources;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class SpriteManager {
	private GL10		gl;

	/**
	 * Each name maps to one sprite, and putting an existing name replaces the old entry. Hashtable
	 * rejects null names or sprites.
	 */
	private Hashtable<String, Sprite>		sprites;

	/**
	 * handleAnim does not check for duplicates, so a sprite added twice advances twice per
	 * animStep.
	 */
	private Vector<Sprite>	animatedSprites;

	private Hashtable<Integer, Integer>		textures;

	private Resources 		resources;
	
	public SpriteManager(GL10 gl, Context mContext) {
		this.gl = gl;

		// initialize table and vector
		sprites = new Hashtable<>();
		textures = new Hashtable<>();
		animatedSprites = new Vector<>();
		resources = mContext.getResources();
	}

	// return a sprite by its name
	public Sprite get(String name) {
		return sprites.get(name);
	}

	public void drawSprite(String name) {
		// An unknown name gives null from the table, so these draw calls throw
		// NullPointerException instead of skipping.
		sprites.get(name).drawSprite(gl);
	}

	public void drawAgain(String name) {
		sprites.get(name).drawAgain(gl);
	}

	public void draw(String name) {
		sprites.get(name).draw(gl);
	}

	public void draw(String name, int y, int z) {
		sprites.get(name).draw(gl, y, z);
	}

	// put a sprite into the table
	public void put(String name, Sprite sprite) {
		sprites.put(name, sprite);
	}

	// add a sprite to our vector for runtime animation
	public void handleAnim(Sprite sprite) {
		animatedSprites.add(sprite);
	}

	// run the animations
	public void animStep(float timeStep) {
		Iterator<Sprite> i = animatedSprites.iterator();
		while (i.hasNext()) {
			i.next().animStep(timeStep);
		}
	}

	/* creates a sprite and puts it into the table with the given name */

	public Sprite create(String name,
			int RID, int y, int z,
			int x, int w,
			boolean active,
			boolean anim) {
		Sprite sprite;
		if (textures.containsKey(RID)) {
			sprite = new Sprite(gl,x, w, textures.get(RID), active);
		} else {
			sprite = new Sprite(gl, x, w,resources.openRawResource(RID),active);
			// The new sprite's first texture slot is cached under RID, so a second create with the
			// same RID skips reopening the resource.
			textures.put(RID, sprite.texture[0]);
			
		}
		put(name, sprite);
		
		sprite.setPos(y,z);
		if (anim) {
			handleAnim(sprite);
		}

		return sprite;
	}

	public Sprite createET(String name, int texture, int y, int z,
			int x, int w, boolean active,
			boolean anim) {
			Sprite sprite;
			// The texture id is used as given and is not added to the textures cache.
			sprite = new Sprite(gl, x, w, texture, active);
			put(name, sprite);

			sprite.setPos(y,z);
			if (anim) {
				handleAnim(sprite);
			}

			return sprite;
		}
	
	public Sprite create(String name, int RID, int x, int w, boolean active, boolean anim) {
		return create(name, RID, 0, 0, x, w, active, anim);
	}



	public Sprite create(String name, int RID, int x, int w, boolean active) {
		return create(name, RID, 0, 0, x, w, active, false);
	}

	public Sprite create(String name, int RID, int x, int w) {
		return create(name, RID, 0, 0, x, w, false, false);
	}

	public Sprite create(String name, int RID, int y, int z, int x, int w) {
		return create(name, RID, y, z, x, w, false, false);
	}
	
	public Sprite create(String name, int RID, int y, int z, int x, int w, boolean active) {
		return create(name, RID, y, z, x, w, active, false);
	}



}
