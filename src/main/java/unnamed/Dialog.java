/*
 * Shows a wrapped message box, held in the static lines until a key closes it, and paints it
 * centred on the screen. It also manages three save slots, which are record stores named save plus
 * the slot number, each holding one record. saveGame writes the state as a fixed sequence that
 * loadGame must read back in the same order. Items are stored as a table number and an index into
 * itemTables. open loads a map and places the hero by tile.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Graphics;

/**
 * The message box over the current screen ('|' breaks a line); while it is up Game2 updates the
 * box instead of the screen, and a key closes it. Also the game's flow: saving, loading and
 * opening a map.
 */
public final class Dialog
{
  private static final int WIDTH = 220;
  static String[] lines;

  /**
   * Splits on '|' first, then wraps each part to the box width less 20 pixels, so a 220-wide box
   * gives 200-pixel lines; lines is replaced only once every part is wrapped.
   */
  public static void show(String message, boolean wait)
  {
    Vector all = new Vector();
    String[] parts = ImageUtil.split(message, "|");
    for (int i = 0; i < parts.length; i++) {
      String[] wrapped = ImageUtil.wrapText(Game.font, parts[i], WIDTH - 20);
      for (int j = 0; j < wrapped.length; j++) {
        all.addElement(wrapped[j]);
      }
    }
    String[] result = new String[all.size()];
    all.copyInto(result);
    lines = result;
  }

  public static boolean isOpen()
  {
    return lines != null;
  }

  static void update()
  {
    if (Game.keys != 0) {
      lines = null;
      Game2.clearInput();
    }
  }

  static void paint(Graphics g)
  {
    // Copies the reference, so the loop keeps one array even if update sets lines to null
    // meanwhile.
    String[] shown = lines;
    if (shown == null) {
      return;
    }
    // One font line per text line plus 20 pixels of padding: with 3 lines, fontHeight 16 and a
    // 240-pixel screen, h is 68 and x is 10.
    int h = shown.length * Game.fontHeight + 20;
    int x = (Game.screenWidth - WIDTH) / 2;
    int y = (Game.screenHeight - h) / 2;
    DrawUtil.drawBox(g, x, y, WIDTH, h);
    g.setFont(Game.font);
    g.setColor(0xFFFF00);
    for (int i = 0; i < shown.length; i++) {
      g.drawString(shown[i], Game.screenWidth / 2, y + 10 + i * Game.fontHeight, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /** Reads which save slots are used, and their names, from the phone's record store. */
  static void readSlots()
  {
    // Any failure, such as a slot with no record store, marks the slot unused under the
    // placeholder name.
    for (int slot = 0; slot < 3; slot++) {
      try {
        DataInputStream in = readSlot(slot);
        Game.saveSlotNames[slot] = in.readUTF();
        Game.saveSlotUsed[slot] = true;
      } catch (Exception e) {
        Game.saveSlotNames[slot] = "空";
        Game.saveSlotUsed[slot] = false;
      }
    }
  }

  private static DataInputStream readSlot(int slot) throws Exception
  {
    // Opened without create, so a slot never saved throws here; record 1 holds the whole save, and
    // the store is closed before the bytes are parsed.
    RecordStore store = RecordStore.openRecordStore("save" + slot, false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    return new DataInputStream(new ByteArrayInputStream(data));
  }

  /**
   * Saves the game in progress into the slot: the map and the hero's tile and facing, the heroes,
   * gold, the bag, the equipment, missions, achievements, the battle count and the once-only
   * events that have run.
   */
  public static void saveGame(Game2 game, int slot)
  {
    try {
      CharacterStats leader = Game.characters[0];
      // The slot name is the leader's name and level; it is written first so readSlots can read it
      // without parsing the rest.
      String name = leader.name + " " + leader.level + "级";
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF(name);
      out.writeUTF(game.scene.mapName);
      // Position is stored in tiles: a hero at pixel x 100 with 16-pixel tiles saves 6 and reloads
      // at 96.
      out.writeInt(game.scene.hero.x / Level.tileSize);
      out.writeInt(game.scene.hero.y / Level.tileSize);
      out.writeInt(game.scene.hero.direction);
      for (int i = 0; i < 3; i++) {
        CharacterStats hero = Game.characters[i];
        out.writeInt(Game.heroUnlocked[i]);
        out.writeInt(hero.level);
        out.writeInt(hero.exp);
        out.writeInt(hero.maxHp);
        out.writeInt(hero.maxMp);
        out.writeInt(hero.rage);
        for (int j = 0; j < 5; j++) {
          writeItem(out, Game.equipmentGrid[i][j]);
        }
      }
      out.writeInt(CharacterStats.gold);
      // Each bag list is written as its length, then each entry's item and count; loadGame re-adds
      // each item count times.
      Vector[] lists = { Game.inventory.equipment, Game.inventory.potions, Game.inventory.hiddenWeapons };
      for (int i = 0; i < lists.length; i++) {
        out.writeInt(lists[i].size());
        for (int j = 0; j < lists[i].size(); j++) {
          ListEntry entry = (ListEntry) lists[i].elementAt(j);
          writeItem(out, entry.item);
          out.writeInt(entry.count);
        }
      }
      for (int i = 0; i < Game.missions.length; i++) {
        out.writeInt(Game.missions[i].progress);
      }
      for (int i = 0; i < Game.achievements.length; i++) {
        for (int j = 0; j < Game.achievements[i].length; j++) {
          out.writeBoolean(Game.achievements[i][j]);
        }
      }
      out.writeInt(Game.battleCount);
      out.writeInt(EventRunner.done.size());
      for (Enumeration e = EventRunner.done.keys(); e.hasMoreElements();) {
        out.writeUTF((String) e.nextElement());
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore("save" + slot, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
      // The slot list changes only after the store write succeeds; any exception shows the failure
      // message and leaves it as it was.
      Game.saveSlotNames[slot] = name;
      Game.saveSlotUsed[slot] = true;
    } catch (Exception e) {
      show("保存失败", true);
    }
  }

  /** Restores the slot's game and opens its map with the hero where it was saved. */
  public static void loadGame(Game2 game, int slot)
  {
    try {
      DataInputStream in = readSlot(slot);
      in.readUTF();
      String mapName = in.readUTF();
      int x = in.readInt();
      int y = in.readInt();
      int direction = in.readInt();
      // State is reset before restoring, and every read below must follow saveGame's write order
      // exactly.
      Game.resetState();
      for (int i = 0; i < 3; i++) {
        CharacterStats hero = Game.characters[i];
        Game.heroUnlocked[i] = in.readInt();
        // setup rebuilds the hero at the saved level, then the saved exp, hp, mp and rage replace
        // what it set.
        hero.setup(i, in.readInt());
        hero.exp = in.readInt();
        hero.maxHp = in.readInt();
        hero.maxMp = in.readInt();
        hero.rage = in.readInt();
        for (int j = 0; j < 5; j++) {
          Game.equipmentGrid[i][j] = (Equipment) readItem(in);
        }
      }
      CharacterStats.gold = in.readInt();
      Game.inventory = new Inventory();
      for (int i = 0; i < 3; i++) {
        for (int j = in.readInt(); j > 0; j--) {
          Item item = readItem(in);
          for (int n = in.readInt(); n > 0; n--) {
            Game.inventory.add(item);
          }
        }
      }
      for (int i = 0; i < Game.missions.length; i++) {
        Game.missions[i].progress = in.readInt();
      }
      for (int i = 0; i < Game.achievements.length; i++) {
        for (int j = 0; j < Game.achievements[i].length; j++) {
          Game.achievements[i][j] = in.readBoolean();
        }
      }
      Game.battleCount = in.readInt();
      for (int i = in.readInt(); i > 0; i--) {
        String script = in.readUTF();
        EventRunner.done.put(script, script);
      }
      open(game, mapName, x, y);
      // Direction is applied after open has loaded the map and placed the hero.
      game.scene.hero.setDirection(direction);
    } catch (Exception e) {
      show("读取失败", true);
    }
  }

  /** An item as its table and place in it (-1 for none). */
  private static void writeItem(DataOutputStream out, Item item) throws IOException
  {
    // Items match by reference, at the first table and index holding that exact object: an item in
    // Game.rareItems[4] writes 2 then 4, and null writes only -1.
    Item[][] tables = itemTables();
    for (int t = 0; t < tables.length; t++) {
      for (int i = 0; i < tables[t].length; i++) {
        if (tables[t][i] == item) {
          out.writeInt(t);
          out.writeInt(i);
          return;
        }
      }
    }
    out.writeInt(-1);
  }

  private static Item readItem(DataInputStream in) throws IOException
  {
    int table = in.readInt();
    // A -1 reads no index and gives null; otherwise the table number picks the array and the next
    // int picks the item.
    return table < 0 ? null : itemTables()[table][in.readInt()];
  }

  private static Item[][] itemTables()
  {
    return new Item[][] { Game.basicItems, Game.uncommonItems, Game.rareItems, Game.epicItems, Game.extraItems };
  }

  /** Loads the named map and puts the hero at tile (x, y). */
  public static void open(Game2 game, String mapName, int x, int y)
  {
    game.scene.loadMap(mapName);
    game.scene.hero.setPosition(x * Level.tileSize, y * Level.tileSize);
    game.scene.start();
  }
}
