package unnamed;

import java.util.Vector;

/**
 * The bag: stacks of equipment, potions and hidden weapons, each list kept in place as it
 * changes.
 */
public final class Inventory
{
  public Vector equipment = new Vector();
  public Vector potions = new Vector();
  public Vector hiddenWeapons = new Vector();

  private Vector listOf(Item item)
  {
    // Any kind other than 0 or 2 goes to the equipment list.
    return item.kind == 0 ? this.potions : item.kind == 2 ? this.hiddenWeapons : this.equipment;
  }

  private ListEntry find(Item item)
  {
    Vector list = listOf(item);
    for (int i = 0; i < list.size(); i++) {
      ListEntry entry = (ListEntry) list.elementAt(i);
      // Matched by object identity, not by name; each table row is one object, so copies of a row
      // share one stack.
      if (entry.item == item) {
        return entry;
      }
    }
    return null;
  }

  /** One more of the item. */
  public void add(Item item)
  {
    ListEntry entry = find(item);
    if (entry != null) {
      entry.count++;
    } else {
      listOf(item).addElement(new ListEntry(item, 1));
    }
  }

  /** One fewer of the item; its stack goes when it is empty. */
  public void remove(Item item)
  {
    ListEntry entry = find(item);
    // Removing an item that is not in the bag does nothing.
    if (entry != null && --entry.count <= 0) {
      listOf(item).removeElement(entry);
    }
  }

  /** The equipment in the bag for this slot that the hero may wear. */
  public Vector listFor(int hero, int slot)
  {
    Vector result = new Vector();
    for (int i = 0; i < this.equipment.size(); i++) {
      ListEntry entry = (ListEntry) this.equipment.elementAt(i);
      Item item = entry.item;
      // Entries that are not Equipment are skipped, and owner 3 fits every hero.
      if (item instanceof Equipment && item.slot == slot && (item.owner == hero || item.owner == 3)) {
        result.addElement(entry);
      }
    }
    return result;
  }
}
