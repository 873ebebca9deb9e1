package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The game's shared state: keys pressed this frame, the screen and font metrics, and the data of
 * the game in progress (party, bag, equipment, missions, achievements) with the tables it is
 * built from.
 */
public final class Game
{
  /**
   * Bit flags, so several keys pressed in one frame combine with | and are tested with &.
   */
  static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, LEFT_SOFT = 32, RIGHT_SOFT = 64;
  /** Keys seen by the current update; pendingKeys collects presses until the next frame. */
  static int keys;
  /**
   * Written by the key event thread and read by the game thread; pressKey and nextFrame are both
   * synchronized, so a press arriving between the read and the clear is not lost.
   */
  static int pendingKeys;

  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static int fontHeight = font.getHeight();
  /**
   * Four pixels of spacing between lines of text.
   */
  public static int lineHeight = fontHeight + 4;
  /**
   * The width of one CJK character in this font.
   */
  public static int charWidth = font.charWidth('\u4e2d');
  public static int screenWidth = 320;
  public static int screenHeight = 240;
  public static int width = screenWidth;
  public static int height = screenHeight;

  public static boolean soundOn = true;
  public static boolean[] saveSlotUsed = new boolean[3];
  public static String[] saveSlotNames = { "空", "空", "空" };

  public static CharacterStats[] characters = new CharacterStats[3];
  public static int[] heroUnlocked = new int[3];
  public static Equipment[][] equipmentGrid = new Equipment[3][5];
  public static Inventory inventory = new Inventory();
  public static Mission[] missions;
  public static boolean[][] achievements;
  /** Battles fought. */
  public static int battleCount;

  public static Item[] basicItems;
  public static Item[] uncommonItems;
  public static Item[] rareItems;
  public static Item[] epicItems;
  public static Item[] extraItems;
  public static Equipment[] weapons;
  public static Equipment[] armors;
  public static Vector[][] classMenus;

  /**
   * Static fields start in textual order, so both tables are read before the static block below
   * runs.
   */
  private static String[][] classTable = readTable("/classes.txt");
  private static String[][] npcTable = readTable("/npcs.txt");

  static
  {
    // Runs first because resetState reads basicItems and the other tables.
    loadItems();
    String[][] rows = readTable("/missions.txt");
    missions = new Mission[rows.length];
    for (int i = 0; i < rows.length; i++) {
      // Each row needs at least a title and a description; any further fields are ignored.
      missions[i] = new Mission(rows[i][0], rows[i][1]);
    }
    // One menu per class, holding its kind 0 skills, including those with classIndex -1.
    classMenus = new Vector[3][1];
    for (int i = 0; i < 3; i++) {
      classMenus[i][0] = InfoEntry.findInfos(i, 0);
    }
  }

  public static boolean isUp() { return (keys & UP) != 0; }

  public static boolean isDown() { return (keys & DOWN) != 0; }

  public static boolean isLeft() { return (keys & LEFT) != 0; }

  public static boolean isRight() { return (keys & RIGHT) != 0; }

  public static boolean isConfirm() { return (keys & FIRE) != 0; }

  public static boolean isAltConfirm() { return (keys & LEFT_SOFT) != 0; }

  public static boolean isCancel() { return (keys & RIGHT_SOFT) != 0; }

  /**
   * A key press (or a tap turned into one); the next update sees it. Arrows and the digits 2, 8,
   * 4, 6 move, fire and 5 confirm, -6 and -7 are the soft keys.
   */
  public static synchronized void pressKey(int keyCode)
  {
    switch (keyCode) {
      case -1: case Canvas.KEY_NUM2: pendingKeys |= UP; break;
      case -2: case Canvas.KEY_NUM8: pendingKeys |= DOWN; break;
      case -3: case Canvas.KEY_NUM4: pendingKeys |= LEFT; break;
      case -4: case Canvas.KEY_NUM6: pendingKeys |= RIGHT; break;
      case -5: case Canvas.KEY_NUM5: pendingKeys |= FIRE; break;
      case -6: pendingKeys |= LEFT_SOFT; break;
      case -7: pendingKeys |= RIGHT_SOFT; break;
    }
  }

  /** Starts a frame: the presses collected since the last one become this update's keys. */
  static synchronized void nextFrame()
  {
    keys = pendingKeys;
    pendingKeys = 0;
  }

  /** A new game: hero 0 alone in the party, the starting bag, nothing started or earned. */
  public static void resetState()
  {
    // A fresh grid, so no hero starts with anything equipped.
    equipmentGrid = new Equipment[3][5];
    for (int i = 0; i < 3; i++) {
      characters[i] = new CharacterStats();
      characters[i].setup(i, 1);
      heroUnlocked[i] = 0;
    }
    heroUnlocked[0] = 1;
    // Gold is static on CharacterStats, so it is set once for the whole party.
    CharacterStats.gold = 500;
    inventory = new Inventory();
    for (int i = 0; i < 3; i++) {
      // All three copies land in one stack, because add matches the same Item object.
      inventory.add(basicItems[0]);
    }
    // One of every potion and hidden weapon, the shop's last, so that the tutorial finds 砒霜 on
    // the bag's second page.
    Item[][] tables = { uncommonItems, rareItems, epicItems, basicItems };
    // The table order sets the order of the bag lists; kind 1 rows are skipped, so only potions
    // and hidden weapons are added.
    for (int t = 0; t < tables.length; t++) {
      for (int i = 0; i < tables[t].length; i++) {
        if (tables[t][i].kind != 1) {
          inventory.add(tables[t][i]);
        }
      }
    }
    for (int i = 0; i < missions.length; i++) {
      missions[i].reset();
    }
    // The array lengths (5, 4, 1, 5) fix how many achievements each group has.
    achievements = new boolean[][] { new boolean[5], new boolean[4], new boolean[1], new boolean[5] };
    battleCount = 0;
    EventRunner.done.clear();
  }

  /** The class's row at a level: each number grows by its step per level; stats[0] is the exp to the next level. */
  public static ClassData getClassData(int classIndex, int level)
  {
    String[] row = classTable[classIndex];
    ClassData data = new ClassData();
    data.name = row[0];
    for (int i = 0; i < 16; i++) {
      // A row holds the name, 16 base values, then 16 per-level steps, so at least 33 fields. For
      // a base of 100, a step of 20 and level 3: 100 + 20 * 2 = 140.
      data.stats[i] = Integer.parseInt(row[1 + i]) + Integer.parseInt(row[17 + i]) * (level - 1);
    }
    data.expToNext = data.stats[0];
    return data;
  }

  public static NpcData getNpcData(int npcIndex)
  {
    // The row holds 23 fields: name, exp, 16 stats, gold, boss flag, code, skills, drops.
    String[] row = npcTable[npcIndex];
    NpcData data = new NpcData();
    data.name = row[0];
    data.exp = Integer.parseInt(row[1]);
    for (int i = 0; i < 16; i++) {
      data.stats[i] = Integer.parseInt(row[2 + i]);
    }
    data.gold = Integer.parseInt(row[18]);
    data.isBoss = row[19].equals("1");
    data.code = row[20];
    data.skillIds = numbers(row[21]);
    // Drops are table:id:rate triples split by ';'.
    int[] drops = numbers(row[22]);
    // For example, "1:3:50;2:0:10" gives six numbers and so two drops. Leftover numbers that do
    // not make a full triple are dropped.
    data.dropTypes = new int[drops.length / 3];
    data.dropIds = new int[drops.length / 3];
    data.dropRates = new int[drops.length / 3];
    for (int i = 0; i < drops.length / 3; i++) {
      data.dropTypes[i] = drops[3 * i];
      data.dropIds[i] = drops[3 * i + 1];
      data.dropRates[i] = drops[3 * i + 2];
    }
    return data;
  }

  /** The numbers in a field, split by ':' or ';'; "-" is none. */
  private static int[] numbers(String field)
  {
    // Any other field must hold numbers only; an empty one makes parseInt throw
    // NumberFormatException.
    if (field.equals("-")) {
      return new int[0];
    }
    // ';' and ':' split alike, so callers regroup the numbers by position, as the drops do in
    // threes.
    String[] parts = ImageUtil.split(field.replace(';', ':'), ":");
    int[] values = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      values[i] = Integer.parseInt(parts[i]);
    }
    return values;
  }

  /**
   * Items by table: basic (the shop), uncommon, rare, epic (drops), extra (the menu's shop);
   * kind 0 potion, 1 equipment, 2 hidden weapon. Weapons and armours are the equipment of slots 0
   * and 1.
   */
  private static void loadItems()
  {
    String[] names = { "basic", "uncommon", "rare", "epic", "extra" };
    Vector[] tables = new Vector[names.length];
    Vector weaponList = new Vector();
    Vector armorList = new Vector();
    for (int i = 0; i < tables.length; i++) {
      tables[i] = new Vector();
    }
    String[][] rows = readTable("/items.txt");
    for (int i = 0; i < rows.length; i++) {
      Item item = Item.fromRow(rows[i]);
      for (int t = 0; t < names.length; t++) {
        // A row whose table name matches none of these goes into no table, but it can still become
        // a weapon or an armour below.
        if (names[t].equals(rows[i][0])) {
          tables[t].addElement(item);
        }
      }
      // Weapons and armours are collected from every table.
      if (item instanceof Equipment && item.slot == 0) {
        weaponList.addElement(item);
      } else if (item instanceof Equipment && item.slot == 1) {
        armorList.addElement(item);
      }
    }
    Item[][] arrays = new Item[names.length][];
    for (int t = 0; t < names.length; t++) {
      arrays[t] = new Item[tables[t].size()];
      tables[t].copyInto(arrays[t]);
    }
    basicItems = arrays[0];
    uncommonItems = arrays[1];
    rareItems = arrays[2];
    epicItems = arrays[3];
    extraItems = arrays[4];
    weapons = new Equipment[weaponList.size()];
    weaponList.copyInto(weapons);
    armors = new Equipment[armorList.size()];
    armorList.copyInto(armors);
  }

  /** A UTF-8 table: one row a line, fields split by ','; empty lines and '#' lines are skipped. */
  static String[][] readTable(String path)
  {
    try {
      String[] lines = ImageUtil.split(new String(ImageUtil.readBytes(path), "UTF-8"), "\n");
      Vector rows = new Vector();
      for (int i = 0; i < lines.length; i++) {
        // trim also strips the '\r' of CRLF line endings.
        String line = lines[i].trim();
        // A line counts as a comment only when '#' is its first character after trimming.
        if (line.length() > 0 && line.charAt(0) != '#') {
          rows.addElement(ImageUtil.split(line, ","));
        }
      }
      String[][] table = new String[rows.size()][];
      rows.copyInto(table);
      return table;
    } catch (IOException e) {
      // Rethrown unchecked so static initializers can call this; a missing table stops class
      // initialization.
      throw new RuntimeException(path + ": " + e);
    }
  }
}
