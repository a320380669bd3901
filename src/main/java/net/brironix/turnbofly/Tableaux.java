package net.brironix.turnbofly;

/**
 * Row i of textures, baseYAngle and defaultParams belongs to the same entry. Each table has seven
 * rows, so adding an entry means adding a row to all three.
 */
public class Tableaux {
	public static final float blue1[] = {0.5F, 0.5F, 0.5F, 1.0F};
	public static final float blue2[] = {0.42352942F, 0.47843137F, 0.60784316F, 1.0F};
	public static final float blue[] = {0.42352942F, 0.47843137F, 0.60784316F, 1.0F};
	public static final float blue3[] = {0.58431375F, 0.58431375F, 0.69803923F, 1.0F};
	/**
	 * Each row holds three drawables, in the order its users read them.
	 */
	public static final int textures[][] = {
		{R.drawable.bluesh,R.drawable.blue,R.drawable.eau2}, {R.drawable.orangesh,R.drawable.orange,R.drawable.eau2}, {R.drawable.ship3sh,R.drawable.ship1,R.drawable.eau2}, {R.drawable.ship4sh,R.drawable.ship7,R.drawable.eau2}, 
		{R.drawable.orangesh,R.drawable.orange2,R.drawable.eau2}, 
		{R.drawable.orangesh,R.drawable.mort,R.drawable.flash2}, {R.drawable.ship4sh,R.drawable.mort, R.drawable.red}
		
	};
	public static final float baseYAngle[] = {
		0, 0, 5, 5, -5,0,0
	};

	/**
	 * The columns follow the header below, and the rows are indexed the same way as textures.
	 */
	public static final float defaultParams[][] = {
		//MaxXAngle  MaxYSpeed minYSpeed YShipAngle PropSpeed
		{6.5F       ,   0.17F    ,  0F    ,   1.4F   ,  0.12F},
		{6.5F       ,   0.18F    ,  0F    ,   1.5F   ,  0.15F},
		{6.4F       ,   0.19F    ,   0F   ,   1.65F  ,  0.13F},
		{6F         ,   0.18F    ,  0    ,   1.85F  ,  0.16F},
		{6F         ,   0.19F    ,   0   ,   2F     ,  0.18F},
		{6F         ,   100.22F    ,   0   ,   3.5F   ,  0.3F},
		{6F         ,   0    ,   0   ,   3.5F   ,  0.3F},
	};
}
