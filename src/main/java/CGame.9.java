import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable,PlayerListener{
	public static Graphics s_g;
	public static CPlayer s_player;
	public static Image img_rect = null;
	public static Image img_wupinkuaijie = null;
	public static int[][] jinengkuaijie_Loc = null;
	public static CAnimation gamemenuzhizhen = null;
	public static CAnimation select_ani = null;
	/**
	 * The MIDP constants here are the system face, plain style and small size. SF_HEIGHT is used
	 * as the line step for text rows.
	 */
	public static final Font sf = Font.getFont(0, 0, 8);
	public static final int SF_HEIGHT = sf.getHeight();
	public static String[] mMission = new String[2];
	public static String[][] zMission = new String[6][2];
	public static int[] killId = new int[7];
	public static int[] killNpcNum = new int[7];
	public static int[] killNpcMax = new int[7];
	public static boolean[] startKillMission = new boolean[7];
	public static String[] killOverScript = new String[7];
	public static int InitAtt = 0; //保存英雄属性
	public static int InitDef = 0;
	public static int InitCri = 0;
	public static int InitMaxHp = 0;
	public static int InitMaxMp = 0;
	public static int[] equipAtt_ok = new int[6]; //保存装备属性
	public static int[] equipDef_ok = new int[6];
	public static int[] equipCri_ok = new int[6];
	public static int[] equipMaxHp_ok = new int[6];
	public static int[] equipMaxMp_ok = new int[6];
	
	static int dialog_hit_type = 0;
	static int dialog_hit_index = 0;
	static int dialog_hit_number = 1;
	public static int _dx;
	public static int _dy;
	public static int _width;
	public static int _height;
	
	public static int[] _xywh = new int[4];
	public static boolean isShuaPing = false;
	public static int[] sprite = new int[4];
	public static int _ImageIndex = 0;
	public static int _ImageIndexTemp = 0;
	static String[] _sdSM = null;
	public static int _fgtH = 0;
	public static int _gdtY = 0;
	public static int _jsq = 0;
	public static int _uiId = 0;
	public static int _uiMoney = 0;
	public static int _uiMaxNumber = 0;
	static boolean isSave = true;
	
	public static boolean ui_isHeroEquipment = false;
	
	/**
	 * This resets every hero stat, bag, equipment and mission slot. -1 marks an empty slot and 0
	 * an empty count. initArmGoods must have run first, or the bag arrays are still null.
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
		for(i = 0;i < 6;i++){
			if(i == 0){
				mMission[1] = mMission[0] = null;
			}
			zMission[i][1] = zMission[i][0] = null;
		}
		for(i = 0;i < 7;i++){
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
		s_g.setClip(0, 0, 240, 320);
		s_g.setColor(nineRectColor);
		s_g.fillRect(0, 0, 240, 320);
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
			s_g.setColor(0x000000);
			s_g.fillRect(230, 5, 4, _nrsH);
			s_g.setColor(0xffffff);
			s_g.fillRect(231, 5 + s_scrollY, 2, s_scrollHeight);
			if(haveKeyHold(8)) {
				s_txtTemp_y = s_txtTemp_y - YDSU;
				// The thumb offset is proportional to how far the text has scrolled. With
				// _nrsH=200, s_txtTemp_h=400, s_scrollHeight=100 and s_txtTemp_y=-100, this gives
				// 100*100/200=50. The divisor is positive because this block only runs when
				// s_txtTemp_h > _nrsH.
				s_scrollY = (_nrsH - s_scrollHeight)*(-s_txtTemp_y)/(s_txtTemp_h - _nrsH);
				// The clamp runs after the offset is computed, so s_scrollY is set again here to
				// keep the thumb at the end of its track.
				if(s_txtTemp_y <= -(s_txtTemp_h - _nrsH)) {
					s_txtTemp_y = -(s_txtTemp_h - _nrsH);
					s_scrollY = _nrsH - s_scrollHeight;
				}
			}else if(haveKeyHold(4)) {
				s_txtTemp_y = s_txtTemp_y + YDSU;
				s_scrollY = (_nrsH - s_scrollHeight)*(-s_txtTemp_y)/(s_txtTemp_h - _nrsH);
				if(s_txtTemp_y >= 0) {
					s_txtTemp_y = 0;
					s_scrollY = 0;
				}
			}
		}
		if(haveKeyPressed(8192)) {
			delNineRectData();
			setGameState(2);
		}
	}
	
	public static int s_txtTemp_y = 0;
	public static int s_txtTemp_h = 0;
	public static int s_scrollHeight = 0;
	public static int s_scrollY = 0;
	public static final int YDSU = 20;
	
	//////////////////////////////////////////////// 菜单
	public static int imgnW,imgnH;
	public static int wMax,hMax;
	public static int _nrsX,_nrsY,_nrsW,_nrsH;
	public static int nineRectColor = 0x16417a;
    public static int nineRectBianColor = 0x047cc2;
	/**
	 * img_rect is cut into a 3x3 grid of equal cells, and only the four corner cells are drawn.
	 * Each corner is clipped to one cell, and the whole image is shifted so that the matching cell
	 * lands inside the clip. For the bottom-left corner, the image is drawn at
	 * yn+hn-imgnH-2*imgnH, which puts its bottom row (starting at 2*imgnH) at the bottom edge. The
	 * edges and centre are plain fills: a 2px border colour with the fill colour inside.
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
		gn.setClip(0, 0, 240, 320);
	}

	public static String[] _nrsStr = null;
	
	/**
	 * This must run before the text panel is reused, or the previous scroll offset and strings
	 * carry over.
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
		
	static int ARMGOODS_MAX = 24;    //武器最大背包长度
	final static int ARMGOOS_ODDMAX = 99;	//道具多余武器的堆砌数量
	static int armGoodsNumber = 0;   //武器背包数量
	static int[] armBox = null;      //武器背包数据
	static int[] armBoxNum = null;   //武器背包数据数量
	
	static int BAR_EQUIPMENT = 6;		//武器装备栏长度
	static int[] armBox_ok = null;
	static int[] armGuanZhu_ok = null;	//武器观珠数据
	static int[] armGuanZhu_att = null;	//存储观珠攻击或摔到属性（用于绘制属性）
	static int[] armXiangQian_ok = null;	//武器镶嵌数据
	static int[] armXiangQian_bao = null;	//存储镶嵌暴击属性（用于绘制属性）
	public static void initArmGoods() {
		armBox = new int[ARMGOODS_MAX];
		armBoxNum = new int[ARMGOODS_MAX];
		armGuanZhu_ok = new int[ARMGOODS_MAX];
		armGuanZhu_att = new int[ARMGOODS_MAX];
		armXiangQian_ok = new int[ARMGOODS_MAX];
		armXiangQian_bao = new int[ARMGOODS_MAX];
		armBox_ok = new int[BAR_EQUIPMENT];
		// Count and attribute arrays keep Java's default of 0. Only the slot ids need -1 to mark
		// them empty.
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
		// Ids 0 and 1 differ only in shopType. Any other id returns the hero to the map.
		if(id == 0) {
			shopType = 0;
			setGameState(33);
			shop = new CAnimation(loadAnimationData("/ani/ui_shangdian.bin"));
		}else if(id == 1) {
			shopType = 1;
			setGameState(33);
			shop = new CAnimation(loadAnimationData("/ani/ui_shangdian.bin"));
		}else {
			setHeroMapNormal();
			setGameState(38);
		}
	}
	public static CAnimation shop = null;
	public static int shopType = 0;
	public static int shopGoodsType = 0; //商店 0 装备  1 道具
	public static int[] shopGoodsIndex = null;
	public static int shopGoodsNumber = 0;
	/**
	 * The hero data is saved every time a shop list is opened. A null list leaves the state
	 * unchanged.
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
		setGameState(8);
	}
	/**
	 * Type 0 keeps arm types up to 5, type 1 keeps types 6 and up, and any other type keeps
	 * everything. The order is preserved. If nothing matches, shopGoodsIndex and shopGoodsNumber
	 * keep their previous values.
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
		// The frame is centred on the 240x320 screen.
		_dx = (240 - _width) >> 1;
		_dy = (320 - _height) >> 1;
		shop.draw(_dx,_dy);
		
		// Counts and the scrollbar are rebuilt only when flagged. goodsSale sets the flag after a
		// sale so that the changed bag size is picked up.
		if(setForTermBool) {
			setForTermBool = false;
			if(type == 0) {
				setForNumber = shopGoodsNumber;
			}else if(type == 1) {
				setForNumber = armGoodsNumber;
			}
			// The scrollbar track is 40px, and every row after the first takes 4px from the thumb.
			// For 12 items, 2 rows give 40-4=36. For 13 items, the partial third row gives
			// 40-8=32.
			if(setForNumber%6 == 0 && setForNumber > 0) {
				_fgtH = 40 - ((setForNumber/6 - 1) << 2);
			}else {
				_fgtH = 40 - ((setForNumber/6) << 2);
			}
			setForTerm(setForNumber, setForTermDrawStartHang,6,12);
		}
		_jsq = 0;
        for(setForTermI=setForTermMinI;setForTermI<setForTermMaxI;setForTermI++){
        	shop.getFrameSprite(sprite, 16 + _jsq);
        	if(type == 0) {
    			_ImageIndexTemp = CArm.getArmImageId(shopGoodsIndex[setForTermI]);
        	}else if(type == 1) {
        		_ImageIndexTemp = CArm.getArmImageId(armBox[setForTermI]);
        	}
    		// jinengkuaijie_Loc[0] holds 4 ints per image (x, y, w, h), so the image id is shifted
    		// left by 2. The clip selects one cell, and the sheet is offset by that cell's x and
    		// y.
    		s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2,jinengkuaijie_Loc[0][(_ImageIndexTemp<<2) + 2],jinengkuaijie_Loc[0][(_ImageIndexTemp<<2) + 3]);
    		s_g.drawImage(img_wupinkuaijie, _dx + sprite[0] + 2 - jinengkuaijie_Loc[0][_ImageIndexTemp<<2], _dy + sprite[1] + 2 - (jinengkuaijie_Loc[0][(_ImageIndexTemp<<2) + 1]), Graphics.LEFT | Graphics.TOP);
    		if(type == 1) {
    			drawMenuNumber(String.valueOf(armBoxNum[setForTermI]), _dx + sprite[0]+1, _dy + sprite[1]+1,1,4);
    		}
    		_jsq ++;
        }
        s_g.setClip(0, 0, 240, 320);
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
		if(haveKeyPressed(4)) {
			if(setForTermDrawStartHang != 0) {
				setForTermDrawStartHang--;
				_gdtY = _gdtY - 4;
			}
			else if(setCursorIndexH > 0) {
				setCursorIndexH--;
				_gdtY = _gdtY - 4;
			}
		}else if(haveKeyPressed(8)) {
			// Moving down into a shorter last row goes to column 0, and only if that row has at
			// least one item.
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
			// The cursor has only two visible rows. Going past the second row scrolls the start
			// row instead.
			if(setCursorIndexH > 1) {
				setCursorIndexH = 1;
				setForTermDrawStartHang++;
			}
		}else if(haveKeyPressed(1)) {
			setCursorIndexL--;
			if(setCursorIndexL < 0) {
				setCursorIndexL = 0;
			}
		}else if(haveKeyPressed(2)) {
			if(setCursorIndexL + 1 > 5) {
				setCursorIndexL = 5;
				
			}else {
				setCursorIndexL++;
				// A right move past the last item is undone.
				if(setCursorIndexL + setCursorIndexH*6 + setForTermDrawStartHang*6 >= setForNumber) {
					setCursorIndexL--;
				}
			}
		}else if(haveKeyPressed(8192)){
			// The shop animation is released before leaving. isShuaPing makes the next shop paint
			// redraw the background first.
			shop.freeImage();
			shop = null;
    		System.gc();
    		delUiData();
    		isShuaPing = true;
    		buySaleType = -1;
    		dialog_hit_type = 21;
    		setGameState(8);
		}else if(haveKeyPressed(4352)){
			if(type == 0) {
				gameGoodsBuyData(setZongCursorIndex);
			}else if(type == 1){
				gameGoodsSaleData(setZongCursorIndex);
			}
		}
		// 15 covers keys 1, 2, 4 and 8, so the visible range and cursor index are recomputed after
		// any cursor move.
		if(haveKeyPressed(15)){
			setForTerm(setForNumber, setForTermDrawStartHang,6,12);
		}
	}
	
	public static int buySaleType = -1;
	public static final int GOODS_SALE = 0;
	public static final int GOODS_SALE2 = 1;
	public static final int GOODS_BUY = 2;
	public static final int GOODS_BUY2 = 3;
	
	public static int gameBuyGoodsID = 0;
	public static int gameBuyGoodsIndex = 0;
	public static int gameBuyGoodsNumber = 0;
	public static int gameBuyGoodsMoney = 0;
	public static int gameBuyGoodsImageID = 0;
	
	public static final String SALEOK = "出售成功";
	
	public static void addHeroMoney(int money) {
		CPlayer.s_hero.m_money += money;
	}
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
			// Equipment sells for a third of its value plus the value of any attached
			// armGuanZhu_ok and armXiangQian_ok items. For example, (90+30+30)/3=50. Integer
			// division truncates.
			_uiMoney = _uiMoney/3;
			buySaleType = GOODS_SALE;
			dialog_hit_number = 1;
			dialog_hit_type = 26;
		}else {
			// Stackable goods use a third of the unit price. goodsSale multiplies that by the
			// chosen count.
			_uiMoney = _uiMoney/3;
			buySaleType = GOODS_SALE2;
			dialog_hit_number = 1;
			dialog_hit_type = 25;
		}
		setGameState(8);
	}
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
			// Goods already held are capped by getGoodsMaiMax. A new kind of goods needs a free
			// grid slot and is capped at ARMGOOS_ODDMAX.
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
		// The money check runs last, after buySaleType and the dialog type have already been set.
		if(!CArm.getArmIsMoney(_uiMoney)) {
			setRectHit("金钱不足 无法购买",1);
			return;
		}
		dialog_hit_index = 0;
		setGameState(8);
	}
	public static void goodsSale(int index) {
		// Index 0 is the confirm choice. Any other choice returns to the shop without changing
		// anything.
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
		setGameState(33);
	}
	   
	//////////////////////////////////////////////////////////////////// 商店
	public static int setForTermI = 0;
	public static int setForTermJ = 0;
	public static int setForTermMaxI = 0;
	public static int setForTermMinI = 0;
	public static int setCursorIndex = 0;
	public static int setZongCursorIndex = 0;
	public static int setCursorIndexH = 0;
	public static int setCursorIndexL = 0;
	public static int setForTermDrawStartHang = 0;
	public static boolean setForTermBool = true;
	public static int setForNumber = 0; //项总共数量
	public static String[] setForGoodsShow = null;
	/**
	 * This computes the visible index range [setForTermMinI, setForTermMaxI) and the cursor's
	 * absolute index. With goodsNumber=20, drawIndex=1, drawHangIndex=6 and max=12, the range is
	 * 6..18. With goodsNumber=15, it is 6..15.
	 */
	public static void setForTerm(int goodsNumber,int drawIndex,int drawHangIndex,int maxGoodsNumber) {
		if(ui_isHeroEquipment) {
			// The equipment bar is laid out column-major with 3 rows and never scrolls, so no
			// start-row offset is added.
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
	
	//CG动画*******************************************************************************************************
	public static CAnimation cg = null;
	
	public static final int GS_CG = 50;
}
