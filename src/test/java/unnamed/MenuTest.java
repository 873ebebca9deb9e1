package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game menu, opened from the map with the left soft key: up and down move in its lists, fire
 * opens, the right soft key goes back. Each test starts from a new game's party on the map.
 */
public class MenuTest
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    // One game serves the whole class, so each test has to undo what the last one left.
    SystemMenuTest.newGame();
  }

  @Before
  public void newPartyOnTheMap()
  {
    // This leaves any dialog or menu a failed test left open, until the map is showing.
    while (Dialog.isOpen() || Game2.instance.currentScreen != Game2.instance.scene) {
      Phone.press(Phone.RIGHT_SOFT);
    }
    Game.resetState();
  }

  /** Opens the menu (on the entry last chosen) and the entry at index (0 status ... 5 shop). */
  static void open(int entry) throws Exception
  {
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MenuScreen);
    // The menu keeps its cursor, so the downs needed depend on it. With the cursor on 4, opening 1
    // takes (1 - 4 + 6) % 6 = 3 downs. The + 6 keeps a negative difference from giving a negative
    // count, because Java's % keeps the sign.
    presses(Phone.DOWN, (entry - menuField("mainCursor") + 6) % 6);
    Phone.press(Phone.FIRE);
  }

  /**
   * This reads a private field of the menu screen on show and fails if that screen is not a
   * MenuScreen.
   */
  static int menuField(String name) throws Exception
  {
    Field f = MenuScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.getInt(Game2.instance.currentScreen);
  }

  static void presses(int key, int n)
  {
    for (int i = 0; i < n; i++) {
      Phone.press(key);
    }
  }

  @Test
  public void statusSwitchesBetweenTheHeroesInTheParty() throws Exception
  {
    // With hero 1 still locked, left from hero 0 wraps to 2 and skips 1.
    Game.heroUnlocked[2] = 1;
    open(0);
    Phone.press(Phone.LEFT);
    assertEquals(2, menuField("heroIndex"));
    Phone.press(Phone.LEFT);
    assertEquals(0, menuField("heroIndex"));
    Phone.press(Phone.RIGHT);
    assertEquals(2, menuField("heroIndex"));
    // Back to the list, then to the map.
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT_SOFT);
    assertSame(Game2.instance.scene, Game2.instance.currentScreen);
  }

  @Test
  public void equipReplaceAndRemoveChangeTheNumbersAndTheBag() throws Exception
  {
    Item sword = Game.extraItems[0];
    Item better = Game.extraItems[12];
    CharacterStats hero = Game.characters[0];
    // Stat 3 is the one the weapons raise: 5 for the first and 12 for the second.
    int attack = hero.getStat(3);
    Game.inventory.add(sword);
    Game.inventory.add(better);
    open(1);
    // The weapon slot: its candidates, the popup, equip the first.
    presses(Phone.FIRE, 3);
    assertSame(sword, Game.equipmentGrid[0][0]);
    assertEquals(attack + 5, hero.getStat(3));
    // The equipped item leaves the bag, so only the second remains.
    assertEquals(1, Game.inventory.equipment.size());
    // Replace it with the second; the first goes back to the bag.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT);
    presses(Phone.FIRE, 2);
    assertSame(better, Game.equipmentGrid[0][0]);
    assertEquals(attack + 12, hero.getStat(3));
    assertSame(sword, ((ListEntry) Game.inventory.equipment.elementAt(0)).item);
    // Remove it: replace, remove, cancel.
    presses(Phone.FIRE, 2);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertNull(Game.equipmentGrid[0][0]);
    assertEquals(attack, hero.getStat(3));
    // After removal, both weapons are in the bag again.
    assertEquals(2, Game.inventory.equipment.size());
  }

  @Test
  public void aPopupOpensOnItsFirstOption() throws Exception
  {
    Game.equipmentGrid[0][0] = (Equipment) Game.extraItems[0];
    Game.inventory.add(Game.extraItems[12]);
    open(1);
    // Cancel from the third option of replace, remove, cancel.
    presses(Phone.FIRE, 2);
    presses(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT_SOFT);
    // With nothing left to put on, the popup is remove, cancel: fire removes.
    Game.inventory.remove(Game.extraItems[12]);
    presses(Phone.FIRE, 3);
    assertNull(Game.equipmentGrid[0][0]);
  }

  /** The colour of a point of the menu as it paints now. */
  private static int pixel(int x, int y)
  {
    // This waits for the frame to finish, so the paint shows the settled menu.
    Phone.rested();
    // The size matches the 320 by 240 device that Phone.start opens.
    Image image = Image.createImage(320, 240);
    Game2.instance.currentScreen.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The mask drops the alpha byte, so the colours compare as plain RGB.
    return rgb[0] & 0xFFFFFF;
  }

  /** The bag's popups and the shop's quantity box are drawn whole, not cut to the description box. */
  @Test
  public void popupsAreDrawnWhole() throws Exception
  {
    open(2);
    Phone.press(Phone.DOWN);
    presses(Phone.FIRE, 2);
    // The left edge of the use popup, then of the hero popup.
    assertEquals(0xFFE503, pixel(106, 120));
    Phone.press(Phone.FIRE);
    assertEquals(0xFFE503, pixel(106, 120));
    // Four backs return to the map before the shop is opened.
    presses(Phone.RIGHT_SOFT, 4);
    open(5);
    Phone.press(Phone.FIRE);
    // Inside the line that names the item to buy.
    assertEquals(0xF8ECC8, pixel(50, 70));
  }

  @Test
  public void aPotionFromTheBagHealsUpToTheMost() throws Exception
  {
    CharacterStats hero = Game.characters[0];
    // A hat of 20 hp: the most is base + 20.
    Game.equipmentGrid[0][2] = (Equipment) Game.extraItems[4];
    // This starts 10 below base. A 50 hp potion would bring it to base + 40, so the cap of base +
    // 20 shows.
    hero.maxHp = hero.baseHp - 10;
    int mp = hero.maxMp;
    int count = ((ListEntry) Game.inventory.potions.elementAt(0)).count;
    open(2);
    // The potions tab, its first potion (50 hp), use, on the hero.
    Phone.press(Phone.DOWN);
    presses(Phone.FIRE, 4);
    assertTrue(Dialog.isOpen());
    assertEquals(hero.baseHp + 20, hero.maxHp);
    // A potion of hp alone must leave mp as it was.
    assertEquals(mp, hero.maxMp);
    assertEquals(count - 1, ((ListEntry) Game.inventory.potions.elementAt(0)).count);
  }

  @Test
  public void anItemForAnotherHeroIsRefusedAndTheHerosOwnIsPutOn() throws Exception
  {
    Item hammer = Game.extraItems[9];
    Item sword = Game.extraItems[10];
    assertEquals(1, hammer.owner);
    assertEquals(0, sword.owner);
    Game.inventory.add(hammer);
    Game.inventory.add(sword);
    open(2);
    presses(Phone.FIRE, 4);
    // The hammer belongs to hero 1, so hero 0 is refused and the slot stays empty.
    assertEquals("专属物品，此人不可用", Dialog.lines[0]);
    assertNull(Game.equipmentGrid[0][0]);
    Phone.press(Phone.FIRE);
    // Back to the grid, the next item.
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT);
    presses(Phone.FIRE, 3);
    assertSame(sword, Game.equipmentGrid[0][0]);
    assertEquals(1, Game.inventory.equipment.size());
  }

  @Test
  public void theBagPagesByTheTwentyItShows() throws Exception
  {
    // Twenty-one items at twenty a page give two pages. Item 20 is the first on the second page.
    for (int i = 0; i < 21; i++) {
      Game.inventory.add(Game.extraItems[i]);
    }
    open(2);
    assertEquals(2, menuField("pageCount"));
    Phone.press(Phone.FIRE);
    presses(Phone.DOWN, 5);
    // Five downs from the first item reach index 20, which turns the page.
    assertEquals(20, menuField("itemCursor"));
    assertEquals(1, menuField("pageIndex"));
  }

  @Test
  public void placesWithStartedMissionsOpenAndShowThem() throws Exception
  {
    Game.missions[2].progress = 1;
    open(3);
    // The palace has none started: fire stays on the places.
    presses(Phone.FIRE, 2);
    assertFalse(Dialog.isOpen());
    // The inn, its first mission.
    Phone.press(Phone.UP);
    presses(Phone.FIRE, 2);
    assertEquals(Game.missions[2].description, Dialog.lines[0]);
  }

  @Test
  public void theMissionsOpenOnTheFirstRowAgain() throws Exception
  {
    Game.missions[6].progress = 1;
    Game.missions[7].progress = 1;
    Game.missions[11].progress = 1;
    open(3);
    // Outside the palace, its second mission, then back out of the view and in again.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    // The two backs leave the mission view and the place. Fire three times goes in again. If the
    // row cursor were kept, the dialog would show another row.
    presses(Phone.RIGHT_SOFT, 2);
    presses(Phone.FIRE, 3);
    assertEquals(Game.missions[11].description, Dialog.lines[0]);
  }

  @Test
  public void achievementsAreMarkedFromLevelBattlesAndGold() throws Exception
  {
    // Each value sits between two thresholds, so one mark is set and the next is not.
    Game.characters[0].level = 11;
    Game.battleCount = 30;
    CharacterStats.gold = 1500;
    open(4);
    assertTrue(Game.achievements[0][1]);
    assertFalse(Game.achievements[0][2]);
    assertTrue(Game.achievements[1][1]);
    assertFalse(Game.achievements[1][2]);
    assertTrue(Game.achievements[3][2]);
    assertFalse(Game.achievements[3][3]);
    // The gold group, its third: the condition.
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    presses(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    assertEquals("金币突破1000", Dialog.lines[0]);
  }

  @Test
  public void theShopSellsWhileTheGoldLasts() throws Exception
  {
    int count = ((ListEntry) Game.inventory.potions.elementAt(0)).count;
    open(5);
    // Two of the first potion, at 20.
    Phone.press(Phone.FIRE);
    presses(Phone.UP, 2);
    Phone.press(Phone.FIRE);
    // The new game starts with 500, and two potions at 20 leave 460.
    assertEquals(460, CharacterStats.gold);
    assertEquals(count + 2, ((ListEntry) Game.inventory.potions.elementAt(0)).count);
    // The last item costs more than is left.
    presses(Phone.DOWN, 4);
    presses(Phone.RIGHT, 3);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals("金钱不够", Dialog.lines[0]);
    // A refused purchase changes neither the gold nor the bag.
    assertEquals(460, CharacterStats.gold);
    assertEquals(0, Game.inventory.equipment.size());
  }
}
