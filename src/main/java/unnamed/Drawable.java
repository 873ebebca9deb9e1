package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something the battle draws in order of layer, then y.
 */
public abstract class Drawable
{
  /**
   * Within one layer y orders drawing; BattleUnit sets it from its battle position.
   */
  public int layer;
  public int y;

  public abstract void draw(Graphics g);
}
