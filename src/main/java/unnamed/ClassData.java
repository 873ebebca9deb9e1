package unnamed;

/**
 * A hero class at one level.
 */
public final class ClassData
{
  public String name;
  /**
   * Sixteen values for each level.
   */
  public int[] stats = new int[16];
  public int expToNext;
}
