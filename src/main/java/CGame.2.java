import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable, PlayerListener {

	/** Canvas 上的Graphics */
	public static Graphics s_g;

	public static CPlayer s_player;

	public static Image img_skill = null;

	public static int[][] skill_location = null;

	public static int[] img_fight = null;

	public static int[][][] num_fight = null;
	public static Image img_skill_mask = null;

	public static int[][] num_skill_mask = null;
	public static CAnimation label_ani = null;// 战斗界面数字特效

	public static CAnimation gamemenuui = null;// 菜单界面

	public static CAnimation worldMap = null;// 世界地图

	// //////////////////////////////////////////////////////////////////////////
	/** 动画矩形框的数据 */
	public static CAnimationData face_ani_data = null;
	/** 动画矩形框 */
	public static CAnimation[] face_ani = null;

	public static int s_gameState = 104;
	/** 字体 */
	public static final Font sf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** 字体的宽度 */
	public static final int SF_WIDTH = sf.charWidth('你');
	/** 字体的高度 */
	public static final int SF_HEIGHT = sf.getHeight();

	public static String s_sceneName = null;

	static public int readRecordIndex = -1;

	static public int varSize = 0;

	public static int paintGameMenuPrologueIndex = 0;

	public static int paintGameMenuIndex = 0;

	public static boolean isShuaPing = false;

	static Image gamemnu_musicImg = null;// 音乐界面的背景图片数据

	public static int[][] gamemenu_musichit = null;// 音乐界面中点击相关的数据

	static void loadFightWord() {
		// Slots 0 to 3 hold the four number sets, paired with num_fight; slot 4 holds the level-up
		// image.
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

	static void loadRectAni() {

		// 读取框矩数据
		face_ani_data = loadAnimationData("/ani/face.bin");
		// All ten animations share one face_ani_data.
		face_ani = new CAnimation[10];
		for (int i = 0; i < face_ani.length; i++) {
			face_ani[i] = new CAnimation(face_ani_data);
		}
	}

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

	static void paintGameOver(int type) {
		CPlayer.updateCamera(false);
		CPlayer.runVibrate();
		CPlayer.fastDraw();
		CPlayer.displayNormal();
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
		// Each call keeps keys locked; once s_tickGame reaches 40 the game-over screen unlocks,
		// hides any hint and returns to the main menu.
		if (s_tickGame >= 40) {
			isKeyLock = false;
			drawHit = false;
			exitGameToMain();
		}
	}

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
		// Images and sounds are released and collected before loading sound 0, so the old and new
		// data are not held at once.
		unLoadSound(3);
		System.gc();
		loadSound(0);
		setGameState(43);

	}

	public static void showSceneName() {
		if (s_sceneName != null)
			setRectHit(s_sceneName, 0);
	}

	// 屏蔽无用按键开关
	public static boolean isKeyLock = false;

	// 游戏计时
	static int s_tickGame = 0;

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

	static void setRectHit(String s, int type) {
		rectTime = 0;
		s_rectHit = null;
		rectType = type;
		if (rectType == 0) {
			// Type 0 wraps to the screen width less two wide characters; types 1 and 2 span the
			// full width and also lock keys until the hint has shown for five frames.
			s_rectHit = getStrings(s, 240 - (sf.charWidth('你') << 1));
		} else if (rectType == 1 || rectType == 2) {
			s_rectHit = getStrings(s, 240 - SF_WIDTH - 10);
			isKeyLock = true;
		}
		drawHit = true;
	}

	static void drawRectHit() {

		if (!drawHit)
			return;

		// Type 0 hints are only drawn in game state 38 and keep waiting, untimed, in any other
		// state.
		if (rectType == 0 && s_gameState != 38)
			return;
		s_g.setClip(0, 0, 240, 320);
		if (rectType == 0) {
			// Box width comes from the first line alone plus 10 px padding per side; e.g. a 100 px
			// line gives width 120 and x 60 on the 240 px screen.
			_strW = sf.stringWidth(s_rectHit[0]) + 20;
			_strX = ((240 - _strW) >> 1);
			// Height is one SF_HEIGHT per line plus 20; e.g. 3 lines of 16 px give 68, so y is
			// (320 - 68) / 2 = 126.
			_strH = SF_HEIGHT * s_rectHit.length + 20;
			_strY = ((320 - _strH) >> 1);

			drawImageNineRect(s_g, _strX, _strY, _strW, _strH);
			for (int i = 0; i < s_rectHit.length; i++)
				drawRimString(s_rectHit[i], _strX + 10, _strY + 10 + i * SF_HEIGHT,
				        0xffffff, 0x664632);
		} else if (rectType == 1 || rectType == 2) {
			_strX = 0;
			_strW = 240;
			_strH = SF_HEIGHT * s_rectHit.length + 20;
			_strY = ((320 - _strH) >> 1);
			drawImageNineRect(s_g, _strX, _strY, _strW, _strH);
			for (int i = 0; i < s_rectHit.length; i++)
				drawRimString(s_rectHit[i], _strX + 10, _strY + 10 + i * SF_HEIGHT,
				        0xffffff, 0x664632);
		}
		// Keys stay locked for the first five frames so a held key cannot close the hint at once;
		// while a script drives input they stay locked.
		if ((rectTime == 5) && !isScriptAutoKey)
			isKeyLock = false;

		// The hint closes once rectTime passes RECT_HIT_MAX_TIME, so it stays about 32 frames;
		// type 1 can also be closed early by the key mask, type 2 only by the timeout. Closing
		// sets isShuaPing.
		if (rectTime++ > RECT_HIT_MAX_TIME || (rectType == 1 && haveKeyPressed(4352))) {
			drawHit = false;
			isShuaPing = true;
		}
		// While a script drives keys, the current script key timer is zeroed for as long as the
		// hint is drawn.
		if (isScriptAutoKey && scriptKeyRunIndex < scriptKeyTime.length)
			scriptKeyTime[scriptKeyRunIndex] = 0;
		// Dialog types consume input every frame, so keys pressed while the hint is up do not
		// reach the screen below.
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
	
}
