/*
 * Holds one combatant's level and stats, loaded by setup from class data when classIndex is below
 * 3, or otherwise from NPC data indexed by the level argument. gainExp adds experience and reruns
 * setup once per level gained, so every level-up reloads base stats from the tables. The equipment
 * sums read this class's row of Game.equipmentGrid and return 0 for NPCs, whose classIndex is -1.
 * getStat combines base values with those sums by numeric stat id.
 */
package unnamed;

public final class CharacterStats
{
  public static int maxExp = 1000;
  /** The party's money. */
  public static int gold;
  public String name;
  public int level;
  public int maxHp;
  public int maxMp;
  public int attack;
  public int defense;
  public int speed;
  public int luck;
  public int magic;
  public int rage = 0; public int maxRage = 100; public int bonusC;
  private int classIndex;
  public int baseHp;
  public int baseMp;
  public int exp;
  private int expToNext;
  /**
   * True only when the latest gainExp call crossed at least one level.
   */
  boolean leveledUp = false;

  /**
   * For player classes, max HP and MP include the current equipment bonuses, and maxHp and maxMp
   * are only refreshed here, so setup must run again for equipment changes to count. It also
   * resets exp to 0.
   */
  public final void setup(int classIndex, int level)
  {
    if (classIndex < 3)
    {
      this.classIndex = classIndex;
      this.level = level;

      ClassData classData = Game.getClassData(classIndex, level);
      this.name = classData.name;
      this.baseHp = classData.stats[1];
      this.baseMp = classData.stats[2];
      this.expToNext = classData.expToNext;

      this.maxHp = (this.baseHp + getEquipHp());
      this.maxMp = (this.baseMp + getEquipDef());
      this.exp = 0;
      this.attack = classData.stats[3];
      this.defense = classData.stats[4];
      this.speed = classData.stats[9];

      this.luck = classData.stats[11];
      this.magic = classData.stats[13];
      this.bonusC = classData.stats[15];
    }
    else {
      this.classIndex = -1;
      NpcData npcData = Game.getNpcData(level);
      this.name = npcData.name;
      this.exp = npcData.exp;
      this.baseHp = npcData.stats[1];
      this.baseMp = npcData.stats[2];

      this.maxHp = this.baseHp;
      this.maxMp = this.baseMp;
      this.attack = npcData.stats[3];
      this.defense = npcData.stats[4];
      this.speed = npcData.stats[9];

      this.luck = npcData.stats[11];
      this.magic = npcData.stats[13];
      this.bonusC = npcData.stats[15];
    }
  }

  /**
   * Leveling needs exp to exceed expToNext strictly, and the leftover carries over. Example: exp
   * 90, expToNext 100 and a gain of 30 give 120, so the surplus is 20 and the level rises. setup
   * then loads the new threshold and zeroes exp, after which exp becomes 20. The loop repeats
   * while 20 still exceeds the new threshold.
   */
  public final void gainExp(int amount)
  {
    this.leveledUp = false;
    this.exp += amount;
    while (this.exp > this.expToNext) {
      int surplus = this.exp - this.expToNext;
      // The level is clamped at 60, but each pass still reruns setup.
      if (++this.level > 60)
        this.level = 60;
      setup(this.classIndex, this.level);
      // This must follow setup, which resets exp to 0.
      this.exp = surplus;
      this.leveledUp = true;
    }
  }

  /**
   * Ids: 0 level, 1 max HP, 2 max MP, 7 exp, 5 luck, 8 defense plus getZeroBonus, 3 attack plus
   * summed attackBonus, 4 speed plus summed speedBonus, 6 magic plus summed magicBonus; any other
   * id returns 0.
   */
  public final int getStat(int statId)
  {
    int value = 0;

    switch (statId) { case 8:
      value = this.defense + getZeroBonus(); break;
    case 0:
      value = this.level; break;
    case 1:
      value = this.maxHp; break;
    case 2:
      value = this.maxMp; break;
    case 7:
      value = this.exp; break;
    case 3:
      value = this.attack + getEquipSpeed(); break;
    case 4:
      value = this.speed + getEquipAtk(); break;
    case 5:
      value = this.luck; break;
    case 6:
      value = this.magic + getEquipMp();
    }


    return value;
  }

  public final int getEquipMp()
  {
    // Returns before indexing equipmentGrid, since -1 is not a valid row.
    if (this.classIndex == -1)
      return 0;
    int sum = 0;
    for (int j = 0; j < Game.equipmentGrid[this.classIndex].length; j++)
      if (Game.equipmentGrid[this.classIndex][j] != null)
        sum += Game.equipmentGrid[this.classIndex][j].magicBonus;
    return sum;
  }

  public final int getEquipAtk()
  {
    if (this.classIndex == -1)
      return 0;
    int sum = 0;
    for (int j = 0; j < Game.equipmentGrid[this.classIndex].length; j++)
      if (Game.equipmentGrid[this.classIndex][j] != null)
        sum += Game.equipmentGrid[this.classIndex][j].speedBonus;
    return sum;
  }

  public final int getEquipDef()
  {
    if (this.classIndex == -1)
      return 0;
    int sum = 0;
    for (int j = 0; j < Game.equipmentGrid[this.classIndex].length; j++)
      if (Game.equipmentGrid[this.classIndex][j] != null)
        sum += Game.equipmentGrid[this.classIndex][j].mpBonus;
    return sum;
  }

  public final int getEquipHp()
  {
    if (this.classIndex == -1)
      return 0;
    int sum = 0;
    for (int j = 0; j < Game.equipmentGrid[this.classIndex].length; j++)
      if (Game.equipmentGrid[this.classIndex][j] != null)
        sum += Game.equipmentGrid[this.classIndex][j].hpBonus;
    return sum;
  }

  public final int getEquipSpeed()
  {
    if (this.classIndex == -1)
      return 0;
    int sum = 0;
    for (int j = 0; j < Game.equipmentGrid[this.classIndex].length; j++)
      if (Game.equipmentGrid[this.classIndex][j] != null)
        sum += Game.equipmentGrid[this.classIndex][j].attackBonus;
    return sum;
  }

  public final int getZeroBonus()
  {
    if (this.classIndex == -1);
    return 0;
  }

  public final int getEquipLuck()
  {
    if (this.classIndex == -1)
      return 0;
    int sum = 0;
    for (int j = 0; j < Game.equipmentGrid[this.classIndex].length; j++)
      if (Game.equipmentGrid[this.classIndex][j] != null)
        sum += Game.equipmentGrid[this.classIndex][j].luckBonus;
    return sum;
  }
}
