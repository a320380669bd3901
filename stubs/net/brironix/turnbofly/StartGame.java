/*
 * Asserts nothing: prints the screen shown after launch and passes on any screen.
 */
package net.brironix.turnbofly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.brironix.turnbofly.glsurface.GLSurfaceView;

/**
 * Stand-in for a phone, run by the README's start command: launches the launcher activity under
 * Robolectric, plays the GL thread's part through GLHost until the splash has passed, and prints
 * which screen is showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class StartGame {
	@Test
	public void start() throws Exception {
		GLHost host = GLHost.launch();
		host.frame(100);
		String[] screens = {"", "SPLASH_SCREEN", "GAME", "MENU"};
		System.out.println("TurboFly is showing GLSurfaceView.state " + screens[GLSurfaceView.state]
				+ ", Menu state " + GLSurfaceView.menu.getState() + (GLSurfaceView.menu.getState() == Menu.MAIN ? " (MAIN)" : ""));
	}
}
