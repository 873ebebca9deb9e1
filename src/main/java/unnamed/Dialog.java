package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The message box over the current screen ('|' breaks a line); while it is up Game2 updates the
 * box instead of the screen, and a key closes it. Also the game's flow: saving, loading and
 * opening a map.
 */
public final class Dialog
{
  private static final int WIDTH = 220;
  private static String[] lines;

  public static void show(String message, boolean wait)
  {
    Vector all = new Vector();
    String[] parts = ImageUtil.split(message, "|");
    for (int i = 0; i < parts.length; i++) {
      String[] wrapped = ImageUtil.wrapText(Game.font, parts[i], WIDTH - 20);
      for (int j = 0; j < wrapped.length; j++) {
        all.addElement(wrapped[j]);
      }
    }
    String[] result = new String[all.size()];
    all.copyInto(result);
    lines = result;
  }

  public static boolean isOpen()
  {
    return lines != null;
  }

  static void update()
  {
    if (Game.isConfirm() || Game.isAltConfirm() || Game.isCancel()) {
      lines = null;
      Game2.clearInput();
    }
  }

  static void paint(Graphics g)
  {
    String[] shown = lines;
    if (shown == null) {
      return;
    }
    int h = shown.length * Game.fontHeight + 20;
    int x = (Game.screenWidth - WIDTH) / 2;
    int y = (Game.screenHeight - h) / 2;
    DrawUtil.drawBox(g, x, y, WIDTH, h);
    g.setFont(Game.font);
    g.setColor(0xFFFF00);
    for (int i = 0; i < shown.length; i++) {
      g.drawString(shown[i], Game.screenWidth / 2, y + 10 + i * Game.fontHeight, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /** Reads which save slots are used, and their names, from the phone's record store. */
  static void readSlots()
  {
  }

  public static void saveGame(Game2 game, int slot)
  {
  }

  public static void loadGame(Game2 game, int slot)
  {
  }

  /** Loads the named map and puts the hero at tile (x, y). */
  public static void open(Game2 game, String mapName, int x, int y)
  {
    game.scene.loadMap(mapName);
    game.scene.hero.setPosition(x * Level.tileSize, y * Level.tileSize);
    game.scene.start();
  }
}
