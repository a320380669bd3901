/*
 * Holds one racer's placement and tuning, and draws it as a single triangle. At full detail, a
 * shadow copy and a trail quad are drawn 0.4 m below. The body is then lifted by dy and rotated by
 * yaw, pitch and roll. The player's instance also carries the missile that launchWeapon reuses.
 */
package net.brironix.turnbofly.models;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;
import net.brironix.turnbofly.InGame;

/**
 * A ship, missile or obstacle: a flat arrowhead with its body texture, its shadow below and its
 * trail behind. Lengths are metres; the nose points to -z.
 */
public class Vaisseau {
	/**
	 * The nose sits at z -1, and the tail corners at ±0.5 m across and 0.5 m back.
	 */
	private static final FloatBuffer shape = Brironix2D3D.buffer(new float[] {0, 0, -1, -0.5f, 0, 0.5f, 0.5f, 0, 0.5f});
	/**
	 * A strip 0.4 m wide, running from the tail to 2 m behind it.
	 */
	private static final FloatBuffer trail = Brironix2D3D.buffer(new float[] {-0.2f, 0, 0.5f, 0.2f, 0, 0.5f, -0.2f, 0, 2, 0.2f, 0, 2});
	/**
	 * The first three pairs map the triangle with the nose at the top centre of the texture; the
	 * trail uses all four.
	 */
	private static final FloatBuffer uv = Brironix2D3D.buffer(new float[] {0.5f, 0, 0, 1, 1, 1, 1, 0});

	public float angleX, angleY, angleZ;
	/** Height above the ground, 16.16 fixed point. */
	public int dy;
	/** As Tableaux.defaultParams: [1] handling, [3] top speed, [4] acceleration. */
	public float[] params;
	/** Race state: lateral place and distance run in metres, speed in metres a second. */
	public float x, z, speed;
	/** For a missile or an obstacle: on the course. */
	public boolean alive;
	/** The player's missile, sent by launchWeapon. */
	public Vaisseau missile;
	private final int[] textures;
	private final float baseYAngle;

	Vaisseau(int[] textures, float[] params, float baseYAngle) {
		this.textures = textures;
		this.params = params;
		this.baseYAngle = baseYAngle;
	}

	public void draw(GL10 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uv);
		if (!Brironix2D3D.LOW_END_DEVICE) {
			gl.glPushMatrix();
			gl.glTranslatef(0, -0.4f, 0);
			gl.glRotatef(baseYAngle + angleY, 0, 1, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, shape);
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[2]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, trail);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		gl.glPushMatrix();
		// dy is fixed point, so a value of 65536 lifts the body by one metre.
		gl.glTranslatex(0, dy, 0);
		gl.glRotatef(baseYAngle + angleY, 0, 1, 0);
		gl.glRotatef(angleX, 1, 0, 0);
		gl.glRotatef(angleZ, 0, 0, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, shape);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
		gl.glPopMatrix();
	}

	/** Sends the missile ahead of the ship when none is out. */
	public void launchWeapon() {
		// Only one missile flies at a time, and a ship built without one never fires.
		if (missile == null || missile.alive)
			return;
		missile.x = x;
		missile.z = z + 3;
		missile.speed = speed + missile.params[1];
		missile.alive = true;
		InGame.shot.play(false);
	}
}
