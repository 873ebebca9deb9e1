package unnamed;

/**
 * A hidden weapon: using it casts the skill whose magicId is spellId.
 */
public final class MagicItem extends Item
{
  public int spellId;

  MagicItem(String[] row)
  {
    // Column 10, the first field after the common ones.
    this.spellId = Integer.parseInt(row[10]);
  }
}
