package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Effect files and their images, read once per battle and kept by name until the battle is
 * released.
 */
public final class AssetLoader
{
  public static Hashtable cache = new Hashtable();

  /** Reads ahead the effect file name (mode 1) or the image path (mode 0). */
  public AssetLoader(String name, int mode)
  {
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
        DataInputStream in = ImageUtil.openStream("/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) > 0) {
          out.write(buffer, 0, n);
        }
        in.close();
        bytes = out.toByteArray();
      } catch (IOException e) {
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
