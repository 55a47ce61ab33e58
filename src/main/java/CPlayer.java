/*
 * Holds the static state of the running level: it loads scene data in stages, runs actor AI, draws
 * the world, and draws the HUD, dialog boxes and pickup icons. The load steps run in a fixed
 * order, step by step across ticks: animation names first, then scene actors (loadScene indexes
 * the animation tables), scripts and the tile map. Loading the tile map also sets the camera
 * limits. Every drawing routine reads the shared camera position s_camX/s_camY, which updateCamera
 * moves and clamps. Layer 0 of the map is painted into a wrapping off-screen buffer, and front
 * actors are drawn in order of their Y position. A dialog begins with setDialog and then advances
 * through displayDialog, which is called once per frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every field is static; the loading methods are instance methods, but they still write only these
 * static fields, so an instance exists just to call them.
 */
public class CPlayer {
	/**
	 * Draws every actor that is visible and inside the camera, in s_actors load order rather than
	 * sorted by Y, after resetting its effect animation to frame 0. The actors are drawn without
	 * their AI advancing.
	 */
	public static void updateNormalEffectStopRefresh()
	{
		int i=0;
		int len=s_actors.length;
		for(i=0;i<len;i++){
			if(s_actors[i].isInCamera()&&s_actors[i].isVisible()){
				if(s_actors[i].m_effect!=null)
				   s_actors[i].m_effect.setFrame(0, false);
				s_actors[i].draw(s_camX, s_camY);
			}
		}
	}
	public static void updateNormalAI()
    {
		// Both flags are cleared on each call; displayNormalUI reads them later to restart its
		// 2000 ms and 800 ms timers.
		isRoleHaveAttack=false;
		isRoleHaveHurt=false;
		int i=0;
    	int len=s_actors.length;
    	// Uses actorSize and displaylistInCamera_Sort as filled by the last displayNormal, so only
    	// actors shown on the previous frame get AI here. Actors under a scripted move are skipped
    	// here because the loop below updates them.
    	for(i=0;i<actorSize;i++){
    		if(!(displaylist_sort[displaylistInCamera_Sort[i]].isActorMoveX||displaylist_sort[displaylistInCamera_Sort[i]].isActorMoveY))
    		displaylist_sort[displaylistInCamera_Sort[i]].updateAI();
   		}
    	// The revival count restarts on each call, so at most CActor.DEAD_TO_LIVE_MAX actors come
    	// back per call.
    	_dead_to_liveCount=0;
		// Covers all actors, on screen or not, so an actor under a scripted move keeps updating
		// even outside the camera.
		for(i=0;i<len;i++){	
	       if(s_actors[i].isActorMoveX||s_actors[i].isActorMoveY)
	       s_actors[i].updateAI();
	       _currentTime = CGame.currentTime;
	       // An actor is revived only while the game runs, and only if it is dead, marked
	       // m_isFresh and has m_orderId from 48 to 66 inclusive. A revival counts only when
	       // reFreshActor returns true.
	       if(CGame.s_gameState==CGame.GS_RUNNING&&_dead_to_liveCount<CActor.DEAD_TO_LIVE_MAX&&s_actors[i].isDead&&s_actors[i].m_isFresh&&s_actors[i].m_orderId>=48&&s_actors[i].m_orderId<=66){
	    	   if(s_actors[i].reFreshActor(_currentTime)){
	    		   _dead_to_liveCount++;
	    	   }
	       }
		}
		// Particles move after all actors have had their AI pass.
		parGoup.move();
    }
	public static final String PICTURE_BIN="/bg.bin";
	/**
	 * Captured once when the class loads, then reassigned from CGame.s_g at the start of
	 * displayNormalUI.
	 */
	static Graphics g=CGame.s_g;
	static int hpLen;
	static int hpH;
	static int clipX;
	static int clipW;
	static int tmpLen;
	static final int FIGHT_WORD_POSX=160;
	static final int FIGHT_WORD_POSY=80;
	public static String _str;
	public static final int spriteImageMax=200;
	/**
	 * Image cache: spriteImageName[k] names the file held in spriteImages[k], and the index k is
	 * the handle callers keep.
	 */
	public static String[] spriteImageName=new String[spriteImageMax];
	public static Image[] spriteImages=new Image[spriteImageMax];
	public static final int ANIM_HEAD_MAX=50;
	/**
	 * Animation-head cache, using the same slot scheme as the image cache.
	 */
	public static String[] animHeadName=new String[ANIM_HEAD_MAX];
	public static CAnimation[] s_animHeads=new CAnimation[ANIM_HEAD_MAX];
	public static final int ANIM_DATA_MAX=100;
	/**
	 * Animation-data cache with 50 slots for names and 50 for data.
	 */
	public static String[] animDataName=new String[50];
	public static CAnimationData[] s_animDatas=new CAnimationData[50];
	/**
	 * type 0 image, 1 animation, 2 animation data;
	 * returns the cache slot of the file, or -1 when the cache is full
	 */
	public static int loadCacheObject(Object[] obj,String[] name,String fileName,int type){
		// One scan does two jobs: it returns at once on an exact name match, and it remembers the
		// first slot whose name and object are both null. Example: slot 0 holds "a" and slot 1 is
		// empty; loading "b" fills slot 1 and returns 1, and loading "a" again returns 0 without
		// reloading. If the loaded object is null, the name is still stored, so later scans see
		// that slot as neither free nor a match. The name array must be at least as long as obj.
		int foundData=-1;
		int foundNull=-1;
		int len=obj.length;
		int i=0;
		for(i=0;i<len;i++){
			if(foundNull==-1&&name[i]==null&&obj[i]==null)
				foundNull=i;
			// compareTo returning 0 means the two names are exactly equal.
			if(name[i]!=null&&obj[i]!=null&&fileName.compareTo(name[i])==0){
				foundData=i;
				return foundData;
			}
		}
		if(foundData==-1&&foundNull!=-1){
			name[foundNull]=fileName;
			// For a type other than 0 to 2, the name is stored but the object stays null.
			if(type==0)
				obj[foundNull]=CGame.loadImage(fileName);
			else if(type==1)
				obj[foundNull]=new CAnimation(CGame.loadAnimationData(fileName));
			else if(type==2)
				obj[foundNull]=CGame.loadAnimationData(fileName);
			return foundNull;
		}
		return -1;
	}
	public static void freeCacheObject(Object[] obj,String[] name,int objId,int type){
		// Type 0 releases nothing here; the caller drops the image by nulling the slot. Types 1
		// and 2 call freeImage on the cached object first.
		if(obj[objId]!=null){
			if(type==1)
				((CAnimation)obj[objId]).freeImage();
			else if(type==2)
				((CAnimationData)obj[objId]).freeImage();
		}
	}
	public static int loadCacheImage(String fileName){
		return loadCacheObject(spriteImages,spriteImageName,fileName,0);
	}
	public static void freeCacheImage(int imageId){
		freeCacheObject(spriteImages,spriteImageName,imageId,0);
		// Clearing both the object and the name is what makes the slot count as free in
		// loadCacheObject.
		spriteImages[imageId]=null;
		spriteImageName[imageId]=null;
	}
	public static int loadCacheAnimHead(String fileName){
		return loadCacheObject(s_animHeads,animHeadName,fileName,1);
	}
	public static void freeCacheAnimHead(int animId){
		freeCacheObject(s_animHeads,animHeadName,animId,1);
		s_animHeads[animId]=null;
		animHeadName[animId]=null;
	}
	public static int loadCacheAnimData(String fileName){
		return loadCacheObject(s_animDatas,animDataName,fileName,2);
	}
	public static void freeCacheAnimData(int animId){
		freeCacheObject(s_animDatas,animDataName,animId,2);
		s_animDatas[animId]=null;
		animDataName[animId]=null;
	}
	public static void displayNormalUI(){
		// Refreshes the shared g. drawfightNumber, called below, draws through this g.
		g=CGame.s_g;
		int i=0;
		screenWidth = 240;
		screenHeight = 320;
		// While attacks keep coming, the start time moves forward each frame, so the combo resets
		// only 2000 ms after the last attacking frame. Example: last attack at 10000; at 12001 the
		// gap is 2001, so attackCount drops to 0 and the target is cleared, which also hides the
		// enemy panel below.
		if(isRoleHaveAttack){
			CHero.attackStartTime=CGame.currentTime;
		}
		long t_e=CGame.currentTime-CHero.attackStartTime;
		if(t_e>2000){
			CHero.attackCount=0;
			CPlayer.s_hero.curAttackActor=null;
			isRoleHaveAttack=false;
		}
		// Same pattern with an 800 ms window for the hurt counter.
		if(isRoleHaveHurt)
			CHero.hurtStartTime=CGame.currentTime;
		t_e=CGame.currentTime-CHero.hurtStartTime;
		if(t_e>800){
			isRoleHaveHurt=false;
			CHero.hurtCount=0;
		}
		
		if(CHero.attackCount>=1){
			dx=FIGHT_WORD_POSX;
			dy=FIGHT_WORD_POSY;
			_str=null;
			// ':' minus '0' is 10 in drawfightNumber, so the colon uses glyph 10, the same id used
			// here to read its width at entry (10<<2)+2.
			_str=":";
			id=10;
			// Places the colon 60 px plus its own width in from the right edge. The count is drawn
			// from glyph set 2, 10 px right of the colon and 5 px lower.
			dx=screenWidth-CGame.num_fight[0][0][(id<<2)+2]-60;
			drawfightNumber(_str, dx, dy, 0);
			_str=String.valueOf(CHero.attackCount);
			drawfightNumber(_str, dx+CGame.num_fight[0][0][(id<<2)+2]+10, dy+5, 2);
		}
		if(CHero.hurtCount>0&&((CGame.s_tickGame>>1)&1)==1){
			CGame.label_ani.setFrame(0, true);
		}else{
			CGame.label_ani.setFrame(0, true);
		}
		// The frame rectangle in _xywh is left, top, right, bottom; widths below are taken as
		// [2]-[0].
		CGame.label_ani.getFrameCol(CGame._xywh);
		// Actor positions are fixed point with 8 fraction bits, so >>8 gives map pixels, and
		// subtracting the camera gives screen pixels.
		_posX=(s_hero.m_posX>>8)-s_camX;
		_posY=(s_hero.m_posY>>8)-s_camY;
		// The hero panel is hidden only while the visible hero stands inside the panel area (x
		// left of its right edge and y-35 above its bottom), so the panel never covers the hero.
		if(!s_hero.isVisible()||_posX>=CGame._xywh[2]||(_posY-35)>=CGame._xywh[3]){
		CGame.label_ani.getFrameCol(CGame._xywh);
		CGame.label_ani.draw(CGame._xywh[0], CGame._xywh[1]);
		CGame.s_g.setClip(0, 0, screenWidth, screenHeight);
		dx=CGame._xywh[0]+46;
		dy=CGame._xywh[1]+16;
		hpLen=47;
		hpH=3;
		// Bar width = value * bar length / maximum, multiplied first to keep precision. Example:
		// hp 30 of 60 on the 47 px bar gives 23 px. CurMaxHp must be nonzero.
		clipW=CPlayer.s_hero.m_hp*hpLen/CGame.CurMaxHp;
		g.setColor(0xFF0000<<4);
		g.fillRect(dx, dy, clipW, hpH);
		dx=CGame._xywh[0]+43;
		dy=CGame._xywh[1]+24;
		hpLen=44;
		hpH=3;
		// The MP bar is 44 px long; CurMaxMp must be nonzero.
		clipW=CPlayer.s_hero.m_mp*hpLen/CGame.CurMaxMp;
		g.setColor(0xFF);
		g.fillRect(dx, dy, clipW, hpH);
		dx=CGame._xywh[0]+37;
		dy=CGame._xywh[1]+33;
		hpLen=42;
		hpH=3;
		// The DP bar is 42 px long; m_maxDp must be nonzero.
		clipW=CPlayer.s_hero.m_dp*hpLen/CPlayer.s_hero.m_maxDp;
		if(CPlayer.s_hero.m_dp>=CPlayer.s_hero.m_maxDp){
			if((CGame.s_tickGame&1)==0){//a full energy bar flashes
				g.setColor(0x0CFFDE);
			}else{
				g.setColor(0xFFFF00);
			}
		}else{
			g.setColor(0xFFFF00);
		}
		g.fillRect(dx, dy, clipW, hpH);
		CGame.drawMenuNumber(String.valueOf(CPlayer.s_hero.m_level), CGame._xywh[0]+78,CGame._xywh[1]+2, -1 , 4);
		}
		// The target panel shows only while the hero has a current target with a head animation.
		// It is right-aligned at x = 240 minus the frame width, with a 37 px red HP bar and the
		// target's level.
		if(CPlayer.s_hero.curAttackActor!=null&&CPlayer.s_hero.curAttackActor.enemyHeadId>=0){
			s_animHeads[CPlayer.s_hero.curAttackActor.enemyHeadId].setFrame(0, false);
			s_animHeads[CPlayer.s_hero.curAttackActor.enemyHeadId].getFrameCol(CGame._xywh);	
			_dx=240-(CGame._xywh[2]-CGame._xywh[0]);
			_dy=CGame._xywh[1];
			s_animHeads[CPlayer.s_hero.curAttackActor.enemyHeadId].draw(_dx, _dy);
			dx=_dx+5;
		    dy=_dy+13;
		    hpLen=37;
		    hpH=3;
		    // m_maxHp of the target must be nonzero.
		    clipW=CPlayer.s_hero.curAttackActor.m_hp*hpLen/CPlayer.s_hero.curAttackActor.m_maxHp;
			g.setColor(0xFF0000);
			g.setClip(dx, dy, clipW, hpH);
			g.fillRect(dx, dy, clipW, hpH);
			CGame.drawMenuNumber(String.valueOf(CPlayer.s_hero.curAttackActor.m_level), dx+20, dy+10, -1, 4);
		}
		// The bottom bar is drawn when no dialog is up, and also while the camera pans or the face
		// animation plays, since displayDialog draws nothing during those phases.
		if(!isDiaDraw||moveCamera||showBiaoQing){
		CGame.label_ani.setFrame(2, true);
		CGame.label_ani.getFrameCol(CGame._xywh);
		CGame._width=CGame._xywh[2]-CGame._xywh[0];
		CGame._height=CGame._xywh[3]-CGame._xywh[1];
		// Centres the frame horizontally and aligns it to the bottom of the screen. Example: a 200
		// px wide frame gives _dx = 20.
		_dx=(240-CGame._width)>>1;
		_dy=320-CGame._height;
		// As with the top panel, the bar is hidden while the visible hero's point lies strictly
		// inside its horizontal span and below its top edge.
		if(!s_hero.isVisible()||_posX<=_dx||_posY<=_dy||_posX>=_dx+CGame._width){
			CGame.label_ani.draw(_dx, _dy);
			CGame.s_g.setClip(0, 0, screenWidth, screenHeight);
		    dx=_dx+50;
			dy=_dy+24;
			hpLen=132;
			hpH=3;
			// The EXP bar is skipped when m_nextExp is 0, which avoids a division by zero.
			if(CPlayer.s_hero.m_nextExp>0){
			   clipW=CPlayer.s_hero.m_exp*hpLen/CPlayer.s_hero.m_nextExp;
			   g.setColor(65280);
			   g.fillRect(dx, dy, clipW, hpH);
			}
		    i=0;
		    // Slot icons are placed relative to CGame.sprite[0] and [1], as filled by
		    // getFrameSprite for part 1 of the frame.
		    CGame.label_ani.getFrameSprite(CGame.sprite, 1);
		    // Skill slots sit 20 px apart, and -1 marks an empty slot. Each icon is a cell of a
		    // sheet described by four ints at index id*4: x, y, w, h. The clip is set to w, h at
		    // the slot, and the sheet is drawn shifted by x, y so only that cell shows. Example:
		    // skill 3 uses entries 12 to 15.
		    for(i=0;i<CSkill.SCkillKuaiJieLan.length;i++){
		        if(CSkill.SCkillKuaiJieLan[i]!=-1){
		    	   CGame.s_g.setClip(_dx+CGame.sprite[0]+5+i*20,_dy+CGame.sprite[1]+5,CGame.jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i]<<2)+2], CGame.jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i]<<2)+3]);
		           CGame.s_g.drawImage(CGame.img_jinengkuaijie,_dx+CGame.sprite[0]+5+i*20-CGame.jinengkuaijie_Loc[1][CSkill.SCkillKuaiJieLan[i]<<2], _dy+CGame.sprite[1]+5-CGame.jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i]<<2)+1], Graphics.TOP | Graphics.LEFT); 
			       // Cooldown values 0 to 7 pick a mask frame drawn over the icon; 8 (the ready
			       // state set by runSkillMask) draws no mask.
			       if(CSkill.SCkillKuaiJieTime[i]>=0&&CSkill.SCkillKuaiJieTime[i]<=7)
			    	   CGame.s_g.drawImage(CGame.img_skill_mask,_dx+CGame.sprite[0]+5+i*20-CGame.num_skill_mask[0][CSkill.SCkillKuaiJieTime[i]<<2], _dy+CGame.sprite[1]+5-CGame.num_skill_mask[0][(CSkill.SCkillKuaiJieTime[i]<<2)+1], 0x14);//MASK  
		        }
		    }
		    // Item slots start 105 px to the right of the skill slots, use the item sheet cell
		    // from getArmImageId, and show the item count.
		    for(i=0;i<CArm.armKuaiJieLan.length;i++){
		        if(CArm.armKuaiJieLan[i]!=-1){
		    	   CGame.s_g.setClip(_dx+CGame.sprite[0]+105+i*20,_dy+CGame.sprite[1]+5,CGame.jinengkuaijie_Loc[0][(CArm.getArmImageId(CArm.armKuaiJieLan[i])<<2)+2], CGame.jinengkuaijie_Loc[0][(CArm.getArmImageId(CArm.armKuaiJieLan[i])<<2)+3]);
		           CGame.s_g.drawImage(CGame.img_wupinkuaijie,_dx+CGame.sprite[0]+105+i*20-CGame.jinengkuaijie_Loc[0][CArm.getArmImageId(CArm.armKuaiJieLan[i])<<2], _dy+CGame.sprite[1]+5-CGame.jinengkuaijie_Loc[0][(CArm.getArmImageId(CArm.armKuaiJieLan[i])<<2)+1], Graphics.TOP | Graphics.LEFT);
		           CGame.drawMenuNumber(CArm.armKuaiJieLanNumber[i]+"", _dx+CGame.sprite[0]+105+i*20, _dy+CGame.sprite[1]+6, 1 , 4 );
		        }  
		    }
		    
		// Frame 3 is drawn last, on top of the bar and slot icons.
		CGame.label_ani.setFrame(3, true);
		CGame.label_ani.getFrameCol(CGame._xywh);
		CGame._width=CGame._xywh[2]-CGame._xywh[0];
		CGame._height=CGame._xywh[3]-CGame._xywh[1];
		_dx=(240-CGame._width)>>1;
		_dy=320-CGame._height;
		CGame.label_ani.draw(_dx, _dy);
		}
		// Runs only when this bottom-bar block runs, so skill cooldowns pause while a dialog box
		// is shown.
		runSkillMask();
		}
	}
	/**
	 * Advances each assigned skill's cooldown, except while the hero is using a skill or
	 * CHero.m_showSkill is set. An interval of 0 puts the slot straight into the ready value 8.
	 * Otherwise the value goes up by one on each tick that is a multiple of the interval. Going
	 * past 7 sets it to 8 and resets the interval to 0. Example: from 0 with interval 5, it
	 * reaches 8 after eight multiples of 5.
	 */
	public static void runSkillMask(){
		int i=0;
	    for(i=0;i<CSkill.SCkillKuaiJieLan.length;i++){
	    	if(CSkill.SCkillKuaiJieLan[i]!=-1&&(!CPlayer.s_hero.isUseSkill)){
	    		if(!CHero.m_showSkill){
	    			if(CSkill.SCkillKuaiJieTimeInterval[i]==0){
	    				CSkill.SCkillKuaiJieTime[i]=8;
		    		}else{
		    			if(CGame.s_tickGame%CSkill.SCkillKuaiJieTimeInterval[i]==0){
		    				if((++CSkill.SCkillKuaiJieTime[i])>7) {
		    		    		CSkill.SCkillKuaiJieTime[i]=8;
		    		    		CSkill.SCkillKuaiJieTimeInterval[i]=0;
		    		    	}
		    			}
		    		}
	    		}
	    	}
      	}
	}
	static int _posX;
	static int _posY;
	public static final int FOLLOW_ARM_MAX=6;
	public static final int FOLLOW_MAX_TIME=3;
	public static final int FOLLOW_MAX_STOP_TIME=5;
	public static final int FOLLOW_SPEEDX_MAX=16;
	public static final int FOLLOW_SPEEDY_MAX=10;
	/**
	 * Parallel arrays for up to six flying pickup icons. followDraw[k] marks slot k as busy, and
	 * positions are in map pixels.
	 */
	public static int[] followId=new int[FOLLOW_ARM_MAX];
	public static int[] followVx=new int[FOLLOW_ARM_MAX];
	public static int[] followVy=new int[FOLLOW_ARM_MAX];
	public static int[] followType=new int[FOLLOW_ARM_MAX];
	public static int[] followMapX=new int[FOLLOW_ARM_MAX];
	public static int[] followMapY=new int[FOLLOW_ARM_MAX];
	public static boolean[] followDraw=new boolean[FOLLOW_ARM_MAX];
	public static int[] followTime=new int[FOLLOW_ARM_MAX];
	public static int[] followStopTime=new int[FOLLOW_ARM_MAX];
	/**
	 * Ring of the last six dropped item ids, with getDropIndex as the next write position.
	 */
	public static int[] getDrop=new int[FOLLOW_ARM_MAX];
	public static int getDropIndex=0;
	public static void GetDropArm(int id){
		// When the index reaches 6, it wraps to 0 and the oldest entry is overwritten. Example:
		// the seventh call writes slot 0 and leaves the index at 1.
		if(getDropIndex<6){
			getDrop[getDropIndex++]=id;
		}else{
			getDropIndex=0;
			getDrop[getDropIndex++]=id;
		}
	}
	public static void GetDrawArm(int id,String s,int dx,int dy,int dir){
		// A negative id, or all six slots busy, starts no icon. Otherwise the first free slot
		// starts in phase 0 at (dx, dy).
		if(id>=0){
			int i=0;
			for(i=0;i<6;i++){
				if(!followDraw[i]){
					followId[i]=id;
					switch(dir){
					case 0:
						// rand.nextInt()%16 lies in -15..15 and Math.abs(...)%10 in 0..9. Each dir
						// fixes the sign of one axis: 0 makes Y go down, 1 up, 2 X left and 3
						// right. Any other dir keeps the slot's previous velocity.
						followVx[i]=rand.nextInt()%16;
						followVy[i]=Math.abs(rand.nextInt())%10;
						break;
					case 1:
						followVx[i]=rand.nextInt()%16;
						followVy[i]=-Math.abs(rand.nextInt())%10;
						break;
					case 2:
						followVx[i]=-Math.abs(rand.nextInt())%16;
						followVy[i]=rand.nextInt()%10;
						break;
					case 3:
						followVx[i]=Math.abs(rand.nextInt())%16;
						followVy[i]=rand.nextInt()%10;
						break;
					default:
						break;
					}
					followType[i]=0;
					followMapX[i]=dx;
					followMapY[i]=dy;
					followDraw[i]=true;
					followTime[i]=0;
					followStopTime[i]=0;
					return;
				}
			}
			return;
		}
	}
	static int rX=0;
	static int rY=0;
	static int _nx;
	static int _ny;
	static int _nid;
	static int len;
	/**
	 * picked-up items: fly out (type 0), pause (type 1), then fly to the hero (type 2)
	 */
	static void drawGetArmImage(){
		int i=0;
		rX=s_hero.m_posX>>8;
		rY=(s_hero.m_posY>>8)-20;
		for(i=0;i<6;i++){
			if(followDraw[i]){
				if(followType[i]==0){
					// During the first three frames each velocity component moves one step toward
					// zero, but never below a magnitude of 2; a component of 0 stays 0. Example:
					// vx 7 becomes 6, 5, 4. The fourth frame switches to the pause phase.
					if(followTime[i]++<3){
						if(followVx[i]<0){
							followVx[i]++;
							if(followVx[i]>-2)
								followVx[i]=-2;
						}
						if(followVx[i]>0){
							followVx[i]--;
							if(followVx[i]<2)
								followVx[i]=2;
						}
						if(followVy[i]<0){
							followVy[i]++;
							if(followVy[i]>-2)
								followVy[i]=-2;
						}
						if(followVy[i]>0){
							followVy[i]--;
							if(followVy[i]<2)
								followVy[i]=2;
						}
					}else{
						followType[i]=1;
					}
				}else if(followType[i]==2){
					// Homing step: a quarter of the distance when it is over 16 px, otherwise
					// half. Negative distances always take the halving branch, and >>1 rounds them
					// down. Example: dx 40 gives 10, dx 10 gives 5, dx -40 gives -20.
					dx=rX-followMapX[i];
					dy=rY-followMapY[i];
					if(dx>16)
						followVx[i]=dx>>2;
					else
						followVx[i]=dx>>1;
					if(dy>16)
						followVy[i]=dy>>2;
					else
						followVy[i]=dy>>1;
				}
				// The pause lasts until followStopTime passes 5, which is seven frames. The icon
				// does not move on the frame it enters or leaves the pause.
				if(followType[i]==1){
					if(followStopTime[i]++>5)
						followType[i]=2;
				}else{
					followMapX[i]+=followVx[i];
					followMapY[i]+=followVy[i];
				}
				// The icon is released within 4 px on both axes, because halving can give a step
				// of 0 at a distance of 1. It is still drawn on that last frame.
				if(followType[i]==2&&Math.abs(followMapX[i]-rX)<=4&&Math.abs(followMapY[i]-rY)<=4){
					followDraw[i]=false;
				}
				// Same cell lookup as the HUD item icons: clip to w, h and draw the sheet shifted
				// by x, y.
				CGame.s_g.setClip(followMapX[i]-s_camX,followMapY[i]-s_camY,CGame.jinengkuaijie_Loc[0][(followId[i]<<2)+2],CGame.jinengkuaijie_Loc[0][(followId[i]<<2)+3]);
				CGame.s_g.drawImage(CGame.img_wupinkuaijie,followMapX[i]-s_camX-CGame.jinengkuaijie_Loc[0][followId[i]<<2],followMapY[i]-s_camY-CGame.jinengkuaijie_Loc[0][(followId[i]<<2)+1],Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	/**
	 * Each character maps to glyph index char minus '0', so '0'..'9' are glyphs 0 to 9 and ':' is
	 * 10. The pen advances by the glyph width. Example: "25" draws glyph 2, then glyph 5 offset by
	 * glyph 2's width. Characters outside the table's range are not allowed.
	 */
	static void drawfightNumber(String s,int x,int y,int index){
		int i=0;
		len=s.length();
		_nx=x;
		_ny=y;
		_nid=0;
		for(i=0;i<len;i++){
			_nid=s.charAt(i)-'0';
			g.setClip(_nx,_ny,CGame.num_fight[index][0][(_nid<<2)+2],CGame.num_fight[index][0][(_nid<<2)+3]);
			g.drawImage(spriteImages[CGame.img_fight[index]],_nx-CGame.num_fight[index][0][_nid<<2],_ny-CGame.num_fight[index][0][(_nid<<2)+1],Graphics.TOP|Graphics.LEFT);
			_nx+=CGame.num_fight[index][0][(_nid<<2)+2];
		}
	}
	static int dx;
	static int dy;
	static int offx;
	static int offy;
	/**
	 * Draws the whole image for img_fight[index] at (x, y), clipped to its own size.
	 */
	static void drawfightLevelUp(int x,int y,int index){
		_img=spriteImages[CGame.img_fight[index]];
		_nx=x;
		_ny=y;
		g.setClip(_nx,_ny,_img.getWidth(),_img.getHeight());
		g.drawImage(_img,_nx,_ny,Graphics.TOP|Graphics.LEFT);
		_img=null;
	}
	/**
	 * Text lines of the open dialog, shown two per page.
	 */
	static String[] dia_string=null;
	/**
	 * First line of the current page.
	 */
	static int dia_index;
	/**
	 * Number of lines on the current page: 2, or 1 for the last page of an odd line count.
	 */
	static int dia_lineCount;
	static int dia_indexMax;
	/**
	 * How many characters of the line being revealed are shown.
	 */
	static int dia_wordIndex=0;
	/**
	 * One-based number of the line being revealed on the page; a value above dia_lineCount means
	 * the whole page is shown.
	 */
	static int dia_tmpIndex=0;
	static CActor dia_actor=null;
	static CAnimation diaJT=null;
	static int[] dia_xywh=new int[4];
	static boolean isDiaDraw=false;
	static int diaWay=0;
	static int diaX;
	static int diaY=0;
	static int diaHeight=0;
	static int diaHeadX;
	static int diaHeadY=0;
	static int diaMoveX;
	static int diaMoveSpeed;
	static final int DIALOG_TYPE_DIALOG=1;
	static final int DIALOG_TYPE_HIT=2;
	static int dialogType=1;
	static boolean showBiaoQing=false;
	static int oldcolor;
	static int curcolor;
	/**
	 * Speaker id 0 puts the portrait on the left, and any other id puts it on the right. An id
	 * that getActor does not find leaves dia_actor null: the text shows without face or portrait.
	 */
	public static void setDialog(int type,int id,String str){
		dia_string=null;
		screenWidth=240;
		screenHeight=320;
		dia_actor=getActor(id);
		if(id==0)
			diaWay=0;
		else
			diaWay=1;
		dialogType=type;
		// Script state 4 holds while the dialog runs; displayDialog sets it back to 3 when the
		// last page is dismissed.
		CGame.setScriptState(4);
		// Room for two text lines of SF_HEIGHT+4 plus 8 px of padding. Example: SF_HEIGHT 12 gives
		// 40.
		diaHeight=((CGame.SF_HEIGHT+4)<<1)+4+4;
		// Type bits: the DIALOG bit pans the camera to the speaker, plays face_ani and slides in a
		// portrait; the HIT bit only centres the box vertically. If both bits are set, the DIALOG
		// branch is taken.
		if((dialogType&DIALOG_TYPE_DIALOG)!=0){
			moveToNpcCenter(dia_actor,10);
			showBiaoQing=true;
			CGame.face_ani[0].setFrame(3,true);
			diaX=0;
			diaY=screenHeight-diaHeight;
			if(dia_actor!=null&&dia_actor.headImg>=0){
				if(diaWay==0){
					diaHeadX=0;
					// The portrait rests on the box with a 2 px overlap. It starts just off the
					// screen edge on its side and moves 20 px per frame toward diaHeadX.
					diaHeadY=screenHeight-diaHeight-spriteImages[dia_actor.headImg].getHeight()+2;
					diaMoveX=diaHeadX-spriteImages[dia_actor.headImg].getWidth();
					diaMoveSpeed=20;
				}else{
					diaHeadX=screenWidth-spriteImages[dia_actor.headImg].getWidth();
					diaHeadY=screenHeight-diaHeight-spriteImages[dia_actor.headImg].getHeight()+2;
					diaMoveX=screenWidth;
					diaMoveSpeed=-20;
				}
			}
		}else if((dialogType&DIALOG_TYPE_HIT)!=0){
			diaX=0;
			diaY=(screenHeight-diaHeight)>>1;
		}
		dia_string=CGame.getStrings(str,screenWidth-30);
		dia_index=0;
		dia_tmpIndex=1;
		dia_indexMax=(dia_string.length&1)==0?dia_string.length-2:dia_string.length-1;
		dia_lineCount=dia_string.length>=2?2:dia_string.length;
		dia_wordIndex=CGame.nextStrIndex(dia_string[dia_index],0);
		isDiaDraw=true;
		// The arrow animation is loaded for each dialog and freed when it closes.
		diaJT=new CAnimation(CGame.loadAnimationData("/ani/king_sayjs.bin"));
		oldcolor=0xFFFFFF;
		curcolor=0xFFFFFF;
		CGame.isKeyLock=false;
	}
	public static void displayDialog(){
		if(!isDiaDraw)
			return;
		// Nothing is drawn while the camera pans toward the speaker.
		if(moveCamera)
			return;
		// The face animation plays above the speaker until it ends, and the box waits for it. With
		// no speaker, it is skipped at once.
		if(showBiaoQing){
			if(!CGame.face_ani[0].m_actionOver&&dia_actor!=null){
				CGame.face_ani[0].draw((dia_actor.m_posX>>8)-s_camX-10,(dia_actor.m_posY>>8)-s_camY-50);
				return;
			}
			showBiaoQing=false;
		}
		if(dia_actor!=null&&dia_actor.headImg>=0&&(dialogType&DIALOG_TYPE_DIALOG)!=0){
			//the portrait slides in, keys are ignored until it arrives
			diaMoveX+=diaMoveSpeed;
			// A positive speed comes in from the left and stops at diaHeadX; a negative speed
			// comes in from the right.
			if(diaMoveSpeed>0){
				if(diaMoveX>=diaHeadX)
					diaMoveX=diaHeadX;
				else
					CGame.clearKey();
			}else if(diaMoveX<=diaHeadX){
				diaMoveX=diaHeadX;
			}else{
				CGame.clearKey();
			}
			CGame.s_g.setClip(diaMoveX,diaHeadY,spriteImages[dia_actor.headImg].getWidth(),spriteImages[dia_actor.headImg].getHeight());
			CGame.s_g.drawImage(spriteImages[dia_actor.headImg],diaMoveX,diaHeadY,Graphics.TOP|Graphics.LEFT);
		}
		// The box is 240 px wide. The arrow frame's right and bottom values set its offset, so it
		// sits in the box's bottom-right corner.
		CGame.drawImageNineRect(CGame.s_g,diaX,diaY,240,diaHeight);
		diaJT.setFrame(0,false);
		diaJT.getFrameCol(dia_xywh);
		diaJT.draw(diaX+240-dia_xywh[2],diaY+diaHeight-dia_xywh[3]);
		int i=0;
		CGame.s_g.setClip(0,0,screenWidth,screenHeight);
		CGame.s_g.setColor(oldcolor);
		CGame.face_index=1;
		// A fully revealed page draws dia_lineCount whole lines. Otherwise it draws dia_tmpIndex
		// lines, with earlier lines whole and the current line cut at dia_wordIndex. Example: a
		// 2-line page with dia_tmpIndex 2 and dia_wordIndex 3 shows the first line whole and 3
		// characters of the second.
		for(i=dia_index;i<dia_index+(dia_tmpIndex>dia_lineCount?dia_lineCount:dia_tmpIndex);i++){
			if(dia_tmpIndex>dia_lineCount)
				CGame.drawString(dia_string[i],diaX+10,diaY+6+(CGame.SF_HEIGHT+4)*(i-dia_index));
			else if(i==dia_index&&dia_tmpIndex>1)
				CGame.drawString(dia_string[i],diaX+10,diaY+6+(CGame.SF_HEIGHT+4)*(i-dia_index));
			else
				CGame.drawString(dia_string[i].substring(0,dia_wordIndex),diaX+10,diaY+6+(CGame.SF_HEIGHT+4)*(i-dia_index));
		}
		//reveal the current line a bit more every other tick
		if(dia_tmpIndex<=dia_lineCount&&(CGame.s_tickGame&1)==0){
			// A negative result from nextStrIndex means the line is done, so the reveal moves to
			// the next line. When dia_tmpIndex passes dia_lineCount, the page counts as complete.
			dia_wordIndex=CGame.nextStrIndex(dia_string[dia_index+(dia_tmpIndex>dia_lineCount?dia_lineCount:dia_tmpIndex)-1],dia_wordIndex);
			if(dia_wordIndex<0){
				dia_wordIndex=0;
				dia_tmpIndex++;
			}
		}
		// A key press while on the first of two lines jumps to the second. On the last line, it
		// reveals the line to its full length. On a complete page, it turns to the next two lines.
		if(CGame.haveKeyPressed(CGame.GK_ATTACK | CGame.GK_LEFT_SOFT_KEY)){
			if(dia_tmpIndex<dia_lineCount){
				dia_tmpIndex++;
				dia_wordIndex=0;
			}else if(dia_tmpIndex==dia_lineCount){
				dia_wordIndex=dia_string[dia_index+dia_tmpIndex-1].length();
			}else{
				dia_index+=2;
				dia_tmpIndex=1;
				// Past the last page, the dialog closes: it frees the arrow, returns to script
				// state 3 and locks keys again.
				if(dia_index>dia_indexMax){
					dia_index=dia_indexMax;
					isDiaDraw=false;
					diaJT.freeImage();
					diaJT=null;
					dia_string=null;
					CGame.setScriptState(3);
					CGame.clearKey();
					CGame.isKeyLock=true;
				}else{
					// An even line count always gives 2-line pages. An odd count gives 1 line only
					// on the last page. Example: 5 lines, page starting at 4, gives 1.
					if((dia_string.length&1)==0)
						dia_lineCount=2;
					else
						dia_lineCount=dia_indexMax==dia_index?1:2;
					dia_wordIndex=CGame.nextStrIndex(dia_string[dia_index],0);
					oldcolor=curcolor;
				}
			}
		}
	}
	static boolean isActorMoveX=false;
	static boolean isActorMoveY=false;
	static CActor currMoveActor=null;
	static CActor currFocusActor=null;
	static int actorMoveDimX;
	static int actorMoveDimY;
	static int actorMoveDirX;
	static int actorMoveDirY;
	/**
	 * Dir 0 and 1 move along Y (0 down, 1 up); other values move along X (2 left, 3 right). A cell
	 * is 16 px, and <<8 converts it to fixed point. Example: 3 cells = 48 px = 12288. Only one
	 * actor can be scripted at a time, since currMoveActor is single.
	 */
	public static void setActorMove(CActor actor,int dir,int cell){
		if(actor!=null){
			isActorMoveY=false;
			isActorMoveX=false;
			isCamFollow=true;
			currMoveActor=actor;
			if(dir!=0&&dir!=1){
				actorMoveDirX=dir;
				setActorMoveParam(actorMoveDirX,currMoveActor.m_posX,currMoveActor.m_posY,(cell*16)<<8);
			}else{
				actorMoveDirY=dir;
				setActorMoveParam(actorMoveDirY,currMoveActor.m_posX,currMoveActor.m_posY,(cell*16)<<8);
			}
			// Copying the flags onto the actor makes updateNormalAI update it on every frame, even
			// off camera.
			currMoveActor.isActorMoveX=isActorMoveX;
			currMoveActor.isActorMoveY=isActorMoveY;
			CGame.setScriptState(4);
		}
	}
	/**
	 * off is in fixed point. A dir outside 0 to 3 (such as -1) sets no target and no flag.
	 */
	static void setActorMoveParam(int dir,int posX,int posY,int off){
		switch(dir){
		case 0:
			actorMoveDimY=posY+off;
			isActorMoveY=true;
			break;
		case 1:
			actorMoveDimY=posY-off;
			isActorMoveY=true;
			break;
		case 2:
			actorMoveDimX=posX-off;
			isActorMoveX=true;
			break;
		case 3:
			actorMoveDimX=posX+off;
			isActorMoveX=true;
			break;
		default:
			break;
		}
	}
	public static void setActorMoveTo(CActor actor,int mapX,int mapY){
		if(actor!=null){
			// The target is given in map pixels and turned into fixed point.
			mapX<<=8;
			mapY<<=8;
			isActorMoveY=false;
			isActorMoveX=false;
			actorMoveDirY=-1;
			actorMoveDirX=-1;
			isCamFollow=true;
			currMoveActor=actor;
			// Each axis gets a direction only when the target differs on that axis; an equal
			// coordinate leaves it at -1, so that axis does not move. Example: from (100,50) to
			// (40,80) gives X dir 2 with target 40 and Y dir 0 with target 80.
			if(actor.m_posX<mapX)
				actorMoveDirX=3;
			else if(actor.m_posX>mapX)
				actorMoveDirX=2;
			if(actor.m_posY<mapY)
				actorMoveDirY=0;
			else if(actor.m_posY>mapY)
				actorMoveDirY=1;
			setActorMoveParam(actorMoveDirY,actor.m_posX,mapY,0);
			setActorMoveParam(actorMoveDirX,mapX,mapY,0);
			currMoveActor.isActorMoveX=isActorMoveX;
			currMoveActor.isActorMoveY=isActorMoveY;
			CGame.setScriptState(4);
		}
	}
	public static void setActorPosition(CActor actor,int mapX,int mapY){
		if(actor!=null){
			actor.m_posX=mapX<<8;
			actor.m_posY=mapY<<8;
		}
	}
	/**
	 * Moves no coordinates itself. Each call points the actor along the active axis (X first while
	 * it is active), marks the axis done once the position reaches or passes the target, and picks
	 * the walk action.
	 */
	public static void actorMove(){
		if((isActorMoveX||isActorMoveY)&&currMoveActor!=null){
			if(isActorMoveX)
				currMoveActor.m_currDir=actorMoveDirX;
			else if(isActorMoveY)
				currMoveActor.m_currDir=actorMoveDirY;
			switch(currMoveActor.m_currDir){
			case 0:
				if(currMoveActor.m_posY>=actorMoveDimY)
					isActorMoveY=false;
				break;
			case 1:
				if(currMoveActor.m_posY<=actorMoveDimY)
					isActorMoveY=false;
				break;
			case 2:
				if(currMoveActor.m_posX<=actorMoveDimX)
					isActorMoveX=false;
				break;
			case 3:
				if(currMoveActor.m_posX>=actorMoveDimX)
					isActorMoveX=false;
				break;
			default:
				break;
			}
			// The hero (m_orderId 0) uses ROLE_WALK_DOWN+dir; other actors use 4+dir.
			if(currMoveActor.m_orderId==0)
				currMoveActor.setAction(CActor.ROLE_WALK_DOWN+currMoveActor.m_currDir,false);
			else
				currMoveActor.setAction(4+currMoveActor.m_currDir,false);
			// When both axes are done, the actor gets its standing action, script state returns to
			// 3, the camera focus goes back to the hero, and following is switched off.
			if(!isActorMoveX&&!isActorMoveY){
				currMoveActor.setAction(currMoveActor.m_currDir,true);
				CGame.setScriptState(3);
				currMoveActor.isActorMoveY=false;
				currMoveActor.isActorMoveX=false;
				currMoveActor=null;
				currFocusActor=s_hero;
				isCamFollow=false;
				setCamera=false;
			}
		}
	}
	/**
	 * Searches only the front display list, returning the first match, so back-layer actors are
	 * never found. Returns null when the id is absent.
	 */
	public static CActor getActor(int id){
		int i=0;
		for(i=0;i<displaylist_sort_length;i++){
			if(displaylist_sort[i].m_id==id)
				return displaylist_sort[i];
		}
		return null;
	}
	/**
	 * The id range is inclusive. Back-layer actors are not affected.
	 */
	public static void setActorVisibleRange(int startId,int endId,boolean isVisible){
		int i=0;
		for(i=0;i<displaylist_sort_length;i++){
			if(displaylist_sort[i].m_id>=startId&&displaylist_sort[i].m_id<=endId){
				if(isVisible)
					displaylist_sort[i].setVisible();
				else
					displaylist_sort[i].setInVisible();
			}
		}
	}
	static int _dead_to_liveCount=0;
	static long _currentTime=0L;
	static Image _img = null;
	public static CAnimationData[] s_anims = null;
	public static int s_mapActors_length = 0;
	public static CActor[] s_actors = null;
	public static CActor[] displaylist_sort = null;
	public static int displaylist_sort_length = 0;
	public static CActor[] displaylist_backSort = null;
	public static int displaylist_backSort_length = 0;
	public static int[] displaylistInCamera_Sort = null;
	public static CHero s_hero;
	public static int s_animsId[];
	static String[] anim_name=null;
	static int anim_type_count=0;
	static int anim_count=0;
	static Random rand = new Random();
	static Font _sf=Font.getFont(0,0,8);
	static Font _mf=Font.getFont(0,0,0);
	static Font _lf=Font.getFont(0,0,16);
	static ParticleGroup parGoup=new ParticleGroup();
	public static boolean isRoleHaveAttack=false;
	public static boolean isRoleHaveHurt=false;
	static int screenWidth;
	static int screenHeight;
	static int _dx;
	static int _dy;
	/**
	 * Count of front actors in displaylistInCamera_Sort, set by displayNormal and read by
	 * updateNormalAI.
	 */
	static int actorSize=0;
	/**
	 * Draw order: back-layer actors in load order, the flash overlay, pickup icons, then front
	 * actors from smallest to largest Y so that lower ones cover higher ones, and finally
	 * particles.
	 */
	public static void displayNormal(){
		int i = 0;
		int len=displaylist_backSort_length;
		for (i = 0; i <len; i++) {
			if(displaylist_backSort[i].isVisible()&&displaylist_backSort[i].isInCamera())
			 displaylist_backSort[i].draw(s_camX,s_camY);
		}
		drawLight();
		drawGetArmImage();
		actorSize=0;
		len=displaylist_sort_length;
		for (i = 0; i <len; i++) {
			if(displaylist_sort[i].isVisible()&&displaylist_sort[i].isInCamera())
			 displaylistInCamera_Sort[actorSize++]=i;
		}
		// An index list is sorted instead of the actors, so displaylist_sort keeps its order for
		// getActor. With no actor on screen, r is -1 and the sort returns at once.
		quicksort(0, actorSize-1, displaylist_sort,displaylistInCamera_Sort);
		for (i = 0; i <actorSize; i++) {
			displaylist_sort[displaylistInCamera_Sort[i]].draw(s_camX,s_camY);
		}
		parGoup.draw(s_camX, s_camY);
	}
	/**
	 * Sorts the index slice l..r by m_posY, using the last element as the pivot. The left scan
	 * always stops at the pivot itself. Equal Y values may change order. Example: Y values
	 * [30,10,20] first swap 30 and 10, then the pivot moves to slot 1, giving [10,20,30].
	 */
	public static void quicksort(int l, int r,CActor[] qlist,int[]qlistArray){
		if(r<=l)
		  return;
		int i=l-1,j=r;
		int z=qlist[qlistArray[r]].m_posY;
		do{
		  while(qlist[qlistArray[++i]].m_posY<z);
		  while(z<qlist[qlistArray[--j]].m_posY&&j!=l);
		  if(i>=j)break;
		  int proc_tmp=qlistArray[i];qlistArray[i]=qlistArray[j];qlistArray[j]=proc_tmp;
		}while(true);
		int proc_tmp=qlistArray[i];qlistArray[i]=qlistArray[r];qlistArray[r]=proc_tmp;
		quicksort(l,i-1,qlist,qlistArray);
		quicksort(i+1,r,qlist,qlistArray);
     }
	/**
	 * Snapshot of the hero's stats, kept while loadScene creates a new hero.
	 */
	static int mg_level=0;
	//等级
	static int mg_exp=0;
	//经验了
	static int mg_nextExp=0;
	//升级到下一级所需经验
	static int mg_money=0;
	// 金钱
	static int mg_hp=0;
	//生命
	static int mg_maxHp=0;
	//最大生命
	static int mg_mp=0;
	//魔法
	static int mg_maxMp=0;
	//最大魔法
	static int mg_dp=0;
	//时间能量
	static int mg_maxDp=0;
	//最大时间能量
	static int mg_attack=0;
	//攻击
	static int mg_defend=0;
	//防御
	static int mg_crit=0;
	//暴击
	static int mg_strength=0;
	//力量
	static int mg_dexterity=0;
	//敏捷
	static int mg_vitality=0;
	//智力
	static int mg_skillPoints=0;
	//技能点
	static int mg_attributePoints=0;
	//属性点
	static void saveHeroAttribute(){
		// Does nothing when no hero exists.
		if(CPlayer.s_hero!=null){
		       mg_level=s_hero.m_level;
		      //等级
		       mg_exp=s_hero.m_exp;
		      //经验了
		       mg_nextExp=s_hero.m_nextExp;
		      //升级到下一级所需经验
		       mg_money=s_hero.m_money;
		      // 金钱
		       mg_hp=s_hero.m_hp;
		      //生命
		       mg_maxHp=s_hero.m_maxHp;
		        //最大生命
		       mg_mp=s_hero.m_mp;
		     //魔法
		       mg_maxMp=s_hero.m_maxMp;
		     //最大魔法
		       mg_dp=s_hero.m_dp;
		      //时间能量
		       mg_maxDp=s_hero.m_maxDp;
		      //最大时间能量
		       mg_attack=s_hero.m_attack;
		      //攻击
		       mg_defend=s_hero.m_defend;
		      //防御
		       mg_crit=s_hero.m_crit;
		      //暴击
		       mg_strength=s_hero.m_strength;
		      //力量
		       mg_dexterity=s_hero.m_dexterity;
		      //敏捷
		       mg_vitality=s_hero.m_vitality;
		      //智力
		       mg_skillPoints=s_hero.m_skillPoints;
		     //技能点
		       mg_attributePoints=s_hero.m_attributePoints;
		      //属性点
		}
	}
	static void loadHeroAttribute(){
		// Copies the snapshot back onto the current hero; loadNextLevel calls it right after
		// loadScene has built the new one.
		if(CPlayer.s_hero!=null){
		s_hero.m_level=mg_level;
	      //等级
	     s_hero.m_exp=mg_exp;
	      //经验了
	     s_hero.m_nextExp=mg_nextExp;
	      //升级到下一级所需经验
	     s_hero.m_money=mg_money;
	      // 金钱
	     s_hero.m_hp=mg_hp;
	      //生命
	    s_hero.m_maxHp=mg_maxHp;
	        //最大生命
	    s_hero.m_mp=mg_mp;
	     //魔法
	    s_hero.m_maxMp=mg_maxMp;
	     //最大魔法
	     s_hero.m_dp=mg_dp;
	      //时间能量
	     s_hero.m_maxDp=mg_maxDp;
	      //最大时间能量
	    s_hero.m_attack=mg_attack;
	      //攻击
	    s_hero.m_defend=mg_defend;
	      //防御
	     s_hero.m_crit=mg_crit;
	      //暴击
	     s_hero.m_strength=mg_strength;
	      //力量
	    s_hero.m_dexterity=mg_dexterity;
	      //敏捷
	     s_hero.m_vitality=mg_vitality;
	      //智力
	     s_hero.m_skillPoints=mg_skillPoints;
	     //技能点
	     s_hero.m_attributePoints=mg_attributePoints;
	}
	}
	/**
	 * Switching map is spread over game ticks: each step runs when called while s_tickGame equals
	 * its value, and other values do nothing. Steps 1-7 free resources, saving hero stats before
	 * freeGameRes. Later steps load the tile map, animation names, scene and scripts, then sound,
	 * record, HUD data and finally the camera and start script.
	 */
	public void loadNextLevel(){
		switch(CGame.s_tickGame){
		case 1:
			 if(CGame.gamemenuui!=null){
				 CGame.gamemenuui.freeImage();
				 CGame.gamemenuui=null;
			 }
			 if(CGame.worldMap!=null){
				 CGame.worldMap.freeImage();
				 CGame.worldMap=null;
			 }
			break;
		case 2:
			 CGame.paintGameMenuPrologueIndex=0;
		     CGame.paintGameMenuIndex=0;
		     CGame.gamemnu_musicImg=null;
		     CGame.gamemenu_musichit=null;
			 CGame.delUiData();
			break;
		case 3:
			CGame.unLoadSound(3);
			CGame.freeRectAni();
		    break;
		case 4:
			saveHeroAttribute();
		    CGame.freeGameRes();
			break;
		case 5:
			freeLevelRes();
			break;
		case 6:
			freePlayfieldRes();
			break;
		case 7:
			 System.gc();
			break;
		case 9:
		    loadPlayfield();
			break;
		case 11:
			// Must come before loadScene, which indexes anim_name and s_anims.
			loadAnimation();
			break;
		case 13:
		    loadScene();  
		    loadHeroAttribute();
		    loadAllScript();
			break;
		case 15:
			loadSceneScriptName();
			loadSceneScriptData();
			break;
		case 17:
		    CGame.loadSound(3);
			break;
		case 19:
	         // Saves only when a save slot is being used (readRecordIndex >= 0).
	         if(CGame.readRecordIndex>=0){
	        	 CGame.saveLevelRecord(false, CGame.readRecordIndex);
		         CGame.initRecordTime();
	         }
			break;
		case 21:
            CGame.loadFightWord();
            CGame.loadRectAni();
            for(int i=0;i<6;i++)
            followDraw[i]=false;
			break;
		case 23:
		    CGame.setSplash(-1);
		    CGame.isKeyLock=true;
		    CPlayer.isCamFollow=true;
	    	CPlayer.updateCamera(true);//使画面的更新始
	    	// A fresh entry (readRecordIndex -1) runs the coscript named after the map; loading
	    	// from a record goes straight to the camera-move state instead. Either way,
	    	// readRecordIndex is reset to -1.
	    	if(CGame.readRecordIndex==-1){
	    	  loadCommandList(0,CGame.curMap+".s");
	    	}else{
	    	  CGame.setGameState(CGame.GS_MOVECAMERA);
		      CGame.showSceneName();
		      CGame.loadFinish();
	    	  CGame.setScriptState(3);
	    	}
	    	CGame.readRecordIndex=-1;
			break;
		default:
			break;
		}
	}
	/**
	 * Same staged scheme for starting a level. Unlike loadNextLevel, it keeps no hero snapshot
	 * (upDataHeroData runs after loadScene instead), loads the tile map after the scene, and does
	 * not call initRecordTime.
	 */
	public void loadStartLevel(){
		switch(CGame.s_tickGame){
		case 1:
		    CGame.unLoadSound(0);
		    CGame.freeRectAni();
		    break;
		case 2:
			 CGame.freeGameRes();
		    break;
		case 3:
			freeLevelRes();
		    break;
		case 5:
			freePlayfieldRes();
		    break;
		case 7:
			loadAnimation();
		    break;
		case 9:
		    loadScene();
		    CGame.upDataHeroData();
		    loadAllScript();
		    break;
		case 11:
			loadSceneScriptName();
			loadSceneScriptData();
		    break;
		case 13:
	        CGame.loadSound(3);
		    break;
		case 15:
	        loadPlayfield();
			break;
		case 19:
		       if(CGame.readRecordIndex>=0){
		             CGame.saveLevelRecord(false, CGame.readRecordIndex);
		         }
			break;
		case 22:
		        CGame.loadFightWord();
		        CGame.loadRectAni();
		        for(int i=0;i<6;i++)
					followDraw[i]=false;
			break;
		case 23:
		        CGame.setSplash(-1);
	            CGame.isKeyLock=true;
		    CPlayer.isCamFollow=true;
	    	CPlayer.updateCamera(true);//使画面的更新始
	    	if(CGame.readRecordIndex==-1){
	    	loadCommandList(0,CGame.curMap+".s");
	    	}else{
	    	 CGame.setGameState(CGame.GS_MOVECAMERA);
		      CGame.showSceneName();
		      CGame.loadFinish();
	    	  CGame.setScriptState(3);
	    	}
	    	CGame.readRecordIndex=-1;
			break;
		default:
			break;
		}		
	}
	public void freeLevelRes()
	{
		 // Frees the images of the loaded scene animation data and drops the table.
		 if (s_anims != null)
		 {
		        for (int i = 0; i < s_anims.length; i++) {
		        	if(s_anims[i]!=null){
		               s_anims[i].freeImage();
		               s_anims[i] = null;
		        	}
		         }
		        s_anims = null;
                dia_actor=null;
                parGoup.removeParticle();
                System.gc();
         }
		if (s_actors != null)
		{
		      for (int i = 0; i < s_actors.length; i++) {
		    	 // All three actor arrays were created with the same length in loadScene, so one
		    	 // index clears matching entries in each.
		    	 s_actors[i].freeAllAni();
		         s_actors[i] = null;
		         displaylist_sort[i]=null;
		         displaylist_backSort[i]=null;
		      }
		      s_actors = null;
		      displaylist_sort = null;
		      displaylistInCamera_Sort = null;
		      System.gc();
		}
	}
	public void freePlayfieldRes()
	{
		// Drops the references to the map tables, tilesets and back buffer, then asks for a
		// collection.
		s_tileCntPerLn = null;
		s_mapBuf = null;
		s_tkImg = null;
		s_tkImgID = null;
		s_backImg = null;
		s_g_backImg = null;
		System.gc();
	}
	public static final String ANIM_FILENAME="actorclass.bin";
	public void loadAnimation(){
		// File layout: 4 skipped bytes, a u16 name count, that many UTF names, a u16 type count
		// and one signed byte per type. s_anims slots stay null until loadScene loads those it
		// needs. On error, the arrays may be partly filled.
		try {
			LZCompress dis = new LZCompress("/scene/" + CGame.curScene
					+ "_" + ANIM_FILENAME);
			int j=0;
			dis.skip(4);
			anim_count = dis.readUnsignedShort();
			anim_name=new String[anim_count];
			s_anims=new CAnimationData[anim_count];
			for (j = 0; j < anim_count; j++) {
				anim_name[j] = dis.readUTF();
				s_anims[j]=null;
			}
			anim_type_count = dis.readUnsignedShort();
			s_animsId = new int[anim_type_count];
			for (j = 0; j < anim_type_count; j++) {
				s_animsId[j] = (dis.readByte());
			}
		    dis.close();	
		} catch (Exception e) {
			System.out.println("Load scene animation is error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
	}
	public static final String SCENE_FILENAME="/scene/scene";
	String[] sceneSound=null;
	public static final String SCRIPT_FILEDATA="script.s";
	public void loadScene() {
		try {
			int i=0;
			int id=0;
			// Layout: 4 skipped bytes, a u8 sound count with UTF names, a u16 count of animation
			// ids (u8 each, each loading /ani/<name>), then a u16 actor count and one actor record
			// each.
			LZCompress dis = new LZCompress(SCENE_FILENAME + "_" + CGame.curMap + ".bin");
			dis.skip(4);
			int size=dis.readByte() & 0xff;
			sceneSound=new String[size];
			for(i=0;i<size;i++){
			 sceneSound[i]=dis.readUTF();	
			}
			int numOfClasses = dis.readUnsignedShort();
			for (i = 0; i < numOfClasses; i++) {
				id=dis.readByte() & 0xff;
				LZCompress _dis = new LZCompress("/ani/" + anim_name[id]);
				s_anims[id] = new CAnimationData();
				s_anims[id].load(_dis);
				_dis.close();
			}
			int numOfActors = dis.readUnsignedShort();
			s_actors = new CActor[numOfActors];
			displaylist_sort = new CActor[numOfActors];
			displaylist_backSort = new CActor[numOfActors];
			displaylistInCamera_Sort = new int[numOfActors];
			displaylist_sort_length=0;
			displaylist_backSort_length=0;
			s_mapActors_length = 0;
			for (i = 0; i <numOfActors; i++) {
				// Record 0 always becomes the hero and the camera focus.
				if (i==0) {
					s_hero = new CHero();
					s_hero.setChangeType(0);
					s_hero.isHero = true;
					s_actors[i] = s_hero;
					s_hero.setVisible();
					currFocusActor = s_hero;
				} else {
					s_actors[i] = new CActor();
				}
				s_actors[i].load(dis);
				s_actors[i].initAI();
				// Actors go to the back or the front display list by m_isBackLayer.
				// displaylistInCamera_Sort gets room for every actor, so it can hold any number of
				// front ones.
				if (s_actors[i].m_isBackLayer == 1) {
					displaylist_backSort[displaylist_backSort_length++] = s_actors[i];
				} else {
					displaylist_sort[displaylist_sort_length++] = s_actors[i];
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Load Scene error..........................................................");
		}
		
	}
    /***********************
	 * *Script
	 *********************/
	public static String[][][] s_scriptParam=null;
	/**
	 * For [script][command]: the command id byte. The matching param entry is null for commands
	 * without parameters.
	 */
	public static byte[][] s_scriptCmdId=null;
	public static final String SCRIPT_COFILENAME="/script/coscript"+".t";
	public static final String SCRIPT_COFILEDATA="/script/coscript"+".s";
	public static String[] s_coscriptName;
	public static String[][][] s_coscriptParam;
	public static byte[][] s_coscriptCmdId;
	public static String[] s_SceneScriptName=null;
	public static String[][][] s_SceneScriptParam=null;
	public static byte[][] s_SceneScriptCmdId=null;
	/**
	 *curr level script
	 */
	public static final String SCRIPT_MAPFILEDATA="scriptmap.s";
	/**
	 * One row of five shorts per map script entry.
	 */
	public static short[][] s_mapscript;
	static int _size=0;
	public static final String MAP_FILENAME="/map/";
	public static int s_camX;
	public static int s_camY;
	public static int s_maxCamX;
	public static int s_maxCamY;
	public static final int CAM_OFFSET_X=24;
	public static final int CAM_OFFSET_Y=32;
	public void loadAllScript(){
		try {
			int i=0;
		LZCompress dis=new LZCompress("/script/" + CGame.curMap + "_"+ SCRIPT_MAPFILEDATA);
		// A missing file (null buffer) leaves s_mapscript as it was; a count of 0 or less leaves
		// it null. loadLevelScript runs in every case.
		if(dis.buffer!=null){
		dis.skip(4);
		_size=dis.readShort();
		s_mapscript=null;
		if(_size>0){
		s_mapscript=new short[_size][5];
		for (i = 0; i < s_mapscript.length; i++) {
			s_mapscript[i][0]=(short) dis.readShort();
			s_mapscript[i][1]=(short) dis.readShort();
			s_mapscript[i][2]=(short) dis.readShort();
			s_mapscript[i][3]=(short) dis.readShort();
			s_mapscript[i][4]=(short) dis.readShort();
		}
		}
		dis.close();
		dis=null;
		}
		}catch (Exception e) {
			System.out.println("load All script is failed..");
		}
		loadLevelScript();
	}
	public static void loadCommandList(int type,String scriptName){
		int i=0;
		int size=0;
		// The name is lowercased and then compared exactly, so only lowercase table entries can
		// match. An unknown name or a type other than 0 or 1 does nothing. Type 1 needs
		// s_SceneScriptName to be loaded.
		scriptName=scriptName.toLowerCase();
		if(type==0){
			size=s_coscriptName.length;
			for(i=0;i<size;i++){
				if(scriptName.compareTo(s_coscriptName[i])==0){
					CGame.loadCommandList(0,i);
					return;
				}
			}
			return;
		}
		if(type==1){
			size=s_SceneScriptName.length;
			for(i=0;i<size;i++){
				if(scriptName.compareTo(s_SceneScriptName[i])==0){
					CGame.loadCommandList(1,i);
					return;
				}
			}
			return;
		}		
	}
	/**
	 * load scene script names
	 */
	public void loadSceneScriptName(){
		int i=0;
		try {
		LZCompress dis=new LZCompress("/pack/"+CGame.curMap+".t");
		// When the file gives no buffer, the previous names stay. A count of 0 or less leaves the
		// table null.
		if(dis.buffer!=null){
			dis.skip(4);
			s_SceneScriptName=null;
			_size=dis.readShort();
			if(_size>0){
			s_SceneScriptName=new String[_size];
			for (i = 0; i < s_SceneScriptName.length; i++) {
				s_SceneScriptName[i]=dis.readUTF();
			}
			}
			dis.close();
			dis=null;
			}
		}
		catch (Exception e) {
			System.out.println("load loadSceneScriptName script.t is failed..");
		}
	}
	/*
	 * Scene script
	 */
	public void loadSceneScriptData(){
		try {
			int DATA_SIZE=4;
			int BLOCK_SIZE=4;
			// Layout: 4 skipped bytes, a short script count, a 4-byte entry per script that is
			// skipped (blocks are read in order), then each block: an int command count and one
			// UTF string per command.
			LZCompress dis=new LZCompress("/pack/"+CGame.curMap+".s");
			if(dis!=null){
			dis.skip(DATA_SIZE);
			s_SceneScriptParam=null;
			s_SceneScriptCmdId=null;
			int scriptCount=dis.readShort();
			if(scriptCount>0){
				s_SceneScriptParam=new String[scriptCount][][];
			    s_SceneScriptCmdId=new byte[scriptCount][];
			    dis.skip(scriptCount*BLOCK_SIZE);
			    int i=0;
			    int j=0;
			    int _count=0;
			    String cmdString=null;
			    for(i=0;i<scriptCount;i++){
			    	_count=dis.readInt();
			    	s_SceneScriptParam[i]=null;
			    	s_SceneScriptCmdId[i]=null;
			    	if(_count>0){
			    		s_SceneScriptParam[i]=new String[_count][];
			    	    s_SceneScriptCmdId[i]=new byte[_count];
			    	    for(j=0;j<_count;j++){
			    	    	cmdString=dis.readUTF();
			    	    	// Char 0 is the command id, char 1 is the parameter count as a single
			    	    	// digit, and the rest are comma-separated parameters. Example: "A2x,y"
			    	    	// gives id 'A' with parameters "x" and "y".
			    	    	s_SceneScriptCmdId[i][j]=(byte) cmdString.charAt(0);
			    	    	if(cmdString.length()>1){
			    	    		 s_SceneScriptParam[i][j]=new String[cmdString.charAt(1)-'0'];
			    	    		 s_SceneScriptParam[i][j]=getSplitString(cmdString, ",", s_SceneScriptParam[i][j]);
			    	    	}
			    	    }
			    	}
			    }
			}
			dis.close();
			dis=null;
			}
		}catch(Exception e)
		{	
			System.out.println("Load scene script "+"/pack/"+CGame.curMap+"_"+SCRIPT_FILEDATA+" is error......................................................");
		}
	}
	/**
	 * load coscript.t
	 */
	public void loadCoScriptName(){
		int i=0;
		try {
		// Same name layout as the scene .t file, read from a fixed path with no buffer check.
		LZCompress dis=new LZCompress(SCRIPT_COFILENAME);
		dis.skip(4);
		s_coscriptName=null;
		_size=dis.readShort();
		if(_size>0){
		s_coscriptName=new String[_size];
		for (i = 0; i < s_coscriptName.length; i++) {
			s_coscriptName[i]=dis.readUTF();
		}
		}
		dis.close();
		dis=null;
		}
		catch (Exception e) {
			System.out.println("load co script is failed..");
		}
	}
	/*
	 * co script
	 */
	public void loadCoScriptData(){
		try {
			int DATA_SIZE=4;
			int BLOCK_SIZE=4;
			// Same block layout as loadSceneScriptData.
			LZCompress dis=new LZCompress(SCRIPT_COFILEDATA);
			dis.skip(DATA_SIZE);
			s_coscriptParam=null;
			s_coscriptCmdId=null;
			int scriptCount=dis.readShort();
			if(scriptCount>0){
				s_coscriptParam=new String[scriptCount][][];
			    s_coscriptCmdId=new byte[scriptCount][];
			    dis.skip(scriptCount*BLOCK_SIZE);
			    int i=0;
			    int j=0;
			    int _count=0;
			    String cmdString=null;

			    for(i=0;i<scriptCount;i++){
			    	_count=dis.readInt();
			    	s_coscriptParam[i]=null;
			    	s_coscriptCmdId[i]=null;
			    	if(_count>0){
			    		s_coscriptParam[i]=new String[_count][];
			    	    s_coscriptCmdId[i]=new byte[_count];
			    	    for(j=0;j<_count;j++){
			    	    	cmdString=dis.readUTF();
			    	    	s_coscriptCmdId[i][j]=(byte) cmdString.charAt(0);
			    	    	if(cmdString.length()>1){
			    	    		 s_coscriptParam[i][j]=new String[cmdString.charAt(1)-'0'];
			    	    		 s_coscriptParam[i][j]=getSplitString(cmdString, ",", s_coscriptParam[i][j]);
			    	    	}
			    	    }
			    	}
			    }
			}
			dis.close();
			dis=null;
		}catch(Exception e)
		{	
			System.out.println("Load script "+SCRIPT_COFILEDATA+" is error....................................................");
		}
	}
	public void loadLevelScript(){
		try {
		   final int DATA_SIZE=4;
		   final int FILE_SIZE=2;
		   final int BLOCK_SIZE=4;
		   LZCompress dis=new LZCompress("/script/" + CGame.curMap + "_"+ SCRIPT_FILEDATA);
			dis.skip(DATA_SIZE);
			int scriptCount=dis.readShort();
			s_scriptParam=null;
		    s_scriptCmdId=null;
			if(scriptCount>0){
			    s_scriptParam=new String[scriptCount][][];
			    s_scriptCmdId=new byte[scriptCount][];
			    dis.skip(scriptCount*BLOCK_SIZE);
			    int i=0;
			    int j=0;
			    int _count=0;
			    String sptfile=null;
			    String cmdString=null;
			    for(i=0;i<scriptCount;i++){
			    	// Each block here starts with a UTF file name that is read and not kept,
			    	// before the command count.
			    	sptfile=dis.readUTF();
			    	_count=dis.readInt();
			    	s_scriptParam[i]=null;
			    	s_scriptCmdId[i]=null;
			    	if(_count>0){
			    		s_scriptParam[i]=new String[_count][];
			    	    s_scriptCmdId[i]=new byte[_count];
			    	    for(j=0;j<_count;j++){
			    	    	cmdString=dis.readUTF();
			    	    	s_scriptCmdId[i][j]=(byte) cmdString.charAt(0);
			    	    	if(cmdString.length()>1){
			    	    		 s_scriptParam[i][j]=new String[cmdString.charAt(1)-'0'];
			    	    		 s_scriptParam[i][j]=getSplitString(cmdString, ",", s_scriptParam[i][j]);
			    	    	}
			    	    }
			    	}
			    }
			}
			dis.close();
			dis=null;
		}catch(Exception e)
		{	
			System.out.println("Load script "+SCRIPT_FILEDATA+" "+CGame.curMap+" is error.............................................");
		}
	}
	/**
	 * splits the parameters of a script command; they start after the two header chars
	 */
	public String[] getSplitString(String s,String dot,String[] result){
          if(s==null||s.length()==0||result==null)
        	  return null;
          // Parameters start after the id and count characters. Example: "A2x,y" gives "x" (chars
          // 2..3) and then "y". Extra pieces beyond result.length throw, which the calling loaders
          // catch. Fewer pieces leave the trailing entries null.
          int startIndex=2;
          int endIndex=s.indexOf(dot);
          int count=0;
          if(endIndex>0){
          while(endIndex>0)
	      {
	    	  result[count++]=s.substring(startIndex,endIndex);
	    	  startIndex=endIndex+dot.length();
	    	  endIndex=s.indexOf(dot, startIndex);
	      } 
          result[count++]=s.substring(startIndex,s.length());
          }else
          result[count++]=s.substring(startIndex,s.length());
          
          if(count!=result.length) {}
		return result;
	}
	/**
	 * 这个部分的读取顺序很重要
	 */
	public void loadPlayfield() {
		try {
			LZCompress dis = new LZCompress("/map/" + CGame.curMap + ".map");
			// Layout: 8 skipped bytes and a layer count. Each layer then has a UTF tileset name,
			// width and height (read only for layer 0; later layers skip them and share its size),
			// 2 skipped bytes, and width*height tile shorts.
			dis.skip(4);
			dis.skip(4);
			int layer=dis.readByte();
			s_mapBuf=new short[layer][];
			s_tkImgID=new String[layer];
			s_tkImg=new Image[layer];
			s_tileCntPerLn=new int[layer];
			backgroundID=0;
			// Layer 0 is the background drawn through the back buffer, and the last layer is taken
			// as the collision layer.
			collisionID=layer-1;
			int i=0;
			int j=0;
			for(i=0;i<layer;i++){
				s_tkImgID[i]=dis.readUTF();
				// An empty tileset name leaves the layer without an image, and its tiles-per-row
				// is set to 0.
				if(s_tkImgID[i].length()!=0){
				   s_tkImg[i] = CGame.loadImage("/"+s_tkImgID[i]);
				}
				if(i==0){
				s_mapWidth = dis.readUnsignedShort();
				// mapWidth
				s_mapHeight = dis.readUnsignedShort();
				// mapHeight
				}
				else
					dis.skip(4);
				dis.skip(2);
				int buffSize=s_mapWidth*s_mapHeight;
				s_mapBuf[i] = new short[buffSize];
				for (j = 0; j < buffSize; j++) {
					s_mapBuf[i][j] = (short) dis.readShort();
				}
				s_tileCntPerLn[i]=s_tkImg[i]==null?0:s_tkImg[i].getWidth()/TILE_WIDTH;
			}
			// The largest camera origin keeps the 240x320 view inside the map. Example: a
			// 40x30-tile map gives 399 and 159. For a map smaller than the screen this is
			// negative, and updateCamera's last clamp leaves the camera at that negative value.
			s_maxCamX = s_mapWidth * TILE_WIDTH - 240 - 1;
			s_maxCamY = s_mapHeight * TILE_HEIGHT - 320- 1;
			s_camX = 0;
			s_camY = 0;
			s_ifUpdateBg=true;
            // A 272x352 buffer, redrawn in full on the first fastDraw because s_ifUpdateBg is set.
            s_backImg=Image.createImage(BUFFER_WIDTH_PIXEL,BUFFER_HEIGHT_PIXEL);
		    s_g_backImg=s_backImg.getGraphics();
		} catch (Exception e) {
			System.out.println("Load mapfile is error~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
	}
	
	public static int _offset;
	public static int _speed;
	/**
	 * Returns the step to add to the camera. If the distance is no longer than the speed, it snaps
	 * by the whole distance. Otherwise it removes the speed when it has the same sign, turns the
	 * rest into a base step of 1, 2, 4 or 6 (limits 4, 32, 64), and adds the speed back. Example:
	 * offset 50, speed 3 gives 47, then 4, then 7. Offset -50, speed 3 gives -4.
	 */
	private static int getCamSmoothMove(int offset,int speed)
	{
		_offset=Math.abs(offset);
		_speed=Math.abs(speed);
		if(_offset>_speed)
		{
			if(speed!=0){
			   if(offset/speed>0)
					offset-=speed;
			}
			if(offset>0){
			   if(offset<4)	
				offset=1;
		       else if(offset<32)	
				offset=2;
		       else if(offset<64)	
				offset=4;
			   else
				   offset=6;
			   if(speed>0)
				   offset+=speed;
			}else{
			   if(offset>-4)	
			  	offset=-1; 
			   else if(offset>-32)	
				offset=-2; 
			   else if(offset>-64)	
				offset=-4; 
			   else
				   offset=-6;
			   if(speed<0)
				   offset+=speed;
				
			}
		}
		return offset;
	}
	/**
	 * On a change of facing, the speed on that axis restarts at cameraMaxV and drops by 1 per
	 * frame down to cameraMinV.
	 */
	static int cameraVx=0;
	static int cameraVy=0;
	static int cameraVxValue=0;
	static int cameraVyValue=0;
	static int cameraVxDir=1;
	static int cameraVyDir=1;
	final static int cameraMaxV=10;
	final static int cameraMinV=1;
	static int cameraOldDir=-100;
	static boolean moveCamera=false;
	static boolean moveInDialog=false;
	static boolean s_camMoveX=false;
	static boolean s_camMoveY=false;
	static int s_camMoveSpeedX=0;
	static int s_camMoveSpeedY=0;
	static int s_camMoveXN=0;
	static int s_camMoveYN=0;
	static int s_camMoveXC=0;
	static int s_camMoveYC=0;
	static int _s_posX=0;
	static int _s_posY=0;
	static boolean isCamFollow=true;
	static boolean isOldCamFollow=false;
	static boolean setCamera=false;
	static int setCameraX=0;
	static int setCameraY=0;
	/**
	 * The target is clamped to the map first. The step count is the distance divided by the speed,
	 * rounded down, so a remainder is never travelled. Example: from 0 to 105 at speed 10 gives 10
	 * steps, ending at 100. An axis whose dir is not one of its two values does not move.
	 * moveSpeed must be nonzero.
	 */
	static void _setCameraMove(int dirX,int dirY,int px,int py,int moveSpeed){
		 _s_posY=py;
			if(_s_posY>s_maxCamY){
				_s_posY=s_maxCamY;
			}
			if(_s_posY<0){
				_s_posY=0;
			}
			 _s_posX=px;
			if(_s_posX>s_maxCamX){
				_s_posX=s_maxCamX;
			}
			if(_s_posX<0){
				_s_posX=0;
			}
			if(dirY==0||dirY==1){
			    s_camMoveY=true;
			    s_camMoveSpeedY=moveSpeed;
			    s_camMoveYN=Math.abs(_s_posY-s_camY)/moveSpeed;
			    if(dirY==1)
			    	s_camMoveSpeedY=-moveSpeed;
			}
			
			if(dirX==2||dirX==3){
			    s_camMoveX=true;
			    s_camMoveSpeedX=moveSpeed;
			    s_camMoveXN=Math.abs(_s_posX-s_camX)/moveSpeed;
			    if(dirX==2)
			    	s_camMoveSpeedX=-moveSpeed;
			}
			CGame.setScriptState(4);
	}
	/**
	 * Aims the camera so the actor is at the screen centre (120,160), clamped to the map.
	 * moveInDialog stops updateCamera from setting script state 3 when the pan ends, so the dialog
	 * keeps state 4. A null actor starts no pan.
	 */
	static void moveToNpcCenter(CActor actor,int moveSpeed){
		if(actor!=null)
		 {
			moveCamera=true;
			moveInDialog=true;
 			s_camMoveYC=0;
 			s_camMoveXC=0;
 			s_camMoveYN=0;
 			s_camMoveXN=0;
 			s_camMoveY=false;
 			s_camMoveX=false;
 			isCamFollow=false;
 			 _s_posX=(actor.m_posX>>8)-120;
 			 _s_posY=(actor.m_posY>>8)-160;
			if(_s_posY>s_maxCamY){
				_s_posY=s_maxCamY;
			}
			if(_s_posY<0){
				_s_posY=0;
			}
			if(_s_posX>s_maxCamX){
				_s_posX=s_maxCamX;
			}
			if(_s_posX<0){
				_s_posX=0;
			}
 			int dirX=-1;
 			if(_s_posX>s_camX){
 				dirX=3;
 			}else if(_s_posX<s_camX){
 				dirX=2;
 			}
 			int dirY=-1;
 			if(_s_posY>s_camY){
 				dirY=0;
 			}else if(_s_posY<s_camY){
 				dirY=1;
 			}
 			_setCameraMove(dirX,dirY,_s_posX,_s_posY,moveSpeed);
	  	}
		
	}
	/**
	 * Pans by a number of 16 px cells along one axis. A speed of 0 does nothing.
	 */
	static void moveCamera(int dir,int cell,int moveSpeed){
		if(moveSpeed!=0){
			int _dirX=-1;
			int _dirY=-1;
			moveCamera=true;
			s_camMoveYC=0;
			s_camMoveXC=0;
			s_camMoveYN=0;
			s_camMoveXN=0;
			s_camMoveY=false;
			s_camMoveX=false;
			isCamFollow=false;
			switch(dir){
			case 0:
				 _s_posY=s_camY+(cell<<4);
				 _dirY=0;
				break;
			case 1:
				_s_posY=s_camY-(cell<<4);
				_dirY=1;
				break;
			case 2:
			    _s_posX=s_camX-(cell<<4);
			    _dirX=2;
				break;
			case 3:
				 _s_posX=s_camX+(cell<<4);
				 _dirX=3;
				break;
			}
			_setCameraMove( _dirX, _dirY, _s_posX,  _s_posY, moveSpeed);
	     }
	}
	 static int _currDir=0;
	 static int _s_camDimX8=0;
	 static int _s_camDimY8=0;
	 static int offsetX=-1;
	 static int offsetY=-1;
	 static int camOffsetX=0;
	 static int camOffsetY=0;
	 static final int BUFFER_BIGGER = 2;
	 static final int GAMEMENU_HEIGHT = 0;
	 /**
	  * Scripted pans step each axis N times and end once both are done. Follow mode aims at the
	  * focus actor (or setCameraX/Y) minus half the screen, plus 32 px vertically or 24 px
	  * horizontally ahead in the facing direction. init snaps there and forces a full background
	  * redraw. Without init, only the facing axis moves, smoothly.
	  */
	 static void updateCamera(boolean init){
		 if(moveCamera){
			 setCamera=false;
				if(s_camMoveX){
					// The frame on which the counter reaches N only stops the axis and does not
					// move it.
					if(s_camMoveXC++<s_camMoveXN)
			            s_camX+=s_camMoveSpeedX; 
					else{
						s_camMoveX=false;
					}
				}
				if(s_camMoveY){ 
					if(s_camMoveYC++<s_camMoveYN)
					   s_camY+=s_camMoveSpeedY; 	
					else{
						s_camMoveY=false;	
					}
				}
				if(!s_camMoveY&&!s_camMoveX){
					 moveCamera=false;
					 if(!moveInDialog){
						 CGame.setScriptState(3);
					 }
					moveInDialog=false;
				 }
		 }else{
			// With following off, it returns before the final clamp.
			if(!isCamFollow)
			   return;
			if(setCamera){
				camOffsetX=setCameraX-120;
				camOffsetY=setCameraY-160;	
			}else{
			    // currFocusActor must be set in follow mode.
			    camOffsetX = (currFocusActor.m_posX >> 8) - 120;
			    camOffsetY = (currFocusActor.m_posY >> 8) - 160;
			}
			_currDir=currFocusActor.m_currDir;
		   
			if(cameraOldDir!=_currDir)
			{
				if(_currDir==0){
					cameraVyValue=cameraMaxV;
					cameraVyDir=1;
					
				}else
				if(_currDir==1){
					cameraVyValue=cameraMaxV;	
					cameraVyDir=-1;
				}else if(_currDir==2){
					cameraVxValue=cameraMaxV;
					cameraVxDir=-1;
				}else if(_currDir==3){
					cameraVxValue=cameraMaxV;
					cameraVxDir=1;
				}
			}
			cameraVx=cameraVxDir*cameraVxValue;
			cameraVy=cameraVyDir*cameraVyValue;
			if((--cameraVxValue)<cameraMinV){
				cameraVxValue=cameraMinV;
			}
			if((--cameraVyValue)<cameraMinV){
				cameraVyValue=cameraMinV;
			}
		    if(_currDir==0){
		    	camOffsetY+=32;
		    }else if(_currDir==1){
			    camOffsetY-=32;
		    }else if(_currDir==2){
			    camOffsetX-=24;
		    }else if(_currDir==3){
			    camOffsetX+=24;
		     }
		     offsetX = camOffsetX - s_camX;
		     offsetY = camOffsetY - s_camY;
		    
		     cameraOldDir=_currDir;
		     
		   if(init){
			   s_ifUpdateBg=true; 
			   s_camX+=offsetX;
		       s_camY+=offsetY;   
		   }else{  
		    if (_currDir == 2 || _currDir == 3){
		    	// Example: hero at x 300 facing right with camera at 150: the target is 204 and
		    	// the offset 54. With speed 10 right after turning, the step is 14, so the camera
		    	// moves to 164.
		    	s_camX+=getCamSmoothMove(offsetX,cameraVx);
		    }
		    else if (_currDir == 0){
		    	s_camY+=getCamSmoothMove(offsetY,cameraVy);
		    }
		    else if (_currDir == 1){
		    	s_camY+=getCamSmoothMove(offsetY,cameraVy);
		    }
		   }
		 }
		     // Scripted pans and follow mode both end clamped to 0..max on each axis.
		     if(s_camX<0)
		        s_camX=0;
		     if(s_camX>s_maxCamX)
	            s_camX=s_maxCamX;
		     if (s_camY < 0)
		        s_camY = 0;
		     if (s_camY > s_maxCamY)
		        s_camY = s_maxCamY;
	}
    public static final int TILE_WIDTH=16;//sprite min width
    public static final int TILE_HEIGHT=16;//sprite min height
    public static final int SHIFT_WIDTH=4;
    public static final int SHIFT_HEIGHT=4;
    public static boolean s_ifUpdateBg=false;
    /**
     * Scratch variables shared by the tile drawing routines.
     */
    static int i = 0;
	static int j = 0;
	static int idShort = 0;
	static int x = 0;
	static int y = 0;
	static int id = 0;
	static int dgflag = 0;
	static int left_in_tilekit = 0;
	static int top_in_tilekit = 0;
	public static String[] s_tkImgID;
	public static Image[] s_tkImg;
	public static int s_mapWidth;
	public static int s_mapHeight;
	private static int[] s_tileCntPerLn;
	public static short[][] s_mapBuf;
	
	public static int backgroundID=0;
	public static int collisionID=2;
	
	/**
	 * Draws one map layer straight to the screen over the visible tile range. It skips empty tiles
	 * (-1), and when isShowOtherLayer is false it also skips tiles inside the inclusive isNotShow
	 * rectangle.
	 */
	protected static void drawLayer(int layerId){
  		 alignTileRange();
 		      
  		for (int j=alignedY0; j<=alignedY1; ++j){  
  			for (int i=alignedX0; i<=alignedX1; ++i){   			     	
  				idShort = s_mapBuf[layerId][j * s_mapWidth + i] ;	
                if (idShort != -1 && (isShowOtherLayer || !(i >= isNotShowSx && i <= isNotShowEx && j>=isNotShowSy && j<=isNotShowEy)))
                {
	                x = (i<<SHIFT_WIDTH) - s_camX;
	                y = (j<<SHIFT_HEIGHT) - s_camY;
	                // The low 13 bits are the tile index, 0x4000 is the X flip and 0x2000 the Y
	                // flip. The tile's sheet position is index modulo tiles-per-row by index
	                // divided by it, times 16. Example: index 37 with 10 per row is at (112,48).
	                // The layer needs a tileset image, or the modulo divides by 0.
	                id = idShort & 0x1FFF;
	                dgflag = 0;
	                dgflag = trans(((idShort & 0x4000)!=0),((idShort & 0x2000)!=0));
	        	    left_in_tilekit = (id%(s_tileCntPerLn[layerId]))<<SHIFT_WIDTH;
	        	    top_in_tilekit = (id/(s_tileCntPerLn[layerId]))<<SHIFT_HEIGHT;
				    CGame.s_g.setClip(x, y, TILE_WIDTH, TILE_HEIGHT);
	            	if (dgflag == 0)
					    CGame.s_g.drawImage(s_tkImg[layerId], x - left_in_tilekit, y - top_in_tilekit, Graphics.LEFT | Graphics.TOP);
				    else
					    CGame.s_g.drawRegion(s_tkImg[layerId], left_in_tilekit, top_in_tilekit, TILE_WIDTH, TILE_HEIGHT, dgflag, x, y, Graphics.LEFT | Graphics.TOP);
	    	
                }
  			}
  		}
    }
	/**
	 * Vibrate
	 */
	public static int shadeG=0;
	public static int shadeY=0;
	public static int shadeX=0;
	public static int by=1;
	public static int shadeCount=0;
	/**
	 * A new shake is ignored while one is still running.
	 */
	static void startVibrate(int v){
       if(shadeG>0)
		 return;
       shadeG=v;
	}
	static int old_s_camX=0;
	static int old_s_camY=0;
	static void stopVibrate(){
		shadeG=0;
	}
    /**
     * Strength drops by one on frames with an even shadeCount (fastDraw counts them), and the sign
     * flips on every call. The camera jitters diagonally by +-strength until it reaches 0. The old
     * position is saved first.
     */
    static void runVibrate(){
    	if((shadeCount&0x01)==0)
    	shadeG--;
    	if(shadeG<0){
    		shadeG=0;
    	}
    	by=-by;
    	shadeY=by*shadeG;
    	shadeX=by*shadeG;
    	old_s_camX=s_camX;
    	old_s_camY=s_camY;
    	s_camX+=shadeX;
    	s_camY+=shadeY;
    }
    /**
     * Restores the camera saved by the last runVibrate, so the HUD is drawn without the shake
     * offset; it must follow a runVibrate call.
     */
    static void keepUiNotVibrate(){
    	s_camX=old_s_camX;
    	s_camY=old_s_camY;
    }
    /****************
     * light
     */
    static boolean isLight=false;
    static void startLight(){
    	isLight=true;
    }
    static void stopLight(){
    	isLight=false;
    }
    /**
     * While on, two of every three ticks fill the screen black, then white, and the third tick
     * shows through. displayNormal calls it after back-layer actors, so front actors are drawn
     * over the flash.
     */
    static void drawLight(){
    	if(isLight&&((CGame.s_tickGame%3==0)||(CGame.s_tickGame%3==1))){
    		g.setClip(0,0,CGame.SCREEN_WIDTH,CGame.SCREEN_HEIGHT);
    		if(CGame.s_tickGame%3==0)
    		  g.setColor(0x0);
    		else
    		  g.setColor(0xffffff);
    		g.fillRect(0,0,CGame.SCREEN_WIDTH,CGame.SCREEN_HEIGHT);
    	}
    	
    }
    static int alignedX0 = 0;
	static int alignedY0 = 0;
	static int alignedX1 = 0;
	static int alignedY1 = 0;
	
	static int modX0 = 0;
    static int modY0 = 0;
    static int modX1 = 0;
    static int modY1 = 0;
    
    static boolean xNotCross = false;
    static boolean yNotCross = false;
    static int leftWidth = 0;
    static int upHeight = 0;
    static int upleftW = 0;
    static int upleftH = 0;
   /**
    * The visible tile range for the camera (shake included), clamped to the map.
    */
   static void alignTileRange(){
	   alignedX0 = (s_camX>>SHIFT_WIDTH);         
  	   alignedY0 = (s_camY>>SHIFT_HEIGHT);  
  	   // Adding the screen size covers a partly shown extra column and row. Example: camX 20 gives
  	   // columns 1 to 16.
  	   alignedX1 = (s_camX+240)>>SHIFT_WIDTH; 
  	   alignedY1 = (s_camY+320-GAMEMENU_HEIGHT)>>SHIFT_HEIGHT; 
  	   if(alignedX0<0)
  		   alignedX0=0;
  	   if(alignedY0<0)
  		   alignedY0=0;
  	   if(alignedX1>s_mapWidth-1)
	   alignedX1=s_mapWidth-1;
	   if(alignedY1>s_mapHeight-1)
	   alignedY1=s_mapHeight-1;
   }
   /**
    * Background layer 0 lives in a buffer of BUFFER_WIDTH x BUFFER_HEIGHT tiles, each tile placed
    * at its map position modulo that size. The visible range spans at most 16 columns and 21 rows,
    * so it always fits. Only newly exposed columns or rows are painted, and the view is then
    * copied out of the wrapping buffer.
    */
   protected static void fastDraw(){
	   shadeCount++;
	   alignTileRange();
  	   if(s_ifUpdateBg){
  		   mappedDraw(alignedX0,alignedY0,alignedX1,alignedY1);
  		   s_prevMapX0 = alignedX0;
  		   s_prevMapX1 = alignedX1;
  		   s_prevMapY0 = alignedY0;
  		   s_prevMapY1 = alignedY1;
  		   s_ifUpdateBg = false;
  	   }else{     
  		   // Only the side that grew is painted in one call; a full redraw needs s_ifUpdateBg.
  		   if(alignedX0!=s_prevMapX0||alignedX1!=s_prevMapX1){
  				   if(alignedX1>s_prevMapX1){
  			            mappedDraw(s_prevMapX1+1,alignedY0,alignedX1,alignedY1);
  				   }else if(alignedX0<s_prevMapX0){
  					    mappedDraw(alignedX0,alignedY0,s_prevMapX0-1,alignedY1);
  				   }
  			       s_prevMapX0 = alignedX0;
  			       s_prevMapX1 = alignedX1;
  			}
  		 	if(alignedY0!=s_prevMapY0||alignedY1!=s_prevMapY1){
  		 		  if(alignedY1>s_prevMapY1){
  			         mappedDraw(alignedX0,s_prevMapY1+1,alignedX1,alignedY1);
  		 		  }else if(alignedY0<s_prevMapY0){
  		 			 mappedDraw(alignedX0,alignedY0,alignedX1,s_prevMapY0-1);
  		 		  }
	 			  s_prevMapY0 = alignedY0;
	 			  s_prevMapY1 = alignedY1;
	 		}   
  		}
      	
	    // The window's start and end modulo the buffer size show whether it wraps. Example: camX
	    // 300 gives 28 and 268, a single copy. camX 100 gives 100 and 68, so 172 px are copied
	    // from x 100 and then 68 px from x 0 to screen x 172.
	    modX0 = s_camX%BUFFER_WIDTH_PIXEL;
	    modY0 = s_camY% BUFFER_HEIGHT_PIXEL;

	    modX1 = (s_camX+240)%BUFFER_WIDTH_PIXEL;
	    modY1 = (s_camY+320)%BUFFER_HEIGHT_PIXEL;

	    xNotCross = modX0<modX1;
	    yNotCross = modY0<modY1;
	    if(xNotCross&&yNotCross){
	      copyFromBackImage(modX0,modY0,240,320,0,0);
		}else if(yNotCross){
			leftWidth = BUFFER_WIDTH_PIXEL-modX0;
	        copyFromBackImage(modX0, modY0, leftWidth, 320, 0, 0);
	        copyFromBackImage(0,modY0,modX1, 320, leftWidth, 0);

			}else if(xNotCross){
				upHeight = BUFFER_HEIGHT_PIXEL-modY0;
			    copyFromBackImage(modX0, modY0, 240, upHeight, 0, 0);
				copyFromBackImage(modX0, 0, 240, modY1, 0, upHeight);
				
				}else{
					upleftW = BUFFER_WIDTH_PIXEL-modX0;
			        upleftH = BUFFER_HEIGHT_PIXEL-modY0;
					copyFromBackImage(modX0, modY0, upleftW, upleftH, 0, 0);
					copyFromBackImage(0,modY0,modX1, upleftH, upleftW, 0);
					copyFromBackImage(modX0, 0, upleftW, modY1, 0, upleftH);
					copyFromBackImage(0,0,modX1, modY1, upleftW, upleftH);
					
		}
      }
	/**
	 * Paints tiles into the back buffer at ((i mod BUFFER_WIDTH)<<4, (j mod BUFFER_HEIGHT)<<4); %
	 * binds before <<. The tile word decodes as in drawLayer.
	 */
	static void mappedDraw(int alignedX0,int alignedY0,int alignedX1,int alignedY1){
   		for (j=alignedY0; j<=alignedY1; ++j){  
   			for (i=alignedX0; i<=alignedX1; ++i){   			     	
   				idShort = s_mapBuf[0][j * s_mapWidth + i];
                x = (i%BUFFER_WIDTH<<SHIFT_WIDTH);
                y = (j%BUFFER_HEIGHT<<SHIFT_HEIGHT);
               	id = idShort & 0x1FFF;
				dgflag = 0;
				dgflag = trans(((idShort & 0x4000)!=0),((idShort & 0x2000)!=0));
	        	left_in_tilekit = (id%(s_tileCntPerLn[backgroundID]))<<SHIFT_WIDTH;
	        	top_in_tilekit = (id/(s_tileCntPerLn[backgroundID]))<<SHIFT_HEIGHT;
				s_g_backImg.setClip(x, y, TILE_WIDTH, TILE_HEIGHT);
	            if (dgflag == 0)
	            	s_g_backImg.drawImage(s_tkImg[backgroundID], x - left_in_tilekit, y - top_in_tilekit, Graphics.LEFT | Graphics.TOP);
				else
					s_g_backImg.drawRegion(s_tkImg[backgroundID], left_in_tilekit, top_in_tilekit, TILE_WIDTH, TILE_HEIGHT, dgflag, x, y, Graphics.LEFT | Graphics.TOP);
	    
   			}
   		}
	}
	/**
	 * Shows one part of the buffer by clipping the screen to the target rectangle and drawing the
	 * buffer shifted so that (leftInBuffer, topInBuffer) lands at (screenX, screenY). Nothing is
	 * drawn when CGame.s_g is null.
	 */
	protected static void copyFromBackImage(int leftInBuffer,int topInBuffer,int w,int h,int screenX,int screenY){
		if(CGame.s_g==null) return;
		//show original images on screen
		CGame.s_g.setClip(screenX,screenY, w,h);
		CGame.s_g.drawImage(s_backImg, screenX-leftInBuffer,screenY-topInBuffer , Graphics.LEFT |  Graphics.TOP);
	}
	public static final int BUFFER_WIDTH = 240/TILE_WIDTH+2;//17
	public static final int BUFFER_HEIGHT = 320/TILE_HEIGHT+2;//22
	public static final int BUFFER_WIDTH_PIXEL = BUFFER_WIDTH*TILE_WIDTH;//272
	public static final int BUFFER_HEIGHT_PIXEL = BUFFER_HEIGHT*TILE_HEIGHT;//352
	static int s_phyBufLen; 
	private static int s_prevMapX0;
	private static int s_prevMapY0;
	private static int s_prevMapX1;
	private static int s_prevMapY1;
	public static Image s_backImg;
	public static Graphics s_g_backImg;
	/**
	 * The hidden rectangle is in tile coordinates with inclusive bounds, and only drawLayer uses
	 * it.
	 */
	public static boolean isShowOtherLayer=true;//是否不显示map外其他的图
	public static int isNotShowSx;
	public static int isNotShowEx;
	public static int isNotShowSy;
	public static int isNotShowEy;
	/**
	 * Turns the tile flip bits into a MIDP Sprite transform: X flip alone mirrors, Y flip alone is
	 * a mirror plus 180° rotation (a vertical flip), and both flags give a 180° rotation.
	 */
	static int trans(boolean reverseX, boolean reverseY){
		  if(!reverseX&&!reverseY){
			  return Sprite.TRANS_NONE;
		  }if(reverseX&&!reverseY){
			  return Sprite.TRANS_MIRROR;
		  }if(!reverseX&&reverseY){
			  return Sprite.TRANS_MIRROR_ROT180;
		  }else {
		    return Sprite.TRANS_ROT180;
		  }
	}
}
