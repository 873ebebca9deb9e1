/*
 * Publishes the MIDlet in instance; startApp builds a Game2 only while Game2.instance is null, so
 * a later restart keeps the same canvas, and destroyApp stops the music.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game2;

/**
 * The MIDlet: makes the one Game2 canvas and shows it.
 */
public class MainLet extends MIDlet
{
  public static MainLet instance;

  public MainLet()
  {
    instance = this;
  }

  protected void startApp()
  {
    if (Game2.instance == null) {
      new Game2();
    }
    Display.getDisplay(this).setCurrent(Game2.instance);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    Game2.stopMusic();
  }
}
