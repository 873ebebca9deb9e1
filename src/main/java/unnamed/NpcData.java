package unnamed;

/**
 * An NPC or enemy: its name, the exp it is worth, its stats, and as an enemy the gold it leaves,
 * whether it is a boss, its code, its skills and its drops (dropTypes 0-3: basic, uncommon, rare,
 * epic table; dropRates in percent).
 */
public final class NpcData
{
  public String name;
  public int exp;
  /**
   * Sixteen stat slots per NPC.
   */
  public int[] stats = new int[16];
  public int gold;
  public boolean isBoss;
  public String code = "";
  /**
   * Empty arrays rather than null, so a unit without skills or drops has zero entries to walk.
   */
  public int[] skillIds = new int[0];
  public int[] dropIds = new int[0];
  public int[] dropRates = new int[0];
  public int[] dropTypes = new int[0];
}
