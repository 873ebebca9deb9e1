package unnamed;

import java.util.Hashtable;

/**
 * Effect data read once per battle.
 */
public final class AssetLoader
{
  public static Hashtable cache = new Hashtable();

  public AssetLoader(String name, int mode)
  {
  }
}
