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

  public void read(DataInputStream in) throws IOException
  {
  }
}
