package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A straight line between two points.
 */
public final class Segment
{
  public Point start = new Point(0, 0);
  public Point end = new Point(0, 0);

  /** Four shorts: start x, y, end x, y. */
  public void read(DataInputStream in) throws IOException
  {
    // Java evaluates arguments left to right, so the first short read is x and the second is y.
    this.start = new Point(in.readShort(), in.readShort());
    this.end = new Point(in.readShort(), in.readShort());
  }
}
