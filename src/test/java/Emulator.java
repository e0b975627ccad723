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

    /** Starts Feel, brings it to the room and keeps the pet awake whatever the hour. */
    static Feel awakeInRoom() throws Exception {
        Feel feel = start();
        toRoom(feel);
        frame();                // the room's entry, which may put the pet to sleep, is done
        GameCanvas.sleepCheckDelay = Integer.MAX_VALUE;
        GameCanvas.actionType = 0;
        return feel;
    }

    /** The key straight to the canvas (MicroEmulator's queue may deliver it late), then waits until a frame took it. */
    static void send(Feel feel, int key) throws InterruptedException {
        feel.screen.keyPressed(key);
        waitFor(() -> GameCanvas.pendingKey == 0, 5000, "key " + key);
    }

    /** Sends the key and waits for the state. */
    static void go(Feel feel, int key, int state) throws InterruptedException {
        send(feel, key);
        await(state, 5000);
    }

    /** Presses the key after a frame boundary: a key that comes while a frame still handles the last one is dropped with it. */
    static void keyAfterFrame(Feel feel, int code) throws InterruptedException {
        frame();
        key(feel, code);
    }

    /** Waits until the next frame has stepped the animation tick. */
    static void frame() throws InterruptedException {
        final int tick = GameCanvas.animTick;
        waitFor(() -> GameCanvas.animTick != tick, 5000, "a frame");
    }

    /** A new pet's game, from the room through the main menu (select) to the etc menu (7). */
    static Feel inEtcMenu() throws Exception {
        Feel feel = start();
        toRoom(feel);
        keyAfterFrame(feel, -5);
        await(11, 5000);
        keyAfterFrame(feel, 55);
        await(26, 5000);
        return feel;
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

    /** Waits until the game reaches the sub-state, or fails after the timeout. */
    static void awaitSub(int sub, long millis) throws InterruptedException {
        waitFor(() -> GameCanvas.subState == sub, millis, "sub-state " + sub);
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

    /** A field read by reflection: the object's, or a static one when the object is its class. */
    static Object field(Object o, String name) throws Exception {
        boolean statics = o instanceof Class;
        java.lang.reflect.Field f = (statics ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(statics ? null : o);
    }

    /** A numeric field read by reflection, as an int. */
    static int intField(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }
}
