package unnamed;

import java.util.Vector;

/**
 * A skill. kind 0 is a hero's rage skill, kind 1 the magic a hidden weapon casts (matched by
 * magicId); classIndex -1 belongs to every class.
 */
public final class InfoEntry
{
  /**
   * Filled on the first call to all(), then kept for good.
   */
  private static InfoEntry[] all;

  public int id;
  public int classIndex;
  public int kind;
  public String name;
  public String description;
  public int mpCost;
  public int usesMp;
  public int magicId;
  public boolean offensive;
  public boolean targetsAll;
  public int castType;
  public int effectType;
  public int effectParam;
  public String animName;

  /**
   * The rows of /skills.txt: id, classIndex, kind, name, description, mpCost, usesMp, magicId,
   * offensive, targetsAll, castType, effectType, effectParam, animName.
   */
  private static InfoEntry[] all()
  {
    // Game's static block calls findInfos, so the first load happens while Game initializes.
    if (all == null) {
      String[][] rows = Game.readTable("/skills.txt");
      InfoEntry[] entries = new InfoEntry[rows.length];
      for (int i = 0; i < rows.length; i++) {
        String[] r = rows[i];
        InfoEntry e = new InfoEntry();
        e.id = Integer.parseInt(r[0]);
        e.classIndex = Integer.parseInt(r[1]);
        e.kind = Integer.parseInt(r[2]);
        e.name = r[3];
        e.description = r[4];
        e.mpCost = Integer.parseInt(r[5]);
        e.usesMp = Integer.parseInt(r[6]);
        e.magicId = Integer.parseInt(r[7]);
        // Only the exact text "1" counts as true.
        e.offensive = r[8].equals("1");
        e.targetsAll = r[9].equals("1");
        e.castType = Integer.parseInt(r[10]);
        e.effectType = Integer.parseInt(r[11]);
        e.effectParam = Integer.parseInt(r[12]);
        e.animName = r[13];
        entries[i] = e;
      }
      all = entries;
    }
    return all;
  }

  /** The class's skills of this kind. */
  public static Vector findInfos(int classIndex, int kind)
  {
    Vector result = new Vector();
    InfoEntry[] entries = all();
    for (int i = 0; i < entries.length; i++) {
      // Results come in file order; classIndex -1 matches every class.
      if (entries[i].kind == kind && (entries[i].classIndex == classIndex || entries[i].classIndex == -1)) {
        result.addElement(entries[i]);
      }
    }
    return result;
  }

  /**
   * The first entry with this id, or null when there is none.
   */
  public static InfoEntry findInfo(int id)
  {
    InfoEntry[] entries = all();
    for (int i = 0; i < entries.length; i++) {
      if (entries[i].id == id) {
        return entries[i];
      }
    }
    return null;
  }
}
