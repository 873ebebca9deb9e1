package unnamed;

import java.util.Hashtable;

/**
 * Carries out map scripts: commands split by ';', each "name:argument" or a bare name.
 * msg:text shows a message ('|' breaks a line). battle:n starts a battle of the party against
 * random enemies on background n; battle:n,F,args one built from args with flag F (BattleScreen's
 * configArgs and configFlag). mission:i=p sets mission i's progress to p. join:i adds hero i to
 * the party. goto:map,x,y opens another map with the hero at tile x, y. end ends the game.
 */
public final class EventRunner
{
  /** The scripts of the once-only events that have run in this game. */
  public static Hashtable done = new Hashtable();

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
    if (event.once) {
      // Marked done before any command runs, so it counts as done even when a later command
      // switches screen or throws.
      if (done.containsKey(event.script)) {
        return;
      }
      done.put(event.script, event.script);
    }
    String[] commands = ImageUtil.split(event.script, ";");
    for (int i = 0; i < commands.length; i++) {
      int colon = commands[i].indexOf(':');
      String name = colon < 0 ? commands[i] : commands[i].substring(0, colon);
      // With no colon the argument is the whole command.
      String argument = commands[i].substring(colon + 1);
      if (name.equals("msg")) {
        Dialog.show(argument, true);
      } else if (name.equals("battle")) {
        startBattle(argument);
      } else if (name.equals("mission")) {
        String[] pair = ImageUtil.split(argument, "=");
        Game.missions[Integer.parseInt(pair[0])].progress = Integer.parseInt(pair[1]);
      } else if (name.equals("join")) {
        // The newcomer comes at the leader's level.
        int hero = Integer.parseInt(argument);
        Game.heroUnlocked[hero] = 1;
        Game.characters[hero].setup(hero, Game.characters[0].level);
      } else if (name.equals("goto")) {
        String[] place = ImageUtil.split(argument, ",");
        // Commands after a goto or end still run.
        Dialog.open(Game2.instance, place[0], Integer.parseInt(place[1]), Integer.parseInt(place[2]));
      } else if (name.equals("end")) {
        Game2.instance.scene.release();
        MainMenu.state = 16;
        Game2.instance.switchScreen(1, -1);
      }
    }
  }

  private static void startBattle(String argument)
  {
    BattleScreen battle = new BattleScreen(Game2.instance);
    String[] parts = ImageUtil.split(argument, ",");
    battle.setMapId(Integer.parseInt(parts[0]));
    if (parts.length > 1) {
      battle.pendingConfig = true;
      // "3,B,7,8" gives background 3, flag B and args "7,8": the cut skips both fields and their
      // two commas.
      battle.configFlag = parts[1];
      battle.configArgs = argument.substring(parts[0].length() + parts[1].length() + 2);
    }
    Game2.instance.battle = battle;
    // Counted when the battle starts, whatever its outcome.
    Game.battleCount++;
    Game2.instance.switchScreen(5, -1);
  }
}
