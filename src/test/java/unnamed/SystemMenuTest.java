/*
 * Plays the in-game system menu: save, load, sound and quit, all reached from the map. The class
 * shares one game, started once. Before each test the right soft key backs out to the map, and
 * moveTo walks the menu's kept cursors by reading them through reflection. Saves go into slots 0
 * to 2, and one test also removes slot 2's record store, so the tests leave saves behind in the
 * phone's store.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SystemMenuTest
{
  /** Starts the game (with no saves) and begins a new game on the map. */
  static void newGame()
  {
    Phone.toMainMenu();
    // Fire on the main menu's first entry starts the game. Starting takes frames, so the wait is
    // for the opening dialog, and the second fire closes it.
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    Phone.press(Phone.FIRE);
  }

  /** From the map: the system menu, then fire on the entry (0 save, 1 load, 2 sound, 3 help, 4 quit). */
  static void open(int entry) throws Exception
  {
    Phone.press(Phone.RIGHT_SOFT);
    moveTo("menuIndex", entry);
    Phone.press(Phone.FIRE);
  }

  /** Fire on a save or load slot. */
  static void slot(int slot) throws Exception
  {
    moveTo("slotIndex", slot);
    Phone.press(Phone.FIRE);
  }

  /** The menu keeps its cursors between openings: down until the cursor is there. */
  static void moveTo(String cursor, int value) throws Exception
  {
    // The cursor is a private field of the MainMenuScreen that is current at the time. Each down
    // press moves it one entry, and the field is read again after each press.
    java.lang.reflect.Field field = MainMenuScreen.class.getDeclaredField(cursor);
    field.setAccessible(true);
    while (field.getInt(Game2.instance.currentScreen) != value) {
      Phone.press(Phone.DOWN);
    }
  }

  /** From the map: system menu, save, into the slot. */
  static void saveInto(int slot) throws Exception
  {
    open(0);
    slot(slot);
  }

  /**
   * One game serves every test here, so the state a test leaves behind, such as saves, gold or
   * missions, carries over to the next.
   */
  @BeforeClass
  public static void startGame() throws Exception
  {
    newGame();
  }

  @Before
  public void backOnTheMap()
  {
    // Each right soft press backs out one level until the map is current, so a test can start
    // wherever the previous one stopped.
    while (Game2.instance.currentScreen != Game2.instance.scene) {
      Phone.press(Phone.RIGHT_SOFT);
    }
  }

  @Test
  public void saveThenLoadGivesBackTheGame() throws Exception
  {
    Level level = Game2.instance.scene;
    int gold = CharacterStats.gold;
    int weapons = Game.inventory.hiddenWeapons.size();
    int level0 = Game.characters[0].level;
    saveInto(0);
    assertTrue(Game.saveSlotUsed[0]);
    assertEquals("阿青 1级", Game.saveSlotNames[0]);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT_SOFT);
    int x = level.hero.x, y = level.hero.y;
    // The hero moves and gold, weapons, a mission and experience change, so the load has something
    // to undo.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.UP);
    CharacterStats.gold += 100;
    Game.inventory.hiddenWeapons.removeAllElements();
    Game.missions[3].progress = 1;
    Game.characters[0].gainExp(1000);
    open(1);
    slot(0);
    // Loading puts the same Level object back on screen rather than a new one.
    assertSame(level, Game2.instance.currentScreen);
    assertEquals(x, level.hero.x);
    assertEquals(y, level.hero.y);
    assertEquals(gold, CharacterStats.gold);
    assertEquals(weapons, Game.inventory.hiddenWeapons.size());
    assertEquals(0, Game.missions[3].progress);
    assertEquals(level0, Game.characters[0].level);
  }

  @Test
  public void usedSlotAsksBeforeItIsOverwritten() throws Exception
  {
    saveInto(1);
    CharacterStats.gold = 900;
    // Slot 1 now holds a save, so fire on it asks first. The right soft key turns the question
    // down, and after another fire the left soft key overwrites the slot with gold 900.
    Phone.press(Phone.FIRE);
    assertTrue(Game.saveSlotUsed[1]);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    CharacterStats.gold = 0;
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT_SOFT);
    open(1);
    slot(1);
    assertEquals(900, CharacterStats.gold);
  }

  @Test
  public void emptySlotHasNothingToLoad() throws Exception
  {
    // Deletes the record store named save2 and reads the slot table again, so slot 2 shows as
    // empty.
    RecordStore.deleteRecordStore("save2");
    Dialog.readSlots();
    open(1);
    slot(2);
    assertTrue(Dialog.isOpen());
    assertEquals("没有存档", Dialog.lines[0]);
    Phone.press(Phone.FIRE);
  }

  @Test
  public void settingsToggleTheMusic() throws Exception
  {
    open(2);
    boolean sound = Game.soundOn;
    Phone.press(Phone.FIRE);
    assertEquals(!sound, Game.soundOn);
    Phone.press(Phone.FIRE);
    assertEquals(sound, Game.soundOn);
  }

  @Test
  public void quitLeadsToTheMainMenuWhoseLoadWorks() throws Exception
  {
    saveInto(2);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT_SOFT);
    // On quit, the right soft key answers no and leaves the system menu up. Fire asks again, and
    // the left soft key leads to the main menu.
    open(4);
    Phone.press(Phone.RIGHT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenuScreen);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenu);
    assertEquals(2, MainMenu.state);
    // Clearing the flag and reading the slots again shows that readSlots sets it from the stored
    // save.
    Game.saveSlotUsed[2] = false;
    Dialog.readSlots();
    assertTrue(Game.saveSlotUsed[2]);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertSame(Game2.instance.scene, Game2.instance.currentScreen);
    assertEquals("village", Game2.instance.scene.mapName);
  }
}
