/*
 * Runs a speed calibration phase. reset arms stateTimer at 10. Each update adds the time since the
 * previous call to totalTime and frameCount, then runs a fixed busy loop of counter steps. When
 * stateTimer reaches 0, update marks speedCalibrated, saves record 0 and enters the game.
 * drawStatus repaints a labelled status bar.
 */
import javax.microedition.lcdui.Graphics;

public class GameTimer {

	// ==========================================================================
	// 实例字段
	// ==========================================================================
	GameCanvas screen;
	long counter;
	long totalTime;
	long startTime;
	long frameCount;

	GameTimer(GameCanvas gameCanvas) {
		screen = gameCanvas;
		GameCanvas.loadProgress = GameCanvas.centerX - 35;
		GameCanvas.keyStep = 2;
	}
	
	private void runSteps() {
		// 1000 iterations of two steps give 2000 stepCounter calls per update; counter stays
		// within 0 to 3 because of the modulo.
		for (int i = 1000; i < 2000; i++) {
			stepCounter();
			stepCounter();
		}
	}

	private void stepCounter() {
		counter = counter + 1;
		counter = counter * 3 / 2;
		counter %= 4;
	}

	void update() {
		long current = 0;
		// startTime is 0 after reset, so the first update only records a start time, and elapsed
		// time accumulates from the second call.
		if (startTime > 0) {
			current = GameCanvas.nowMillis();
			totalTime = totalTime + current - startTime;
			frameCount += 1;
		}
		current = GameCanvas.nowMillis();
		startTime = current;
		switch (GameCanvas.subState) {
		default:
			// Counting down from 10, ten updates run the busy loop and the eleventh saves and
			// enters the game. The decrement afterwards leaves stateTimer at -1.
			if (GameCanvas.stateTimer == 0) {
				GameCanvas.speedCalibrated = 1;
				GameCanvas.saveManager.saveFirstRecord();
				screen.enterGame();
			} else {
				runSteps();
			}
			GameCanvas.stateTimer--;
			break;
		}
	}

	void reset() {
		GameCanvas.stateTimer = 10;
		startTime = 0;
		totalTime = 0;
		GameCanvas.subState = 0;
		GameCanvas.initialized = false;
	}

	void drawStatus(Graphics gfx) {
		GfxUtil.resetBounds();
		GfxUtil.setFullClip(gfx);
		GameCanvas.initialized = false;
		GameCanvas.statusText = "自动调速";
		GfxUtil.drawAnimatedBar(gfx);
	}
}
