/**
 * Loads 30-byte skill records with names and descriptions, and tracks a use count per skill along
 * with the player's skill points. load allocates the arrays, useCounts included, that
 * loadDescriptions and every check depend on, so it must run first. canUnlock and prereqMet
 * compare use counts with record fields, and upgrade spends a point to raise a count.
 */
public final class SkillData
{
  private static byte[]   recordBytes = null;
  public static String[] names        = null;
  public static String[] descriptions = null;

  // runtime state
  public static int[] useCounts;
  public static int[] equippedSlots = {-1, -1, -1, -1, -1};
  public static int[] skillLevels   = {0, 0, 0, 0, 0};
  public static int[] skillCosts    = {0, 0, 0, 0, 8};

  private static int     recordCount = 0;
  // Parse state kept in static fields
  private static String  rawText      = null;
  private static int     parseIndex   = 0;
  private static int     parseStart   = 0;
  private static int     byteOffset   = 0;
  private static int     requiredCount;

  public static void load()
  {
    try
    {
      ResourceReader reader = new ResourceReader("/attr/skill.ski");
      reader.skip(4);
      recordCount = reader.readInt();
      recordBytes = new byte[recordCount * 30]; // 15 fields * 2 bytes
      names = new String[recordCount];
      descriptions = new String[recordCount];
      // useCounts stays null until this line runs, so canUnlock or upgrade would throw before load
      // succeeds.
      useCounts = new int[recordCount];
      reader.read(recordBytes, 0, recordBytes.length);
      reader.close();
    }
    catch (Exception e)
    {
      System.out.println("loadSkillData error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }
  }

  public static void loadDescriptions()
  {
    try
    {
      ResourceReader reader = new ResourceReader("/attr/skill.b");
      // This assignment replaces recordCount with the text's byte length.
      byte[] bytes = new byte[recordCount = reader.getLength()];
      reader.read(bytes, 0, bytes.length);
      reader.close();
      rawText = new String(bytes, 0, bytes.length, "UTF-8");
    }
    catch (Exception e) {}

    // Runs outside the try: a failed read leaves rawText null, and parsing is skipped.
    parseRecords(rawText, names, descriptions);
    rawText = null;
    System.gc();
  }

  /**
   * Segment k between '|' characters goes to nameList if k is even, else to descList, stored at
   * index k/2.
   */
  private static void parseRecords(String text, String[] nameList, String[] descList)
  {
    if (text == null)
      return;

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

  public static int readField(int index, int fieldIndex)
  {
    // Example: record 3, field 13 starts at 90 + 26 = 116.
    byteOffset = index * 30 + (fieldIndex << 1);
    return (recordBytes[byteOffset] << 8) | (recordBytes[byteOffset + 1] & 0xff); // big-endian signed 16-bit
  }

  public static boolean canUnlock(int index)
  {
    // Field 13 is the use count needed, and reaching it exactly is enough.
    requiredCount = readField(index, 13);
    if (useCounts[index] >= requiredCount)
      return true;
    return false;
  }

  public static boolean prereqMet(int index)
  {
    // Only index 2 is checked: it returns true while skill 1's use count is below skill 1's field
    // 14, and every other index gives false.
    if (index == 2)
    {
      int prereqCount = readField(index - 1, 14);
      if (useCounts[index - 1] < prereqCount)
        return true;
    }
    return false;
  }

  public static int getCost(int index)
  {
    return readField(index, 1);
  }

  public static boolean hasNoSkillPoints()
  {
    // A balance of zero or below both count as having no points.
    if (SceneManager.player.skillPoints <= 0)
      return true;
    return false;
  }

  public static void upgrade(int index)
  {
    // Nothing is checked here, so with no points left skillPoints drops below zero; test
    // hasNoSkillPoints before calling.
    useCounts[index]++;
    SceneManager.player.skillPoints--;
  }
}
