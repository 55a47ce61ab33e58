import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable, PlayerListener {

    public static Graphics s_g;
    public static CPlayer s_player;

    public static int[] sprite = new int[4];
    public static int _fgtH = 0;
    public static int _gdtY = 0;

    public static int _ImageIndex = 0;
    public static int _ImageIndexTemp = 0;

    public static int[][] soundhit_loc = null;
    public static CAnimation sound = null;

    public static int[][] record_loc = null;
    public static CAnimation gameMain = null;
    public static CAnimation gamemenuui = null;
    public static CAnimation worldMap = null;

    public static CAnimation select_ani = null;

    static int dialog_hit_type = 0;
    static int dialog_hit_index = 0;

    public static int _uiId = 0;
    public static int _uiMoney = 0;
    public static int _uiMaxNumber = 0;
    public static boolean _uiIsDrawStr = false;
    public static int _uiOldState = 0;
    public static int focus = 0;
    public static final int UI_ONE_OK = 1;
    public static final int UI_TWO_OK = 2;

    public static void boxWuQi(int flag) {
        // flag 0 is infuse, 1 is inlay, 2 returns to bag frame 31, 3 is equip and 4 opens dialog
        // 23. Infuse and inlay open dialog 4, and boxGuanXiangType records which of the two was
        // chosen.
        if (flag == 0) {
            // 灌注
            if (CArm.armGuangZhu(_uiId)) {
                boxGuanXiangType = 0;
                dialog_hit_index = 0;
                dialog_hit_type = 4;
            } else {
                setRectHit("此物品无法灌注", 1);
                setGameState(10);
            }
        } else if (flag == 1) {
            // 镶嵌
            if (CArm.armXiangQian(_uiId)) {
                boxGuanXiangType = 1;
                dialog_hit_index = 0;
                dialog_hit_type = 4;
            } else {
                setRectHit("此物品无法镶嵌", 1);
                setGameState(10);
            }
        } else if (flag == 2) {
            paintGameMenuIndex = 31;
            setGameState(10);
        } else if (flag == 3) {
            // 装备
            CArm.addArmHero(_uiId);
            setRectHit("装备成功", 1);
            setGameState(10);
        } else if (flag == 4) {
            dialog_hit_index = 0;
            dialog_hit_type = 23;
        }
    }

    public static void boxWuQiDie(int flag) {
        // Only flag 0 removes the item; any other flag just returns.
        if (flag == 0) {
            CArm.decArm(_uiId);
        }
        setGameState(10);
    }

    public static void boxWuQiOk(int flag) {
        if (flag == 0) {
            dialog_hit_index = 0;
            dialog_hit_type = 23;
        } else if (flag == 1) {
            paintGameMenuIndex = 31;
            setGameState(10);
        }
    }

    public static void boxWuQitOkXie(int flag) {
        if (flag == 0) {
            // 卸下装备前检查背包空位
            if (CArm.getArmIsGrid()) {
                CArm.xieArmGoods(_uiId);
            } else {
                setRectHit("背包已满 无法卸下", 1);
            }
        }
        setGameState(10);
    }

    public static String[] TXT_LOADHIT = {
        "关闭音乐可提高速度",
        "相应装备可提升主角战斗力"
    };
    public static int _nrsH;
    public static int s_txtTemp_h;
    public static int s_scrollHeight;
    public static String TXT_HELP = null;
    public static String TXT_ABOUT = null;

    public static Image img_soundhit = null;
    public static Image img_record = null;

    public static void newTxt() {
        TXT_ABOUT = loadabout("/about_utf8.txt");
        TXT_HELP = loadabout("/help_utf8.txt");
    }

    /**
     * Returns null when the resource is absent, when its length prefix is 0, or when reading
     * throws.
     */
    public static String loadabout(String fi) {
        String _help = null;
        byte[] data = null;
        byte[] _Len = new byte[2];
        int len = 0;

        try {
            InputStream in = "0".getClass().getResourceAsStream(fi);
            if (in != null) {
                in.read(_Len, 0, _Len.length);
                // The resource starts with a two-byte big-endian length followed by that many
                // UTF-8 bytes; bytes 0x01 0x2C give a length of 300.
                len = ((_Len[0] & 0xff) << 8) | (_Len[1] & 0xff);
                if (len > 0) {
                    data = new byte[len];
                    in.read(data, 0, len);
                    _help = new String(data, 0, len, "UTF-8");
                }
                in.close();
            }
        } catch (Exception e) {
            System.out.println("Load help file is error~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }
        return _help;
    }

    static int loadingIndex;
    static String[] s_loadHit = null;

    /**
     * gameMain is freed and a GC is requested before the scripts load. var.s always runs, while
     * start.s runs only for a new game (readRecordIndex < 0).
     */
    static void startGame() {
        if (gameMain != null) {
            gameMain.freeImage();
            gameMain = null;
        }

        System.gc();
        s_player.loadCoScriptName();
        s_player.loadCoScriptData();
        CPlayer.loadCommandList(0, "var.s");
        runScriptAll();
        initRecordTime();
        // 新游戏
        if (readRecordIndex < 0) {
            CPlayer.loadCommandList(0, "start.s");
            runScriptAll();
        }

        setGameState(41);
        stopSound();

        isPlayBg = true;

        loadingIndex = Math.abs(CPlayer.rand.nextInt()) % CGame.TXT_LOADHIT.length;
        // The hint is wrapped to 210 px for the loading screen.
        s_loadHit = getStrings(CGame.TXT_LOADHIT[CGame.loadingIndex], 210);
    }

    static int RECORD_NUM = 1;
    static int RECORD_TIME = 2;
    /**
     * The time fields are divided in this order: hours, minutes, seconds.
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
     * Draws the string from the current _nx and _ny and moves _nx along, so the caller must set
     * them first. Only the characters '0'-'9' and ':' map to glyphs.
     */
    static void paintRecordNum(String s) {
        int i = 0;

        len = s.length();
        for (i = 0; i < len; i++) {
            if ((ch = s.charAt(i)) == ':') {
                _nid = 10;
                // A colon gets 3 px of space before it and 2 after; a digit gets 1 px before it.
                _nx += 3;
            } else {
                _nid = ch - '0';
                _nx++;
            }
            // record_loc[0] holds four ints per glyph: x, y, width and height inside img_record.
            // Glyphs 0-9 are digits and 10 is the colon, so digit 7 uses entries 28 to 31.
            s_g.setClip(_nx, _ny, record_loc[0][(_nid << 2) + 2], record_loc[0][(_nid << 2) + 3]);
            s_g.drawImage(img_record, _nx - record_loc[0][(_nid << 2)], _ny - record_loc[0][(_nid << 2) + 1], Graphics.LEFT | Graphics.TOP);
            _nx += record_loc[0][(_nid << 2) + 2];

            if (_nid == 10) {
                _nx += 2;
            }
        }
    }

    static void paintCalRecord(int type, int dx, int dy, int num) {
        String s = null;
        _nx = dx;
        _ny = dy;

        s = String.valueOf(num);
        len = s.length();
        int i = 0;
        // RECORD_NUM is tested before RECORD_TIME, so a type with both bits set draws as a plain
        // number.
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

                // Prints hours, minutes and seconds as two-digit fields. For example, 3,723,000 ms
                // gives 1, 2 and 3, drawn as "01:02:03".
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
    static int _oldMapX;
    static int _oldMapY;
    static int _oldDir;
    static int _oldActionId;
    public static int _dx;
    public static int _dy;
    public static int _width;
    public static int _height;

    public static String[] mMission = new String[2];
    public static String[][] zMission = new String[6][2];
    public static int[] zMissinId = new int[6];
    public static int zMissionCount = 0;
    public static boolean[] startKillMission = new boolean[7];

    static void addZMission(int zId, String mt, String ms) {
        // At most 6 side missions are kept; further adds are silently dropped.
        if (zMissionCount < 6) {
            zMissinId[zMissionCount] = zId;
            zMission[zMissionCount][0] = mt;
            zMission[zMissionCount][1] = ms;
            zMissionCount++;
            // The script variable "zhic" always mirrors zMissionCount after an add or a remove.
            script_setVar("zhic", zMissionCount);
        }
    }

    public static void removeZMission(int zId) {
        int i = 0;
        int j = 0;
        i = 0;
        while (i < zMissionCount) {
            if (zId != zMissinId[i]) {
                i++;
                continue;
            }
            // Flags are indexed one above the slot, so slot 0 clears startKillMission[1]. This is
            // why the array has 7 entries for 6 slots.
            startKillMission[i + 1] = false;
            // 后面的任务依次前移
            for (j = i; j < zMissionCount - 1; j++) {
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

    public static void removeMMisson() {
        mMission[0] = mMission[1] = null;
    }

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

        setGameState(11);
    }

    public static void saveHeroData() {
        _oldMapX = CPlayer.s_hero.m_posX;
        _oldMapY = CPlayer.s_hero.m_posY;
        _oldDir = CPlayer.s_hero.m_currDir;
        _oldActionId = CPlayer.s_hero.m_anim.m_currActionID;

        setHeroMapZero();
    }

    public static void setHeroMapZero() {
        CPlayer.s_hero.m_posX = 0;
        CPlayer.s_hero.m_posY = 0;
        CPlayer.s_hero.m_currDir = 0;
        CPlayer.s_hero.m_anim.m_currActionID = CActor.ROLE_DOWN;
        CPlayer.s_hero.setAction(CActor.ROLE_DOWN, true);
    }

    public static void setHeroMapNormal() {
        CPlayer.s_hero.m_posX = _oldMapX;
        CPlayer.s_hero.m_posY = _oldMapY;
        CPlayer.s_hero.m_currDir = _oldDir;
        CPlayer.s_hero.m_anim.m_currActionID = _oldActionId;
        CPlayer.s_hero.setAction(CPlayer.s_hero.m_anim.m_currActionID, true);
    }

    public static int[] _xywh = new int[4];
    public static boolean isShuaPing = false;
    public static String _str = null;
    public static int _length = 0;
    public static int _index = 0;
    static String[] _sdSM = null;
    public static int _drawStrX = 0;
    public static int drawStrY = 0;
    public static int drawStrTime = 0;
    public static int _jsq = 0;

    static boolean is_run_splash = false;

    public static void paintMain() {

        if (gameMain == null) {
            return;
        }
        s_g.setColor(0x0);
        s_g.setClip(0, 0, 240, 320);
        s_g.fillRect(0, 0, 240, 320);


        gameMain.setFrame(mainMenuIndex, false);
        gameMain.getFrameCol(_xywh);
        _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];

        // Centers the frame on the fixed 240x320 screen. A 200 px wide frame gives (240 - 200) >>
        // 1 = 20.
        _dx = (240 - _width) >> 1;
        _dy = (320 - _height) >> 1;

        gameMain.draw(_dx, _dy);

        paintSplash();

        // The selection wraps within 0 to 6.
        if (haveKeyPressed(1)) {
            mainMenuIndex--;
            if (mainMenuIndex < 0) {
                mainMenuIndex = 6;
            }
        } else if (haveKeyPressed(2)) {
            mainMenuIndex++;
            if (mainMenuIndex > 6) {
                mainMenuIndex = 0;
            }
        } else if (haveKeyPressed(4352)) {
            switch (mainMenuIndex) {
                case 0:
                    // 游戏初始化
                    setSplash(1);
                    isKeyLock = true;
                    is_run_splash = true;
                    oneInit = true;

                    break;
                case 1:
                    setGameState(3);
                    break;
                case 2:
                    // 音效设置
                    img_soundhit = loadImage("/dzxg.png");
                    soundhit_loc = loadImageModule("/ui/king_ui_dzxg.bin", 0);
                    sound = new CAnimation(loadAnimationData("/ani/ui_yinyue.bin"));
                    setGameState(1);
                    break;
                case 3:
                    // 游戏操作
                    _nrsStr = CGame.getStrings(CGame.TXT_HELP, 205);
                    // Each wrapped line takes one small-font height.
                    s_txtTemp_h = _nrsStr.length * SF_HEIGHT;
                    _nrsH = 320 - sf.getHeight() - 10;
                    if (s_txtTemp_h > _nrsH) {
                        // The scrollbar thumb is proportional to the visible part. With a 290 px
                        // view and 580 px of text it is 145 px. When the text fits, the previous
                        // value is left unchanged.
                        s_scrollHeight = (_nrsH * _nrsH / s_txtTemp_h);
                    }
                    setGameState(6);
                    break;
                case 4:
                    // 关于游戏
                    _nrsStr = CGame.getStrings(CGame.TXT_ABOUT, 205);
                    s_txtTemp_h = _nrsStr.length * SF_HEIGHT;
                    _nrsH = 320 - sf.getHeight() - 10;
                    if (s_txtTemp_h > _nrsH) {
                        s_scrollHeight = (_nrsH * _nrsH / s_txtTemp_h);
                    }
                    setGameState(7);
                    break;
                case 5:
                    setGameState(101);
                    break;
                case 6:
                    setGameState(102);
                    break;
            }
        }

        // startGame waits until the splash has finished. isKeyLock blocks input in the meantime,
        // and is_run_splash makes the start happen only once.
        if (is_run_splash && !splashStart) {
            startGame();
            isKeyLock = false;
            is_run_splash = false;
        }
    }

    public static void paintLoadMain() {
        if (gameMain == null) {
            return;
        }

        s_g.setClip(0, 0, 240, 320);
        s_g.setColor(0x0);
        s_g.fillRect(0, 0, 240, 320);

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
        for (int i = 0; i < 3; i++) {
            // Frames 17, 18 and 19 hold the boxes of save slots 0, 1 and 2.
            gameMain.getFrameSprite(sprite, 17 + i);
            if ((mainLoadMenuIndex - 7) == i) {
                colorTemp = 0xFF0000;
            } else {
                colorTemp = 0xFFFFFF;
            }
            s_g.setClip(0, 0, 240, 320);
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

        // The selection wraps within 7 to 9.
        if (haveKeyPressed(4)) {
            mainLoadMenuIndex--;
            if (mainLoadMenuIndex < 7) {
                mainLoadMenuIndex = 9;
            }
        } else if (haveKeyPressed(8)) {
            mainLoadMenuIndex++;
            if (mainLoadMenuIndex > 9) {
                mainLoadMenuIndex = 7;
            }
        } else if (haveKeyPressed(4352)) {
            // 判断是否有记录，有记录开始读取记录，没有，不做处理
            if (isHaveRecord[mainLoadMenuIndex - 7]) {
                // 游戏读取
                setSplash(1);
                isKeyLock = true;
                is_run_splash = true;
                oneInit = false;
                // Load-menu entries 7 to 9 map to save slots 0 to 2.
                readRecordIndex = mainLoadMenuIndex - 7;
                saveTimeRecord(false, readRecordIndex);
            }
        } else if (haveKeyPressed(8192)) {
            // 返回
            mainLoadMenuIndex = 7;
            setGameState(2);
        }

        // Same deferred start as the main menu: the record is loaded only after the splash ends.
        if (is_run_splash && !splashStart) {
            startGame();
            isKeyLock = false;
            is_run_splash = false;
        }
    }

    public static boolean isKeyLock = false;
    public static int readRecordIndex = -1;
    public static int[] timeTotal = new int[3];
    public static boolean isHaveRecord[] = new boolean[3];
    public static String recordMap[] = new String[3];

    static boolean splashStart = false;

    static Image gamemnu_musicImg = null;
    public static int[][] gamemenu_musichit = null;

    public static String[] _nrsStr = null;

    public static void paintGameRunning() {
        // On the frame the menu key is down, effects update without AI. The menu opens only after
        // this frame has been drawn.
        if (haveKeyPressed(4096)) {
            CPlayer.updateNormalEffectStopRefresh();
        } else {
            CPlayer.updateNormalAI();
        }
        CPlayer.updateCamera(false);
        CPlayer.runVibrate();
        CPlayer.fastDraw();

        CPlayer.displayNormal();
        // Layer 1 is drawn only when the map has more than two buffers.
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

        if (haveKeyPressed(4096)) {
            gotoGameMenu();
        }
    }

    public static int boxGuanXiangType = 0;

    /**
     * Puts the hero back in place just long enough to redraw the map behind the menu, then zeroes
     * him again so the menu state holds.
     */
    public static void gameShuaPing() {
        // 临时恢复主角位置重绘地图背景
        setHeroMapNormal();
        CPlayer.fastDraw();
        CPlayer.displayNormal();
        CPlayer.displayNormalUI();
        setHeroMapZero();
    }

    public static void paintGameMenu() {
        if (gamemenuui == null) {
            return;
        }
        // One-shot background redraw, cleared straight after use.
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
    public static int paintGameMenuIndex = 0;
    public static int mainMenuIndex = 0;
    public static int mainLoadMenuIndex = 7;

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

    static final int[] SDIDZB = {2, 3, 5, 6, 8, 9, 11, 12, 14, 15, 17, 18};
    static final int[] SDIDCL = {20, 21, 22, 25, 26, 27, 28, 29, 30, 31, 32, 33};
    static int shengwangImageIndex = 8;

    public static boolean isPlayBg = false;
    public static final Font sf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int SF_HEIGHT = sf.getHeight();
    static int si;
    static int ei;

    public static boolean oneInit = true;

    static void drawRimString(String str, int x, int y, int fcolor, int rimColor) {
        s_g.setColor(fcolor);
        s_g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
