/*
 * Keeps the game's state in static fields and moves it between memory and a record store. It also
 * draws a full-screen framed text dialog that the player can scroll. saveOrLoadLevel either writes
 * that state into one shared byte buffer in a fixed order and stores it as one of three slot
 * records, or reads a slot back in exactly the same order. drawTextDialog draws its panel through
 * drawFramedBox, wraps its text once, and keeps the scroll position in static fields from frame to
 * frame. resetScrollState clears those fields so that the next dialog wraps its own text again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * All state and helpers shown here are static, so every canvas instance and every caller shares
 * one copy of them.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
   public static Graphics graphics;
   public static SceneManager sceneManager;
   /**
    * Holds a 3x3 grid of frame tiles; it must be loaded before drawFramedBox runs, because that
    * method reads its size straight away.
    */
   private static Image frameImage = null;
   public static Image screenImage = null;
   public static SpriteAnimator animator = null;
   public static SpriteAnimator[] animators = null;
   /**
    * Font.getFont(0, 0, 8) is the system face in plain style at small size. The width of this one
    * character is used as the width of every character when the dialog code measures text.
    */
   private static int fontCharWidth = (GameCanvas.font = Font.getFont(0, 0, 8)).charWidth('\u4f60');
   /**
    * Each wrapped line takes this height in pixels, and scrolling and the scroll bar are computed
    * from it.
    */
   public static final int lineHeight = GameCanvas.font.getHeight();
   private static String playerName = null;
   /**
    * A pair of strings that is saved as a unit; when element 0 is non-null, the save code expects
    * element 1 to be non-null as well.
    */
   private static String[] activeNote = new String[2];
   /**
    * Six note pairs; noteStates holds one state per note at the same index.
    */
   private static String[][] notes = new String[6][2];
   private static int[] noteStates = new int[6];
   private static int selectedNote = 0;
   /**
    * Parallel arrays for seven tasks, all read and written at the same index; the save code loops
    * over them with a literal 7.
    */
   private static int[] taskTypes = new int[7];
   private static int[] taskIds = new int[7];
   private static int[] taskCounts = new int[7];
   private static boolean[] taskFlags = new boolean[7];
   private static String[] taskTexts = new String[7];
   /**
    * One progress value and one used flag for each of the three save slots, indexed by slot
    * number.
    */
   private static int[] slotProgress = new int[3];
   private static boolean[] slotUsed = new boolean[3];
   private static int progressValue;
   private static int itemCount = 0;
   private static int[] itemIds = new int[60];
   public static boolean optionEnabled = true;
   public static int primaryPoints = 0;
   public static int secondaryPoints = 0;
   public static int tertiaryPoints = 0;
   public static int bonusPoints = 0;
   public static int reservePoints = 0;
   public static int auxValue = 0;
   /**
    * Five parallel per-member arrays, each saved and loaded for memberCount entries.
    */
   public static int[] memberValues = new int[6];
   public static int[] memberLimits = new int[6];
   public static int[] memberRates = new int[6];
   public static int[] memberBonuses = new int[6];
   public static int[] memberTotals = new int[6];
   private static int storyStage = 8;
   public static boolean bonusUnlocked = false;
   private static boolean eventFlag = false;
   private static int eventStep = 0;
   private static int eventTimer = 0;
   private static RecordStore recordStore = null;
   /**
    * Every field is packed into this one buffer before a record is written. If the data pass 3000
    * bytes, the array store throws, the catch in saveOrLoadLevel takes over and no record is
    * written.
    */
   private static byte[] saveBuffer = new byte[3000];
   /**
    * Write or read cursor into saveBuffer; the helpers writeByte, writeInt, readByte and readInt
    * share it with the inline stores.
    */
   private static int bufferPos = 0;
   private static int panelFillColor = 1458554;
   private static int panelBorderColor = 294082;
   private static int cornerWidth;
   private static int cornerHeight;
   private static int textAreaX;
   private static int textAreaY;
   private static int textAreaWidth;
   private static int textAreaHeight;
   /**
    * These scroll fields keep their values from one drawTextDialog call to the next; only
    * resetScrollState sets them back.
    */
   private static int scrollOffset;
   private static int contentHeight;
   private static int thumbHeight;
   private static int thumbOffset;
   /**
    * Stays null until drawTextDialog first wraps its text, and a non-null value stops any further
    * wrapping.
    */
   private static String[] wrappedLines = null;
   /**
    * The save writes this value as a single byte, and a load replaces it before the entry loop
    * runs, so it must stay between 0 and 127.
    */
   static int entryCount = 24;
   static int entryCursor = 0;
   /**
    * These arrays start out null and must be allocated, with at least entryCount elements, before
    * a save or load touches them.
    */
   static int[] entryTypes = null;
   static int[] entryIds = null;
   /**
    * Loop bound for the member, character and mark arrays during save and load; it matches their
    * length of 6.
    */
   private static int memberCount = 6;
   static int[] memberMarks = null;
   static int[] entryXs = null;
   static int[] entryYs = null;
   static int[] entryStates = null;
   static int[] entryFlags = null;

   // Saves (save == true) or loads the given slot; boolean flags are stored as 0 for true, 1 for false.
   public static void saveOrLoadLevel(boolean save, int slot) {
      // The store stays open for the whole method and is closed at the end, even after an
      // exception.
      openStore("ARPG");
      if (save) {
         // The progress value is copied into the slot before the header update, so the header can
         // see the new value.
         slotProgress[slot] = progressValue;
      }

      // Called in both directions and before any record is read, so a load also goes through this
      // step first.
      updateSlotHeader(save, slot);

      try {
         // The same cursor serves saving and loading, and it has to start at 0 so that byte 0 is
         // the slot's used marker.
         bufferPos = 0;
         if (save) {
            // A value of 1 marks this slot as holding a save. The first-save branch below rewrites
            // this byte for the slots that were not chosen.
            saveBuffer[bufferPos++] = 1;
            // Stored as one signed byte, so item counts above 127 would come back negative.
            saveBuffer[bufferPos++] = (byte)itemCount;

            for(int i = 0; i < itemCount; ++i) {
               saveBuffer[bufferPos++] = (byte)itemIds[i];
            }

            byte[] nameBytes = playerName.getBytes("UTF-8");
            // The name's length is one byte and is read back with & 0xff, so the UTF-8 form of the
            // name can be at most 255 bytes.
            saveBuffer[bufferPos++] = (byte)nameBytes.length;
            System.arraycopy(nameBytes, 0, saveBuffer, bufferPos, nameBytes.length);
            bufferPos += nameBytes.length;
            // Positions keep 8 fractional bits, and the shift throws those bits away. A posX of
            // 4736 is written as 18, and a load puts the player back on a multiple of 256.
            writeByte(saveBuffer, SceneManager.player.posX >> 8);
            writeByte(saveBuffer, SceneManager.player.posY >> 8);
            // Single-byte fields are cast to byte here and cast again when loaded. Only values
            // from -128 to 127 come back unchanged.
            saveBuffer[bufferPos++] = (byte)SceneManager.player.state;
            saveBuffer[bufferPos++] = (byte)SceneManager.player.direction;
            saveBuffer[bufferPos++] = (byte)SceneManager.player.level;
            writeByte(saveBuffer, SceneManager.player.hp);
            writeByte(saveBuffer, SceneManager.player.mp);
            writeInt(saveBuffer, SceneManager.player.exp);
            writeInt(saveBuffer, SceneManager.player.nextExp);
            writeInt(saveBuffer, SceneManager.player.gold);
            saveBuffer[bufferPos++] = (byte)SceneManager.player.grade;
            saveBuffer[bufferPos++] = (byte)SceneManager.player.tier;
            saveBuffer[bufferPos++] = (byte)SceneManager.player.primaryLevel;
            writeInt(saveBuffer, primaryPoints);
            writeInt(saveBuffer, EffectBank.primaryLimit);
            saveBuffer[bufferPos++] = (byte)SceneManager.player.secondaryLevel;
            writeInt(saveBuffer, secondaryPoints);
            writeInt(saveBuffer, EffectBank.secondaryLimit);
            saveBuffer[bufferPos++] = (byte)SceneManager.player.tertiaryLevel;
            writeInt(saveBuffer, tertiaryPoints);
            writeInt(saveBuffer, EffectBank.tertiaryLimit);
            writeInt(saveBuffer, bonusPoints);
            writeInt(saveBuffer, reservePoints);
            // The same convention as the header comment: 0 stores true and 1 stores false.
            if (optionEnabled) {
               saveBuffer[bufferPos++] = 0;
            } else {
               saveBuffer[bufferPos++] = 1;
            }

            for(int i = 0; i < memberCount; ++i) {
               writeInt(saveBuffer, memberValues[i]);
               writeInt(saveBuffer, memberLimits[i]);
               writeInt(saveBuffer, memberRates[i]);
               writeInt(saveBuffer, memberBonuses[i]);
               writeInt(saveBuffer, memberTotals[i]);
            }

            writeInt(saveBuffer, SceneManager.player.recordValue);
            writeInt(saveBuffer, SceneManager.player.recordBest);
            // The cursor is written before the count, and the load reads them in the same order;
            // changing either side means changing both.
            saveBuffer[bufferPos++] = (byte)entryCursor;
            saveBuffer[bufferPos++] = (byte)entryCount;

            for(int i = 0; i < entryCount; ++i) {
               saveBuffer[bufferPos++] = (byte)entryTypes[i];
               saveBuffer[bufferPos++] = (byte)entryIds[i];
               saveBuffer[bufferPos++] = (byte)entryXs[i];
               saveBuffer[bufferPos++] = (byte)entryYs[i];
               saveBuffer[bufferPos++] = (byte)entryStates[i];
               saveBuffer[bufferPos++] = (byte)entryFlags[i];
            }

            for(int i = 0; i < memberCount; ++i) {
               saveBuffer[bufferPos++] = (byte)CharacterTable.ranks[i];
               saveBuffer[bufferPos++] = (byte)CharacterTable.jobs[i];
               writeInt(saveBuffer, CharacterTable.currentHp[i]);
               writeInt(saveBuffer, CharacterTable.currentMp[i]);
            }

            for(int i = 0; i < memberCount; ++i) {
               saveBuffer[bufferPos++] = (byte)memberMarks[i];
            }

            // Loops bounded by an array's length need that array to have the same length when the
            // save is loaded, or every byte after it is read out of place.
            for(int i = 0; i < InputState.keyBindings.length; ++i) {
               saveBuffer[bufferPos++] = (byte)InputState.keyBindings[i];
            }

            for(int i = 0; i < CharacterTable.itemIds.length; ++i) {
               saveBuffer[bufferPos++] = (byte)CharacterTable.itemIds[i];
               saveBuffer[bufferPos++] = (byte)CharacterTable.itemCounts[i];
            }

            for(int i = 0; i < InputState.keyStates.length; ++i) {
               saveBuffer[bufferPos++] = (byte)InputState.keyStates[i];
            }

            for(int i = 0; i < EffectBank.enabled.length; ++i) {
               if (EffectBank.enabled[i]) {
                  saveBuffer[bufferPos++] = 0;
               } else {
                  saveBuffer[bufferPos++] = 1;
               }
            }

            saveBuffer[bufferPos++] = (byte)storyStage;
            int sceneCount = SceneManager.scenes.length;

            // Stores one state byte per scene, so the number of scenes has to match at save time
            // and load time.
            for(int i = 0; i < sceneCount; ++i) {
               saveBuffer[bufferPos++] = SceneManager.scenes[i].state;
            }

            if (SceneManager.player.questFlag) {
               saveBuffer[bufferPos++] = 0;
            } else {
               saveBuffer[bufferPos++] = 1;
            }

            // A presence byte with the opposite sense to the boolean flags: 0 means no string
            // follows, and 1 means two length-prefixed UTF-8 strings follow.
            if (activeNote[0] == null) {
               saveBuffer[bufferPos++] = 0;
            } else {
               saveBuffer[bufferPos++] = 1;
               byte[] firstBytes = activeNote[0].getBytes("UTF-8");
               writeInt(saveBuffer, firstBytes.length);
               System.arraycopy(firstBytes, 0, saveBuffer, bufferPos, firstBytes.length);
               bufferPos += firstBytes.length;
               byte[] secondBytes = activeNote[1].getBytes("UTF-8");
               writeInt(saveBuffer, secondBytes.length);
               System.arraycopy(secondBytes, 0, saveBuffer, bufferPos, secondBytes.length);
               bufferPos += secondBytes.length;
            }

            // The state of a note is stored only when the note is present; a load sets the state
            // of an absent note to 0.
            for(int i = 0; i < notes.length; ++i) {
               if (notes[i][0] == null) {
                  saveBuffer[bufferPos++] = 0;
               } else {
                  saveBuffer[bufferPos++] = 1;
                  byte[] firstBytes = notes[i][0].getBytes("UTF-8");
                  writeInt(saveBuffer, firstBytes.length);
                  System.arraycopy(firstBytes, 0, saveBuffer, bufferPos, firstBytes.length);
                  bufferPos += firstBytes.length;
                  byte[] secondBytes = notes[i][1].getBytes("UTF-8");
                  writeInt(saveBuffer, secondBytes.length);
                  System.arraycopy(secondBytes, 0, saveBuffer, bufferPos, secondBytes.length);
                  bufferPos += secondBytes.length;
                  saveBuffer[bufferPos++] = (byte)noteStates[i];
               }
            }

            saveBuffer[bufferPos++] = (byte)selectedNote;

            for(int i = 0; i < 7; ++i) {
               if (taskFlags[i]) {
                  saveBuffer[bufferPos++] = 0;
               } else {
                  saveBuffer[bufferPos++] = 1;
               }

               saveBuffer[bufferPos++] = (byte)taskIds[i];
               saveBuffer[bufferPos++] = (byte)taskCounts[i];
               saveBuffer[bufferPos++] = (byte)taskTypes[i];
               if (taskTexts[i] == null) {
                  saveBuffer[bufferPos++] = 0;
               } else {
                  saveBuffer[bufferPos++] = 1;
                  byte[] textBytes = taskTexts[i].getBytes("UTF-8");
                  writeInt(saveBuffer, textBytes.length);
                  System.arraycopy(textBytes, 0, saveBuffer, bufferPos, textBytes.length);
                  bufferPos += textBytes.length;
               }
            }

            if (eventFlag) {
               saveBuffer[bufferPos++] = 0;
            } else {
               saveBuffer[bufferPos++] = 1;
            }

            saveBuffer[bufferPos++] = (byte)eventStep;
            saveBuffer[bufferPos++] = (byte)eventTimer;
            if (bonusUnlocked) {
               saveBuffer[bufferPos++] = 0;
            } else {
               saveBuffer[bufferPos++] = 1;
            }

            // first save creates all three slot records; only the chosen one is marked as used
            if (recordStore.getNumRecords() == 1) {
               // On the first save only record 1 exists. addRecord hands out increasing IDs, so
               // the three slot records get IDs 2, 3 and 4, and all of them hold this buffer's
               // data.
               for(int i = 0; i < 3; ++i) {
                  saveBuffer[0] = 0;
                  if (i == slot) {
                     saveBuffer[0] = 1;
                  }

                  recordStore.addRecord(saveBuffer, 0, bufferPos);
               }
            } else {
               // Slot s lives in record s + 2; for example, slot 1 is rewritten in record 3.
               recordStore.setRecord(slot + 2, saveBuffer, 0, bufferPos);
            }

            // Set only after the record write has returned, so a failed write leaves the slot
            // marked as it was.
            slotUsed[slot] = true;
         } else if (recordStore.getNumRecords() > 1) {
            recordStore.getRecord(slot + 2, saveBuffer, 0);
            // Slots created by the first save that were not chosen have 0 here, so loading them
            // has no effect.
            if (saveBuffer[bufferPos++] == 1) {
               byte savedItemCount = saveBuffer[bufferPos++];
               // The load goes on only when the stored item count equals the current itemCount. If
               // they differ, nothing after this point is applied.
               if (itemCount == savedItemCount) {
                  for(int i = 0; i < savedItemCount; ++i) {
                     itemIds[i] = (byte)saveBuffer[bufferPos++];
                  }

                  // The & 0xff turns a stored length of 128 to 255 back into a positive length.
                  int nameLength = saveBuffer[bufferPos++] & 0xff;
                  playerName = null;
                  playerName = new String(saveBuffer, bufferPos, nameLength, "UTF-8");
                  bufferPos += nameLength;
                  // Shifting back up restores the fixed-point scale, but the fraction that was
                  // dropped at save time is still lost.
                  SceneManager.player.posX = readByte(saveBuffer) << 8;
                  SceneManager.player.posY = readByte(saveBuffer) << 8;
                  SceneManager.player.state = (byte)saveBuffer[bufferPos++];
                  SceneManager.player.direction = (byte)saveBuffer[bufferPos++];
                  SceneManager.player.level = (byte)saveBuffer[bufferPos++];
                  SceneManager.player.hp = readByte(saveBuffer);
                  SceneManager.player.mp = readByte(saveBuffer);
                  SceneManager.player.exp = readInt(saveBuffer);
                  SceneManager.player.nextExp = readInt(saveBuffer);
                  SceneManager.player.gold = readInt(saveBuffer);
                  SceneManager.player.grade = (byte)saveBuffer[bufferPos++];
                  SceneManager.player.tier = (byte)saveBuffer[bufferPos++];
                  SceneManager.player.primaryLevel = (byte)saveBuffer[bufferPos++];
                  primaryPoints = readInt(saveBuffer);
                  EffectBank.primaryLimit = readInt(saveBuffer);
                  SceneManager.player.secondaryLevel = (byte)saveBuffer[bufferPos++];
                  secondaryPoints = readInt(saveBuffer);
                  EffectBank.secondaryLimit = readInt(saveBuffer);
                  SceneManager.player.tertiaryLevel = (byte)saveBuffer[bufferPos++];
                  tertiaryPoints = readInt(saveBuffer);
                  EffectBank.tertiaryLimit = readInt(saveBuffer);
                  bonusPoints = readInt(saveBuffer);
                  reservePoints = readInt(saveBuffer);
                  if (saveBuffer[bufferPos++] == 0) {
                     optionEnabled = true;
                  } else {
                     optionEnabled = false;
                  }

                  for(int i = 0; i < memberCount; ++i) {
                     memberValues[i] = readInt(saveBuffer);
                     memberLimits[i] = readInt(saveBuffer);
                     memberRates[i] = readInt(saveBuffer);
                     memberBonuses[i] = readInt(saveBuffer);
                     memberTotals[i] = readInt(saveBuffer);
                  }

                  SceneManager.player.recordValue = readInt(saveBuffer);
                  SceneManager.player.recordBest = readInt(saveBuffer);
                  entryCursor = (byte)saveBuffer[bufferPos++];
                  // entryCount now comes from the slot, and the loop below fills that many
                  // elements of each entry array.
                  entryCount = (byte)saveBuffer[bufferPos++];

                  for(int i = 0; i < entryCount; ++i) {
                     entryTypes[i] = (byte)saveBuffer[bufferPos++];
                     entryIds[i] = (byte)saveBuffer[bufferPos++];
                     entryXs[i] = (byte)saveBuffer[bufferPos++];
                     entryYs[i] = (byte)saveBuffer[bufferPos++];
                     entryStates[i] = (byte)saveBuffer[bufferPos++];
                     entryFlags[i] = (byte)saveBuffer[bufferPos++];
                  }

                  for(int i = 0; i < memberCount; ++i) {
                     CharacterTable.ranks[i] = (byte)saveBuffer[bufferPos++];
                     CharacterTable.jobs[i] = (byte)saveBuffer[bufferPos++];
                     CharacterTable.currentHp[i] = readInt(saveBuffer);
                     CharacterTable.currentMp[i] = readInt(saveBuffer);
                  }

                  for(int i = 0; i < memberCount; ++i) {
                     memberMarks[i] = (byte)saveBuffer[bufferPos++];
                  }

                  for(int i = 0; i < InputState.keyBindings.length; ++i) {
                     InputState.keyBindings[i] = (byte)saveBuffer[bufferPos++];
                  }

                  for(int i = 0; i < CharacterTable.itemIds.length; ++i) {
                     CharacterTable.itemIds[i] = (byte)saveBuffer[bufferPos++];
                     CharacterTable.itemCounts[i] = (byte)saveBuffer[bufferPos++];
                  }

                  for(int i = 0; i < InputState.keyStates.length; ++i) {
                     InputState.keyStates[i] = (byte)saveBuffer[bufferPos++];
                  }

                  for(int i = 0; i < EffectBank.enabled.length; ++i) {
                     if (saveBuffer[bufferPos++] == 0) {
                        EffectBank.enabled[i] = true;
                     } else {
                        EffectBank.enabled[i] = false;
                     }
                  }

                  storyStage = (byte)saveBuffer[bufferPos++];
                  int sceneCount = SceneManager.scenes.length;

                  for(int i = 0; i < sceneCount; ++i) {
                     SceneManager.scenes[i].state = (byte)saveBuffer[bufferPos++];
                  }

                  if (saveBuffer[bufferPos++] == 0) {
                     SceneManager.player.questFlag = true;
                  } else {
                     SceneManager.player.questFlag = false;
                  }

                  if (saveBuffer[bufferPos++] == 0) {
                     // When the presence byte is 0, both strings of the pair are cleared together.
                     activeNote[0] = activeNote[1] = null;
                  } else {
                     int firstLength = readInt(saveBuffer);
                     activeNote[0] = null;
                     activeNote[0] = new String(saveBuffer, bufferPos, firstLength, "UTF-8");
                     bufferPos += firstLength;
                     int secondLength = readInt(saveBuffer);
                     activeNote[1] = null;
                     activeNote[1] = new String(saveBuffer, bufferPos, secondLength, "UTF-8");
                     bufferPos += secondLength;
                  }

                  for(int i = 0; i < notes.length; ++i) {
                     if (saveBuffer[bufferPos++] == 0) {
                        notes[i][0] = notes[i][1] = null;
                        noteStates[i] = 0;
                     } else {
                        int firstLength = readInt(saveBuffer);
                        notes[i][0] = null;
                        notes[i][0] = new String(saveBuffer, bufferPos, firstLength, "UTF-8");
                        bufferPos += firstLength;
                        int secondLength = readInt(saveBuffer);
                        notes[i][1] = null;
                        notes[i][1] = new String(saveBuffer, bufferPos, secondLength, "UTF-8");
                        bufferPos += secondLength;
                        noteStates[i] = (byte)saveBuffer[bufferPos++];
                     }
                  }

                  selectedNote = (byte)saveBuffer[bufferPos++];

                  for(int i = 0; i < 7; ++i) {
                     if (saveBuffer[bufferPos++] == 0) {
                        taskFlags[i] = true;
                     } else {
                        taskFlags[i] = false;
                     }

                     taskIds[i] = (byte)saveBuffer[bufferPos++];
                     taskCounts[i] = (byte)saveBuffer[bufferPos++];
                     taskTypes[i] = (byte)saveBuffer[bufferPos++];
                     if (saveBuffer[bufferPos++] == 0) {
                        taskTexts[i] = null;
                     } else {
                        int textLength = readInt(saveBuffer);
                        taskTexts[i] = null;
                        taskTexts[i] = new String(saveBuffer, bufferPos, textLength, "UTF-8");
                        bufferPos += textLength;
                     }
                  }

                  if (saveBuffer[bufferPos++] == 0) {
                     eventFlag = true;
                  } else {
                     eventFlag = false;
                  }

                  eventStep = (byte)saveBuffer[bufferPos++];
                  eventTimer = (byte)saveBuffer[bufferPos++];
                  if (saveBuffer[bufferPos++] == 0) {
                     bonusUnlocked = true;
                  } else {
                     bonusUnlocked = false;
                  }

                  // Reapplies an idle action based on the restored direction, so the player does
                  // not keep an action left over from before the load.
                  SceneManager.player.setAction(ActionTable.idleBase + SceneManager.player.direction, true);
                  // Runs only once every field has been restored, so it works on the loaded
                  // values.
                  computeStats();
               }
            }
         }
      } catch (Exception error) {
         error.printStackTrace();
         System.out.println("saveLevelRecord is error...");
      }

      // Runs on success and after a caught exception alike, because it comes after the try block.
      closeStore();
   }

   private static void drawTextDialog(String text, String title, int x, int y, int width, int height) {
      // Always covers the whole 320x240 screen, whatever position or size the caller passes in.
      drawFramedBox(graphics, 0, 0, 320, 240);
      int boxHeight = 240;
      int boxWidth = 320;
      int boxTop = 0;
      int boxLeft = 0;
      // textAreaWidth holds the title's pixel width only long enough to centre the title. With 4
      // characters 12 pixels wide it is 48, and the title starts at x = (320 - 48) >> 1 = 136.
      textAreaWidth = title.length() * fontCharWidth;
      drawBorderedString(title, boxLeft + (boxWidth - textAreaWidth >> 1), boxTop + 5, 16777215, 6702642);
      textAreaX = boxLeft + 5;
      // The text area begins one line below the title and is 5 pixels in from each edge of the
      // panel.
      textAreaY = boxTop + lineHeight + 5;
      textAreaWidth = boxWidth - 10;
      textAreaHeight = boxHeight - lineHeight - 10;
      graphics.setClip(textAreaX, textAreaY, textAreaWidth, textAreaHeight);
      // wrap the text once; size the scroll bar thumb when it does not fit
      if (wrappedLines == null && (contentHeight = (wrappedLines = wrapText(text, boxWidth - (fontCharWidth << 1) - 20)).length * lineHeight) > textAreaHeight) {
         // Gives the thumb the share of the track that is visible. With lineHeight 16 the area is
         // 214 pixels high; 20 lines make contentHeight 320, so the thumb is 214 * 214 / 320 = 143
         // pixels.
         thumbHeight = textAreaHeight * textAreaHeight / contentHeight;
      }

      // Drawn after the clip has been set to the text area, so this fixed label is clipped to that
      // area as well.
      drawBorderedString("返回", 320 - (fontCharWidth << 1) - 12, 240 - lineHeight - 3, 16777215, 6702642);

      for(int i = 0; i < wrappedLines.length; ++i) {
         // scrollOffset is 0 or negative, so adding it moves every line up; lines that fall
         // outside the area are clipped away.
         drawBorderedString(wrappedLines[i], textAreaX, textAreaY + i * lineHeight + scrollOffset, 16777215, 6702642);
      }

      // The scroll bar and the scroll keys act only when the text is taller than the area;
      // otherwise thumbHeight stays 0.
      if (contentHeight > textAreaHeight) {
         graphics.setColor(0);
         graphics.fillRect(textAreaX + textAreaWidth - 6, textAreaY, 6, textAreaHeight);
         graphics.setColor(16777215);
         graphics.fillRect(textAreaX + textAreaWidth - 5, textAreaY + thumbOffset, 4, thumbHeight);
         // Holding key code 8 moves the text up 4 pixels per frame and holding key code 4 moves it
         // down. The offset is clamped between -(contentHeight - textAreaHeight) and 0.
         if (isKeyDown(8)) {
            scrollOffset -= 4;
            // Turns the scroll offset into a thumb position in proportion. With the numbers above
            // it is 71 * -scrollOffset / 106, so at the lowest scroll of -106 the thumb sits at
            // 71.
            thumbOffset = (textAreaHeight - thumbHeight) * -scrollOffset / (contentHeight - textAreaHeight);
            if (scrollOffset <= -(contentHeight - textAreaHeight)) {
               scrollOffset = -(contentHeight - textAreaHeight);
               thumbOffset = textAreaHeight - thumbHeight;
               return;
            }
         } else if (isKeyDown(4)) {
            scrollOffset += 4;
            thumbOffset = (textAreaHeight - thumbHeight) * -scrollOffset / (contentHeight - textAreaHeight);
            if (scrollOffset >= 0) {
               scrollOffset = 0;
               thumbOffset = 0;
            }
         }
      }

   }

   // Fills a bordered panel and draws the four corners from the 3x3 frame image.
   public static void drawFramedBox(Graphics graphics, int x, int y, int width, int height) {
      // Each frame tile is one third of the image in each direction, for example 16x16 for a 48x48
      // image.
      cornerWidth = frameImage.getWidth() / 3;
      cornerHeight = frameImage.getHeight() / 3;
      graphics.setClip(x, y, width, height);
      graphics.setColor(panelFillColor);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(panelBorderColor);
      graphics.fillRect(x, y, width, 2);
      graphics.fillRect(x, y + height - 2, width, 2);
      graphics.fillRect(x, y, 2, height);
      graphics.fillRect(x + width - 2, y, 2, height);
      // Each corner is drawn by clipping to the corner's rectangle and then placing the whole
      // image so that the matching tile falls inside the clip. Anchor 20 is TOP | LEFT.
      graphics.setClip(x, y, cornerWidth, cornerHeight);
      graphics.drawImage(frameImage, x, y, 20);
      graphics.setClip(x, y + height - cornerHeight, cornerWidth, cornerHeight);
      // Raising the image by two tile heights brings its bottom row of tiles into the clip. In a
      // 240-pixel box with 16-pixel tiles the image is drawn at y = 192, which shows image rows 32
      // to 48.
      graphics.drawImage(frameImage, x, y + height - cornerHeight - (cornerHeight << 1), 20);
      graphics.setClip(x + width - cornerWidth, y, cornerWidth, cornerHeight);
      // In the same way, moving the image two tile widths to the left shows its right-hand column
      // in the top-right corner.
      graphics.drawImage(frameImage, x + width - cornerWidth - (cornerWidth << 1), y, 20);
      graphics.setClip(x + width - cornerWidth, y + height - cornerHeight, cornerWidth, cornerHeight);
      graphics.drawImage(frameImage, x + width - cornerWidth - (cornerWidth << 1), y + height - cornerHeight - (cornerHeight << 1), 20);
      // Sets the clip back to the full 320x240 screen, so drawing that follows is not limited to
      // the last corner.
      graphics.setClip(0, 0, 320, 240);
   }

   private static void resetScrollState() {
      // Clearing wrappedLines together with these values makes the next drawTextDialog call wrap
      // its text again and size its scroll bar again.
      scrollOffset = 0;
      contentHeight = 0;
      thumbHeight = 0;
      thumbOffset = 0;
      textAreaX = 0;
      textAreaY = 0;
      textAreaWidth = 0;
      textAreaHeight = 0;
      wrappedLines = null;
      // Asks the VM to reclaim memory once the old line array has no more references.
      System.gc();
   }
}
