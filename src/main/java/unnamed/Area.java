package unnamed;

/**
 * A rectangle of the map in pixels.
 */
public final class Area
{
  public int x;
  public int y;
  public int width;
  public int height;

  public boolean contains(int px, int py)
  {
    // Left and top edges are inside, right and bottom are not: x + width is already outside.
    return px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
  }
}
