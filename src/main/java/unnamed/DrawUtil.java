package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel styles drawn with Graphics primitives, digits, and region drawing. An instance ends the
 * battle it is handed (screen): back to the map, or to the game-over page.
 */
public final class DrawUtil
{
  private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public BattleScreen screen;

  /** The battle is over: it is released and the map comes back. */
  public void endBattle()
  {
    // Back to the map.
    Game2.instance.switchScreen(2, -1);
  }

  /** The party fell: the map is released and the main menu shows the game over page. */
  public void showGameOver()
  {
    // The map is released before the menu shows the page set by state 14.
    Game2.instance.scene.release();
    MainMenu.state = 14;
    Game2.instance.switchScreen(1, -1);
  }

  public static Image loadImage(String path)
  {
    return ImageUtil.loadImage(path);
  }

  /** A filled box with a border of another colour. */
  private static void box(Graphics g, int x, int y, int w, int h, int border, int fill)
  {
    // The border colour fills the whole rect and the fill covers it 2 px in on each side, so w and
    // h need to be 4 or more.
    g.setColor(border);
    g.fillRect(x, y, w, h);
    g.setColor(fill);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
  }

  public static void drawFrame(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x3A1E08, 0x7A4A1A); }

  public static void drawWindow(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x3A1E08, 0x7A4A1A); }

  public static void drawBorder(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x3A1E08, 0x8E5B26); }

  public static void drawPanel(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0xD68802, 0xF3E2B8); }

  public static void drawInset(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x482204, 0x6B3E14); }

  public static void drawBox(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0xD68802, 0x5C3410); }

  public static void drawBar(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x482204, 0xB06A12); }

  public static void drawSlot(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x482204, 0xF8ECC8); }

  public static void drawPlate(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x482204, 0xC98A3C); }

  public static void drawCell(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x482204, 0x8E5B26); }

  public static void drawStrip(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x301000, 0x5C3410); }

  public static void drawEdge(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x301000, 0x5C3410); }

  public static void drawTabActive(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0xFFE503, 0xD68802); }

  public static void drawScrollArea(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x301000, 0x5C3410); }

  public static void drawCursorBox(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x301000, 0xFFF6DC); }

  public static void drawDialogFrame(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0xFFE503, 0x3A1E08); }

  public static void drawShadow(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x000000, 0x3A1E08); }

  public static void drawDialogBox(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x000000, 0x3A1E08); }

  public static void drawCard(Graphics g, int x, int y, int w, int h) { box(g, x, y, w, h, 0x482204, 0xE8D3A0); }

  /** A scroll bar beside a list: its thumb shows which of total rows are visible from first. */
  public static void drawScrollBox(Graphics g, int x, int y, int w, int h, int total, int visible, int first)
  {
    box(g, x, y, w, h, 0x482204, 0xE8D3A0);
    g.setColor(0xB06A12);
    // Total must be above zero. With h 104, total 20, visible 5 and first 10, the thumb starts 50
    // px in and is 25 px high.
    g.fillRect(x + 2, y + 2 + (h - 4) * first / total, w - 4, (h - 4) * visible / total);
  }

  /** A frame at rect = {dx, dy, w, h} from x, y. */
  public static void drawFrameRect(Graphics g, int x, int y, int[] rect)
  {
    box(g, x + rect[0], y + rect[1], rect[2], rect[3], 0x482204, 0xF3E2B8);
  }

  /** value, or value/max when max is not -1, in the game font. */
  public static void drawNumber(Graphics g, int x, int y, int value, int max)
  {
    g.setFont(Game.font);
    g.setColor(0xFFFFFF);
    // -1 for max shows the value alone.
    g.drawString(max == -1 ? "" + value : value + "/" + max, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /** value, or value/max when max is not -1, in small digits. */
  public static void drawValue(Graphics g, int x, int y, int value, int max)
  {
    g.setFont(SMALL);
    g.setColor(0xFFFFFF);
    g.drawString(max == -1 ? "" + value : value + "/" + max, x, y, Graphics.TOP | Graphics.LEFT);
    // The game font is restored, so the caller goes on drawing in it.
    g.setFont(Game.font);
  }

  public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor)
  {
    ImageUtil.drawRegion(g, img, sx, sy, w, h, 0, x, y, anchor);
  }

  public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
  {
    ImageUtil.drawRegion(g, img, sx, sy, w, h, transform, x, y, anchor);
  }
}
