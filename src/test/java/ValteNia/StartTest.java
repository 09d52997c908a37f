/*
 * Checks the first seconds after launch: the splash screen counts down on its own, a key cuts the
 * countdown short, and the start menu then opens over a new background with the selection moving
 * on UP and DOWN.
 */
package ValteNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashCountsDownAKeySkipsItAndTheMenuOpensOverTheLoadingImage()
			throws Exception {
		final BridgeCanvas canvas = Host.start();
		Host.waitFor("the canvas on screen", new Host.Until() {
			boolean holds() {
				return Host.current() == canvas;
			}
		});
		assertEquals(Host.SCREEN_SPLASH, Host.intOf(canvas, "screenState"));
		final int first = Host.intOf(canvas, "splashCountdown");
		Host.waitFor("the countdown", new Host.Until() {
			boolean holds() {
				return Host.intOf(canvas, "splashCountdown") < first;
			}
		});
		// Still above one, so the key below arrives while the countdown is running and the skip is
		// what ends it.
		assertTrue(Host.intOf(canvas, "splashCountdown") > 1);

		Object splash = Host.get(canvas, "background");
		canvas.keyPressed('5');
		assertTrue(Host.intOf(canvas, "splashCountdown") <= 1);

		Host.waitFor(canvas, "screenState", new Integer(Host.SCREEN_TITLE));
		Host.waitFor(canvas, "menuOpen", Boolean.TRUE);
		// A different object from the splash one shows the background image was replaced.
		assertNotSame(splash, Host.get(canvas, "background"));
		assertArrayEquals(Host.MENU, (String[]) Host.get(canvas, "menuItems"));
		assertEquals(0, Host.intOf(canvas, "menuSelection"));
		canvas.keyPressed(Host.KEY_DOWN);
		canvas.keyPressed(Host.KEY_DOWN);
		assertEquals(2, Host.intOf(canvas, "menuSelection"));
		canvas.keyPressed(Host.KEY_UP);
		assertEquals(1, Host.intOf(canvas, "menuSelection"));
	}
}
