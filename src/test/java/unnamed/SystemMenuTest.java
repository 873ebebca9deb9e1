package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SystemMenuTest
{
  /** Starts the game with no saves and begins a new game on the map. */
  static void newGameWithoutSaves() throws Exception
  {
    Phone.toMainMenu();
    for (int slot = 0; slot < 3; slot++) {
      try {
        RecordStore.deleteRecordStore("save" + slot);
      } catch (Exception e) {
        // the slot was empty
      }
    }
    Dialog.readSlots();
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    Phone.press(Phone.FIRE);
  }

  /** From the map: system menu, save, into the slot. */
  static void saveInto(int slot)
  {
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.FIRE);
    for (int i = 0; i < slot; i++) {
      Phone.press(Phone.DOWN);
    }
    Phone.press(Phone.FIRE);
  }

  @BeforeClass
  public static void startGame() throws Exception
  {
    newGameWithoutSaves();
  }

  @Before
  public void backOnTheMap()
  {
    while (Game2.instance.currentScreen != Game2.instance.scene) {
      Phone.press(Phone.RIGHT_SOFT);
    }
  }

  @Test
  public void saveThenLoadGivesBackTheGame()
  {
    Level level = Game2.instance.scene;
    saveInto(0);
    assertTrue(Game.saveSlotUsed[0]);
    assertEquals("阿青 1级", Game.saveSlotNames[0]);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.UP);
    CharacterStats.gold += 100;
    Game.inventory.hiddenWeapons.removeAllElements();
    Game.missions[3].progress = 1;
    Game.characters[0].gainExp(1000);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertSame(level, Game2.instance.currentScreen);
    assertEquals(3 * 16, level.hero.x);
    assertEquals(7 * 16, level.hero.y);
    assertEquals(500, CharacterStats.gold);
    assertEquals(6, Game.inventory.hiddenWeapons.size());
    assertEquals(0, Game.missions[3].progress);
    assertEquals(1, Game.missions[1].progress);
    assertEquals(1, Game.characters[0].level);
  }

  @Test
  public void usedSlotAsksBeforeItIsOverwritten()
  {
    saveInto(1);
    CharacterStats.gold = 900;
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    CharacterStats.gold = 0;
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(900, CharacterStats.gold);
  }

  @Test
  public void emptySlotHasNothingToLoad()
  {
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals("没有存档", Dialog.lines[0]);
  }

  @Test
  public void settingsToggleTheMusic()
  {
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    boolean sound = Game.soundOn;
    Phone.press(Phone.FIRE);
    assertEquals(!sound, Game.soundOn);
    Phone.press(Phone.FIRE);
    assertEquals(sound, Game.soundOn);
  }

  @Test
  public void quitLeadsToTheMainMenuWhoseLoadWorks()
  {
    saveInto(2);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenuScreen);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenu);
    assertEquals(2, MainMenu.state);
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
