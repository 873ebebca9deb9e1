package unnamed;

/**
 * Carries out map scripts.
 */
public final class EventRunner
{
  public static Event create(String script, Npc owner, boolean once)
  {
    Event event = new Event();
    event.script = script;
    event.owner = owner;
    event.once = once;
    return event;
  }

  public static void run(Event event)
  {
  }
}
