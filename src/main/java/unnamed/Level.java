package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map screen.
 */
public final class Level implements Screen
{
  public static int tileSize = 16;
  public Vector triggers = new Vector();
  public String mapName = "";
  public Npc hero = new Npc();
  private Game2 game;

  public Level(Game2 game)
  {
    this.game = game;
  }

  public void load() {}

  public void start() { this.game.switchScreen(2, -1); }

  public void update() { Game2.flush(); }

  public void paint(Graphics g) {}

  public void release() {}

  public void onHide() {}

  public void onShow() {}

  public void loadState(DataInputStream in) {}

  public void onEvent(Event event) {}

  public void onPointer(int x, int y) {}
}
