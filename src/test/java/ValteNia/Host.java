package ValteNia;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, once per test JVM, and drives its canvas
 * as the phone does: keys, the current screen, and the state the game keeps.
 */
class Host {

	static final int KEY_UP = -1, KEY_DOWN = -2, KEY_FIRE = -5, KEY_LEFT_SOFT = -6,
			KEY_RIGHT_SOFT = -7;

	static final int SCREEN_KEYS = 2, SCREEN_SCORE = 4, SCREEN_TITLE = 21,
			SCREEN_PLAY = 22, SCREEN_SPLASH = 23;

	// GameWorld states
	static final int INTRO = 0, PLAYING = 1, LOST = 2;

	// BridgeCanvas game modes
	static final int RUNNING = 1, PAUSED = 2;

	static final String[] MENU = { "新游戏", "设置", "帮助", "排行榜", "退出" };

	static BridgeCanvas canvas;

	static BridgeCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system",
					"ValteNia.CatMID" });
			canvas = CatMID.gameCanvas;
		}
		return canvas;
	}

	static GameWorld world() {
		return (GameWorld) get(canvas, "logic");
	}

	static Displayable current() {
		return Display.getDisplay(CatMID.instance).getCurrent();
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int intOf(Object o, String name) {
		return ((Number) get(o, name)).intValue();
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static abstract class Until {
		abstract boolean holds();
	}

	/** Polls for up to 30 s: the game thread runs in real time, 60 ms a cycle. */
	static void waitFor(String what, Until until) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!until.holds()) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static void waitFor(final Object o, final String name, final Object value)
			throws InterruptedException {
		waitFor(name + " = " + value, new Until() {
			boolean holds() {
				return value.equals(get(o, name));
			}
		});
	}

	/** Waits for a form to replace the canvas on screen. */
	static Form form(String title) throws InterruptedException {
		waitFor("the form " + title, new Until() {
			boolean holds() {
				return current() instanceof Form;
			}
		});
		Form form = (Form) current();
		Assert.assertEquals(title, form.getTitle());
		return form;
	}

	/** Chooses a menu item, opening the menu first when the game is on. */
	static void choose(String item) throws InterruptedException {
		if (intOf(canvas, "screenState") == SCREEN_PLAY
				&& !((Boolean) get(canvas, "menuOpen")).booleanValue())
			canvas.keyPressed(KEY_LEFT_SOFT);
		waitFor(canvas, "menuOpen", Boolean.TRUE);
		while (!MENU[intOf(canvas, "menuSelection")].equals(item))
			canvas.keyPressed(KEY_DOWN);
		canvas.keyPressed(KEY_FIRE);
	}

	/** 新游戏, then waits until the first level is being played. */
	static GameWorld newGame() throws InterruptedException {
		start();
		choose("新游戏");
		waitFor(canvas, "screenState", new Integer(SCREEN_PLAY));
		waitFor(world(), "state", new Integer(PLAYING));
		return world();
	}

	/**
	 * Right soft pauses; the thread may be inside one last update, so the pause waits out a
	 * cycle before the test drives the board itself.
	 */
	static void pause() throws InterruptedException {
		canvas.keyPressed(KEY_RIGHT_SOFT);
		Assert.assertEquals(PAUSED, intOf(canvas, "gameMode"));
		Thread.sleep(200);
	}

	/** A new game, paused and with no cat out, for a test to drive the board itself. */
	static GameWorld pausedGame() throws InterruptedException {
		GameWorld world = newGame();
		pause();
		clearCats();
		return world;
	}

	static PatrolAgent[] cats() {
		return (PatrolAgent[]) get(world(), "cats");
	}

	/** Frees every cat slot, as startLevel does. */
	static void clearCats() {
		PatrolAgent[] cats = cats();
		for (int i = 0; i < cats.length; i++)
			cats[i].setState(PatrolAgent.STATE_FREE);
	}
}
