/*
 * Persists game state in a record store named "feel" as fixed-size byte records, where slot id n
 * is record id n + 1. openStore has to run first, since every read and write uses store.
 * createStore or createAllRecords must add the records in slot order so the ids line up. Each save
 * and load pair packs shared GameCanvas statics at fixed byte offsets and unpacks them at the same
 * offsets. readRecord yields null when checkIntegrityB is true or the store throws. The
 * first-record, main and config loads then return 1.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveStore {
	/**
	 * Set true by createStore once the records have been laid out.
	 */
	static boolean initialized = false;
	int[] recordSizes;
	RecordStore store;
	GameCanvas screen;

	SaveStore(GameCanvas gameCanvas) {
		// Entry i is the byte size of slot i; createStore uses it to add any records that are
		// missing.
		recordSizes = new int[] { 2, 2, 95, 96, 12, 1985, 144, 261, 261, 1876 };
		screen = gameCanvas;
	}
	
	void openStore() {
		try {
			// Passing true creates the store if it is absent; any exception is swallowed and
			// leaves store null.
			store = RecordStore.openRecordStore("feel", true);
		} catch (Exception ex) {
		}
	}

	int getRecordCount() {
		int numRecords = 0;
		try {
			numRecords = store.getNumRecords();
		} catch (RecordStoreException rse) {
			System.out.println(rse.toString());
		}
		return numRecords;
	}

	boolean createAllRecords() {
		// 依次添加全部记录，为每条记录预留空间
		addRecord(new byte[2], (byte) 0);
		addRecord(new byte[2], (byte) 1);
		addRecord(new byte[95], (byte) 2);
		addRecord(new byte[96], (byte) 3);
		addRecord(new byte[12], (byte) 4);
		addRecord(new byte[1985], (byte) 5);
		addRecord(new byte[144], (byte) 6);
		addRecord(new byte[261], (byte) 7);
		addRecord(new byte[261], (byte) 8);
		boolean lastAdded = addRecord(new byte[1876], (byte) 9);

		System.gc();
		return lastAdded;
	}

	void saveSomeRecords() {
		// Overwrites slots 2 and 4 with zeroed buffers.
		writeRecord(new byte[95], (byte) 2);
		writeRecord(new byte[12], (byte) 4);
		writeRecord(new byte[95], (byte) 2);
		System.gc();
	}

	int saveFirstRecord() {
		int ret = 0;
		byte[] b = new byte[2];
		// Record 0 layout: byte 0 is savedGameMark, byte 1 is speedCalibrated.
		b[0] = GameCanvas.savedGameMark;
		b[1] = GameCanvas.speedCalibrated;
		ret = writeRecord(b, (byte) 0);
		return ret;
	}

	int loadFirstRecord() {
		int ret = 0;
		byte[] b = readRecord((byte) 0);
		if (b != null) {
			GameCanvas.savedGameMark = b[0];
			GameCanvas.speedCalibrated = b[1];
		} else {
			ret = 1;
		}
		b = null;
		return ret;
	}

	int saveSecondRecord() {
		int ret = 0;
		byte[] b = new byte[2];
		b[0] = GameCanvas.soundMode;
		b[1] = GameCanvas.speedSetting;
		ret = writeRecord(b, (byte) 1);
		return ret;
	}

	int loadSecondRecord() {
		byte[] b = null;
		if (GameCanvas.checkIntegrityB()) {
			return 0;
		}
		int ret = 0;
		b = readRecord((byte) 1);
		if (b != null) {
			GameCanvas.soundMode = b[0];
			GameCanvas.speedSetting = b[1];
		} else {
			ret = 1;
		}
		b = null;
		return ret;
	}

	synchronized int saveMainRecord() {
		int ret = 0;
		// The record has 95 bytes plus four per periodCounts entry, but nothing is written past
		// byte 94, so the tail stays zero. Example: 24 counts give a 191-byte record.
		byte[] b = new byte[95 + GameCanvas.periodCounts.length * 4];
		long timestamp = 0;
		timestamp = GameCanvas.nowMillis();
		// Layout: 0-7 timestamp, 8-19 savedClock[0..2], 20 digestedFood, 24 dirt, 28 happiness,
		// 32 fullness, 36 ageMinutes, 40 growthPoints, 44 bodyIndex, 45 stepValue, 46-81
		// careTotals[0..8], 82 animCount, 83 totalSampleCount, 87 sampleCount, 91 coins.
		// loadMainRecord must use the same offsets.
		System.arraycopy(NumberUtil.longToBytes(timestamp), 0, b, 0, 8);
		// readClock refreshes savedClock before they are packed.
		screen.readClock(screen.savedClock);
		System.arraycopy(NumberUtil.intToBytes(screen.savedClock[0]), 0, b, 8, 4);
		System.arraycopy(NumberUtil.intToBytes(screen.savedClock[1]), 0, b, 12, 4);
		System.arraycopy(NumberUtil.intToBytes(screen.savedClock[2]), 0, b, 16, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.digestedFood), 0, b, 20, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.dirt), 0, b, 24, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.happiness), 0, b, 28, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.fullness), 0, b, 32, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.ageMinutes), 0, b, 36, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.growthPoints), 0, b, 40, 4);
		// bodyIndex and stepValue are stored as single bytes.
		b[44] = GameCanvas.bodyIndex;
		b[45] = GameCanvas.stepValue;
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[0]), 0, b, 46, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[1]), 0, b, 50, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[2]), 0, b, 54, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[3]), 0, b, 58, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[4]), 0, b, 62, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[5]), 0, b, 66, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[6]), 0, b, 70, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[7]), 0, b, 74, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.careTotals[8]), 0, b, 78, 4);
		b[82] = GameCanvas.animCount;
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.totalSampleCount), 0, b, 83, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.sampleCount), 0, b, 87, 4);
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.coins), 0, b, 91, 4);
		ret = writeRecord(b, (byte) 2);
		return ret;
	}

	synchronized int loadMainRecord() {
		int ret = 0;
		byte[] b = null;
		try {
			b = readRecord((byte) 2);
		} catch (Exception re) {
		}
		if (b != null) {
			// The saved timestamp goes to lastSaveTime, separate from the restored clock fields.
			GameCanvas.lastSaveTime = NumberUtil.bytesToLong(b, 0, 8);
			screen.savedClock[0] = NumberUtil.bytesToInt(b, 8, 4);
			screen.savedClock[1] = NumberUtil.bytesToInt(b, 12, 4);
			screen.savedClock[2] = NumberUtil.bytesToInt(b, 16, 4);
			GameCanvas.digestedFood = NumberUtil.bytesToInt(b, 20, 4);
			GameCanvas.dirt = NumberUtil.bytesToInt(b, 24, 4);
			GameCanvas.happiness = NumberUtil.bytesToInt(b, 28, 4);
			GameCanvas.fullness = NumberUtil.bytesToInt(b, 32, 4);
			GameCanvas.ageMinutes = NumberUtil.bytesToInt(b, 36, 4);
			GameCanvas.growthPoints = NumberUtil.bytesToInt(b, 40, 4);
			GameCanvas.bodyIndex = b[44];
			GameCanvas.stepValue = b[45];
			GameCanvas.careTotals[0] = NumberUtil.bytesToInt(b, 46, 4);
			GameCanvas.careTotals[1] = NumberUtil.bytesToInt(b, 50, 4);
			GameCanvas.careTotals[2] = NumberUtil.bytesToInt(b, 54, 4);
			GameCanvas.careTotals[3] = NumberUtil.bytesToInt(b, 58, 4);
			GameCanvas.careTotals[4] = NumberUtil.bytesToInt(b, 62, 4);
			GameCanvas.careTotals[5] = NumberUtil.bytesToInt(b, 66, 4);
			GameCanvas.careTotals[6] = NumberUtil.bytesToInt(b, 70, 4);
			GameCanvas.careTotals[7] = NumberUtil.bytesToInt(b, 74, 4);
			GameCanvas.careTotals[8] = NumberUtil.bytesToInt(b, 78, 4);
			GameCanvas.animCount = b[82];
			GameCanvas.totalSampleCount = NumberUtil.bytesToInt(b, 83, 4);
			GameCanvas.sampleCount = NumberUtil.bytesToInt(b, 87, 4);
			GameCanvas.coins = NumberUtil.bytesToInt(b, 91, 4);
		} else {
			ret = 1;
		}
		b = null;
		return ret;
	}

	int saveConfigRecord() {
		int ret = 0;
		byte[] b = new byte[12];
		// flags must fit in the 12-byte buffer; the result of writeRecord is not passed back.
		System.arraycopy(GameCanvas.flags, 0, b, 0, GameCanvas.flags.length);
		writeRecord(b, (byte) 4);
		return ret;
	}

	int loadConfigRecord() {
		int ret = 0;
		byte[] b = null;
		b = readRecord((byte) 4);
		if (b != null) {
			// The stored record must hold at least flags.length bytes for this copy.
			System.arraycopy(b, 0, GameCanvas.flags, 0, GameCanvas.flags.length);
		} else {
			ret = 1;
		}
		b = null;
		return ret;
	}

	synchronized int saveBuffer() {
		int ret = 0;
		try {
			// writeRecord already catches RecordStoreException and reports it through its own
			// return value, so ret becomes 1 here only for other exceptions.
			writeRecord(GameCanvas.saveData, (byte) 6);
		} catch (Exception e) {
			ret = 1;
		}

		return ret;
	}

	byte[] loadBuffer() {
		return readRecord((byte) 6);
	}

	void loadMural() {
		byte[] b = readRecord((byte) 9);
		// Each 187-byte slot, starting at offset 6, holds a 4-byte id, an 8-byte name, a 1-byte
		// mark, a 6-byte date and 168 pixel bytes.
		int slotSize = 187;
		BobScene.initialGrid = new byte[168];
		if (b != null) {
			GameCanvas.muralIndex = b[0];
			GameCanvas.muralCount = b[1];
			if (GameCanvas.muralCount > 0) {
				// Pixels for slot b[0] start at 6 + 187 * b[0] + 19; b[0] = 2 gives offset 399.
				System.arraycopy(b, 6 + slotSize * b[0] + 4 + 8 + 1 + 6, BobScene.initialGrid, 0, 168);
			} else {
				for (int i = 0; i < 168; i++) {
					// With no stored murals the grid is filled with 7. If the read returned null,
					// the grid stays all zero.
					BobScene.initialGrid[i] = 7;
				}
			}
		}
		b = null;
	}

	byte[] loadMurals() {
		byte[] ret = null;
		// Returns null without reading when checkIntegrityA is true. The slot arrays are
		// reallocated only when muralCount is above 0.
		if (GameCanvas.checkIntegrityA()) {
			return null;
		}
		ret = readRecord((byte) 9);
		int slotSize = 187;
		if (ret != null) {
			GameCanvas.muralCount = ret[1];
			if (GameCanvas.muralCount > 0) {
				BobScene.flashing = true;
				// rootId sits in bytes 2 to 5, after the index and count bytes.
				GameCanvas.rootId = NumberUtil.bytesToInt(ret, 2, 4);
				GameCanvas.muralIds = new int[GameCanvas.muralCount];
				GameCanvas.muralNames = new String[GameCanvas.muralCount];
				GameCanvas.muralMarks = new char[GameCanvas.muralCount];
				GameCanvas.muralDates = new String[GameCanvas.muralCount];
				GameCanvas.muralPixels = new byte[GameCanvas.muralCount][168];
				for (int i = 0; i < GameCanvas.muralCount; i++) {
					GameCanvas.muralIds[i] = NumberUtil.bytesToInt(ret, 6 + slotSize * i, 4);
					GameCanvas.muralNames[i] = NumberUtil.bytesToString(ret, 10 + slotSize * i, 8);
					GameCanvas.muralMarks[i] = (char) ret[18 + slotSize * i];
					GameCanvas.muralDates[i] = NumberUtil.bytesToString(ret, 19 + slotSize * i, 6);
					System.arraycopy(ret, 25 + slotSize * i, GameCanvas.muralPixels[i], 0, 168);
				}
			}
		}
		return ret;
	}

	void saveMurals() {
		int slotSize = 187;
		byte max = 10;
		// loadMurals puts the stored slots' ids in muralIds, so the new entries' ids are kept.
		int[] ids = GameCanvas.muralIds;
		byte[] stored = loadMurals();
		// Layout: byte 0 is the index, byte 1 the count, bytes 2 to 5 rootId, then ten 187-byte
		// slots, 1876 bytes in all, matching slot 9's size.
		byte[] b = new byte[6 + slotSize * max];
		// New entries take the first newMuralCount slots. Existing slots are copied behind them, as
		// many as fit in the 10.
		if (GameCanvas.newMuralCount < max) {
			// Example: 3 new and 5 stored murals put the stored slots at slots 3 to 7. With 9
			// stored, only the first 7 fit and the last 2 are dropped. muralCount here is the
			// value just refreshed by loadMurals.
			System.arraycopy(stored, 6, b, 6 + slotSize * GameCanvas.newMuralCount, slotSize * Math.min(GameCanvas.muralCount, max - GameCanvas.newMuralCount));
		}
		for (int i = 0; i < GameCanvas.newMuralCount; i++) {
			System.arraycopy(NumberUtil.intToBytes(ids[i]), 0, b, 6 + slotSize * i, 4);
			System.arraycopy(NumberUtil.stringToBytes(GameCanvas.newMuralNames[i], 8), 0, b, 10 + slotSize * i, 8);
			b[18 + slotSize * i] = (byte) (GameCanvas.newMuralMarks[i]);
			System.arraycopy(NumberUtil.stringToBytes(GameCanvas.newMuralDates[i], 6), 0, b, 19 + slotSize * i, 6);
			System.arraycopy(GameCanvas.newMuralPixels[i], 0, b, 25 + slotSize * i, 168);
		}
		if (!BobScene.loaded) {
			// The index byte starts as the number of new entries and is forced to 0 if it exceeds
			// 9.
			b[0] = (byte) (GameCanvas.newMuralCount);
			if (b[0] > 9) {
				b[0] = 0;
			}
		} else {
			BobScene.loaded = true;
		}
		GameCanvas.muralCount += GameCanvas.newMuralCount;
		// The count is capped at the 10 slots the record holds.
		if (GameCanvas.muralCount > 10) {
			GameCanvas.muralCount = 10;
		}
		b[1] = (byte) GameCanvas.muralCount;
		// When rootIds is set, its first entry becomes the stored root id and the index is reset
		// to 0.
		if (GameCanvas.rootIds != null) {
			GameCanvas.rootId = GameCanvas.rootIds[0];
			b[0] = 0;
		}
		System.arraycopy(NumberUtil.intToBytes(GameCanvas.rootId), 0, b, 2, 4);
		writeRecord(b, (byte) 9);
		b = null;

		// Reloading refreshes the GameCanvas mural arrays and BobScene.initialGrid from the record
		// just written.
		loadMurals();
		loadMural();
	}

	void closeStore() {
		try {
			if (store != null) {
				store.closeRecordStore();
				store = null;
			}
		} catch (Exception rse) {
			rse.printStackTrace();
		}
	}

	synchronized int writeRecord(byte[] b, byte id) {
		int ret = 0;
		try {
			// setRecord replaces an existing record, so the slot's record must already have been
			// added.
			store.setRecord(id + 1, b, 0, b.length);
		} catch (RecordStoreException rse) {
			ret = 1;
		}
		return ret;
	}

	synchronized boolean addRecord(byte[] b, byte id) {
		try {
			store.addRecord(b, 0, b.length);
		} catch (Exception rse) {
			rse.printStackTrace();
			// A failed add moves the game to state 80.
			screen.setGameState((byte) 80);
			return false;
		}
		return true;
	}

	synchronized byte[] readRecord(byte id) {
		byte[] ret = null;
		if (GameCanvas.checkIntegrityB()) {
			return null;
		}
		try {
			ret = store.getRecord(id + 1);
		} catch (Exception rse) {
			ret = null;
		}
		return ret;
	}

	void createStore() {
		// Adds only the records missing from the current count; a store with 4 records gets slots
		// 4 to 9. Counts of 10 or 11 add nothing.
		int startIdx = getRecordCount();
		if (startIdx < 12) {
			for (int i = startIdx; i < recordSizes.length; i++) {
				addRecord(new byte[recordSizes[i]], (byte) i);
			}
		}
		// Slots 0 to 4 and 9 are cleared to zeros; slots 5 to 8 keep their contents.
		writeRecord(new byte[2], (byte) 0);
		writeRecord(new byte[2], (byte) 1);
		writeRecord(new byte[95], (byte) 2);
		writeRecord(new byte[96], (byte) 3);
		writeRecord(new byte[12], (byte) 4);
		writeRecord(new byte[1876], (byte) 9);
		GameCanvas.titleImages = null;
		System.gc();
		screen.reset();
		GameCanvas.savedGameMark = 0;
		initialized = true;
	}

	int getFreeSize() {
		int ret = 0;
		try {
			// Returns the available bytes, or 0 when the store is not open.
			ret = store.getSizeAvailable();
		} catch (RecordStoreNotOpenException rsnoe) {
			rsnoe.printStackTrace();
		}
		return ret;
	}

}
