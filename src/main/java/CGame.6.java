import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class CGame extends Canvas implements Runnable, PlayerListener {

	public static boolean s_pauseRun = false;
	public static CPlayer s_player;
	public static int s_gameState = 104;
	public static int s_nextState = 38;
	public static int soundLevel = 3;
	public static int m_melodyNum; // 背后的音乐数量
	public static Player[] m_sound = null;
	public static int m_preSoundId = -1;
	public static String s_sceneName = null;
	public static String curScene = null;
	public static String curMap = null;

	public static int curMapId = 0;

	static public String[] mMission = new String[2];
	static public int zMissionCount = 0;

	static public int killId[] = new int[7];
	static public int killNpcNum[] = new int[7];
	static public int killNpcMax[] = new int[7];

	static public boolean startKillMission[] = new boolean[7];

	static public String killOverScript[] = new String[7];

	private static int point = 0;
	public static int pointSize = 0;
	public static byte[] vCommandId = null;
	public static String[][] vCommandParam = null;
	public static int scriptState;

	public static int varSize = 0;
	public static String vVarName[] = new String[60];
	public static int vVarValue[] = new int[60];
	
	public static int currentScriptFile = 0;
	
	static boolean drawHit = false;

	static int dialog_hit_type = 0;
	static int dialog_hit_index = 0;
	
	public static boolean isKeyLock = false;
	static boolean isOldKeyLock = false;

	static int oldScriptGameState = 0;

	static long _s_time = 0;

	static boolean isWinTimer = false;
	static String WinTimeCommand = null;
	static int winTimeC = 0;
	static int winTimeT = 0;
	static boolean isSave = true;

	static boolean isScriptAutoKey = false;
	static int[] scriptKeyTime = null;
	static int[] scriptKeyPressed = null;
	static int scriptKeyRunIndex = 0;
	
	public static void setSoundLevel() {
		VolumeControl cv = null;
		int i = 0;
		// Volume is soundLevel times 10, so the default of 3 gives 30. VolumeControl takes 0 to
		// 100, so soundLevel should stay within 0 to 10. Empty slots and players without a
		// VolumeControl are skipped.
		for (i = 0; i < m_melodyNum; i++) {
			if (m_sound[i] != null) {
				cv = (VolumeControl) m_sound[i].getControl("VolumeControl");
				if (cv != null)
					cv.setLevel(soundLevel * 10);
			}
		}
	} 

	public static void stopSound() {
		try {
			for (int i = 0; i < m_melodyNum; i++) {

				if (m_sound[i] != null) {
					// A player is stopped and rewound only if its media time has advanced past 0.
					// Any exception ends the loop silently, so the remaining players are left as
					// they are.
					_s_time = m_sound[i].getMediaTime();
					if (_s_time > 0) {
						m_sound[i].stop();
						m_sound[i].setMediaTime(0);
						Thread.sleep(20);
					}
					// While a pause is in progress, m_preSoundId keeps its value. Otherwise it is
					// reset to -1.
					if (!s_pauseRun) {
						m_preSoundId = -1;
					}
				}
			}
		} catch (final Exception e) {
		}
	}

	public static int s_fastCurrentKey = 0;
	public static int s_fastLastKey = 0;
	public static int s_pressedKey = 0;
	public static int s_currentKey = 0;
	public static int s_lastPressedKey = 0;
	public static int s_releasedKey = 0;
	public static long s_lastKeyPressedTime = (int) 0;
	public static long s_curKeyPressedTime = (int) 0;
	public static long DOUBLE_INTERVAL = 200;
	public static long PRESSED_INTERVAL = 1000;
	public static long PRESSED_MULIKEY = 400;

	public static long PRESSED_TIME[] = new long[3];
	public static int PRESSED_KEYCODE[] = new int[3];

	public static int pressedSIndex = 0;
	public static int pressedEIndex = 0;

	public static int _keyCode = 0;

	/**
	 * Returns null when the name is null or the image cannot be created.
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

	public static int[][] loadImageModule(String name, int index) {
		int[][] model = (int[][]) null;
		if (name != null) {
			try {
				LZCompress dis = new LZCompress(name);
				dis.skip(4);
				dis.readUnsignedShort();
				// The header is a 4-byte skip followed by a 2-byte short.
				int HEAD = 2;
				dis.skip(index * 4);
				int offset = dis.readInt();
				// The offset counts from the start of the stream. The bytes already read are
				// subtracted here. For index 1 and offset 100: 4 + 2 + 4 + 4 = 14 bytes have been
				// read, so this skips 86 and lands at byte 100.
				dis.skip(offset - 4 - HEAD - (index + 1)
						* 4);

				int size = dis.readShort();
				int[][] _tmpModel = null;
				int size1 = 0;
				int i = 0;
				int j = 0;
				// A size of 0 or less falls through and returns null.
				if (size > 0) {
					_tmpModel = new int[size][];
					for (i = 0; i < size; i++) {

						// Each module stores a count of 4-short groups. A count of 3 reads 12
						// shorts.
						size1 = dis.readShort() << 2;
						_tmpModel[i] = new int[size1];
						for (j = 0; j < size1; j++) {
							_tmpModel[i][j] = (int) dis.readShort();

						}
					}
					return _tmpModel;
				}
				dis.close();
				dis = null;

			} catch (final Exception e) {
				System.out.println("Load image model " + name
						+ " is error.....................................................");
				return (int[][]) null;
			}
		} else
			return (int[][]) null;
		return model;
	}

	public static void initScript() {
		vCommandId = null;
		vCommandParam = (String[][]) null;
		// State 5 is idle. State 3 runs commands in runScript, and state 4 holds the script until
		// it is set back.
		scriptState = 5;
	}

	public static void setScriptState(int state) {
		scriptState = state;
	}

	public static String[][][] _s_scriptParam = (String[][][]) null;
	public static byte[][] _s_scriptCmdId = (byte[][]) null;

	public static boolean loadCommandList(int packId, int cmdIndex) {
		// A new list is refused while one is still loaded. pointSize only returns to 0 when
		// runScript finishes a list.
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
		// A packId outside 0 to 2 leaves the previously selected tables in use.
		if (_s_scriptCmdId[cmdIndex] == null)
			return false;
		vCommandId = _s_scriptCmdId[cmdIndex];
		vCommandParam = _s_scriptParam[cmdIndex];
		point = 0;
		pointSize = vCommandId.length;
		scriptState = 3;
		return true;
	}

	public static void runScript() {
		// Each call runs exactly one command. Finishing the list clears it and returns to the idle
		// state.
		if (scriptState == 3) {
			if (point < pointSize) {
				runCommand();
				// The increment comes after the command runs, so commands that move point depend
				// on it. A jump to an endif resumes after it, -1 becomes 0, and pointSize ends the
				// list on the next call.
				point++;
			} else {
				scriptState = 5;
				vCommandId = null;
				vCommandParam = (String[][]) null;
				pointSize = 0;
			}
		}
	}
	
	public static void runScriptAll(){
		while(point <= pointSize){
			runScript();
		}
	}

	static String _tmpString = null;

	public static void script_addVar(String cmd, int value) {
		// Names are stored in lowercase, which makes every lookup case-insensitive. Adding a name
		// that already exists is ignored, and the old value is kept.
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

	public static void script_removeVar(String cmd) {
		int i = 0;
		int j = 0;
		_tmpString = cmd.toLowerCase();
		for (i = 0; i < varSize; i++) {
			if (vVarName[i].compareTo(_tmpString) == 0) {
				// Each later entry is shifted down one slot to close the gap.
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
		// An unknown name reads as -1. A stored value of -1 looks the same.
		return -1;
	}

	public static int toInt(String param) {
		return Integer.parseInt(param);
	}

	public static int toDir(String param) {
		// Anything other than u, d, l or r maps to 0, the same as "d".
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

	public static boolean toBoolean(String param) {
		// Only "false", in any case, gives false. Every other string counts as true.
		if (param.toLowerCase().compareTo("false") == 0)
			return false;
		return true;
	}

	static String exp1 = "";
	static String exp2 = "";
	static int operIndex = -1;

	public static boolean ifProcess(String express) {
		int is_and = express.indexOf("&&");

		int is_or = express.indexOf("||");
		// Only one && or || is split, and && wins if both appear. An operator at position 0 is not
		// split. "a>1&&b<2" gives exp1 "a>1" and exp2 "b<2".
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
	 * The order matters. ">=" is tried before ">" so "a>=3" is not cut at ">" with "=3" left over.
	 * The first entry found in list order is used, not the leftmost one in the text.
	 */
	static final String opreaList[] = { ">=", ">", "<=", "<", "==", "!=" };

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
		// An expression with no comparison operator is false.
		if (opPos < 0)
			return false;

		// Neither side is trimmed, so the operator must have no spaces around it. "hp >= 3" would
		// look up "hp " and then parse " 3".
		vName = express.substring(0, opPos);
		sValue = script_getVar(vName);
		String str = express.substring(opPos + opreaList[oprea].length(),
				express.length());
		// the right side is a variable name or, failing that, a number
		vValue = script_getVar(str);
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

	public static int getSceneMapIndex() {
		int i = 0;
		int len = _worldMapName.length;
		curMapId = -1;
		for (i = 0; i < len; i++) {
			// Map names are matched with the "king_map_" prefix. curMapId stays -1 when nothing
			// matches.
			if (curMap.compareTo("king_map_" + _worldMapName[i]) == 0) {
				curMapId = i;
				break;
			}
		}
		return curMapId;
	}

	static void InitZkillNpc() {
		int i = 0;
		for (i = 0; i < 7; i++) {
			killId[i] = -1;
		}
	}

	static void startKill(int index, int _killId, int num, String script) {
		// Only slots 0 to 6 exist, and larger indexes are ignored. Starting a slot resets its
		// count.
		if (index >= 7)
			return;

		startKillMission[index] = true;
		killNpcNum[index] = 0;
		killNpcMax[index] = num;
		killOverScript[index] = script;
		killId[index] = _killId;
	}

	static void runKill(int npcId) {
		int i = 0;
		for (i = 0; i < 7; i++) {
			if(startKillMission[i] && (npcId == killId[i])){
				// The count is pre-incremented. With a max of 3, the third matching kill runs the
				// end script and closes the slot.
				if (++killNpcNum[i] >= killNpcMax[i]) {
					CPlayer.s_hero.setAction(CActor.ROLE_DOWN + CPlayer.s_hero.m_currDir,true);
					drawHit = false;
					CPlayer.loadCommandList(1,killOverScript[i]);
					startKillMission[i] = false;
				}
			}
		}
	}

	static CActor actor = null;

	static int overActionId = 0;
	static boolean isActionWait = false;

	static int _mapX = 0;
	static int _mapY = 0;
	static int _tId = 0;

	static boolean isScriptKeyStart = false;

	static int _s_pressedKey = 0;

	static final String[] scriptKeyName = { "ok", "5", "up", "down", "left",
			"right", "2", "8", "4", "6", "0", "1", "3", "7", "9", "*", "#",
			"leftpad", "rightpad"

	};
	/**
	 * This array runs parallel to scriptKeyName, matched by index. "ok" and "5" both give 256, and
	 * "up" and "2" both give 4.
	 */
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
			if (!ifProcess(vCommandParam[point][0])) {
				// The jump goes to the first 54 after this if, so ifs cannot nest. With no 54
				// present, nothing is skipped. runScript's increment then moves past the endif.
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
			CPlayer.loadCommandList(toInt(vCommandParam[point][0]),  vCommandParam[point][1]);
			// runScript's point++ turns -1 into 0, so the next list starts from its first command.
			point = -1;
			break;
		case 60: // CamMove
			CPlayer.moveCamera(toDir(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]),
					toInt(vCommandParam[point][2]));
			break;
		case 61:
			setGameState(40);
			CPlayer.isCamFollow = false;
			break;
		case 62: // setNextState
			s_nextState = toInt(vCommandParam[point][0]);
			break;
		case 63: // ActorAction
			actor = CPlayer.getActor(toInt(vCommandParam[point][0]));
			if (actor != null) {
				actor.setAction(toInt(vCommandParam[point][1]), true);
				overActionId = toInt(vCommandParam[point][2]);
				isActionWait = true;
				// The script waits in state 4 only when the actor exists. Otherwise it goes
				// straight on.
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
		case 66:
			CPlayer.s_hero.setEffect_null();
			CPlayer.s_hero.setHero_null();
			CPlayer.setDialog(1, toInt(vCommandParam[point][0]), vCommandParam[point][1]);
			break;
		case 67:
			setGameState(40);
			showSceneName();
			break;
		case 68:
			setGameState(40);
			setSplash(1);
			isKeyLock = true;
			break;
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
		case 72:
			CArm.addArmGoods(toInt(vCommandParam[point][0]),
					toInt(vCommandParam[point][1]), 0, true);
			break;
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
		case 76:
			setGameState(48);
			break;
		case 77:
			exitGameToMain();
			break;
		case 78:
			gotoNextLevel(vCommandParam[point][0], vCommandParam[point][1]);
			break;
		case 79:
			mMission[0] = mMission[1] = null;
			mMission[0] = vCommandParam[point][0];
			mMission[1] = vCommandParam[point][1];
			break;
		case 80:
			addZMission(toInt(vCommandParam[point][0]),
					vCommandParam[point][1], vCommandParam[point][2]);
			break;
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
		case 84:
			isKeyLock = false;
			setGameState(38);
			break;
		case 85: // ExitScript
			// After runScript's increment, point is past pointSize, so the next call ends the
			// list.
			point = pointSize;
			break;
		case 86:
			// [1] is the id count n, and the ids follow at [2] through [1 + n].
			int ids[] = new int[toInt(vCommandParam[point][1])];
			for (i = 0; i < ids.length; i++) {
				ids[i] = toInt(vCommandParam[point][2 + i]);
			}
			openShop(toInt(vCommandParam[point][0]), ids);

			break;
		case 87:
			dialog_hit_type = toInt(vCommandParam[point][0]);
			dialog_hit_index = 0;
			setGameState(8);
			break;
		case 88: // startKill
			// The kill slot index comes from zMissionCount. Case 57 always uses slot 0.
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
			
			clearKey();
			
			// The previous game state and key lock are kept in oldScriptGameState and
			// isOldKeyLock, and keys are unlocked while waiting.
			oldScriptGameState = s_gameState;
			setGameState(38);
			
			isOldKeyLock = isKeyLock;
			isKeyLock = false;
			
			isScriptKeyStart = true;
			scriptKey = 0;
			len = scriptKeyName.length;
			scriptKey = getParamKey(vCommandParam[point][0]);
			setScriptState(4);
			break;
		case 92: // autokey
			
			clearKey();
			
			oldScriptGameState = s_gameState;
			setGameState(38);
			
			isOldKeyLock = isKeyLock;
			// Unlike case 91, this one locks keys while the recorded keys play back.
			isKeyLock = true;
			
			isScriptAutoKey = true;
			len = toInt(vCommandParam[point][0]);
			// The arrays are one entry longer than the key count, and a 0 key marks the end. A
			// count of 2 gives three slots, with slot 2 set to 0.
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
		case 93: // save = false
			isWinTimer = toBoolean(vCommandParam[point][0]);
			winTimeC = 0;
			winTimeT = toInt(vCommandParam[point][1]);
			WinTimeCommand = vCommandParam[point][2];
			// Case 99 below sets the same timer fields but leaves WinTimeCommand unchanged and
			// turns isSave back on.
			isSave = false;
			break;
		case 94: // skill = 0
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
	
}
