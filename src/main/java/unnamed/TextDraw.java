package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Outlined text styles. align 0 puts x at the left edge, 1 centres the text on x; y is the top.
 */
public final class TextDraw
{
  public static void drawText(Graphics g, String text, int x, int y, int align, int style)
  {
    draw(g, text, x, y, align, 0xFFFFFF);
  }

  public static void drawLabel(Graphics g, String text, int x, int y, int align, int style)
  {
    draw(g, text, x, y, align, 0xFFE503);
  }

  public static void drawCenteredText(Graphics g, String text, int x, int y, int align, int style)
  {
    draw(g, text, x, y, align, 0xFFFFFF);
  }

  /**
   * A title tab hanging from the top edge at x; y is the tab's top, above the screen, so only its
   * lower part shows.
   */
  public static void drawTitle(Graphics g, String text, int x, int y, int align, int style)
  {
    // Six pixels of margin each side. A 40-pixel text makes a 52-wide tab, with the text centred
    // at x + 26.
    int w = Game.font.stringWidth(text) + 12;
    DrawUtil.drawBar(g, x, y, w, 35 + Game.fontHeight);
    // The text's top sits 33 below y, which leaves 2 pixels of tab beneath it.
    draw(g, text, x + w / 2, y + 33, 1, 0xFFFFFF);
  }

  private static void draw(Graphics g, String text, int x, int y, int align, int color)
  {
    // Any align other than 1 is drawn from the left edge.
    int anchor = align == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
    g.setFont(Game.font);
    g.setColor(0x301000);
    // Four dark copies, each one pixel off, form the outline. The coloured copy must be drawn last
    // so it sits on top.
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }
}
