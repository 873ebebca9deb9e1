package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The full-screen canvas and its thread: each frame updates the current screen (or the message
 * box over it), then paints. Screens by id: 1 the main menu, 2 the map, 3 the game menu, 4 the
 * system menu, 5 the battle.
 */
public final class Game2 extends Canvas implements Runnable
{
  /**
   * Set by the constructor, so it points at the last canvas built.
   */
  public static Game2 instance;
  /** Milliseconds a frame takes at the least. */
  public static int frameDelay = 80;
  /** Milliseconds the thread rests each frame even when it is late. */
  public static int frameLimit = 10;
  private static Player player;

  public Screen currentScreen;
  public Level scene;
  public BattleScreen battle;
  public DebugLog debugLog = new DebugLog();
  private Screen[] screens;
  private boolean running = true;

  public Game2()
  {
    instance = this;
    setFullScreenMode(true);
    this.scene = new Level(this);
    // Indexed by screen id. Slot 0 is unused, and slot 5 stays null because switchScreen takes the
    // battle from this.battle.
    this.screens = new Screen[] { null, new MainMenu(this), this.scene, new MenuScreen(this), new MainMenuScreen(this), null };
    // The party and bag must exist before the first screen shows.
    Game.resetState();
    Dialog.readSlots();
    MainMenu.state = 0;
    switchScreen(1, -1);
    MenuScreen.loadDebugConfig();
    new Thread(this).start();
  }

  public void run()
  {
    while (this.running) {
      long start = System.currentTimeMillis();
      Game.nextFrame();
      // An open dialog takes all the input, and the screen under it does not update.
      if (Dialog.isOpen()) {
        Dialog.update();
      } else {
        this.currentScreen.update();
      }
      // The keys are cleared after the update, so nothing reads them again before the next
      // nextFrame.
      flush();
      // exit called during the update stops the loop here, before any paint.
      if (!this.running) {
        return;
      }
      repaint();
      serviceRepaints();
      // A frame that took 50 ms rests 30 ms. One that took 75 ms would rest 5 ms, but it rests
      // frameLimit (10 ms) instead.
      long rest = frameDelay - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(Math.max(rest, frameLimit));
      } catch (InterruptedException e) {
      }
    }
  }

  protected void paint(Graphics g)
  {
    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    g.setFont(Game.font);
    g.setColor(0);
    g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    this.currentScreen.paint(g);
    // Reset because the screen's paint may have left a narrower clip, which would cut off the
    // dialog.
    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    Dialog.paint(g);
  }

  protected void keyPressed(int keyCode)
  {
    Game.pressKey(keyCode);
  }

  protected void pointerPressed(int x, int y)
  {
    if (!Dialog.isOpen()) {
      this.currentScreen.onPointer(x, y);
    }
  }

  /**
   * Shows the screen with this id. The screen left is released, but the map, which stays loaded
   * under the menus and the battle.
   */
  public void switchScreen(int id, int arg)
  {
    // Id 5 needs this.battle to be set beforehand.
    Screen next = id == 5 ? this.battle : this.screens[id];
    // The map is never released, but onHide is still called on it.
    if (this.currentScreen != null && this.currentScreen != this.scene) {
      this.currentScreen.release();
    }
    if (this.currentScreen != null) {
      this.currentScreen.onHide();
    }
    this.currentScreen = next;
    next.onShow();
    // Stops the press that caused the switch from also acting on the new screen.
    clearInput();
  }

  /** Drops the presses already seen, so one press does not act twice. */
  public static void clearInput()
  {
    Game.keys = 0;
  }

  /** Ends every update: a press acts in one frame only. */
  public static void flush()
  {
    Game.keys = 0;
  }

  /** Starts the looping music, and sound is on. A phone without sound stays silent. */
  public void playMusic()
  {
    stopMusic();
    Game.soundOn = true;
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
      // A loop count of -1 repeats forever.
      player.setLoopCount(-1);
      player.start();
    } catch (Exception e) {
      player = null;
    }
  }

  public static void stopMusic()
  {
    Game.soundOn = false;
    if (player != null) {
      player.close();
      player = null;
    }
  }

  public void exit()
  {
    // The run loop ends after the current frame.
    this.running = false;
    stopMusic();
    MainLet.instance.notifyDestroyed();
  }
}
