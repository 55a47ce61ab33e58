/*
 * Draws and drives three screens on a 320×240 canvas, each method rendering first and then
 * handling keys in the same call. The first is a menu whose rows 13–17 lead to two three-slot
 * lists (cursorY 21 and 22), a four-step option picker, a help page (23) and a return prompt. The
 * second is a region map that scrolls inside a fixed window with the current city marked, and the
 * third is a two-page item shop. The static cursorY acts as the sub-screen code and cursorIndex as
 * the position inside it. The shared scratch fields cellBounds, descLines and loopIndex2 are
 * reused everywhere, so the wrapped-text cache must be cleared whenever a view that filled it is
 * left.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas
  implements Runnable, PlayerListener
{
  public static Graphics graphics;
  public static SceneManager sceneManager;
  public static Image bg = null;
  public static Image itemIconSheet = null;
  public static int[][] itemIconFrames = null;
  /**
   * Current choice (0–3) on option row 15, and also the frame index drawn beside cell 25; it only
   * becomes the applied value once it is copied into introTimer.
   */
  private static int frameCounter = 0;
  private static SpriteAnimator loadAnim = null;
  private static Image loadImage = null;
  /**
   * Sprite whose getCellBounds(n) gives {x, y, width, height} of layout cell n relative to
   * originX/originY, used to place every menu element.
   */
  public static SpriteAnimator activeMenu = null;
  private static SpriteAnimator cursor = null;
  public static SpriteAnimator animation = null;
  public static boolean mapDrawing = false;
  public static int gameMode = 1;
  public static int keyCode = 104;
  private static String helpText = null;
  public static final String[] TEXT_WORD_HERO = {"经验", "金钱", "1个"};
  private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int fontHeight = font.getHeight();
  private static int itemColumns = 3;
  private static boolean confirmPending = false;
  private static int cityIndex;
  private static boolean loaded = false;
  /**
   * Slot chosen for loading, or -1 when none; startPlayTimer reads it to pick the base play time.
   */
  public static int screenId = -1;
  /**
   * These three arrays describe the three slots shown in states 21 and 22 and are indexed by
   * cursorIndex (0–2).
   */
  private static int[] optionValues = new int[3];
  private static boolean[] optionEnabled = new boolean[3];
  private static String[] optionLabels = new String[3];
  private static int lastScore;
  private static long startTime;
  public static int counter;
  public static int sceneIndex = 0;
  /**
   * Sub-screen code: 13–17 are main menu rows, 19/20 the shop pages, 21/22 the slot lists, 23 the
   * help page.
   */
  public static int cursorY = 0;
  public static int offsetX = 0;
  public static int offsetY = 0;
  public static int selectedIndex = 0;
  public static int resultValue = 0;
  public static int stageValue = 0;
  public static int tempValue = 0;
  public static boolean running;
  private static int pendingAction = 0;
  private static int actionParam = 0;
  private static int purchaseCount = 1;
  private static boolean autoMode = false;
  private static int FLAG_TIMER = 2;
  private static int originX;
  private static int originY;
  public static boolean needsReset = false;
  /**
   * Scratch result of the latest getCellBounds call, overwritten by each loop iteration, so it
   * must be read right after being fetched.
   */
  public static int[] cellBounds = null;
  private static String label = null;
  private static int labelWidth = 0;
  private static int buyPrice = 0;
  private static int itemId = 0;
  /**
   * Cached wrapped lines shared by the help page and the shop description; null means "wrap again
   * on next draw".
   */
  private static String[] descLines = null;
  private static int descOffset = 0;
  private static int descScroll = 0;
  private static int selectedItemId = 0;
  private static int itemIndexSel = 0;
  private static int buyCount = 0;
  /**
   * Menu row to go back to when leaving a slot list or the help page.
   */
  private static int returnState = 0;
  /**
   * Bit 0 means the shop cursor is on the item icons; bit 1 is a purchase request that the draw
   * part consumes on the next frame.
   */
  private static int actionFlags = 0;
  // item ids offered on the two shop pages
  private static int[] regionIdsA = {4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 24, 25};
  private static int[] potionIds = {26, 27, 32, 33, 38, 39, 40, 41, 42, 43, 44, 45};
  static Image backBuffer = null;
  public static int[][] cachedTiles = null;
  public static long clockNow = 0L;
  private static int randomIndex;
  private static String[] tipLines = null;
  public static boolean inputLock = false;
  private static boolean canArchive = true;
  private static boolean archiveLoaded = false;
  private static int loopIndex2 = 0;
  private static int cursorIndex = 0;
  /**
   * Last applied option value, restored into frameCounter when the cursor leaves row 15 so an
   * unconfirmed choice is dropped.
   */
  private static int introTimer = 0;
  private static boolean confirmReturn = false;
  private static int exitCode;
  private static int exitFlagA;
  private static int contentWidth;
  private static int contentHeight;
  /**
   * Horizontal and vertical scroll offsets of the map (this and the next field), always kept
   * between the negative overflow and 0.
   */
  private static int exitFlagD;
  private static int exitFlagE;

  private static void updateSaveLoadMenu() {
    if (confirmReturn) {
      graphics.setClip(0, 0, 320, 240);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 320, 240);
      graphics.setColor(16777215);
      // Centers the prompt, since - binds tighter than >>: a 100-pixel string gives x = (320 -
      // 100) >> 1 = 110.
      graphics.drawString("是否返回主菜单", 320 - font.stringWidth("是否返回主菜单") >> 1, 240 - font.getHeight() >> 1, 20);
      graphics.drawString("是", 2, 240 - font.getHeight() - 2, 20);
      graphics.drawString("否", 320 - font.stringWidth("否") - 2, 240 - font.getHeight() - 2, 20);
    }
    else if ((cursorY == 21) || (cursorY == 22)) {
      if (cursorY == 21) {
        cellBounds = activeMenu.getCellBounds(32 + cursorIndex);
      }
      else if (cursorY == 22) {
        cellBounds = activeMenu.getCellBounds(30 + cursorIndex);
      }
      cursor.setSequence(0, false);
      // The cursor marker sits just right of the selected slot's cell, 12 pixels below its top.
      cursor.drawAndAdvance(originX + cellBounds[0] + cellBounds[2] + 2, originY + cellBounds[1] + 12);
      for (int i1 = 0; i1 < 3; i1++) {
        if (cursorY == 21) {
          cellBounds = activeMenu.getCellBounds(i1 + 32);
        }
        else if (cursorY == 22) {
          cellBounds = activeMenu.getCellBounds(i1 + 30);
        }
        graphics.setClip(0, 0, 320, 240);

        if (cursorIndex == i1)
          graphics.setColor(16711680);
        else {
          graphics.setColor(16777215);
        }
        if (optionEnabled[i1]) {
          // Because + binds before >>, this is cellX + (cellW - textW) / 2; for cellX 10, cellW
          // 100 and textW 40 it gives (10 + 110 - 40) >> 1 = 40. A slot that is enabled shows its
          // label with its number on the next line; otherwise the label alone is centered
          // vertically in the cell.
          graphics.drawString(optionLabels[i1], originX + (cellBounds[0] + (cellBounds[0] + cellBounds[2] - font.stringWidth(optionLabels[i1])) >> 1), originY + cellBounds[1] + 1, 20);
          drawNumber(FLAG_TIMER, originX + (cellBounds[0] + (cellBounds[0] + cellBounds[2] - 70) >> 1), originY + fontHeight + 1 + cellBounds[1] + 1 - 3, optionValues[i1]);
        }
        else
        {
          graphics.drawString(optionLabels[i1], originX + (cellBounds[0] + (cellBounds[0] + cellBounds[2] - font.stringWidth(optionLabels[i1])) >> 1), originY + (cellBounds[1] + (cellBounds[1] + cellBounds[3] - fontHeight) >> 1), 20);
        }
      }
    }
    else if (cursorY == 23)
    {
      cellBounds = activeMenu.getCellBounds(11);
      graphics.setClip(originX + cellBounds[0], originY + cellBounds[1], cellBounds[2], cellBounds[3]);
      if (descLines == null) {
        // The help text is wrapped once to the cell width minus 30 and reused until the page is
        // left.
        descLines = wrapText(helpText, cellBounds[2] - 30);
      }
      drawLines(descLines);
    }
    else
    {
      cellBounds = activeMenu.getCellBounds(25);
      // Shows frame frameCounter of the cached tile strip next to cell 25, previewing the option
      // value before it is confirmed.
      drawClippedImage(backBuffer, originX + cellBounds[0] + cellBounds[2] + 9, originY + cellBounds[1], cachedTiles[0], frameCounter, 0);
    }

    drawMessageBox();
    // Input is read after drawing, so key handling below affects the next frame's picture.
    readInput();
    if (confirmReturn) {
      // While the return prompt is up, only masks 4096 and 8192 are honoured: the first calls
      // resetGameState, the second sets needsReset; both dismiss the prompt.
      if (isPressed(4096)) {
        confirmReturn = false;
        resetGameState();
      } else if (isPressed(8192)) {
        confirmReturn = false;
        needsReset = true;
      }
    } else if (isPressed(4)) {
      if ((cursorY == 21) || (cursorY == 22)) {
        if (--cursorIndex < 0)
          cursorIndex = 2;
      }
      else if ((cursorY > 12) && (cursorY < 18)) {
        if (--cursorY < 13)
          cursorY = 17;
        // Moving off row 15 in either direction lands on 14 or 16, so this check and the matching
        // one below restore frameCounter to the last applied value.
        if (cursorY == 14)
          frameCounter = introTimer;
      }
    }
    else if (isPressed(8))
    {
      if ((cursorY == 21) || (cursorY == 22)) {
        if (++cursorIndex > 2)
          cursorIndex = 0;
      }
      else if ((cursorY > 12) && (cursorY < 18)) {
        if (++cursorY > 17)
          cursorY = 13;
        if (cursorY == 16)
          frameCounter = introTimer;
      }
    }
    else if ((isPressed(1)) && (cursorY == 15))
    {
      // Masks 1 and 2 cycle the option value through 0–3 with wrap-around, only while row 15 is
      // selected.
      if (--frameCounter < 0)
        frameCounter = 3;
    }
    else if ((isPressed(2)) && (cursorY == 15))
    {
      if (++frameCounter > 3)
        frameCounter = 0;
    }
    else {
      if (isPressed(8192))
      {
        if ((cursorY == 21) || (cursorY == 22))
        {
          cursorIndex = 0;
          cursorY = returnState;
        }
        else if (cursorY == 23) {
          cursorY = returnState;
          // Clearing the cache here makes the next visit to the help page, or a shop description,
          // rewrap its own text.
          descLines = null; descOffset = 0; descScroll = 0;
        } else {
          if ((cursorY > 12) && (cursorY < 18))
            setScene(11);
        }
      }
      else if (isPressed(4352))
      {
        if (cursorY == 21)
        {
          // State 21 confirms by calling restoreState, writing the highlighted slot with
          // saveOrLoadLevel(true, …), calling resetState, then showing a message.
          restoreState();
          saveOrLoadLevel(true, cursorIndex);

          resetState();

          showMessage("保存成功", 1);
        }
        else if (cursorY == 22) {
          if (optionEnabled[cursorIndex]) {
            // A disabled slot is ignored. An enabled one locks input and sets autoMode so the
            // block at the end of this method switches scenes in the same frame.
            loadSaveSlot(1);
            inputLock = true;
            autoMode = true;
            screenId = cursorIndex;

            restoreState();

            applySaveSlot(false, screenId);
          }
        }
        else if ((cursorY > 12) && (cursorY < 18))
          switch (cursorY) {
          case 13:
            if (canArchive) {
              returnState = cursorY;

              cursorY = 21; break;
            }

            showMessage("暂时不能存档", 1);

            break;
          case 14:
            returnState = cursorY;

            cursorY = 22;

            break;
          case 15:
            confirmPending = true;

            // Values 0, 1 and 2 set itemColumns to 3, 5 or 10 and restart sound loop 3 after
            // applyVolume; value 3 stops all sounds instead.
            switch (frameCounter) {
            case 0:
              itemColumns = 3;

              break;
            case 1:
              itemColumns = 5;

              break;
            case 2:
              itemColumns = 10;

              break;
            case 3:
              confirmPending = false;

              stopAllSounds();
            }

            if (frameCounter <= 2)
            {
              applyVolume();

              playSoundLoop(3);
            }

            introTimer = frameCounter;

            break;
          case 16:
            returnState = cursorY;

            cursorY = 23;

            break;
          case 17:
            confirmReturn = true;
          }
      }
    }
    // Runs after a slot is applied: it loads the loading animation and image, switches to scene
    // 42, picks a random tip wrapped to 260 pixels, then releases the input lock.
    if ((autoMode) && (!archiveLoaded)) {
      loadAnim = new SpriteAnimator(loadSpriteData("/ani/load.bin"));

      loadImage = readImage("/load.png");

      setScene(42);

      stopAllSounds();

      loaded = true;

      randomIndex = Math.abs(SceneManager.random.nextInt()) % tipTexts.length;

      tipLines = wrapText(tipTexts[randomIndex], 260);

      inputLock = false;

      autoMode = false;
    }
  }

  public static void startPlayTimer()
  {
    // The base comes from the chosen slot's value, or 0 when no slot was loaded (screenId still
    // -1).
    startTime = System.currentTimeMillis();
    if (screenId < 0) {
      lastScore = 0;
    } else {
      lastScore = optionValues[screenId];
    }
  }

  private static void updatePlayTime() {
    // Adds whole elapsed seconds: a base of 100 with 65,400 ms between startTime and clockNow
    // gives 100 + 65 = 165, since the division truncates.
    lastScore = (int)(lastScore + (clockNow - startTime) / 1000L);
  }

  private static void drawItemGrid()
  {
    animation.setSequence(0, true);

    // The map is confined to a 130×100 window at (15, 35) from the origin, and every position
    // below is shifted by the scroll offsets.
    graphics.setClip(originX + 15, originY + 35, 130, 100);
    graphics.setColor(16711680);

    // First pass only finds the current city's cell and fills it red before the map is drawn, so
    // the fill shows beneath the map sprite; it stops at that city.
    for (loopIndex2 = 0; loopIndex2 < regionNames.length; loopIndex2++)
    {
      cellBounds = animation.getCellBounds(loopIndex2);

      exitCode = (originX + 15 + exitFlagD + cellBounds[0] + (cellBounds[2] - font.stringWidth(regionNames[loopIndex2]) >> 1));

      exitFlagA = (originY + 35 + exitFlagE + cellBounds[1] + (cellBounds[3] - fontHeight >> 1));

      if (loopIndex2 == cityIndex)
      {
        graphics.fillRect(originX + 15 + exitFlagD + cellBounds[0] + 1, originY + 35 + exitFlagE + cellBounds[1] + 1, cellBounds[2] - 2, cellBounds[3] - 2);
        break;
      }

    }

    // The flag is true only while the map sprite is being drawn.
    mapDrawing = true;

    animation.drawAndAdvance(originX + 15 + exitFlagD, originY + 35 + exitFlagE);

    graphics.setClip(originX + 15, originY + 35, 130, 100);
    graphics.setColor(0);

    for (loopIndex2 = 0; loopIndex2 < regionNames.length; loopIndex2++)
    {
      cellBounds = animation.getCellBounds(loopIndex2);

      exitCode = (originX + 15 + exitFlagD + cellBounds[0] + (cellBounds[2] - font.stringWidth(regionNames[loopIndex2]) >> 1));

      exitFlagA = (originY + 35 + exitFlagE + cellBounds[1] + (cellBounds[3] - fontHeight >> 1));

      graphics.drawString(regionNames[loopIndex2], exitCode, exitFlagA, 20);

      // The city marker (sequence 1) is drawn at the cell's horizontal center, 18 pixels above its
      // bottom. The sequence and the window clip are then set back before the next names are
      // drawn.
      if (loopIndex2 == cityIndex)
      {
        animation.setSequence(1, true);

        animation.drawAndAdvance(originX + 15 + exitFlagD + cellBounds[0] + (cellBounds[2] >> 1), originY + 35 + exitFlagE + cellBounds[1] + cellBounds[3] - 18);

        animation.setSequence(0, true);

        graphics.setClip(originX + 15, originY + 35, 130, 100);
      }
    }

    mapDrawing = false;

    if (isHeld(1)) {
      if ((exitFlagD += 12) > 0)
        exitFlagD = 0;
    }
    else if (isHeld(2)) {
      // Each held key scrolls 12 pixels, clamped to the content overflow: with contentWidth 300
      // the offset stays within -170 and 0.
      if ((exitFlagD -= 12) < -(contentWidth - 130))
        exitFlagD = -(contentWidth - 130);
    }
    else if (isHeld(4)) {
      if ((exitFlagE += 12) > 0)
        exitFlagE = 0;
    }
    else if (isHeld(8)) {
      if ((exitFlagE -= 12) < -(contentHeight - 100)) {
        exitFlagE = -(contentHeight - 100);
      }
    }
    else if (isPressed(8192))
      setScene(11);
  }

  private static void drawShop()
  {
    cellBounds = activeMenu.getCellBounds(32);

    // The money total is drawn just right of cell 32.
    label = String.valueOf(SceneManager.player.money);

    labelWidth = (cellBounds[2] + 5);

    drawSpriteText(label, originX + cellBounds[0] + labelWidth, originY + cellBounds[1] + 3, 1, 3);

    for (loopIndex2 = 0; loopIndex2 < 12; loopIndex2++)
    {
      cellBounds = activeMenu.getCellBounds(16 + loopIndex2);

      // Page 19 lists regionIdsA and page 20 lists potionIds, each filling the twelve cells 16–27.
      if (cursorY == 19)
        itemId = CharacterTable.getIconIndex(regionIdsA[loopIndex2]);
      else if (cursorY == 20) {
        itemId = CharacterTable.getIconIndex(potionIds[loopIndex2]);
      }

      // itemIconFrames[0] holds four ints per icon (x, y, w, h), so icon 3 uses entries 12–15.
      // Clipping to w×h and drawing the sheet shifted by (-x, -y) shows only that frame.
      graphics.setClip(originX + cellBounds[0] + 2, originY + cellBounds[1] + 2, itemIconFrames[0][(itemId << 2) + 2], itemIconFrames[0][(itemId << 2) + 3]);

      graphics.drawImage(itemIconSheet, originX + cellBounds[0] + 2 - itemIconFrames[0][(itemId << 2)], originY + cellBounds[1] + 2 - itemIconFrames[0][(itemId << 2) + 1], 20);
    }

    if ((actionFlags & 0x1) != 0)
    {
      cellBounds = activeMenu.getCellBounds(16 + cursorIndex);

      cursor.setSequence(3, false);

      cursor.drawAndAdvance(originX + cellBounds[0] - 2, originY + cellBounds[1] - 2);

      cellBounds = activeMenu.getCellBounds(34);

      graphics.setClip(originX + cellBounds[0], originY + cellBounds[1], cellBounds[2], cellBounds[3]);

      if (cursorY == 19) {
        if (descLines == null) {
          descLines = wrapText(CharacterTable.getDescription(regionIdsA[cursorIndex]), cellBounds[2] - 30);
        }

      }
      else if ((cursorY == 20) &&
        (descLines == null)) {
        descLines = wrapText(CharacterTable.getDescription(potionIds[cursorIndex]), cellBounds[2] - 30);
      }

      drawLines(descLines);

      if ((actionFlags & 0x2) != 0)
      {
        // -3 is ~2, so this clears only bit 1 and the request is handled once.
        actionFlags &= -3;

        if (cursorY == 19) {
          // Single items on page 19 need a free slot. Items on page 20 stack: an existing stack
          // limits buyCount to its remaining room, while a new stack needs a free slot and allows
          // 99.
          if (!CharacterTable.hasFreeSlot()) {
            showMessage("背包已满 无法购买", 1);

            // Each refusal returns before drawMessageBox and input handling for this frame.
            return;
          }

          selectedItemId = regionIdsA[cursorIndex];

          purchaseCount = 1;

          pendingAction = 26;

        }
        else if (cursorY == 20)
        {
          selectedItemId = potionIds[cursorIndex];

          purchaseCount = 1;

          if (CharacterTable.findItem(selectedItemId) != -1) {
            buyCount = CharacterTable.getRoomFor(selectedItemId);

            if (buyCount <= 0) {
              showMessage("道具已满 无法购买", 1);

              return;
            }

          }
          else if (CharacterTable.hasFreeSlot()) {
            buyCount = 99;
          }
          else
          {
            showMessage("背包已满 无法购买", 1);

            return;
          }

          pendingAction = 25;
        }

        // The price is kept in itemIndexSel and checked before scene 8 opens with the chosen item,
        // count 1 and the pending action code.
        if (!CharacterTable.canAfford(itemIndexSel = CharacterTable.getPrice(selectedItemId))) {
          showMessage("金钱不足 无法购买", 1);

          return;
        }

        buyPrice = CharacterTable.getIconIndex(selectedItemId);

        actionParam = 0;

        setScene(8);
      }

    }
    drawMessageBox();

    if (actionFlags == 0)
    {
      if (isPressed(1)) {
        // On the page level, masks 1 and 2 toggle between pages 19 and 20.
        if (--cursorY < 19)
          cursorY = 20;
      }
      else if (isPressed(2)) {
        if (++cursorY > 20)
          cursorY = 19;
      }
      else if (isPressed(4352))
        actionFlags |= 1;
      else if (isPressed(8192))
        setScene(11);
    }
    else if ((actionFlags & 0x1) != 0)
    {
      if (isPressed(1)) {
        // Single steps are clamped to 0–11. Masks 4 and 8 instead jump 6 with wrap-around: from 3,
        // -6 gives -3 + 12 = 9; from 9, +6 gives 15 - 12 = 3.
        if (--cursorIndex < 0)
          cursorIndex = 0;
      }
      else if (isPressed(2)) {
        if (++cursorIndex > 11)
          cursorIndex = 11;
      }
      else if (isPressed(4)) {
        if ((cursorIndex -= 6) < 0)
          cursorIndex += 12;
      }
      else if (isPressed(8)) {
        if ((cursorIndex += 6) > 11)
          cursorIndex -= 12;
      }
      else if (isPressed(8192)) {
        cursorIndex = 0;

        actionFlags &= -2;
      } else if (isPressed(4352)) {
        // Setting bit 1 here means the purchase checks run in the draw part of the next call.
        actionFlags |= 2;
      }
      // Any of the navigation or back keys covered by this mask drops the cached description so
      // the newly selected item's text is wrapped.
      if (isPressed(8207)) {
        descLines = null; descOffset = 0; descScroll = 0;
      }
    }
  }
}
