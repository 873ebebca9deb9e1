package unnamed;

import java.util.Vector;

/**
 * The items a battle drops, one entry each.
 */
public final class LootBag
{
  public Vector items = new Vector();

  public void add(Item item)
  {
    // Duplicates stay as separate entries; nothing is stacked here.
    this.items.addElement(item);
  }
}
