package unnamed;

/**
 * What a mover reads with: the spot the effect plays at, which its points are relative to.
 */
public final class Context
{
  public int x;
  public int y;

  /**
   * Floater passes the effect's own x, y.
   */
  public Context(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
