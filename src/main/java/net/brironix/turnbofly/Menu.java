/*
 * Draws and drives the game's front-end menu screens on an OpenGL surface, with one static state
 * value choosing what drawFrame renders and which branch doTouchUp and doBack follow. A touch is
 * handled in two steps: doTouchDown turns the press position into a row in selectedButton, and
 * doTouchUp acts on that row for the current screen, either moving between screens through
 * setState or starting a race through launchGame. surfaceCreated must run before any frame is
 * drawn, because it builds every sprite, the falling background crosses and the ship previews that
 * drawFrame uses. The chosen level, track, mode and ship are kept in static fields of Tracks and
 * InGame, and loadLevelInfo formats the saved best score into lScore for display.
 */
package net.brironix.turnbofly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.Brironix2D3D;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.RokonAudio;
import net.brironix.tools.audio.RokonMusic;
import net.brironix.tools.text.Font;
import net.brironix.tools.text.Text;
import net.brironix.turnbofly.glsurface.GLSurfaceView;
import net.brironix.turnbofly.levels.Tracks;
import net.brironix.turnbofly.models.Vaisseau;
import net.brironix.turnbofly.models.VaisseauFactory;

public class Menu extends Brironix2D3D {
	/**
	 * Each state value is also a row index into the menus table, so a new state needs a matching
	 * row there for its labels to be drawn.
	 */
	public static final int MAIN = 1, LEVELS = 2, OPTIONS = 3, VAISSEAUX = 4, SETTINGS=6, SETTINGSCONTROL=15, SETTINGSSON=14, CREDITS = 5, RACETYPE=7, CAREER = 10, GARAGE = 11,EPREUVE = 12, MESSAGE = 13;
	private static String lScore = null;
	public static final int nbVaisseaux = 5;
	private static int nbShipUnlocked = nbVaisseaux;
	GLSurfaceView GLSV;
	/**
	 * Filled from GLSurfaceView.inGame on the first touch-up that finds it null.
	 */
	private static InGame game = null;
	/**
	 * Static, so the current screen survives a new Menu or surface; surfaceCreated replays it
	 * through setState.
	 */
	private static int state = MAIN;
	/**
	 * updateBest stores the saved progress in index 0 and a ship count derived from it in index 1.
	 */
	public static int[] nbUnlocked = new int[2];


	private Sprite circuit;
	private static int bestmin = 0;
	private static int bestsec = 0;

	/**
	 * Advanced by twice delta each frame and wrapped with the remainder, so it stays below 65536.
	 */
	static float dec = 0;
	static int size = 64;
	public static int levelMode = 1;

	// menu labels, indexed by menu state
	private static String[][] menus = {
		{},
		{"开始游戏","快速对战","游戏设置","关于游戏"},
		{"","","","选择赛道"},
		{}, 
		{"","","","       选择"}, 
		{"","","",""}, 
		{"","","",""}, 
		{"标准模式","追逐战","生存模式",""},
		{"","","",""},
		{"","","",""},
		{"","","","选择赛道"},
		{"","","",""},
		{"","","",""},
		{"","","",""},
		{"","","",""},
		{"倾斜控制","翻转倾斜控制","点击屏幕","键盘"}	
	};
	/**
	 * Row under the last touch: -1 for none, 0 to 3 for the four label rows, 6 for the lower-right
	 * area.
	 */
	static int selectedButton = 0;

	/**
	 * The arrays below are parallel: entry i of xCrosses and yCrosses places sprite cross[i].
	 */
	static int nbCrosses = 20;
	static int[] xCrosses = new int[nbCrosses];
	static float[] yCrosses = new float[nbCrosses];
	private static Sprite[] cross = new Sprite[nbCrosses];
	private Sprite lock;
	private Sprite fond;
	private Sprite haut;
	private Sprite bas;
	private Sprite levels;
	private Sprite vcap;
	private Context mContext;
	/**
	 * One preview model per ship index, built in surfaceCreated and indexed by InGame.vaisseau.
	 */
	private static Vaisseau[] vaisseaux;
	static int j;
	static int i;
	static int dec2;



	/**
	 * Only keeps the context; no GL resources exist until surfaceCreated runs.
	 */
	public Menu(boolean tran, Context con) {
		mContext = con;
	}

	@Override
	public void drawFrame(GL10 g) {
		gl = g;

		size = 320;

		time();
		dec += delta*2;
		dec%=65536;


		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		initGL(g);
		setMatrix2D(g);
		// Background first, then the crosses, then the header, so the header is painted over the
		// falling crosses.
		fond.draw(g, 0, 104);

		int i;
		for(i=0; i<nbCrosses; i++) {
			cross[i].draw(g, xCrosses[i], yCrosses[i]);
			// Fall speed grows with the index, matching the growing sprite size: cross 0 moves 2.5
			// per unit of delta, cross 19 moves (10+114)*0.25 = 31.
			yCrosses[i] += (10.0+i*6.0)*delta*0.25;
			// A cross that leaves the bottom restarts at the top with a new x between -200 and
			// 799.
			if(yCrosses[i]>480) {
				xCrosses[i] = ((int)(Math.random()*1000))-200;
				yCrosses[i] = 0;
			}
		}

		haut.drawSprite(gl);


		// Rows are drawn at y 158, 238, 318 and 398; the selected row uses style 1, and null or
		// empty labels leave a gap.
		for(i=0;i<4;i++) {
			if(state<menus.length && i<menus[state].length) {
				if(menus[state][i]!=null && !menus[state][i].equals(""))Text.draw(gl, menus[state][i], 48, 158 + i*80, 32, selectedButton==i?1:0);
			}
		}
		if(state==MAIN) {
			sprites.drawSprite("bas");
		}
		else if(state==CREDITS) {
			Text.draw(gl, "制作与开发", 48, 140, 22, 3);
			Text.draw(gl, "音乐", 48, 220, 22, 3);
			Text.draw(gl, "菜单音乐", 48, 300, 22, 3);
			Text.draw(gl, "特别鸣谢", 48, 380, 22, 3);

			Text.draw(gl, "JAMES CARTER - SAMPLE STUDIO", 100, 178, 22, 0);

			Text.draw(gl, "Peter Gray", 300, 218, 22, 0);
			Text.draw(gl, "music.example/djartist", 100, 258, 22, 0);

			Text.draw(gl, "Mr Kay", 420, 298, 22, 0);
			Text.draw(gl, "IndieGameMusic.com", 100, 338, 22, 0);

			Text.draw(gl, "ROBERT HILL", 100, 418, 22, 0);
			sprites.drawSprite("bas");
		}
		else if(state==CAREER) {
			// A texture id of -1 means not loaded yet; loadLevelInfo clears it, and it is reloaded
			// here on the GL thread.
			if(circuit.texture[0]==-1) {
				circuit.texture[0] = loadTexture(Tracks.trackTexture[Tracks.lvlTrack[Tracks.currentLvl]]);
			} 

			circuit.draw(g, 127, 190);

			if(Tracks.currentLvl>0)sprites.drawSprite("left");
			// The right arrow is drawn only while milli is above 500 when unlocked levels remain
			// ahead, so it flashes; at or beyond the last unlocked level it stays steady, and on
			// the final level it is hidden.
			if((milli>500 || Tracks.currentLvl>=Tracks.nbUnlocked-1) && Tracks.currentLvl<Tracks.nbLvls-1)sprites.drawSprite("right");
			if(Tracks.currentLvl>=Tracks.nbUnlocked && milli>500)sprites.drawSprite("lock");


			int dx = 40;
			int xo = 450;
			int yo = 150;

			Text.draw(gl, ((Tracks.currentLvl + 1) + "."), 48, yo + 0*dx,  24,1);
			Text.draw(gl, Tracks.trackNames[Tracks.lvlTrack[Tracks.currentLvl]], 120, yo + 0*dx, 24,3);

			Text.draw(gl, "最佳得分:", xo, yo+140 + 0*dx, 24, 1);
			Text.draw(gl, lScore, xo, yo+140 + 1*dx, 24, 3);

			// The goal text depends on the level type; for type 1 the target shown is lvlScore
			// times ten, so a score of 40 reads as 400.
			if(Tracks.lvlType[Tracks.currentLvl]==0) {
				Text.draw(gl, "标准模式",xo, yo+10 + 0*dx, 24, 1);
				Text.draw(gl, "你必须在赛事中赢得",xo, yo+10 + 1*dx, 20, 3);
				String finish = "排名第";
				finish+=Tracks.lvlScore[Tracks.currentLvl];
				Text.draw(gl, finish,xo, yo + 2*dx, 20, 3);
			}
			else if(Tracks.lvlType[Tracks.currentLvl]==1) {
				Text.draw(gl, "追逐战", xo, yo+10 + 0*dx, 24, 1);
				Text.draw(gl, "超出你的",xo, yo+10 + 1*dx, 20, 3);
				String finish = "对手";
				finish+=(Tracks.lvlScore[Tracks.currentLvl]*10);
				finish+="米距离";
				Text.draw(gl, finish, xo, yo + 2*dx, 18, 3);		
			}
			else if(Tracks.lvlType[Tracks.currentLvl]==2) {
				Text.draw(gl, "生存模式", xo, yo+10 + 0*dx, 24, 1);
				Text.draw(gl, "不要发生碰撞",xo, yo+10 + 1*dx, 20, 3);
				String finish = "";
				finish+=Tracks.lvlScore[Tracks.currentLvl];
				finish+="米 或更多";
				Text.draw(gl, finish,xo, yo + 2*dx, 20, 3);		
			}
		}
		else if(state==VAISSEAUX) {
			// Depth testing is on only for the 3D ship and is turned off before returning to 2D,
			// so the sprites after it draw normally.
			gl.glEnable(GL10.GL_DEPTH_TEST);    
			setMatrix3D(gl);

			// The preview sways with time: angleX stays within 225 to 235, angleY within 27 to 33,
			// angleZ within -12 to 12, and dy within ±8000.
			vaisseaux[InGame.vaisseau].angleX = (float) (230 + Math.cos(1+System.currentTimeMillis()/2000.0)*5);
			vaisseaux[InGame.vaisseau].angleY = (float) (30 + Math.cos(2+System.currentTimeMillis()/1500.0)*3);
			vaisseaux[InGame.vaisseau].angleZ = (float) (Math.cos(2+System.currentTimeMillis()/1500.0)*12);
			vaisseaux[InGame.vaisseau].dy = (int) (Math.cos(System.currentTimeMillis()/600.0)*8000);
			vaisseaux[InGame.vaisseau].draw(g);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			setMatrix2D(gl);

			if(InGame.vaisseau>0)sprites.drawSprite("left");
			if((milli>500 || InGame.vaisseau>=Tracks.nbShipUnlocked-1) && InGame.vaisseau<nbVaisseaux-1)sprites.drawSprite("right");
			if(InGame.vaisseau>=Tracks.nbShipUnlocked && milli>500)sprites.drawSprite("lock");
			

			int dx = 90;
			int xo = 450;
			int yo = 138;
			Text.draw(gl, "最高速度", xo, yo+0*dx, 24, 3);
			vcap.draw(gl, xo+0,yo+40 + dx*0);
			// Each bar is a row of 8-pixel segments; the loop runs while i is below the scaled
			// value, so fractions round up, e.g. params[3] = 2.1 gives 31.5 and draws 32 segments.
			for( i =0; i<vaisseaux[InGame.vaisseau].params[3]*15;i++) {
				vcap.drawAgain(gl, xo+8*i,yo+40 + dx*0);
			}
			Text.draw(gl, "加速性能", xo, yo+ dx*1, 24, 3);
			vcap.draw(gl, xo+0,yo+40 + dx*1);
			for( i =0; i<vaisseaux[InGame.vaisseau].params[4]*160;i++) {
				vcap.drawAgain(gl, xo+8*i,yo+40 + dx*1);
			}
			Text.draw(gl, "操作性能", xo, yo+ dx*2, 24, 3);
			vcap.draw(gl, xo+0,yo+40 + dx*2);
			for( i =0; i<vaisseaux[InGame.vaisseau].params[1]*100;i++) {
				vcap.drawAgain(gl, xo+8*i,yo+40 + dx*2);
			}
		}
		else if(state==LEVELS) {
			// Quick-race mode uses the track index directly, whereas the career screen maps the
			// level to its track through lvlTrack.
			if(circuit.texture[0]==-1) {
				circuit.texture[0] = loadTexture(Tracks.trackTexture[Tracks.currentTrack]);
			} 

			circuit.draw(g, 127, 190);

			if(Tracks.currentTrack>0)sprites.drawSprite("left");
			if((milli>500 || Tracks.currentTrack>=Tracks.nbTrackUnlocked-1) && Tracks.currentTrack<Tracks.nbTracks-1)sprites.drawSprite("right");
			if(Tracks.currentTrack>=Tracks.nbTrackUnlocked && milli>500)sprites.drawSprite("lock");


			int dx = 40;
			int xo = 450;

			int yo = 150;

			Text.draw(gl, ((Tracks.currentTrack + 1) + "."), 48, yo + 0*dx,  24,1);
			Text.draw(gl, Tracks.trackNames[Tracks.currentTrack], 120, yo + 0*dx, 24,3);
			Text.draw(gl, "最佳得分:", xo, yo+140 + 0*dx, 24, 1);

			Text.draw(gl, lScore, xo, yo+140 + 1*dx, 24, 3);

			// Goal texts here are fixed per mode rather than read from a level's score.
			if(Tracks.currentMode==0) {
				Text.draw(gl, "标准模式",xo, yo+10 + 0*dx, 24, 1);
				Text.draw(gl, "你必须赢得赛事的",xo, yo+10 + 1*dx, 20, 3);
				Text.draw(gl, "前三名",xo, yo + 2*dx, 20, 3);
			}
			else if(Tracks.currentMode==1) {
				Text.draw(gl, "追逐战", xo, yo+10 + 0*dx, 24, 1);
				Text.draw(gl, "超越你的",xo, yo+10 + 1*dx, 20, 3);
				Text.draw(gl, "对手400米距离", xo, yo + 2*dx, 18, 3);		
			}
			else if(Tracks.currentMode==2) {
				Text.draw(gl, "生存模式", xo, yo+10 + 0*dx, 24, 1);
				Text.draw(gl, "不要发生碰撞",xo, yo+10 + 1*dx, 20, 3);
				Text.draw(gl, "并持续保持加速",xo, yo + 2*dx, 20, 3);		
			}
		}
	}



	@Override
	public int getState() {
		return state;
	}

	/**
	 * With a saved prog1 of 7, the second entry is min(8/3, 5) = 2; a missing prog1 counts as 1,
	 * and missing best times default to 99.
	 */
	public void updateBest() {
		nbUnlocked[0] =  BrironixTools.getIntValue("prog1", 1);
		nbUnlocked[1] = Math.min((nbUnlocked[0]+1)/3, nbVaisseaux);
		bestmin = BrironixTools.getIntValue("best"+ levelMode +"min"+InGame.circuitId, 99);
		bestsec = BrironixTools.getIntValue("best"+ levelMode +"sec"+InGame.circuitId, 99);
	}

	@Override
	public void surfaceCreated(GL10 g) {

		// Fonts are set up once and kept across surface recreations.
		if(!Text.initDone)
			Text.init(new Font("font0.ttf"), new Font("font.ttf"));
				
		vcap = new Sprite(g, 8, 32,mContext.getResources().openRawResource(R.drawable.vcap), true);
		fond = new Sprite(g, 800, 376,mContext.getResources().openRawResource(R.drawable.fond));

		haut = new Sprite(g, 800, 116,mContext.getResources().openRawResource(R.drawable.menu), true);

		sprites.put("fond", fond);
		sprites.put("top", haut);
		// haut is stored as "top" and its animation is handled by the sprite registry; setState
		// sets haut.state back to 1 on every screen change.
		sprites.handleAnim(haut);

		sprites.create("bas", R.drawable.byosaris, 496, 400, 256, 32, true,true);
		sprites.create("right", R.drawable.right, 370, 202, 64, 64, true,true);
		sprites.create("left", R.drawable.left, 70, 202, 64, 64, true,true);
		sprites.create("lock", R.drawable.lock, 203, 210, 96, 96, true,true);

		lock = sprites.get("lock");
		bas = sprites.get("bas");
		haut.state = 1;

		// The sprite is built with level 0's image only to get its size; the -1 below makes
		// drawFrame load the current texture on first draw.
		circuit = new Sprite(g, 220, 140,mContext.getResources().openRawResource(Tracks.trackTexture[Tracks.lvlTrack[0]]), true);
		circuit.texture[0] = -1; 

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = false;
		o.inDither = true;
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;

		InputStream is = mContext.getResources().openRawResource(R.drawable.cross);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, o); 
		try {
			is.close();
		} catch (IOException e) {
			// the bitmap is read already
		}
		// getConfig returns null for formats that have no public Bitmap.Config value, so such a
		// bitmap is copied into ARGB_8888.
		if(bmp.getConfig()==null)bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);


		// The sheet holds two 32-by-32 cells at x 0 and 32; the remaining crosses reuse the
		// texture of cross[i%2] and grow 6 pixels per index, so cross 19 is 130 pixels square.
		cross[0] = new Sprite(g, 16, 16,bmp, true, 0, 0, 32, 32);
		cross[1] = new Sprite(g, 22, 22,bmp, true, 32, 0, 32, 32);
		int i;
		for(i=2;i<nbCrosses;i++) {
			cross[i] = new Sprite(g, i*6+16, i*6+16, cross[i%2].texture[0], true);
		}

		for(i=0;i<nbCrosses;i++) {
			// Random starting heights spread the crosses over the screen on the first frame
			// instead of starting them all at the top.
			xCrosses[i] = ((int)(Math.random()*1000))-200;
			yCrosses[i] = (int)(Math.random()*480);
		}

		// Forcing state to MAIN first makes setState see a change for any saved state other than
		// MAIN. That resets the header animation and restores the control-mode highlight after the
		// surface is recreated.
		int s = state;
		state=MAIN;
		setState(s);

		// VaisseauFactory.loadShips runs before the models are made one by one with makeShip.
		vaisseaux = new Vaisseau[nbVaisseaux];

		VaisseauFactory.loadShips(g, mContext);

		for(i=0;i<nbVaisseaux;i++) {
			vaisseaux[i] = VaisseauFactory.makeShip(g, i);
		}
	}


	/**
	 * Rows are 80 pixels tall starting at y 134, so y = 300 gives (300-134)/80 = 2.07, which
	 * becomes row 2; any touch on the right half outside the lower-right area leaves -1.
	 */
	public void doTouchDown(float x, float y, Context con) { 
		selectedButton = -1;
		if(x<512 && y>134 && y<454) {
			selectedButton = (int)((y-134.0)/80.0);
		}

		if(x>512 && y>374 && y<454)
			selectedButton = 6;		
	}

	public void majSettingsTexts() {
		// SETTINGS and SETTINGSSON have empty rows in the menus table, so their labels come only
		// from here.
		menus[SETTINGS][0] = "声音和震动";
		menus[SETTINGS][2] = "设置控制模式";
		// Appends [X] or [ ] to show the cockpit flag.
		menus[SETTINGS][1] = "驾驶舱视觉"+(InGame.cockpitView? " [X]":" [ ]");

		menus[SETTINGSSON][0] = "音效 : "+(RokonAudio.singleton.isMuted()?"关":"开");
		menus[SETTINGSSON][1] = "音乐 : "+(RokonMusic.musicOn?"开":"关");
		menus[SETTINGSSON][2] = "震动 : "+(BrironixTools.vibrate?"开":"关");

		menus[SETTINGS][3] = "游戏画质 : "+(LOW_END_DEVICE?"低":"高");
	}


	/**
	 * The two settings screens are handled first: each toggle is saved with setValue and the
	 * labels are rebuilt at once so the next frame shows the new value.
	 */
	public void doTouchUp(float x, float y, Context con) {
		this.mContext = con;
		if(game == null)
			game =  GLSurfaceView.inGame;


		if(state == SETTINGS) {
			if(selectedButton == 2) {
				setState(SETTINGSCONTROL);
			} else if(selectedButton == 0) {
				setState(SETTINGSSON);
			} else if(selectedButton == 1) {
				InGame.cockpitView = !InGame.cockpitView;
				BrironixTools.setValue("cockpitView", InGame.cockpitView);
			} else if(selectedButton == 3) {
				LOW_END_DEVICE = !LOW_END_DEVICE;
				BrironixTools.setValue("lowEnd", LOW_END_DEVICE);
			}
			majSettingsTexts();
		} else if(state == SETTINGSSON) {
			if(selectedButton == 2) {
				BrironixTools.vibrate = !BrironixTools.vibrate;
				
				BrironixTools.setValue("vibrate", BrironixTools.vibrate);
			} else if(selectedButton == 0) {
				if(RokonAudio.singleton.isMuted())
				    RokonAudio.singleton.unmute();
				else
                    RokonAudio.singleton.mute();
				
				// The flag is read after the toggle, so the saved value matches the new mute
				// state.
				BrironixTools.setValue("soundOn", !RokonAudio.singleton.isMuted());
			} else if(selectedButton == 1) {
				if(RokonMusic.musicOn) {
					RokonMusic.musicOn = false;
					RokonMusic.stop();
				} else {
					RokonMusic.musicOn = true;
					RokonMusic.play("oldschool.mid", true);
				}
				BrironixTools.setValue("musicOn", RokonMusic.musicOn);
			}
			majSettingsTexts();
		} else {
		// Every screen except the main menu is handled here, and so is a credits tap outside the
		// lower-right corner; those two cases go to the else branch.
		if(state!=MAIN && (state!=CREDITS || !(x>416 && y>352))){
			if(state==RACETYPE){
				if(selectedButton>=0 && selectedButton<3){
					Tracks.currentMode = selectedButton;
					setState(VAISSEAUX);         
				}
			}
			else if(state==CREDITS) {
				setState(MAIN);         
			}
			else if(state==VAISSEAUX) {
				// Arrow hit areas: x below 180 is the left arrow and x from 270 to 530 is the
				// right arrow, both for y between 170 and 305; browsing may reach locked ships,
				// and the lock check below stops their use.
				if((x<180 && y>170 && y<305) && InGame.vaisseau>0) {
					InGame.vaisseau--;
				}
				else if((x>270 && x<530 && y>170 && y<305) && InGame.vaisseau<nbVaisseaux-1) {
					InGame.vaisseau++;
				}
				else if(selectedButton==3) {        
					if(InGame.vaisseau>=Tracks.nbShipUnlocked) {

						new AlertDialog.Builder(con)
						.setMessage("此飞船已被锁定，请继续进行游戏以解锁此飞船！")
						.setPositiveButton("可以", null)
						.show(); 
					}
					else {
						// In mode 1 (quick race) the track is chosen next; in mode 0 (career) the
						// level's mode, track, base ship, speed and environment are copied in and
						// the race starts.
						if(Tracks.mode==1) {
							loadLevelInfo(Tracks.currentTrack);
							setState(LEVELS);
						}
						else if(Tracks.mode==0) {
							Tracks.currentMode = Tracks.lvlType[Tracks.currentLvl];
							Tracks.currentTrack = Tracks.lvlTrack[Tracks.currentLvl];
							Tracks.currentBaseship = Tracks.lvlBaseship[Tracks.currentLvl]; 
							Tracks.currentLvlSpeed = Tracks.lvlSpeed[Tracks.currentLvl];
							InGame.circuitId = Tracks.trackEnv[Tracks.lvlTrack[Tracks.currentLvl]]; 
							launchGame(Tracks.currentMode);

						}
					}


				}

			}
			else if(state==CAREER) {
				if((x<180 && y>170 && y<305) && Tracks.currentLvl>0) {
					loadLevelInfo(Tracks.currentLvl-1);
				}
				else if((x>270 && x<530 && y>170 && y<305) && Tracks.currentLvl<Tracks.nbLvls-1) {
					loadLevelInfo(Tracks.currentLvl+1);
				}
				else if(selectedButton==3) {
					if(Tracks.currentLvl>=Tracks.nbUnlocked) {

						new AlertDialog.Builder(con)
						.setMessage("此赛道已被锁定，请继续进行游戏以解锁此赛道！")
						.setPositiveButton("可以", null)
						.show(); 
					}
					else {

						// Career levels preselect their base ship before the ship screen opens.
						InGame.vaisseau = Tracks.lvlBaseship[Tracks.currentLvl]; 

						setState(VAISSEAUX);

					}
				}
			}
			else if(state==LEVELS) {
				if((x<180 && y>170 && y<305) && Tracks.currentTrack>0) {
					loadLevelInfo(Tracks.currentTrack-1);
				}
				else if((x>270 && x<530 && y>170 && y<305) && Tracks.currentTrack<Tracks.nbTracks-1) {
					loadLevelInfo(Tracks.currentTrack+1);
				}
				else if(selectedButton==3) {        
					if(Tracks.currentTrack>=Tracks.nbTrackUnlocked) {

						new AlertDialog.Builder(con)
						.setMessage("此赛道已被锁定，请继续进行游戏以解锁此赛道！")
						.setPositiveButton("可以", null)
						.show(); 
					}
					else {
						Tracks.currentBaseship = InGame.vaisseau;
						// Quick races always use a speed factor of 1.05.
						Tracks.currentLvlSpeed = 1.05;
						InGame.circuitId = Tracks.trackEnv[Tracks.currentTrack]; 
						launchGame(Tracks.currentMode);
					}
				}
			}
			else if(state==SETTINGSCONTROL && selectedButton>=0 && selectedButton<4) {
				// Rows map to controlMode 0, -1, 1 and 2; setState uses the reverse mapping to
				// highlight the saved mode.
				if(selectedButton==0)
					InGame.controlMode = 0;
				else if(selectedButton==1)
					InGame.controlMode = -1;
				else if(selectedButton==2)
					InGame.controlMode = 1;
				else if(selectedButton==3) {
					new AlertDialog.Builder(mContext)
					.setMessage("你选择了键盘模式进行游戏:\n\n按Q键左转，A键则\n右转，按P,W,Z则是->\n使用武器，按回车或者空格。")
					.setTitle("Information")
					.setPositiveButton("可以", null)
					.show(); 
					InGame.controlMode = 2;
				}
				BrironixTools.setValue("controlMode", InGame.controlMode);
				setState(SETTINGS);
			}
		} 
		else {
			// This runs on the main menu and in the credits corner. The selectedButton checks below
			// still run afterwards.
			if(x>416 && y>352) {
				// The cast requires the context to be an Activity; after the viewer is started the
				// game exits.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example"));
				((Activity)con).startActivity(i);
				BrironixTools.exit();
			}
			if(selectedButton == 3) {
				setState(CREDITS);
			}
			else if(selectedButton == 2) {
				setState(SETTINGS);
			}
			else if(selectedButton == 1) {
				Tracks.mode = 1;
				setState(RACETYPE);
			}
			else if(selectedButton==0) {


				Tracks.mode = 0;


				// Career opens on the last unlocked level, capped at the final one: with 3
				// unlocked out of 10 this is level index 2.
				Tracks.currentLvl = Math.min(Tracks.nbUnlocked-1, Tracks.nbLvls-1);
				loadLevelInfo(Tracks.currentLvl);
				setState(CAREER);        
			}


		}
		}
	}

	/**
	 * Stops the menu music, sets the race mode and switches the surface to the game state; the
	 * menu is not drawn again until the state changes back.
	 */
	private void launchGame(int mod) {
		RokonMusic.stop();
		InGame.state=4;
		InGame.mode = mod;
		GLSurfaceView.state = GLSurfaceView.GAME;
	}
	/**
	 * Labels for the settings screens are rebuilt even when the state is unchanged, and the header
	 * reset and control-row highlight happen only on an actual change.
	 */
	public void setState(int sta) {


		selectedButton = -1;
		if(sta==SETTINGS || sta==SETTINGSSON){
			majSettingsTexts();
		}
		if(sta!=state) {

			haut.state = 1;
			state=sta;

			if(state==SETTINGSCONTROL){
				if(InGame.controlMode==0) 
					selectedButton = 0;
				else  if(InGame.controlMode==-1) 
					selectedButton = 1;
				else if(InGame.controlMode==1) 
					selectedButton = 2;
				else selectedButton = 3;
			}
		}
	}
	@Override
	public void setMatrix3D(GL10 gl) {
		super.setMatrix3D(gl);
		// camera placement for the ship preview, in 16.16 fixed point
		gl.glTranslatex(0, -160*1024, -128*1024);
		gl.glRotatef(-170,1,0,0);
		gl.glTranslatex(-101580, -111411, 72089);

	}

	/**
	 * Back navigation mirrors the forward path: the ship screen returns to the main menu in
	 * quick-race mode and to the career screen in career mode; any other state goes to the main
	 * menu.
	 */
	public void doBack() {
		if(state==MAIN) {
			BrironixTools.exit(1000); 
		}
		else if(state==LEVELS) {
			setState(VAISSEAUX);
		}
		else if(state==VAISSEAUX) {
			if(Tracks.mode==1) {
				setState(MAIN);
			}
			else if(Tracks.mode==0) {
				setState(CAREER);
			}
		}
		else if(state==RACETYPE) {  
			setState(MAIN);
		}
		else if(state==SETTINGSSON) {  
			setState(SETTINGS);
		}
		else if(state==SETTINGSCONTROL) {
			setState(SETTINGS);
		}
		else {
			setState(MAIN);
		}
	}

	/**
	 * Restarts the looping menu music and stops InGame.eng when it exists.
	 */
	public void load() {
		RokonMusic.stop();
		RokonMusic.play("oldschool.mid", true);
		if(InGame.eng!=null) InGame.eng.stop();
	}

	/**
	 * In career mode level is a career level index mapped to its track; otherwise it is a track
	 * index; in both cases the preview texture is freed and marked -1 so drawFrame reloads it.
	 */
	public void loadLevelInfo(int level) {
		String bs = "best";
		int track;
		if(Tracks.mode==0) {
			Tracks.currentLvl = level;
			Tracks.currentMode = Tracks.lvlType[Tracks.currentLvl];
			track = Tracks.lvlTrack[Tracks.currentLvl];
		}
		else {
			Tracks.currentTrack = level;
			track = Tracks.currentTrack;
		}
		circuit.destroy();
		circuit.texture[0] = -1;

		bs += track;
		bs += "m";
		// The key joins track and mode, e.g. track 3 in mode 1 reads "best3m1"; -1 means no saved
		// score.
		int currentScore = BrironixTools.getIntValue(bs + Tracks.currentMode,-1);
		lScore = "";
		if(currentScore==-1) {
			lScore+="没有记录";
		}
		else {
			// Mode 2 shows the raw number, while other modes treat the score as seconds in mm:ss,
			// so 125 shows as 02:05.
			if(Tracks.currentMode==2)
				lScore+=currentScore;
			else {
				if(currentScore/60<10)
					lScore+="0";
				lScore+=(currentScore/60);
				lScore+=":";
				if(currentScore%60<10)
					lScore+="0";
				lScore+=(currentScore%60);
			}
		}
	}


}
