/*
 * Checks the high-score table the canvas keeps: opening and leaving it from the menu, saving keys,
 * nickname and scores to a record store and loading them into a fresh canvas, and the ranking
 * rule. Scores go in through submitScore directly rather than the score form, and each time the
 * '5' key leaves the table.
 */
package ValteNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Each test starts and ends at the start menu. */
public class ScoresTest {

	private static BridgeCanvas startMenu() throws InterruptedException {
		Host.start();
		Host.waitFor(Host.canvas, "screenState", new Integer(Host.SCREEN_TITLE));
		Host.waitFor(Host.canvas, "menuOpen", Boolean.TRUE);
		return Host.canvas;
	}

	/** Enters a score as the score form's OK does, then leaves the table. */
	private static void submit(String name, int score) {
		GameWorld.playerName = name;
		Host.canvas.submitScore(name, score);
		Host.canvas.keyPressed('5');
	}

	@Test
	public void scoreTableOpensFromTheMenuAndLeavingItOpensTheMenuAgain()
			throws Exception {
		BridgeCanvas canvas = startMenu();
		submit("Mia", 300);
		Host.choose("排行榜");
		assertEquals(Host.SCREEN_SCORE, Host.intOf(canvas, "screenState"));
		// At least one, since the submit above added an entry; earlier tests in the same JVM may
		// have added more.
		assertTrue(Host.intOf(canvas, "scoreCount") >= 1);
		canvas.keyPressed(Host.KEY_DOWN);
		canvas.keyPressed(Host.KEY_UP);
		assertEquals(Host.SCREEN_SCORE, Host.intOf(canvas, "screenState"));

		canvas.keyPressed('5');
		assertEquals(Host.SCREEN_TITLE, Host.intOf(canvas, "screenState"));
		Host.waitFor(canvas, "menuOpen", Boolean.TRUE);
		assertEquals(Boolean.FALSE, Host.get(canvas, "paused"));
	}

	@Test
	public void keysNicknameAndScoresAreSavedAndReadBackAtTheNextStart()
			throws Exception {
		BridgeCanvas canvas = startMenu();
		Host.choose("设置");
		// UP from the starting selection lands on the third key slot, which the record below shows
		// set to '9' while the other two stay '1' and '2'.
		canvas.keyPressed(Host.KEY_UP);
		canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		canvas.keyPressed('9');
		canvas.keyPressed(Host.KEY_RIGHT_SOFT);
		canvas.keyPressed(Host.KEY_LEFT_SOFT);
		submit("Lu", 700);

		String[] names = (String[]) Host.get(canvas, "scoreNames");
		int[] values = (int[]) Host.get(canvas, "scoreValues");
		RecordStore store = RecordStore.openRecordStore("stbbridgeK700", false);
		assertEquals(1, store.getNumRecords());
		// The newest record's id is taken as one below the next id; the reads below follow the
		// write order: three key codes, a boolean, the nickname, then ten name and score pairs.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				store.getRecord(store.getNextRecordID() - 1)));
		store.closeRecordStore();
		assertEquals('1', in.readInt());
		assertEquals('2', in.readInt());
		assertEquals('9', in.readInt());
		in.readBoolean();
		assertEquals("Lu", in.readUTF());
		boolean found = false;
		for (int i = 0; i < 10; i++) {
			assertEquals(names[i], in.readUTF());
			assertEquals(values[i], in.readInt());
			found |= names[i].equals("Lu") && values[i] == 700;
		}
		assertTrue(found);

		// The next start reads them back.
		GameWorld.playerName = "";
		BridgeCanvas next = new BridgeCanvas(CatMID.instance);
		next.quitGame();
		assertArrayEquals(new int[] { '1', '2', '9' }, (int[]) Host.get(next, "keyCodes"));
		assertEquals("Lu", GameWorld.playerName);
		assertArrayEquals(names, (String[]) Host.get(next, "scoreNames"));
		assertArrayEquals(values, (int[]) Host.get(next, "scoreValues"));
		Host.waitFor(canvas, "menuOpen", Boolean.TRUE);
	}

	@Test
	public void tableKeepsTenHighToLowAndAnEqualScoreGoesAbove()
			throws Exception {
		BridgeCanvas canvas = startMenu();
		// Only names are blanked and old scores stay in the values array, so the test relies on a
		// blank name marking a free slot.
		Host.set(canvas, "scoreNames", new String[] { "", "", "", "", "", "", "", "", "", "" });
		for (int i = 1; i <= 11; i++)
			submit("p" + i, i * 100);
		submit("q", 500);

		// The eleven scores 100 to 1100 leave p11 down to p2 in the ten slots; q's 500 then goes
		// above the equal p5 and pushes p2 off the end.
		assertArrayEquals(new String[] { "p11", "p10", "p9", "p8", "p7", "p6", "q", "p5", "p4", "p3" },
				(String[]) Host.get(canvas, "scoreNames"));
		assertArrayEquals(new int[] { 1100, 1000, 900, 800, 700, 600, 500, 500, 400, 300 },
				(int[]) Host.get(canvas, "scoreValues"));
		assertEquals(10, Host.intOf(canvas, "scoreCount"));
		Host.waitFor(canvas, "menuOpen", Boolean.TRUE);
	}
}
