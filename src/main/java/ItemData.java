// ItemData.java (equipment catalog)
public final class ItemData {
    /**
     * Flat catalog table: each record holds stride 16-bit big-endian fields, so record i starts at
     * byte i * 34 and field f sits 2f bytes into it.
     */
    private static byte[] data = null;
    public static String[] names = null;
    private static String[] descriptions = null;
    /**
     * Counts 16-bit fields per record, not bytes; byte offsets use stride << 1.
     */
    private static byte stride = 17;
    private static int count = 0;
    private static String rawText = null;
    private static int parseIndex;
    private static int parseRegion;
    private static int readPos = 0;
    /**
     * Two shortcut entries, each holding an item id and its stack size. addOrStack and reduceAt
     * refresh the count, and removeAt clears an entry when its item's slot goes away.
     */
    public static int[] slotIds = {-1, -1};
    public static int[] slotCounts = {0, 0};
    /**
     * Filled by collectType6 with the ids and quantities of held items whose type field is 6. They
     * are packed from index 0, and unused entries are -1 and 0.
     */
    public static int[] equipIds = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] equipCounts = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Same layout as equipIds, but for type 7, filled by collectType7.
     */
    public static int[] bagIds = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] bagCounts = {0, 0, 0, 0, 0, 0, 0, 0};
    private static int tempA = 0;
    private static int tempB = 0;
    private static int tempC = 0;
    private static int tempD = 0;
    /**
     * Indexed by equip type: the fusion id (A), rate (B), level (C) and price (D) of the item
     * equipped there, kept so a swap or unequip can put them back into an inventory slot.
     */
    public static int[] slotTempA = new int[6];
    public static int[] slotTempB = new int[6];
    public static int[] slotTempC = new int[6];
    public static int[] slotTempD = new int[6];

    /**
     * Skips a 4-byte header, reads the record count as a short, then reads count * 34 bytes of
     * records. It also sizes names and descriptions, so it must run before loadArmDescriptions. On
     * failure it only prints a message, and data can stay null.
     */
    public static void loadArm() {
        try {
            LzmaReader reader = new LzmaReader("/attr/arm.arm");
            reader.skip(4);
            count = reader.readShort();
            data = new byte[count * (stride << 1)];
            names = new String[count];
            descriptions = new String[count];
            reader.readBytes(data, 0, data.length);
            reader.release();
        } catch (Exception e) {
            System.out.println("Load arm data is error............................................");
        }
    }

    public static void loadArmDescriptions() {
        try {
            LzmaReader reader = new LzmaReader("/attr/arm.b");
            // From here on, count holds the byte length of the UTF-8 text block, no longer the
            // record count that loadArm read.
            count = reader.readInt2();
            byte[] buffer = new byte[count];
            reader.readBytes(buffer, 0, buffer.length);
            reader.release();
            rawText = new String(buffer, 0, buffer.length, "UTF-8");
            splitRecords(rawText, names, descriptions);
            rawText = null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Load arm des is error.................................................");
        }
    }

    /**
     * Splits on '|': the k-th field goes to names[k / 2] when k is even, else to descriptions[k /
     * 2]. For "Axe|Heavy|Bow|Light|", names gets Axe and Bow and descriptions gets Heavy and
     * Light. Text after the last '|' is dropped, and a null text does nothing.
     */
    private static void splitRecords(String text, String[] names, String[] descriptions) {
        if (text == null) {
            return;
        }
        parseIndex = 0;
        parseRegion = 0;
        int counter = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|') {
                if (parseIndex % 2 == 0) {
                    names[parseIndex >> 1] = new String(text.substring(parseRegion, i));
                } else {
                    descriptions[parseIndex >> 1] = new String(text.substring(parseRegion, i));
                }
                parseIndex++;
                parseRegion = i + 1;
            }
        }
    }

    /**
     * Reads a signed 16-bit field: the high byte keeps its sign and the low byte is masked to
     * 0..255. Example: index 2, field 4 reads bytes 76 and 77, and bytes 0x01, 0xF4 give 500. The
     * offset is left in readPos.
     */
    private static int readField(int index, int field) {
        readPos = index * (stride << 1) + (field << 1);
        return data[readPos] << 8 | data[readPos + 1] & 255;
    }

    public static int getLevel(int index) {
        int level = readField(index, 4);
        return level;
    }

    public static int getPower(int index) {
        int power = readField(index, 6);
        return power;
    }

    public static int getDefense(int index) {
        int defense = readField(index, 10);
        return defense;
    }

    public static int getSpeed(int index) {
        int speed = readField(index, 11);
        return speed;
    }

    public static int getLuck(int index) {
        int luck = readField(index, 12);
        return luck;
    }

    public static int getType(int index) {
        int type = readField(index, 1);
        return type;
    }

    /**
     * Builds three lines: a name label with the catalog name, a price label with field 2, then the
     * description text.
     */
    public static String describe(int index) {
        String result = "";
        int price = readField(index, 2);
        result = new StringBuffer().append(result).append("名称:").append(names[index]).append("\n").append("价格:").append(price).append("\n").append(descriptions[index]).toString();
        return result;
    }

    public static int getPrice(int index) {
        int price = readField(index, 2);
        return price;
    }

    public static int getWeight(int index) {
        int weight = readField(index, 14);
        return weight;
    }

    /**
     * Scans the whole itemIds array, not only occupied slots, and returns the quantity in the
     * first slot with this id, or -1 when no slot matches.
     */
    public static int getAmount(int itemId) {
        int count = 0;
        for (int i = 0; i < GameCanvas.itemIds.length; i++) {
            if (GameCanvas.itemIds[i] == itemId) {
                return GameCanvas.itemQuantities[i];
            }
        }
        return -1;
    }

    /**
     * Same scan as getAmount, but returns the slot index, or -1.
     */
    public static int indexOf(int itemId) {
        int index = 0;
        for (int i = 0; i < GameCanvas.itemIds.length; i++) {
            if (GameCanvas.itemIds[i] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The player's agility field serves as the balance here, since addItem and addOrStack subtract
     * purchase costs from it.
     */
    public static boolean canAfford(int price) {
        if (SceneRunner.player.agility >= price) {
            return true;
        }
        return false;
    }

    /**
     * bonusCount is the number of occupied inventory slots and itemCount is the capacity, so true
     * means at least one slot is free.
     */
    public static boolean hasFreeSlot() {
        if (GameCanvas.bonusCount < GameCanvas.itemCount) {
            return true;
        }
        return false;
    }

    /**
     * Appends at slot bonusCount and leaves the fusion, level, rate and price arrays untouched.
     * Unless restock is set, it charges quantity * price, so 3 at 50 costs 150.
     */
    public static void addItem(int itemId, int quantity, int price, boolean restock) {
        int slot = GameCanvas.bonusCount;
        GameCanvas.itemIds[slot] = itemId;
        GameCanvas.itemQuantities[slot] = quantity;
        GameCanvas.bonusCount++;
        if (!restock) {
            SceneRunner.player.agility -= quantity * price;
        }
    }

    /**
     * If the item is already held, its first matching slot among the first itemCount grows by
     * quantity, any shortcut entry with that id is resynced, and the cost is charged unless
     * restock is set. Otherwise addItem opens a new slot.
     */
    public static void addOrStack(int itemId, int quantity, int price, boolean restock) {
        if (getAmount(itemId) != -1) {
            int id = itemId;
            int qty = quantity;
            boolean restockFlag = restock;
            int unitPrice = price;
            int unitPrice2 = 0;
            int totalQty = 0;
            int i = 0;
            while (i < GameCanvas.itemCount) {
                if (GameCanvas.itemIds[i] == id) {
                    GameCanvas.itemQuantities[i] += qty;
                    for (int j = 0; j < slotIds.length; j++) {
                        if (slotIds[j] == GameCanvas.itemIds[i]) {
                            slotCounts[j] = GameCanvas.itemQuantities[i];
                        }
                    }
                    if (!restockFlag) {
                        SceneRunner.player.agility -= qty * unitPrice;
                    }
                    return;
                }
                i++;
            }
            return;
        }
        addItem(itemId, quantity, price, restock);
    }

    /**
     * Returns 99 minus the quantity in the first occupied slot holding itemId, so quantity 5 gives
     * 94. With no match the result stays 99.
     */
    public static int getWear(int itemId) {
        int remaining = 0;
        int wear = 99;
        for (int i = 0; i < GameCanvas.bonusCount; i++) {
            if (GameCanvas.itemIds[i] == itemId) {
                wear = 99 - GameCanvas.itemQuantities[i];
                break;
            }
        }
        return wear;
    }

    /**
     * Moves inventory slot slotIndex into the equip position named by its type field, swapping out
     * any item already there.
     */
    public static void equip(int slotIndex) {
        int equipType = readField(GameCanvas.itemIds[slotIndex], 1);
        int previous = -1;
        // An occupied position is remembered and its bonuses are zeroed, with stats recomputed,
        // before the new bonuses are measured.
        if (GameCanvas.equipIds[equipType] != -1) {
            previous = GameCanvas.equipIds[equipType];
            clearSlot(equipType);
        }
        GameCanvas.equipIds[equipType] = GameCanvas.itemIds[slotIndex];
        // The incoming item's attributes are copied now because removeAt below shifts every
        // parallel array left, and the slot then holds another item.
        tempA = GameCanvas.fusionIds[slotIndex];
        tempB = GameCanvas.itemRates[slotIndex];
        tempC = GameCanvas.itemLevels[slotIndex];
        tempD = GameCanvas.itemPrices[slotIndex];
        int type = readField(GameCanvas.itemIds[slotIndex], 1);
        int typeIndex = type;
        int specIndex = type;
        // For types up to 5, each bonus is the gap between a deltaStat value and the current stat,
        // with the old item's bonus already cleared.
        if (type <= 5) {
            GameCanvas.attackBonuses[specIndex] = GameCanvas.deltaStatF - GameCanvas.baseStatF;
            GameCanvas.defenseBonuses[specIndex] = GameCanvas.deltaStatG - GameCanvas.attackValue;
            GameCanvas.skillTimes[specIndex] = GameCanvas.deltaStatH - GameCanvas.armorCur;
            GameCanvas.hpBonuses[specIndex] = GameCanvas.deltaStatI - GameCanvas.baseStatI;
            GameCanvas.luckBonuses[specIndex] = GameCanvas.deltaStatJ - GameCanvas.armorMax;
        }
        GameCanvas.computeStats();
        // Recomputed stats can lower baseStatI, so hp is clamped back under it.
        if (SceneRunner.player.hp > GameCanvas.baseStatI) {
            SceneRunner.player.hp = GameCanvas.baseStatI;
        }
        removeAt(slotIndex);
        // The swapped-out item is appended with the attributes still stored in slotTemp for this
        // type. This must happen before those entries are overwritten below.
        if (previous != -1) {
            int container = equipType;
            int quantity = 1;
            int oldId = previous;
            int slot = GameCanvas.bonusCount;
            GameCanvas.itemIds[slot] = oldId;
            GameCanvas.itemQuantities[slot] = quantity;
            GameCanvas.itemLevels[slot] = slotTempC[container];
            GameCanvas.fusionIds[slot] = slotTempA[container];
            GameCanvas.itemPrices[slot] = slotTempD[container];
            GameCanvas.itemRates[slot] = slotTempB[container];
            GameCanvas.bonusCount++;
        }
        int container = equipType;
        slotTempA[container] = tempA;
        slotTempB[container] = tempB;
        slotTempC[container] = tempC;
        slotTempD[container] = tempD;
    }

    private static void clearSlot(int slot) {
        GameCanvas.attackBonuses[slot] = 0;
        GameCanvas.defenseBonuses[slot] = 0;
        GameCanvas.skillTimes[slot] = 0;
        GameCanvas.hpBonuses[slot] = 0;
        GameCanvas.luckBonuses[slot] = 0;
        GameCanvas.computeStats();
    }

    /**
     * Removes a slot: each parallel array shifts left by one, and the last slot gets empty markers
     * (-1 for id, fusion and rate, 0 for the rest). bonusCount drops by one but not below 0, and a
     * relayout is flagged.
     */
    public static void removeAt(int slotIndex) {
        int counter = 0;
        // Shortcut entries are cleared before the shift because they are matched against
        // itemIds[slotIndex], which the shift replaces.
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] == GameCanvas.itemIds[slotIndex]) {
                slotIds[i] = -1;
                slotCounts[i] = 0;
            }
        }
        for (int i = slotIndex; i < GameCanvas.itemIds.length - 1; i++) {
            GameCanvas.itemIds[i] = GameCanvas.itemIds[i + 1];
            GameCanvas.itemQuantities[i] = GameCanvas.itemQuantities[i + 1];
            GameCanvas.fusionIds[i] = GameCanvas.fusionIds[i + 1];
            GameCanvas.itemLevels[i] = GameCanvas.itemLevels[i + 1];
            GameCanvas.itemRates[i] = GameCanvas.itemRates[i + 1];
            GameCanvas.itemPrices[i] = GameCanvas.itemPrices[i + 1];
        }
        GameCanvas.itemIds[GameCanvas.itemIds.length - 1] = -1;
        GameCanvas.itemQuantities[GameCanvas.itemQuantities.length - 1] = 0;
        GameCanvas.fusionIds[GameCanvas.fusionIds.length - 1] = -1;
        GameCanvas.itemLevels[GameCanvas.itemLevels.length - 1] = 0;
        GameCanvas.itemRates[GameCanvas.itemRates.length - 1] = -1;
        GameCanvas.itemPrices[GameCanvas.itemPrices.length - 1] = 0;
        GameCanvas.bonusCount--;
        if (GameCanvas.bonusCount < 0) {
            GameCanvas.bonusCount = 0;
        }
        GameCanvas.needsRelayout = true;
    }

    /**
     * A negative index, as indexOf returns for a missing item, is ignored. A stack that reaches 0
     * or below is removed; otherwise shortcut counts follow the new quantity.
     */
    public static void reduceAt(int slotIndex, int quantity) {
        if (slotIndex < 0) {
            return;
        }
        GameCanvas.itemQuantities[slotIndex] -= quantity;
        if (GameCanvas.itemQuantities[slotIndex] <= 0) {
            removeAt(slotIndex);
        } else {
            int counter = 0;
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == GameCanvas.itemIds[slotIndex]) {
                    slotCounts[i] = GameCanvas.itemQuantities[slotIndex];
                }
            }
        }
    }

    /**
     * Appends the item in equip position slot to the next free inventory slot with its saved
     * attributes. It then zeroes that position's bonuses, recomputes stats, marks the position
     * empty and clamps hp to baseStatI.
     */
    public static void unequip(int slot) {
        int storage = GameCanvas.bonusCount;
        GameCanvas.itemIds[storage] = GameCanvas.equipIds[slot];
        GameCanvas.itemQuantities[storage] = 1;
        GameCanvas.itemLevels[storage] = slotTempC[slot];
        GameCanvas.fusionIds[storage] = slotTempA[slot];
        GameCanvas.itemPrices[storage] = slotTempD[slot];
        GameCanvas.itemRates[storage] = slotTempB[slot];
        GameCanvas.bonusCount++;
        clearSlot(slot);
        GameCanvas.equipIds[slot] = -1;
        if (SceneRunner.player.hp > GameCanvas.baseStatI) {
            SceneRunner.player.hp = GameCanvas.baseStatI;
        }
        GameCanvas.needsRelayout = true;
    }

    /**
     * Type 8 adds field 3 to hp, capped at baseStatI, and type 9 adds field 5 to mana, capped at
     * armorMax. Every item, whatever its type, then loses one from its stack.
     */
    public static void useItem(int slotIndex) {
        int effectType = readField(GameCanvas.itemIds[slotIndex], 1);
        int useType = effectType;
        if (effectType == 8) {
            int healAmount = readField(GameCanvas.itemIds[slotIndex], 3);
            SceneRunner.player.hp += healAmount;
            if (SceneRunner.player.hp > GameCanvas.baseStatI) {
                SceneRunner.player.hp = GameCanvas.baseStatI;
            }
        } else if (useType == 9) {
            int manaAmount = readField(GameCanvas.itemIds[slotIndex], 5);
            SceneRunner.player.mana += manaAmount;
            if (SceneRunner.player.mana > GameCanvas.armorMax) {
                SceneRunner.player.mana = GameCanvas.armorMax;
            }
        }
        reduceAt(slotIndex, 1);
    }

    /**
     * Field 16 is the last of the 17 per record, and any nonzero value counts as set.
     */
    public static boolean hasFlag16(int slotIndex) {
        int flag = readField(GameCanvas.itemIds[slotIndex], 16);
        if (flag == 0) {
            return false;
        }
        return true;
    }

    public static boolean hasFlag15(int slotIndex) {
        int flag = readField(GameCanvas.itemIds[slotIndex], 15);
        if (flag == 0) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds equipIds and equipCounts from occupied slots whose type is 6, and returns whether
     * any was found.
     */
    public static boolean collectType6() {
        int counter = 0;
        int count = 0;
        for (int i = 0; i < equipIds.length; i++) {
            equipIds[i] = -1;
            equipCounts[i] = 0;
        }
        for (int i = 0; i < GameCanvas.bonusCount; i++) {
            int type = readField(GameCanvas.itemIds[i], 1);
            if (type == 6) {
                equipIds[count] = GameCanvas.itemIds[i];
                equipCounts[count] = GameCanvas.itemQuantities[i];
                count++;
            }
        }
        if (count != 0) {
            return true;
        }
        return false;
    }

    /**
     * Type 7 counterpart of collectType6, filling bagIds and bagCounts.
     */
    public static boolean collectType7() {
        int counter = 0;
        int count = 0;
        for (int i = 0; i < bagIds.length; i++) {
            bagIds[i] = -1;
            bagCounts[i] = 0;
        }
        for (int i = 0; i < GameCanvas.bonusCount; i++) {
            int type = readField(GameCanvas.itemIds[i], 1);
            if (type == 7) {
                bagIds[count] = GameCanvas.itemIds[i];
                bagCounts[count] = GameCanvas.itemQuantities[i];
                count++;
            }
        }
        if (count != 0) {
            return true;
        }
        return false;
    }
}
