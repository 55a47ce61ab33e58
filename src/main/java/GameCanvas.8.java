/*
 * Static drawing and key-handling routines for several menu screens on a Canvas: an inventory grid
 * with equipped slots and stat comparisons, gem and essence pickers, a levelled entry list, a
 * two-row scrolling text list, and a two-by-four unlockable grid. All state is in static fields
 * shared by the screens. cursorY holds the current screen number, and cursorIndex, partySkill,
 * colCursor and pageBase act as cursor and paging state for whichever screen is active. Each
 * routine first draws into rectangles from activeMenu.getCellBounds and then reads keys. The 4352
 * key only sets bit 0 of actionFlags; the next call acts on that bit by setting pendingAction and
 * switching to scene 8. Wrapped description text is cached in descLines until a key path sets it
 * back to null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
  extends Canvas
  implements Runnable, PlayerListener
{
  /**
   * Shared drawing target used by every routine below; it must be set before any of them runs.
   */
  public static Graphics graphics;
  public static Player player;
  /**
   * Atlas image that the chip, item, gem and essence icons are cut from through frameMetrics[0].
   */
  public static Image image = null;
  public static Image iconImage2 = null;
  /**
   * Source of the overlay frame drawn over locked grid cells, cut out by frameMetrics[2][32..35].
   */
  private static Image fightImage = null;
  /**
   * Per-atlas frame tables; each frame takes four ints in the order source x, y, width and height,
   * so frame n starts at index n << 2.
   */
  public static int[][] frameMetrics = null;
  /**
   * Supplies the screen layout: getCellBounds(k) is read here as {x, y, width, height} of cell k,
   * relative to originX/originY.
   */
  public static SpriteAnimator activeMenu = null;
  private static SpriteAnimator cursor = null;
  public static SpriteAnimator animator = null;
  private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int fontHeight = font.getHeight();
  /**
   * Index 0 is the title row of screen 11 and index 1 is its description text; a null title
   * disables opening the detail page.
   */
  private static String[] dialogText = new String[2];
  /**
   * Up to six list rows for screen 11, each holding {name, description}; a null name ends the
   * list.
   */
  private static String[][] listEntries = new String[6][2];
  private static int listCount = 0;
  /**
   * Current screen number, compared against 9, 10, 11, 24, 28, 29, 30 and 31 and reassigned to
   * move between them.
   */
  public static int cursorY = 0;
  /**
   * Base values; each is compared with a current value in the inventory screen to choose the "+",
   * "-" or plain label.
   */
  public static int attack = 0;
  public static int baseDefense = 0;
  public static int baseSpeed = 0;
  public static int baseMagic = 0;
  public static int baseLuck = 0;
  public static int[] atkValues = new int[6];
  public static int[] defValues = new int[6];
  public static int[] highScores = new int[6];
  public static int bonusCount = 0;
  public static int currentDefense = 0;
  public static int currentSpeed = 0;
  public static int coinCount = 0;
  public static int currentLuck = 0;
  /**
   * Action code that the selection branches set just before setScene(8).
   */
  private static int pendingAction = 0;
  private static int actionParam = 0;
  private static int originX;
  private static int originY;
  /**
   * Scratch rectangle from the latest getCellBounds call; every drawing step overwrites it, so it
   * is valid only until the next lookup.
   */
  public static int[] lineMetrics = null;
  private static String label = null;
  /**
   * Scratch integer, used as a horizontal offset, a text width or a vertical centring offset
   * depending on the screen.
   */
  private static int labelWidth = 0;
  private static int itemId = 0;
  /**
   * Cached wrapped description; null means it has to be rebuilt from the current selection on the
   * next draw.
   */
  private static String[] descLines = null;
  /**
   * Height of the inventory scroll thumb inside a 40-pixel track, set once when the inventory
   * screen opens.
   */
  private static int scrollBarHeight = 0;
  /**
   * Thumb offset in the track; it moves by 4 pixels for each row scrolled, matching the 4 pixels
   * the thumb loses per extra row.
   */
  private static int scrollOffset = 0;
  /**
   * Horizontal scroll offset for the selected row of screen 11; it drops by one each frame and is
   * reset to 0 whenever the selection moves.
   */
  private static int itemCursor = 0;
  private static int descScroll = 0;
  private static int descOffset = 0;
  private static int drawIndex = 0;
  /**
   * Slot index (not an item id) into entryIds or chipIds, kept for the follow-up action, the
   * description page and the inlay and infusion writes.
   */
  private static int selectedItemId = 0;
  /**
   * When true, the grid screen shows the description of the cell under the cursor and handles only
   * the 8192 key, which closes it.
   */
  private static boolean equipChanged = false;
  /**
   * Bit 0 holds a selection that was requested during input handling and is consumed at the next
   * draw pass.
   */
  private static int actionFlags = 0;
  /**
   * Capacity shown as the denominator of the inventory count label, e.g. "7/24".
   */
  static int entryCount = 24;
  static int count = 0;
  /**
   * Parallel arrays indexed by inventory slot, where -1 marks an empty slot; entryIds and
   * itemCounts feed the grid, craftableIds and entryDef are written by gem inlay, and entryHp and
   * entryMp by infusion.
   */
  static int[] entryIds = null;
  static int[] itemCounts = null;
  static int[] chipIds = null;
  static int[] entryHp = null;
  static int[] entryMp = null;
  static int[] craftableIds = null;
  static int[] entryDef = null;
  private static int loopIndex2 = 0;
  /**
   * Half-open slot range [visibleStart, visibleEnd) drawn on the current inventory page.
   */
  private static int visibleEnd = 0;
  private static int visibleStart = 0;
  /**
   * Highlighted cell; the inventory highlight reads it, but inventory selection acts on cursorSlot
   * instead.
   */
  private static int cursorIndex = 0;
  private static int cursorSlot = 0;
  /**
   * Used as the cursor row: the row on the inventory page, the bag row, or the row in screen 10's
   * column layout.
   */
  private static int partySkill = 0;
  private static int colCursor = 0;
  /**
   * First visible row of the inventory or first visible entry of the screen 11 list.
   */
  private static int pageBase = 0;
  /**
   * When true, the next inventory draw recomputes the scroll bar and the visible range; every
   * selection that leaves for scene 8 sets it again.
   */
  private static boolean firstFrame = true;
  private static int itemCountTotal = 0;
  /**
   * True while the cursor is in the equipped-slot area above the inventory list rather than in the
   * list itself.
   */
  private static boolean bagMode = false;
  
  // Inventory screen (9), gem inlay (28), infusion (29) and item description (31)
  private static void drawStatusScreen()
  {
    // Screen 9: stats, equipped slots and the paged item list, followed by the selection handling.
    if (cursorY == 9)
    {
      if (firstFrame)
      {
        firstFrame = false;
        if (count % 6 == 0 && count > 0) {
          // Thumb height loses 4 pixels for each full row beyond the first. For count 12: 12 % 6
          // == 0, so 40 - ((2 - 1) << 2) = 36. For count 7 the else branch gives 40 - (1 << 2) =
          // 36, and for count 5 it gives 40.
          scrollBarHeight = 40 - (count / 6 - 1 << 2);
        } else {
          scrollBarHeight = 40 - (count / 6 << 2);
        }
        // Snapshot of count that paging uses until the screen is reopened.
        itemCountTotal = count;
        // The page is six cells wide and twelve cells (two rows) tall.
        GameCanvas.computeVisibleRange(itemCountTotal, pageBase, 6, 12);
        GameCanvas.computeShownStats();
      }
      // Each stat is drawn after its cell's own label, at cell x plus width plus 2; the final
      // argument picks 2 when the current value is higher than the base, 1 when lower and 3 when
      // equal.
      lineMetrics = activeMenu.getCellBounds(32);
      label = String.valueOf(Player.effectBank.level);
      labelWidth = lineMetrics[2] + 2;
      GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 3, 1, 3);
      lineMetrics = activeMenu.getCellBounds(22);
      if (coinCount > baseMagic)
      {
        label = String.valueOf(Player.effectBank.hp) + '/' + String.valueOf(coinCount) + '+';
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 2);
      }
      else if (coinCount < baseMagic)
      {
        label = String.valueOf(Player.effectBank.hp) + '/' + String.valueOf(coinCount) + '-';
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 1);
      }
      else
      {
        label = String.valueOf(Player.effectBank.hp) + '/' + String.valueOf(baseMagic);
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 3);
      }
      lineMetrics = activeMenu.getCellBounds(24);
      if (currentLuck > baseLuck)
      {
        label = String.valueOf(Player.effectBank.mp) + '/' + String.valueOf(currentLuck) + '+';
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 2);
      }
      else if (currentLuck < baseLuck)
      {
        label = String.valueOf(Player.effectBank.mp) + '/' + String.valueOf(currentLuck) + '-';
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 1);
      }
      else
      {
        label = String.valueOf(Player.effectBank.mp) + '/' + String.valueOf(baseLuck);
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 3);
      }
      lineMetrics = activeMenu.getCellBounds(23);
      if (bonusCount > attack)
      {
        label = String.valueOf(String.valueOf(bonusCount) + '+');
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 2);
      }
      else if (bonusCount < attack)
      {
        label = String.valueOf(String.valueOf(bonusCount) + '-');
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 1);
      }
      else
      {
        label = String.valueOf(attack);
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 3);
      }
      lineMetrics = activeMenu.getCellBounds(25);
      if (currentDefense > baseDefense)
      {
        label = String.valueOf(String.valueOf(currentDefense) + '+');
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 2);
      }
      else if (currentDefense < baseDefense)
      {
        label = String.valueOf(String.valueOf(currentDefense) + '-');
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 1);
      }
      else
      {
        label = String.valueOf(baseDefense);
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 3);
      }
      lineMetrics = activeMenu.getCellBounds(45);
      if (currentSpeed > baseSpeed)
      {
        label = String.valueOf(String.valueOf(currentSpeed) + '+');
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 2);
      }
      else if (currentSpeed < baseSpeed)
      {
        label = String.valueOf(String.valueOf(currentSpeed) + '-');
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 1);
      }
      else
      {
        label = String.valueOf(baseSpeed);
        labelWidth = lineMetrics[2] + 2;
        GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 3);
      }
      // Re-applies the current sequence of the character sprite before drawing it beside the
      // stats.
      Player.effectBank.sprite.setSequence(Player.effectBank.sprite.sequence, false);
      Player.effectBank.drawAt(- originX - 60, - originY - 68);
      // Empty equipped slots (-1) keep their cell blank; filled ones occupy cells 26 onward.
      for (loopIndex2 = 0; loopIndex2 < chipIds.length; loopIndex2++) {
        if (chipIds[loopIndex2] != -1)
        {
          lineMetrics = activeMenu.getCellBounds(26 + loopIndex2);
          itemId = CharacterTable.getIconIndex(chipIds[loopIndex2]);
          // The clip is the frame's width and height placed at the cell, and the atlas is drawn
          // shifted back by the frame's source x and y, so only that frame shows. Item icon 3, for
          // example, reads entries 12 to 15. Anchor 20 is TOP | LEFT.
          graphics.setClip(originX + lineMetrics[0] + 2, originY + lineMetrics[1] + 2, frameMetrics[0][(itemId << 2) + 2], frameMetrics[0][(itemId << 2) + 3]);
          graphics.drawImage(iconImage2, originX + lineMetrics[0] + 2 - frameMetrics[0][itemId << 2], originY + lineMetrics[1] + 2 - frameMetrics[0][(itemId << 2) + 1], 20);
        }
      }
      drawIndex = 0;
      // The visible page stops at the first empty slot
      for (loopIndex2 = visibleStart; loopIndex2 < visibleEnd && entryIds[loopIndex2] != -1; loopIndex2++)
      {
        // drawIndex counts drawn entries, so the page always fills cells 33 onward from the first
        // one.
        lineMetrics = activeMenu.getCellBounds(33 + drawIndex);
        itemId = CharacterTable.getIconIndex(entryIds[loopIndex2]);
        graphics.setClip(originX + lineMetrics[0] + 2, originY + lineMetrics[1] + 2, frameMetrics[0][(itemId << 2) + 2], frameMetrics[0][(itemId << 2) + 3]);
        graphics.drawImage(iconImage2, originX + lineMetrics[0] + 2 - frameMetrics[0][itemId << 2], originY + lineMetrics[1] + 2 - frameMetrics[0][(itemId << 2) + 1], 20);
        // The stack count is drawn over the icon's top-left corner.
        GameCanvas.drawSpriteText(String.valueOf(itemCounts[loopIndex2]), originX + lineMetrics[0] + 1, originY + lineMetrics[1] + 1, 1, 4);
        drawIndex++;
      }
      lineMetrics = activeMenu.getCellBounds(6);
      label = String.valueOf(count) + '/' + String.valueOf(entryCount);
      labelWidth = lineMetrics[2] + 15;
      GameCanvas.drawSpriteText(label, originX + lineMetrics[0] + labelWidth, originY + lineMetrics[1] + 4, 1, 3);
      lineMetrics = activeMenu.getCellBounds(38);
      graphics.setColor(0);
      // Black 5-pixel track, 40 pixels high, just right of cell 38, with the white 3-pixel thumb
      // inset by one pixel.
      graphics.fillRect(originX + lineMetrics[0] + lineMetrics[2] + 3, originY + lineMetrics[1], 5, 40);
      graphics.setColor(16777215);
      graphics.fillRect(originX + lineMetrics[0] + lineMetrics[2] + 4, originY + lineMetrics[1] + scrollOffset, 3, scrollBarHeight);
      if (bagMode != false) {
        lineMetrics = activeMenu.getCellBounds(26 + cursorIndex);
      } else {
        lineMetrics = activeMenu.getCellBounds(33 + cursorIndex);
      }
      cursor.setSequence(3, false);
      cursor.drawAndAdvance(originX + lineMetrics[0] - 2, originY + lineMetrics[1] - 2);
      // Handled at draw time, after the highlight has been drawn; the bit was set by a key press
      // in an earlier call.
      if ((actionFlags & 0x1) != 0) {
        if (bagMode) {
          // Opening an equipped slot needs a non-empty slot and leads to action 10.
          if (chipIds[cursorSlot] != -1)
          {
            selectedItemId = cursorSlot;
            pendingAction = 10;
            cursorIndex = 0;
            firstFrame = true;
            actionParam = 0;
            GameCanvas.setScene(8);
          }
        }
        else if (entryIds[cursorSlot] != -1)
        {
          // Maps the item type to a follow-up action: 0→1, 1–4→3, 5→9, 6–7→11, 8–9→7. Any other
          // type leaves pendingAction at its earlier value but still switches scene.
          int itemType = CharacterTable.getItemType(entryIds[cursorSlot]);
          selectedItemId = cursorSlot;
          switch (itemType)
          {
          case 0: 
            pendingAction = 1;
            break;
          case 1: 
          case 2: 
          case 3: 
          case 4: 
            pendingAction = 3;
            break;
          case 5: 
            pendingAction = 9;
            break;
          case 6: 
          case 7: 
            pendingAction = 11;
            break;
          case 8: 
          case 9: 
            pendingAction = 7;
          }
          cursorIndex = 0;
          firstFrame = true;
          actionParam = 0;
          GameCanvas.setScene(8);
        }
        // Clears only bit 0, so a selection is acted on once even if the slot turns out to be
        // empty.
        actionFlags &= 0xFFFFFFFE;
      }
    }
    else if (cursorY == 28)
    {
      // Screen 28: up to eight gems in cells 16 onward, each with its stock count, plus the
      // description of the gem under the cursor.
      for (loopIndex2 = 0; loopIndex2 < CharacterTable.gemIds.length; loopIndex2++) {
        if (CharacterTable.gemIds[loopIndex2] != -1)
        {
          lineMetrics = activeMenu.getCellBounds(16 + loopIndex2);
          itemId = CharacterTable.getIconIndex(CharacterTable.gemIds[loopIndex2]);
          graphics.setClip(originX + lineMetrics[0] + 2, originY + lineMetrics[1] + 2, frameMetrics[0][(itemId << 2) + 2], frameMetrics[0][(itemId << 2) + 3]);
          graphics.drawImage(iconImage2, originX + lineMetrics[0] + 2 - frameMetrics[0][itemId << 2], originY + lineMetrics[1] + 2 - frameMetrics[0][(itemId << 2) + 1], 20);
          GameCanvas.drawSpriteText(CharacterTable.gemCounts[loopIndex2] + "", originX + lineMetrics[0] + 1, originY + lineMetrics[1] + 1, 1, 4);
        }
      }
      lineMetrics = activeMenu.getCellBounds(16 + cursorIndex);
      cursor.setSequence(3, false);
      cursor.drawAndAdvance(originX + lineMetrics[0] - 2, originY + lineMetrics[1] - 2);
      if (CharacterTable.gemIds[cursorIndex] != -1)
      {
        lineMetrics = activeMenu.getCellBounds(30);
        graphics.setClip(originX + lineMetrics[0], originY + lineMetrics[1], lineMetrics[2], lineMetrics[3]);
        if (descLines == null) {
          // Wrapped once, 30 pixels narrower than the description cell, and reused on later frames
          // until descLines is cleared.
          descLines = wrapText(CharacterTable.getDescription(CharacterTable.gemIds[cursorIndex]), lineMetrics[2] - 30);
        }
        drawLines(descLines);
      }
      // Resets the clip to a 320x240 area so that later drawing is not limited to the description
      // cell.
      graphics.setClip(0, 0, 320, 240);
    }
    else if (cursorY == 29)
    {
      // Screen 29 follows the screen 28 layout with essences in place of gems.
      for (loopIndex2 = 0; loopIndex2 < CharacterTable.essenceIds.length; loopIndex2++) {
        if (CharacterTable.essenceIds[loopIndex2] != -1)
        {
          lineMetrics = activeMenu.getCellBounds(16 + loopIndex2);
          itemId = CharacterTable.getIconIndex(CharacterTable.essenceIds[loopIndex2]);
          graphics.setClip(originX + lineMetrics[0] + 2, originY + lineMetrics[1] + 2, frameMetrics[0][(itemId << 2) + 2], frameMetrics[0][(itemId << 2) + 3]);
          graphics.drawImage(iconImage2, originX + lineMetrics[0] + 2 - frameMetrics[0][itemId << 2], originY + lineMetrics[1] + 2 - frameMetrics[0][(itemId << 2) + 1], 20);
          GameCanvas.drawSpriteText(CharacterTable.essenceCounts[loopIndex2] + "", originX + lineMetrics[0] + 1, originY + lineMetrics[1] + 1, 1, 4);
        }
      }
      lineMetrics = activeMenu.getCellBounds(16 + cursorIndex);
      cursor.setSequence(3, false);
      cursor.drawAndAdvance(originX + lineMetrics[0] - 2, originY + lineMetrics[1] - 2);
      if (CharacterTable.essenceIds[cursorIndex] != -1)
      {
        lineMetrics = activeMenu.getCellBounds(30);
        graphics.setClip(originX + lineMetrics[0], originY + lineMetrics[1], lineMetrics[2], lineMetrics[3]);
        if (descLines == null) {
          descLines = wrapText(CharacterTable.getDescription(CharacterTable.essenceIds[cursorIndex]), lineMetrics[2] - 30);
        }
        drawLines(descLines);
      }
      graphics.setClip(0, 0, 320, 240);
    }
    else if (cursorY == 31)
    {
      // Screen 31: the description of the chosen item, read from the equipped slots in bag mode
      // and from the list otherwise.
      lineMetrics = activeMenu.getCellBounds(10);
      graphics.setClip(originX + lineMetrics[0], originY + lineMetrics[1], lineMetrics[2], lineMetrics[3]);
      if (descLines == null) {
        if (bagMode) {
          descLines = wrapText(CharacterTable.getDescription(chipIds[selectedItemId]), lineMetrics[2] - 30);
        } else {
          descLines = wrapText(CharacterTable.getDescription(entryIds[selectedItemId]), lineMetrics[2] - 30);
        }
      }
      drawLines(descLines);
    }
    // Input is read only after the screen has been drawn, so any state change shows on the next
    // call.
    drawMessageBox();
    if (cursorY == 9) {
      if (isPressed(4))
      {
        // In bag mode up stops at row 0. In the list it scrolls the page back, moves up a row, or
        // at the top row enters bag mode on its bottom row 2.
        if (bagMode)
        {
          partySkill -= 1;
          if (partySkill < 0) {
            partySkill = 0;
          }
        }
        else if (pageBase != 0)
        {
          pageBase -= 1;
          scrollOffset -= 4;
        }
        else if (partySkill > 0)
        {
          partySkill -= 1;
          scrollOffset -= 4;
        }
        else if (partySkill == 0)
        {
          bagMode = true;
          partySkill = 2;
          colCursor = 0;
        }
      }
      else if (isPressed(8)) {
        // Moving down past bag row 2 leaves bag mode at list row 0, column 0.
        if (bagMode)
        {
          partySkill += 1;
          if (partySkill > 2)
          {
            bagMode = false;
            partySkill = 0;
            colCursor = 0;
          }
        }
        else
        {
          // Checks whether the same column one row down is past the last item. If it is, the
          // cursor still moves to column 0 of that row when the row has any item. With 14 items,
          // pageBase 0, row 1, column 3: 12 + 3 = 15 >= 14, but 12 < 14, so the cursor moves to
          // row 2 at column 0.
          if ((partySkill + 1) * 6 + colCursor + pageBase * 6 >= itemCountTotal)
          {
            if ((partySkill + 1) * 6 + pageBase * 6 < itemCountTotal)
            {
              colCursor = 0;
              partySkill += 1;
              scrollOffset += 4;
            }
          }
          else
          {
            partySkill += 1;
            scrollOffset += 4;
          }
          // Only two rows are visible; moving past row 1 keeps the cursor on row 1 and scrolls the
          // page instead, turning the example above into row 1 with pageBase 1.
          if (partySkill > 1)
          {
            partySkill = 1;
            pageBase += 1;
          }
        }
      }
      else if (isPressed(1)) {
        // Bag columns wrap between 0 and 1; list columns are clamped.
        if (bagMode)
        {
          colCursor -= 1;
          if (colCursor < 0) {
            colCursor = 1;
          }
        }
        else
        {
          colCursor -= 1;
          if (colCursor < 0) {
            colCursor = 0;
          }
        }
      }
      else if (isPressed(2)) {
        if (bagMode)
        {
          colCursor += 1;
          if (colCursor > 1) {
            colCursor = 0;
          }
        }
        else if (colCursor + 1 > 5)
        {
          // The list allows six columns (0–5); moving right is undone when the target index
          // reaches itemCountTotal. With 14 items, pageBase 1 and row 1, column 2 gives 14 and
          // stays at column 1.
          colCursor = 5;
        }
        else
        {
          colCursor += 1;
          if (colCursor + partySkill * 6 + pageBase * 6 >= itemCountTotal) {
            colCursor -= 1;
          }
        }
      }
      else if (isPressed(8192))
      {
        bagMode = false;
        GameCanvas.setScene(11);
      }
      else if (isPressed(4352))
      {
        actionFlags |= 1;
      }
      // 15 is 1 + 2 + 4 + 8, covering the four movement values tested above, so the visible range
      // is recomputed after any of them.
      if (isPressed(15))
      {
        GameCanvas.computeVisibleRange(itemCountTotal, pageBase, 6, 12);
        GameCanvas.computeShownStats();
      }
    }
    else if (cursorY == 28)
    {
      if (isPressed(1))
      {
        cursorIndex -= 1;
        if (cursorIndex < 0) {
          cursorIndex = 7;
        }
      }
      else if (isPressed(2))
      {
        cursorIndex += 1;
        if (cursorIndex > 7) {
          cursorIndex = 0;
        }
      }
      else if (isPressed(8192))
      {
        // Back to the inventory with the cursor reset; the chosen slot in selectedItemId is kept.
        cursorIndex = 0;
        cursorY = 9;
      }
      else if (isPressed(4352))
      {
        if (CharacterTable.gemIds[cursorIndex] != -1)
        {
          // Stores the gem id and its value in the parallel arrays of the selected slot, then
          // takes one gem out of stock before showing a confirmation message.
          craftableIds[selectedItemId] = CharacterTable.gemIds[cursorIndex];
          entryDef[selectedItemId] = CharacterTable.getGemValue(CharacterTable.gemIds[cursorIndex]);
          CharacterTable.removeItem(CharacterTable.getInventoryIndex(CharacterTable.gemIds[cursorIndex]), 1);
          cursorIndex = 0;
          cursorY = 9;
          showMessage("镶嵌成功", 1);
        }
      }
      // 12547 is 8192 + 4096 + 256 + 2 + 1, spanning the values handled above, so the cached
      // description is dropped for the next selection.
      if (isPressed(12547))
      {
        descLines = null;
        descScroll = 0;
        descOffset = 0;
      }
    }
    else if (cursorY == 29)
    {
      if (isPressed(1))
      {
        cursorIndex -= 1;
        if (cursorIndex < 0) {
          cursorIndex = 7;
        }
      }
      else if (isPressed(2))
      {
        cursorIndex += 1;
        if (cursorIndex > 7) {
          cursorIndex = 0;
        }
      }
      else if (isPressed(8192))
      {
        cursorIndex = 0;
        cursorY = 9;
      }
      else if (isPressed(4352))
      {
        if (CharacterTable.essenceIds[cursorIndex] != -1)
        {
          // Infusion writes the essence id and its value into the slot's entryHp and entryMp
          // entries, in the same way inlay writes craftableIds and entryDef.
          entryHp[selectedItemId] = CharacterTable.essenceIds[cursorIndex];
          entryMp[selectedItemId] = CharacterTable.getEssenceValue(CharacterTable.essenceIds[cursorIndex]);
          CharacterTable.removeItem(CharacterTable.getInventoryIndex(CharacterTable.essenceIds[cursorIndex]), 1);
          cursorIndex = 0;
          cursorY = 9;
          showMessage("灌注成功", 1);
        }
      }
      if (isPressed(12547))
      {
        descLines = null;
        descScroll = 0;
        descOffset = 0;
      }
    }
    else if (cursorY == 31)
    {
      if (isPressed(8192))
      {
        descLines = null;
        descScroll = 0;
        descOffset = 0;
        cursorY = 9;
        // Requests garbage collection after the wrapped lines are released.
        System.gc();
      }
    }
  }
  
  // Screen 10 lists the entries of InputState, screen 30 shows the description of one
  private static void updateMenuScreen()
  {
    // Screen 30 shows the description of the entry at cursorIndex, using the same caching as the
    // other description pages.
    if (cursorY == 30)
    {
      lineMetrics = activeMenu.getCellBounds(10);
      graphics.setClip(originX + lineMetrics[0], originY + lineMetrics[1], lineMetrics[2], lineMetrics[3]);
      if (descLines == null) {
        descLines = wrapText(InputState.descriptions[cursorIndex], lineMetrics[2] - 30);
      }
      drawLines(descLines);
    }
    else if (cursorY == 10)
    {
      lineMetrics = activeMenu.getCellBounds(34);
      label = String.valueOf(Player.effectBank.points);
      // The point total sits 5 pixels below cell 34 rather than inside it.
      GameCanvas.drawSpriteText(label, originX + lineMetrics[0], originY + lineMetrics[1] + lineMetrics[3] + 5, 1, 0);
      lineMetrics = activeMenu.getCellBounds(49);
      // labelWidth is used here as a vertical offset that centres one line of the font in cell 49.
      labelWidth = (lineMetrics[3] - font.getHeight()) >> 1;
      drawOutlinedString(InputState.names[cursorIndex], originX + lineMetrics[0] + 5, originY + lineMetrics[1] + labelWidth, 16777215, 6702642);
      // InputState.count levels are drawn in cells 37 onward; the cursor is drawn past the right
      // edge of the selected cell.
      for (loopIndex2 = 0; loopIndex2 < InputState.count; loopIndex2++)
      {
        lineMetrics = activeMenu.getCellBounds(37 + loopIndex2);
        GameCanvas.drawSpriteText(String.valueOf(InputState.levels[loopIndex2]), originX + lineMetrics[0] + 1, originY + lineMetrics[1] + 1, 1, 4);
      }
      lineMetrics = activeMenu.getCellBounds(37 + cursorIndex);
      cursor.setSequence(0, false);
      cursor.drawAndAdvance(originX + lineMetrics[0] + lineMetrics[2], originY + lineMetrics[1] + 2);
      if ((actionFlags & 0x1) != 0)
      {
        actionFlags &= 0xFFFFFFFE;
        // Type 0 leads to action 12 and type 1 to action 14; any other type keeps the earlier
        // pendingAction.
        if (InputState.getType(cursorIndex) == 0) {
          pendingAction = 12;
        } else if (InputState.getType(cursorIndex) == 1) {
          pendingAction = 14;
        }
        actionParam = 0;
        GameCanvas.setScene(8);
      }
    }
    drawMessageBox();
    if (cursorY == 30)
    {
      if (isPressed(8192))
      {
        descLines = null;
        descScroll = 0;
        descOffset = 0;
        System.gc();
        cursorY = 10;
      }
    }
    else if (cursorY == 10)
    {
      // Up and down work only away from column 0. Columns 1 and 2 have rows 0–2 and column 3 has
      // rows 0–3, and each column wraps. The two decrement branches behave the same.
      if ((isPressed(4)) && (colCursor != 0))
      {
        if (colCursor < 3) {
          partySkill -= 1;
        }
        else
        {
          partySkill -= 1;
        }
        if (partySkill < 0)
        {
          if (colCursor < 3) {
            partySkill = 2;
          } else {
            partySkill = 3;
          }
        }
      }
      else if ((isPressed(8)) && (colCursor != 0))
      {
        if (colCursor < 3) {
          partySkill += 1;
        }
        else
        {
          partySkill += 1;
        }
        // For column 3 the value 3 passes the outer test and is kept; only 4 wraps to 0.
        if (partySkill > 2)
        {
          if (colCursor < 3) {
            partySkill = 0;
          } else if (partySkill > 3) {
            partySkill = 0;
          }
        }
      }
      else if ((isPressed(1)) && (partySkill == 0))
      {
        colCursor -= 1;
        if (colCursor < 0) {
          colCursor = 3;
        }
      }
      else if ((isPressed(2)) && (partySkill == 0))
      {
        colCursor += 1;
        if (colCursor > 3) {
          colCursor = 0;
        }
      }
      else if (isPressed(8192))
      {
        GameCanvas.setScene(11);
      }
      else if (isPressed(4352))
      {
        actionFlags |= 1;
      }
      // Map the grid position to the entry index
      if (isPressed(15)) {
        // Turns (row, column) into an entry index: column 1 gives 1, 2, 5 for rows 0–2; column 2
        // gives row + 3; column 3 gives row + 6. For example, column 3 row 2 gives 2 + 3 + 3 = 8.
        if ((partySkill == 0) && (colCursor == 0)) {
          cursorIndex = 0;
        } else if (colCursor == 1) {
          if (partySkill < 2) {
            cursorIndex = partySkill + colCursor;
          } else {
            cursorIndex = 5;
          }
        } else if (colCursor == 2) {
          cursorIndex = (partySkill + colCursor + 1);
        } else if (colCursor == 3) {
          cursorIndex = (partySkill + colCursor + 3);
        }
      }
    }
  }
  
  // Screen 11 lists a title and up to two entries with scrolling text, screen 24 shows a description
  private static void updateDialogScreen()
  {
    // Screen 11: a title row in cell 40 and two list rows in cells 41 and 42. The selected row's
    // text scrolls left, inside a clip 25 pixels narrower than its cell, which leaves room for the
    // cursor.
    if (cursorY == 11)
    {
      if (dialogText[0] != null)
      {
        lineMetrics = activeMenu.getCellBounds(40);
        graphics.setClip(originX + lineMetrics[0] + 2, originY + lineMetrics[1], lineMetrics[2] - 25, lineMetrics[3]);
        labelWidth = graphics.getFont().stringWidth(dialogText[0]);
        if (cursorIndex == 0)
        {
          drawOutlinedString(dialogText[0], originX + lineMetrics[0] + 10 + itemCursor, originY + lineMetrics[1] + 5, 16777215, 6702642);
          // Once the text has fully left on the left (offset below minus its width), it restarts
          // at the cell's clipped width. With an 80-pixel text and a 95-pixel cell, it restarts at
          // 70 after the offset passes -80.
          if (itemCursor < -labelWidth) {
            itemCursor = (lineMetrics[2] - 25);
          }
        }
        else
        {
          drawOutlinedString(dialogText[0], originX + lineMetrics[0] + 2, originY + lineMetrics[1] + 5, 16777215, 6702642);
        }
      }
      drawIndex = 0;
      // Shows rows pageBase and pageBase + 1 and stops at the first null name; drawIndex maps them
      // to cells 41 and 42.
      for (loopIndex2 = pageBase; (loopIndex2 < pageBase + 2) && (listEntries[loopIndex2][0] != null); loopIndex2++)
      {
        lineMetrics = activeMenu.getCellBounds(41 + drawIndex);
        graphics.setClip(originX + lineMetrics[0] + 2, originY + lineMetrics[1], lineMetrics[2] - 25, lineMetrics[3]);
        // cursorIndex 0 is the title, so list row k is selected when cursorIndex is k + 1.
        if (cursorIndex == drawIndex + 1)
        {
          labelWidth = graphics.getFont().stringWidth(listEntries[loopIndex2][0]);
          drawOutlinedString(listEntries[loopIndex2][0], originX + lineMetrics[0] + 10 + itemCursor, originY + lineMetrics[1] + 5, 16777215, 6702642);
          if (itemCursor < -labelWidth) {
            itemCursor = (lineMetrics[2] - 25);
          }
        }
        else
        {
          drawOutlinedString(listEntries[loopIndex2][0], originX + lineMetrics[0] + 2, originY + lineMetrics[1] + 5, 16777215, 6702642);
        }
        drawIndex += 1;
      }
      itemCursor -= 1;
      lineMetrics = activeMenu.getCellBounds(40 + cursorIndex);
      cursor.setSequence(0, false);
      // The x position uses the cell width without the cell x, placing the cursor 12 pixels left
      // of that width.
      cursor.drawAndAdvance(originX + lineMetrics[2] - 12, originY + lineMetrics[1] + 8);
    }
    else if (cursorY == 24)
    {
      lineMetrics = activeMenu.getCellBounds(10);
      graphics.setClip(originX + lineMetrics[0], originY + lineMetrics[1], lineMetrics[2], lineMetrics[3]);
      if (cursorIndex == 0)
      {
        if (descLines == null) {
          descLines = wrapText(dialogText[1], lineMetrics[2] - 30);
        }
      }
      else if (descLines == null) {
        // Maps the selected row back to its list entry; with pageBase 1 and cursorIndex 2 it reads
        // listEntries[2].
        descLines = wrapText(listEntries[(cursorIndex + pageBase - 1)][1], lineMetrics[2] - 30);
      }
      drawLines(descLines);
    }
    if (cursorY == 11)
    {
      if (isPressed(4))
      {
        // Up scrolls the page back before it moves the cursor, so from cursorIndex 2 with pageBase
        // 1 the cursor stays on the second row.
        if (pageBase != 0)
        {
          pageBase -= 1;
          itemCursor = 0;
        }
        else if (cursorIndex != 0)
        {
          cursorIndex -= 1;
          itemCursor = 0;
        }
      }
      else if (isPressed(8))
      {
        // Down is allowed while cursorIndex + 1 <= listCount. The cursor moves to row 2 and then
        // pageBase grows up to listCount - 2; with listCount 4 the last page shows entries 2 and
        // 3.
        if (cursorIndex + 1 <= listCount)
        {
          if (cursorIndex < 2)
          {
            cursorIndex += 1;
            itemCursor = 0;
          }
          else if (pageBase < listCount - 2)
          {
            pageBase += 1;
            itemCursor = 0;
          }
        }
      }
      else if (isPressed(8192)) {
        GameCanvas.setScene(11);
      } else if (isPressed(4352)) {
        // With no main quest there is no detail page to open.
        if (dialogText[0] == null) {
          return;
        }
        cursorY = 24;
      }
    }
    else if ((cursorY == 24) && 
      (isPressed(8192)))
    {
      descLines = null;
      descScroll = 0;
      descOffset = 0;
      cursorY = 11;
    }
  }
  
  // Two rows of four cells; locked cells are covered by an overlay image
  private static void updateGridScreen()
  {
    // Screen with eight cells starting at cell 13; each locked cell gets the overlay frame from
    // fightImage on top.
    for (loopIndex2 = 0; loopIndex2 < EffectBank.unlocked.length; loopIndex2++) {
      if (!EffectBank.unlocked[loopIndex2])
      {
        lineMetrics = activeMenu.getCellBounds(13 + loopIndex2);
        graphics.setClip(originX + lineMetrics[0], originY + lineMetrics[1], frameMetrics[2][34], frameMetrics[2][35]);
        graphics.drawImage(fightImage, originX + lineMetrics[0] - frameMetrics[2][32], originY + lineMetrics[1] - frameMetrics[2][33], 20);
      }
    }
    lineMetrics = activeMenu.getCellBounds(13 + cursorIndex);
    cursor.setSequence(0, false);
    cursor.drawAndAdvance(originX + lineMetrics[0] + lineMetrics[2], originY + lineMetrics[1] + 4);
    if ((actionFlags & 0x1) != 0)
    {
      actionFlags &= 0xFFFFFFFE;
      // Selecting a locked cell does nothing except clear the request bit; an unlocked cell leads
      // to action 24.
      if (EffectBank.unlocked[cursorIndex])
      {
        actionParam = 0;
        pendingAction = 24;
        GameCanvas.setScene(8);
      }
    }
    if (equipChanged)
    {
      // The description goes in cell 23 and is built for the cell under the cursor when the cache
      // is empty.
      lineMetrics = activeMenu.getCellBounds(23);
      graphics.setClip(originX + lineMetrics[0], originY + lineMetrics[1], lineMetrics[2], lineMetrics[3]);
      if (descLines == null) {
        descLines = wrapText(EffectBank.descriptions[cursorIndex], lineMetrics[2] - 30);
      }
      drawLines(descLines);
    }
    drawMessageBox();
    if (equipChanged)
    {
      if (isPressed(8192))
      {
        equipChanged = false;
        descLines = null;
        descScroll = 0;
        descOffset = 0;
        System.gc();
      }
    }
    else if (isPressed(1))
    {
      // Left and right step through all eight cells with wrap-around, crossing from the end of one
      // row to the start of the other.
      cursorIndex -= 1;
      if (cursorIndex < 0) {
        cursorIndex = 7;
      }
    }
    else if (isPressed(2))
    {
      cursorIndex += 1;
      if (cursorIndex > 7) {
        cursorIndex = 0;
      }
    }
    else if (isPressed(4))
    {
      // Up and down switch rows by adding or removing 4 modulo 8; for example, 6 + 4 = 10 becomes
      // 2.
      cursorIndex -= 4;
      if (cursorIndex < 0) {
        cursorIndex += 8;
      }
    }
    else if (isPressed(8))
    {
      cursorIndex += 4;
      if (cursorIndex > 7) {
        cursorIndex -= 8;
      }
    }
    else if (isPressed(8192))
    {
      GameCanvas.setScene(11);
    }
    else if (isPressed(4352))
    {
      actionFlags |= 1;
    }
  }
}
