/*
 * Draws a system menu as a frame over the current scene, with five entries: save, load, sound
 * setting, help and quit. state 0 shows the entry list and state 1 shows the view chosen by
 * menuIndex; update and paint both switch on that same pair. update reads Game's key flags and
 * ends with Game2.flush, while onPointer turns taps into soft-key presses fed into those flags.
 * onShow must run before paint, since it loads the images that release drops and splits the help
 * text into pages.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen
  implements Screen
{
  private Game2 host;
  /**
   * The order matches menuIndex 0 to 4: save game, load game, game settings, game help, exit game.
   */
  private String[] menuLabels = { "保存游戏", "读取游戏", "游戏设置", "游戏帮助", "退出游戏" };
  private int menuIndex;
  /**
   * 0 while the entry list is shown, 1 inside the selected entry's view.
   */
  private int state = 0;

  private Image arrowImage;
  private Image pointerImage;

  /**
   * Static, so shared by all instances; each onShow rebuilds it.
   */
  private static String[] helpLines;
  private static int textIndent = 25;
  private static int padding = 10;
  private int helpPage;
  private static int helpPageCount;
  /**
   * Set when confirming a save on an occupied slot; while true, update and onPointer handle only
   * the yes/no prompt.
   */
  private boolean confirmOverwrite = false;

  /**
   * The drawing rectangles here are {x, y, width, height}.
   */
  private int[] dialogRect = { 62, 0, 200, 240 };

  private int[] titlePos = { 204, -21 };

  private int[] panelRect = { 86, 18, 152, 198 };

  private int[] titleRect = { 92, 26, 138, 26 };

  private int[][] menuRects = { { 94, 44, 136, 24 }, { 94, 74, 136, 24 }, { 94, 104, 136, 24 }, { 94, 134, 136, 24 }, { 94, 164, 136, 24 } };

  private int[][] slotRects = { { 94, 55, 132, 37 }, { 94, 105, 132, 37 }, { 94, 155, 132, 37 } };
  /**
   * Selected save/load slot, 0 to 2; it is kept between visits to either view.
   */
  private int slotIndex;
  private int[][] navRects = { { 25, 274, 72, 299 }, { 172, 275, 218, 298 } };

  private int[][] saveButtonRects = { { 22, 179, 57, 206 }, { 182, 176, 218, 205 } };
  private int[][] cancelRects = { { 76, 179, 102, 205 }, { 136, 181, 163, 206 } };

  public MainMenuScreen(Game2 host)
  {
    this.host = host;
  }

  public final void release()
  {
    this.arrowImage = null; this.pointerImage = null;
  }

  public final void onShow()
  {
    ImageUtil.loadImage("/huabian.png");
    this.arrowImage = ImageUtil.loadImage("/zuoyou.png");
    this.pointerImage = DrawUtil.loadImage("/zhitou.png");
    this.menuIndex = 0;
    String[] paragraphs = ImageUtil.split("操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：确定", "|");
    Vector lines = new Vector();
    // wrap each help paragraph to the width of the help panel
    for (int i = 0; i < paragraphs.length; i++)
    {
      // Wrap width is the panel width minus textIndent on both sides, matching the left indent
      // draw uses; 152 - 50 = 102 pixels.
      String[] wrapped = ImageUtil.wrapText(Game.font, paragraphs[i], this.panelRect[2] - (textIndent << 1));
      for (int j = 0; j < wrapped.length; j++)
        lines.addElement(wrapped[j]);
    }
    String[] allLines = new String[lines.size()];
    lines.copyInto(allLines);
    // Rows per help page leave room for top and bottom padding plus the heading row; it must match
    // the same formula in paint, or paging and drawing disagree. With lineHeight 20: (198 - 20 -
    // 20) / 20 = 7 rows.
    int linesPerPage = (this.panelRect[3] - (padding << 1) - Game.lineHeight) / Game.lineHeight;
    // Ceiling division: with 7 rows per page, 10 lines give 1 + 1 = 2 pages, and 14 lines give
    // exactly 2.
    helpPageCount = allLines.length / linesPerPage + (allLines.length % linesPerPage == 0 ? 0 : 1);
    helpLines = allLines;

    // Always reopens on the entry list; menuIndex was reset above, but slotIndex is not.
    this.state = 0;
  }

  public final void onHide()
  {
  }

  public final void loadState(DataInputStream in)
  {
  }

  public final void update()
  {
    if (this.state == 0)
    {
      // Adding 5 before the modulo keeps the index non-negative, so up from entry 0 wraps to 4.
      if (Game.isUp())
        this.menuIndex = ((this.menuIndex + 5 - 1) % 5);
      if (Game.isDown())
        this.menuIndex = ((this.menuIndex + 1) % 5);

      // Either confirm key opens the entry, and helpPage restarts at 0 so help always opens on its
      // first page.
      if ((Game.isConfirm()) || (Game.isAltConfirm()))
      {
        this.state = 1;
        this.helpPage = 0;
      }
      // Cancel on the entry list leaves this screen for screen 2.
      if (Game.isCancel())
        Game2.instance.switchScreen(2, -1);
    }
    else switch (this.menuIndex)
      {
      case 0:
        // In the prompt, confirming saves into slotIndex and clears the flag, while cancel only
        // drops the flag and stays on the slot list.
        if (this.confirmOverwrite)
        {
          if ((Game.isConfirm()) || (Game.isAltConfirm()))
          {
            Dialog.saveGame(this.host, this.slotIndex);
            this.confirmOverwrite = false;
          }
          if (Game.isCancel())
            this.confirmOverwrite = false;
        }
        else
        {
          if (Game.isUp())
            this.slotIndex = ((this.slotIndex + 3 - 1) % 3);
          if (Game.isDown())
            this.slotIndex = ((this.slotIndex + 1) % 3);
          // An occupied slot asks before overwriting; an empty one saves at once.
          if ((Game.isConfirm()) || (Game.isAltConfirm()))
            if (Game.saveSlotUsed[this.slotIndex])
              this.confirmOverwrite = true;
            else
              Dialog.saveGame(this.host, this.slotIndex);
          if (Game.isCancel())
          {
            this.state = 0;

            Game2.clearInput();
          }
        }break;
      case 1:
        if (Game.isUp())
          this.slotIndex = ((this.slotIndex + 3 - 1) % 3);
        if (Game.isDown())
          this.slotIndex = ((this.slotIndex + 1) % 3);
        // Only used slots can be loaded; an empty one shows a "no save" message.
        if ((Game.isConfirm()) || (Game.isAltConfirm()))
          if (Game.saveSlotUsed[this.slotIndex])
            Dialog.loadGame(this.host, this.slotIndex);
          else
            Dialog.show("没有存档", true);
        if (Game.isCancel())
        {
          this.state = 0;

          Game2.clearInput();
        }
        break;
      case 2:
        // The assignment flips Game.soundOn and tests its new value: turning it on starts music,
        // and turning it off stops it.
        if ((Game.isConfirm()) || (Game.isAltConfirm()))
          if (Game.soundOn = !Game.soundOn)
            this.host.playMusic();
          else
            Game2.stopMusic();
        if (Game.isCancel())
        {
          this.state = 0;

          Game2.clearInput();
        }
        break;
      case 3:
        // Page moves are clamped to the range 0 through helpPageCount - 1, with no wrap-around.
        if ((Game.isUp()) || (Game.isLeft()))
        {
          if (this.helpPage > 0) {
            this.helpPage -= 1;
          }
        }
        else if ((Game.isDown()) || (Game.isRight()))
        {
          if (this.helpPage < helpPageCount - 1)
          {
            this.helpPage += 1;
          }
        }
        // Only the alt confirm key or cancel leaves help; the plain confirm key does nothing here.
        if (Game.isAltConfirm())
        {
          this.state = 0;

          Game2.clearInput();
        }
        if (Game.isCancel())
        {
          this.state = 0;

          Game2.clearInput();
        }
        break;
      case 4:
        // Only the alt confirm key quits: it releases the scene, sets MainMenu.state to 2 and
        // switches to screen 1.
        if (Game.isAltConfirm())
        {
          this.host.scene.release();
          MainMenu.state = 2;

          this.host.switchScreen(1, -1);
        }
        if (Game.isCancel())
        {
          this.state = 0;

          Game2.clearInput();
        }
        break;
      case 5:
      }
    // Runs after every branch.
    Game2.flush();
  }

  public final void paint(Graphics graphics)
  {
    // The scene is painted first so the menu frame overlays it.
    this.host.scene.paint(graphics);
    DrawUtil.drawFrame(graphics, this.dialogRect[0], this.dialogRect[1], this.dialogRect[2], this.dialogRect[3]);
    TextDraw.drawTitle(graphics, "系统", this.titlePos[0], this.titlePos[1], 0, 0);

    DrawUtil.drawPanel(graphics, this.panelRect[0], this.panelRect[1], this.panelRect[2], this.panelRect[3]);
    if (this.state == 0)
    {
      for (int i = 0; i < this.menuRects.length; i++)
      {
        DrawUtil.drawBar(graphics, this.menuRects[i][0], this.menuRects[i][1], this.menuRects[i][2], this.menuRects[i][3]);

        // Each label is centred horizontally in its bar (anchor 17 is HCENTER | TOP), and the
        // pointer image marks the selected one.
        TextDraw.drawText(graphics, this.menuLabels[i], this.menuRects[i][0] + (this.menuRects[i][2] >> 1), this.menuRects[i][1] + 6, 1, 0);

        if (this.menuIndex == i)
          graphics.drawImage(this.pointerImage, this.menuRects[i][0] + 20, this.menuRects[i][1] + 10, 0);
      }
    }
    else switch (this.menuIndex)
      {
      case 0:
        TextDraw.drawText(graphics, "保存游戏", this.titleRect[0] + (this.titleRect[2] >> 1), this.titleRect[1] + 4, 1, 0);
        for (int i = 0; i < this.slotRects.length; i++)
        {
          DrawUtil.drawSlot(graphics, this.slotRects[i][0], this.slotRects[i][1], this.slotRects[i][2], this.slotRects[i][3]);
          // The selected slot is yellow (0xFFFF00) and the others are cyan (0x00FFFF).
          if (i == this.slotIndex)
            graphics.setColor(16776960);
          else
            graphics.setColor(65535);
          graphics.drawString(Game.saveSlotNames[i], this.slotRects[i][0] + (this.slotRects[i][2] >> 1), this.slotRects[i][1] + 6, 17);
        }
        if (this.confirmOverwrite)
        {
          // Shift binds looser than subtraction, so this is (screenHeight - 6 * lineHeight) / 2,
          // centring a box six lines high; x likewise centres the 200-pixel width.
          int y = (Game.screenHeight - Game.lineHeight * 6 >> 1);
          int x = (Game.screenWidth - 200 >> 1);
          int h = Game.lineHeight * 6;
          DrawUtil.drawBox(graphics, x, y, 200, h);

          graphics.setColor(16776960);
          y += (Game.lineHeight << 1);

          graphics.drawString("是否覆盖存档", Game.screenWidth >> 1, y, 17);
          // Undoing the earlier two-line shift puts both labels half a line above the box's bottom
          // edge. Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so yes sits 10 px in from
          // the left and no sits 10 px in from the right.
          graphics.drawString("是", x + 10, y - (Game.lineHeight << 1) + h - (Game.lineHeight >> 1), 36);
          graphics.drawString("否", x + 200 - 10, y - (Game.lineHeight << 1) + h - (Game.lineHeight >> 1), 40);
        }
        break;
      case 1:
        TextDraw.drawText(graphics, "读取游戏", this.titleRect[0] + (this.titleRect[2] >> 1), this.titleRect[1] + 4, 1, 0);
        for (int i = 0; i < this.slotRects.length; i++)
        {
          DrawUtil.drawSlot(graphics, this.slotRects[i][0], this.slotRects[i][1], this.slotRects[i][2], this.slotRects[i][3]);
          if (i == this.slotIndex)
            graphics.setColor(16776960);
          else
            graphics.setColor(65535);
          graphics.drawString(Game.saveSlotNames[i], this.slotRects[i][0] + (this.slotRects[i][2] >> 1), this.slotRects[i][1] + 6, 17);
        }
        break;
      case 2:
        DrawUtil.drawBar(graphics, this.titleRect[0], this.titleRect[1], this.titleRect[2], this.titleRect[3]);
        graphics.setColor(65535);
        graphics.drawString("按5切换", this.titleRect[0] + (this.titleRect[2] >> 1), this.titleRect[1] + 3, 17);

        // The sound state reuses the middle slot rectangle.
        DrawUtil.drawSlot(graphics, this.slotRects[1][0], this.slotRects[1][1], this.slotRects[1][2], this.slotRects[1][3]);
        graphics.setColor(16776960);
        graphics.drawString(Game.soundOn ? "声音开启" : "声音关闭", this.slotRects[1][0] + (this.slotRects[1][2] >> 1), this.slotRects[1][1] + 8, 17);
        break;
      case 3:
      {
        graphics.setFont(Game.font);
        graphics.setColor(-16649993);
        graphics.drawString("帮助", this.panelRect[0] + (this.panelRect[2] >> 1), this.panelRect[1] + padding, 17);

        // This uses the same rows-per-page formula as onShow; lines from helpPage*linesPerPage up
        // to, but not including, (helpPage+1)*linesPerPage are drawn, one row below the heading.
        int linesPerPage = (this.panelRect[3] - (padding << 1) - Game.lineHeight) / Game.lineHeight;
        int first = this.helpPage * linesPerPage;
        int last = (this.helpPage + 1) * linesPerPage;
        for (int line = first; (line < helpLines.length) && (line < last); line++)
        {
          graphics.drawString(helpLines[line], this.panelRect[0] + textIndent, this.panelRect[1] + padding + (line - this.helpPage * linesPerPage + 1) * Game.lineHeight, 20);
        }

        break;
      }
      case 4:
      {
        int y = (Game.screenHeight - Game.lineHeight * 6 >> 1);
        // The box is sized to the question text plus 10 px, unlike the fixed 200-pixel save
        // prompt.
        int w = Game.font.stringWidth("返回主菜单?") + 10;
        int x = (Game.screenWidth - w >> 1);
        int h = Game.lineHeight * 6;
        DrawUtil.drawBox(graphics, x, y, w, h);

        graphics.setColor(16776960);
        y += (Game.lineHeight << 1);

        graphics.drawString("返回主菜单?", Game.screenWidth >> 1, y, 17);
        graphics.drawString("是", x + 10, y - (Game.lineHeight << 1) + h - (Game.lineHeight >> 1), 36);
        graphics.drawString("否", x + w - 10, y - (Game.lineHeight << 1) + h - (Game.lineHeight >> 1), 40);
        break;
      }
      case 5:
      }
    // Two 10 x 11 cells of the arrow image, the first at source x 0 and the second at x 10, go in
    // the frame's bottom-left and bottom-right corners, 13 px above its bottom edge.
    ImageUtil.drawRegion(graphics, this.arrowImage, 0, 0, 10, 11, this.dialogRect[0] + 5, this.dialogRect[1] + this.dialogRect[3] - 13, 0);

    ImageUtil.drawRegion(graphics, this.arrowImage, 10, 0, 10, 11, this.dialogRect[0] + this.dialogRect[2] - 10 - 5, this.dialogRect[1] + this.dialogRect[3] - 13, 0);
  }

  public final void onEvent(Event event)
  {
  }

  public final void onPointer(int x, int y)
  {
    // taps on the soft-key areas are forwarded as left (-6) / right (-7) soft key presses
    if (this.state == 0)
    {
      if (ImageUtil.inRect(new Point(x, y), this.navRects[0]))
        Game.pressKey(-6);
      if (ImageUtil.inRect(new Point(x, y), this.navRects[1])) {
        Game.pressKey(-7);
        return;
      }
      return;
    }

    switch (this.menuIndex)
    {
    case 0:
      // While the overwrite prompt is up, taps are checked against the prompt's button rectangles
      // instead of navRects.
      if (this.confirmOverwrite)
      {
        if (ImageUtil.inRect(new Point(x, y), this.saveButtonRects[0]))
          Game.pressKey(-6);
        if (ImageUtil.inRect(new Point(x, y), this.saveButtonRects[1])) {
          Game.pressKey(-7);
          return;
        }

      }
      else
      {
        if (ImageUtil.inRect(new Point(x, y), this.navRects[0]))
          Game.pressKey(-6);
        if (ImageUtil.inRect(new Point(x, y), this.navRects[1])) {
          Game.pressKey(-7);
          return;
        }

      }

      break;
    case 1:
      if (ImageUtil.inRect(new Point(x, y), this.navRects[0]))
        Game.pressKey(-6);
      if (ImageUtil.inRect(new Point(x, y), this.navRects[1])) {
        Game.pressKey(-7);
        return;
      }

      break;
    case 2:
    case 3:
      if (ImageUtil.inRect(new Point(x, y), this.navRects[0]))
        Game.pressKey(-6);
      if (ImageUtil.inRect(new Point(x, y), this.navRects[1])) {
        Game.pressKey(-7);
        return;
      }

      break;
    case 4:
      // The quit prompt uses its own button rectangles.
      if (ImageUtil.inRect(new Point(x, y), this.cancelRects[0]))
        Game.pressKey(-6);
      if (ImageUtil.inRect(new Point(x, y), this.cancelRects[1]))
        Game.pressKey(-7);
      break;
    }
  }
}
