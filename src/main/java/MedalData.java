/**
 * Loads a table of 8-byte records with matching titles and descriptions, tracks which of four
 * medals are unlocked, and copies one record's three stat fields into public bonuses. load must
 * run before loadDescriptions, which fills the arrays load allocates. applyBonuses overwrites the
 * bonuses and then asks GameCanvas2 to recompute attack, defense and speed.
 */
public final class MedalData
{
  private static byte[]   recordBytes = null;
  private static String[] titles      = null;
  public static String[] descriptions = null;
  /**
   * Only indices 0 to 3 can be unlocked, matching this array's length.
   */
  public static boolean[] unlocked    = {false, false, false, false};

  private static int     recordCount  = 0;
  // Parse state kept in static fields
  private static String  rawText      = null;
  private static int     parseIndex   = 0;
  private static int     parseStart   = 0;
  private static int     byteOffset   = 0;

  public static int bonusOne   = 0;
  public static int bonusTwo   = 0;
  public static int bonusThree = 0;

  public static void load()
  {
    try
    {
      ResourceReader reader = new ResourceReader("/attr/credit.glo");
      reader.skip(4);
      recordCount = reader.readInt();
      // recordCount << 3 gives 8 bytes per record, which is four 16-bit fields.
      recordBytes = new byte[recordCount << 3];
      titles = new String[recordCount];
      descriptions = new String[recordCount];
      reader.read(recordBytes, 0, recordBytes.length);
      reader.close();
      System.gc();
    }
    catch (Exception e)
    {
      System.out.println("loadcreditlData error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }
  }

  public static void loadDescriptions()
  {
    try
    {
      ResourceReader reader = new ResourceReader("/attr/credit.b");
      // This assignment replaces recordCount with the text's byte length.
      byte[] bytes = new byte[recordCount = reader.getLength()];
      reader.read(bytes, 0, bytes.length);
      reader.close();
      rawText = new String(bytes, 0, bytes.length, "UTF-8");
    }
    catch (Exception e) {}

    // Runs outside the try: if reading failed, rawText is still null and parsing is skipped, but a
    // text with more segments than the arrays hold throws from here.
    parseRecords(rawText, titles, descriptions);
    rawText = null;
    System.gc();
  }

  /**
   * Splits on '|', with even segments as titles and odd ones as descriptions, both stored at index
   * k/2.
   */
  private static void parseRecords(String text, String[] titleList, String[] descList)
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
        titleList[parseIndex >> 1] = new String(text.substring(parseStart, i));
      else
        descList[parseIndex >> 1] = new String(text.substring(parseStart, i));
      parseIndex++;
      parseStart = i + 1;
    }
    // a trailing segment without a closing '|' is ignored
  }

  // reads a big-endian signed 16-bit field of an 8-byte record
  private static int readField(int index, int fieldIndex)
  {
    // Example: record 5, field 3 starts at 40 + 6 = 46.
    byteOffset = (index << 3) + (fieldIndex << 1);
    return (recordBytes[byteOffset] << 8) | (recordBytes[byteOffset + 1] & 0xff);
  }

  public static void unlock(int index)
  {
    // Indices out of range or already unlocked return silently, so the message appears once per
    // medal.
    if (index < 0 || index > 3 || unlocked[index])
      return;
    unlocked[index] = true;
    GameCanvas2.showMessage("\u83b7\u5f97\u65b0\u52cb\u7ae0", 1);
  }

  public static void applyBonuses(int index)
  {
    // Each call replaces the bonuses, rather than adding to them, with fields 1 to 3 of the given
    // record, and this happens before the three recomputes run.
    bonusOne   = readField(index, 1);
    bonusTwo   = readField(index, 2);
    bonusThree = readField(index, 3);
    GameCanvas2.computeTotalAttack();
    GameCanvas2.computeTotalDefense();
    GameCanvas2.computeTotalSpeed();
  }
}
