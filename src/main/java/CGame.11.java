import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable, PlayerListener {
	public static Graphics s_g;
	public static CPlayer s_player;
	
	public static Image img_wupinkuaijie = null;//物品快结图片对象
	/**
	 * This is a flat table with four entries per image id: x, y, width and height.
	 */
	public static int jinengkuaijie_Loc[][] = null;//物品快结坐标和width 、 height
	public static CAnimation gamemenuui = null;
	public static CAnimation gamemenuzhizhen = null;
	public static int paintGameMenuIndex = 0;
	
	//计算新的英雄属性时使用的临时变量
	public static int CurAtt = 0;
	public static int CurDef = 0;
	public static int CurCri = 0;
	public static int CurMaxHp = 0;//最大气血值
	public static int CurMaxMp = 0; //最大法术值
	
	public static int updataAtt = 0; 
	public static int updataDef = 0;
	public static int updataCri = 0;
	public static int updataMaxHp = 0; 
	public static int updataMaxMp = 0; 
	
	static int dialog_hit_type = 0;
	static int dialog_hit_index = 0;
	public static int _dx, _dy;
	public static int[] sprite = new int[4];
	public static String _str = null;
	public static int _length = 0;
	public static int _ImageIndexTemp = 0; 
	static String[] _sdSM = null;
	public static int _fgtH = 0;
	public static int _gdtY = 0;
	public static int drawStrY = 0;
	public static int drawStrTime = 0;
	public static int _jsq = 0;
	public static int _uiId = 0;
	public static int focus = 0;
	
	static int ARMGOODS_MAX = 24;
	static int armGoodsNumber = 0;
	static int[] armBox = null;
	static int[] armBoxNum = null;
	static int[] armBox_ok = null;
	static int[] armGuanZhu_ok = null;
	static int[] armGuanZhu_att = null;
	static int[] armXiangQian_ok = null;
	static int[] armXiangQian_bao = null;
	
	public static int setForTermI = 0;
	public static int setForTermMaxI = 0;
	public static int setForTermMinI = 0;
	public static int setCursorIndex = 0;
	public static int setZongCursorIndex = 0;
	public static int setCursorIndexH = 0;
	public static int setCursorIndexL = 0;
	public static int setForTermDrawStartHang = 0;
	public static boolean setForTermBool = true;
	public static int setForNumber = 0;
	
	public static boolean ui_isHeroEquipment = false;
	
	/**
	 * This draws one frame of the bag screen (9), inlay (28), infusion (29) or item description
	 * (31), then handles that screen's keys in the same call.
	 */
	public static void drawHeroBag() {
		if(paintGameMenuIndex == 9){
			// This is a one-shot setup flag. Setting it back to true (at 227 and 258) makes the
			// next frame on this screen redo the thumb size, range and stat preview.
			if(setForTermBool){ //仅初始化一次
				setForTermBool = false;
				// The thumb starts at 40 px, the track height, and loses 4 px for each row after
				// the first. An exact multiple of 6 adds no partial row: 12 items give 40 - 4 =
				// 36, 13 items give 40 - 8 = 32, and 0 items give 40.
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
			
			// Each stat compares the preview value with the current one. A rise gets "+", a fall
			// gets "-", and each case passes a different last argument to drawMenuNumber.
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
				if(armBox_ok[setForTermI] != -1){
					gamemenuui.getFrameSprite(sprite,26 + setForTermI);
					_ImageIndexTemp = CArm.getArmImageId(armBox_ok[setForTermI]);
					// jinengkuaijie_Loc[0] holds four ints per image id: x, y, width, height in
					// the sheet. Clipping to width×height at the slot and drawing the whole sheet
					// shifted by (-x, -y) shows only that tile. For example, image id 3 reads
					// entries 12 to 15.
					s_g.setClip(_dx + sprite[0] + 2,_dy + sprite[1] + 2,CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 2]  , CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 3]);
					s_g.drawImage(CGame.img_wupinkuaijie,_dx + sprite[0] +2 - CGame.jinengkuaijie_Loc[0][_ImageIndexTemp << 2] ,_dy + sprite[1] +2 - CGame.jinengkuaijie_Loc[0][(_ImageIndexTemp << 2) + 1], Graphics.TOP | Graphics.LEFT);
				}
			}
			
			_jsq = 0;
			// Drawing stops at the first -1, so bag entries must be packed with empty cells only
			// at the end. _jsq counts the drawn cells and picks frames 33 onward.
			for(setForTermI = setForTermMinI; setForTermI < setForTermMaxI;setForTermI++){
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
			// The track is 5×40 px. The thumb is 3 px wide, inset 1 px, and sits at _gdtY.
			s_g.fillRect(_dx + sprite[0] + sprite[2] + 3, _dy + sprite[1] ,  5 , 40);
			s_g.setColor(0xffffff);//滚动条
			s_g.fillRect(_dx + sprite[0] + sprite[2] + 4,_dy + sprite[1] + _gdtY ,  3, _fgtH);
			
			//绘制指针
			if(ui_isHeroEquipment){ //角色装备栏
				// Equipment cells use frames from 26 and bag cells from 33. setCursorIndex counts
				// within the visible cells.
				gamemenuui.getFrameSprite(sprite,26 + setCursorIndex);
			}else{
				gamemenuui.getFrameSprite(sprite,33 + setCursorIndex);
			}
			gamemenuzhizhen.setFrame(3, false);
       		gamemenuzhizhen.draw(_dx + sprite[0] - 2 , _dy + sprite[1] - 2);
        
       		//确认键按下后按物品类型弹出操作菜单
       		if((focus & 1) != 0){
       			if(ui_isHeroEquipment){  //角色装备栏
       				if(armBox_ok[setZongCursorIndex] != -1){
       					// Screens 28, 29 and 31 index armBox_ok, armBox, armXiangQian_ok and
       					// armGuanZhu_ok with this saved slot.
       					_uiId = setZongCursorIndex; //储存当前指针指向的装备位置
       					dialog_hit_type = 10;
           				setCursorIndex = 0;
           				setForTermBool = true;
           				dialog_hit_index = 0;
           				setGameState(8);
       				}	
       			}else{
       				if(armBox[setZongCursorIndex] != -1){
       					int tempType = CArm.getArmType(armBox[setZongCursorIndex]);
       					_uiId = setZongCursorIndex; //储存当前指针指向的物品位置
       					// Types not listed here leave dialog_hit_type at its previous value.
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
       					setGameState(8);
       				}
       			}
       			focus &= ~1;
       		}
		}else if(paintGameMenuIndex == 28){
			//英雄镶嵌
			//绘制已有的宝石
			for(setForTermI = 0;setForTermI < CArm.armXiangQian.length;setForTermI++){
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
       			gamemenuui.getFrameSprite(sprite,30);
       			s_g.setClip(_dx + sprite[0],_dy + sprite[1],sprite[2],sprite[3]);
       			// The wrapped description is cached in _sdSM and only rebuilt after it is set back
       			// to null, as the 12547 key check below does when the selection changes.
       			if(_sdSM == null){
    				_sdSM = CGame.getStrings(CArm.getArmStr(CArm.armXiangQian[setCursorIndex]),sprite[2] - 30);
            	}
       			CGame.drawGunDongShuoMingY(_sdSM);
       		}
			// This restores the full clip after the description box narrowed it.
			s_g.setClip(0,0,240,320);
			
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
			s_g.setClip(0,0,240,320);
		}else if(paintGameMenuIndex == 31){
			//物品说明界面
			gamemenuui.getFrameSprite(sprite,9);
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
			if(haveKeyPressed(4)) { 
				if(ui_isHeroEquipment){ //代表用户在弹出装备列表
					// While the bag is scrolled, Up first scrolls it back. Then the cursor climbs
					// a row, and from row 0 it enters the equipment panel on its bottom row 2.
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
				
			}	else if(haveKeyPressed(8)) { //游标下移一格
				if(ui_isHeroEquipment){ //代表用户在浏览英雄装备表
					// Moving down past equipment row 2 returns to the top row of the bag.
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

					// Only rows 0 and 1 are visible. Moving past row 1 keeps the cursor there and
					// scrolls the window one row down. _gdtY has already advanced 4 px, the same
					// step the thumb shrinks per hidden row.
					if(setCursorIndexH > 1){
						setCursorIndexH = 1;
						setForTermDrawStartHang++;
					}
				}
			} else if(haveKeyPressed(1)){ 
				// The equipment panel has 2 columns and wraps. Bag columns clamp at 0 instead.
				if(ui_isHeroEquipment){
					if(--setCursorIndexL < 0){
						setCursorIndexL = 1;
					}
						
				}else{
					if(--setCursorIndexL < 0){
						setCursorIndexL = 0;
					}
				}
			}  else if(haveKeyPressed(2)) { 
				if(ui_isHeroEquipment){
					if(++setCursorIndexL > 1){
						setCursorIndexL = 0;
					}
				}else{
					if(setCursorIndexL + 1 > 5){
						setCursorIndexL = 5;
					}else{
						// The column is advanced first and undone if it lands past the last item,
						// so the cursor never rests on an empty bag cell.
						if(++setCursorIndexL + (setCursorIndexH * 6 + setForTermDrawStartHang*6) >= setForNumber){ //已经达到最大值时
							setCursorIndexL--;
						}
					}
				}
				
			}  else if(haveKeyPressed(8192)) {
				ui_isHeroEquipment = false;
				setGameState(11);//返回上级菜单
			}else if(haveKeyPressed(4352)){
				focus |= 1;
			}
			// After a press matching haveKeyPressed(15), the visible range and the stat preview
			// are recomputed so they follow the cursor.
			if(CGame.haveKeyPressed(15)){
				setForTerm(setForNumber,setForTermDrawStartHang,6,12); //对setForTerm参数赋值
				updataHeroProperty();
			}
			
		} else if(paintGameMenuIndex == 28){ //英雄镶嵌
			if(haveKeyPressed(1)){ 
				// Inlay and infusion both have 8 slots, 0 to 7, and the cursor wraps at both ends.
				if(--setCursorIndex < 0){
					setCursorIndex = 7;
				}
			}else if(haveKeyPressed(2)){ 
				if(++setCursorIndex > 7){
					setCursorIndex = 0;
				}
			}else if(haveKeyPressed(8192)) {
				setCursorIndex = 0;
				paintGameMenuIndex = 9;
			}else if(haveKeyPressed(4352)){ 
				// The gem and its BAO value go into the equipment slot saved in _uiId, and one gem
				// is removed from the goods. An empty slot does nothing.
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
			if(haveKeyPressed(12547)){
				_sdSM = null;
     			drawStrY = 0;
     			drawStrTime = 0;
			} 
		}else if(paintGameMenuIndex == 29){ //英雄灌注
			if(haveKeyPressed(1)){ 
				if(--setCursorIndex < 0){
					setCursorIndex = 7;
				}
			}else if(haveKeyPressed(2)){
				if(++setCursorIndex > 7){
					setCursorIndex = 0;
				}
			}else if(haveKeyPressed(8192)) {
				setCursorIndex = 0;
				paintGameMenuIndex = 9;
			}else if(haveKeyPressed(4352)){ 
				// This is the same as the inlay step, but it stores the item and its ATT value per
				// equipment slot.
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
			if(haveKeyPressed(12547)){
				_sdSM = null;
     			drawStrY = 0;
     			drawStrTime = 0;
			} 
		}else if(paintGameMenuIndex == 31){
			//物品说明界面
			if(haveKeyPressed(8192)) {
				_sdSM = null;
     			drawStrY = 0;
     			drawStrTime = 0;
				paintGameMenuIndex = 9;
				// The wrapped lines have just been dropped before returning to the bag screen.
				System.gc();
			}
		}
	}


}
