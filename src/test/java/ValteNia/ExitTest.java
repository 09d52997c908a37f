/*
 * Checks the exit menu item: a fresh game has saved nothing, and choosing exit must save once, end
 * the game thread and clear the midlet instance.
 */
package ValteNia;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitSavesTheRecordsStopsTheGameThreadAndDestroysTheMidlet()
			throws Exception {
		Host.newGame();
		Thread thread = (Thread) Host.get(Host.canvas, "gameThread");
		RecordStore store = RecordStore.openRecordStore("stbbridgeK700", false);
		assertEquals(0, store.getNumRecords());
		store.closeRecordStore();

		// Exit calls saveRecords, which deletes the store and adds one record, so the count goes
		// from 0 to exactly 1.
		Host.choose("退出");
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertNull(CatMID.instance);
		store = RecordStore.openRecordStore("stbbridgeK700", false);
		assertEquals(1, store.getNumRecords());
	}
}
