package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/**
 * Starts the real MIDlet in the emulator, in this JVM, and plays it with keys and taps.
 */
final class Phone
{
  /**
   * These are the emulator's key codes for the arrows, fire and the soft keys.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  /** Starts the game (once per JVM, with no saves: the phone keeps its store in a new home) and waits for the title. */
  static void start()
  {
    // The MIDlet is launched only once per JVM. Later calls just wait for a screen.
    if (Game2.instance == null) {
      try {
        // A new home directory keeps record stores of earlier runs from being read as saves.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
      } catch (java.io.IOException e) {
        throw new RuntimeException(e);
      }
      // The 320 by 240 size is the one the menu pixel checks paint at.
      Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "320", "240", "cat.platform.j2me.MainLet" });
    }
    waitUntil(() -> Game2.instance != null && Game2.instance.currentScreen != null);
  }

  /** Starts the game and answers the title without music: the main menu is up. */
  static void toMainMenu()
  {
    start();
    press(RIGHT_SOFT);
    waitUntil(() -> MainMenu.state == 2);
  }

  /** A key press, then the frames it takes to act. */
  static void press(int key)
  {
    Game.pressKey(key);
    // A count of zero means the game has taken the key. The rest below lets that frame finish.
    waitUntil(() -> Game.pendingKeys == 0);
    rested();
  }

  /** A tap, and the frame that acts on it. */
  static void tap(int x, int y)
  {
    Game2.instance.pointerPressed(x, y);
    // Pressing key 0 reuses the same waits for the frame after the tap.
    press(0);
  }

  /** Waits until the game thread rests between two frames (or has ended). */
  static void rested()
  {
    Thread game = null;
    // The game thread is found by a Game2.run frame on its stack, anew on each call.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      for (StackTraceElement e : t.getStackTrace()) {
        if (e.getClassName().equals("unnamed.Game2") && e.getMethodName().equals("run")) {
          game = t;
        }
      }
    }
    Thread thread = game;
    waitUntil(() -> {
      StackTraceElement[] s = thread == null ? null : thread.getStackTrace();
      // The thread rests when its top frame is a sleep called straight from run. A missing or
      // ended thread counts as rested, so waits after an exit do not time out.
      return thread == null || !thread.isAlive() || s.length > 1 && s[0].getMethodName().startsWith("sleep") && s[1].getMethodName().equals("run");
    });
  }

  static void frames(int n)
  {
    try {
      // This sleeps n frames plus a 50 ms margin.
      Thread.sleep((long) (Game2.frameDelay + Game2.frameLimit) * n + 50);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void waitUntil(BooleanSupplier condition)
  {
    // After 20 seconds a hang becomes a test failure instead of a stuck run.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Whether the MIDlet has ended. */
  static boolean exited()
  {
    return MIDletBridge.getMIDletContext(MainLet.instance) == null;
  }

  /** A field of the game that no player sees, read and set as the tests need. */
  static Object get(Object o, String name)
  {
    try {
      java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static void set(Object o, String name, Object value)
  {
    try {
      java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      f.set(o, value);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
