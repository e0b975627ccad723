/*
 * The MIDlet entry point. The first startApp creates a GameCanvas with an extra argument and calls
 * its startThread, and every later startApp goes to showGame. On its first pass, showGame builds
 * the canvas and a BobScene, makes the canvas current, starts it, and starts a worker thread whose
 * run executes the canvas main loop. pauseApp forwards hideNotify to the canvas. destroyApp saves
 * and closes the record store, and initDisplay and showGame coordinate through the static display
 * and displayReady fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Feel extends MIDlet implements Runnable {

	// ==========================================================================
	// 静态字段
	// ==========================================================================
	static Display display;

	// ==========================================================================
	// 公开字段
	// ==========================================================================
	public static int launchCount = 0;

	// ==========================================================================
	// 其他字段
	// ==========================================================================
	GameCanvas screen;
	BobScene controller;
	Thread thread;
	static byte state;
	static boolean displayReady;

	@Override
	public void startApp() {
		// launchCount is static, so only the very first startApp takes this path; later calls
		// resume through showGame.
		if (launchCount == 0) {
			// 首次启动：创建 GameCanvas 并调用其 startThread
			new GameCanvas(this, 0).startThread();
			launchCount++;
		} else {
			showGame();
		}
	}

	@Override
	public void pauseApp() {
		screen.hideNotify();
	}

	@Override
	public void destroyApp(boolean conditional) {
		if (GameCanvas.saveManager != null && GameCanvas.saveManager.store != null) {
			// The main record is saved only for game states above 1 other than 74. The store is
			// closed and sound stopped whenever the store exists.
			if (GameCanvas.gameState != 74 && GameCanvas.gameState > 1) {
				GameCanvas.saveManager.saveMainRecord();
			}
			GameCanvas.saveManager.closeStore();
			screen.soundPlayer.stop();
		}
	}

	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}

	public void startWorker() {
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		screen.mainLoop();
	}

	public void initDisplay() {
		display = Display.getDisplay(this);
		// Clearing displayReady makes the next showGame rebuild the canvas and start a new worker
		// instead of only calling showNotify.
		displayReady = false;
	}

	public void showGame() {
		if (displayReady) {
			screen.showNotify();
		} else {
			screen = new GameCanvas(this);
			new BobScene(screen);
			Feel.display.setCurrent(screen);
			screen.startup();
			// The worker runs screen.mainLoop, so screen must be assigned before the thread
			// starts.
			startWorker();
			// Once set, later showGame calls only call showNotify on the existing canvas.
			displayReady = true;
		}
	}

	public void reinitDisplay() {
		initDisplay();
	}

	public void resumeGame() {
		showGame();
	}
}
