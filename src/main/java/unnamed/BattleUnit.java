package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A hero or an enemy in battle. A hero's stats are the hero's own (Game.characters), so what the
 * battle does to them stays; an enemy's are read from its npcs.txt row. Animation states: 0 idle,
 * 1 attack, 5 wind-up, 3 hit, 4 fallen (stays), the others skill poses; each but 0 and 4 returns
 * to 0 after ANIM_FRAMES.
 */
public final class BattleUnit extends Drawable
{
  /**
   * Calls of updateAnim a pose lasts before going back to 0.
   */
  private static final int ANIM_FRAMES = 6;
  /** Turns a poison or a regeneration lasts. */
  private static final int STATUS_TURNS = 3;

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
  /** A tutorial unit never dodges. */
  public boolean tutorialLocked;
  /** A tutorial unit never falls: its hits leave it 1 hp at least. */
  public boolean tutorialIgnore;
  private Image image;
  private int animTime;
  private int animState;
  /** The action started by endAction has yet to land (canAct or hasEffect). */
  private boolean actionPending;
  private int poisonTurns;
  private int regenTurns;

  /** Side 0 a hero (type: the hero's index), 1 an enemy (type: its npcs.txt row). */
  public BattleUnit(int side, int type, int groupSize, int slot)
  {
    this.side = side;
    // groupSize counts from 1 and slot from 0, both indexing BattleScreen.positions.
    int[] position = BattleScreen.positions[side][groupSize - 1][slot];
    this.x = position[0];
    this.y = position[1];
    if (side == 0) {
      // The hero's own object, not a copy, so changes made here stay after the battle, e.g. rage
      // and maxMp paid for skills.
      this.stats = Game.characters[type];
      this.classIndex = type;
    } else {
      this.stats = new CharacterStats();
      this.stats.setup(3, type);
      NpcData data = Game.getNpcData(type);
      this.classIndex = 3;
      this.goldReward = data.gold;
      this.isBoss = data.isBoss;
      this.code = data.code;
      this.skillIds = data.skillIds;
      this.dropIds = data.dropIds;
      this.dropRates = data.dropRates;
      this.dropTypes = data.dropTypes;
    }
    this.unitName = this.stats.name;
    // Stat 4 of 9 gives 6, of 29 gives 2, and 30 or more gives 1; the max keeps it from reaching
    // 0.
    this.maxCountdown = Math.max(1, 60 / (this.stats.getStat(4) + 1));
    this.countdown = this.maxCountdown;
    this.image = DrawUtil.loadImage("/zdren" + side + ".png");
  }

  public int getX()
  {
    // An attacking unit steps towards the other side.
    return this.state == 1 ? this.x + (this.side == 0 ? -20 : 20) : this.x;
  }

  public int getY() { return this.y; }

  /** Start of the unit's turn: statuses wear off, a boss gathers a charge. */
  public void tick()
  {
    // From STATUS_TURNS 3 the count goes 2, 1, 0, and the fourth tick takes it below 0 and ends
    // the status.
    if (this.poisoned && --this.poisonTurns < 0) {
      this.poisoned = false;
    }
    if (this.regenerating && --this.regenTurns < 0) {
      this.regenerating = false;
    }
    if (this.isBoss) {
      this.chargeCount++;
    }
  }

  public void updateAnim()
  {
    // A new state restarts the timer, so the call that notices the change counts as frame 1.
    if (this.state != this.animState) {
      this.animState = this.state;
      this.animTime = 0;
    }
    // States 0 and 4 hold; any other goes back to 0 on the sixth call after it began.
    if (this.state != 0 && this.state != 4 && ++this.animTime >= ANIM_FRAMES) {
      this.state = 0;
      this.animState = 0;
    }
  }

  public void addTarget(BattleUnit target) { this.targets.addElement(target); }

  /**
   * The choice is made: each target's damage, dodge, heal and mp gain are worked out, and a hero
   * pays the skill's cost (rage for a skill, mp for a hidden weapon's magic that uses it).
   */
  public void endSelect()
  {
    // Only actionType 1 carries a skill; a selected skill is ignored for any other type.
    InfoEntry skill = this.actionType == 1 ? this.selectedSkill : null;
    for (int i = 0; i < this.targets.size(); i++) {
      BattleUnit target = (BattleUnit) this.targets.elementAt(i);
      // Cleared first, so a target keeps nothing from an earlier action.
      target.power = 0;
      target.healAmount = 0;
      target.mpGain = 0;
      target.dodging = false;
      if (this.actionType == 2) {
        if (this.usingItem != null) {
          target.healAmount = this.usingItem.hpGain;
          target.mpGain = this.usingItem.mpGain;
        } else {
          // A boss heals itself a fifth of its life.
          target.healAmount = target.stats.baseHp / 5;
        }
      } else if (skill != null && !skill.offensive) {
        target.healAmount = skill.effectParam;
        if (skill.effectType == 3) {
          target.regenerating = true;
          target.regenTurns = STATUS_TURNS;
        }
      } else {
        // Luck 25 dodges when the draw mod 100 is under 25; a tutorial-locked target never dodges.
        target.dodging = !target.tutorialLocked && ImageUtil.nextRandom() % 100 < target.stats.luck;
        int attack = this.stats.getStat(3);
        if (skill != null) {
          attack += this.stats.getStat(6);
        }
        // A dodge takes nothing; otherwise attack 30 against stat 8 of 20 does 20, and attack 5
        // against it does 1.
        target.power = target.dodging ? 0 : Math.max(1, attack - target.stats.getStat(8) / 2);
        // Only a hit that would reach maxHp is cut, to maxHp - 2 and never below 0.
        if (target.tutorialIgnore && target.power >= target.stats.maxHp) {
          target.power = Math.max(0, target.stats.maxHp - 2);
        }
        // Poison lands only with a hit, never on a dodge.
        if (skill != null && skill.effectType == 2 && !target.dodging) {
          target.poisoned = true;
          target.poisonTurns = STATUS_TURNS;
        }
      }
    }
    // Only heroes pay. Kind 0 takes mpCost from rage; other kinds take it from maxMp only when
    // usesMp is 1.
    if (this.side == 0 && skill != null) {
      if (skill.kind == 0) {
        this.stats.rage -= skill.mpCost;
      } else if (skill.usesMp == 1) {
        this.stats.maxMp -= skill.mpCost;
      }
    }
  }

  /** The motion is over: the action starts (a plain attack strikes) and lands once. */
  public void endAction()
  {
    // Only a plain attack takes the strike pose; both flags are set for every action type.
    if (this.actionType == 0) {
      this.state = 1;
    }
    this.castPending = true;
    this.actionPending = true;
  }

  /** The wind-up pose before a plain attack. */
  public void defend()
  {
    this.state = 5;
  }

  /** A skill pose that carries no parameter. */
  public void startAnimation()
  {
    // The state stays; restarting the timer makes the current pose last ANIM_FRAMES longer.
    this.animTime = 0;
  }

  /** True on the one frame a plain attack lands. */
  public boolean canAct()
  {
    // Shared with hasEffect: whichever is asked first after endAction gets true, and every later
    // call gets false.
    boolean act = this.actionPending;
    this.actionPending = false;
    return act;
  }

  /** True on the one frame a skill's animation is to start. */
  public boolean hasEffect()
  {
    return canAct();
  }

  public void finishTurn()
  {
    // Nothing from this turn is left to land on the next one.
    this.targets.removeAllElements();
    this.actionPending = false;
    this.castPending = false;
    this.usingItem = null;
  }

  public void releaseImages()
  {
    this.image = null;
  }

  public void draw(Graphics g)
  {
    if (this.image != null) {
      // Bottom centre at the unit's spot, moved by the screen shake shared by all units.
      g.drawImage(this.image, getX() + BattleScreen.shakeX, this.y + BattleScreen.shakeY, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }
}
