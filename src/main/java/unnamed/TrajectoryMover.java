package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A mover that travels in a straight line from path.start to path.end.
 */
public final class TrajectoryMover extends Mover
{
  private Segment path = new Segment();

  // linear interpolation along the path over the mover's frame range
  public final Point positionAt(int time)
  {
    int dx = this.path.end.x - this.path.start.x;
    int dy = this.path.end.y - this.path.start.y;
    int duration = this.frames.last - this.frames.first;
    int elapsed = time - this.frames.first;
    return new Point(this.path.start.x + elapsed * dx / duration, this.path.start.y + elapsed * dy / duration);
  }

  public final void read(DataInputStream in, Context context)
    throws IOException
  {
    // The path is read after the base fields, so the stream must hold them in that order.
    super.read(in, context);
    this.path.read(in);
    // The file's points are relative to the spot the effect plays at.
    this.path.start.x += context.x;
    this.path.start.y += context.y;
    this.path.end.x += context.x;
    this.path.end.y += context.y;
  }
}
