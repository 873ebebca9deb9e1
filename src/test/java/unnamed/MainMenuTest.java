/*
 * Drives the main menu with simulated key presses and taps and checks MainMenu.state after each
 * one. The class setup starts the game at the main menu once and checks that sound is off. Before
 * each test the state is reset to 2 and two frames are run. Tests jump to an entry by setting the
 * static state directly, then press FIRE to open that entry's page. A reflection helper reads
 * private int fields of MainMenu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest
{
  @BeforeClass
  public static void startGame()
  {
    Phone.toMainMenu();
    assertFalse(Game.soundOn);
  }

  @Before
  public void onFirstEntry()
  {
    MainMenu.state = 2;
    Phone.frames(2);
  }

  @Test
  public void entriesWrapBothWays()
  {
    // From entry 2, UP wraps to entry 8 and DOWN brings it back to 2.
    Phone.press(Phone.UP);
    assertEquals(8, MainMenu.state);
    Phone.press(Phone.DOWN);
    assertEquals(2, MainMenu.state);
    Phone.press(Phone.RIGHT);
    assertEquals(3, MainMenu.state);
  }

  @Test
  public void emptySlotSaysSoAndStays()
  {
    // DOWN from 2 reaches entry 3, whose page is state 9.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(9, MainMenu.state);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals("无记录", Dialog.lines[0]);
    // The first RIGHT_SOFT only closes the dialog, and the page stays at 9. The second one leaves
    // the page for entry 3.
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(Dialog.isOpen());
    assertEquals(9, MainMenu.state);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(3, MainMenu.state);
  }

  @Test
  public void soundScreenTogglesMusic()
  {
    MainMenu.state = 5;
    Phone.press(Phone.FIRE);
    assertEquals(10, MainMenu.state);
    Phone.press(Phone.FIRE);
    assertTrue(Game.soundOn);
    Phone.press(Phone.FIRE);
    assertFalse(Game.soundOn);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(5, MainMenu.state);
  }

  @Test
  public void helpPagesStopAtBothEnds() throws Exception
  {
    MainMenu.state = 6;
    Phone.press(Phone.FIRE);
    assertEquals(11, MainMenu.state);
    // helpPageCount is static, so no owner object is passed.
    int pages = field("helpPageCount", null);
    Phone.press(Phone.UP);
    assertEquals(0, (int) field("helpPage", Game2.instance.currentScreen));
    // One press more than there are pages shows that the last page holds. With 3 pages, for
    // example, 4 presses end on page 2.
    for (int i = 0; i < pages + 1; i++) {
      Phone.press(Phone.DOWN);
    }
    assertEquals(pages - 1, (int) field("helpPage", Game2.instance.currentScreen));
    Phone.press(Phone.FIRE);
    assertEquals(6, MainMenu.state);
  }

  @Test
  public void aboutScrollsAndRestartsFromTheTop() throws Exception
  {
    MainMenu.state = 7;
    Phone.press(Phone.FIRE);
    assertEquals(12, MainMenu.state);
    int start = field("scrollY", Game2.instance.currentScreen);
    Phone.frames(5);
    assertTrue((int) field("scrollY", Game2.instance.currentScreen) < start);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(7, MainMenu.state);
    // Leaving the page resets scrollY to 36, undoing the frames' scrolling.
    assertEquals(36, (int) field("scrollY", Game2.instance.currentScreen));
  }

  @Test
  public void quitAnsweredNoByTapReturnsToMenu()
  {
    MainMenu.state = 8;
    Phone.press(Phone.FIRE);
    assertEquals(13, MainMenu.state);
    Phone.tap(150, 193);
    assertEquals(8, MainMenu.state);
  }

  @Test
  public void messageBoxTakesTheKeys()
  {
    Dialog.show("测试|两行", true);
    // While the dialog is open, this DOWN only closes it and the menu stays on 2.
    Phone.press(Phone.DOWN);
    assertEquals(2, MainMenu.state);
    assertFalse(Dialog.isOpen());
    Phone.press(Phone.DOWN);
    assertEquals(3, MainMenu.state);
  }

  /**
   * A null owner reads a static field.
   */
  private static int field(String name, Object owner) throws Exception
  {
    java.lang.reflect.Field f = MainMenu.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.getInt(owner);
  }
}
