import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable, PlayerListener
{

    public static int _dx;
    public static int _dy;
    public static int _width;
    public static int _height;
    /**
     * Shared scratch buffer that getFrameCol fills; the callers read it as two corners.
     */
    public static int _xywh[] = new int[4];
    public static int sprite[] = new int[4];

    static String[] _sdSM=null;//对话内容

    public static int setForTermI=0;
    public static int setForTermJ=0;

    static int gamemenu_oldxtyjIndex = 0;

    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    public static final int SCREEN_WIDTH_HALF = 120;
    public static final int SCREEN_HEIGHT_HALF = 160;
    public static final int CAMERA_WIDTH = 240;
    public static final int CAMERA_HEIGHT = 320;
    public static int UNIT_TIMER = 60;

    public static final int GS_LOGO = 0;
    public static final int GS_SOUNDHIT = 1;
    public static final int GS_MAIN = 2;
    public static final int GS_LOAD_MENU = 3;
    public static final int GS_GAMEEXIT = 5;
    public static final int GS_HELP = 6;
    public static final int GS_ABOUT = 7;
    public static final int GS_DIALOG_HIT = 8;
    public static final int GS_GAMEMENU = 10;
    public static final int GS_GAMEME_PROLOGUE = 11;
    public static final int GS_SHOP = 33;
    public static final int GS_RUNNING = 38;
    public static final int GS_MOVECAMERA = 40;
    public static final int GS_LOADSTART = 41;
    public static final int GS_LOADLEVEL = 42;
    public static final int GS_LOADMAIN = 43;
    public static final int GS_RECT_HIT = 44;
    public static final int GS_GAMEOVER = 47;
    public static final int GS_WIN = 48;
    public static final int GS_PAUSE = 100;
    public static final int GS_MARESURETOHTTP = 101;
    public static final int GS_MARESURETOEXIT = 102;
    public static final int GS_MARESURETOGAMETHHP = 103;
    public static final int GS_MAINLOAD = 104;

    public static boolean s_pauseRun;
    public static Graphics s_g;
    public static CPlayer s_player;

    public static Image img_rect = null;
    public static Image img_jinengkuaijie = null;
    public static Image img_wupinkuaijie = null;
    public static Image img_shengwangkuaijie = null;
    public static int[][] jinengkuaijie_Loc = null;
    public static Image img_soundhit = null;
    public static int[][] soundhit_loc = null;
    public static CAnimation sound = null;
    public static Image img_record = null;
    public static int[][] record_loc = null;
    public static Image[] img_num = null;
    public static int[][][] num_location = null;
    public static Image img_skill = null;
    public static int[][] skill_location = null;
    public static int[][] gamemenuyinyue_loc = null;
    public static Image img_gamemenuyinyue = null;
    public static int gameMenuYinYueIndex = 0;
    public static CAnimation gameMain = null;
    public static int[] img_fight = null;
    public static int[][][] num_fight = null;
    public static Image img_skill_mask = null;
    public static int[][] num_skill_mask = null;
    public static CAnimation label_ani = null;
    public static CAnimation gamemenuui = null;
    public static CAnimation gamemenuui_you = null;
    public static CAnimation gamemenuzhizhen = null;
    public static CAnimation gamemenuyinyue = null;
    public static CAnimation worldMap = null;
    public static boolean isWorldMap = false;
    public static CAnimation select_ani = null;
    public static CAnimationData face_ani_data = null;
    public static CAnimation[] face_ani = null;
    public static int face_index = 1;
    public static int[] mapIcon_location = null;
    public static CAnimation BigMap = null;

    /**
     * The game starts in the main loading screen, not the logo screen.
     */
    public static int s_gameState = GS_MAINLOAD;
    public static int s_nextState = GS_RUNNING;
    public static int s_lastState;

    public CGame()
    {
        setFullScreenMode(true);
    }

    public void start()
    { new Thread(this).start(); }

    public void paintMakeSureToHttp(){
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, 240, 320);
        s_g.setColor(0xffffff);
        drawRimString("确定访问游戏频道", (240-sf.stringWidth("确定访问游戏频道"))>>1, 160-2-sf.getHeight(), 0xffffff, 0x664632);
        drawRimString("并退出游戏吗？", (240-sf.stringWidth("并退出游戏吗？"))>>1, 160+2, 0xffffff, 0x664632);
        drawRimString("是", 2, 320-2-sf.getHeight(), 0xffffff, 0x664632);
        drawRimString("否", 240-1-sf.stringWidth("否")-1, 320-2-sf.getHeight(), 0xffffff, 0x664632);
        // Any exception from platformRequest is dropped, so the game goes to GS_GAMEEXIT whether
        // or not the request started.
        if(haveKeyPressed(4096)){
            try
            {
                WuLin.s_inst.platformRequest("http://games.example/channel");
            }
            catch(Exception _ex) { }
            gameMain = null;
             s_gameState=GS_GAMEEXIT;
        }else if(haveKeyPressed(8192))
        {
            setGameState(GS_MAIN);
        }
    }

    public static CAnimation cg = null;//cg

    public void paintMakeSureToExit()
    {
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, 240, 320);
          // The left label is drawn at x = 2 and the right one against the right edge, so each
          // label sits over the key it names.
          drawRimString("是否退出游戏？",(240 - sf.stringWidth("是否退出游戏？")) >> 1, (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);
          drawRimString("否", 2, 320 - 2 - sf.getHeight(), 0x00ff00, 0x000000);
        drawRimString("是", 240 - 2 - sf.stringWidth("是"), 320 - 2 - sf.getHeight(), 0xff0000, 0x000000);
        if(haveKeyPressed(4096))
        {
            setGameState(GS_MAIN);
        }else if(haveKeyPressed(8192))
        {
            // The image drawn by paintMakeSureToGameHttp is loaded here, before the state change,
            // because that screen draws last without loading it.
            last = CGame.loadImage("/last.png");
            setGameState(GS_MARESURETOGAMETHHP);
        }

    }
    public static Image last;
    /**
     * Read by paintMainLoad at frame 50 to decide whether background music starts on.
     */
    public static boolean music;
    /**
     * Both keys end in GS_GAMEEXIT; only the left key makes the platform request first.
     */
    public void paintMakeSureToGameHttp()
    {
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, 240, 320);
   s_g.drawImage(last, 58, 98, 0);
  drawRimString("确认", 2, 320 - 2 - sf.getHeight(), 0xff0000, 0x000000);
        drawRimString("退出", 240 - 2 - sf.stringWidth("退出"), 320 - 2 - sf.getHeight(), 0x00ff00, 0x000000);
        if(haveKeyPressed(4096))
        {
            try
            {
                WuLin.s_inst.platformRequest("http://games.example/channel");
            }
            catch(Exception _ex) { }
            gameMain = null;
             s_gameState=GS_GAMEEXIT;
        }else if(haveKeyPressed(8192))
        {
          gameMain = null;
             s_gameState=GS_GAMEEXIT;
        }
    }


    /**
     * Loading is spread over frames: each logoTime value runs one step, once per call, so the
     * loading text is repainted between steps. logoTime must be 0 on entry. Steps run in order 0,
     * 3, 5, 8, 50, and the hand-off at 50 leaves through state 50.
     */
    public void paintMainLoad()
    {
        if(logoTime == 0) //加载界面贴图资源
        {
            img_rect = CGame.loadImage("/nineRect.png");
        }else if(logoTime==3)
        {
             CGame.InitZkillNpc();
            s_player = new CPlayer();
            CGame.saveTimeRecord(false,0);

            initSound();
            CGame.loadSound(SOUND_MAIN);

            CGame.initScript();
        }else if(logoTime==5)
        {
             CArm.loadArmData();
             CArm.loadArmDes();
             CSkill.loadSkillData();
             CSkill.loadSkillDes();
             CCredit.loadCreditData();
             CCredit.loadCreditDes();

            initArmGoods();
            newTxt();
        }else if(logoTime==8)
        {
             img_jinengkuaijie=loadImage("/king_jinengtubiao.png");
        img_wupinkuaijie=loadImage("/wupintubiao.png");
            img_shengwangkuaijie=loadImage("/shengwang.png");
            jinengkuaijie_Loc=loadImageModule("/ui/king_ui_tubiao.bin", 0);
  select_ani = new CAnimation(CGame.loadAnimationData("/ani/ui_tishi.bin"));
 gamemenuzhizhen=new CAnimation(loadAnimationData("/ani/king_ui_zhizhen.bin"));
             img_num = new Image[5];
                    num_location = new int[5][][];
                    // Loads five digit sheets. The file number is the slot plus 9, so slots 0 to 4
                    // read number9 to number13, each with its matching .bin.
                    for(setForTermI= 0; setForTermI < img_num.length;setForTermI++ ) {
             setForTermJ=setForTermI+9;
                        img_num[setForTermI] = loadImage("/number" + setForTermJ + ".png");
                        num_location[setForTermI] = loadImageModule("/ui/number" + setForTermJ + ".bin", 0);
                    }
            // The loop counters are shared statics, so they are put back to 0 for other code that
            // uses them.
            setForTermI=0;setForTermJ=0;
        }
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, 240, 320);
        drawRimString("数据加载中 请稍候", (240 - sf.stringWidth("数据加载中 请稍候")) >> 1, (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);
        if(logoTime==50){
            System.gc();
            img_record = loadImage("/record.png");
            record_loc = loadImageModule("/ui/record.bin", 0);
            img_soundhit=loadImage("/dzxg.png");
            soundhit_loc=loadImageModule("/ui/king_ui_dzxg.bin", 0);
          sound=new CAnimation(loadAnimationData("/ani/ui_yinyue.bin"));
          // Both branches load the same text and cg animation and differ only in sound. With music
          // on, the level is set to 5 and index 1 is selected; with it off, index 3 is selected
          // and playback stops.
          if(      music)
          {
              s_bgSoundOn = true;
              soundLevel = 5;
                gameMenuYinYueIndex=1;
                setSoundLevel();
                _sdSM=getStrings(cgStr, 180);
          cg = new CAnimation(loadAnimationData("/ani/king_cg1.bin"));
          setGameState(50);
          }
          else
          {
              s_bgSoundOn=false;
              gameMenuYinYueIndex=3;
                 CGame.stopSound();
                   _sdSM=getStrings(cgStr, 180);
          cg = new CAnimation(loadAnimationData("/ani/king_cg1.bin"));
          setGameState(50);
          }

        }
        logoTime++;
    }

    /**
     * Same staged loading as paintMainLoad, but it fills with white, collects garbage at frame 20,
     * and at frame 50 moves to the sound choice screen.
     */
    public void paintLogo()
    {
         if(logoTime == 0) //加载界面贴图资源
        {
            img_rect = CGame.loadImage("/nineRect.png");
        }else if(logoTime==3)
        {
          CGame.InitZkillNpc();
            s_player = new CPlayer();
            CGame.saveTimeRecord(false,0);

            initSound();
            CGame.loadSound(SOUND_MAIN);

            CGame.initScript();
        }else if(logoTime==5)
        {
             CArm.loadArmData();
             CArm.loadArmDes();
             CSkill.loadSkillData();
             CSkill.loadSkillDes();
             CCredit.loadCreditData();
             CCredit.loadCreditDes();

            initArmGoods();
            newTxt();
        }else if(logoTime==8)
        {
            img_jinengkuaijie=loadImage("/king_jinengtubiao.png");
            img_wupinkuaijie=loadImage("/wupintubiao.png");
            img_shengwangkuaijie=loadImage("/shengwang.png");
            jinengkuaijie_Loc=loadImageModule("/ui/king_ui_tubiao.bin", 0);
            select_ani = new CAnimation(CGame.loadAnimationData("/ani/ui_tishi.bin"));
            gamemenuzhizhen=new CAnimation(loadAnimationData("/ani/king_ui_zhizhen.bin"));
            img_num = new Image[5];
            num_location = new int[5][][];
            for(setForTermI= 0; setForTermI < img_num.length;setForTermI++ ) {
                setForTermJ=setForTermI+9;
                img_num[setForTermI] = loadImage("/number" + setForTermJ + ".png");
                num_location[setForTermI] = loadImageModule("/ui/number" + setForTermJ + ".bin", 0);
            }
             setForTermI=0;setForTermJ=0;
        }
        s_g.setColor(0xffffff);
        s_g.fillRect(0, 0, 240, 320);
        if(logoTime==20)
            System.gc();
        else
        if(logoTime==50)
        {
            System.gc();
            img_record = loadImage("/record.png");
            record_loc = loadImageModule("/ui/record.bin", 0);
            img_soundhit=loadImage("/dzxg.png");
            soundhit_loc=loadImageModule("/ui/king_ui_dzxg.bin", 0);
          sound=new CAnimation(loadAnimationData("/ani/ui_yinyue.bin"));
            setGameState(GS_SOUNDHIT);
        }
        logoTime++;
    }

    // loc holds x, y, width, height for each module, four ints per module
    static void drawModuleImage(Image img, int dx, int dy, int loc[], int id, int flag)
    {
        // The clip is the module's own width and height, so only that module of the sheet shows.
        // The clip is left set on return, so later drawing must set its own clip.
        s_g.setClip(dx, dy, loc[2 + (id<<2)], loc[3 + (id<<2)]);
        // With flag 0 the whole sheet is drawn shifted back by the module's offset, so the
        // module's top-left corner lands on dx, dy. Any other flag is passed to drawRegion as its
        // transform.
        if(flag == 0)
            s_g.drawImage(img, dx - loc[id<<2], dy - loc[1 + (id<<2)], Graphics.TOP | Graphics.LEFT);
        else
            s_g.drawRegion(img, loc[id<<2], loc[1 + (id<<2)], loc[2 + (id<<2)], loc[3 + (id<<2)], flag,
                           dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns at once while sound is null. Both exits below free it, so this covers frames drawn
     * before the new state takes over.
     */
    public void paintSoundHit()
    {
        if(sound == null)
            return;
        s_g.setColor(0x000000);
        s_g.setClip(0, 0, 240, 320);
        s_g.fillRect(0, 0, 240, 320);
        drawRimString("确认", 2, 320 - 2 - sf.getHeight(), 0xffffff, 0x664632);
        drawRimString("返回", 240 - 2 - sf.stringWidth("返回"), 320 - 2 - sf.getHeight(), 0xffffff, 0x664632);
        sound.setFrame(0, false);
        sound.getFrameCol(_xywh);
        // Width and height come from the frame's two corners. For example, a 100-wide frame gives
        // _dx = (240 - 100) >> 1 = 70, which centres it.
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];
        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;
        sound.draw(_dx, _dy);
        sound.getFrameSprite(sprite, 18);
        // The choice image is placed 18 pixels right of sprite 18 and 2 pixels above it, so it
        // follows the frame layout.
        _dx = _dx + sprite[0] + 18;
        _dy = _dy + sprite[1] - 2;
        drawModuleImage(img_soundhit, _dx, _dy, soundhit_loc[0], gameMenuYinYueIndex, 0);
        if(haveKeyPressed(2))
        {
            // The choice cycles through 0 to 3 in both directions, wrapping at each end.
            if(++gameMenuYinYueIndex > 3)
                gameMenuYinYueIndex = 0;
        }else if(haveKeyPressed(1))
        {
            if(--gameMenuYinYueIndex < 0)
                gameMenuYinYueIndex = 3;
        }else if(haveKeyPressed(8192))
        {
            // Backing out restores the index saved in gamemenu_oldxtyjIndex and drops the screen's
            // images before going to the main menu.
            gameMenuYinYueIndex = gamemenu_oldxtyjIndex;
            img_soundhit = null;
            soundhit_loc = null;
            sound.freeImage();
            sound = null;
            _dx = 0;
            _dy = 0;
            System.gc();
            setGameState(GS_MAIN);
        }else if(haveKeyPressed(4352))
        {
            s_bgSoundOn = true;
            // Choices 0, 1 and 2 give levels 3, 5 and 10 (SOUNDMAX). Choice 3 turns background
            // sound off, so setSoundLevel is only called for 0 to 2.
            switch(gameMenuYinYueIndex)
            {
                case 0:
                    soundLevel = 3;
                    break;
                case 1:
                    soundLevel = 5;
                    break;
                case 2:
                    soundLevel = 10;
                    break;
                case 3:
                    s_bgSoundOn = false;
                    stopSound();
                    break;
                default:
                    break;
            }
            if(gameMenuYinYueIndex <= 2)
                setSoundLevel();
            img_soundhit = null;
            soundhit_loc = null;
            sound.freeImage();
            sound = null;
            _dx = 0;
            _dy = 0;
            System.gc();
            // If this screen was opened from the main menu, confirming goes back there. From first
            // start-up it goes on to the cg with its text.
            if(s_lastState == GS_MAIN)
            {
                setGameState(GS_MAIN);
            }else
            {
                _sdSM = getStrings(cgStr, 180);
                cg = new CAnimation(loadAnimationData("/ani/king_cg1.bin"));
                setGameState(50);
            }
        }
    }

    public static String[] TXT_GAME_OVER = {"主角阵亡", "战役成功"};
    public static String[] TXT_LOADHIT = {"关闭音乐可提高速度", "相应装备可提升主角战斗力"};
    public static String TXT_HELP = null;
    public static String TXT_ABOUT = null;


    public static final String TXT_GET = "获得：";
    public static final String TXT_NO_ENOUGH_MP = "法力不足!";
    public static final String[] TXT_ARM_GET_NAME = {"经验","金钱","1个"};
    public static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    /**
     * Small system font used for all text here. Strings are centred as (240 - stringWidth) >> 1,
     * so a 96-pixel string starts at x = 72.
     */
    public final static Font sf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one wide character, used as the per-character unit for CJK text.
     */
    public static final int SF_WIDTH  = sf.charWidth('你');
    public static final int SF_HEIGHT = sf.getHeight();
    public static int mainMenuIndex = 0;
    public static int mainLoadMenuIndex = 7;

    public static int recordIndex = 0;
    public static int recordMenuIndex = 0;

    public static final int SOUNDMAX = 10;
    public static int soundLevel = 3;
    public static boolean s_bgSoundOn = false;
    public static int ztOldliliang=0;
    public static int ztOldminjie=0;
    public static int ztOldtizhi=0;
    public static int ztOldmshuxingdian=0;

    /**
     * Snapshot of the four attribute values, so that ztload can undo changes made on the attribute
     * screen.
     */
    public static void ztsave()
    {
        ztOldliliang= s_player.s_hero.m_strength;
        ztOldminjie= s_player.s_hero.m_dexterity;
        ztOldtizhi=s_player.s_hero.m_vitality;
        ztOldmshuxingdian= s_player.s_hero.m_attributePoints;
    }

    public static void ztload()
    {
        s_player.s_hero.m_strength=ztOldliliang;
        s_player.s_hero.m_dexterity=ztOldminjie;
        s_player.s_hero.m_vitality=ztOldtizhi;
        s_player.s_hero.m_attributePoints=ztOldmshuxingdian;

    }

    /**
     * Type 0 (PROPERTY_DOWN) returns a point from strength to the pool, and type 1 (PROPERTY_UP)
     * spends one. No range check is made here, so callers must keep both values in bounds. Any
     * other type only recalculates attack.
     */
    public static void ztLiliang(int type)
    {
        if(type==0){
             s_player.s_hero.m_attributePoints++;
             s_player.s_hero.m_strength--;
        }else if(type==1)
        {
             s_player.s_hero.m_attributePoints--;
             s_player.s_hero.m_strength++;
        }
        CGame.upDataHeroAttData();
    }

    /**
     * Same rule as ztLiliang, applied to dexterity, followed by a defence recalculation.
     */
    public static void ztMinjie(int type)
    {
        if(type==0){
             s_player.s_hero.m_attributePoints++;
             s_player.s_hero.m_dexterity--;
        }else if(type==1)
        {
             s_player.s_hero.m_attributePoints--;
             s_player.s_hero.m_dexterity++;
        }
         CGame.upDataHeroDefData();
    }

    /**
     * Same rule as ztLiliang, applied to vitality, followed by a critical recalculation.
     */
    public static void zttizhi(int type)
    {
        if(type==0){
             s_player.s_hero.m_attributePoints++;
             s_player.s_hero.m_vitality--;
        }else if(type==1)
        {
             s_player.s_hero.m_attributePoints--;
             s_player.s_hero.m_vitality++;
        }
        CGame.upDataHeroCriData();
    }

    // for Player
    public final static int PROPERTY_DOWN = 0;
    public final static int PROPERTY_UP = 1;

    public static int m_melodyNum;//数量
    public static Player []m_sound = null;
    public static Player m_currentSound = null;
    /**
     * -1 means no sound has been loaded yet.
     */
    public static int m_preSoundId = -1;

    public final static String SOUND_FILENAME = "/sound/";
    public final static int SOUND_MAIN = 0;
    public final static int SOUND_SCENE = 3;

    /**
     * sound_type_id maps each sound_name entry to a MIME type here: main.mid uses audio/midi, and
     * the two .wav files use audio/x-wav. The three arrays must stay in step.
     */
    public static String sound_type[] = {"audio/midi", "audio/x-wav"};
    public static String sound_name[] = {"main.mid", "dao.wav", "beida.wav"};
    public static int sound_type_id[] = {0, 1, 1};
    public static String s_sceneName = null;
    public static String curScene;
    public static String lastScene;
    public static String curMap;
    public static String lastMap;
    public static int curMapId;

    public static boolean isPlayBg = false;

    public static int logoTime = 0;

    /**
     * Size of zMission and zMissinId; zMissionCount counts the entries in use.
     */
    public final static int Z_MISSION_MAX = 6;
    public static String[] mMission = new String[2];
    public static String[][] zMission = new String[Z_MISSION_MAX][2];//子任务
    public static int[]zMissinId = new int[Z_MISSION_MAX];
    public static int zMissionCount = 0;

    /**
     * Every kill-mission array below is indexed by the same mission slot.
     */
    public final static int KILL_MISSION_MAX = 7;
    public static int[]killId = new int[KILL_MISSION_MAX];
    public static int[]killNpcNum = new int[KILL_MISSION_MAX];
    public static int[]killNpcMax = new int[KILL_MISSION_MAX];
    public static boolean[]startKillMission = new boolean[KILL_MISSION_MAX];
    public static String []killOverScript = new String[KILL_MISSION_MAX];

    /**
     * Each of the per-slot record arrays below holds one entry for each of the three save slots.
     */
    public static final int RECORDMAX = 3;
    public static int readRecordIndex = -1;
    public static int[]timeTotal = new int[RECORDMAX];
    public static boolean[]isHaveRecord = new boolean[RECORDMAX];
    public static String[]recordMap = new String[RECORDMAX];
    public static String[]_recordScene = new String[RECORDMAX];
    public static String[]_recordMap = new String[RECORDMAX];

    public static int recordTime;
    public static long recordTimeStart;

    //脚本参数
    private static int point = 0;
    public static int pointSize = 0;
    public static byte vCommandId[];
    public static String vCommandParam[][];

    public static int scriptState;
    public static final byte SCRIPT_WAIT = 3;
    public static final byte SCRIPT_BUSY = 4;
    public static final byte SCRIPT_NULL = 5;

    public static int varSize = 0;
    public final static int VAR_SIZE = 60;
    /**
     * Same length as vVarValue (VAR_SIZE), so a name and its value share an index.
     */
    public static String[] vVarName = new String[60];
    public static int[] vVarValue = new int[VAR_SIZE];

    public static int currentScriptFile;

    //cg
    public static int paintGameMenuPrologueIndex=0;
    public static int paintGameMenuIndex=0;

    public static boolean oneInit = true;

    public static int InitAtt=0;
    public static int InitDef=0;
    public static int InitCri=0;
    public static int InitMaxHp=0;
    public static int InitMaxMp=0;

    public static int CurAtt=0;
    public static int CurDef=0;
    public static int CurCri=0;
    public static int CurMaxHp=0;
    public static int CurMaxMp=0;

    /**
     * Six entries per stat, one for each equipment slot.
     */
    public static int[] equipAtt_ok = new int[6];
    public static int[] equipDef_ok = new int[6];
    public static int[] equipCri_ok = new int[6];
    public static int[] equipMaxHp_ok = new int[6];
    public static int[] equipMaxMp_ok = new int[6];

    public static int updataAtt=0;
    public static int updataDef=0;
    public static int updataCri=0;
    public static int updataMaxHp=0;
    public static int updataMaxMp=0;

    static final int GAME_OVER_WIN = 1;
    static final int GAME_OVER_FAILED = 2;

}
