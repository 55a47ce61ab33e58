/*
 * Runs three 320x240 screens: a two-row item grid that lists either a choice list or owned entries
 * with counts, an intro with scrolling text, and the character stat totals. The grid and intro
 * paint methods share many static fields, including origin, cell bounds, cursor row, column, page,
 * scroll values and description lines. computeVisibleRange turns the cursor row, column and page
 * into an absolute slot and a visible window, and reset() clears this shared state between
 * screens. computeStats runs the attack, defense and speed sums before its own, and each result is
 * written into SceneManager.effectBank. computeShownStats reads those sums, so it gives a correct
 * preview only after computeStats.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// 游戏主画布类，负责所有画面绘制与交互
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static Graphics graphics;
    public static SceneManager sceneManager;
    public static Image bgImage = null; // 背景图
    public static Image iconImage2 = null; // 图标图
    /**
     * Row 0 holds four ints per icon id: the icon's x and y inside iconImage2, then its width and
     * height, so id 3 uses entries 12 to 15.
     */
    public static int[][] frameMetrics = null; // 帧度量
    private static SpriteAnimator currentMenu = null; // 当前菜单动画
    public static SpriteAnimator activeMenu = null; // 当前激活的菜单
    private static SpriteAnimator cursor = null; // 光标动画
    public static SpriteAnimator animation = null; // 主动画
    public static boolean loading = false; // 是否加载中
    public static SpriteAnimator[] anims = null; // 各类动画数组
    public static int gameMode = 1; // 当前游戏模式
    public static String[] heroNames = { "主角阵亡", "战役成功" }; // 胜负文本

    public static final String[] labels = { "经验", "金钱", "1个" }; // 属性名称
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // 字体
    /**
     * Line spacing for every multi-line text block drawn by drawLines and paintIntro.
     */
    public static final int fontHeight = font.getHeight(); // 字体高度
    public static int attackBase = 0; // 攻击基础
    public static int defenseBase = 0; // 防御基础
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int elapsed = 0;
    public static int attack = 0; // 当前攻击力
    public static int baseDefense = 0; // 基础防御力
    public static int baseSpeed = 0; // 基础速度
    public static int baseMagic = 0; // 基础魔力
    public static int baseLuck = 0; // 基础幸运

    /**
     * These six-slot arrays are indexed by equipment type 0 to 5 and summed over slotCount2
     * entries by the compute methods; computeShownStats subtracts the entry for the previewed
     * item's type.
     */
    public static int[] attackBonuses = new int[6]; // 攻击加成
    public static int[] defenseBonuses = new int[6]; // 防御加成
    public static int[] atkValues = new int[6];
    public static int[] defValues = new int[6];
    public static int[] highScores = new int[6];
    public static int bonusCount = 0;
    public static int currentDefense = 0;
    public static int currentSpeed = 0;
    public static int coinCount = 0;
    public static int currentLuck = 0;

    private static int pendingAction = 0;
    private static int actionParam = 0;
    /**
     * Reset to 1 each time a grid selection is confirmed.
     */
    private static int purchaseCount = 1; // 购买数量
    private static int originX;
    private static int originY;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * Frame bounds as left, top, right, bottom; width is [2]-[0] and height is [3]-[1].
     */
    public static int[] panelBounds = null;
    /**
     * When true, the next grid paint calls resetScreen() before drawing; it is set after leaving
     * the grid.
     */
    public static boolean needsReset = false;
    /**
     * Cell rectangle relative to the panel origin: x, y, width, height, as used for clips and text
     * placement.
     */
    public static int[] cellBounds = null;

    private static String label = null;
    private static int labelWidth = 0;
    private static int dialogIndex = 0;
    private static int buyPrice = 0;
    private static int itemId = 0;
    private static String[] descLines = null;
    /**
     * Height of the white scrollbar thumb inside a 40-pixel track; it is four pixels shorter for
     * each extra row of six items.
     */
    private static int scrollBarHeight = 0;
    private static int scrollOffset = 0;

    private static int itemCursor = 0;

    private static int descScroll = 0;
    private static int descOffset = 0;
    private static int drawIndex = 0;
    private static int selectedItemId = 0;
    private static int itemIndexSel = 0;
    private static int buyCount = 0;
    private static boolean equipChanged = false;

    private static int attackCount = 0;
    private static int actionFlags = 0;
    static int count = 0;
    static int[] entryIds = null;
    static int[] itemCounts = null;
    /**
     * Number of bonus slots summed by every stat computation.
     */
    private static int slotCount2 = 6;
    static int[] entryHp = null;
    static int[] entryMp = null;
    static int[] craftableIds = null;
    static int[] entryDef = null;

    private static SpriteAnimator enemySprite = null;

    /**
     * Picks the purchase path on confirm: 0 requires a free bag slot, 1 checks stack limits.
     */
    private static int choiceBase = 0;
    /**
     * Item ids offered in grid sequence 0; an entry of -1 is skipped on confirm and shows no
     * description.
     */
    private static int[] choiceList = null;
    private static int choiceLength = 0;
    /**
     * Records which confirm branch ran (0 to 3) and is set to -1 when the grid is left.
     */
    private static int enemyTarget = -1;

    private static int loopIndex2 = 0;
    private static int numberValue = 0;
    /**
     * Absolute list indices [visibleStart, visibleEnd) drawn in the grid, at most 12 entries (two
     * rows of six).
     */
    private static int visibleEnd = 0;
    private static int visibleStart = 0;
    /**
     * cursorIndex is the on-screen cell (0 to 11); cursorSlot is the absolute index into the list.
     */
    private static int cursorIndex = 0;
    private static int cursorSlot = 0;
    /**
     * In the grid this is the cursor row, 0 or 1; colCursor is the column (0 to 5) and pageBase
     * counts rows scrolled past.
     */
    private static int partySkill = 0;
    private static int colCursor = 0;
    private static int pageBase = 0;
    /**
     * True until the first grid paint has computed the item total, scrollbar height and visible
     * window.
     */
    private static boolean firstFrame = true;
    private static int itemCountTotal = 0;
    private static String[] storyTexts = null;
    private static SpriteAnimator cgAnim = null;
    /**
     * Switches the slot formula to three-row column order and turns off the equipment preview.
     */
    private static boolean bagMode = false;

    /**
     * Draws the grid panel for sequence anim and handles its input: 0 lists choiceList, 1 lists
     * entryIds with item counts.
     */
    private static void paintItemGrid(int anim) {
        if (enemySprite == null)
            return;
        if (needsReset) {
            resetScreen();
            needsReset = false;
        }
        enemySprite.setSequence(anim, false);
        panelBounds = enemySprite.getFrameBounds();
        panelWidth = panelBounds[2] - panelBounds[0];
        panelHeight = panelBounds[3] - panelBounds[1];
        // Centers the panel on the 320x240 screen, e.g. a 200-pixel-wide panel gets originX 60.
        originX = (320 - panelWidth) >> 1;
        originY = (240 - panelHeight) >> 1;
        enemySprite.drawAndAdvance(originX, originY);
        if (firstFrame) {
            firstFrame = false;
            if (anim == 0) {
                itemCountTotal = choiceLength;
            } else if (anim == 1) {
                itemCountTotal = count;
            }
            // Example: 12 items give 40-((2-1)<<2)=36, and 13 items give 40-(2<<2)=32, so an exact
            // multiple of six does not count an empty extra row.
            if (itemCountTotal % 6 == 0 && itemCountTotal > 0) {
                scrollBarHeight = 40 - ((itemCountTotal / 6 - 1) << 2);
            } else {
                scrollBarHeight = 40 - ((itemCountTotal / 6) << 2);
            }
            computeVisibleRange(itemCountTotal, pageBase, 6, 12);
        }
        drawIndex = 0;
        // drawIndex is the on-screen cell number, and grid cells start at sprite cell 16.
        for (loopIndex2 = visibleStart; loopIndex2 < visibleEnd; loopIndex2++, drawIndex++) {
            cellBounds = enemySprite.getCellBounds(16 + drawIndex);
            if (anim == 0) {
                itemId = CharacterTable.getItemValue(choiceList[loopIndex2]);
            } else if (anim == 1) {
                itemId = CharacterTable.getItemValue(entryIds[loopIndex2]);
            }
            // Clips to the icon size at the cell corner, then draws the whole atlas shifted by the
            // icon's source position so only that icon shows; anchor 20 is TOP|LEFT.
            graphics.setClip(originX + cellBounds[0] + 2, originY + cellBounds[1] + 2,
                    frameMetrics[0][(itemId << 2) + 2], frameMetrics[0][(itemId << 2) + 3]);
            graphics.drawImage(iconImage2,
                    (originX + cellBounds[0] + 2) - frameMetrics[0][itemId << 2],
                    (originY + cellBounds[1] + 2) - frameMetrics[0][(itemId << 2) + 1],
                    20);
            if (anim == 1) {
                drawSpriteText(String.valueOf(itemCounts[loopIndex2]), originX + cellBounds[0] + 1, originY + cellBounds[1] + 1, 1, 4);
            }
        }
        // Restores the full-screen clip before drawing the scrollbar, gold and cursor.
        graphics.setClip(0, 0, 320, 240);
        cellBounds = enemySprite.getCellBounds(21);
        graphics.setColor(0);
        // A black track 5 pixels wide and 40 tall sits right of cell 21; the thumb is drawn inside
        // it, moved down by scrollOffset.
        graphics.fillRect((originX + cellBounds[0]) + cellBounds[2] + 3, originY + cellBounds[1], 5, 40);
        graphics.setColor(0xffffff);
        graphics.fillRect((originX + cellBounds[0]) + cellBounds[2] + 4, originY + cellBounds[1] + scrollOffset, 3, scrollBarHeight);
        cellBounds = enemySprite.getCellBounds(32);
        drawSpriteText(String.valueOf(SceneManager.effectBank.gold), (originX + cellBounds[0]) + cellBounds[2] + 3, originY + cellBounds[1], 1, 0);
        // The cursor frame is drawn two pixels up and to the left of the selected cell.
        cellBounds = enemySprite.getCellBounds(16 + cursorIndex);
        cursor.setSequence(3, false);
        cursor.drawAndAdvance((originX + cellBounds[0]) - 2, (originY + cellBounds[1]) - 2);

        if (anim == 0) {
            cellBounds = enemySprite.getCellBounds(35);
        } else if (anim == 1) {
            cellBounds = enemySprite.getCellBounds(34);
        }
        // Description text is wrapped to the cell width minus 30. An empty slot (-1) leaves
        // descLines unchanged, so the previous description stays shown.
        if (anim == 0 && choiceList != null) {
            if (choiceList[cursorSlot] != -1) {
                descLines = wrapText(CharacterTable.getItemName(choiceList[cursorSlot]), cellBounds[2] - 30);
            }
        } else if (anim == 1) {
            if (entryIds[cursorSlot] != -1) {
                descLines = wrapText(CharacterTable.getItemName(entryIds[cursorSlot]), cellBounds[2] - 30);
            }
        }
        if (descLines != null) {
            graphics.setClip(originX + cellBounds[0], originY + cellBounds[1], cellBounds[2], cellBounds[3]);
            drawLines(descLines);
        }
        drawMessageBox();
        // The labeled block lets a failed bag, stock or gold check leave the confirm branch while
        // still reaching the window recompute below.
        handleKeys: {
            if (isPressed(4)) {
                // Moving back a row first undoes page scrolling, then moves the row; the thumb
                // moves up four pixels either way.
                if (pageBase != 0) {
                    pageBase--;
                    scrollOffset -= 4;
                } else if (partySkill > 0) {
                    partySkill--;
                    scrollOffset -= 4;
                }
            } else if (isPressed(8)) {
                // If the same column in the next row is past the last item, the move happens only
                // if that row holds any item, and the column snaps to 0. Example: 8 items, row 0,
                // column 3, page 0: 6+3 >= 8 but 6 < 8, so the cursor goes to row 1, column 0.
                if (((partySkill + 1) * 6) + colCursor + (pageBase * 6) >= itemCountTotal) {
                    if (((partySkill + 1) * 6) + (pageBase * 6) < itemCountTotal) {
                        colCursor = 0;
                        partySkill++;
                        scrollOffset += 4;
                    }
                } else {
                    partySkill++;
                    scrollOffset += 4;
                }
                // Only two rows are visible, so going past row 1 keeps the row at 1 and scrolls
                // the page instead.
                if (partySkill > 1) {
                    partySkill = 1;
                    pageBase++;
                }
            } else if (isPressed(1)) {
                colCursor--;
                if (colCursor < 0) {
                    colCursor = 0;
                }
            } else if (isPressed(2)) {
                // The column is capped at 5, and a move that would land past the last item is
                // undone.
                if (colCursor + 1 > 5) {
                    colCursor = 5;
                } else {
                    colCursor++;
                    if (colCursor + (partySkill * 6) + (pageBase * 6) >= itemCountTotal) {
                        colCursor--;
                    }
                }
            } else if (isPressed(8192)) {
                // Leaving the grid frees its sprite, clears all shared state and marks the screen
                // for reset before switching to scene 8 with action 21.
                enemySprite.releaseImages();
                enemySprite = null;
                System.gc();
                reset();
                needsReset = true;
                enemyTarget = -1;
                pendingAction = 21;
                setScene(8);
            }else if(isPressed(4352)){
                if (anim == 0) {
                    // The absolute slot chosen through computeVisibleRange selects the entry.
                    int itemIdx = cursorSlot;

                    if (choiceList != null) {
                        selectedItemId = choiceList[itemIdx];
                        itemIndexSel = CharacterTable.getItemCost(selectedItemId);
                        buyPrice = CharacterTable.getItemValue(selectedItemId);

                        // Path 0 needs a free bag slot and sets action 26, target 2.
                        if (choiceBase == 0){
                            if (!CharacterTable.hasBagSpace()) {
                                showMessage("背包已满 无法购买", 1);
                                break handleKeys;
                            }
                            enemyTarget = 2;
                            purchaseCount = 1;
                            pendingAction = 26;
                        } else if (choiceBase == 1) {
                            purchaseCount = 1;
                            // Items with a stack limit may be bought up to the remaining stock.
                            // Items without one (limit -1) need a free bag slot and are capped at
                            // 99.
                            if (CharacterTable.getStackLimit(selectedItemId) != -1) {
                                buyCount = CharacterTable.getRemainingStock(selectedItemId);
                                    if (buyCount <= 0) {
                                    showMessage("道具已满 无法购买", 1);
                                    break handleKeys;
                                }
                            } else {
                                if (!CharacterTable.hasBagSpace()) {
                                    showMessage("背包已满 无法购买", 1);
                                    break handleKeys;
                                }
                                buyCount = 99;
                            }
                            enemyTarget = 3;
                            pendingAction = 25;
                        }
                        // The scene changes only if the item cost could be spent; otherwise only
                        // the message is shown.
                        if (!CharacterTable.spendGold(itemIndexSel)) {
                            showMessage("金钱不足 无法购买", 1);
                        } else {
                            actionParam = 0;
                            setScene(8);
                        }
                    }
                } else if (anim == 1) {
                    int entryIdx = cursorSlot;

                    if (entryIds[entryIdx] != -1) {
                        // Here selectedItemId holds the list index, not an item id, and the arrays
                        // below are read with it.
                        selectedItemId = entryIdx;
                        buyCount = itemCounts[selectedItemId];
                        itemIndexSel = CharacterTable.getItemCost(entryIds[selectedItemId]);
                        buyPrice = CharacterTable.getItemValue(entryIds[selectedItemId]);
                        // Types 0 to 5 add the costs of the attached entries in entryHp and
                        // craftableIds before the total is divided by three. Example: costs 90 +
                        // 30 with no second attachment give 120 / 3 = 40, with action 26.
                        if (CharacterTable.getItemType(entryIds[selectedItemId]) <= 5) {
                            if (entryHp[selectedItemId] != -1) {
                                itemIndexSel += CharacterTable.getItemCost(entryHp[selectedItemId]);
                            }
                            if (craftableIds[selectedItemId] != -1) {
                                itemIndexSel += CharacterTable.getItemCost(craftableIds[selectedItemId]);
                            }
                            itemIndexSel = itemIndexSel / 3;
                            enemyTarget = 0;
                            purchaseCount = 1;
                            pendingAction = 26;
                        } else {
                            itemIndexSel = itemIndexSel / 3;
                            enemyTarget = 1;
                            purchaseCount = 1;
                            pendingAction = 25;
                        }
                        setScene(8);
                    }
                }
            }
        }
        // After input matching mask 15, the window and cursor slot are recomputed from the updated
        // row, column and page.
        if (isPressed(15)) {
            computeVisibleRange(itemCountTotal, pageBase, 6, 12);
        }
    }

    /**
     * Adds n straight to the shared gold total; no range is checked.
     */
    private static void addGold(int n) {
        SceneManager.effectBank.gold += n;
    }

    /**
     * Only the literal 6 and 12 are used for the row size and window. Example: row 1, column 3,
     * page 2 gives cursorIndex 9 and cursorSlot 21. With 30 items, 30-12=18 > 12, so the window is
     * 12 to 24. With 20 items it is 12 to 20.
     */
    private static void computeVisibleRange(int count, int page, int perPage, int visibleMax) {
        if (bagMode) {
            // In bag mode slots run down three rows per column, so column 2, row 1 is slot 7.
            cursorSlot = cursorIndex = partySkill + (colCursor * 3);
        } else {
            cursorSlot = cursorIndex = (partySkill * 6) + colCursor;
            cursorSlot += page * 6;
        }
        visibleEnd = count - (page * 6);
        visibleStart = 0;

        if (visibleEnd > 12 && page == 0) {
            visibleEnd = 12;
            visibleStart = 0;
        } else if (visibleEnd > 12 && page != 0) {
            visibleEnd = 12 + (page * 6);
            visibleStart = page * 6;
        } else {
            visibleEnd += page * 6;
            visibleStart = page * 6;
        }
    }

    /**
     * Shows intro page dialogIndex with its text scrolling up from the screen bottom, below cell
     * 0. Each page ends once its text has scrolled fully off, and the screen closes after the
     * third page or on key mask 8192.
     */
    private static void paintIntro() {
        if (cgAnim == null)
            return;

        graphics.setColor(0);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillRect(0, 0, 320, 240);
        cgAnim.setSequence(dialogIndex, false);
        panelBounds = cgAnim.getFrameBounds();
        panelWidth = panelBounds[2] - panelBounds[0];
        panelHeight = panelBounds[3] - panelBounds[1];
        originX = (320 - panelWidth) >> 1;
        originY = 0;
        cgAnim.drawAndAdvance(originX, 0);
        graphics.setClip(0, 0, 320, 240);
        // The label is placed two character widths plus two pixels from the right edge, and one
        // font height plus two pixels above the bottom.
        drawOutlinedString("跳过", 320 - (font.charWidth('跳') << 1) - 2, 240 - font.getHeight() - 2, 0xffffff, 0x664632);
        cellBounds = cgAnim.getCellBounds(0);
        // Clips text to the area below cell 0, so lines appear only after passing its bottom edge.
        graphics.setClip(originX + cellBounds[0], (originY + cellBounds[1]) + cellBounds[3], 320, 240 - ((originY + cellBounds[1]) + cellBounds[3]));

        for (loopIndex2 = 0; loopIndex2 < descLines.length; loopIndex2++) {
            drawOutlinedString(descLines[loopIndex2], originX + cellBounds[0] + 10, 240 + (loopIndex2 * fontHeight) + descScroll, 0xffffff, 0x664632);
        }
        descScroll--;
        // Text starts at y=240 and must travel its own height plus the clip area's height.
        // Example: clip top 160 with 5 lines of 14 pixels takes 70+80=150 frames.
        if (descScroll < -((descLines.length * fontHeight) + 240 - ((originY + cellBounds[1]) + cellBounds[3]))) {

            if (dialogIndex < 2) {
                descScroll = 0;
                dialogIndex++;
                descLines = null;
                descLines = wrapText(introTexts[dialogIndex], 160);
            } else {
                dialogIndex++;
            }
        }

        // Frees the intro sprite and text, then loads the next menu sprite before switching to
        // scene 2.
        if (isPressed(8192) || dialogIndex >= 3) {
            cgAnim.releaseImages();
            cgAnim = null;
            descLines = null;
            cellBounds = null;
            descScroll = 0;
            loopIndex2 = 0;
            dialogIndex = 0;
            System.gc();
            currentMenu = new SpriteAnimator(loadSprite("/ani/king_ui_shouping.bin"));
            setScene(2);
        }
    }

    /**
     * Attack is half of strength (21 gives 10) plus attackBase, the static flat bonus, weapon
     * attack and the six slot bonuses.
     */
    public static void computeAttack() {
        int i;
        attack = (SceneManager.effectBank.strength >> 1) + attackBase + EffectBank.attackFlat + SceneManager.effectBank.weaponAttack;

        for (i = 0; i < slotCount2; i++) {
            attack += attackBonuses[i];
        }

        SceneManager.effectBank.attackTotal = attack;
    }

    public static void computeDefense() {
        int i;
        baseDefense = (SceneManager.effectBank.vitality >> 1) + defenseBase + EffectBank.defenseFlat;

        for (i = 0; i < slotCount2; i++) {
            baseDefense += defenseBonuses[i];
        }

        SceneManager.effectBank.defenseTotal = baseDefense;
    }

    public static void computeSpeed() {
        int i;
        // Intelligence is divided by eight with the remainder dropped (23 gives 2), then cameraX,
        // the flat bonus and the six atkValues are added.
        baseSpeed = (SceneManager.effectBank.intelligence >> 3) + cameraX + EffectBank.magicFlat;

        for (i = 0; i < slotCount2; i++) {
            baseSpeed += atkValues[i];
        }

        SceneManager.effectBank.speedTotal = baseSpeed;
    }

    /**
     * Runs the three sums above first, then builds magic from cameraY plus defValues and luck from
     * elapsed plus highScores, storing each total in effectBank.
     */
    public static void computeStats() {
        int i;
        computeAttack();
        computeDefense();
        computeSpeed();

        baseMagic = cameraY;

        for (i = 0; i < slotCount2; i++) {
            baseMagic += defValues[i];
        }

        SceneManager.effectBank.magicTotal = baseMagic;

        baseLuck = elapsed;

        for (i = 0; i < slotCount2; i++) {
            baseLuck += highScores[i];
        }

        SceneManager.effectBank.luckTotal = baseLuck;
    }

    /**
     * Callers pass descLines itself, because the loop bound reads descLines while drawing from
     * lines.
     */
    private static void drawLines(String[] lines) {
        for (loopIndex2 = 0; loopIndex2 < descLines.length; loopIndex2++) {
            drawOutlinedString(lines[loopIndex2], originX + cellBounds[0] + 5,
                    originY + cellBounds[1] + 5 + (loopIndex2 * fontHeight) + descScroll,
                    0xffffff, 0x664632);
        }

        // The text waits 6 frames, then scrolls up one pixel every frame. When it has fully
        // scrolled off, it restarts from the bottom of the cell.
        if (descOffset > 5) {
            descOffset = 5;
            descScroll--;
        }

        // Once the last line has passed the cell top, the text restarts at the cell's bottom edge.
        if (descScroll < -(descLines.length * fontHeight)) {
            descScroll = cellBounds[3];
        }

        descOffset++;
    }

    /**
     * Clears the shared grid and intro state and sets firstFrame so the next grid paint recomputes
     * its totals. choiceList, entryIds, enemyTarget, pendingAction and bagMode are left unchanged.
     */
    public static void reset() {
        originX = 0;
        originY = 0;
        panelWidth = 0;
        panelHeight = 0;
        panelBounds = null;
        needsReset = false;
        cellBounds = null;
        label = null;
        labelWidth = 0;
        dialogIndex = 0;
        buyPrice = 0;
        descLines = null;
        scrollBarHeight = 0;
        scrollOffset = 0;
        itemCursor = 0;
        descScroll = 0;
        descOffset = 0;
        drawIndex = 0;
        selectedItemId = 0;
        itemIndexSel = 0;
        buyCount = 0;
        equipChanged = false;
        attackCount = 0;
        actionFlags = 0;
        firstFrame = true;
        cursorSlot = 0;
        cursorIndex = 0;
        partySkill = 0;
        colCursor = 0;
        pageBase = 0;
        loopIndex2 = 0;
        numberValue = 0;
        visibleEnd = 0;
        visibleStart = 0;
        itemCountTotal = 0;
        storyTexts = null;
        System.gc();
    }

    /**
     * Builds a preview of the stats as if the entry under the cursor were equipped: it starts from
     * the current totals, removes that slot's current bonuses and adds the item's. Example: attack
     * 50 with slot bonus 12 and a candidate giving 20 shows 58.
     */
    private static void computeShownStats() {
        int itemType;

        bonusCount = attack;
        currentDefense = baseDefense;
        currentSpeed = baseSpeed;
        coinCount = baseMagic;
        currentLuck = baseLuck;

        // In bag mode, or when the slot is empty, the preview equals the current totals.
        if (!bagMode && entryIds[cursorSlot] != -1) {
            itemType = CharacterTable.getItemType(entryIds[cursorSlot]);
            if (itemType <= 5) {
                switch (itemType) {
                    case 0:
                        bonusCount -= attackBonuses[0];
                        currentSpeed -= atkValues[0];
                        bonusCount += CharacterTable.getAttackBonus(entryIds[cursorSlot]);
                        break;
                    case 1:
                        currentDefense -= defenseBonuses[1];
                        currentSpeed -= atkValues[1];
                        currentDefense += CharacterTable.getDefenseBonus(entryIds[cursorSlot]);
                        break;
                    case 2:
                        coinCount -= defValues[2];
                        currentDefense -= defenseBonuses[2];
                        currentSpeed -= atkValues[2];
                        coinCount += CharacterTable.getMagicBonus(entryIds[cursorSlot]);
                        currentDefense += CharacterTable.getDefenseBonus(entryIds[cursorSlot]);
                        break;
                    case 3:
                        currentSpeed -= atkValues[3];
                        currentSpeed += CharacterTable.getSpeedBonus(entryIds[cursorSlot]);
                        break;
                    case 4:
                        currentSpeed -= atkValues[4];
                        currentSpeed += CharacterTable.getSpeedBonus(entryIds[cursorSlot]);
                        break;
                    case 5:
                        currentLuck -= highScores[5];
                        bonusCount -= attackBonuses[5];
                        currentLuck += CharacterTable.getLuckBonus(entryIds[cursorSlot]);
                        bonusCount += CharacterTable.getAttackBonus(entryIds[cursorSlot]);
                        break;
                }
                // An attached entryHp adds its entryMp value to attack, and an attached
                // craftableIds entry adds entryDef to speed, matching the extra costs counted on
                // confirm.
                if (entryHp[cursorSlot] != -1) {
                    bonusCount += entryMp[cursorSlot];
                }
                if (craftableIds[cursorSlot] != -1) {
                    currentSpeed += entryDef[cursorSlot];
                }
            }
        }
    }

}
