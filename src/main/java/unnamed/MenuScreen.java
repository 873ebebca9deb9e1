/*
 * Runs an in-game menu for a party of up to three heroes. A six-entry main list opens a status,
 * equipment, bag, mission, achievement or shop view, and the field state records which one is
 * active. update reads the Game key tests once per frame, hands them to the handler for the
 * current state, then calls Game2.flush; paint draws the scene and then the view for that same
 * state. The views share one set of cursor and paging fields and one wrapped-text buffer filled by
 * showMessage, so the bag, equipment and shop paths reset these fields before they use them.
 * onPointer turns touches into injected key presses, and onShow must load the images before
 * anything is painted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each view keeps its state in fields of this one object instead of a separate object. Entering a
 * view from state 0 sets up its fields. Cancel at the top level of any view returns to state 0 and
 * clears input, and Cancel in state 0 switches away to another screen through Game2.
 */
public class MenuScreen implements Screen {
    private int state; // 当前界面状态（0=主菜单，1=状态，2=装备，3=包，4=任务，5=成就，6=商店）
    /**
     * Read only in paint, where game.scene is drawn beneath every view.
     */
    private Game2 game;
    private boolean dialogOpen = false;
    private boolean confirmed = false;
    private Item selectedItem; // 当前选中的物品
    private String[][] menuOptions = new String[][]{ // 包界面中选中物品后弹出的菜单
        {"装备", "取消"}, // 装备类
        {"使用", "取消"}  // 药品类
    };
    private int menuSet; // 当前使用的 menuOptions 组
    private boolean menuOpen = false;   // 菜单是否打开
    private boolean heroMenuOpen = false; // 是否显示选择人物的菜单
    private int targetIndex = 0; // 当前选中的目标（谁装备 / 谁使用）
    private boolean actionMenuOpen = false; // 选择装备后是否打开二级菜单
    private String[][] actionOptions = new String[][]{ // 二级页面菜单选项
        {"装备", "取消"},
        {"替换", "卸下", "取消"},
        {"卸下", "取消"}
    };
    private int actionSet; // 当前使用的 actionOptions 组
    private int menuCursor; // 弹出菜单中的光标
    private int mainCursor; // 主菜单光标 0：状态 1：装备 2：包 3：任务 4：成就 5：商店
    /**
     * Bounds the wrap of the main cursor and matches the six entries of mainMenuNames.
     */
    private int mainCount = 6;
    /**
     * Indices into Game.extraItems that loadShopStock appends after the six basic items: 14 ids
     * plus 6 basics make the 20-entry stock.
     */
    private int[] shopItemIds = new int[]{0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 24, 25};
    /**
     * Holds Item objects directly. The bag and equipment lists instead hold ListEntry wrappers
     * that pair an item with a count.
     */
    private Vector shopItems = new Vector();
    /**
     * buyMode switches the shop from choosing an item to choosing a quantity. buyCount stays
     * within 0..99, and buyCost is always buyCount times the selected item's price, recomputed on
     * each Up or Down.
     */
    private boolean buyMode = false;
    private int buyCount;
    private int buyCost;
    private String[] achievementGroupNames = new String[]{"武功", "声望", "装备", "其它"};
    /**
     * Parallel to achievementConditions: [group][i] here is the title listed, and [group][i] there
     * is the text shown on Ok. Both index Game.achievements the same way. The rows hold 5, 4, 1
     * and 5 entries.
     */
    private String[][] achievementTitles = new String[][]{
        {"小野人", "小豆丁", "高手", "精英", "战神"},
        {"草民", "侠客", "英雄", "圣人"},
        {"神的使者"},
        {"升级了", "十级了", "有钱人", "大款富翁", "活银行"}
    };
    private String[][] achievementConditions = new String[][]{
        {"一级", "十级", "二十级", "三十级", "四十级"},
        {"进战斗10次", "进战斗30次", "进战斗100次", "进战斗150次"},
        {"获得人民币套装"},
        {"升第一级", "到第十级", "金币突破1000", "金币突破5000", "金币突破一万"}
    };
    /**
     * 0 while the group tabs have focus, 1 while the titles of achievementGroup have it.
     * achievementIndex is the cursor within that row.
     */
    private int achievementListOpen;
    private int achievementGroup;
    private int achievementIndex;
    /**
     * Row cells drawn in every group, whether or not the group has that many titles.
     */
    private int achievementRows = 6;
    private String[] locationNames = new String[]{"皇宫", "宫外", "野外", "客栈"};
    private int locationIndex = 0;
    private int locationSlot = 0;
    /**
     * Mission ids into Game.missions for each location, where row i matches locationNames[i]. No
     * row holds more than five ids, the same as missionRows.
     */
    private int[][] locationMissions = new int[][]{{11}, {6, 7, 8, 9, 10}, {1, 4, 5}, {2, 3}};
    /**
     * For each location, how many of its missions have nonzero progress. Rebuilt each time the
     * mission view opens, and used as the wrap length of the mission cursor.
     */
    private int[] locationCounts = new int[4];
    /**
     * 0 while the location tabs have focus, 1 while the mission list has it.
     */
    private int missionListOpen;
    private String missionHeader = "任务列表";
    private int missionRows = 5;
    private String[] bagCategoryNames = new String[]{"装备", "药品", "暗器"};
    private int bagCategory;
    /**
     * In phase 0 the arrows move between the three categories on the left. In phase 1 they move in
     * the item grid and its popups.
     */
    private int bagPhase;
    /**
     * partyCount and partyHeroes are rebuilt each time a use or equip option is confirmed. They
     * list the hero indices whose heroUnlocked flag is 1, in ascending order.
     */
    private int partyCount;
    private int[] partyHeroes;
    /**
     * equipHero and equipSlot select the cell of Game.equipmentGrid shown in the equipment view.
     * itemOffset is the cursor in the candidate list opened for that cell.
     */
    private int equipHero = 0;
    private int equipSlot = 0;
    private int itemOffset = 0;
    /**
     * Mirrors Game.equipmentGrid[equipHero][equipSlot] and is reloaded whenever the hero or the
     * slot changes.
     */
    private Equipment equippedItem;
    /**
     * The candidate under the cursor in the candidate grid, or null when no candidate is chosen.
     * paintEquip compares it against equippedItem.
     */
    private Equipment pendingItem;
    /**
     * Scratch space for the five stat differences shown beside the equipment stat rows; paintEquip
     * overwrites it on every frame.
     */
    private int[] statDeltas = new int[5];
    /**
     * Rebuilt from the resource path "/N0" plus the hero index whenever the equipment view
     * switches hero.
     */
    private Animation heroAnimation;
    private int rowGap = 3;
    private String[] equipStatNames = new String[]{"低攻", "高攻", "防御", "暴击", "闪避"};
    private boolean inventoryOpen = false;
    /**
     * The list that the bag grid or the equipment candidate grid is browsing; its entries are
     * ListEntry objects. itemCursor indexes it in the bag and indexes shopItems in the shop;
     * itemOffset indexes it in the equipment grid. pageCount is the number of grid pages: 20 per
     * page in the bag and shop, 21 in the equipment grid.
     */
    private Vector itemList;
    private int itemCursor;
    private int pageIndex;
    private int pageCount;
    private int gridGap = 2;
    /**
     * The hero shown in the status view. It is kept between visits, so the view reopens on the
     * last hero shown.
     */
    private int heroIndex = 0;
    private String[] statNames = new String[]{"生命", "内力", "等级", "称号"};
    private String[] combatNames = new String[]{"攻击", "防御", "暴击", "闪避", "经验"};
    /**
     * Indexed by level / 10, clamped to 4, in the status view.
     */
    private String[] rankNames = new String[]{"小野人", "武功小豆丁", "高手", "精英", "战神"};
    private String[] mainMenuNames = new String[]{"状态", "装备", "包", "任务", "成就", "商"};
    /**
     * This int[4] and the other single-rectangle layouts below are passed to the draw calls as x,
     * y, width, height. Fields such as gridCell, listSubPanel and goldBox are offsets from another
     * panel.
     */
    private int[] mainMenuPanel = new int[]{239, 30, 79, 29};
    private int[] outerPanel = new int[]{42, 0, 240, 240};
    private int[] titlePos = new int[]{204, -21};
    private int[] subPanel = new int[]{73, 12, 75, 73};
    private int[] statPanel = new int[]{162, 12, 84, 21};
    private int statRowGap = 2;
    private int[] statLabelBox = new int[]{29, 4, 49, 14};
    private int[] combatPanel = new int[]{73, 90, 79, 136};
    private int combatRowGap = 7;
    private int[] combatLabelBox = new int[]{30, 16, 42, 14};
    private int[] goldIconPos = new int[]{9, 115};
    private int[] infoPanel = new int[]{157, 108, 118, 119};
    /**
     * Three boxes in the status view. Each shows the name of one InfoEntry found for the hero.
     */
    private int[][] skillSlots = new int[][]{
        {161, 123, 110, 27},
        {161, 154, 110, 27},
        {161, 187, 110, 27}
    };
    private int[] heroPanel = new int[]{69, 12, 81, 111};
    /**
     * Slot n of a hero in Game.equipmentGrid is drawn in rect n, so the five rects have to stay in
     * slot order.
     */
    private int[][] slotRects = new int[][]{ // 装备部位
        {73, 43, 23, 23},
        {73, 68, 23, 23},
        {73, 93, 23, 23},
        {123, 43, 23, 23},
        {123, 68, 23, 23}
    };
    private int[] equipNamePanel = new int[]{72, 16, 75, 23};
    private int[] equipStatPanel = new int[]{152, 13, 102, 109};
    private int[] statRowBox = new int[]{193, 25, 55, 14};
    private int[] equipInfoPanel = new int[]{69, 126, 186, 103};
    /**
     * Top-left cell and cell size of the 7 by 3 candidate grid in the equipment view. With gridGap
     * the cell pitch is 25 pixels.
     */
    private int[] gridBox = new int[]{75, 136, 23, 23};
    private int[] listPanel = new int[]{105, 18, 152, 198};
    private int[] listSubPanel = new int[]{5, 172, 143, 23};
    /**
     * Offset from listPanel and size of the first cell of the 4 by 5 bag and shop grid. With
     * gridPad the pitch is 28 pixels, so the cell at col, row is at listPanel x + 21 + 28*col and
     * y + 15 + 28*row.
     */
    private int[] gridCell = new int[]{21, 15, 24, 24};
    private int gridPad = 4;
    private int[] iconOffset = new int[]{21, 4};
    private int[] goldBox = new int[]{53, 4, 64, 14};
    private int[][] categoryBoxes = new int[][]{ // 目录
        {65, 23, 54, 25},
        {65, 48, 54, 25},
        {65, 73, 54, 25},
        {65, 98, 54, 25}
    };
    private int[] missionBox = new int[]{14, 37, 125, 27};
    private int[] headerBox = new int[]{11, 4, 131, 28};
    private int rowPad = 1;
    private int[] achievementRowBox = new int[]{14, 11, 125, 27};
    private int achievementRowPad = 1;
    /**
     * Geometry of the quantity dialog that the shop draws over its grid in buy mode.
     */
    private int[] buyPanel = new int[]{27, 46, 271, 108};
    private int[] buyNameBox = new int[]{40, 54, 246, 64};
    private int[] buyConfirmBox = new int[]{42, 55, 241, 23};
    private int[] buyCountBox = new int[]{139, 81, 50, 10};
    private int[] buyCostBox = new int[]{134, 97, 64, 14};
    private int nameIndent = 12;
    private int nameOffset = 50;
    private int mainNameOffset = 42;
    private int rowSpacing = 7;
    private Image panelTile;
    private Image panelBorder;
    private Image arrowIcons;
    private Image coinIcon;
    private Image upDownIcon;
    private Image itemIcons;
    private Image pointerIcon;
    private Image heroPortraits;
    private Image smallArrow;
    /**
     * Wrapped lines of the current description, built by showMessage. messageHeight is at least 64
     * and grows with the number of lines. messageScroll is the vertical offset the bag and shop
     * boxes use when the text is taller than 64.
     */
    private Vector messageLines = new Vector();
    private int messageHeight = 0;
    private int messageScroll = 0;
    /**
     * Touch rectangles that onPointer tests through ImageUtil.inRect: mainHitAreas for the main
     * list, subHitAreas for the views, shopHitAreas for the quantity dialog.
     */
    private int[][] mainHitAreas = new int[][]{
        {0, 301, 30, 320},
        {200, 295, 238, 320}
    };
    private int[][] subHitAreas = new int[][]{
        {25, 274, 72, 299},
        {172, 275, 218, 298}
    };
    private int[][] shopHitAreas = new int[][]{
        {39, 177, 85, 199},
        {153, 180, 206, 201}
    };

    /**
     * Keeps the Game2 instance whose scene is drawn under every view. The images stay null until
     * onShow runs.
     */
    public MenuScreen(Game2 g) {
        this.game = g;
    }

    /**
     * Runs once per frame. Only the branch for the current state reads keys, so another view
     * cannot handle the same press in the same frame. Game2.flush runs after every branch.
     */
    @Override
    public final void update() {
        switch (this.state) {
            case 0: { // 主菜单
                if (Game.isUp()) {
                    // Adding mainCount - 1 before the modulus keeps the value non-negative, so Up
                    // from 0 wraps to 5.
                    this.mainCursor = (this.mainCursor + this.mainCount - 1) % this.mainCount;
                } else if (Game.isDown()) {
                    this.mainCursor = (this.mainCursor + 1) % this.mainCount;
                } else if (Game.isLeft() || Game.isRight()) {
                    // 主菜单不响应这两个键
                } else if (Game.isConfirm()) {
                    switch (this.mainCursor) {
                        case 0: { // 状态
                            this.state = 1;
                            break;
                        }
                        case 1: { // 装备
                            // The equipment view always opens on hero 0 and slot 0, and shows that
                            // cell's description wrapped to the info panel width of 186.
                            this.equipHero = 0;
                            this.heroAnimation = new Animation("/N0" + this.equipHero);
                            this.equipSlot = 0;
                            this.equippedItem = Game.equipmentGrid[this.equipHero][this.equipSlot];
                            if (this.equippedItem != null) {
                                this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                            } else {
                                this.showMessage("无属性", this.equipInfoPanel[2]);
                            }
                            this.state = 2;
                            break;
                        }
                        case 2: { // 包
                            this.bagCategory = 0; // 装备
                            // The bag opens on the equipment category. When the list is not empty,
                            // the selected item and the description come from its first ListEntry.
                            this.itemList = Game.inventory.equipment;
                            this.itemCursor = 0;
                            if (this.itemList.size() > 0) {
                                this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                                // 112 is the wrap width for every grid description; it matches the
                                // 112-pixel-wide box drawn under the cursor.
                                this.showMessage(this.selectedItem.describe(), 112);
                            } else {
                                this.showMessage("无属性", 112);
                            }
                            this.pageIndex = 0;
                            // Page count is ceil(size / 20), the bag grid being 4x5: 20 items give 1 page, 21 give 2, and
                            // an empty list gives 0 pages.
                            this.pageCount = this.itemList.size() / 20 + 1;
                            if (this.itemList.size() % 20 == 0) {
                                --this.pageCount;
                            }
                            this.bagPhase = 0;
                            this.state = 3;
                            break;
                        }
                        case 3: { //任务
                            this.locationIndex = 0;
                            this.locationSlot = 0;
                            this.state = 4;
                            // The counts are rebuilt here, not kept up to date, so the view shows
                            // progress as it was when opened. Example: if only missions 6 and 9
                            // have nonzero progress, location 1 gets count 2 and the other
                            // locations 0.
                            for (int n = 0; n < this.locationMissions.length; ++n) {
                                this.locationCounts[n] = 0;
                                for (int j = 0; j < this.locationMissions[n].length; ++j) {
                                    if (Game.missions[this.locationMissions[n][j]].progress != 0) {
                                        ++this.locationCounts[n];
                                    }
                                }
                            }
                            break;
                        }
                        case 4: { // 成就
                            this.achievementGroup = 0;
                            // Achievement flags are only ever set here, never cleared, so they
                            // persist once earned even if battleCount, level or gold drop later.
                            if (Game.battleCount >= 10) { // 战斗次数
                                Game.achievements[1][0] = true;
                            }
                            if (Game.battleCount >= 30) {
                                Game.achievements[1][1] = true;
                            }
                            if (Game.battleCount >= 100) {
                                Game.achievements[1][2] = true;
                            }
                            if (Game.battleCount >= 150) {
                                Game.achievements[1][3] = true;
                            }
                            // The level thresholds are strict: level 2 is the first to earn the
                            // first title and level 11 the second. The gold thresholds are strict
                            // too, so exactly 1000 gold does not count.
                            if (Game.characters[0].level > 1) {
                                Game.achievements[0][0] = true;
                                Game.achievements[3][0] = true;
                            }
                            if (Game.characters[0].level > 10) {
                                Game.achievements[0][1] = true;
                                Game.achievements[3][1] = true;
                            }
                            if (Game.characters[0].level > 20) {
                                Game.achievements[0][2] = true;
                            }
                            if (Game.characters[0].level > 30) {
                                Game.achievements[0][3] = true;
                            }
                            if (Game.characters[0].level > 40) {
                                Game.achievements[0][4] = true;
                            }
                            if (CharacterStats.gold > 1000) { // 钱
                                Game.achievements[3][2] = true;
                            }
                            if (CharacterStats.gold > 5000) {
                                Game.achievements[3][3] = true;
                            }
                            if (CharacterStats.gold > 10000) {
                                Game.achievements[3][4] = true;
                            }
                            this.state = 5;
                            break;
                        }
                        case 5: { // 商店
                            // This rebuilds the shop stock and resets the shop cursor and paging;
                            // it must run before state 6 is painted or updated.
                            this.loadShopStock();
                            this.state = 6;
                            break;
                        }
                        default:
                            break;
                    }
                } else if (Game.isCancel()) {
                    // 取消
                    Game2.instance.switchScreen(2, -1);
                }
                break;
            }
            case 1: { // 状态
                this.updateStatus();
                break;
            }
            case 2: {
                this.updateEquip();
                break;
            }
            case 3: {
                this.updateInventory();
                break;
            }
            case 4: { // 任务
                // Tab phase: Up and Down wrap over the four locations and reset the mission
                // cursor. Ok enters the list only when the location has at least one started
                // mission, so the wrap below never divides by zero.
                if (this.missionListOpen == 0) {
                    if (Game.isUp()) {
                        this.locationIndex = (this.locationIndex + 4 - 1) % 4;
                        this.locationSlot = 0;
                    }
                    if (Game.isDown()) {
                        this.locationIndex = (this.locationIndex + 1) % 4;
                        this.locationSlot = 0;
                    }
                    if ((Game.isConfirm() || Game.isAltConfirm())
                        && this.locationCounts[this.locationIndex] > 0) {
                        this.missionListOpen = 1;
                    }
                    if (Game.isCancel()) {
                        this.state = 0;
                        Game2.clearInput();
                    }
                } else if (this.missionListOpen == 1) {
                    if (Game.isUp()) {
                        // The cursor wraps within this location's count. With a count of 3 it
                        // cycles 0, 1, 2 over the first three ids of the location's row in
                        // locationMissions, whatever their progress.
                        this.locationSlot = (this.locationSlot + this.locationCounts[this.locationIndex] - 1) % this.locationCounts[this.locationIndex];
                    }
                    if (Game.isDown()) {
                        this.locationSlot = (this.locationSlot + 1) % this.locationCounts[this.locationIndex];
                    }
                    // Ok shows a dialog only when the mission at the cursor has nonzero progress;
                    // its description is the dialog text.
                    if ((Game.isConfirm() || Game.isAltConfirm())
                        && Game.missions[this.locationMissions[this.locationIndex][this.locationSlot]].progress != 0) {
                        Dialog.show(
                            Game.missions[this.locationMissions[this.locationIndex][this.locationSlot]].description,
                            true);
                    }
                    if (Game.isCancel()) {
                        // Cancel gives focus back to the tabs and keeps locationSlot. The slot is
                        // reset only when the location changes.
                        this.missionListOpen = 0;
                    }
                }
                break;
            }
            case 5: { // 成就
                // Tab phase: wraps over the four groups. Ok always enters the list, even for a
                // group where nothing has been earned.
                if (this.achievementListOpen == 0) {
                    if (Game.isUp()) {
                        // Changing group resets the title cursor, because the next group may hold
                        // fewer titles than the current index.
                        this.achievementGroup = (this.achievementGroup + 4 - 1) % 4;
                        this.achievementIndex = 0;
                    }
                    if (Game.isDown()) {
                        this.achievementGroup = (this.achievementGroup + 1) % 4;
                        this.achievementIndex = 0;
                    }
                    if (Game.isConfirm() || Game.isAltConfirm()) {
                        this.achievementListOpen = 1;
                    }
                    if (Game.isCancel()) {
                        this.state = 0;
                        Game2.clearInput();
                    }
                } else if (this.achievementListOpen == 1) {
                    if (Game.isUp()) {
                        // Wraps within the number of titles in the current row, which ranges from
                        // 1 to 5 depending on achievementGroup.
                        this.achievementIndex = (this.achievementIndex + this.achievementTitles[this.achievementGroup].length
                            - 1) % this.achievementTitles[this.achievementGroup].length;
                    }
                    if (Game.isDown()) {
                        this.achievementIndex = (this.achievementIndex + 1) % this.achievementTitles[this.achievementGroup].length;
                    }
                    // The condition text is shown for any title, earned or not.
                    if (Game.isConfirm() || Game.isAltConfirm()) {
                        Dialog.show(
                            this.achievementConditions[this.achievementGroup][this.achievementIndex],
                            true);
                    }
                    if (Game.isCancel()) {
                        this.achievementListOpen = 0;
                    }
                }
                break;
            }
            case 6: { // 商店
                this.updateShop();
                break;
            }
            default:
                break;
        }
        Game2.flush();
    }

    /**
     * Runs the shop in two modes: choosing an item on the 4-wide grid, then choosing a quantity
     * for it. In quantity mode the arrows change the count, and in item mode they move the cursor.
     */
    private void updateShop() {
        // With an empty shop every key, including Back, is ignored; loadShopStock always fills at
        // least 6 basic items, so in practice this is non-empty.
        if (this.shopItems.size() > 0) { // 说明可以购买（商店有商品）
            if (this.buyMode) {
                //选数量
                if (Game.isUp()) {
                    // Up stops at 99 and Down stops at 0. Example: with a price of 30, three Ups
                    // from 0 give buyCount 3 and buyCost 90.
                    if (this.buyCount < 99) {
                        ++this.buyCount;
                    }
                    this.buyCost = this.buyCount * this.selectedItem.price;
                }
                if (Game.isDown()) {
                    if (this.buyCount > 0) {
                        --this.buyCount;
                    }
                    this.buyCost = this.buyCount * this.selectedItem.price;
                }
                if (Game.isConfirm() || Game.isAltConfirm()) {
                    // A count of 0 costs 0, passes this check and closes the dialog with nothing
                    // added. When gold is short, buyMode stays on so the count can be lowered.
                    if (CharacterStats.gold >= this.buyCost) {
                        CharacterStats.gold -= this.buyCost;
                        for (int n = 0; n < this.buyCount; ++n) {
                            // The same Item object is passed to inventory.add once for each unit
                            // bought.
                            Game.inventory.add(this.selectedItem);
                        }
                        this.buyMode = false; // 买完之后退回选商品
                    } else {
                        Dialog.show("金钱不够", true);
                    }
                }
                // Back in quantity mode closes the quantity dialog only.
                if (Game.isCancel()) {
                    this.buyMode = false;
                    Game2.clearInput();
                }
            } else {
                //选商品
                if (Game.isUp()) {
                    // Up and Down move by one grid row of 4, and a move that would leave the list
                    // is ignored. Example with 20 items: Down from 17 stays at 17 because 17 is
                    // not below 16, while Down from 12 goes to 16.
                    if (this.itemCursor > 3) {
                        this.itemCursor -= 4;
                    }
                    // The selection and description are refreshed on every arrow press, even when
                    // the cursor did not move.
                    this.selectedItem = (Item) this.shopItems.elementAt(this.itemCursor);
                    this.showMessage(this.selectedItem.name + "|" + this.selectedItem.description + "。  ", 112);
                    // Paging follows the cursor. Moving before the first index of the page goes
                    // back one page, and moving past its last index goes forward one, always
                    // within 0..pageCount-1.
                    if (this.itemCursor < this.pageIndex * 20 && this.pageIndex > 0) {
                        --this.pageIndex;
                    }
                }
                if (Game.isDown()) {
                    if (this.itemCursor < this.shopItems.size() - 4) {
                        this.itemCursor += 4;
                    }
                    this.selectedItem = (Item) this.shopItems.elementAt(this.itemCursor);
                    this.showMessage(this.selectedItem.name + "|" + this.selectedItem.description + "。  ", 112);
                    if (this.itemCursor >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                        ++this.pageIndex;
                    }
                }
                if (Game.isLeft()) {
                    if (this.itemCursor > 0) {
                        --this.itemCursor;
                    }
                    this.selectedItem = (Item) this.shopItems.elementAt(this.itemCursor);
                    this.showMessage(this.selectedItem.name + "|" + this.selectedItem.description + "。  ", 112);
                    if (this.itemCursor < this.pageIndex * 20 && this.pageIndex > 0) {
                        --this.pageIndex;
                    }
                }
                if (Game.isRight()) {
                    if (this.itemCursor < this.shopItems.size() - 1) {
                        ++this.itemCursor;
                    }
                    this.selectedItem = (Item) this.shopItems.elementAt(this.itemCursor);
                    this.showMessage(this.selectedItem.name + "|" + this.selectedItem.description + "。  ", 112);
                    if (this.itemCursor >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                        ++this.pageIndex;
                    }
                }
                // Each opening of the quantity dialog starts the count and the cost at 0.
                if (Game.isConfirm() || Game.isAltConfirm()) {
                    this.buyMode = true;
                    this.buyCount = 0;
                    this.buyCost = 0;
                }
                // Cancel in item mode leaves the shop for the main list. The stock and the cursor
                // are rebuilt on the next visit.
                if (Game.isCancel()) {
                    this.state = 0;
                    Game2.clearInput();
                }
            }
        }
    }

    /**
     * Runs the bag. Phase 0 picks a category, and phase 1 browses its grid with an item popup and
     * a hero picker that can open on top. heroMenuOpen is checked before menuOpen, so the
     * innermost open layer gets the keys.
     */
    private void updateInventory() {
        if (this.bagPhase == 0) { // 选择左边的分类（装备，药品，暗器）的阶段
            if (Game.isUp()) {
                // Each category change points itemList at a different inventory vector, then
                // resets the cursor, description and paging the same way the bag entry does.
                this.bagCategory = (this.bagCategory + 3 - 1) % 3;
                if (this.bagCategory == 0) { //装备
                    this.itemList = Game.inventory.equipment;
                } else if (this.bagCategory == 1) { // 药品
                    this.itemList = Game.inventory.potions;
                } else if (this.bagCategory == 2) { // 暗器
                    this.itemList = Game.inventory.hiddenWeapons;
                }
                this.itemCursor = 0;
                if (this.itemList.size() > 0) {
                    this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                    this.showMessage(this.selectedItem.describe(), 112);
                } else {
                    this.showMessage("无属性", 112);
                }
                this.pageIndex = 0;
                this.pageCount = this.itemList.size() / 20 + 1;
                if (this.itemList.size() % 20 == 0) {
                    --this.pageCount;
                }
            }
            if (Game.isDown()) {
                this.bagCategory = (this.bagCategory + 1) % 3;
                if (this.bagCategory == 0) {
                    this.itemList = Game.inventory.equipment;
                } else if (this.bagCategory == 1) {
                    this.itemList = Game.inventory.potions;
                } else if (this.bagCategory == 2) {
                    this.itemList = Game.inventory.hiddenWeapons;
                }
                this.itemCursor = 0;
                if (this.itemList.size() > 0) {
                    this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                    this.showMessage(this.selectedItem.describe(), 112);
                } else {
                    this.showMessage("无属性", 112);
                }
                this.pageIndex = 0;
                this.pageCount = this.itemList.size() / 20 + 1;
                if (this.itemList.size() % 20 == 0) {
                    --this.pageCount;
                }
            }
            // Ok enters the grid only when the category has items, so phase 1 starts with a
            // non-empty itemList.
            if ((Game.isConfirm() || Game.isAltConfirm()) && this.itemList.size() > 0) {
                this.bagPhase = 1;
            }
            if (Game.isCancel()) {
                this.state = 0;
                Game2.clearInput();
            }
        } else if (this.bagPhase == 1) { // 表示进入物品界面
            // This is the innermost layer, choosing which unlocked hero receives the item;
            // partyHeroes maps the menu row to a hero index.
            if (this.heroMenuOpen) {
                if (Game.isUp()) {
                    // Wraps over the unlocked heroes only. With two heroes, Up from 0 goes to 1.
                    this.targetIndex = (this.targetIndex + this.partyHeroes.length - 1) % this.partyHeroes.length;
                }
                if (Game.isDown()) {
                    this.targetIndex = (this.targetIndex + 1) % this.partyHeroes.length;
                }
                if (Game.isConfirm() || Game.isAltConfirm()) {
                    // Items of kind 1 are equipped and items of kind 0 are used up. An item of any
                    // other kind does nothing on Ok.
                    if (this.selectedItem.kind == 1) {
                        // 装备武器或防具。
                        if (this.selectedItem.owner == this.partyHeroes[this.targetIndex] || this.selectedItem.owner == 3) {
                            boolean replaced = false;
                            // A piece already in that slot goes back to the inventory before the
                            // new piece takes its place, so replacing loses nothing.
                            if (Game.equipmentGrid[this.partyHeroes[this.targetIndex]][this.selectedItem.slot] != null) {
                                Game.inventory.add(Game.equipmentGrid[this.partyHeroes[this.targetIndex]][this.selectedItem.slot]);
                                replaced = true;
                            }
                            Game.equipmentGrid[this.partyHeroes[this.targetIndex]][this.selectedItem.slot] = (Equipment) this.selectedItem;
                            // If the list shrank and the cursor now points past its end, the
                            // cursor steps back one. Example: with the cursor at 4 and an entry
                            // removed from a list of 5, it moves to 3.
                            Game.inventory.remove(this.selectedItem);
                            if (this.itemList.size() > 0) {
                                if (this.itemCursor > this.itemList.size() - 1) {
                                    --this.itemCursor;
                                }
                                this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                                this.showMessage(this.selectedItem.describe(), 112);
                                // Stepping back can cross a page boundary: cursor 20 falling to 19
                                // returns the view to page 0.
                                if (this.itemCursor < this.pageIndex * 20 && this.pageIndex > 0) {
                                    --this.pageIndex;
                                }
                            } else {
                                this.showMessage("无属性", 112);
                            }
                            // The picker closes after equipping. The item popup already closed
                            // when the picker opened, so this returns to the grid.
                            this.heroMenuOpen = false;
                            if (replaced) {
                                Dialog.show("已替换", true);
                            } else {
                                Dialog.show("已装备", true);
                            }
                        } else {
                            // The picker stays open, so another hero can be chosen.
                            Dialog.show("专属物品，此人不可用", true);
                        }
                    } else if (this.selectedItem.kind == 0) {
                        // 使用药水物品。
                        Game.characters[this.partyHeroes[this.targetIndex]].maxMp += this.selectedItem.mpGain;
                        // The gain is capped at base plus equipment bonus. Example: baseMp 50, an
                        // equipment bonus of 10, maxMp 45 and mpGain 30 give 75, which is capped
                        // to 60. HP below follows the same rule.
                        if (Game.characters[this.partyHeroes[this.targetIndex]].maxMp > Game.characters[this.partyHeroes[this.targetIndex]].baseMp + Game.characters[this.partyHeroes[this.targetIndex]].getEquipMp()) {
                            Game.characters[this.partyHeroes[this.targetIndex]].maxMp = Game.characters[this.partyHeroes[this.targetIndex]].baseMp + Game.characters[this.partyHeroes[this.targetIndex]].getEquipMp();
                        }
                        // The cap is base plus equipment bonus, the maximum the status view
                        // shows.
                        Game.characters[this.partyHeroes[this.targetIndex]].maxHp += this.selectedItem.hpGain;
                        if (Game.characters[this.partyHeroes[this.targetIndex]].maxHp > Game.characters[this.partyHeroes[this.targetIndex]].baseHp + Game.characters[this.partyHeroes[this.targetIndex]].getEquipHp()) {
                            Game.characters[this.partyHeroes[this.targetIndex]].maxHp = Game.characters[this.partyHeroes[this.targetIndex]].baseHp + Game.characters[this.partyHeroes[this.targetIndex]].getEquipHp();
                        }
                        // One unit is removed after both gains are applied; the cursor and page
                        // are then adjusted as in the equip case.
                        Game.inventory.remove(this.selectedItem);
                        if (this.itemList.size() > 0) {
                            if (this.itemCursor > this.itemList.size() - 1) {
                                --this.itemCursor;
                            }
                            this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                            this.showMessage(this.selectedItem.describe(), 112);
                            if (this.itemCursor < this.pageIndex * 20 && this.pageIndex > 0) {
                                --this.pageIndex;
                            }
                        } else {
                            this.showMessage("无属性", 112);
                        }
                        this.heroMenuOpen = false;
                        Dialog.show("已使用", true);
                    }
                }
                // Cancel in the picker closes the picker and the item popup together and returns
                // straight to the grid.
                if (Game.isCancel()) {
                    this.heroMenuOpen = false;
                    this.menuOpen = false;
                }
            } else if (this.menuOpen) {
                if (Game.isUp()) {
                    // Wraps within the options of the current popup set; each set has two entries.
                    this.menuCursor = (this.menuCursor + this.menuOptions[this.menuSet].length - 1)
                        % this.menuOptions[this.menuSet].length;
                }
                if (Game.isDown()) {
                    this.menuCursor = (this.menuCursor + 1) % this.menuOptions[this.menuSet].length;
                }
                if (Game.isConfirm()) {
                    // Options are matched by their text. The cancel label closes the popup; any
                    // other label opens the hero picker.
                    if (this.menuOptions[this.menuSet][this.menuCursor].equals("取消")) {
                        this.menuOpen = false;
                    } else {
                        // Choosing the action closes the popup and opens the hero picker on its
                        // first row.
                        this.menuOpen = false;
                        this.heroMenuOpen = true;
                        this.targetIndex = 0;
                        this.partyCount = 0;
                        // This is a two-pass build: count the heroes flagged 1, then fill an array
                        // of exactly that length with their indices, e.g. flags {1,0,1} give
                        // partyHeroes {0,2}.
                        for (int n = 0; n < Game.heroUnlocked.length; ++n) { // 统计已加入的英雄
                            if (Game.heroUnlocked[n] == 1) {
                                ++this.partyCount;
                            }
                        }
                        this.partyHeroes = new int[this.partyCount];
                        int filled = 0;
                        for (int i = 0; i < Game.heroUnlocked.length; ++i) {
                            if (Game.heroUnlocked[i] == 1) {
                                this.partyHeroes[filled] = i;
                                ++filled;
                            }
                        }
                    }
                }
            } else {
                // The arrow keys and Ok do nothing on an empty list, but Cancel below still
                // returns to the category tabs.
                if (this.itemList.size() > 0) {
                    if (Game.isUp()) {
                        // The same 4-wide movement and paging as in the shop grid, except that the
                        // item is read through its ListEntry.
                        if (this.itemCursor > 3) {
                            this.itemCursor -= 4;
                        }
                        this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                        this.showMessage(this.selectedItem.describe(), 112);
                        if (this.itemCursor < this.pageIndex * 20 && this.pageIndex > 0) {
                            --this.pageIndex;
                        }
                    }
                    if (Game.isDown()) {
                        if (this.itemCursor < this.itemList.size() - 4) {
                            this.itemCursor += 4;
                        }
                        this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                        this.showMessage(this.selectedItem.describe(), 112);
                        if (this.itemCursor >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                            ++this.pageIndex;
                        }
                    }
                    if (Game.isLeft()) {
                        if (this.itemCursor > 0) {
                            --this.itemCursor;
                        }
                        this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                        this.showMessage(this.selectedItem.describe(), 112);
                        if (this.itemCursor < this.pageIndex * 20 && this.pageIndex > 0) {
                            --this.pageIndex;
                        }
                    }
                    if (Game.isRight()) {
                        if (this.itemCursor < this.itemList.size() - 1) {
                            ++this.itemCursor;
                        }
                        this.selectedItem = ((ListEntry) this.itemList.elementAt(this.itemCursor)).item;
                        this.showMessage(this.selectedItem.describe(), 112);
                        if (this.itemCursor >= this.pageIndex * 20 + 20 && this.pageIndex < this.pageCount - 1) {
                            ++this.pageIndex;
                        }
                    }
                    if (Game.isConfirm() || Game.isAltConfirm()) {
                        // In the equipment category only kind 1 items open a menu, while potions
                        // always do; the hidden-weapon category never opens one. A popup opens on
                        // its first option.
                        this.menuCursor = 0;
                        if (this.bagCategory == 0 && this.selectedItem.kind == 1) { // 装备
                            this.menuSet = 0;
                            this.menuOpen = true;
                        } else if (this.bagCategory == 1) { // 药品
                            this.menuSet = 1;
                            this.menuOpen = true;
                        }
                    }
                }
                // This branch runs only while both popups are closed, so Cancel just returns focus
                // to the category tabs.
                if (Game.isCancel()) {
                    this.bagPhase = 0;
                }
            }
        }
    }

    /**
     * Runs the equipment view. Outside the candidate grid the arrows change hero and slot, and Ok
     * opens a grid of the items that inventory.listFor returns for that hero and slot. Inside it a
     * second Ok opens an action popup, whose choice writes Game.equipmentGrid and the inventory.
     */
    private void updateEquip() {
        if (this.inventoryOpen) {
            if (this.actionMenuOpen) {
                if (Game.isUp()) {
                    // menuCursor is shared with the bag popup and is reset to 0 each time the
                    // action popup opens.
                    this.menuCursor = (this.menuCursor + this.actionOptions[this.actionSet].length - 1) % this.actionOptions[this.actionSet].length;
                }
                if (Game.isDown()) {
                    this.menuCursor = (this.menuCursor + 1) % this.actionOptions[this.actionSet].length;
                }
                if (Game.isConfirm()) {
                    // Actions are matched by their label text, so editing an entry in
                    // actionOptions changes which branch runs.
                    if (this.actionOptions[this.actionSet][this.menuCursor].equals("取消")) {
                        this.actionMenuOpen = false;
                    } else if (this.actionOptions[this.actionSet][this.menuCursor].equals("装备")) {
                        this.actionMenuOpen = false;
                        this.inventoryOpen = false;
                        // Equip fills an empty slot: the candidate moves from the inventory into
                        // the grid cell and becomes the displayed item.
                        Game.equipmentGrid[this.equipHero][this.equipSlot] = this.pendingItem;
                        Game.inventory.remove(this.pendingItem);
                        this.equippedItem = this.pendingItem;
                        this.pendingItem = null;
                        this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                    } else if (this.actionOptions[this.actionSet][this.menuCursor].equals("替换")) {
                        this.actionMenuOpen = false;
                        this.inventoryOpen = false;
                        // Replace first returns the old piece to the inventory, then moves the
                        // candidate in.
                        Game.inventory.add(this.equippedItem);
                        Game.equipmentGrid[this.equipHero][this.equipSlot] = this.pendingItem;
                        Game.inventory.remove(this.pendingItem);
                        this.equippedItem = this.pendingItem;
                        this.pendingItem = null;
                        this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                    } else if (this.actionOptions[this.actionSet][this.menuCursor].equals("卸下")) {
                        this.actionMenuOpen = false;
                        this.inventoryOpen = false;
                        // Unequip returns the piece to the inventory and empties the cell. The
                        // description then shows the empty-slot text at width 186.
                        Game.inventory.add(this.equippedItem);
                        Game.equipmentGrid[this.equipHero][this.equipSlot] = null;
                        this.equippedItem = null;
                        this.pendingItem = null;
                        this.showMessage("无属性", this.equipInfoPanel[2]);
                    }
                }
            } else {
                if (this.itemList.size() > 0) {
                    if (Game.isUp()) {
                        // The candidate grid is 7 wide, so Up and Down move by 7 and a page holds
                        // 21. Example with 10 items: Down from 2 gives 9, but from 5 it is refused
                        // because 5 is not below 3.
                        if (this.itemOffset > 6) {
                            this.itemOffset -= 7;
                        }
                        // The cast to Equipment requires every entry in the list from listFor to
                        // hold an Equipment item.
                        this.pendingItem = (Equipment) ((ListEntry) this.itemList.elementAt(this.itemOffset)).item;
                        this.showMessage(this.pendingItem.describe(), 112);
                        if (this.itemOffset < this.pageIndex * 21 && this.pageIndex > 0) {
                            --this.pageIndex;
                        }
                    }
                    if (Game.isDown()) {
                        if (this.itemOffset < this.itemList.size() - 7) {
                            this.itemOffset += 7;
                        }
                        this.pendingItem = (Equipment) ((ListEntry) this.itemList.elementAt(this.itemOffset)).item;
                        this.showMessage(this.pendingItem.describe(), 112);
                        if (this.itemOffset >= this.pageIndex * 21 + 21 && this.pageIndex < this.pageCount - 1) {
                            ++this.pageIndex;
                        }
                    }
                    if (Game.isLeft()) {
                        if (this.itemOffset > 0) {
                            --this.itemOffset;
                        }
                        this.pendingItem = (Equipment) ((ListEntry) this.itemList.elementAt(this.itemOffset)).item;
                        this.showMessage(this.pendingItem.describe(), 112);
                        if (this.itemOffset < this.pageIndex * 21 && this.pageIndex > 0) {
                            --this.pageIndex;
                        }
                    }
                    if (Game.isRight()) {
                        if (this.itemOffset < this.itemList.size() - 1) {
                            ++this.itemOffset;
                        }
                        this.pendingItem = (Equipment) ((ListEntry) this.itemList.elementAt(this.itemOffset)).item;
                        this.showMessage(this.pendingItem.describe(), 112);
                        if (this.itemOffset >= this.pageIndex * 21 + 21 && this.pageIndex < this.pageCount - 1) {
                            ++this.pageIndex;
                        }
                    }
                }
                // The action set depends on what is present: both items give
                // replace/unequip/cancel, only an equipped item gives unequip/cancel, and only a
                // candidate gives equip/cancel. With neither, Ok does nothing. The popup opens on
                // its first option.
                if (Game.isConfirm()) {
                    this.menuCursor = 0;
                    if (this.equippedItem != null) {
                        if (this.pendingItem != null) {
                            this.actionSet = 1;
                            this.actionMenuOpen = true;
                        } else {
                            this.actionSet = 2;
                            this.actionMenuOpen = true;
                        }
                    } else if (this.pendingItem != null) {
                        this.actionSet = 0;
                        this.actionMenuOpen = true;
                    }
                }
                // Cancel drops the candidate and shows the equipped piece's description again at
                // the info panel width.
                if (Game.isCancel()) {
                    this.inventoryOpen = false;
                    this.pendingItem = null;
                    if (this.equippedItem != null) {
                        this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                    } else {
                        this.showMessage("无属性", this.equipInfoPanel[2]);
                    }
                }
            }
        } else {
            // Left steps to the next hero index and Right to the previous one, wrapping within
            // 0..2 and skipping heroes whose heroUnlocked flag is 0. At least one hero must be
            // unlocked for the loop to end.
            if (Game.isLeft()) {
                do {
                    ++this.equipHero;
                    if (this.equipHero > 2) {
                        this.equipHero = 0;
                    }
                } while (Game.heroUnlocked[this.equipHero] == 0);
                // A hero change rebuilds the animation and sets the slot cursor back to 0.
                this.heroAnimation = new Animation("/N0" + this.equipHero);
                this.equipSlot = 0;
                this.equippedItem = Game.equipmentGrid[this.equipHero][this.equipSlot];
                if (this.equippedItem != null) {
                    this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                } else {
                    // The empty-slot text is wrapped to equipInfoPanel[1] rather than the width [2]
                    // used for a filled slot, so it uses a narrower wrap width.
                    this.showMessage("无属性", this.equipInfoPanel[1]);
                }
            } else if (Game.isRight()) {
                do {
                    --this.equipHero;
                    if (this.equipHero < 0) {
                        this.equipHero = 2;
                    }
                } while (Game.heroUnlocked[this.equipHero] == 0);
                this.heroAnimation = new Animation("/N0" + this.equipHero);
                this.equipSlot = 0;
                this.equippedItem = Game.equipmentGrid[this.equipHero][this.equipSlot];
                if (this.equippedItem != null) {
                    this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                } else {
                    this.showMessage("无属性", this.equipInfoPanel[1]);
                }
            }
            if (Game.isUp()) {
                // Five slots, matching slotRects and the second index of equipmentGrid.
                this.equipSlot = (this.equipSlot + 5 - 1) % 5;
                this.equippedItem = Game.equipmentGrid[this.equipHero][this.equipSlot];
                if (this.equippedItem != null) {
                    this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                } else {
                    this.showMessage("无属性", this.equipInfoPanel[1]);
                }
            } else if (Game.isDown()) {
                this.equipSlot = (this.equipSlot + 1) % 5;
                this.equippedItem = Game.equipmentGrid[this.equipHero][this.equipSlot];
                if (this.equippedItem != null) {
                    this.showMessage(this.equippedItem.describe(), this.equipInfoPanel[2]);
                } else {
                    this.showMessage("无属性", this.equipInfoPanel[1]);
                }
            }
            // Both confirm keys open the candidate grid here, while inside the grid only isConfirm
            // opens the action popup.
            if (Game.isConfirm() || Game.isAltConfirm()) {
                this.inventoryOpen = true;
                // The candidates come from the inventory as filtered for this hero and slot. With
                // an empty list, pendingItem stays null and the description is left unchanged.
                this.itemList = Game.inventory.listFor(this.equipHero, this.equipSlot);
                this.itemOffset = 0;
                if (this.itemList.size() > 0) {
                    this.pendingItem = (Equipment) ((ListEntry) this.itemList.elementAt(this.itemOffset)).item;
                    this.showMessage(this.pendingItem.describe(), 112);
                }
                this.pageIndex = 0;
                // 21 items fill one page exactly: 21/21+1 is 2, and one is taken off because 21 %
                // 21 is 0.
                this.pageCount = this.itemList.size() / 21 + 1;
                if (this.itemList.size() % 21 == 0) {
                    --this.pageCount;
                }
            }
            if (Game.isCancel()) {
                this.state = 0;
                Game2.clearInput();
            }
        }
    }

    /**
     * Changes the hero shown in the status view and returns to the main list on Cancel. No other
     * key has an effect in this view.
     */
    private void updateStatus() {
        if (Game.isLeft()) {
            do {
                // The same unlocked-hero cycling as the equipment view. It needs at least one hero
                // with heroUnlocked 1.
                ++this.heroIndex;
                if (this.heroIndex > 2) {
                    this.heroIndex = 0;
                }
            } while (Game.heroUnlocked[this.heroIndex] == 0);
        } else if (Game.isRight()) {
            do {
                --this.heroIndex;
                if (this.heroIndex < 0) {
                    this.heroIndex = 2;
                }
            } while (Game.heroUnlocked[this.heroIndex] == 0);
        }
        if (Game.isCancel()) {
            this.state = 0;
            Game2.clearInput();
        }
    }

    /**
     * Rebuilds the shop stock from scratch each time the shop opens, so the stock does not grow
     * across visits, and selects the first item.
     */
    private void loadShopStock() {
        this.shopItems.removeAllElements();
        // The stock is always the first 6 basic items followed by the extra items listed in
        // shopItemIds, 20 in all, which exactly fills one 20-slot page.
        for (int n = 0; n < 6; ++n) {
            this.shopItems.addElement(Game.basicItems[n]);
        }
        for (int n = 0; n < this.shopItemIds.length; ++n) {
            this.shopItems.addElement(Game.extraItems[this.shopItemIds[n]]);
        }
        if (this.shopItems.size() > 0) {
            this.itemCursor = 0;
            this.pageIndex = 0;
            // 20 items give 20/20+1 = 2 pages, reduced to 1 because 20 % 20 is 0.
            this.pageCount = this.shopItems.size() / 20 + 1;
            if (this.shopItems.size() % 20 == 0) {
                --this.pageCount;
            }
            this.selectedItem = (Item) this.shopItems.elementAt(this.itemCursor);
            // The '|' between name and description makes showMessage start the description on a
            // new line.
            this.showMessage(this.selectedItem.name + "|" + this.selectedItem.description + "。  ", 112);
        }
    }

    /**
     * Draws the scene first, so every view appears over it, then the view for the current state.
     */
    @Override
    public final void paint(final Graphics g) {
        this.game.scene.paint(g);
        switch (this.state) {
            case 0: {
                // The selected row spans the full panel width with its text 42 pixels from the
                // left. The other rows are indented by 12, narrower by 12, with their text 50
                // pixels from the left. Row i sits at y 30 + 36i, so row 2 is at 102.
                for (int i = 0; i < this.mainMenuNames.length; ++i) {
                    if (this.mainCursor == i) {
                        this.drawPanel(g, this.mainMenuPanel[0],
                            this.mainMenuPanel[1] + i * (this.rowSpacing + this.mainMenuPanel[3]),
                            this.mainMenuPanel[2], this.mainMenuPanel[3]);
                        TextDraw.drawText(g, this.mainMenuNames[i], this.mainMenuPanel[0] + this.mainNameOffset,
                            this.mainMenuPanel[1] + i * (this.rowSpacing + this.mainMenuPanel[3]) + 2, 1, 0);
                    } else {
                        this.drawPanel(g, this.mainMenuPanel[0] + this.nameIndent,
                            this.mainMenuPanel[1] + i * (this.rowSpacing + this.mainMenuPanel[3]),
                            this.mainMenuPanel[2] - this.nameIndent, this.mainMenuPanel[3]);
                        TextDraw.drawText(g, this.mainMenuNames[i], this.mainMenuPanel[0] + this.nameOffset,
                            this.mainMenuPanel[1] + i * (this.rowSpacing + this.mainMenuPanel[3]) + 2, 1, 0);
                    }
                }
                break;
            }
            case 1: {
                DrawUtil.drawBorder(g, this.outerPanel[0], this.outerPanel[1], this.outerPanel[2], this.outerPanel[3]);
                TextDraw.drawTitle(g, this.mainMenuNames[this.mainCursor], this.titlePos[0], this.titlePos[1], 0, 0);
                DrawUtil.drawBox(g, this.subPanel[0], this.subPanel[1], this.subPanel[2], this.subPanel[3]);
                // The portraits lie side by side in one image, 70 pixels wide each, so hero i is
                // cut from x 70i.
                DrawUtil.drawRegion(g, this.heroPortraits, this.heroIndex * 70, 0, 70, 64, this.subPanel[0] + 3,
                    this.subPanel[1] + 5, 0);
                TextDraw.drawText(g, Game.characters[this.heroIndex].name, this.subPanel[0] + 3 + 14,
                    this.subPanel[1] + 5 - 15, 0, 0);
                DrawUtil.drawRegion(g, this.smallArrow, 0, 0, this.smallArrow.getWidth(),
                    this.smallArrow.getHeight(), 2, this.subPanel[0] + 3 - 2 - this.smallArrow.getWidth(),
                    this.subPanel[1] + 5 + 30, 0);
                DrawUtil.drawRegion(g, this.smallArrow, 0, 0, this.smallArrow.getWidth(),
                    this.smallArrow.getHeight(), 0, this.subPanel[0] + 3 + 68 + 3,
                    this.subPanel[1] + 5 + 30, 0);
                for (int n = 0; n < this.statNames.length; ++n) {
                    DrawUtil.drawBox(g, this.statPanel[0], this.statPanel[1] + n * (this.statPanel[3] + this.statRowGap), this.statPanel[2], this.statPanel[3]);
                    // Rows 0 to 2 show HP, MP and level in a value strip; row 3 shows the rank
                    // title.
                    if (n < 3) {
                        DrawUtil.drawStrip(g, this.statPanel[0] + this.statLabelBox[0],
                            this.statPanel[1] + n * (this.statPanel[3] + this.statRowGap) + this.statLabelBox[1],
                            this.statLabelBox[2], this.statLabelBox[3]);
                        final int px = this.statPanel[0] + this.statLabelBox[0];
                        final int py = this.statPanel[1] + n * (this.statPanel[3] + this.statRowGap) + this.statLabelBox[1];
                        int val = 0;
                        // maxVal -1 draws a single number; any other value draws the pair val/max.
                        int maxVal = -1;
                        if (n == 0) {
                            val = Game.characters[this.heroIndex].maxHp;
                            maxVal = Game.characters[this.heroIndex].baseHp + Game.characters[this.heroIndex].getEquipHp();
                        } else if (n == 1) {
                            val = Game.characters[this.heroIndex].maxMp;
                            maxVal = Game.characters[this.heroIndex].baseMp + Game.characters[this.heroIndex].getEquipMp();
                        } else if (n == 2) {
                            val = Game.characters[this.heroIndex].level;
                        }
                        if (maxVal == -1) {
                            // The value is centred on px+25, counting 5 pixels per character.
                            // Example: "120/150" has 7 characters, 7*5/2 is 17, so the text starts
                            // at px+8.
                            DrawUtil.drawValue(g, px + 25 - String.valueOf(val).toCharArray().length * 5 / 2,
                                py + 4, val, maxVal);
                        } else {
                            DrawUtil.drawValue(g,
                                px + 25 - (val + "/" + maxVal).toCharArray().length * 5 / 2,
                                py + 4, val, maxVal);
                        }
                        TextDraw.drawLabel(g, this.statNames[n], this.statPanel[0] + 3, this.statPanel[1] + n * (this.statPanel[3] + this.statRowGap) + 4, 0, 0);
                    } else {
                        final int px = this.statPanel[0];
                        final int py = this.statPanel[1] + n * (this.statPanel[3] + this.statRowGap);
                        // The rank title is level / 10, clamped to 4: levels 0–9 use entry 0, and 40 or
                        // above use entry 4.
                        int rankIndex = Game.characters[this.heroIndex].level / 10;
                        if (rankIndex > 4) {
                            rankIndex = 4;
                        }
                        // The title is centred 40 pixels into the row, using the rank index worked
                        // out above.
                        TextDraw.drawCenteredText(g, this.rankNames[rankIndex], px + 40, py + 4, 1, 0);
                    }
                }
                DrawUtil.drawBox(g, this.combatPanel[0], this.combatPanel[1], this.combatPanel[2], this.combatPanel[3]);
                for (int n = 0; n < this.combatNames.length; ++n) {
                    DrawUtil.drawStrip(g, this.combatPanel[0] + this.combatLabelBox[0],
                        this.combatPanel[1] + this.combatLabelBox[1] + n * (this.combatLabelBox[3] + this.combatRowGap),
                        this.combatLabelBox[2], this.combatLabelBox[3]);
                    final int px = this.combatPanel[0] + this.combatLabelBox[0];
                    final int py = this.combatPanel[1] + this.combatLabelBox[1] + n * (this.combatLabelBox[3] + this.combatRowGap);
                    int val = 0;
                    int maxVal = -1;
                    if (n == 0) {
                        // Attack is the only combat row drawn as a pair: attack plus its equipment
                        // bonus, over speed plus its equipment bonus. The other rows show one
                        // number.
                        val = Game.characters[this.heroIndex].attack + Game.characters[this.heroIndex].getEquipAtk();
                        maxVal = Game.characters[this.heroIndex].speed + Game.characters[this.heroIndex].getEquipSpeed();
                    } else if (n == 1) {
                        val = Game.characters[this.heroIndex].defense + Game.characters[this.heroIndex].getEquipDef();
                    } else if (n == 2) {
                        val = Game.characters[this.heroIndex].magic + Game.characters[this.heroIndex].getZeroBonus();
                    } else if (n == 3) {
                        val = Game.characters[this.heroIndex].luck + Game.characters[this.heroIndex].getEquipLuck();
                    } else if (n == 4) {
                        val = Game.characters[this.heroIndex].exp;
                    }
                    if (maxVal == -1) {
                        // Combat values are centred on px+20 by the same 5-pixels-per-character
                        // count.
                        DrawUtil.drawValue(g, px + 20 - String.valueOf(val).toCharArray().length * 5 / 2,
                            py + 4, val, maxVal);
                    } else {
                        DrawUtil.drawValue(g,
                            px + 20 - (val + "/" + maxVal).toCharArray().length * 5 / 2,
                            py + 4, val, maxVal);
                    }
                    TextDraw.drawLabel(g, this.combatNames[n],
                        this.combatPanel[0] + this.combatLabelBox[0] - 26,
                        this.combatPanel[1] + this.combatLabelBox[1] + n * (this.combatLabelBox[3] + this.combatRowGap),
                        0, 0);
                }
                ImageUtil.drawRegion(g, this.coinIcon, 0, 0, 19, 15,
                    this.combatPanel[0] + this.goldIconPos[0], this.combatPanel[1] + this.goldIconPos[1], 0);
                // Gold comes from the static CharacterStats.gold, so every hero shows the same
                // amount.
                DrawUtil.drawNumber(g, this.combatPanel[0] + this.goldIconPos[0] + 25,
                    this.combatPanel[1] + this.goldIconPos[1] + 3, CharacterStats.gold, -1);
                DrawUtil.drawInset(g, this.infoPanel[0], this.infoPanel[1], this.infoPanel[2], this.infoPanel[3]);
                for (int n = 0; n < this.skillSlots.length; ++n) {
                    DrawUtil.drawSlot(g, this.skillSlots[n][0], this.skillSlots[n][1],
                        this.skillSlots[n][2], this.skillSlots[n][3]);
                    // The InfoEntry lookup for this hero runs once per slot. Slots past the number
                    // of entries found stay empty.
                    Vector infos = InfoEntry.findInfos(this.heroIndex, 0);
                    if (n < infos.size()) {
                        String text = ((InfoEntry) infos.elementAt(n)).name;
                        // The full-width parentheses are replaced with ASCII ones before the width
                        // is measured, so the centring uses the width of the text actually drawn.
                        text = text.replace('（', '(');
                        text = text.replace('）', ')');
                        g.setColor(0xFFFFFF);
                        g.setFont(Game.font);
                        // Centred horizontally at x + (w - width)/2 and vertically at y + (h -
                        // fontHeight)/2.
                        g.drawString(text,
                            this.skillSlots[n][0] + (this.skillSlots[n][2] - Game.font.stringWidth(text)) / 2,
                            this.skillSlots[n][1] + (this.skillSlots[n][3] - Game.fontHeight) / 2, 0);
                    }
                }
                // Only the right corner arrow appears on the status view.
                this.drawCorners(g, 1);
                break;
            }
            case 2: {
                this.paintEquip(g);
                break;
            }
            case 3: {
                this.paintInventory(g);
                break;
            }
            case 4: {
                this.paintMissions(g);
                break;
            }
            case 5: {
                this.paintAchievements(g);
                break;
            }
            case 6: {
                this.paintShop(g);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the shop: a fixed 4 by 5 grid of cells, the icons of the current page, the page number
     * and gold, a description box below the cursor row, the shop label and, in buy mode, the
     * quantity dialog on top.
     */
    private void paintShop(Graphics g) {
        DrawUtil.drawBorder(g, this.outerPanel[0], this.outerPanel[1], this.outerPanel[2], this.outerPanel[3]);
        TextDraw.drawTitle(g, this.mainMenuNames[this.mainCursor], this.titlePos[0], this.titlePos[1], 0, 0);
        DrawUtil.drawInset(g, this.listPanel[0], this.listPanel[1], this.listPanel[2], this.listPanel[3]);
        DrawUtil.drawBox(g, this.listPanel[0] + 14, this.listPanel[1] + 7, this.listPanel[2] - 28, this.listPanel[3] - 35);
        DrawUtil.drawSlot(g, this.listPanel[0] + this.listSubPanel[0], this.listPanel[1] + this.listSubPanel[1], this.listSubPanel[2], this.listSubPanel[3]);
        for (int n = 0; n < 4; ++n) {
            for (int j = 0; j < 5; ++j) {
                DrawUtil.drawCell(g, this.listPanel[0] + this.gridCell[0] + n * (this.gridCell[2] + this.gridPad),
                    this.listPanel[1] + this.gridCell[1] + j * (this.gridCell[3] + this.gridPad),
                    this.gridCell[2], this.gridCell[3]);
            }
        }
        // The icons and the page number are drawn only when the stock is not empty.
        if (this.shopItems.size() > 0) {
            // Only the current page is drawn: page p covers indices 20p to 20p+19. Entry n goes in
            // column (n-20p)%4 and row (n-20p)/4, so n 6 on page 0 is column 2, row 1.
            for (int n = this.pageIndex * 20; n < this.pageIndex * 20 + 20 && n < this.shopItems.size(); ++n) {
                final Item item = (Item) this.shopItems.elementAt(n);
                final int col = (n - this.pageIndex * 20) % 4;
                final int row = (n - this.pageIndex * 20) / 4;
                // Icons are 23-pixel squares in a single strip and icon numbers start at 1, so
                // icon k is cut from x 23(k-1).
                DrawUtil.drawRegion(g, this.itemIcons, (item.icon - 1) * 23, 0, 23, 23, 0,
                    this.listPanel[0] + this.gridCell[0] + col * (this.gridCell[2] + this.gridPad),
                    this.listPanel[1] + this.gridCell[1] + row * (this.gridCell[3] + this.gridPad), 0);
                if (this.itemCursor == n) {
                    // The pointer image ends 12 pixels into the cell and starts halfway down it.
                    g.drawImage(this.pointerIcon,
                        this.listPanel[0] + this.gridCell[0] + col * (this.gridCell[2] + this.gridPad) + 12 - this.pointerIcon.getWidth(),
                        this.listPanel[1] + this.gridCell[1] + row * (this.gridCell[3] + this.gridPad) + 12, 0);
                }
            }
            // Shows the page as pageIndex+1 out of pageCount.
            DrawUtil.drawNumber(g, this.listPanel[0] + 14 + (this.listPanel[2] - 28) / 2 - 10,
                this.listPanel[1] + 7 + this.listPanel[3] - 39 - 10,
                this.pageIndex + 1, this.pageCount);
        }
        DrawUtil.drawRegion(g, this.coinIcon, 0, 0, 19, 15,
            this.listPanel[0] + this.listSubPanel[0] + this.iconOffset[0],
            this.listPanel[1] + this.listSubPanel[1] + this.iconOffset[1], 0);
        DrawUtil.drawStrip(g, this.listPanel[0] + this.listSubPanel[0] + this.goldBox[0],
            this.listPanel[1] + this.listSubPanel[1] + this.goldBox[1],
            this.goldBox[2], this.goldBox[3]);
        DrawUtil.drawNumber(g, this.listPanel[0] + this.listSubPanel[0] + this.goldBox[0] + 5,
            this.listPanel[1] + this.listSubPanel[1] + this.goldBox[1] + 3,
            CharacterStats.gold, -1);
        // The description box is 112 by 64 and sits one grid row below the cursor's row. A cursor
        // in row 1 of the page puts it at y 18 + 15 + 56 = 89.
        DrawUtil.drawScrollArea(g, this.listPanel[0] + this.gridCell[0],
            this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad),
            112, 64);
        // Clipping to the box keeps scrolled lines inside it.
        g.setClip(this.listPanel[0] + this.gridCell[0],
            this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad),
            112, 64);
        // Text taller than the box moves up one pixel per paint. Once it has moved past its own
        // height it starts again 64 pixels down, at the bottom of the box.
        if (this.messageHeight > 64) {
            for (int n = 0; n < this.messageLines.size(); ++n) {
                final String line = (String) this.messageLines.elementAt(n);
                g.setFont(Game.font);
                g.setColor(0xFBDBA6);
                g.drawString(line, this.listPanel[0] + this.gridCell[0] + 4,
                    this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad) + 3 + n * Game.fontHeight + this.messageScroll,
                    0);
            }
            // messageScroll changes during paint, so the scrolling speed follows how often paint
            // is called.
            --this.messageScroll;
            if (this.messageScroll < -this.messageHeight) {
                this.messageScroll = 64;
            }
        } else {
            for (int n = 0; n < this.messageLines.size(); ++n) {
                final String line = (String) this.messageLines.elementAt(n);
                g.setFont(Game.font);
                g.setColor(0xFBDBA6);
                g.drawString(line, this.listPanel[0] + this.gridCell[0] + 4,
                    this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad) + 3 + n * Game.fontHeight,
                    0);
            }
        }
        // The description box narrowed the clip; it is reset so what follows is not cut off.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        // The shop reuses the category box at bagCategory and draws the shop label in it.
        DrawUtil.drawBox(g, this.categoryBoxes[this.bagCategory][0], this.categoryBoxes[this.bagCategory][1],
            this.categoryBoxes[this.bagCategory][2], this.categoryBoxes[this.bagCategory][3]);
        TextDraw.drawCenteredText(g, "商店",
            this.categoryBoxes[this.bagCategory][0] + this.categoryBoxes[this.bagCategory][2] / 2,
            this.categoryBoxes[this.bagCategory][1] + 6, 1, 0);
        // The quantity dialog is drawn last so it covers the grid and the description.
        if (this.buyMode) {
            DrawUtil.drawShadow(g, this.buyPanel[0], this.buyPanel[1], this.buyPanel[2], this.buyPanel[3]);
            DrawUtil.drawInset(g, this.buyNameBox[0], this.buyNameBox[1], this.buyNameBox[2], this.buyNameBox[3]);
            DrawUtil.drawSlot(g, this.buyConfirmBox[0], this.buyConfirmBox[1], this.buyConfirmBox[2], this.buyConfirmBox[3]);
            g.setFont(Game.font);
            g.setColor(0xFFFFFF);
            // The prompt is the buy character followed by the item name, centred in the confirm
            // box like the skill names in the status view.
            g.drawString("买" + this.selectedItem.name,
                this.buyConfirmBox[0] + (this.buyConfirmBox[2] - Game.font.stringWidth("买" + this.selectedItem.name)) / 2,
                this.buyConfirmBox[1] + (this.buyConfirmBox[3] - Game.fontHeight) / 2, 0);
            DrawUtil.drawStrip(g, this.buyCountBox[0], this.buyCountBox[1], this.buyCountBox[2], this.buyCountBox[3]);
            // Two 13 by 9 pieces cut from x 19 of the coin image sit on either side of the count
            // strip; the right one uses transform 1.
            DrawUtil.drawRegion(g, this.coinIcon, 19, 0, 13, 9, 0,
                this.buyCountBox[0] - 8 - 13, this.buyCountBox[1], 0);
            DrawUtil.drawRegion(g, this.coinIcon, 19, 0, 13, 9, 1,
                this.buyCountBox[0] + this.buyCountBox[2] + 8, this.buyCountBox[1], 0);
            // The count is drawn as buyCount/99 and centred at 5 pixels per character. Example:
            // "3/99" has 4 characters, so it starts (50 - 20)/2 = 15 pixels into the strip.
            DrawUtil.drawValue(g, this.buyCountBox[0] + (this.buyCountBox[2] - (this.buyCount + "/99").toCharArray().length * 5) / 2, this.buyCountBox[1] + 1, this.buyCount, 99);
            DrawUtil.drawStrip(g, this.buyCostBox[0], this.buyCostBox[1],
                this.buyCostBox[2], this.buyCostBox[3]);
            DrawUtil.drawRegion(g, this.coinIcon, 0, 0, 19, 15,
                this.buyCostBox[0] - 9 - 19, this.buyCostBox[1] - 2, 0);
            // The cost is centred at 7 pixels per digit. Example: 90 starts (64 - 14)/2 = 25
            // pixels into the strip.
            DrawUtil.drawNumber(g, this.buyCostBox[0] + (this.buyCostBox[2] - String.valueOf(this.buyCost).toCharArray().length * 7) / 2, this.buyCostBox[1] + 2, this.buyCost, -1);
            // Corner arrows at the bottom corners of the dialog, cut the same way drawCorners cuts
            // them.
            DrawUtil.drawRegion(g, this.arrowIcons, 0, 0, 10, 11,
                this.buyPanel[0] + 5, this.buyPanel[1] + this.buyPanel[3] - 13, 0);
            DrawUtil.drawRegion(g, this.arrowIcons, 10, 0, 10, 11,
                this.buyPanel[0] + this.buyPanel[2] - 10 - 5, this.buyPanel[1] + this.buyPanel[3] - 13, 0);
        }
        this.drawCorners(g, 2);
    }

    /**
     * Draws the four group tabs, six row cells and the titles of the current group, then draws the
     * current tab again to show where focus is.
     */
    private void paintAchievements(Graphics g) {
        DrawUtil.drawBorder(g, this.outerPanel[0], this.outerPanel[1], this.outerPanel[2], this.outerPanel[3]);
        TextDraw.drawTitle(g, this.mainMenuNames[this.mainCursor], this.titlePos[0], this.titlePos[1], 0, 0);
        for (int n = 0; n < this.achievementGroupNames.length; ++n) {
            // Each tab name is centred 6 pixels left of the box's middle. The current tab is drawn
            // again below without that shift.
            DrawUtil.drawBox(g, this.categoryBoxes[n][0], this.categoryBoxes[n][1], this.categoryBoxes[n][2], this.categoryBoxes[n][3]);
            TextDraw.drawCenteredText(g, this.achievementGroupNames[n],
                this.categoryBoxes[n][0] + this.categoryBoxes[n][2] / 2 - 6,
                this.categoryBoxes[n][1] + 6, 1, 0);
        }
        DrawUtil.drawInset(g, this.listPanel[0], this.listPanel[1], this.listPanel[2], this.listPanel[3]);
        for (int n = 0; n < this.achievementRows; ++n) {
            // Row n sits at y 18 + 11 + 28n, so row 2 is at 85.
            DrawUtil.drawCell(g, this.listPanel[0] + this.achievementRowBox[0],
                this.listPanel[1] + this.achievementRowBox[1] + n * (this.achievementRowBox[3] + this.achievementRowPad),
                this.achievementRowBox[2], this.achievementRowBox[3]);
            // All achievementRows rows are drawn, but only rows within the current group's title count
            // get text. The colors are red for the cursor row, white for earned and cyan for not
            // yet earned; the cursor color also shows while the tab list is focused.
            if (n < this.achievementTitles[this.achievementGroup].length) {
                if (this.achievementIndex == n) {
                    g.setColor(0xFF0000);
                } else if (Game.achievements[this.achievementGroup][n]) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0x00FFFF);
                }
                g.setFont(Game.font);
                // The text's top edge is fontHeight + 2 above the cell's bottom, and it starts 10
                // pixels into the cell.
                g.drawString(this.achievementTitles[this.achievementGroup][n],
                    this.listPanel[0] + this.achievementRowBox[0] + 10,
                    this.listPanel[1] + this.achievementRowBox[1] + n * (this.achievementRowBox[3] + this.achievementRowPad) + this.achievementRowBox[3] - Game.fontHeight - 2,
                    0);
            }
        }
        // The current tab is drawn over the plain one: as active while the tabs have focus, and as
        // a plain box once the list has it.
        if (this.achievementListOpen == 0) {
            DrawUtil.drawTabActive(g, this.categoryBoxes[this.achievementGroup][0], this.categoryBoxes[this.achievementGroup][1],
                this.categoryBoxes[this.achievementGroup][2], this.categoryBoxes[this.achievementGroup][3]);
        } else { //未选中
            DrawUtil.drawBox(g, this.categoryBoxes[this.achievementGroup][0], this.categoryBoxes[this.achievementGroup][1],
                this.categoryBoxes[this.achievementGroup][2], this.categoryBoxes[this.achievementGroup][3]);
        }
        TextDraw.drawCenteredText(g, this.achievementGroupNames[this.achievementGroup],
            this.categoryBoxes[this.achievementGroup][0] + this.categoryBoxes[this.achievementGroup][2] / 2,
            this.categoryBoxes[this.achievementGroup][1] + 6, 1, 0);
        this.drawCorners(g, 2);
    }

    /**
     * Draws the location tabs, a header, five row cells and the titles of the current location's
     * missions, coloured by their progress.
     */
    private void paintMissions(Graphics g) {
        DrawUtil.drawBorder(g, this.outerPanel[0], this.outerPanel[1], this.outerPanel[2], this.outerPanel[3]);
        TextDraw.drawTitle(g, this.mainMenuNames[this.mainCursor], this.titlePos[0], this.titlePos[1], 0, 0);
        for (int n = 0; n < this.locationNames.length; ++n) {
            DrawUtil.drawBox(g, this.categoryBoxes[n][0], this.categoryBoxes[n][1], this.categoryBoxes[n][2], this.categoryBoxes[n][3]);
            TextDraw.drawCenteredText(g, this.locationNames[n],
                this.categoryBoxes[n][0] + this.categoryBoxes[n][2] / 2 - 6,
                this.categoryBoxes[n][1] + 6, 1, 0);
        }
        DrawUtil.drawInset(g, this.listPanel[0], this.listPanel[1], this.listPanel[2], this.listPanel[3]);
        DrawUtil.drawSlot(g, this.listPanel[0] + this.headerBox[0], this.listPanel[1] + this.headerBox[1], this.headerBox[2], this.headerBox[3]);
        TextDraw.drawLabel(g, this.missionHeader,
            this.listPanel[0] + this.headerBox[0] + this.headerBox[2] / 2,
            this.listPanel[1] + this.headerBox[1] + 8, 1, 0);
        for (int n = 0; n < this.missionRows; ++n) {
            // Row n sits at y 18 + 37 + 28n, below the header box.
            DrawUtil.drawCell(g, this.listPanel[0] + this.missionBox[0],
                this.listPanel[1] + this.missionBox[1] + n * (this.missionBox[3] + this.rowPad),
                this.missionBox[2], this.missionBox[3]);
            if (n < this.locationMissions[this.locationIndex].length) {
                // The cursor row is drawn red only while the list has focus and only for a started
                // mission. Otherwise progress 0 leaves the row blank, progress 1 is drawn cyan and
                // any other value blue.
                if (this.missionListOpen == 1 && this.locationSlot == n
                    && Game.missions[this.locationMissions[this.locationIndex][n]].progress != 0) {
                    g.setColor(0xFF0000);
                    g.drawString(Game.missions[this.locationMissions[this.locationIndex][n]].title,
                        this.listPanel[0] + this.missionBox[0] + 10,
                        this.listPanel[1] + this.missionBox[1] + n * (this.missionBox[3] + this.rowPad) + this.missionBox[3] - Game.fontHeight - 2,
                        0);
                } else if (Game.missions[this.locationMissions[this.locationIndex][n]].progress == 0) {
                    g.setColor(0xFFFFFF);
                } else if (Game.missions[this.locationMissions[this.locationIndex][n]].progress == 1) {
                    g.setColor(0x00FFFF);
                    g.setFont(Game.font);
                    g.drawString(Game.missions[this.locationMissions[this.locationIndex][n]].title,
                        this.listPanel[0] + this.missionBox[0] + 10,
                        this.listPanel[1] + this.missionBox[1] + n * (this.missionBox[3] + this.rowPad) + this.missionBox[3] - Game.fontHeight - 2,
                        0);
                } else {
                    g.setColor(0x0000FF);
                    g.setFont(Game.font);
                    g.drawString(Game.missions[this.locationMissions[this.locationIndex][n]].title,
                        this.listPanel[0] + this.missionBox[0] + 10,
                        this.listPanel[1] + this.missionBox[1] + n * (this.missionBox[3] + this.rowPad) + this.missionBox[3] - Game.fontHeight - 2,
                        0);
                }
            }
        }
        // The tab focus is marked the same way as in the achievement view.
        if (this.missionListOpen == 0) {
            DrawUtil.drawTabActive(g, this.categoryBoxes[this.locationIndex][0], this.categoryBoxes[this.locationIndex][1],
                this.categoryBoxes[this.locationIndex][2], this.categoryBoxes[this.locationIndex][3]);
        } else {
            DrawUtil.drawBox(g, this.categoryBoxes[this.locationIndex][0], this.categoryBoxes[this.locationIndex][1],
                this.categoryBoxes[this.locationIndex][2], this.categoryBoxes[this.locationIndex][3]);
        }
        TextDraw.drawCenteredText(g, this.locationNames[this.locationIndex],
            this.categoryBoxes[this.locationIndex][0] + this.categoryBoxes[this.locationIndex][2] / 2,
            this.categoryBoxes[this.locationIndex][1] + 6, 1, 0);
        this.drawCorners(g, 2);
    }

    /**
     * Draws the bag: the category tabs, the 4 by 5 grid with an icon and a count per entry, the
     * page number and gold, the description box below the cursor row and, on top, whichever popup
     * is open.
     */
    private void paintInventory(Graphics g) {
        DrawUtil.drawBorder(g, this.outerPanel[0], this.outerPanel[1], this.outerPanel[2], this.outerPanel[3]);
        TextDraw.drawTitle(g, this.mainMenuNames[this.mainCursor], this.titlePos[0], this.titlePos[1], 0, 0);
        for (int n = 0; n < this.bagCategoryNames.length; ++n) {
            DrawUtil.drawBox(g, this.categoryBoxes[n][0], this.categoryBoxes[n][1], this.categoryBoxes[n][2], this.categoryBoxes[n][3]);
            TextDraw.drawCenteredText(g, this.bagCategoryNames[n],
                this.categoryBoxes[n][0] + this.categoryBoxes[n][2] / 2 - 6,
                this.categoryBoxes[n][1] + 6, 1, 0);
        }
        DrawUtil.drawInset(g, this.listPanel[0], this.listPanel[1], this.listPanel[2], this.listPanel[3]);
        DrawUtil.drawFrame(g, this.listPanel[0] + 14, this.listPanel[1] + 7, this.listPanel[2] - 28, this.listPanel[3] - 35);
        DrawUtil.drawSlot(g, this.listPanel[0] + this.listSubPanel[0], this.listPanel[1] + this.listSubPanel[1],
            this.listSubPanel[2], this.listSubPanel[3]);
        for (int n = 0; n < 4; ++n) {
            for (int j = 0; j < 5; ++j) {
                DrawUtil.drawCell(g, this.listPanel[0] + this.gridCell[0] + n * (this.gridCell[2] + this.gridPad),
                    this.listPanel[1] + this.gridCell[1] + j * (this.gridCell[3] + this.gridPad),
                    this.gridCell[2], this.gridCell[3]);
            }
        }
        if (this.itemList.size() > 0) {
            for (int n = this.pageIndex * 20; n < this.pageIndex * 20 + 20 && n < this.itemList.size(); ++n) {
                final ListEntry entry = (ListEntry) this.itemList.elementAt(n);
                final int col = (n - this.pageIndex * 20) % 4;
                final int row = (n - this.pageIndex * 20) / 4;
                DrawUtil.drawRegion(g, this.itemIcons, (entry.item.icon - 1) * 23, 0, 23, 23, 0,
                    this.listPanel[0] + this.gridCell[0] + col * (this.gridCell[2] + this.gridPad),
                    this.listPanel[1] + this.gridCell[1] + row * (this.gridCell[3] + this.gridPad), 0);
                // The count is right-aligned to the cell's right edge at 5 pixels per digit. In
                // column 0 that edge is x 154, so a 2-digit count starts at 144.
                DrawUtil.drawValue(g, this.listPanel[0] + this.gridCell[0] + (col + 1) * (this.gridCell[2] + this.gridPad) - String.valueOf(entry.count).toCharArray().length * 5, this.listPanel[1] + this.gridCell[1] + row * (this.gridCell[3] + this.gridPad) + this.gridBox[2] - 7, entry.count, -1);
                if (this.itemCursor == n) {
                    g.drawImage(this.pointerIcon,
                        this.listPanel[0] + this.gridCell[0] + col * (this.gridCell[2] + this.gridPad) + 12 - this.pointerIcon.getWidth(),
                        this.listPanel[1] + this.gridCell[1] + row * (this.gridCell[3] + this.gridPad) + 12, 0);
                }
            }
            DrawUtil.drawNumber(g, this.listPanel[0] + 14 + (this.listPanel[2] - 28) / 2 - 10,
                this.listPanel[1] + 7 + this.listPanel[3] - 39 - 10,
                this.pageIndex + 1, this.pageCount);
        }
        DrawUtil.drawRegion(g, this.coinIcon, 0, 0, 19, 15,
            this.listPanel[0] + this.listSubPanel[0] + this.iconOffset[0],
            this.listPanel[1] + this.listSubPanel[1] + this.iconOffset[1], 0);
        DrawUtil.drawStrip(g, this.listPanel[0] + this.listSubPanel[0] + this.goldBox[0],
            this.listPanel[1] + this.listSubPanel[1] + this.goldBox[1],
            this.goldBox[2], this.goldBox[3]);
        DrawUtil.drawNumber(g, this.listPanel[0] + this.listSubPanel[0] + this.goldBox[0] + 5,
            this.listPanel[1] + this.listSubPanel[1] + this.goldBox[1] + 2,
            CharacterStats.gold, -1);
        // The description box uses the same placement, clip and scrolling as in the shop.
        DrawUtil.drawScrollArea(g, this.listPanel[0] + this.gridCell[0],
            this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad),
            112, 64);
        g.setClip(this.listPanel[0] + this.gridCell[0],
            this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad),
            112, 64);
        if (this.messageHeight > 64) {
            for (int n = 0; n < this.messageLines.size(); ++n) {
                final String line = (String) this.messageLines.elementAt(n);
                g.setFont(Game.font);
                g.setColor(0xFBDBA6);
                g.drawString(line, this.listPanel[0] + this.gridCell[0] + 4,
                    this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad) + 3 + n * Game.fontHeight + this.messageScroll,
                    0);
            }
            --this.messageScroll;
            if (this.messageScroll < -this.messageHeight) {
                this.messageScroll = 64;
            }
        } else {
            for (int n = 0; n < this.messageLines.size(); ++n) {
                final String line = (String) this.messageLines.elementAt(n);
                g.setFont(Game.font);
                g.setColor(0xFBDBA6);
                g.drawString(line, this.listPanel[0] + this.gridCell[0] + 4,
                    this.listPanel[1] + this.gridCell[1] + ((this.itemCursor - this.pageIndex * 20) / 4 + 1) * (this.gridCell[3] + this.gridPad) + 3 + n * Game.fontHeight,
                    0);
            }
        }
        // The description box narrowed the clip; it is reset so what follows is not cut off.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        // The category tab is drawn as active only in phase 0, when it takes the arrow keys.
        if (this.bagPhase == 0) {
            DrawUtil.drawTabActive(g, this.categoryBoxes[this.bagCategory][0], this.categoryBoxes[this.bagCategory][1],
                this.categoryBoxes[this.bagCategory][2], this.categoryBoxes[this.bagCategory][3]);
        } else {
            DrawUtil.drawBox(g, this.categoryBoxes[this.bagCategory][0], this.categoryBoxes[this.bagCategory][1],
                this.categoryBoxes[this.bagCategory][2], this.categoryBoxes[this.bagCategory][3]);
        }
        TextDraw.drawCenteredText(g, this.bagCategoryNames[this.bagCategory],
            this.categoryBoxes[this.bagCategory][0] + this.categoryBoxes[this.bagCategory][2] / 2,
            this.categoryBoxes[this.bagCategory][1] + 6, 1, 0);
        if (this.heroMenuOpen) {
            // The popup is 28 pixels per row plus 28, so two heroes give 84. The 108-wide popup is
            // centred on the screen.
            final int menuHeight = this.partyCount * 28 + 17 + 11;
            final int menuX = (Game.screenWidth - 108) / 2;
            final int menuY = (Game.screenHeight - menuHeight) / 2;
            DrawUtil.drawDialogFrame(g, menuX, menuY, 108, menuHeight);
            DrawUtil.drawInset(g, menuX + 8, menuY + 9, 92, menuHeight - 18);
            // Row n names Game.characters[partyHeroes[n]], so the pointer at targetIndex marks the
            // hero that will receive the item.
            for (int n = 0; n < this.partyHeroes.length; ++n) {
                DrawUtil.drawSlot(g, menuX + 15, menuY + 17 + n * 28, 78, 24);
                TextDraw.drawText(g, Game.characters[this.partyHeroes[n]].name,
                    menuX + 15 + 39, menuY + 17 + n * 28 + 1, 1, 0);
                if (n == this.targetIndex) {
                    g.drawImage(this.pointerIcon, menuX + 15 + 18 - this.pointerIcon.getWidth(), menuY + 17 + n * 28 + 12, 0);
                }
            }
        } else if (this.menuOpen) {
            // The item popup lists the options of menuSet with the same layout, and the pointer at
            // menuCursor.
            final int menuHeight = this.menuOptions[this.menuSet].length * 28 + 17 + 11;
            final int menuX = (Game.screenWidth - 108) / 2;
            final int menuY = (Game.screenHeight - menuHeight) / 2;
            DrawUtil.drawDialogFrame(g, menuX, menuY, 108, menuHeight);
            DrawUtil.drawInset(g, menuX + 8, menuY + 9, 92, menuHeight - 18);
            for (int n = 0; n < this.menuOptions[this.menuSet].length; ++n) {
                DrawUtil.drawSlot(g, menuX + 15, menuY + 17 + n * 28, 78, 24);
                TextDraw.drawLabel(g, this.menuOptions[this.menuSet][n],
                    menuX + 15 + 39, menuY + 17 + n * 28 + 6, 1, 0);
                if (n == this.menuCursor) {
                    g.drawImage(this.pointerIcon, menuX + 15 + 18 - this.pointerIcon.getWidth(), menuY + 17 + n * 28 + 12, 0);
                }
            }
        }
        // Both corner arrows show in phase 0; inside the grid only the right one does.
        if (this.bagPhase == 0) {
            this.drawCorners(g, 0);
        }
        this.drawCorners(g, 1);
    }

    /**
     * Draws the equipment view: the hero animation, the five slot icons with the slot pointer, the
     * hero name between arrows, five stat rows with a change marker, and either the slot
     * description or the candidate grid with its description.
     */
    private void paintEquip(Graphics g) {
        DrawUtil.drawBorder(g, this.outerPanel[0], this.outerPanel[1], this.outerPanel[2], this.outerPanel[3]);
        TextDraw.drawTitle(g, this.mainMenuNames[this.mainCursor], this.titlePos[0], this.titlePos[1], 0, 0);
        DrawUtil.drawBox(g, this.heroPanel[0], this.heroPanel[1], this.heroPanel[2], this.heroPanel[3]);
        // The animation's action is set with the same arguments before each draw.
        this.heroAnimation.setAction(14, -1);
        this.heroAnimation.draw(g, this.heroPanel[0] + this.heroPanel[2] / 2,
            this.heroPanel[1] + this.heroPanel[3] - 25);
        for (int n = 0; n < this.slotRects.length; ++n) {
            DrawUtil.drawCell(g, this.slotRects[n][0], this.slotRects[n][1], this.slotRects[n][2], this.slotRects[n][3]);
            // An empty slot shows only its cell frame.
            if (Game.equipmentGrid[this.equipHero][n] != null) {
                DrawUtil.drawRegion(g, this.itemIcons, (Game.equipmentGrid[this.equipHero][n].icon - 1) * 23, 0, 23, 23, 0,
                    this.slotRects[n][0], this.slotRects[n][1], 0);
            }
        }
        g.drawImage(this.pointerIcon,
            this.slotRects[this.equipSlot][0] + 12 - this.pointerIcon.getWidth(),
            this.slotRects[this.equipSlot][1] + 12, 0);
        DrawUtil.drawSlot(g, this.equipNamePanel[0], this.equipNamePanel[1],
            this.equipNamePanel[2], this.equipNamePanel[3]);
        // The hero name is centred in the name panel, with a small arrow on each side.
        TextDraw.drawText(g, Game.characters[this.equipHero].name,
            this.equipNamePanel[0] + this.equipNamePanel[2] / 2,
            this.equipNamePanel[1] + 1, 1, 0);
        DrawUtil.drawRegion(g, this.smallArrow, 0, 0, this.smallArrow.getWidth(),
            this.smallArrow.getHeight(), 2,
            this.equipNamePanel[0] + 13 - 2 - this.smallArrow.getWidth(),
            this.equipNamePanel[1] + 3, 0);
        DrawUtil.drawRegion(g, this.smallArrow, 0, 0, this.smallArrow.getWidth(),
            this.smallArrow.getHeight(), 0,
            this.equipNamePanel[0] + this.equipNamePanel[2] - 13 + 2,
            this.equipNamePanel[1] + 3, 0);
        DrawUtil.drawInset(g, this.equipStatPanel[0], this.equipStatPanel[1], this.equipStatPanel[2], this.equipStatPanel[3]);
        for (int n = 0; n < this.equipStatNames.length; ++n) {
            DrawUtil.drawStrip(g, this.statRowBox[0],
                this.statRowBox[1] + n * (this.statRowBox[3] + this.rowGap),
                this.statRowBox[2], this.statRowBox[3]);
            TextDraw.drawLabel(g, this.equipStatNames[n],
                this.statRowBox[0] - 31,
                this.statRowBox[1] + n * (this.statRowBox[3] + this.rowGap), 0, 0);
            final int px = this.statRowBox[0];
            final int py = this.statRowBox[1] + n * (this.statRowBox[3] + this.rowGap);
            int value = 0;
            // statDeltas is cleared and refilled inside the row loop, so it is rebuilt five times
            // per paint with the same result each time.
            for (int m = 0; m < this.statDeltas.length; ++m) {
                this.statDeltas[m] = 0;
            }
            // With both items present, the deltas show what equipping the candidate would change:
            // candidate attack 12 over equipped 8 gives 4 with the rise marker. With only one item
            // present, that item's own values are shown. The second row's delta is always 0.
            if (this.equippedItem != null) {
                if (this.pendingItem != null) {
                    this.statDeltas[0] = this.pendingItem.attack - this.equippedItem.attack;
                    this.statDeltas[1] = 0;
                    this.statDeltas[2] = this.pendingItem.defense - this.equippedItem.defense;
                    this.statDeltas[3] = this.pendingItem.speed - this.equippedItem.speed;
                    this.statDeltas[4] = this.pendingItem.luck - this.equippedItem.luck;
                } else {
                    this.statDeltas[0] = this.equippedItem.attack;
                    this.statDeltas[1] = 0;
                    this.statDeltas[2] = this.equippedItem.defense;
                    this.statDeltas[3] = this.equippedItem.speed;
                    this.statDeltas[4] = this.equippedItem.luck;
                }
            } else if (this.pendingItem != null) {
                this.statDeltas[0] = this.pendingItem.attack;
                this.statDeltas[1] = 0;
                this.statDeltas[2] = this.pendingItem.defense;
                this.statDeltas[3] = this.pendingItem.speed;
                this.statDeltas[4] = this.pendingItem.luck;
            }
            if (n == 0) {
                // Each row's current total comes from getStat with the code used for that row.
                value = Game.characters[this.equipHero].getStat(3);
            } else if (n == 1) {
                value = Game.characters[this.equipHero].getStat(8);
            } else if (n == 2) {
                value = Game.characters[this.equipHero].getStat(4);
            } else if (n == 3) {
                value = Game.characters[this.equipHero].getStat(5);
            } else if (n == 4) {
                value = Game.characters[this.equipHero].getStat(6);
            }
            DrawUtil.drawValue(g, px + 25 - String.valueOf(value).toCharArray().length * 5, py + 4, value, -1);
            // The size of the delta is drawn at px+40 and its sign by the marker at px+26. A rise
            // uses the piece at x 0 of the marker image, a fall the piece at x 7, and 0 draws no
            // marker.
            DrawUtil.drawValue(g, px + 40, py + 4, Math.abs(this.statDeltas[n]), -1);
            if (this.statDeltas[n] > 0) {
                ImageUtil.drawRegion(g, this.upDownIcon, 0, 0, 7, 9,
                    px + 26, py + 4, 0);
            } else if (this.statDeltas[n] < 0) {
                ImageUtil.drawRegion(g, this.upDownIcon, 7, 0, 7, 9,
                    px + 26, py + 4, 0);
            }
        }
        DrawUtil.drawInset(g, this.equipInfoPanel[0], this.equipInfoPanel[1],
            this.equipInfoPanel[2], this.equipInfoPanel[3]);
        // Inside the candidate grid the clip is reset first. Then the 21 cells, the pointer, the
        // icons with counts, the page number and the description box are drawn.
        if (this.inventoryOpen) {
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            // Seven columns by three rows, 25 pixels apart.
            for (int n = 0; n < 7; ++n) {
                for (int j = 0; j < 3; ++j) {
                    DrawUtil.drawCell(g, this.gridBox[0] + n * (this.gridBox[2] + this.gridGap),
                        this.gridBox[1] + j * (this.gridBox[3] + this.gridGap),
                        this.gridBox[2], this.gridBox[3]);
                }
            }
            // The pointer cell is the cursor's position within its page: offset 9 on page 0 is
            // column 2, row 1.
            final int col = (this.itemOffset - this.pageIndex * 21) % 7;
            final int row = (this.itemOffset - this.pageIndex * 21) / 7;
            g.drawImage(this.pointerIcon,
                this.gridBox[0] + col * (this.gridBox[2] + this.gridGap) + 12 - this.pointerIcon.getWidth(),
                this.gridBox[1] + row * (this.gridBox[3] + this.gridGap) + 12, 0);
            if (this.itemList.size() > 0) {
                for (int n = this.pageIndex * 21; n < this.pageIndex * 21 + 21 && n < this.itemList.size(); ++n) {
                    final ListEntry entry = (ListEntry) this.itemList.elementAt(n);
                    final int entryCol = (n - this.pageIndex * 21) % 7;
                    final int entryRow = (n - this.pageIndex * 21) / 7;
                    DrawUtil.drawRegion(g, this.itemIcons, (entry.item.icon - 1) * 23, 0, 23, 23, 0,
                        this.gridBox[0] + entryCol * (this.gridBox[2] + this.gridGap),
                        this.gridBox[1] + entryRow * (this.gridBox[3] + this.gridGap), 0);
                    // The count is right-aligned to the cell's right edge at 5 pixels per digit,
                    // as in the bag.
                    DrawUtil.drawValue(g, this.gridBox[0] + entryCol * (this.gridBox[2] + this.gridGap) + this.gridBox[2] - String.valueOf(entry.count).toCharArray().length * 5, this.gridBox[1] + entryRow * (this.gridBox[3] + this.gridGap) + this.gridBox[2] - 7, entry.count, -1);
                }
                DrawUtil.drawNumber(g, this.equipInfoPanel[0] + 14 + (this.equipInfoPanel[2] - 28) / 2 - 10,
                    this.equipInfoPanel[1] + 7 + this.equipInfoPanel[3] - 23,
                    this.pageIndex + 1, this.pageCount);
                // The description box sits 64 pixels above the cursor's row and is messageHeight
                // tall; this box does not scroll. For row 0 it starts at y 136 - 64 = 72.
                DrawUtil.drawScrollArea(g, this.gridBox[0],
                    this.gridBox[1] + (this.itemOffset - this.pageIndex * 21) / 7 * (this.gridBox[3] + this.gridGap) - 64,
                    112, this.messageHeight);
                for (int n = 0; n < this.messageLines.size(); ++n) {
                    final String line = (String) this.messageLines.elementAt(n);
                    g.setFont(Game.font);
                    g.setColor(0xFBDBA6);
                    g.drawString(line, this.gridBox[0] + 4,
                        this.gridBox[1] + (this.itemOffset - this.pageIndex * 21) / 7 * (this.gridBox[3] + this.gridGap) - 64 + 3 + n * Game.fontHeight,
                        0);
                }
            }
        } else {
            // Outside the grid the description is drawn in the info panel, one line per
            // fontHeight, and the left corner arrow is shown.
            for (int n = 0; n < this.messageLines.size(); ++n) {
                final String line = (String) this.messageLines.elementAt(n);
                g.setFont(Game.font);
                g.setColor(0xFBDBA6);
                g.drawString(line, this.equipInfoPanel[0] + 4, this.equipInfoPanel[1] + 6 + n * Game.fontHeight, 0);
            }
            this.drawCorners(g, 0);
        }
        // The action popup is drawn last so it covers the grid.
        if (this.actionMenuOpen) {
            this.paintActionMenu(g);
        }
        // The right corner arrow is drawn in every mode of this view.
        this.drawCorners(g, 1);
    }

    private void paintActionMenu(Graphics g) {
        // The same layout as the bag popups: 28 pixels per option plus 28, so three options give
        // 112, centred on the screen.
        final int menuHeight = this.actionOptions[this.actionSet].length * 28 + 17 + 11;
        final int menuX = (Game.screenWidth - 108) / 2;
        final int menuY = (Game.screenHeight - menuHeight) / 2;
        DrawUtil.drawDialogFrame(g, menuX, menuY, 108, menuHeight);
        DrawUtil.drawInset(g, menuX + 8, menuY + 9, 92, menuHeight - 18);
        for (int n = 0; n < this.actionOptions[this.actionSet].length; ++n) {
            DrawUtil.drawSlot(g, menuX + 15, menuY + 17 + n * 28, 78, 24);
            TextDraw.drawLabel(g, this.actionOptions[this.actionSet][n],
                menuX + 15 + 39, menuY + 17 + n * 28 + 6, 1, 0);
            if (n == this.menuCursor) {
                g.drawImage(this.pointerIcon, menuX + 15 + 18 - this.pointerIcon.getWidth(), menuY + 17 + n * 28 + 12, 0);
            }
        }
    }

    /**
     * Draws arrows at the bottom corners of outerPanel: side 0 draws the left piece, 1 the right
     * piece, 2 both, and any other value draws nothing.
     */
    private void drawCorners(final Graphics g, final int side) {
        if (side == 2) { //左右
            ImageUtil.drawRegion(g, this.arrowIcons, 0, 0, 10, 11,
                this.outerPanel[0] + 5, this.outerPanel[1] + this.outerPanel[3] - 13, 0);
            ImageUtil.drawRegion(g, this.arrowIcons, 10, 0, 10, 11,
                this.outerPanel[0] + this.outerPanel[2] - 10 - 5, this.outerPanel[1] + this.outerPanel[3] - 13, 0);
        } else if (side == 0) { // 左
            ImageUtil.drawRegion(g, this.arrowIcons, 0, 0, 10, 11,
                this.outerPanel[0] + 5, this.outerPanel[1] + this.outerPanel[3] - 13, 0);
        } else if (side == 1) { // 右
            ImageUtil.drawRegion(g, this.arrowIcons, 10, 0, 10, 11,
                this.outerPanel[0] + this.outerPanel[2] - 10 - 5, this.outerPanel[1] + this.outerPanel[3] - 13, 0);
        }
    }

    /**
     * Paints a selectable panel as layered filled bands, tiles the background image inside an
     * inset clip, then draws the border image at the left edge and again, with transform 2, at the
     * right edge.
     */
    private void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x482204);
        // Four filled bands, each shorter than the one before, form the panel's edges; each is
        // inset 2 pixels on both sides.
        g.fillRect(x + 2, y, w - 4, h);
        g.setColor(0xD68802);
        g.fillRect(x + 2, y, w - 4, h - 3);
        g.setColor(0xFFE503);
        g.fillRect(x + 2, y + 1, w - 4, h - 3 - 2);
        g.setColor(0xD68802);
        g.fillRect(x + 2, y + 1 + 1, w - 4, h - 3 - 2 - 2);
        // The clip keeps the tiles inside the inset. w/18+1 columns and h/17+1 rows always cover
        // it: w 79 gives 5 columns of 18, or 90 pixels, over a 69-pixel clip.
        g.setClip(x + 5, y + 3, w - 10, h - 9);
        for (int n = 0; n < w / 18 + 1; ++n) {
            for (int j = 0; j < h / 17 + 1; ++j) {
                g.drawImage(this.panelTile, x + 5 + n * 18, y + 3 + j * 17, 0);
            }
        }
        // The clip goes back to the full screen before the borders are drawn, so they are not cut
        // off.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        ImageUtil.drawRegion(g, this.panelBorder, 0, 0, this.panelBorder.getWidth(), this.panelBorder.getHeight(), 0, x, y, 0);
        ImageUtil.drawRegion(g, this.panelBorder, 0, 0, this.panelBorder.getWidth(), this.panelBorder.getHeight(), 2, x + w - this.panelBorder.getWidth(), y, 0);
    }

    /**
     * Loads every image used by the paint methods; paint must not run before this.
     */
    @Override
    public final void onShow() {
        this.panelTile = ImageUtil.loadImage("/uikuangdi.png");
        this.panelBorder = ImageUtil.loadImage("/uikuangbian.png");
        this.arrowIcons = ImageUtil.loadImage("/zuoyou.png");
        ImageUtil.loadImage("/huabian.png");
        this.coinIcon = ImageUtil.loadImage("/qianicon.png");
        this.upDownIcon = ImageUtil.loadImage("/updown.png");
        this.itemIcons = DrawUtil.loadImage("/icon0.png");
        this.pointerIcon = DrawUtil.loadImage("/zhitou.png");
        this.heroPortraits = DrawUtil.loadImage("/zhong.png");
        this.smallArrow = DrawUtil.loadImage("/xiaojiantou.png");
    }

    // 按宽度折行，'|' 表示强制换行
    private void showMessage(String text, int width) {
        this.messageLines.removeAllElements();
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < text.length(); ++n) {
            if (Game.font.stringWidth(sb.toString()) > width - 25 || text.charAt(n) == '|') {
                this.messageLines.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (text.charAt(n) != '|') {
                    sb.append(text.charAt(n));
                }
            } else {
                sb.append(text.charAt(n));
            }
        }
        // The last partial line is always added, so empty text gives one empty line and text
        // ending in '|' ends with an empty line.
        this.messageLines.addElement(sb.toString());
        this.messageScroll = 0;
        // Height is the larger of 64 and lines times fontHeight plus 6. Every new text starts
        // scrolling again from 0.
        this.messageHeight = 64;
        if (this.messageLines.size() * Game.fontHeight + 6 > this.messageHeight) {
            this.messageHeight = this.messageLines.size() * Game.fontHeight + 6;
        }
    }

    /**
     * Drops the image references; onShow has to run again before the next paint.
     */
    @Override
    public final void release() {
        this.panelTile = null;
        this.panelBorder = null;
        this.arrowIcons = null;
        this.coinIcon = null;
        this.upDownIcon = null;
        this.itemIcons = null;
        this.pointerIcon = null;
        this.heroPortraits = null;
        this.smallArrow = null;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onEvent(Event event) {
    }

    @Override
    public final void loadState(DataInputStream stream) {
    }

    /**
     * Turns a touch in the current view into an injected key through Game.pressKey, testing only
     * the rectangles that fit what the view is showing. A touch outside every tested rectangle
     * does nothing.
     */
    @Override
    public final void onPointer(int x, int y) {
        switch (this.state) {
            case 0: {
                // The main list tests only its second rectangle.
                if (ImageUtil.inRect(new Point(x, y), this.mainHitAreas[1])) {
                    Game.pressKey(-7);
                }
                break;
            }
            case 1: {
                if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                    Game.pressKey(-7);
                }
                break;
            }
            case 2: {
                // While the candidate grid is open only the second rectangle is tested, and no
                // rectangle is tested while the action popup is showing.
                if (this.inventoryOpen) {
                    if (!this.actionMenuOpen) {
                        if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                            Game.pressKey(-7);
                        }
                    }
                } else {
                    if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[0])) {
                        Game.pressKey(-6);
                    }
                    if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                        Game.pressKey(-7);
                    }
                }
                break;
            }
            case 3: {
                if (this.bagPhase == 0) {
                    if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                        Game.pressKey(-7);
                    }
                } else if (this.bagPhase == 1) {
                    // While the item popup is open, touches are ignored; the hero picker and the
                    // plain grid test only the second rectangle.
                    if (this.heroMenuOpen) {
                        if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                            Game.pressKey(-7);
                        }
                    } else if (!this.menuOpen && ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                        Game.pressKey(-7);
                    }
                }
                break;
            }
            case 4: {
                // The mission and achievement views test both rectangles in either focus phase.
                if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[0])) {
                    Game.pressKey(-6);
                }
                if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                    Game.pressKey(-7);
                }
                break;
            }
            case 5: {
                if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[0])) {
                    Game.pressKey(-6);
                }
                if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                    Game.pressKey(-7);
                }
                break;
            }
            case 6: {
                // An empty shop ignores every touch, as updateShop ignores every key. The quantity
                // dialog uses its own two rectangles.
                if (this.shopItems.size() > 0) {
                    if (this.buyMode) {
                        if (ImageUtil.inRect(new Point(x, y), this.shopHitAreas[0])) {
                            Game.pressKey(-6);
                        }
                        if (ImageUtil.inRect(new Point(x, y), this.shopHitAreas[1])) {
                            Game.pressKey(-7);
                        }
                    } else {
                        if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[0])) {
                            Game.pressKey(-6);
                        }
                        if (ImageUtil.inRect(new Point(x, y), this.subHitAreas[1])) {
                            Game.pressKey(-7);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public MenuScreen() {
    }

    /**
     * Writes one entry to the shared debug log, then clears the log.
     */
    public static void runTest() {
        Game2.instance.debugLog.log("test");
        Game2.instance.debugLog.clear();
    }

    /**
     * Calls reset on each listed mission. An id outside Game.missions throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void resetMissions(int[] ids) {
        for (int n = 0; n < ids.length; ++n) {
            Game.missions[ids[n]].reset();
        }
    }

    /**
     * Only level 1 changes anything: every weapon's tier becomes 5 and every armor's tier 1.
     */
    public static void setDifficulty(int level) {
        if (level == 1) {
            for (int n = 0; n < Game.weapons.length; ++n) {
                Game.weapons[n].tier = 5;
            }

            for (int n = 0; n < Game.armors.length; ++n) {
                Game.armors[n].tier = 1;
            }
        }
    }

    /**
     * Reads the debug.property resource as key=value lines. When debugOn is true, opens the named
     * map at the given start position and applies the item and mission settings.
     */
    public static void loadDebugConfig() {
        DataInputStream in = null;
        boolean debugOn = false;
        boolean itemFlag = false; // 是道具是1
        String debugType = null; // 地图还是录像
        String mapName = ""; // 地图名称
        int bornX = 0;
        int bornY = 0;
        int[] missionIdsDebug = null;
        try {
            in = ImageUtil.openStream("/debug.property");
            // The whole resource is read in one call sized by available(), and the stream is
            // closed before parsing begins.
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            // Lines are split on CR LF pairs and each line on '='; pair[0] is the key and pair[1]
            // the value.
            String[] lines = ImageUtil.split(new String(data), "\r\n");
            for (int i = 0; i < lines.length; i++) {
                String[] pair = ImageUtil.split(lines[i], "=");
                // A debugOn line that is not "true" stops parsing at once, so later keys are never
                // read. Of the keys read before it, only a nowmission line has already taken
                // effect.
                if (pair[0].equals("debugOn")) {
                    debugOn = pair[1].equals("true");
                    if (!debugOn) {
                        break;
                    }
                } else if (pair[0].equals("mapName")) {
                    mapName = pair[1];
                } else if (pair[0].equals("movieName")) {
                    // 录像名不使用
                } else if (pair[0].equals("debugType")) {
                    debugType = pair[1];
                } else if (pair[0].equals("bornX")) {
                    // A value that is not an integer throws NumberFormatException, which the
                    // IOException handler below does not catch.
                    bornX = Integer.parseInt(pair[1]);
                } else if (pair[0].equals("bornY")) {
                    bornY = Integer.parseInt(pair[1]);
                } else if (pair[0].equals("mode")) {
                    // 只检查格式，数值不使用
                    Integer.parseInt(pair[1]);
                } else if (pair[0].equals("item")) {
                    itemFlag = !pair[1].equals("0");
                } else if (pair[0].equals("mission")) {
                    // A space-separated list of mission ids to reset: "3 5" gives {3, 5}.
                    String[] val = ImageUtil.split(pair[1], " ");
                    Vector ids = new Vector();
                    for (int j = 0; j < val.length; j++) {
                        ids.addElement(new Integer(Integer.parseInt(val[j])));
                    }

                    // The ids go into a Vector first because their number is not known ahead of
                    // time, then into an int array of exactly that length.
                    missionIdsDebug = new int[ids.size()];
                    for (int j = 0; j < ids.size(); j++) {
                        missionIdsDebug[j] = ((Integer) ids.elementAt(j)).intValue();
                    }
                } else if (pair[0].equals("nowmission")) {
                    int missionIndex = Integer.parseInt(pair[1]);
                    // Takes effect during parsing, even if debug mode ends up off.
                    Game.missions[missionIndex].progress = 1;
                }
            }
        } catch (IOException e) {
            // An IOException while opening or reading turns debug mode off.
            debugOn = false;
        }
        if (debugOn) {
            // The current screen releases its resources before the map opens.
            Game2.instance.currentScreen.release();
            Dialog.open(Game2.instance, mapName, bornX, bornY);
            // A debugType of "map" needs nothing more; "trailer" also writes to the debug log.
            if (debugType.equals("map")) {
                // 地图模式无需额外处理
            } else if (debugType.equals("trailer")) {
                runTest();
            }
            // Any item value other than "0" selects difficulty 1.
            setDifficulty((itemFlag ? 1 : 0));
            if (missionIdsDebug != null) {
                resetMissions(missionIdsDebug);
            }
            // Mission 7's progress is set to 1 on every debug start, after the listed resets.
            Game.missions[7].progress = 1;
        }
    }
}
