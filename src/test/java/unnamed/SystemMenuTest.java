package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SystemMenuTest
{
  @BeforeClass
  public static void newGame() throws Exception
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
    Phone.waitUntil(() -> Game2.instance.currentScreen == Game2.instance.scene);
  }

  @Before
  public void openSystemMenu()
  {
    if (Game2.instance.currentScreen != Game2.instance.scene) {
      Phone.press(Phone.RIGHT_SOFT);
    }
    Phone.press(Phone.RIGHT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenuScreen);
  }

  @Test
  public void saveThenLoadGivesBackTheGame()
  {
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertTrue(Game.saveSlotUsed[0]);
    assertEquals("阿青 1级", Game.saveSlotNames[0]);
    int gold = CharacterStats.gold;
    CharacterStats.gold = gold + 100;
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertEquals(gold, CharacterStats.gold);
  }
}
