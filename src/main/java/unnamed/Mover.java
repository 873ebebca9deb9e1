package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Moves an effect over a range of frames. It is done on its last frame (for one update) and
 * expired after it.
 */
public abstract class Mover
{
  public Range frames = new Range();
  /** The frame shown now, from frames.first to frames.last + 1. */
  public int time;

  public static final class Range
  {
    public int first;
    public int last;
  }

  public abstract Point positionAt(int time);

  /** The frame range, two shorts. */
  public void read(DataInputStream in, Context context) throws IOException
  {
    this.frames.first = in.readShort();
    this.frames.last = in.readShort();
    // readShort is signed, so frames may be negative.
    this.time = this.frames.first;
  }

  /** One frame on. */
  public void step()
  {
    // time stops at last + 1, so it never passes the expired frame.
    if (this.time <= this.frames.last) {
      this.time++;
    }
  }

  /**
   * For frames 3 to 5, it is done at 5 and expired at 6.
   */
  public boolean isDone() { return this.time == this.frames.last; }

  public boolean isExpired() { return this.time > this.frames.last; }

  public void stop() { this.time = this.frames.last + 1; }
}
