package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Moves an effect over a range of frames.
 */
public abstract class Mover
{
  public Range frames = new Range();

  public static final class Range
  {
    public int first;
    public int last;
  }

  public abstract Point positionAt(int time);

  public void read(DataInputStream in, Context context) throws IOException
  {
  }

  public boolean isDone() { return false; }

  public boolean isExpired() { return false; }

  public void stop() {}
}
