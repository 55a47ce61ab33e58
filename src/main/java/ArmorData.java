/**
 * Loads a table of fixed-size item records plus their names and descriptions, and manages the
 * player's bag, equipment slots and two shortcut slots, all kept in GameCanvas2's shared arrays.
 * load must run before loadDescriptions, which fills the arrays load allocates. readField then
 * serves every stat getter, indexed by item id. Bag changes go through addItem, removeAt and
 * reduceAt, which keep GameCanvas2.itemCount and the shortcut counts in step. equip and unequip
 * move items between the bag and equipSlots, rewrite the per-slot modifier arrays and recompute
 * totals, while money and hp on SceneManager.player are changed directly.
 */
public final class ArmorData
{
  /**
   * Flat record table with fieldCount*2 = 34 bytes per record, addressed by item id.
   */
  private static byte[]   recordBytes = null;
  public static String[] names        = null;
  private static String[] descriptions = null;
  private static byte     fieldCount  = 17; // 16-bit fields per record
  /**
   * Holds the record count after load, but loadDescriptions overwrites it with the text file's
   * byte length.
   */
  private static int      recordCount = 0;
  // Parse state kept in static fields
  private static String  rawText      = null;
  private static int     parseIndex   = 0;
  private static int     parseStart   = 0;
  private static int     byteOffset   = 0;
  // item ids in the two shortcut slots, with their counts mirrored from the bag
  public static int[] equippedIds    = {-1, -1};
  public static int[] equippedCounts = {0, 0};

  public static void load()
  {
    try
    {
      ResourceReader reader = new ResourceReader("/attr/arm.arm");
      // The first 4 bytes are skipped; the int that follows is the record count, and the raw
      // records come after it.
      reader.skip(4);
      recordCount = reader.readInt();
      // 17 << 1 = 34 bytes per record, so 10 records need 340 bytes.
      recordBytes = new byte[recordCount * (fieldCount << 1)];
      names = new String[recordCount];
      descriptions = new String[recordCount];
      reader.read(recordBytes, 0, recordBytes.length);
      reader.close();
    }
    catch (Exception e)
    {
      // On any exception only a message is printed, and arrays not yet allocated stay null.
      System.out.println("Load arm data is error............................................");
    }
  }

  public static void loadDescriptions()
  {
    try
    {
      ResourceReader reader = new ResourceReader("/attr/arm.b");
      // Reads the whole file at once; this assignment replaces recordCount with the file length.
      byte[] bytes = new byte[recordCount = reader.getLength()];
      reader.read(bytes, 0, bytes.length);
      reader.close();
      // '|'-separated text: even segments are names, odd ones descriptions
      parseRecords(rawText = new String(bytes, 0, bytes.length, "UTF-8"), names, descriptions);
      rawText = null;
    }
    catch (Exception e)
    {
      // Any exception is caught and logged here, including a segment index past the arrays that
      // load sized.
      e.printStackTrace();
      System.out.println("Load arm des is error.................................................");
    }
  }

  /**
   * Splits on '|': segment k goes to nameList[k/2] if k is even, else to descList[k/2]. For
   * example "A|a|B|b|" gives names A and B and descriptions a and b, so the arrays need room for
   * every pair.
   */
  private static void parseRecords(String text, String[] nameList, String[] descList)
  {
    if (text == null)
      return;

    // Parse state lives in statics, so it is reset on each call.
    parseIndex = 0;
    parseStart = 0;
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) != '|')
        continue;
      if (parseIndex % 2 == 0)
        nameList[parseIndex >> 1] = new String(text.substring(parseStart, i));
      else
        descList[parseIndex >> 1] = new String(text.substring(parseStart, i));
      parseIndex++;
      parseStart = i + 1;
    }
    // a trailing segment without a closing '|' is ignored
  }

  // reads a big-endian signed 16-bit field of a record
  private static int readField(int index, int fieldIndex)
  {
    // Example: record 2, field 4 starts at 2*34 + 8 = 76.
    byteOffset = index * (fieldCount << 1) + (fieldIndex << 1);
    // The high byte keeps its sign and the low byte is masked to stay unsigned, so the bytes 0xFF
    // 0x38 give -200.
    return (recordBytes[byteOffset] << 8) | (recordBytes[byteOffset + 1] & 0xff);
  }

  public static int getStat4(int index)  { return readField(index, 4); }
  public static int getStat6(int index)  { return readField(index, 6); }
  public static int getStat10(int index) { return readField(index, 10); }
  public static int getStat11(int index) { return readField(index, 11); }
  public static int getStat12(int index) { return readField(index, 12); }
  /**
   * Field 1 serves both as the equipment slot index in equip and as the item category tested in
   * useItem.
   */
  public static int getType(int index)   { return readField(index, 1); }
  public static String describe(int index) // name, price and description text
  {
    String prefix = "";
    // The result is a label, the name and a newline, then a label, the price from field 2 and a
    // newline, then the description.
    return new StringBuffer().append(prefix).append("\u540d\u79f0:").append(names[index]).append("\n").append("\u4ef7\u683c:").append(getPrice(index)).append("\n").append(descriptions[index]).toString();
  }
  public static int getPrice(int index)   { return readField(index, 2); }
  public static int getLevelReq(int index){ return readField(index, 14); }

  /**
   * Scans the whole itemIds array, not only the first itemCount entries, and returns the count of
   * the first match.
   */
  public static int getQuantityOf(int itemId)
  {
    for (int i = 0; i < GameCanvas2.itemIds.length; i++)
    {
      if (GameCanvas2.itemIds[i] == itemId)
        return GameCanvas2.itemCounts[i];
    }
    return -1; // not owned
  }

  public static int indexOfItem(int itemId)
  {
    for (int i = 0; i < GameCanvas2.itemIds.length; i++)
    {
      if (GameCanvas2.itemIds[i] == itemId)
        return i;
    }
    return -1; // not owned
  }

  public static boolean canAfford(int amount)
  {
    // An amount equal to the money on hand counts as affordable.
    if (SceneManager.player.money >= amount)
      return true;
    return false;
  }

  public static boolean hasFreeSlot()
  {
    if (GameCanvas2.itemCount < GameCanvas2.maxItems)
      return true;
    return false;
  }

  // appends a new bag entry; the cost is paid unless it is free
  public static void addItem(int itemId, int count, int price, boolean free)
  {
    // Writes at index itemCount with no capacity check, so check hasFreeSlot first. The charge is
    // count*price (3 at 50 costs 150), and money is not checked.
    int slot = GameCanvas2.itemCount;
    GameCanvas2.itemIds[slot] = itemId;
    GameCanvas2.itemCounts[slot] = count;
    GameCanvas2.itemCount = GameCanvas2.itemCount + 1;
    if (!free)
      SceneManager.player.money = SceneManager.player.money - count * price;
  }

  public static void addOrStack(int itemId, int count, int price, boolean paid)
  {
    // When the id is already in the bag, the first slot holding it grows by count, any shortcut
    // slot showing that id takes the new total, and count*price is deducted. Otherwise a new, paid
    // entry is appended through addItem.
    if (getQuantityOf(itemId) != -1)
    {
      // already owned: add to its stack, refresh the shortcut counts and pay
      boolean stacked = false;
      int unitPrice = price;
      int quantity = count;
      int itemByte = itemId;
      int quantityBytes = 0;
      int priceBytes = 0;
      int maxItems = 0;
      for (maxItems = 0; maxItems < GameCanvas2.maxItems; maxItems++)
      {
        if (GameCanvas2.itemIds[maxItems] == itemByte)
        {
          GameCanvas2.itemCounts[maxItems] = GameCanvas2.itemCounts[maxItems] + quantity;
          for (int j = 0; j < equippedIds.length; j++)
          {
            if (equippedIds[j] == GameCanvas2.itemIds[maxItems])
              equippedCounts[j] = GameCanvas2.itemCounts[maxItems];
          }
          if (stacked)
          {
            break;
          }
          SceneManager.player.money = SceneManager.player.money - quantity * unitPrice;
          return;
        }
      }
    }
    else
      addItem(itemId, count, price, false);
  }

  /**
   * Returns 99 minus the count of the first match among the first itemCount entries, so a count of
   * 4 gives 95; an id not in the bag gives 99.
   */
  public static int getWear(int itemId)
  {
    int maxItems = 0;
    int maxItems2 = 99;
    for (maxItems = 0; maxItems < GameCanvas2.itemCount; maxItems++)
    {
      if (GameCanvas2.itemIds[maxItems] == itemId)
      {
        maxItems2 = 99 - GameCanvas2.itemCounts[maxItems];
        break;
      }
    }
    return maxItems2;
  }

  public static void equip(int index)
  {
    int slot = getType(GameCanvas2.itemIds[index]);
    int prevItem = -1;
    // An occupied slot has its modifiers zeroed before the new item takes it, and the old id is
    // kept so it can go back to the bag at the end.
    if (GameCanvas2.equipSlots[slot] != -1)
    {
      // take off the current item first
      prevItem = GameCanvas2.equipSlots[slot];
      clearSlotStats(slot);
    }

    GameCanvas2.equipSlots[slot] = GameCanvas2.itemIds[index];
    slot = getType(GameCanvas2.itemIds[index]);
    // Only slots 0 to 5 get per-slot modifiers, each set to the difference of two GameCanvas2
    // fields.
    if (slot <= 5)
    {
      GameCanvas2.attackMods[slot] = GameCanvas2.prevAttack - GameCanvas2.attackValue;
      GameCanvas2.defenseMods[slot] = GameCanvas2.agility - GameCanvas2.defenseValue;
      GameCanvas2.itemCounts2[slot] = GameCanvas2.constitution - GameCanvas2.criticalValue;
      GameCanvas2.itemCounts3[slot] = GameCanvas2.hitCount - GameCanvas2.loadedSlot;
      GameCanvas2.itemCounts4[slot] = GameCanvas2.equippedMp - GameCanvas2.hintShown;
    }
    // Totals are recomputed after the modifiers are set, then hp is capped at
    // GameCanvas2.loadedSlot.
    GameCanvas2.computeAllTotals();
    if (SceneManager.player.hp > GameCanvas2.loadedSlot)
      SceneManager.player.hp = GameCanvas2.loadedSlot;
    // Removing the bag entry before returning the old item lowers itemCount first, so a swap works
    // even when the bag is full.
    removeAt(index);
    if (prevItem != -1)
    {
      // return the old item to the bag
      addItem(prevItem, 1, 0, true);
    }
  }

  /**
   * Zeroes all five modifier arrays for the slot and recomputes totals; equip and unequip both use
   * this to drop an item's bonuses.
   */
  private static void clearSlotStats(int slot)
  {
    GameCanvas2.attackMods[slot] = 0;
    GameCanvas2.defenseMods[slot] = 0;
    GameCanvas2.itemCounts2[slot] = 0;
    GameCanvas2.itemCounts3[slot] = 0;
    GameCanvas2.itemCounts4[slot] = 0;
    GameCanvas2.computeAllTotals();
  }

  public static void removeAt(int index)
  {
    // Every shortcut slot holding this id is emptied, since the entry is leaving the bag.
    for (int i = 0; i < equippedIds.length; i++)
    {
      if (equippedIds[i] == GameCanvas2.itemIds[index])
      {
        equippedIds[i] = -1;
        equippedCounts[i] = 0;
      }
    }
    // Later entries shift down one place across the whole array, so ids 5,7,9,-1 with index 0
    // removed become 7,9,-1,-1.
    for (int i = index; i < GameCanvas2.itemIds.length - 1; i++)
    {
      GameCanvas2.itemIds[i] = GameCanvas2.itemIds[i + 1];
      GameCanvas2.itemCounts[i] = GameCanvas2.itemCounts[i + 1];
    }
    GameCanvas2.itemIds[GameCanvas2.itemIds.length - 1] = -1;
    GameCanvas2.itemCounts[GameCanvas2.itemCounts.length - 1] = 0;
    GameCanvas2.itemCount--;
    // Clamped so that repeated removals never leave a negative count.
    if (GameCanvas2.itemCount < 0)
    {
      GameCanvas2.itemCount = 0;
    }
    GameCanvas2.layoutReady = true;
  }

  public static void reduceAt(int index, int amount)
  {
    // A -1 from indexOfItem makes this call do nothing.
    if (index < 0) return;
    GameCanvas2.itemCounts[index] -= amount;
    // Example: a count of 3 minus 1 leaves 2 and updates the shortcuts, while minus 5 gives -2 and
    // removes the entry.
    if (GameCanvas2.itemCounts[index] <= 0)
    {
      removeAt(index);
    }
    else
    {
      // keep the shortcut counts in sync
      for (int i = 0; i < equippedIds.length; i++)
      {
        if (equippedIds[i] == GameCanvas2.itemIds[index])
        {
          equippedCounts[i] = GameCanvas2.itemCounts[index];
        }
      }
    }
  }

  public static void unequip(int equipSlot)
  {
    // return the equipped item to the bag and drop its bonuses
    addItem(GameCanvas2.equipSlots[equipSlot], 1, 0, true);
    clearSlotStats(equipSlot);
    GameCanvas2.equipSlots[equipSlot] = -1;
    // Taking off an item may lower the hp limit, so hp is capped again.
    if (SceneManager.player.hp > GameCanvas2.loadedSlot)
      SceneManager.player.hp = GameCanvas2.loadedSlot;
    GameCanvas2.layoutReady = true;
  }

  public static void useItem(int index)
  {
    // The record index is the item id itself, so stat fields are read per item.
    int type = getType(GameCanvas2.itemIds[index]);
    // Type 8 restores hp by field 3, capped at GameCanvas2.loadedSlot.
    if (type == 8)
    {
      SceneManager.player.hp += readField(GameCanvas2.itemIds[index], 3);
      if (SceneManager.player.hp > GameCanvas2.loadedSlot)
      {
        SceneManager.player.hp = GameCanvas2.loadedSlot;
      }
    }
    else if (type == 9)
    {
      // Type 9 restores mp by field 5, capped at GameCanvas2.hintShown.
      SceneManager.player.mp += readField(GameCanvas2.itemIds[index], 5);
      if (SceneManager.player.mp > GameCanvas2.hintShown)
      {
        SceneManager.player.mp = GameCanvas2.hintShown;
      }
    }
    // Every type, not only 8 and 9, uses up one unit.
    reduceAt(index, 1);
  }
}
