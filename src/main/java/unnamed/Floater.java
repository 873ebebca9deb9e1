package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A battle effect: kind 0 a named animation, 1 a floating number, 4 a status icon.
 */
public final class Floater extends Drawable
{
  public int kind;
  public boolean finished;
  public Mover mover;

  public Floater(int kind, int value, int x, int y, int index, String animName)
  {
    this.kind = kind;
    this.y = y;
  }

  public void update() {}

  public void setOffset(int a, int b) {}

  public void draw(Graphics g) {}
}
