/*
 * Runs the game's full-screen canvas and keeps the game's UI, media, input and save state in
 * static fields that other classes read and write directly. Drawing helpers render through the
 * shared static graphics field, so it must be set before any of them runs. The asset loaders fill
 * sprite and table fields, and the unload method releases them again. enterStage redraws the scene
 * with the message box each frame and, once frameIndex reaches 40, calls resetGameState, which
 * clears this class along with EffectBank, InputState and CharacterTable and then reloads the
 * loading screen. showMessage wraps text into rows that drawMessageBox draws, times out and
 * closes; the stat adjusters move single points between effectBank.graphics and three other
 * counters.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so start2 can run it on its own thread, and PlayerListener so media players
 * can report events to it.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    private static int frameRate = 60;
    private static boolean paused;
    /**
     * Shared drawing context used by drawClippedImage, drawMessageBox and the other static draw
     * helpers; it must be assigned before any of them is called.
     */
    public static Graphics graphics;
    public static SceneManager gameData;
    private static Image iconImage = null;
    public static Image bgImage = null;
    public static Image iconImage2 = null;
    private static Image fightImage = null;
    public static int[][] frameMetrics = null;
    private static Image mapImage = null;
    private static int[][] mapTiles = null;
    private static SpriteAnimator heroSprite = null;
    private static Image digitImage = null;
    private static int[][] digitMetrics = null;
    private static Image[] numberImages = null;
    private static int[][][] animFrames = null;
    private static int localX = 0;
    private static SpriteAnimator currentMenu = null;
    public static int[] numFightIds = null;
    public static int[][][] frameData = null;
    public static Image skillMaskImage = null;
    public static int[][] skillMaskData = null;
    private static SpriteAnimator loadAnim = null;
    private static Image loadImage = null;
    public static SpriteAnimator fightSprite = null;
    public static SpriteAnimator activeMenu = null;
    private static SpriteAnimator cursor = null;
    public static SpriteAnimator animation = null;
    public static boolean loading = false;
    private static SpriteAnimator faceSprite = null;
    private static SpriteData faceAnimData = null;
    public static SpriteAnimator[] anims = null;
    public static int gameMode = 1;
    /**
     * drawMessageBox compares this against 38, and mode-0 messages are only drawn while it holds
     * 38.
     */
    public static int keyCode = 104;
    private static int keyState;
    public static String[] heroNames = new String[]{"\u4e3b\u89d2\u9635\u4ea1", "\u6218\u5f79\u6210\u529f"};
    private static String[] tipTexts = new String[]{"\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u901f\u5ea6\uff01\n", "\u53ca\u65f6\u4f7f\u7528\u76f8\u5e94\u7b49\u7ea7\u88c5\u5907\uff0c\u53ef\u4ee5\u63d0\u5347\u4e3b\u89d2\u6218\u6597\u529b\n"};
    private static String helpText = null;
    private static String aboutText = null;
    public static final String[] labels = {"\u7ecf\u9a8c", "\u91d1\u94b1", "1\u4e2a"};
    private static Font font;
    /**
     * Static initializers run in textual order, so this line both assigns font and measures the
     * wide glyph before fontHeight on the next line reads font.
     */
    private static int charWidth = (((GameCanvas)null).font = Font.getFont(0, 0, 8)).charWidth('\u4f60');
    /**
     * Depends on font having been assigned by the initializer on the line above; moving this field
     * above charWidth would read font before it is set.
     */
    public static final int fontHeight = ((GameCanvas)null).font.getHeight();
    private static int menuCursor = 0;
    private static int maxItems = 7;
    private static int itemColumns = 3;
    private static boolean confirmPending = false;
    private static int savedFirst = 0;
    private static int savedSecond = 0;
    private static int savedThird = 0;
    private static int savedBonus = 0;
    private static int lastTick;
    /**
     * mediaFiles and mediaLoops below both have three entries and line up by index, while
     * mediaTypes has two.
     */
    private static Player[] players = null;
    private static Player currentPlayer = null;
    private static int currentSound = -1;
    private static String[] mediaTypes = new String[]{"audio/midi", "audio/x-wav"};
    private static String[] mediaFiles = new String[]{"main.mid", "dao.wav", "beida.wav"};
    private static int[] mediaLoops = new int[]{0, 1, 1};
    private static String musicFile = null;
    public static String dialogTextA;
    public static String dialogTextB;
    private static int cityIndex;
    private static boolean loaded = false;
    private static int loadStage = 0;
    private static String[] dialogText = new String[2];
    private static String[][] menuItems = new String[6][2];
    private static int[] messageIds = new int[6];
    private static int slotCount = 0;
    /**
     * The five seven-slot queue arrays are cleared together by resetGameState, which puts -1 into
     * keyTimes and false, zero or null into the others.
     */
    private static int[] keyTimes = new int[7];
    private static int[] queueTimers = new int[7];
    private static int[] queueDelays = new int[7];
    private static boolean[] queueDone = new boolean[7];
    private static String[] queueTexts = new String[7];
    public static int screenId = -1;
    private static int[] optionValues = new int[3];
    private static boolean[] optionEnabled = new boolean[3];
    private static String[] optionLabels = new String[3];
    private static String[] teamTitles = new String[3];
    private static String[] teamLabels = new String[3];
    private static int lastScore;
    private static long startTime;
    private static int scriptPos;
    private static int scriptLen;
    private static byte[] rawBytes;
    private static String[][] saveStrings;
    public static int nextScreen;
    private static int itemCount = 0;
    private static String[] logTexts = new String[60];
    private static int[] itemIds = new int[60];
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static boolean soundOn = true;
    public static int attackBase = 0;
    public static int defenseBase = 0;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int elapsed = 0;
    public static int attack = 0;
    public static int baseDefense = 0;
    public static int baseSpeed = 0;
    public static int baseMagic = 0;
    public static int baseLuck = 0;
    /**
     * These six-slot arrays are walked with slotCount2 (6) as the bound in resetGameState, so a
     * change to their size needs a matching change there.
     */
    public static int[] attackBonuses = new int[6];
    public static int[] defenseBonuses = new int[6];
    public static int[] atkValues = new int[6];
    public static int[] defValues = new int[6];
    public static int[] highScores = new int[6];
    public static int bonusCount = 0;
    public static int currentDefense = 0;
    public static int currentSpeed = 0;
    public static int coinCount = 0;
    public static int currentLuck = 0;
    private static Image panelImage;
    public static boolean dialogDone;
    private static int introFrames = 0;
    private static int messageFrame = 0;
    private static String[] messageRows = null;
    private static int messageMode = 0;
    private static boolean messageShown = false;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int pendingAction = 0;
    private static int actionParam = 0;
    private static int battleFlagA = 0;
    private static int battleFlagB = 0;
    private static int purchaseCount = 1;
    private static boolean autoMode = false;
    private static int FLAG_NUMBER = 1;
    private static int FLAG_TIMER = 2;
    /**
     * Milliseconds per hour, per minute and per second, from largest to smallest unit.
     */
    private static int[] timeUnits = new int[]{3600000, 60000, 1000};
    private static int timeIndex = 0;
    private static int clockHour;
    private static String clockText;
    private static int clockMin;
    private static int clockSec;
    private static int pageIndex;
    private static int pageCount;
    private static int originX;
    private static int originY;
    public static int panelWidth;
    public static int panelHeight;
    public static int[] panelBounds = null;
    public static boolean needsReset = false;
    public static int[] cellBounds = null;
    private static String label = null;
    private static int labelWidth = 0;
    private static int dialogIndex = 0;
    private static int buyPrice = 0;
    private static int itemId = 0;
    private static String[] descLines = null;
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
    private static String[] regionNames = new String[]{"\u8d64\u714c\u6bbf", "\u8bd5\u70bc\u5175\u8425", "\u5b81\u82b3\u9547", "\u5b81\u82b3\u9547\u5916", "\u5e7d\u5c45\u5c71\u8c37", "\u5e7d\u5c45\u8c37\u5e95", "\u9752\u5188\u5c71", "\u9752\u7384\u8ff7\u5bab", "\u9752\u5188\u5c71\u5ce6", "\u76d8\u5929\u5927\u9635", "\u5c71\u8d3c\u8425", "\u5c71\u8d3c\u4e3b\u8425", "\u9ec4\u79cb\u5cad", "\u9ec4\u79cb\u6df1\u5cad", "\u8912\u56fd", "\u8912\u56fd\u7687\u5bab", "\u7687\u5a01\u8425", "\u9550\u4eac", "\u9550\u4eac\u5185\u57ce", "\u9550\u4eac\u7687\u5bab", "\u795e\u9738\u8425", "\u6f7c\u5173", "\u6f7c\u5173\u897f\u57df", "\u6f20\u864e\u8425", "\u6f20\u5317\u57ce", "\u730e\u5317\u8349\u539f", "\u672a\u592e\u6e56\u6cca", "\u5927\u8352\u5c71", "\u65e0\u6daf\u6d1e", "\u706b\u9e92\u8425", "\u51b0\u706b\u8425", "\u8d64\u51f0\u8425", "\u9686\u5316\u8425", "\u5929\u4e91\u5c71", "\u5730\u6e0a\u57ce", "\u711a\u56fd\u5e9f\u589f", "\u6866\u9752\u6d1e"};
    private static String[] mapFileNames = new String[]{"chihuangdian", "shilianbingying1", "ningfangzhen", "youjushanguwai", "youjushangu", "youjushangushenchu", "qingganshan", "qingganshan2", "qingganshan1", "pantianzhen", "shanzei", "shanzei2", "huangqiuling", "huangqiuling1", "baoguo", "baoguohuanggong", "huangweiying", "gaojing1", "gaojing", "gaojing_huanggong", "shenbaying", "tongguan", "tongguanxiyu", "mohuying", "mobeicheng", "liebeicaoyuan", "weiyanghupo", "dahuangshan", "yewuying", "huoqiying", "huoqiying1", "chihuangying", "longhuaying", "tianyunshanshenchu", "diyuancheng", "fanguofeixu", "huaqingpo"};
    private static int[] regionIdsA = new int[]{4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 24, 25};
    private static int[] potionIds = new int[]{26, 27, 32, 33, 38, 39, 40, 41, 42, 43, 44, 45};
    static Image backdrop = null;
    public static int[][] backdropMap = null;
    private static int equippedTitle = 8;
    private static char curChar;
    private static int textLeft;
    private static int drawX;
    private static int drawY;
    private static int glyphIndex;
    private static int loopIndex;
    private static int loopEnd;
    public static long clockNow = 0L;
    static int frameIndex = 0;
    private static int randomIndex;
    private static String errorText = null;
    private static String[] tipLines = null;
    public static boolean inputLock = false;
    private static boolean pendingFlag = false;
    private static int resumeTarget = 0;
    private static boolean musicPlaying = false;
    private static long mediaTime;
    private static int keyState2 = 0;
    private static int keyPressedMask = 0;
    public static int heldKeys = 0;
    private static long lastTime = 0L;
    private static long timeStep = 1000L;
    private static long[] timeMarks = new long[3];
    private static int[] timeCounters = new int[3];
    private static int timerCount = 0;
    private static int tickCount = 0;
    private static int tickTotal = 0;
    private static String[][][] scriptTexts = null;
    private static byte[][] scriptData = null;
    private static String scriptName = null;
    private static String inputText = "";
    private static String compareText = "";
    /**
     * Starts at -1, which is not an index into compareOps, so nothing is selected until it is set
     * to 0 through 5.
     */
    private static int compareOp = -1;
    private static String[] compareOps = {">=", ">", "<=", "<", "==", "!="};
    private static ScriptHandler scriptHandler = null;
    private static int scriptStep = 0;
    private static boolean scriptWaiting = false;
    private static int scriptArgA;
    private static int scriptArgB;
    private static int scriptArgC;
    private static boolean keyLocked = false;
    private static int keyMask = 0;
    /**
     * keyNames and keyMasks are parallel arrays of 19 entries each; a direction and its digit
     * share one mask (up and 2 are both 4), so callers test masks, not names.
     */
    private static String[] keyNames = {"ok", "5", "up", "down", "left", "right", "2", "8", "4", "6", "0", "1", "3", "7", "9",
            "*", "#", "leftpad", "rightpad"};
    /**
     * Masks combine with OR; for example 4352 in drawMessageBox is 256 | 4096, which covers ok/5
     * and leftpad.
     */
    private static int[] keyMasks = {256, 256, 4, 8, 1, 2, 4, 8, 1, 2, 16, 128, 2048, 512, 1024, 32, 64, 4096, 8192};
    private static int pressedKeys = 0;
    public static boolean autoSave = false;
    private static boolean noticeShown = false;
    private static String noticeText = null;
    private static int noticeTimer = 0;
    private static int noticeFrame = 0;
    private static boolean canArchive = true;
    /**
     * Integer division with frameRate 60 gives 16 ms per frame; frameRate is declared earlier, so
     * it is already set when this initializer runs.
     */
    private static int frameDelay = 1000 / ((GameCanvas)null).frameRate;
    private static boolean menuMode = false;
    private static int[] choiceCounts = null;
    private static int[] choiceValues = null;
    private static int choiceIndex = 0;
    private static int choiceX;
    private static int choiceY;
    private static int choiceWidth;
    private static int choiceHeight;
    private static int choiceCursor = 0;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuFrame = 0;
    private static boolean menuOpen = false;
    private static boolean menuClosing = false;
    private static int menuState = 0;
    private static RecordStore recordStore = null;
    private static int recordId = -1;
    /**
     * Fixed 3000-byte buffer for save data, with saveLength counting how many bytes are in use.
     */
    private static byte[] saveBuffer = new byte[3000];
    private static int saveLength = 0;
    private static int saveMagicA = 1458554;
    private static int saveMagicB = 294082;
    private static int tmpX;
    private static int tmpY;
    private static int tmpWidth;
    private static int tmpHeight;
    private static int tmpIndex;
    private static int tmpCount;
    private static int tmpValue;
    private static int tmpOffset;
    private static int tmpStep;
    private static int tmpLimit;
    private static String[] helpLines = null;
    /**
     * Bounds the loop in resetGameState over entryIds, itemCounts, entryHp, entryMp, craftableIds
     * and entryDef; those arrays start as null and must be allocated with at least 24 slots before
     * a reset, or the loop throws.
     */
    static int entryCount = 24;
    static int count = 0;
    static int[] entryIds = null;
    static int[] itemCounts = null;
    /**
     * Bound for the six-slot bonus arrays and for chipA in resetGameState.
     */
    private static int slotCount2 = 6;
    static int[] chipA = null;
    static int[] entryHp = null;
    static int[] entryMp = null;
    static int[] craftableIds = null;
    static int[] entryDef = null;
    private static SpriteAnimator enemySprite = null;
    private static int enemyCount = 0;
    private static int choiceBase = 0;
    private static int[] choiceList = null;
    private static int choiceLength = 0;
    private static int enemyTarget = -1;
    private static int loopIndex2 = 0;
    private static int numberValue = 0;
    private static int visibleEnd = 0;
    private static int visibleStart = 0;
    private static int cursorIndex = 0;
    private static int cursorSlot = 0;
    private static int partySkill = 0;
    private static int colCursor = 0;
    private static int pageBase = 0;
    private static boolean firstFrame = true;
    private static int itemCountTotal = 0;
    private static String[] storyTexts = null;
    private static SpriteAnimator cgAnim = null;
    private static String[] introTexts = new String[]{"\u897f\u5468\u672b\u5e74\uff0c\u5468\u5e7d\u738b\u6b8b\u66b4\u4e0d\u4ec1\uff0c\u8c0e\u79f0\u68b5\u56fd\u8c0b\u53cd\uff0c\u8054\u5408\u4f17\u8bf8\u4faf\u56fd\u653b\u706d\u68b5\u56fd\u3002\u68b5\u738b\u9047\u5bb3\uff0c\u6ee1\u95e8\u906d\u65a9\u53ea\u4f59\u68b5\u738b\u4e4b\u5b50\u4e50\u9633\u4e00\u4eba\u9003\u51fa\uff0c\u4e3a\u62a5\u56fd\u4ec7\u5bb6\u6068\uff0c\u4e50\u9633\u6539\u540d\u6068\u5929\u3002", "\u5bfb\u6c42\u9ad8\u4eba\u5de6\u4e18\u660e\uff0c\u5de6\u4e18\u660e\u89c1\u6b64\u5b50\u547d\u6570\u6ce8\u5b9a\u706d\u5468\u3002\u9042\u6536\u5176\u4e3a\u5f92\uff0c\u6068\u5929\u4e3a\u6c42\u590d\u4ec7\uff0c\u4e0d\u62e9\u624b\u6bb5\uff0c\u4fee\u70bc\u4e8e\u5996\u9053\uff0c\u4ee5\u6c42\u706d\u5468\u4e4b\u7b56\uff01", "\u9634\u8c0b\u4e0e\u6743\u52bf\u7684\u4ea4\u950b\uff0c\u6b63\u9053\u4e0e\u5996\u9053\u7684\u5206\u6b67\uff0c\u5386\u53f2\u4e2d\u7684\u6ca7\u6851\u70b9\u6ef4\u7b49\u5f85\u7740\u4f60\u7684\u5149\u4e34\u3002"};
    private static boolean introDone = false;
    private static int craftMode = 0;
    private static int introTimer = 0;
    private static boolean confirmReturn = false;
    private static int exitCode;
    private static int exitFlagA;
    private static int contentWidth;
    private static int contentHeight;
    private static int exitFlagD;
    private static int exitFlagE;

    /**
     * Snapshots the three effectBank stat counters and its graphics pool so they can be compared
     * or restored after the adjust methods change them.
     */
    private static void saveStats() {
        savedFirst = SceneManager.effectBank.actorClassCount;
        savedSecond = SceneManager.effectBank.actorTypeCount;
        savedThird = SceneManager.effectBank.overlayActors;
        savedBonus = SceneManager.effectBank.graphics;
    }

    /**
     * With n == 0, one point moves from actorClassCount into graphics; with n == 1 it moves back;
     * any other n changes nothing but still calls computeAttack. Example: graphics 3 and
     * actorClassCount 5 with n == 1 become 2 and 6.
     */
    private static void adjustFirstStat(int n) {
        if (n == 0) {
            ++SceneManager.effectBank.graphics;
            SceneManager.effectBank.actorClassCount--;
        } else if (n == 1) {
            --SceneManager.effectBank.graphics;
            SceneManager.effectBank.actorClassCount++;
        }
        computeAttack();
    }

    /**
     * Same point transfer as adjustFirstStat, but on actorTypeCount, and it then calls
     * computeDefense.
     */
    private static void adjustSecondStat(int n) {
        if (n == 0) {
            ++SceneManager.effectBank.graphics;
            SceneManager.effectBank.actorTypeCount--;
        } else if (n == 1) {
            --SceneManager.effectBank.graphics;
            SceneManager.effectBank.actorTypeCount++;
        }
        computeDefense();
    }

    /**
     * Same point transfer on overlayActors, followed by a call to computeSpeed.
     */
    private static void adjustThirdStat(int n) {
        if (n == 0) {
            ++SceneManager.effectBank.graphics;
            SceneManager.effectBank.overlayActors--;
        } else if (n == 1) {
            --SceneManager.effectBank.graphics;
            SceneManager.effectBank.overlayActors++;
        }
        computeSpeed();
    }

    public GameCanvas() {
        // Full-screen mode makes the whole 320 by 240 area that the draw code assumes available to
        // the canvas.
        this.setFullScreenMode(true);
    }
    public final void start2() {
        // Each call starts a new thread on this canvas's run method, so calling it twice starts
        // two loops.
        new Thread(this).start();
    }
    /**
     * The clip array holds four ints per id: source x, source y, width and height. The clip is set
     * to the target rectangle, and the whole image is drawn shifted so that the source corner
     * lands at (dx, dy). Example: id 2 reads entries 8 to 11. Anchor 20 is Graphics.TOP | LEFT.
     */
    private static void drawClippedImage(Image img, int dx, int dy, int[] clip, int id, int anchor) {
        graphics.setClip(dx, dy, clip[id * 4 + 2], clip[id * 4 + 3]);
        graphics.drawImage(img, dx - clip[id * 4], dy - clip[id * 4 + 1], 20);
    }
    /** 加载战斗界面图片 */
    static void loadFightAssets() {
    	int i;
    	// numFightIds gets five slots but frameData only four, because slot 4 holds a single image
    	// that has no table.
    	numFightIds = new int[5];
        frameData = new int[4][][];
        for (i = 0; i < 4; ++i) {
            // Each of the four passes loads an image and its matching binary table under the same
            // index.
            numFightIds[i] = SceneManager.loadImage("/numfight" + i + ".png");
            frameData[i] = GameCanvas.loadTable("/ui/numfight" + i + ".bin", 0);
        }
        // Filled after the loop, so index 4 never has a frameData entry.
        numFightIds[4] = SceneManager.loadImage("/lvup.png");
        fightSprite = new SpriteAnimator(GameCanvas.loadSpriteData("/ani/king_ui_zhandou.bin"));
        GameCanvas.loadImage("/skill.png");
        GameCanvas.loadTable("/ui/skill.bin", 0);
        // The skill mask image and its table are stored as a pair in public fields for other
        // drawing code to use.
        skillMaskImage = GameCanvas.loadImage("/jineng_mask.png");
        skillMaskData = GameCanvas.loadTable("/ui/jineng_mask.bin", 0);
    }
    /** 加载表情动画 */
    static void loadFaceAnims() {
    	int i;
    	// All ten animators are built on this one SpriteData instance, so the data is loaded once
    	// and shared.
    	faceAnimData = GameCanvas.loadSpriteData("/ani/face.bin");
        anims = new SpriteAnimator[10];
        for (i=0; i < anims.length; ++i) {
            anims[i] = new SpriteAnimator(faceAnimData);
        }
    }
    static void unloadFaceAnims() {
        // fightSprite comes from loadFightAssets, yet it is released here as well, so this method
        // also tears down part of the fight assets.
        if (fightSprite != null) {
            fightSprite.releaseImages();
            fightSprite = null;
        }
        faceAnimData = null;
        if (anims != null) {
        	int i;
        	for ( i = 0; i < anims.length; ++i) {
                if (anims != null) {
                    // Images are released before the slot is cleared so the animator can free its
                    // resources while it is still reachable.
                    anims[i].releaseImages();
                }
                anims[i] = null;
            }
            anims = null;
        }
    }
    /** 绘制场景与消息框，满40帧后重置游戏状态 */
    private static void enterStage(int n) {
        // Order matters: the camera is updated and shaken before the map, scene and foreground are
        // drawn, and it is restored before the HUD and message box, so those two are drawn outside
        // the camera offset.
        SceneManager.updateCamera(false);
        SceneManager.applyShake();
        SceneManager.drawMap();
        SceneManager.drawScene();
        // Foreground layer 1 is drawn only when the map has more than two layers.
        if (SceneManager.mapLayers.length > 2) {
            SceneManager.drawForegroundLayer(1);
        }
        SceneManager.restoreCamera();
        SceneManager.drawHud();
        drawMessageBox();
        // Input stays locked on every frame of this stage until the frame-40 reset below releases
        // it.
        inputLock = true;
        // n == 1 sets 25 intro frames and n == 2 sets 20; any other n leaves introFrames
        // unchanged.
        if (n == 1) {
            introFrames = 25;
        } else if (n == 2) {
            introFrames = 20;
        }
        // frameIndex is not advanced here, so the reset happens once the caller's counter reaches
        // 40; the message is hidden first so it is not drawn during the reset.
        if (frameIndex >= 40) {
            inputLock = false;
            messageShown = false;
            GameCanvas.resetGameState();
        }
    }
    /** 重置游戏状态 */
    private static void resetGameState() {
        int i = 0;
        // -1 clears the current screen selection before the menus and animations are released.
        GameCanvas.screenId = -1;
        itemCount = 0;
        // Images are released before the references are dropped so that the System.gc call further
        // down can reclaim them.
        if (activeMenu != null) {
            activeMenu.releaseImages();
            activeMenu = null;
        }
        if (animation != null) {
            animation.releaseImages();
            animation = null;
        }
        backdrop = null;
        backdropMap = null;
        GameCanvas.reset();
        /* 清空所有状态变量 */
        i = 0;
        // The chained assignments use i (0 here) to zero the three EffectBank effect counters
        // along with this class's base values.
        attackBase = 0;
        EffectBank.effectCountA = i;
        defenseBase = 0;
        EffectBank.effectCountB = i;
        cameraX = 0;
        EffectBank.effectCountC = i;
        // Sets both cameraY and i to 0, and elapsed then copies i.
        i = cameraY = 0;
        elapsed = i;
        for (i = 0; i < slotCount2; ++i) {
            attackBonuses[i] = 0;
            defenseBonuses[i] = 0;
            atkValues[i] = 0;
            defValues[i] = 0;
            highScores[i] = 0;
        }
        /* 物品和状态重置 */
        count = 0;
        for (i=0; i < entryCount; ++i) {
            // -1 marks an empty entry slot in entryIds, entryHp and craftableIds; counts and the
            // other values go to 0.
            entryIds[i] = -1;
            itemCounts[i] = 0;
            entryHp[i] = -1;
            entryMp[i] = 0;
            craftableIds[i] = -1;
            entryDef[i] = 0;
        }
        for (i = 0; i < slotCount2; ++i) {
            chipA[i] = -1;
        }
        // Also clears InputState and CharacterTable, so a reset leaves no held key or character
        // slot from the previous game.
        for (i = 0; i < InputState.keyStates.length; ++i) {
            InputState.keyStates[i] = -1;
        }
        for (i = 0; i < CharacterTable.charSlots.length; ++i) {
            CharacterTable.charSlots[i] = -1;
            CharacterTable.charCounts[i] = 0;
        }
        for (i = 0; i < InputState.keyHeld.length; ++i) {
            InputState.keyHeld[i] = 0;
        }
        for (i = 0; i < EffectBank.effectActive.length; ++i) {
            EffectBank.effectActive[i] = false;
        }
        for (i = 0; i < 6; ++i) {
            // dialogText has only two slots, so it is cleared once, on the first pass, while all
            // six menuItems rows are cleared.
            if (i == 0) {
                GameCanvas.dialogText[1] = null;
                GameCanvas.dialogText[0] = null;
            }
            menuItems[i][1] = null;
            menuItems[i][0] = null;
        }
        for (i = 0; i < 7; ++i) {
            queueDone[i] = false;
            queueTimers[i] = 0;
            queueDelays[i] = 0;
            queueTexts[i] = null;
            keyTimes[i] = -1;
        }
        // Restores the flag to its initial true state together with the cursor position.
        canArchive = true;
        cursorX = 0;
        cursorY = 0;
        // Scene 3 is chosen only after all the state above has been cleared, so the new scene
        // starts from empty values.
        GameCanvas.setScene(3);
        // Requested after the menus, backdrop and tables are dropped and before the loading assets
        // are allocated, to make room for them.
        System.gc();
        // Loads sound 0, loads the loading animation and image, and then releases sound 43, in
        // that order.
        loadSound(0);
        loadAnim = new SpriteAnimator(GameCanvas.loadSpriteData("/ani/load.bin"));
        loadImage = GameCanvas.loadImage("/load.png");
        GameCanvas.releaseSound(43);
    }
    public static void showPendingMessage() {
        // Does nothing when musicFile is null; otherwise its text is shown as a mode-0 message.
        if (musicFile != null) {
            GameCanvas.showMessage(musicFile, 0);
        }
    }
    static void showMessage(String string, int n) {
        // Restarts the frame counter that drawMessageBox uses to time the message out, and drops
        // any old rows.
        messageFrame = 0;
        messageRows = null;
        messageMode = n;
        if (messageMode == 0) {
            // Mode 0 wraps rows to the screen width minus two wide-glyph widths, so if the glyph
            // were 12 px wide the limit would be 296.
            messageRows = GameCanvas.wrapText(string, 320 - (font.charWidth('\u4f60') << 1));
        } else if (messageMode == 1 || messageMode == 2) {
            // Modes 1 and 2 wrap to 320 minus one glyph width minus 10 and lock input until
            // drawMessageBox releases it; any other mode leaves messageRows null but still marks
            // the message as shown.
            messageRows = GameCanvas.wrapText(string, 320 - charWidth - 10);
            inputLock = true;
        }
        messageShown = true;
    }
    /** 绘制消息框 */
    private static void drawMessageBox() {
        // Nothing is drawn or counted while no message is active.
        if (!messageShown) {
            return;
        }
        /* 模式0的消息只在状态38时绘制 */
        if (messageMode == 0 && keyCode != 38) {
            return;
        }
        // Resets the clip to the full screen, since drawClippedImage may have left a small clip in
        // place.
        graphics.setClip(0, 0, 320, 240);
        int i;
        if (messageMode == 0) {
            // The box is sized from the first row only and centered: a row 100 px wide gives
            // boxWidth 120 and boxX (320 - 120) / 2 = 100, because subtraction binds tighter than
            // the shift.
            boxWidth = font.stringWidth(messageRows[0]) + 20;
            boxX = 320 - boxWidth >> 1;
            // Height is one fontHeight per row plus 20 px of padding, so two rows give 2 *
            // fontHeight + 20.
            boxHeight = messageRows.length * fontHeight + 20;
            boxY = 240 - boxHeight >> 1;
            GameCanvas.drawFramedPanel(graphics, boxX, boxY, boxWidth, boxHeight);
            i = 0;
            while (i < messageRows.length) {
                GameCanvas.drawOutlinedString(messageRows[i], boxX + 10, boxY + 10 + i * fontHeight, 0xFFFFFF, 0x664632);
                ++i;
            }
        } else if (messageMode == 1 || messageMode == 2) {
            // Modes 1 and 2 use a full-width box that is centered only vertically.
            boxX = 0;
            boxWidth = 320;
            boxHeight = messageRows.length * fontHeight + 20;
            boxY = 240 - boxHeight >> 1;
            GameCanvas.drawFramedPanel(graphics, boxX, boxY, boxWidth, boxHeight);
            i = 0;
            while (i < messageRows.length) {
                GameCanvas.drawOutlinedString(messageRows[i], boxX + 10, boxY + 10 + i * fontHeight, 0xFFFFFF, 0x664632);
                ++i;
            }
        }
        // Input locked by showMessage is freed on the sixth drawn frame (counter value 5), unless
        // a choice menu is open.
        if (messageFrame == 5 && !menuMode) {
            inputLock = false;
        }
        /* 超过30帧或模式1下按键后关闭 */
        if (messageFrame++ > 30 || (messageMode == 1 && GameCanvas.isPressed(4352))) {
            messageShown = false;
            needsReset = true;
        }
        // While a choice menu is open, the current choice count is zeroed on every frame, with the
        // index checked against the array length first.
        if (menuMode && choiceIndex < choiceCounts.length) {
            choiceCounts[choiceIndex] = 0;
        }
        // Key state is cleared on every frame of mode 1 and mode 2 messages so presses made while
        // the box is up are not passed on to later input checks.
        if (messageMode != 0) {
            resetKeys();
        }
    }

}
