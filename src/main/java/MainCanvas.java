/*
 * Runs the game canvas: static state shared across the game holds input masks, a table of sound
 * players and a small script interpreter. loadScript points rawBytes and saveStrings at one entry
 * of a GameData script table and sets nextScreen to 3. runScriptStep then executes one opcode per
 * call, reading its string arguments from saveStrings at the same position, until the end of the
 * script sets phase 5. Sounds are created by loadSound, started by playSoundLoop or playSoundOnce,
 * rewound by playerUpdate and stopped together by stopAllSounds. Named integer variables live in
 * the parallel logTexts and itemIds arrays and are reached through getVar and setVar.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Nearly all state is static, so every screen and helper reads and writes the same fields; the
 * instance itself only receives visibility callbacks and player events.
 */
public final class MainCanvas extends Canvas implements Runnable, PlayerListener{

	private static boolean hidden;
	public static Graphics graphics;
	public static GameData gameData;
	public static Image screenImage = null;
	public static int[] rgbBuffer = null;
	private static Animation loadAnim = null;
	private static Image loadingImage = null;
	public static Animation overlayAnim = null;
	public static boolean overlayShown = false;
	private static Animation faceSprite = null;
	public static int gameMode = 1;
	public static int screenId = 104;
	public static final String[] rewardLabels = {"\u7ecf\u9a8c", "\u91d1\u94b1", "1\u4e2a"};
	private static int itemColumns = 3;
	private static boolean confirmPending = false;
	private static int lastTick;
	/**
	 * Indexed by sound number; lastTick serves as the number of usable slots in every loop and
	 * bounds check.
	 */
	private static Player[] players = null;
	private static Player currentPlayer = null;
	private static int currentSound = -1;
	private static String[] mediaTypes = {"audio/midi", "audio/x-wav"};
	/**
	 * Parallel to mediaLoops: entry i of mediaLoops picks the MIME type in mediaTypes for file i,
	 * so index 0 is played as MIDI and indexes 1 and 2 as WAV.
	 */
	private static String[] mediaFiles = {"main.mid", "dao.wav", "beida.wav"};
	private static int[] mediaLoops = {0, 1, 1};
	private static String musicFile = null;
	public static String cameraFollow;
	public static String mapName;
	private static boolean loaded = false;
	private static String[] dialogText = new String[2];
	/**
	 * Up to six message slots, each a pair of strings, kept packed at the front; slotCount tells
	 * how many are in use and messageIds holds each slot's id.
	 */
	private static String[][] menuItems = new String[6][2];
	private static int[] messageIds = new int[6];
	private static int slotCount = 0;
	private static boolean[] queueDone = new boolean[7];
	public static int selection = -1;
	private static int scriptPos;
	private static int scriptLen;
	private static byte[] rawBytes;
	private static String[][] saveStrings;
	public static int nextScreen;
	private static int itemCount = 0;
	/**
	 * Variable table: logTexts holds lowercased names and itemIds holds the value at the same
	 * index; itemCount entries are live.
	 */
	private static String[] logTexts = new String[60];
	private static int[] itemIds = new int[60];
	public static int stat0 = 0;
	public static int stat1 = 0;
	public static int stat2 = 0;
	public static int stat3 = 0;
	public static int stat4 = 0;
	private static int pendingAction = 0;
	private static int actionParam = 0;
	private static int randomIndex;
	private static String errorText = null;
	private static String[] tipLines = null;
	public static boolean inputLock = false;
	private static boolean pendingFlag = false;
	private static int resumeTarget = 0;
	private static boolean interrupted = false;
	private static long mediaTime;
	private static int keyState2 = 0;
	/**
	 * Bit masks of keys; isPressed and isHeld test a single flag against them.
	 */
	private static int keyPressedMask = 0;
	public static int heldKeys = 0;
	private static long elapsedMs = 0L;
	private static long tickMs = 1000L;
	private static String[][][] dataStrings = null;
	private static byte[][] dataBytes = null;
	private static String dialogTitle = null;
	private static String condLeft = "";
	private static String condRight = "";
	private static int condIndex = -1;
	private static Actor currentSprite = null;
	private static int dialogTarget = 0;
	private static boolean dialogPending = false;
	private static int targetX;
	private static int targetY;
	private static int objectId;
	private static boolean menuActive = false;
	private static int choice = 0;
	public static boolean autoSave = false;
	private static boolean countdownActive = false;
	private static String countdownLabel = null;
	private static int countdownTicks = 0;
	private static int countdownSeconds = 0;
	private static boolean canArchive = true;
	private static boolean menuMode = false;
	private static int[] choiceCounts = null;
	private static int[] choiceTargets = null;
	private static int choiceIndex = 0;
	private static int filterKind = 0;
	private static int[] filteredIds = null;
	private static int filteredCount = 0;

	/**
	 * The order matters: hidden is set before stopAllSounds runs, so stopAllSounds skips resetting
	 * currentSound and the track that was playing is still recorded. Nothing happens while screen
	 * 100 is already showing.
	 */
	protected final void hideNotify() {
		if (screenId != 100) {
			MainCanvas.interrupted = true;
			setScene(100);
			hidden = true;
			resetKeys();
			stopAllSounds();
		}
	}

	protected final void showNotify() {
		hidden = false;
		inputLock = false;
	}

	public static boolean isPressed(int flag) {
		return (keyPressedMask & flag) != 0;
	}

	public static boolean isHeld(int flag) {
		return (heldKeys & flag) != 0;
	}

	/**
	 * True once more than tickMs milliseconds (1000 by default) have passed since elapsedMs was
	 * stored.
	 */
	public static boolean isTimeout() {
		return System.currentTimeMillis() - elapsedMs > tickMs;
	}

	public static void resetKeys() {
		keyState2 = 0;
		heldKeys = 0;
		keyPressedMask = 0;
	}

	
	/**
	 * An index from 0 to lastTick-2 takes its file from mediaFiles and its MIME type through
	 * mediaLoops; index lastTick-1 takes the file named by gameData.mapName[0] as MIDI. For
	 * example, index 1 gives mediaLoops[1] = 1, so the file is played as "audio/x-wav". Indexes at
	 * or above lastTick are ignored.
	 */
	static void loadSound(int index) { // Load Sound By Index
		Player player;
		Object obj = null;
		Object obj2 = null;
		Object obj3 = null;

		String pathname = "/sound/";
		// The String class serves only as an anchor for getResourceAsStream, so the path is
		// resolved from the root of the application's resources.
		Class clazz = pathname.getClass();
		if (index >= lastTick)
			return;
		String soundFile;
		String mimetype;

		if (index <= lastTick - 2) {
			soundFile = mediaFiles[index];
			mimetype = mediaTypes[mediaLoops[index]];
		} else {
			soundFile = gameData.mapName[0];
			mimetype = mediaTypes[0];
		}

		try {
			InputStream inputStream = clazz
					.getResourceAsStream(new StringBuffer()
							.append("/sound/").append(soundFile).toString());
			player = Manager.createPlayer(inputStream, mimetype);
			players[index] = player;

			players[index].addPlayerListener((WuLin.listener));
			players[index].realize();
			// Volume is applied to every loaded player each time, not only to the new one.
			applyVolume();
		} catch (Exception exception) {
			exception.printStackTrace();
			System.out.println(new StringBuffer().append("Load sound ")
					.append(soundFile).append("isFailed!~").toString());
		}
	}

	/**
	 * Every playing sound is stopped first, then the slot's player is unhooked from the shared
	 * listener, closed and dropped. Any exception, including one from an empty slot, is ignored.
	 */
	static void releaseSound(int soundIndex) { // Unload Player
		try {
			if (soundIndex >= lastTick) {
				return;
			}

			MainCanvas.stopAllSounds();
			players[soundIndex].removePlayerListener((WuLin.listener));
			players[soundIndex].close();
			players[soundIndex] = null;
			System.gc();
			Thread.sleep(10L);
		} catch (Exception exception) {
		}
	}

	/**
	 * Plays only while confirmPending is true. The player restarts in an endless loop unless it is
	 * already the current player and has advanced past time zero, so asking again for the running
	 * track leaves it undisturbed.
	 */
	private static void playSoundLoop(int index) {
		if (!MainCanvas.confirmPending) {
			return;
		}
		if (index <= lastTick - 1) {
			mediaTime = players[index].getMediaTime();
			if (players[index] != null
					&& (currentPlayer != players[index] || mediaTime <= 0L)) {
				MainCanvas.stopAllSounds();
				try {
					currentPlayer = players[index];
					players[index].setLoopCount(-1);
					players[index].start();
					currentSound = index;
				} catch (Exception exception) {
				}
			}
		}
	}

	/**
	 * Starts a single play only when the player sits at time zero; a sound that is playing or
	 * paused partway is left alone. playerUpdate rewinds finished players so that they can be
	 * played again.
	 */
	public static void playSoundOnce(int index) {
		if (!MainCanvas.confirmPending) {
			return;
		}
		if (index <= lastTick - 1) {
			mediaTime = players[index].getMediaTime();
			if (mediaTime > 0L)
				return;
			try {
				players[index].setLoopCount(1);
				players[index].start();
			} catch (Exception exception) {
			}
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		// "endOfMedia" is the MMAPI end-of-media event; rewinding to 0 here is what lets the
		// getMediaTime checks treat a finished sound as idle.
		if (event.equals("endOfMedia")) {
			try {
				player.setMediaTime(0L);
			} catch (Exception exception) {
			}
		}
	}

	private static void applyVolume() { // Apply the volume level to every loaded player
		Object obj = null;
		int id = 0;
		for (int i2 = 0; i2 < lastTick; i2++) {
			if (players[i2] == null)
				continue;
			VolumeControl volumeControl = (VolumeControl) players[i2]
					.getControl("VolumeControl");
			if (volumeControl == null)
				continue;
			// The level is itemColumns times 10, so the default of 3 sets 30 on the 0 to 100 scale
			// of VolumeControl.
			volumeControl.setLevel(itemColumns * 10);
		}
	}

	/**
	 * Only players with a positive media time are stopped and rewound, with a 20 ms pause after
	 * each one. An exception ends the loop early and is ignored.
	 */
	private static void stopAllSounds() {
		try {
			for (int i2 = 0; i2 < lastTick; i2++) {
				if (players[i2] == null)
					continue;
				mediaTime = players[i2].getMediaTime();
				if (mediaTime > 0L) {
					players[i2].stop();
					players[i2].setMediaTime(0L);
					Thread.sleep(20L);
				}
				// While the canvas is hidden, currentSound keeps its value.
				if (hidden)
					continue;
				currentSound = -1;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Returns null both for a null name and for any load failure, printing the name in the second
	 * case.
	 */
	public static Image loadImage(String fileName) {
		if (fileName != null) {
			try {
				return Image.createImage(fileName);
			} catch (Exception exception) {
				System.out.println(new StringBuffer().append("load ")
						.append(fileName).append(" failed...").toString());
			}
		}

		return null;
	}

	// Load the int chunks of a resource file into a 2D int array
	private static int[][] loadTable(String filename, int fileNumber) {
		ResourceReader classData = null;
		int[][] data;

		if (filename != null) {
			try {
				classData = new ResourceReader(filename);
				classData.skip(4);
				classData.readUnsignedShort();
				classData.skip(0);
				// readInt2 yields an offset from the start of the file; the 4 skipped bytes, the
				// 2-byte short and the 4-byte value already consumed are subtracted so that the
				// skip lands on the chunk table.
				classData.skip(classData.readInt2() - 4 - 2 - 4); // Skip to the chunk table

				int i = classData.readShort(); // Read Number of Chunk
				if (i <= 0) { // No Chunk
					classData.release();
					return null;
				}

				data = new int[i][]; // 1st Dimension (ChunkNumber)
				for (int t = 0; t < i; t++) { // Copy loop
					// Each stored count is multiplied by four, so a count of 3 makes a chunk of 12
					// shorts.
					int chunkSize = classData.readShort() << 2;

					data[t] = new int[chunkSize]; // 2nd Dimension (Data)
					for (int n = 0; n < chunkSize; n++)
						data[t][n] = classData.readShort();
				}
				classData.release();
			} catch (Exception event) {
				if (classData != null) {
					try {
						classData.release();
					} catch (Exception e) {
					}
				}
				return null;
			}
		} else
			return null;

		return data;
	}

	public static void setPhase(int phaseName) {
		nextScreen = phaseName;
	}

	/*
	 * stage == 0 coScript stage == 1 packScript stage == 2 siteScript
	 */

	public static boolean loadScript(int stage, int npcIndex) {
		if (npcIndex < 0)
			return false;

		if (stage == 0) {
			dataBytes = GameData.coScriptFlags;
			dataStrings = GameData.coScriptStrings;
		} else if (stage == 1) {
			dataBytes = GameData.packScriptFlags;
			dataStrings = GameData.packScriptStrings;
		} else if (stage == 2) {
			dataBytes = GameData.scriptFlags;
			dataStrings = GameData.scriptStrings;
		}

		if (dataBytes[npcIndex] == null) {
			return false;
		}

		rawBytes = dataBytes[npcIndex];
		saveStrings = dataStrings[npcIndex];
		scriptPos = 0;
		scriptLen = rawBytes.length;
		nextScreen = 3;
		return true;
	}

	/**
	 * Executes the opcode at scriptPos and then advances by one. Opcodes 92, 91 and 63 set
	 * nextScreen to 4, which halts stepping until something sets it back to 3. Reaching the end
	 * sets phase 5 and drops the script arrays.
	 */
	private static void runScriptStep() {
		if (nextScreen != 3) {
			return;
		}

		if (scriptPos >= scriptLen) {
			setPhase(5);
			rawBytes = null;
			saveStrings = null;
			scriptLen = 0;
			return;
		}

		switch (rawBytes[scriptPos]) {
		case 100:
			autoSave = parseFlag(saveStrings[scriptPos][0]);
			break;
		case 99:
			// Opcodes 99 and 93 both start a countdown from zero with the given number of seconds;
			// 99 allows archiving, while 93 also sets a label and forbids archiving.
			countdownActive = parseFlag(saveStrings[scriptPos][0]);
			countdownTicks = 0;
			countdownSeconds = Integer.parseInt(saveStrings[scriptPos][1]);
			canArchive = true;
			break;
		case 98:
			Actor.setActorFlag(Integer.parseInt(saveStrings[scriptPos][0]),
					parseFlag(saveStrings[scriptPos][1]));
			break;
		case 97:
			Actor.active = parseFlag(saveStrings[scriptPos][0]);
			break;
		case 96:
			GameData.EffectBank.lucky = parseFlag(saveStrings[scriptPos][0]);
			break;
		case 95:
			GameData.EffectBank.goldBonus += Integer.parseInt(saveStrings[scriptPos][0]);
			break;
		case 94:
			Layout.frameMetrics[4] = 0;
			break;
		case 93:
			// 文字框读秒
			countdownActive = parseFlag(saveStrings[scriptPos][0]);
			countdownTicks = 0;
			countdownSeconds = Integer.parseInt(saveStrings[scriptPos][1]);
			countdownLabel = saveStrings[scriptPos][2];
			canArchive = false;
			break;
		// Builds arrays one longer than the choice count, leaving a final zero entry after the
		// parsed targets. The current screen and lock state are saved in resumeTarget and
		// pendingFlag before the menu screen takes over.
		case 92: {
			// 选项
			resetKeys();
			resumeTarget = screenId;
			setScene(38);
			pendingFlag = inputLock;
			inputLock = true;
			menuMode = true;
			int count = Integer.parseInt(saveStrings[scriptPos][0]);
			choiceTargets = new int[count + 1];
			choiceCounts = new int[count + 1];
			int n;
			for (n = 0; n < count; n++) {
				choiceTargets[n] = parseChoice(saveStrings[scriptPos][n + 1]);
				choiceCounts[n] = 0;
			}
			choiceTargets[n] = 0;
			choiceCounts[n] = 0;
			choiceIndex = 0;
			nextScreen = 4;
			break;
		}
		case 91: {
			// 滑动菜单
			resetKeys();
			resumeTarget = screenId;
			setScene(38);
			pendingFlag = inputLock;
			inputLock = false;
			menuActive = true;
			choice = 0;
			int n = 0;
			choice = parseChoice(saveStrings[scriptPos][0]);
			nextScreen = 4;
			break;
		}
		case 90:
			GameData.EffectBank.removeEffect(Integer.parseInt(saveStrings[scriptPos][0]));
			break;
		case 89:
			GameData.EffectBank.applyEffect(Integer.parseInt(saveStrings[scriptPos][0]));
			break;
		case 88:
			startTalkLine(slotCount, Integer.parseInt(saveStrings[scriptPos][0]),
					Integer.parseInt(saveStrings[scriptPos][1]),
					saveStrings[scriptPos][2]);
			break;
		case 87:
			pendingAction = Integer.parseInt(saveStrings[scriptPos][0]);
			actionParam = 0;
			setScene(8);
			break;
		// Keeps only the listed ids whose kind fits filterKind, in their original order. For
		// example, kind 0 with ids of kinds 3 and 7 keeps just the first, giving filteredCount 1.
		case 86: {
			// DIALOG KIND PARAM VALUES 选项
			int[] script86 = new int[Integer
					.parseInt(saveStrings[scriptPos][1])];
			for (int n = 0; n < script86.length; n++)
				script86[n] = Integer.parseInt(saveStrings[scriptPos][n + 2]);
			int kind = Integer.parseInt(saveStrings[scriptPos][0]);
			filterKind = kind;
			int[] candidates = new int[script86.length];
			int matched = 0;
			for (int n = 0; n < script86.length; n++) {
				candidates[n] = -1;
				// kind 0 keeps entries of type up to 5, kind 1 those from 6 on, other kinds keep all
				if (kind == 0 ? ItemTable.kindOf(script86[n]) <= 5
						: kind != 1 || ItemTable.kindOf(script86[n]) >= 6) {
					matched++;
					candidates[n] = script86[n];
				}
			}
			// With no match, filteredIds and filteredCount are emptied.
			if (matched != 0) {
				filteredCount = (filteredIds = new int[matched]).length;
				int k = 0;
				for (int n = 0; n < candidates.length; n++) {
					if (candidates[n] != -1) {
						filteredIds[k] = candidates[n];
						k++;
					}
				}
			} else {
				filteredIds = new int[0];
				filteredCount = 0;
			}
			backupState();
			pendingAction = 21;
			actionParam = 0;
			if (faceSprite != null)
				faceSprite.reset();
			setScene(8);
			break;
		}
		// Setting scriptPos to scriptLen makes the increment below pass the end, so the next step
		// finishes the script.
		case 85:
			scriptPos = scriptLen;
			break;
		case 84:
			// CLOSE
			inputLock = false;
			setScene(38);
			break;
		case 83:
			// CLEAR
			dialogText[0] = dialogText[1] = null;
			break;
		// A message is added only while fewer than six slots are used; the new count is also
		// written to the variable "zhic", which setVar changes only if that name is already in the
		// table.
		case 80: {
			int n = Integer.parseInt(saveStrings[scriptPos][0]);
			String string = saveStrings[scriptPos][1];
			String string2 = saveStrings[scriptPos][2];
			if (slotCount < 6) {
				messageIds[slotCount] = n;
				menuItems[slotCount][1] = string2;
				menuItems[slotCount][0] = string;
				slotCount++;
				setVar("zhic", slotCount);
			}
			break;
		}
		// Removes the first slot with the given id, shifts later slots down by one and clears the
		// last one. For example, with ids {4, 9, 2}, removing 9 leaves {4, 2} and slotCount 2.
		case 82: {
			int id = Integer.parseInt(saveStrings[scriptPos][0]);
			for (int n = 0; n < slotCount; n++) {
				if (id != messageIds[n])
					continue;
				queueDone[n + 1] = false;
				int i2;
				for (i2 = n; i2 < slotCount - 1; i2++) {
					messageIds[i2] = messageIds[i2 + 1];
					menuItems[i2][1] = menuItems[i2 + 1][1];
					menuItems[i2][0] = menuItems[i2 + 1][0];
				}
				messageIds[i2] = 0;
				menuItems[i2][1] = null;
				menuItems[i2][0] = null;
				slotCount--;
				setVar("zhic", slotCount);
				break;
			}
			break;
		}
		case 81:
			cameraFollow = saveStrings[scriptPos][0];
			mapName = saveStrings[scriptPos][1];
			initScene();
			break;
		case 79:
			dialogText[1] = dialogText[0] = null;
			dialogText[0] = saveStrings[scriptPos][0];
			dialogText[1] = saveStrings[scriptPos][1];
			break;
		case 78:
			cameraFollow = saveStrings[scriptPos][0];
			mapName = saveStrings[scriptPos][1];
			initScene();
			setScene(42);
			loadAnim = new Animation(loadSpriteData(
					"/ani/load.bin"));
			loadingImage = loadImage("/load.png");
			stopAllSounds();
			loaded = true;
			// Picks a random tip and wraps it to a width of 260 for the loading screen.
			randomIndex = Math.abs(GameData.random.nextInt())
					% tipTexts.length;
			errorText = tipTexts[randomIndex];
			tipLines = wrapText(errorText, 260);
			break;
		case 77:
			MainCanvas.resetGameState();
			break;
		case 76:
			setScene(48);
			break;
		case 75:
			GameData.setActorsActive(Integer.parseInt(saveStrings[scriptPos][0]),
					Integer.parseInt(saveStrings[scriptPos][1]),
					parseFlag(saveStrings[scriptPos][2]));
			break;
		case 74:
			// The previous followEnabled value is parked in cameraFixed, follow is forced on so
			// that updateCamera moves the camera, and then the old value is restored.
			GameData.useFixedCamera = true;
			GameData.fixedCameraX = Integer.parseInt(saveStrings[scriptPos][0]);
			GameData.fixedCameraY = Integer.parseInt(saveStrings[scriptPos][1]);
			GameData.cameraFixed = GameData.followEnabled;
			GameData.followEnabled = true;
			GameData.updateCamera(true);
			GameData.followEnabled = GameData.cameraFixed;
			break;
		case 73:
			currentSprite = GameData.findActorById(Integer
					.parseInt(saveStrings[scriptPos][0]));
			if (currentSprite != null) {
				GameData.panCameraToTile(currentSprite,
						Integer.parseInt(saveStrings[scriptPos][1]),
						Integer.parseInt(saveStrings[scriptPos][2]));
				if (parseFlag(saveStrings[scriptPos][3]))
					GameData.cameraFollow = currentSprite;
			}
			currentSprite = null;
			break;
		case 72:
			ItemTable.give(Integer.parseInt(saveStrings[scriptPos][0]),
					Integer.parseInt(saveStrings[scriptPos][1]), 0, true);
			break;
		case 71:
			GameData.EffectBank.halt();
			GameData.EffectBank.clearAction();
			GameData.startDialog(2, 0, saveStrings[scriptPos][0]);
			break;
		case 70:
			// 不带话的移动语句
			currentSprite = GameData.findActorById(Integer
					.parseInt(saveStrings[scriptPos][0]));
			if (currentSprite != null) {
				targetX = Integer.parseInt(saveStrings[scriptPos][1]);
				targetY = Integer.parseInt(saveStrings[scriptPos][2]);
				GameData.setActorPosition(currentSprite, targetX, targetY);
				if (parseFlag(saveStrings[scriptPos][3])) {
					GameData.followEnabled = true;
					GameData.updateCamera(true);
					GameData.followEnabled = false;
				}
			}
			currentSprite = null;
			break;
		case 69:
			moveCursor(-1);
			inputLock = true;
			break;
		case 68:
			setScene(40);
			moveCursor(1);
			inputLock = true;
			break;
		case 67:
			setScene(40);
			showPendingMessage();
			break;
		case 66:
			GameData.EffectBank.halt();
			GameData.EffectBank.clearAction();
			GameData.startDialog(1,
					Integer.parseInt(saveStrings[scriptPos][0]),
					saveStrings[scriptPos][1]);
			break;
		case 65:
			currentSprite = GameData.findActorById(Integer
					.parseInt(saveStrings[scriptPos][0]));
			if (currentSprite != null) {
				GameData.moveCameraToActor(
						currentSprite,
						spriteIndexOf(saveStrings[scriptPos][1]),
						Integer.parseInt(saveStrings[scriptPos][2]));
				if (parseFlag(saveStrings[scriptPos][3]))
					GameData.cameraFollow = currentSprite;
			}
			currentSprite = null;
			break;
		case 64:
			// ACTOR_DIRECTION C S
			currentSprite = GameData.findActorById(Integer
					.parseInt(saveStrings[scriptPos][0]));
			if (currentSprite != null) {
				currentSprite.direction = spriteIndexOf(saveStrings[scriptPos][1]);
				currentSprite.setDirection(currentSprite.direction, true);
			}
			currentSprite = null;
			break;
		case 63:
			// 对话时面朝玩家
			currentSprite = GameData.findActorById(Integer
					.parseInt(saveStrings[scriptPos][0]));
			if (currentSprite != null) {
				currentSprite.setDirection(Integer.parseInt(saveStrings[scriptPos][1]),
						true);
				dialogTarget = Integer.parseInt(saveStrings[scriptPos][2]);
				dialogPending = true;
				nextScreen = 4;
			}
			break;
		case 62:
			// ACTOR_ACTION C I
			Integer.parseInt(saveStrings[scriptPos][0]);
			break;
		case 61:
			setScene(40);
			GameData.followEnabled = false;
			break;
		case 60:
			GameData.startScrollTiles(spriteIndexOf(saveStrings[scriptPos][0]),
					Integer.parseInt(saveStrings[scriptPos][1]),
					Integer.parseInt(saveStrings[scriptPos][2]));
			break;
		case 59:
			GameData.runScriptByName(Integer.parseInt(saveStrings[scriptPos][0]),
					saveStrings[scriptPos][1]);
			// Setting -1 means the increment after the switch leaves scriptPos at 0 for whatever
			// script is now loaded.
			scriptPos = -1;
			break;
		case 57:
			startTalkLine(0, Integer.parseInt(saveStrings[scriptPos][0]),
					Integer.parseInt(saveStrings[scriptPos][1]),
					saveStrings[scriptPos][2]);
			break;
		case 56:
			MainCanvas.closeMenu();
			break;
		case 55:
			objectId = Integer.parseInt(saveStrings[scriptPos][0]);
			currentSprite = GameData.findActorById(objectId);
			if (currentSprite != null)
				if (parseFlag(saveStrings[scriptPos][1])) {
					currentSprite.enable();
				} else {
					currentSprite.disable();
				}
			currentSprite = null;
			break;
		// The condition is split at the first "&&" if one appears after position 0, otherwise at
		// "||"; a string holding neither is evaluated whole. When the result is false, scriptPos
		// jumps to the next opcode 54, and the increment then steps past it. If no 54 follows,
		// execution simply goes on with the next opcode.
		case 53: {
			// JMP_IRESULT CONDITION LABEL
			boolean flag;
			String string3 = saveStrings[scriptPos][0];
			int n3 = string3.indexOf("&&");
			int n4 = string3.indexOf("||");
			if (n3 > 0 || n4 > 0) {
				condIndex = n3 > 0 ? n3 : n4;
				condLeft = string3.substring(0, condIndex).trim();
				condRight = string3.substring(condIndex + 2, string3.length()).trim();
			}
			flag = n3 > 0 ? evalCondition(condLeft) && evalCondition(condRight)
					: (n4 > 0 ? evalCondition(condLeft)
							|| evalCondition(condRight)
							: evalCondition(string3));
			if (!flag) { // 如果是false，直接跳过以下脚本
				for (int n = scriptPos + 1; n < scriptLen; n++) {
					if (rawBytes[n] == 54) {
						scriptPos = n;
						break;
					}
				}
			}
			break;
		}
		case 52:
			// LOCK ISLOCK 移动锁
			inputLock = parseFlag(saveStrings[scriptPos][0]);
			break;
		case 51:
			musicFile = saveStrings[scriptPos][0];
			break;
		// Deletes the variable with the given name (compared in lowercase) by shifting later
		// entries down one place; an unknown name changes nothing.
		case 50: {
			String varname = saveStrings[scriptPos][0];
			dialogTitle = varname.toLowerCase();
			int n = 0;
			while (n < itemCount) {
				if (logTexts[n].compareTo(dialogTitle) != 0) {
					n++;
					continue;
				}
				for (int n5 = n + 1; n5 < itemCount; n5++) {
					logTexts[n] = logTexts[n5];
					itemIds[n] = itemIds[n5];
					n++;
				}
				itemCount--;
				break;
			}
			dialogTitle = null;
			break;
		}
		case 49: {
			String varname = saveStrings[scriptPos][0];
			int value = Integer.parseInt(saveStrings[scriptPos][1]);
			setVar(varname, value);
			break;
		}
		// Appends a new variable only when its lowercased name is absent and fewer than 59 entries
		// exist; a name that is already present keeps its old value.
		case 48: {
			String varname = saveStrings[scriptPos][0];
			int note = Integer.parseInt(saveStrings[scriptPos][1]);
			if (itemCount < 59) {
				int n = 0;
				boolean flag = false;
				dialogTitle = varname.toLowerCase();
				for (n = 0; n < itemCount; n++)
					if (logTexts[n].compareTo(dialogTitle) == 0)
						flag = true;
				if (!flag) {
					logTexts[itemCount] = dialogTitle;
					itemIds[itemCount] = note;
					itemCount++;
				}
				dialogTitle = null;
			}
			break;
		}
		default:
			break;
		}

		scriptPos++;
	}

	/**
	 * Calls runScriptStep repeatedly until scriptPos passes scriptLen.
	 */
	private static void runScript() {
		while (scriptPos <= scriptLen)
			runScriptStep();
	}

	/**
	 * Only updates a name that is already present; an unknown name is silently ignored.
	 */
	private static void setVar(String varname, int value) {
		dialogTitle = varname.toLowerCase();
		int n = 0;
		for (n = 0; n < itemCount; n++)
			if (logTexts[n].compareTo(dialogTitle) == 0) {
				itemIds[n] = value;
				break;
			}
		dialogTitle = null;
	}

	/**
	 * Returns -1 when the name is absent, which cannot be told apart from a stored value of -1.
	 */
	private static int getVar(String varname) {
		dialogTitle = varname.toLowerCase();
		int n = 0;
		for (n = 0; n < itemCount; n++)
			if (logTexts[n].compareTo(dialogTitle) == 0) {
				dialogTitle = null;
				return itemIds[n];
			}
		dialogTitle = null;
		return -1;
	}
}
