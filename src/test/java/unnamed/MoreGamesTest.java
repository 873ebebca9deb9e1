/*
 * Checks the main menu's third entry, which leads to state 17. The right soft key leaves it for
 * state 4, and from there fire and then the left soft key end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest
{
  @Test
  public void channelPageGoesBackOrOpensThePageAndExits()
  {
    Phone.toMainMenu();
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(17, MainMenu.state);
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(4, MainMenu.state);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Phone.exited());
  }
}
