/*
 * Runs a turn-based battle as a per-frame state machine driven by the Screen callbacks. onShow
 * loads images and calls setupBattle, which fills one units vector with party members first and
 * enemies after. update then advances the integer state each frame: from the countdown and win
 * check in state 17, through command menus, target selection, animation and damage resolution, and
 * back to 17, until one side falls and the result log or game over follows. Most steps wait until
 * the shared effects vector is empty before moving on. update also rebuilds a layered draw list,
 * which paint renders beneath state-specific overlays, and onPointer turns taps into key presses.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements Screen {
    /**
     * Phase read by update, paint and onPointer. 0 opens the party command, 1 is the menu and 2
     * the target pick. 22, 3 and 4 are the party cast, motion and resolve, and 20 the party
     * multi-hit. 19, 5, 6, 7, 23, 8 and 9 are the enemy upkeep, choice, animation, motion and
     * resolve, and 21 the enemy multi-hit. 17 is the turn countdown and win check, 18 party
     * upkeep, 10 the result log, 11 or 14 skills, 12 items and 13 the shop.
     */
    private int state = 0;
    private DrawUtil painter;
    private Random random = new Random();
    /**
     * Party units occupy indices 0 to playerCount - 1 and enemies follow from playerCount. Every
     * side-specific loop and cursor lookup in this class indexes by that layout, which addUnit
     * maintains.
     */
    private Vector units = new Vector();
    /**
     * Live Floater effects. Many steps advance only once this is empty, so the battle pauses until
     * each spawned effect finishes and updateEffects removes it.
     */
    private Vector effects = new Vector();
    /**
     * Rebuilt every update from units and effects in layer-then-y order; paint draws it in that
     * order.
     */
    private Vector drawables = new Vector();
    /**
     * Unit whose turn it is, chosen by the countdown in state 17.
     */
    private BattleUnit currentUnit;
    /**
     * Unit under the selection cursor, or the single chosen target; drawUnitBars(g, 1) shows its
     * bars.
     */
    private BattleUnit targetUnit;
    private int playerCount = 0;
    private int enemyCount = 0;
    /**
     * Start index for the enemy's random scan of party members.
     */
    private int pickIndex = 0;
    /**
     * Index within the side given by targetSide. It is set to -1 before a forward scan, so the
     * scan lands on index 0 or on the next living unit after it.
     */
    private int cursor = 0;
    /**
     * 0 aims at the enemy side, 1 at the party side.
     */
    private int targetSide = 0;
    /**
     * Layout table with two groups: the first holds layouts for one to three slots, the second for
     * one to five, and each slot is an {x, y} pair. This class reads only positions[1][0][0][1],
     * the y used for an all-enemies skill animation.
     */
    public static int[][][][] positions = new int[][][][]{{{{253, 188}}, {{253, 133}, {248, 208}}, {{256, 117}, {242, 162}, {254, 212}}}, {{{53, 165}}, {{62, 134}, {50, 207}}, {{49, 108}, {64, 160}, {44, 202}}, {{49, 108}, {85, 108}, {49, 202}, {85, 202}}, {{64, 160}, {49, 108}, {85, 108}, {49, 202}, {85, 202}}}};
    /**
     * {x, y, width, height} of the portrait. Width and height also size each frame of the avatar
     * sheet, and the unit's classIndex picks the column.
     */
    private int[] portraitRect = new int[]{44, 142, 106, 100};
    /**
     * Top-left positions for the HUD images. The panel at index 3 is also the origin of the stat
     * bars.
     */
    private int[][] hudRects = new int[][]{{45, 7}, {113, 7}, {99, 48}, {86, 189}};
    /**
     * Command button positions indexed like menuIndex: 0 to 2 in a row, 3 below the middle one and
     * 4 above it. Entry 5 is skipped when drawn.
     */
    private int[][] menuButtons = new int[][]{{98, 90}, {140, 90}, {183, 90}, {140, 132}, {140, 48}, {138, 9}};
    /**
     * Stat bars as {x, y, width, height} relative to hudRects[3], in the order HP, MP, rage. Bar i
     * takes its source row at 5 * i in uiImages[4].
     */
    private int[][] bars = new int[][]{{69, 9, 73, 5}, {69, 26, 73, 5}, {69, 43, 73, 5}};
    /**
     * Window behind the skill, item and shop menus, as {x, y, width, height}. The arrow icons sit
     * on its bottom corners.
     */
    private int[] panelRect = new int[]{61, 0, 196, 240};
    private int[] titleRect = new int[]{132, 9, 54, 31};
    /**
     * Frame of the item and shop grid; the slot, plate and description positions are offsets from
     * its corner.
     */
    private int[] itemRect = new int[]{86, 18, 152, 198};
    /**
     * Top-left of the four skill rows, relative to panelRect, so only four list entries show at
     * once.
     */
    private int[][] skillRows = new int[][]{{11, 42}, {11, 74}, {11, 106}, {11, 138}};
    private int[] skillRowSize = new int[]{178, 28};
    private int[] listRect = new int[]{8, 170, 180, 48};
    private int[] scrollRect = new int[]{107, -33, 4, 78};
    /**
     * Description plate under the grid, relative to itemRect. The item marquee is clipped to it,
     * inset by 9 and 3 pixels.
     */
    private int[] innerRect = new int[]{5, 174, 143, 23};
    /**
     * First grid slot as {x, y, width, height} relative to itemRect. With slotGap, each slot
     * starts 28 pixels after the previous one, so column c sits at itemRect x + 21 + 28c.
     */
    private int[] slotRect = new int[]{21, 15, 24, 24};
    private int slotGap = 4;
    /**
     * Buy-quantity dialog and its inner boxes, drawn on top of the shop only while buyMode is set.
     */
    private int[] buyPanel = new int[]{27, 46, 271, 108};
    private int[] buyRect = new int[]{40, 54, 246, 64};
    private int[] bulkRect = new int[]{42, 55, 241, 23};
    private int[] buyCountBox = new int[]{139, 81, 50, 10};
    private int[] buyCostBox = new int[]{134, 97, 64, 14};
    /**
     * Two markers: index 0 is drawn above party units, index 1 up and to the right of enemies.
     */
    private Image[] targetMarkers;
    private Image avatar;
    private Image background;
    /**
     * Shared image pair loaded in onShow and dropped in release.
     */
    static Image[] xieshuziImages;
    private Game2 owner;
    /**
     * Set together with configArgs and configFlag before onShow to script the next battle;
     * setupBattle clears it once used.
     */
    public boolean pendingConfig = false;
    /**
     * Comma-separated integers: the party count, that many party types, then the enemy count and
     * that many enemy types.
     */
    public String configArgs;
    /**
     * "T" turns on autoMode and "Y" starts the tutorial; any other value gives neither. Must be
     * non-null while pendingConfig is set.
     */
    public String configFlag;
    /**
     * tutorialStep moves from 0 through 6 on scripted confirms. tutorialHits counts hint dialogs
     * or purchases within a step and is reset when the step changes.
     */
    private boolean tutorial = false;
    private int tutorialStep = 0;
    private int tutorialHits = 0;
    /**
     * Selects the battle background file in onShow, so setMapId must be called before onShow to
     * take effect.
     */
    private int mapId = 0;
    public int stage = 0;
    private AssetLoader loader;
    /**
     * HUD images: 0 the message panel, 2 the command backdrop, 3 the bar panel, 4 the bar fills, 5
     * the command icons and 6 the selection frame.
     */
    private Image[] uiImages;
    private Image iconSheet;
    private Image pointerImage;
    /**
     * Coin sheet: the 19 by 15 coin at its left edge and a 13 by 9 arrow at x 19 beside the
     * quantity box.
     */
    private Image coinIcon;
    private Image leftRightImage;
    /**
     * Head icons, 44 by 36 each, for the turn timeline.
     */
    private Image smallHeadImage;
    /**
     * When the party falls with this set, the party is restored and the battle ends instead of
     * showing game over.
     */
    private boolean autoMode = false;
    private int actionCount = 0;
    /**
     * Sub-step of startPlayerAnimation: 0 spawns the aura, 1 waits for effects to clear, 2 hands
     * over to the motion state.
     */
    private int castStep = 0;
    /**
     * One flag per target of a multi-hit skill; the multi-hit states land one unflagged hit at a
     * time.
     */
    private boolean[] hitLanded;
    /**
     * Sub-step of the upkeep states 18 and 19, reset to 0 whenever they finish.
     */
    private int turnStep = 0;
    /**
     * Flee outcome read when the modal message is confirmed: escaping marks a pending flee result,
     * and fled says whether the battle ends.
     */
    private boolean fled = false;
    private boolean escaping = false;
    /**
     * Result text built at victory: [0] holds experience lines, [1] drops and gold. '|' marks line
     * breaks for layoutText.
     */
    private StringBuffer[] logs = new StringBuffer[2];
    private LootBag drops;
    /**
     * 0 while the result screen shows logs[0], 1 after the first confirm switches to logs[1].
     */
    private int logState = 0;
    /**
     * Set by a modal showMessage. While it is true, update only waits for confirm and onPointer
     * ignores taps.
     */
    private boolean pendingMessage = false;
    /**
     * Paints left for the HUD message; showMessage sets 20 and drawHud counts down one per paint.
     */
    private int messageTimer = 10;
    private Vector messageLines;
    private Vector messages = new Vector();
    /**
     * Color code for each visible character of the laid-out message, indexed in drawing order;
     * drawMessage walks it with charIndex.
     */
    private char[] messageColors;
    private int charIndex = 0;
    private int messageX;
    private int messageY;
    private int messageWidth;
    private int messageHeight;
    /**
     * Index into offsetsX, advanced before each damage or heal number, so successive numbers land
     * 15 pixels left of, on, or right of the target's x.
     */
    private int offsetIndex = 0;
    private int[] offsetsX = new int[]{-1, 0, 1};
    /**
     * True while a castType 1 skill flash plays; paint then blacks the screen and shows only
     * effects.
     */
    private boolean darkScreen = false;
    /**
     * Wrapped description lines and their scroll state: infoScroll drives the item marquee,
     * infoOffset and infoHeight the shop's vertical scroll.
     */
    private Vector infoLines = new Vector();
    private String infoText;
    private int infoScroll = 0;
    private int infoHeight = 0;
    private int infoOffset = 0;
    /**
     * 0 when every enemy is dead, 1 when every party member is; read only once the battle is over.
     */
    private int defeatedSide = 0;
    /**
     * Wind-up frame counters for plain attacks: three defend frames counted by waitCount, then
     * three more by waitExtra. Both reset when the attack proceeds.
     */
    private int waitCount = 0;
    private int waitExtra = 0;
    private boolean extraFlag = false;
    private int unusedCount = 0;
    private int[] iconOffset = new int[]{21, 4};
    private int[] goldRect = new int[]{53, 4, 64, 14};
    /**
     * Shop quantity mode. buyAmount stays within 0 to 99 and buyTotal is kept equal to buyAmount
     * times the selected price.
     */
    private boolean buyMode = false;
    private int buyAmount;
    private int buyTotal;
    /**
     * Current page and total number of 20-slot grid pages in the item or shop list.
     */
    private int pageIndex;
    private int pageCount;
    private static int spareA = 0;
    private static int spareB = 0;
    /**
     * Static offsets added to every selection marker's position.
     */
    static int shakeX = 0;
    static int shakeY = 0;
    /**
     * Selected list position. scrollRow is the first row shown in the skill menu; visibleRows is
     * only passed to the empty item list's scroll box.
     */
    private int listIndex = 0;
    private int visibleRows = 3;
    private int scrollRow = 0;
    private Vector listItems;
    /**
     * selectedInfo is the skill taken from the skill list or from an item, selectedEntry the
     * inventory entry and selectedShopItem the shop item. Each is refreshed when its list moves.
     */
    private InfoEntry selectedInfo;
    private ListEntry selectedEntry;
    private Item selectedShopItem;
    /**
     * Command selection, matching the confirm switch in handleCommandMenu: 0 skills, 1 attack, 2
     * flee, 3 items, 4 shop.
     */
    private int menuIndex = 0;
    /**
     * Blink counter: tutorial highlights draw while animTick % 4 is 0 or 1, giving two frames on
     * and two off.
     */
    private int animTick = 0;
    /**
     * Scratch list that lets updateEffects avoid removing from effects while iterating it.
     */
    private Vector removeList = new Vector();
    /**
     * Tap rectangles for ImageUtil.inRect. In each pair, index 0 sends key -6 and index 1 sends
     * key -7; subHitAreas applies while the buy dialog is open.
     */
    private int[][] mainHitAreas = new int[][]{{25, 274, 72, 299}, {172, 275, 218, 298}};
    private int[][] subHitAreas = new int[][]{{39, 177, 85, 199}, {153, 180, 206, 201}};

    /**
     * Gives the painter a back-reference to this screen and stores the owner. Images and units are
     * not created until onShow.
     */
    public BattleScreen(Game2 owner) {
        int[] statusOrigin = {0, 230};
        int[] levelPos = {108, 253};
        int[] levelValuePos = {118, 254};
        int[][] statRows = {{107, 272}, {107, 287}, {107, 302}};
        int[] nameSize = {90, 12};
        int[] commandOrigin = {172, 257};
        int[][] commandRows = {{202, 256}, {202, 271}, {202, 286}, {202, 301}};
        String[] statLabels = {"\u7b49\u7ea7", "\u751f\u547d", "\u5996\u529b", "\u6012\u6c14"};
        String[] commandLabels = {"\u653b\u51fb", "\u6280\u80fd", "\u9053\u5177", "\u5546", "\u6012\u706d", "\u65a9\u6740",
                "\u9003\u8dd1"};
        this.painter = new DrawUtil();
        this.owner = owner;
        this.painter.screen = this;
    }

    /**
     * Builds the two sides. With a pending config it parses configArgs; otherwise the party comes
     * from Game.heroUnlocked and random enemies are generated. Either way it ends in spawnUnits,
     * which sets state 17.
     */
    private void setupBattle() {
        this.tutorial = false;
        // A scripted battle runs once per pendingConfig, because the flag is cleared before
        // parsing.
        if (this.pendingConfig) {
            this.pendingConfig = false;
            boolean autoMode = false;
            if (this.configFlag.equals("T")) {
                autoMode = true;
            }
            if (this.configFlag.equals("Y")) {
                this.tutorial = true;
                this.tutorialStep = 0;
            } else {
                this.tutorial = false;
            }
            // Example "2,0,1,1,3": values {2,0,1,1,3}, partyCount 2 gives party types {0,1},
            // values[3] gives one enemy and values[4] its type 3. A non-number throws
            // NumberFormatException and a short list throws ArrayIndexOutOfBoundsException.
            String[] split = ImageUtil.split(this.configArgs, ",");
            int[] values = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                values[i] = Integer.valueOf(split[i]);
            }
            int partyCount = values[0];
            int[] partyTypes = new int[partyCount];
            for (int i = 0; i < partyCount; i++) {
                partyTypes[i] = values[i + 1];
            }
            int enemyNum = values[partyCount + 1];
            int[] enemyTypes = new int[enemyNum];
            for (int i = 0; i < enemyNum; i++) {
                enemyTypes[i] = values[partyCount + 1 + 1 + i];
            }
            spawnUnits(partyTypes, enemyTypes, autoMode);
            return;
        }
        // Random battle: one party member for each heroUnlocked entry equal to 1, in index order.
        // The first pass sizes the array and the second fills it, so {1, 0, 1} gives party types
        // {0, 2}.
        int count = 0;
        for (int i = 0; i < Game.heroUnlocked.length; i++) {
            if (Game.heroUnlocked[i] == 1) {
                count++;
            }
        }
        int[] partyTypes = new int[count];
        int index = 0;
        for (int i = 0; i < Game.heroUnlocked.length; i++) {
            if (Game.heroUnlocked[i] == 1) {
                partyTypes[index] = i;
                index++;
            }
        }
        // Below level 10 the first character faces one to three enemies; at any other level it
        // faces five. The branch for levels above 30 sets the same value as the default.
        int difficulty = 2;
        if (Game.characters[0].level < 10) {
            difficulty = 1;
        } else if (Game.characters[0].level > 30) {
            difficulty = 2;
        }
        int enemyNum;
        if (difficulty == 1) {
            // nextInt() % 3 is in -2..2, so its absolute value is 0..2 and enemyNum is 1..3.
            enemyNum = 1 + Math.abs(this.random.nextInt() % 3);
        } else {
            enemyNum = 5;
        }
        int[] enemyTypes = new int[enemyNum];
        for (int i = 0; i < enemyTypes.length; i++) {
            int type;
            // nextInt() % 2 is -1, 0 or 1. The loop redraws on -1, so every enemy type is 0 or 1.
            while ((type = this.random.nextInt() % 2) < 0) {
            }
            enemyTypes[i] = type;
        }
        spawnUnits(partyTypes, enemyTypes, false);
    }

    /**
     * Creates the units, sets state 17 so the countdown picks the first actor, and points
     * currentUnit at index 0, so at least one unit is required. Party slots count down from the
     * back because addUnit inserts each party unit at the front: types {a, b} give a slot 1, then
     * b slot 0, leaving units {b, a}, so vector index k holds slot k. Enemies keep their input
     * order and slot i.
     */
    private void spawnUnits(int[] partyTypes, int[] enemyTypes, boolean autoMode) {
        this.playerCount = 0;
        this.enemyCount = 0;
        for (int i = 0; i < partyTypes.length; i++) {
            BattleUnit unit = new BattleUnit(0, partyTypes[i], partyTypes.length, partyTypes.length - 1 - i);
            if (this.tutorial) {
                unit.tutorialLocked = true;
                unit.tutorialIgnore = true;
            }
            addUnit(unit);
        }
        for (int i = 0; i < enemyTypes.length; i++) {
            BattleUnit unit = new BattleUnit(1, enemyTypes[i], enemyTypes.length, i);
            if (this.tutorial) {
                unit.tutorialLocked = true;
                unit.tutorialIgnore = true;
            }
            addUnit(unit);
        }
        this.state = 17;
        this.currentUnit = (BattleUnit) this.units.elementAt(0);
        this.autoMode = autoMode;
    }

    /**
     * Inserting party units at index 0 and appending enemies keeps every party unit ahead of every
     * enemy, whatever the call order. The playerCount offset arithmetic everywhere depends on
     * this.
     */
    private void addUnit(BattleUnit unit) {
        if (unit.side == 0) {
            this.playerCount++;
            this.units.insertElementAt(unit, 0);
            return;
        }
        this.enemyCount++;
        this.units.addElement(unit);
    }

    @Override // Screen
    public final void update() {
        // A modal message freezes the state machine until confirm, but effects and the draw list
        // below still update every frame.
        if (this.pendingMessage) {
            if (Game.isConfirm()) {
                // Flee result: a successful flee ends the battle. A failed or refused one calls
                // finishTurn on the unit; the flee handler has already set state 17.
                if (this.escaping) {
                    this.escaping = false;
                    if (this.fled) {
                        this.painter.endBattle();
                    } else {
                        this.currentUnit.finishTurn();
                    }
                }
                this.pendingMessage = false;
            }
        } else {
            switch (this.state) {
                case 0:
                    startPlayerTurn();
                    break;
                case 1:
                    handleCommandMenu();
                    break;
                case 2:
                    handleTargetSelect();
                    break;
                case 3:
                    playerAttackMotion();
                    break;
                case 4:
                    playerResolve();
                    break;
                case 5:
                    // State 5 passes through for one frame into the enemy's action choice.
                    this.state = 6;
                    break;
                case 6:
                    enemyChooseAction();
                    break;
                case 7:
                    // The enemy has chosen: endSelect closes selection, and state 23 sets its
                    // animation.
                    this.currentUnit.endSelect();
                    this.state = 23;
                    break;
                case 8:
                    enemyAttackMotion();
                    break;
                case 9:
                    enemyResolve();
                    break;
                case 10:
                    // Result screen: the first confirm lays out logs[1] with drops and gold, the
                    // second ends the battle.
                    if (Game.isConfirm()) {
                        if (this.logState == 0) {
                            this.logState = 1;
                            layoutText(this.logs[1].toString(), Game.screenWidth - 50);
                            break;
                        }
                        this.painter.endBattle();
                    }
                    break;
                case 11:
                case 14:
                    handleSkillSelect();
                    break;
                case 12:
                    handleItemSelect();
                    break;
                case 13:
                    handleShop();
                    break;
                case 17: {
                    boolean enemiesDefeated = true;
                    boolean playersDefeated = true;
                    // Enemies are checked first, so if both sides are down in the same frame the
                    // battle counts as a win.
                    for (int i = 0; i < this.enemyCount; i++) {
                        BattleUnit unit = (BattleUnit) this.units.elementAt(this.playerCount + i);
                        if (!unit.dead) {
                            enemiesDefeated = false;
                        }
                    }
                    boolean battleOver;
                    if (enemiesDefeated) {
                        this.defeatedSide = 0;
                        battleOver = enemiesDefeated;
                    } else {
                        for (int i = 0; i < this.playerCount; i++) {
                            BattleUnit unit = (BattleUnit) this.units.elementAt(i);
                            if (!unit.dead) {
                                playersDefeated = false;
                            }
                        }
                        if (playersDefeated) {
                            this.defeatedSide = 1;
                        }
                        battleOver = playersDefeated;
                    }
                    if (battleOver) {
                        if (this.defeatedSide == 0) {
                            if (this.defeatedSide == 0) {
                                for (int i = 0; i < this.logs.length; i++) {
                                    this.logs[i] = new StringBuffer();
                                }
                                // Victory: sums each enemy's exp and goldReward and rolls its
                                // drops before writing the log.
                                int totalExp = 0;
                                int totalGold = 0;
                                this.drops = new LootBag();
                                for (int i = 0; i < this.enemyCount; i++) {
                                    BattleUnit enemy = (BattleUnit) this.units.elementAt(this.playerCount + i);
                                    totalExp += enemy.stats.exp;
                                    totalGold += enemy.goldReward;
                                    for (int j = 0; j < enemy.dropIds.length; j++) {
                                        // dropRates[j] is a percent chance: a rate of 30 drops on
                                        // rolls 0 to 29. dropTypes 0 to 3 choose the item table,
                                        // and any other type drops nothing. A dropped item goes
                                        // into the inventory and also into drops for the log.
                                        if (Math.abs(this.random.nextInt()) % 100 < enemy.dropRates[j]) {
                                            if (enemy.dropTypes[j] == 0) {
                                                Game.inventory.add(Game.basicItems[enemy.dropIds[j]]);
                                                this.drops.add(Game.basicItems[enemy.dropIds[j]]);
                                            } else if (enemy.dropTypes[j] == 1) {
                                                Game.inventory.add(Game.uncommonItems[enemy.dropIds[j]]);
                                                this.drops.add(Game.uncommonItems[enemy.dropIds[j]]);
                                            } else if (enemy.dropTypes[j] == 2) {
                                                Game.inventory.add(Game.rareItems[enemy.dropIds[j]]);
                                                this.drops.add(Game.rareItems[enemy.dropIds[j]]);
                                            } else if (enemy.dropTypes[j] == 3) {
                                                Game.inventory.add(Game.epicItems[enemy.dropIds[j]]);
                                                this.drops.add(Game.epicItems[enemy.dropIds[j]]);
                                            }
                                        }
                                    }
                                }
                                // Experience is split with integer division: 25 over two party
                                // members gives 12 each, and the remainder is lost. Only members
                                // with HP above 0 receive it and get log lines.
                                int share = totalExp / this.playerCount;
                                for (int i = 0; i < this.playerCount; i++) {
                                    BattleUnit unit = (BattleUnit) this.units.elementAt(i);
                                    if (unit.stats.maxHp > 0) {
                                        unit.stats.gainExp(share);
                                        this.logs[0].append(unit.unitName + "\u5f97\u5230" + share + "\u7ecf\u9a8c");
                                        if (unit.stats.leveledUp) {
                                            this.logs[0].append("|(\u5347\u5230" + unit.stats.level + "\u7ea7)");
                                        }
                                        this.logs[0].append("|");
                                    }
                                    // Fallen members come back with 1 HP once rewards are handed
                                    // out.
                                    if (unit.stats.maxHp <= 0) {
                                        unit.stats.maxHp = 1;
                                    }
                                }
                                // Each element of drops.items is logged with a fixed count of 1,
                                // followed by the gold total.
                                for (int i = 0; i < this.drops.items.size(); i++) {
                                    Item item = (Item) this.drops.items.elementAt(i);
                                    this.logs[1].append(item.name + " X " + "1" + "|");
                                }
                                this.logs[1].append("\u91d1\u94b1\uff1a" + totalGold);
                                CharacterStats.gold += totalGold;
                                this.logState = 0;
                                // The result screen opens on the experience page.
                                layoutText(this.logs[0].toString(), Game.screenWidth - 50);
                            } else {
                                System.out.println("gameover");
                            }
                            this.state = 10;
                            break;
                        }
                        // Defeat: in autoMode the party is restored and the battle just ends;
                        // otherwise the game over screen is shown.
                        if (!this.autoMode) {
                            this.painter.showGameOver();
                            break;
                        }
                        resetUnits();
                        this.painter.endBattle();
                        break;
                    }
                    // Turn countdown: each living unit's countdown drops by one in vector order.
                    // The first to go below 0 is reset to maxCountdown and acts, and the loop
                    // stops there, so later units are not decremented that frame and party units
                    // win ties. Example: countdowns {0, 2} make unit 0 act and leave unit 1 at 2
                    // until the next frame.
                    for (int i = 0; i < this.units.size(); i++) {
                        BattleUnit unit = (BattleUnit) this.units.elementAt(i);
                        if (!unit.dead) {
                            unit.countdown--;
                            if (unit.countdown < 0) {
                                unit.countdown = unit.maxCountdown;
                                this.currentUnit = unit;
                                if (this.currentUnit.side == 0) {
                                    showMessage("\u6211\u65b9\u884c\u52a8", 0, false);
                                    // menuIndex 1 preselects the attack command.
                                    this.state = 18;
                                    this.menuIndex = 1;
                                    break;
                                }
                                showMessage("\u654c\u65b9\u884c\u52a8", 0, false);
                                this.state = 19;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 18:
                    // Party upkeep, one sub-step per frame: 0 poison, 1 wait for its number, 2
                    // regeneration, 3 wait, 4 open the command menu, 5 return to the countdown
                    // after a poison death.
                    switch (this.turnStep) {
                        case 0:
                            this.currentUnit.tick();
                            if (this.currentUnit.poisoned) {
                                showMessage(this.currentUnit.unitName + "\u4e2d\u6bd2", 0, false);
                                // Poison takes 10% of current HP, rounded down: 57 HP gives 5
                                // damage, and below 10 HP it deals 0.
                                int damage = this.currentUnit.stats.maxHp * 10 / 100;
                                int x = this.currentUnit.getX();
                                Floater number = new Floater(1, 0 - damage, x, this.currentUnit.getY() + 1, 0, "");
                                this.effects.addElement(number);
                                this.currentUnit.stats.maxHp -= damage;
                                if (this.currentUnit.stats.maxHp < 0) {
                                    this.currentUnit.stats.maxHp = 0;
                                }
                            }
                            // A unit killed by poison skips regeneration and its turn.
                            if (this.currentUnit.stats.maxHp > 0) {
                                this.turnStep = 1;
                                break;
                            }
                            this.currentUnit.dead = true;
                            this.currentUnit.state = 4;
                            this.turnStep = 5;
                            break;
                        case 1:
                            if (this.effects.size() == 0) {
                                this.turnStep = 2;
                            }
                            break;
                        case 2:
                            if (this.currentUnit.regenerating) {
                                showMessage("\u814a\u8089\u795e\u529f\u589e\u52a0\u751f\u547d", 0, false);
                                // Regeneration heals 15% of current HP rounded down (40 gives 6),
                                // capped at baseHp plus equipment HP.
                                int heal = this.currentUnit.stats.maxHp * 15 / 100;
                                int x = this.currentUnit.getX();
                                Floater number = new Floater(1, heal, x, this.currentUnit.getY() + 1, 0, "");
                                this.effects.addElement(number);
                                this.currentUnit.stats.maxHp += heal;
                                if (this.currentUnit.stats.maxHp > this.currentUnit.stats.baseHp + this.currentUnit.stats.getEquipHp()) {
                                    this.currentUnit.stats.maxHp = this.currentUnit.stats.baseHp + this.currentUnit.stats.getEquipHp();
                                }
                            }
                            this.turnStep = 3;
                            break;
                        case 3:
                            if (this.effects.size() == 0) {
                                this.turnStep = 4;
                            }
                            break;
                        case 4:
                            this.turnStep = 0;
                            this.state = 0;
                            break;
                        case 5:
                            this.turnStep = 0;
                            this.state = 17;
                            break;
                        default:
                            break;
                    }
                    break;
                case 19:
                    startEnemyTurn();
                    break;
                case 20:
                    playerMultiHit();
                    break;
                case 21:
                    enemyMultiHit();
                    break;
                case 22:
                    startPlayerAnimation();
                    break;
                case 23:
                    startEnemyAnimation();
                    break;
                default:
                    break;
            }
        }
        // Rebuilds the draw list: party units are drawn even when dead, enemies only while alive,
        // and effects are sorted in with them.
        updateEffects();
        this.drawables.removeAllElements();
        for (int i = 0; i < this.units.size(); i++) {
            BattleUnit unit = (BattleUnit) this.units.elementAt(i);
            unit.updateAnim();
            if (unit.side == 1) {
                if (!unit.dead) {
                    insertSorted(this.drawables, unit);
                }
            } else {
                insertSorted(this.drawables, unit);
            }
        }
        for (int i = 0; i < this.effects.size(); i++) {
            Drawable drawable = (Drawable) this.effects.elementAt(i);
            insertSorted(this.drawables, drawable);
        }
        Game2.flush();
    }

    /**
     * Lands one hit of an enemy multi-hit skill at a time. Each time effects are empty, it takes
     * the first target whose hitLanded flag is false, plays the hit and damage number, and
     * subtracts the damage; the next target waits until those effects finish. Damage is the
     * target's power plus nextInt() % 2, so power 7 gives 6, 7 or 8, while power 1 stays 1. Once
     * every flag is set and effects are empty, the turn ends in state 17.
     */
    private void enemyMultiHit() {
        if (this.effects.size() == 0) {
            for (int i = 0; i < this.hitLanded.length; i++) {
                if (!this.hitLanded[i]) {
                    this.hitLanded[i] = true;
                    // A target with power 0 shows a miss floater and this slot is used up with no
                    // damage dealt.
                    BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(i);
                    if (target.power == 0) {
                        Floater miss = new Floater(4, -1, target.getX(), target.getY() + 1, 9, "");
                        this.effects.addElement(miss);
                        break;
                    }
                    Floater hit = new Floater(0, 0, target.getX(), target.getY() + 1, 0, "M12");
                    hit.setOffset(0, 0);
                    this.effects.addElement(hit);
                    int damage = target.power;
                    if (damage > 1) {
                        damage += this.random.nextInt() % 2;
                    }
                    Floater number = new Floater(1, -damage, target.getX(), target.getY() + 1, 0, "");
                    this.effects.addElement(number);
                    target.stats.maxHp -= damage;
                    if (target.stats.maxHp < 0) {
                        target.stats.maxHp = 0;
                    }
                    if (target.stats.maxHp <= 0 && !target.dead) {
                        target.dead = true;
                        target.state = 4;
                    }
                    break;
                }
            }
        }
        if (this.effects.size() == 0) {
            this.currentUnit.finishTurn();
            this.state = 17;
        }
    }

    /**
     * Chooses the enemy's animation state from its selected skill before the motion phase.
     * castType 1 gives 6. castType 0 gives 2 with effectType 0, or 9 plus startAnimation with
     * effectParam 0. Other castType 0 skills and castType 2 skills give 8, with effectParam copied
     * to actionParam. Plain attacks and heals leave the unit state unchanged, and the screen
     * always moves to state 8 with castStep reset.
     */
    private void startEnemyAnimation() {
        if (this.currentUnit.actionType == 1) {
            if (this.currentUnit.selectedSkill.castType == 1) {
                this.currentUnit.state = 6;
            } else if (this.currentUnit.selectedSkill.castType == 0) {
                if (this.currentUnit.selectedSkill.effectType == 0) {
                    this.currentUnit.state = 2;
                } else if (this.currentUnit.selectedSkill.effectParam == 0) {
                    this.currentUnit.state = 9;
                    this.currentUnit.startAnimation();
                } else {
                    this.currentUnit.state = 8;
                    this.currentUnit.actionParam = this.currentUnit.selectedSkill.effectParam;
                }
            } else if (this.currentUnit.selectedSkill.castType == 2) {
                this.currentUnit.state = 8;
                this.currentUnit.actionParam = this.currentUnit.selectedSkill.effectParam;
            }
        }
        this.state = 8;
        this.castStep = 0;
    }

    /**
     * Shop input. It has two modes: browsing the 4-column item grid, and, with buyMode set,
     * choosing a quantity. Nothing responds while the list is empty.
     */
    private void handleShop() {
        if (this.listItems.size() > 0) {
            if (this.buyMode) {
                if (Game.isUp()) {
                    // The quantity stays within 0 to 99, and the total is recomputed on each
                    // press: 3 of a 30-gold item gives 90.
                    if (this.buyAmount < 99) {
                        this.buyAmount++;
                    }
                    this.buyTotal = this.buyAmount * this.selectedShopItem.price;
                }
                if (Game.isDown()) {
                    if (this.buyAmount > 0) {
                        this.buyAmount--;
                    }
                    this.buyTotal = this.buyAmount * this.selectedShopItem.price;
                }
                if (Game.isConfirm() || Game.isAltConfirm()) {
                    // During tutorial step 4, a zero quantity is refused.
                    if (this.tutorial && this.tutorialStep == 4 && this.buyTotal == 0) {
                        Game2.clearInput();
                        Dialog.show("\u81f3\u5c11\u4e70\u4e00\u4e2a", true);
                    } else {
                        Game2.clearInput();
                        // The purchase is all or nothing against buyTotal. The price is then
                        // deducted and one item added per unit bought; confirming 0 just closes
                        // the dialog.
                        if (CharacterStats.gold >= this.buyTotal) {
                            for (int i = 0; i < this.buyAmount; i++) {
                                CharacterStats.gold -= this.selectedShopItem.price;
                                Game.inventory.add(this.selectedShopItem);
                            }
                            this.buyMode = false;
                            // Tutorial purchases are counted, so leaving the shop after one
                            // advances the tutorial.
                            if (this.tutorial && this.tutorialStep == 4) {
                                this.tutorialHits++;
                            }
                        } else {
                            Dialog.show("\u91d1\u94b1\u4e0d\u591f", true);
                        }
                    }
                }
                // Cancel in the dialog only closes it and returns to the grid.
                if (Game.isCancel()) {
                    this.buyMode = false;
                    Game2.clearInput();
                    return;
                }
            } else {
                // Grid navigation with four columns. Up and down move by four only if the result
                // stays inside the list; left and right move by one across row ends. With 10
                // items, index 5 down goes to 9 but index 7 down stays at 7.
                if (Game.isUp()) {
                    if (this.listIndex > 3) {
                        this.listIndex -= 4;
                    }
                    // The selection and description refresh on every press, even when the index
                    // did not move.
                    this.selectedShopItem = (Item) this.listItems.elementAt(this.listIndex);
                    showDescription(this.selectedShopItem.name + "|" + this.selectedShopItem.description + "\u3002  ", 112);
                    // Pages hold 20 slots, and leaving a page through its top or bottom turns it:
                    // index 19 right gives 20 and page 1.
                    if (this.listIndex < this.pageIndex * 20 && this.pageIndex > 0) {
                        this.pageIndex--;
                    }
                }
                if (Game.isDown()) {
                    if (this.listIndex < this.listItems.size() - 4) {
                        this.listIndex += 4;
                    }
                    this.selectedShopItem = (Item) this.listItems.elementAt(this.listIndex);
                    showDescription(this.selectedShopItem.name + "|" + this.selectedShopItem.description + "\u3002  ", 112);
                    if (this.listIndex >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                        this.pageIndex++;
                    }
                }
                if (Game.isLeft()) {
                    if (this.listIndex > 0) {
                        this.listIndex--;
                    }
                    this.selectedShopItem = (Item) this.listItems.elementAt(this.listIndex);
                    showDescription(this.selectedShopItem.name + "|" + this.selectedShopItem.description + "\u3002  ", 112);
                    if (this.listIndex < this.pageIndex * 20 && this.pageIndex > 0) {
                        this.pageIndex--;
                    }
                }
                if (Game.isRight()) {
                    if (this.listIndex < this.listItems.size() - 1) {
                        this.listIndex++;
                    }
                    this.selectedShopItem = (Item) this.listItems.elementAt(this.listIndex);
                    showDescription(this.selectedShopItem.name + "|" + this.selectedShopItem.description + "\u3002  ", 112);
                    if (this.listIndex >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                        this.pageIndex++;
                    }
                }
                if (Game.isConfirm() || Game.isAltConfirm()) {
                    // In tutorial step 4, only the item whose name matches the literal can be
                    // bought.
                    if (this.tutorial && this.tutorialStep == 4 && !this.selectedShopItem.name.equals("\u91d1\u75ae\u836f")) {
                        Game2.clearInput();
                        Dialog.show("\u8bf7\u9009\u62e9\u91d1\u75ae\u836f", true);
                    } else {
                        Game2.clearInput();
                        this.buyMode = true;
                        this.buyAmount = 0;
                        this.buyTotal = 0;
                    }
                }
                // Cancel returns to the command menu. After the single tutorial purchase it also
                // moves to step 5 and preselects the item command.
                if (Game.isCancel()) {
                    this.state = 1;
                    Game2.clearInput();
                    if (this.tutorial && this.tutorialStep == 4 && this.tutorialHits == 1) {
                        this.tutorialStep = 5;
                        this.tutorialHits = 0;
                        this.menuIndex = 3;
                        Game2.clearInput();
                        Dialog.show("\u8bf7\u9009\u62e9'\u7269'", true);
                    }
                }
            }
        }
    }

    /**
     * Pre-cast sequence for a party action, one castStep per frame: spawn the unit's aura if it
     * shows one, wait for effects to clear, then set the animation state for a skill aimed at
     * enemies and move to motion state 3. Attacks, items and skills on the party keep their
     * current unit state. Unlike the enemy version, every castType 0 skill whose effectType is not
     * 0 gets state 8, with effectParam as actionParam.
     */
    private void startPlayerAnimation() {
        switch (this.castStep) {
            case 0:
                if (this.currentUnit.showsEffect) {
                    Floater aura = new Floater(4, -1, this.currentUnit.x, this.currentUnit.y, this.currentUnit.effectIndex, null);
                    this.effects.addElement(aura);
                }
                this.castStep = 1;
                return;
            case 1:
                if (this.effects.size() == 0) {
                    this.castStep = 2;
                    return;
                }
                break;
            case 2:
                if (this.targetSide == 0 && this.currentUnit.actionType == 1) {
                    if (this.currentUnit.selectedSkill.castType == 1) {
                        this.currentUnit.state = 6;
                    } else if (this.currentUnit.selectedSkill.castType == 0) {
                        if (this.currentUnit.selectedSkill.effectType == 0) {
                            this.currentUnit.state = 2;
                        } else if (this.currentUnit.selectedSkill.name.equals("\u4e94\u6bd2\u529f")) {
                            this.currentUnit.state = 8;
                            this.currentUnit.actionParam = this.currentUnit.selectedSkill.effectParam;
                        } else {
                            this.currentUnit.state = 8;
                            this.currentUnit.actionParam = this.currentUnit.selectedSkill.effectParam;
                        }
                    } else if (this.currentUnit.selectedSkill.castType == 2) {
                        this.currentUnit.state = 8;
                        this.currentUnit.actionParam = this.currentUnit.selectedSkill.effectParam;
                    }
                }
                this.state = 3;
                this.castStep = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Item grid input. Navigation and paging work as in the shop, with descriptions wrapped to
     * listRect width. On confirm, tutorial steps first demand and explain specific items.
     * Otherwise kind 0 items target a living party member, kind 2 items cast the class skill
     * matching their spellId, and other kinds do nothing. Cancel works even on an empty list.
     */
    private void handleItemSelect() {
        if (this.listItems.size() > 0) {
            if (Game.isUp()) {
                if (this.listIndex > 3) {
                    this.listIndex -= 4;
                }
                this.selectedEntry = (ListEntry) this.listItems.elementAt(this.listIndex);
                showDescription(this.selectedEntry.item.name + "\uff1a" + this.selectedEntry.item.description + "\u3002  ", this.listRect[2]);
                if (this.listIndex < this.pageIndex * 20 && this.pageIndex > 0) {
                    this.pageIndex--;
                }
            }
            if (Game.isDown()) {
                if (this.listIndex < this.listItems.size() - 4) {
                    this.listIndex += 4;
                }
                this.selectedEntry = (ListEntry) this.listItems.elementAt(this.listIndex);
                showDescription(this.selectedEntry.item.name + "\uff1a" + this.selectedEntry.item.description + "\u3002  ", this.listRect[2]);
                if (this.listIndex >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                    this.pageIndex++;
                }
            }
            if (Game.isLeft()) {
                if (this.listIndex > 0) {
                    this.listIndex--;
                }
                this.selectedEntry = (ListEntry) this.listItems.elementAt(this.listIndex);
                showDescription(this.selectedEntry.item.name + "\uff1a" + this.selectedEntry.item.description + "\u3002  ", this.listRect[2]);
                if (this.listIndex < this.pageIndex * 20 && this.pageIndex > 0) {
                    this.pageIndex--;
                }
            }
            if (Game.isRight()) {
                if (this.listIndex < this.listItems.size() - 1) {
                    this.listIndex++;
                }
                this.selectedEntry = (ListEntry) this.listItems.elementAt(this.listIndex);
                showDescription(this.selectedEntry.item.name + "\uff1a" + this.selectedEntry.item.description + "\u3002  ", this.listRect[2]);
                if (this.listIndex >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                    this.pageIndex++;
                }
            }
            // selectedEntry stays null until an entry is shown, so confirm needs a non-empty list.
            if ((Game.isConfirm() || Game.isAltConfirm()) && this.selectedEntry != null) {
                if (this.tutorial && this.tutorialStep == 0 && !this.selectedEntry.item.name.equals("\u5927\u677f\u7816")) {
                    Dialog.show("\u8bf7\u9009\u62e9\u5927\u677f\u7816", true);
                } else if (this.tutorial && this.tutorialStep == 1 && !this.selectedEntry.item.name.equals("\u5e73\u5e95\u9505")) {
                    Dialog.show("\u8bf7\u9009\u62e9\u5e73\u5e95\u9505", true);
                } else if (this.tutorial && this.tutorialStep == 2 && !this.selectedEntry.item.name.equals("\u7812\u971c")) {
                    // On page index 1 a shorter hint is shown than on other pages.
                    if (this.pageIndex == 1) {
                        Dialog.show("\u8bf7\u9009\u62e9\u7812\u971c", true);
                    } else {
                        Dialog.show("\u8bf7\u9009\u62e9\u7812\u971c \u8fd9\u4e00\u9875\u6ca1\u6709 \u5411\u4e0b\u9009\u62e9 \u5728\u4e0b\u4e00\u9875", true);
                    }
                } else if (this.tutorial && this.tutorialStep == 5 && !this.selectedEntry.item.name.equals("\u91d1\u75ae\u836f")) {
                    Dialog.show("\u8bf7\u9009\u62e9\u91d1\u75ae\u836f", true);
                } else if (this.tutorial && this.tutorialStep == 0 && this.selectedEntry.item.name.equals("\u5927\u677f\u7816") && this.tutorialHits == 0) {
                    Dialog.show("\u5927\u677f\u7816\u7b49\u6697\u5668\uff0c\u6740\u4f24\u529b\u5de8\u5927\uff0c\u53ef\u4ee5\u70b9\u51fb\u91ca\u653e\u3002", true);
                    this.tutorialHits++;
                } else if (this.tutorial && this.tutorialStep == 1 && this.selectedEntry.item.name.equals("\u5e73\u5e95\u9505") && this.tutorialHits == 0) {
                    Dialog.show("\u5e73\u5e95\u9505\u7b49\u6697\u5668\uff0c\u6740\u4f24\u529b\u5de8\u5927\uff0c\u53ef\u4ee5\u70b9\u51fb\u91ca\u653e\u3002", true);
                    this.tutorialHits++;
                } else if (this.tutorial && this.tutorialStep == 2 && this.selectedEntry.item.name.equals("\u7812\u971c") && this.tutorialHits == 0) {
                    Dialog.show("\u7812\u971c\u7b49\u6697\u5668\uff0c\u6740\u4f24\u529b\u5de8\u5927\uff0c\u53ef\u4ee5\u70b9\u51fb\u91ca\u653e\u3002", true);
                    this.tutorialHits++;
                } else if (this.selectedEntry.item.kind == 0) {
                    // Consumable: the cursor starts on the first living party member. The forward
                    // scan starts at -1 and wraps at playerCount, so it needs at least one living
                    // member. Confirming the target in handleTargetSelect applies the item.
                    this.currentUnit.targetMode = 1;
                    this.currentUnit.actionType = 2;
                    this.currentUnit.usingItem = this.selectedEntry.item;
                    this.targetSide = 1;
                    this.cursor = -1;
                    do {
                        this.cursor++;
                        if (this.cursor == this.playerCount) {
                            this.cursor = 0;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.cursor);
                    } while (this.targetUnit.dead);
                    this.state = 2;
                    showMessage(this.targetUnit.unitName, 0, false);
                } else if (this.selectedEntry.item.kind == 2) {
                    MagicItem magic = (MagicItem) this.selectedEntry.item;
                    // Finds the entry in the class's skill list whose magicId equals the item's
                    // spellId.
                    Vector skills = InfoEntry.findInfos(this.currentUnit.classIndex, 1);
                    for (int i = 0; i < skills.size(); i++) {
                        InfoEntry entry = (InfoEntry) skills.elementAt(i);
                        if (entry.magicId == magic.spellId) {
                            this.selectedInfo = entry;
                            break;
                        }
                    }
                    // Entries that use MP need maxMp of at least mpCost; otherwise the selection
                    // is dropped and a dialog is shown.
                    if (this.selectedInfo.usesMp == 1 && this.currentUnit.stats.maxMp < this.selectedInfo.mpCost) {
                        this.selectedInfo = null;
                        Dialog.show("\u9b54\u529b\u4e0d\u8db3", true);
                    } else {
                        this.currentUnit.actionType = 1;
                        this.currentUnit.selectedSkill = this.selectedInfo;
                        // Offensive skills start the cursor on the first living enemy, others on
                        // the first living party member. targetsAll selects targetMode 3, which
                        // later takes every living unit on that side.
                        if (this.currentUnit.selectedSkill.offensive) {
                            this.targetSide = 0;
                            this.cursor = -1;
                            do {
                                this.cursor++;
                                if (this.cursor == this.enemyCount) {
                                    this.cursor = 0;
                                }
                                this.targetUnit = (BattleUnit) this.units.elementAt(this.playerCount + this.cursor);
                            } while (this.targetUnit.dead);
                        } else {
                            this.targetSide = 1;
                            this.cursor = -1;
                            do {
                                this.cursor++;
                                if (this.cursor == this.playerCount) {
                                    this.cursor = 0;
                                }
                                this.targetUnit = (BattleUnit) this.units.elementAt(this.cursor);
                            } while (this.targetUnit.dead);
                        }
                        if (this.currentUnit.selectedSkill.targetsAll) {
                            this.currentUnit.targetMode = 3;
                        } else {
                            this.currentUnit.targetMode = 1;
                        }
                        this.state = 2;
                        Game2.clearInput();
                        showMessage(this.targetUnit.unitName, 0, false);
                    }
                }
            }
        }
        if (Game.isCancel()) {
            this.state = 1;
            Game2.clearInput();
        }
    }

    /**
     * Enemy upkeep, one sub-step per frame: 0 poison, 1 wait, 2 regeneration, then 3 waits and
     * either acts through state 5 or, when the unit is dead or skipTurn is set, returns to the
     * countdown.
     */
    private void startEnemyTurn() {
        switch (this.turnStep) {
            case 0:
                this.currentUnit.tick();
                if (this.currentUnit.poisoned) {
                    showMessage("\u654c\u4eba\u4e2d\u6bd2", 0, false);
                    // Enemy poison deals 1 plus 10% of current HP, with nextInt() % 2 jitter once
                    // above 1: 50 HP gives 6, so 5 to 7.
                    int damage = 1 + this.currentUnit.stats.maxHp * 10 / 100;
                    if (damage > 1) {
                        damage += this.random.nextInt() % 2;
                    }
                    Floater number = new Floater(1, -damage, this.currentUnit.getX(), this.currentUnit.getY() + 1, 0, "");
                    this.effects.addElement(number);
                    Floater poison = new Floater(4, -damage, this.currentUnit.getX() + 20, this.currentUnit.getY() + 18, 10, "");
                    this.effects.addElement(poison);
                    this.currentUnit.stats.maxHp -= damage;
                    // The unit is marked dead as soon as its HP reaches 0 or less.
                    if (this.currentUnit.stats.maxHp <= 0 && !this.currentUnit.dead) {
                        this.currentUnit.dead = true;
                        this.currentUnit.state = 4;
                    }
                }
                this.turnStep = 1;
                return;
            case 1:
                if (this.effects.size() == 0) {
                    this.turnStep = 2;
                    return;
                }
                break;
            case 2:
                // Same 15% regeneration, capped at base plus equipment HP, as in party upkeep.
                if (this.currentUnit.regenerating) {
                    showMessage("\u814a\u8089\u795e\u529f\u589e\u52a0\u751f\u547d", 0, false);
                    int heal = this.currentUnit.stats.maxHp * 15 / 100;
                    int x = this.currentUnit.getX();
                    Floater number = new Floater(1, heal, x, this.currentUnit.getY() + 1, 0, "");
                    this.effects.addElement(number);
                    this.currentUnit.stats.maxHp += heal;
                    if (this.currentUnit.stats.maxHp > this.currentUnit.stats.baseHp + this.currentUnit.stats.getEquipHp()) {
                        this.currentUnit.stats.maxHp = this.currentUnit.stats.baseHp + this.currentUnit.stats.getEquipHp();
                    }
                }
                this.turnStep = 3;
                return;
            case 3:
                if (this.effects.size() == 0) {
                    this.turnStep = 0;
                    if (!this.currentUnit.dead && !this.currentUnit.skipTurn) {
                        this.state = 5;
                        break;
                    }
                    this.state = 17;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Party counterpart of enemyMultiHit: one target per batch of effects, with no miss for power
     * 0. For the skill whose name matches the literal, a marker follows each hit: index 9 when the
     * target is not poisoned, index 10 when it is. Damage is applied either way.
     */
    private void playerMultiHit() {
        if (this.effects.size() == 0) {
            for (int i = 0; i < this.hitLanded.length; i++) {
                if (!this.hitLanded[i]) {
                    this.hitLanded[i] = true;
                    BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(i);
                    Floater hit = new Floater(0, 0, target.getX(), target.getY() + 1, 0, "M12");
                    hit.setOffset(0, 0);
                    this.effects.addElement(hit);
                    int damage = target.power;
                    if (damage > 1) {
                        damage += this.random.nextInt() % 2;
                    }
                    Floater number = new Floater(1, -damage, target.getX(), target.getY() + 1, 0, "");
                    this.effects.addElement(number);
                    target.stats.maxHp -= damage;
                    if (this.currentUnit.selectedSkill.name.equals("\u4e94\u6bd2\u529f")) {
                        if (!target.poisoned) {
                            Floater miss = new Floater(4, -1, target.getX(), target.getY() + 1, 9, "");
                            this.effects.addElement(miss);
                        } else {
                            Floater poison = new Floater(4, -1, target.getX(), target.getY() + 1, 10, "");
                            this.effects.addElement(poison);
                        }
                    }
                    // Clamping after the markers keeps HP at 0 or above before the death check.
                    if (target.stats.maxHp < 0) {
                        target.stats.maxHp = 0;
                    }
                    if (target.stats.maxHp <= 0 && !target.dead) {
                        target.dead = true;
                        target.state = 4;
                    }
                    break;
                }
            }
        }
        if (this.effects.size() == 0) {
            this.currentUnit.finishTurn();
            this.state = 17;
        }
    }

    /**
     * Applies an enemy action's effect while its motion plays. Plain attacks, single and
     * all-target skills, and heals run in the first block every frame until the unit returns to
     * state 0 with no effects left; then the turn ends. Skills with castType above 0 skip that
     * block: once the flash clears the unit gets state 7, and when it is idle again the hits go to
     * enemyMultiHit through state 21.
     */
    private void enemyResolve() {
        if (this.currentUnit.actionType != 1 || this.currentUnit.selectedSkill.castType <= 0) {
            if (this.currentUnit.actionType == 0) {
                // A dodging target shows a miss. Otherwise damage is power plus jitter, HP is
                // clamped at 0, and the target gains 5 rage. The target plays the hit state either
                // way.
                if (this.currentUnit.canAct()) {
                    if (this.targetUnit.dodging) {
                        Floater miss = new Floater(4, -1, this.targetUnit.getX(), this.targetUnit.getY() + 1, 9, "");
                        this.effects.addElement(miss);
                    } else {
                        Floater hit = new Floater(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "M07");
                        hit.setOffset(0, 0);
                        this.effects.addElement(hit);
                        int damage = this.targetUnit.power;
                        if (damage > 1) {
                            damage += this.random.nextInt() % 2;
                        }
                        Floater number = new Floater(1, -damage, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "");
                        this.effects.addElement(number);
                        this.targetUnit.stats.maxHp -= damage;
                        if (this.targetUnit.stats.maxHp < 0) {
                            this.targetUnit.stats.maxHp = 0;
                        }
                        // When a party member takes real damage it gains 5 rage, capped at maxRage.
                        if (this.targetUnit.power != 0) {
                            this.targetUnit.stats.rage += 5;
                            if (this.targetUnit.stats.rage > this.targetUnit.stats.maxRage) {
                                this.targetUnit.stats.rage = this.targetUnit.stats.maxRage;
                            }
                        }
                    }
                    this.targetUnit.state = 3;
                }
            } else if (this.currentUnit.actionType == 1) {
                if (this.currentUnit.targetMode == 1) {
                    // Damage lands once for each kind 0 effect whose mover reports done on this
                    // frame. The numbers added inside the loop are kind 1, so the growing vector
                    // does not retrigger it. Poisoned targets also lose 1 plus 10% of the HP left.
                    if (this.currentUnit.hasEffect()) {
                        Floater anim = new Floater(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, this.selectedInfo.animName);
                        anim.setOffset(0, 0);
                        this.effects.addElement(anim);
                    }
                    for (int i = 0; i < this.effects.size(); i++) {
                        Floater effect = (Floater) this.effects.elementAt(i);
                        if (effect.kind == 0 && effect.mover.isDone()) {
                            this.offsetIndex++;
                            if (this.offsetIndex > 2) {
                                this.offsetIndex = 0;
                            }
                            int x = this.targetUnit.getX() + 15 * this.offsetsX[this.offsetIndex];
                            int damage = this.targetUnit.power;
                            if (damage > 1) {
                                damage += this.random.nextInt() % 2;
                            }
                            Floater number = new Floater(1, -damage, x, this.targetUnit.getY() + 1, 0, "");
                            this.effects.addElement(number);
                            this.targetUnit.stats.maxHp -= damage;
                            if (this.targetUnit.stats.maxHp < 0) {
                                this.targetUnit.stats.maxHp = 0;
                            }
                            if (this.targetUnit.poisoned) {
                                Floater poison = new Floater(4, -1, this.targetUnit.getX(), this.targetUnit.getY(), 10, null);
                                this.effects.addElement(poison);
                                int poisonDamage = 1 + this.targetUnit.stats.maxHp * 10 / 100;
                                if (poisonDamage > 1) {
                                    poisonDamage += this.random.nextInt() % 2;
                                }
                                Floater poisonNumber = new Floater(1, -poisonDamage, this.targetUnit.getX() + 10, this.targetUnit.getY() + 20, 0, "");
                                this.effects.addElement(poisonNumber);
                                this.targetUnit.stats.maxHp -= poisonDamage;
                                if (this.targetUnit.stats.maxHp < 0) {
                                    this.targetUnit.stats.maxHp = 0;
                                }
                            }
                        }
                    }
                } else {
                    // All-target skills spawn one animation per target, and every target takes
                    // damage when the first effect in the list is a finished kind 0.
                    if (this.currentUnit.hasEffect()) {
                        for (int i = 0; i < this.currentUnit.targets.size(); i++) {
                            BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(i);
                            Floater anim = new Floater(0, 0, target.getX(), target.getY() + 1, 0, this.selectedInfo.animName);
                            anim.setOffset(0, 0);
                            this.effects.addElement(anim);
                        }
                    }
                    Floater first;
                    if (this.effects.size() > 0 && ((first = (Floater) this.effects.elementAt(0)).kind == 0 && first.mover.isDone())) {
                        this.offsetIndex++;
                        if (this.offsetIndex > 2) {
                            this.offsetIndex = 0;
                        }
                        for (int i = 0; i < this.currentUnit.targets.size(); i++) {
                            BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(i);
                            int x = target.getX() + 15 * this.offsetsX[this.offsetIndex];
                            int damage = target.power;
                            if (damage > 1) {
                                damage += this.random.nextInt() % 2;
                            }
                            Floater number = new Floater(1, -damage, x, target.getY() + 1, 0, "");
                            this.effects.addElement(number);
                            target.stats.maxHp -= damage;
                            if (target.stats.maxHp < 0) {
                                target.stats.maxHp = 0;
                            }
                        }
                    }
                }
            } else if (this.currentUnit.actionType == 2) {
                // Heal: each finished kind 0 effect heals every target by its healAmount, capped
                // at the acting unit's baseHp plus equipment HP. For the boss self-heal, the
                // target is the acting unit.
                for (int i = 0; i < this.effects.size(); i++) {
                    Floater effect = (Floater) this.effects.elementAt(i);
                    if (effect.kind == 0 && effect.mover.isDone()) {
                        this.offsetIndex++;
                        if (this.offsetIndex > 2) {
                            this.offsetIndex = 0;
                        }
                        for (int j = 0; j < this.currentUnit.targets.size(); j++) {
                            BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(j);
                            int x = target.getX() + 15 * this.offsetsX[this.offsetIndex];
                            int heal = target.healAmount;
                            Floater number = new Floater(1, heal, x, target.getY() + 1, 0, "");
                            this.effects.addElement(number);
                            target.stats.maxHp += heal;
                            if (target.stats.maxHp > this.currentUnit.stats.baseHp + this.currentUnit.stats.getEquipHp()) {
                                target.stats.maxHp = this.currentUnit.stats.baseHp + this.currentUnit.stats.getEquipHp();
                            }
                        }
                    }
                }
            }
            // Party members are marked dead only once the acting unit is idle again.
            if (this.currentUnit.state == 0) {
                for (int i = 0; i < this.playerCount; i++) {
                    BattleUnit unit = (BattleUnit) this.units.elementAt(i);
                    if (unit.stats.maxHp <= 0 && !unit.dead) {
                        unit.dead = true;
                        unit.state = 4;
                    }
                }
            }
        }
        if (this.currentUnit.actionType == 1 && this.currentUnit.selectedSkill.castType > 0) {
            // The flash ends when its effects clear, switching the unit to state 7; the multi-hit
            // phase starts only after the unit is back at state 0.
            if (this.darkScreen && this.effects.size() == 0) {
                this.darkScreen = false;
                this.currentUnit.state = 7;
            }
            if (this.currentUnit.state == 0 && this.effects.size() == 0) {
                this.state = 21;
                // Allocates one hitLanded flag per target. All flags start false, so every target gets
                // exactly one hit.
                this.hitLanded = new boolean[this.currentUnit.targets.size()];
                for (int i = 0; i < this.hitLanded.length; i++) {
                    this.hitLanded[i] = false;
                }
                return;
            }
        } else if (this.currentUnit.state == 0 && this.effects.size() == 0) {
            this.currentUnit.finishTurn();
            this.state = 17;
        }
    }

    /**
     * Enemy motion phase. A castType 1 skill starts a full-screen flash unless the unit is
     * silenced; other skills end the action and move to resolve in the same frame. A plain attack
     * calls defend for three frames, waits three more, and on the sixth frame ends the action and
     * moves to resolve.
     */
    private void enemyAttackMotion() {
        if (this.currentUnit.actionType == 1 && this.currentUnit.selectedSkill.castType == 1) {
            if (!this.currentUnit.silenced) {
                this.darkScreen = true;
                this.state = 9;
                Floater flash = new Floater(0, 0, Game.width / 2, Game.height / 2, 0, "M05");
                flash.setOffset(0, 0);
                this.effects.addElement(flash);
                return;
            }
            // A silenced unit cannot cast it, and its turn ends.
            this.currentUnit.finishTurn();
            this.state = 17;
        } else {
            if (this.currentUnit.actionType == 1) {
                this.currentUnit.endAction();
                this.state = 9;
                return;
            }
            if (this.waitCount > 2) {
                this.waitExtra++;
                if (this.waitExtra > 2) {
                    this.waitExtra = 0;
                    this.waitCount = 0;
                    this.currentUnit.endAction();
                    this.state = 9;
                    return;
                }
            } else {
                this.currentUnit.defend();
                this.waitCount++;
            }
        }
    }

    /**
     * Picks an enemy's action in priority order. A boss with chargeCount 4 heals itself and
     * resolves at once in state 9. Otherwise a boss casts a random skill from skillIds half the
     * time, a unit with code E01 always uses skill 78 on one party member, and any other unit
     * attacks. Every path except the heal goes to state 7.
     */
    private void enemyChooseAction() {
        if (this.currentUnit.isBoss && this.currentUnit.chargeCount == 4) {
            showMessage("boss\u4f7f\u7528\u9b54\u6cd5\u52a0\u8840", 0, false);
            // chargeCount restarts at 0 after each heal.
            this.currentUnit.chargeCount = 0;
            this.currentUnit.targetMode = 1;
            this.currentUnit.actionType = 2;
            this.targetUnit = this.currentUnit;
            this.currentUnit.addTarget(this.targetUnit);
            this.currentUnit.endSelect();
            this.state = 9;
            Floater anim = new Floater(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "M13");
            anim.setOffset(0, 0);
            this.effects.addElement(anim);
            return;
        }
        // Math.abs(nextInt() % 100) is 0 to 99, so values under 50 give an even chance.
        if (this.currentUnit.isBoss && Math.abs(this.random.nextInt() % 100) < 50) {
            // A random index into skillIds picks the skill. Offensive ones target one random
            // living party member or all of them; support ones target the boss itself or every
            // living enemy.
            this.selectedInfo = InfoEntry.findInfo(this.currentUnit.skillIds[Math.abs(this.random.nextInt() % this.currentUnit.skillIds.length)]);
            showMessage("\u654c\u4eba\u7528\u9b54\u6cd5" + this.selectedInfo.name, 0, false);
            if (this.selectedInfo.offensive) {
                if (!this.selectedInfo.targetsAll) {
                    this.currentUnit.selectedSkill = this.selectedInfo;
                    this.currentUnit.targetMode = 1;
                    this.currentUnit.actionType = 1;
                    // Random start, but the do-while steps forward before reading, so the first
                    // index checked is one past the start: with three members and a start of 2, it
                    // checks 0 first. At least one living party member is required.
                    this.pickIndex = Math.abs(this.random.nextInt() % this.playerCount);
                    do {
                        this.pickIndex++;
                        if (this.pickIndex == this.playerCount) {
                            this.pickIndex = 0;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.pickIndex);
                    } while (this.targetUnit.dead);
                    this.currentUnit.addTarget(this.targetUnit);
                } else {
                    this.currentUnit.selectedSkill = this.selectedInfo;
                    this.currentUnit.targetMode = 3;
                    this.currentUnit.actionType = 1;
                    for (int i = 0; i < this.playerCount; i++) {
                        BattleUnit unit = (BattleUnit) this.units.elementAt(i);
                        if (!unit.dead) {
                            this.currentUnit.addTarget(unit);
                        }
                    }
                    // targetUnit is set to party index 0, so the target bars have a unit to show.
                    this.targetUnit = (BattleUnit) this.units.elementAt(0);
                }
            } else if (!this.selectedInfo.targetsAll) {
                this.currentUnit.selectedSkill = this.selectedInfo;
                this.currentUnit.targetMode = 1;
                this.currentUnit.actionType = 1;
                this.targetUnit = this.currentUnit;
                this.currentUnit.addTarget(this.targetUnit);
            } else {
                this.currentUnit.selectedSkill = this.selectedInfo;
                this.currentUnit.targetMode = 3;
                this.currentUnit.actionType = 1;
                // A support skill for all reaches the boss's own side.
                for (int i = 0; i < this.enemyCount; i++) {
                    BattleUnit unit = (BattleUnit) this.units.elementAt(this.playerCount + i);
                    if (!unit.dead) {
                        this.currentUnit.addTarget(unit);
                    }
                }
                // For an all-enemies support skill, targetUnit becomes the first enemy.
                this.targetUnit = (BattleUnit) this.units.elementAt(this.playerCount);
            }
            this.state = 7;
            return;
        }
        if (this.currentUnit.code.equals("E01")) {
            this.selectedInfo = InfoEntry.findInfo(78);
            this.currentUnit.selectedSkill = this.selectedInfo;
            this.currentUnit.targetMode = 1;
            this.currentUnit.actionType = 1;
            this.pickIndex = Math.abs(this.random.nextInt() % this.playerCount);
            do {
                this.pickIndex++;
                if (this.pickIndex == this.playerCount) {
                    this.pickIndex = 0;
                }
                this.targetUnit = (BattleUnit) this.units.elementAt(this.pickIndex);
            } while (this.targetUnit.dead);
            this.currentUnit.addTarget(this.targetUnit);
            this.state = 7;
            return;
        }
        showMessage(this.currentUnit.unitName + "\u653b\u51fb", 0, false);
        this.currentUnit.targetMode = 1;
        this.currentUnit.actionType = 0;
        this.pickIndex = Math.abs(this.random.nextInt() % this.playerCount);
        do {
            this.pickIndex++;
            if (this.pickIndex == this.playerCount) {
                this.pickIndex = 0;
            }
            this.targetUnit = (BattleUnit) this.units.elementAt(this.pickIndex);
        } while (this.targetUnit.dead);
        this.currentUnit.addTarget(this.targetUnit);
        this.state = 7;
    }

    /**
     * Party counterpart of enemyResolve, run each frame in state 4. Dodging also voids skill
     * damage, plain hits give rage to the attacker, and an all-enemies skill plays one animation
     * at a fixed y. Skills on the party restore HP and MP, and enemies at 0 HP get a death
     * animation. Skills with castType above 0 go to playerMultiHit through state 20.
     */
    private void playerResolve() {
        if (this.currentUnit.actionType != 1 || this.currentUnit.selectedSkill.castType <= 0) {
            if (this.currentUnit.actionType == 0) {
                if (this.currentUnit.canAct()) {
                    if (this.targetUnit.dodging) {
                        Floater miss = new Floater(4, -1, this.targetUnit.getX(), this.targetUnit.getY() + 1, 9, "");
                        this.effects.addElement(miss);
                    } else {
                        Floater hit = new Floater(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "M07");
                        hit.setOffset(0, 0);
                        this.effects.addElement(hit);
                        int damage = this.targetUnit.power;
                        if (damage > 1) {
                            damage += this.random.nextInt() % 2;
                        }
                        Floater number = new Floater(1, -damage, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "");
                        this.effects.addElement(number);
                        this.targetUnit.stats.maxHp -= damage;
                        if (this.targetUnit.stats.maxHp < 0) {
                            this.targetUnit.stats.maxHp = 0;
                        }
                        // The attacker gains 5 rage (capped at maxRage) when the hit deals real
                        // damage, so attacking builds rage for skills.
                        if (this.targetUnit.power != 0) {
                            this.currentUnit.stats.rage += 5;
                            if (this.currentUnit.stats.rage > this.currentUnit.stats.maxRage) {
                                this.currentUnit.stats.rage = this.currentUnit.stats.maxRage;
                            }
                        }
                    }
                    this.targetUnit.state = 3;
                }
            } else if (this.currentUnit.actionType == 1) {
                // Skills on enemies. targetSide 1 below covers skills on the party; items on the
                // party were already applied during target selection.
                if (this.targetSide == 0) {
                    if (this.currentUnit.targetMode == 1) {
                        if (this.currentUnit.hasEffect()) {
                            Floater anim = new Floater(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, this.selectedInfo.animName);
                            anim.setOffset(0, 0);
                            this.effects.addElement(anim);
                        }
                        for (int i = 0; i < this.effects.size(); i++) {
                            Floater effect = (Floater) this.effects.elementAt(i);
                            if (effect.kind == 0 && effect.mover.isDone()) {
                                // Each finished kind 0 effect hits once. A dodging target shows a
                                // miss; otherwise damage and the poison bonus work as in
                                // enemyResolve, with the poison number placed 10 pixels left of
                                // the target instead of right.
                                if (this.targetUnit.dodging) {
                                    Floater miss = new Floater(4, -1, this.targetUnit.getX(), this.targetUnit.getY() + 1, 9, "");
                                    this.effects.addElement(miss);
                                } else {
                                    this.offsetIndex++;
                                    if (this.offsetIndex > 2) {
                                        this.offsetIndex = 0;
                                    }
                                    int x = this.targetUnit.getX() + 15 * this.offsetsX[this.offsetIndex];
                                    int damage = this.targetUnit.power;
                                    if (damage > 1) {
                                        damage += this.random.nextInt() % 2;
                                    }
                                    Floater number = new Floater(1, -damage, x, this.targetUnit.getY() + 1, 0, "");
                                    this.effects.addElement(number);
                                    this.targetUnit.stats.maxHp -= damage;
                                    if (this.targetUnit.stats.maxHp < 0) {
                                        this.targetUnit.stats.maxHp = 0;
                                    }
                                    if (this.targetUnit.poisoned) {
                                        Floater poison = new Floater(4, -1, this.targetUnit.getX(), this.targetUnit.getY(), 10, null);
                                        this.effects.addElement(poison);
                                        int poisonDamage = 1 + this.targetUnit.stats.maxHp * 10 / 100;
                                        if (poisonDamage > 1) {
                                            poisonDamage += this.random.nextInt() % 2;
                                        }
                                        Floater poisonNumber = new Floater(1, -poisonDamage, this.targetUnit.getX() - 10, this.targetUnit.getY() + 20, 0, "");
                                        this.effects.addElement(poisonNumber);
                                        this.targetUnit.stats.maxHp -= poisonDamage;
                                        if (this.targetUnit.stats.maxHp < 0) {
                                            this.targetUnit.stats.maxHp = 0;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (this.currentUnit.hasEffect()) {
                            // One animation for the whole enemy side, drawn at the target's x and
                            // the first layout y on layer 1, so insertSorted places it after
                            // drawables with a lower layer.
                            Floater anim = new Floater(0, 0, this.targetUnit.getX(), positions[1][0][0][1], 0, this.selectedInfo.animName);
                            anim.layer = 1;
                            anim.setOffset(0, 0);
                            this.effects.addElement(anim);
                        }
                        for (int i = 0; i < this.effects.size(); i++) {
                            Floater effect = (Floater) this.effects.elementAt(i);
                            if (effect.kind == 0 && effect.mover.isDone()) {
                                this.offsetIndex++;
                                if (this.offsetIndex > 2) {
                                    this.offsetIndex = 0;
                                }
                                for (int j = 0; j < this.currentUnit.targets.size(); j++) {
                                    BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(j);
                                    if (target.dodging) {
                                        Floater miss = new Floater(4, -1, target.getX(), target.getY() + 1, 9, "");
                                        this.effects.addElement(miss);
                                    } else {
                                        int x = target.getX() + 15 * this.offsetsX[this.offsetIndex];
                                        int damage = target.power;
                                        if (damage > 1) {
                                            damage += this.random.nextInt() % 2;
                                        }
                                        Floater number = new Floater(1, -damage, x, target.getY() + 1, 0, "");
                                        this.effects.addElement(number);
                                        target.stats.maxHp -= damage;
                                        if (target.stats.maxHp < 0) {
                                            target.stats.maxHp = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // castPending lets the party-side animations spawn only once per cast.
                    if (this.currentUnit.castPending) {
                        for (int i = 0; i < this.currentUnit.targets.size(); i++) {
                            BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(i);
                            Floater anim = new Floater(0, 0, target.getX(), target.getY() + 1, 0, this.selectedInfo.animName);
                            anim.setOffset(0, 0);
                            this.effects.addElement(anim);
                        }
                        this.currentUnit.castPending = false;
                    }
                    Floater first;
                    // effectType 1 skills restore HP by healAmount and MP by mpGain on every
                    // target, each capped at base plus equipment values, once the first effect is
                    // a finished kind 0.
                    if (this.selectedInfo.effectType == 1 && this.effects.size() > 0 && (first = (Floater) this.effects.elementAt(0)).kind == 0 && first.mover.isDone()) {
                        this.offsetIndex++;
                        if (this.offsetIndex > 2) {
                            this.offsetIndex = 0;
                        }
                        for (int i = 0; i < this.currentUnit.targets.size(); i++) {
                            BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(i);
                            int x = target.getX() + 15 * this.offsetsX[this.offsetIndex];
                            Floater number = new Floater(1, target.healAmount, x, target.getY() + 1, 0, "");
                            this.effects.addElement(number);
                            target.stats.maxHp += target.healAmount;
                            if (target.stats.maxHp > target.stats.baseHp + target.stats.getEquipHp()) {
                                target.stats.maxHp = target.stats.baseHp + target.stats.getEquipHp();
                            }
                            target.stats.maxMp += target.mpGain;
                            if (target.stats.maxMp > target.stats.baseMp + target.stats.getEquipMp()) {
                                target.stats.maxMp = target.stats.baseMp + target.stats.getEquipMp();
                            }
                        }
                    }
                }
            }
            // Once the actor is idle and effects are gone, enemies at 0 HP are marked dead and get
            // a death animation; being dead, they drop out of the next draw list.
            if (this.currentUnit.state == 0 && this.effects.size() == 0) {
                for (int i = 0; i < this.enemyCount; i++) {
                    BattleUnit enemy = (BattleUnit) this.units.elementAt(this.playerCount + i);
                    if (enemy.stats.maxHp <= 0 && !enemy.dead) {
                        enemy.dead = true;
                        Floater death = new Floater(0, 0, enemy.getX(), enemy.getY() + 1, 0, "M15");
                        death.setOffset(1, 0);
                        this.effects.addElement(death);
                    }
                }
            }
        }
        if (this.currentUnit.actionType == 1 && this.currentUnit.selectedSkill.castType > 0) {
            if (this.darkScreen && this.effects.size() == 0) {
                this.darkScreen = false;
                this.currentUnit.state = 7;
            }
            // Same hand-off as the enemy version, here to playerMultiHit in state 20.
            if (this.currentUnit.state == 0 && this.effects.size() == 0) {
                this.state = 20;
                this.hitLanded = new boolean[this.currentUnit.targets.size()];
                for (int i = 0; i < this.hitLanded.length; i++) {
                    this.hitLanded[i] = false;
                }
                return;
            }
        } else if (this.currentUnit.state == 0 && this.effects.size() == 0) {
            this.currentUnit.finishTurn();
            this.state = 17;
        }
    }

    /**
     * Party motion phase. A plain attack gets the same 6-frame wind-up as the enemy version. A
     * castType 1 skill starts the flash, unless the unit is silenced, in which case its turn ends.
     * Other skills resolve immediately.
     */
    private void playerAttackMotion() {
        if (this.currentUnit.actionType == 0) {
            // Wind-up: defend on the first three frames, idle while waitExtra reaches 1 and 2,
            // then announce the attack and reset both counters on the sixth frame.
            if (this.waitCount <= 2) {
                this.currentUnit.defend();
                this.waitCount++;
                return;
            }
            this.waitExtra++;
            if (this.waitExtra <= 2) {
                return;
            }
            showMessage(this.currentUnit.stats.name + "\u653b\u51fb", 0, false);
            this.waitExtra = 0;
            this.waitCount = 0;
        } else {
            if (this.currentUnit.selectedSkill.castType == 1) {
                showMessage(this.currentUnit.stats.name + "\u7528\u9b54\u6cd5" + this.selectedInfo.name, 0, false);
                // Only a castType 1 skill gets the flash; a silenced unit's turn ends without
                // casting.
                if (!this.currentUnit.silenced) {
                    this.darkScreen = true;
                    this.state = 4;
                    Floater flash = new Floater(0, 0, Game.width / 2, Game.height / 2, 0, "M05");
                    flash.setOffset(0, 0);
                    this.effects.addElement(flash);
                    return;
                }
                this.currentUnit.finishTurn();
                this.state = 17;
                return;
            }
            showMessage(this.currentUnit.stats.name + "\u7528\u9b54\u6cd5" + this.selectedInfo.name, 0, false);
            // For effectType 1 skills started from an item (a kind 1 skill), this is where the
            // item is used up.
            if (this.currentUnit.selectedSkill.effectType == 1 && this.currentUnit.selectedSkill.kind == 1) {
                Game.inventory.remove(this.selectedEntry.item);
            }
        }
        // Every path that falls through ends the unit's action and resolves in state 4.
        this.currentUnit.endAction();
        this.state = 4;
    }

    /**
     * Moves the target cursor and confirms the action. On the enemy side the cursor moves with
     * up/left and down/right, on the party side with up and down only; both skip dead units and
     * wrap, so with three enemies, up from index 0 goes to 2. On confirm, targetMode 1 adds the
     * cursor unit, and any other mode adds every living unit on that side.
     */
    private void handleTargetSelect() {
        // Cancel drops the targets and the selected skill and returns to the command menu.
        if (Game.isCancel()) {
            this.state = 1;
            this.currentUnit.targets.removeAllElements();
            this.currentUnit.selectedSkill = null;
            this.targetUnit = null;
            this.selectedInfo = null;
        }
        if (this.targetSide == 0) {
            if (this.currentUnit.targetMode == 1) {
                if (Game.isUp() || Game.isLeft()) {
                    do {
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = this.enemyCount - 1;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.playerCount + this.cursor);
                    } while (this.targetUnit.dead);
                    showMessage(this.targetUnit.unitName, 0, false);
                }
                if (Game.isDown() || Game.isRight()) {
                    do {
                        this.cursor++;
                        if (this.cursor == this.enemyCount) {
                            this.cursor = 0;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.playerCount + this.cursor);
                    } while (this.targetUnit.dead);
                    showMessage(this.targetUnit.unitName, 0, false);
                }
            }
            if (Game.isConfirm()) {
                // Confirming a target advances the tutorial. Step 2 also fills rage so the next
                // scripted skill is affordable, and step 3 sets gold to 1000 before the shop step.
                if (this.tutorial && this.tutorialStep == 0) {
                    this.tutorialStep = 1;
                    this.tutorialHits = 0;
                } else if (this.tutorial && this.tutorialStep == 1) {
                    this.tutorialStep = 2;
                    this.tutorialHits = 0;
                } else if (this.tutorial && this.tutorialStep == 2) {
                    this.tutorialStep = 3;
                    this.tutorialHits = 0;
                    this.currentUnit.stats.rage = this.currentUnit.stats.maxRage;
                } else if (this.tutorial && this.tutorialStep == 3) {
                    this.tutorialHits = 0;
                    this.tutorialStep = 4;
                    CharacterStats.gold = 1000;
                } else if (this.tutorial && this.tutorialStep == 5) {
                    this.tutorialHits = 0;
                    this.tutorialStep = 6;
                }
                if (this.currentUnit.targetMode == 1) {
                    this.currentUnit.addTarget(this.targetUnit);
                } else {
                    for (int i = 0; i < this.enemyCount; i++) {
                        BattleUnit enemy = (BattleUnit) this.units.elementAt(this.playerCount + i);
                        if (!enemy.dead) {
                            this.currentUnit.addTarget(enemy);
                        }
                    }
                }
                // Enemy-side actions go through the pre-cast sequence in state 22.
                this.currentUnit.endSelect();
                this.state = 22;
                return;
            }
        } else if (this.targetSide == 1) {
            if (this.currentUnit.targetMode == 1) {
                if (Game.isUp()) {
                    do {
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = this.playerCount - 1;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.cursor);
                    } while (this.targetUnit.dead);
                }
                if (Game.isDown()) {
                    do {
                        this.cursor++;
                        if (this.cursor == this.playerCount) {
                            this.cursor = 0;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.cursor);
                    } while (this.targetUnit.dead);
                }
            }
            if (Game.isConfirm()) {
                if (this.tutorial && this.tutorialStep == 5) {
                    this.tutorialStep = 6;
                    this.tutorialHits = 0;
                }
                if (this.currentUnit.targetMode == 1) {
                    this.currentUnit.addTarget(this.targetUnit);
                } else {
                    for (int i = 0; i < this.playerCount; i++) {
                        BattleUnit unit = (BattleUnit) this.units.elementAt(i);
                        if (!unit.dead) {
                            this.currentUnit.addTarget(unit);
                        }
                    }
                }
                this.currentUnit.endSelect();
                if (this.currentUnit.actionType == 1) {
                    this.state = 22;
                    return;
                }
                // Items are applied here: each target gains healAmount HP and mpGain MP, capped at
                // base plus equipment values, with a number shown for each nonzero gain. One copy
                // leaves the inventory, and state 4 then ends the turn once the numbers fade.
                if (this.currentUnit.actionType == 2) {
                    for (int i = 0; i < this.currentUnit.targets.size(); i++) {
                        BattleUnit target = (BattleUnit) this.currentUnit.targets.elementAt(i);
                        if (target.healAmount != 0) {
                            target.stats.maxHp += target.healAmount;
                            if (target.stats.maxHp > target.stats.baseHp + target.stats.getEquipHp()) {
                                target.stats.maxHp = target.stats.baseHp + target.stats.getEquipHp();
                            }
                            Floater number = new Floater(1, target.healAmount, target.getX(), target.getY() + 1, 0, "");
                            this.effects.addElement(number);
                        }
                        if (target.mpGain != 0) {
                            target.stats.maxMp += target.mpGain;
                            if (target.stats.maxMp > target.stats.baseMp + target.stats.getEquipMp()) {
                                target.stats.maxMp = target.stats.baseMp + target.stats.getEquipMp();
                            }
                            Floater number = new Floater(1, target.mpGain, target.getX(), target.getY() + 1, 0, "");
                            this.effects.addElement(number);
                        }
                    }
                    showMessage(this.currentUnit.stats.name + "\u4f7f\u7528\u7269\u54c1" + this.selectedEntry.item.name, 0, false);
                    Game.inventory.remove(this.selectedEntry.item);
                    this.state = 4;
                }
            }
        }
    }

    /**
     * Skill list input; requires a non-empty list. Up and down move by one, and scrollRow follows
     * so the selection stays inside the four visible rows without exceeding size - 3. With six
     * skills, moving down gives scroll 0, 1, 2, 3, 3 at indices 1 to 5; moving back up holds 3
     * until index 3, where it drops to 2. Confirm needs rage of at least the entry's mpCost, then
     * sets up targets as for a skill item.
     */
    private void handleSkillSelect() {
        if (Game.isUp()) {
            if (this.listIndex > 0) {
                this.listIndex--;
            }
            this.selectedInfo = (InfoEntry) this.listItems.elementAt(this.listIndex);
            showDescription(this.selectedInfo.description, this.listRect[2]);
            if (this.listIndex <= this.listItems.size() - 1 - 2 && this.scrollRow > 0) {
                this.scrollRow--;
            }
        }
        if (Game.isDown()) {
            if (this.listIndex < this.listItems.size() - 1) {
                this.listIndex++;
            }
            this.selectedInfo = (InfoEntry) this.listItems.elementAt(this.listIndex);
            showDescription(this.selectedInfo.description, this.listRect[2]);
            if (this.listIndex >= 2 && this.scrollRow < this.listItems.size() - 3) {
                this.scrollRow++;
            }
        }
        if (Game.isConfirm() || Game.isAltConfirm()) {
            // Tutorial step 3 accepts only the skill named by the literal, and shows a hint the
            // first time it is chosen.
            if (this.tutorial && this.tutorialStep == 3 && !this.selectedInfo.name.equals("\u5e7b\u5f71\u4e00\u51fb")) {
                Dialog.show("\u8bf7\u9009\u62e9\u5e7b\u5f71\u4e00\u51fb", true);
            } else if (this.tutorial && this.tutorialStep == 3 && this.selectedInfo.name.equals("\u5e7b\u5f71\u4e00\u51fb") && this.tutorialHits == 0) {
                this.tutorialHits++;
                Dialog.show("\u8fd9\u662f\u5f88\u5389\u5bb3\u7684\u62db\u6570\uff0c\u91ca\u653e\u9700\u8981\u6012\u6c14\u3002\u6012\u6c14\u53ef\u4ee5\u5728\u51fb\u6253\u6216\u88ab\u51fb\u6253\u540e\u83b7\u5f97\u3002", true);
            } else if (this.currentUnit.stats.rage >= this.selectedInfo.mpCost) {
                this.currentUnit.actionType = 1;
                this.currentUnit.selectedSkill = this.selectedInfo;
                if (this.currentUnit.selectedSkill.offensive) {
                    this.targetSide = 0;
                    this.cursor = -1;
                    do {
                        this.cursor++;
                        if (this.cursor == this.enemyCount) {
                            this.cursor = 0;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.playerCount + this.cursor);
                    } while (this.targetUnit.dead);
                } else {
                    this.targetSide = 1;
                    this.cursor = -1;
                    do {
                        this.cursor++;
                        if (this.cursor == this.playerCount) {
                            this.cursor = 0;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.cursor);
                    } while (this.targetUnit.dead);
                }
                if (this.currentUnit.selectedSkill.targetsAll) {
                    this.currentUnit.targetMode = 3;
                } else {
                    this.currentUnit.targetMode = 1;
                }
                this.state = 2;
                Game2.clearInput();
                showMessage(this.targetUnit.unitName, 0, false);
            } else {
                Dialog.show("\u6012\u6c14\u4e0d\u8db3", true);
            }
        }
        if (Game.isCancel()) {
            this.state = 1;
            Game2.clearInput();
        }
    }

    /**
     * Command menu input. During tutorial steps 0 to 5 the arrows are locked, and menuIndex stays
     * where startPlayerTurn or the shop put it. Otherwise buttons 0, 1 and 2 form a row, with 4
     * above the middle and 3 below it: up and down move only through 4, 1 and 3, and left and
     * right only along the row.
     */
    private void handleCommandMenu() {
        if (!this.tutorial || this.tutorialStep != 0 && this.tutorialStep != 1 && this.tutorialStep != 2 && this.tutorialStep != 3 && this.tutorialStep != 4 && this.tutorialStep != 5) {
            if (Game.isUp()) {
                if (this.menuIndex == 1) {
                    this.menuIndex = 4;
                } else if (this.menuIndex == 3) {
                    this.menuIndex = 1;
                }
            }
            if (Game.isDown()) {
                if (this.menuIndex == 1) {
                    this.menuIndex = 3;
                } else if (this.menuIndex == 4) {
                    this.menuIndex = 1;
                }
            }
            if (Game.isLeft() && this.menuIndex <= 2 && this.menuIndex > 0) {
                this.menuIndex--;
            }
            if (Game.isRight() && this.menuIndex < 2) {
                this.menuIndex++;
            }
        }
        if (Game.isConfirm()) {
            switch (this.menuIndex) {
                case 0:
                    this.state = 11;
                    this.listItems = Game.classMenus[this.currentUnit.classIndex][0];
                    this.listIndex = 0;
                    this.scrollRow = 0;
                    this.selectedInfo = (InfoEntry) this.listItems.elementAt(this.listIndex);
                    showDescription(this.selectedInfo.description, this.listRect[2]);
                    if (this.tutorial && this.tutorialStep == 3) {
                        Game2.clearInput();
                        Dialog.show("\u8bf7\u9009\u62e9\u5e7b\u5f71\u4e00\u51fb", true);
                    }
                    break;
                // Attack: a single target, with the cursor starting on the first living enemy.
                case 1:
                    this.currentUnit.targetMode = 1;
                    this.currentUnit.actionType = 0;
                    this.targetSide = 0;
                    this.cursor = -1;
                    do {
                        this.cursor++;
                        if (this.cursor == this.enemyCount) {
                            this.cursor = 0;
                        }
                        this.targetUnit = (BattleUnit) this.units.elementAt(this.playerCount + this.cursor);
                    } while (this.targetUnit.dead);
                    showMessage(this.targetUnit.unitName, 0, false);
                    this.state = 2;
                    showMessage(this.targetUnit.unitName, 0, false);
                    break;
                case 2:
                    // Flee always succeeds at tutorial step 6 and is refused when any enemy is a
                    // boss. Otherwise it fails when the roll of 0 to 99 is below 80, a 20% success
                    // chance. Failure and refusal end the unit's turn at once; the modal message
                    // settles the result on confirm.
                    if (this.tutorial && this.tutorialStep == 6) {
                        this.escaping = true;
                        this.fled = true;
                        Game2.clearInput();
                        showMessage("\u9003\u8dd1\u6210\u529f", 0, true);
                        break;
                    }
                    if (hasBossEnemy()) {
                        this.escaping = true;
                        this.fled = false;
                        showMessage("boss\u6218\u4e0d\u80fd\u9003", 0, true);
                        this.currentUnit.finishTurn();
                        this.state = 17;
                        break;
                    }
                    if (Math.abs(this.random.nextInt() % 100) < 80) {
                        this.escaping = true;
                        this.fled = false;
                        showMessage("\u9003\u8dd1\u5931\u8d25", 0, true);
                        this.currentUnit.finishTurn();
                        this.state = 17;
                        break;
                    }
                    this.escaping = true;
                    this.fled = true;
                    showMessage("\u9003\u8dd1\u6210\u529f", 0, true);
                    break;
                case 3:
                    this.state = 12;
                    this.listItems = collectItems();
                    this.listIndex = 0;
                    this.scrollRow = 0;
                    this.pageIndex = 0;
                    // The page count rounds up at 20 per page: 0 items give 0 pages, 20 give 1 and
                    // 21 give 2.
                    this.pageCount = this.listItems.size() / 20 + 1;
                    if (this.listItems.size() % 20 == 0) {
                        this.pageCount--;
                    }
                    if (this.listItems.size() > 0) {
                        this.selectedEntry = (ListEntry) this.listItems.elementAt(this.listIndex);
                        showDescription(this.selectedEntry.item.name + "\uff1a" + this.selectedEntry.item.description + "\u3002  ", this.listRect[2]);
                    }
                    if (this.tutorial && this.tutorialStep == 0) {
                        Game2.clearInput();
                        Dialog.show("\u8bf7\u9009\u62e9\u5927\u677f\u7816", true);
                    }
                    if (this.tutorial && this.tutorialStep == 1) {
                        Game2.clearInput();
                        Dialog.show("\u8bf7\u9009\u62e9\u5e73\u5e95\u9505", true);
                    }
                    if (this.tutorial && this.tutorialStep == 2) {
                        Game2.clearInput();
                        Dialog.show("\u8bf7\u9009\u62e9\u7812\u971c,\u5728\u7b2c\u4e8c\u9875", true);
                    }
                    break;
                case 4:
                    this.state = 13;
                    // The shop lists every basic item and assumes there is at least one.
                    this.listItems = loadItems(0);
                    this.listIndex = 0;
                    this.scrollRow = 0;
                    this.pageIndex = 0;
                    this.pageCount = this.listItems.size() / 20 + 1;
                    if (this.listItems.size() % 20 == 0) {
                        this.pageCount--;
                    }
                    this.selectedShopItem = (Item) this.listItems.elementAt(this.listIndex);
                    showDescription(this.selectedShopItem.name + "|" + this.selectedShopItem.description + "\u3002  ", 112);
                    break;
                case 50:
                    this.state = 15;
                    this.listItems = collectItems();
                    this.listIndex = 0;
                    this.scrollRow = 0;
                    if (this.listItems.size() > 0) {
                        this.selectedEntry = (ListEntry) this.listItems.elementAt(this.listIndex);
                        showDescription(this.selectedEntry.item.description, this.listRect[2]);
                    }
                    break;
                default:
                    break;
            }
        }
        // Cancel goes back to state 0, which reopens the menu and repeats any tutorial prompt.
        if (Game.isCancel()) {
            this.state = 0;
        }
    }

    /**
     * Opens the command menu for the acting party unit. Tutorial steps 0 to 4 and 6 each preselect
     * the command the step needs, show its prompt and set tutorialLocked on the unit. Step 5 and
     * normal play just open the menu.
     */
    private void startPlayerTurn() {
        this.state = 1;
        if (this.tutorial && this.tutorialStep == 0) {
            this.menuIndex = 3;
            Dialog.show("\u8bf7\u9009\u62e9'\u7269'", true);
            this.currentUnit.tutorialLocked = true;
            return;
        }
        if (this.tutorial && this.tutorialStep == 1) {
            this.menuIndex = 3;
            Dialog.show("\u8bf7\u9009\u62e9'\u7269'", true);
            this.currentUnit.tutorialLocked = true;
            return;
        }
        if (this.tutorial && this.tutorialStep == 2) {
            this.menuIndex = 3;
            Dialog.show("\u8bf7\u9009\u62e9'\u7269'", true);
            this.currentUnit.tutorialLocked = true;
            return;
        }
        if (this.tutorial && this.tutorialStep == 3) {
            this.menuIndex = 0;
            Dialog.show("\u8bf7\u9009\u62e9'\u62db'", true);
            this.currentUnit.tutorialLocked = true;
            return;
        }
        if (this.tutorial && this.tutorialStep == 4) {
            this.menuIndex = 4;
            Dialog.show("\u8bf7\u9009\u62e9'\u5546'", true);
            this.currentUnit.tutorialLocked = true;
            return;
        }
        if (this.tutorial && this.tutorialStep == 6) {
            this.menuIndex = 2;
            Dialog.show("\u8bf7\u9009\u62e9'\u9003'", true);
            this.currentUnit.tutorialLocked = true;
        }
    }

    /**
     * Dead bosses count too, so fleeing stays blocked for the whole fight.
     */
    private boolean hasBossEnemy() {
        for (int i = 0; i < this.enemyCount; i++) {
            BattleUnit enemy = (BattleUnit) this.units.elementAt(this.playerCount + i);
            if (enemy.isBoss) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores every party unit to full HP and MP (base plus equipment) and revives it; used when
     * an autoMode battle is lost.
     */
    private void resetUnits() {
        for (int i = 0; i < this.playerCount; i++) {
            BattleUnit unit = (BattleUnit) this.units.elementAt(i);
            unit.stats.maxHp = unit.stats.baseHp + unit.stats.getEquipHp();
            unit.stats.maxMp = unit.stats.baseMp + unit.stats.getEquipMp();
            unit.dead = false;
            unit.state = 0;
        }
    }

    /**
     * Modal messages are laid out into the centered box and block the state machine until
     * confirmed. Others replace the HUD line and last 20 paints, so only the most recent one is
     * kept.
     */
    private void showMessage(String text, int duration, boolean modal) {
        if (modal) {
            this.pendingMessage = true;
            layoutText(text, Game.screenWidth - 50);
            return;
        }
        this.messageTimer = 20;
        this.messages.removeAllElements();
        this.messages.addElement(text);
    }

    /**
     * Lays out text for the modal box. Color code characters known to ColorTable are removed and
     * each is recorded against the index of the next visible character. '|' forces a line break
     * and is dropped; other lines wrap when the line so far is wider than maxWidth - 20. The box
     * is sized from the longest line's character count and centered; "ab|cd" gives lines "ab" and
     * "cd" and a width of 2 * charWidth + 20.
     */
    private void layoutText(String text, int maxWidth) {
        this.messageLines = null;
        this.messageLines = new Vector();
        this.messageLines.removeAllElements();
        // The first pass keeps everything except color codes, so '|' stays in plain and the wrap
        // pass can break on it.
        StringBuffer plainText = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (ColorTable.indexOf(text.charAt(i)) == -1) {
                plainText.append(text.charAt(i));
            }
        }
        String plain = plainText.toString();
        this.messageColors = new char[plain.length()];
        int colorIndex = 0;
        // colorIndex skips '|' because it is never drawn, which keeps these indices aligned with
        // drawMessage's charIndex.
        for (int i = 0; i < text.length(); i++) {
            if (ColorTable.indexOf(text.charAt(i)) != -1) {
                this.messageColors[colorIndex] = text.charAt(i);
            } else if (text.charAt(i) != '|') {
                colorIndex++;
            }
        }
        StringBuffer current = new StringBuffer();
        for (int i = 0; i < plain.length(); i++) {
            // Width is checked before appending, so a line may run one character past the limit;
            // the character that triggers a break starts the next line.
            if (Game.font.stringWidth(current.toString()) <= maxWidth - 20 && plain.charAt(i) != '|') {
                current.append(plain.charAt(i));
            } else {
                this.messageLines.addElement(current.toString());
                current.delete(0, current.toString().length());
                if (plain.charAt(i) != '|') {
                    current.append(plain.charAt(i));
                }
            }
        }
        this.messageLines.addElement(current.toString());
        // Text ending in '|' leaves an empty last line, which is dropped.
        if (((String) this.messageLines.lastElement()).length() == 0) {
            this.messageLines.removeElement(this.messageLines.lastElement());
        }
        this.charIndex = 0;
        String longest;
        if (this.messageLines.size() == 1) {
            longest = (String) this.messageLines.elementAt(0);
        } else {
            this.messageWidth = maxWidth;
            longest = "";
            for (int i = 0; i < this.messageLines.size(); i++) {
                String line = (String) this.messageLines.elementAt(i);
                if (line.length() > longest.length()) {
                    longest = line;
                }
            }
        }
        // Only character counts are used here, so a multi-line box is as wide as its longest line,
        // not maxWidth.
        this.messageWidth = longest.length() * Game.charWidth + 20;
        this.messageHeight = this.messageLines.size() * Game.lineHeight + 10;
        this.messageX = Game.screenWidth / 2 - this.messageWidth / 2;
        this.messageY = Game.screenHeight / 2 - this.messageHeight / 2;
    }

    /**
     * Draws the modal box, each line centered and drawn char by char, so a color code can change
     * color mid-line; the color then holds for following characters. charIndex restarts on every
     * paint.
     */
    private void drawMessage(Graphics g) {
        DrawUtil.drawBox(g, this.messageX, this.messageY, this.messageWidth, this.messageHeight);
        g.setColor(16777215);
        this.charIndex = 0;
        for (int i = 0; i < this.messageLines.size(); i++) {
            String line = (String) this.messageLines.elementAt(i);
            int x = this.messageX + (this.messageWidth - Game.font.stringWidth(line)) / 2;
            for (int j = 0; j < line.length(); j++) {
                char ch = line.charAt(j);
                if (ColorTable.indexOf(this.messageColors[this.charIndex]) != -1) {
                    g.setColor(ColorTable.colors[ColorTable.indexOf(this.messageColors[this.charIndex])]);
                }
                g.drawChar(ch, x, this.messageY + 6 + i * Game.lineHeight, 0);
                x += g.getFont().charWidth(ch);
                this.charIndex++;
            }
        }
    }

    /**
     * Returns every entry of Game.basicItems in table order as the shop stock.
     */
    private static Vector loadItems(int kind) {
        Vector list = new Vector();
        for (int i = 0; i < Game.basicItems.length; i++) {
            list.addElement(Game.basicItems[i]);
        }
        return list;
    }

    /**
     * Potions first, then hidden weapons, so potions fill the first grid pages.
     */
    private static Vector collectItems() {
        // The item menu reads these elements as ListEntry and shows each entry's count.
        Vector list = new Vector();
        for (int i = 0; i < Game.inventory.potions.size(); i++) {
            list.addElement(Game.inventory.potions.elementAt(i));
        }
        for (int i = 0; i < Game.inventory.hiddenWeapons.size(); i++) {
            list.addElement(Game.inventory.hiddenWeapons.elementAt(i));
        }
        return list;
    }

    /**
     * Wraps text like layoutText, without color codes, at width - 25, and resets both scroll
     * positions. infoHeight is at least 64 and grows to fit; with a line height of 16, five lines
     * give 86, which makes drawShop scroll the text.
     */
    private void showDescription(String text, int width) {
        this.infoText = text;
        this.infoScroll = 0;
        this.infoLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (Game.font.stringWidth(buffer.toString()) <= width - 25 && text.charAt(i) != '|') {
                buffer.append(text.charAt(i));
            } else {
                this.infoLines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                if (text.charAt(i) != '|') {
                    buffer.append(text.charAt(i));
                }
            }
        }
        this.infoLines.addElement(buffer.toString());
        this.infoOffset = 0;
        this.infoHeight = 64;
        if (this.infoLines.size() * Game.lineHeight + 6 > this.infoHeight) {
            this.infoHeight = this.infoLines.size() * Game.lineHeight + 6;
        }
    }

    // Keeps the list ordered by layer, then by y
    private static int insertSorted(Vector list, Drawable drawable) {
        // A new drawable goes before any entry with the same layer and an equal or greater y, so
        // items lower on screen are drawn later and appear in front. The returned value is the
        // insertion position.
        int index = 0;
        while (index < list.size()) {
            Drawable other = (Drawable) list.elementAt(index);
            if (other.layer == drawable.layer) {
                if (other.y < drawable.y) {
                    index++;
                } else {
                    break;
                }
            } else if (other.layer <= drawable.layer) {
                index++;
            } else {
                break;
            }
        }
        list.insertElementAt(drawable, index);
        return index;
    }

    @Override // Screen
    public final void paint(Graphics g) {
        // Clears to black and resets the clip, which the menus narrow.
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if (this.state != 4 && this.state != 9) {
            g.setColor(0);
        } else {
            g.setColor(16777215);
        }
        // The background and sorted draw list come first; the state switch then adds overlays.
        g.drawImage(this.background, 0, 0, 0);
        for (int i = 0; i < this.drawables.size(); i++) {
            ((Drawable) this.drawables.elementAt(i)).draw(g);
        }
        switch (this.state) {
            case 0:
            case 18:
                drawUnitBars(g, 0);
                // Selection marker centered above the unit, 45 pixels plus the marker's height
                // over its y.
                g.drawImage(this.targetMarkers[0], this.currentUnit.x - this.targetMarkers[0].getWidth() / 2 + shakeX, this.currentUnit.y - 45 - this.targetMarkers[0].getHeight() + shakeY, 0);
                break;
            case 1:
                drawUnitBars(g, 0);
                // Draws the command backdrop once.
                for (int i = 2; i < 3; i++) {
                    g.drawImage(this.uiImages[2], this.hudRects[2][0], this.hudRects[2][1], 0);
                }
                // Each command button draws its icon from a strip in 23-pixel columns at column i;
                // the selected one gets a highlight frame behind it.
                for (int i = 0; i < this.menuButtons.length; i++) {
                    if (this.menuIndex == i && i != 5) {
                        DrawUtil.drawRegion(g, this.uiImages[6], 0, 0, 32, 32, this.menuButtons[i][0], this.menuButtons[i][1], 0);
                    }
                    if (i != 5) {
                        DrawUtil.drawRegion(g, this.uiImages[5], i * 23, 0, 23, 20, this.menuButtons[i][0] + 5, this.menuButtons[i][1] + 6, 0);
                    }
                }
                // A tutorial ring blinks around the command the step expects: items for steps 0 to
                // 2 and 5, skills for 3, shop for 4 and flee for 6.
                if (this.tutorial && (this.tutorialStep == 0 || this.tutorialStep == 1 || this.tutorialStep == 2 || this.tutorialStep == 3 || this.tutorialStep == 4
                        || this.tutorialStep == 5 || this.tutorialStep == 6)) {
                    if (this.tutorialStep <= 2) {
                        g.setColor(16711680);
                        if (this.animTick % 4 < 2) {
                            g.drawArc(this.menuButtons[3][0], this.menuButtons[3][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 3) {
                        g.setColor(16711680);
                        if (this.animTick % 4 < 2) {
                            g.drawArc(this.menuButtons[0][0], this.menuButtons[0][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 4) {
                        g.setColor(16711680);
                        if (this.animTick % 4 < 2) {
                            g.drawArc(this.menuButtons[4][0], this.menuButtons[4][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 5) {
                        g.setColor(16711680);
                        if (this.animTick % 4 < 2) {
                            g.drawArc(this.menuButtons[3][0], this.menuButtons[3][1], 31, 31, 0, 360);
                        }
                    } else if (this.tutorialStep == 6) {
                        g.setColor(16711680);
                        if (this.animTick % 4 < 2) {
                            g.drawArc(this.menuButtons[2][0], this.menuButtons[2][1], 31, 31, 0, 360);
                        }
                    }
                }
                // animTick advances only while the menu is painted, so the blink pauses in other
                // states.
                this.animTick++;
                break;
            case 2:
                drawUnitBars(g, 1);
                // Enemy targets get marker 1 up and to the right of the unit, party targets marker
                // 0 above it, on one unit or on every living unit of the side.
                if (this.targetSide == 0) {
                    if (this.currentUnit.targetMode == 1) {
                        g.drawImage(this.targetMarkers[1], this.targetUnit.x + 20 + shakeX, this.targetUnit.y - 25 + shakeY, 0);
                        break;
                    }
                    for (int i = 0; i < this.enemyCount; i++) {
                        BattleUnit enemy = (BattleUnit) this.units.elementAt(this.playerCount + i);
                        if (!enemy.dead) {
                            g.drawImage(this.targetMarkers[1], enemy.x + 20 + shakeX, enemy.y - 25 + shakeY, 0);
                        }
                    }
                    break;
                }
                if (this.currentUnit.targetMode == 1) {
                    g.drawImage(this.targetMarkers[0], this.targetUnit.x - this.targetMarkers[0].getWidth() / 2 + shakeX,
                            this.targetUnit.y - 45 - this.targetMarkers[0].getHeight() + shakeY, 0);
                    break;
                }
                for (int i = 0; i < this.playerCount; i++) {
                    BattleUnit hero = (BattleUnit) this.units.elementAt(i);
                    if (!hero.dead) {
                        g.drawImage(this.targetMarkers[0], hero.x - this.targetMarkers[0].getWidth() / 2 + shakeX,
                                hero.y - 45 - this.targetMarkers[0].getHeight() + shakeY, 0);
                    }
                }
                break;
            case 3:
            case 4:
            case 20:
            case 22:
                // During skill phases the scene is drawn again: black with only effects during the
                // flash, otherwise background and draw list.
                if (this.currentUnit.actionType == 1) {
                    g.drawImage(this.background, 0, 0, 0);
                    if (this.darkScreen) {
                        g.setColor(0);
                        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                        for (int i = 0; i < this.effects.size(); i++) {
                            ((Drawable) this.effects.elementAt(i)).draw(g);
                        }
                    } else {
                        for (int i = 0; i < this.drawables.size(); i++) {
                            ((Drawable) this.drawables.elementAt(i)).draw(g);
                        }
                    }
                    drawUnitBars(g, 1);
                    break;
                }
                drawUnitBars(g, 1);
                break;
            case 7:
                drawUnitBars(g, 1);
                break;
            case 8:
            case 9:
            case 23:
                if (this.currentUnit.actionType == 1) {
                    g.drawImage(this.background, 0, 0, 0);
                    if (this.darkScreen) {
                        g.setColor(0);
                        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                        for (int i = 0; i < this.effects.size(); i++) {
                            ((Drawable) this.effects.elementAt(i)).draw(g);
                        }
                    } else {
                        for (int i = 0; i < this.drawables.size(); i++) {
                            ((Drawable) this.drawables.elementAt(i)).draw(g);
                        }
                    }
                    drawUnitBars(g, 1);
                    break;
                }
                drawUnitBars(g, 1);
                break;
            case 10:
                // Result log box drawn as in drawMessage, over the acting unit's bars.
                DrawUtil.drawBox(g, this.messageX, this.messageY, this.messageWidth, this.messageHeight);
                g.setColor(16777215);
                this.charIndex = 0;
                for (int i = 0; i < this.messageLines.size(); i++) {
                    String line = (String) this.messageLines.elementAt(i);
                    int x = this.messageX + (this.messageWidth - Game.font.stringWidth(line)) / 2;
                    for (int j = 0; j < line.length(); j++) {
                        char ch = line.charAt(j);
                        if (ColorTable.indexOf(this.messageColors[this.charIndex]) != -1) {
                            g.setColor(ColorTable.colors[ColorTable.indexOf(this.messageColors[this.charIndex])]);
                        }
                        g.drawChar(ch, x, this.messageY + 6 + i * Game.lineHeight, 0);
                        x += g.getFont().charWidth(ch);
                        this.charIndex++;
                    }
                }
                drawUnitBars(g, 0);
                break;
            case 11:
            case 14:
                drawUnitBars(g, 0);
                drawSkillMenu(g);
                break;
            case 12:
            case 15:
                drawUnitBars(g, 0);
                drawItemMenu(g);
                break;
            case 13:
                drawUnitBars(g, 0);
                drawShop(g);
                break;
            case 16:
                // Full-screen prompt on a fixed 240 by 320 area, with labels in the bottom
                // corners.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString("\u662f\u5426\u5f00\u542f", 120, 160, 33);
                g.drawString("\u662f", 2, 318, 36);
                g.drawString("\u5426", 238, 318, 40);
                break;
            case 17:
                // Turn timeline: a red strip with each living unit's head icon moving right as its
                // countdown falls, at x = width - width * countdown / maxCountdown. With width 240
                // and countdown 3 of 12, the icon sits at 180. Party icons come from their
                // classIndex column, and all enemies share the column at 132.
                g.setColor(16711680);
                g.fillRect(0, Game.height - 20, Game.width, 10);
                for (int i = 0; i < this.units.size(); i++) {
                    BattleUnit unit = (BattleUnit) this.units.elementAt(i);
                    if (!unit.dead) {
                        int x = Game.width - Game.width * unit.countdown / unit.maxCountdown;
                        int iconX;
                        if (unit.side == 0) {
                            iconX = unit.classIndex * 44;
                        } else {
                            iconX = 132;
                        }
                        DrawUtil.drawRegion(g, this.smallHeadImage, iconX, 0, 44, 36, x, Game.height - 20 - 15, 0);
                    }
                }
                break;
            default:
                break;
        }
        // The HUD is left off while a full menu covers the screen, and a modal message draws on
        // top of everything.
        if (this.state != 13 && this.state != 11 && this.state != 14 && this.state != 12) {
            drawHud(g);
        }
        if (this.pendingMessage) {
            drawMessage(g);
        }
    }

    /**
     * Draws the HUD panel, then the latest message centered on it while messageTimer is not
     * negative. The timer drops on every paint, so the text lasts 20 paints after showMessage.
     */
    private void drawHud(Graphics g) {
        g.drawImage(this.uiImages[0], this.hudRects[0][0], this.hudRects[0][1], 0);
        this.messageTimer--;
        if (this.messageTimer < 0) {
            return;
        }
        g.setColor(10040064);
        if (this.messages.size() > 0) {
            for (int i = 0; i < this.messages.size(); i++) {
                String message = (String) this.messages.elementAt(i);
                g.drawString(message, this.hudRects[0][0] + (this.uiImages[0].getWidth() - Game.font.stringWidth(message)) / 2,
                        this.hudRects[0][1] + 8 + (this.uiImages[0].getHeight() - 16 - Game.lineHeight) / 2, 0);
            }
        }
    }

    /**
     * Draws the shop window and a 4 by 5 grid matching the 20-item page. Over it go the page's
     * icons with a pointer on the selection, the page number and the tutorial highlight. Then come
     * the description box, the gold total and, in buyMode, the quantity dialog.
     */
    private void drawShop(Graphics g) {
        this.animTick++;
        DrawUtil.drawWindow(g, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
        DrawUtil.drawBorder(g, this.itemRect[0], this.itemRect[1], this.itemRect[2], this.itemRect[3]);
        DrawUtil.drawInset(g, this.itemRect[0] + 14, this.itemRect[1] + 7, this.itemRect[2] - 28, this.itemRect[3] - 35);
        DrawUtil.drawPlate(g, this.itemRect[0] + this.innerRect[0], this.itemRect[1] + this.innerRect[1], this.innerRect[2], this.innerRect[3]);
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 5; row++) {
                DrawUtil.drawSlot(g, this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap), this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), this.slotRect[2], this.slotRect[3]);
            }
        }
        if (this.listItems.size() > 0) {
            for (int i = this.pageIndex * 20; i < this.pageIndex * 20 + 20 && i < this.listItems.size(); i++) {
                Item item = (Item) this.listItems.elementAt(i);
                int col = (i - this.pageIndex * 20) % 4;
                int row = (i - this.pageIndex * 20) / 4;
                // Icons are numbered from 1, so icon n is the 23-pixel cell at x = (n - 1) * 23.
                DrawUtil.drawRegion(g, this.iconSheet, (item.icon - 1) * 23, 0, 23, 23, 0, this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap),
                        this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), 0);
                if (this.listIndex == i) {
                    g.drawImage(this.pointerImage, this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap) + 12 - this.pointerImage.getWidth(),
                            this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + 12, 0);
                }
            }
            DrawUtil.drawNumber(g, this.itemRect[0] + 14 + (this.itemRect[2] - 28) / 2 - 10, this.itemRect[1] + 7 + this.itemRect[3] - 39 - 10, this.pageIndex + 1, this.pageCount);
            for (int i = this.pageIndex * 20; i < this.pageIndex * 20 + 20 && i < this.listItems.size(); i++) {
                Item item = (Item) this.listItems.elementAt(i);
                int col = (i - this.pageIndex * 20) % 4;
                int row = (i - this.pageIndex * 20) / 4;
                // During tutorial step 4, the item named by the literal gets a blinking frame and
                // a name label under its slot.
                if (this.tutorial && this.tutorialStep == 4 && item.name.equals("\u91d1\u75ae\u836f")) {
                    g.setColor(16711680);
                    if (this.animTick % 4 < 2) {
                        g.drawRect(this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap), this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), 23,
                                23);
                    }
                    String label = "\u91d1\u75ae\u836f";
                    int labelX = this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap);
                    int labelY = this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + 24;
                    DrawUtil.drawWindow(g, labelX, labelY, Game.font.stringWidth(label) + 8, Game.lineHeight + 4);
                    // The label widens the clip; the description box below sets its own clip
                    // again.
                    g.setClip(0, 0, Game.screenWidth, Game.height);
                    g.setColor(16777215);
                    g.drawString(label, labelX + 4, labelY + 2, 0);
                }
            }
        }
        // The description box sits one row below the selected slot's row: index 6 on page 0 is row
        // 1, so the box top is 2 * 28 = 56 pixels below the first slot.
        DrawUtil.drawCursorBox(g, this.itemRect[0] + this.slotRect[0], this.itemRect[1] + this.slotRect[1] + ((this.listIndex - this.pageIndex * 20) / 4 + 1) * (this.slotRect[3] + this.slotGap), 112, 64);
        g.setClip(this.itemRect[0] + this.slotRect[0], this.itemRect[1] + this.slotRect[1] + ((this.listIndex - this.pageIndex * 20) / 4 + 1) * (this.slotRect[3] + this.slotGap), 112, 64);
        // Text taller than the 64-pixel box scrolls up one pixel per paint and restarts 64 pixels
        // down once it has moved its full height.
        if (this.infoHeight > 64) {
            for (int i = 0; i < this.infoLines.size(); i++) {
                String line = (String) this.infoLines.elementAt(i);
                g.setFont(Game.font);
                g.setColor(16505766);
                g.drawString(line, this.itemRect[0] + this.slotRect[0] + 4,
                        this.itemRect[1] + this.slotRect[1] + ((this.listIndex - this.pageIndex * 20) / 4 + 1) * (this.slotRect[3] + this.slotGap) + 3 + i * Game.lineHeight + this.infoOffset, 0);
            }
            this.infoOffset--;
            if (this.infoOffset < -this.infoHeight) {
                this.infoOffset = 64;
            }
        } else {
            for (int i = 0; i < this.infoLines.size(); i++) {
                String line = (String) this.infoLines.elementAt(i);
                g.setFont(Game.font);
                g.setColor(16505766);
                g.drawString(line, this.itemRect[0] + this.slotRect[0] + 4,
                        this.itemRect[1] + this.slotRect[1] + ((this.listIndex - this.pageIndex * 20) / 4 + 1) * (this.slotRect[3] + this.slotGap) + 3 + i * Game.lineHeight, 0);
            }
        }
        // The clip is widened again before the gold readout and arrows.
        g.setClip(0, 0, Game.width, Game.height);
        DrawUtil.drawRegion(g, this.coinIcon, 0, 0, 19, 15, this.itemRect[0] + this.innerRect[0] + this.iconOffset[0], this.itemRect[1] + this.innerRect[1] + this.iconOffset[1], 0);
        DrawUtil.drawEdge(g, this.itemRect[0] + this.innerRect[0] + this.goldRect[0], this.itemRect[1] + this.innerRect[1] + this.goldRect[1], this.goldRect[2], this.goldRect[3]);
        DrawUtil.drawNumber(g, this.itemRect[0] + this.innerRect[0] + this.goldRect[0] + 5, this.itemRect[1] + this.innerRect[1] + this.goldRect[1] + 3, CharacterStats.gold, -1);
        drawPanelArrows(g);
        if (this.buyMode) {
            DrawUtil.drawDialogBox(g, this.buyPanel[0], this.buyPanel[1], this.buyPanel[2], this.buyPanel[3]);
            DrawUtil.drawCard(g, this.buyRect[0], this.buyRect[1], this.buyRect[2], this.buyRect[3]);
            DrawUtil.drawPlate(g, this.bulkRect[0], this.bulkRect[1], this.bulkRect[2], this.bulkRect[3]);
            g.setFont(Game.font);
            g.setColor(16777215);
            g.drawString("\u4e70" + this.selectedShopItem.name,
                    this.bulkRect[0] + (this.bulkRect[2] - Game.font.stringWidth("\u4e70" + this.selectedShopItem.name)) / 2, this.bulkRect[1] + (this.bulkRect[3] - Game.lineHeight) / 2, 0);
            DrawUtil.drawEdge(g, this.buyCountBox[0], this.buyCountBox[1], this.buyCountBox[2], this.buyCountBox[3]);
            DrawUtil.drawRegion(g, this.coinIcon, 19, 0, 13, 9, 0, this.buyCountBox[0] - 8 - 13, this.buyCountBox[1], 0);
            DrawUtil.drawRegion(g, this.coinIcon, 19, 0, 13, 9, 1, this.buyCountBox[0] + this.buyCountBox[2] + 8, this.buyCountBox[1], 0);
            // Centered on the assumption of 5 pixels per character of "n/99"; the total below
            // assumes 7 per digit.
            DrawUtil.drawValue(g,
                    this.buyCountBox[0] + (this.buyCountBox[2]
                    - (this.buyAmount + "/99").toCharArray().length * 5)
                    / 2, this.buyCountBox[1] + 1, this.buyAmount, 99);
            DrawUtil.drawEdge(g, this.buyCostBox[0], this.buyCostBox[1], this.buyCostBox[2], this.buyCostBox[3]);
            DrawUtil.drawRegion(g, this.coinIcon, 0, 0, 19, 15, this.buyCostBox[0] - 9 - 19, this.buyCostBox[1] - 2, 0);
            DrawUtil.drawNumber(g, this.buyCostBox[0] + (this.buyCostBox[2] - String.valueOf(this.buyTotal).toCharArray().length * 7) / 2, this.buyCostBox[1] + 2, this.buyTotal,
                    -1);
            drawBuyArrows(g);
        }
    }

    /**
     * Left and right 10-pixel halves of the arrow image, in the panel's bottom corners.
     */
    private void drawPanelArrows(Graphics g) {
        DrawUtil.drawRegion(g, this.leftRightImage, 0, 0, 10, 11, this.panelRect[0] + 5, this.panelRect[1] + this.panelRect[3] - 13, 0);
        DrawUtil.drawRegion(g, this.leftRightImage, 10, 0, 10, 11, this.panelRect[0] + this.panelRect[2] - 10 - 5, this.panelRect[1] + this.panelRect[3] - 13, 0);
    }

    /**
     * The same arrow pair, in the buy dialog's bottom corners.
     */
    private void drawBuyArrows(Graphics g) {
        DrawUtil.drawRegion(g, this.leftRightImage, 0, 0, 10, 11, this.buyPanel[0] + 5, this.buyPanel[1] + this.buyPanel[3] - 13, 0);
        DrawUtil.drawRegion(g, this.leftRightImage, 10, 0, 10, 11, this.buyPanel[0] + this.buyPanel[2] - 10 - 5, this.buyPanel[1] + this.buyPanel[3] - 13, 0);
    }

    /**
     * Draws the item grid like the shop but with entry counts, a tutorial hint label above the
     * grid and a looping description marquee. An empty inventory shows a scroll box and a fixed
     * label instead.
     */
    private void drawItemMenu(Graphics g) {
        DrawUtil.drawWindow(g, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
        DrawUtil.drawBorder(g, this.itemRect[0], this.itemRect[1], this.itemRect[2], this.itemRect[3]);
        DrawUtil.drawInset(g, this.itemRect[0] + 14, this.itemRect[1] + 7, this.itemRect[2] - 28, this.itemRect[3] - 35);
        DrawUtil.drawPlate(g, this.itemRect[0] + this.innerRect[0], this.itemRect[1] + this.innerRect[1], this.innerRect[2], this.innerRect[3]);
        this.animTick++;
        // Tutorial steps without a hint get an empty string, and so only a small empty box.
        if (this.tutorial) {
            String text = "";
            if (this.tutorial && this.tutorialStep == 0) {
                text = "\u8bf7\u9009\u62e9\u5927\u677f\u7816";
            } else if (this.tutorial && this.tutorialStep == 1) {
                text = "\u8bf7\u9009\u62e9\u5e73\u5e95\u9505";
            } else if (this.tutorial && this.tutorialStep == 2) {
                text = "\u8bf7\u9009\u62e9\u7812\u971c,\u5728\u7b2c\u4e8c\u9875";
            } else if (this.tutorial && this.tutorialStep == 5) {
                text = "\u8bf7\u5403\u91d1\u75ae\u836f";
            }
            int boxX = this.itemRect[0] + 14;
            int boxY = this.itemRect[1] + 7;
            int boxWidth = Game.font.stringWidth(text) + 8;
            int boxHeight = Game.lineHeight + 4;
            DrawUtil.drawWindow(g, boxX + (this.itemRect[2] - 28 - boxWidth) / 2, boxY - boxHeight, boxWidth, boxHeight);
            g.setClip(0, 0, Game.screenWidth, Game.height);
            g.setColor(16777215);
            g.drawString(text, boxX + (this.itemRect[2] - 28 - boxWidth) / 2 + 4, boxY - boxHeight + 2, 0);
        }
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 5; row++) {
                DrawUtil.drawSlot(g, this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap), this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), this.slotRect[2], this.slotRect[3]);
            }
        }
        if (this.listItems.size() > 0) {
            for (int i = this.pageIndex * 20; i < this.pageIndex * 20 + 20 && i < this.listItems.size(); i++) {
                ListEntry entry = (ListEntry) this.listItems.elementAt(i);
                int col = (i - this.pageIndex * 20) % 4;
                int row = (i - this.pageIndex * 20) / 4;
                DrawUtil.drawRegion(g, this.iconSheet, (entry.item.icon - 1) * 23, 0, 23, 23, 0, this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap),
                        this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), 0);
                if (this.listIndex == i) {
                    g.drawImage(this.pointerImage, this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap) + 12 - this.pointerImage.getWidth(),
                            this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + 12, 0);
                }
                // The count is right-aligned in the slot at 5 pixels per digit: 12 ends 10 pixels
                // before the slot's right edge.
                DrawUtil.drawValue(g,
                        this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap) + this.slotRect[2] - String.valueOf(entry.count).toCharArray().length * 5,
                        this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + this.slotRect[2] - 7, entry.count, -1);
            }
            for (int i = this.pageIndex * 20; i < this.pageIndex * 20 + 20 && i < this.listItems.size(); i++) {
                ListEntry entry = (ListEntry) this.listItems.elementAt(i);
                int col = (i - this.pageIndex * 20) % 4;
                int row = (i - this.pageIndex * 20) / 4;
                if (this.tutorial) {
                    if (this.tutorialStep == 0) {
                        if (entry.item.name.equals("\u5927\u677f\u7816")) {
                            g.setColor(16711680);
                            if (this.animTick % 4 < 2) {
                                g.drawRect(this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap),
                                        this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), 23, 23);
                            }
                            String label = "\u5927\u677f\u7816";
                            int labelX = this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap);
                            int labelY = this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + 24;
                            // This label is shifted 8 pixels left of the others.
                            DrawUtil.drawWindow(g, labelX - 8, labelY, Game.font.stringWidth(label) + 8, Game.lineHeight + 4);
                            g.setClip(0, 0, Game.screenWidth, Game.height);
                            g.setColor(16777215);
                            g.drawString(label, labelX + 4 - 8, labelY + 2, 0);
                        }
                    } else if (this.tutorialStep == 1) {
                        if (entry.item.name.equals("\u5e73\u5e95\u9505")) {
                            g.setColor(16711680);
                            if (this.animTick % 4 < 2) {
                                g.drawRect(this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap),
                                        this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), 23, 23);
                            }
                            String label = "\u5e73\u5e95\u9505";
                            int labelX = this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap);
                            int labelY = this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + 24;
                            DrawUtil.drawWindow(g, labelX, labelY, Game.font.stringWidth(label) + 8, Game.lineHeight + 4);
                            g.setClip(0, 0, Game.screenWidth, Game.height);
                            g.setColor(16777215);
                            g.drawString(label, labelX + 4, labelY + 2, 0);
                        }
                    } else if (this.tutorialStep == 2) {
                        if (entry.item.name.equals("\u7812\u971c")) {
                            g.setColor(16711680);
                            if (this.animTick % 4 < 2) {
                                g.drawRect(this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap),
                                        this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap), 23, 23);
                            }
                            String label = "\u7812\u971c";
                            int labelX = this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap);
                            int labelY = this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + 24;
                            DrawUtil.drawWindow(g, labelX, labelY, Game.font.stringWidth(label) + 8, Game.lineHeight + 4);
                            g.setClip(0, 0, Game.screenWidth, Game.height);
                            g.setColor(16777215);
                            g.drawString(label, labelX + 4, labelY + 2, 0);
                        }
                    } else if (this.tutorialStep == 5 && entry.item.name.equals("\u91d1\u75ae\u836f")) {
                        g.setColor(16711680);
                        if (this.animTick % 4 < 2) {
                            g.drawRect(this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap), this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap),
                                    23, 23);
                        }
                        String label = "\u91d1\u75ae\u836f";
                        int labelX = this.itemRect[0] + this.slotRect[0] + col * (this.slotRect[2] + this.slotGap);
                        int labelY = this.itemRect[1] + this.slotRect[1] + row * (this.slotRect[3] + this.slotGap) + 24;
                        DrawUtil.drawWindow(g, labelX, labelY, Game.font.stringWidth(label) + 8, Game.lineHeight + 4);
                        g.setClip(0, 0, Game.screenWidth, Game.height);
                        g.setColor(16777215);
                        g.drawString(label, labelX + 4, labelY + 2, 0);
                    }
                }
            }
            g.setColor(16777215);
            g.setFont(Game.font);
            DrawUtil.drawNumber(g, this.itemRect[0] + 14 + (this.itemRect[2] - 28) / 2 - 10, this.itemRect[1] + 7 + this.itemRect[3] - 39 - 10, this.pageIndex + 1, this.pageCount);
            g.setColor(16777215);
            // The marquee is clipped to the plate inside the description area.
            g.setClip(this.itemRect[0] + this.innerRect[0] + 9, this.itemRect[1] + this.innerRect[1] + 3, this.innerRect[2] - 18, this.innerRect[3] - 6);
            // Two copies one text width apart scroll left 2 pixels per paint. When the first has
            // fully passed, the second is where the first started, so the reset to 0 is seamless.
            g.drawString(this.infoText, this.itemRect[0] + this.innerRect[0] + 9 + this.infoScroll, this.itemRect[1] + this.innerRect[1] + 3, 0);
            g.drawString(this.infoText, this.itemRect[0] + this.innerRect[0] + 9 + this.infoScroll + Game.font.stringWidth(this.infoText), this.itemRect[1] + this.innerRect[1] + 3, 0);
            this.infoScroll -= 2;
            if (this.infoScroll < -Game.font.stringWidth(this.infoText)) {
                this.infoScroll = 0;
            }
        } else {
            // Empty list: the scroll box is given at least three rows as its total.
            DrawUtil.drawScrollBox(g, this.panelRect[0] + this.scrollRect[0], this.panelRect[1] + this.scrollRect[1], this.scrollRect[2], this.scrollRect[3], this.listItems.size() > 3 ? this.listItems.size() : 3, this.visibleRows, this.scrollRow);
            DrawUtil.drawFrameRect(g, this.panelRect[0], this.panelRect[1], this.listRect);
            g.setColor(16777215);
            g.drawString("\u65e0\u9053\u5177", this.panelRect[0] + this.listRect[0] + 5, this.panelRect[1] + this.listRect[1] + 3, 0);
        }
        drawPanelArrows(g);
    }

    /**
     * Draws four skill rows from scrollRow, the selected entry in a different color, then the
     * wrapped description below and the arrows. Two characters in each name are replaced by ASCII
     * parentheses before drawing.
     */
    private void drawSkillMenu(Graphics g) {
        DrawUtil.drawWindow(g, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
        DrawUtil.drawInset(g, this.titleRect[0], this.titleRect[1], this.titleRect[2], this.titleRect[3]);
        g.setColor(16777215);
        g.drawString("\u6280\u80fd", this.titleRect[0] + (this.titleRect[2] - Game.font.stringWidth("\u9b54\u6cd5")) / 2, this.titleRect[1] + 4, 0);
        for (int i = 0; i < this.skillRows.length; i++) {
            DrawUtil.drawPlate(g, this.panelRect[0] + this.skillRows[i][0], this.panelRect[1] + this.skillRows[i][1], this.skillRowSize[0], this.skillRowSize[1]);
            if (this.scrollRow + i < this.listItems.size()) {
                InfoEntry info = (InfoEntry) this.listItems.elementAt(this.scrollRow + i);
                if (this.listIndex == i + this.scrollRow) {
                    g.setColor(10092390);
                } else {
                    g.setColor(16777215);
                }
                g.drawString(info.name.replace('\uff08', '(').replace('\uff09', ')'), this.panelRect[0] + this.skillRows[i][0] + 6 + 26,
                        this.panelRect[1] + this.skillRows[i][1] + (this.skillRowSize[1] - Game.lineHeight) / 2 + 2, 0);
            }
        }
        DrawUtil.drawBorder(g, this.panelRect[0] + this.listRect[0], this.panelRect[1] + this.listRect[1], this.listRect[2], this.listRect[3]);
        for (int i = 0; i < this.infoLines.size(); i++) {
            String line = (String) this.infoLines.elementAt(i);
            g.setColor(16777215);
            g.drawString(line, this.panelRect[0] + this.listRect[0] + 4, this.panelRect[1] + this.listRect[1] + 3 + i * Game.lineHeight, 0);
        }
        drawPanelArrows(g);
    }

    /**
     * A which of 0 shows the acting unit, any other value the target. Party units get a portrait
     * and HP, MP and rage bars; enemies only an HP bar.
     */
    private void drawUnitBars(Graphics g, int which) {
        BattleUnit unit;
        if (which == 0) {
            unit = this.currentUnit;
        } else {
            unit = this.targetUnit;
        }
        int portraitX = this.portraitRect[0];
        int portraitY = this.portraitRect[1];
        if (unit.side != 1) {
            DrawUtil.drawRegion(g, this.avatar, this.portraitRect[2] * unit.classIndex, 0, this.portraitRect[2], this.portraitRect[3], portraitX, portraitY, 0);
        }
        g.drawImage(this.uiImages[3], this.hudRects[3][0], this.hudRects[3][1], 0);
        for (int i = 0; i < this.bars.length; i++) {
            int baseX = this.hudRects[3][0];
            int baseY = this.hudRects[3][1];
            if (unit.side == 0) {
                if (i == 0) {
                    // Fill width is 73 * value / maximum, so 30 of 60 HP gives 36 pixels; the
                    // maximum must not be 0.
                    DrawUtil.drawRegion(g, this.uiImages[4], 0, this.bars[0][3] * i, this.bars[0][2] * unit.stats.maxHp / (unit.stats.baseHp + unit.stats.getEquipHp()),
                            this.bars[i][3], this.bars[i][0] + baseX, this.bars[i][1] + baseY, 0);
                    DrawUtil.drawNumber(g,
                            this.bars[i][0] + (this.bars[i][2] - (unit.stats.maxHp + "/" + unit.stats.baseHp).length() * 7) / 2 + baseX,
                            this.bars[i][1] + (this.bars[i][3] - 12) / 2 + baseY, unit.stats.maxHp, unit.stats.baseHp + unit.stats.getEquipHp());
                } else if (i == 1) {
                    DrawUtil.drawRegion(g, this.uiImages[4], 0, this.bars[0][3] * i, this.bars[0][2] * unit.stats.maxMp / (unit.stats.baseMp + unit.stats.getEquipMp()),
                            this.bars[i][3], this.bars[i][0] + baseX, this.bars[i][1] + baseY, 0);
                    DrawUtil.drawNumber(g,
                            this.bars[i][0] + (this.bars[i][2] - (unit.stats.maxMp + "/" + unit.stats.baseMp).length() * 7) / 2 + baseX,
                            this.bars[i][1] + (this.bars[i][3] - 12) / 2 + baseY, unit.stats.maxMp, unit.stats.baseMp + unit.stats.getEquipMp());
                } else if (i == 2) {
                    DrawUtil.drawRegion(g, this.uiImages[4], 0, this.bars[0][3] * i, this.bars[0][2] * unit.stats.rage / unit.stats.maxRage, this.bars[i][3],
                            this.bars[i][0] + baseX, this.bars[i][1] + baseY, 0);
                    DrawUtil.drawNumber(g,
                            this.bars[i][0] + (this.bars[i][2] - (unit.stats.rage + "/" + unit.stats.maxRage).length() * 7) / 2 + baseX,
                            this.bars[i][1] + (this.bars[i][3] - 12) / 2 + baseY, unit.stats.rage, unit.stats.maxRage);
                }
            } else if (i == 0) {
                // Enemy HP fills against baseHp alone.
                DrawUtil.drawRegion(g, this.uiImages[4], 0, this.bars[0][3] * i, this.bars[0][2] * unit.stats.maxHp / unit.stats.baseHp, this.bars[i][3],
                        this.bars[i][0] + baseX, this.bars[i][1] + baseY, 0);
                DrawUtil.drawNumber(g,
                        this.bars[i][0] + (this.bars[i][2] - (unit.stats.maxHp + "/" + unit.stats.baseHp).length() * 7) / 2 + baseX, this.bars[i][1] + (this.bars[i][3] - 12) / 2 + baseY,
                        unit.stats.maxHp, unit.stats.baseHp + unit.stats.getEquipHp());
            }
        }
    }

    /**
     * Updates every effect, then removes finished ones in a second pass: kind 0 effects when their
     * mover has expired, stopping the mover on removal, and others when finished is set. Removing
     * after the loop keeps the indices valid during the update pass.
     */
    private void updateEffects() {
        for (int i = 0; i < this.effects.size(); i++) {
            Floater effect = (Floater) this.effects.elementAt(i);
            effect.update();
            if (effect.kind == 0) {
                if (effect.mover.isExpired()) {
                    this.removeList.addElement(effect);
                }
            } else if (effect.finished) {
                this.removeList.addElement(effect);
            }
        }
        for (int i = 0; i < this.removeList.size(); i++) {
            int j = 0;
            while (j < this.effects.size()) {
                // Matches by identity and removes at most one element per entry of removeList.
                if (this.effects.elementAt(j) != this.removeList.elementAt(i)) {
                    j++;
                    continue;
                }
                Floater effect = (Floater) this.effects.elementAt(j);
                if (effect.kind == 0) {
                    effect.mover.stop();
                }
                this.effects.removeElement(effect);
                break;
            }
        }
        this.removeList.removeAllElements();
    }

    /**
     * Drops images, units and the draw list, clears the asset cache and requests garbage
     * collection. onShow must run again before this screen is used.
     */
    @Override // Screen
    public final void release() {
        AssetLoader.cache.clear();
        this.loader = null;
        for (int i = 0; i < this.targetMarkers.length; i++) {
            this.targetMarkers[i] = null;
        }
        this.targetMarkers = null;
        this.avatar = null;
        this.background = null;
        xieshuziImages = null;
        this.uiImages = null;
        this.iconSheet = null;
        this.pointerImage = null;
        this.coinIcon = null;
        this.leftRightImage = null;
        this.smallHeadImage = null;
        // Each unit frees its own images before the vector is cleared.
        for (int i = 0; i < this.units.size(); i++) {
            BattleUnit unit = (BattleUnit) this.units.elementAt(i);
            unit.releaseImages();
        }
        this.currentUnit = null;
        this.targetUnit = null;
        this.units.removeAllElements();
        this.drawables.removeAllElements();
        System.gc();
    }

    @Override // Screen
    public final void onHide() {
    }

    /**
     * Loads the battle images, then builds the units. The background comes from mapId, so setMapId
     * must come first; setupBattle runs last and consumes any pending config.
     */
    @Override // Screen
    public final void onShow() {
        Game2.frameLimit = 0;
        Game2.frameLimit = 70;
        this.loader = new AssetLoader("M07", 1);
        DrawUtil.loadImage("/bk_07.png");
        DrawUtil.loadImage("/hpmpsp.png");
        DrawUtil.loadImage("/bk_03.png");
        DrawUtil.loadImage("/btn_05.png");
        DrawUtil.loadImage("/shang.png");
        DrawUtil.loadImage("/btn_08.png");
        this.targetMarkers = new Image[2];
        for (int i = 0; i < this.targetMarkers.length; i++) {
            this.targetMarkers[i] = DrawUtil.loadImage("/zhizhen" + i + ".png");
        }
        DrawUtil.loadImage("/bk_02.png");
        this.avatar = DrawUtil.loadImage("/zdtouxiang.png");
        this.background = DrawUtil.loadImage("/zdbj" + this.mapId + ".png");
        xieshuziImages = new Image[2];
        for (int i = 0; i < xieshuziImages.length; i++) {
            xieshuziImages[i] = DrawUtil.loadImage("/xieshuzi" + i + ".png");
        }
        DrawUtil.loadImage("/skills_ico.png");
        this.uiImages = new Image[7];
        for (int i = 0; i < this.uiImages.length; i++) {
            this.uiImages[i] = DrawUtil.loadImage("/zdui" + i + ".png");
        }
        this.iconSheet = DrawUtil.loadImage("/icon0.png");
        this.pointerImage = DrawUtil.loadImage("/zhitou.png");
        this.coinIcon = DrawUtil.loadImage("/qianicon.png");
        this.leftRightImage = DrawUtil.loadImage("/zuoyou.png");
        this.smallHeadImage = DrawUtil.loadImage("/xiaotou.png");
        setupBattle();
        Game2.frameDelay = 100;
    }

    @Override // Screen
    public final void loadState(DataInputStream stream) {
    }

    @Override // Screen
    public final void onEvent(Event event) {
    }

    public final void setMapId(int mapId) {
        this.mapId = mapId;
    }

    /**
     * Turns taps into key presses while no modal message is up: area 0 of a pair sends -6 and area
     * 1 sends -7. Target selection maps only area 1. The shop uses subHitAreas while the buy
     * dialog is open and ignores taps on an empty list.
     */
    @Override // Screen
    public final void onPointer(int x, int y) {
        if (!this.pendingMessage) {
            switch (this.state) {
                case 2:
                    if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[1])) {
                        Game.pressKey(-7);
                    }
                    break;
                case 11:
                case 14:
                    if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[0])) {
                        Game.pressKey(-6);
                    }
                    if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[1])) {
                        Game.pressKey(-7);
                        return;
                    }
                    break;
                case 12:
                    if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[0])) {
                        Game.pressKey(-6);
                    }
                    if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[1])) {
                        Game.pressKey(-7);
                        return;
                    }
                    break;
                case 13:
                    if (this.listItems.size() > 0) {
                        if (this.buyMode) {
                            if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[0])) {
                                Game.pressKey(-6);
                            }
                            if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                                Game.pressKey(-7);
                                return;
                            }
                            break;
                        }
                        if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[0])) {
                            Game.pressKey(-6);
                        }
                        if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[1])) {
                            Game.pressKey(-7);
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
