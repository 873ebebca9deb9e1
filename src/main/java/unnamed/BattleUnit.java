package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A hero or an enemy in battle.
 */
public final class BattleUnit extends Drawable
{
  public int side;
  public boolean dead;
  public int state;
  public int x;
  public int countdown;
  public int maxCountdown = 1;
  public String unitName;
  public CharacterStats stats;
  public int goldReward;
  public int[] dropIds = new int[0];
  public int[] dropRates = new int[0];
  public int[] dropTypes = new int[0];
  public boolean poisoned;
  public boolean regenerating;
  public boolean silenced;
  public boolean skipTurn;
  public boolean dodging;
  public int power;
  public int healAmount;
  public int mpGain;
  public Vector targets = new Vector();
  public int targetMode;
  public int actionType;
  public int actionParam;
  public InfoEntry selectedSkill;
  public Item usingItem;
  public int classIndex;
  public boolean isBoss;
  public int chargeCount;
  public int[] skillIds = new int[0];
  public String code = "";
  public boolean showsEffect;
  public int effectIndex;
  public boolean castPending;
  public boolean tutorialLocked;
  public boolean tutorialIgnore;

  public BattleUnit(int side, int type, int groupSize, int slot)
  {
    this.side = side;
  }

  public int getX() { return this.x; }

  public int getY() { return this.y; }

  public void tick() {}

  public void updateAnim() {}

  public void addTarget(BattleUnit target) { this.targets.addElement(target); }

  public void endSelect() {}

  public void endAction() {}

  public void defend() {}

  public void startAnimation() {}

  public boolean canAct() { return false; }

  public boolean hasEffect() { return false; }

  public void finishTurn() { this.targets.removeAllElements(); }

  public void releaseImages() {}

  public void draw(Graphics g) {}
}
