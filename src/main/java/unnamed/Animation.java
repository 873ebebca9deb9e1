package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image strip. The file holds "image,frameWidth,frameHeight" on its first
 * line and then one line per action listing its frame numbers.
 */
public final class Animation
{
  private Image strip;
  private int frameWidth;
  private int frameHeight;
  private int[][] actions;
  private int action = -1;
  private int loops;
  private int frame;

  public Animation(String path)
  {
    String[][] rows = Game.readTable(path);
    // Frames sit side by side in the strip, frame n starting at x = n * frameWidth.
    this.strip = ImageUtil.loadImage(rows[0][0]);
    this.frameWidth = Integer.parseInt(rows[0][1]);
    this.frameHeight = Integer.parseInt(rows[0][2]);
    this.actions = new int[rows.length - 1][];
    for (int i = 1; i < rows.length; i++) {
      this.actions[i - 1] = new int[rows[i].length];
      for (int j = 0; j < rows[i].length; j++) {
        this.actions[i - 1][j] = Integer.parseInt(rows[i][j]);
      }
    }
  }

  /** A new animation; the one it replaces is disposed. */
  public Animation(Animation previous, String path)
  {
    this(path);
    if (previous != null) {
      previous.dispose();
    }
  }

  /** Plays an action loops times (-1 for ever); the action already playing goes on. */
  public void setAction(int action, int loops)
  {
    // Asking again for the playing action changes nothing, so it never restarts mid-play.
    if (action != this.action) {
      this.action = action;
      this.loops = loops;
      this.frame = 0;
    }
  }

  /** Draws the current frame centred on x, y, and steps to the next. */
  public void draw(Graphics g, int x, int y)
  {
    if (this.strip == null || this.action < 0) {
      return;
    }
    int[] frames = this.actions[this.action];
    int n = frames[this.frame];
    ImageUtil.drawRegion(g, this.strip, n * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
    // With loops 2 the frames run three times and then stay on the last one; -1 never counts down.
    if (this.frame + 1 < frames.length) {
      this.frame++;
    } else if (this.loops != 0) {
      this.frame = 0;
      if (this.loops > 0) {
        this.loops--;
      }
    }
  }

  public void dispose()
  {
    // After this, draw shows nothing.
    this.strip = null;
  }
}
