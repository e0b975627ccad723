import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator's headless set-up, once per JVM, and the MIDlet Feel started on it. */
final class Emulator {
    private static boolean ready;

    static synchronized void init() throws java.io.IOException {
        if (ready) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent dc = new NoUiDisplayComponent();
            private final InputMethod im = new J2SEInputMethod();
            private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            private final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(ctx);
        MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        rms.init(emulator);
        emulator.setRecordStoreManager(rms);
        DeviceFactory.setDevice(DeviceImpl.create(ctx, Emulator.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        ready = true;
    }

    /** Starts the MIDlet Feel as the phone does and waits for the title (state 2). */
    static Feel start() throws Exception {
        init();
        Feel feel = new Feel();
        MIDletBridge.setCurrentMIDlet(feel);
        feel.startApp();
        await(2, 120000);
        return feel;
    }

    /** From the title of a first start: the notice, the calibration, the arrival and the hatching. */
    static void toRoom(Feel feel) throws InterruptedException {
        press(feel, -5, 2);
        press(feel, -5, 5);
        await(10, 120000);
    }

    /** Presses the key while the game stays in the state (a key that lands while a frame is
     *  loading can be dropped). */
    static void press(Feel feel, int code, int from) throws InterruptedException {
        for (int i = 0; i < 20 && GameCanvas.gameState == from; i++) {
            key(feel, code);
            Thread.sleep(1500);
        }
    }

    /** Presses and releases one key on the current display. */
    static void key(Feel feel, int code) {
        MIDletBridge.getMIDletAccess(feel).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(feel).getDisplayAccess().keyReleased(code);
    }

    /** Waits until the game reaches the state, or fails after the timeout. */
    static void await(final int state, long millis) throws InterruptedException {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return GameCanvas.gameState == state; }
        }, millis, "state " + state);
    }

    /** Waits until the condition holds, or fails after the timeout. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition, long millis, String what)
            throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("waited for " + what + "; state " + GameCanvas.gameState);
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
