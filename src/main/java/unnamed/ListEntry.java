package unnamed;

/**
 * A stack of one item in the bag.
 */
public final class ListEntry
{
  public Item item;
  /**
   * At least 1 while the stack is in the bag; remove drops it at 0.
   */
  public int count;

  public ListEntry(Item item, int count)
  {
    this.item = item;
    this.count = count;
  }
}
