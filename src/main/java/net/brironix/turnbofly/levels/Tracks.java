/*
 * Static tables for the three tracks and six career levels, indexed in parallel. It also holds the
 * current choices and the unlock counts that TurboFly restores from preferences.
 */
package net.brironix.turnbofly.levels;

import net.brironix.turnbofly.R;

/** The tracks, the career levels, and what is picked and unlocked. */
public class Tracks {
	public static final int nbTracks = 3;
	public static final String[] trackNames = {"沙漠", "海湾", "城市"};
	public static final int[] trackTexture = {R.drawable.track0, R.drawable.track1, R.drawable.track2};
	/** The scene of each track, which becomes InGame.circuitId. */
	public static final int[] trackEnv = {0, 1, 2};

	public static final int nbLvls = 6;
	/**
	 * Levels cycle through the three tracks and three race types, so level i uses track and type i
	 * mod 3.
	 */
	public static final int[] lvlTrack = {0, 1, 2, 0, 1, 2};
	/** 0 standard, 1 chase, 2 survival. */
	public static final int[] lvlType = {0, 1, 2, 0, 1, 2};
	/** Rank to reach, chase lead in tens of metres, or survival metres. */
	public static final int[] lvlScore = {3, 30, 500, 1, 40, 1000};
	/** The opponents' ship; reaching a level unlocks it. */
	public static final int[] lvlBaseship = {0, 1, 1, 2, 3, 4};
	public static final double[] lvlSpeed = {0.9, 0.9, 1.0, 1.0, 0.95, 1.1};

	/** 0 career, 1 quick race. */
	public static int mode = 0;
	public static int currentLvl = 0;
	public static int currentTrack = 0;
	public static int currentMode = 0;
	public static int currentBaseship = 0;
	public static double currentLvlSpeed = 1;

	/**
	 * These are counts, not indexes: 1 means only the first level, ship or track is open.
	 */
	public static int nbUnlocked = 1;
	public static int nbShipUnlocked = 1;
	public static int nbTrackUnlocked = 1;
}
