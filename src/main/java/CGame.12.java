import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// Fields and the drawing and key-handling code for the game's in-game menu screens:
// the skill, mission, credit, system and record pages, plus the splash hand-off to a loaded game.
public class CGame extends Canvas implements Runnable, PlayerListener {
    public static CAnimation gamemenuui = null;
    public static CAnimation gamemenuzhizhen = null;

    public static Graphics s_g;
    public static String TXT_HELP = null;

    /**
     * Face 0, style 0, size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. SF_HEIGHT caches its
     * line height.
     */
    public static final Font sf = Font.getFont(0, 0, 8);
    public static final int SF_HEIGHT = sf.getHeight();

    public static boolean isPlayBg = false;
    public static CPlayer s_player;

    static int dialog_hit_type = 0;
    static int dialog_hit_index = 0;

    static boolean is_run_splash = false;

    public static int paintGameMenuIndex = 0;

    public static String[] TXT_LOADHIT = new String[]{"\u5173\u95ed\u97f3\u4e50\u53ef\u63d0\u9ad8\u901f\u5ea6", "\u76f8\u5e94\u88c5\u5907\u53ef\u63d0\u5347\u4e3b\u89d2\u6218\u6597\u529b"};

    public static int soundLevel = 3;
    public static boolean s_bgSoundOn = false;

    /**
     * -1 means no save slot has been loaded.
     */
    public static int readRecordIndex = -1;

    /**
     * One flag per save slot. The slot pages use indices 0 to 2.
     */
    public static boolean[] isHaveRecord = new boolean[3];


    public static boolean isShuaPing = false;
    public static int[] sprite = new int[4];
    public static boolean _uiIsDrawStr;
    public static String _str;
    public static int _dx;
    public static int _dy;
    public static int _length;

    static String[] _sdSM;
    public static int _drawStrX;
    public static int drawStrY;
    public static int drawStrTime;
    public static int _jsq = 0;

    public static int _uiOldState = 0;

    /**
     * Bit 1 holds a confirm press until the next frame's draw step handles it.
     */
    public static int focus = 0x0;

    public static Image img_shengwangkuaijie = null;
    public static int[][] jinengkuaijie_Loc = null;

    public static int gameMenuYinYueIndex = 0;
    static Image gamemnu_musicImg = null;
    public static int[][] gamemenu_musichit = null;

    public static long currentTime = 0;

    static int loadingIndex;
    static String[] s_loadHit = null;

    public static boolean isKeyLock = false;
    static boolean isSave = true;
    static boolean splashStart = false;

    public static int setForTermI = 0;
    public static int setCursorIndexH = 0;
    public static int setCursorIndexL = 0;
    public static int setForTermDrawStartHang = 0;


    public static void drawHeroSkill() {

        if (paintGameMenuIndex == 30) {
            gamemenuui.getFrameSprite(sprite, 9);
            s_g.setClip(_dx + sprite[0], _dy
                    + sprite[1], sprite[2], sprite[3]);
            if (_sdSM == null) {
                // The text is wrapped once and cached in _sdSM. Every back path sets it to null so
                // the next page wraps the new selection. The wrap width is the panel width less
                // 30.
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
            // Shift binds looser than minus, so this is (height - font height) / 2, the vertical
            // centring offset.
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


            // Bit 1 of focus is set by the confirm key in the input step below and consumed here
            // on the next frame, so the dialog opens one frame after the press.
            if ((focus & 1) != 0) {
                focus &= ~1;
                if (CSkill.getSkillType(setCursorIndex) == 0) {
                    dialog_hit_type = 12;
                } else if (CSkill.getSkillType(setCursorIndex) == 1) {
                    dialog_hit_type = 14;
                }

                dialog_hit_index = 0;
                setGameState(8);
            }
        }
        drawRectHit();
        if (paintGameMenuIndex == 30) {
            if (haveKeyPressed(8192)) {
                // Resetting drawStrY and drawStrTime starts the next scrolling text from the top.
                _sdSM = null;
                drawStrY = 0;
                drawStrTime = 0;
                System.gc();
                paintGameMenuIndex = 10;
            }
        } else if (paintGameMenuIndex == 10) {
            if (haveKeyPressed(4) && setCursorIndexL != 0) {
                // Columns 0 to 2 wrap the row over 0..2 and column 3 wraps it over 0..3. Column 0
                // never moves the row because of the check above.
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
            } else if (haveKeyPressed(8) && setCursorIndexL != 0) {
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
            } else if (haveKeyPressed(1) && setCursorIndexH == 0) {
                // Columns change only from row 0, so the row is always 0 on arrival and stays
                // inside that column's row range.
                setCursorIndexL--;
                if (setCursorIndexL < 0) {
                    setCursorIndexL = 3;
                }
            } else if (haveKeyPressed(2) && setCursorIndexH == 0) {
                setCursorIndexL++;
                if (setCursorIndexL > 3) {
                    setCursorIndexL = 0;
                }
            } else if (haveKeyPressed(8192)) {
                setGameState(11);
            } else if (haveKeyPressed(4352)) {
                focus |= 1;
            }

            // Map the row/column cursor to a skill index after any direction key
            if (haveKeyPressed(15)) {
                if (setCursorIndexH == 0 && setCursorIndexL == 0) {
                    setCursorIndex = 0;
                } else if (setCursorIndexL == 1) {
                    if (setCursorIndexH < 2) {
                        // Skill index layout: column 0 holds only skill 0, column 1 gives 1 and 2
                        // for rows 0 and 1 and 5 for row 2, column 2 gives row + 3, and column 3
                        // gives row + 6. For example, column 3 at row 3 is skill 9.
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

    public static String[] mMission = new String[2];
    public static String[][] zMission = new String[6][2];
    public static int zMissionCount = 0;

    public static void drawHeroMission() {
        if (paintGameMenuIndex == 11) {
            if (mMission[0] != null) {
                gamemenuui.getFrameSprite(sprite, 40);
                s_g.setClip(_dx + sprite[0] + 2, _dy
                        + sprite[1], sprite[2] - 25, sprite[3]);
                _length = s_g.getFont().stringWidth(mMission[0]);

                // Only the selected line scrolls: _drawStrX drops by one each frame and, once the
                // whole text has passed the left edge, restarts at the panel width less 25.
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

            // Shows two sub-missions starting at setForTermDrawStartHang. Cursor 0 is the main
            // mission and cursors 1 and 2 are these rows. _jsq counts the rows actually drawn, and
            // the loop stops at the first empty entry.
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
                    // Cursor rows start at 1, so the entry is cursor + window start - 1. For
                    // example, start 3 with cursor 2 reads zMission[4].
                    _sdSM = getStrings(zMission[setCursorIndex + setForTermDrawStartHang - 1][1], sprite[2] - 30);
                }
            }
            drawGunDongShuoMingY(_sdSM);
        }
        if (paintGameMenuIndex == 11) {
            if (haveKeyPressed(4)) {
                // Up scrolls the window back first and moves the cursor only once the window is at
                // the top.
                if (setForTermDrawStartHang != 0) {
                    setForTermDrawStartHang--;
                    _drawStrX = 0;
                } else if (setCursorIndex != 0) {
                    setCursorIndex--;
                    _drawStrX = 0;
                }
            } else if (haveKeyPressed(8)) {
                // Down goes no further than zMissionCount entries. After cursor 2 it scrolls the
                // window, which stops at zMissionCount - 2 so both rows stay filled.
                if (setCursorIndex + 1 <= zMissionCount) {
                    if (setCursorIndex < 2) {
                        setCursorIndex++;
                        _drawStrX = 0;
                    } else if (setForTermDrawStartHang < zMissionCount - 2) {
                        setForTermDrawStartHang++;
                        _drawStrX = 0;
                    }
                }
            } else if (haveKeyPressed(8192)) {
                setGameState(11);
            } else if (haveKeyPressed(4352)) {
                // With no main mission there is no detail page to open.
                if (mMission[0] == null) {
                    return;
                }
                paintGameMenuIndex = 24;
            }
        } else if (paintGameMenuIndex == 24) {
            if (haveKeyPressed(8192)) {
                _sdSM = null;
                drawStrY = 0;
                drawStrTime = 0;
                paintGameMenuIndex = 11;
            }
        }
    }

    public static void drawHeroCredit() {
        for (setForTermI = 0; setForTermI < CCredit.credit_ok.length; setForTermI++) {

            if (!CCredit.credit_ok[setForTermI]) {
                gamemenuui.getFrameSprite(sprite, 13 + setForTermI);
                // Locked credits get an overlay cut from img_shengwangkuaijie. Entries 34 and 35
                // of jinengkuaijie_Loc[2] are the clip size, and 32 and 33 are the offset
                // subtracted so that region lands on the slot.
                s_g.setClip(_dx + sprite[0], _dy + sprite[1], jinengkuaijie_Loc[2][34], jinengkuaijie_Loc[2][35]);
                s_g.drawImage(img_shengwangkuaijie, _dx + sprite[0] - jinengkuaijie_Loc[2][32], _dy + sprite[1] - jinengkuaijie_Loc[2][33], 20);
            }
        }

        gamemenuui.getFrameSprite(sprite, 13 + setCursorIndex);
        gamemenuzhizhen.setFrame(0, false);
        gamemenuzhizhen.draw(_dx + sprite[0] + sprite[2], _dy + sprite[1] + 4);
        if ((focus & 1) != 0) {
            focus &= ~1;
            // The reward dialog opens only for a credit whose flag is set.
            if (CCredit.credit_ok[setCursorIndex]) {
                dialog_hit_index = 0;
                dialog_hit_type = 24;
                setGameState(8);
            }
        }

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
            if (haveKeyPressed(8192)) {
                _uiIsDrawStr = false;
                _sdSM = null;
                drawStrY = 0;
                drawStrTime = 0;
                System.gc();
            }
        } else {
            if (haveKeyPressed(1)) {
                setCursorIndex--;
                if (setCursorIndex < 0) {
                    setCursorIndex = 7;
                }
            } else if (haveKeyPressed(2)) {
                setCursorIndex++;
                if (setCursorIndex > 7) {
                    setCursorIndex = 0;
                }
            } else if (haveKeyPressed(4)) {
                // Eight slots treated as two rows of four: keys 4 and 8 jump by 4 with wrap. For
                // example, 1 - 4 wraps to 5.
                setCursorIndex -= 4;
                if (setCursorIndex < 0) {
                    setCursorIndex += 8;
                }
            } else if (haveKeyPressed(8)) {
                setCursorIndex += 4;
                if (setCursorIndex > 7) {
                    setCursorIndex -= 8;
                }
            } else if (haveKeyPressed(8192)) {
                setGameState(11);
            } else if (haveKeyPressed(4352)) {
                focus |= 1;
            }
        }
    }

    static int RECORD_TIME = 2;


    static int gamemenu_oldxtyjIndex = 0;


    public static int setCursorIndex = 0;
    public static boolean isMenu = false;

    public static void drawHeroSystem() {
        if (isMenu) {
            s_g.setClip(0, 0, 240, 320);
            s_g.setColor(0x0);
            s_g.fillRect(0, 0, 240, 320);

            // (240 - width) >> 1 centres the prompt on the fixed 240 x 320 screen.
            drawRimString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 240 - sf.stringWidth("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355") >> 1, 320 - sf.getHeight() >> 1, 16777215, 6702642);
            drawRimString("\u662f", 2, 320 - sf.getHeight() - 2, 16777215, 6702642);
            drawRimString("\u5426", 240 - sf.stringWidth("\u5426") - 2, 320 - sf.getHeight() - 2, 16777215, 6702642);
        } else {
            if (paintGameMenuIndex == 21 || paintGameMenuIndex == 22) {
                if (paintGameMenuIndex == 21) {
                    gamemenuui.getFrameSprite(sprite, 32 + setCursorIndex);
                } else if (paintGameMenuIndex == 22) {
                    gamemenuui.getFrameSprite(sprite, 30 + setCursorIndex);
                }
                gamemenuzhizhen.setFrame(0, false);
                gamemenuzhizhen.draw(_dx + sprite[0] + sprite[2] + 2, _dy + sprite[1] + 12);
                int colorTemp = 0x0;
                // This local loop counter shadows the static setForTermI, so the static value is
                // left unchanged here.
                for (int setForTermI = 0; setForTermI < 3; setForTermI++) {
                    if (paintGameMenuIndex == 21) {
                        gamemenuui.getFrameSprite(sprite, 32 + setForTermI);
                    } else if (paintGameMenuIndex == 22) {
                        gamemenuui.getFrameSprite(sprite, 30 + setForTermI);
                    }
                    s_g.setClip(0, 0, 240, 320);
                    if (setCursorIndex == setForTermI) {
                        colorTemp = 0xff0000;
                    } else {
                        colorTemp = 0xffffff;
                    }
                    if (isHaveRecord[setForTermI]) {
                        // Shift binds looser than plus, so x is (left + left + width - text width)
                        // >> 1, which centres the text. For example, left 20, width 100 and text
                        // 40 give 50.
                        drawRimString(recordMap[setForTermI], _dx + (sprite[0] + (sprite[0] + sprite[2] - sf.stringWidth(recordMap[setForTermI])) >> 1), _dy + sprite[1] + 1, colorTemp, 6702642);
                        paintCalRecord(RECORD_TIME, _dx + (sprite[0] + (sprite[0] + sprite[2] - 70) >> 1), _dy + SF_HEIGHT + sprite[1], timeTotal[setForTermI]);
                    } else {
                        // An empty slot has no time line, so its name is centred vertically in the
                        // slot instead.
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
            // While the confirm page is up, key 4096 leaves to the main menu and 8192 closes the
            // page and sets isShuaPing.
            if (haveKeyPressed(4096)) {
                isMenu = false;
                exitGameToMain();
            } else if (haveKeyPressed(8192)) {
                isMenu = false;
                isShuaPing = true;
            }

        } else {
            if (haveKeyPressed(4)) {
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
                    // Moving onto 14 or 16 means leaving the music entry 15, so a volume choice
                    // that was browsed but not confirmed falls back to the last applied one.
                    if (paintGameMenuIndex == 14) {
                        gameMenuYinYueIndex = gamemenu_oldxtyjIndex;
                    }
                }
            } else if (haveKeyPressed(8)) {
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
            } else if (haveKeyPressed(1) && paintGameMenuIndex == 15) {
                gameMenuYinYueIndex--;
                if (gameMenuYinYueIndex < 0) {
                    gameMenuYinYueIndex = 3;
                }
            } else if (haveKeyPressed(2) && paintGameMenuIndex == 15) {
                gameMenuYinYueIndex++;
                if (gameMenuYinYueIndex > 3) {
                    gameMenuYinYueIndex = 0;
                }
            } else if (haveKeyPressed(8192)) {
                if (paintGameMenuIndex == 21 || paintGameMenuIndex == 22) {
                    setCursorIndex = 0;
                    paintGameMenuIndex = _uiOldState;
                } else if (paintGameMenuIndex == 23) {
                    paintGameMenuIndex = _uiOldState;
                    _sdSM = null;
                    drawStrY = 0;
                    drawStrTime = 0;
                } else if (paintGameMenuIndex > 12 && paintGameMenuIndex < 18) {
                    setGameState(11);
                }
            } else if (haveKeyPressed(4352)) {
                if (paintGameMenuIndex == 21) {
                    setHeroMapNormal();
                    saveLevelRecord(true, setCursorIndex);
                    setHeroMapZero();
                    setRectHit("\u4fdd\u5b58\u6210\u529f", 1);
                } else if (paintGameMenuIndex == 22) {
                    // Only a slot holding a record can be loaded. The keys stay locked until the
                    // splash hand-off at the end of this method.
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
                            // Saving is refused while isSave is false. The other pages remember
                            // entry 13 or 14 in _uiOldState so that back returns to it.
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
                            // Choice 3 has already stopped the sound, so only choices 0 to 2 set
                            // the level and restart playback.
                            if (gameMenuYinYueIndex <= 2) {
                                setSoundLevel();
                                playSound(3);
                            }
                            // Records the applied choice that the list restores when the cursor
                            // leaves entry 15.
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

        // Runs after input handling, so a load confirmed this frame switches to state 42 on the
        // same frame unless a splash is already running. Clearing is_run_splash makes it happen
        // once.
        if (is_run_splash && !splashStart) {
            setGameState(42);
            stopSound();
            isPlayBg = true;
            // Picks one of the loading hints at random and wraps it to 210 pixels.
            loadingIndex = Math.abs(CPlayer.rand.nextInt()) % TXT_LOADHIT.length;
            s_loadHit = getStrings(TXT_LOADHIT[loadingIndex], 210);
            isKeyLock = false;
            is_run_splash = false;
        }
    }

    public static String[] recordMap = new String[3];
    public static int[] timeTotal = new int[3];
    public static int _worldMapX;
    public static int _worldMapY;
    public static int _worldMapW;
    public static int _worldMapH;
    public static int worldDx;
    public static int worldDy;

    public static int recordTime;

    public static long recordTimeStart;


    /**
     * Play time is kept in seconds. readRecordIndex below 0 means no slot was loaded, so the count
     * starts at 0. Otherwise it resumes from that slot's stored total.
     */
    public static void initRecordTime() {
        recordTimeStart = System.currentTimeMillis();
        if (readRecordIndex < 0) {
            recordTime = 0;
        } else {
            recordTime = timeTotal[readRecordIndex];
        }
    }

    static void calcRecordTime() {
        // Adds whole seconds since recordTimeStart, truncated. For example, a start of 10000 ms
        // and a currentTime of 73500 ms add 63.
        recordTime += (currentTime - recordTimeStart) / 1000;
    }

}
