package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plain text in the colour already set.
 */
public final class TextRenderer
{
  public static void drawText(Graphics g, String text, int x, int y, int anchor)
  {
    // Sets only the font; the colour is whatever the caller set last.
    g.setFont(Game.font);
    g.drawString(text, x, y, anchor);
  }
}
