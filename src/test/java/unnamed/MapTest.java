package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest
{
  @Test
  public void walkTalkExamineEnterAndOpenTheMenus()
  {
    Phone.toMainMenu();
    Phone.press(Phone.FIRE);
    Phone.waitUntil(Dialog::isOpen);
    // The second fire closes the opening dialog so the arrows move the hero.
    Phone.press(Phone.FIRE);
    Level level = Game2.instance.scene;
    Npc hero = level.hero;
    // The wall stops the third step left.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    // Positions are in pixels, 16 to a tile: from column 3, two steps reach column 1 (x = 16).
    assertEquals(16, hero.x);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    // The elder stops the second step up; fire talks, and he turns to the hero.
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    // Two steps right put the hero back on column 3; one step up takes row 7 to row 6.
    assertEquals(6 * 16, hero.y);
    Npc elder = (Npc) level.npcs.elementAt(0);
    assertEquals(Npc.LEFT, elder.direction);
    Phone.press(Phone.FIRE);
    assertTrue(Dialog.isOpen());
    assertEquals(Npc.DOWN, elder.direction);
    Phone.press(Phone.FIRE);
    // The sign at (5, 8) is examined from the left.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.RIGHT);
    // From (3, 6) the moves go down, right, down, right; the sign at (5, 8) stops the last,
    // leaving column 4.
    assertEquals(4 * 16, hero.x);
    Phone.press(Phone.FIRE);
    assertTrue(Dialog.isOpen());
    Phone.press(Phone.FIRE);
    // The marked ground from column 10 speaks once.
    Phone.press(Phone.UP);
    // From (4, 7), six steps right end on column 10.
    for (int i = 0; i < 6; i++) {
      Phone.press(Phone.RIGHT);
    }
    assertTrue(Dialog.isOpen());
    assertEquals(1, Game.missions[2].progress);
    Phone.press(Phone.FIRE);
    // Stepping off and back onto the marked ground must not open the dialog again.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.RIGHT);
    assertFalse(Dialog.isOpen());
    // The system menu and back, then the game menu.
    Phone.press(Phone.RIGHT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MainMenuScreen);
    Phone.press(Phone.RIGHT_SOFT);
    assertSame(level, Game2.instance.currentScreen);
    // The round trip through the system menu keeps the hero on column 10.
    assertEquals(10 * 16, hero.x);
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Game2.instance.currentScreen instanceof MenuScreen);
  }
}
