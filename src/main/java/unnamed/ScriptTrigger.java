/*
 * Links a script to an owning Npc; given a Contact, check decides by triggerType whether to start
 * that script through EventRunner. Type 1 runs at once and removes the trigger from
 * level.triggers, and type 0 runs when the actor has moved and stands inside area. Type 4 runs
 * whenever the actor is inside area, then removes itself. Type 2 runs when the actor faces the
 * visible owner and presses confirm, and type 3 runs when the actor faces the tile at area's
 * origin and confirms.
 */
package unnamed;

public final class ScriptTrigger
{
  public int triggerType;
  public Area area;
  private Npc owner;
  public String script;
  public boolean once;

  public final String toString()
  {
    return "event[script=" + this.script + " npc=" + this.owner.id + " rect=" + this.area + " stype=" + this.triggerType + "]";
  }

  public ScriptTrigger(boolean unused, Npc owner)
  {
    this.owner = owner;
  }

  public final boolean check(Contact contact)
  {
    Npc actor = contact.getActor();
    Level level = contact.level;
    if (this.triggerType == 1)
    {
      EventRunner.run(EventRunner.create(this.script, this.owner, this.once));
      unregister(level);
    } else if ((this.triggerType == 0) && (actor.moved))
    {
      if (this.area.contains(actor.x, actor.y))
      {
        EventRunner.run(EventRunner.create(this.script, this.owner, this.once));
        return true;
      }
    } else if (this.triggerType == 4)
    {
      if (this.area.contains(actor.x, actor.y))
      {
        EventRunner.run(EventRunner.create(this.script, this.owner, this.once));
        unregister(level);
        return true;
      }
    } else if (this.triggerType == 2)
    {
      if ((!this.owner.visible) || 
        (actor.equals(this.owner))) {
        return false;
      }
      if ((actor.isFacing(this.owner)) && (Game.isConfirm()))
      {
        // The owner turns to face the actor before its script starts.
        this.owner.setDirection(actor.getOppositeDirection());
        EventRunner.run(EventRunner.create(this.script, this.owner, this.once));
        return true;
      }
    } else if ((this.triggerType == 3) && 
      (actor.isFacingTile(this.area.x / Level.tileSize, this.area.y / Level.tileSize)) && (Game.isConfirm()))
    {
      EventRunner.run(EventRunner.create(this.script, this.owner, this.once));
      return true;
    }

    return false;
  }

  private synchronized void unregister(Level level)
  {
    level.triggers.removeElement(this);
  }
}
