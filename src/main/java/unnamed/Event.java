package unnamed;

/**
 * A script of the map: what EventRunner carries out for a trigger.
 */
public final class Event
{
  public String script;
  public Npc owner;
  /**
   * Done-ness is keyed by script text, so two once-only events with the same script count as one.
   */
  public boolean once;
}
