/**
 * Tunable values. loadPnData overwrites pnValueR through pnWakeHour from a resource and restores
 * the pnFullnessMin and pnHappinessMin defaults.
 */
public class PnConfig {

	// ==========================================================================
	// 静态字段
	// ==========================================================================
	static int pnMinutesPerDay = 1440;
	/**
	 * These defaults hold until loadPnData replaces the eight values from pnValueR to pnWakeHour.
	 * Nothing in this class changes the others.
	 */
	static int pnGrowthMax = 99000;
	static int pnFullnessFull = 1000;
	static int pnHappinessFull = 1000;
	static int pnFullnessPerMinute = -4;
	static int pnHappinessPerMinute = -4;
	static int pnDroppingHappiness = -10;
	static int pnCleanHappiness = 5;
	static int pnDirtHappiness = -33;
	static int pnCountK = 3;
	static int pnBathHappiness = 100;
	static int pnHappinessSick = -120;
	static int pnScoldHappiness = -700;
	static int pnWakeHappiness = -10;
	static int pnFlowerCoins = 100;
	static int pnMazeHappiness = 200;
	static int pnMuralHappiness = 500;
	/**
	 * Loaded array indices 0 to 7 map onto pnValueR through pnWakeHour in declaration order.
	 */
	static int pnValueR = 79;
	static int pnPlayFullness = -100;
	static int pnFoodPerDropping = 500;
	static int pnDirtRange = 1440;
	static int pnDirtPerPlay = 144;
	static int pnHappinessSpoiled = 1000;
	static int pnSleepHour = 23;
	static int pnWakeHour = 8;
	static int pnFullnessMin = -2880;
	static int pnHappinessMin = -3000;

	// ==========================================================================
	// 从 /txt 资源加载平台配置
	// ==========================================================================
	static void loadPnData(byte index) {
		// Ten ints are read, but only the first eight are used.
		int[] values = new int[10];
		// The resource name is /txt/feel_pn_data_ followed by the decimal index; index 2 reads
		// /txt/feel_pn_data_2.
		GameCanvas.textLoader.loadInts(values, new StringBuffer().append("/txt/feel_pn_data_").append(index).toString());
		pnValueR = values[0];
		pnPlayFullness = values[1];
		pnFoodPerDropping = values[2];
		pnDirtRange = values[3];
		pnDirtPerPlay = values[4];
		pnHappinessSpoiled = values[5];
		pnSleepHour = values[6];
		pnWakeHour = values[7];
		// The two minimums are reset to their defaults on every load, not read from the file.
		pnFullnessMin = -2880;
		pnHappinessMin = -3000;
	}

	// ==========================================================================
	// 统计计数累加
	// ==========================================================================
	static void addFullnessTotal() {
		// Only a positive fullness adds to the first counter.
		if (GameCanvas.fullness <= 0)
			return;
		if (GameCanvas.fullness > 0) {
			GameCanvas.careTotals[0] += GameCanvas.fullness;
		}
	}

	/**
	 * The reward counts in tenths, truncated toward zero: 25 adds 2 and -15 adds -1.
	 */
	static void addRewardTotal(int reward) {
		if (reward == 0)
			return;
		GameCanvas.careTotals[1] += reward / 10;
	}

	static void addFoodTotal() {
		// Adds digestedFood with no check, so zero or negative values also change the total.
		GameCanvas.careTotals[2] += GameCanvas.digestedFood;
	}

	static void addDirtTotal() {
		// Dirt counts in tenths; dirt 144 adds 14.
		GameCanvas.careTotals[3] += NumberUtil.safeDivide(GameCanvas.dirt, 10);
	}

	static void addSickTotal() {
		// Adds 10 only when condition is 1.
		if (GameCanvas.condition == 1) {
			GameCanvas.careTotals[4] += 10;
		}
	}

	static void countScolding() {
		// Slots 5 and 6 are plain event counters; saveMainRecord persists careTotals[0] through
		// careTotals[8].
		GameCanvas.careTotals[5]++;
	}

	static void countWaking() {
		GameCanvas.careTotals[6]++;
	}

}
