/**
 * Tunable values. loadPnData overwrites R, S, P, W, C, Y, A and T from a resource and restores the
 * H and N defaults.
 */
public class PnConfig {

	// ==========================================================================
	// 静态字段
	// ==========================================================================
	static int pnTotal = 1440;
	static int pnLimit = 99000;
	static int pnUnit = 1000;
	static int pnStep = 1000;
	static int pnBaseA = -4;
	static int pnBaseB = -4;
	static int pnOffsetM = -10;
	static int pnCountD = 5;
	static int pnOffsetO = -33;
	static int pnCountK = 3;
	static int pnRateI = 100;
	static int pnOffsetE = -120;
	static int pnOffsetV = -700;
	static int pnOffsetG = -10;
	static int pnRateL = 100;
	static int pnLimitF = 200;
	static int pnLimitU = 500;
	static int pnValueR = 79;
	static int pnValueS = -100;
	static int pnValueP = 500;
	static int pnValueW = 1440;
	static int pnValueC = 144;
	static int pnValueY = 1000;
	static int pnValueA = 23;
	static int pnValueT = 8;
	static int pnOffsetH = -2880;
	static int pnOffsetN = -3000;

	// ==========================================================================
	// 从 /txt 资源加载平台配置
	// ==========================================================================
	static void loadPnData(byte index) {
		int[] values = new int[10];
		// The path is built from the index, e.g. index 3 reads "/txt/feel_pn_data_3". Ten ints are
		// read, but only the first eight are used.
		GameCanvas.textLoader.loadInts(values, new StringBuffer().append("/txt/feel_pn_data_").append(index).toString());
		pnValueR = values[0];
		pnValueS = values[1];
		pnValueP = values[2];
		pnValueW = values[3];
		pnValueC = values[4];
		pnValueY = values[5];
		pnValueA = values[6];
		pnValueT = values[7];
		// H and N are reset to their defaults on every load, not read from the file.
		pnOffsetH = -2880;
		pnOffsetN = -3000;
	}

	// ==========================================================================
	// 统计计数累加
	// ==========================================================================
	static void applyBonusA() {
		// Only a positive fullness adds to the first counter.
		if (GameCanvas.fullness <= 0)
			return;
		if (GameCanvas.fullness > 0) {
			GameCanvas.careTotals[0] += GameCanvas.fullness;
		}
	}

	static void addScoreTenth(int i) {
		if (i == 0)
			return;
		// Integer division truncates toward zero: 25 adds 2, and -15 adds -1.
		GameCanvas.careTotals[1] += i / 10;
	}

	static void addTrackedBonus() {
		GameCanvas.careTotals[2] += GameCanvas.digestedFood;
	}

	static void addCdBonus() {
		GameCanvas.careTotals[3] += NumberUtil.safeDivide(GameCanvas.dirt, 10);
	}

	static void addBonusIfMode() {
		// Adds 10 only when condition is 1.
		if (GameCanvas.condition == 1) {
			GameCanvas.careTotals[4] += 10;
		}
	}

	static void incrementCounterFive() {
		GameCanvas.careTotals[5]++;
	}

	static void incrementCounterSix() {
		GameCanvas.careTotals[6]++;
	}

}
