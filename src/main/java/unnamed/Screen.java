package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. Game2 updates and paints the current one, hands it taps, and calls
 * onShow when it becomes current and release when it is left.
 */
public interface Screen
{
  void update();

  void paint(Graphics g);

  void release();

  void onHide();

  void onShow();

  void loadState(DataInputStream in);

  void onEvent(Event event);

  /**
   * x and y are the tapped screen position, in the same space the screen paints in.
   */
  void onPointer(int x, int y);
}
