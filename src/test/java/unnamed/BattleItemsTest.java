package unnamed;

import static unnamed.Phone.get;
import static unnamed.Phone.set;
import static unnamed.BattleTest.state;
import static unnamed.BattleTest.unit;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class BattleItemsTest
{
  /** A new game from the main menu (the title's, the first time). */
  private static void newGame()
  {
    // Only the first test has to start the game. Later ones find the main menu where quit left it.
    if (Game2.instance == null) {
      Phone.toMainMenu();
    }
    // Starts a new game, then closes its opening message.
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    Phone.press(Phone.FIRE);
  }

  /** Out of the battle (by a lucky escape) and the game, back to the main menu. */
  @After
  public void quit()
  {
    BattleScreen b = Game2.instance.battle;
    // Capped at 100 rounds, so a stuck battle fails the assertion below instead of hanging.
    for (int i = 0; i < 100 && Game2.instance.currentScreen == b; i++) {
      // Open messages and the victory pages (state 10) are only moved on by FIRE.
      if (Dialog.isOpen() || (Boolean) get(b, "pendingMessage") || state(b) == 10) {
        Phone.press(Phone.FIRE);
      } else if (state(b) == 1) {
        set(b, "random", new Random() { public int nextInt() { return 90; } });
        set(b, "menuIndex", 2);
        Phone.press(Phone.FIRE);
      } else {
        // From target choice (2) and the skill, item and shop menus (11 to 13), the right soft key
        // backs out. Otherwise the test just lets a frame pass.
        Phone.press(state(b) == 2 || state(b) > 10 && state(b) < 14 ? Phone.RIGHT_SOFT : 0);
        Phone.frames(1);
      }
    }
    while (Dialog.isOpen()) {
      Phone.press(Phone.FIRE);
    }
    // Back to the main menu, so the next test's newGame starts from there.
    Phone.press(Phone.RIGHT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenuScreen);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitUntil(() -> Game2.instance.currentScreen instanceof MainMenu);
  }

  /** A new game, then east into the field; on, if asked, up to the field's battle area. */
  private static BattleScreen toField(boolean battle)
  {
    newGame();
    for (int i = 0; i < 30 && !(Game2.instance.currentScreen instanceof BattleScreen); i++) {
      // Without a battle, the test stops on the first step into the field, before reaching the
      // grass that starts one.
      if (!battle && "field".equals(Game2.instance.scene.mapName)) {
        return null;
      }
      // Closes any message in the way, otherwise steps east.
      Phone.press(Dialog.isOpen() ? Phone.FIRE : Phone.RIGHT);
    }
    return Game2.instance.battle;
  }

  /** Waits for the party's command menu with nothing in the way. */
  private static void toMenu(BattleScreen b)
  {
    Phone.waitUntil(() -> state(b) == 1 && !Dialog.isOpen());
    Phone.rested();
  }

  private static String dialog()
  {
    String[] lines = Dialog.lines;
    // No message gives "", so the assertions compare strings instead of throwing.
    return lines == null ? "" : String.join("", lines);
  }

  private static void press(int key, int times)
  {
    for (int i = 0; i < times; i++) {
      Phone.press(key);
    }
  }

  private static int count(Item item)
  {
    // Only potions (kind 0) and hidden weapons are searched; other items count 0.
    Vector list = item.kind == 0 ? Game.inventory.potions : Game.inventory.hiddenWeapons;
    for (int i = 0; i < list.size(); i++) {
      if (((ListEntry) list.elementAt(i)).item == item) {
        return ((ListEntry) list.elementAt(i)).count;
      }
    }
    return 0;
  }

  /** The enemies never dodge and have hp to spare; the hero neither. */
  private static BattleUnit steady(BattleScreen b)
  {
    // Luck 0 never dodges. maxHp acts as current hp, since hits lower it and baseHp is the
    // ceiling.
    Game.characters[0].luck = 0;
    Game.characters[0].maxHp = 100;
    BattleUnit enemy = unit(b, 1);
    enemy.stats.luck = 0;
    // 5000 hp keeps the enemy alive through every hit these tests deal.
    enemy.stats.maxHp = enemy.stats.baseHp = 5000;
    return enemy;
  }

  @Test
  public void aRageSkillIsRefusedWithoutRageAndHitsWithIt()
  {
    BattleScreen b = toField(true);
    BattleUnit enemy = steady(b);
    toMenu(b);
    // Without rage the skill is refused; with 100 it costs 20, leaving 80.
    Game.characters[0].rage = 0;
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    // 11 is the skill menu.
    assertEquals(11, state(b));
    Phone.press(Phone.FIRE);
    assertEquals("怒气不足", dialog());
    Phone.press(Phone.FIRE);
    Game.characters[0].rage = 100;
    Phone.press(Phone.FIRE);
    assertEquals(2, state(b));
    Phone.press(Phone.FIRE);
    Phone.waitUntil(() -> state(b) == 17);
    assertTrue(enemy.stats.maxHp < 5000);
    assertEquals(80, Game.characters[0].rage);
  }

  @Test
  public void aPotionHealsTheHeroAndIsUsedUp()
  {
    BattleScreen b = toField(true);
    steady(b);
    // The potion heals 50: from 20 to 70.
    Game.characters[0].maxHp = 20;
    Item salve = Game.basicItems[0];
    int salves = count(salve);
    toMenu(b);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // 12 is the item menu.
    assertEquals(12, state(b));
    Phone.press(Phone.FIRE);
    assertEquals(2, state(b));
    Phone.press(Phone.FIRE);
    assertEquals(70, Game.characters[0].maxHp);
    assertEquals(salves - 1, count(salve));
  }

  @Test
  public void aHiddenWeaponIsThrownAtAnEnemy()
  {
    BattleScreen b = toField(true);
    BattleUnit enemy = steady(b);
    toMenu(b);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // Rows down, then columns right, in the bag's grid, to 大板砖.
    press(Phone.DOWN, 4);
    press(Phone.RIGHT, 2);
    assertEquals("大板砖", ((ListEntry) get(b, "selectedEntry")).item.name);
    Phone.press(Phone.FIRE);
    assertEquals(2, state(b));
    Phone.press(Phone.FIRE);
    Phone.waitUntil(() -> state(b) == 17);
    assertTrue(enemy.stats.maxHp < 5000);
  }

  @Test
  public void theShopSellsForGoldAndRefusesWhenGoldIsShort()
  {
    BattleScreen b = toField(true);
    steady(b);
    Item salve = Game.basicItems[0];
    int salves = count(salve);
    toMenu(b);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    // 13 is the shop.
    assertEquals(13, state(b));
    Phone.press(Phone.FIRE);
    // UP twice raises the quantity to two, as the counts below show.
    press(Phone.UP, 2);
    Phone.press(Phone.FIRE);
    // A new game starts with 500 gold.
    assertEquals(500 - 2 * salve.price, CharacterStats.gold);
    assertEquals(salves + 2, count(salve));
    // With 10 gold the purchase is refused and nothing is spent.
    CharacterStats.gold = 10;
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals("金钱不够", dialog());
    assertEquals(10, CharacterStats.gold);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT_SOFT);
    // One press closes the shop's list, the next returns to the command menu.
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(1, state(b));
  }

  /** 砒霜 poisons an enemy, who loses hp on its turns; 腊肉神功 heals the hero on the hero's. */
  @Test
  public void poisonHurtsAndRegenerationHeals()
  {
    BattleScreen b = toField(true);
    BattleUnit enemy = steady(b);
    // High defence and room up to 5000 hp, so the hero survives the wait and the regeneration can
    // show.
    Game.characters[0].maxHp = 1000;
    Game.characters[0].baseHp = 5000;
    Game.characters[0].defense = 1000;
    toMenu(b);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    press(Phone.DOWN, 5);
    assertEquals("砒霜", ((ListEntry) get(b, "selectedEntry")).item.name);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.waitUntil(() -> enemy.poisoned);
    int hp = enemy.stats.maxHp;
    // The hero's own blows now take 1 hp; the poison takes a tenth of it.
    Game.characters[0].attack = 0;
    // Hits of 1 alone would take 400 turns, so reaching this loss shows the poison working.
    while (enemy.stats.maxHp > hp - 400) {
      // FIRE picks attack and its target; in every other state a frame passes.
      Phone.press(state(b) == 1 || state(b) == 2 ? Phone.FIRE : 0);
      Phone.frames(1);
    }
    toMenu(b);
    Game.characters[0].rage = 100;
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    assertEquals("腊肉神功", ((InfoEntry) get(b, "selectedInfo")).name);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    // The baseline hp is taken only once regeneration is on, so any later rise is its work.
    Phone.waitUntil(() -> unit(b, 0).regenerating);
    int heroHp = Game.characters[0].maxHp;
    Phone.waitUntil(() -> Game.characters[0].maxHp > heroHp);
  }

  /** A heal skill from the skill menu uses up no item; a silenced hero's flash skill ends the turn. */
  @Test
  public void aSkillFromTheMenuUsesNoItemAndASilencedCastEndsTheTurn()
  {
    BattleScreen b = toField(true);
    BattleUnit enemy = steady(b);
    Item salve = Game.basicItems[0];
    InfoEntry heal = InfoEntry.findInfo(2);
    InfoEntry strike = InfoEntry.findInfo(1);
    try {
      // These skill tables are shared. The finally block puts back the original values for the
      // other tests.
      heal.effectType = 1;
      strike.castType = 1;
      // A potion, then on the next turn 腊肉神功 as a heal on the hero: the potions stay.
      toMenu(b);
      Phone.press(Phone.DOWN);
      // Item menu, potion, target.
      press(Phone.FIRE, 3);
      int salves = count(salve);
      toMenu(b);
      Game.characters[0].rage = 100;
      Phone.press(Phone.LEFT);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.DOWN);
      press(Phone.FIRE, 2);
      toMenu(b);
      assertEquals(salves, count(salve));
      // Silenced, 幻影一击 with its flash is lost with the turn.
      unit(b, 0).silenced = true;
      Phone.press(Phone.LEFT);
      press(Phone.FIRE, 3);
      toMenu(b);
      // Still 5000: the silenced flash skill dealt nothing.
      assertEquals(5000, enemy.stats.maxHp);
    } finally {
      heal.effectType = 3;
      strike.castType = 0;
    }
  }

  /** The party attacks until the boss's turn has begun, then waits for the party's menu. */
  private static void bossTurn(BattleScreen b, BattleUnit boss)
  {
    // chargeCount changes as the boss's turn begins.
    int charge = boss.chargeCount;
    while (boss.chargeCount == charge) {
      Phone.press(state(b) == 1 || state(b) == 2 ? Phone.FIRE : 0);
      Phone.frames(1);
    }
    toMenu(b);
  }

  /**
   * A boss against two heroes: 横扫千军 spares the one who dodges and strikes the other; a support
   * skill for all reaches the boss's own side; silenced, its flash skill is lost with its turn.
   */
  @Test
  public void aBossSkillsReachTheirSideAndSilenceEndsItsTurn()
  {
    // The test stops on the field's edge so the second hero can be unlocked before the battle.
    // Units 0 and 1 are then the heroes and unit 2 the first enemy.
    toField(false);
    Game.heroUnlocked[1] = 1;
    for (int i = 0; i < 30 && !(Game2.instance.currentScreen instanceof BattleScreen); i++) {
      Phone.press(Phone.RIGHT);
    }
    BattleScreen b = Game2.instance.battle;
    BattleUnit boss = unit(b, 2);
    InfoEntry regen = InfoEntry.findInfo(2);
    InfoEntry sweep = InfoEntry.findInfo(80);
    try {
      set(b, "random", new Random() { public int nextInt() { return 10; } });
      for (int i = 0; i < 2; i++) {
        unit(b, i).stats.maxHp = unit(b, i).stats.baseHp = 1000;
      }
      unit(b, 0).stats.luck = 100;
      unit(b, 1).stats.luck = 0;
      // One enemy, the boss.
      for (int i = 3; i < ((Vector) get(b, "units")).size(); i++) {
        // Dead units take no turn, which leaves the boss as the only enemy acting.
        unit(b, i).dead = true;
      }
      boss.isBoss = true;
      boss.skillIds = new int[] { 80 };
      boss.stats.maxHp = boss.stats.baseHp = 5000;
      boss.stats.luck = 0;
      bossTurn(b, boss);
      assertEquals(1000, unit(b, 0).stats.maxHp);
      assertTrue(unit(b, 1).stats.maxHp < 1000);
      // Skill 2 for all, cast by the boss, must reach only the boss's side.
      regen.targetsAll = true;
      boss.skillIds = new int[] { 2 };
      bossTurn(b, boss);
      assertTrue(boss.regenerating);
      assertFalse(unit(b, 0).regenerating || unit(b, 1).regenerating);
      sweep.castType = 1;
      boss.skillIds = new int[] { 80 };
      boss.silenced = true;
      int hp = unit(b, 1).stats.maxHp;
      bossTurn(b, boss);
      assertEquals(hp, unit(b, 1).stats.maxHp);
      // So that the party may flee when the test ends.
      boss.isBoss = false;
    } finally {
      regen.targetsAll = false;
      sweep.castType = 2;
    }
  }

  /** The trainer's battle: 大板砖, 平底锅, 砒霜, 幻影一击, the shop, 金疮药, then the escape. */
  @Test
  public void theTutorialIsPlayedThroughToItsEscape()
  {
    newGame();
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    BattleScreen b = Game2.instance.battle;
    Phone.press(Phone.FIRE);
    // {rows down, columns right} to 大板砖, 平底锅 and 砒霜, one per tutorial step.
    int[][] items = { { 4, 2 }, { 4, 3 }, { 5, 0 } };
    for (int step = 0; step < 3; step++) {
      Phone.waitUntil(() -> state(b) == 1 && Dialog.isOpen());
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      press(Phone.DOWN, items[step][0]);
      press(Phone.RIGHT, items[step][1]);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      assertEquals(step + 1, get(b, "tutorialStep"));
    }
    // The three items have filled rage to 100, ready for the 招 step.
    assertEquals(100, Game.characters[0].rage);
    Phone.waitUntil(() -> state(b) == 1 && Dialog.isOpen());
    assertEquals("请选择'招'", dialog());
    press(Phone.FIRE, 7);
    assertEquals(4, get(b, "tutorialStep"));
    // The tutorial grants 1000 gold.
    assertEquals(1000, CharacterStats.gold);
    Phone.waitUntil(() -> state(b) == 1 && Dialog.isOpen());
    assertEquals("请选择'商'", dialog());
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    // The purchase costs 20 gold.
    assertEquals(980, CharacterStats.gold);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals("请选择'物'", dialog());
    Game.characters[0].maxHp = 10;
    press(Phone.FIRE, 4);
    // A potion heals 50: from 10 to 60.
    assertEquals(60, Game.characters[0].maxHp);
    assertEquals(6, get(b, "tutorialStep"));
    Phone.waitUntil(() -> state(b) == 1 && Dialog.isOpen());
    assertEquals("请选择'逃'", dialog());
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals("[逃跑成功]", ((Vector) get(b, "messageLines")).toString());
    Phone.press(Phone.FIRE);
    assertSame(Game2.instance.scene, Game2.instance.currentScreen);
  }

  /** The bandit chief's battle may be lost: the party is healed and the field comes back. */
  @Test
  public void losingTheChiefsBattleHealsThePartyAndReturnsToTheMap()
  {
    toField(false);
    // Four rows down, nine columns right, to the chief.
    press(Phone.DOWN, 4);
    press(Phone.RIGHT, 9);
    Phone.press(Phone.FIRE);
    BattleScreen b = Game2.instance.battle;
    assertSame(b, Game2.instance.currentScreen);
    // "T" marks the chief's battle; a random battle has null.
    assertEquals("T", b.configFlag);
    assertTrue(unit(b, 1).isBoss);
    // 1 hp and no dodging, so the chief wins quickly.
    Game.characters[0].maxHp = 1;
    Game.characters[0].luck = 0;
    Phone.press(Phone.FIRE);
    // The hero attacks whenever the menu comes up, until the chief has won.
    while (Game2.instance.currentScreen != Game2.instance.scene) {
      Phone.press(state(b) == 1 || state(b) == 2 ? Phone.FIRE : 0);
      Phone.frames(1);
    }
    assertEquals("field", Game2.instance.scene.mapName);
    // After the loss the hero is healed to full.
    assertEquals(Game.characters[0].baseHp, Game.characters[0].maxHp);
  }
}
