import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable, PlayerListener {

    public static int UNIT_TIMER = 60;
    public static boolean s_pauseRun;
    public static Graphics s_g;
    public static CPlayer s_player;
    public static Image[] img_num = null;
    /**
     * num_location[imgId][0][(id << 2)] = x, [(id << 2) + 1] = y,
     * [(id << 2) + 2] = w, [(id << 2) + 3] = h
     */
    public static int[][][] num_location = null;
    public static Image img_skill = null;
    public static int[][] skill_location = null;
    public static int gameMenuYinYueIndex = 0;
    public static CAnimation gameMain = null;
    public static int[] img_fight = null;
    public static int[][][] num_fight = null;
    public static Image img_skill_mask = null;
    public static int[][] num_skill_mask = null;
    public static CAnimation gamemenuui = null;
    public static CAnimation worldMap = null;

    //State
    public static int s_gameState = 104;
    public static int s_lastState;

    public static final Font sf = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    public static int mainMenuIndex = 0;


    /***sound***/
    public static boolean s_bgSoundOn = false;
    public static int m_melodyNum;
    public static Player[] m_sound = null;
    public static Player m_currentSound = null;
    public static int m_preSoundId = -1;
    public static String[] sound_type = {"audio/midi", "audio/x-wav"};
    public static String[] sound_name = {"main.mid", "dao.wav", "beida.wav"};
    //对应 sound_type 的下标
    public static int[] sound_type_id = {0, 1, 1};
    public static int curMapId;
    public static boolean isPlayBg = false;
    public static int paintGameMenuPrologueIndex = 0;
    public static int paintGameMenuIndex = 0;

    public void paintGamePause() {
        s_g.setColor(0);
        s_g.fillRect(0, 0, 240, 320);

        drawRimString("游戏系统暂停中", (240 - sf.stringWidth("游戏系统暂停中")) >> 1,
                (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);

        drawRimString("返回", 240 - sf.stringWidth("返回") - 2,
                320 - sf.getHeight() - 2, 0xffffff, 0x664632);
        if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
            // Called while boolPause is still true, so no state music starts here. The sound
            // stopped in hideNotify is restarted below instead. After this call s_lastState holds
            // 100.
            setGameState(s_lastState);
            boolPause = false;
            isShuaPing = true;
            // showNotify cleared the lock, so it is set again when a script is feeding keys.
            if (isScriptAutoKey) {
                isKeyLock = true;
            }
            if (m_preSoundId >= 0) {
                playSound(m_preSoundId);
            }
        }
    }

    public static int _dx, _dy, _width, _height;
    public static int[] _xywh = new int[4];
    public static boolean isShuaPing = false;
    public static int[] sprite = new int[4];
    static Image gamemnu_musicImg = null;
    public static int[][] gamemenu_musichit = null;

    static int gamemenu_oldxtyjIndex = 0;
    public static int _worldMapW;
    public static int _worldMapH;
    public static int worldDx;
    public static int worldDy;

    public void paintGameMenuPrologue() {
        // Runs once on the first frame after the flag is raised, for example when returning from
        // pause.
        if (isShuaPing) {
            gameShuaPing();
            isShuaPing = false;
        }
        gamemenuui.setFrame(paintGameMenuPrologueIndex, false);
        // The frame box is read as x0, y0, x1, y1, so a box from (20, 40) to (220, 280) gives 200
        // x 240, drawn at (20, 40).
        gamemenuui.getFrameCol(_xywh);
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];
        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;
        gamemenuui.draw(_dx, _dy);
        // Indexes run 0..7. Up/down step by 2 and wrap across ends: up from 0 gives 7, up from 1
        // gives 6, down from 7 gives 0, down from 6 gives 1.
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
            // Entries 0..5 open submenu 8..13, and entries 6 and 7 open 18 and 19. Entry 0 also
            // calls ztsave, and entry 5 remembers the music index as it was on entry.
            if (paintGameMenuPrologueIndex < 6) {
                paintGameMenuIndex = paintGameMenuPrologueIndex + 8;
                if (paintGameMenuPrologueIndex == 0) {
                    ztsave();
                } else if (paintGameMenuPrologueIndex == 5) {
                    gamemenu_oldxtyjIndex = gameMenuYinYueIndex;
                }
            } else {
                paintGameMenuIndex = paintGameMenuPrologueIndex + 12;
                if (paintGameMenuPrologueIndex == 6) {
                    worldMap.setFrame(0, false);
                    worldMap.getFrameSprite(sprite, curMapId);
                    // Centre of the current map's sprite on the world map.
                    _dx = sprite[0]
                            + (sprite[2] >> 1);
                    _dy = sprite[1]
                            + (sprite[3] >> 1);
                    worldDy = worldDx = 0;
                    // A centre beyond (70, 55) shifts the map so the centre lands there. For
                    // example, x = 100 and w = 40 give a centre of 120 and worldDx = -50.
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
            setGameState(10);
        } else if (haveKeyPressed(GK_RIGHT_SOFT_KEY)) {
            // Frees the menu images and nulls both animations, so they must be loaded again before
            // state 11 is entered.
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
            setGameState(38);
        }
    }

    /**
     * img_fight holds ids that are released through the CPlayer cache.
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
     * Spreads teardown and reload over frames while in state 43, one step per tick. At tick 23 it
     * switches to state 2, which is also when drawLoad's bar is full.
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
                setGameState(2);
                break;
            default:
                break;
        }
    }

    static boolean is_run_splash = false;

    static char ch;
    static int len;
    static int _nx;
    static int _ny;
    static int _nid;
    static int si;
    static int ei;

    /**
     * Draws a number from a glyph strip. '/' maps to 10, '%' to 11, both '+' and '-' to 12, and
     * any other char to ch - '0', so only digits are expected otherwise. Each glyph uses 4 ints
     * (x, y, w, h); glyph 3 uses entries 12..15. way 1 draws left to right from x; way -1 walks
     * the string backwards so the text ends at x. Uses static scratch fields and leaves the clip
     * set to the last glyph.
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
                // Right-to-left: step left by the glyph width first so the glyph's right edge
                // lands on the previous position.
                _nx += way * num_location[imgId][0][(_nid << 2) + 2];
            }
            // Clip to one glyph, then offset the whole strip so that glyph's source corner lands
            // at (_nx, _ny).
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
    boolean isPaint = true;

    static CActor actor = null;
    static int overActionId = 0;
    static boolean isActionWait = false;
    static boolean isScriptKeyStart = false;
    static int _s_pressedKey = 0;

    static boolean isScriptAutoKey = false;
    static boolean splashStart = false;
    public static int shopType = 0;

    //////paint
    public void paint(Graphics g) {
        isPaint = true;
        s_g = g;
        s_g.setFont(sf);
        runScript();
        // Script key input is not run while paused.
        if (CGame.s_gameState != 100) {
            runScriptKey();
        }

        // Must run after the script steps and before the state switch, so every state handler sees
        // this frame's key edges.
        updateKey();
        switch (s_gameState) {
            case 1:
                paintSoundHit();
                break;
            case 2:
                paintMain();
                break;
            case 3:
                paintLoadMain();
                break;
            case 6:
            case 7:
                paintAboutHelp();
                break;
            case 8:
                paintGameDialogHit();
                break;
            case 10:
                paintGameMenu();
                break;
            case 11:
                paintGameMenuPrologue();
                break;
            case 33:
                paintShopMenu(shopType);
                break;
            case 38:
                if (isPlayBg) {
                    playSound(3);
                    isPlayBg = false;
                }
                paintGameRunning();
                calcRecordTime();
                break;
            case 40:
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
                // Waits until the actor's current action has finished before switching it to
                // overActionId and moving the script to state 3.
                if (isActionWait && actor.m_anim.IsLastActionOver(actor.m_anim.m_currActionID, actor.m_anim.m_currActionID)) {
                    actor.setAction(overActionId, true);
                    setScriptState(3);
                    isActionWait = false;
                }
                // The extra layer is drawn only when the map buffer has more than 2 entries.
                if (s_player.s_mapBuf.length > 2) {
                    s_player.drawLayer(1);
                }
                s_player.displayNormalUI();
                s_player.displayDialog();
                paintSplash();
                calcRecordTime();
                // With script-driven keys, the left soft key still opens the game menu.
                if (isScriptAutoKey && haveKeyPressed(GK_LEFT_SOFT_KEY)) {
                    gotoGameMenu();
                }
                break;
            case 41:
                drawLoad();
                s_player.loadStartLevel();
                break;
            case 42:
                drawLoad();
                s_player.loadNextLevel();
                break;
            case 43:
                drawLoad();
                loadToMain();
                break;
            case 44:
                drawRectHit();
                break;
            case 47:
                paintGameOver(2);
                break;
            case 48:
                paintGameOver(1);
                break;
            case 50:
                drawCg();
                break;
            case 100:
                paintGamePause();
                break;
            case 101:
                paintMakeSureToHttp();
                break;
            case 102:
                paintMakeSureToExit();
                break;
            case 103:
                paintMakeSureToGameHttp();
                break;
            case 104:
                paintMainLoad();
                break;
            default:
                break;
        }
        // setGameState resets the tick to 0 and this increment comes after the switch, so a new
        // state's first paint sees tick 0.
        s_tickGame++;
        isPaint = false;
    }

    /**
     * Resets the tick and records the previous state. States 2 and 50 start sound 0 unless the
     * game is paused.
     */
    public static void setGameState(int nextState) {
        s_tickGame = 0;
        s_lastState = s_gameState;
        s_gameState = nextState;
        if (!boolPause) {
            switch (s_gameState) {
                case 2:
                case 50:
                    playSound(0);
                    break;
                default:
                    break;
            }
        }
    }

    public static long currentTime = 0;

    public void run() {
        // State 5 ends the loop and destroys the app.
        while (s_gameState != 5) {
            // While paused by hideNotify, the loop only yields and never paints.
            if (s_pauseRun) {
                Thread.yield();
                continue;
            }
            currentTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            // Runs every 32 ticks. Because a state change resets the tick, this counts from entry
            // into the current state.
            if ((s_tickGame & 31) == 0) {
                System.gc();

            }
            // Waits until at least UNIT_TIMER ms have passed since the frame began and paint has
            // finished. With 60 ms, that is at most about 16 frames per second.
            while ((currentTime + UNIT_TIMER) > System.currentTimeMillis() || isPaint) {
                Thread.yield();
            }
        }
        WuLin.s_inst.destroyApp(true);
    }
    ////////// resource
    static int s_tickGame = 0;
    static int loadingIndex;
    static String s_loading = null;
    static String[] s_loadHit = null;

    public void drawLoad() {

        int dt = 0;

        s_g.setClip(0, 0, 240, 320);
        s_g.setColor(0);
        s_g.fillRect(0, 0, 240, 320);
        drawRimString("数据加载中 请稍候", (240 - sf.stringWidth("数据加载中 请稍候")) >> 1,
                (320 - sf.getHeight()) >> 1, 0xffffff, 0x664632);
        s_g.setColor(0xffffff);
        // 进度条宽度随 s_tickGame 增长，23 帧后填满
        dt = (240 * (s_tickGame > 23 ? 23 : s_tickGame) / 23);
        // The clip limits the full-width fill to the first dt pixels.
        s_g.setClip(0, 300, dt, 10);
        s_g.fillRect(0, 300, 240, 10);
        s_g.setClip(0, 0, 240, 320);
    }

    //////////input
    public final static int GK_LEFT = 1;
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

    public static boolean isKeyLock = false;
    static boolean isOldKeyLock = false;
    static int oldScriptGameState = 0;

    /**
     * Ignored entirely while isKeyLock is set. Maps number keys, raw codes ±1..±5 and soft key
     * codes -6/-21 and -7/-22 to GK bits. An unmapped code is still logged with key value 999.
     */
    public void keyPressed(int code) {
        if (isKeyLock) {
            return;
        }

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
        PRESSED_KEYCODE[pressedSIndex % 3] = _keyCode;
        pressedSIndex++;
        // The history is a ring of 3. The end index trails so the window never holds more than 3
        // entries.
        if (pressedSIndex - pressedEIndex >= 3) {
            pressedEIndex++;
        }
        s_lastKeyPressedTime = s_curKeyPressedTime;
        s_curKeyPressedTime = System.currentTimeMillis();
        if (isScriptKeyStart) {
            _s_pressedKey = s_fastCurrentKey;
        }
    }

    /**
     * Not gated by isKeyLock, so releases always clear their bit.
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
     * boolPause is set before setGameState so entering pause never starts the state-2/50 music.
     * Skipping state 100 keeps s_lastState from being overwritten by the pause state itself.
     */
    protected void hideNotify() {
        if (s_gameState != 100 && s_gameState != 5) {
            boolPause = true;
            setGameState(100);
            s_pauseRun = true;
            clearKey();
            stopSound();
        }
    }

    static long _s_time;

    /**
     * Only restarts the loop. The game stays in state 100 until the right soft key is pressed
     * there.
     */
    protected void showNotify() {
        s_pauseRun = false;
        isKeyLock = false;
    }

    /** **按键状态******* */
    public static int s_fastCurrentKey = 0;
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
        return (s_pressedKey & key) != 0;
    }

    /** **判断当前是否被按住**** */
    public static boolean haveKeyHold(int key) {
        return (s_currentKey & key) != 0;
    }

    /** **判断当前是否被按住时间是否长超过1s**** */
    public static boolean isKeyHodeTime() {
        // Counts from the latest press of any key. It does not check that a key is still down.
        return (System.currentTimeMillis() - s_curKeyPressedTime > PRESSED_INTERVAL);
    }

    /**
     * * 设置本次按键
     */
    public static void updateKey() {
        // Bits down now but not at the previous update become "pressed", and bits down before but
        // not now become "released". This runs once per paint, so haveKeyPressed is true for
        // exactly one frame per press.
        s_pressedKey = (~s_currentKey) & s_fastCurrentKey;
        s_releasedKey = s_currentKey & (~s_fastCurrentKey);
        s_currentKey = s_fastCurrentKey;
    }

    /**
     * * 清除按键状态
     */
    public static void clearKey() {
        // A key held through this call reports no press until it is released and pressed again.
        s_fastLastKey = 0;
        s_fastCurrentKey = 0;
        s_currentKey = 0;

        s_pressedKey = 0;
        s_releasedKey = 0;
    }

    ///////*******音乐
    public void initSound() {
        // One extra slot beyond sound_name holds scene music. With 3 names this is 4, and slot 3
        // is what states 38 and 40 play.
        m_melodyNum = sound_name.length + 1;
        m_sound = new Player[m_melodyNum];
    }

    static void loadSound(int id) {
        InputStream is = null;
        String _sn = null;
        String _tp = null;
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
        // On failure the slot stays null; playSound checks for that and returns.
        try {
            is = cl.getResourceAsStream("/sound/" + _sn);
            m_sound[id] = Manager.createPlayer(is, _tp);
            // Registered so playerUpdate rewinds each player when it reaches the end.
            m_sound[id].addPlayerListener(WuLin.s_cGame);
            m_sound[id].realize();
            setSoundLevel();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Load sound " + _sn + "isFailed!~");
        }

    }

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
        // The same player already past time 0 is treated as playing, so it is not restarted.
        if ((m_currentSound == m_sound[id]) && _s_time > 0) {
            return;
        }
        stopSound();
        try {
            m_currentSound = m_sound[id];
            // -1 loops indefinitely.
            m_sound[id].setLoopCount(-1);
            m_sound[id].start();
            m_preSoundId = id;
        } catch (Exception e) {
        }
    }

    public static void playEffect(int id) {
        if (!s_bgSoundOn) {
            return;
        }
        if (id > m_melodyNum - 1) {
            return;
        }
        _s_time = m_sound[id].getMediaTime();
        // An effect is not restarted while its media time is past 0. playerUpdate rewinds it to 0
        // at the end so it can play again.
        if (_s_time > 0) {
            return;
        }
        try {
            m_sound[id].setLoopCount(1);
            m_sound[id].start();
        } catch (Exception e) {
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Rewinding at end of media lets the next start() begin at 0 and lets playEffect's time
        // check pass.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            try {
                player.setMediaTime(0);
            } catch (Exception e) {
                System.out
                        .println("playerUpdate is error...........................................................");
            }
        }
    }

}
