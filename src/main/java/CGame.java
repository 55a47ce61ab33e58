/*
 * Drives the whole game on one MIDP Canvas. A thread started by start() calls repaint about every
 * UNIT_TIMER ms, and each paint runs one step of the script interpreter, turns raw key events into
 * per-frame press and hold masks, then calls the screen method chosen by s_gameState. Every screen
 * method draws and reads keys in the same call and keeps its cursors and scratch coordinates in
 * shared static fields; it moves on through setGameState, which zeroes the frame counter
 * s_tickGame and remembers the previous state. Scene scripts arrive as command lists through
 * loadCommandList and run one command per frame, and commands that set scriptState to 4 pause the
 * list until a splash, an actor action or a key wait ends. Progress is kept in the RecordStore
 * "ARPG": record 1 holds a header for each of three slots, and records 2 to 4 hold each slot's
 * full progress.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import java.util.Vector;
import javax.microedition.rms.RecordStore;
/**
 * Implementing PlayerListener lets every Player created in loadSound report to playerUpdate, which
 * rewinds a clip that has reached its end.
 */
public class CGame extends Canvas implements Runnable, PlayerListener
{

    /**
     * Origin of the panel drawn this frame. Each screen method recomputes it by centring its
     * animation frame, and every later sprite offset in the same call is added to it, so it is
     * only valid until the next screen method runs.
     */
    public static int _dx;
    public static int _dy;
    /**
     * Size of the centred frame: right minus left and bottom minus top, both taken from _xywh.
     */
    public static int _width;
    public static int _height;
    /**
     * Receives getFrameCol bounds. The code reads index 2 minus index 0 as the width and index 3
     * minus index 1 as the height, so the four values act as left, top, right, bottom.
     */
    public static int _xywh[] = new int[4];
    /**
     * Receives getFrameSprite results. Callers read [0] and [1] as the sprite's offset from the
     * frame origin and [2] and [3] as its width and height.
     */
    public static int sprite[] = new int[4];

    /**
     * Wrapped lines of the text being scrolled in a description box. Null makes the next frame
     * rebuild it from the entry under the cursor, which is why cursor moves and page exits set it
     * back to null.
     */
    static String[] _sdSM=null;//对话内容

    /**
     * Loop counters shared by many paint methods, so their values carry no meaning between calls;
     * delUiData and the loaders set them back to 0.
     */
    public static int setForTermI=0;
    public static int setForTermJ=0;

    /**
     * Sound option index saved when the sound screen or the music page opens. It is put back when
     * the player leaves without confirming, so an unconfirmed choice is dropped.
     */
    static int gamemenu_oldxtyjIndex = 0;

    /**
     * The screen methods mostly write the literals 240, 320, 120 and 160 directly, and these
     * constants hold the same sizes.
     */
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    public static final int SCREEN_WIDTH_HALF = 120;
    public static final int SCREEN_HEIGHT_HALF = 160;
    public static final int CAMERA_WIDTH = 240;
    public static final int CAMERA_HEIGHT = 320;
    /**
     * Minimum milliseconds per frame in run. winTimeInterval also derives frames per second from
     * it: 1000 / 60 = 16 frames.
     */
    public static int UNIT_TIMER = 60;

    /**
     * Values of s_gameState that paint switches on; GS_CG (50) is declared next to drawCg. A state
     * with no case in paint draws nothing, and GS_GAMEEXIT makes run leave its loop.
     */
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

    /**
     * Set by hideNotify so that run stops painting, and cleared by showNotify. stopSound also
     * reads it so that m_preSoundId survives a pause.
     */
    public static boolean s_pauseRun;
    /**
     * Graphics of the current paint call. Every static drawing helper draws through it, so they
     * only work while paint is running.
     */
    public static Graphics s_g;
    /**
     * Player and world object, created during loading. Most game calls go through its static
     * members, and only level loading and actor movement use this instance.
     */
    public static CPlayer s_player;

    /**
     * Box image split into a 3 by 3 grid by drawImageNineRect. It must be loaded before the first
     * toast is drawn, which is why the loading schedule loads it on its first frame.
     */
    public static Image img_rect = null;
    public static Image img_jinengkuaijie = null;
    public static Image img_wupinkuaijie = null;
    public static Image img_shengwangkuaijie = null;
    /**
     * Icon rectangles, four ints per icon (x, y, w, h). Row 0 is for item icons in
     * img_wupinkuaijie, row 1 for skill icons in img_jinengkuaijie, and row 2 for credit icons in
     * img_shengwangkuaijie.
     */
    public static int[][] jinengkuaijie_Loc = null;
    public static Image img_soundhit = null;
    public static int[][] soundhit_loc = null;
    public static CAnimation sound = null;
    public static Image img_record = null;
    public static int[][] record_loc = null;
    /**
     * Five digit fonts. Index i is loaded from "number" + (i + 9), and drawMenuNumber picks one by
     * its imgId argument.
     */
    public static Image[] img_num = null;
    public static int[][][] num_location = null;
    public static Image img_skill = null;
    public static int[][] skill_location = null;
    public static int[][] gamemenuyinyue_loc = null;
    public static Image img_gamemenuyinyue = null;
    public static int gameMenuYinYueIndex = 0;
    public static CAnimation gameMain = null;
    /**
     * Cached image handles from CPlayer.loadCacheImage: four fight-number fonts at indexes 0 to 3
     * and the level-up image at index 4. freeGameRes releases them by handle.
     */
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
    /**
     * One loaded animation data shared by the ten face animations, so each face can sit on its own
     * frame while several appear in one line of text.
     */
    public static CAnimationData face_ani_data = null;
    public static CAnimation[] face_ani = null;
    public static int face_index = 1;
    public static int[] mapIcon_location = null;
    public static CAnimation BigMap = null;

    /**
     * The first paint runs paintMainLoad, which loads data over several frames before any other
     * screen can run.
     */
    public static int s_gameState = GS_MAINLOAD;
    /**
     * Written by script command 62; nothing in this class reads it.
     */
    public static int s_nextState = GS_RUNNING;
    /**
     * Previous state, kept by setGameState. The pause screen resumes into it, and the sound screen
     * uses it to choose where to return.
     */
    public static int s_lastState;

    public CGame()
    {
        // Full screen mode gives the canvas the whole 240 by 320 area that the hard-coded layout
        // is drawn for.
        setFullScreenMode(true);
    }

    /**
     * The game loop runs on its own thread in run(), and paint is then driven by that thread's
     * repaint calls.
     */
    public void start()
    { new Thread(this).start(); }

    /**
     * Confirm page for opening the channel address. The left soft key passes the address to
     * platformRequest, ignores any failure and ends the loop; the right soft key returns to the
     * main menu.
     */
    public void paintMakeSureToHttp(){
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        s_g.setColor(0xffffff);
        // Each label is centred with (240 - width) >> 1. The first line ends 2 px above the
        // vertical middle at 160 and the second starts 2 px below it.
        drawRimString("确定访问游戏频道", (240-sf.stringWidth("确定访问游戏频道"))>>1, 160-2-sf.getHeight(), 0xffffff, 0x664632);
        drawRimString("并退出游戏吗？", (240-sf.stringWidth("并退出游戏吗？"))>>1, 160+2, 0xffffff, 0x664632);
        drawRimString("是", 2, 320-2-sf.getHeight(), 0xffffff, 0x664632);
        drawRimString("否", 240-1-sf.stringWidth("否")-1, 320-2-sf.getHeight(), 0xffffff, 0x664632);
        if(haveKeyPressed(GK_LEFT_SOFT_KEY)){
            try
            {
                WuLin.s_inst.platformRequest("http://games.example/channel");
            }
            catch(Exception _ex) { }
            gameMain = null;
             // Assigned directly instead of through setGameState, so no music is started; run sees
             // GS_GAMEEXIT on its next check and calls destroyApp.
             s_gameState=GS_GAMEEXIT;
        }else if(haveKeyPressed(GK_RIGHT_SOFT_KEY))
        {
            setGameState(GS_MAIN);
        }
    }

    public static CAnimation cg = null;//cg

    /**
     * Exit confirm page, with the soft keys the other way round. The left soft key goes back to
     * the main menu; the right soft key loads last.png and moves to the final page.
     */
    public void paintMakeSureToExit()
    {
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
          drawRimString("是否退出游戏？",(240 - sf.stringWidth("是否退出游戏？")) >> 1, (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);
          drawRimString("否", 2, 320 - 2 - sf.getHeight(), 0x00ff00, 0x000000);
        drawRimString("是", 240 - 2 - sf.stringWidth("是"), 320 - 2 - sf.getHeight(), 0xff0000, 0x000000);
        if(haveKeyPressed(GK_LEFT_SOFT_KEY))
        {
            setGameState(GS_MAIN);
        }else if(haveKeyPressed(GK_RIGHT_SOFT_KEY))
        {
            // Loaded only here, because the image is shown only on the page that follows.
            last = CGame.loadImage("/last.png");
            setGameState(GS_MARESURETOGAMETHHP);
        }

    }
    public static Image last;
    public static boolean music;
    /**
     * Final page before quitting. It shows last.png, and both soft keys end the loop with
     * GS_GAMEEXIT; the left one first passes the channel address to platformRequest.
     */
    public void paintMakeSureToGameHttp()
    {
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
   s_g.drawImage(last, 58, 98, 0);
  drawRimString("确认", 2, 320 - 2 - sf.getHeight(), 0xff0000, 0x000000);
        drawRimString("退出", 240 - 2 - sf.stringWidth("退出"), 320 - 2 - sf.getHeight(), 0x00ff00, 0x000000);
        if(haveKeyPressed(GK_LEFT_SOFT_KEY))
        {
            try
            {
                WuLin.s_inst.platformRequest("http://games.example/channel");
            }
            catch(Exception _ex) { }
            gameMain = null;
             s_gameState=GS_GAMEEXIT;
        }else if(haveKeyPressed(GK_RIGHT_SOFT_KEY))
        {
          gameMain = null;
             s_gameState=GS_GAMEEXIT;
        }
    }


    /**
     * Spreads start-up loading across frames keyed by logoTime, which rises by one per call. Frame
     * 0 loads the box image; frame 3 sets up the player, sound and script state; frame 5 loads the
     * data tables and texts; frame 8 loads the icon atlases and fonts; frame 50 loads the
     * sound-screen assets. The loading text is painted on every frame. At frame 50 sound on or off
     * is taken from music and the intro starts in GS_CG, so the sound screen is skipped.
     */
    public void paintMainLoad()
    {
        if(logoTime == 0) //加载界面贴图资源
        {
            img_rect = CGame.loadImage("/nineRect.png");
        }else if(logoTime==3)
        {
             // Kill slots are cleared before the player object exists. saveTimeRecord(false, 0)
             // then reads the three slot headers so that the load menu can list them.
             CGame.InitZkillNpc();
            s_player = new CPlayer();
            CGame.saveTimeRecord(false,0);

            // initSound must come first, because it allocates the m_sound array that loadSound
            // fills.
            initSound();
            CGame.loadSound(SOUND_MAIN);

            // Leaves the interpreter idle, with no command list, until a script is loaded.
            CGame.initScript();
        }else if(logoTime==5)
        {
             CArm.loadArmData();
             CArm.loadArmDes();
             CSkill.loadSkillData();
             CSkill.loadSkillDes();
             CCredit.loadCreditData();
             CCredit.loadCreditDes();

            // Bag arrays are allocated here with -1 marking empty slots, before newTxt loads the
            // help and about texts.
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
             // The loop runs on the shared counters, which are reset afterwards for whichever
             // method uses them next. Example: i = 2 loads number11.png and ui/number11.bin.
             img_num = new Image[5];
                    num_location = new int[5][][];
                    for(setForTermI= 0; setForTermI < img_num.length;setForTermI++ ) {
             setForTermJ=setForTermI+9;
                        img_num[setForTermI] = loadImage("/number" + setForTermJ + ".png");
                        num_location[setForTermI] = loadImageModule("/ui/number" + setForTermJ + ".bin", 0);
                    }
            setForTermI=0;setForTermJ=0;
        }
        // The loading text is drawn on every call, so it stays on screen while the scheduled loads
        // run.
        s_g.setColor(0x000000);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawRimString("数据加载中 请稍候", (240 - sf.stringWidth("数据加载中 请稍候")) >> 1, (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);
        // The last step: it collects garbage, loads what the sound screen needs, then applies the
        // stored sound choice.
        if(logoTime==50){
            System.gc();
            img_record = loadImage("/record.png");
            record_loc = loadImageModule("/ui/record.bin", 0);
            img_soundhit=loadImage("/dzxg.png");
            soundhit_loc=loadImageModule("/ui/king_ui_dzxg.bin", 0);
          sound=new CAnimation(loadAnimationData("/ani/ui_yinyue.bin"));
          // Both branches prepare the intro the same way and differ only in sound. With music on
          // the level is 5 and the option index is 1, matching case 1 of the sound screen; with it
          // off the index is 3 and every player is stopped.
          if(      music)
          {
              s_bgSoundOn = true;
              soundLevel = 5;
                gameMenuYinYueIndex=1;
                setSoundLevel();
                // The intro text is wrapped to 180 px here, because drawCg only draws lines that
                // were prepared beforehand.
                _sdSM=getStrings(cgStr, 180);
          cg = new CAnimation(loadAnimationData("/ani/king_cg1.bin"));
          setGameState(GS_CG);
          }
          else
          {
              s_bgSoundOn=false;
              gameMenuYinYueIndex=3;
                 CGame.stopSound();
                   _sdSM=getStrings(cgStr, 180);
          cg = new CAnimation(loadAnimationData("/ani/king_cg1.bin"));
          setGameState(GS_CG);
          }

        }
        // The counter advances after the checks, so the step for frame 0 runs on the very first
        // call.
        logoTime++;
    }

    /**
     * Runs the same loading schedule as paintMainLoad on a white screen, with an extra garbage
     * collection at frame 20. At frame 50 it opens the sound screen instead of taking the sound
     * setting from music.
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
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
        // The clip limits drawing to module id's width and height at dx, dy, and it is left set
        // for the caller to reset. With flag 0 the whole sheet is drawn shifted back by the
        // module's x and y; any other flag is passed to drawRegion as the transform. Example: id 2
        // reads loc[8] to loc[11].
        s_g.setClip(dx, dy, loc[2 + (id<<2)], loc[3 + (id<<2)]);
        if(flag == 0)
            s_g.drawImage(img, dx - loc[id<<2], dy - loc[1 + (id<<2)], Graphics.TOP | Graphics.LEFT);
        else
            s_g.drawRegion(img, loc[id<<2], loc[1 + (id<<2)], loc[2 + (id<<2)], loc[3 + (id<<2)], flag,
                           dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sound choice screen. Left and right cycle four options with wrap-around; the right soft key
     * cancels and restores the earlier choice; fire or the left soft key applies the option, frees
     * the screen's assets and continues.
     */
    public void paintSoundHit()
    {
        // Returns until the assets exist. Leaving the screen frees them and sets sound to null.
        if(sound == null)
            return;
        s_g.setColor(0x000000);
        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawRimString("确认", 2, 320 - 2 - sf.getHeight(), 0xffffff, 0x664632);
        drawRimString("返回", 240 - 2 - sf.stringWidth("返回"), 320 - 2 - sf.getHeight(), 0xffffff, 0x664632);
        // Frame 0 is centred, and its sprite 18 anchors the option image, which is drawn 18 px to
        // the right of that sprite and 2 px above it.
        sound.setFrame(0, false);
        sound.getFrameCol(_xywh);
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];
        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;
        sound.draw(_dx, _dy);
        sound.getFrameSprite(sprite, 18);
        _dx = _dx + sprite[0] + 18;
        _dy = _dy + sprite[1] - 2;
        // The option image shows module gameMenuYinYueIndex, one of the options 0 to 3.
        drawModuleImage(img_soundhit, _dx, _dy, soundhit_loc[0], gameMenuYinYueIndex, 0);
        if(haveKeyPressed(GK_RIGHT))
        {
            if(++gameMenuYinYueIndex > 3)
                gameMenuYinYueIndex = 0;
        }else if(haveKeyPressed(GK_LEFT))
        {
            if(--gameMenuYinYueIndex < 0)
                gameMenuYinYueIndex = 3;
        }else if(haveKeyPressed(GK_RIGHT_SOFT_KEY))
        {
            // Cancelling restores the index saved on entry, frees the screen's images and returns
            // to the main menu.
            gameMenuYinYueIndex = gamemenu_oldxtyjIndex;
            img_soundhit = null;
            soundhit_loc = null;
            sound.freeImage();
            sound = null;
            _dx = 0;
            _dy = 0;
            System.gc();
            setGameState(GS_MAIN);
        }else if(haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY))
        {
            s_bgSoundOn = true;
            // Options 0, 1 and 2 set soundLevel to 3, 5 and 10 with sound on; option 3 turns sound
            // off and stops every player.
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
            // Only a level change has to be pushed to the loaded players' volume controls.
            if(gameMenuYinYueIndex <= 2)
                setSoundLevel();
            img_soundhit = null;
            soundhit_loc = null;
            sound.freeImage();
            sound = null;
            _dx = 0;
            _dy = 0;
            System.gc();
            // When entered from the main menu the screen returns there; when entered any other way
            // it wraps the intro text and starts GS_CG.
            if(s_lastState == GS_MAIN)
            {
                setGameState(GS_MAIN);
            }else
            {
                _sdSM = getStrings(cgStr, 180);
                cg = new CAnimation(loadAnimationData("/ani/king_cg1.bin"));
                setGameState(GS_CG);
            }
        }
    }

    /**
     * Index 1 is shown as a toast by the win command, script command 76.
     */
    public static String[] TXT_GAME_OVER = {"主角阵亡", "战役成功"};
    /**
     * Loading hints. startGame, gotoNextLevel and slot loading pick one at random and wrap it to
     * 210 px.
     */
    public static String[] TXT_LOADHIT = {"关闭音乐可提高速度", "相应装备可提升主角战斗力"};
    /**
     * Filled by newTxt from length-prefixed UTF-8 resources; it stays null if a resource is
     * missing.
     */
    public static String TXT_HELP = null;
    public static String TXT_ABOUT = null;


    public static final String TXT_GET = "获得：";
    public static final String TXT_NO_ENOUGH_MP = "法力不足!";
    public static final String[] TXT_ARM_GET_NAME = {"经验","金钱","1个"};
    public static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    /**
     * Small system font used for all text, so every text width and line height is measured with
     * it.
     */
    public final static Font sf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one wide glyph. Toast margins are built from it: a plain toast wraps at 240 minus
     * two glyph widths.
     */
    public static final int SF_WIDTH  = sf.charWidth('你');
    /**
     * Line height; multi-line text steps down by it and box heights are multiples of it.
     */
    public static final int SF_HEIGHT = sf.getHeight();
    /**
     * Main menu frame of gameMain, from 0 to 6 with wrap-around.
     */
    public static int mainMenuIndex = 0;
    /**
     * Load menu frame, from 7 to 9; the slot it stands for is this value minus 7.
     */
    public static int mainLoadMenuIndex = 7;

    public static int recordIndex = 0;
    public static int recordMenuIndex = 0;

    public static final int SOUNDMAX = 10;
    /**
     * The VolumeControl level is soundLevel times 10, so levels 3, 5 and 10 give 30, 50 and 100.
     */
    public static int soundLevel = 3;
    public static boolean s_bgSoundOn = false;
    /**
     * Attribute values snapshotted by ztsave when the attribute page opens. drawHeroState will not
     * lower a value below its snapshot, and ztload restores all four on cancel.
     */
    public static int ztOldliliang=0;
    public static int ztOldminjie=0;
    public static int ztOldtizhi=0;
    public static int ztOldmshuxingdian=0;

    /**
     * Takes the snapshot that later edits are measured against; confirming the page takes it
     * again, so the new values become the base.
     */
    public static void ztsave()
    {
        ztOldliliang= s_player.s_hero.m_strength;
        ztOldminjie= s_player.s_hero.m_dexterity;
        ztOldtizhi=s_player.s_hero.m_vitality;
        ztOldmshuxingdian= s_player.s_hero.m_attributePoints;
    }

    /**
     * Cancels the page's edits by putting back the snapshot, points included; the caller then
     * recomputes the derived stats.
     */
    public static void ztload()
    {
        s_player.s_hero.m_strength=ztOldliliang;
        s_player.s_hero.m_dexterity=ztOldminjie;
        s_player.s_hero.m_vitality=ztOldtizhi;
        s_player.s_hero.m_attributePoints=ztOldmshuxingdian;

    }

    /**
     * Type 0 (PROPERTY_DOWN) gives one strength point back to the pool, and type 1 (PROPERTY_UP)
     * spends one. Any other value changes nothing but still recomputes attack. Nothing is checked
     * here: drawHeroState only lowers a value that is above its snapshot and only raises one while
     * points remain.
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
     * Same exchange for dexterity, followed by the defence recompute.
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
     * Same exchange for vitality, followed by the crit recompute.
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
    /**
     * Match the type argument of ztLiliang, ztMinjie and zttizhi.
     */
    public final static int PROPERTY_UP = 1;

    /**
     * Slot count: the three named sounds plus one slot for scene music.
     */
    public static int m_melodyNum;//数量
    public static Player []m_sound = null;
    /**
     * Player currently looping from playSound. playSound does not restart it while its media time
     * is past zero.
     */
    public static Player m_currentSound = null;
    /**
     * Id of the last looping sound, replayed when the pause screen closes; -1 means none.
     */
    public static int m_preSoundId = -1;

    public final static String SOUND_FILENAME = "/sound/";
    public final static int SOUND_MAIN = 0;
    /**
     * The extra slot after the three named sounds. loadSound fills it from the scene's music, and
     * the running states start it.
     */
    public final static int SOUND_SCENE = 3;

    public static String sound_type[] = {"audio/midi", "audio/x-wav"};
    public static String sound_name[] = {"main.mid", "dao.wav", "beida.wav"};
    /**
     * Maps each sound_name entry to its MIME type in sound_type: main.mid is MIDI and the two
     * others are WAV.
     */
    public static int sound_type_id[] = {0, 1, 1};
    /**
     * Scene title shown as a toast by showSceneName and written into saves.
     */
    public static String s_sceneName = null;
    public static String curScene;
    public static String lastScene;
    public static String curMap;
    public static String lastMap;
    /**
     * Index into _worldMapName for curMap, or -1 when no entry matches.
     */
    public static int curMapId;

    /**
     * One-shot request. The next GS_RUNNING or GS_MOVECAMERA frame starts the scene music in slot
     * 3 and clears the flag.
     */
    public static boolean isPlayBg = false;

    /**
     * Frame counter for the loading schedules; the loads keyed to it run on the calls where it
     * equals 0, 3, 5, 8 and 50.
     */
    public static int logoTime = 0;

    public final static int Z_MISSION_MAX = 6;
    /**
     * Main mission as a title and a text; both are null when there is none.
     */
    public static String[] mMission = new String[2];
    /**
     * Sub-missions, packed from index 0, with zMissionCount of them in use. Each holds a title and
     * a text, and the script variable "zhic" mirrors the count.
     */
    public static String[][] zMission = new String[Z_MISSION_MAX][2];//子任务
    public static int[]zMissinId = new int[Z_MISSION_MAX];
    public static int zMissionCount = 0;

    public final static int KILL_MISSION_MAX = 7;
    /**
     * Kill missions, kept as parallel arrays over seven slots: the target NPC id, the kills so
     * far, the kills needed, an active flag and the scene script to run when done. A killId of -1
     * marks a free slot.
     */
    public static int[]killId = new int[KILL_MISSION_MAX];
    public static int[]killNpcNum = new int[KILL_MISSION_MAX];
    public static int[]killNpcMax = new int[KILL_MISSION_MAX];
    public static boolean[]startKillMission = new boolean[KILL_MISSION_MAX];
    public static String []killOverScript = new String[KILL_MISSION_MAX];

    /**
     * Number of save slots.
     */
    public static final int RECORDMAX = 3;
    /**
     * Slot being loaded, or -1 for a new game; startGame and initRecordTime branch on it.
     */
    public static int readRecordIndex = -1;
    /**
     * Stored play time of each slot, in milliseconds.
     */
    public static int[]timeTotal = new int[RECORDMAX];
    public static boolean[]isHaveRecord = new boolean[RECORDMAX];
    /**
     * Display name of each slot: the world map name of its map, or the empty-slot label.
     */
    public static String[]recordMap = new String[RECORDMAX];
    public static String[]_recordScene = new String[RECORDMAX];
    public static String[]_recordMap = new String[RECORDMAX];

    /**
     * Play time of the current game in milliseconds, added to by calcRecordTime.
     */
    public static int recordTime;
    public static long recordTimeStart;

    //脚本参数
    private static int point = 0;
    /**
     * Length of the loaded command list; 0 means none, and loadCommandList refuses to load while
     * it is non-zero. The private point above is the index runScript executes next. Commands may
     * move point, because runScript adds one after every command.
     */
    public static int pointSize = 0;
    public static byte vCommandId[];
    public static String vCommandParam[][];

    /**
     * runScript executes only while this is 3 (SCRIPT_WAIT). Commands set 4 (SCRIPT_BUSY) to pause
     * the list until some event sets 3 again, and 5 (SCRIPT_NULL) marks that no list is loaded.
     */
    public static int scriptState;
    public static final byte SCRIPT_WAIT = 3;
    public static final byte SCRIPT_BUSY = 4;
    public static final byte SCRIPT_NULL = 5;

    /**
     * Script variables kept as parallel name and value arrays. Names are stored in lower case, and
     * varSize counts the entries in use.
     */
    public static int varSize = 0;
    public final static int VAR_SIZE = 60;
    public static String[] vVarName = new String[60];
    public static int[] vVarValue = new int[VAR_SIZE];

    /**
     * Command list index last passed to loadCommandList.
     */
    public static int currentScriptFile;

    //cg
    public static int paintGameMenuPrologueIndex=0;
    /**
     * paintGameMenuPrologueIndex is the selected entry of the menu's first page, from 0 to 7.
     * paintGameMenuIndex is the gamemenuui frame of the open menu page, and paintGameMenu routes
     * on it.
     */
    public static int paintGameMenuIndex=0;

    /**
     * True for a new game and false after loading a slot; saved as a flag byte.
     */
    public static boolean oneInit = true;

    /**
     * Base stat bonuses. The upDataHero methods add them to the attribute, credit and equipment
     * parts.
     */
    public static int InitAtt=0;
    public static int InitDef=0;
    public static int InitCri=0;
    public static int InitMaxHp=0;
    public static int InitMaxMp=0;

    /**
     * Totals last computed by the upDataHero methods and shown on the attribute and bag pages.
     */
    public static int CurAtt=0;
    public static int CurDef=0;
    public static int CurCri=0;
    public static int CurMaxHp=0;
    public static int CurMaxMp=0;

    /**
     * Bonus that each of the six equipment slots adds to each stat; the upDataHero methods sum
     * them.
     */
    public static int[] equipAtt_ok = new int[6];
    public static int[] equipDef_ok = new int[6];
    public static int[] equipCri_ok = new int[6];
    public static int[] equipMaxHp_ok = new int[6];
    public static int[] equipMaxMp_ok = new int[6];

    /**
     * Stats previewed on the bag page as if the selected bag item were equipped;
     * updataHeroProperty fills them.
     */
    public static int updataAtt=0;
    public static int updataDef=0;
    public static int updataCri=0;
    public static int updataMaxHp=0;
    public static int updataMaxMp=0;

    /**
     * Match the type argument of paintGameOver: paint passes 1 in the win state and 2 in the
     * game-over state.
     */
    static final int GAME_OVER_WIN = 1;
    static final int GAME_OVER_FAILED = 2;



	/**
	 * Request to repaint the world under a menu once. The next menu painter calls gameShuaPing and
	 * clears the flag.
	 */
	public static boolean isShuaPing = false;

	static Image gamemnu_musicImg = null;// 音乐界面的背景图片数据

	public static int[][] gamemenu_musichit = null;// 音乐界面中点击相关的数据

	/**
	 * Loads the fight-number fonts numfight0 to numfight3 and the level-up image into cached
	 * handles, then the battle label animation and the skill icons with their mask. freeGameRes
	 * and freeRectAni release them.
	 */
	static void loadFightWord() {
		img_fight = new int[5];
		num_fight = new int[4][][];
		for (int i = 0; i < 4; i++) {
			img_fight[i] = CPlayer.loadCacheImage("/numfight" + i + ".png");
			num_fight[i] = loadImageModule("/ui/numfight" + i + ".bin", 0);
		}
		img_fight[4] = CPlayer.loadCacheImage("/lvup.png");
		label_ani = new CAnimation(loadAnimationData("/ani/king_ui_zhandou.bin"));
		img_skill = loadImage("/skill.png");
		skill_location = loadImageModule("/ui/skill.bin", 0);
		img_skill_mask = loadImage("/jineng_mask.png");
		num_skill_mask = loadImageModule("/ui/jineng_mask.bin", 0);
	}

	/**
	 * Builds ten animations on one loaded data, so faces drawn in the same line of text can each
	 * show a different frame.
	 */
	static void loadRectAni() {

		// 读取框矩数据
		face_ani_data = loadAnimationData("/ani/face.bin");
		face_ani = new CAnimation[10];
		for (int i = 0; i < face_ani.length; i++) {
			face_ani[i] = new CAnimation(face_ani_data);
		}
	}

	/**
	 * Frees the label animation and each face animation, then drops the shared data.
	 */
	static void freeRectAni() {
		if (label_ani != null) {
			label_ani.freeImage();
			label_ani = null;
		}
		face_ani_data = null;
		if (face_ani != null) {
			for (int i = 0; i < face_ani.length; i++) {
				if (face_ani != null)
					face_ani[i].freeImage();
				face_ani[i] = null;
			}
			face_ani = null;
		}
	}

	static int id = 0;

	/**
	 * Shows the frozen world after a win or a death. Actors are drawn but not updated and keys
	 * stay locked; 40 frames after the state was entered, the game goes back to the main menu
	 * through exitGameToMain.
	 */
	static void paintGameOver(int type) {
		CPlayer.updateCamera(false);
		CPlayer.runVibrate();
		CPlayer.fastDraw();
		CPlayer.displayNormal();
		// The upper layer exists only when the map has more than two buffers; paintGameRunning and
		// GS_MOVECAMERA use the same check.
		if (CPlayer.s_mapBuf.length > 2) {
			CPlayer.drawLayer(1);
		}
		CPlayer.keepUiNotVibrate();
		CPlayer.displayNormalUI();

		drawRectHit();
		isKeyLock = true;
		if (type == 1) {
			id = 25;
		} else if (type == 2) {
			id = 20;
		}
		// s_tickGame was zeroed when the state was entered, so this counts frames spent on this
		// screen.
		if (s_tickGame >= 40) {
			isKeyLock = false;
			drawHit = false;
			exitGameToMain();
		}
	}

	/**
	 * Tears down a game session. It forgets the loaded slot and every script variable, frees the
	 * menu animations and the music page image, clears UI scratch and hero progress, swaps the
	 * scene music for the main track and starts the staged unloading in GS_LOADMAIN.
	 */
	static public void exitGameToMain() {

		// 退到游戏主菜单
		readRecordIndex = -1;
		varSize = 0;
		if (gamemenuui != null) {
			gamemenuui.freeImage();
			gamemenuui = null;
		}
		if (worldMap != null) {
			worldMap.freeImage();
			worldMap = null;
		}
		gamemnu_musicImg = null;
		gamemenu_musichit = null;
		delUiData();
		heroDataDel();
		// 读取读取存档主界面变量复0；
		paintGameMenuPrologueIndex = 0;
		paintGameMenuIndex = 0;
		// Slot 3 holds the scene music; main.mid in slot 0 is reloaded after the garbage
		// collection.
		unLoadSound(3);
		System.gc();
		loadSound(0);
		setGameState(GS_LOADMAIN);

	}

	/**
	 * Nothing is shown until script command 51 has set a scene name.
	 */
	public static void showSceneName() {
		if (s_sceneName != null)
			setRectHit(s_sceneName, 0);
	}

	// 屏蔽无用按键开关
	public static boolean isKeyLock = false;

	// 游戏计时
	static int s_tickGame = 0;

	/**
	 * Auto-key script state. While isScriptAutoKey is true, runScriptKey feeds the keys in
	 * scriptKeyPressed one step at a time, using scriptKeyTime to count the frames before each
	 * step.
	 */
	static boolean isScriptAutoKey = false;
	static int[] scriptKeyTime = null;
	static int scriptKeyRunIndex = 0;

	// 操作动作
	static final int

	DIALOG_HIT_ARMGOODS_WUQI = 1,
	DIALOG_HIT_ARMGOODS_TOUKUI = 3,
	DIALOG_HIT_ARMGOODS_YAOSHUI = 7,
	DIALOG_HIT_ARMGOODS_SHIPIN = 9,
	DIALOG_HIT_ARMGOODS_OK = 10,
	DIALOG_HIT_ARMGOODS_LIANQI = 11,
	DIALOG_HIT_SCKILL_INITIATIVE = 12,
	DIALOG_HIT_ARMGOODS_SHORTCUTW = 8,
	DIALOG_HIT_SCKILL_SHORTCUT = 13,
	DIALOG_HIT_SCKILL_ASSISTANT = 14,
	DIALOG_HIT_DIA_OK = 23,
	DIALOG_HIT_REPORT = 24,
	DIALOG_HIT_SHOPGOODS_OK = 25,
	DIALOG_HIT_SHOPARM_OK = 26,
	DIALOG_HIT_SHOPGAME = 21,
	DIALOG_HIT_GUANZHUXIANGQIAN = 4;// 灌注镶嵌

	/** 屏幕提示已显示的时间 */
	static int rectTime = 0;
	/** 设置提示文本的显示时间 */
	static final int RECT_HIT_MAX_TIME = 30;
	/** 提示的字符串的组 */
	static String[] s_rectHit = null;

	/**0：为屏幕上的提示
	 1:只可点击确定和取消的对话
	 2:只可点击确定的对话
	 */
	static int rectType = 0;

	/** 是否显示屏幕提示 */
	static boolean drawHit = false;
	/** 屏幕提示框的X坐标位置 */
	static int _strX;
	/** 屏幕提示框的Y坐标位置 */
	static int _strY;
	/** 屏幕提示框的宽度 */
	static int _strW;
	/** 屏幕提示框的高度 */
	static int _strH;

	/**
	 * Wraps the text and starts a toast. Type 0 wraps at 240 minus two wide glyphs and leaves keys
	 * alone. Types 1 and 2 wrap at 240 minus one glyph and 10 px and lock keys; drawRectHit
	 * unlocks them when the toast reaches frame 5.
	 */
	static void setRectHit(String s, int type) {
		rectTime = 0;
		s_rectHit = null;
		rectType = type;
		if (rectType == 0) {
			s_rectHit = getStrings(s, 240 - (sf.charWidth('你') << 1));
		} else if (rectType == 1 || rectType == 2) {
			s_rectHit = getStrings(s, 240 - SF_WIDTH - 10);
			isKeyLock = true;
		}
		drawHit = true;
	}

	/**
	 * Draws the current toast over whatever screen calls it, and hides it after 32 calls or, for
	 * type 1, when fire or the left soft key is pressed. A type 0 toast is only drawn in
	 * GS_RUNNING, and the frames it waits elsewhere are not counted.
	 */
	static void drawRectHit() {

		if (!drawHit)
			return;

		if (rectType == 0 && s_gameState != GS_RUNNING)
			return;
		s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// A plain toast is sized by its first line plus 20 px of padding and centred. Example: two
		// lines with a 14 px line height give _strH 48 and _strY (320 - 48) >> 1 = 136.
		if (rectType == 0) {
			_strW = sf.stringWidth(s_rectHit[0]) + 20;
			_strX = ((240 - _strW) >> 1);
			_strH = SF_HEIGHT * s_rectHit.length + 20;
			_strY = ((320 - _strH) >> 1);

			drawImageNineRect(s_g, _strX, _strY, _strW, _strH);
			for (int i = 0; i < s_rectHit.length; i++)
				drawRimString(s_rectHit[i], _strX + 10, _strY + 10 + i * SF_HEIGHT,
				        0xffffff, 0x664632);
		} else if (rectType == 1 || rectType == 2) {
			// Dialog-style toasts span the full width.
			_strX = 0;
			_strW = 240;
			_strH = SF_HEIGHT * s_rectHit.length + 20;
			_strY = ((320 - _strH) >> 1);
			drawImageNineRect(s_g, _strX, _strY, _strW, _strH);
			for (int i = 0; i < s_rectHit.length; i++)
				drawRimString(s_rectHit[i], _strX + 10, _strY + 10 + i * SF_HEIGHT,
				        0xffffff, 0x664632);
		}
		// Keys unlock on the fifth frame unless an auto-key script is holding the lock.
		if ((rectTime == 5) && !isScriptAutoKey)
			isKeyLock = false;

		// The counter is compared before it goes up, so the toast closes on the call where it was
		// 31, which is the 32nd call.
		if (rectTime++ > RECT_HIT_MAX_TIME || (rectType == 1 && haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY))) {
			drawHit = false;
			isShuaPing = true;
		}
		// While a toast is up, the current auto-key step keeps being reset, so the queued key is
		// only sent once the toast has gone and its full delay has passed again.
		if (isScriptAutoKey && scriptKeyRunIndex < scriptKeyTime.length)
			scriptKeyTime[scriptKeyRunIndex] = 0;
		// Dialog-style toasts swallow every key each frame, so the screen underneath does not act
		// on them.
		if (rectType != 0)
			clearKey();

	}

	//------------------------------------------------------------------------------------------------------
	//窗口绘制
	/** 文本显示窗口的类型值 */
	static int dialog_hit_type = 0;
	/** 默认选择 */
	static int dialog_hit_index = 0;
	/** 最大选择 */
	static int dialog_hit_max = 0;
	/** 对话的类型值 */
	static int dialong_hit_diaSid = 0;
	/** 对话文本显示窗口的显示个数 */
	static int dialog_hit_number = 1;
	// --------------------------------------------------

	//***************************
	//加点
	//***************************
	public static final String ADDDIANOK = "加点成功";
	/**
	 * Messages shown through setRectHit by the attribute, skill, credit and equipment handlers.
	 */
	public static final String DIANSHUBUZU = "点数不足";
	public static final String JINENGZUIDADENGJI = "技能达到最大等级";
	public static final String WEIDAODAYAOQIU = "未达到加点要求";
	public static final String JIADIANCHENGGONG = "加点成功";
	public static final String JINENGWEIXUEHUI = "未学会该技能";
	public static final String ZHUANGBEIXUNZHANGCHENGGONG = "装备勋章成功";
	//***************************
	//商店
	//***************************
	public static final String MONEYBUZU = "金钱不足 无法购买";
	/**
	 * Shop, bag and material messages; the handlers also pass some of the same texts as literals.
	 */
	public static final String BEIBAOMAX = "背包已满 无法购买";
	public static final String BEIBAOMAX2 = "背包已满 无法卸下";
	public static final String BEIBAOWUPINMAX = "道具已满 无法购买";
	public static final String GOUMAIOK = "购买成功";
	public static final String ZHUANGBEIOK = "装备成功";
	//***************************
	//灌注
	//***************************
	public static final String WUFAGUANZHU = "此物品无法灌注";
	public static final String WUFAXIANGQIAN = "此物品无法镶嵌";
	public static final String WUGUANZHUWUPIN = "无灌注的材料";
	public static final String WUXIANGQIANWUPIN = "无镶嵌的材料";
	public static final String GAUNZHUOK = "灌注成功";
	public static final String XIANGQIANOK = "镶嵌成功";
	

    /**
     * _ImageIndex is the item icon the trade and material dialogs draw. _uiId is the bag slot or
     * item id the dialog acts on: an item id when buying and a bag slot when selling or using the
     * bag.
     */
    public static int _ImageIndex = 0;
    public static int _uiId = 0;
    /**
     * _uiMoney is the unit price in a trade dialog. _uiMaxNumber caps the quantity.
     */
    public static int _uiMoney=0;
    public static int _uiMaxNumber=0;
  
    /**
     * When true, the credit page shows the reward text of the selected credit; RenWuXunZhang sets
     * it.
     */
    public static boolean _uiIsDrawStr = false;
    public static String _str = null;
    public static int _length = 0;

    /**
     * Credit icon shown on the attribute page. RenWuXunZhang changes it, and it is saved with the
     * progress.
     */
    static int shengwangImageIndex = 8;
    /**
     * Bag arrays over ARMGOODS_MAX slots: item id (-1 for empty), stack count, and the infusion
     * and socket material attached to each item (-1 for none).
     */
    static int[] armBox = null;
    static int[] armBoxNum = null;
    static int[] armGuanZhu_ok=null;
    static int[] armXiangQian_ok=null;
    /**
     * Shows the option dialog selected by dialog_hit_type over the screen that opened it, draws
     * what that type needs, moves the pointer and dispatches the chosen option. Several handlers
     * switch dialog_hit_type in place to chain dialogs without leaving GS_DIALOG_HIT; others
     * change state.
     */
    public static void paintGameDialogHit() {
        // A pending redraw paints the world, then both the menu page and the shop behind the
        // dialog; each of these painters returns at once when its own animation is null.
        if (isShuaPing) {
            isShuaPing = false;
            gameShuaPing();
            paintGameMenu();
            paintShopMenu(shopType);
        }
        // Per dialog type this sets the last option index and the first sprite of the option
        // anchors; the pointer sits at sprite dialong_hit_diaSid + dialog_hit_index. Example: type
        // 1 has options 0 to 4, anchored at sprites 13 to 17.
        switch (dialog_hit_type) {
            case 21:
                  dialog_hit_max = 2;
                  dialong_hit_diaSid = 7;
                break;
            case 1:
                dialog_hit_max = 4;
                dialong_hit_diaSid = 13;
                break;
            case 3:
                dialog_hit_max = 3;
                dialong_hit_diaSid = 3;
                break;
            case 4:
                dialog_hit_max = 0;
                dialong_hit_diaSid = 7;
                break;
            case 7:
                dialog_hit_max = 3;
                dialong_hit_diaSid = 7;
                break;
            case 8:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 9:
                dialog_hit_max = 2;
                dialong_hit_diaSid = 7;
                break;
            case 10:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 11:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 12:
                dialog_hit_max = 2;
                dialong_hit_diaSid = 8;
                 break;
            case 13:
                dialog_hit_max = 3;
                dialong_hit_diaSid = 5;
                break;
            case 14:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 8;
                break;
            case 23:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 24:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
             case 25:
                dialog_hit_max = 0;
                dialong_hit_diaSid = 0;
                 break;
            case 26:
                dialog_hit_max = 0;
                dialong_hit_diaSid = 0;
                 break;
            default:
                break;
        }
        // The select_ani frame equal to dialog_hit_type is the dialog's background, centred on the
        // screen.
        select_ani.setFrame(dialog_hit_type, false);
        select_ani.getFrameCol(_xywh);
          _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];
        _dx = (240 - _width) >> 1;
        _dy = (320- _height) >> 1;
        select_ani.draw(_dx, _dy);

        // Dialogs 25 and 26 show a trade: sprite 8 anchors the quantity, sprite 10 the price and
        // sprite 7 the item icon. The single-unit form shows the quantity and the unit price; the
        // stacked form shows quantity over _uiMaxNumber and the total. Example: 3 units at 40 show
        // 3/max and 120.
        if((dialog_hit_type==26)||(dialog_hit_type==25)){
            select_ani.getFrameSprite(sprite, 8);
            // Menu page 19 and buySaleType 0 or 2 use the single-unit form; page 20 and
            // buySaleType 1 or 3 use the stacked form.
            if(paintGameMenuIndex==19||(buySaleType==2)|| (buySaleType==0)){
                    _str = String.valueOf(dialog_hit_number); 
            }else if(paintGameMenuIndex==20||(buySaleType==3)||(buySaleType==1) ){
                    _str = String.valueOf(dialog_hit_number + "/" + _uiMaxNumber);
            }
            _length = sprite[2] + 20;
            drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1], 1, 0);
            select_ani.getFrameSprite(sprite, 10);
                if(paintGameMenuIndex==19||(buySaleType==2)|| (buySaleType==0)){
                    _str = String.valueOf(_uiMoney); 
                }else if(paintGameMenuIndex==20||(buySaleType==3)||(buySaleType==1) ){
                    _str = String.valueOf(dialog_hit_number*_uiMoney);
                }
           
            _length = sprite[2] + 10;
            drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] -2, 1, 0);
            select_ani.getFrameSprite(sprite, 7);
            // jinengkuaijie_Loc holds 4 ints per icon (x, y, w, h inside the atlas image). Row 0
            // is for item icons and row 1 for skill icons. The clip is set to the icon size and
            // the atlas is drawn shifted by -x,-y, so only that icon appears.
            s_g.setClip(_dx + sprite[0] + 3, _dy + sprite[1] + 3,jinengkuaijie_Loc[0][(_ImageIndex << 2) + 2],
                        jinengkuaijie_Loc[0][(_ImageIndex << 2) + 3]);
            s_g.drawImage(img_wupinkuaijie,
                    (_dx + sprite[0] + 3) - jinengkuaijie_Loc[0][_ImageIndex << 2],
                    (_dy + sprite[1] + 3) - jinengkuaijie_Loc[0][(_ImageIndex << 2) + 1], Graphics.TOP | Graphics.LEFT);
        
        } else if (dialog_hit_type == 13) {
            // Dialog 13 draws the skill icon of each shortcut slot except the last one in
            // SCkillKuaiJieLan, with -1 meaning empty, then the pointer on the selected slot.
            int i = 0;
            for (i = 0; i < CSkill.SCkillKuaiJieLan.length - 1; i++) {
                if (CSkill.SCkillKuaiJieLan[i] != -1) {
                    select_ani.getFrameSprite(sprite, dialong_hit_diaSid + i);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2,
                            jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i] << 2) + 2],
                            jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i] << 2) + 3]);
                    s_g.drawImage(img_jinengkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[1][CSkill.SCkillKuaiJieLan[i] << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i] << 2) + 1], Graphics.TOP | Graphics.LEFT);
                }
            }
            // The clip left by the icon drawing is reset before the pointer is drawn.
            s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);
           
            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);

        } else if (dialog_hit_type == 8) {
            // Dialog 8 does the same for the item shortcut slots, and adds each slot's stack count
            // in digit font 4 at the icon's lower edge.
            int i = 0;
            for (i = 0; i < CArm.armKuaiJieLan.length; i++) {
                if (CArm.armKuaiJieLan[i] != -1) {
                    select_ani.getFrameSprite(sprite, dialong_hit_diaSid + i);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2,
                            jinengkuaijie_Loc[0][(CArm.armKuaiJieLan[i] << 2) + 2],
                            jinengkuaijie_Loc[0][(CArm.armKuaiJieLan[i] << 2) + 3]);
                    s_g.drawImage(img_wupinkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[0][CArm.armKuaiJieLan[i] << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[0][(CArm.armKuaiJieLan[i] << 2) + 1], Graphics.TOP | Graphics.LEFT);
                    drawMenuNumber(CArm.armKuaiJieLanNumber[i] + "", _dx + sprite[0] + 2, _dy + sprite[1] + sprite[3] - 8, 1, 4);
                }
            }
            s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);

            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);

        } else if (dialog_hit_type == 4) {
            // Dialog 4 shows the material already attached to the item in bag slot _uiId, with its
            // name under the icon. It shows the infusion entry when boxGuanXiangType is 0 and the
            // socket entry when it is 1, and draws nothing when the entry is -1.
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid);
            if (boxGuanXiangType == 0) {
                 if (armGuanZhu_ok[_uiId] != -1) {
                    _ImageIndex = CArm.getArmImageId(armGuanZhu_ok[_uiId]);
                    drawRimString(
                            CArm.armName[armGuanZhu_ok[_uiId]],
                            _dx + sprite[0] - 15, _dy + sprite[1] + sprite[3] + 2,
                            0xFFFFFF, 0x664632);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2, jinengkuaijie_Loc[0][(_ImageIndex << 2) + 2],
                            jinengkuaijie_Loc[0][(_ImageIndex << 2) + 3]);
                    s_g.drawImage(img_wupinkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[0][_ImageIndex << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[0][(_ImageIndex << 2) + 1], Graphics.TOP | Graphics.LEFT);
                }
            } else if (boxGuanXiangType == 1) {
                if (armXiangQian_ok[_uiId] != -1) {
                    _ImageIndex = CArm.getArmImageId(armXiangQian_ok[_uiId]);
                    drawRimString(
                            CArm.armName[armXiangQian_ok[_uiId]],
                            _dx + sprite[0] - 15, _dy + sprite[1] + sprite[3] + 2,
                            0xFFFFFF, 0x664632);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2, jinengkuaijie_Loc[0][(_ImageIndex << 2) + 2],
                            jinengkuaijie_Loc[0][(_ImageIndex << 2) + 3]);
                    s_g.drawImage(img_wupinkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[0][_ImageIndex << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[0][(_ImageIndex << 2) + 1], Graphics.TOP | Graphics.LEFT);
                }
            }

            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 4);
        } else if (dialog_hit_type == 21) {
            if (isShuaPing) {
                    gameShuaPing();
                    isShuaPing = false;
                }
                // The shop entry dialog draws only the pointer over its background frame.
                select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);
                gamemenuzhizhen.setFrame(0, false);
                gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);
        } else {
            // Every other type draws only the pointer at its selected option.
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);
            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);
        }

        // Presses are tested before holds, so the first frame of a press moves the cursor and
        // later frames of the same hold fall through to the held branches. In dialog 25 a hold
        // adds or removes one unit per frame, clamped to 1 and _uiMaxNumber.
        if (haveKeyPressed(GK_UP)) {
            dialog_hit_index--;
            if (dialog_hit_index < 0) {
                dialog_hit_index = dialog_hit_max;
            }
        } else if (haveKeyHold(GK_UP)) {
            if (dialog_hit_type == 25) {
                dialog_hit_number++;
                if (dialog_hit_number > _uiMaxNumber) {
                    dialog_hit_number = _uiMaxNumber;
                }
            }
        } else if (haveKeyPressed(GK_DOWN)) {

            dialog_hit_index++;
            if (dialog_hit_index > dialog_hit_max) {
                dialog_hit_index = 0;
            }

        } else if (haveKeyHold(GK_DOWN)) {
            if (dialog_hit_type == 25) {
                dialog_hit_number--;
                if (dialog_hit_number < 1) {
                    dialog_hit_number = 1;
                }
            }

        } else if (haveKeyPressed(GK_LEFT)) {
            // GK_LEFT and GK_RIGHT move the cursor only in the shortcut-slot dialogs 13 and 8.
            if ((dialog_hit_type == 13) || (dialog_hit_type == 8)) {
                dialog_hit_index--;
                if (dialog_hit_index < 0) {
                    dialog_hit_index = dialog_hit_max;
                }
            }
        } else if (haveKeyPressed(GK_RIGHT)) {
            if ((dialog_hit_type == 13) || (dialog_hit_type == 8)) {
                dialog_hit_index++;
                if (dialog_hit_index > dialog_hit_max) {
                    dialog_hit_index = 0;

                }
            }
        } else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
            // Dialog 23 is the shared yes/no step, and what it confirms depends on the page or
            // shop mode that opened it. That can be the attribute page 8, the bag page 9 (unequip
            // when the cursor is in the equipment area, discard otherwise), the menu shop pages 19
            // and 20, shop buying (buySaleType 2 or 3) or shop selling (buySaleType 0 or 1).
            if (dialog_hit_type == 23) {
                if (paintGameMenuIndex == 8) {
                    RenWushuXingJiaDian(dialog_hit_index);
                }else if (paintGameMenuIndex == 9) {
                    if (ui_isHeroEquipment) {
                        boxWuQitOkXie(dialog_hit_index);
                    }else{
                        boxWuQiDie(dialog_hit_index);
                    }
                }else if ((paintGameMenuIndex == 19)||(paintGameMenuIndex == 20)) {
                 goodsArmShop(dialog_hit_index,-1);
                }else if ((buySaleType == 2)||(buySaleType==3)) {
                 goodsArmShop(dialog_hit_index,buySaleType);
                 }else if ((buySaleType == 0)||(buySaleType==1)) {
                 goodsSale(dialog_hit_index);
                }
            } else if ((dialog_hit_type == 26)||(dialog_hit_type == 25)) {
                dialog_hit_index = 0;
                dialog_hit_type = 23;
            }else if (dialog_hit_type == 24) {
                RenWuXunZhang(dialog_hit_index);
            } else if ((dialog_hit_type == 14)||(dialog_hit_type == 12)) {
                RenWuJiNengJiDian(dialog_hit_index);
            } else if (dialog_hit_type == 13) {
                RenWuJiNengKuaiJie(dialog_hit_index);

            } else if (dialog_hit_type == 1) {
                boxWuQi(dialog_hit_index);
            } else if ((dialog_hit_type == 4)  && (boxGuanXiangType==0)) {
                boxGuanZhu();
            } else if ((dialog_hit_type == 4)  && (boxGuanXiangType==1)) {
                boxXianfQian();
            } else if (dialog_hit_type == 3) {
                boxTouKui(dialog_hit_index);
            } else if (dialog_hit_type == 9) {
                boxShiPin(dialog_hit_index);
            } else if (dialog_hit_type == 11) {
                 boxLianQi(dialog_hit_index);
            } else if (dialog_hit_type == 7) {
                boxBuJi(dialog_hit_index);
            } else if (dialog_hit_type == 8) {
                RenWuWuPinKuaiJie(dialog_hit_index);

            }else if (dialog_hit_type == 10) {
               boxWuQiOk(dialog_hit_index);
            }else if (dialog_hit_type == 21) {
               shopGame(dialog_hit_index);
            }

        } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
            if (dialog_hit_type == 21) {//商店
                 setHeroMapNormal();
                 setGameState(GS_RUNNING);
            }else if (dialog_hit_type == 26) {
               if ((buySaleType == 2)||(buySaleType==0)) {
                 setGameState(GS_SHOP);
               }else{
                setGameState(GS_GAMEMENU);
            }
         }else if (dialog_hit_type == 25) {
               if ((buySaleType == 3)||(buySaleType==1)) {
                 setGameState(GS_SHOP);
               }else{
                setGameState(GS_GAMEMENU);
            }
         }else if (dialog_hit_type == 23) {
             if ((buySaleType == 2)||(buySaleType==3)||(buySaleType == 0)||(buySaleType==1)) {
                 setGameState(GS_SHOP);
               }else{
                setGameState(GS_GAMEMENU);
            }

        } else {
                setGameState(GS_GAMEMENU);           
            }
        }
     }

    /**
     * Option 0 keeps the edited attributes by taking a new snapshot and shows a success toast. Any
     * other option just returns to the page with the edits still pending, and a later cancel there
     * reverts them.
     */
    public static void RenWushuXingJiaDian(int id) {
       if (id == 0) {
           ztsave();
            setRectHit("加点成功", 1);        
        }
        setGameState(GS_GAMEMENU);
    }



    /**
     * Option 0 tries to add a point to the skill under the cursor. The checks run in order: not
     * enough points, requirement not met, already at maximum; the first one that matches shows its
     * message. In an active-skill dialog, option 1 opens the shortcut picker if the skill has been
     * learned. Any other option opens description page 30.
     */
    public static void RenWuJiNengJiDian(int id) {
       if (id == 0) {
           // The not-enough-points message is shown when CSkill.getSkillPoint() returns true.
           if(CSkill.getSkillPoint()){
            setRectHit("点数不足", 1);

           }else if(CSkill.getSkillIsAddPoint(setCursorIndex)){
            setRectHit("未达到加点要求", 1);
           }else if(CSkill.getSkillIsMax(setCursorIndex)){
            setRectHit("技能达到最大等级", 1);
           }else{
                CSkill.setSkillAddPoint(setCursorIndex);
                setRectHit("加点成功", 1);
           }
			setGameState(GS_GAMEMENU);
        }else if(id==1 && dialog_hit_type == 12){
                if(CSkill.skillCurrentLevel[CGame.setCursorIndex] > 0) {
                    dialog_hit_index = 0;
                    dialog_hit_type=13;
                }else{
                    setRectHit("未学会该技能", 1);
                    setGameState(GS_GAMEMENU);
                }
        }else {
                CGame.paintGameMenuIndex=30;
                 setGameState(GS_GAMEMENU);
        }
    }

    /**
     * Toggles the selected skill in shortcut slot id. If the slot already holds the skill, the
     * slot is cleared. Otherwise the skill is removed from every other slot, so it occupies at
     * most one, and placed here with its timer fields set to 8 and 0.
     */
    public static void RenWuJiNengKuaiJie(int id) {
        if (CSkill.SCkillKuaiJieLan[id] == setCursorIndex) {
            CSkill.SCkillKuaiJieLan[id] = -1;
        } else {
            int i = 0;
            for (i = 0; i < CSkill.SCkillKuaiJieLan.length; i++) {
                if (CSkill.SCkillKuaiJieLan[i] == setCursorIndex) {
                    CSkill.SCkillKuaiJieLan[i] = -1;
                }
            }
            CSkill.SCkillKuaiJieLan[id] = setCursorIndex;
            CSkill.SCkillKuaiJieTime[id] = 8;
            CSkill.SCkillKuaiJieTimeInterval[id] = 0;
        }
        CPlayer.displayNormalUI();
    }

    /**
     * Same toggle for the item in bag slot _uiId. The shortcut keeps the item id and copies the
     * bag's stack count, and clearing a slot zeroes its count.
     */
    public static void RenWuWuPinKuaiJie(int id) {
        int i = 0;
        if (CArm.armKuaiJieLan[id] == armBox[_uiId]) {
            CArm.armKuaiJieLan[id] = -1;
            CArm.armKuaiJieLanNumber[id] = 0;
        } else {
            for (i = 0; i < CArm.armKuaiJieLan.length; i++) {
                if (CArm.armKuaiJieLan[i] == armBox[_uiId]) {
                    CArm.armKuaiJieLan[i] = -1;
                    CArm.armKuaiJieLanNumber[i] = 0;
                }
            }
            CArm.armKuaiJieLan[id] = armBox[_uiId];
            CArm.armKuaiJieLanNumber[id] = armBoxNum[_uiId];
        }
        CPlayer.displayNormalUI();
    }

      /**
       * Option 0 equips the selected credit: it becomes the icon shown on the attribute page and
       * its effect is applied. Any other option asks the credit page to show the credit's reward
       * text.
       */
      public static void RenWuXunZhang(int id) {
        if (id == 0) {
            shengwangImageIndex=setCursorIndex;
            CCredit.addCreditEffect(setCursorIndex);
            setRectHit("装备勋章成功", 1);        
        }else{
             _uiIsDrawStr=true;
        }
        setGameState(GS_GAMEMENU);
    }

      /**
       * type is -1 when called from menu shop pages 19 and 20, and 2 or 3 from the shop. Equipment
       * is added without a total check here, because buying it is limited to one unit that
       * gameGoodsBuyData or drawHeroShop already checked. Goods compare the total with the hero's
       * money. Example: 5 units at 30 cost 150, and with 100 in hand the money message is shown.
       */
      public static void goodsArmShop(int id,int type) {//购买出售装备
        if (id == 0) {
            if((paintGameMenuIndex == 19)||(type==2)) {
                CArm.addArmGoods(_uiId, dialog_hit_number, _uiMoney, false);
                setRectHit("购买成功", 1);
            }else if((paintGameMenuIndex == 20)||(type==3)) {
                int total=dialog_hit_number*_uiMoney;
                if(total>CPlayer.s_hero.m_money)
                    setRectHit("金钱不足 无法购买", 1);
                else{
                    CArm.addGoods(_uiId, dialog_hit_number, _uiMoney, false);
                    setRectHit("购买成功", 1);
                }
            }
        }
         // Shop purchases return to the shop, and menu purchases return to the menu.
         if((type==3)||(type==2)){
            setGameState(GS_SHOP);
         }else{
         setGameState(GS_GAMEMENU);
         }
    }

   /**
    * Shop page, which is also the shop animation frame: 0 for buying, 1 for selling.
    */
   public static int shopType=0;

    /**
     * Kind of trade in progress, one of the GOODS_ constants, or -1 outside the shop.
     */
    public static int buySaleType=-1;

    /**
     * Cursor index of the current page; setForTerm derives it for grid pages.
     */
    public static int setCursorIndex = 0;

    /**
     * True while the bag page cursor is in the equipment area instead of the bag grid.
     */
    public static boolean ui_isHeroEquipment=false;
    /**
     * Options for item types 1 to 4: 0 opens the socket picker if the item takes sockets, 1 shows
     * the description, 2 equips, 3 asks to discard.
     */
    public static void boxTouKui(int id) {
         if (id==0) {
            if (CArm.armXiangQian(_uiId)) {
                boxGuanXiangType=1;
                dialog_hit_index = 0;
                dialog_hit_type=4;
                 
            } else {
                 setRectHit("此物品无法镶嵌", 1);
                 setGameState(GS_GAMEMENU);
            }
        } else if (id == 1) {
            paintGameMenuIndex = 31;
            setGameState(GS_GAMEMENU);
        } else if (id == 2) {
            CArm.addArmHero(_uiId);
            setRectHit("装备成功", 1);
            setGameState(GS_GAMEMENU);
        } else if (id == 3) {
            dialog_hit_index = 0;
            dialog_hit_type=23;
        }
    }
/**
 * Chooses what dialog 4 shows and confirms: 0 for infusion materials, 1 for socket materials.
 */
public static int boxGuanXiangType=0;
    /**
     * Opens socket page 28 when socket materials exist, and otherwise shows the no-material
     * message.
     */
    public static void boxXianfQian() {
         if(CArm.armXiangQianWuPin()){
             paintGameMenuIndex = 28;
             setGameState(GS_GAMEMENU);
        }else{
            setRectHit("无镶嵌的材料", 1);
            setGameState(GS_GAMEMENU);
        }
    }

     /**
      * Opens infusion page 29 when infusion materials exist, and otherwise shows the no-material
      * message.
      */
     public static void boxGuanZhu() {
        if(CArm.armGuanZhuWuPin()){
            paintGameMenuIndex = 29;
            setGameState(GS_GAMEMENU);
        }else{
            setRectHit("无灌注的材料", 1);
            setGameState(GS_GAMEMENU);
        }
    }



    /**
     * Options for consumables (types 8 and 9): 0 uses one and asks for a world redraw, 1 opens the
     * item shortcut dialog, 2 shows the description, 3 asks to discard.
     */
    public static void boxBuJi(int id) {
         if (id == 0) {
            CArm.useGoods(_uiId);
            isShuaPing = true;
            setGameState(GS_GAMEMENU);
        } else if (id == 1) {
            dialog_hit_index = 0;
            dialog_hit_type = 8;
        } else if (id == 2) {
            paintGameMenuIndex = 31;
            setGameState(GS_GAMEMENU);
        } else if (id == 3) {
            dialog_hit_index = 0;
            dialog_hit_type=23;
        }
    }

    /**
     * Options for types 6 and 7: 0 shows the description, 1 asks to discard.
     */
    public static void boxLianQi(int id) {
        if (id == 0) {
            paintGameMenuIndex = 31;
            setGameState(GS_GAMEMENU);
        } else if (id == 1){
            dialog_hit_index = 0;
            dialog_hit_type = 23;
        }
    }

    /**
     * Options for type 5: 0 equips, 1 shows the description, 2 asks to discard.
     */
    public static void boxShiPin(int id) {
        if (id == 0) {
            CArm.addArmHero(_uiId);
            setRectHit("装备成功", 1);
            setGameState(GS_GAMEMENU);
        } else if (id==1) {
            paintGameMenuIndex=31;
            setGameState(GS_GAMEMENU);
        }else if (id == 2){
            dialog_hit_index = 0;
            dialog_hit_type=23;
        }
    }



    /**
     * _fgtH is the height of the bag or shop scrollbar thumb and _gdtY its offset; both move in 4
     * px steps per row.
     */
    public static int _fgtH = 0;
    public static int _gdtY = 0;
    public static int _ImageIndexTemp = 0;
    /**
     * Menu page to return to when a system sub-page closes.
     */
    public static int _uiOldState = 0;
    /**
     * Bit flags for deferred actions: bit 0 means fire or the left soft key was pressed and the
     * page acts on it during its next draw, and bit 1 is the second step on the menu shop page.
     */
    public static int focus = 0;
    public static final int UI_ONE_OK = 1;
    public static final int UI_TWO_OK = 2;

    /**
     * Options for weapons: 0 infusion and 1 socket (each opens dialog 4 if the weapon allows it),
     * 2 description, 3 equip, 4 ask to discard.
     */
    public static void boxWuQi(int flag) {
        if (flag == 0) {
            // 灌注
            if (CArm.armGuangZhu(_uiId)) {
                boxGuanXiangType = 0;
                dialog_hit_index = 0;
                dialog_hit_type = 4;
            } else {
                setRectHit("此物品无法灌注", 1);
                setGameState(GS_GAMEMENU);
            }
        } else if (flag == 1) {
            // 镶嵌
            if (CArm.armXiangQian(_uiId)) {
                boxGuanXiangType = 1;
                dialog_hit_index = 0;
                dialog_hit_type = 4;
            } else {
                setRectHit("此物品无法镶嵌", 1);
                setGameState(GS_GAMEMENU);
            }
        } else if (flag == 2) {
            paintGameMenuIndex = 31;
            setGameState(GS_GAMEMENU);
        } else if (flag == 3) {
            // 装备
            CArm.addArmHero(_uiId);
            setRectHit("装备成功", 1);
            setGameState(GS_GAMEMENU);
        } else if (flag == 4) {
            dialog_hit_index = 0;
            dialog_hit_type = 23;
        }
    }

    /**
     * Discards the bag item in slot _uiId when option 0 is confirmed.
     */
    public static void boxWuQiDie(int flag) {
        if (flag == 0) {
            CArm.decArm(_uiId);
        }
        setGameState(GS_GAMEMENU);
    }

    /**
     * Options for an equipped item: 0 asks to unequip through dialog 23, and 1 shows the
     * description.
     */
    public static void boxWuQiOk(int flag) {
        if (flag == 0) {
            dialog_hit_index = 0;
            dialog_hit_type = 23;
        } else if (flag == 1) {
            paintGameMenuIndex = 31;
            setGameState(GS_GAMEMENU);
        }
    }

    /**
     * Unequipping needs a free bag slot; otherwise a bag-full message is shown and nothing
     * changes.
     */
    public static void boxWuQitOkXie(int flag) {
        if (flag == 0) {
            // 卸下装备前检查背包空位
            if (CArm.getArmIsGrid()) {
                CArm.xieArmGoods(_uiId);
            } else {
                setRectHit("背包已满 无法卸下", 1);
            }
        }
        setGameState(GS_GAMEMENU);
    }
    /**
     * _nrsH is the visible height of the help text, s_txtTemp_h its full height and s_scrollHeight
     * the thumb height.
     */
    public static int _nrsH;
    public static int s_txtTemp_h;
    public static int s_scrollHeight;

    /**
     * Loads the about and help texts once at start-up.
     */
    public static void newTxt() {
        TXT_ABOUT = loadabout("/about_utf8.txt");
        TXT_HELP = loadabout("/help_utf8.txt");
    }

    /**
     * Reads a resource made of a two-byte big-endian length followed by that many UTF-8 bytes.
     * Example: the bytes 0x01 0x2C give a length of 300. The loop accepts short reads and stops at
     * end of stream, decoding only the bytes received. The result is null when the resource is
     * missing, the length is 0 or reading fails.
     */
    public static String loadabout(String fi) {
        String _help = null;
        byte[] data = null;
        byte[] _Len = new byte[2];
        int len = 0;

        try {
            // "0".getClass() is String.class, used only to reach getResourceAsStream with an
            // absolute path.
            InputStream in = "0".getClass().getResourceAsStream(fi);
            if (in != null) {
                in.read(_Len, 0, _Len.length);
                len = ((_Len[0] & 0xff) << 8) | (_Len[1] & 0xff);
                if (len > 0) {
                    data = new byte[len];
                    int got = 0;
                    while (got < len) {
                        int r = in.read(data, got, len - got);
                        if (r < 0) break;
                        got += r;
                    }
                    _help = new String(data, 0, got, "UTF-8");
                }
                in.close();
            }
        } catch (Exception e) {
            System.out.println("Load help file is error~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
        return _help;
    }

    /**
     * loadingIndex picks the hint in TXT_LOADHIT, and s_loadHit holds it wrapped for the loading
     * screen.
     */
    static int loadingIndex;
    static String[] s_loadHit = null;

    /**
     * Starts a session after the main-menu splash. It frees the main menu animation, loads the
     * shared scripts, runs var.s to completion so the variables exist, and starts the play clock.
     * For a new game only, it then runs start.s. It then enters GS_LOADSTART with the music
     * stopped and a random hint.
     */
    static void startGame() {
        if (gameMain != null) {
            gameMain.freeImage();
            gameMain = null;
        }

        System.gc();
        s_player.loadCoScriptName();
        s_player.loadCoScriptData();
        // runScriptAll executes the whole list within this call instead of one command per frame.
        CPlayer.loadCommandList(0, "var.s");
        runScriptAll();
        initRecordTime();
        // 新游戏
        if (readRecordIndex < 0) {
            CPlayer.loadCommandList(0, "start.s");
            runScriptAll();
        }

        setGameState(GS_LOADSTART);
        stopSound();

        isPlayBg = true;

        // Math.abs of a random int modulo the number of hints gives index 0 or 1.
        loadingIndex = Math.abs(CPlayer.rand.nextInt()) % CGame.TXT_LOADHIT.length;
        s_loadHit = getStrings(CGame.TXT_LOADHIT[CGame.loadingIndex], 210);
    }

    /**
     * Bit flags selecting how paintCalRecord formats its number.
     */
    static int RECORD_NUM = 1;
    static int RECORD_TIME = 2;
    /**
     * Divisors that split milliseconds into hours, minutes and seconds.
     */
    static final int TIME_HOURS = 60 * 60 * 1000;
    static final int TIME_MINS = 60 * 1000;
    static final int TIME_SECS = 1000;
    static final int[] TIME_INDEX = {TIME_HOURS, TIME_MINS, TIME_SECS};
    static int _time = 0;
    static int _n;
    static String _s;
    static int _offx;
    static int _offy;
    static char ch;
    static int len;
    static int _nx;
    static int _ny;
    static int _nid;

    /**
     * Draws digits and colons from the record font, continuing at _nx so that calls chain. Each
     * digit gets 1 px of space before it, and a colon (glyph 10) gets 3 px before and 2 px after.
     */
    static void paintRecordNum(String s) {
        int i = 0;

        len = s.length();
        for (i = 0; i < len; i++) {
            if ((ch = s.charAt(i)) == ':') {
                _nid = 10;
                _nx += 3;
            } else {
                _nid = ch - '0';
                _nx++;
            }
            // Four ints per glyph in record_loc row 0, so glyph 10 uses entries 40 to 43.
            s_g.setClip(_nx, _ny, record_loc[0][(_nid << 2) + 2], record_loc[0][(_nid << 2) + 3]);
            s_g.drawImage(img_record, _nx - record_loc[0][(_nid << 2)], _ny - record_loc[0][(_nid << 2) + 1], Graphics.LEFT | Graphics.TOP);
            _nx += record_loc[0][(_nid << 2) + 2];

            if (_nid == 10) {
                _nx += 2;
            }
        }
    }

    /**
     * With RECORD_NUM the number is drawn as digits. With RECORD_TIME it is read as milliseconds
     * and drawn as HH:MM:SS after wrapping at 60 hours. Example: 3,725,000 ms gives 1 hour
     * ("01:"), 2 minutes ("02:") and 5 seconds ("05").
     */
    static void paintCalRecord(int type, int dx, int dy, int num) {
        String s = null;
        _nx = dx;
        _ny = dy;

        s = String.valueOf(num);
        len = s.length();
        int i = 0;
        if ((type & RECORD_NUM) != 0) {
            if (len > 0) {
                _nx = dx;
                _ny = dy;
                paintRecordNum(s);
            }
        } else if ((type & RECORD_TIME) != 0) {
            if (len > 0) {
                _time = Integer.valueOf(s).intValue();
                // 超过60小时按60小时取余
                _time %= (60 * 60 * 60 * 1000);

                // A zero field still prints "00:" or "00", so the width does not change; values of
                // 10 or more are printed without padding.
                for (i = 0; i < 3; i++) {
                    _n = _time / TIME_INDEX[i];
                    if (_n > 0) {
                        if (_n >= 10) {
                            _s = String.valueOf(_n);
                        } else {
                            _s = new StringBuffer().append("0").append(String.valueOf(_n)).toString();
                        }
                        if (i < 2) {
                            _s = new StringBuffer().append(_s).append(":").toString();
                        }
                        paintRecordNum(_s);
                        _time %= TIME_INDEX[i];
                    } else if (i == 2) {
                        paintRecordNum("00");
                    } else {
                        paintRecordNum("00:");
                    }
                }
            }
        }
    }

    public static boolean drawOnce = true;
    public static int[] fSprite = new int[4];
    public static int[] eSprite = new int[4];
    /**
     * Hero position, direction and action saved when a menu opens; setHeroMapNormal puts them
     * back.
     */
    static int _oldMapX;
    static int _oldMapY;
    static int _oldDir;
    static int _oldActionId;

    /**
     * Ignored once all six slots are used. Otherwise it appends and mirrors the count into "zhic",
     * which script_setVar only updates if that variable was declared.
     */
    static void addZMission(int zId, String mt, String ms) {
        if (zMissionCount < Z_MISSION_MAX) {
            zMissinId[zMissionCount] = zId;
            zMission[zMissionCount][0] = mt;
            zMission[zMissionCount][1] = ms;
            zMissionCount++;
            script_setVar("zhic", zMissionCount);
        }
    }

    /**
     * Removes the first sub-mission with this id and shifts the later ones down. Example: ids [4,
     * 7, 9], removing 7, give [4, 9] with a count of 2. The kill slot at index i + 1 is stopped,
     * because command 88 starts kill slots at zMissionCount, which is i + 1 after mission i was
     * added.
     */
    public static void removeZMission(int zId) {
        int i = 0;
        int j = 0;
        i = 0;
        while (i < zMissionCount) {
            if (zId != zMissinId[i]) {
                i++;
                continue;
            }
            startKillMission[i + 1] = false;
            // 后面的任务依次前移
            for (j = i; j < zMissionCount - 1; j++) {
                // Kill slots are not shifted with the missions.
                zMissinId[j] = zMissinId[j + 1];
                zMission[j][0] = zMission[j + 1][0];
                zMission[j][1] = zMission[j + 1][1];
            }
            zMissinId[j] = 0;
            zMission[j][0] = null;
            zMission[j][1] = null;
            zMissionCount--;
            script_setVar("zhic", zMissionCount);
            break;
        }
    }

    /**
     * Clears the main mission title and text.
     */
    public static void removeMMisson() {
        mMission[0] = mMission[1] = null;
    }

    /**
     * Opens the in-game menu: the hero is set to stand facing its direction, its position is saved
     * and zeroed, and the menu, map and music page assets are loaded before the first menu page.
     */
    static void gotoGameMenu() {
        CPlayer.s_hero.setAction(CActor.ROLE_DOWN + CPlayer.s_hero.m_currDir, true);
        // 存储主角数据
        saveHeroData();

        gamemenuui = new CAnimation(loadAnimationData("/ani/ui_zuojian.bin"));
        worldMap = new CAnimation(loadAnimationData("/ani/map.bin"));

        // 音乐图片加载
        gamemnu_musicImg = loadImage("/dzxg.png");
        gamemenu_musichit = loadImageModule("/ui/king_ui_dzxg.bin", 0);

        select_ani.loadImage();

        setGameState(GS_GAMEME_PROLOGUE);
    }

    /**
     * Must be paired with setHeroMapNormal on every way out of the menus, or the hero stays at
     * 0,0.
     */
    public static void saveHeroData() {
        _oldMapX = CPlayer.s_hero.m_posX;
        _oldMapY = CPlayer.s_hero.m_posY;
        _oldDir = CPlayer.s_hero.m_currDir;
        _oldActionId = CPlayer.s_hero.m_anim.m_currActionID;

        setHeroMapZero();
    }

    /**
     * Puts the hero at 0,0 facing down while the menus are open; gameShuaPing restores the real
     * position only for the duration of a redraw.
     */
    public static void setHeroMapZero() {
        CPlayer.s_hero.m_posX = 0;
        CPlayer.s_hero.m_posY = 0;
        CPlayer.s_hero.m_currDir = 0;
        CPlayer.s_hero.m_anim.m_currActionID = CActor.ROLE_DOWN;
        CPlayer.s_hero.setAction(CActor.ROLE_DOWN, true);
    }

    /**
     * Puts back the position, direction and action saved by saveHeroData.
     */
    public static void setHeroMapNormal() {
        CPlayer.s_hero.m_posX = _oldMapX;
        CPlayer.s_hero.m_posY = _oldMapY;
        CPlayer.s_hero.m_currDir = _oldDir;
        CPlayer.s_hero.m_anim.m_currActionID = _oldActionId;
        CPlayer.s_hero.setAction(CPlayer.s_hero.m_anim.m_currActionID, true);
    }
    /**
     * _index is the intro page, _drawStrX the marquee offset of a mission title, and drawStrY with
     * drawStrTime the scroll offset and its start delay for description boxes.
     */
    public static int _index = 0;
    public static int _drawStrX = 0;
    public static int drawStrY = 0;
    public static int drawStrTime = 0;
    public static int _jsq = 0;

    /**
     * Set when a splash starts that should lead into a game; once splashStart turns false, the
     * screen starts or loads it.
     */
    static boolean is_run_splash = false;

    /**
     * Main menu. Left and right cycle frames 0 to 6 with wrap-around. Confirming picks new game
     * (0), load (1), sound (2), help (3), about (4), channel (5) or exit (6).
     */
    public static void paintMain() {

        if (gameMain == null) {
            return;
        }
        s_g.setColor(0x0);
        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);


        gameMain.setFrame(mainMenuIndex, false);
        gameMain.getFrameCol(_xywh);
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];

        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;

        gameMain.draw(_dx, _dy);

        // The splash is drawn on top so the new-game fade covers the menu.
        paintSplash();

        if (haveKeyPressed(GK_LEFT)) {
            mainMenuIndex--;
            if (mainMenuIndex < 0) {
                mainMenuIndex = 6;
            }
        } else if (haveKeyPressed(GK_RIGHT)) {
            mainMenuIndex++;
            if (mainMenuIndex > 6) {
                mainMenuIndex = 0;
            }
        } else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
            switch (mainMenuIndex) {
                case 0:
                    // 游戏初始化
                    setSplash(1);
                    // Keys stay locked during the fade; startGame runs only once it has fully
                    // covered the screen.
                    isKeyLock = true;
                    is_run_splash = true;
                    oneInit = true;

                    break;
                case 1:
                    setGameState(GS_LOAD_MENU);
                    break;
                case 2:
                    // 音效设置
                    gamemenu_oldxtyjIndex = gameMenuYinYueIndex;
                    img_soundhit = loadImage("/dzxg.png");
                    soundhit_loc = loadImageModule("/ui/king_ui_dzxg.bin", 0);
                    sound = new CAnimation(loadAnimationData("/ani/ui_yinyue.bin"));
                    setGameState(GS_SOUNDHIT);
                    break;
                case 3:
                    // 游戏操作
                    _nrsStr = CGame.getStrings(CGame.TXT_HELP, 205);
                    // Scrolling is needed when the text is taller than the visible area. The thumb
                    // height is visible squared over total; example: 296 visible and 592 total
                    // give 148.
                    s_txtTemp_h = _nrsStr.length * SF_HEIGHT;
                    _nrsH = 320 - sf.getHeight() - 10;
                    if (s_txtTemp_h > _nrsH) {
                        s_scrollHeight = (_nrsH * _nrsH / s_txtTemp_h);
                    }
                    setGameState(GS_HELP);
                    break;
                case 4:
                    // 关于游戏
                    _nrsStr = CGame.getStrings(CGame.TXT_ABOUT, 205);
                    s_txtTemp_h = _nrsStr.length * SF_HEIGHT;
                    _nrsH = 320 - sf.getHeight() - 10;
                    if (s_txtTemp_h > _nrsH) {
                        s_scrollHeight = (_nrsH * _nrsH / s_txtTemp_h);
                    }
                    setGameState(GS_ABOUT);
                    break;
                case 5:
                    setGameState(GS_MARESURETOHTTP);
                    break;
                case 6:
                    setGameState(GS_MARESURETOEXIT);
                    break;
            }
        }

        // Runs on the frame the grow splash finishes covering the screen.
        if (is_run_splash && !splashStart) {
            startGame();
            isKeyLock = false;
            is_run_splash = false;
        }
    }

    /**
     * Load menu: the three slot labels sit in sprites 17 to 19, and the selected slot is red. A
     * filled slot shows its map name and play time; an empty slot shows its label lower down. Up
     * and down cycle frames 7 to 9.
     */
    public static void paintLoadMain() {
        if (gameMain == null) {
            return;
        }

        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        s_g.setColor(0x0);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        drawRimString("确认", 2, 320 - sf.getHeight() - 2, 0xFFFFFF, 0x664632);
        drawRimString("返回", 240 - sf.stringWidth("返回") - 2, 320 - sf.getHeight() - 2, 0xFFFFFF, 0x664632);

        gameMain.setFrame(mainLoadMenuIndex, true);
        gameMain.getFrameCol(_xywh);
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];

        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;

        gameMain.draw(_dx, _dy);

        int colorTemp = 0;
        for (int i = 0; i < RECORDMAX; i++) {
            gameMain.getFrameSprite(sprite, 17 + i);
            if ((mainLoadMenuIndex - 7) == i) {
                colorTemp = 0xFF0000;
            } else {
                colorTemp = 0xFFFFFF;
            }
            s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // The time string is centred by assuming it is 70 px wide.
            if (isHaveRecord[i]) {
                // 关卡名称
                drawRimString(recordMap[i], _dx + sprite[0] + ((sprite[2] - sf.stringWidth(recordMap[i])) >> 1), _dy + sprite[1] + 2, colorTemp, 0x664632);
                // 过关时间
                paintCalRecord(RECORD_TIME, _dx + sprite[0] + ((sprite[2] - 70) >> 1), _dy + sprite[1] + SF_HEIGHT + 2, timeTotal[i]);
            } else {
                // 关卡名称
                drawRimString(recordMap[i], _dx + sprite[0] + ((sprite[2] - sf.stringWidth(recordMap[i])) >> 1), _dy + sprite[1] + 15, colorTemp, 0x664632);
            }
        }

        paintSplash();

        if (haveKeyPressed(GK_UP)) {
            mainLoadMenuIndex--;
            if (mainLoadMenuIndex < 7) {
                mainLoadMenuIndex = 9;
            }
        } else if (haveKeyPressed(GK_DOWN)) {
            mainLoadMenuIndex++;
            if (mainLoadMenuIndex > 9) {
                mainLoadMenuIndex = 7;
            }
        } else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
            // 判断是否有记录，有记录开始读取记录，没有，不做处理
            if (isHaveRecord[mainLoadMenuIndex - 7]) {
                // 游戏读取
                setSplash(1);
                // Only a filled slot loads. Its header sets curScene and curMap, readRecordIndex
                // stops startGame from running start.s, and the game starts when the fade
                // completes.
                isKeyLock = true;
                is_run_splash = true;
                oneInit = false;
                readRecordIndex = mainLoadMenuIndex - 7;
                saveTimeRecord(false, readRecordIndex);
            }
        } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
            // 返回
            mainLoadMenuIndex = 7;
            setGameState(GS_MAIN);
        }

        if (is_run_splash && !splashStart) {
            startGame();
            isKeyLock = false;
            is_run_splash = false;
        }
    }

    /**
     * True while a splash is still growing or shrinking. It turns false when a grow completes the
     * cover or a shrink clears it.
     */
    static boolean splashStart = false;

    public static String[] _nrsStr = null;

    /**
     * Main play frame, in this order: update (effects only on the frame the left soft key is
     * pressed), camera, world layers, the time-limit counter, UI, the timer number, toast and
     * splash. The left soft key then opens the menu after the frame is drawn.
     */
    public static void paintGameRunning() {
        if (haveKeyPressed(GK_LEFT_SOFT_KEY)) {
            CPlayer.updateNormalEffectStopRefresh();
        } else {
            CPlayer.updateNormalAI();
        }
        CPlayer.updateCamera(false);
        CPlayer.runVibrate();
        CPlayer.fastDraw();

        CPlayer.displayNormal();
        if (CPlayer.s_mapBuf.length > 2) {
            CPlayer.drawLayer(1);
        }

        // 时间
        runWinTimer();

        CPlayer.keepUiNotVibrate();
        CPlayer.displayNormalUI();
        // 绘制时间
        drawWinTimer();

        drawRectHit();
        paintSplash();

        if (haveKeyPressed(GK_LEFT_SOFT_KEY)) {
            gotoGameMenu();
        }
    }

    /**
     * Redraws the world behind a menu: the real hero position is put back only for the drawing,
     * then zeroed again.
     */
    public static void gameShuaPing() {
        // 临时恢复主角位置重绘地图背景
        setHeroMapNormal();
        CPlayer.fastDraw();
        CPlayer.displayNormal();
        CPlayer.displayNormalUI();
        setHeroMapZero();
    }

    /**
     * Draws the menu frame for paintGameMenuIndex, then the page that owns it: 8 attributes; 9,
     * 28, 29 and 31 bag; 10 and 30 skills; 11 and 24 missions; 12 credits; 13 to 17 and 21 to 23
     * system; 18 world map; 19 and 20 shop.
     */
    public static void paintGameMenu() {
        if (gamemenuui == null) {
            return;
        }
        if (isShuaPing) {
            gameShuaPing();
            isShuaPing = false;
        }
        gamemenuui.setFrame(paintGameMenuIndex, false);
        gamemenuui.getFrameCol(_xywh);
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];

        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;

        gamemenuui.draw(_dx, _dy);

        // 按界面帧号绘制对应子界面
        if (paintGameMenuIndex == 8) {
            drawHeroState();
        } else if (paintGameMenuIndex == 9 || paintGameMenuIndex == 31 || paintGameMenuIndex == 29
                || paintGameMenuIndex == 28) {
            drawHeroBag();
        } else if (paintGameMenuIndex == 10 || paintGameMenuIndex == 30) {
            drawHeroSkill();
        } else if (paintGameMenuIndex == 11 || paintGameMenuIndex == 24) {
            drawHeroMission();
        } else if (paintGameMenuIndex == 12) {
            drawHeroCredit();
        } else if ((paintGameMenuIndex > 12 && paintGameMenuIndex < 18)
                || (paintGameMenuIndex > 20 && paintGameMenuIndex < 24)) {
            drawHeroSystem();
        } else if (paintGameMenuIndex == 18) {
            drawHeroMap();
        } else if (paintGameMenuIndex == 19 || paintGameMenuIndex == 20) {
            drawHeroShop();
        }
    }

    /**
     * Displayed map names, paired by index with _worldMapName; each index is also the map's sprite
     * in worldMap frame 0.
     */
    public static final String[] worldMapName = {"赤煌殿",
        "试炼兵营",
        "宁芳镇",
        "宁芳镇外",
        "青冈山",
        "青玄迷宫",
        "青冈山峦",
        "黄秋岭",
        "褒国",
        "褒国皇宫",
        "镐京",
        "镐京内城",
        "镐京皇宫",
        "神霸营",
        "潼关",
        "漠虎营",
        "未央湖泊",
        "大荒山",
        "无涯洞",
        "桦青洞",
        "地渊城",
        "焚国废墟"};
    /**
     * Map keys; getSceneMapIndex matches curMap against "king_map_" followed by a key.
     */
    public static final String[] _worldMapName = {"chihuangdian",
        "shilianbingying1",
        "ningfangzhen",
        "youjushanguwai",
        "qingganshan",
        "qingganshan2",
        "qingganshan1",
        "huangqiuling",
        "baoguo",
        "baoguohuanggong",
        "gaojing1",
        "gaojing",
        "gaojing_huanggong",
        "shenbaying",
        "tongguan",
        "mohuying",
        "weiyanghupo",
        "dahuangshan",
        "yewuying",
        "huaqingpo",
        "diyuancheng",
        "fanguofeixu"};

    /**
     * Item ids offered on menu shop pages 19 and 20, twelve each, one for each of the page's
     * twelve slots.
     */
    static final int[] SDIDZB = {2, 3, 5, 6, 8, 9, 11, 12, 14, 15, 17, 18};
    static final int[] SDIDCL = {20, 21, 22, 25, 26, 27, 28, 29, 30, 31, 32, 33};
    static int si;
    static int ei;

    /**
     * Draws text at its top-left corner in fcolor and leaves that colour set on s_g.
     */
    static void drawRimString(String str, int x, int y, int fcolor, int rimColor) {
        s_g.setColor(fcolor);
        s_g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
    }


    /**
     * Pause screen. The right soft key resumes the previous state while boolPause is still true,
     * so setGameState starts no music. The flag is then cleared, the world is redrawn, and the
     * sound that was looping before the pause plays again.
     */
    public void paintGamePause() {
        s_g.setColor(0);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        drawRimString("游戏系统暂停中", (240 - sf.stringWidth("游戏系统暂停中")) >> 1,
                (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);

        drawRimString("返回", 240 - sf.stringWidth("返回") - 2,
                320 - sf.getHeight() - 2, 0xffffff, 0x664632);
        if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
            setGameState(s_lastState);
            boolPause = false;
            isShuaPing = true;
            // An auto-key script keeps keys locked, and the pause screen needs them unlocked, so
            // the lock is restored on resume.
            if (isScriptAutoKey) {
                isKeyLock = true;
            }
            if (m_preSoundId >= 0) {
                playSound(m_preSoundId);
            }
        }
    }
    /**
     * Size of the world map image and its current scroll offset, both clamped in drawHeroMap.
     */
    public static int _worldMapW;
    public static int _worldMapH;
    public static int worldDx;
    public static int worldDy;

    /**
     * First page of the in-game menu. Eight entries sit in two columns: left and right step by one
     * with wrap-around, and up and down step by two. Example: from entry 1 up gives 6, and from
     * entry 6 down gives 1.
     */
    public void paintGameMenuPrologue() {
        if (isShuaPing) {
            gameShuaPing();
            isShuaPing = false;
        }
        gamemenuui.setFrame(paintGameMenuPrologueIndex, false);
        gamemenuui.getFrameCol(_xywh);
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];
        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;
        gamemenuui.draw(_dx, _dy);
        if (haveKeyPressed(GK_UP)) {
            paintGameMenuPrologueIndex -= 2;
            if (paintGameMenuPrologueIndex == -2) {
                paintGameMenuPrologueIndex = 7;
            } else if (paintGameMenuPrologueIndex == -1) {
                paintGameMenuPrologueIndex = 6;
            }
        } else if (haveKeyPressed(GK_DOWN)) {
            paintGameMenuPrologueIndex += 2;
            if (paintGameMenuPrologueIndex == 9) {
                paintGameMenuPrologueIndex = 0;
            } else if (paintGameMenuPrologueIndex == 8) {
                paintGameMenuPrologueIndex = 1;
            }
        } else if (haveKeyPressed(GK_LEFT)) {
            if (--paintGameMenuPrologueIndex < 0) {
                paintGameMenuPrologueIndex = 7;
            }
        } else if (haveKeyPressed(GK_RIGHT)) {
            if (++paintGameMenuPrologueIndex > 7) {
                paintGameMenuPrologueIndex = 0;
            }
        } else if (haveKeyPressed(GK_LEFT_SOFT_KEY | GK_ATTACK)) {
            // Entries 0 to 5 open pages 8 to 13, and entries 6 and 7 open pages 18 and 19. Opening
            // the attribute page snapshots the attributes, and opening entry 5 saves the sound
            // option.
            if (paintGameMenuPrologueIndex < 6) {
                paintGameMenuIndex = paintGameMenuPrologueIndex + 8;
                if (paintGameMenuPrologueIndex == 0) {
                    ztsave();
                } else if (paintGameMenuPrologueIndex == 5) {
                    gamemenu_oldxtyjIndex = gameMenuYinYueIndex;
                }
            } else {
                paintGameMenuIndex = paintGameMenuPrologueIndex + 12;
                // The world map is scrolled so that the current map's centre lands at 70,55 in the
                // viewport when it lies beyond that point. Example: a centre at x 200 gives
                // worldDx -130.
                if (paintGameMenuPrologueIndex == 6) {
                    worldMap.setFrame(0, false);
                    worldMap.getFrameSprite(sprite, curMapId);
                    _dx = sprite[0]
                            + (sprite[2] >> 1);
                    _dy = sprite[1]
                            + (sprite[3] >> 1);
                    worldDy = worldDx = 0;
                    if (_dx > 70) {
                        worldDx = 70 - _dx;
                    }
                    if (_dy > 55) {
                        worldDy = 55 - _dy;
                    }
                    _worldMapW = 870;
                    _worldMapH = 790;
                }
            }
            delUiData();
            setGameState(GS_GAMEMENU);
        } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
            // Leaving the menu frees its assets and returns the hero to its saved position before
            // play resumes.
            paintGameMenuPrologueIndex = paintGameMenuIndex = 0;
            gamemenuui.freeImage();
            gamemenuui = null;
            worldMap.freeImage();
            worldMap = null;
            gamemnu_musicImg = null;
            gamemenu_musichit = null;
            System.gc();
            delUiData();
            setHeroMapNormal();
            setGameState(GS_RUNNING);
        }
    }

    /**
     * Releases the fight fonts by handle and drops the skill images and tables.
     */
    public static void freeGameRes() {
        int len = 0;
        if (img_fight != null) {
            len = img_fight.length;
            for (int i = 0; i < len; i++) {
                CPlayer.freeCacheImage(img_fight[i]);
            }
        }
        num_fight = null;
        img_skill = null;
        img_skill_mask = null;
        num_skill_mask = null;
        skill_location = null;
    }

    /**
     * Staged teardown while GS_LOADMAIN shows its progress bar. The step depends on how many
     * frames ago the state was entered; at frame 23 the bar is full and the main menu opens.
     */
    public static void loadToMain() {
        switch (s_tickGame) {
            case 1:
                paintGameMenuPrologueIndex = paintGameMenuIndex = 0;
                break;
            case 2:
                freeGameRes();
                break;
            case 3:
                freeRectAni();
                break;
            case 5:
                s_player.freeLevelRes();
                break;
            case 9:
                s_player.freePlayfieldRes();
                break;
            case 11:
                saveTimeRecord(false, 0);
                break;
            case 15:
                gameMain = new CAnimation(loadAnimationData("/ani/king_ui_shouping.bin"));
                break;
            case 23:
                System.gc();
                mainMenuIndex = 0;
                is_run_splash = false;
                setGameState(GS_MAIN);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a string in digit font imgId. '/' is glyph 10, '%' glyph 11, '+' and '-' share glyph
     * 12, and any other character is read as a digit. With way 1 drawing starts at x and moves
     * right; with way -1 the string is drawn backwards so that it ends at x. Example: "12" with 6
     * px glyphs at x 100 draws '2' at 94 and '1' at 88.
     */
    static void drawMenuNumber(String s, int x, int y, int way, int imgId) {
        len = s.length();
        _nx = x;
        _ny = y;
        if (way == 1) {
            si = 0;
            ei = len;
        } else if (way == -1) {
            si = len - 1;
            ei = -1;
        }
        while (si != ei) {
            ch = s.charAt(si);
            if (ch == '/') {
                _nid = 10;
            } else if (ch == '%') {
                _nid = 11;
            } else if (ch == '+' || ch == '-') {
                _nid = 12;
            } else {
                _nid = ch - '0';
            }
            if (way == -1) {
                _nx += way * num_location[imgId][0][(_nid << 2) + 2];
            }
            s_g.setClip(_nx,
                    _ny,
                    num_location[imgId][0][(_nid << 2) + 2],
                    num_location[imgId][0][(_nid << 2) + 3]);
            s_g.drawImage(img_num[imgId],
                    _nx - num_location[imgId][0][(_nid << 2)],
                    _ny - num_location[imgId][0][(_nid << 2) + 1],
                    Graphics.TOP | Graphics.LEFT);
            if (way == 1) {
                _nx += way * num_location[imgId][0][(_nid << 2) + 2];
            }
            si += way;
        }
    }
    /**
     * True while paint runs; run keeps yielding until it is false.
     */
    boolean isPaint = true;

    /**
     * Scratch actor for script commands; ActorAction leaves it set so that GS_MOVECAMERA can watch
     * the action end.
     */
    static CActor actor = null;
    static int overActionId = 0;
    static boolean isActionWait = false;
    static boolean isScriptKeyStart = false;
    /**
     * Held keys copied when a script waits for a key, compared with scriptKey by checkScriptKey.
     */
    static int _s_pressedKey = 0;

    //////paint
    public void paint(Graphics g) {
        // Each frame runs one script command, feeds the auto-key step except while paused, turns
        // key events into edges, draws the current state and counts the frame. Auto keys are
        // injected before updateKey, so they count as presses in the same frame.
        isPaint = true;
        s_g = g;
        s_g.setFont(sf);
        runScript();
        if (CGame.s_gameState != GS_PAUSE) {
            runScriptKey();
        }

        updateKey();
        switch (s_gameState) {
            case GS_SOUNDHIT:
                paintSoundHit();
                break;
            case GS_MAIN:
                paintMain();
                break;
            case GS_LOAD_MENU:
                paintLoadMain();
                break;
            case GS_HELP:
            case GS_ABOUT:
                paintAboutHelp();
                break;
            case GS_DIALOG_HIT:
                paintGameDialogHit();
                break;
            case GS_GAMEMENU:
                paintGameMenu();
                break;
            case GS_GAMEME_PROLOGUE:
                paintGameMenuPrologue();
                break;
            case GS_SHOP:
                paintShopMenu(shopType);
                break;
            case GS_RUNNING:
                // Scene music starts once, on the first running frame after a load.
                if (isPlayBg) {
                    playSound(3);
                    isPlayBg = false;
                }
                paintGameRunning();
                calcRecordTime();
                break;
            // Scripted camera mode: actors move as scripted, AI runs only when no dialog is open
            // and no splash is running, and the play clock keeps counting.
            case GS_MOVECAMERA:
                if (isPlayBg) {
                    playSound(3);
                    isPlayBg = false;
                }
                s_player.actorMove();
                if (!s_player.isDiaDraw && !splashStart) {
                    s_player.updateNormalAI();
                }
                s_player.updateCamera(false);
                s_player.fastDraw();
                s_player.displayNormal();
                // When the action started by script command 63 has finished, the actor switches to
                // the follow-up action and the script resumes.
                if (isActionWait && actor.m_anim.IsLastActionOver(actor.m_anim.m_currActionID, actor.m_anim.m_currActionID)) {
                    actor.setAction(overActionId, true);
                    setScriptState(3);
                    isActionWait = false;
                }
                if (s_player.s_mapBuf.length > 2) {
                    s_player.drawLayer(1);
                }
                s_player.displayNormalUI();
                s_player.displayDialog();
                paintSplash();
                calcRecordTime();
                // Only during auto-key scripts can the left soft key open the menu from this
                // state.
                if (isScriptAutoKey && haveKeyPressed(GK_LEFT_SOFT_KEY)) {
                    gotoGameMenu();
                }
                break;
            case GS_LOADSTART:
                drawLoad();
                s_player.loadStartLevel();
                break;
            case GS_LOADLEVEL:
                drawLoad();
                s_player.loadNextLevel();
                break;
            case GS_LOADMAIN:
                drawLoad();
                loadToMain();
                break;
            case GS_RECT_HIT:
                drawRectHit();
                break;
            case GS_GAMEOVER:
                paintGameOver(2);
                break;
            case GS_WIN:
                paintGameOver(1);
                break;
            case GS_CG:
                drawCg();
                break;
            case GS_PAUSE:
                paintGamePause();
                break;
            case GS_MARESURETOHTTP:
                paintMakeSureToHttp();
                break;
            case GS_MARESURETOEXIT:
                paintMakeSureToExit();
                break;
            case GS_MARESURETOGAMETHHP:
                paintMakeSureToGameHttp();
                break;
            case GS_MAINLOAD:
                paintMainLoad();
                break;
            default:
                break;
        }
        s_tickGame++;
        isPaint = false;
    }

    /**
     * Every state change zeroes the frame counter and remembers the state being left. Entering the
     * main menu or the intro starts track 0 unless the game is paused.
     */
    public static void setGameState(int nextState) {
        s_tickGame = 0;
        s_lastState = s_gameState;
        s_gameState = nextState;
        if (!boolPause) {
            switch (s_gameState) {
                case GS_MAIN:
                case GS_CG:
                    playSound(0);
                    break;
                default:
                    break;
            }
        }
    }

    public static long currentTime = 0;

    /**
     * Frame loop. While paused it only yields. Otherwise repaint followed by serviceRepaints runs
     * paint, garbage is collected every 32 frames, and the thread yields until UNIT_TIMER ms have
     * passed since the frame began and paint has finished.
     */
    public void run() {
        while (s_gameState != GS_GAMEEXIT) {
            if (s_pauseRun) {
                Thread.yield();
                continue;
            }
            currentTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            if ((s_tickGame & 31) == 0) {
                System.gc();

            }
            while ((currentTime + UNIT_TIMER) > System.currentTimeMillis() || isPaint) {
                Thread.yield();
            }
        }
        // Reached only after GS_GAMEEXIT is set.
        WuLin.s_inst.destroyApp(true);
    }
    static String s_loading = null;

    /**
     * Loading screen with a bar that fills over 23 frames. Example: at frame 10 the bar is 240 *
     * 10 / 23 = 104 px wide. The bar is drawn as a full-width rectangle clipped to that width.
     */
    public void drawLoad() {

        int dt = 0;

        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        s_g.setColor(0);
        s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawRimString("数据加载中 请稍候", (240 - sf.stringWidth("数据加载中 请稍候")) >> 1,
                (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);
        s_g.setColor(0xffffff);
        // 进度条宽度随 s_tickGame 增长，23 帧后填满
        dt = (240 * (s_tickGame > 23 ? 23 : s_tickGame) / 23);
        s_g.setClip(0, 300, dt, 10);
        s_g.fillRect(0, 300, 240, 10);
        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    //////////input
    public final static int GK_LEFT = 1;
    /**
     * Key bits; masks combine them to test several keys at once. For example 4352 is fire plus the
     * left soft key, and 8207 is the right soft key plus the four directions.
     */
    public final static int GK_RIGHT = 2;

    public final static int GK_UP = 4;
    public final static int GK_DOWN = 8;
    public final static int GK_0 = 16;
    public final static int GK_STAR = 32;
    public final static int GK_POUND = 64;
    public final static int GK_1 = 128;

    public final static int GK_ATTACK = 256;
    public final static int GK_7 = 512;
    public final static int GK_9 = 1024;
    public final static int GK_3 = 2048;

    public final static int GK_LEFT_SOFT_KEY = 4096;
    public final static int GK_RIGHT_SOFT_KEY = 8192;
    /**
     * Key lock and state saved when a script key command takes over, and restored when it ends.
     */
    static boolean isOldKeyLock = false;
    static int oldScriptGameState = 0;

    /**
     * Maps a device key to its bit in s_fastCurrentKey: the digit keys, the raw codes -5 to 5, -6
     * or -21 for the left soft key, and -7 or -22 for the right soft key. It ignores everything
     * while keys are locked.
     */
    public void keyPressed(int code) {
        if (isKeyLock) {
            return;
        }

        // Unmapped keys are logged as 999.
        _keyCode = 999;
        switch (code) {
            case KEY_NUM2:
            case 1:
            case -1:
                s_fastCurrentKey |= GK_UP;
                _keyCode = GK_UP;
                break;
            case KEY_NUM8:
            case 2:
            case -2:
                s_fastCurrentKey |= GK_DOWN;
                _keyCode = GK_DOWN;
                break;
            case KEY_NUM4:
            case 3:
            case -3:
                s_fastCurrentKey |= GK_LEFT;
                _keyCode = GK_LEFT;
                break;
            case KEY_NUM6:
            case 4:
            case -4:
                s_fastCurrentKey |= GK_RIGHT;
                _keyCode = GK_RIGHT;
                break;
            case KEY_NUM5:
            case 5:
            case -5:
                s_fastCurrentKey |= GK_ATTACK;
                _keyCode = GK_ATTACK;
                break;
            case KEY_NUM7:
                s_fastCurrentKey |= GK_7;
                _keyCode = GK_7;
                break;
            case KEY_NUM9:
                s_fastCurrentKey |= GK_9;
                _keyCode = GK_9;
                break;
            case KEY_NUM0:
                s_fastCurrentKey |= GK_0;
                _keyCode = GK_0;
                break;
            case KEY_NUM3:
                s_fastCurrentKey |= GK_3;
                _keyCode = GK_3;
                break;
            case -21:
            case -6:
                s_fastCurrentKey |= GK_LEFT_SOFT_KEY;
                _keyCode = GK_LEFT_SOFT_KEY;
                break;
            case -22:
            case -7:
                s_fastCurrentKey |= GK_RIGHT_SOFT_KEY;
                _keyCode = GK_RIGHT_SOFT_KEY;
                break;

            case KEY_NUM1:
                s_fastCurrentKey |= GK_1;
                _keyCode = GK_1;
                break;
            case KEY_POUND:
                s_fastCurrentKey |= GK_POUND;
                _keyCode = GK_POUND;
                break;
            case KEY_STAR:
                s_fastCurrentKey |= GK_STAR;
                _keyCode = GK_STAR;
                break;
            default:
                break;
        }
        // 记录最近三次按键的时间和键值
        PRESSED_TIME[pressedSIndex % 3] = System.currentTimeMillis();
        // The time and code of the last presses go into a ring of three, and pressedEIndex stays
        // at most two behind pressedSIndex.
        PRESSED_KEYCODE[pressedSIndex % 3] = _keyCode;
        pressedSIndex++;
        if (pressedSIndex - pressedEIndex >= 3) {
            pressedEIndex++;
        }
        s_lastKeyPressedTime = s_curKeyPressedTime;
        s_curKeyPressedTime = System.currentTimeMillis();
        // While a script waits for a key, the held mask is copied for checkScriptKey.
        if (isScriptKeyStart) {
            _s_pressedKey = s_fastCurrentKey;
        }
    }

    /**
     * Clears the key's bit, and keeps the mask as it was before the clear in s_fastLastKey.
     * Releases are not blocked by the key lock, so a key pressed before a lock can still be let
     * go.
     */
    public void keyReleased(int code) {
        switch (code) {
            case KEY_NUM2:
            case 1:
            case -1:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_UP);
                break;
            case KEY_NUM8:
            case 2:
            case -2:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_DOWN);
                break;
            case KEY_NUM4:
            case 3:
            case -3:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_LEFT);
                break;
            case KEY_NUM6:
            case 4:
            case -4:
                s_fastCurrentKey &= (~GK_RIGHT);
                break;
            case KEY_NUM5:
            case 5:
            case -5:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_ATTACK);
                break;
            case KEY_NUM7:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_7);
                break;
            case KEY_NUM9:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_9);
                break;
            case KEY_NUM0:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_0);
                break;
            case KEY_NUM3:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_3);
                break;
            case -21:
            case -6:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_LEFT_SOFT_KEY);
                break;
            case KEY_NUM1:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_1);
                break;
            case KEY_POUND:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_POUND);
                break;
            case KEY_STAR:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_STAR);
                break;
            case -22:
            case -7:
                s_fastLastKey = s_fastCurrentKey;
                s_fastCurrentKey &= (~GK_RIGHT_SOFT_KEY);
                break;
            default:
                break;
        }
    }
    public static boolean boolPause = false;

    /**
     * When the app is hidden, it enters the pause screen unless already paused or exiting.
     * boolPause is set first so no music starts, and s_pauseRun is set before stopSound so the
     * looping sound's id is kept for the resume.
     */
    protected void hideNotify() {
        if (s_gameState != GS_PAUSE && s_gameState != GS_GAMEEXIT) {
            boolPause = true;
            setGameState(GS_PAUSE);
            s_pauseRun = true;
            clearKey();
            stopSound();
        }
    }

    static long _s_time;

    /**
     * Painting resumes, but the game stays on the pause screen until the right soft key is
     * pressed.
     */
    protected void showNotify() {
        s_pauseRun = false;
        isKeyLock = false;
    }

    /** **按键状态******* */
    public static int s_fastCurrentKey = 0;
    /**
     * s_fastCurrentKey is the held mask written by key events. Once per frame updateKey copies it
     * into s_currentKey and derives s_pressedKey (newly down) and s_releasedKey (newly up).
     */
    public static int s_fastLastKey = 0;
    public static int s_pressedKey = 0;
    public static int s_currentKey = 0;
    public static int s_releasedKey = 0;
    public static long s_lastKeyPressedTime = 0;
    public static long s_curKeyPressedTime = 0;
    public static long PRESSED_INTERVAL = 1000;
    public static long[] PRESSED_TIME = new long[3];
    public static int[] PRESSED_KEYCODE = new int[3];
    public static int pressedSIndex = 0;
    public static int pressedEIndex = 0;

    public static int _keyCode = 0;

    /** *判断当前是否刚被按下**** */
    public static boolean haveKeyPressed(int key) {
        // True if any bit of the mask was newly pressed this frame.
        return (s_pressedKey & key) != 0;
    }

    /** **判断当前是否被按住**** */
    public static boolean haveKeyHold(int key) {
        // True if any bit of the mask is held this frame.
        return (s_currentKey & key) != 0;
    }

    /** **判断当前是否被按住时间是否长超过1s**** */
    public static boolean isKeyHodeTime() {
        // True when more than PRESSED_INTERVAL ms have passed since the last press.
        return (System.currentTimeMillis() - s_curKeyPressedTime > PRESSED_INTERVAL);
    }

    /**
     * * 设置本次按键
     */
    public static void updateKey() {
        // Edge detection against the previous frame. Example: nothing held before and UP now gives
        // a press of UP; if UP is still held on the next frame, the press mask is 0 and the hold
        // mask keeps UP.
        s_pressedKey = (~s_currentKey) & s_fastCurrentKey;
        s_releasedKey = s_currentKey & (~s_fastCurrentKey);
        s_currentKey = s_fastCurrentKey;
    }

    /**
     * * 清除按键状态
     */
    public static void clearKey() {
        // Forgets all keys. A key still physically held counts again only after it is released and
        // pressed anew.
        s_fastLastKey = 0;
        s_fastCurrentKey = 0;
        s_currentKey = 0;

        s_pressedKey = 0;
        s_releasedKey = 0;
    }

    ///////*******音乐
    public void initSound() {
        // Allocates four player slots; they fill as loadSound is called.
        m_melodyNum = sound_name.length + 1;
        m_sound = new Player[m_melodyNum];
    }

    /**
     * Creates and realizes the player for slot id, registers the listener and applies the current
     * volume. Ids 0 to 2 come from the tables; the last id plays the scene's first music file as
     * MIDI. Out-of-range ids are ignored, and on failure the slot keeps its old value.
     */
    static void loadSound(int id) {
        InputStream is = null;
        String _sn = null;
        String _tp = null;
        // "/sound/".getClass() is String.class, used only for getResourceAsStream.
        Class cl = "/sound/".getClass();

        if (id >= m_melodyNum) {
            return;
        }
        // 最后一个位置留给场景音乐
        if (id <= (m_melodyNum - 2)) {
            _sn = sound_name[id];
            _tp = sound_type[sound_type_id[id]];
        } else {
            _sn = s_player.sceneSound[0];
            _tp = sound_type[0];

        }
        try {
            is = cl.getResourceAsStream("/sound/" + _sn);
            m_sound[id] = Manager.createPlayer(is, _tp);
            m_sound[id].addPlayerListener(WuLin.s_cGame);
            m_sound[id].realize();
            setSoundLevel();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Load sound " + _sn + "isFailed!~");
        }

    }

    /**
     * Stops all sound, then closes slot id and clears it. Any exception, such as on an empty slot,
     * is swallowed.
     */
    static void unLoadSound(int id) {
        try {
            if (id >= m_melodyNum) {
                return;
            }
            stopSound();
            m_sound[id].removePlayerListener(WuLin.s_cGame);
            m_sound[id].close();
            m_sound[id] = null;
            System.gc();
            Thread.sleep(10);
        } catch (Exception e) {
        }
    }

    /**
     * Loops slot id forever. It does nothing when sound is off, the id is out of range, the slot
     * is empty, or this player is already current and past its start. Otherwise every player is
     * stopped first.
     */
    static void playSound(int id) {
        if (!s_bgSoundOn) {
            return;
        }
        if (id > m_melodyNum - 1) {
            return;
        }
        if (m_sound[id] == null) {
            return;
        }
        _s_time = m_sound[id].getMediaTime();
        if ((m_currentSound == m_sound[id]) && _s_time > 0) {
            return;
        }
        stopSound();
        try {
            m_currentSound = m_sound[id];
            m_sound[id].setLoopCount(-1);
            m_sound[id].start();
            m_preSoundId = id;
        } catch (Exception e) {
        }
    }

    /**
     * Plays slot id once. It is skipped while that player's media time is past zero, so an effect
     * does not restart over itself.
     */
    public static void playEffect(int id) {
        if (!s_bgSoundOn) {
            return;
        }
        if (id > m_melodyNum - 1) {
            return;
        }
        _s_time = m_sound[id].getMediaTime();
        if (_s_time > 0) {
            return;
        }
        try {
            m_sound[id].setLoopCount(1);
            m_sound[id].start();
        } catch (Exception e) {
        }
    }

    /**
     * Rewinds a player that reached its end, so its media time is 0 again and playEffect will play
     * it next time.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            try {
                player.setMediaTime(0);
            } catch (Exception e) {
                System.out
                        .println("playerUpdate is error...........................................................");
            }
        }
    }



	/**
	 * Time limit: isWinTimer turns it on, winTimeT is the seconds left, winTimeC counts frames
	 * within a second, and WinTimeCommand is the scene script run on timeout. isSave tells whether
	 * the system page allows saving.
	 */
	static boolean isWinTimer = false;
	static String WinTimeCommand = null;
	static int winTimeC = 0;
	static int winTimeT = 0;
	static boolean isSave = true;
	static int[] scriptKeyPressed = null;
	
	/**
	 * Applies soundLevel to every loaded player that offers a VolumeControl.
	 */
	public static void setSoundLevel() {
		VolumeControl cv = null;
		int i = 0;
		for (i = 0; i < m_melodyNum; i++) {
			if (m_sound[i] != null) {
				cv = (VolumeControl) m_sound[i].getControl("VolumeControl");
				if (cv != null)
					cv.setLevel(soundLevel * 10);
			}
		}
	} 

	/**
	 * Stops every player that has played past its start and rewinds it, pausing 20 ms after each.
	 * m_preSoundId is cleared unless paused, so the pause screen can still resume the track.
	 */
	public static void stopSound() {
		try {
			for (int i = 0; i < m_melodyNum; i++) {

				if (m_sound[i] != null) {
					_s_time = m_sound[i].getMediaTime();
					if (_s_time > 0) {
						m_sound[i].stop();
						m_sound[i].setMediaTime(0);
						Thread.sleep(20);
					}
					if (!s_pauseRun) {
						m_preSoundId = -1;
					}
				}
			}
		} catch (final Exception e) {
		}
	}
	public static int s_lastPressedKey = 0;
	public static long DOUBLE_INTERVAL = 200;
	public static long PRESSED_MULIKEY = 400;

	/**
	 * Returns null for a null name or a failed load.
	 */
	public static Image loadImage(String name) {
		if (name != null) {
			try {
				return Image.createImage(name);
			} catch (Exception e) {
				System.out.println("load " + name + " failed...");
				return null;
			}
		} else
			return null;
	}

	/**
	 * Reads table index from a compressed module file. After 4 skipped bytes and a two-byte header
	 * comes a table of ints, and entry index holds the absolute offset of the table's data. The
	 * data is a short group count, then for each group a short n followed by 4n shorts. The result
	 * is int[group][4n], or null when the count is 0 or reading fails.
	 */
	public static int[][] loadImageModule(String name, int index) {
		int[][] model = null;
		if (name != null) {
			try {
				LZCompress dis = new LZCompress(name);
				dis.skip(4);
				dis.readUnsignedShort();
				int HEAD = 2;
				dis.skip(index * 4);
				int offset = dis.readInt();
				// After reading the offset the stream is at byte 10 + 4 * index, so this skip
				// lands exactly on offset. Example: index 0 with offset 20 skips 10 bytes.
				dis.skip(offset - 4 - HEAD - (index + 1)
						* 4);

				int size = dis.readShort();
				int[][] _tmpModel = null;
				int size1 = 0;
				int i = 0;
				int j = 0;
				if (size > 0) {
					_tmpModel = new int[size][];
					for (i = 0; i < size; i++) {

						size1 = dis.readShort() << 2;
						_tmpModel[i] = new int[size1];
						for (j = 0; j < size1; j++) {
							_tmpModel[i][j] = dis.readShort();

						}
					}
					return _tmpModel;
				}
				dis.close();
				dis = null;

			} catch (final Exception e) {
				System.out.println("Load image model " + name
						+ " is error.....................................................");
				return null;
			}
		} else
			return null;
		return model;
	}

	/**
	 * Leaves the interpreter with no list and in state 5.
	 */
	public static void initScript() {
		vCommandId = null;
		vCommandParam = null;
		scriptState = 5;
	}

	/**
	 * 3 lets runScript continue, and 4 pauses it.
	 */
	public static void setScriptState(int state) {
		scriptState = state;
	}

	public static String[][][] _s_scriptParam = (String[][][]) null;
	public static byte[][] _s_scriptCmdId = (byte[][]) null;

	/**
	 * Loads list cmdIndex from pack 0 (shared scripts), 1 (scene scripts) or 2
	 * (CPlayer.s_scriptCmdId). It returns false for a negative index, while another list is still
	 * loaded, or when the list is empty. Any other packId reuses the arrays chosen last time.
	 */
	public static boolean loadCommandList(int packId, int cmdIndex) {
		if (cmdIndex < 0 || pointSize > 0)
			return false;
		currentScriptFile = cmdIndex;
		if ((packId == 0)) {
			_s_scriptCmdId = CPlayer.s_coscriptCmdId;
			_s_scriptParam = CPlayer.s_coscriptParam;
		} else if(packId == 1){
			_s_scriptCmdId = CPlayer.s_SceneScriptCmdId;
			_s_scriptParam = CPlayer.s_SceneScriptParam;
		}else if(packId == 2){
			_s_scriptCmdId = CPlayer.s_scriptCmdId;
			_s_scriptParam = CPlayer.s_scriptParam;
		}
		if (_s_scriptCmdId[cmdIndex] == null)
			return false;
		vCommandId = _s_scriptCmdId[cmdIndex];
		vCommandParam = _s_scriptParam[cmdIndex];
		point = 0;
		pointSize = vCommandId.length;
		scriptState = 3;
		return true;
	}

	/**
	 * Runs one command per call while the state is 3. After the last command it clears the list
	 * and goes to state 5, so a new list can be loaded.
	 */
	public static void runScript() {
		if (scriptState == 3) {
			if (point < pointSize) {
				runCommand();
				point++;
			} else {
				scriptState = 5;
				vCommandId = null;
				vCommandParam = null;
				pointSize = 0;
			}
		}
	}
	
	/**
	 * Runs the loaded list within this call. When the list ends runScript sets pointSize to 0,
	 * which is below point for any non-empty list, so the loop stops.
	 */
	public static void runScriptAll(){
		while(point <= pointSize){
			runScript();
		}
	}

	static String _tmpString = null;

	/**
	 * Declares a variable, compared in lower case. A name that already exists keeps its value, and
	 * at most 59 variables can be declared.
	 */
	public static void script_addVar(String cmd, int value) {
		if (varSize < 59) {
			int i = 0;
			boolean find = false;
			_tmpString = cmd.toLowerCase();
			for (i = 0; i < varSize; i++) {
				if (vVarName[i].compareTo(_tmpString) == 0) {
					find = true;
				}
			}
			if (!find) {
				vVarName[varSize] = _tmpString;
				vVarValue[varSize] = value;
				varSize++;
			}
			_tmpString = null;
		}
	}

	/**
	 * Removes a variable by moving every later entry down one place. Example: [a, b, c] without a
	 * gives [b, c].
	 */
	public static void script_removeVar(String cmd) {
		int i = 0;
		int j = 0;
		_tmpString = cmd.toLowerCase();
		for (i = 0; i < varSize; i++) {
			if (vVarName[i].compareTo(_tmpString) == 0) {
				for (j = i + 1; j < varSize; j++) {
					vVarName[i] = vVarName[j];
					vVarValue[i] = vVarValue[j];
					i++;
				}
				varSize--;
				break;
			}
		}
		_tmpString = null;
	}

	/**
	 * Changes an existing variable; unknown names are ignored.
	 */
	public static void script_setVar(String cmd, int value) {
		_tmpString = cmd.toLowerCase();
		int i = 0;
		for (i = 0; i < varSize; i++) {
			if (vVarName[i].compareTo(_tmpString) == 0) {
				vVarValue[i] = value;
				break;
			}
		}
		_tmpString = null;
	}

	/**
	 * Returns the value, or -1 for an unknown name, so -1 also stands for an absent variable.
	 */
	public static int script_getVar(String cmd) {
		_tmpString = cmd.toLowerCase();
		int i = 0;
		for (i = 0; i < varSize; i++) {
			if (vVarName[i].compareTo(_tmpString) == 0) {
				_tmpString = null;
				return vVarValue[i];
			}
		}
		_tmpString = null;
		return -1;
	}

	/**
	 * NumberFormatException from a bad parameter propagates out of the command.
	 */
	public static int toInt(String param) {
		return Integer.parseInt(param);
	}

	/**
	 * u is 1, d is 0, l is 2, r is 3, in any case; anything else gives 0.
	 */
	public static int toDir(String param) {
		if (param.toLowerCase().compareTo("u") == 0)
			return 1;
		else if (param.toLowerCase().compareTo("d") == 0)
			return 0;
		else if (param.toLowerCase().compareTo("l") == 0)
			return 2;
		else if (param.toLowerCase().compareTo("r") == 0)
			return 3;
		return 0;
	}

	/**
	 * Only "false", in any case, is false.
	 */
	public static boolean toBoolean(String param) {
		if (param.toLowerCase().compareTo("false") == 0)
			return false;
		return true;
	}

	static String exp1 = "";
	static String exp2 = "";
	static int operIndex = -1;

	/**
	 * Splits an expression at the first && or ||, with && chosen when both occur, and combines the
	 * two sides. There is no nesting, and an operator at position 0 is not treated as one.
	 * Example: "a>=1 && b<3" tests a >= 1 and b < 3.
	 */
	public static boolean ifProcess(String express) {
		int is_and = express.indexOf("&&");

		int is_or = express.indexOf("||");
		if (is_and > 0 || is_or > 0) {
			operIndex = is_and > 0 ? is_and : is_or;
			exp1 = express.substring(0, operIndex).trim();
			exp2 = express.substring(operIndex + 2, express.length()).trim();
		}
		if (is_and > 0) {
			return booleanIfProcess(exp1) && booleanIfProcess(exp2);
		}
		if (is_or > 0) {
			return booleanIfProcess(exp1) || booleanIfProcess(exp2);
		}
		return booleanIfProcess(express);
	}

	/**
	 * The order matters: ">=" is tried before ">" and "<=" before "<", so "x>=3" is not split as
	 * ">" against "=3".
	 */
	static final String opreaList[] = { ">=", ">", "<=", "<", "==", "!=" };

	/**
	 * Compares a variable on the left with a variable or integer on the right. An unknown left
	 * name reads as -1, and a missing operator makes the test false. Example: "gold>=100" with
	 * gold at 150 is true.
	 */
	public static boolean booleanIfProcess(String express) {
		String vName = "";
		int sValue = 0;
		int vValue = 0;
		int oprea = 0;
		int opPos = 0;
		int i = 0;
		for (i = 0; i < opreaList.length; i++) {
			opPos = express.indexOf(opreaList[i]);
			if (opPos >= 0) {
				oprea = i;
				break;
			}
		}
		if (opPos < 0)
			return false;

		vName = express.substring(0, opPos);
		sValue = script_getVar(vName);
		String str = express.substring(opPos + opreaList[oprea].length(),
				express.length());
		// the right side is a variable name or, failing that, a number
		vValue = script_getVar(str);
		// When no variable has this name the text is parsed as a number.
		if (vValue == -1)
			vValue = toInt(str);

		switch (oprea) {
		case 0:
			return sValue >= vValue;
		case 1:
			return sValue > vValue;
		case 2:
			return sValue <= vValue;
		case 3:
			return sValue < vValue;
		case 4:
			return sValue == vValue;
		case 5:
			return sValue != vValue;
		}
		return true;
	}

	/**
	 * Finds curMap in the map key list, sets curMapId and returns it, or -1 when there is no
	 * match.
	 */
	public static int getSceneMapIndex() {
		int i = 0;
		int len = _worldMapName.length;
		curMapId = -1;
		for (i = 0; i < len; i++) {
			if (curMap.compareTo("king_map_" + _worldMapName[i]) == 0) {
				curMapId = i;
				break;
			}
		}
		return curMapId;
	}

	/**
	 * Marks all seven kill slots free.
	 */
	static void InitZkillNpc() {
		int i = 0;
		for (i = 0; i < KILL_MISSION_MAX; i++) {
			killId[i] = -1;
		}
	}

	/**
	 * Starts kill slot index with a fresh count; indexes past the seventh slot are ignored.
	 */
	static void startKill(int index, int _killId, int num, String script) {
		if (index >= KILL_MISSION_MAX)
			return;

		startKillMission[index] = true;
		killNpcNum[index] = 0;
		killNpcMax[index] = num;
		killOverScript[index] = script;
		killId[index] = _killId;
	}

	/**
	 * Counts a kill against every active slot that targets this NPC. When a slot reaches its
	 * target, the hero stands, any toast is hidden, the slot's finishing scene script is loaded
	 * and the slot stops. Example: with a target of 3, the third kill runs the script.
	 */
	static void runKill(int npcId) {
		int i = 0;
		for (i = 0; i < KILL_MISSION_MAX; i++) {
			if(startKillMission[i] && (npcId == killId[i])){
				if (++killNpcNum[i] >= killNpcMax[i]) {
					CPlayer.s_hero.setAction(CActor.ROLE_DOWN + CPlayer.s_hero.m_currDir,true);
					drawHit = false;
					CPlayer.loadCommandList(1,killOverScript[i]);
					startKillMission[i] = false;
				}
			}
		}
	}

	static int _mapX = 0;
	static int _mapY = 0;
	static int _tId = 0;

	/**
	 * Key names accepted by script key commands, paired by position with the key bits in
	 * scriptKeyValue.
	 */
	static final String[] scriptKeyName = { "ok", "5", "up", "down", "left",
			"right", "2", "8", "4", "6", "0", "1", "3", "7", "9", "*", "#",
			"leftpad", "rightpad"

	};
	static final int[] scriptKeyValue = { 256,
			256, 4,
			8, 1,
			2, 4,
			8, 1,
			2, 16,
			128, 2048,
			512, 1024,
			32, 64,
			4096, 8192,

	};

	static int scriptKey = 0;

	/**
	 * Executes the command at point; the opcode byte selects the action and the parameters are
	 * strings. Unknown opcodes do nothing.
	 */
	public static void runCommand() {
		int i = 0;
		int len;

		switch (vCommandId[point]) {
		case 48: // add
			script_addVar(vCommandParam[point][0],
					toInt(vCommandParam[point][1]));

			break;
		case 49: // set
			script_setVar(vCommandParam[point][0],
					toInt(vCommandParam[point][1]));
			break;
		case 50: // removeVar
			script_removeVar(vCommandParam[point][0]);
			break;
		case 51:
			s_sceneName = vCommandParam[point][0];
			break;
		case 52: // lockKey
			isKeyLock = toBoolean(vCommandParam[point][0]);
			break;
		case 53: // if: when false, jump to the matching endif (54)
			// A false condition jumps to the first endif after this command, without nesting;
			// runScript's increment then steps past it. If there is no endif, execution continues
			// into the block.
			if (!ifProcess(vCommandParam[point][0])) {
				for (i = point + 1; i < pointSize; i++) {
					if (vCommandId[i] == 54) {
						point = i;
						break;
					}
				}
			}
			break;
		case 55: // actorVisible
			_tId = toInt(vCommandParam[point][0]);
			actor = CPlayer.getActor(_tId);
			if (actor != null) {
				if (toBoolean(vCommandParam[point][1])) {
					actor.setVisible();
				} else {
					actor.setInVisible();
				}
			}
			actor = null;
			break;
		case 56:
			loadFinish();
			break;
		case 57:

			startKill(0,toInt(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]), vCommandParam[point][2]);

			break;
		case 59: // LoadScript
			// The running list is dropped first: loadCommandList refuses while one is loaded.
			pointSize = 0;
			// point is set to -1 so that runScript's increment starts the new list at command 0.
			CPlayer.loadCommandList(toInt(vCommandParam[point][0]),  vCommandParam[point][1]);
			point = -1;
			break;
		case 60: // CamMove
			CPlayer.moveCamera(toDir(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]),
					toInt(vCommandParam[point][2]));
			break;
		case 61:
			// Switches to scripted camera mode and stops the camera following its focus.
			setGameState(GS_MOVECAMERA);
			CPlayer.isCamFollow = false;
			break;
		case 62: // setNextState
			s_nextState = toInt(vCommandParam[point][0]);
			break;
		// The list pauses (state 4) until GS_MOVECAMERA sees this action end; it does not pause
		// when the actor is missing.
		case 63: // ActorAction
			actor = CPlayer.getActor(toInt(vCommandParam[point][0]));
			if (actor != null) {
				actor.setAction(toInt(vCommandParam[point][1]), true);
				overActionId = toInt(vCommandParam[point][2]);
				isActionWait = true;
				setScriptState(4);
			}
			break;
		case 64: // ActorDir
			actor = CPlayer.getActor(toInt(vCommandParam[point][0]));
			if (actor != null) {
				actor.m_currDir = toDir(vCommandParam[point][1]);
				actor.setAction(actor.m_currDir, true);
			}
			actor = null;
			break;
		case 65: // ActorMove
			actor = CPlayer.getActor(toInt(vCommandParam[point][0]));
			if (actor != null) {
				CPlayer.setActorMove(actor,
						toDir(vCommandParam[point][1]),
						toInt(vCommandParam[point][2]));
				if (toBoolean(vCommandParam[point][3])) {// 不是主英雄也要重置淳正焦点
					CPlayer.currFocusActor = actor;
				}
			}
			actor = null;
			break;
		// Clears the hero's effects and opens dialog kind 1 with the given number and text.
		case 66:
			CPlayer.s_hero.setEffect_null();
			CPlayer.s_hero.setHero_null();
			CPlayer.setDialog(1, toInt(vCommandParam[point][0]), vCommandParam[point][1]);
			break;
		// Enters scripted camera mode and shows the scene name.
		case 67:
			setGameState(GS_MOVECAMERA);
			showSceneName();
			break;
		// Starts a grow splash with keys locked; the list pauses until the screen is covered.
		case 68:
			setGameState(GS_MOVECAMERA);
			setSplash(1);
			isKeyLock = true;
			break;
		// Starts a shrink splash that clears the screen and unlocks keys when done.
		case 69:
			setSplash(-1);
			isKeyLock = true;
			break;
		case 70: // 设置坐标
			actor = CPlayer.getActor(toInt(vCommandParam[point][0]));
			if (actor != null) {
				_mapX = toInt(vCommandParam[point][1]);
				_mapY = toInt(vCommandParam[point][2]);
				CPlayer.setActorPosition(actor, _mapX, _mapY);
				if (toBoolean(vCommandParam[point][3])) {// 不是主英雄也要重置淳正焦点
					CPlayer.isCamFollow = true;
					CPlayer.updateCamera(true);
					CPlayer.isCamFollow = false;
				}
			}
			actor = null;
			break;
		case 71: // 调用对话框
			CPlayer.s_hero.setEffect_null();
			CPlayer.s_hero.setHero_null();
			CPlayer.setDialog(2,0, vCommandParam[point][0]);
			break;
		// Gives equipment at no cost.
		case 72:
			CArm.addArmGoods(toInt(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]), 0, true);
			break;
		// Moves an actor to coordinates, optionally making it the camera focus.
		case 73:
			actor = CPlayer.getActor(toInt(vCommandParam[point][0]));
			if (actor != null) {
				CPlayer.setActorMoveTo(actor,
						toInt(vCommandParam[point][1]),
						toInt(vCommandParam[point][2]));
				if (toBoolean(vCommandParam[point][3])) {// 不是主英雄也要重置淳正焦点
					CPlayer.currFocusActor = actor;
				}
			}
			actor = null;
			break;
		// Places the camera at a fixed point. Following is forced on only so that
		// updateCamera(true) applies the position, and is then put back as it was.
		case 74:
			CPlayer.setCamera = true;
			CPlayer.setCameraX = toInt(vCommandParam[point][0]);
			CPlayer.setCameraY = toInt(vCommandParam[point][1]);
			CPlayer.isOldCamFollow = CPlayer.isCamFollow;
			CPlayer.isCamFollow = true;
			CPlayer.updateCamera(true);
			CPlayer.isCamFollow = CPlayer.isOldCamFollow;
			break;
		case 75: // ActorSetVisibleRange
			CPlayer.setActorVisibleRange(toInt(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]),
					toBoolean(vCommandParam[point][2]));
			break;
		// Win: shows the victory toast in dialog style over the frozen world.
		case 76:
			setGameState(GS_WIN);
			setRectHit(TXT_GAME_OVER[1], 2);
			break;
		case 77:
			exitGameToMain();
			break;
		case 78:
			gotoNextLevel(vCommandParam[point][0], vCommandParam[point][1]);
			break;
		// Replaces the main mission.
		case 79:
			mMission[0] = mMission[1] = null;
			mMission[0] = vCommandParam[point][0];
			mMission[1] = vCommandParam[point][1];
			break;
		case 80:
			addZMission(toInt(vCommandParam[point][0]),
					vCommandParam[point][1], vCommandParam[point][2]);
			break;
		// Changes scene and map names without loading, and updates curMapId.
		case 81: // setSceneOrMap
			curScene = vCommandParam[point][0];
			curMap = vCommandParam[point][1];
			getSceneMapIndex();
			break;
		case 82: // 移除 z 任务
			removeZMission(toInt(vCommandParam[point][0]));
			break;
		case 83: // 移除 m 任务
			removeMMisson();
			break;
		// Unlocks keys and returns to normal play.
		case 84:
			isKeyLock = false;
			setGameState(GS_RUNNING);
			break;
		// With point at pointSize, the increment leaves it past the end, and the next runScript
		// call ends the list.
		case 85: // ExitScript
			point = pointSize;
			break;
		case 86:
			// The second parameter is the count n, followed by n item ids from the third parameter
			// on. Example: "0","3","5","6","9" opens shop type 0 with items 5, 6 and 9.
			int ids[] = new int[toInt(vCommandParam[point][1])];
			for (i = 0; i < ids.length; i++) {
				ids[i] = toInt(vCommandParam[point][2 + i]);
			}
			openShop(toInt(vCommandParam[point][0]), ids);

			break;
		// Opens the option dialog of the given type in a new state.
		case 87:
			dialog_hit_type = toInt(vCommandParam[point][0]);
			dialog_hit_index = 0;
			setGameState(GS_DIALOG_HIT);
			break;
		// Starts the kill slot whose index equals the current sub-mission count, which
		// removeZMission relies on.
		case 88: // startKill
			startKill(zMissionCount, toInt(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]), vCommandParam[point][2]);
			break;
		case 89: // MoneyAdd
			CPlayer.s_hero.addMoney(toInt(vCommandParam[point][0]));
			break;
		case 90: // ExpAdd
			CPlayer.s_hero.addExp(toInt(vCommandParam[point][0]));
			break;
			
		case 91: // key
			
			// Waits for a named key: play runs with keys unlocked and the list pauses until
			// checkScriptKey sees the key.
			clearKey();
			
			oldScriptGameState = s_gameState;
			setGameState(GS_RUNNING);
			
			isOldKeyLock = isKeyLock;
			isKeyLock = false;
			
			isScriptKeyStart = true;
			scriptKey = 0;
			len = scriptKeyName.length;
			scriptKey = getParamKey(vCommandParam[point][0]);
			setScriptState(4);
			break;
		case 92: // autokey
			
			// Plays a key sequence: the first parameter is the count, then one key name per step.
			// The arrays get one extra step holding 0, so the last step releases every key and
			// ends the sequence.
			clearKey();
			
			oldScriptGameState = s_gameState;
			setGameState(GS_RUNNING);
			
			isOldKeyLock = isKeyLock;
			isKeyLock = true;
			
			isScriptAutoKey = true;
			len = toInt(vCommandParam[point][0]);
			scriptKeyPressed = new int[(len + 1)];
			scriptKeyTime = new int[(len + 1)];
			for (i = 0; i < len; i++) {
				scriptKeyPressed[i] = getParamKey(vCommandParam[point][1 + i]);
				scriptKeyTime[i] = 0;
			}
			scriptKeyPressed[i] = 0;
			scriptKeyTime[i] = 0;
			scriptKeyRunIndex = 0;
			setScriptState(4);
			break;
		// Starts a time limit of winTimeT seconds that runs the named scene script on timeout;
		// saving is off until the timeout.
		case 93: // save = false
			isWinTimer = toBoolean(vCommandParam[point][0]);
			winTimeC = 0;
			winTimeT = toInt(vCommandParam[point][1]);
			WinTimeCommand = vCommandParam[point][2];
			isSave = false;
			break;
		case 94: // skill = 0
			// Puts skill 0 into shortcut slot 4.
			CSkill.SCkillKuaiJieLan[4] = 0;
			break;
		case 95: // addPoint
			CPlayer.s_hero.m_skillPoints += toInt(vCommandParam[point][0]);
			break;
		case 96: // heroState
			CPlayer.s_hero.m_isAtt = toBoolean(vCommandParam[point][0]);
			break;
		case 97: // updIsAI
			CActor.isUpDataAi = toBoolean(vCommandParam[point][0]);
			break;
		case 98: // actorisvisible
			CActor.isVisibleNpc(toInt(vCommandParam[point][0]),
					toBoolean(vCommandParam[point][1]));
			break;
		// Starts a time limit with saving allowed, keeping the previous timeout script.
		case 99: // save = true
			isWinTimer = toBoolean(vCommandParam[point][0]);
			winTimeC = 0;
			winTimeT = toInt(vCommandParam[point][1]);
			isSave = true;
			break;
		case 100: // zStartKill
			isKillStart = toBoolean(vCommandParam[point][0]);
			break;
		case 101: // AddItem
			CArm.addGoods(toInt(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]), 0,true);
			break;
		}

	}

	public static boolean isKillStart = false;
	


    /**
     * Splash cells are 16 px squares, 15 by 20 of them covering 240 by 320; each square grows from
     * its centre up to a half-size of 8.
     */
    static final int SPLASHR = 16;
    static final int SPLASHHALFR = 8;
	
	/**
	 * Ends a loading script: unlocks keys and enters normal play.
	 */
	static void loadFinish()
    {
		isKeyLock = false;
		setGameState(GS_RUNNING);
	}
    /**
     * Frames per counted second: 1000 / 60 = 16.
     */
    final static int winTimeInterval = 1000 / UNIT_TIMER ;
    
    /**
     * Each 16 frames takes one second off winTimeT. When it goes below 0, saving is allowed again
     * and the timeout script is loaded. Example: winTimeT 30 runs out after 31 seconds, or 496
     * frames.
     */
    static void runWinTimer()
    {
    	if(isWinTimer)
        {
    		winTimeC++;
            if(winTimeC >= winTimeInterval)
            {
                winTimeC = 0;
                winTimeT--;
            }
            if(winTimeT<0)
            {
                isWinTimer = false;
                isSave = true;
                CPlayer.loadCommandList(1,WinTimeCommand );
            }
        }
    }

    /**
     * Shows the seconds left above the hero's head while its action id lies between ROLE_DOWN and
     * ROLE_WALK_RIGHT. Positions are stored shifted left by 8, so >> 8 gives pixels.
     */
    static void drawWinTimer()
    {
        if(isWinTimer && CPlayer.s_hero.m_anim.IsActionId(CActor.ROLE_DOWN,CActor.ROLE_WALK_RIGHT))
        {
        	CPlayer.drawfightNumber(String.valueOf(winTimeT),(CPlayer.s_hero.m_posX >> 8) - CPlayer.s_camX - 10 ,(CPlayer.s_hero.m_posY >> 8) - CPlayer.s_camY - 50,2);
        }

    }
    
	/**
	 * Switches to a new scene and map, enters GS_LOADLEVEL with the music stopped, asks for scene
	 * music on the first running frame and picks a hint.
	 */
	static void gotoNextLevel(String nextScene,String nextMap)
    {

    	curScene = nextScene;
    	curMap = nextMap;
    	getSceneMapIndex();
    	setGameState(GS_LOADLEVEL);
    	
    	
    	stopSound();
    	isPlayBg = true;

        loadingIndex = Math.abs(CPlayer.rand.nextInt()) % TXT_LOADHIT.length;
        s_loading = TXT_LOADHIT[loadingIndex];
        s_loadHit = getStrings(s_loading,210);
    }
	final static int scriptKeyIntervals = 18;
    
   
    /**
     * Looks up a key name, matching case exactly, and returns its key bit.
     */
    static int getParamKey(String param)
    {
    	int i = 0;
    	final int len = scriptKeyName.length;
    	for(i = 0;i<len;i++)
    	{
    		// Unknown names return 0, which adds no key. "ok" and "5" share GK_ATTACK, and each
    		// direction shares its bit with its digit key.
    		if(param.compareTo(scriptKeyName[i]) == 0)
    			return scriptKeyValue[i];
    	}
    	return 0;
    	
    }
    
    /**
     * Sends one auto-key step per delay. When the current step has counted 19 frames (the test
     * runs before the counter rises), all keys are dropped and the step's key is pressed. After
     * the trailing empty step, the list resumes, keys are released, and the key lock and state are
     * restored.
     */
    static void runScriptKey()
    {
    	if(isScriptAutoKey)
        {
            if(scriptKeyTime[scriptKeyRunIndex]++ >= scriptKeyIntervals)
            {
            	clearKey();
                s_fastCurrentKey |= scriptKeyPressed[scriptKeyRunIndex];
                
                scriptKeyRunIndex ++;
                if(scriptKeyRunIndex >= scriptKeyPressed.length)
                {
                    isScriptAutoKey = false;
                    setScriptState(3);
                    s_fastCurrentKey = 0;
                    isKeyLock = isOldKeyLock;
                    setGameState(oldScriptGameState);
                }
            }

        }
    	
    }
    
    /**
     * Ends a script key wait once the awaited key was pressed while the hero's action id lies
     * between ROLE_DOWN and ROLE_RIGHT, restoring the lock and state.
     */
    static void checkScriptKey()
    {
    	if(isScriptKeyStart && (_s_pressedKey & scriptKey) != 0)
		{
			if(CPlayer.s_hero.m_anim.IsActionId(CActor.ROLE_DOWN,CActor.ROLE_RIGHT))
			{
				setScriptState(3);
				isScriptKeyStart = false;
				isKeyLock = isOldKeyLock;
				
				_s_pressedKey = 0;
				setGameState(oldScriptGameState);
			}
		}
    	
    }

	//跳过开头的@c、@f、@m控制符，返回其后的位置
	public static int nextStrIndex(String s,int index)
	{
		// Skips control codes starting at index and returns the position after the first ordinary
		// character. An @c or @f code takes 3 characters and an @m code 2, and a code within the
		// last two characters is not recognised. Example: "@c1AB" from 0 returns 4. An index past
		// the end gives -1.
		_len = s.length();
	    if (index >= _len)
	    {
	        return -1;
	    }
	    int i = index;
	    while (i < _len)
	    {
	        if (i <= _len - 3)
	        {
	            if (s.charAt(i) == '@')
	            {
	                ch = s.charAt(i + 1);
	                if ((ch == 'c') || (ch == 'f')||(ch == 'm'))
	                {
	                    if(ch == 'm')
	                        i += 2;
	                    else
	                        i += 3;
	                    continue;
	                }
	            }
	        }
	        i++;
	        break;
	    }
	    if (i > _len)
	    {
	        return -1;
	    }
	    return i;
	}
	
	//按宽度w拆分文本行，@c为颜色，@m为头像
    public static String[] getStrings(String s,int w)
    {

    	
    	        // Wraps s to width w in pixels by font width. Control codes stay in the text: @c
    	        // takes no width and @m adds the width of the face frame chosen by its digit. A
    	        // line breaks when the width reaches w, at a real newline, or at the two
    	        // characters backslash and n. It needs s_g during paint, and face_ani loaded when
    	        // @m appears.
    	        begin = 0;
    	        end = 0;
    	        lineWidth = 0;
    	        _len = s.length();
    	        Vector vS = new Vector(80);
    	        int i = 0;
    	        while(i<_len)
    	        {
    	            // Only a code with at least two characters after it is recognised, so a
    	            // trailing @c is measured as text.
    	            if(i<=(_len-3) && s.charAt(i) == '@' && ((ch = s.charAt(i+1)) == 'c'||ch == 'm'))
    	            {
    	                    if(ch == 'm')
    	                    {
    	                        ch = s.charAt(i+2);
    	                        id = ch - '0';
    	                        face_ani[1].setFrame(id, true);
    	                        face_ani[1].getFrameSprite(sprite, 0);
    	                        lineWidth += sprite[2];
    	                     }


    	                    i+=3;
    	                    if(lineWidth >= w)
    	                    {
    	                        end = i;
    	                        vS.addElement(new String(s.substring(begin, end)));
    	                        begin = i;
    	                        lineWidth = 0;
    	                    }
    	            }
    	            else {
    	                ch = s.charAt(i);

    	                _width =  s_g.getFont().charWidth(ch);
    	                lineWidth += _width;
    	                // The character that reaches w starts the next line. Example: with w 30
    	                // and 12 px glyphs the third glyph makes 36, so the line keeps two glyphs
    	                // and the next starts at 12.
    	                if(lineWidth>=w||ch == '\n'||(ch == '\\'&&i<(_len-1)&&s.charAt(i+1) == 'n'))
    	                {
    	                    end = i;
    	                    vS.addElement(new String(s.substring(begin, end)));
    	                    begin = i;
    	                    if(ch == '\n')
    	                    {
    	                        // A newline character or a backslash-n pair is dropped from the
    	                        // next line's start.
    	                        begin++;
    	                    }
    	                    if(ch == '\\'&&i<(_len-1)&&s.charAt(i+1) == 'n')
    	                    {
    	                        begin+=2;
    	                        i++;
    	                    }

    	                    if(lineWidth>=w)
    	                        lineWidth = _width;
    	                    else lineWidth = 0;
    	                }
    	                i++;
    	            }
    	        }

    	        // Whatever is left after the last break becomes the final line; an empty input
    	        // gives an empty array.
    	        if(begin<_len)
    	        vS.addElement(new String(s.substring(begin,_len)));
    	        // save this array in 'String'
    	        String[] strs = new String[vS.size()];
    	        for(i = 0; i< vS.size(); i++) {
    	            strs[i] = (String)vS.elementAt(i);
    	        }
    	        return strs;
    	    }

    
    
    /**
     * Shared scratch for getStrings and drawString.
     */
    static int lineWidth;    
    static int begin;
    static int end;
    static int _len;
    

    
	static int _lineWidth = 0;
	static int _tmpCx;
	static int _tmpCy;
	static int _tmpCw;
	static int _tmpCh;

	public static void drawString(String s,int x,int y) {

		        len = s.length();
		        end = 0;
		        begin = 0;
		        lineWidth = 0;
		        _lineWidth = 0;

		        int j = 0;
		        while(j<len)
		        {
		            if(j<=(len-3) && s.charAt(j) == '@' && ((ch = s.charAt(j+1)) == 'c'||ch == 'f'||ch == 'm'))
		            {
		                    end =j;

		                    // Text that starts at position 0 has nothing pending before it.
		                    if(j>0 && (end-begin) > 0)
		                    {
		                        s_g.drawSubstring(s, begin,(end-begin),x + lineWidth,y,Graphics.TOP|Graphics.LEFT);
		                        lineWidth = _lineWidth;
		                    }
		                    
		                    if(ch == 'm')
		                    {
		                        ch = s.charAt(j+2);
		                        id = ch - '0';
		                        // The clip is saved because drawing a face animation changes it.
		                        _tmpCx = s_g.getClipX();
		        				_tmpCy = s_g.getClipY();
		        				_tmpCw = s_g.getClipWidth();
		        				_tmpCh = s_g.getClipHeight();
		        				
		        				
		                        face_ani[face_index].setFrame(id, false);
		                        face_ani[face_index].draw(x + lineWidth, y);
		                        face_ani[face_index].getFrameCol(sprite);
		                        face_index++;
		                       
		                        _lineWidth += sprite[2];
		                        lineWidth = _lineWidth;

		                        s_g.setClip(_tmpCx,_tmpCy,_tmpCw,_tmpCh);
		                    }

		                    else if(ch == 'c')
		                    {
		                        ch = s.charAt(j+2);

		                        if(ch == '0') {
		                            s_g.setColor(0xf2ff1a);
		                            CPlayer.curcolor = 0xf2ff1a;
		                        }
		                        else if(ch == '1') {
		                            s_g.setColor(0x6aff1a);
		                            CPlayer.curcolor = 0x6aff1a;
		                        }
		                        else if(ch == '2') {
		                            s_g.setColor(0xff2858);
		                            CPlayer.curcolor = 0xff2858;
		                        }
		                        else if(ch == '3') {
		                            s_g.setColor(0xffffff);
		                            CPlayer.curcolor = 0xffffff;
		                        }

		                    }

		                    j+=3;
		                    begin =j;
		                    continue;
		            }
		            _lineWidth += s_g.getFont().charWidth(s.charAt(j));
		            j++;
		        }

		        if(begin<len){
		            s_g.drawSubstring(s, begin,(len-begin),x + lineWidth, y,Graphics.TOP|Graphics.LEFT);
		        }

		    }
	

	
    /**
     * Returns null when the file cannot be read; new CAnimation then receives null.
     */
    static public CAnimationData loadAnimationData(String anim_file)
    {
        try {
        	LZCompress dis = new LZCompress(anim_file);
        	
            CAnimationData ad = new CAnimationData();

            ad.load(dis);
            dis.close();
            dis = null;
            System.gc();
            
            return ad;
        } catch (Exception e) {
            System.out.println("load animation " + anim_file + " error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            return null;
        }
    }
    
    /**
     * splashDir is positive for a splash that covers the screen and negative for one that uncovers
     * it. _splashr is the current half-size of the squares, and isDrawSplash keeps the splash
     * drawn between the two.
     */
    static int splashDir = 0;
    static boolean isDrawSplash = false;
    static int _splashr = 0;
    final static int _splashNx = 15;
    final static int _splashNy = 20;
    
    //dir 扩散 大于0  ，  消失  小于0
    public static void setSplash(int dir)
    {
    	// Pauses the script list until the splash finishes growing. A grow starts from half-size 0
    	// and a shrink from full cover at 8.
    	setScriptState(4);
    	splashDir = dir;
    	
    	if(splashDir >0)
    		_splashr = 0;
    	else 
    		_splashr = SPLASHHALFR;
    	
    	splashStart = true;
    	
    	isDrawSplash = true;
    }
    
    /**
     * Each frame moves the half-size by one and draws 15 by 20 black squares of side twice the
     * half-size, centred at 8 + 16j, 8 + 16i; at 8 they merge into a full fill. A grow ends on its
     * ninth frame and resumes the script, and the black screen stays until a shrink. A shrink ends
     * by hiding the splash and unlocking keys.
     */
    public static void paintSplash()
    {
    	if(isDrawSplash)
    	{
    		// Keys stay locked while any splash is drawn.
    		isKeyLock = true;
    		s_g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
        	int i = 0,j = 0;
        	s_g.setColor( 0 );
        	
    	    if( splashStart )
    	    {   	
    	    	if(splashDir >0)
    	    	{
    	    		if( ++_splashr > SPLASHHALFR )
    	    		{
    	    			_splashr = SPLASHHALFR;
    	    			splashStart = false;
    	    			
    	    			setScriptState( 3 ); 
    	    		}
    	    	}
    	    	else
    	    	{
    	    		if( --_splashr < 0 )
    	    		{
    	    			_splashr = 0;
    	    			splashStart = false;
    	    			isDrawSplash = false;
    	    			isKeyLock = false;
    	    		}
    	    	}	    	    	
    	    }
    	    
    	    if( _splashr == SPLASHHALFR )
                s_g.fillRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
    	    else if(_splashr != 0)
    	    { 	    	
    	    	for( i = 0; i < _splashNy; i++ )
    	    	{
    	    		for( j = 0; j < _splashNx; j++ )
    	    		{
    	    			s_g.fillRect( SPLASHHALFR + j * (SPLASHR ) - _splashr,SPLASHHALFR + i * (SPLASHR ) - _splashr,(_splashr << 1),(_splashr << 1) );
    	    		}
    	    	}
    	    	
    	    	
    	    }
    	}
    	
    }
    
    /**********读取存档***********/
    
	static RecordStore rs = null;

	/**
	 * Creates the store if needed; a failure leaves rs null, and the next access is caught by the
	 * caller's handler.
	 */
	public static void openRecordStore(String recordName)
	{
		try
		{
			rs = RecordStore.openRecordStore(recordName, true);
		} catch (Exception e)
		{
			System.out.println("Open RecordStore is failed..");
		}
	}

	/**
	 * Closing sets rs to null, so every save or load opens the store again.
	 */
	public static void closeRecordStore()
	{
		try
		{
			if (rs != null)
			{
				rs.closeRecordStore();
				rs = null;
			}
		} catch (Exception ex)
		{
			System.out.println("Close RecordStore is failed..");
		}
	}
	
	/**
	 * Opens the store, reads or writes the slot headers, and closes it.
	 */
	public static void saveTimeRecord(boolean isSave,int rIndex)
	{
		openRecordStore("ARPG");
		saveTime(isSave,rIndex);
		closeRecordStore();
	}
	
	//isSave为true时写入第rIndex个存档，否则读取全部存档
	public static void saveTime(boolean isSave,int rIndex)
	{
		// Record 1 holds three 1000-byte headers: a used flag of 1, then a one-byte length with
		// the scene's UTF-8 bytes, the same for the map, then the play time as a four-byte int.
		// Saving rewrites slot rIndex and keeps the others. Loading refreshes all three and leaves
		// curScene and curMap set to slot rIndex's, or null if that slot is empty.
		int i = 0;
		bufIndex = 0;
		byte[] _b = null;
		try
		{
			boolean _isHaveRecord = (rs.getNumRecords() > 0);
			if (isSave)
			{
				if (_isHaveRecord)
				{
					rs.getRecord(1, buf, 0);
				}
				else
				{	
					// With no header record yet, every slot starts unused.
					for (i = 0; i < RECORDMAX; i++)
					{
						bufIndex = i * BUFFER_SIZE_ONE;
						
						buf[bufIndex] = 0;
					}
				}
				bufIndex = rIndex*BUFFER_SIZE_ONE;
				
				buf[bufIndex++] = 1;
				
				_b = curScene.getBytes("UTF-8");
				
				buf[bufIndex++] = (byte) (_b.length & 0xFF);
				
				System.arraycopy(_b, 0, buf, bufIndex, _b.length);
				bufIndex+= _b.length;
				
				_b = curMap.getBytes("UTF-8");
				
				buf[bufIndex++] = (byte) (_b.length & 0xFF);
				
				System.arraycopy(_b, 0, buf, bufIndex, _b.length);
				bufIndex+=_b.length;
				
				// The time is written where bufIndex stopped, right after the map name.
				writeInt(buf,timeTotal[rIndex]);
				
				if (_isHaveRecord)
				{
					// The whole 3000-byte buffer is written, since the three headers share one
					// record.
					rs.setRecord(1, buf, 0, buf.length);
				}
				else
				{
					rs.addRecord(buf, 0, buf.length);
				}

				
				// getSceneMapIndex also sets curMapId for the saved map.
				recordMap[rIndex] = worldMapName[getSceneMapIndex()];
			}
			else
			{
				if (_isHaveRecord)
				{
					rs.getRecord(1, buf, 0);
					for (i = 0; i < RECORDMAX; i++)
					{
						bufIndex = i * BUFFER_SIZE_ONE;
						if(buf[bufIndex++] == 1)
						{
							_b = new byte[buf[bufIndex++]];
							System.arraycopy(buf, bufIndex, _b, 0, _b.length);
							
							curScene = _recordScene[i] = new String(_b,0,_b.length,"UTF-8");
							bufIndex+= _b.length;
							
							_b = new byte[buf[bufIndex++]];
							System.arraycopy(buf, bufIndex, _b, 0, _b.length);
							
							curMap = _recordMap[i] = new String(_b,0,_b.length,"UTF-8");
							bufIndex+= _b.length;
							
							//自定义int
							timeTotal[i] = readInt(buf);
							
							isHaveRecord[i] = true;
							recordMap[i] = worldMapName[getSceneMapIndex()];
									
						}
						else
						{
							timeTotal[i] = 0;
							isHaveRecord[i] = false;
							recordMap[i] = "<记录空>";
				
						}						
						
					}
					// Loading every header overwrites curScene and curMap, so both are cleared and
					// then set from the requested slot only.
					curScene = null;
					curMap = null;
					
					if(isHaveRecord[rIndex])
					{
						curScene = _recordScene[rIndex];
    					curMap = _recordMap[rIndex];
    					getSceneMapIndex();
					}
						
				}
				else
				{
					for (i = 0; i < RECORDMAX; i++)
					{
						timeTotal[i] = 0;
						isHaveRecord[i] = false;
						recordMap[i] = "<记录空>";
			
					}
				}
				
			}


		} catch (Exception e)
		{
			System.out.println("Read or write time record is error............................................................");
		}
	}
	
	/**
	 * Big-endian writes and reads at bufIndex, which they advance. readShort gives 0 to 65535 and
	 * readInt a signed value.
	 */
	static void writeShort(byte[] b,int data)
	{
		b[bufIndex++] = (byte) ( (data >> 8) & 0xFF ); 
		b[bufIndex++] = (byte) ( data & 0xFF ); 	
		
	}
	
	static void writeInt(byte[] b,int data)
	{
		b[bufIndex++] = (byte) ( (data >> 24) & 0xFF ); 
		b[bufIndex++] = (byte) ( (data >> 16) & 0xFF ); 
		b[bufIndex++] = (byte) ( (data >> 8) & 0xFF ); 
		b[bufIndex++] = (byte) ( data & 0xFF ); 	
			
	}
	
	static int readShort(byte[] b)
	{
		_v = ((b[bufIndex]&0xFF) << 8) | (b[bufIndex + 1] &0xFF);
		bufIndex += 2;
		return _v;
	}
	
	static int _v = -1;
	
	static int readInt(byte[] b)
	{
		_v = ((b[bufIndex]&0xFF) << 24) | ((b[bufIndex + 1] &0xFF) << 16) | 
		((b[bufIndex + 2] &0xFF) << 8) | (b[bufIndex + 3] &0xFF);
		bufIndex += 4;
		return _v;
	}
	
	/**
	 * The header record is 3000 bytes, 1000 per slot. The progress records reuse the same buffer.
	 */
	public static final int BUFFER_SIZE_ONE = 1000;
	public static final int BUFFER_SIZE = 3000;
	public static byte[] buf = new byte[BUFFER_SIZE];
	static int bufIndex = 0;
	


    /**
     * Bag size; loading a slot also overwrites it with the saved value.
     */
    static int ARMGOODS_MAX = 24;    //武器最大背包长度
    /**
     * armGoodsNumber counts used bag slots, BAR_EQUIPMENT is the number of equipment slots, and
     * armBox_ok holds the item equipped in each slot, or -1.
     */
    static int armGoodsNumber = 0;
    static int BAR_EQUIPMENT = 6;
    static int[] armBox_ok = null;
    static int[] armGuanZhu_att = null;
    static int[] armXiangQian_bao = null;	//存储镶嵌暴击属性（用于绘制属性）

    /**
     * False after an exception in saveLevelRecord; the system page reports it.
     */
    static boolean saveLevelOk = true;

    /* 事件 */
    // 保存或读取关卡进度(isSave为true时保存，否则读取；rIndex为存档位置)
    public static void saveLevelRecord(boolean isSave, int rIndex) {
        // Saves or loads slot rIndex's full progress in records 2 to 4. Saving stores the play
        // time, writes the header, then serialises the progress into buf from byte 0. Loading
        // applies a record only when its flag is 1 and its variable count equals varSize. Every
        // field must be read back in exactly the order it is written.
        openRecordStore("ARPG");
        saveLevelOk = true;
        	if (isSave) {
                // 保存程序记录时间
            timeTotal[rIndex] = recordTime;
        }
            saveTime(isSave, rIndex);
            try {
                int i = 0;
                bufIndex = 0;

                if (isSave) {
                	buf[bufIndex++] = 1;
                	// 变量内容
                	buf[bufIndex++] = (byte)(byte) (varSize & 0x000000ff);
                	// Each variable is stored as one byte and read back through a byte cast, so
                	// only values from 0 to 127 return unchanged.
                	for (i = 0; i < varSize; i++) {
						buf[bufIndex++] = (byte) (vVarValue[i] & 0x000000ff);
                	}
              //场景名
            			byte[] bytes=s_sceneName.getBytes( "UTF-8");
            			int len = bytes.length;
            			buf[bufIndex++] = (byte) (len & 0x000000ff);
            			System.arraycopy(bytes, 0, buf, bufIndex, len);
            			bufIndex += len;
							//坐标
						writeInt(buf,CPlayer.s_hero.m_posX >> 8);					
						// Positions are saved in pixels and shifted back when loaded.
						writeInt(buf,CPlayer.s_hero.m_posY >> 8);
					//方向
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_indications & 0x000000ff);					
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_currDir & 0x000000ff);
				//等级
					buf[bufIndex++] = (byte)(CPlayer.s_hero.m_level & 0x000000ff);
				//经验
					writeInt(buf,CPlayer.s_hero.m_exp);
				//升级所需经验
					writeInt(buf,CPlayer.s_hero.m_nextExp);
				//珠宝
				  writeShort(buf,CPlayer.s_hero.m_money);
				//命
					writeShort(buf,CPlayer.s_hero.m_hp);
				//内力
					writeShort(buf,CPlayer.s_hero.m_mp);
				//精
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_dp & 0x000000ff);
				//最大精
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_maxDp & 0x000000ff);
				//勇气
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_strength & 0x000000ff);
				//勇气带来的攻击
					writeShort(buf,InitAtt);
					writeShort(buf,CCredit.CreditAttact);
				//灵活
					buf[bufIndex++] =(byte) (CPlayer.s_hero.m_dexterity & 0x000000ff);
				//灵活带来的防御			
					writeShort(buf,InitDef);
					writeShort(buf,CCredit.CreditDef);
				//智力
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_vitality & 0x000000ff);
				//智带来的暴击
					writeShort(buf,InitCri);
					writeShort(buf,CCredit.CreditCrit);
				//初始最大命、内力
					writeShort(buf,InitMaxHp);
					writeShort(buf,InitMaxMp);
				//首次初始化标志
				if(oneInit){
					buf[bufIndex++] =(byte) (0);
				}else {
					buf[bufIndex++] = (byte) (1);
				}
				//装备属性
					for(i = 0; i < BAR_EQUIPMENT; i++){
					// Per equipment slot: attack, defence, crit, maximum HP and maximum MP
					// bonuses, two bytes each.
					writeShort(buf,equipAtt_ok[i]);
					writeShort(buf,equipDef_ok[i]);
					writeShort(buf,equipCri_ok[i]);
					writeShort(buf,equipMaxHp_ok[i]);
					writeShort(buf,equipMaxMp_ok[i]);
				 }
				//技能点数
					writeShort(buf,CPlayer.s_hero.m_skillPoints);
				//领悟属性点数
					writeShort(buf,CPlayer.s_hero.m_attributePoints);
				//储物箱
				buf[bufIndex++] = (byte) (armGoodsNumber & 0x000000ff);
				// The bag size byte decides how many six-byte slot entries follow.
				buf[bufIndex++] = (byte) (ARMGOODS_MAX & 0x000000ff);
				for(i = 0; i < ARMGOODS_MAX; i ++){
				buf[bufIndex++] = (byte) (armBox[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armBoxNum[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armGuanZhu_ok[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armGuanZhu_att[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armXiangQian_ok[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armXiangQian_bao[i] & 0x000000ff);
				  }
			//保存前镶嵌的装备属性
				for(i = 0;i < BAR_EQUIPMENT;i ++){
					// The materials and bonuses of the six equipment slots.
					buf[bufIndex++] = (byte) (CArm.old_guanZhu_id[i] & 0x000000ff);
					buf[bufIndex++] = (byte) (CArm.old_xiangQian_id[i] & 0x000000ff);
					writeShort(buf,CArm.old_guanZhu_att[i]);
					writeShort(buf,CArm.old_xiangQian_bao[i]);
				}
				for(i = 0;i < BAR_EQUIPMENT;i ++){
				  buf[bufIndex++] = (byte) (armBox_ok[i] & 0x000000ff);
				}
				for(i = 0;i < CSkill.SCkillKuaiJieLan.length;i ++){
				   //技能快捷键
				   buf[bufIndex++] = (byte) (CSkill.SCkillKuaiJieLan[i] & 0x000000ff);
				  }
				for(i = 0;i < CArm.armKuaiJieLan.length;i ++){
				   //道具快捷键
				   buf[bufIndex++] = (byte) (CArm.armKuaiJieLan[i] & 0x000000ff);
				   buf[bufIndex++] = (byte) (CArm.armKuaiJieLanNumber[i] & 0x000000ff);
				  }
				for(i = 0;i < CSkill.skillCurrentLevel.length;i ++){
				   //技能等级
				   buf[bufIndex++] = (byte) (CSkill.skillCurrentLevel[i] & 0x000000ff);
				  }
				for(i = 0;i < CCredit.credit_ok.length;i ++){
				   //修为
				   if(CCredit.credit_ok[i]){
					   buf[bufIndex++] = (byte) (0 & 0x000000ff);
				   }else {
				       buf[bufIndex++] = (byte) (1 & 0x000000ff);
					}
				  }
				//声望图片索引
				buf[bufIndex++] = (byte) (shengwangImageIndex & 0x000000ff);
				// Two bytes per actor, so loading assumes the same number of actors in
				// CPlayer.s_actors.
				len = CPlayer.s_actors.length;
				for(i = 0;i < len;i ++){
				buf[bufIndex++]= (byte)(CPlayer.s_actors[i].m_indications);
				buf[bufIndex++]= (byte)(CPlayer.s_actors[i].m_anim.m_currActionID);			
				 }
				if(CPlayer.s_hero.m_isAtt){
					buf[bufIndex++] = (byte) (0 & 0x000000ff);
				}else{
					buf[bufIndex++] = (byte) (1 & 0x000000ff);
				 }
			
				if(mMission[0] == null){
					//没有主线任务
					buf[bufIndex++] = (byte) (0 & 0x000000ff);
				}else{
					//有主线任务
					buf[bufIndex++] = (byte) (1 & 0x000000ff);
					bytes = mMission[0].getBytes( "UTF-8");
    				writeShort(buf,bytes.length);
				    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
				    bufIndex += bytes.length;
			    //任务内容
					bytes = mMission[1].getBytes( "UTF-8");
					writeShort(buf,bytes.length);
				    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
				    bufIndex += bytes.length;
				}
			    // Each sub-mission slot has a flag, then a two-byte length for each of its texts,
			    // then its id.
			    for(i=0;i<zMission.length;i++){
			    	if(zMission[i][0] == null){
			    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
			    	}else{
			    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
			    		bytes = zMission[i][0].getBytes( "UTF-8");
    					writeShort(buf,bytes.length);
					    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
					    bufIndex += bytes.length;
				    //任务内容
						bytes = zMission[i][1].getBytes( "UTF-8");
						writeShort(buf,bytes.length);
					    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
					    bufIndex += bytes.length;
					    //任务id
					    buf[bufIndex++] = (byte) zMissinId[i];
			    	}
			    }
			    //已拥有任务数量
			    buf[bufIndex++] = (byte) zMissionCount;
				// Each of the seven kill slots: an inverted active flag, the count, the target,
				// the NPC id and an optional finishing script.
				for(i=0;i<7;i++){
					if(startKillMission[i]){
			    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
					}else{
			    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
					}
						//npc被杀死个数
			    		buf[bufIndex++] = (byte) killNpcNum[i];
			    	 //npc需要被杀死个数
			    		buf[bufIndex++] = (byte) killNpcMax[i];
			    		  //任务id
			    		buf[bufIndex++] = (byte) killId[i];
				    	//结束任务
			    		if(killOverScript[i] == null){
			    			buf[bufIndex++] = (byte) (0 & 0x000000ff);
			    		}else{
			    			buf[bufIndex++] = (byte) (1 & 0x000000ff);
							bytes = killOverScript[i].getBytes( "UTF-8");
							writeShort(buf,bytes.length);
						    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
						    bufIndex += bytes.length;
			    		}
			    }
				 //是否有时间限制
			    if(isWinTimer){
		    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
		    	}else{
		    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
		    	}
			    //时间限制时间
				buf[bufIndex++] = (byte) winTimeC;
				buf[bufIndex++] = (byte) winTimeT;
			    //是否可以进入战斗
			    if(isKillStart){
		    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
		    	}else{
		    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
		    	}
			    //记录保存进度文件
                  if (rs.getNumRecords() == 1) {
                      // On the first save only the header record exists, so all three progress
                      // records are added in order and record ids 2 to 4 map to slots 0 to 2. Only
                      // the slot being saved gets flag 1, so the other two read as empty.
                      for (i = 0; i < RECORDMAX; i++) {
                          buf[0] = 0;
                          if (i == rIndex) {
                        	  buf[0] = 1;
                          }
                          rs.addRecord(buf, 0, bufIndex);
                      }
                  } else {
                      rs.setRecord(2 + rIndex, buf, 0, bufIndex);
                  }
                  
                  isHaveRecord[rIndex] = true;
              }else if (rs.getNumRecords() > 1) {
            	  rs.getRecord(2 + rIndex, buf, 0);
            	  if (buf[bufIndex++] == 1) {
            	  //变量内容
            		  int size = buf[bufIndex++];
            		  // A different count means the variable list changed, and the record is
            		  // skipped.
            		  if(varSize == size){
            			  
            			  for (i = 0; i < size; i++) {
            				  vVarValue[i] = (byte)(buf[bufIndex++] & 0x000000ff);
            			  }
            		  //场景名 
            			int len=  (buf[bufIndex++] & 0x000000ff);
            			// Lengths are read as bytes through & 0xff, so names up to 255 bytes
            			// survive.
            			s_sceneName=null;
            			s_sceneName=new String(buf, bufIndex, len, "UTF-8");
            			bufIndex += len;
            			//坐标
						CPlayer.s_hero.m_posX=(readInt(buf) << 8);
						CPlayer.s_hero.m_posY=(readInt(buf) << 8);
					//方向
					CPlayer.s_hero.m_indications=(byte)(buf[bufIndex++] & 0x000000ff);
					CPlayer.s_hero.m_currDir=(byte)(buf[bufIndex++] & 0x000000ff);
					//等级
					CPlayer.s_hero.m_level=(byte)(buf[bufIndex++] & 0x000000ff);
					//经验
					CPlayer.s_hero.m_exp=(readInt(buf));
					//升级所需经验
					CPlayer.s_hero.m_nextExp=(readInt(buf));
				//珠宝
				  CPlayer.s_hero.m_money=(readShort(buf));
				//命
					CPlayer.s_hero.m_hp=(readShort(buf));
				//内力
					CPlayer.s_hero.m_mp=(readShort(buf));
				//精
					CPlayer.s_hero.m_dp=(byte)(buf[bufIndex++] & 0x000000ff);
				//最大精
					CPlayer.s_hero.m_maxDp=(byte)(buf[bufIndex++] & 0x000000ff);
				//勇气
					CPlayer.s_hero.m_strength=(byte)(buf[bufIndex++] & 0x000000ff);
				//勇气带来的攻击
					InitAtt=(readShort(buf));
					// The credit bonuses are two-byte fields between the attribute bytes.
					CCredit.CreditAttact=readShort(buf);
				//灵活
					CPlayer.s_hero.m_dexterity=(byte)(buf[bufIndex++] & 0x000000ff);
				//灵活带来的防御
					InitDef=(readShort(buf));
					CCredit.CreditDef=readShort(buf);
				//智力
					CPlayer.s_hero.m_vitality=(byte)(buf[bufIndex++] & 0x000000ff);
				//智带来的暴击
					InitCri=(readShort(buf));
					CCredit.CreditCrit=readShort(buf);
				//初始最大命、内力
					InitMaxHp=readShort(buf);
					InitMaxMp=readShort(buf);
				//首次初始化标志
				int len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				// Flags are saved inverted: 0 stands for true. oneInit, credits, kill slots, the
				// timer, battle entry and hero attack all follow this rule.
				if(len1 == 0){
					oneInit = true;
				}else{
					oneInit = false;
				}
				//装备属性
				for (i = 0; i < BAR_EQUIPMENT; i ++) {
					equipAtt_ok[i] = readShort(buf);
					equipDef_ok[i] = readShort(buf);
					equipCri_ok[i] = readShort(buf);
					equipMaxHp_ok[i] = readShort(buf);
					equipMaxMp_ok[i] = readShort(buf); 
				}
				//技能点数
				CPlayer.s_hero.m_skillPoints=readShort(buf);
				//领悟属性点数
				CPlayer.s_hero.m_attributePoints=readShort(buf);
				
				//储物箱
					  armGoodsNumber  =(byte)(buf[bufIndex++] & 0x000000ff);
					  ARMGOODS_MAX=(byte)(buf[bufIndex++] & 0x000000ff);
					  for(i = 0; i < ARMGOODS_MAX; i++){
						  // The byte cast turns a stored 0xFF back into -1, so empty-slot markers
						  // survive a save.
						  armBox[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armBoxNum[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armGuanZhu_ok[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armGuanZhu_att[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armXiangQian_ok[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armXiangQian_bao[i] =(byte)(buf[bufIndex++] & 0x000000ff);
					  }
			//保存前镶嵌的装备属性
				    for(i = 0;i < BAR_EQUIPMENT;i ++){
				  CArm.old_guanZhu_id[i] =(byte)(buf[bufIndex++] & 0x000000ff);	//保存前镶嵌的装备基本属性id
				  CArm.old_xiangQian_id[i] =(byte)(buf[bufIndex++] & 0x000000ff);//保存前镶嵌的装备附加属性id
				  CArm.old_guanZhu_att[i]=(readShort(buf));	  // 保存前镶嵌的装备基本属性攻击力
				  CArm.old_xiangQian_bao[i] =(readShort(buf));	 // 保存前镶嵌的装备附加属性加成
				    }
				    for(i = 0;i < BAR_EQUIPMENT;i ++){
				    armBox_ok[i]=(byte)(buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CSkill.SCkillKuaiJieLan.length;i ++){
				   //技能快捷键
				   CSkill.SCkillKuaiJieLan[i]=(byte)(buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CArm.armKuaiJieLan.length;i ++){
				   //道具快捷键
				   CArm.armKuaiJieLan[i] = (byte) (buf[bufIndex++] & 0x000000ff);
				   CArm.armKuaiJieLanNumber[i] = (byte) (buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CSkill.skillCurrentLevel.length;i ++){
				   //技能等级
				   CSkill.skillCurrentLevel[i] =(byte)(buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CCredit.credit_ok.length;i ++){
				   len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				if(len1 == 0){
					CCredit.credit_ok[i] = true;
				}else{
					CCredit.credit_ok[i] = false;
				}
				    }
				//声望图片索引
			    shengwangImageIndex =(byte)(buf[bufIndex++] & 0x000000ff);
			    // Actor directions and actions are restored in the same order they were saved.
			    len = CPlayer.s_actors.length;
			    for(i=0;i < len;i ++){
			      CPlayer.s_actors[i].m_indications=(byte)(buf[bufIndex++] & 0x000000ff);
			      CPlayer.s_actors[i].m_anim.m_currActionID=(buf[bufIndex++] & 0x000000ff);
				}
				len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				if(len1  == 0){
					CPlayer.s_hero.m_isAtt = true; 
				}else{
					CPlayer.s_hero.m_isAtt = false;
				}
			    len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				if(len1 == 0){
					//没有主线任务
					mMission[1] = mMission[0] = null;
				}else{
					//有主线任务
					len1= readShort(buf);
					mMission[0]=null;
					mMission[0]=new String(buf,bufIndex,len1,"UTF-8");
    				bufIndex += len1;
					//任务内容
					len1= readShort(buf);
					mMission[1]=null;
					mMission[1]=new String(buf,bufIndex,len1,"UTF-8");
					bufIndex += len1;
				}
			    
			    for(i=0;i<zMission.length;i++){
			    	len1= (byte)(buf[bufIndex++] & 0x000000ff);
			    	if(len1 == 0){
			    		zMission[i][1] =zMission[i][0] = null;
			    		zMissinId[i] = 0;
			    	}else{
			    		len1= readShort(buf);
			    		zMission[i][0] = null;
			    		zMission[i][0] = new String(buf,bufIndex,len1,"UTF-8");
			    		bufIndex += len1;
					    //任务内容
			    		len1= readShort(buf);
			    		zMission[i][1] = null;
			    		zMission[i][1] = new String(buf,bufIndex,len1,"UTF-8");
			    		bufIndex += len1;
					    //任务id
			    		zMissinId[i]= (byte)(buf[bufIndex++] & 0x000000ff);
			    	}
			    }
			    //已拥有任务数量
			    zMissionCount  = (byte)(buf[bufIndex++] & 0x000000ff);
					for(i=0;i<7;i++){
						 len1 = (byte)(buf[bufIndex++] & 0x000000ff);
						if(len1 == 0){
						startKillMission[i] = true;
				    	}else{
				    		startKillMission[i] = false;
				    	}
						//npc被杀死个数
						killNpcNum[i]  = (byte)(buf[bufIndex++] & 0x000000ff);
			    	 //npc需要被杀死个数
						killNpcMax[i] = (byte)(buf[bufIndex++] & 0x000000ff);
			    		  //任务id
						killId[i] = (byte)(buf[bufIndex++] & 0x000000ff);
				    	//结束任务
						len1 = (byte)(buf[bufIndex++] & 0x000000ff);
			    		if(len1 == 0){
			    			killOverScript[i] = null;
			    		}else{
			    			  len1= readShort(buf);
				    		  killOverScript[i] = null;
				    		  killOverScript[i] = new String(buf,bufIndex,len1,"UTF-8");
				    		bufIndex += len1;
			    		}
			    	}
				 //是否有时间限制
					len1 = (byte)(buf[bufIndex++] & 0x000000ff);
			    if(len1 == 0){
			      isWinTimer = true;
			    }else{
			      isWinTimer = false;
			    }
			    //时间限制时间
			    winTimeC = (byte)(buf[bufIndex++] & 0x000000ff);
			    winTimeT = buf[bufIndex++] & 0x000000ff;

			    //是否可以进入战斗
			    len1 = (byte)(buf[bufIndex++] & 0x000000ff);
			    if(len1== 0){
			    	isKillStart = true;
				}else{
					isKillStart = false;
				}
            			// After loading, the hero stands facing its saved direction and every
            			// derived stat is recomputed.
            			CPlayer.s_hero.setAction(CHero.ROLE_DOWN + CPlayer.s_hero.m_currDir,true);
                         
                         upDataHeroData();
						 
            		  } // 变量数相同
            	  } // 有保存内容
              } // 读取存档
          }
              catch (Exception e) {
						e.printStackTrace();
						saveLevelOk = false;
				  	System.out.println("saveLevelRecord is error.............................................................");
			  }
          closeRecordStore();
    }


	
	/**
	 * Resets hero progress for a new session: base bonuses, equipment bonuses, the bag with -1
	 * markers, shortcuts, skill levels, credits, missions and kill slots. Saving is allowed again.
	 */
	public static void heroDataDel() {
		InitAtt = 0;
		CCredit.CreditAttact = 0;
		InitDef = 0;
		CCredit.CreditDef = 0;
		InitCri = 0;
		CCredit.CreditCrit = 0;
		InitMaxHp = 0;
		InitMaxMp = 0;
		int i = 0;
		for(i = 0;i < BAR_EQUIPMENT;i++) {
			equipAtt_ok[i] = 0;
			equipDef_ok[i] = 0;
			equipCri_ok[i] = 0;
			equipMaxHp_ok[i] = 0;
			equipMaxMp_ok[i] = 0;
		}
		
		armGoodsNumber = 0;
		for(i = 0;i < ARMGOODS_MAX;i++) {
			armBox[i] = -1;
			armBoxNum[i] = 0;
			armGuanZhu_ok[i] = -1;
			armGuanZhu_att[i] = 0;
			armXiangQian_ok[i] = -1;
			armXiangQian_bao[i] = 0;
		}
		for(i = 0;i < BAR_EQUIPMENT;i++) {
			armBox_ok[i] = -1;
		}
		for(i = 0;i < CSkill.SCkillKuaiJieLan.length;i++) {
			CSkill.SCkillKuaiJieLan[i] = -1;
		}
		for(i = 0;i < CArm.armKuaiJieLan.length;i++) {
			CArm.armKuaiJieLan[i] = -1;
			CArm.armKuaiJieLanNumber[i] = 0;
		}
		for(i = 0;i < CSkill.skillCurrentLevel.length;i++) {
			CSkill.skillCurrentLevel[i] = 0;
		}
		for(i = 0;i < CCredit.credit_ok.length;i++){
			CCredit.credit_ok[i] = false;
		}
		for(i = 0;i < Z_MISSION_MAX;i++){
			if(i == 0){
				mMission[1] = mMission[0] = null;
			}
			zMission[i][1] = zMission[i][0] = null;
			zMissinId[i] = 0;
		}
		zMissionCount = 0;
		for(i = 0;i < KILL_MISSION_MAX;i++){
			startKillMission[i] = false;
			killNpcNum[i] = 0;
			killNpcMax[i] = 0;
			killOverScript[i] = null;
			killId[i] = -1;
		}
		isSave = true;
	}
	
	//////////////////////////////////////////////// 帮助
	public void paintAboutHelp() {
		// Help or about page: the text is drawn at the scroll offset inside a clip, with a
		// scrollbar when it is taller than the page. The right soft key clears the page data and
		// returns to the main menu.
		s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		s_g.setColor(nineRectColor);
		s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		s_g.setColor(nineRectBianColor);
		s_g.fillRect(4, 4, 232, 312);
		drawRimString("返回", 240 - sf.stringWidth("返回") - 4, 320 - sf.getHeight() - 4, 0xffffff, 0x664632);
		s_g.setClip(5, 5, 230, 320 - sf.getHeight() - 10);
		int i = 0;
		for(i = 0;i < _nrsStr.length;i++) {
			drawRimString(_nrsStr[i], 5, 5 + i*SF_HEIGHT + s_txtTemp_y, 0xffffff, 0x664632);
		}
		// 内容超出显示区域时绘制滚动条并响应上下滚动
		if(s_txtTemp_h > _nrsH) {
			// Holding down or up moves the text by 20 px per frame, clamped to the ends, and
			// places the thumb in proportion. Example: 296 visible, 592 total and an offset of
			// -148 put the thumb at (296 - 148) * 148 / 296 = 74.
			s_g.setColor(0x000000);
			s_g.fillRect(230, 5, 4, _nrsH);
			s_g.setColor(0xffffff);
			s_g.fillRect(231, 5 + s_scrollY, 2, s_scrollHeight);
			if(haveKeyHold(GK_DOWN)) {
				s_txtTemp_y = s_txtTemp_y - YDSU;
				s_scrollY = (_nrsH - s_scrollHeight)*(-s_txtTemp_y)/(s_txtTemp_h - _nrsH);
				if(s_txtTemp_y <= -(s_txtTemp_h - _nrsH)) {
					s_txtTemp_y = -(s_txtTemp_h - _nrsH);
					s_scrollY = _nrsH - s_scrollHeight;
				}
			}else if(haveKeyHold(GK_UP)) {
				s_txtTemp_y = s_txtTemp_y + YDSU;
				s_scrollY = (_nrsH - s_scrollHeight)*(-s_txtTemp_y)/(s_txtTemp_h - _nrsH);
				if(s_txtTemp_y >= 0) {
					s_txtTemp_y = 0;
					s_scrollY = 0;
				}
			}
		}
		if(haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
			delNineRectData();
			setGameState(GS_MAIN);
		}
	}
	
	public static int s_txtTemp_y = 0;
	public static int s_scrollY = 0;
	public static final int YDSU = 20;
	
	//////////////////////////////////////////////// 菜单
	public static int imgnW,imgnH;
	/**
	 * Scratch for the box drawing and help page layout; delNineRectData clears the page parts.
	 */
	public static int wMax,hMax;
	public static int _nrsX,_nrsY,_nrsW;
	public static int nineRectColor = 0x16417a;
    public static int nineRectBianColor = 0x047cc2;
	/**
	 * Draws a box: the border colour fills it, the inner colour fills it 2 px inside, then each
	 * corner cell of the 3 by 3 box image is drawn through a clip. The image is shifted so the
	 * matching third lands in the clip. Example: 10 px cells and a box at y 100 with height 60
	 * draw the bottom-left cell from image y 130, so image rows 20 to 29 show.
	 */
	public static void drawImageNineRect(Graphics gn,int xn,int yn,int wn,int hn) {
		
		imgnW = img_rect.getWidth()/3;
		imgnH = img_rect.getHeight()/3;
		gn.setClip(xn, yn, wn, hn);
		gn.setColor(nineRectBianColor);
		gn.fillRect(xn, yn, wn, hn);
		gn.setColor(nineRectColor);
		gn.fillRect(xn+2, yn+2, wn-4, hn-4);
		gn.setClip(xn, yn, imgnW, imgnH);
		gn.drawImage(img_rect, xn, yn, Graphics.LEFT|Graphics.TOP);
		gn.setClip(xn, yn + hn - imgnH, imgnW, imgnH);
		gn.drawImage(img_rect, xn, yn + hn - imgnH - imgnH*2, Graphics.LEFT|Graphics.TOP);
		gn.setClip(xn + wn - imgnW, yn , imgnW,imgnH);
		gn.drawImage(img_rect, xn + wn - imgnW - imgnW*2, yn, Graphics.LEFT|Graphics.TOP);
		gn.setClip(xn + wn - imgnW, yn + hn - imgnH,imgnW, imgnH);
		gn.drawImage(img_rect, xn + wn - imgnW - imgnW*2, yn + hn - imgnH - imgnH*2, Graphics.LEFT|Graphics.TOP);
		gn.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}
	
	/**
	 * Clears the help page's scroll and text state before leaving it.
	 */
	public static void delNineRectData() {
		s_txtTemp_y = 0;
		s_txtTemp_h = 0;
		s_scrollHeight = 0;
		s_scrollY = 0;
		_nrsX = 0;
		_nrsY = 0;
		_nrsW = 0;
		_nrsH = 0;
		_nrsStr = null;
		System.gc();
	}
	/**
	 * Largest stack a purchase can start when the goods are not already in the bag.
	 */
	final static int ARMGOOS_ODDMAX = 99;	//道具多余武器的堆砌数量
	/**
	 * Allocates the bag arrays with -1 marking empty items and missing materials; counts and
	 * bonuses start at 0.
	 */
	public static void initArmGoods() {
		armBox = new int[ARMGOODS_MAX];
		armBoxNum = new int[ARMGOODS_MAX];
		armGuanZhu_ok = new int[ARMGOODS_MAX];
		armGuanZhu_att = new int[ARMGOODS_MAX];
		armXiangQian_ok = new int[ARMGOODS_MAX];
		armXiangQian_bao = new int[ARMGOODS_MAX];
		armBox_ok = new int[BAR_EQUIPMENT];
		for(int i = 0;i < ARMGOODS_MAX;i++) {
			if(i < BAR_EQUIPMENT) {
				armBox_ok[i] = -1;
			}
			armBox[i] = -1;
			armGuanZhu_ok[i] = -1;
			armXiangQian_ok[i] = -1;
		}
	}
		
	//////////////////////////////////////////////////////////////////// 商店
	public static void shopGame(int id) {
		// Shop entry options: 0 opens the buy page, 1 the sell page, and anything else restores
		// the hero and resumes play.
		if(id == 0) {
			shopType = 0;
			setGameState(GS_SHOP);
			shop = new CAnimation(loadAnimationData("/ani/ui_shangdian.bin"));
		}else if(id == 1) {
			shopType = 1;
			setGameState(GS_SHOP);
			shop = new CAnimation(loadAnimationData("/ani/ui_shangdian.bin"));
		}else {
			setHeroMapNormal();
			setGameState(GS_RUNNING);
		}
	}
	/**
	 * shop is the shop animation; shopGoodsType, shopGoodsIndex and shopGoodsNumber are the kind
	 * of goods, the filtered item ids and their count.
	 */
	public static CAnimation shop = null;
	public static int shopGoodsType = 0; //商店 0 装备  1 道具
	public static int[] shopGoodsIndex = null;
	public static int shopGoodsNumber = 0;
	/**
	 * Opens a shop from a script: keeps the ids that fit the type, saves and zeroes the hero
	 * position, and shows the shop entry dialog. A null list is ignored.
	 */
	static void openShop(int type,int[] shop) {
		if(shop == null) {
			return;
		}
		shopGoodsType = type;
		shopNewIndex(shopGoodsType,shop);
		saveHeroData(); //存档
		dialog_hit_type = 21;
		dialog_hit_index = 0;
		select_ani.loadImage();
		setGameState(GS_DIALOG_HIT);
	}
	/**
	 * Type 0 keeps ids whose item type is 5 or less, type 1 keeps type 6 or more, and any other
	 * type keeps every id, in the original order. If nothing matches, the previous shop list is
	 * kept. Example: if 2 and 3 are equipment and 20 is not, [2, 20, 3] with type 0 gives [2, 3].
	 */
	public static void shopNewIndex(int type,int[] goodsIndex) {
		int[] temp = new int[goodsIndex.length];
		int i = 0;
		int jiShuQi = 0;
		for(i = 0;i < goodsIndex.length;i++) {
			temp[i] = -1;
			if(type == 0) {
				if(CArm.getArmType(goodsIndex[i]) <= 5) {
					jiShuQi++;
					temp[i] = goodsIndex[i];
				}
			}else {
				if(type != 1 || CArm.getArmType(goodsIndex[i]) >= 6) {
					jiShuQi++;
					temp[i] = goodsIndex[i];
				}
			}
		}
		if(jiShuQi == 0) {
			temp = null;
			return;
		}
		shopGoodsIndex = new int[jiShuQi];
		shopGoodsNumber = shopGoodsIndex.length;
		jiShuQi = 0;
		for(i = 0;i < temp.length;i++) {
			if(temp[i] != -1) {
				shopGoodsIndex[jiShuQi] = temp[i];
				jiShuQi++;
			}
		}
		temp = null;
	}
	
	/**
	 * Shop grid: 6 columns with 2 rows visible (sprites 16 to 27), scrolled by whole rows. On the
	 * first frame the item count and the thumb height are chosen: 40 minus 4 per extra row.
	 * Example: 20 items give 40 - 3 * 4 = 28, and 18 items give 40 - 2 * 4 = 32.
	 */
	public static void paintShopMenu(int type) {
		if(shop == null) {
			return;
		}
		if(isShuaPing) {
			gameShuaPing();
			isShuaPing = false;
		}
		shop.setFrame(type, false);
		shop.getFrameCol(_xywh);
		_width = _xywh[2] - _xywh[0];
		_height = _xywh[3] - _xywh[1];
		_dx = (240 - _width) >> 1;
		_dy = (320 - _height) >> 1;
		shop.draw(_dx,_dy);
		
		if(setForTermBool) {
			setForTermBool = false;
			if(type == 0) {
				setForNumber = shopGoodsNumber;
			}else if(type == 1) {
				setForNumber = armGoodsNumber;
			}
			if(setForNumber%6 == 0 && setForNumber > 0) {
				_fgtH = 40 - ((setForNumber/6 - 1) << 2);
			}else {
				_fgtH = 40 - ((setForNumber/6) << 2);
			}
			setForTerm(setForNumber, setForTermDrawStartHang,6,12);
		}
		// Icons are drawn for the visible range set by setForTerm; the sell page adds each stack's
		// count.
		_jsq = 0;
        for(setForTermI=setForTermMinI;setForTermI<setForTermMaxI;setForTermI++){
        	shop.getFrameSprite(sprite, 16 + _jsq);
        	if(type == 0) {
    			_ImageIndexTemp = CArm.getArmImageId(shopGoodsIndex[setForTermI]);
        	}else if(type == 1) {
        		_ImageIndexTemp = CArm.getArmImageId(armBox[setForTermI]);
        	}
    		s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2,jinengkuaijie_Loc[0][(_ImageIndexTemp<<2) + 2],jinengkuaijie_Loc[0][(_ImageIndexTemp<<2) + 3]);
    		s_g.drawImage(img_wupinkuaijie, _dx + sprite[0] + 2 - jinengkuaijie_Loc[0][_ImageIndexTemp<<2], _dy + sprite[1] + 2 - (jinengkuaijie_Loc[0][(_ImageIndexTemp<<2) + 1]), Graphics.LEFT | Graphics.TOP);
    		if(type == 1) {
    			drawMenuNumber(String.valueOf(armBoxNum[setForTermI]), _dx + sprite[0]+1, _dy + sprite[1]+1,1,4);
    		}
    		_jsq ++;
        }
        s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        shop.getFrameSprite(sprite, 21);
		s_g.setColor(0x000000);
        s_g.fillRect(_dx + sprite[0] + sprite[2] + 3, _dy + sprite[1], 5, 40);
        s_g.setColor(0xffffff);
        s_g.fillRect(_dx + sprite[0] + sprite[2] + 4, _dy + sprite[1] + _gdtY, 3, _fgtH);
        shop.getFrameSprite(sprite, 32);
        drawMenuNumber(String.valueOf(CPlayer.s_hero.m_money), _dx + sprite[0] + sprite[2] + 3, _dy + sprite[1], 1,0);
		shop.getFrameSprite(sprite, 16 + setCursorIndex);
    	gamemenuzhizhen.setFrame(3,false);
    	gamemenuzhizhen.draw(_dx + sprite[0] - 2, _dy + sprite[1] - 2);
    	
    	if(type == 0) {
    		shop.getFrameSprite(sprite, 35);
    	}else if(type == 1){
    		shop.getFrameSprite(sprite, 34);
    	}
		// The description of the item under the cursor is wrapped anew on every frame.
		if(type == 0 && shopGoodsIndex != null) {
			if(shopGoodsIndex[setZongCursorIndex] != -1) {
				_sdSM = getStrings(CArm.getArmStr(shopGoodsIndex[setZongCursorIndex]),sprite[2]-30);
			}else {
				_sdSM = null;
			}
		}else if(type == 1){
			if(armBox[setZongCursorIndex] != -1) {
				_sdSM = getStrings(CArm.getArmStr(armBox[setZongCursorIndex]),sprite[2]-30);
			}
		}
		if(_sdSM != null) {
			s_g.setClip(_dx + sprite[0], _dy + sprite[1], sprite[2], sprite[3]);
			drawGunDongShuoMingY(_sdSM);
		}
		drawRectHit();
		// Up scrolls first and then moves the cursor row, moving the thumb 4 px per step.
		if(haveKeyPressed(GK_UP)) {
			if(setForTermDrawStartHang != 0) {
				setForTermDrawStartHang--;
				_gdtY = _gdtY - 4;
			}
			else if(setCursorIndexH > 0) {
				setCursorIndexH--;
				_gdtY = _gdtY - 4;
			}
		}else if(haveKeyPressed(GK_DOWN)) {
			// If the next row has no item in this column but has an item, the cursor jumps to its
			// first column. Example: with 8 items and the cursor at row 0 column 4, index 10 does
			// not exist but 6 does, so the cursor moves to row 1 column 0.
			if((setCursorIndexH + 1)*6 + setCursorIndexL + setForTermDrawStartHang*6 >= setForNumber) {
				if((setCursorIndexH + 1)*6 + setForTermDrawStartHang*6 < setForNumber) {
					setCursorIndexL = 0;
					setCursorIndexH++;
					_gdtY = _gdtY + 4;
				}
			}else {
				setCursorIndexH++;
				_gdtY = _gdtY + 4;
			}
			// Going below the second visible row scrolls the grid by one row instead.
			if(setCursorIndexH > 1) {
				setCursorIndexH = 1;
				setForTermDrawStartHang++;
			}
		}else if(haveKeyPressed(GK_LEFT)) {
			setCursorIndexL--;
			if(setCursorIndexL < 0) {
				setCursorIndexL = 0;
			}
		}else if(haveKeyPressed(GK_RIGHT)) {
			if(setCursorIndexL + 1 > 5) {
				setCursorIndexL = 5;
				
			}else {
				setCursorIndexL++;
				// Right stops on the last item of a partly filled row.
				if(setCursorIndexL + setCursorIndexH*6 + setForTermDrawStartHang*6 >= setForNumber) {
					setCursorIndexL--;
				}
			}
		}else if(haveKeyPressed(GK_RIGHT_SOFT_KEY)){
			// Leaving the grid frees the shop and returns to the entry dialog with a world redraw.
			shop.freeImage();
			shop = null;
    		System.gc();
    		delUiData();
    		isShuaPing = true;
    		buySaleType = -1;
    		dialog_hit_type = 21;
    		setGameState(GS_DIALOG_HIT);
		}else if(haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)){
			if(type == 0) {
				gameGoodsBuyData(setZongCursorIndex);
			}else if(type == 1){
				gameGoodsSaleData(setZongCursorIndex);
			}
		}
		// The four direction keys are tested together, so the visible range and cursor index are
		// recomputed after any cursor move.
		if(haveKeyPressed(GK_LEFT | GK_RIGHT | GK_UP | GK_DOWN)){
			setForTerm(setForNumber, setForTermDrawStartHang,6,12);
		}
	}
	/**
	 * Values of buySaleType: selling equipment, selling goods, buying equipment, buying goods.
	 */
	public static final int GOODS_SALE = 0;
	public static final int GOODS_SALE2 = 1;
	public static final int GOODS_BUY = 2;
	public static final int GOODS_BUY2 = 3;
	
	/**
	 * Purchase scratch fields; resetting or reading them is left to other code.
	 */
	public static int gameBuyGoodsID = 0;
	public static int gameBuyGoodsIndex = 0;
	public static int gameBuyGoodsNumber = 0;
	public static int gameBuyGoodsMoney = 0;
	public static int gameBuyGoodsImageID = 0;
	
	public static final String SALEOK = "出售成功";
	
	public static void addHeroMoney(int money) {
		CPlayer.s_hero.m_money += money;
	}
	/**
	 * Prepares a sale from bag slot index. Equipment sells for a third of its price plus its
	 * attached materials, one unit at a time. Example: 90 + 30 gives 40. Goods sell for a third of
	 * the unit price, and several units can be sold at once.
	 */
	public static void gameGoodsSaleData(int index) {
		if(armBox[index] == -1) {
			return;
		}
		_uiId = index;
		_uiMaxNumber = armBoxNum[_uiId];
		_uiMoney = CArm.getArmMoney(armBox[_uiId]);
		_ImageIndex = CArm.getArmImageId(armBox[_uiId]);
		if(CArm.getArmType(armBox[_uiId]) <= 5) {
			if(armGuanZhu_ok[_uiId] != -1) {
				_uiMoney = _uiMoney + CArm.getArmMoney(armGuanZhu_ok[_uiId]);
			}
			if(armXiangQian_ok[_uiId] != -1) {
				_uiMoney = _uiMoney + CArm.getArmMoney(armXiangQian_ok[_uiId]);
			}
			_uiMoney = _uiMoney/3;
			buySaleType = GOODS_SALE;
			dialog_hit_number = 1;
			dialog_hit_type = 26;
		}else {
			_uiMoney = _uiMoney/3;
			buySaleType = GOODS_SALE2;
			dialog_hit_number = 1;
			dialog_hit_type = 25;
		}
		setGameState(GS_DIALOG_HIT);
	}
	/**
	 * Prepares a purchase and checks it for one unit: equipment needs a free bag slot. Goods
	 * already held may fill up to getGoodsMaiMax, and new goods need a free slot and may stack up
	 * to 99. Either way the money must cover one unit.
	 */
	public static void gameGoodsBuyData(int index) {
		if(shopGoodsIndex == null) {
			return;
		}
		_uiId = shopGoodsIndex[index];
		_uiMoney = CArm.getArmMoney(_uiId);
		_ImageIndex = CArm.getArmImageId(_uiId);
		if(shopGoodsType == 0) {
			if(!CArm.getArmIsGrid()) {
				setRectHit("背包已满 无法购买",1);
				return;
			}
			buySaleType = GOODS_BUY;
			dialog_hit_number = 1;
			dialog_hit_type = 26;
		}else if(shopGoodsType == 1) {
			dialog_hit_number = 1;
			if(CArm.setArmGoodsNumber(_uiId) != -1) {
				_uiMaxNumber = CArm.getGoodsMaiMax(_uiId);
				if(_uiMaxNumber <= 0) {
					setRectHit("道具已满 无法购买",1);
					return;
				}
			}else {
				if(!CArm.getArmIsGrid()) {
					setRectHit("背包已满 无法购买",1);
					return;
				}
				_uiMaxNumber = ARMGOOS_ODDMAX;
			}
			buySaleType = GOODS_BUY2;
			dialog_hit_type = 25;
		}
		if(!CArm.getArmIsMoney(_uiMoney)) {
			setRectHit("金钱不足 无法购买",1);
			return;
		}
		dialog_hit_index = 0;
		setGameState(GS_DIALOG_HIT);
	}
	/**
	 * Option 0 completes the sale and refreshes the grid on its next frame; either option returns
	 * to the shop.
	 */
	public static void goodsSale(int index) {
		if(index == 0) {
			if(buySaleType == GOODS_SALE) {
				CArm.decArm(_uiId);
				addHeroMoney(_uiMoney);
			}else if(buySaleType == GOODS_SALE2) {
				CArm.decGoods(_uiId,dialog_hit_number);
				addHeroMoney(_uiMoney*dialog_hit_number);
			}
			setRectHit(SALEOK,1);
			setForTermBool = true;
		}
		setGameState(GS_SHOP);
	}
	/**
	 * Paging state for bag and shop grids: the visible index range, the cursor's row and column,
	 * the first visible row and the item count. setForTermBool asks a page to initialise on its
	 * next frame.
	 */
	public static int setForTermMaxI = 0;
	public static int setForTermMinI = 0;
	public static int setZongCursorIndex = 0;
	public static int setCursorIndexH = 0;
	public static int setCursorIndexL = 0;
	public static int setForTermDrawStartHang = 0;
	public static boolean setForTermBool = true;
	public static int setForNumber = 0; //项总共数量
	public static String[] setForGoodsShow = null;
	/**
	 * Derives the cursor index and the visible range. In the equipment area the index is row +
	 * column * 3, so row 2 column 1 gives 5. In a grid it is row * perRow + column, and the
	 * absolute index adds the scroll. The range covers at most maxGoodsNumber items from the first
	 * visible row. Example: 20 items with one row scrolled give 6 to 18, and with two rows give 12
	 * to 20.
	 */
	public static void setForTerm(int goodsNumber,int drawIndex,int drawHangIndex,int maxGoodsNumber) {
		if(ui_isHeroEquipment) {
			setCursorIndex = setCursorIndexH + setCursorIndexL*3;
			setZongCursorIndex = setCursorIndex;
		}else {
			setCursorIndex = setCursorIndexH*drawHangIndex + setCursorIndexL;
			setZongCursorIndex = setCursorIndex + drawIndex*drawHangIndex;
		}
		setForTermMaxI = goodsNumber - (drawIndex*drawHangIndex);
		setForTermMinI = 0;
		if(setForTermMaxI > maxGoodsNumber && drawIndex == 0) {
			setForTermMaxI = maxGoodsNumber;
			setForTermMinI = 0;
		}else if(setForTermMaxI > maxGoodsNumber && drawIndex != 0){
			setForTermMaxI = maxGoodsNumber + (drawIndex*drawHangIndex);
			setForTermMinI = (drawIndex*drawHangIndex);
		}else{
			setForTermMaxI = setForTermMaxI + (drawIndex*drawHangIndex);
			setForTermMinI = (drawIndex*drawHangIndex);
		}
	}
	
	/**
	 * Intro state; paint draws it with drawCg.
	 */
	public static final int GS_CG = 50;


	/**
	 * Intro text; paintMainLoad and paintSoundHit wrap it before starting GS_CG.
	 */
	public static String cgStr = "\u897f\u5468\u672b\u5e74\uff0c\u5468\u5e7d\u738b\u6b8b\u66b4\u4e0d\u4ec1\uff0c\u8c0e\u79f0\u68b5\u56fd\u8c0b\u53cd\uff0c\u8054\u5408\u4f17\u8bf8\u4faf\u56fd\u653b\u706d\u68b5\u56fd\u3002\u68b5\u738b\u9047\u5bb3\uff0c\u6ee1\u95e8\u906d\u65a9\u53ea\u4f59\u68b5\u738b\u4e4b\u5b50\u4e50\u9633\u4e00\u4eba\u9003\u51fa\uff0c\u4e3a\u62a5\u56fd\u4ec7\u5bb6\u6068\uff0c\u4e50\u9633\u6539\u540d\u6068\u5929";

	/**
	 * Intro page: the picture is centred at the top, and the prepared lines rise 1 px per frame
	 * from the screen bottom, clipped below the picture. When the last line has passed, or on the
	 * right soft key, the intro is freed and the main menu loads.
	 */
	public static void drawCg() {
		if (cg == null) {
			return;
		}
		s_g.setColor(0x000000);
		s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		cg.setFrame(_index, false);
		cg.getFrameCol(_xywh);
		_width = _xywh[2] - _xywh[0];
		_height = _xywh[3] - _xywh[1];
		_dx = (240 - _width) >> 1;
		_dy = 0;
		cg.draw(_dx, 0);

		s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		drawRimString("跳过", 240 - sf.stringWidth("跳过") - 2, 320
				- sf.getHeight() - 2, 0xffffff, 0x664632);

		cg.getFrameSprite(sprite, 0);
		s_g.setClip(_dx + sprite[0], _dy + sprite[1] + sprite[3], 240, 320
				- (_dy + sprite[1] + sprite[3]));

		// scroll the intro text upward below the picture
		for (setForTermI = 0; setForTermI < _sdSM.length; setForTermI++) {
			drawRimString(_sdSM[setForTermI], _dx + sprite[0] + 10, 320 + setForTermI
					* SF_HEIGHT + drawStrY, 0xffffff, 0x664632);
		}

		drawStrY--;
		// The scroll ends when the offset passes the text height plus the visible height. Example:
		// 10 lines of 14 px under a picture ending at 200 finish after 261 frames.
		if (drawStrY < -((_sdSM.length * SF_HEIGHT) + (320 - (_dy + sprite[1] + sprite[3])))) {
			_index++;
		}
		// The right soft key, or a finished scroll, frees the intro and resets its counters. The
		// main screen animation is then loaded before switching to state 2.
		if (haveKeyPressed(GK_RIGHT_SOFT_KEY) || _index >= 1) {
			cg.freeImage();
			cg = null;
			_sdSM = null;
			drawStrY = 0;
			setForTermI = 0;
			_index = 0;
			System.gc();
			gameMain = new CAnimation(loadAnimationData("/ani/king_ui_shouping.bin"));
			setGameState(GS_MAIN);
		}
	}

	/**
	 * Attack is strength / 2 plus the base, credit and magic bonuses plus every equipment slot.
	 * Example: strength 11 adds 5.
	 */
	public static void upDataHeroAttData() {

		CurAtt = ((CPlayer.s_hero.m_strength >> 1) + InitAtt + CCredit.CreditAttact + CPlayer.s_hero.magicAtt);

		for (int k = 0; k < BAR_EQUIPMENT; k++) {
			CurAtt += equipAtt_ok[k];
		}
		CPlayer.s_hero.m_attack = CurAtt;
	}

	/**
	 * Defence is dexterity / 2 plus the base and credit bonuses plus every equipment slot.
	 */
	public static void upDataHeroDefData() {

		CurDef = ((CPlayer.s_hero.m_dexterity >> 1) + InitDef + CCredit.CreditDef);
		for (int i = 0; i < BAR_EQUIPMENT; i++) {
			CurDef += equipDef_ok[i];
		}
		CPlayer.s_hero.m_defend = CurDef;
	}

	/**
	 * Crit is vitality / 8 plus the base and credit bonuses plus every equipment slot.
	 */
	public static void upDataHeroCriData() {
		CurCri = ((CPlayer.s_hero.m_vitality >> 3) + InitCri + CCredit.CreditCrit);
		for (int i = 0; i < BAR_EQUIPMENT; i++) {
			CurCri += equipCri_ok[i];
		}
		CPlayer.s_hero.m_crit = CurCri;
	}

	/**
	 * Maximum HP and MP are the base value plus every equipment slot.
	 */
	public static void upDataHeroMaxHpData() {
		CurMaxHp = InitMaxHp;
		for (int i = 0; i < BAR_EQUIPMENT; i++) {
			CurMaxHp += equipMaxHp_ok[i];
		}
		CPlayer.s_hero.m_maxHp = CurMaxHp;
	}

	public static void upDataHeroMaxMpData() {
		CurMaxMp = InitMaxMp;
		for (int i = 0; i < BAR_EQUIPMENT; i++) {
			CurMaxMp += equipMaxMp_ok[i];
		}
		CPlayer.s_hero.m_maxMp = CurMaxMp;
	}

	/**
	 * Recomputes every derived stat; used after loading a slot.
	 */
	public static void upDataHeroData() {
		upDataHeroAttData();
		upDataHeroDefData();
		upDataHeroCriData();
		upDataHeroMaxHpData();
		upDataHeroMaxMpData();
	}

	/**
	 * Draws description lines inside the box given by sprite and _dx, _dy at offset drawStrY. It
	 * waits 6 frames, then scrolls 1 px per frame, and when every line has passed above the box
	 * the text restarts from the box bottom.
	 */
	public static void drawGunDongShuoMingY(String[] str) {

		for (setForTermI = 0; setForTermI < _sdSM.length; setForTermI++) {
			drawRimString(str[setForTermI], _dx + sprite[0] + 5, _dy
					+ sprite[1] + 5 + setForTermI * SF_HEIGHT + drawStrY,
					0xffffff, 0x664632);
		}
		if (drawStrTime > 5) {
			drawStrTime = 5;
			drawStrY--;
		}
		if (drawStrY < -(_sdSM.length * SF_HEIGHT)) {
			drawStrY = sprite[3];
		}
		drawStrTime++;
	}

	/**
	 * Clears UI scratch and cursors between pages, so the next page initialises itself.
	 */
	public static void delUiData() {
		_dx = 0;
		_dy = 0;
		_width = 0;
		_height = 0;
		isShuaPing = false;
		_str = null;
		_length = 0;
		_index = 0;
		_ImageIndex = 0;
		_sdSM = null;
		_fgtH = 0;
		_gdtY = 0;
		_drawStrX = 0;
		drawStrY = 0;
		drawStrTime = 0;
		_jsq = 0;
		_uiId = 0;
		_uiMoney = 0;
		_uiMaxNumber = 0;
		_uiIsDrawStr = false;
		_uiOldState = 0;
		focus = 0;

		setForTermBool = true;

		setZongCursorIndex = 0;
		setCursorIndex = 0;
		setCursorIndexH = 0;
		setCursorIndexL = 0;
		setForTermDrawStartHang = 0;
		setForTermI = 0;
		setForTermJ = 0;
		setForTermMaxI = 0;
		setForTermMinI = 0;
		setForNumber = 0;
		setForGoodsShow = null;
		System.gc();
	}

	/**
	 * Attribute page. Each number is centred in its sprite using the width of digit 0 in font 2.
	 * Example: "15" in a 30 px box with 6 px digits starts 9 px in. HP and MP bars cover the
	 * missing part of a 58 px bar in black. Example: 30 of 120 HP covers 58 * 90 / 120 = 43 px.
	 */
	public static void drawHeroState() {

		gamemenuui.getFrameSprite(sprite, 48);
		_str = String.valueOf(CPlayer.s_hero.m_strength);
		_length = ((sprite[2] - (_str.length() * num_location[2][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] + 2, 1,
				2);

		gamemenuui.getFrameSprite(sprite, 49);
		_str = String.valueOf(CPlayer.s_hero.m_dexterity);
		_length = ((sprite[2] - (_str.length() * num_location[2][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] + 2, 1,
				2);

		gamemenuui.getFrameSprite(sprite, 50);
		_str = String.valueOf(CPlayer.s_hero.m_vitality);
		_length = ((sprite[2] - (_str.length() * num_location[2][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] + 2, 1,
				2);

		gamemenuui.getFrameSprite(sprite, 45);
		_str = String.valueOf(CurAtt);
		_length = ((sprite[2] - (_str.length() * num_location[2][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] + 2, 1,
				2);

		gamemenuui.getFrameSprite(sprite, 46);
		_str = String.valueOf(CurDef);
		_length = ((sprite[2] - (_str.length() * num_location[2][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] + 2, 1,
				2);

		gamemenuui.getFrameSprite(sprite, 47);
		_str = String.valueOf(CurCri);
		_length = ((sprite[2] - (_str.length() * num_location[2][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] + 2, 1,
				2);

		gamemenuui.getFrameSprite(sprite, 51);
		_str = String.valueOf(CPlayer.s_hero.m_attributePoints);
		_length = ((sprite[2] - (_str.length() * num_location[2][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] + 2, 1,
				2);

		gamemenuui.getFrameSprite(sprite, 36);
		_str = new StringBuffer().append(
				String.valueOf(CPlayer.s_hero.m_hp)).append("/").append(
				String.valueOf(CurMaxHp)).toString();

		_length = ((sprite[2] - (_str.length() * num_location[3][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] - 8, 1,
				3);

		s_g.setColor(0x000000);
		_length = 58 * (CurMaxHp - CPlayer.s_hero.m_hp) / CurMaxHp;
		s_g.fillRect(_dx + sprite[0] + 1 + (58 - _length), _dy + sprite[1] + 1,
				_length, 5);

		gamemenuui.getFrameSprite(sprite, 37);
		_str = new StringBuffer().append(
				String.valueOf(CPlayer.s_hero.m_mp)).append("/").append(
				String.valueOf(CurMaxMp)).toString();

		_length = ((sprite[2] - (_str.length() * num_location[3][0][2])) >> 1);

		drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] - 8, 1,
				3);

		s_g.setColor(0x000000);
		_length = 58 * (CurMaxMp - CPlayer.s_hero.m_mp) / CurMaxMp;
		s_g.fillRect(_dx + sprite[0] + 1 + (58 - _length), _dy + sprite[1] + 1,
				_length, 5);

		gamemenuui.getFrameSprite(sprite, 20);
		_str = String.valueOf(CPlayer.s_hero.m_level);
		_length = (31 - (_str.length() * num_location[2][0][2])) >> 1;
		drawMenuNumber(_str, _dx + sprite[0] + sprite[2] + _length, _dy
				+ sprite[1] + 4, 1, 2);

		gamemenuui.getFrameSprite(sprite, 21);
		// + binds tighter than >>, so this is (31 - icon width) >> 1, centring the credit icon in
		// 31 px.
		_length = (31 - jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 2] >> 1);
		s_g.setClip(_dx + sprite[0] + sprite[2] + _length, _dy + sprite[1] - 6,
				jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 2],
				jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 3]);
		s_g.drawImage(img_shengwangkuaijie, _dx + sprite[0] + sprite[2]
				+ _length
				- jinengkuaijie_Loc[2][(shengwangImageIndex << 2)], _dy
				+ sprite[1] - 6
				- jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 1],
				Graphics.TOP | Graphics.LEFT);

		s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		gamemenuui.getFrameSprite(sprite, 59 + setCursorIndex);
		gamemenuzhizhen.setFrame(1, false);
		gamemenuzhizhen
				.draw(_dx + sprite[0] - 5, _dy + sprite[1]);

		// Bit 0 of focus, set by fire or the left soft key on the previous frame, opens dialog type
		// 23 in state 8.
		if ((focus & (1 << 0)) != 0) {
			// The confirmation opens one frame after the key press, through the deferred bit.
			focus &= ~(1 << 0);
			dialog_hit_index = 0;
			dialog_hit_type = 23;
			setGameState(GS_DIALOG_HIT);
		}
		drawRectHit();
		// Up and down wrap the cursor over the three attributes.
		if (haveKeyPressed(GK_UP)) {
			setCursorIndex--;
			if (setCursorIndex < 0) {
				setCursorIndex = 2;
			}
		} else if (haveKeyPressed(GK_DOWN)) {
			setCursorIndex++;
			if (setCursorIndex > 2) {
				setCursorIndex = 0;
			}
		} else if (haveKeyPressed(GK_LEFT)) {

			// A point can only be taken back from an attribute raised above its snapshot.
			if ((setCursorIndex == 0)
					&& (CPlayer.s_hero.m_strength > ztOldliliang)) {

				ztLiliang(0);
				return;
			}
			if ((setCursorIndex == 1)
					&& (CPlayer.s_hero.m_dexterity > ztOldminjie)) {

				ztMinjie(0);
				return;
			}
			if ((setCursorIndex == 2)
					&& (CPlayer.s_hero.m_vitality > ztOldtizhi)) {

				zttizhi(0);
				return;
			}
		} else if (haveKeyPressed(GK_RIGHT)) {
			if (CPlayer.s_hero.m_attributePoints > 0) {
				if (setCursorIndex == 0) {
					ztLiliang(1);
				} else if (setCursorIndex == 1) {
					ztMinjie(1);
				} else if (setCursorIndex == 2) {
					zttizhi(1);
				}
			}
		} else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
			// Cancelling puts back the snapshot and recomputes the stats it affects.
			ztload();
			upDataHeroAttData();
			upDataHeroDefData();
			upDataHeroCriData();
			setGameState(GS_GAMEME_PROLOGUE);

		} else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
			// Confirming does nothing unless points were spent.
			if (CPlayer.s_hero.m_attributePoints != ztOldmshuxingdian) {
				focus |= (1 << 0);
			}
		}
	}

	/**
	 * Previews the stats with the selected bag item equipped: the current contribution of that
	 * slot is taken off and the item's is added, by item type. Type 0 changes attack, 1 defence, 2
	 * HP and defence, 3 and 4 crit, 5 MP and attack. The infusion and socket bonuses of the item
	 * are added too. Example: attack 50, a slot giving 20 and a new weapon of 35 preview 65.
	 */
	public static void updataHeroProperty() {
		updataAtt = CurAtt;
		updataDef = CurDef;
		updataCri = CurCri;
		updataMaxHp = CurMaxHp;
		updataMaxMp = CurMaxMp;

		if ((!ui_isHeroEquipment) && (armBox[setZongCursorIndex] != -1)) {
			int tempType = CArm
					.getArmType(armBox[setZongCursorIndex]);
			if (tempType <= 5) {
				switch (tempType) {
				case 0:
					updataAtt -= equipAtt_ok[0];
					updataCri -= equipCri_ok[0];
					updataAtt += CArm
							.getArmATT(armBox[setZongCursorIndex]);
					break;
				case 1:
					updataDef -= equipDef_ok[1];
					updataCri -= equipCri_ok[1];
					updataDef += CArm
							.getArmDEF(armBox[setZongCursorIndex]);
					break;
				case 2:
					updataMaxHp -= equipMaxHp_ok[2];
					updataDef -= equipDef_ok[2];
					updataCri -= equipCri_ok[2];
					updataMaxHp += CArm
							.getArmMaxHp(armBox[setZongCursorIndex]);
					updataDef += CArm
							.getArmDEF(armBox[setZongCursorIndex]);
					break;
				case 3:
					updataCri -= equipCri_ok[3];
					updataCri += CArm
							.getArmBAO(armBox[setZongCursorIndex]);
					break;
				case 4:
					updataCri -= equipCri_ok[4];
					updataCri += CArm
							.getArmBAO(armBox[setZongCursorIndex]);
					break;
				case 5:
					updataMaxMp -= equipMaxMp_ok[5];
					updataAtt -= equipAtt_ok[5];
					updataMaxMp += CArm
							.getArmMaxMp(armBox[setZongCursorIndex]);
					updataAtt += CArm
							.getArmATT(armBox[setZongCursorIndex]);
					break;
				}
				if (armGuanZhu_ok[setZongCursorIndex] != -1) {
					updataAtt += armGuanZhu_att[setZongCursorIndex];
				}
				if (armXiangQian_ok[setZongCursorIndex] != -1) {
					updataCri += armXiangQian_bao[setZongCursorIndex];
				}
			}
		}
	}




	
	/**
	 * Bag pages: 9 is the bag with equipment and previews, 28 the socket material picker, 29 the
	 * infusion material picker, 31 an item description. Each page draws and then reads its own
	 * keys.
	 */
	public static void drawHeroBag() {
		if(paintGameMenuIndex == 9){
			if(setForTermBool){ //仅初始化一次
				setForTermBool = false;
				// Thumb height as on the shop page: 40 minus 4 px per row beyond two.
				if(armGoodsNumber % 6 == 0 && armGoodsNumber > 0){
					_fgtH = 40 - ((armGoodsNumber / 6 - 1) << 2); //后面<<2 就是*4；
				}else{
					_fgtH = 40 - ((armGoodsNumber / 6) << 2); //后面<<2 就是*4；
				}
				setForNumber = armGoodsNumber;
				setForTerm(setForNumber,setForTermDrawStartHang,6,12); //对setForTerm参数赋值
				updataHeroProperty(); //仅刷新一次
			}
			
			gamemenuui.getFrameSprite(sprite,32);
			_str = String.valueOf(CGame.s_player.s_hero.m_money);
			_length = sprite[2]+2;
			drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+3 ,1,3);
			
			gamemenuui.getFrameSprite(sprite,22);
			
			// A higher preview uses font 2 with a trailing '+', a lower one font 1 with '-', and
			// an unchanged one font 3.
			if(updataMaxHp > CurMaxHp){
				_str = String.valueOf(CGame.s_player.s_hero.m_hp)+"/"+String.valueOf(updataMaxHp)+"+";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,2);
			}else if(updataMaxHp < CurMaxHp){
				_str = String.valueOf(CGame.s_player.s_hero.m_hp)+"/"+String.valueOf(updataMaxHp)+"-";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,1);
			}else{
				_str = String.valueOf(CGame.s_player.s_hero.m_hp)+"/"+String.valueOf(CurMaxHp);
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,3);
			}
			
			gamemenuui.getFrameSprite(sprite,24);
			
			if(updataMaxMp > CurMaxMp){
				_str = String.valueOf(CGame.s_player.s_hero.m_mp)+"/"+String.valueOf(updataMaxMp)+"+";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,2);
			}else if(updataMaxMp < CurMaxMp){
				_str = String.valueOf(CGame.s_player.s_hero.m_mp)+"/"+String.valueOf(updataMaxMp)+"-";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,1);
			}else{
				_str = String.valueOf(CGame.s_player.s_hero.m_mp)+"/"+String.valueOf(CurMaxMp);
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,3);
			}

			gamemenuui.getFrameSprite(sprite,23);
			
			if(updataAtt > CurAtt){
				//加
				_str = String.valueOf(updataAtt) + "+";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,2);
			}else if(updataAtt < CurAtt){
				_str = String.valueOf(updataAtt) + "-";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,1);
			}else{
				_str = String.valueOf(CurAtt);
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,3);
			}
			
			gamemenuui.getFrameSprite(sprite,25);
			
			if(updataDef > CurDef){
				_str = String.valueOf(updataDef) + "+";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,2);
			}else if(updataDef < CurDef){
				_str = String.valueOf(updataDef) + "-";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,1);
			}else{
				_str = String.valueOf(CurDef);
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,3);
			}

			gamemenuui.getFrameSprite(sprite,45);
		
			if(updataCri > CurCri){
				_str = String.valueOf(updataCri) + "+";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,2);
			}else if(updataCri < CurCri){
				_str = String.valueOf(updataCri) + "-";
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,1);
			}else{
				_str = String.valueOf(CurCri);
				_length = sprite[2]+2;
				drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,3);
			}
		
			CGame.s_player.s_hero.m_anim.setFrame(CGame.s_player.s_hero.m_anim.m_currActionID, false);
			CGame.s_player.s_hero.draw(-_dx-60, -_dy-68);
			
			//统一绘制物品快结图
			for(setForTermI = 0;setForTermI < armBox_ok.length;setForTermI++){
				// Equipped items in sprites 26 to 31.
				if(armBox_ok[setForTermI] != -1){
					gamemenuui.getFrameSprite(sprite,26 + setForTermI);
					_ImageIndexTemp = CArm.getArmImageId(armBox_ok[setForTermI]);
					s_g.setClip(_dx + sprite[0] + 2,_dy + sprite[1] + 2,CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 2]  , CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 3]);
					s_g.drawImage(CGame.img_wupinkuaijie,_dx + sprite[0] +2 - CGame.jinengkuaijie_Loc[0][_ImageIndexTemp << 2] ,_dy + sprite[1] +2 - CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 1], Graphics.TOP | Graphics.LEFT);
				}
			}
			
			_jsq = 0;
			for(setForTermI = setForTermMinI; setForTermI < setForTermMaxI;setForTermI++){
				// Drawing stops at the first empty slot, so bag items are expected to fill slots
				// from the front.
				if(armBox[setForTermI] == -1){
					break;
				}
				//背包物品
				gamemenuui.getFrameSprite(sprite,33 + _jsq);
				_ImageIndexTemp = CArm.getArmImageId(armBox[setForTermI]);
				s_g.setClip(_dx + sprite[0] + 2,_dy + sprite[1] + 2,CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 2]  , CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 3]);
				s_g.drawImage(CGame.img_wupinkuaijie,_dx + sprite[0] + 2 - CGame.jinengkuaijie_Loc[0][_ImageIndexTemp << 2] ,_dy + sprite[1] +2 - CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 1], Graphics.TOP | Graphics.LEFT);
				//角标
				drawMenuNumber(String.valueOf(armBoxNum[setForTermI]), _dx + sprite[0] + 1, _dy + sprite[1] + 1, 1,4);
				
				_jsq++;
			}
			
			
			gamemenuui.getFrameSprite(sprite,6);
			//背包已用格子数
			_str = String.valueOf(armGoodsNumber)+"/"+String.valueOf(ARMGOODS_MAX);
			_length = sprite[2]+15;
			drawMenuNumber(_str,_dx + sprite[0]+_length ,_dy + sprite[1]+4 ,1,3);
			
			gamemenuui.getFrameSprite(sprite,38);
			s_g.setColor(0x000000);
			s_g.fillRect(_dx + sprite[0] + sprite[2] + 3, _dy + sprite[1] ,  5 , 40);
			s_g.setColor(0xffffff);//滚动条
			s_g.fillRect(_dx + sprite[0] + sprite[2] + 4,_dy + sprite[1] + _gdtY ,  3, _fgtH);
			
			//绘制指针
			if(ui_isHeroEquipment){ //角色装备栏
				gamemenuui.getFrameSprite(sprite,26 + setCursorIndex);
			}else{
				gamemenuui.getFrameSprite(sprite,33 + setCursorIndex);
			}
			gamemenuzhizhen.setFrame(3, false);
       		gamemenuzhizhen.draw(_dx + sprite[0] - 2 , _dy + sprite[1] - 2);
        
       		//确认键按下后按物品类型弹出操作菜单
       		if((focus & 1) != 0){
       			// On the deferred confirm, an equipped item opens dialog 10. A bag item opens the
       			// dialog for its type: 0 gives 1, 1 to 4 give 3, 5 gives 9, 6 and 7 give 11, 8 and
       			// 9 give 7.
       			if(ui_isHeroEquipment){  //角色装备栏
       				if(armBox_ok[setZongCursorIndex] != -1){
       					_uiId = setZongCursorIndex; //储存当前指针指向的装备位置
       					dialog_hit_type = 10;
           				setCursorIndex = 0;
           				setForTermBool = true;
           				dialog_hit_index = 0;
           				setGameState(GS_DIALOG_HIT);
       				}	
       			}else{
       				if(armBox[setZongCursorIndex] != -1){
       					int tempType = CArm.getArmType(armBox[setZongCursorIndex]);
       					_uiId = setZongCursorIndex; //储存当前指针指向的物品位置
       					switch(tempType){
       					case 0:
       						dialog_hit_type = 1;
       						break;
       					case 8:
       					case 9:
       						dialog_hit_type = 7;
       						break;
       					case 1:
       					case 2:
       					case 3:
       					case 4:
       						dialog_hit_type = 3;
       						break;
       					case 5:
       						dialog_hit_type = 9;
       						break;
       					case 6:
       					case 7:
       						dialog_hit_type = 11;
       						break;
       					}
       					setCursorIndex = 0;
       					setForTermBool = true;
       					dialog_hit_index = 0;
       					setGameState(GS_DIALOG_HIT);
       				}
       			}
       			focus &= ~1;
       		}
		}else if(paintGameMenuIndex == 28){
			//英雄镶嵌
			//绘制已有的宝石
			for(setForTermI = 0;setForTermI < CArm.armXiangQian.length;setForTermI++){
				// Socket materials in sprites 16 to 23, each with its stack count.
				if(CArm.armXiangQian[setForTermI] != -1){
					gamemenuui.getFrameSprite(sprite,16 + setForTermI);
					_ImageIndexTemp = CArm.getArmImageId(CArm.armXiangQian[setForTermI]);
					s_g.setClip(_dx + sprite[0] + 2,_dy + sprite[1] + 2,CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 2]  , CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 3]);
					s_g.drawImage(CGame.img_wupinkuaijie,_dx + sprite[0] +2 - CGame.jinengkuaijie_Loc[0][_ImageIndexTemp << 2] ,_dy + sprite[1] +2 - CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 1], Graphics.TOP | Graphics.LEFT);
					//角标
					drawMenuNumber(CArm.armXiangQianNumber[setForTermI] + "", _dx + sprite[0] + 1, _dy + sprite[1] + 1, 1,4);
				}
			}
			//绘制指针
			gamemenuui.getFrameSprite(sprite,16 + setCursorIndex);
			gamemenuzhizhen.setFrame(3, false);
       		gamemenuzhizhen.draw(_dx + sprite[0] - 2 , _dy + sprite[1] - 2);
       		//显示物品说明
       		if(CArm.armXiangQian[setCursorIndex] != -1){
       			// The description of the material under the cursor is wrapped once and kept until
       			// the cursor moves.
       			gamemenuui.getFrameSprite(sprite,30);
       			s_g.setClip(_dx + sprite[0],_dy + sprite[1],sprite[2],sprite[3]);
       			if(_sdSM == null){
    				_sdSM = CGame.getStrings(CArm.getArmStr(CArm.armXiangQian[setCursorIndex]),sprite[2] - 30);
            	}
       			CGame.drawGunDongShuoMingY(_sdSM);
       		}
			s_g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
			
		}else if(paintGameMenuIndex == 29){ //英雄灌注
			//绘制已经灌注的装备
			for(setForTermI = 0;setForTermI < CArm.armGuanZhu.length;setForTermI++){
				if(CArm.armGuanZhu[setForTermI] != -1){
					gamemenuui.getFrameSprite(sprite,16 + setForTermI);
					_ImageIndexTemp = CArm.getArmImageId(CArm.armGuanZhu[setForTermI]);
					s_g.setClip(_dx + sprite[0] + 2,_dy + sprite[1] + 2,CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 2]  , CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 3]);
					s_g.drawImage(CGame.img_wupinkuaijie,_dx + sprite[0] +2 - CGame.jinengkuaijie_Loc[0][_ImageIndexTemp << 2] ,_dy + sprite[1] +2 - CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 1], Graphics.TOP | Graphics.LEFT);
					//角标
					drawMenuNumber(CArm.armGuanZhuNumber[setForTermI] + "", _dx + sprite[0] + 1, _dy + sprite[1] + 1, 1,4);
				}
			}
			//绘制指针
			gamemenuui.getFrameSprite(sprite,16 + setCursorIndex);
			gamemenuzhizhen.setFrame(3, false);
       		gamemenuzhizhen.draw(_dx + sprite[0] - 2 , _dy + sprite[1] - 2);
       		//显示物品说明
       		if(CArm.armGuanZhu[setCursorIndex] != -1){
       			gamemenuui.getFrameSprite(sprite,30);
       			s_g.setClip(_dx + sprite[0],_dy + sprite[1],sprite[2],sprite[3]);
       			if(_sdSM == null){
    				_sdSM = CGame.getStrings(CArm.getArmStr(CArm.armGuanZhu[setCursorIndex]),sprite[2] - 30);
            	}
       			CGame.drawGunDongShuoMingY(_sdSM);
       		}
			s_g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		}else if(paintGameMenuIndex == 31){
			//物品说明界面
			gamemenuui.getFrameSprite(sprite,9);
    		// The description comes from the equipment slot or the bag slot stored in _uiId.
    		s_g.setClip(_dx + sprite[0],_dy + sprite[1],sprite[2],sprite[3]);
    		if(_sdSM == null){
    			if(ui_isHeroEquipment){
    				_sdSM = CGame.getStrings(CArm.getArmStr(armBox_ok[_uiId]),sprite[2] - 30);
    			}else{
    				_sdSM = CGame.getStrings(CArm.getArmStr(armBox[_uiId]),sprite[2] - 30);
    			}
        	}
			CGame.drawGunDongShuoMingY(_sdSM);
		}
		drawRectHit();
		
		if(paintGameMenuIndex == 9){
			if(haveKeyPressed(GK_UP)) { 
				// Up from the top bag row, with no scroll, moves into the equipment area at row 2;
				// up inside the area stops at row 0.
				if(ui_isHeroEquipment){ //代表用户在弹出装备列表
					if(--setCursorIndexH < 0){
						setCursorIndexH = 0;
					}
				}else{
					if(setForTermDrawStartHang != 0){
						setForTermDrawStartHang--;
						_gdtY -= 4;
					}else{
						if(setCursorIndexH > 0){
							setCursorIndexH--;
							_gdtY -=4;
						}else{
							if(setCursorIndexH == 0){ //跳转到装备栏最下层
								ui_isHeroEquipment = true;
								setCursorIndexH = 2;
								setCursorIndexL = 0;
							}
						}
					}
				}
				
			}	else if(haveKeyPressed(GK_DOWN)) { //游标下移一格
				if(ui_isHeroEquipment){ //代表用户在浏览英雄装备表
					// Down past the last equipment row moves back to the first bag row.
					if(++setCursorIndexH > 2){
						ui_isHeroEquipment = false;
						setCursorIndexH = 0;
						setCursorIndexL = 0;
					}
				}else{
					//游标在底部时的处理方法
					if((setCursorIndexH + 1) * 6 + (setCursorIndexL) + setForTermDrawStartHang*6 >= setForNumber){ //下一行同列没有物品
						if(((setCursorIndexH + 1) * 6 + (setForTermDrawStartHang * 6) < setForNumber)){ 
							setCursorIndexL = 0;
							setCursorIndexH++;
							_gdtY += 4;
						}
					}else{
						setCursorIndexH++;
						_gdtY += 4;
					}

					if(setCursorIndexH > 1){
						setCursorIndexH = 1;
						setForTermDrawStartHang++;
					}
				}
			} else if(haveKeyPressed(GK_LEFT)){ 
				// In the equipment area left and right wrap between its two columns.
				if(ui_isHeroEquipment){
					if(--setCursorIndexL < 0){
						setCursorIndexL = 1;
					}
						
				}else{
					if(--setCursorIndexL < 0){
						setCursorIndexL = 0;
					}
				}
			}  else if(haveKeyPressed(GK_RIGHT)) { 
				if(ui_isHeroEquipment){
					if(++setCursorIndexL > 1){
						setCursorIndexL = 0;
					}
				}else{
					if(setCursorIndexL + 1 > 5){
						setCursorIndexL = 5;
					}else{
						if(++setCursorIndexL + (setCursorIndexH * 6 + setForTermDrawStartHang*6) >= setForNumber){ //已经达到最大值时
							setCursorIndexL--;
						}
					}
				}
				
			}  else if(haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
				ui_isHeroEquipment = false;
				setGameState(GS_GAMEME_PROLOGUE);//返回上级菜单
			}else if(haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)){
				focus |= 1;
			}
			// After any direction key press, the visible range and the stat preview are recomputed
			// so they follow the cursor.
			if(CGame.haveKeyPressed(GK_LEFT | GK_RIGHT | GK_UP | GK_DOWN)){
				setForTerm(setForNumber,setForTermDrawStartHang,6,12); //对setForTerm参数赋值
				updataHeroProperty();
			}
			
		} else if(paintGameMenuIndex == 28){ //英雄镶嵌
			if(haveKeyPressed(GK_LEFT)){ 
				if(--setCursorIndex < 0){
					setCursorIndex = 7;
				}
			}else if(haveKeyPressed(GK_RIGHT)){ 
				if(++setCursorIndex > 7){
					setCursorIndex = 0;
				}
			}else if(haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
				setCursorIndex = 0;
				paintGameMenuIndex = 9;
			}else if(haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)){ 
				// Picking a material attaches it to the item in _uiId, records its bonus, uses up
				// one unit and returns to the bag.
				if(CArm.armXiangQian[setCursorIndex] != -1){ //选中了某项
					armXiangQian_ok[_uiId] = CArm.armXiangQian[setCursorIndex];
					armXiangQian_bao[_uiId] = CArm.getArmBAO(CArm.armXiangQian[setCursorIndex]);
					CArm.decGoods(CArm.setArmGoodsIndex(CArm.armXiangQian[setCursorIndex]), 1);
					setCursorIndex = 0;
					paintGameMenuIndex = 9;
					setRectHit("镶嵌成功",1);
				}
			}
			//滚动说明 镶嵌
			if(haveKeyPressed(GK_LEFT | GK_RIGHT | GK_ATTACK | GK_LEFT_SOFT_KEY | GK_RIGHT_SOFT_KEY)){
				_sdSM = null;
     			drawStrY = 0;
     			drawStrTime = 0;
			} 
		}else if(paintGameMenuIndex == 29){ //英雄灌注
			if(haveKeyPressed(GK_LEFT)){ 
				if(--setCursorIndex < 0){
					setCursorIndex = 7;
				}
			}else if(haveKeyPressed(GK_RIGHT)){
				if(++setCursorIndex > 7){
					setCursorIndex = 0;
				}
			}else if(haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
				setCursorIndex = 0;
				paintGameMenuIndex = 9;
			}else if(haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)){ 
				if(CArm.armGuanZhu[setCursorIndex] != -1){ //选中了某项
					armGuanZhu_ok[_uiId] = CArm.armGuanZhu[setCursorIndex];
					armGuanZhu_att[_uiId] = CArm.getArmATT(CArm.armGuanZhu[setCursorIndex]);
					CArm.decGoods(CArm.setArmGoodsIndex(CArm.armGuanZhu[setCursorIndex]), 1);
					setCursorIndex = 0;
					paintGameMenuIndex = 9;
					setRectHit("灌注成功",1);
				}
			}
			//滚动说明 灌注
			if(haveKeyPressed(GK_LEFT | GK_RIGHT | GK_ATTACK | GK_LEFT_SOFT_KEY | GK_RIGHT_SOFT_KEY)){
				_sdSM = null;
     			drawStrY = 0;
     			drawStrTime = 0;
			} 
		}else if(paintGameMenuIndex == 31){
			//物品说明界面
			if(haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
				_sdSM = null;
     			drawStrY = 0;
     			drawStrTime = 0;
				paintGameMenuIndex = 9;
				System.gc();
			}
		}
	}




	// Fields and the drawing and key-handling code for the game's in-game menu screens:
	// the skill, mission, credit, system and record pages, plus the splash hand-off to a loaded game.


    public static void drawHeroSkill() {

        // Skill pages: 10 is the skill grid, 30 the selected skill's description.
        if (paintGameMenuIndex == 30) {
            gamemenuui.getFrameSprite(sprite, 9);
            s_g.setClip(_dx + sprite[0], _dy
                    + sprite[1], sprite[2], sprite[3]);
            if (_sdSM == null) {
                _sdSM = getStrings(CSkill.c_skill_Hit[setCursorIndex], sprite[2] - 30);
            }
            drawGunDongShuoMingY(_sdSM);
        } else if (paintGameMenuIndex == 10) {
            // 绘制技能点
            gamemenuui.getFrameSprite(sprite, 34);
            _str = String.valueOf(CPlayer.s_hero.m_skillPoints);
            drawMenuNumber(_str,
                    _dx + sprite[0], _dy + sprite[1] + sprite[3] + 5, 1, 0);
            // 绘制技能名称
            gamemenuui.getFrameSprite(sprite, 49);
            _length = sprite[3] - sf.getHeight() >> 1;
            drawRimString(CSkill.c_skill_Name[setCursorIndex], _dx
                    + sprite[0] + 5, _dy + sprite[1] + _length, 16777215, 6702642);

            // 等级数字
            for (setForTermI = 0; setForTermI < CSkill.c_skillCount; setForTermI++) {
                gamemenuui.getFrameSprite(sprite, 37 + setForTermI);
                drawMenuNumber(String.valueOf(CSkill.skillCurrentLevel[setForTermI]),
                        _dx + sprite[0] + 1, _dy + sprite[1] + 1, 1, 4);
            }
            //绘制指向标
            gamemenuui.getFrameSprite(sprite, 37 + setCursorIndex);
            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw(_dx + sprite[0] + sprite[2], _dy
                    + sprite[1] + 2);


            // On the deferred confirm, an active skill (type 0) opens dialog 12 and a passive one
            // (type 1) opens dialog 14.
            if ((focus & 1) != 0) {
                focus &= ~1;
                if (CSkill.getSkillType(setCursorIndex) == 0) {
                    dialog_hit_type = 12;
                } else if (CSkill.getSkillType(setCursorIndex) == 1) {
                    dialog_hit_type = 14;
                }

                dialog_hit_index = 0;
                setGameState(GS_DIALOG_HIT);
            }
        }
        drawRectHit();
        if (paintGameMenuIndex == 30) {
            if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                _sdSM = null;
                drawStrY = 0;
                drawStrTime = 0;
                System.gc();
                paintGameMenuIndex = 10;
            }
        } else if (paintGameMenuIndex == 10) {
            // Up and down only work outside column 0. Columns 1 and 2 wrap over rows 0 to 2, and
            // column 3 over rows 0 to 3.
            if (haveKeyPressed(GK_UP) && setCursorIndexL != 0) {
                if (setCursorIndexL < 3) {
                    setCursorIndexH--;
                    if (setCursorIndexH < 0) {
                        setCursorIndexH = 2;
                    }
                } else {
                    setCursorIndexH--;
                    if (setCursorIndexH < 0) {
                        setCursorIndexH = 3;
                    }
                }
            } else if (haveKeyPressed(GK_DOWN) && setCursorIndexL != 0) {
                if (setCursorIndexL < 3) {
                    setCursorIndexH++;
                    if (setCursorIndexH > 2) {
                        setCursorIndexH = 0;
                    }
                } else {
                    setCursorIndexH++;
                    if (setCursorIndexH > 3) {
                        setCursorIndexH = 0;
                    }
                }
            } else if (haveKeyPressed(GK_LEFT) && setCursorIndexH == 0) {
                // Left and right only work on row 0 and wrap over columns 0 to 3.
                setCursorIndexL--;
                if (setCursorIndexL < 0) {
                    setCursorIndexL = 3;
                }
            } else if (haveKeyPressed(GK_RIGHT) && setCursorIndexH == 0) {
                setCursorIndexL++;
                if (setCursorIndexL > 3) {
                    setCursorIndexL = 0;
                }
            } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                setGameState(GS_GAMEME_PROLOGUE);
            } else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
                focus |= 1;
            }

            // Map the row/column cursor to a skill index after any direction key
            if (haveKeyPressed(GK_LEFT | GK_RIGHT | GK_UP | GK_DOWN)) {
                // Column 0 is skill 0. Column 1 rows 0 and 1 are skills 1 and 2, and row 2 gives
                // 5. Column 2 gives row + 3 and column 3 gives row + 6. Example: column 2 row 1 is
                // skill 4.
                if (setCursorIndexH == 0 && setCursorIndexL == 0) {
                    setCursorIndex = 0;
                } else if (setCursorIndexL == 1) {
                    if (setCursorIndexH < 2) {
                        setCursorIndex = setCursorIndexH + setCursorIndexL;
                    } else {
                        setCursorIndex = 5;
                    }
                } else if (setCursorIndexL == 2) {
                    setCursorIndex = setCursorIndexH + setCursorIndexL + 1;
                } else if (setCursorIndexL == 3) {
                    setCursorIndex = setCursorIndexH + setCursorIndexL + 3;
                }
            }
        }
    }

    /**
     * Mission pages: 11 lists the main mission and two visible sub-missions, and 24 shows the text
     * of the selected one. The selected title scrolls left 1 px per frame and starts again from
     * the right edge once it has passed.
     */
    public static void drawHeroMission() {
        if (paintGameMenuIndex == 11) {
            if (mMission[0] != null) {
                gamemenuui.getFrameSprite(sprite, 40);
                s_g.setClip(_dx + sprite[0] + 2, _dy
                        + sprite[1], sprite[2] - 25, sprite[3]);
                _length = s_g.getFont().stringWidth(mMission[0]);

                if (setCursorIndex == 0) {
                    drawRimString(mMission[0], _dx + sprite[0] + 10 + _drawStrX,
                            _dy + sprite[1] + 5, 16777215, 6702642);
                    if (_drawStrX < -_length) {
                        _drawStrX = sprite[2] - 25;
                    }
                } else {
                    drawRimString(mMission[0], _dx + sprite[0] + 2,
                            _dy + sprite[1] + 5, 16777215, 6702642);
                }
            }

            for (_jsq = 0, setForTermI = setForTermDrawStartHang; setForTermI < setForTermDrawStartHang + 2; setForTermI++) {

                if (zMission[setForTermI][0] == null) {
                    break;
                }

                gamemenuui.getFrameSprite(sprite, 41 + _jsq);
                s_g.setClip(_dx + sprite[0] + 2, _dy
                        + sprite[1], sprite[2] - 25, sprite[3]);

                if (setCursorIndex == _jsq + 1) {
                    _length = s_g.getFont().stringWidth(zMission[setForTermI][0]);

                    drawRimString(zMission[setForTermI][0], _dx + sprite[0] + 10 + _drawStrX,
                            _dy + sprite[1] + 5, 16777215, 6702642);
                    if (_drawStrX < -_length) {
                        _drawStrX = sprite[2] - 25;
                    }
                } else {
                    drawRimString(zMission[setForTermI][0], _dx + sprite[0] + 2,
                            _dy + sprite[1] + 5, 16777215, 6702642);
                }
                _jsq = _jsq + 1;
            }
            _drawStrX--;

            gamemenuui.getFrameSprite(sprite, 40 + setCursorIndex);
            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw(_dx + sprite[2] - 12, _dy + sprite[1] + 8);
        } else if (paintGameMenuIndex == 24) {
            gamemenuui.getFrameSprite(sprite, 9);
            s_g.setClip(_dx + sprite[0], _dy
                    + sprite[1], sprite[2], sprite[3]);
            if (setCursorIndex == 0) {
                if (_sdSM == null) {
                    _sdSM = getStrings(mMission[1], sprite[2] - 30);
                }
            } else {
                if (_sdSM == null) {
                    // Sub-mission index is the cursor plus the scroll minus 1, since cursor 0 is
                    // the main mission.
                    _sdSM = getStrings(zMission[setCursorIndex + setForTermDrawStartHang - 1][1], sprite[2] - 30);
                }
            }
            drawGunDongShuoMingY(_sdSM);
        }
        if (paintGameMenuIndex == 11) {
            if (haveKeyPressed(GK_UP)) {
                if (setForTermDrawStartHang != 0) {
                    setForTermDrawStartHang--;
                    _drawStrX = 0;
                } else if (setCursorIndex != 0) {
                    setCursorIndex--;
                    _drawStrX = 0;
                }
            } else if (haveKeyPressed(GK_DOWN)) {
                // Down is limited by the number of sub-missions: the cursor moves to row 2, then
                // the list scrolls.
                if (setCursorIndex + 1 <= zMissionCount) {
                    if (setCursorIndex < 2) {
                        setCursorIndex++;
                        _drawStrX = 0;
                    } else if (setForTermDrawStartHang < zMissionCount - 2) {
                        setForTermDrawStartHang++;
                        _drawStrX = 0;
                    }
                }
            } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                setGameState(GS_GAMEME_PROLOGUE);
            } else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
                // Details open only when a main mission exists.
                if (mMission[0] == null) {
                    return;
                }
                paintGameMenuIndex = 24;
            }
        } else if (paintGameMenuIndex == 24) {
            if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                _sdSM = null;
                drawStrY = 0;
                drawStrTime = 0;
                paintGameMenuIndex = 11;
            }
        }
    }

    /**
     * Credit page: eight slots in two rows of four. Slots whose credit is not yet earned get icon
     * 8 from row 2 of the icon table, whose entries 32 to 35 are its rectangle. Confirming an
     * earned credit opens dialog 24.
     */
    public static void drawHeroCredit() {
        for (setForTermI = 0; setForTermI < CCredit.credit_ok.length; setForTermI++) {

            if (!CCredit.credit_ok[setForTermI]) {
                gamemenuui.getFrameSprite(sprite, 13 + setForTermI);
                s_g.setClip(_dx + sprite[0], _dy + sprite[1], jinengkuaijie_Loc[2][34], jinengkuaijie_Loc[2][35]);
                s_g.drawImage(img_shengwangkuaijie, _dx + sprite[0] - jinengkuaijie_Loc[2][32], _dy + sprite[1] - jinengkuaijie_Loc[2][33], Graphics.TOP | Graphics.LEFT);
            }
        }

        gamemenuui.getFrameSprite(sprite, 13 + setCursorIndex);
        gamemenuzhizhen.setFrame(0, false);
        gamemenuzhizhen.draw(_dx + sprite[0] + sprite[2], _dy + sprite[1] + 4);
        if ((focus & 1) != 0) {
            focus &= ~1;
            if (CCredit.credit_ok[setCursorIndex]) {
                dialog_hit_index = 0;
                dialog_hit_type = 24;
                setGameState(GS_DIALOG_HIT);
            }
        }

        // The reward text shows when dialog 24 chose it, and the right soft key closes it before
        // other keys act.
        if (_uiIsDrawStr) {
            gamemenuui.getFrameSprite(sprite, 23);
            s_g.setClip(_dx + sprite[0], _dy
                    + sprite[1], sprite[2], sprite[3]);
            if (_sdSM == null) {
                _sdSM = getStrings(CCredit.c_credit_Hortation[setCursorIndex], sprite[2] - 30);
            }
            drawGunDongShuoMingY(_sdSM);
        }
        drawRectHit();
        if (_uiIsDrawStr) {
            if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                _uiIsDrawStr = false;
                _sdSM = null;
                drawStrY = 0;
                drawStrTime = 0;
                System.gc();
            }
        } else {
            if (haveKeyPressed(GK_LEFT)) {
                setCursorIndex--;
                if (setCursorIndex < 0) {
                    setCursorIndex = 7;
                }
            } else if (haveKeyPressed(GK_RIGHT)) {
                setCursorIndex++;
                if (setCursorIndex > 7) {
                    setCursorIndex = 0;
                }
            } else if (haveKeyPressed(GK_UP)) {
                // Eight slots treated as two rows of four: GK_UP and GK_DOWN jump by 4 with wrap.
                // For example, 1 - 4 wraps to 5.
                setCursorIndex -= 4;
                if (setCursorIndex < 0) {
                    setCursorIndex += 8;
                }
            } else if (haveKeyPressed(GK_DOWN)) {
                setCursorIndex += 4;
                if (setCursorIndex > 7) {
                    setCursorIndex -= 8;
                }
            } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                setGameState(GS_GAMEME_PROLOGUE);
            } else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
                focus |= 1;
            }
        }
    }
    /**
     * True while the return-to-main confirm page covers the system page.
     */
    public static boolean isMenu = false;

    /**
     * System pages 13 to 17 are save, load, music, help and exit; up and down cycle them. Save
     * opens slot list 21 when saving is allowed, load opens 22, music takes left and right and
     * applies on confirm, help opens 23, and exit asks for confirmation.
     */
    public static void drawHeroSystem() {
        if (isMenu) {
            s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            s_g.setColor(0x0);
            s_g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

            drawRimString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 240 - sf.stringWidth("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355") >> 1, 320 - sf.getHeight() >> 1, 16777215, 6702642);
            drawRimString("\u662f", 2, 320 - sf.getHeight() - 2, 16777215, 6702642);
            drawRimString("\u5426", 240 - sf.stringWidth("\u5426") - 2, 320 - sf.getHeight() - 2, 16777215, 6702642);
        } else {
            // Slot lists draw the three slots with their map and time, the selected one in red.
            if (paintGameMenuIndex == 21 || paintGameMenuIndex == 22) {
                if (paintGameMenuIndex == 21) {
                    gamemenuui.getFrameSprite(sprite, 32 + setCursorIndex);
                } else if (paintGameMenuIndex == 22) {
                    gamemenuui.getFrameSprite(sprite, 30 + setCursorIndex);
                }
                gamemenuzhizhen.setFrame(0, false);
                gamemenuzhizhen.draw(_dx + sprite[0] + sprite[2] + 2, _dy + sprite[1] + 12);
                int colorTemp = 0x0;
                for (int setForTermI = 0; setForTermI < RECORDMAX; setForTermI++) {
                    if (paintGameMenuIndex == 21) {
                        gamemenuui.getFrameSprite(sprite, 32 + setForTermI);
                    } else if (paintGameMenuIndex == 22) {
                        gamemenuui.getFrameSprite(sprite, 30 + setForTermI);
                    }
                    s_g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    if (setCursorIndex == setForTermI) {
                        colorTemp = 0xff0000;
                    } else {
                        colorTemp = 0xffffff;
                    }
                    if (isHaveRecord[setForTermI]) {
                        // + binds tighter than >>, so this is (sprite[0] * 2 + sprite[2] -
                        // textWidth) >> 1, the box's left edge plus half the free space. Example:
                        // x 20, width 100 and text 60 give 40.
                        drawRimString(recordMap[setForTermI], _dx + (sprite[0] + (sprite[0] + sprite[2] - sf.stringWidth(recordMap[setForTermI])) >> 1), _dy + sprite[1] + 1, colorTemp, 6702642);
                        paintCalRecord(RECORD_TIME, _dx + (sprite[0] + (sprite[0] + sprite[2] - 70) >> 1), _dy + SF_HEIGHT + sprite[1], timeTotal[setForTermI]);
                    } else {
                        drawRimString(recordMap[setForTermI], _dx + (sprite[0] + (sprite[0] + sprite[2] - sf.stringWidth(recordMap[setForTermI])) >> 1), _dy + (sprite[1] + (sprite[1] + sprite[3] - SF_HEIGHT) >> 1), colorTemp, 6702642);
                    }
                }
            } else if (paintGameMenuIndex == 23) {
                gamemenuui.getFrameSprite(sprite, 10);
                s_g.setClip(_dx + sprite[0], _dy
                        + sprite[1], sprite[2], sprite[3]);
                if (_sdSM == null) {
                    _sdSM = getStrings(TXT_HELP, sprite[2] - 30);
                }
                drawGunDongShuoMingY(_sdSM);
            } else {

                gamemenuui.getFrameSprite(sprite, 25);
                // 音乐
                drawModuleImage(gamemnu_musicImg, _dx + sprite[0] + sprite[2] + 9, _dy
                        + sprite[1], gamemenu_musichit[0], gameMenuYinYueIndex, 0);

            }
        }
        drawRectHit();
        paintSplash();
        if (isMenu) {
            // While the confirm page is up, the left soft key leaves to the main menu and the right
            // one closes the page and sets isShuaPing.
            if (haveKeyPressed(GK_LEFT_SOFT_KEY)) {
                isMenu = false;
                exitGameToMain();
            } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                isMenu = false;
                isShuaPing = true;
            }

        } else {
            if (haveKeyPressed(GK_UP)) {
                if (paintGameMenuIndex == 21 || paintGameMenuIndex == 22) {
                    setCursorIndex--;
                    if (setCursorIndex < 0) {
                        setCursorIndex = 2;
                    }
                } else if (paintGameMenuIndex > 12 && paintGameMenuIndex < 18) {
                    paintGameMenuIndex--;
                    if (paintGameMenuIndex < 13) {
                        paintGameMenuIndex = 17;
                    }
                    // Moving off the music page without confirming puts back the saved option.
                    if (paintGameMenuIndex == 14) {
                        gameMenuYinYueIndex = gamemenu_oldxtyjIndex;
                    }
                }
            } else if (haveKeyPressed(GK_DOWN)) {
                if (paintGameMenuIndex == 21 || paintGameMenuIndex == 22) {
                    setCursorIndex++;
                    if (setCursorIndex > 2) {
                        setCursorIndex = 0;
                    }
                } else if (paintGameMenuIndex > 12 && paintGameMenuIndex < 18) {
                    paintGameMenuIndex++;
                    if (paintGameMenuIndex > 17) {
                        paintGameMenuIndex = 13;
                    }
                    if (paintGameMenuIndex == 16) {
                        gameMenuYinYueIndex = gamemenu_oldxtyjIndex;
                    }
                }
            } else if (haveKeyPressed(GK_LEFT) && paintGameMenuIndex == 15) {
                gameMenuYinYueIndex--;
                if (gameMenuYinYueIndex < 0) {
                    gameMenuYinYueIndex = 3;
                }
            } else if (haveKeyPressed(GK_RIGHT) && paintGameMenuIndex == 15) {
                gameMenuYinYueIndex++;
                if (gameMenuYinYueIndex > 3) {
                    gameMenuYinYueIndex = 0;
                }
            } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
                if (paintGameMenuIndex == 21 || paintGameMenuIndex == 22) {
                    setCursorIndex = 0;
                    paintGameMenuIndex = _uiOldState;
                } else if (paintGameMenuIndex == 23) {
                    paintGameMenuIndex = _uiOldState;
                    _sdSM = null;
                    drawStrY = 0;
                    drawStrTime = 0;
                } else if (paintGameMenuIndex > 12 && paintGameMenuIndex < 18) {
                    setGameState(GS_GAMEME_PROLOGUE);
                }
            } else if (haveKeyPressed(GK_ATTACK | GK_LEFT_SOFT_KEY)) {
                // Saving writes the progress with the hero at its real position, then zeroes it
                // again for the menu.
                if (paintGameMenuIndex == 21) {
                    setHeroMapNormal();
                    saveLevelRecord(true, setCursorIndex);
                    setHeroMapZero();
                    if (saveLevelOk) {
                        setRectHit("\u4fdd\u5b58\u6210\u529f", 1);
                    } else {
                        setRectHit("\u6682\u65f6\u4e0d\u80fd\u5b58\u6863", 1);
                    }
                } else if (paintGameMenuIndex == 22) {
                    // Loading a filled slot reads its header, runs the fade, and when it completes
                    // enters GS_LOADLEVEL with a random hint.
                    if (isHaveRecord[setCursorIndex]) {
                        setSplash(1);
                        isKeyLock = true;
                        is_run_splash = true;
                        readRecordIndex = setCursorIndex;
                        setHeroMapNormal();
                        saveTimeRecord(false, readRecordIndex);
                    }
                } else if (paintGameMenuIndex > 12 && paintGameMenuIndex < 18) {
                    switch (paintGameMenuIndex) {
                        case 13: {
                            if (isSave) {
                                _uiOldState = paintGameMenuIndex;
                                paintGameMenuIndex = 21;
                            } else {
                                setRectHit("\u6682\u65f6\u4e0d\u80fd\u5b58\u6863", 1);
                            }
                        }
                        break;
                        case 14: {
                            _uiOldState = paintGameMenuIndex;
                            paintGameMenuIndex = 22;
                        }
                        break;
                        case 15: {
                            s_bgSoundOn = true;
                            switch (gameMenuYinYueIndex) {
                                case 0: {
                                    soundLevel = 3;
                                }
                                break;
                                case 1: {
                                    soundLevel = 5;
                                }
                                break;
                                case 2: {
                                    soundLevel = 10;
                                }
                                break;
                                case 3: {
                                    s_bgSoundOn = false;
                                    stopSound();
                                }
                                break;
                            }
                            // Volume changes also restart the scene music in slot 3.
                            if (gameMenuYinYueIndex <= 2) {
                                setSoundLevel();
                                playSound(3);
                            }
                            gamemenu_oldxtyjIndex = gameMenuYinYueIndex;
                        }
                        break;
                        case 16: {
                            _uiOldState = paintGameMenuIndex;
                            paintGameMenuIndex = 23;
                        }
                        break;
                        case 17: {
                            isMenu = true;
                        }
                        break;
                    }
                } // end if
            } // end if
        } // end if

        if (is_run_splash && !splashStart) {
            setGameState(GS_LOADLEVEL);
            stopSound();
            isPlayBg = true;
            loadingIndex = Math.abs(CPlayer.rand.nextInt()) % TXT_LOADHIT.length;
            s_loadHit = getStrings(TXT_LOADHIT[loadingIndex], 210);
            isKeyLock = false;
            is_run_splash = false;
        }
    }
    public static int _worldMapX;
    public static int _worldMapY;


    /**
     * Play time is kept in milliseconds. readRecordIndex below 0 means no slot was loaded, so the count
     * starts at 0. Otherwise it resumes from that slot's stored total.
     */
    public static void initRecordTime() {
        // Remembers the start of the current measuring interval; recordTime starts at 0 or at the
        // loaded slot's stored total.
        recordTimeStart = System.currentTimeMillis();
        if (readRecordIndex < 0) {
            recordTime = 0;
        } else {
            recordTime = timeTotal[readRecordIndex];
        }
    }

    /**
     * Called during play and scripted camera frames with the run loop's frame start time; the
     * delta includes any time spent in other states since its last call.
     */
    static void calcRecordTime() {
        // Adds the milliseconds since the last call (or since initRecordTime).
        recordTime += currentTime - recordTimeStart;
        recordTimeStart = currentTime;
    }




	/**
	 * World map page: a 130 by 95 viewport at _dx + 15, _dy + 35. The current map's cell is filled
	 * red, the map is drawn over it, then each name is centred in its cell and a marker is placed
	 * under the current one. Held arrows scroll 12 px per frame, clamped to the map size, and the
	 * right soft key returns.
	 */
	public static void drawHeroMap( )
	{
		worldMap.setFrame( 0, true );
		s_g.setClip( _dx + 15, _dy + 35, 130, 95 );
		s_g.setColor( 0xff0000 );
		for ( setForTermI = 0; setForTermI < worldMapName.length; setForTermI++ )
		{
			worldMap.getFrameSprite( sprite, setForTermI );
			_worldMapX = _dx + 15 + worldDx + sprite[ 0 ]
			        + ( ( sprite[ 2 ] - sf.stringWidth( worldMapName[ setForTermI ] ) ) >> 1 );
			_worldMapY = _dy + 35 + worldDy + sprite[ 1 ]
			        + ( ( sprite[ 3 ] - SF_HEIGHT ) >> 1 );
			if ( setForTermI == curMapId )
			{
				s_g.fillRect( _dx + 15 + worldDx + sprite[ 0 ] + 1, _dy + 35
				        + worldDy + sprite[ 1 ] + 1, sprite[ 2 ] - 2,
				        sprite[ 3 ] - 2 );
				break;
			}
		}
		isWorldMap = true;
		worldMap.draw( _dx + 15 + worldDx, _dy + 35 + worldDy );
		s_g.setClip( _dx + 15, _dy + 35, 130, 95 );
		s_g.setColor( 0x000000 );
		for ( setForTermI = 0; setForTermI < worldMapName.length; setForTermI++ )
		{
			worldMap.getFrameSprite( sprite, setForTermI );
			_worldMapX = _dx + 15 + worldDx + sprite[ 0 ]
			        + ( ( sprite[ 2 ] - sf.stringWidth( worldMapName[ setForTermI ] ) ) >> 1 );
			_worldMapY = _dy + 35 + worldDy + sprite[ 1 ]
			        + ( ( sprite[ 3 ] - SF_HEIGHT ) >> 1 );
			drawRimString( worldMapName[ setForTermI ], _worldMapX,
			        _worldMapY, 0xffffff, 0x664632 );
			if ( setForTermI == curMapId )
			{
				worldMap.setFrame( 1, true );
				worldMap.draw( _dx + 15 + worldDx + sprite[ 0 ]
				        + ( sprite[ 2 ] >> 1 ), _dy + 35 + worldDy
				        + sprite[ 1 ] + sprite[ 3 ] - 18 );
				worldMap.setFrame( 0, true );
				s_g.setClip( _dx + 15, _dy + 35, 130, 95 );
			}
		}
		isWorldMap = false;
			// Raw masks: 1 left, 2 right, 4 up, 8 down, 8192 right soft key.
			if ( haveKeyHold( 1 ) )
			{
				worldDx += 12;
				if ( worldDx > 0 )
					worldDx = 0;
			} else if ( haveKeyHold( 2 ) )
			{
				worldDx -= 12;
				if ( worldDx < -( _worldMapW - 140 ) )
					worldDx = -( _worldMapW - 140 );
			} else if ( haveKeyHold( 4 ) )
			{
				worldDy += 12;
				if ( worldDy > 0 )
					worldDy = 0;
			} else if ( haveKeyHold( 8 ) )
			{
				worldDy -= 12;
				if ( worldDy < -( _worldMapH - 110 ) )
					worldDy = -( _worldMapH - 110 );
			} else if ( haveKeyPressed( 8192 ) )
			{
				setGameState(GS_GAMEME_PROLOGUE);
			}
		
	}

	/**
	 * Menu shop pages 19 and 20. Left and right switch pages. Confirm (4352) enters selection over
	 * a 2 by 6 grid, where up and down wrap by 6. Confirming again sets bit 1, which is checked on
	 * the next frame before the trade dialog opens. The right soft key leaves selection.
	 */
	public static void drawHeroShop( )
	{
		gamemenuui.getFrameSprite( sprite, 32 );
		_str = String.valueOf( s_player.s_hero.m_money );
		_length = sprite[ 2 ] + 5;
		drawMenuNumber( _str, _dx + sprite[ 0 ] + _length,
		                _dy + sprite[ 1 ] + 3, 1, 3 );

		for ( setForTermI = 0; setForTermI < 12; setForTermI++ )
		{
			gamemenuui.getFrameSprite( sprite, 16 + setForTermI );
			if ( paintGameMenuIndex == 19 )
			{
				_ImageIndexTemp = CArm.getArmImageId( SDIDZB[ setForTermI ] );
			} else if ( paintGameMenuIndex == 20 )
			{
				_ImageIndexTemp = CArm.getArmImageId( SDIDCL[ setForTermI ] );
			}
			// jinengkuaijie_Loc[0] holds four ints per icon (x, y, w, h) in the img_wupinkuaijie
			// strip, so icon 3 uses entries 12 to 15. Clipping to w by h and shifting the draw by
			// minus x, y shows only that icon.
			s_g.setClip(
			        _dx + sprite[ 0 ] + 2,
			        _dy + sprite[ 1 ] + 2,
			        jinengkuaijie_Loc[ 0 ][ ( _ImageIndexTemp << 2 ) + 2 ],
			        jinengkuaijie_Loc[ 0 ][ ( _ImageIndexTemp << 2 ) + 3 ] );
			// Each slot shows the icon of its fixed item id from SDIDZB or SDIDCL.
			s_g.drawImage( img_wupinkuaijie, _dx + sprite[ 0 ] + 2
			        - jinengkuaijie_Loc[ 0 ][ _ImageIndexTemp << 2 ], _dy
			        + sprite[ 1 ] + 2
			        - jinengkuaijie_Loc[ 0 ][ ( _ImageIndexTemp << 2 ) + 1 ],
			        Graphics.TOP | Graphics.LEFT );
		}
		if ( ( focus & 0x01 ) != 0 )
		{
			gamemenuui.getFrameSprite( sprite, 16 + setCursorIndex );
			gamemenuzhizhen.setFrame( 3, false );
			gamemenuzhizhen.draw( _dx + sprite[ 0 ] - 2, _dy + sprite[ 1 ] - 2 );
			gamemenuui.getFrameSprite( sprite, 34 );
			s_g.setClip( _dx + sprite[ 0 ], _dy + sprite[ 1 ], sprite[ 2 ],
			             sprite[ 3 ] );
			if ( paintGameMenuIndex == 19 )
			{
				if ( _sdSM == null )
					_sdSM = getStrings(
					        CArm.getArmStr( SDIDZB[ setCursorIndex ] ),
					        sprite[ 2 ] - 30 );
			} else if ( paintGameMenuIndex == 20 )
			{
				if ( _sdSM == null )
					_sdSM = getStrings(
					        CArm.getArmStr( SDIDCL[ setCursorIndex ] ),
					        sprite[ 2 ] - 30 );
			}
			drawGunDongShuoMingY( _sdSM );
			// Equipment needs a free bag slot. Goods already held may fill up to getGoodsMaiMax,
			// and new goods need a slot and may stack up to 99. Then one unit must be affordable
			// before the dialog opens.
			if ( ( focus & 0x02 ) != 0 )
			{
				focus &= ~0x02;
				if ( paintGameMenuIndex == 19 )
				{
					if ( !CArm.getArmIsGrid( ) )
					{
						setRectHit( "背包已满 无法购买", 1 );
						return;
					}
					_uiId = SDIDZB[ setCursorIndex ];
					dialog_hit_number = 1;
					dialog_hit_type = 26;
				} else if ( paintGameMenuIndex == 20 )
				{
					_uiId = SDIDCL[ setCursorIndex ];
					dialog_hit_number = 1;
					if ( CArm.setArmGoodsNumber( _uiId ) != -1 )
					{
						_uiMaxNumber = CArm.getGoodsMaiMax( _uiId );
						if ( _uiMaxNumber <= 0 )
						{
							setRectHit( "道具已满 无法购买", 1 );
							return;
						}
					} else
					{
						if ( !CArm.getArmIsGrid( ) )
						{
							setRectHit( "背包已满 无法购买", 1 );
							return;
						}
						_uiMaxNumber = 99;
					}
					dialog_hit_type = 25;
				}
				_uiMoney = CArm.getArmMoney( _uiId );
				if ( !CArm.getArmIsMoney( _uiMoney ) )
				{
					setRectHit( "金钱不足 无法购买", 1 );
					return;
				}
				_ImageIndex = CArm.getArmImageId( _uiId );
				dialog_hit_index = 0;
				setGameState(GS_DIALOG_HIT);
			}
		}
		drawRectHit( );
		// With no selection active, the keys work on the pages themselves.
		if ( focus == 0 )
		{
			if ( haveKeyPressed( 1 ) )
			{
				paintGameMenuIndex--;
				if ( paintGameMenuIndex < 19 )
					paintGameMenuIndex = 20;
			} else if ( haveKeyPressed( 2 ) )
			{
				paintGameMenuIndex++;
				if ( paintGameMenuIndex > 20 )
					paintGameMenuIndex = 19;
			} else if ( haveKeyPressed( 4352 ) )
			{
				focus |= 0x01;
			} else if ( haveKeyPressed( 8192 ) )
			{
				setGameState(GS_GAMEME_PROLOGUE);
			}
		} else if ( ( focus & 0x01 ) != 0 )
		{
			// Left and right stop at the grid ends instead of wrapping.
			if ( haveKeyPressed( 1 ) )
			{
				setCursorIndex--;
				if ( setCursorIndex < 0 )
					setCursorIndex = 0;
			} else if ( haveKeyPressed( 2 ) )
			{
				setCursorIndex++;
				if ( setCursorIndex > 11 )
					setCursorIndex = 11;
			} else if ( haveKeyPressed( 4 ) )
			{
				setCursorIndex -= 6;
				if ( setCursorIndex < 0 )
					setCursorIndex += 12;
			} else if ( haveKeyPressed( 8 ) )
			{
				setCursorIndex += 6;
				if ( setCursorIndex > 11 )
					setCursorIndex -= 12;
			} else if ( haveKeyPressed( 8192 ) )
			{
				setCursorIndex = 0;
				focus &= ~0x01;
			} else if ( haveKeyPressed( 4352 ) )
			{
				focus |= 0x02;
			}
			if ( haveKeyPressed( 8207 ) )// 停止卷动计时
			{
				_sdSM = null;
				drawStrY = 0;
				drawStrTime = 0;
			}
		}
	}
}
