package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Effect files and their images, read once per battle and kept by name until the battle is
 * released.
 */
public final class AssetLoader
{
  /**
   * One table shared by effect bytes and images, keyed by name or path.
   */
  public static Hashtable cache = new Hashtable();

  /** Reads ahead the effect file name (mode 1) or the image path (mode 0). */
  public AssetLoader(String name, int mode)
  {
    // Only warms the cache; the loaded value is dropped.
    if (mode == 1) {
      data(name);
    } else {
      image(name);
    }
  }

  /** The bytes of the effect file /name. */
  static byte[] data(String name)
  {
    byte[] bytes = (byte[]) cache.get(name);
    if (bytes == null) {
      try {
        // The cache key has no leading slash, the resource path does.
        bytes = ImageUtil.readBytes("/" + name);
      } catch (IOException e) {
        // A missing file stops the caller instead of returning null.
        throw new RuntimeException("missing effect " + name);
      }
      cache.put(name, bytes);
    }
    return bytes;
  }

  static Image image(String path)
  {
    Image image = (Image) cache.get(path);
    if (image == null) {
      image = ImageUtil.loadImage(path);
      cache.put(path, image);
    }
    return image;
  }
}
