package unnamed;

/**
 * An item: kind 0 potion, 1 equipment (Equipment), 2 hidden weapon (MagicItem). icon is 1-based
 * in the 23-pixel icon strip; owner is the hero who may wear it, 3 anyone.
 */
public class Item
{
  public String name;
  public String description;
  public int price;
  public int icon;
  public int kind;
  /**
   * fromRow always overwrites this from the row.
   */
  public int owner = 3;
  public int slot;
  public int hpGain;
  public int mpGain;

  /** Name and description, '|' between them. */
  public String describe()
  {
    return this.name + "|" + this.description;
  }

  /**
   * An item from its row of /items.txt: table, kind, name, description, price, icon, owner, slot,
   * hpGain, mpGain, then the kind's own numbers.
   */
  static Item fromRow(String[] row)
  {
    int kind = Integer.parseInt(row[1]);
    // The subclass constructors read their own columns before the common fields below are set.
    Item item = kind == 1 ? new Equipment(row) : kind == 2 ? new MagicItem(row) : new Item();
    // Any kind other than 1 or 2 becomes a plain Item but keeps its number.
    item.kind = kind;
    item.name = row[2];
    item.description = row[3];
    item.price = Integer.parseInt(row[4]);
    item.icon = Integer.parseInt(row[5]);
    item.owner = Integer.parseInt(row[6]);
    item.slot = Integer.parseInt(row[7]);
    item.hpGain = Integer.parseInt(row[8]);
    item.mpGain = Integer.parseInt(row[9]);
    return item;
  }
}
