package unnamed;

import static unnamed.Phone.get;
import static unnamed.Phone.set;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class BattleTest
{
  /**
   * Into the field's battle area with a fresh level-1 hero: from the map a step out and back in;
   * otherwise a new game, then east through the village door.
   */
  private static BattleScreen toBattle()
  {
    if (Game2.instance == null) {
      Phone.toMainMenu();
    }
    if (Game2.instance.currentScreen instanceof MainMenu) {
      // 14 is the game-over page, which must be left before the menu takes FIRE.
      if (MainMenu.state == 14) {
        Phone.press(Phone.LEFT_SOFT);
      }
      Phone.press(Phone.FIRE);
      Phone.waitUntil(Dialog::isOpen);
      Phone.press(Phone.FIRE);
    } else {
      // On the map: one step west out of the field; the loop below steps back in.
      Phone.press(Phone.LEFT);
    }
    // A level-1 hero with no rage, so the exp, rage and damage numbers below hold on every run.
    Game.characters[0].setup(0, 1);
    Game.characters[0].rage = 0;
    for (int i = 0; i < 30 && !(Game2.instance.currentScreen instanceof BattleScreen); i++) {
      Phone.press(Dialog.isOpen() ? Phone.FIRE : Phone.RIGHT);
    }
    assertEquals("field", Game2.instance.scene.mapName);
    return Game2.instance.battle;
  }

  /**
   * These read private fields by name at run time, so renaming a field breaks the tests only when
   * they run.
   */
  static int state(BattleScreen b) { return (Integer) get(b, "state"); }

  static BattleUnit unit(BattleScreen b, int i) { return (BattleUnit) ((Vector) get(b, "units")).elementAt(i); }

  private static int enemies(BattleScreen b) { return (Integer) get(b, "enemyCount"); }

  /** Waits for the party's command menu with nothing in the way. */
  private static void toMenu(BattleScreen b)
  {
    Phone.waitUntil(() -> state(b) == 1 && !Dialog.isOpen());
    Phone.rested();
  }

  /** How many of the item the bag holds. */
  private static int count(Item item)
  {
    Vector[] lists = { Game.inventory.potions, Game.inventory.hiddenWeapons, Game.inventory.equipment };
    for (Vector list : lists) {
      for (Object o : list) {
        if (((ListEntry) o).item == item) {
          return ((ListEntry) o).count;
        }
      }
    }
    return 0;
  }

  /** The message box's lines, joined. */
  private static String message(BattleScreen b)
  {
    Vector lines = (Vector) get(b, "messageLines");
    // Vector.toString gives "[a, b]", which is why the messages are compared with brackets.
    return lines == null ? "" : lines.toString();
  }

  /** A random battle from the map: one hero against one to three wolves or snakes; attack hits. */
  @Test
  public void aRandomBattleOpensAndTheHeroAttacks()
  {
    BattleScreen b = toBattle();
    assertSame(b, Game2.instance.currentScreen);
    assertSame(Game.characters[0], unit(b, 0).stats);
    int n = enemies(b);
    assertTrue(n >= 1 && n <= 3);
    BattleUnit enemy = unit(b, 1);
    enemy.stats.luck = 0;
    assertTrue(enemy.unitName.equals("野狼") || enemy.unitName.equals("毒蛇"));
    toMenu(b);
    int hp = enemy.stats.maxHp;
    Phone.press(Phone.FIRE);
    assertEquals(2, state(b));
    Phone.press(Phone.FIRE);
    Phone.waitUntil(() -> state(b) == 17);
    // Attack (stat 3) less half the defence (stat 8), rounded down. Attack 12 against defence 5
    // takes 12 - 2 = 10.
    int expected = Game.characters[0].getStat(3) - enemy.stats.getStat(8) / 2;
    assertTrue(Math.abs(hp - enemy.stats.maxHp - expected) <= 1);
    // One attack earns 5 rage.
    assertEquals(5, Game.characters[0].rage);
    assertEquals(0, unit(b, 0).targets.size());
  }

  /** The enemies act in turn: the banner says so, and the hero is hurt. */
  @Test
  public void enemyTurnsShowTheirBanners()
  {
    BattleScreen b = toBattle();
    Game.characters[0].luck = 0;
    Game.characters[0].maxHp = Game.characters[0].baseHp = 1000;
    toMenu(b);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    // 19 is the enemies' turn.
    Phone.waitUntil(() -> state(b) == 19);
    assertEquals("敌方行动", ((Vector) get(b, "messages")).elementAt(0));
    Phone.waitUntil(() -> Game.characters[0].maxHp < 1000);
    String banner = (String) ((Vector) get(b, "messages")).elementAt(0);
    assertTrue(banner, banner.endsWith("攻击") || banner.startsWith("敌人用魔法") || banner.equals("敌方行动"));
  }

  /** Victory: the exp page with the level-up, the drops and gold page, the bag and the map. */
  @Test
  public void victoryGivesExpDropsAndGoldThenTheMap()
  {
    BattleScreen b = toBattle();
    Game.characters[0].attack = 999;
    // Level 2 needs 100 exp, so any kill levels up.
    Game.characters[0].exp = 99;
    int gold = CharacterStats.gold;
    int had = count(Game.basicItems[1]);
    int n = enemies(b);
    for (int i = 0; i < n; i++) {
      BattleUnit enemy = unit(b, 1 + i);
      enemy.stats.luck = 0;
      // The first drop always comes and the second never does, so each enemy adds exactly one of
      // item 1.
      enemy.dropRates = new int[] { 100, 0 };
      enemy.dropIds = new int[] { 1, 2 };
      enemy.dropTypes = new int[] { 0, 0 };
    }
    while (true) {
      // Attacks until state 10, the victory pages.
      Phone.waitUntil(() -> state(b) == 1 && !Dialog.isOpen() || state(b) == 10);
      if (state(b) == 10) {
        break;
      }
      Phone.rested();
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
    }
    assertTrue(message(b), message(b).contains("得到") && message(b).contains("(升到2级)"));
    assertEquals(2, Game.characters[0].level);
    Phone.press(Phone.FIRE);
    assertTrue(message(b), message(b).contains(Game.basicItems[1].name + " X 1"));
    assertFalse(message(b), message(b).contains(Game.basicItems[2].name));
    assertTrue(CharacterStats.gold > gold);
    assertTrue(message(b).contains("金钱：" + (CharacterStats.gold - gold)));
    assertEquals(had + n, count(Game.basicItems[1]));
    Phone.press(Phone.FIRE);
    assertSame(Game2.instance.scene, Game2.instance.currentScreen);
  }

  /** A lost normal battle ends the game: the main menu's game over page. */
  @Test
  public void losingANormalBattleEndsTheGame()
  {
    BattleScreen b = toBattle();
    toMenu(b);
    Game.characters[0].maxHp = 1;
    Game.characters[0].luck = 0;
    // No attack and 10000 enemy hp, so the hero falls before any enemy does.
    Game.characters[0].attack = 0;
    for (int i = 0; i < enemies(b); i++) {
      unit(b, 1 + i).stats.maxHp = 10000;
      unit(b, 1 + i).stats.baseHp = 10000;
    }
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.waitUntil(() -> Game2.instance.currentScreen instanceof MainMenu);
    assertEquals(14, MainMenu.state);
  }

  /** Escape: a failed roll costs the turn, a good one returns to the map. */
  @Test
  public void escapeFailsOrSucceedsByTheRoll()
  {
    BattleScreen b = toBattle();
    Game.characters[0].maxHp = Game.characters[0].baseHp = 1000;
    toMenu(b);
    set(b, "random", new Random() { public int nextInt() { return 10; } });
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals("[逃跑失败]", message(b));
    Phone.press(Phone.FIRE);
    toMenu(b);
    set(b, "random", new Random() { public int nextInt() { return 90; } });
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals("[逃跑成功]", message(b));
    Phone.press(Phone.FIRE);
    assertSame(Game2.instance.scene, Game2.instance.currentScreen);
  }

  /** A boss battle cannot be fled, whatever the roll. */
  @Test
  public void aBossBattleCannotBeFled()
  {
    BattleScreen b = toBattle();
    Game.characters[0].maxHp = Game.characters[0].baseHp = 1000;
    unit(b, 1).isBoss = true;
    toMenu(b);
    set(b, "random", new Random() { public int nextInt() { return 90; } });
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals("[boss战不能逃]", message(b));
    Phone.press(Phone.FIRE);
    assertSame(b, Game2.instance.currentScreen);
    // Without the boss the same roll gets away.
    unit(b, 1).isBoss = false;
    toMenu(b);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertSame(Game2.instance.scene, Game2.instance.currentScreen);
  }

  /** Damage is attack less half the defence; a lucky target dodges, a tutorial one never does. */
  @Test
  public void damageAndDodge()
  {
    Phone.start();
    // Units built outside any battle. Phone.start must come first to load the game data.
    BattleUnit hero = new BattleUnit(0, 0, 1, 0);
    BattleUnit wolf = new BattleUnit(1, 0, 1, 0);
    hero.actionType = 0;
    hero.addTarget(wolf);
    wolf.stats.luck = 0;
    hero.endSelect();
    assertEquals(hero.stats.getStat(3) - wolf.stats.getStat(8) / 2, wolf.power);
    assertFalse(wolf.dodging);
    wolf.stats.luck = 100;
    hero.endSelect();
    // Luck 100 always dodges, and the dodge takes the damage to 0.
    assertTrue(wolf.dodging);
    assertEquals(0, wolf.power);
    // A tutorial lock overrides luck.
    wolf.tutorialLocked = true;
    hero.endSelect();
    assertFalse(wolf.dodging);
    // The strike lands on one frame only.
    hero.endAction();
    // After endAction, canAct is true exactly once.
    assertTrue(hero.canAct());
    assertFalse(hero.canAct());
    hero.finishTurn();
    assertEquals(0, hero.targets.size());
  }

  /** An effect is done for exactly one update before it expires; a number ends by itself. */
  @Test
  public void effectsEndByThemselves()
  {
    Phone.start();
    Floater hit = new Floater(0, 0, 100, 100, 0, "M07");
    int done = 0;
    for (int i = 0; i < 100 && !hit.mover.isExpired(); i++) {
      done += hit.mover.isDone() ? 1 : 0;
      hit.update();
    }
    assertEquals(1, done);
    assertTrue(hit.mover.isExpired());
    // A floater with empty text finishes by itself.
    Floater number = new Floater(1, -5, 100, 100, 0, "");
    for (int i = 0; i < 100 && !number.finished; i++) {
      number.update();
    }
    assertTrue(number.finished);
  }

  /** Experience past the next level carries over, through several levels at once. */
  @Test
  public void levelUpCarriesTheRestOver()
  {
    Phone.start();
    CharacterStats stats = new CharacterStats();
    stats.setup(0, 1);
    // Exp of 100 to reach level 2 and 150 to reach level 3, with 10 left over.
    stats.gainExp(100 + 150 + 10);
    assertEquals(3, stats.level);
    assertEquals(10, stats.exp);
    assertTrue(stats.leveledUp);
  }
}
