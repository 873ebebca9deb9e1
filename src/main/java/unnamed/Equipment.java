package unnamed;

/**
 * A piece worn in one of the five slots. attack, defense, speed and luck are compared in the
 * equipment view; the bonuses are what CharacterStats adds to the wearer.
 */
public final class Equipment extends Item
{
  public int attack;
  public int defense;
  public int speed;
  public int luck;
  public int hpBonus;
  public int mpBonus;
  public int attackBonus;
  public int speedBonus;
  public int magicBonus;
  public int luckBonus;
  public int tier;

  /** Row columns from 10: attack, defense, speed, luck, hp, mp, attack, speed, magic and luck bonus, tier. */
  Equipment(String[] row)
  {
    // Columns 10 to 20 must all be integers; a shorter row or a non-number throws.
    int[] v = new int[11];
    for (int i = 0; i < v.length; i++) {
      v[i] = Integer.parseInt(row[10 + i]);
    }
    this.attack = v[0];
    this.defense = v[1];
    this.speed = v[2];
    this.luck = v[3];
    this.hpBonus = v[4];
    this.mpBonus = v[5];
    this.attackBonus = v[6];
    this.speedBonus = v[7];
    this.magicBonus = v[8];
    this.luckBonus = v[9];
    this.tier = v[10];
  }
}
