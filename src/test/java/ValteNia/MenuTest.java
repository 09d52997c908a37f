/*
 * Drives the game through its start menu to check two screens: the key settings, where an edited
 * code must appear in the canvas's key table and then work as a bridge key in play, and the help
 * form, during which the tick counter must stand still and after which it must move again.
 */
package ValteNia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MenuTest {

	@Test
	public void aKeySetInTheSettingsSwitchesThatBridge() throws Exception {
		GameWorld world = Host.newGame();
		Host.choose("设置");
		assertEquals(Host.SCREEN_KEYS, Host.intOf(Host.canvas, "screenState"));
		Host.canvas.keyPressed(Host.KEY_DOWN);
		Host.canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		Host.canvas.keyPressed('7');
		Host.canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		assertArrayEquals(new int[] { '1', '7', '3' }, (int[]) Host.get(Host.canvas, "keyCodes"));
		Host.canvas.keyPressed(Host.KEY_LEFT_SOFT);
		assertEquals(Host.SCREEN_PLAY, Host.intOf(Host.canvas, "screenState"));

		// The array is read once and checked after later presses, so this relies on the game
		// changing this same array in place.
		boolean[] on = (boolean[]) Host.get(world, "switchStates");
		Host.canvas.keyPressed('2');
		assertTrue(on[1]);
		Host.canvas.keyPressed('7');
		assertFalse(on[1]);
	}

	@Test
	public void helpShowsItsTextWhileTheGameWaitsAndReturnsToIt()
			throws Exception {
		final GameWorld world = Host.newGame();
		Host.choose("帮助");
		Form form = Host.form("帮助");
		assertTrue(((StringItem) form.get(0)).getText().indexOf("【规则】") >= 0);
		// A count unchanged over 500 ms, about eight 60 ms cycles, shows the game loop is halted
		// while the form is up.
		final int tick = Host.intOf(world, "tickCounter");
		Thread.sleep(500);
		assertEquals(tick, Host.intOf(world, "tickCounter"));

		Host.canvas.commandAction(new Command("了解", Command.ITEM, 1), form);
		Host.waitFor("the game", new Host.Until() {
			boolean holds() {
				return Host.current() == Host.canvas;
			}
		});
		Host.waitFor("the game to go on", new Host.Until() {
			boolean holds() {
				return Host.intOf(world, "tickCounter") != tick;
			}
		});
	}
}
