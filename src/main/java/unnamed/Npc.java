package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero or a person on the map, at pixel x, y, facing one of four directions. Its sprite
 * "/npc<id>.png" holds one frame per direction.
 */
public final class Npc extends Widget
{
  /**
   * These values index DX, DY and the sprite's frame columns, and the XOR pairing depends on this
   * order.
   */
  public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;
  /** The step of each direction in tiles. */
  static final int[] DX = { 0, 0, -1, 1 };
  /**
   * Up is -1 because y grows downward.
   */
  static final int[] DY = { -1, 1, 0, 0 };
  /** Whether it stepped to another tile this frame. */
  public boolean moved;
  public int direction;
  private Image image;

  public Npc(int id)
  {
    this.id = id;
    this.width = Level.tileSize;
    this.height = Level.tileSize;
    this.image = ImageUtil.loadImage("/npc" + id + ".png");
    reset();
  }

  /** Whether the other stands on the tile in front of this one. */
  public boolean isFacing(Npc other)
  {
    // Compared in pixels, so both must stand on tile corners.
    return other.x == this.x + DX[this.direction] * Level.tileSize && other.y == this.y + DY[this.direction] * Level.tileSize;
  }

  public boolean isFacingTile(int tileX, int tileY)
  {
    return this.x / Level.tileSize + DX[this.direction] == tileX && this.y / Level.tileSize + DY[this.direction] == tileY;
  }

  public void setDirection(int direction) { this.direction = direction; }

  /** Up and down, left and right are pairs: 0 and 1, 2 and 3. */
  public int getOppositeDirection() { return this.direction ^ 1; }

  /** Standing, facing down. */
  public void reset()
  {
    this.direction = DOWN;
    this.moved = false;
  }

  /** A new frame: the step of the last one is over. */
  public void tick()
  {
    this.moved = false;
  }

  public void paint(Graphics g, int x, int y)
  {
    if (this.visible) {
      // The frame column is direction times width; for example, LEFT starts at x 32 in a 16-pixel
      // sprite.
      ImageUtil.drawRegion(g, this.image, this.direction * this.width, 0, this.width, this.height, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
