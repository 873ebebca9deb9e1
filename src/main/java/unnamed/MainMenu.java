/*
 * Runs the game's front end as a state machine held in the static state field. The states are a
 * sound prompt (0), a logo animation (15), a seven-entry menu carousel (2–8), and sub-screens for
 * save slots, sound, help, about, quit and the closing link screens. update reads keys through
 * Game, changes state and always ends with Game2.flush(); paint draws the current state, and
 * onPointer turns touches into key codes passed to Game.pressKey. Several animations advance
 * inside paint rather than update: the snow, the about-text scroll and the one-frame pointer
 * nudge. So their speed follows paint calls.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Screen
{
	/**
	 * Base vertical speed given to re-randomized flakes; each flake gets this value minus 0 or 1,
	 * so -2 or -3 with the initial value.
	 */
	private int scrollSpeed = -2;
	/**
	 * Vertical offset of the about text, relative to panelRect's top; it starts at 16 + 20 = 36
	 * and is restored to that value when the about screen is left.
	 */
	private int scrollY = panelRect[1] + 20;
	private int scrollStep = 2;
	
	/**
	 * Current screen: 0 sound prompt, 15 logo animation, 2–8 menu entries, 9 save slots, 10 sound,
	 * 11 help, 12 about, 13 quit prompt, 14 and 16 end screens, 17 and 18 link screens.
	 */
	public static int state;

	private Image bgImage;
	private Animation background;
	/**
	 * Counts updates spent in state 0; paint shows the sound prompt image only once it exceeds 20.
	 */
	private int timer = 0;
	private Image arrowImage;
	
	private Image snowBigImage; // d_02.png
	private Image snowSmallImage; // d_01.png
	/**
	 * Set to 48 in onShow; every flake array is allocated with this length, so they share one
	 * index per flake.
	 */
	private int flakeCount;
	private boolean[] flakeIsLarge;
	private int[] flakeX;
	private int[] flakeY;
	private int[] flakeSpeedY;
	private int[] flakeSpeedX;
	/**
	 * Cycles 0–18 during drawBackground; flake speeds are re-randomized whenever it returns to 0.
	 */
	private int frameCounter;
	
	private int animIndex = 0; // 动画帧索引
	private Image[] logoImages = new Image[8];
	/**
	 * Read as x, y, width and height of the logo area, offset from the top-left of bgImage.
	 */
	private int[] logoBounds = {12, 89, 148, 96};
	
	/**
	 * One row per frame of the logo animation, stepped by animIndex, so the animation lasts as
	 * many updates as there are rows (53). Each row holds three (y offset, image index) pairs for
	 * the left, middle and right logo slots. An index of -1 hides that slot in that frame.
	 */
	private int[][] logoFrames = {
		{0,2,0,0,0,1}, // 0
		{0,2,0,0,0,1}, // 1
		{0,2,0,0,0,1}, // 2
		{0,2,0,0,0,1}, // 3
		{0,2,0,0,0,1}, // 4
		{0,2,0,0,0,1}, // 5
		{0,2,0,0,0,1}, // 6
		{0,2,0,0,0,1}, // 7
		{0,2,0,0,0,1}, // 8
		{11,2,11,0,11,1}, // 9
		{0,-1,0,-1,0,-1}, // 10
		{0,-1,0,5,0,-1}, // 11
		{0,-1,0,-1,0,-1}, // 12
		{0,-1,0,5,-2,6}, // 13
		{-2,6,0,-1,-2,7}, // 14
		{-2,7,0,5,-2,6}, // 15
		{-2,6,0,-1,-2,7}, // 16
		{0,-1,0,5,0,-1}, // 17
		{0,-1,0,-1,0,-1}, // 18
		{0,-1,0,5,-2,6}, // 19
		{-2,6,0,-1,-2,7}, // 20
		{-2,7,0,5,-2,6}, // 21
		{-2,6,0,-1,-2,7}, // 22
		{0,-1,0,5,0,-1}, // 23
		{0,-1,0,-1,0,-1}, // 24
		{0,-1,0,5,-2,6}, // 25
		{-2,6,0,-1,-2,7}, // 26
		{-2,7,0,5,-2,6}, // 27
		{-2,6,0,-1,-2,7}, // 28
		{0,-1,11,2,0,5}, // 29
		{0,5,4,2,0,-1}, // 30
		{0,-1,-4,2,0,5}, // 31
		{11,3,0,2,0,-1}, // 32
		{-4,3,0,2,0,5}, // 33
		{0,4,0,2,11,3}, // 34
		{0,3,0,2,0,4}, // 35
		{0,3,0,2,0,4}, // 36
		{0,3,0,2,0,4}, // 37
		{0,3,0,2,0,4}, // 38
		{0,3,0,2,0,4}, // 39
		{0,3,0,2,0,4}, // 40
		{0,3,0,2,0,4}, // 41
		{0,3,0,2,0,4}, // 42
		{0,3,0,2,0,4}, // 43
		{0,3,0,2,0,4}, // 44
		{0,3,0,2,0,4}, // 45
		{0,3,0,2,0,4}, // 46
		{0,3,0,2,0,4}, // 47
		{0,3,0,2,0,4}, // 48
		{0,3,0,2,0,4}, // 49
		{0,3,0,2,0,4}, // 50
		{0,3,0,2,0,4}, // 51
		{0,3,0,2,0,4}, // 52
	};
	
	/**
	 * Selected save slot in state 9, kept in 0–2 by modulo arithmetic.
	 */
	private int menuIndex;
	private int normalColor = -16366485;
	private int highlightColor = -4590;
	private int[] dialogRect = {30, 0, 260, 240};
	private int[] titleOffset = {178, -33};
	/**
	 * Static because the static text loaders also use its width and height to wrap and page the
	 * help and about text.
	 */
	private static int[] panelRect = {56, 16, 212, 198};
	private int[] systemButtonRect = {92, 24, 138, 26};
	/**
	 * Three slot boxes for the save list; the middle one also holds the sound toggle in state 10.
	 */
	private int[][] menuRects = {{94, 53, 132, 37}, {94, 103, 132, 37}, {94, 153, 132, 37}};
	/**
	 * Only the y value (215) is read, as the row of the two menu pointers.
	 */
	private int[] arrowRowRect = {110, 215, 88, 14};
	private Image menuWords; // menuwords
	private Image pointerImage; // zhizhen1.png
	private Image selectImage; // select
	/**
	 * Set to -5 or 5 by update when the menu moves; drawBackground shifts one pointer by it for a
	 * single frame and then zeroes it.
	 */
	private int slideOffset;
	private Game2 game;
	
	/**
	 * Static, and rebuilt by every constructor call; paint in states 11 and 12 reads them
	 * directly.
	 */
	private static String[] helpLines;
	private static String[] aboutLines;
	private static int textIndent = 25;
	private static int padding = 10;
	private int helpPage;
	/**
	 * Number of help pages, computed by loadHelpLines as a side effect; state 11 clamps helpPage
	 * to 0..helpPageCount-1.
	 */
	private static int helpPageCount;
	private Image gameLogo;
	private Image logo2;
	private Image soundAsk;
	/**
	 * Records whether the sound prompt was accepted, so the end of the logo animation knows
	 * whether to restart the music or keep it stopped.
	 */
	private boolean musicChosen;
	/**
	 * Touch rectangles per state, tested by onPointer with ImageUtil.inRect; titleButtons is
	 * shared by states 0, 14, 16, 17 and 18.
	 */
	private int[][] titleButtons = {{0, 301, 30, 320}, {200, 295, 238, 320}};
	private int[][] menuButtons = {{40, 295, 77, 314}, {80, 292, 169, 314}, {172, 293, 212, 314}};
	private int[][] subButtons = {{25, 274, 72, 299}, {172, 275, 218, 298}};
	private int[][] quitButtons = {{76, 179, 102, 205}, {136, 181, 163, 206}};
	private Image lastImage;

	public MainMenu(Game2 g)
	{	
		this.game = g;
		// Both loaders read Game.font and Game.fontHeight, so those must be set before a MainMenu
		// is built.
		helpLines = loadHelpLines();
		aboutLines = loadAboutLines();
	}

	private static String[] loadHelpLines()
	{
		// Each '|'-separated piece starts its own group of wrapped lines.
		String[] paragraphs = ImageUtil.split("操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5键：确定", "|");
		Vector lines = new Vector();
		for(int i = 0; i < paragraphs.length; i++)
		{
			// Wrap width is the panel width minus an indent on both sides: 212 - 2*25 = 162
			// pixels.
			String[] wrapped = ImageUtil.wrapText(Game.font, paragraphs[i], panelRect[2] - (textIndent << 1));
			for(int j = 0; j < wrapped.length; j++)
			lines.addElement(wrapped[j]);
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);

		// Lines per page: panel height minus top and bottom padding, minus one line for the title.
		// With fontHeight 16 that is (198 - 20 - 16) / 16 = 10.
		int maxLines = (panelRect[3] - (padding << 1) - Game.fontHeight) / Game.fontHeight;
		// Ceiling division: 23 lines at 10 per page give 2 + 1 = 3 pages, while 20 lines give
		// exactly 2.
		helpPageCount = result.length / maxLines + (result.length % maxLines == 0 ? 0 : 1);

		return result;
	}

	private static String[] loadAboutLines()
	{
		String[] paragraphs = ImageUtil.split("游戏版本：|V1.0|服务提供商：|示例工作室|客服电话：|000-12345678|客服EMAIL：|support@studio.example|示例工作室是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。", "|");
		Vector lines = new Vector();
		for(int i = 0; i < paragraphs.length; i++)
		{
			String[] wrapped = ImageUtil.wrapText(Game.font, paragraphs[i], panelRect[2] - (textIndent << 1));
			for(int j = 0; j < wrapped.length; j++)
			lines.addElement(wrapped[j]);
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final void onShow()
	{
		// Must run before any state that calls drawBackground, which uses this animation, the snow
		// images and the flake arrays.
		this.background = new Animation(this.background, "/jyw240");
		this.snowBigImage = ImageUtil.loadImage("/d_02.png");
		this.snowSmallImage = ImageUtil.loadImage("/d_01.png");
		this.flakeCount = 48;
		this.flakeX = new int[flakeCount];
		this.flakeY = new int[flakeCount];
		this.flakeSpeedY = new int[flakeCount];
		this.flakeSpeedX = new int[flakeCount];
		this.flakeIsLarge = new boolean[flakeCount];
		for (int i = 0; i < flakeX.length; i++)
		{
			this.flakeX[i] = ImageUtil.nextRandom() % Game.screenWidth;
			// Adding screenHeight shifts each start row down by one screen height.
			this.flakeY[i] = ImageUtil.nextRandom() % Game.screenHeight + Game.screenHeight;
			this.flakeSpeedY[i] = 1 + ImageUtil.nextRandom() % 2;
			// The ternary always yields -1 or 1, so horizontal drift is one pixel per frame either
			// way.
			this.flakeSpeedX[i] = (1 + ImageUtil.nextRandom() % 2) * ImageUtil.nextRandom() % 2 == 0 ? -1 : 1;
			// A flake uses the big image when the random value is a multiple of 4.
			this.flakeIsLarge[i] = ImageUtil.random.nextInt() % 4 == 0;
		}
		ImageUtil.loadImage("/huabian.png");
		this.arrowImage = ImageUtil.loadImage("/zuoyou.png");
		this.menuWords = ImageUtil.loadImage("/menuwords");
		this.pointerImage = ImageUtil.loadImage("/zhizhen1.png");
		this.selectImage = ImageUtil.loadImage("/select");
	}

	/**
	 * Called on every paint in state 15, but each image is loaded only while its slot is still
	 * null, so it loads once. Each of the first six images has its own try, so one failure leaves
	 * only that slot null and it is retried on the next call.
	 */
	private void loadLogoImages()
	{
		for(int j = 0; j < 6; j++)
		{
			try
			{
				if(this.logoImages[j] == null) {
					this.logoImages[j] = Image.createImage("/logo" + j + ".png");
				}
			}
			catch(IOException e)
			{
			}
		}
		
		// These three loads share one try: if bg.png fails, logo51 and logo52 are not attempted in
		// that call, and all three are tried again on the next paint.
		try
		{
			if(this.bgImage == null)
				this.bgImage = Image.createImage("/bg.png");
			if(this.logoImages[6] == null)
				this.logoImages[6] = Image.createImage("/logo51.png");
			if(this.logoImages[7] == null)
				this.logoImages[7] = Image.createImage("/logo52.png");
		}
		catch(IOException e)
		{
		}
	}

	public final void update()
	{
		switch (state) {
			case 0:
				// The prompt image appears after 20 updates, but the keys below are read from the
				// first update.
				timer++;
					if (Game.isConfirm() || Game.isAltConfirm())
					{
						// Dropping the prompt images lets them be collected; paint would reload
						// them only if state returned to 0.
						gameLogo = null;
						logo2 = null;
						soundAsk = null;
						timer = 0;
						game.playMusic();
						musicChosen = true;
						state = 15;
					}
					else if (Game.isCancel())
					{
						gameLogo = null;
						logo2 = null;
						soundAsk = null;
						timer = 0;
						Game2.stopMusic();
						musicChosen = false;
						state = 15;
					}
			break;
			case 15:
				// Advanced once per update, so paint in state 15 always indexes a valid row:
				// reaching the table length resets it and leaves state 15 in the same update.
				animIndex++;
	            if (animIndex >= logoFrames.length) {
	            	// The logo images are not needed after the animation, so they are dropped;
	            	// loadLogoImages is not called outside state 15.
	            	logoImages = null;
	            	bgImage = null;
	                animIndex = 0;
	                // The music is stopped first in both branches, so a chosen sound restarts from
	                // a clean state.
	                if (musicChosen) {
	                	Game2.stopMusic();
	                	game.playMusic();
					} else {
						Game2.stopMusic();
					}
	                state = 2;
	            }
			break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// The seven menu entries form a ring: moving back from 2 wraps to 8, and moving
				// forward from 8 wraps to 2.
				if (Game.isUp() || Game.isLeft()) {
					state--;
					if (state < 2) {
						state = 8;
					}
					slideOffset = -5;
				} else if (Game.isRight() || Game.isDown()) {
					state++;
					if (state > 8) {
						state = 2;
					}
					slideOffset = 5;
				} else if (Game.isConfirm() || Game.isAltConfirm()) {
					switch (state) {
						case 2:
							// Menu resources are freed before the scene loads and starts.
							this.release();
							Game.resetState();
							this.game.scene.load();
							this.game.scene.start();
							break;
						case 3:
							state = 9;
							break;
						case 4:
							state = 17;
							break;
						case 5:
							state = 10;
							break;
						case 6:
							state = 11;
							break;
						case 7:
							state = 12;
							break;
						case 8:
							state = 13;
							break;
					}
				}
			break;
			case 9:
				if (Game.isUp() || Game.isLeft()) {
					// Adding 2 modulo 3 steps back one slot with wrap-around: 0 becomes 2, and 2
					// becomes 1.
					this.menuIndex = ((this.menuIndex + 2) % 3);
				} else if (Game.isRight() || Game.isDown()) {
					this.menuIndex = ((this.menuIndex + 1) % 3);
				} else if (Game.isConfirm() || Game.isAltConfirm()) {
					// Only a used slot is loaded, after releasing the menu resources; an empty
					// slot just opens a message dialog and stays in state 9.
					if (Game.saveSlotUsed[this.menuIndex]) {
						this.release();
						Dialog.loadGame(this.game, this.menuIndex);
					} else {
						Dialog.show("无记录", false);
					}
				} else if (Game.isCancel()) {
					state = 3;
					Game2.clearInput();
				}
			break;
			case 10:
				if (Game.isConfirm()) {
					// Confirm toggles the stored setting and starts or stops the music to match
					// it.
					Game.soundOn = (!Game.soundOn);
					if (Game.soundOn) {
						this.game.playMusic();
					} else Game2.stopMusic();
				} else if (Game.isCancel()) {
					state = 5;
				} 
			break;
			case 11:
				if (Game.isUp() || Game.isLeft()) {
					// Page changes are clamped, so the first and last pages do not wrap.
					if (this.helpPage > 0) this.helpPage -= 1;
				} else if (Game.isDown() || Game.isRight()) {
					if (this.helpPage < helpPageCount - 1) this.helpPage += 1;
				} else if (Game.isConfirm() || Game.isCancel()) {
					// Leaving help resets the page, so the next visit starts on page one.
					this.helpPage = 0;
					state = 6;
				}
			break;
			case 12:
				if (Game.isCancel())
				{
					state = 7;
					// Restoring the scroll position and step makes the about text start from the
					// top on the next visit.
					this.scrollY = (panelRect[1] + 20);
					this.scrollStep = 2;
				}
			break;
			case 13:
				// Confirming quit goes to the link screen 18 instead of exiting directly; cancel
				// returns to the quit entry of the menu.
				if (Game.isAltConfirm()) {
				state = 18;
				} else if (Game.isCancel()) {
					state = 8;
				}
			break;
			case 14:
				if (Game.isAltConfirm()) {
					state = 2;
				} else if (Game.isCancel()) {
					Game2.instance.exit();
				}
			break;
			case 16:
				if (Game.isAltConfirm()) {
					state = 2;
				} else if (Game.isCancel()) {
					Game2.instance.exit();
				}
			break;
			case 17:
			case 18:
				if (Game.isAltConfirm()) {
					// Any exception from the platform request is ignored, so the application still
					// exits afterwards.
					try { MainLet.instance.platformRequest("http://portal.example/go/more"); } catch (Exception e)  {}
					Game2.instance.exit();
				} else if (Game.isCancel()) {
					// Screen 17, reached from menu entry 4, returns there on cancel; screen 18,
					// reached from the quit prompt, exits instead.
					if (state == 17) {
						state = 4;
					} else {
						Game2.instance.exit();
					}
				}
			break;
		}

		// Called after every state, including states with no key handling.
		Game2.flush();
	}


	public final void paint(Graphics g)
	{
		switch (state) {
			case 0:
				try
				{
					if(this.gameLogo == null)
						this.gameLogo = Image.createImage("/gameLogo.png");
					
					if(this.logo2 == null)
						this.logo2 = Image.createImage("/logo2.png");
					
					if(this.soundAsk == null)
						this.soundAsk = Image.createImage("/soundAsk.png");
				}
				catch(IOException e)
				{
				}

				g.setColor(-16777216);
				g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				// Anchor 17 is TOP|HCENTER: the logo is centered horizontally at the top, and
				// logo2 is placed 10 pixels below it.
				g.drawImage(this.gameLogo, Game.screenWidth >> 1, 0, 17);
				g.drawImage(this.logo2, Game.screenWidth >> 1, this.gameLogo.getHeight() + 10, 17);
				if (this.timer > 20) { 
					g.drawImage(this.soundAsk, 0, Game.screenHeight - this.soundAsk.getHeight(), 0);
				}
			break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				drawBackground(g);
			break;
			case 9:
				drawBackground(g);
				DrawUtil.drawFrame(g, this.dialogRect[0], this.dialogRect[1], this.dialogRect[2], this.dialogRect[3]);
				TextDraw.drawTitle(g, "系统", this.titleOffset[0], this.titleOffset[1], 0, 0);
				DrawUtil.drawPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
				DrawUtil.drawBar(g, this.systemButtonRect[0], this.systemButtonRect[1], this.systemButtonRect[2], this.systemButtonRect[3]);
				TextDraw.drawText(g, "读取游戏", this.systemButtonRect[0] + this.systemButtonRect[2] / 2, this.systemButtonRect[1] + 4, 1, 0);
				for (int i = 0; i < this.menuRects.length; i++) {
					DrawUtil.drawSlot(g, this.menuRects[i][0], this.menuRects[i][1], this.menuRects[i][2], this.menuRects[i][3]);
					if (i == this.menuIndex) {
						g.setColor(this.highlightColor);
					} else {
						g.setColor(this.normalColor);
					}
					g.drawString(Game.saveSlotNames[i], this.menuRects[i][0] + this.menuRects[i][2] / 2, this.menuRects[i][1] + 6, 17);

				}
				ImageUtil.drawRegion(g, this.arrowImage, 0, 0, 10, 11, this.dialogRect[0] + 5, this.dialogRect[1] + this.dialogRect[3] - 13, 0);
				ImageUtil.drawRegion(g, this.arrowImage, 10, 0, 10, 11, this.dialogRect[0] + this.dialogRect[2] - 10 - 5, this.dialogRect[1] + this.dialogRect[3] - 13, 0);
			
			break;
			case 10:
				drawBackground(g);
				DrawUtil.drawFrame(g, this.dialogRect[0], this.dialogRect[1], this.dialogRect[2], this.dialogRect[3]);
				TextDraw.drawTitle(g, "系统", this.titleOffset[0], this.titleOffset[1], 0, 0);
				DrawUtil.drawPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
				DrawUtil.drawBar(g, this.systemButtonRect[0], this.systemButtonRect[1], this.systemButtonRect[2], this.systemButtonRect[3]);
				g.setColor(this.normalColor);
				g.drawString("按5切换", this.systemButtonRect[0] + this.systemButtonRect[2] / 2, this.systemButtonRect[1] + 3, 17);
				DrawUtil.drawSlot(g, this.menuRects[1][0], this.menuRects[1][1], this.menuRects[1][2], this.menuRects[1][3]);
				g.setColor(16776960);
				g.drawString(Game.soundOn ? "声音开启" : "声音关闭", this.menuRects[1][0] + this.menuRects[1][2] / 2, this.menuRects[1][1] + 8, 17);
				this.drawScrollHint(g);
			break;
			case 11:
				DrawUtil.drawFrame(g, this.dialogRect[0], this.dialogRect[1], this.dialogRect[2], this.dialogRect[3]);
				TextDraw.drawTitle(g, "系统", this.titleOffset[0], this.titleOffset[1], 0, 0);
				DrawUtil.drawPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
				g.setFont(Game.font);
				g.setColor(-16649993);
				g.drawString("帮助", panelRect[0] + panelRect[2] / 2, panelRect[1] + padding, 17);
				// Same page size as in loadHelpLines; the first row is kept for the title, which
				// is why drawn rows below are offset by one line.
				int maxLines = (panelRect[3] - (padding << 1) - Game.fontHeight) / Game.fontHeight;
				// Draws rows page*maxLines up to the next page start or the end of the text. With
				// 10 lines per page, page 1 draws rows 10–19.
				for (int i = this.helpPage * maxLines; (i < helpLines.length) && (i < (this.helpPage + 1) * maxLines); i++) {
					g.drawString(helpLines[i], panelRect[0] + textIndent, panelRect[1] + padding + (i - this.helpPage * maxLines + 1) * Game.fontHeight, 20);
				}

				this.drawScrollHint(g);
			break;
			case 12:
				drawAbout(g);
			break;
			case 13:
				drawBackground(g);
				// Centers a box six lines tall: with screenHeight 320 and fontHeight 16, y = (320
				// - 96) >> 1 = 112.
				int y = Game.screenHeight - Game.fontHeight * 6 >> 1;
				int w = Game.font.stringWidth("是否退出游戏？") + 10;
				int x = Game.screenWidth - w >> 1;
				DrawUtil.drawBox(g, x, y, w, Game.fontHeight * 6);
				g.setColor(16776960);
				g.drawString("是否退出游戏？", Game.screenWidth >> 1, y + (Game.fontHeight << 1), 17);
				// Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, placing the two answers in
				// the box's lower corners, 10 pixels in and half a line up.
				g.drawString("是", x + 10, y + Game.fontHeight * 6 - (Game.fontHeight >> 1), 36);
				g.drawString("否", x + w - 10, y + Game.fontHeight * 6 - (Game.fontHeight >> 1), 40);
			break;
			case 14:
				g.setColor(-16777216);
				g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				g.setColor(-1);
				TextRenderer.drawText(g, "游戏结束！", Game.screenWidth >> 1, Game.screenHeight >> 1, 33);
				TextRenderer.drawText(g, "返回菜单", 0, Game.screenHeight, 36);
				TextRenderer.drawText(g, "退出游戏", Game.screenWidth, Game.screenHeight, 40);
			break;
			case 15:
				loadLogoImages();
			
				// Screens at least 240 wide use a divisor of 4 and pull the middle and right slots
				// left by 3 and 5 pixels. Narrower screens use 6 with no shift.
				int logoShiftX = 0;
				int logoShiftX2 = 0;
				int logoDivisor = 6;
				if (Game.screenWidth >= 240) {
					logoShiftX = 3;
					logoShiftX2 = 5;
					logoDivisor = 4;
				}
			
				g.drawImage(this.bgImage, Game.screenWidth >> 1, Game.screenHeight >> 1, 3);
			
				// Slot x positions are logoBounds x plus its width times 1, 3 or 5 over the
				// divisor. With divisor 6 that gives 36, 86 and 135 pixels from the left of
				// bgImage. The y position is the middle of the logo area plus the row's offset.
				if (this.logoFrames[this.animIndex][1] != -1) {
					g.drawImage(this.logoImages[this.logoFrames[this.animIndex][1]], // 图片ID
					Game.screenWidth / 2 - this.bgImage.getWidth() / 2 + this.logoBounds[0]
					+ this.logoBounds[2] / logoDivisor, // x 位置 
					Game.screenHeight / 2 - this.bgImage.getHeight() / 2 + this.logoBounds[1]
					+ this.logoBounds[3] / 2 + this.logoFrames[this.animIndex][0], // y 位置 
					3);
				}
				
				if (this.logoFrames[this.animIndex][3] != -1) {
					g.drawImage(this.logoImages[this.logoFrames[this.animIndex][3]], // 图片ID
					Game.screenWidth / 2 - this.bgImage.getWidth() / 2 + this.logoBounds[0]
					+ this.logoBounds[2] * 3 / logoDivisor - logoShiftX, // x 位置 
					Game.screenHeight / 2 - this.bgImage.getHeight() / 2 + this.logoBounds[1]
					+ this.logoBounds[3] / 2 + this.logoFrames[this.animIndex][2], // y 位置
					3);
				}
				
				if (this.logoFrames[this.animIndex][5] != -1) {
					g.drawImage(this.logoImages[this.logoFrames[this.animIndex][5]], // 图片ID
					Game.screenWidth / 2 - this.bgImage.getWidth() / 2 + this.logoBounds[0]
					+ this.logoBounds[2] * 5 / logoDivisor - logoShiftX2, // x 位置
					Game.screenHeight / 2 - this.bgImage.getHeight() / 2 + this.logoBounds[1]
					+ this.logoBounds[3] / 2 + this.logoFrames[this.animIndex][4], // y 位置
					3);
				}
			break;
			case 16:
				drawGameOver(g);
			break;
			case 17:
			case 18:
				g.setColor(0);
				g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				g.setFont(Game.font);
				g.setColor(16777215);
				try
				{
					if(this.lastImage == null) {
						this.lastImage = Image.createImage("/last.png");
					}
				}
				catch(IOException e)
				{
				}
				
				// The image is centered horizontally and raised 15 pixels above the top edge.
				g.drawImage(this.lastImage, (Game.screenWidth - this.lastImage.getWidth()) / 2, -15, 0);
				// Anchor 65 is BASELINE|HCENTER; the three lines sit 5, 3 and 1 font heights above
				// the screen center, plus 12 pixels.
				g.drawString("更多精彩游戏", Game.screenWidth >> 1, (Game.screenHeight >> 1) - 5 * Game.font.getHeight() + 12, 65);
				g.drawString("尽在游戏频道", Game.screenWidth >> 1, (Game.screenHeight >> 1) - 3 * Game.font.getHeight() + 12, 65);
				g.drawString("wap.channel.example", Game.screenWidth >> 1, (Game.screenHeight >> 1) - 1 * Game.font.getHeight() + 12, 65);
				if (state == 17) {
					g.drawString("确定", 1, Game.screenHeight, 36);
					g.drawString("返回", Game.screenWidth - 1, Game.screenHeight, 40);
				} else {
					g.drawString("确定", 1, Game.screenHeight, 36);
					g.drawString("退出", Game.screenWidth - 1, Game.screenHeight, 40);
				}
			break;
		}
	}
	
	private void drawBackground(Graphics g)
	{
		try {
			this.background.setAction(0, -1);
			this.background.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
			for (int i = 0; i < this.flakeX.length; i++) {
				// A flake is drawn repeatedly at the same spot, (y*4)/screenHeight times. With
				// screenHeight 320, a flake at y 100 is drawn once, and one in the top quarter is
				// not drawn.
				int count = (this.flakeY[i] << 2) / Game.screenHeight;
				for (int j = 0; j < count; j++) {
					g.drawImage(
							this.flakeIsLarge[i] ? this.snowBigImage : this.snowSmallImage,
							this.flakeX[i], this.flakeY[i], 3);
				}
			}
			// (n + 20) % 19 equals (n + 1) % 19, so the re-randomizing below runs once every 19
			// background draws.
			this.frameCounter = ((this.frameCounter + 20) % 19);
			if (this.frameCounter == 0) {
				int j = ImageUtil.nextRandom() % 10;
				int step = ImageUtil.nextRandom() % 10 + 1;
				// Only a strided subset of flakes is changed: the start index comes from
				// nextRandom() % 10 and the stride from nextRandom() % 10 + 1.
				for (int i = j; i < this.flakeX.length; i += step) {
					this.flakeSpeedY[i] = (this.scrollSpeed - ImageUtil.nextRandom() % 2);
					this.flakeSpeedX[i] = ((1 + ImageUtil.nextRandom() % 2)
							* ImageUtil.nextRandom() % 2 == 0 ? -1 : 1);
				}
			}
			for (int i = 0; i < this.flakeX.length; i++) {
				this.flakeY[i] += this.flakeSpeedY[i];
				this.flakeX[i] += this.flakeSpeedX[i];

				// A flake that moves above the top is recycled at the bottom edge with a new
				// column, a positive vertical speed and a new size. Its horizontal drift is kept.
				if (this.flakeY[i] < 0) {
					this.flakeY[i] = Game.screenHeight;
					this.flakeX[i] = (ImageUtil.nextRandom() % Game.screenWidth);
					this.flakeSpeedY[i] = (1 + ImageUtil.nextRandom() % 2);

					this.flakeIsLarge[i] = (ImageUtil.nextRandom() % 4 == 0);
				}
			}
		} catch (Exception err) {
			System.out.println("err = " + err);
			err.printStackTrace();
		}

		// The carousel overlay appears only on the menu states, although states 9, 10 and 13 also
		// draw this background.
		if ((state >= 2) && (state <= 8)) {
			g.drawImage(this.selectImage, Game.screenWidth >> 1, Game.screenHeight - 5, 33);
			// left pointer, then the mirrored right pointer; the one on the moved side is shifted once
			if (this.slideOffset != 0) {
				if (this.slideOffset > 0) {
					ImageUtil.drawRegion(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 0, Game.screenWidth / 2 - 47 - this.pointerImage.getWidth() - 5, this.arrowRowRect[1], 0);
					ImageUtil.drawRegion(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 2, Game.screenWidth / 2 + 47 + 5 + this.slideOffset, this.arrowRowRect[1], 0);
				} else {
					ImageUtil.drawRegion(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 0, Game.screenWidth / 2 - 47 - this.pointerImage.getWidth() - 5 + this.slideOffset, this.arrowRowRect[1], 0);
					ImageUtil.drawRegion(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 2, Game.screenWidth / 2 + 47 + 5, this.arrowRowRect[1], 0);
				}
				this.slideOffset = 0;
			} else {
				ImageUtil.drawRegion(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 0, Game.screenWidth / 2 - 47 - this.pointerImage.getWidth() - 5, this.arrowRowRect[1], 0);
				ImageUtil.drawRegion(g, this.pointerImage, 0, 0, this.pointerImage.getWidth(), this.pointerImage.getHeight(), 2, Game.screenWidth / 2 + 47 + 5, this.arrowRowRect[1], 0);
			}
			// The clip is a 94×21 window centered above the bottom edge. The word strip is drawn
			// 21 pixels higher per state past 2, so state 4 (offset 42) shows the third row.
			g.setClip(Game.screenWidth - 94 >> 1, Game.screenHeight - 5 - 21, 94, 21);
			g.drawImage(this.menuWords, Game.screenWidth - 94 >> 1, Game.screenHeight - 5 - 21 - 21 * (state - 2), 20 /* TOP|LEFT */);    
			// Restores the full-screen clip so later drawing is not limited to the word window.
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		}
	}

	private static void drawGameOver(Graphics g)
	{
		g.setColor(-16777216);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(-1);
		TextRenderer.drawText(g, "游戏完成！", Game.screenWidth >> 1, Game.screenHeight >> 1, 33);
		TextRenderer.drawText(g, "返回菜单", 0, Game.screenHeight, 36);
		TextRenderer.drawText(g, "退出游戏", Game.screenWidth, Game.screenHeight, 40);
	}
	
	private void drawAbout(Graphics g)
	{
		DrawUtil.drawFrame(g, this.dialogRect[0], this.dialogRect[1], this.dialogRect[2], this.dialogRect[3]);
		TextDraw.drawTitle(g, "系统", this.titleOffset[0], this.titleOffset[1], 0, 0);
		DrawUtil.drawPanel(g, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);

		g.setFont(Game.font);
		g.setColor(-16649993);
		g.drawString("关于", panelRect[0] + panelRect[2] / 2, panelRect[1] + padding, 17);

		// The text area begins below the title line, with padding above and below the title.
		int lineY = padding + panelRect[1] + padding + Game.fontHeight;

		int lineHeight = Game.fontHeight;
		// The clip hides text scrolling past the title or past the bottom of the panel; its height
		// leaves out two lines and both paddings.
		g.setClip(panelRect[0], lineY, panelRect[2], panelRect[3] - (padding << 1) - (lineHeight << 1));

		// The scroll advances once per paint, by scrollStep pixels.
		scrollY -= scrollStep;
		// When the last line has moved above the panel's top, the text restarts at panelRect[2]
		// (212) below the panel's top. With 10 lines of height 16 this happens once scrollY drops
		// below -160.
		if (scrollY < -lineHeight * aboutLines.length) {
			scrollY = panelRect[2];
		}

		int currentY = scrollY;
		for (int i = 0; i < aboutLines.length; i++) {
			g.drawString(aboutLines[i], panelRect[0] + textIndent, panelRect[1] + currentY, 20);
			currentY += lineHeight;
		}

		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		drawScrollHint(g);
	}

	private void drawScrollHint(Graphics g)
	{
		// Draws only the right-hand arrow of the arrow image (source x 10), in the dialog's
		// lower-right corner.
		ImageUtil.drawRegion(g, this.arrowImage, 10, 0, 10, 11, this.dialogRect[0] + this.dialogRect[2] - 10 - 5, this.dialogRect[1] + 
		this.dialogRect[3] - 13, 0);
	}
	
	/**
	 * Frees the menu animation, snow and menu images; onShow has to run again before the
	 * background can be drawn.
	 */
	public final void release()
	{
		if (this.background != null)
		{
			this.background.dispose();
			this.background = null;
		}
		this.snowBigImage = null;
		this.snowSmallImage = null;
		this.flakeX = null;
		this.flakeY = null;
		this.flakeSpeedY = null;
		this.flakeSpeedX = null;
		this.flakeIsLarge = null;
		this.arrowImage = null;
		this.menuWords = null;
		this.pointerImage = null;
	}

	public final void onHide() {}
	public final void loadState(DataInputStream dis) {}
	public final void onEvent(Event event) {}
	/**
	 * In every handled state, a touch inside one of the state's rectangles is turned into the key
	 * code shown, passed to Game.pressKey. This lets touches reuse the key handling in update.
	 */
	public final void onPointer(int x, int y) {
		switch (state) {
		case 0:
			if (ImageUtil.inRect(new Point(x, y), titleButtons[0])) {
				Game.pressKey(-6);
			}
			if (ImageUtil.inRect(new Point(x, y), titleButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// The three menu buttons map to three key codes: one each for moving back, confirming
			// and moving forward through the carousel.
			if (ImageUtil.inRect(new Point(x, y), menuButtons[0])) {
				Game.pressKey(-3);
			}
			if (ImageUtil.inRect(new Point(x, y), menuButtons[1])) {
				Game.pressKey(-5);
			}
			if (ImageUtil.inRect(new Point(x, y), menuButtons[2])) {
				Game.pressKey(-4);
			}
			break;
		case 9:
			if (ImageUtil.inRect(new Point(x, y), subButtons[0])) {
				Game.pressKey(-6);
			}
			if (ImageUtil.inRect(new Point(x, y), subButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 10:
			// Screens 10, 11 and 12 react only to the second sub button.
			if (ImageUtil.inRect(new Point(x, y), subButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 11:
			if (ImageUtil.inRect(new Point(x, y), subButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 12:
			if (ImageUtil.inRect(new Point(x, y), subButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 13:
			if (ImageUtil.inRect(new Point(x, y), quitButtons[0])) {
				Game.pressKey(-6);
			}
			if (ImageUtil.inRect(new Point(x, y), quitButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 14:
			if (ImageUtil.inRect(new Point(x, y), titleButtons[0])) {
				Game.pressKey(-6);
			}
			if (ImageUtil.inRect(new Point(x, y), titleButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 16:
			if (ImageUtil.inRect(new Point(x, y), titleButtons[0])) {
				Game.pressKey(-6);
			}
			if (ImageUtil.inRect(new Point(x, y), titleButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		case 17:
		case 18:
			if (ImageUtil.inRect(new Point(x, y), titleButtons[0])) {
				Game.pressKey(-6);
			}
			if (ImageUtil.inRect(new Point(x, y), titleButtons[1])) {
				Game.pressKey(-7);
			}
			break;
		}
	}
}
