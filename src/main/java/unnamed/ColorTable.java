package unnamed;

/**
 * Colour codes inside battle messages.
 */
public final class ColorTable
{
  public static int[] colors = {};

  public static int indexOf(char c)
  {
    return -1;
  }
}
