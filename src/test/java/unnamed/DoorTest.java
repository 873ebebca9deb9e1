package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DoorTest
{
  @Test
  public void theDoorsLeadBetweenTheMapsAndTheGrassStartsABattle()
  {
    Phone.toMainMenu();
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    Phone.press(Phone.FIRE);
    Level level = Game2.instance.scene;
    // East along row 7 to the door, closing the message of the marked ground on the way.
    for (int i = 0; i < 18; i++) {
      Phone.press(Phone.RIGHT);
      if (Dialog.isOpen()) {
        Phone.press(Phone.FIRE);
      }
    }
    assertEquals("field", level.mapName);
    // 16-pixel tiles: column 1, row 7 of the field.
    assertEquals(16, level.hero.x);
    assertEquals(7 * 16, level.hero.y);
    Phone.press(Phone.LEFT);
    assertEquals("village", level.mapName);
    // The hero arrives back in the village at column 20.
    assertEquals(20 * 16, level.hero.x);
    // The start message was once only.
    assertFalse(Dialog.isOpen());
    // The first two steps east are still safe; the third, onto the grass, starts a battle.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    assertSame(level, Game2.instance.currentScreen);
    Phone.press(Phone.RIGHT);
    BattleScreen battle = Game2.instance.battle;
    assertSame(battle, Game2.instance.currentScreen);
    // A random battle has no config flag.
    assertNull(battle.configFlag);
    // The first battle of the game is counted.
    assertEquals(1, Game.battleCount);
  }
}
