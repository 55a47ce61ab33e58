/*
 * Draws the in-game menu panels and the three-option screen each frame, reads keys and applies the
 * player's choice, and freezes or restores the player while a menu is open. isNeedDraw takes its
 * layout from panelType: it centres that menuPanel frame on a 320x240 screen and draws icons,
 * counts or prices for the panel. It then moves menuIndex within 0..maxMenuIndex and, on key code
 * 4352, acts according to panelType, dialogType and tradeMode. Those actions call the inventory,
 * skill and medal helpers, switch panelType in place or call setScene. All state is static and
 * shared between frames, so a panel's values (selectedItem, selectedId, quantity, unitPrice,
 * maxQuantity, tradeMode) must be set before the panel is drawn.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Implements Runnable and PlayerListener as well as drawing on a Canvas; the members below keep
 * all their state in static fields, so every instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static Graphics graphics;
    public static sData engine;
    public static Image skillIconImage = null;
    public static Image itemIconImage = null;
    /**
     * Row 0 is read alongside itemIconImage and row 1 alongside skillIconImage; each icon takes
     * four ints starting at index << 2: source x, source y, width and height.
     */
    public static int[][] iconFrames = null;
    private static SpriteAnimator optionPanel = null;
    public static SpriteAnimator mountPanel = null;
    private static SpriteAnimator cursor = null;
    public static SpriteAnimator mapAnimation = null;
    private static SpriteAnimator menuPanel = null;
    public static SpriteAnimator[] animations = null;
    public static int stageIndex = 1;
    public static String[] battleResults = {"主角阵亡", "战役成功"};
    public static final String[] rewardLabels = {"经验", "金钱", "1个"};
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = font.getHeight();
    /**
     * Kept between 7 and 9; it is the optionPanel sequence to play, and optionIndex - 7 gives the
     * option slot 0..2.
     */
    private static int optionIndex = 7;
    public static String titleText;
    public static String infoText;
    public static int selectedOption = -1;
    /**
     * optionValues, optionEnabled and optionLabels are parallel arrays of three, indexed by
     * optionIndex - 7 in drawOptions.
     */
    private static int[] optionValues = new int[3];
    private static boolean[] optionEnabled = new boolean[3];
    private static String[] optionLabels = new String[3];
    public static int timer;
    public static int lastScene = 0;
    public static int dialogType = 0;
    public static boolean inputEnabled = true;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int frameIndex = 0;
    /**
     * Sequence index played on menuPanel; it also picks the cursor layout and what key code 4352
     * does in isNeedDraw.
     */
    private static int panelType = 0;
    /**
     * Cursor row, kept between 0 and maxMenuIndex inclusive; the cursor is drawn beside cell
     * firstCell + menuIndex.
     */
    private static int menuIndex = 0;
    private static int maxMenuIndex = 0;
    private static int firstCell = 0;
    /**
     * Item count for the buy and sell panels; on panel 25, holding key codes 4 or 8 changes it,
     * clamped to 1..maxQuantity.
     */
    private static int quantity = 1;
    private static boolean optionChosen = false;
    private static int numberStyle = 2;
    /**
     * The four saved* fields hold the player's movement, action and animation sequence from
     * saveTime until recoverTime puts them back.
     */
    private static int savedMoveX;
    private static int savedMoveY;
    private static int savedAction;
    private static int savedSequence;
    private static int panelX;
    private static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * Read as left, top, right, bottom: width is [2] - [0] and height is [3] - [1].
     */
    public static int[] frameBounds = null;
    public static boolean needsRefresh = false;
    /**
     * Read as x, y, width, height relative to the panel origin; the cursor is placed at x + width.
     */
    public static int[] cellBounds = null;
    private static String numberText = null;
    private static int textOffset = 0;
    private static int iconIndex = 0;
    private static int selectedItem = 0;
    private static int unitPrice = 0;
    private static int maxQuantity = 0;
    private static boolean medalDeclined = false;
    static Image forgeImage = null;
    public static int[][] forgeFrames = null;
    private static int equippedMedal = 8;
    public static boolean isFlagFire = false;
    private static boolean loading = false;
    static int[] itemIds = null;
    static int[] itemCounts = null;
    static int[] infuseItems = null;
    static int[] inlayItems = null;
    private static SpriteAnimator shopPanel = null;
    private static int shopType = 0;
    /**
     * -1 outside trading. 0 and 1 sell one item or quantity items for gold; 2 and 3 buy through
     * leftAndRight. Even values show a plain count and price, odd values show count/max and a
     * total.
     */
    private static int tradeMode = -1;
    private static int selectedId = 0;
    /**
     * Set to true after a sale.
     */
    private static boolean listDirty = true;
    private static boolean viewingEquipped = false;
    private static int forgeMode = 0;

    /**
     * Runs once per frame while a menu panel is open: it sets the row limits for panelType, draws
     * the panel and its contents, then handles at most one key per frame, because the key tests
     * form a single if-else chain.
     */
    private static void isNeedDraw() {
        // A pending refresh rebuilds the hero info, the panel and the shop list for shopType once,
        // then clears the flag.
        if (needsRefresh) {
            needsRefresh = false;
            heroInfo();
            refreshPanel();
            initShop(shopType);
        }

        // maxMenuIndex is the last cursor row (row count minus one) and firstCell is the cell of
        // row 0. For example, panel 1 has five rows in cells 13 to 17. Types not listed keep the
        // values from the previous panel.
        switch (panelType) {
            case 1 :
                maxMenuIndex = 4;
                firstCell = 13;

                break;

            case 3 :
                maxMenuIndex = 3;
                firstCell = 3;

                break;

            case 4 :
                maxMenuIndex = 0;
                firstCell = 7;

                break;

            case 7 :
                maxMenuIndex = 3;
                firstCell = 7;

                break;

            case 8 :
                maxMenuIndex = 1;
                firstCell = 7;

                break;

            case 9 :
                maxMenuIndex = 2;
                firstCell = 7;

                break;

            case 10 :
                maxMenuIndex = 1;
                firstCell = 7;

                break;

            case 11 :
                maxMenuIndex = 1;
                firstCell = 7;

                break;

            case 12 :
                maxMenuIndex = 2;
                firstCell = 8;

                break;

            case 13 :
                maxMenuIndex = 3;
                firstCell = 5;

                break;

            case 14 :
                maxMenuIndex = 1;
                firstCell = 8;

                break;

            case 21 :
                maxMenuIndex = 2;
                firstCell = 7;

                break;

            case 23 :
                maxMenuIndex = 1;
                firstCell = 7;

                break;

            case 24 :
                maxMenuIndex = 1;
                firstCell = 7;

                break;

            case 25 :
                maxMenuIndex = 0;
                firstCell = 0;

                break;

            case 26 :
                maxMenuIndex = 0;
                firstCell = 0;

                break;

            default :
                break;
        }

        // The frame bounds must be read after setSequence so that the size matches the new
        // panelType.
        menuPanel.setSequence(panelType, false);
        frameBounds = menuPanel.getFrameBounds();
        panelWidth = frameBounds[2] - frameBounds[0];
        panelHeight = frameBounds[3] - frameBounds[1];
        // Subtraction binds tighter than the shift, so this is (320 - width) / 2; a 200-pixel-wide
        // panel lands at x = 60.
        panelX = 320 - panelWidth >> 1;
        panelY = 240 - panelHeight >> 1;
        menuPanel.drawAndAdvance(panelX, panelY);

        // Panels 25 and 26 are quantity dialogs: cell 8 holds the count, cell 10 the price and
        // cell 7 the item icon.
        if ((panelType == 26) || (panelType == 25)) {
            cellBounds = menuPanel.getCellBounds(8);

            // For dialog 19 or tradeMode 0/2 the count is shown alone; for dialog 20 or tradeMode
            // 1/3 it is shown as count/max, e.g. "3/10". If none of these hold, the previous
            // numberText is drawn again.
            if ((dialogType == 19) || (tradeMode == 2) || (tradeMode == 0)) {
                numberText = String.valueOf(quantity);
            } else if ((dialogType == 20) || (tradeMode == 3) || (tradeMode == 1)) {
                numberText = quantity + "/" + maxQuantity;
            }

            textOffset = cellBounds[2] + 20;
            drawSpriteText(numberText, panelX + cellBounds[0] + textOffset,
                           panelY + cellBounds[1], 1, 0);

            cellBounds = menuPanel.getCellBounds(10);

            if ((dialogType == 19) || (tradeMode == 2) || (tradeMode == 0)) {
                numberText = String.valueOf(unitPrice);
            } else if ((dialogType == 20) || (tradeMode == 3) || (tradeMode == 1)) {
                // The total is quantity times unitPrice, e.g. 3 at 25 gives 75.
                numberText = String.valueOf(quantity * unitPrice);
            }

            textOffset = cellBounds[2] + 10;
            drawSpriteText(numberText, panelX + cellBounds[0] + textOffset,
                           panelY + cellBounds[1] - 2, 1, 0);

            cellBounds = menuPanel.getCellBounds(7);
            // Clipping to the icon's width and height, then drawing the whole atlas shifted back
            // by the icon's source x and y, shows only that icon at the cell plus 3 pixels. Anchor
            // 20 is TOP | LEFT.
            graphics.setClip(panelX + cellBounds[0] + 3, panelY + cellBounds[1] + 3,
                             iconFrames[0][(iconIndex << 2) + 2],
                             iconFrames[0][(iconIndex << 2) + 3]);
            graphics.drawImage(itemIconImage, panelX + cellBounds[0] + 3
                               - iconFrames[0][iconIndex << 2], panelY + cellBounds[1] + 3
                               - iconFrames[0][(iconIndex << 2) + 1], 20);
        } else if (panelType == 13) {
            int count = 0;

            // Stops one short of the slot array's length; a slot holding -1 is skipped, and any
            // other slot has its skill icon drawn into cell firstCell + i.
            for (int i = 0; i < SkillBook.slotSkills.length - 1; i++) {
                if (SkillBook.slotSkills[i] != -1) {
                    cellBounds = menuPanel.getCellBounds(firstCell + i);
                    graphics.setClip(panelX + cellBounds[0] + 2,
                                     panelY + cellBounds[1] + 2,
                                     iconFrames[1][(SkillBook.slotSkills[i] << 2)
                                                   + 2], iconFrames[1][(SkillBook.slotSkills[i] << 2)
                                                   + 3]);
                    graphics.drawImage(skillIconImage,
                                       panelX + cellBounds[0] + 2
                                       - iconFrames[1][SkillBook.slotSkills[i]
                                                       << 2], panelY
                                       + cellBounds[1] + 2
                                       - iconFrames[1][
                                              (SkillBook.slotSkills[i] << 2) + 1], 20);
                }
            }

            // Resets the clip so the cursor is not cut to the last icon's rectangle.
            graphics.setClip(0, 0, 320, 240);

            cellBounds = menuPanel.getCellBounds(firstCell + menuIndex);
            cursor.setSequence(0, false);
            cursor.drawAndAdvance(panelX + cellBounds[0] + cellBounds[2],
                                  panelY + cellBounds[1] + 3);
        } else if (panelType == 8) {
            int count = 0;

            // Draws each quick slot that holds an item: its icon, plus its stored count near the
            // bottom edge of the cell (cell height minus 8).
            for (int i = 0; i < techSkill.quickSlotItems.length; i++) {
                if (techSkill.quickSlotItems[i] != -1) {
                    cellBounds = menuPanel.getCellBounds(firstCell + i);
                    graphics.setClip(panelX + cellBounds[0] + 2,
                                     panelY + cellBounds[1] + 2,
                                     iconFrames[0][(techSkill.quickSlotItems[i] << 2)
                                                   + 2], iconFrames[0][(techSkill.quickSlotItems[i] << 2)
                                                   + 3]);
                    graphics.drawImage(itemIconImage,
                                       panelX + cellBounds[0] + 2
                                       - iconFrames[0][techSkill.quickSlotItems[i]
                                                       << 2], panelY
                                       + cellBounds[1] + 2
                                       - iconFrames[0][
                                              (techSkill.quickSlotItems[i] << 2) + 1], 20);
                    drawSpriteText(techSkill.quickSlotCounts[i] + "",
                                   panelX + cellBounds[0] + 2, panelY
                                   + cellBounds[1] + cellBounds[3] - 8, 1,
                                   4);
                }
            }

            // Resets the clip, as for panel 13, before the cursor is drawn.
            graphics.setClip(0, 0, 320, 240);

            cellBounds = menuPanel.getCellBounds(firstCell + menuIndex);
            cursor.setSequence(0, false);
            cursor.drawAndAdvance(panelX + cellBounds[0] + cellBounds[2],
                                  panelY + cellBounds[1] + 3);
        } else if (panelType == 4) {
            // The forge panel shows the material chosen for forgeMode (0 infuse, 1 inlay), with
            // its name drawn under the cell and shifted 15 pixels left, as long as the material
            // entry is not -1.
            cellBounds = menuPanel.getCellBounds(firstCell);
            graphics.setColor(0x00000000);

            if (forgeMode == 0) {
                if (infuseItems[selectedItem] != -1) {
                    iconIndex = techSkill.getIconIndex(infuseItems[selectedItem]);
                    graphics.drawString(techSkill.itemNames[infuseItems[selectedItem]],
                                        panelX + cellBounds[0] - 15,
                                        panelY + cellBounds[1] + cellBounds[3] + 2,
                                        20);
                    graphics.setClip(panelX + cellBounds[0] + 2,
                                     panelY + cellBounds[1] + 2,
                                     iconFrames[0][(iconIndex << 2) + 2],
                                     iconFrames[0][(iconIndex << 2) + 3]);
                    graphics.drawImage(itemIconImage,
                                       panelX + cellBounds[0] + 2
                                       - iconFrames[0][iconIndex << 2], panelY
                                       + cellBounds[1] + 2
                                       - iconFrames[0][(iconIndex << 2) + 1],
                                       20);
                }
            } else if ((forgeMode == 1) && (inlayItems[selectedItem] != -1)) {
                iconIndex = techSkill.getIconIndex(inlayItems[selectedItem]);
                graphics.drawString(techSkill.itemNames[inlayItems[selectedItem]],
                                    panelX + cellBounds[0] - 15,
                                    panelY + cellBounds[1] + cellBounds[3] + 2,
                                    20);
                graphics.setClip(panelX + cellBounds[0] + 2,
                                 panelY + cellBounds[1] + 2,
                                 iconFrames[0][(iconIndex << 2) + 2],
                                 iconFrames[0][(iconIndex << 2) + 3]);
                graphics.drawImage(itemIconImage,
                                   panelX + cellBounds[0] + 2
                                   - iconFrames[0][iconIndex << 2], panelY
                                   + cellBounds[1] + 2
                                   - iconFrames[0][(iconIndex << 2) + 1],
                                   20);
            }

            // The cursor is always drawn at firstCell, since panel 4 has only row 0.
            cursor.setSequence(0, false);
            cursor.drawAndAdvance(panelX + cellBounds[0] + cellBounds[2],
                                  panelY + cellBounds[1] + 4);
        } else if (panelType == 21) {
            if (needsRefresh) {
                heroInfo();
                needsRefresh = false;
            }

            cellBounds = menuPanel.getCellBounds(firstCell + menuIndex);
            cursor.setSequence(0, false);
            cursor.drawAndAdvance(panelX + cellBounds[0] + cellBounds[2],
                                  panelY + cellBounds[1] + 3);
        } else {
            cellBounds = menuPanel.getCellBounds(firstCell + menuIndex);
            cursor.setSequence(0, false);
            cursor.drawAndAdvance(panelX + cellBounds[0] + cellBounds[2],
                                  panelY + cellBounds[1] + 3);
        }

        // A fresh press of key code 4 or 8 moves the cursor with wrap-around; for example, with
        // maxMenuIndex 3, pressing 4 at row 0 gives row 3. A hold of the same key only changes
        // quantity, and only on panel 25.
        if (isPressed(4)) {
            if ((--menuIndex) < 0) {
                menuIndex = maxMenuIndex;
            }
        } else if (isHeld(4)) {
            if ((panelType == 25) && ((++quantity) > maxQuantity)) {
                quantity = maxQuantity;
            }
        } else if (isPressed(8)) {
            if ((++menuIndex) > maxMenuIndex) {
                menuIndex = 0;
            }
        } else if (isHeld(8)) {
            if ((panelType == 25) && ((--quantity) < 1)) {
                quantity = 1;
            }
        } else if (isPressed(1)) {
            // Key codes 1 and 2 move the cursor only on the slot grids of panels 13 and 8.
            if (((panelType == 13) || (panelType == 8)) && ((--menuIndex) < 0)) {
                menuIndex = maxMenuIndex;
            }
        } else if (isPressed(2)) {
            if (((panelType == 13) || (panelType == 8)) && ((++menuIndex) > maxMenuIndex)) {
                menuIndex = 0;
            }
        } else if (isPressed(4352)) {
            // Panel 23 is a two-row confirm panel where row 0 accepts. Its action is chosen first
            // by dialogType (8 and 9, then 19 and 20) and then by tradeMode.
            if (panelType == 23) {
                if (dialogType == 8) {
                    if (menuIndex == 0) {
                        confirmAddPoints();
                        showMessage("加点成功", 1);
                    }

                    setScene(10);
                } else if (dialogType == 9) {
                    // An equipped item is taken off only if the bag has room; otherwise it stays
                    // on and a message is shown.
                    if (viewingEquipped) {
                        if (menuIndex == 0) {
                            if (techSkill.hasBagSpace()) {
                                techSkill.unequip(selectedItem);
                            } else {
                                showMessage("背包已满 无法卸下", 1);
                            }
                        }
                    } else if (menuIndex == 0) {
                        techSkill.removeItem(selectedItem);
                    }

                    setScene(10);
                } else if ((dialogType == 19) || (dialogType == 20)) {
                    // Passing type -1 makes leftAndRight return to scene 10 rather than the shop
                    // scene.
                    leftAndRight(menuIndex, -1);
                } else if ((tradeMode == 2) || (tradeMode == 3)) {
                    leftAndRight(menuIndex, tradeMode);
                } else if ((tradeMode == 0) || (tradeMode == 1)) {
                    if (menuIndex == 0) {
                        if (tradeMode == 0) {
                            techSkill.removeItem(selectedItem);
                            addGold(unitPrice);
                        } else if (tradeMode == 1) {
                            techSkill.removeItems(selectedItem, quantity);
                            addGold(unitPrice * quantity);
                        }

                        showMessage("出售成功", 1);
                        listDirty = true;
                    }

                    setScene(33);
                }
            } else if ((panelType == 26) || (panelType == 25)) {
                menuIndex = 0;
                panelType = 23;
            } else if (panelType == 24) {
                // Row 0 records and equips the medal in selectedId; any other row sets
                // medalDeclined instead.
                if (menuIndex == 0) {
                    equippedMedal = selectedId;
                    Medals.equip(selectedId);
                    showMessage("装备勋章成功", 1);
                } else {
                    medalDeclined = true;
                }

                setScene(10);
            } else if ((panelType == 14) || (panelType == 12)) {
                // The point is added only after three checks pass, in this order: enough points,
                // the requirement is met, and the skill is below its maximum level. The first
                // check that fails shows its message.
                if (menuIndex == 0) {
                    if (SkillBook.lacksPoints()) {
                        showMessage("点数不足", 1);
                    } else if (SkillBook.belowRequirement(selectedId)) {
                        showMessage("未达到加点要求", 1);
                    } else if (SkillBook.isMaxLevel(selectedId)) {
                        showMessage("技能达到最大等级", 1);
                    } else {
                        SkillBook.addPoint(selectedId);
                        showMessage("加点成功", 1);
                    }

                    setScene(10);
                } else if ((menuIndex == 1) && (panelType == 12)) {
                    if (SkillBook.levels[selectedId] > 0) {
                        menuIndex = 0;
                        panelType = 13;
                    } else {
                        showMessage("未学会该技能", 1);
                        setScene(10);
                    }
                } else {
                    dialogType = 30;
                    setScene(10);
                }
            } else if (panelType == 13) {
                onChoosePet(menuIndex);
            } else if (panelType == 1) {
                if (menuIndex == 0) {
                    if (techSkill.canInfuse(selectedItem)) {
                        forgeMode = 0;
                        menuIndex = 0;
                        panelType = 4;
                    } else {
                        showMessage("此物品无法灌注", 1);
                        setScene(10);
                    }
                } else if (menuIndex == 1) {
                    if (techSkill.canInlay(selectedItem)) {
                        forgeMode = 1;
                        menuIndex = 0;
                        panelType = 4;
                    } else {
                        showMessage("此物品无法镶嵌", 1);
                        setScene(10);
                    }
                } else if (menuIndex == 2) {
                    dialogType = 31;
                    setScene(10);
                } else if (menuIndex == 3) {
                    techSkill.equip(selectedItem);
                    showMessage("装备成功", 1);
                    setScene(10);
                } else if (menuIndex == 4) {
                    menuIndex = 0;
                    panelType = 23;
                }
            } else if ((panelType == 4) && (forgeMode == 0)) {
                if (!techSkill.hasInfuseMaterial()) {
                    showMessage("无灌注的材料", 1);
                    setScene(10);
                } else {
                    dialogType = 29;
                    setScene(10);
                }
            } else if ((panelType == 4) && (forgeMode == 1)) {
                if (!techSkill.hasInlayMaterial()) {
                    showMessage("无镶嵌的材料", 1);
                    setScene(10);
                } else {
                    dialogType = 28;
                    setScene(10);
                }
            } else if (panelType == 3) {
                if (menuIndex == 0) {
                    if (techSkill.canInlay(selectedItem)) {
                        forgeMode = 1;
                        menuIndex = 0;
                        panelType = 4;
                    } else {
                        showMessage("此物品无法镶嵌", 1);
                        setScene(10);
                    }
                } else if (menuIndex == 1) {
                    dialogType = 31;
                    setScene(10);
                } else if (menuIndex == 2) {
                    techSkill.equip(selectedItem);
                    showMessage("装备成功", 1);
                    setScene(10);
                } else if (menuIndex == 3) {
                    menuIndex = 0;
                    panelType = 23;
                }
            } else if (panelType == 9) {
                if (menuIndex == 0) {
                    techSkill.equip(selectedItem);
                    showMessage("装备成功", 1);
                    setScene(10);
                } else if (menuIndex == 1) {
                    dialogType = 31;
                    setScene(10);
                } else if (menuIndex == 2) {
                    menuIndex = 0;
                    panelType = 23;
                }
            } else if (panelType == 11) {
                if (menuIndex == 0) {
                    dialogType = 31;
                    setScene(10);
                } else if (menuIndex == 1) {
                    menuIndex = 0;
                    panelType = 23;
                }
            } else if (panelType == 7) {
                // Row 0 uses the item and sets needsRefresh, so the next isNeedDraw call rebuilds
                // the panels. Row 1 opens quick-slot panel 8.
                if (menuIndex == 0) {
                    techSkill.useItem(selectedItem);
                    needsRefresh = true;
                    setScene(10);
                } else if (menuIndex == 1) {
                    menuIndex = 0;
                    panelType = 8;
                } else if (menuIndex == 2) {
                    dialogType = 31;
                    setScene(10);
                } else if (menuIndex == 3) {
                    menuIndex = 0;
                    panelType = 23;
                }
            } else if (panelType == 8) {
                onChooseSkill(menuIndex);
            } else if (panelType == 10) {
                if (menuIndex == 0) {
                    menuIndex = 0;
                    panelType = 23;
                } else if (menuIndex == 1) {
                    dialogType = 31;
                    setScene(10);
                }
            } else if (panelType == 21) {
                // Rows 0 and 1 open shop scene 33 with shopType 0 or 1 and load the shop
                // animation. Row 2 restores the frozen player and goes to scene 38.
                if (menuIndex == 0) {
                    shopType = 0;
                    setScene(33);
                    shopPanel = new SpriteAnimator(loadSpriteData(
                        "/ani/ui_shangdian.bin"));
                } else if (menuIndex == 1) {
                    shopType = 1;
                    setScene(33);
                    shopPanel = new SpriteAnimator(loadSpriteData(
                        "/ani/ui_shangdian.bin"));
                } else {
                    recoverTime();
                    setScene(38);
                }
            }
        } else if (isPressed(8192)) {
            if (panelType == 21) {
                recoverTime();
                setScene(38);
            } else if (panelType == 26) {
                if ((tradeMode == 2) || (tradeMode == 0)) {
                    setScene(33);
                } else {
                    setScene(10);
                }
            } else if (panelType == 25) {
                if ((tradeMode == 3) || (tradeMode == 1)) {
                    setScene(33);
                } else {
                    setScene(10);
                }
            } else if (panelType == 23) {
                if ((tradeMode == 2) || (tradeMode == 3)
                        || (tradeMode == 0) || (tradeMode == 1)) {
                    setScene(33);
                } else {
                    setScene(10);
                }
            } else {
                setScene(10);
            }
        }
    }

    /**
     * Toggles selectedId in skill slot choice: if the slot already holds it, the slot is cleared.
     * Otherwise any other slot holding it is cleared first, so a skill sits in at most one slot,
     * and its delay (8) and frame (0) are reset. For example, a skill in slot 1 chosen for slot 2
     * leaves slot 1 at -1. The shortcuts are saved in either case.
     */
    private static void onChoosePet(int choice) {
        if (SkillBook.slotSkills[choice] == selectedId) {
            SkillBook.slotSkills[choice] = -1;
        } else {
            int count = 0;

            for (int i = 0; i < SkillBook.slotSkills.length; i++) {
                if (SkillBook.slotSkills[i] == selectedId) {
                    SkillBook.slotSkills[i] = -1;
                }
            }

            SkillBook.slotSkills[choice] = selectedId;
            SkillBook.slotDelays[choice] = 8;
            SkillBook.slotFrames[choice] = 0;
        }

        sData.saveShortcuts();
    }

    /**
     * Works like onChoosePet for item quick slots, keyed on itemIds[selectedItem]. A newly
     * assigned slot takes its count from itemCounts at the same index, and clearing a slot sets
     * its count to 0.
     */
    private static void onChooseSkill(int choice) {
        int count = 0;

        if (techSkill.quickSlotItems[choice] == itemIds[selectedItem]) {
            techSkill.quickSlotItems[choice] = -1;
            techSkill.quickSlotCounts[choice] = 0;
        } else {
            for (int i = 0; i < techSkill.quickSlotItems.length; i++) {
                if (techSkill.quickSlotItems[i] == itemIds[selectedItem]) {
                    techSkill.quickSlotItems[i] = -1;
                    techSkill.quickSlotCounts[i] = 0;
                }
            }

            techSkill.quickSlotItems[choice] = itemIds[selectedItem];
            techSkill.quickSlotCounts[choice] = itemCounts[selectedItem];
        }

        sData.saveShortcuts();
    }

    /**
     * Row 0 (choice 0) buys quantity items at unitPrice. Type 2 or dialog 19 adds the items
     * without a gold check here. Type 3 or dialog 20 refuses when quantity * unitPrice is more
     * than the player's gold; for example, 4 at 25 is 100, which is refused when gold is 90.
     */
    private static void leftAndRight(int choice, int type) {
        if (choice == 0) {
            if ((type == 2) || (dialogType == 19)) {
                techSkill.addItems(selectedItem, quantity, unitPrice,
                                   false);
                showMessage("购买成功", 1);
            } else if ((type == 3) || (dialogType == 20)) {
                if ((quantity * unitPrice) > sData.player.gold) {
                    showMessage("金钱不足 无法购买", 1);
                } else {
                    techSkill.buyItems(selectedItem, quantity, unitPrice,
                                       false);
                    showMessage("购买成功", 1);
                }
            }
        }

        // Trade types 2 and 3 return to shop scene 33; dialog-driven purchases return to scene 10.
        if ((type == 3) || (type == 2)) {
            setScene(33);
        } else {
            setScene(10);
        }
    }

    /**
     * Freezes the player, then loads the mount panel, map animation, forge image and forge frame
     * table, and reloads the menu images before entering scene 11.
     */
    private static void roleFire() {
        saveTime();
        mountPanel = new SpriteAnimator(loadSpriteData(
            "/ani/ui_zuojian.bin"));
        mapAnimation = new SpriteAnimator(loadSpriteData("/ani/map.bin"));
        forgeImage = loadImage("/dzxg.png");
        forgeFrames = loadTable(
            "/ui/king_ui_dzxg.bin", 0);
        menuPanel.reloadImages();
        setScene(11);
    }

    /**
     * Must run before recoverTime. Calling it twice without recoverTime in between would save the
     * cleared values from the first call and lose the real ones.
     */
    private static void saveTime() {
        savedMoveX = sData.player.moveX;
        savedMoveY = sData.player.moveY;
        savedAction = sData.player.action;
        savedSequence = sData.player.sprite.sequence;
        clearTime();
    }

    /**
     * Stops movement and action and puts the player in the idle animation, so nothing moves while
     * a menu is shown.
     */
    private static void clearTime() {
        sData.player.moveX = 0;
        sData.player.moveY = 0;
        sData.player.action = 0;
        sData.player.sprite.sequence = Actor.IDLE_ANIM;
        sData.player.setAnimation(Actor.IDLE_ANIM, true);

    }

    /**
     * Puts back the values from saveTime and restarts the saved animation sequence.
     */
    private static void recoverTime() {
        sData.player.moveX = savedMoveX;
        sData.player.moveY = savedMoveY;
        sData.player.action = savedAction;
        sData.player.sprite.sequence = savedSequence;
        sData.player.setAnimation(sData.player.sprite.sequence, true);

    }

    /* *****************************调用的方法****************************************** */
    private static void drawOptions() {
        // Does nothing until optionPanel has been loaded.
        if (optionPanel == null) {
            return;
        }

        // Clears the whole 320x240 screen to black before drawing the soft-key labels and the
        // panel.
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);

        // 选择
        drawOutlinedString("确认", 2, 240 - font.getHeight() - 2, 16777215,
                           6702642);

        // 返回
        drawOutlinedString("返回",
                           320
                           - font.stringWidth("返回") - 2, 240
                           - font.getHeight() - 2, 16777215, 6702642);

        // 按钮
        optionPanel.setSequence(optionIndex, true);
        // Centres the frame with the same (320 - width) >> 1 arithmetic as isNeedDraw.
        frameBounds = optionPanel.getFrameBounds();
        panelWidth = frameBounds[2] - frameBounds[0];
        panelHeight = frameBounds[3] - frameBounds[1];
        panelX = 320 - panelWidth >> 1;
        panelY = 240 - panelHeight >> 1;
        optionPanel.drawAndAdvance(panelX, panelY);

        graphics.setClip(0, 0, 320, 240);

        // The three options use cells 20 to 22; the option under the cursor (optionIndex - 7) is
        // drawn in red and the others in white.
        for (int i = 0; i < 3; i++) {
            cellBounds = optionPanel.getCellBounds(i + 20);
            if ((optionIndex - 7) == i) {
                graphics.setColor(0xFF0000);
            } else {
                graphics.setColor(0xFFFFFF);
            }

            if (optionEnabled[i]) {
                // (x + x + w - textWidth) >> 1 equals x + (w - textWidth) / 2, which centres the
                // label; for x = 10, w = 100 and a 40-pixel label the text starts at 40.
                panelX = (cellBounds[0]
                          + cellBounds[0] + cellBounds[2])
                         - font.stringWidth(
                             optionLabels[i]);
                panelX >>= 1;
                panelY = cellBounds[1] + 5;
                graphics.drawString(optionLabels[i], panelX, panelY,
                                    20);
                // The number is centred as if it were 70 pixels wide and drawn one font line plus
                // 2 pixels below the label.
                panelX = (cellBounds[0]
                          + cellBounds[0] + cellBounds[2])
                         - 70;
                panelX >>= 1;
                drawNumber(numberStyle, panelX, panelY + fontHeight
                           + 2, optionValues[i]);
            } else {
                // A disabled option has no number, so its label is centred vertically in the cell
                // as well.
                panelX = (cellBounds[0]
                          + cellBounds[0] + cellBounds[2])
                         - font.stringWidth(
                             optionLabels[i]);
                panelX >>= 1;
                panelY = (cellBounds[1]
                          + cellBounds[1] + cellBounds[3])
                         - fontHeight;
                panelY >>= 1;
                graphics.drawString(optionLabels[i], panelX, panelY,
                                    20);
            }
        }

        drawOptionHints();

        // Key codes 4 and 8 cycle optionIndex through 7, 8, 9 with wrap-around.
        if (isPressed(4)) {
            if ((--optionIndex) < 7) {
                optionIndex = 9;
            }
        } else if (isPressed(8)) {
            if ((++optionIndex) > 9) {
                optionIndex = 7;
            }
        } else if (isPressed(4352)) {
            // Only an enabled option can be chosen. Choosing one disables input, records
            // selectedOption and applies it.
            if (optionEnabled[optionIndex - 7]) {
                selectOption(1);
                isFlagFire = true;
                optionChosen = true;
                inputEnabled = false;
                selectedOption = optionIndex - 7;
                applyOption(false, selectedOption);
            }
        } else if (isPressed(8192)) {
            optionIndex = 7;
            setScene(2);
        }

        // The chosen state is cleared on the first frame where loading is false.
        if (optionChosen && !loading) {
            clearOptionState();
            isFlagFire = false;
            optionChosen = false;
        }
    }

    /**
     * Reads a resource made of a two-byte big-endian length followed by that many bytes of UTF-8
     * text. Bytes 0x01 0x2C, for example, give 300 bytes. Returns null when the resource is
     * missing, the length is 0 or reading fails.
     */
    private static String loadHelpText(String path) {
        String ret = null;
        InputStream is = null;
        byte[] intro = new byte[2];
        int size = 0;

        try {
            is = "0".getClass().getResourceAsStream(path);

            if (is != null) {
                DataInputStream dis = new DataInputStream(is);
                dis.readFully(intro);
                // Masking with 0xFF stops the signed bytes from sign-extending before they are
                // combined into an unsigned 16-bit length.
                size = ((intro[0] & 0xFF) << 8) | (intro[1] & 0xFF);

                if (size > 0) {
                    byte[] data = new byte[size];
                    dis.readFully(data);
                    ret = new String(data, 0, size, "UTF-8");
                }

                is.close();
                is = null;
            }
        } catch (Exception ex) {
            // The error is only printed; the method still returns null.
            System.out.println("Load help file is error~~");
        }

        return (ret);
    }

}
