package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading, text splitting and wrapping, region drawing and hit tests.
 */
public final class ImageUtil
{
  public static Random random = new Random();

  public static int nextRandom()
  {
    // Dropping the sign bit gives 0 to 2^31-1, so a % on the result is never negative.
    return random.nextInt() >>> 1;
  }

  /** The image at this resource path; a name without a dot is tried with ".png" too. */
  public static Image loadImage(String path)
  {
    try {
      return Image.createImage(path);
    } catch (IOException e) {
      try {
        // The retry appends ".png" to the path as given.
        return Image.createImage(path + ".png");
      } catch (IOException e2) {
        // Unchecked, so callers need no try block.
        throw new RuntimeException("missing image " + path);
      }
    }
  }

  /** A resource as a stream; IOException when it is missing. */
  public static DataInputStream openStream(String path) throws IOException
  {
    InputStream in = ImageUtil.class.getResourceAsStream(path);
    if (in == null) {
      throw new IOException("missing " + path);
    }
    return new DataInputStream(in);
  }

  /** All the bytes of a resource; IOException when it is missing. */
  public static byte[] readBytes(String path) throws IOException
  {
    DataInputStream in = openStream(path);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  /** The parts of s between the separators (a separator may be several characters). */
  public static String[] split(String s, String separator)
  {
    Vector parts = new Vector();
    int start = 0;
    int at;
    // For example, split("a,,b", ",") gives "a", "", "b". An empty s gives one empty part, and the
    // result is never empty.
    while ((at = s.indexOf(separator, start)) >= 0) {
      parts.addElement(s.substring(start, at));
      start = at + separator.length();
    }
    parts.addElement(s.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /** Breaks text into lines no wider than maxWidth pixels, character by character. */
  public static String[] wrapText(Font font, String text, int maxWidth)
  {
    Vector lines = new Vector();
    int start = 0;
    for (int i = 1; i <= text.length(); i++) {
      // The i - 1 > start check keeps at least one character per line, even when a single
      // character is wider than maxWidth.
      if (font.substringWidth(text, start, i - start) > maxWidth && i - 1 > start) {
        lines.addElement(text.substring(start, i - 1));
        start = i - 1;
      }
    }
    // The rest is always added, so empty text gives one empty line.
    lines.addElement(text.substring(start));
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor)
  {
    drawRegion(g, img, sx, sy, w, h, 0, x, y, anchor);
  }

  /** Draws part of an image; an empty or negative part draws nothing. */
  public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
  {
    // Zero or negative sizes never reach Graphics.drawRegion.
    if (w > 0 && h > 0) {
      g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }
  }

  /** Whether p lies in rect = {left, top, right, bottom}. */
  public static boolean inRect(Point p, int[] rect)
  {
    // All four bounds are inclusive, so points on the right and bottom edges count as inside.
    return p.x >= rect[0] && p.y >= rect[1] && p.x <= rect[2] && p.y <= rect[3];
  }
}
