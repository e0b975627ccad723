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

    /** Presses and releases one key on the current display. */
    static void key(Feel feel, int code) {
        MIDletBridge.getMIDletAccess(feel).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(feel).getDisplayAccess().keyReleased(code);
    }

    /** Waits until the game reaches the state, or fails after the timeout. */
    static void await(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameCanvas.gameState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + GameCanvas.gameState + ", expected " + state);
            }
            Thread.sleep(20);
        }
    }
}
