/*
 * Abstract base for on-screen elements, holding an id, position, size and visibility flag.
 * Subclasses supply reset, a per-frame tick, and paint, which receives its drawing position
 * explicitly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
  public int id;
  public int x;
  public int y;
  public int width;
  public int height;
  public boolean visible = true;

  public int getBottom() {
    return this.y + this.height;
  }

  public int getX() {
    return this.x;
  }

  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public abstract void reset();

  public abstract void tick();

  public abstract void paint(Graphics graphics, int x, int y);

  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }
}
