package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A battle effect: kind 0 a named animation played by its mover, 1 a floating number (negative
 * red, positive green), 4 a status icon. Kinds 1 and 4 finish by themselves after a few frames.
 */
public final class Floater extends Drawable
{
  private static final int NUMBER_FRAMES = 12;
  private static final int ICON_FRAMES = 8;

  public int kind;
  public boolean finished;
  public Mover mover;
  private int value;
  private int x;
  private int index;
  private int age;
  private int offsetX;
  private int offsetY;
  private Image image;
  private int frameWidth;
  private int frameHeight;

  /**
   * An effect file holds the image strip's path (UTF), its frame width and height (shorts), then
   * the mover: its first and last frame and its path's start and end points (shorts, relative to
   * x, y).
   */
  public Floater(int kind, int value, int x, int y, int index, String animName)
  {
    this.kind = kind;
    this.value = value;
    this.x = x;
    this.y = y;
    this.index = index;
    if (kind == 0) {
      try {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(AssetLoader.data(animName)));
        this.image = AssetLoader.image(in.readUTF());
        // Both shorts are read after the path, in this order, before the mover's data.
        this.frameWidth = in.readShort();
        this.frameHeight = in.readShort();
        this.mover = new TrajectoryMover();
        this.mover.read(in, new Context(x, y));
      } catch (IOException e) {
        // A bad file stops the caller, naming the effect.
        throw new RuntimeException("bad effect " + animName);
      }
    } else if (kind == 4) {
      this.image = AssetLoader.image("/skills_ico.png");
    }
  }

  public void update()
  {
    // Kind 0 never sets finished; it stops drawing once its mover expires.
    if (this.kind == 0) {
      this.mover.step();
      return;
    }
    this.age++;
    if (this.age >= (this.kind == 1 ? NUMBER_FRAMES : ICON_FRAMES)) {
      this.finished = true;
    }
  }

  /** Moves the drawing by dx, dy pixels. */
  public void setOffset(int dx, int dy)
  {
    // Replaces any earlier offset.
    this.offsetX = dx;
    this.offsetY = dy;
  }

  public void draw(Graphics g)
  {
    if (this.kind == 0) {
      if (this.mover.isExpired()) {
        return;
      }
      Point p = this.mover.positionAt(this.mover.time);
      // A strip 240 px wide with 40 px frames has 6 frames; at time first + 7 frame 1 shows.
      int frame = (this.mover.time - this.mover.frames.first) % (this.image.getWidth() / this.frameWidth);
      // Raised by half a frame, so with VCENTER the frame's bottom sits at the mover's point.
      ImageUtil.drawRegion(g, this.image, frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0,
          p.x + this.offsetX, p.y - this.frameHeight / 2 + this.offsetY, Graphics.HCENTER | Graphics.VCENTER);
    } else if (this.kind == 1) {
      // Digits of 7 pixels from the slanted-digit strips, rising as the number ages.
      Image digits = BattleScreen.xieshuziImages[this.value < 0 ? 0 : 1];
      String text = String.valueOf(Math.abs(this.value));
      // 3 digits span 21 px, so the text starts 10 px left of x.
      int left = this.x - text.length() * 7 / 2;
      for (int i = 0; i < text.length(); i++) {
        // Starts 50 px above y and rises 2 px per frame, 72 px above at the last frame.
        ImageUtil.drawRegion(g, digits, (text.charAt(i) - '0') * 7, 0, 7, digits.getHeight(), 0, left + i * 7, this.y - 50 - this.age * 2, 0);
      }
    } else {
      // Icon index i is the 16 px square at x = 16 * i of the skill icon strip.
      ImageUtil.drawRegion(g, this.image, this.index * 16, 0, 16, 16, 0, this.x, this.y - 40, Graphics.HCENTER | Graphics.TOP);
    }
  }
}
