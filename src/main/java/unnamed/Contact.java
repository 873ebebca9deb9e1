package unnamed;

/**
 * What a trigger checks against: the hero acting on this level.
 */
public final class Contact
{
  public Level level;
  private Npc actor;

  public Contact(Npc actor, Level level)
  {
    // Fixed here; only level can be swapped later.
    this.actor = actor;
    this.level = level;
  }

  public Npc getActor()
  {
    return this.actor;
  }
}
