/*
 * Drives GameWorld through BridgeCanvas and the Host helpers, which read and write private fields
 * by name, so renaming fields such as state, timeLeft or switchStates breaks these tests. Some
 * tests press keys on the canvas and let its game thread call update. Others call update or
 * PatrolAgent.update themselves, so the test counts each step. Arrays fetched from the world are
 * live references, so later asserts see changes in place.
 */
package ValteNia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GameTest {

	@Test
	public void newGameSpawnsCatsThatWalkDownAndKeysSwitchTheBridges()
			throws Exception {
		final GameWorld world = Host.newGame();
		assertEquals(0, Host.intOf(world, "level"));
		Host.waitFor("a walking cat", new Host.Until() {
			boolean holds() {
				return walker() != null;
			}
		});
		final PatrolAgent cat = walker();
		// Turns the pixel position back into a board column; a new cat must start in a bridge pair
		// column, 1 and 6 or 3 and 8, as in the toggle test below.
		int column = (Host.intOf(cat, "pixelX") - GameWorld.boardX) / GameWorld.tileSize;
		assertTrue("column " + column, column == 1 || column == 3 || column == 6 || column == 8);
		final int y = Host.intOf(cat, "pixelY");
		Host.waitFor("the cat to move down", new Host.Until() {
			boolean holds() {
				return Host.intOf(cat, "pixelY") > y;
			}
		});

		boolean[] on = (boolean[]) Host.get(world, "switchStates");
		// Every bridge starts on. keyPressed reaches logic.toggleBridge because the default key
		// codes KEY_NUM1 to KEY_NUM3 equal the characters '1' to '3'; for i = 1, '1' + 1 is '2',
		// bridge 2.
		for (int i = 0; i < 3; i++) {
			assertTrue(on[i]);
			Host.canvas.keyPressed('1' + i);
			assertFalse(on[i]);
		}
		// A second press toggles the same bridge back on.
		Host.canvas.keyPressed('2');
		assertTrue(on[1]);
	}

	private static PatrolAgent walker() {
		PatrolAgent[] cats = Host.cats();
		for (int i = 0; i < cats.length; i++)
			if (cats[i].getState() == PatrolAgent.STATE_WALKING)
				return cats[i];
		return null;
	}

	@Test
	public void levelIsWonAtSixPlusLevelCrossingsAndScoresForTheTimeLeft()
			throws Exception {
		GameWorld world = Host.pausedGame();
		// At level 0 a win needs six crossings, so five keep the state PLAYING and the sixth moves
		// it to INTRO at level 1.
		for (int i = 0; i < 5; i++)
			world.addCrossed();
		world.update(Host.canvas);
		assertEquals(Host.PLAYING, Host.intOf(world, "state"));

		world.addCrossed();
		world.update(Host.canvas);
		assertEquals(Host.INTRO, Host.intOf(world, "state"));
		assertEquals(1, Host.intOf(world, "level"));
		// The level bonus is 100 plus 10 per second left; with 40 seconds left that is 500.
		assertEquals(100 + Host.intOf(world, "timeLeft") * 10, world.getScore());
		assertEquals(56, Host.intOf(world, "spawnInterval"));

		// With the menu closed, right soft reaches the gameMode switch in keyPressed; the new
		// level then starts with 0 crossings and 60 seconds.
		Host.canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		Host.waitFor(world, "state", new Integer(Host.PLAYING));
		assertEquals(0, Host.intOf(world, "crossed"));
		assertEquals(60, Host.intOf(world, "timeLeft"));
	}

	@Test
	public void timeRunningOutEndsTheGameAndTheScoreFormRecordsOrSkips()
			throws Exception {
		GameWorld world = Host.pausedGame();
		int score = 550;
		Host.set(world, "score", new Integer(score));
		Host.set(world, "timeLeft", new Integer(1));
		// With one second left, the first 17 updates keep playing and the loss must come within
		// the next 17; the second loop stops once the state changes.
		for (int i = 0; i < 17; i++)
			world.update(Host.canvas);
		assertEquals(Host.PLAYING, Host.intOf(world, "state"));
		for (int i = 0; i < 17 && Host.intOf(world, "state") == Host.PLAYING; i++)
			world.update(Host.canvas);
		assertEquals(Host.LOST, Host.intOf(world, "state"));

		// Right soft lets the game thread run again, so logic.update reports the end and
		// showScoreDialog opens the form. submitScore stores the empty nickname as 玩家 in slot 0 of
		// the empty table.
		Host.canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		Form form = Host.form("积分");
		assertEquals("您的得分:" + score + "分", ((StringItem) form.get(0)).getText());
		((TextField) form.get(1)).setString("");
		Host.canvas.commandAction((Command) Host.get(Host.canvas, "okCommand"), form);
		assertEquals(Host.SCREEN_SCORE, Host.intOf(Host.canvas, "screenState"));
		assertEquals("玩家", ((String[]) Host.get(Host.canvas, "scoreNames"))[0]);
		assertEquals(score, ((int[]) Host.get(Host.canvas, "scoreValues"))[0]);

		// Leaving the table goes back to the start image, and the menu opens again.
		Host.canvas.keyPressed('5');
		// The '5' key is neither up nor down, so scrollScores returns to SCREEN_TITLE, where
		// updateScreen sends a left soft key.
		Host.waitFor(Host.canvas, "menuOpen", Boolean.TRUE);

		// Cancel records nothing.
		world = Host.newGame();
		Host.pause();
		Host.set(world, "timeLeft", new Integer(0));
		Host.canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		form = Host.form("积分");
		// This command is not okCommand, so commandAction only shows the canvas again and
		// submitScore never runs; slot 1 stays empty.
		Host.canvas.commandAction(new Command("取消", Command.CANCEL, 1), form);
		Host.waitFor(Host.canvas, "menuOpen", Boolean.TRUE);
		assertEquals("", ((String[]) Host.get(Host.canvas, "scoreNames"))[1]);
	}

	@Test
	public void gameIsLostWhenAllWavesAreOutAndNoCatIsWalking()
			throws Exception {
		GameWorld world = Host.pausedGame();
		Host.set(world, "spawnCount", new Integer(11));
		Host.set(world, "spawnTimer", new Integer(0));
		// With the timer at zero, one update spawns a walking cat and the game goes on.
		world.update(Host.canvas);
		assertEquals(Host.PLAYING, Host.intOf(world, "state"));
		assertNotNull(walker());

		Host.clearCats();
		Host.set(world, "spawnTimer", new Integer(0));
		// With every cat removed, this update finds no walker and ends the game as LOST.
		world.update(Host.canvas);
		assertEquals(Host.LOST, Host.intOf(world, "state"));
	}

	@Test
	public void rightSoftPausesAndResumesTheGame() throws Exception {
		final GameWorld world = Host.newGame();
		Host.pause();
		// run only updates in MODE_RUNNING, so after the pause tickCounter must not move over half
		// a second.
		final int tick = Host.intOf(world, "tickCounter");
		Thread.sleep(500);
		assertEquals(tick, Host.intOf(world, "tickCounter"));

		Host.canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		// keyPressed calls resumeGame synchronously, so gameMode is MODE_RUNNING before the thread
		// runs again.
		assertEquals(Host.RUNNING, Host.intOf(Host.canvas, "gameMode"));
		Host.waitFor("updates", new Host.Until() {
			boolean holds() {
				return Host.intOf(world, "tickCounter") != tick;
			}
		});
	}

	@Test
	public void catFallsOnASwitchedOffBridgeAndCrossesOnASwitchedOnOne()
			throws Exception {
		GameWorld world = Host.pausedGame();
		PatrolAgent cat = Host.cats()[0];
		int crossed = Host.intOf(world, "crossed");

		// Column 1 from row 12 down has water on both sides; row 13 is bridge 3.
		cat.placeAt(1, 12);
		// Bridge 3 starts on, so the walk ends free with one more crossing; the 100-step cap makes
		// a stuck cat fail the assert instead of hanging.
		for (int i = 0; i < 100 && cat.getState() == PatrolAgent.STATE_WALKING; i++)
			cat.update();
		assertEquals(PatrolAgent.STATE_FREE, cat.getState());
		assertEquals(crossed + 1, Host.intOf(world, "crossed"));

		// With bridge 3 off the same walk ends in a fall, and the fallen cat ends free without
		// adding a crossing.
		world.toggleBridge(2);
		cat.placeAt(1, 12);
		for (int i = 0; i < 100 && cat.getState() == PatrolAgent.STATE_WALKING; i++)
			cat.update();
		assertEquals(PatrolAgent.STATE_FALLING, cat.getState());
		for (int i = 0; i < 100 && cat.getState() == PatrolAgent.STATE_FALLING; i++)
			cat.update();
		assertEquals(PatrolAgent.STATE_FREE, cat.getState());
		assertEquals(crossed + 1, Host.intOf(world, "crossed"));
	}

	@Test
	public void toggleBridgeSwapsTheTwoCellsOfEachPair() throws Exception {
		GameWorld world = Host.newGame();
		Host.pause();
		int[][] map = (int[][]) Host.get(world, "tileMap");
		// Bridge 2: pairs (1,10)-(6,10) and (3,10)-(8,10).
		assertEquals(12, map[10][1]);
		assertEquals(0, map[10][6]);
		assertEquals(12, map[10][3]);
		assertEquals(0, map[10][8]);
		// Each call swaps the two cells of both pairs, 12 and 0, so a second call restores the
		// starting layout.
		world.toggleBridge(1);
		assertEquals(0, map[10][1]);
		assertEquals(12, map[10][6]);
		assertEquals(0, map[10][3]);
		assertEquals(12, map[10][8]);
		world.toggleBridge(1);
		assertEquals(12, map[10][1]);
		assertEquals(0, map[10][6]);
	}
}
