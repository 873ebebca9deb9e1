package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hero or a person on the map, at pixel x, y, facing one of four directions.
 */
public final class Npc extends Widget
{
  public boolean moved;
  public int direction;

  public boolean isFacing(Npc other) { return false; }

  public boolean isFacingTile(int tileX, int tileY) { return false; }

  public void setDirection(int direction) { this.direction = direction; }

  public int getOppositeDirection() { return this.direction; }

  public void reset() {}

  public void tick() {}

  public void paint(Graphics g, int x, int y) {}
}
