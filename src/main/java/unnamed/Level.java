package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map screen: the tiles, the people on them and their events. The hero walks a tile per
 * press; the left soft key opens the game menu, the right soft key the system menu.
 */
public final class Level implements Screen
{
  public static int tileSize = 16;
  /** Tiles from this number up block the way. */
  private static final int WALL = 4;
  public Vector triggers = new Vector();
  public String mapName;
  public Npc hero;
  /** The people on the map, the hero aside. */
  Vector npcs;
  private String[] rows;
  private Image[] tileImages;
  private Game2 game;

  public Level(Game2 game)
  {
    this.game = game;
  }

  /** A new game: the first map, with the hero where it says. */
  public void load()
  {
    release();
    loadMap("village");
  }

  public void start() { this.game.switchScreen(2, -1); }

  /**
   * Reads the map "/name.txt": rows of tile digits, the hero's first tile ("start"), the people
   * ("npc") and the events ("event", after the people they belong to).
   */
  public void loadMap(String name)
  {
    String[][] table = Game.readTable("/" + name + ".txt");
    // The hero survives a change of map; it is made anew only after release.
    if (this.hero == null) {
      this.hero = new Npc(0);
    }
    if (this.tileImages == null) {
      // Six images, so tile digits must be 0 to 5; a higher digit indexes past the array.
      this.tileImages = new Image[6];
      for (int i = 0; i < this.tileImages.length; i++) {
        this.tileImages[i] = ImageUtil.loadImage("/tile" + i + ".png");
      }
    }
    this.mapName = name;
    // People and events are replaced on every map.
    this.npcs = new Vector();
    this.triggers = new Vector();
    Vector tileRows = new Vector();
    for (int i = 0; i < table.length; i++) {
      String[] row = table[i];
      if (row[0].equals("start")) {
        // Tile coordinates become pixels; for example, "start,3,5" puts the hero at 48, 80.
        this.hero.setPosition(Integer.parseInt(row[1]) * tileSize, Integer.parseInt(row[2]) * tileSize);
      } else if (row[0].equals("npc")) {
        Npc npc = new Npc(Integer.parseInt(row[1]));
        npc.setPosition(Integer.parseInt(row[2]) * tileSize, Integer.parseInt(row[3]) * tileSize);
        npc.setDirection(Integer.parseInt(row[4]));
        this.npcs.addElement(npc);
      } else if (row[0].equals("event")) {
        // An event finds its owner only among the people read before it; when none matches, the
        // hero owns it.
        this.triggers.addElement(readTrigger(row));
      } else {
        // Any other row is a row of tile digits, so a tile row can hold no commas.
        tileRows.addElement(row[0]);
      }
    }
    this.rows = new String[tileRows.size()];
    tileRows.copyInto(this.rows);
  }

  /** event,type,owner id (0 the hero),tile x,tile y,tiles wide,tiles high,once (1),script */
  private ScriptTrigger readTrigger(String[] row)
  {
    ScriptTrigger trigger = new ScriptTrigger(false, findNpc(Integer.parseInt(row[2])));
    trigger.triggerType = Integer.parseInt(row[1]);
    trigger.area = new Area();
    trigger.area.x = Integer.parseInt(row[3]) * tileSize;
    trigger.area.y = Integer.parseInt(row[4]) * tileSize;
    trigger.area.width = Integer.parseInt(row[5]) * tileSize;
    trigger.area.height = Integer.parseInt(row[6]) * tileSize;
    trigger.once = row[7].equals("1");
    // The script's own commas were split off as fields too.
    StringBuffer script = new StringBuffer(row[8]);
    for (int i = 9; i < row.length; i++) {
      script.append(',').append(row[i]);
    }
    trigger.script = script.toString();
    return trigger;
  }

  private Npc findNpc(int id)
  {
    for (int i = 0; i < this.npcs.size(); i++) {
      Npc npc = (Npc) this.npcs.elementAt(i);
      if (npc.id == id) {
        return npc;
      }
    }
    return this.hero;
  }

  private int tileAt(int tileX, int tileY)
  {
    // The rows are indexed y first, then x.
    return this.rows[tileY].charAt(tileX) - '0';
  }

  /** Whether the hero may step on this tile: no wall and nobody visible stands there. */
  private boolean isFree(int tileX, int tileY)
  {
    if (tileAt(tileX, tileY) >= WALL) {
      return false;
    }
    for (int i = 0; i < this.npcs.size(); i++) {
      Npc npc = (Npc) this.npcs.elementAt(i);
      // Pixel positions are compared; people always stand exactly on tile corners.
      if (npc.visible && npc.x == tileX * tileSize && npc.y == tileY * tileSize) {
        return false;
      }
    }
    return true;
  }

  public void update()
  {
    // Cleared before the step, so moved reports only this frame's step.
    this.hero.tick();
    int direction = -1;
    // One direction per frame, with up checked first.
    if (Game.isUp()) {
      direction = Npc.UP;
    } else if (Game.isDown()) {
      direction = Npc.DOWN;
    } else if (Game.isLeft()) {
      direction = Npc.LEFT;
    } else if (Game.isRight()) {
      direction = Npc.RIGHT;
    }
    if (direction >= 0) {
      this.hero.setDirection(direction);
      // hero.x and hero.y are always multiples of tileSize, so the division is exact.
      int tileX = this.hero.x / tileSize + Npc.DX[direction];
      int tileY = this.hero.y / tileSize + Npc.DY[direction];
      // The hero turns to face the way even when the step is blocked.
      if (isFree(tileX, tileY)) {
        this.hero.setPosition(tileX * tileSize, tileY * tileSize);
        this.hero.moved = true;
      }
    }
    if (Game.isAltConfirm()) {
      // A frame that opens a menu checks no triggers.
      this.game.switchScreen(3, -1);
    } else if (Game.isCancel()) {
      this.game.switchScreen(4, -1);
    } else {
      // Over a copy, as a trigger may remove itself; the first that starts a script ends the
      // round, since the script may have left this map.
      Contact contact = new Contact(this.hero, this);
      ScriptTrigger[] list = new ScriptTrigger[this.triggers.size()];
      this.triggers.copyInto(list);
      for (int i = 0; i < list.length; i++) {
        if (list[i].check(contact)) {
          break;
        }
      }
    }
    Game2.flush();
  }

  /** The map from the camera, which follows the hero but stays inside the map. */
  public void paint(Graphics g)
  {
    // The screen is 320 wide. On a map 30 tiles (480 px) wide, a hero at x 400 gives 400 + 8 - 160
    // = 248, capped at 480 - 320 = 160. A map narrower than the screen gives 0.
    int cameraX = Math.max(0, Math.min(this.hero.x + tileSize / 2 - Game.screenWidth / 2, this.rows[0].length() * tileSize - Game.screenWidth));
    int cameraY = Math.max(0, Math.min(this.hero.y + tileSize / 2 - Game.screenHeight / 2, this.rows.length * tileSize - Game.screenHeight));
    for (int y = 0; y < this.rows.length; y++) {
      for (int x = 0; x < this.rows[y].length(); x++) {
        g.drawImage(this.tileImages[tileAt(x, y)], x * tileSize - cameraX, y * tileSize - cameraY, Graphics.TOP | Graphics.LEFT);
      }
    }
    for (int i = 0; i < this.npcs.size(); i++) {
      Npc npc = (Npc) this.npcs.elementAt(i);
      npc.paint(g, npc.x - cameraX, npc.y - cameraY);
    }
    // The hero is drawn last, so it appears above the people.
    this.hero.paint(g, this.hero.x - cameraX, this.hero.y - cameraY);
  }

  public void release()
  {
    // The next loadMap reloads the images and makes a new hero.
    this.tileImages = null;
    this.rows = null;
    this.npcs = null;
    this.hero = null;
    this.mapName = null;
    // Set to an empty list rather than null.
    this.triggers = new Vector();
  }

  public void onHide() {}

  public void onShow() {}

  public void loadState(DataInputStream in) {}

  public void onEvent(Event event) {}

  public void onPointer(int x, int y) {}
}
