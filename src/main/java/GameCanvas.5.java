/*
 * Static state and helpers for a canvas that does several jobs. It lays out and draws text with
 * inline "@" codes: @cN sets a colour, @mN draws an icon and @f is skipped. It checks script
 * conditions, runs delayed script commands through a seven-slot queue, waits for a key before
 * moving to another scene, and draws a grid-of-squares fade. It also keeps three save slots in one
 * 3000-byte record-store record. wrapText, drawText and skipCodes all reuse the same static
 * scratch fields (shop*, curChar, introFrames), so none of them can be nested inside another. The
 * record helpers share bufferPos as a cursor, so callers set it to a slot start before reading or
 * writing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Every member shown is static, so callers use this state through the class and never need a
 * particular instance.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    //========================================
    //显示设备
    //========================================
    public static Graphics graphics; //屏幕图像
    public static SceneManager gameData;
    public static Image bgImage = null;

    public static int[] numFightIds = null;

    /**
     * Loading animation and image; clearLoadState disposes the animation and drops both
     * references.
     */
    private static SpriteAnimator loadAnim = null;
    private static Image loadImage = null;

    public static SpriteAnimator animation = null;
    public static boolean loading = false;
    //========================================
    //动画管理器数组
    //========================================
    public static SpriteAnimator[] anims = null;
    //========================================
    //文字中图标所使用的动画序号，每画一个图标加一
    //========================================
    public static int gameMode = 1;
    //========================================
    //对话内容
    //========================================
    public static String dialogTextA,
        dialogTextB; //当前地图文件名
    //========================================
    //时间对话框的数据
    //========================================
    private static int cityIndex; //城市

    /**
     * The time stamp each queue slot counts against; tickQueue only advances a slot on calls whose
     * nowTime equals this value.
     */
    private static int[] keyTimes = new int[7];

    /**
     * The queue arrays are parallel, indexed by slot 0 to 6, and are filled together by
     * queueDialog.
     */
    private static int[] queueTimers = new int[7]; //延迟执行次数
    private static int[] queueDelays = new int[7]; //延迟执行的次数上限
    private static boolean[] queueDone = new boolean[7]; //延迟执行开关
    private static String[] queueTexts = new String[7]; //延迟执行的脚本

    //时间对话框的数据
    //========================================
    //存档选择的数据结构
    //========================================
    private static int[] optionValues = new int[3];
    private static boolean[] optionEnabled = new boolean[3]; //存档是否存在
    private static String[] optionLabels = new String[3]; //存档所在的地图名称
    /**
     * First stored string of each save slot as read back; it becomes dialogTextA when that slot is
     * selected.
     */
    private static String[] teamTitles = new String[3];
    private static String[] teamLabels = new String[3]; //存档所在的地图文件名

    /**
     * startFade sets this to 4; it becomes 3 when a fade to black finishes or when pollMenu sees
     * its confirm key.
     */
    public static int nextScreen;

    public static int baseSpeed = 0;
    public static int baseMagic = 0;
    public static int baseLuck = 0;

    private static int iconIndex = 0;
    //========================================
    //文字绘制的数据结构
    //========================================
    public static int panelWidth; //字符的宽度
    /**
     * Bounds array from an animator; element 2 is used as the icon width when text is measured and
     * drawn.
     */
    public static int[] cellBounds = null; //图标的位置及宽高
    //文字绘制的数据结构
    //========================================
    private static char curChar;
    /**
     * Length of the string drawText is currently drawing.
     */
    private static int textLeft;

    public static boolean inputLock = false; //输入锁
    //========================================
    //事件的数据结构
    //========================================
    private static boolean pendingFlag = false;
    /**
     * When pollMenu's key wait ends, the scene switches to this target and inputLock is restored
     * from pendingFlag.
     */
    private static int resumeTarget = 0;

    //事件的数据结构
    //========================================
    //脚本类指令
    //========================================

    private static String[] compareOps = {
        ">=", ">", "<=", "<", "==", "!="
    };
    //脚本类指令
    //========================================
    //按键事件的数据结构
    //========================================
    private static boolean menuActive = false;
    /**
     * Key bits gathered while the key wait is active; pollMenu clears them when the wait ends.
     */
    private static int recordedKeys = 0;
    //按键事件的数据结构
    //========================================

    private static String[] keyNames = {
        "ok",
        "5",
        "up",
        "down",
        "left",
        "right",
        "2",
        "8",
        "4",
        "6",
        "0",
        "1",
        "3",
        "7",
        "9",
        "*",
        "#",
        "leftpad",
        "rightpad"
    };

    /**
     * Parallel to keyNames by position, and several names share one mask: "ok" and "5" both give
     * 256, and "up" and "2" both give 4.
     */
    private static int[] keyMasks = {
        256,
        256,
        4,
        8,
        1,
        2,
        4,
        8,
        1,
        2,
        16,
        128,
        2048,
        512,
        1024,
        32,
        64,
        4096,
        8192
    };

    /**
     * Mask ANDed with recordedKeys in pollMenu; the wait can only end when they share a bit.
     */
    private static int choice = 0;
    //========================================
    //文字解析的数据结构
    //========================================
    private static int shopIndex; //当前行的起始位置
    private static int shopCount; //当前行的结束位置
    /**
     * In wrapText, the width used so far on the current line. In drawText, the x offset at which
     * the pending text run will be drawn.
     */
    private static int shopPrice; //当前行已占用的宽度
    private static int introFrames; //字符串长度
    /**
     * Used only by drawText: the running pixel width of every character and icon measured so far
     * on the line.
     */
    private static int shopPage = 0;
    private static int battleX; //保存的裁剪区X
    private static int battleY; //保存的裁剪区Y
    private static int battleTarget; //保存的裁剪区宽度
    private static int battleDamage; //保存的裁剪区高度
    //========================================
    //淡入淡出效果数据结构
    //========================================
    private static int fadeDirection = 0; //大于0为淡出到黑，否则从黑淡入
    private static boolean fading = false; //是否正在变化
    private static boolean fadeActive = false; //是否显示变化效果
    /**
     * Also half the side of each fade square, so step 4 draws 8 by 8 squares.
     */
    private static int fadeStep = 0; //0-8
    //========================================
    //游戏存储的数据结构
    //========================================
    private static RecordStore recordStore = null;
    /**
     * The last value decoded by readShort or readInt.
     */
    private static int saveIndex = -1;
    /**
     * Three slots of 1000 bytes, one per save, all written together as record 1.
     */
    private static byte[] saveBuffer = new byte[3000]; //用于保存数据
    /**
     * The write and read helpers advance this cursor themselves, so callers set it to the slot
     * offset first.
     */
    private static int bufferPos = 0; //用于记录缓冲区的读写指针
    //游戏存储的数据结构
    //========================================

    private static int parseDirection(String value) {
        // The test ignores case: "u" gives 1, "d" gives 0, "l" gives 2 and "r" gives 3. Any other
        // text also gives 0, the same as "d".
        if (value.toLowerCase().compareTo("u") == 0) {
            return 1;
        } else if (value.toLowerCase().compareTo("d") == 0) {
            return 0;
        } else if (value.toLowerCase().compareTo("l") == 0) {
            return 2;
        } else if (value.toLowerCase().compareTo("r") == 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Only "false", in any letter case, gives false; every other string gives true.
     */
    private static boolean parseFlag(String value) {
        if (value.toLowerCase().compareTo("false") == 0) {
            return false;
        }
        return true;
    }
    //========================================
    //判断脚本指令的数据结构
    //========================================
    /**
     * 判断当前的活动状态的条件
     * @param statement String
     * @return boolean
     */
    private static boolean evaluateCondition(String statement) {
        String arg2 = null;
        String arg1 = null;
        int arg2Value = 0;
        int arg1Value = 0;
        int op = 0;
        int index = 0;
        // Operators are tried in list order and the first one found wins, not the leftmost one in
        // the text. Because ">=" is tried before ">" and "<=" before "<", "hp>=3" splits as "hp"
        // and "3".
        for (int i = 0; i < compareOps.length; i++) {
            if ((index = statement.indexOf(compareOps[i])) >= 0) {
                op = i;
                break;
            }
        }
        // index still holds the last indexOf result, so -1 here means no operator matched and the
        // condition is false.
        if (index < 0) {
            return false;
        }
        arg1 = statement.substring(0, index);
        // The text is not trimmed, so spaces around the operator become part of the names.
        arg1Value = getVar(arg1);
        arg2 = statement.substring(index + compareOps[op].length(),
                                   statement.length());
        // 第二个操作数不是变量时按数字解析
        arg2Value = getVar(arg2);
        // A getVar result of -1 is taken to mean the text is not a variable, so it is parsed as a
        // number. For "gold<100", op is 3 and the right side becomes 100. Non-numeric text makes
        // parseInt throw here.
        if (arg2Value == -1) {
            arg2Value = Integer.parseInt(arg2);
        }

        switch (op) {
        case 0:
            return arg1Value >= arg2Value;
        case 1:
            return arg1Value > arg2Value;
        case 2:
            return arg1Value <= arg2Value;
        case 3:
            return arg1Value < arg2Value;
        case 4:
            return arg1Value == arg2Value;
        case 5:
            return arg1Value != arg2Value;
        }
        // op can only be 0 to 5, so the switch above returns before this line is reached.
        return true;
    }

    /**
     * 查找当前地图文件的索引
     * @return int
     */
    private static int findCityIndex() {
        // dialogTextB must be set before calling. It is matched against "king_map_" plus each
        // mapFileNames entry, and the result is also stored in cityIndex, with -1 when nothing
        // matches.
        int i = 0;
        int length = mapFileNames.length;
        cityIndex = -1;
        for (i = 0; i < length; i++) {
            if (dialogTextB.compareTo("king_map_" + mapFileNames[i]) == 0) {
                cityIndex = i;
                break;
            }
        }
        return cityIndex;
    }

    /**
     * 启动延迟执行队列
     * @param index int
     * @param nowTime int
     * @param delayTime int
     * @param command String
     */
    private static void queueDialog(int index, int nowTime, int delayTime,
                                    String command) {
        // Slot numbers from 7 upward are ignored without any error.
        if (index >= queueDone.length) {
            return;
        }
        // Queueing into a busy slot restarts its count and replaces its command.
        queueDone[index] = true;
        queueTimers[index] = 0;
        queueDelays[index] = delayTime;
        queueTexts[index] = command;
        keyTimes[index] = nowTime;
    }

    /**
     * 推进延迟执行队列
     * @param nowTime int
     */
    static void tickQueue(int nowTime) {
        int i = 0;
        for (i = 0; i < queueDone.length; i++) {
            if (queueDone[i]) {
                // Only calls carrying the stored time count. With a delay of 3, the command fires
                // on the third such call and the slot is then freed, so each queued command runs
                // once.
                if (nowTime == keyTimes[i]) {
                    if (++queueTimers[i] >= queueDelays[i]) {
                        // The confirm sound plays first, then the named script runs through
                        // SceneManager.
                        SceneManager.effectBank.playEffect(Consts.KEY_OK_DOWN +
                            SceneManager.effectBank.offset,
                            true);
                        SceneManager.runScriptByName(1, queueTexts[i]);
                        queueDone[i] = false;
                    }
                }
            }
        }
    }

    /**
     * 清除游戏资源
     */
    static void clearLoadState() {
        // Unlocks input and releases the loading resources before switching to scene 38.
        inputLock = false;
        if (loadAnim != null) {
            loadAnim.dispose();
        }
        loadAnim = null;
        loadImage = null;
        setScene(38);
    }

    /**
     * 获取按键名称对应的按键掩码
     * @param keyName String
     * @return int
     */
    private static int keyMaskFor(String keyName) {
        // Exact, case-sensitive lookup in keyNames; "left" and "4" both give 1, and an unknown
        // name gives 0.
        int i = 0;
        int j = keyNames.length;
        for (i = 0; i < j; i++) {
            if (keyName.compareTo(keyNames[i]) == 0) {
                return keyMasks[i];
            }
        }
        return 0;
    }

    /**
     * 判断当前等待按键的事件是否结束
     */
    static void pollMenu() {
        // Ends the wait only while it is active and a recorded key matches choice. It then also
        // needs the OK down and up pair to match before it clears the keys and moves on.
        if (menuActive && (recordedKeys & choice) != 0) {
            if (SceneManager.effectBank.keys.matches(Consts.KEY_OK_DOWN,
                Consts.KEY_OK_UP)) {
                nextScreen = 3;
                menuActive = false;
                inputLock = pendingFlag;
                recordedKeys = 0;
                setScene(resumeTarget);
            }
        }

    }

    /**
     * 跳过文字中的功能编码
     * @param source String 输入的文字
     * @param index int 起始的索引值
     */
    public static int skipCodes(String source, int index) {
        // Returns the position just past the first visible character at or after index. @c and @f
        // codes on the way are skipped as three characters and @m as two. For "@c1Hi" from 0, the
        // code is skipped to 3 and 'H' makes the result 4. An index at or past the end gives -1.
        introFrames = source.length();
        if (index >= introFrames) {
            return -1;
        }
        int i = index;
        while (i < introFrames) {
            if (i <= introFrames - 3) {
                if (source.charAt(i) != '@') {
                    i++;
                    break;
                }
                curChar = source.charAt(i + 1);
                if (curChar != 'c' && curChar != 'f' && curChar != 'm') {
                    i++;
                    break;
                }
                if (curChar == 'm') { //功能编码
                    i += 2;
                } else {
                    i += 3;
                }
            } else {
                i++;
                break;
            }
        }
        if (i > introFrames) {
            return -1;
        }
        return i;
    }

    /**
     * 按宽度将文字分割成多行
     * @param source String
     * @param maxWidth int
     * @return String[]
     */
    public static String[] wrapText(String source, int maxWidth) {
        // Scratch fields are reset because drawText and skipCodes share them.
        shopIndex = 0;
        shopCount = 0;
        shopPrice = 0;
        introFrames = source.length();
        Vector lines = new Vector(80);
        int i = 0;
        while (i < introFrames) {
            // A code needs "@", a letter and a digit, so codes are only recognised when at least
            // three characters remain.
            if (i <= introFrames - 3) {
                if (source.charAt(i) == '@') {
                    curChar = source.charAt(i + 1);
                    if ( (curChar == 'c') || (curChar == 'm')) {
                        // @mN 图标占用图标宽度，@cN 不占宽度
                        if (curChar == 'm') {
                            curChar = source.charAt(i + 2);
                            iconIndex = curChar - 48;
                            // Selecting the icon's sequence on animator 1 is what lets its cell
                            // width be read; it leaves that animator on the new sequence.
                            anims[1].setSequence(iconIndex, true);
                            cellBounds = anims[1].getCellBounds(0);
                            shopPrice += cellBounds[2];
                        }
                        i += 3;
                        // An icon that fills the line ends it after the code, so the icon stays on
                        // the line it was measured on.
                        if (shopPrice >= maxWidth) {
                            shopCount = i;
                            lines.addElement(new String(source.
                                substring(shopIndex, shopCount)));
                            shopIndex = i;
                            shopPrice = 0;
                        }
                        continue;
                    }
                }
            }
            curChar = source.charAt(i);
            panelWidth = graphics.getFont().charWidth(curChar);
            shopPrice += panelWidth;
            // A line ends when the width reaches maxWidth, at a real newline, or at a backslash
            // followed by 'n'.
            if ( (shopPrice >= maxWidth) || (curChar == '\n') || (
                (curChar == '\\') && (i < introFrames - 1) &&
                (source.charAt(i + 1) == 'n'))) {
                // The current character is not part of the line it ends. With maxWidth 30 and
                // 10-pixel characters, "abcd" ends "ab" at 'c' (30), then 'c' starts the next line
                // at width 10 and the tail "cd" is added after the loop.
                shopCount = i;
                lines.addElement(new String(source.substring(shopIndex,
                    shopCount)));
                shopIndex = i;
                // A newline or the two-character "\n" pair is dropped from the next line. For the
                // pair, i also steps past the 'n'.
                if (curChar == '\n') {
                    shopIndex++;
                }
                if ( (curChar == '\\') && (i < introFrames - 1) &&
                    (source.charAt(i + 1) == 'n')) {
                    shopIndex += 2;
                    i++;
                }
                // After a width break the carried character's width already counts toward the new
                // line; after a forced break the line starts empty.
                if (shopPrice >= maxWidth) {
                    shopPrice = panelWidth;
                } else {
                    shopPrice = 0;
                }
            }
            i++;
        }
        // Whatever follows the last break becomes the final line.
        if (shopIndex < introFrames) {
            lines.addElement(new String(source.substring(shopIndex,
                introFrames)));
        }
        String[] results = new String[lines.size()];
        for (i = 0; i < lines.size(); i++) {
            results[i] = (String) lines.elementAt(i);
        }
        return results;
    }

    /**
     * 绘制带功能代码的文字
     * @param source String
     * @param x int
     * @param y int
     */
    public static void drawText(String source, int x, int y) {
        // Text is drawn in runs between codes. shopIndex marks where the pending run starts,
        // shopPrice is its x offset and shopPage is the total width measured so far.
        textLeft = source.length();
        shopCount = 0;
        shopIndex = 0;
        shopPrice = 0;
        shopPage = 0;
        int i = 0;
        while (i < textLeft) {
            if (i <= textLeft - 3) {
                if (source.charAt(i) == '@') {
                    curChar = source.charAt(i + 1);
                    if ( (curChar == 'c') || (curChar == 'f') ||
                        (curChar == 'm')) {
                        shopCount = i;
                        // The pending run is drawn when the code is reached, and the next run
                        // starts after everything measured. For "Hi@c1Yo", "Hi" is drawn at x and
                        // "Yo" later at x plus the width of "Hi".
                        if ( (i > 0) && (shopCount - shopIndex > 0)) {
                            graphics.drawSubstring(source, shopIndex,
                                shopCount - shopIndex, x + shopPrice, y,
                                Graphics.TOP | Graphics.LEFT);
                            shopPrice = shopPage;
                        }
                        if (curChar == 'm') {
                            curChar = source.charAt(i + 2);
                            iconIndex = curChar - 48;
                            // The clip is saved before the icon is drawn and restored after it, so
                            // any clip the animator sets does not carry over to the following
                            // text.
                            battleX = graphics.getClipX();
                            battleY = graphics.getClipY();
                            battleTarget = graphics.getClipWidth();
                            battleDamage = graphics.getClipHeight();

                            anims[gameMode].setSequence(iconIndex, false);

                            anims[gameMode].
                                drawAndAdvance(x + shopPrice, y);
                            cellBounds = anims[gameMode].getFrameBounds();

                            // gameMode is not reset in drawText, so a later call continues with
                            // the animator after the last one used.
                            gameMode++;
                            shopPage += cellBounds[2];
                            shopPrice = shopPage;

                            graphics.setClip(battleX, battleY, battleTarget,
                                battleDamage);
                        } else if (curChar == 'c') {
                            curChar = source.charAt(i + 2);
                            // Only the digits 0 to 3 change the colour; any other digit leaves the
                            // current colour. The choice is copied to SceneManager.textColor as
                            // well.
                            if (curChar == '0') {
                                graphics.setColor(15925018);
                                SceneManager.textColor = 15925018;
                            } else if (curChar == '1') {
                                graphics.setColor(7012122);
                                SceneManager.textColor = 7012122;
                            } else if (curChar == '2') {
                                graphics.setColor(16722008);
                                SceneManager.textColor = 16722008;
                            } else if (curChar == '3') {
                                graphics.setColor(16777215);
                                SceneManager.textColor = 16777215;
                            }
                        }
                        // Every code, including @f, takes three characters and starts a new run
                        // after itself.
                        i += 3;
                        shopIndex = i;
                        continue;
                    }
                }
            }
            // Ordinary characters are only measured here; they are drawn in runs.
            shopPage += graphics.getFont().charWidth(source.charAt(i));
            ++i;
        }
        // Draws the text after the last code, or the whole string when it has no codes.
        if (shopIndex < textLeft) {
            graphics.drawSubstring(source, shopIndex, textLeft - shopIndex, x +
                                   shopPrice, y,
                                   Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 加载图片资源
     * @param spriteName String
     * @return SpriteData
     */
    public static SpriteData loadSpriteData(String spriteName) {
        // The reader is released and gc requested once the data is parsed; any exception while
        // loading returns null.
        try {
            CompressedDataReader reader = new CompressedDataReader(spriteName);
            SpriteData retval = new SpriteData();
            retval.loadFrom(reader);
            reader.release();
            System.gc();
            return retval;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 淡入和淡出的效果
     * @param direction int
     */
    public static void startFade(int direction) {
        nextScreen = 4; //当前处于变化状态
        fadeDirection = direction;
        // A positive direction fades to black from step 0. Any other value starts fully black at
        // step 8 and clears.
        if (direction > 0) {
            fadeStep = 0;
        } else {
            fadeStep = 8;
        }
        fading = true;
        fadeActive = true;
    }

    /**
     * Called once per frame. Input stays locked while the effect is active.
     */
    private static void updateFade() {
        if (fadeActive) {
            inputLock = true;
            graphics.setClip(0, 0, 320, 240);
            int i, j;
            i = j = 0;
            graphics.setColor(0x0);
            if (fading) {
                if (fadeDirection > 0) {
                    // Fading out takes eight calls to reach step 8, and a ninth marks it finished.
                    // fadeActive stays set, so the area stays black until a fade-in runs.
                    if (++fadeStep > 8) {
                        fadeStep = 8;
                        fading = false;
                        nextScreen = 3;
                    }
                } else {
                    // Fading in ends below step 0, which turns the effect off and unlocks input.
                    if (--fadeStep < 0) {
                        fadeStep = 0;
                        fading = false;
                        fadeActive = false;
                        inputLock = false;
                    }
                }
            }
            // At step 8 the squares would join into one area, so a single fill covers 320 by 240
            // instead.
            if (fadeStep == 8) {
                graphics.fillRect(0, 0, 320, 240);
                return;
            }
            if (fadeStep != 0) {
                // A grid of 20 columns by 15 rows of squares centred every 16 pixels. At step 4
                // the first square is 8 by 8 at (4,4); step 0 draws nothing.
                for (i = 0; i < 15; i++) {
                    for (j = 0; j < 20; j++) {
                        graphics.fillRect(8 + (j << 4) - fadeStep,
                                          8 + (i << 4) - fadeStep, fadeStep << 1,
                                          fadeStep << 1);
                    }
                }
            }
        }
    }
    //渐变场景
    //========================================
    // 数据的读取和存储
    //========================================

    /**
     * 开启记录
     * @param recordName String
     */
    private static void openStore(String recordName) {
        try {
            // The second argument creates the store if it does not exist. On failure recordStore
            // keeps its earlier value.
            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e) {
            System.out.println("Open RecordStore is failed..");
        }
    }

    /**
     * 关闭记录
     */
    private static void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception e) {
            System.out.println("Close RecordStore is failed..");
        }
    }

    /**
     * 打开记录，读取存档后关闭
     * @param writeRecord boolean
     * @param indexRecord int
     */
    private static void recordSession(boolean writeRecord, int indexRecord) {
        // Opens the "ARPG" store, loads the slot table for indexRecord, and closes the store
        // again.
        openStore("ARPG");
        readWriteRecords(false, indexRecord);
        closeStore();
    }

    /**
     * 对存储记录进行写和读操作，每个存档占1000字节
     * @param writeFlag boolean
     * @param indexRecord int
     */
    private static void readWriteRecords(boolean writeFlag, int indexRecord) {
        String str1 = null;
        int i = 0;
        String str2 = null;
        bufferPos = 0;
        boolean recordSaved = false;
        try {
            // All saves share record 1; whether any record exists decides between setRecord and
            // addRecord.
            recordSaved = recordStore.getNumRecords() > 0 ? true : false;
            if (writeFlag) { //将用户的数据保存到记录中
                // An existing record is read first so the other two slots survive the write.
                // Otherwise each slot's first byte is cleared to mark it empty.
                if (recordSaved) { //判断是否存在记录
                    recordStore.getRecord(1, saveBuffer, 0);
                } else {
                    for (i = 0; i < 3; i++) {
                        bufferPos = i * 1000;
                        saveBuffer[bufferPos] = (byte) 0x00;
                    }
                }
                // Slot layout: marker 1, a length byte and the UTF-8 bytes of dialogTextA, a
                // length byte and the UTF-8 bytes of dialogTextB, then a four-byte big-endian
                // value. Slot 2 with "ab" and "cd" uses bytes 2000 to 2010.
                bufferPos = indexRecord * 1000;
                saveBuffer[bufferPos++] = (byte) 0x01;
                byte[] str1data = dialogTextA.getBytes("UTF-8");
                saveBuffer[bufferPos++] = (byte) str1data.length;
                System.arraycopy(str1data, 0, saveBuffer, bufferPos,
                                 str1data.length);
                bufferPos += str1data.length;
                byte[] str2data = dialogTextB.getBytes("UTF-8");
                saveBuffer[bufferPos++] = (byte) str2data.length;
                System.arraycopy(str2data, 0, saveBuffer, bufferPos,
                                 str2data.length);
                bufferPos += str2data.length;
                writeInt(saveBuffer, optionValues[indexRecord]);
                if (recordSaved) {
                    recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                } else {
                    recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
                }
                // findCityIndex reads dialogTextB, which still holds the name just saved.
                optionLabels[indexRecord] = mapNames[findCityIndex()];
            } else { //读取记录中的内容

                if (recordSaved) {
                    recordStore.getRecord(1, saveBuffer, 0);
                    for (i = 0; i < 3; i++) {
                        bufferPos = i * 1000;
                        // Only a marker byte of 1 marks a filled slot.
                        if (saveBuffer[bufferPos++] == (byte) 0x01) {
                            byte[] labelbyte1 = new byte[saveBuffer[bufferPos++]];
                            System.arraycopy(saveBuffer, bufferPos, labelbyte1,
                                             0,
                                             labelbyte1.length);
                            str1 = new String(labelbyte1, 0, labelbyte1.length,
                                              "UTF-8");
                            teamTitles[i] = str1;
                            dialogTextA = str1;
                            bufferPos += labelbyte1.length;
                            //读取用户当前所在的地图文件名
                            byte[] labelbyte2 = new byte[saveBuffer[bufferPos++]];
                            System.arraycopy(saveBuffer, bufferPos, labelbyte2,
                                             0,
                                             labelbyte2.length);
                            str2 = new String(labelbyte2, 0, labelbyte2.length,
                                              "UTF-8");
                            teamLabels[i] = str2;
                            // dialogTextB is set on the way because findCityIndex below reads it
                            // to find the map name.
                            dialogTextB = str2;
                            bufferPos += labelbyte2.length;
                            optionValues[i] = readInt(saveBuffer);
                            optionEnabled[i] = true;
                            //读取用户当前所在的真实地图名称
                            optionLabels[i] = mapNames[findCityIndex()];
                        } else {
                            optionValues[i] = 0;
                            optionEnabled[i] = false;
                            optionLabels[i] = "<记录空>";
                        }
                    }
                    // After the scan only the chosen slot's strings are kept; an empty chosen slot
                    // leaves both fields null.
                    dialogTextA = null;
                    dialogTextB = null;
                    if (optionEnabled[indexRecord]) { //确实用户存在
                        dialogTextA = teamTitles[indexRecord];
                        dialogTextB = teamLabels[indexRecord];
                        cityIndex = findCityIndex();
                    }
                } else {
                    for (i = 0; i < 3; i++) {
                        optionValues[i] = 0;
                        optionEnabled[i] = false;
                        optionLabels[i] = "<记录空>";
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through leaves the slot arrays partly updated.
            System.out.println("Read or write time record is error...");
        }
    }

    /**
     * 将short数值存储BYTE数组
     * @param byteBuffer byte[]
     * @param shortValue int
     */
    private static void writeShort(byte[] byteBuffer, int shortValue) {
        // Big-endian: high byte first, and the cursor advances by 2.
        byteBuffer[bufferPos++] = (byte) (shortValue >> 8);
        byteBuffer[bufferPos++] = (byte) shortValue;
    }

    /**
     * 将int数值存储BYTE数组
     * @param byteSaveBuffer byte[]
     * @param intValue int
     */
    private static void writeInt(byte[] byteSaveBuffer, int intValue) {
        // Big-endian, four bytes; the shifts keep only the low eight bits of each part once cast.
        byteSaveBuffer[bufferPos++] = (byte) (intValue >>> 24);
        byteSaveBuffer[bufferPos++] = (byte) (intValue >> 16);
        byteSaveBuffer[bufferPos++] = (byte) (intValue >> 8);
        byteSaveBuffer[bufferPos++] = (byte) intValue;
    }

    /**
     * 将BYTE数组的数据读出值short值
     * @param byteBuffer byte[]
     * @return int
     */
    private static int readShort(byte[] byteBuffer) {
        // Masking with 0xFF reads the bytes as unsigned, so the result is 0 to 65535: bytes 0x01,
        // 0x02 give 258.
        saveIndex = ( (byteBuffer[bufferPos] & 0xFF) << 8) |
            (byteBuffer[bufferPos + 1] & 0xFF);
        bufferPos += 2;
        return saveIndex;
    }

    /**
     * 将BYTE数组的数据读出值int值
     * @param byteBuffer byte[]
     * @return int
     */
    private static int readInt(byte[] byteBuffer) {
        // The reverse of writeInt: bytes 0, 0, 1, 0 give 256. The cursor then advances past all
        // four bytes.
        saveIndex = ( (byteBuffer[bufferPos] & 0xFF) << 24) | (
            (byteBuffer[bufferPos + 1] & 0xFF) << 16) |
            ( (byteBuffer[bufferPos + 2] & 0xFF) << 8) |
            (byteBuffer[bufferPos + 3] & 0xFF);
        bufferPos += 4;
        return saveIndex;
    }
    // 数据的读取和存储
    //========================================

}
