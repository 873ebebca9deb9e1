/*
 * Starts a new game from the main menu and checks the opening map, position, mission, party and
 * gold. It then lets a second hero join, quits through the system menu and starts again, to show
 * that the join is not kept.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest
{
  @Test
  public void newGameOpensTheVillageAndStartsAfreshAfterQuitting()
  {
    Phone.toMainMenu();
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    Level level = Game2.instance.scene;
    assertSame(level, Game2.instance.currentScreen);
    assertEquals("village", level.mapName);
    // Positions are in pixels, 16 per tile, so this is tile (3, 7).
    assertEquals(3 * 16, level.hero.x);
    assertEquals(7 * 16, level.hero.y);
    assertEquals(1, Game.missions[1].progress);
    assertArrayEquals(new int[] { 1, 0, 0 }, Game.heroUnlocked);
    assertEquals(500, CharacterStats.gold);
    Phone.press(Phone.FIRE);
    // Shitou, below the hero, joins.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(1, Game.heroUnlocked[1]);
    Phone.press(Phone.FIRE);
    // System menu, quit (the last entry), yes.
    Phone.press(Phone.RIGHT_SOFT);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenu);
    // Fire on the main menu starts a fresh game again, so hero 1 is locked again and the hero is
    // back on row 7.
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    assertEquals(0, Game.heroUnlocked[1]);
    assertEquals(7 * 16, Game2.instance.scene.hero.y);
  }
}
