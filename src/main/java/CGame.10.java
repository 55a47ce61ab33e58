import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas holding the game's shared state as statics. Fields such as sprite, _xywh, _length, _str
 * and setForTermI are scratch space that many draw methods overwrite, so their values do not
 * survive a call into another helper.
 */
public class CGame extends Canvas implements Runnable, PlayerListener {
	public static Graphics s_g;
	public static CPlayer s_player;
	public static Image img_shengwangkuaijie = null;

	public static int[][] jinengkuaijie_Loc = null;
	public static int[][][] num_location = null;
	public static CAnimation gameMain = null;
	public static CAnimation gamemenuui = null;

	public static CAnimation gamemenuzhizhen = null;

	public static final Font sf = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final int SF_HEIGHT = sf.getHeight();

	public static int ztOldliliang = 0;
	public static int ztOldminjie = 0;
	public static int ztOldtizhi = 0;
	public static int ztOldmshuxingdian = 0;

	public static int InitAtt = 0;
	public static int InitDef = 0;
	public static int InitCri = 0;
	public static int InitMaxHp = 0;
	public static int InitMaxMp = 0;

	public static int CurAtt = 0;
	public static int CurDef = 0;
	public static int CurCri = 0;
	public static int CurMaxHp = 0;
	public static int CurMaxMp = 0;

	public static int[] equipAtt_ok = new int[6];
	public static int[] equipDef_ok = new int[6];
	public static int[] equipCri_ok = new int[6];
	public static int[] equipMaxHp_ok = new int[6];
	public static int[] equipMaxMp_ok = new int[6];

	public static int updataAtt = 0;
	public static int updataDef = 0;
	public static int updataCri = 0;
	public static int updataMaxHp = 0;
	public static int updataMaxMp = 0;

	static int dialog_hit_type = 0;
	static int dialog_hit_index = 0;

	public static int _dx, _dy;// 左上角起点

	public static int _width, _height;// 宽高

	public static int[] _xywh = new int[4];// 新的区域以左上角起点的坐标、位置

	public static boolean isShuaPing = false;

	public static int[] sprite = new int[4];

	public static String _str = null;

	public static int _length = 0;

	public static int _index = 0;

	public static int _ImageIndex = 0;

	// 游戏说明
	static String[] _sdSM = null;

	public static int _fgtH = 0;

	public static int _gdtY = 0;

	public static int _drawStrX = 0;

	public static int drawStrY = 0;

	public static int drawStrTime = 0;

	public static int _jsq = 0;

	public static int _uiId = 0;

	public static int _uiMoney = 0;

	public static int _uiMaxNumber = 0;

	public static boolean _uiIsDrawStr = false;

	public static int _uiOldState = 0;

	public static int focus = 0;

	static int shengwangImageIndex = 8;

	static int[] armBox = null;

	/**
	 * Equipment slot count, matching the six-entry equip*_ok arrays indexed by item type 0 to 5.
	 */
	static int BAR_EQUIPMENT = 6;

	static int[] armGuanZhu_ok = null;

	static int[] armGuanZhu_att = null;

	static int[] armXiangQian_ok = null;

	static int[] armXiangQian_bao = null;

	public static int setForTermI = 0, setForTermJ = 0, setForTermMaxI = 0,
			setForTermMinI = 0;

	public static int setCursorIndex = 0;

	public static int setZongCursorIndex = 0;

	public static int setCursorIndexH = 0;

	public static int setCursorIndexL = 0;

	public static int setForTermDrawStartHang = 0;

	public static boolean setForTermBool = true;

	public static int setForNumber = 0;

	public static String[] setForGoodsShow = null;

	public static CAnimation cg = null;
	public static String cgStr = "\u897f\u5468\u672b\u5e74\uff0c\u5468\u5e7d\u738b\u6b8b\u66b4\u4e0d\u4ec1\uff0c\u8c0e\u79f0\u68b5\u56fd\u8c0b\u53cd\uff0c\u8054\u5408\u4f17\u8bf8\u4faf\u56fd\u653b\u706d\u68b5\u56fd\u3002\u68b5\u738b\u9047\u5bb3\uff0c\u6ee1\u95e8\u906d\u65a9\u53ea\u4f59\u68b5\u738b\u4e4b\u5b50\u4e50\u9633\u4e00\u4eba\u9003\u51fa\uff0c\u4e3a\u62a5\u56fd\u4ec7\u5bb6\u6068\uff0c\u4e50\u9633\u6539\u540d\u6068\u5929";

	public static void drawCg() {
		if (cg == null) {
			return;
		}
		s_g.setColor(0x000000);
		// Reset the clip first, since earlier drawing may have left a smaller one.
		s_g.setClip(0, 0, 240, 320);
		s_g.fillRect(0, 0, 240, 320);
		cg.setFrame(_index, false);
		cg.getFrameCol(_xywh);
		_width = _xywh[2] - _xywh[0];
		_height = _xywh[3] - _xywh[1];
		// Center the frame horizontally, e.g. width 200 gives _dx 20.
		_dx = (240 - _width) >> 1;
		_dy = 0;
		cg.draw(_dx, 0);

		s_g.setClip(0, 0, 240, 320);
		drawRimString("跳过", 240 - sf.stringWidth("跳过") - 2, 320
				- sf.getHeight() - 2, 0xffffff, 0x664632);

		cg.getFrameSprite(sprite, 0);
		// Clip to the strip under the picture so the rising text never draws over it.
		s_g.setClip(_dx + sprite[0], _dy + sprite[1] + sprite[3], 240, 320
				- (_dy + sprite[1] + sprite[3]));

		// scroll the intro text upward below the picture
		for (setForTermI = 0; setForTermI < _sdSM.length; setForTermI++) {
			// Lines start at y 320, just below the screen, and rise one pixel per frame through
			// drawStrY.
			drawRimString(_sdSM[setForTermI], _dx + sprite[0] + 10, 320 + setForTermI
					* SF_HEIGHT + drawStrY, 0xffffff, 0x664632);
		}

		drawStrY--;
		// The intro ends once the last line has passed the top of the text area. With 3 lines,
		// SF_HEIGHT 16 and the area starting at y 200, the limit is -(48 + 120) = -168.
		if (drawStrY < -((_sdSM.length * SF_HEIGHT) + (320 - (_dy + sprite[1] + sprite[3])))) {
			_index++;
		}
		// Skip key 8192, or a finished scroll, frees the intro and resets its counters. The main
		// screen animation is then loaded before switching to state 2.
		if (haveKeyPressed(8192) || _index >= 1) {
			cg.freeImage();
			cg = null;
			_sdSM = null;
			drawStrY = 0;
			setForTermI = 0;
			_index = 0;
			// Collect the freed intro images before the next animation is loaded.
			System.gc();
			gameMain = new CAnimation(loadAnimationData("/ani/king_ui_shouping.bin"));
			setGameState(2);
		}
	}

	public static void upDataHeroAttData() {

		// Half of strength counts toward attack, e.g. strength 15 adds 7.
		CurAtt = ((CPlayer.s_hero.m_strength >> 1) + InitAtt + CCredit.CreditAttact + CPlayer.s_hero.magicAtt);

		for (int k = 0; k < BAR_EQUIPMENT; k++) {
			CurAtt += equipAtt_ok[k];
		}
		CPlayer.s_hero.m_attack = CurAtt;
	}

	public static void upDataHeroDefData() {

		CurDef = ((CPlayer.s_hero.m_dexterity >> 1) + InitDef + CCredit.CreditDef);
		for (int i = 0; i < BAR_EQUIPMENT; i++) {
			CurDef += equipDef_ok[i];
		}
		CPlayer.s_hero.m_defend = CurDef;
	}

	public static void upDataHeroCriData() {
		// One eighth of vitality counts toward crit, e.g. vitality 20 adds 2.
		CurCri = ((CPlayer.s_hero.m_vitality >> 3) + InitCri + CCredit.CreditCrit);
		for (int i = 0; i < BAR_EQUIPMENT; i++) {
			CurCri += equipCri_ok[i];
		}
		CPlayer.s_hero.m_crit = CurCri;
	}

	public static void upDataHeroMaxHpData() {
		// Max HP and MP come only from base values plus equipment, not from attributes.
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

	public static void upDataHeroData() {
		upDataHeroAttData();
		upDataHeroDefData();
		upDataHeroCriData();
		upDataHeroMaxHpData();
		upDataHeroMaxMpData();
	}

	public static void drawGunDongShuoMingY(String[] str) {

		// The loop count comes from _sdSM, so str must have at least that many entries.
		for (setForTermI = 0; setForTermI < _sdSM.length; setForTermI++) {
			drawRimString(str[setForTermI], _dx + sprite[0] + 5, _dy
					+ sprite[1] + 5 + setForTermI * SF_HEIGHT + drawStrY,
					0xffffff, 0x664632);
		}
		// drawStrTime counts up from 0, so scrolling begins on the seventh call. After that it is
		// held at 5 and the text moves one pixel on every call.
		if (drawStrTime > 5) {
			drawStrTime = 5;
			drawStrY--;
		}
		// Once all lines have left the top, restart them from the bottom of the box at sprite[3].
		if (drawStrY < -(_sdSM.length * SF_HEIGHT)) {
			drawStrY = sprite[3];
		}
		drawStrTime++;
	}

	/**
	 * Clear all shared UI scratch state so the next screen starts from zero and releases its
	 * strings.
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

	public static void drawHeroState() {

		gamemenuui.getFrameSprite(sprite, 48);
		_str = String.valueOf(CPlayer.s_hero.m_strength);
		// Center the digits in the sprite box, e.g. width 40 with "123" at 6 px per digit gives
		// (40 - 18) >> 1 = 11.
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
		// The bar is 58 px wide and black covers the missing part from the right. For example, max
		// 200 and hp 150 gives 14 px. CurMaxHp must be nonzero here.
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
		// Each entry in jinengkuaijie_Loc[2] is four ints: x, y, w, h. The subtraction binds
		// before the shift, so w 21 gives (31 - 21) >> 1 = 5.
		_length = (31 - jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 2] >> 1);
		// Clip to one cell and shift the sheet by that cell's x and y, so only that icon shows.
		s_g.setClip(_dx + sprite[0] + sprite[2] + _length, _dy + sprite[1] - 6,
				jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 2],
				jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 3]);
		s_g.drawImage(img_shengwangkuaijie, _dx + sprite[0] + sprite[2]
				+ _length
				- jinengkuaijie_Loc[2][(shengwangImageIndex << 2)], _dy
				+ sprite[1] - 6
				- jinengkuaijie_Loc[2][(shengwangImageIndex << 2) + 1],
				Graphics.TOP | Graphics.LEFT);

		s_g.setClip(0, 0, 240, 320);
		gamemenuui.getFrameSprite(sprite, 59 + setCursorIndex);
		gamemenuzhizhen.setFrame(1, false);
		gamemenuzhizhen
				.draw(_dx + sprite[0] - 5, _dy + sprite[1]);

		// Bit 0 of focus, set by key 4352 on the previous frame, opens dialog type 23 in state 8.
		if ((focus & (1 << 0)) != 0) {
			focus &= ~(1 << 0);
			dialog_hit_index = 0;
			dialog_hit_type = 23;
			setGameState(8);
		}
		drawRectHit();
		// The cursor wraps over the three attributes, 0 to 2.
		if (haveKeyPressed(4)) {
			setCursorIndex--;
			if (setCursorIndex < 0) {
				setCursorIndex = 2;
			}
		} else if (haveKeyPressed(8)) {
			setCursorIndex++;
			if (setCursorIndex > 2) {
				setCursorIndex = 0;
			}
		} else if (haveKeyPressed(1)) {

			// An attribute can only go down while it is above the value saved on entry, so only
			// points spent on this screen can be taken back.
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
		} else if (haveKeyPressed(2)) {
			if (CPlayer.s_hero.m_attributePoints > 0) {
				if (setCursorIndex == 0) {
					ztLiliang(1);
				} else if (setCursorIndex == 1) {
					ztMinjie(1);
				} else if (setCursorIndex == 2) {
					zttizhi(1);
				}
			}
		} else if (haveKeyPressed(8192)) {
			// Load is called before the stats are recomputed and the screen leaves for state 11.
			ztload();
			upDataHeroAttData();
			upDataHeroDefData();
			upDataHeroCriData();
			setGameState(11);

		} else if (haveKeyPressed(4352)) {
			// Ask for confirmation only when points were actually spent.
			if (CPlayer.s_hero.m_attributePoints != ztOldmshuxingdian) {
				focus |= (1 << 0);
			}
		}
	}

	public static boolean ui_isHeroEquipment = false;

	public static int boxGuanXiangType = 0;

	/**
	 * Preview the stats as if the selected box item replaced the item equipped in the slot of its
	 * type. The slot's current bonuses are taken off and the new item's are added. Empty boxes
	 * (-1) and types above 5 leave the current values unchanged.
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
				// Extra attack and crit from the box entry count only when its marker is not -1.
				if (armGuanZhu_ok[setZongCursorIndex] != -1) {
					updataAtt += armGuanZhu_att[setZongCursorIndex];
				}
				if (armXiangQian_ok[setZongCursorIndex] != -1) {
					updataCri += armXiangQian_bao[setZongCursorIndex];
				}
			}
		}
	}



}
