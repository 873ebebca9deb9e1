/*
 * Fire on the title turns the sound on and gives state 15. The game then reaches the main menu
 * without more keys.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest
{
  @Test
  public void yesStartsMusicThenLogoThenMenu()
  {
    Phone.start();
    assertEquals(0, MainMenu.state);
    Phone.press(Phone.FIRE);
    assertEquals(15, MainMenu.state);
    assertTrue(Game.soundOn);
    Phone.waitUntil(() -> MainMenu.state == 2);
  }
}
