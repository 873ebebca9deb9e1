/*
 * Begins a new game, steps once right and twice up, and fires to start the trainer's battle. It
 * checks the battle screen's config fields, a battle count of one and the open dialog.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialBattleTest
{
  @Test
  public void theTrainerStartsTheTutorialBattleOnce()
  {
    Phone.toMainMenu();
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    BattleScreen battle = Game2.instance.battle;
    assertSame(battle, Game2.instance.currentScreen);
    assertEquals("Y", battle.configFlag);
    assertEquals("1,0,1,3", battle.configArgs);
    assertEquals(1, Game.battleCount);
    assertTrue(Dialog.isOpen());
  }
}
