package unnamed;

/**
 * Colour codes inside battle messages: a code char sets the colour of the next visible char.
 */
public final class ColorTable
{
  private static final String CODES = "\u0001\u0002\u0003";
  public static int[] colors = { 0xFFFFFF, 0xFF4040, 0x40FF40 };

  /** The code's index in colors, or -1 for a char that is no code. */
  public static int indexOf(char c)
  {
    return CODES.indexOf(c);
  }
}
