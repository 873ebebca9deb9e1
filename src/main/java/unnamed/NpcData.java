package unnamed;

/**
 * An NPC or enemy: its name, the exp it is worth, its stats.
 */
public final class NpcData
{
  public String name;
  public int exp;
  public int[] stats = new int[16];
}
