/*
 * From the main menu, up and fire give state 13. The left soft key then gives state 18 with the
 * MIDlet still running, and the right soft key ends it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest
{
  @Test
  public void yesShowsTheChannelPageWhoseKeysExit()
  {
    Phone.toMainMenu();
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(13, MainMenu.state);
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(18, MainMenu.state);
    assertFalse(Phone.exited());
    Phone.press(Phone.RIGHT_SOFT);
    assertTrue(Phone.exited());
  }
}
