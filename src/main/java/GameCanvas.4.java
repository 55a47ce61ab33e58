/*
 * Runs the game's screen loop. run() repaints at a fixed frame delay until keyCode becomes 5, and
 * each paint() dispatches on keyCode, the current screen mode, to draw that screen and react to
 * input. keyPressed and keyReleased fold device key codes into the iKeyDown bit mask, paint turns
 * newly set bits into iKeyHit, and a recorded replay can feed bits in place of live keys.
 * setKeyMode switches modes, keeps the previous one in gameCode and resets frameIndex, which
 * several modes use as a per-screen frame counter for staged work. All state is static and shared
 * with SceneManager and other classes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * Minimum milliseconds per frame in run(); it also sets sps below, where 1000 / 60 gives 16
     * frames per second by integer division.
     */
    private static int FRAME_DELAY = 60;
    /**
     * While true, run() only yields and paints nothing.
     */
    private static boolean isSuspended;
    public static Graphics g;
    public static SceneManager cb;
    private static Image frameImage = null;
    public static Image picMap01 = null;
    public static Image picMap03 = null;
    private static Image picMap04 = null;
    public static int[][] tilsMap32 = null;
    private static Image picMap00 = null;
    private static int[][] tilsMap11 = null;
    private static SpriteAnimator sptMapAniSelect = null;
    private static Image recordImage = null;
    private static int[][] recordTiles = null;
    private static Image[] numberImages = null;
    private static int[][][] numberTiles = null;
    /**
     * Cursor on the four-entry sound screen (mode 1): entries 0, 1 and 2 pick volumeLevel 3, 5 and
     * 10, and entry 3 turns sound off.
     */
    private static int volumeIndex = 0;
    private static SpriteAnimator menuUI = null;
    public static int[] dataTable = null;
    private static SpriteAnimator loadAnim = null;
    private static Image loadBarImage = null;
    public static SpriteAnimator activeMenu = null;
    private static SpriteAnimator sptMapAniBackground = null;
    public static SpriteAnimator animation = null;
    public static boolean gameFlag = false;
    private static SpriteAnimator sptMapAniSpeChar = null;
    public static SpriteAnimator[] animators = null;
    public static int option = 1;
    /**
     * Current screen mode, which paint switches on. It starts at 104, the staged loader, and the
     * value 5 ends the loop in run().
     */
    public static int keyCode = 104;
    /**
     * Mode that was active before the latest setKeyMode call; the pause screen (mode 100) returns
     * to it.
     */
    private static int gameCode;
    public static String[] strMENU_STR = {"主角阵亡", "战役成功"};
    private static String helpText = null;
    private static String aboutText = null;
    private static Font mLcdFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = mLcdFont.getHeight();
    private static int menuIndex = 0;
    private static int volumeLevel = 3;
    private static boolean soundOn = false;
    private static int playerCount;
    private static Player[] mPlayer = null;
    /**
     * Sound index that the pause screen restarts on resume when it is 0 or more.
     */
    private static int lastPlayFg = -1;
    private static String[] musicName = { "main.mid", "dao.wav", "beida.wav" };
    public static String sTest1;
    public static String sTest2;
    private static int selectedCell;
    private static boolean musicPending = false;
    private static int loadingStep = 0;
    private static int[] slotState = new int[7];
    private static byte[] rawData;
    private static String[][] textTable;
    public static int nextScreen;
    public static int iTarget = 0;
    public static int cursorY = 0;
    public static boolean newGame = true;
    public static int sharedCounter = 0;
    public static int sharedTimer = 0;
    public static int sharedTotal = 0;
    public static int sharedAmount = 0;
    public static int sharedOffset = 0;
    public static int sharedLimit = 0;
    public static int sharedIndex = 0;
    public static int[] sharedValues = new int[6];
    public static int[] sharedCounts = new int[6];
    public static int sharedScore = 0;
    private static Image exitImage;
    public static boolean defaultSoundOn;
    private static boolean startRequested = false;
    private static int fillRectX;
    private static int fillRectY;
    public static int fillRectWidth;
    public static int fillRectHeight;
    public static int[] fillRect = null;
    /**
     * Set when leaving the pause screen; mode 11 consumes it by calling resetScreen once.
     */
    public static boolean refreshPending = false;
    public static int[] cellRect = null;
    private static int cgTextIndex = 0;
    private static String[] cgTextLines = null;
    static Image animImage = null;
    public static int[][] cachedTiles = null;
    public static long timeStart = 0L;
    static int frameIndex = 0;
    private static String[] strTip = null;
    /**
     * While true, keyPressed drops every press. It is set during replays and while a new game
     * waits for sceneLocked to clear.
     */
    public static boolean inputBlocked = false;
    private static boolean savedInputBlocked = false;
    private static int replayReturnState = 0;
    private static boolean wasPaused = false;
    /**
     * iKeyDown holds the bits of keys now held, iKeyHit the bits that went down since the previous
     * frame, and iKeyLast the previous frame's iKeyDown.
     */
    private static int iKeyDown = 0;
    private static int iKeyHit = 0;
    public static int iKeyLast = 0;
    private static long keyPressTime = 0L;
    /**
     * Three-slot ring buffers of press times and key bits, indexed by keyWriteIndex % 3.
     */
    private static long[] keyTimes = new long[3];
    private static int[] keyHistory = new int[3];
    private static int keyWriteIndex = 0;
    private static int keyReadIndex = 0;
    private static int lastMoveKeycode = 0;
    private static Actor DuihuaActor = null;
    private static int pendingAction = 0;
    private static boolean actionPending = false;
    private static boolean recordingKeys = false;
    private static int recordedKeys = 0;
    /**
     * In mode 38, countdownValue drops by one every sps frames, and once it goes below zero the
     * named countdownScript runs once.
     */
    private static boolean countdownActive = false;
    private static String countdownScript = null;
    private static int countdownTicks = 0;
    private static int countdownValue = 0;
    private static boolean countdownDone = true;
    /**
     * Frames per countdown step, derived from FRAME_DELAY when the class loads.
     */
    private static int sps = 1000 / FRAME_DELAY;
    /**
     * A replay walks replayKeys one entry at a time, each entry with its own frame counter in
     * replayTimers.
     */
    private static boolean isReplaying = false;
    private static int[] replayTimers = null;
    private static int[] replayKeys = null;
    private static int replayIndex = 0;
    private static boolean sceneLocked = false;
    static int myContainnerCount = 24;
    static int[] myTouKui = null;
    static int[] myInt1 = null;
    private static int myMateralCount = 6;
    static int[] myDefense = null;
    static int[] myInt2 = null;
    static int[] myDax = null;
    static int[] myDay = null;
    static int[] myAttack = null;
    private static int enemyCount = 0;
    private static int numberLoadIndex = 0;
    private static int numberId = 0;
    private static SpriteAnimator myDuoRen = null;
    private static int savedVolumeIndex = 0;
    private static int mapWidth;
    private static int mapHeight;
    private static int mapOffsetX;
    private static int mapOffsetY;

	/**
	 * Called once per frame from run() through repaint and serviceRepaints; stores the Graphics in
	 * g so the static helpers can draw with it.
	 */
	public final void paint(Graphics graphics) {
        g = graphics;
		graphics.setFont(mLcdFont);
		runScriptStep();
        // during a replay, the recorded key bits are fed in one entry every 18 frames
        if (keyCode != 100 && isReplaying && replayTimers[replayIndex]++ >= 18) {
            updateKeyState();
            // Replayed bits are ORed into the held mask, the same way keyPressed adds them.
            iKeyDown |= replayKeys[replayIndex];
            // After the last entry the replay stops, the held keys are cleared, input blocking
            // goes back to what it was before the replay, and the saved return mode is restored.
            if (++replayIndex >= replayKeys.length) {
                isReplaying = false;
                nextScreen = 3;
                iKeyDown = 0;
                inputBlocked = savedInputBlocked;
                setKeyMode(replayReturnState);
            }
        }
        // Only bits set now but not last frame survive; for example iKeyLast 0x100 and iKeyDown
        // 0x101 give iKeyHit 0x001. It is computed before the switch so every mode sees this
        // frame's edges.
        iKeyHit = ~iKeyLast & iKeyDown;
        iKeyLast = iKeyDown;
        switch(keyCode) {
        // Sound settings screen; it does anything only while sptMapAniSelect is loaded, which main
        // menu entry 2 does before switching here.
        case 1:
            if (sptMapAniSelect != null) {
                g.setColor(0);
                g.setClip(0, 0, 320, 240);
                g.fillRect(0, 0, 320, 240);
                drawOutlinedString("确认", 2, 240 - mLcdFont.getHeight() - 2, 0xFFFFFF, 0x664632);
                drawOutlinedString("返回", 320 - mLcdFont.stringWidth("返回") - 2, 240 - mLcdFont.getHeight() - 2, 0xFFFFFF, 0x664632);

                sptMapAniSelect.setSequence(0, false);
                fillRect = sptMapAniSelect.getFrameBounds();
                fillRectWidth = fillRect[2] - fillRect[0];
                fillRectHeight = fillRect[3] - fillRect[1];
                // Centres the frame on the 320x240 screen; a frame 200 wide gives x = (320 - 200)
                // >> 1 = 60.
                fillRectX = (320 - fillRectWidth) >> 1;
                fillRectY = (240 - fillRectHeight) >> 1;
                sptMapAniSelect.drawAndAdvance(fillRectX, fillRectY);

                // Cell 20 of the frame anchors the volume indicator, shifted 18 pixels right and 2
                // up.
                cellRect = sptMapAniSelect.getCellBounds(20);
                fillRectX = fillRectX + cellRect[0] + 18;
                fillRectY = fillRectY + cellRect[1] - 2;
                drawClippedImage(picMap00, fillRectX, fillRectY, tilsMap11[0], volumeIndex, 0);
                if (isPressed(2)) {
                    // Both directions wrap within 0..3, so stepping down from 0 gives 3.
                    if (++volumeIndex > 3) volumeIndex = 0;
                    break;
                }
                if (isPressed(1)) {
                    if (--volumeIndex < 0) volumeIndex = 3;
                    break;
                }
                // 8192 is the bit keyPressed sets for codes -7 and 22; it cancels by restoring the
                // value saved when the screen opened, then falls through to the teardown below.
                if (isPressed(8192)) {
                    volumeIndex = savedVolumeIndex;
                } else {
                    // 4352 is 0x1000 | 0x100, so either of those key bits confirms; any frame with
                    // neither cancel nor confirm leaves the screen open.
                    if (!isPressed(4352)) {
                        break;
                    }
                    soundOn = true;
                    switch(volumeIndex) {
                        case 0:
                            volumeLevel = 3;
                            break;
                        case 1:
                            volumeLevel = 5;
                            break;
                        case 2:
                            volumeLevel = 10;
                            break;
                        case 3:
                            soundOn = false;
                            runStep();
                            break;
                        default:
                            break;
                    }
                    // Entry 3 has already switched sound off through runStep, so only entries 0 to
                    // 2 start playback.
                    if (volumeIndex <= 2)
                        playSound();
                }
                // Cancel and confirm both reach here: the screen's image, table and animator are
                // dropped before returning to the main menu (mode 2).
                picMap00 = null;
                tilsMap11 = null;
                sptMapAniSelect.releaseImages();
                sptMapAniSelect = null;
                cellRect = null;
                fillRectX = 0;
                fillRectY = 0;
                System.gc();
                setKeyMode(2);
            }
            break;

		// Main menu with seven entries, 0 to 6, and wrap-around in both directions.
		case 2:
			if (menuUI != null) {
                g.setColor(0);
                g.setClip(0, 0, 320, 240);
                g.fillRect(0, 0, 320, 240);
                menuUI.setSequence(menuIndex, false);
                fillRect = menuUI.getFrameBounds();
                fillRectWidth = fillRect[2] - fillRect[0];
                fillRectHeight = fillRect[3] - fillRect[1];
                fillRectX = (320 - fillRectWidth) >> 1;
                fillRectY = (240 - fillRectHeight) >> 1;
                menuUI.drawAndAdvance(fillRectX, fillRectY);
                drawCursorFrame();
                if (isPressed(1)) {
                    menuIndex--;
                    if (menuIndex < 0) menuIndex = 6;
                } else if (isPressed(2)) {
                    menuIndex++;
                    if (menuIndex > 6) menuIndex = 0;
                } else if (isPressed(4352)) {
                    switch (menuIndex) {
                        case 0:
                            startGame(1);
                            inputBlocked = true;
                            startRequested = true;
                            newGame = true;
                            break;
                        case 1:
                            setKeyMode(3);
                            break;
                        case 2:
                            // Loads the sound screen's assets and saves volumeIndex so that
                            // cancelling there can restore it.
                            picMap00 = loadImage("/dzxg.png");
                            tilsMap11 = loadTable("/ui/king_ui_dzxg.bin", 0);
                            sptMapAniSelect = new SpriteAnimator(loadSpriteData("/ani/ui_yinyue.bin"));
                            savedVolumeIndex = volumeIndex;
                            setKeyMode(1);
                            break;
                        case 3:
                            setKeyMode(6);
                            break;
                        case 4:
                            setKeyMode(7);
                            break;
                        case 5:
                            setKeyMode(101);
                            break;
                        case 6:
                            setKeyMode(102);
                            break;
                        default:
                            break;
                    }
                }
                // Starting a game is put off until sceneLocked clears; input stays blocked until
                // open() has run.
                if (startRequested && !sceneLocked) {
                    open();
                    inputBlocked = false;
                    startRequested = false;
                }
            }
			break;
		case 3:
			drawOptionsMenu();
			break;
		case 6:
			// Help text dialog; the 8192 key resets its scroll and goes back to the main menu.
			drawTextDialog(helpText, "帮助说明", 0, 0, 320, 240);
            if (isPressed(8192)) {
                resetScroll();
                setKeyMode(2);
            }
            break;
		case 7:
			drawTextDialog(aboutText, "关于说明", 0, 0, 320, 240);
            if (isPressed(8192)) {
                resetScroll();
                setKeyMode(2);
            }
            break;
		case 8:
			updateStatusScreen();
			break;
        case 10:
			drawScreen();
            break;
        // Menu drawn from activeMenu with eight entries, 0 to 7, laid out so that left and right
        // move by two.
        case 11:
            if (refreshPending) {
                resetScreen();
                refreshPending = false;
            }
			activeMenu.setSequence(iTarget, false);
			fillRect = activeMenu.getFrameBounds();
			fillRectWidth = fillRect[2] - fillRect[0];
			fillRectHeight = fillRect[3] - fillRect[1];
			fillRectX = (320 - fillRectWidth) >> 1;
			fillRectY = (240 - fillRectHeight) >> 1;
			activeMenu.drawAndAdvance(fillRectX, fillRectY);
            // eight entries in two columns: horizontal keys step by two
            if (isPressed(4)) {
                iTarget -= 2;
                // Wrap for moving left by two: from 0 the index becomes -2 and maps to 7, and from
                // 1 it becomes -1 and maps to 6. Moving right mirrors this, with 7 to 9 to 0 and 6
                // to 8 to 1.
                if (iTarget == -2) iTarget = 7;
                else if (iTarget == -1) iTarget = 6;
            } else if (isPressed(8)) {
                iTarget += 2;
                if (iTarget == 9) iTarget = 0;
                else if (iTarget == 8) iTarget = 1;
            } else if (isPressed(1)) {
                iTarget--;
                if (iTarget < 0) iTarget = 7;
            } else if (isPressed(2)) {
                iTarget++;
                if (iTarget > 7) iTarget = 0;
			} else if (isPressed(4352)) {
				// Entries 0 to 5 set cursorY to 8..13 and entries 6 and 7 set it to 18 and 19;
				// every confirmed entry then switches to mode 10.
				if (iTarget < 6) {
					cursorY = iTarget + 8;
					if (iTarget == 0) {
						saveStats();
					} else if (iTarget == 5) {
						savedVolumeIndex = volumeIndex;
					}
				} else {
					cursorY = iTarget + 12;
					if (iTarget == 6) {
						animation.setSequence(0, false);
						cellRect = animation.getCellBounds(selectedCell);
						// Centre of the selected cell. The map is offset so that this centre lands
						// no further than 65,50; a centre x of 100 gives mapOffsetX = 65 - 100 =
						// -35.
						fillRectX = cellRect[0] + (cellRect[2] >> 1);
						fillRectY = cellRect[1] + (cellRect[3] >> 1);
						mapOffsetY = 0;
						mapOffsetX = 0;
						if (fillRectX > 65) {
							mapOffsetX = 65 - fillRectX;
						}
						if (fillRectY > 50) {
							mapOffsetY = 50 - fillRectY;
						}
						mapWidth = 870;
						mapHeight = 925;
					}
				}
                reset();
				setKeyMode(10);
			} else if (isPressed(8192)) {
				iTarget = 0;
				cursorY = 0;
				activeMenu.releaseImages();
				activeMenu = null;
				animation.releaseImages();
				animation = null;
				animImage = null;
				cachedTiles = null;
				System.gc();
                reset();
				restoreState();
				setKeyMode(38);
			}
			break;
		case 33:
			paintItemGrid(enemyCount);
            break;
        // Main gameplay frame. The order is update or act, camera, shake, map, scene, foreground,
        // countdown, camera restore, HUD, then overlays, so later layers draw over earlier ones.
        case 38:
            if (musicPending) {
                playSoundLoop(3);
                musicPending = false;
            }
            // While the 4096 bit is a fresh press, drawActors runs in place of the normal scene
            // update for this frame.
            if (isPressed(4096)) {
                SceneManager.drawActors();
            } else {
                SceneManager.updateScene();
            }
            SceneManager.updateCamera(false);
            SceneManager.applyShake();
            SceneManager.drawMap();
            SceneManager.drawScene();
            // The foreground layer is drawn only when the map has more than two layers.
            if (SceneManager.mapLayers.length > 2) {
                SceneManager.drawForegroundLayer(1);
            }
            if (countdownActive) {
                // With sps = 16, the displayed countdown drops once every 16 frames, which is at
                // least 960 ms at 60 ms per frame.
                if (++countdownTicks >= sps) {
                    countdownTicks = 0;
                    countdownValue--;
                }
                // countdownActive is cleared before the script runs, so the script fires only once
                // per countdown.
                if (countdownValue < 0) {
                    countdownActive = false;
                    countdownDone = true;
                    SceneManager.runScriptByName(1, countdownScript);
                }
            }
            SceneManager.restoreCamera();
			SceneManager.drawHud();
            if (countdownActive && SceneManager.effectBank.defaultTextColor.isInRange(Actor.spriteNames, Actor.relY)) {
                // The effect position is shifted right by 8, made screen-relative by subtracting
                // the camera, then moved 10 left and 50 up.
                SceneManager.drawNumber(String.valueOf(countdownValue), (SceneManager.effectBank.cameraFollow >> 8) - SceneManager.cameraX - 10, (SceneManager.effectBank.mapName >> 8) - SceneManager.cameraY - 50, 2);
            }
			drawMessageBox();
            drawCursorFrame();
            if (isPressed(4096)) {
				enterShop();
			}
			updatePlayTime();
			break;

        // Scripted scene frame. The camera pans each frame, and the scene updates only when
        // SceneManager is not busy and not locked.
        case 40:
            if (musicPending) {
				playSoundLoop(3);
                musicPending = false;
            }
            SceneManager.stepCameraPan();
			if (!SceneManager.sceneBusy && !sceneLocked) {
				SceneManager.updateScene();
            }
			SceneManager.updateCamera(false);
            SceneManager.drawMap();
            SceneManager.drawScene();
            // A queued action starts on DuihuaActor only after its current sequence has finished
            // playing, and it fires once because actionPending is then cleared.
            if (actionPending && DuihuaActor.defaultTextColor.isFinishedInRange(DuihuaActor.defaultTextColor.sequence, DuihuaActor.defaultTextColor.sequence)) {
                DuihuaActor.startAction(pendingAction, true);
                nextScreen = 3;
                actionPending = false;
            }
            if (SceneManager.mapLayers.length > 2) {
                SceneManager.drawForegroundLayer(1);
            }
            SceneManager.drawHud();
			SceneManager.updateDialog();
            drawCursorFrame();
            updatePlayTime();
			if (isReplaying && isPressed(4096)) {
				enterShop();
			}
			break;
		// Loading screens that draw the progress bar while SceneManager leaves (41) or enters (42)
		// a state.
		case 41:
			printStartLoading();
			cb.exitState();
			break;
		case 42:
			printStartLoading();
			cb.enterState();
            break;
        // Tears the game down in stages spread over frames, with one step on each listed
        // frameIndex value. Frame 23 matches the point where the loading bar is full, and then
        // returns to the main menu.
        case 43:
			printStartLoading();
            switch (frameIndex) {
				case 1:
					iTarget = 0;
					cursorY = 0;
					break;
				case 2:
                    releaseResources();
                    break;
				case 3:
					unloadFaceAnims();
					break;
				case 5:
					SceneManager.unloadSceneResources();
                    break;
				case 9:
					SceneManager.unloadMapResources();
					break;
				case 11:
                    initPlayers(false, 0);
                    break;
				case 15:
					menuUI = new SpriteAnimator(loadSpriteData("/ani/king_ui_shouping.bin"));
                    break;
				case 23:
					loadAnim.releaseImages();
					loadAnim = null;
                    loadBarImage = null;
                    System.gc();
                    menuIndex = 0;
					startRequested = false;
					setKeyMode(2);
                    break;
				default:
					break;
            }
            break;
        case 44:
			drawMessageBox();
            break;
        case 47:
            enterStage(2);
            break;
        case 48:
            enterStage(1);
            break;
        case 50:
			printEndLoading();
            break;
        // Pause screen. The 8192 key resumes gameCode through setKeyMode, and wasPaused is cleared
        // only after that call, so if it was set the menu-music switch inside setKeyMode is
        // skipped and lastPlayFg resumes instead.
        case 100:
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            String str_tip = "游戏系统暂停中";
            drawOutlinedString(str_tip, (320 - mLcdFont.stringWidth(str_tip)) >> 1, (240 - mLcdFont.getHeight()) >> 1, 0xFFFFFF, 0x664632);
            String s2 = "返回";
            drawOutlinedString(s2, 320 - mLcdFont.stringWidth(s2) - 2, 240 - mLcdFont.getHeight() - 2, 0xFFFFFF, 0x664632);
            if (isPressed(8192)) {
                setKeyMode(gameCode);
                wasPaused = false;
                refreshPending = true;
                if (isReplaying) {
                    // A replay that was paused blocks live input again, since keyPressed must not
                    // mix with the replayed bits.
                    inputBlocked = true;
                }
                if (lastPlayFg >= 0) {
                    playSoundLoop(lastPlayFg);
                }
            }
            break;
        // The 4096 key issues a platform request and then ends the loop by setting keyCode to 5; a
        // failed request is ignored and the exit still happens. The 8192 key returns to the menu.
        case 101:
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(0xFFFFFF);
            String s_tip = "确定访问游戏频道";
            g.drawString(s_tip, (320 - mLcdFont.stringWidth(s_tip)) >> 1, 120, 0);
            s_tip = "并退出游戏吗？";
            g.drawString(s_tip, (320 - mLcdFont.stringWidth(s_tip)) >> 1, 142, 0);
            drawOutlinedString("是", 4, 214, 0xFFFFFF, 0x664632);
            drawOutlinedString("否", 298, 214, 0xFFFFFF, 0x664632);

            if (isPressed(4096)) {
                try {
                    WuLin.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch (Exception e) {
                }
                menuUI = null;
                keyCode = 5;
            } else if (isPressed(8192)) {
                setKeyMode(2);
            }
            break;
        // Unlike the other screens, 4096 here goes back to the main menu and 8192 goes on to the
        // exit screen (mode 103), matching the left and right labels drawn above.
        case 102:
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            String s = "是否退出游戏？";
            drawOutlinedString(s, (320 - mLcdFont.stringWidth(s)) >> 1, (240 - mLcdFont.getHeight()) >> 1, 0xFFFFFF, 0x664632);
            drawOutlinedString("否", 4, 214, 0x00FF00, 0x664632);
            drawOutlinedString("是", 298, 214, 0xFF0000, 0x664632);
            if (isPressed(4096)) {
                setKeyMode(2);
            } else if (isPressed(8192)) {
                exitImage = loadImage("/last.png");
                setKeyMode(103);
            }
            break;
        // Both keys end the run loop; the 4096 key also issues the platform request first.
        case 103:
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.drawImage(exitImage, 98, 58, 0);
            String s2Back = "确认";
            drawOutlinedString(s2Back, 2, 240 - mLcdFont.getHeight() - 2, 0xFF0000, 0x664632);
            s2Back = "退出";
            drawOutlinedString(s2Back, 320 - mLcdFont.stringWidth(s2Back) - 2, 240 - mLcdFont.getHeight() - 2, 0x00FF00, 0x664632);
            if (isPressed(4096)) {
                try {
                    WuLin.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch (Exception e) {
                }
                menuUI = null;
                keyCode = 5;
            } else if (isPressed(8192)) {
                menuUI = null;
                keyCode = 5;
            }
            break;
        // Startup loader: on each frame, loadingStep picks at most one block of work. Steps with
        // no branch only draw the loading text, so the work is spread over at least 51 frames.
        case 104:
			if (loadingStep == 0) {
                frameImage = loadImage("/nineRect.png");
			} else if (loadingStep == 3) {
				for (int i = 0; i < 7; i++) {
					slotState[i] = -1;
				}
				cb = new SceneManager();
				initPlayers(false, 0);
				// One Player slot more than there are sound names, which gives 4 slots; loadSound
				// fills the first three.
				mPlayer = new Player[playerCount = musicName.length + 1];
				loadSound(0);
				loadSound(1);
				loadSound(2);
				rawData = null;
				textTable = null;
				nextScreen = 5;
			} else if (loadingStep == 5) {
				k_TaskData.init();
				k_TaskData.release();
				k_InputData.init();
				k_InputData.release();
				k_MapData.init();
				k_MapData.release();
				myTouKui = new int[myContainnerCount];
				myInt1 = new int[myContainnerCount];
				myInt2 = new int[myContainnerCount];
				myDax = new int[myContainnerCount];
				myDay = new int[myContainnerCount];
				myAttack = new int[myContainnerCount];
				myDefense = new int[myMateralCount];
				// Only myTouKui, myInt2, myDay and the first six myDefense entries are set to -1;
				// the other arrays keep Java's default 0.
				for (int i = 0; i < myContainnerCount; i++) {
					if (i < myMateralCount) {
						myDefense[i] = -1;
					}
					myTouKui[i] = -1;
					myInt2[i] = -1;
					myDay[i] = -1;
				}
				aboutText = loadHelpText("/about_utf8.txt");
				helpText = loadHelpText("/help_utf8.txt");
			} else if (loadingStep == 8) {
				picMap01 = loadImage("/king_jinengtubiao.png");
				picMap03 = loadImage("/wupintubiao.png");
				picMap04 = loadImage("/shengwang.png");
				tilsMap32 = loadTable("/ui/king_ui_tubiao.bin", 0);
				sptMapAniSpeChar = new SpriteAnimator(loadSpriteData("/ani/ui_tishi.bin"));
				sptMapAniBackground = new SpriteAnimator(loadSpriteData("/ani/king_ui_zhizhen.bin"));
				numberImages = new Image[5];
				numberTiles = new int[5][][];
				numberLoadIndex = 0;
				// Loads five digit sets whose file numbers run from 9 to 13, each with an image
				// and a matching tile table.
				while (numberLoadIndex < numberImages.length) {
					numberId = numberLoadIndex + 9;
					numberImages[numberLoadIndex] = loadImage(new StringBuffer().append("/number").append(numberId).append(".png").toString());
					numberTiles[numberLoadIndex] = loadTable(new StringBuffer().append("/ui/number").append(numberId).append(".bin").toString(), 0);
					numberLoadIndex++;
				}
				numberLoadIndex = 0;
				numberId = 0;
			}
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			g.setColor(0xFFFFFF);
			String string = "数据加载中，请稍候";
			g.drawString(string, (320 - mLcdFont.stringWidth(string)) >> 1, 202, 0x14);
			// Last step: the default sound choice sets volumeLevel 5 (entry 1) or sound off (entry
			// 3), the first CG text is wrapped at width 160, and control passes to mode 50.
			if (loadingStep == 50) {
				recordImage = loadImage("/record.png");
				recordTiles = loadTable("/ui/record.bin", 0);
				if (defaultSoundOn) {
					soundOn = true;
					volumeLevel = 5;
					volumeIndex = 1;
					playSound();
					cgTextLines = wrapText(cgTexts[cgTextIndex], 160);
					myDuoRen = new SpriteAnimator(loadSpriteData("/ani/king_cg1.bin"));
					setKeyMode(50);
				} else {
					soundOn = false;
					volumeIndex = 3;
					runStep();
					cgTextLines = wrapText(cgTexts[cgTextIndex], 160);
					myDuoRen = new SpriteAnimator(loadSpriteData("/ani/king_cg1.bin"));
					setKeyMode(50);
				}
			}
            // The step counter advances after the frame is drawn, so step 0 runs on the first
            // frame.
            loadingStep++;
            break;
		default:
			break;
		}
		// setKeyMode sets frameIndex to 0 in the middle of a frame, so this increment makes the
		// new mode's first frame see 1; that is why mode 43 has its first step at 1.
		frameIndex++;
	}

    /**
     * Switches the screen mode. The previous mode is kept in gameCode for the pause screen.
     * Entering mode 2 or 50 starts sound 0 looping unless wasPaused is set.
     */
    public static void setKeyMode(int mode) {
		frameIndex = 0;
        gameCode = keyCode;
		keyCode = mode;
        if (!wasPaused) {
            switch(keyCode) {
                case 2:
                case 50:
                    playSoundLoop(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Frame loop for the canvas thread. serviceRepaints forces paint to finish before the timing
     * wait, so each frame takes at least FRAME_DELAY ms. Once keyCode reaches 5 the loop ends and
     * the midlet is destroyed.
     */
    public final void run() {
        while (keyCode != 5) {
            if (isSuspended) {
                Thread.yield();
            } else {
                timeStart = System.currentTimeMillis();
                this.repaint();
                this.serviceRepaints();
                // Busy-waits with yields instead of sleeping until FRAME_DELAY ms have passed
                // since the frame started.
                while (timeStart + FRAME_DELAY > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        }

        WuLin.midlet.destroyApp(true);
    }

    /**
     * Draws the loading screen used by modes 41, 42 and 43. loadBarImage and loadAnim must be
     * non-null, and strTip too outside mode 43.
     */
    private static void printStartLoading() {
        int iWidth = loadBarImage.getWidth();
		int iHeight = loadBarImage.getHeight();
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        fillRectY = 240 - loadBarImage.getHeight() - 20;
		fillRectX = (320 - loadBarImage.getWidth()) >> 1;
        // the bar is revealed over the first 23 frames
        int iLength = (iWidth * (frameIndex > 23 ? 23 : frameIndex)) / 23;
        g.setClip(fillRectX, fillRectY, iLength, iHeight);
        g.drawImage(loadBarImage, fillRectX, fillRectY, 20);
		loadAnim.setSequence(0, false);
        fillRectX += iLength;
        // The animation rides the bar's right edge but never goes past x = 280.
        if (fillRectX > 280) fillRectX = 280;
        loadAnim.drawAndAdvance(fillRectX, fillRectY);

        g.setClip(0, 0, 320, 240);
        fillRectY = 80;
        // Mode 43 shows only the bar; the other loading modes also frame and centre each strTip
        // line, one line height plus 2 pixels apart.
        if (keyCode != 43) {
            g.setColor(0x777777);
			g.drawRect(20, fillRectY, 280, 8 + (mLcdFont.getHeight() + 2) * strTip.length);
        }
        g.setColor(0xFFFFFF);
		if (keyCode != 43) {
			for (int i = 0; i < strTip.length; i++) {
				g.drawString(strTip[i], (320 - mLcdFont.stringWidth(strTip[i])) >> 1, fillRectY + 4 + (mLcdFont.getHeight() + 2) * i, 20);
            }
        }
    }

    /**
     * Maps several device codes onto each key bit. Unmapped codes leave iKeyDown unchanged, but
     * they are still logged in the history with the marker 999.
     */
    public final void keyPressed(int key) {
        if (inputBlocked) return;
        lastMoveKeycode = 999;
        switch(key) {
            case -7:
            case 22:
                iKeyDown |= 0x2000;
                lastMoveKeycode = 8192;
                break;
            case -6:
            case 21:
                iKeyDown |= 0x1000;
                lastMoveKeycode = 4096;
                break;
            case -5:
            case 20:
            case 103:
                iKeyDown |= 0x100;
                lastMoveKeycode = 256;
                break;
            case -4:
            case 5:
            case 104:
                iKeyDown |= 2;
                lastMoveKeycode = 2;
                break;
            case -3:
            case 2:
            case 102:
                iKeyDown |= 1;
                lastMoveKeycode = 1;
                break;
            case -2:
            case 6:
            case 98:
                iKeyDown |= 8;
                lastMoveKeycode = 8;
                break;
            case -1:
            case 1:
            case 116:
                iKeyDown |= 4;
                lastMoveKeycode = 4;
                break;
            case 106:
                iKeyDown |= 0x40;
                lastMoveKeycode = 64;
                break;
            case 109:
                iKeyDown |= 0x10;
                lastMoveKeycode = 16;
                break;
            case 110:
                iKeyDown |= 0x400;
                lastMoveKeycode = 1024;
                break;
            case 114:
                iKeyDown |= 0x80;
                lastMoveKeycode = 128;
                break;
            case 117:
                iKeyDown |= 0x20;
                lastMoveKeycode = 32;
                break;
            case 118:
                iKeyDown |= 0x200;
                lastMoveKeycode = 512;
                break;
            case 121:
                iKeyDown |= 0x800;
                lastMoveKeycode = 2048;
                break;
            default:
                break;
        }
        // ring buffer of the last three key presses and their times
        keyTimes[keyWriteIndex % 3] = System.currentTimeMillis();
        keyHistory[keyWriteIndex % 3] = lastMoveKeycode;
        keyWriteIndex++;
        // Keeps the read index at most two behind the write index; after three presses the indices
        // are 3 and 1.
        if ((keyWriteIndex - keyReadIndex) >= 3) {
            keyReadIndex++;
        }
        keyPressTime = System.currentTimeMillis();
        // While recording, a snapshot of the whole held mask is kept on every press.
        if (recordingKeys) {
            recordedKeys = iKeyDown;
        }
    }

    /**
     * Clears the same bits that keyPressed sets. It ignores inputBlocked, so a key released during
     * blocking does not stay stuck down.
     */
    public final void keyReleased(int key) {
        switch(key) {
            case -7:
            case 22:
                iKeyDown &= ~0x2000;
                break;
            case -6:
            case 21:
                iKeyDown &= ~0x1000;
                break;
            case -5:
            case 20:
            case 103:
                iKeyDown &= ~0x100;
                break;
            case -4:
            case 5:
            case 104:
                iKeyDown &= ~2;
                break;
            case -3:
            case 2:
            case 102:
                iKeyDown &= ~1;
                break;
            case -2:
            case 6:
            case 98:
                iKeyDown &= ~8;
                break;
            case -1:
            case 1:
            case 116:
                iKeyDown &= ~4;
                break;
            case 106:
                iKeyDown &= ~0x40;
                break;
            case 109:
                iKeyDown &= ~0x10;
                break;
            case 110:
                iKeyDown &= ~0x400;
                break;
            case 114:
                iKeyDown &= ~0x80;
                break;
            case 117:
                iKeyDown &= ~0x20;
                break;
            case 118:
                iKeyDown &= ~0x200;
                break;
            case 121:
                iKeyDown &= ~0x800;
                break;
            default:
                break;
        }
    }
}
