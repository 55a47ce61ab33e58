import javax.microedition.lcdui.Canvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class CGame extends Canvas implements Runnable, PlayerListener {
    public static CPlayer s_player;
    public static String s_sceneName = null;
    public static String[] mMission = new String[2];
    public static String[][] zMission = new String[6][2];
    public static int[] zMissinId = new int[6];
    public static int zMissionCount = 0;
    public static int[] killId = new int[7];
    public static int[] killNpcNum = new int[7];
    public static int[] killNpcMax = new int[7];
    public static boolean[] startKillMission = new boolean[7];
    public static String[] killOverScript = new String[7];
    public static int[] timeTotal = new int[3];
    public static boolean[] isHaveRecord = new boolean[3];
    public static int recordTime;
    public static int varSize = 0;
    public static int[] vVarValue = new int[60];
    public static boolean oneInit = true;
    public static int InitAtt = 0;
    public static int InitDef = 0;
    public static int InitCri = 0;
    public static int InitMaxHp = 0;
    public static int InitMaxMp = 0;
    public static int[] equipAtt_ok = new int[6];
    public static int[] equipDef_ok = new int[6];
    public static int[] equipCri_ok = new int[6];
    public static int[] equipMaxHp_ok = new int[6];
    public static int[] equipMaxMp_ok = new int[6];
    static int shengwangImageIndex = 8;
    static int len;

    public static boolean isKillStart = false;

    static boolean isWinTimer = false;
    static int winTimeC = 0;
    static int winTimeT = 0;

    static RecordStore rs = null;

    /**
     * Shared by save and load. A whole slot record must fit in these 3000 bytes, because no length
     * check guards the writes, and getRecord fails on a longer record.
     */
    public static byte[] buf = new byte[3000];
    static int bufIndex = 0;

    static int ARMGOODS_MAX = 24;
    static int armGoodsNumber = 0;
    static int[] armBox = null;
    static int[] armBoxNum = null;
    static int BAR_EQUIPMENT = 6;
    static int[] armBox_ok = null;
    static int[] armGuanZhu_ok = null;
    static int[] armGuanZhu_att = null;
    static int[] armXiangQian_ok = null;
    static int[] armXiangQian_bao = null;

    /* 事件 */
    // 保存或读取关卡进度(isSave为true时保存，否则读取；rIndex为存档位置)
    public static void saveLevelRecord(boolean isSave, int rIndex) {
        // Saves or loads one slot. rIndex must be 0..2 to fit timeTotal and isHaveRecord. Slot
        // rIndex lives in record id 2 + rIndex. The load code reads every field in exactly the
        // order the save code writes it, so any field added, removed or resized must change both
        // halves the same way, and older saves will then be misread.
        openRecordStore("ARPG");
        	if (isSave) {
                // 保存程序记录时间
            timeTotal[rIndex] = recordTime;
        }
            // timeTotal[rIndex] is updated just above, so saveTime already sees this save's
            // recordTime.
            saveTime(isSave, rIndex);
            try {
                int i = 0;
                bufIndex = 0;

                if (isSave) {
                	// Byte 0 marks a used slot. Load reads it back as the first byte and skips the
                	// slot unless it is 1.
                	buf[bufIndex++] = 1;
                	// 变量内容
                	buf[bufIndex++] = (byte)(byte) (varSize & 0x000000ff);
                	for (i = 0; i < varSize; i++) {
						// Each variable is kept in one byte. On load the (byte) cast gives
						// -128..127, so only values in that range come back unchanged.
						buf[bufIndex++] = (byte) (vVarValue[i] & 0x000000ff);
                	}
              //场景名
            			byte[] bytes=s_sceneName.getBytes( "UTF-8");
            			int len = bytes.length;
            			// The scene name's length takes one byte, so the UTF-8 name must be at
            			// most 255 bytes. Mission and script strings use a two-byte length
            			// instead.
            			buf[bufIndex++] = (byte) (len & 0x000000ff);
            			System.arraycopy(bytes, 0, buf, bufIndex, len);
            			bufIndex += len;
							//坐标
						writeInt(buf,CPlayer.s_hero.m_posX >> 8);					
						writeInt(buf,CPlayer.s_hero.m_posY >> 8);
					//方向
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_indications & 0x000000ff);					
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_currDir & 0x000000ff);
				//等级
					buf[bufIndex++] = (byte)(CPlayer.s_hero.m_level & 0x000000ff);
				//经验
					writeInt(buf,CPlayer.s_hero.m_exp);
				//升级所需经验
					writeInt(buf,CPlayer.s_hero.m_nextExp);
				//珠宝
				  writeShort(buf,CPlayer.s_hero.m_money);
				//命
					writeShort(buf,CPlayer.s_hero.m_hp);
				//内力
					writeShort(buf,CPlayer.s_hero.m_mp);
				//精
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_dp & 0x000000ff);
				//最大精
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_maxDp & 0x000000ff);
				//勇气
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_strength & 0x000000ff);
				//勇气带来的攻击
					writeShort(buf,InitAtt);
					writeShort(buf,CCredit.CreditAttact);
				//灵活
					buf[bufIndex++] =(byte) (CPlayer.s_hero.m_dexterity & 0x000000ff);
				//灵活带来的防御			
					writeShort(buf,InitDef);
					writeShort(buf,CCredit.CreditDef);
				//智力
					buf[bufIndex++] = (byte) (CPlayer.s_hero.m_vitality & 0x000000ff);
				//智带来的暴击
					writeShort(buf,InitCri);
					writeShort(buf,CCredit.CreditCrit);
				//初始最大命、内力
					writeShort(buf,InitMaxHp);
					writeShort(buf,InitMaxMp);
				//首次初始化标志
				if(oneInit){
					// Booleans in this record are stored inverted: true is 0 and false is 1. The
					// load side keeps that mapping.
					buf[bufIndex++] =(byte) (0);
				}else {
					buf[bufIndex++] = (byte) (1);
				}
				//装备属性
					for(i = 0; i < BAR_EQUIPMENT; i++){
					writeShort(buf,equipAtt_ok[i]);
					writeShort(buf,equipDef_ok[i]);
					writeShort(buf,equipCri_ok[i]);
					writeShort(buf,equipMaxHp_ok[i]);
					writeShort(buf,equipMaxMp_ok[i]);
				 }
				//技能点数
					writeShort(buf,CPlayer.s_hero.m_skillPoints);
				//领悟属性点数
					writeShort(buf,CPlayer.s_hero.m_attributePoints);
				//储物箱
				buf[bufIndex++] = (byte) (armGoodsNumber & 0x000000ff);
				// ARMGOODS_MAX is stored, and load uses the stored value as its loop bound. The
				// arm arrays must be at least that long when loading.
				buf[bufIndex++] = (byte) (ARMGOODS_MAX & 0x000000ff);
				for(i = 0; i < ARMGOODS_MAX; i ++){
				buf[bufIndex++] = (byte) (armBox[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armBoxNum[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armGuanZhu_ok[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armGuanZhu_att[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armXiangQian_ok[i] & 0x000000ff);
				buf[bufIndex++] = (byte) (armXiangQian_bao[i] & 0x000000ff);
				  }
			//保存前镶嵌的装备属性
				for(i = 0;i < BAR_EQUIPMENT;i ++){
					buf[bufIndex++] = (byte) (CArm.old_guanZhu_id[i] & 0x000000ff);
					buf[bufIndex++] = (byte) (CArm.old_xiangQian_id[i] & 0x000000ff);
					writeShort(buf,CArm.old_guanZhu_att[i]);
					writeShort(buf,CArm.old_xiangQian_bao[i]);
				}
				for(i = 0;i < BAR_EQUIPMENT;i ++){
				  buf[bufIndex++] = (byte) (armBox_ok[i] & 0x000000ff);
				}
				for(i = 0;i < CSkill.SCkillKuaiJieLan.length;i ++){
				   //技能快捷键
				   buf[bufIndex++] = (byte) (CSkill.SCkillKuaiJieLan[i] & 0x000000ff);
				  }
				for(i = 0;i < CArm.armKuaiJieLan.length;i ++){
				   //道具快捷键
				   buf[bufIndex++] = (byte) (CArm.armKuaiJieLan[i] & 0x000000ff);
				   buf[bufIndex++] = (byte) (CArm.armKuaiJieLanNumber[i] & 0x000000ff);
				  }
				for(i = 0;i < CSkill.skillCurrentLevel.length;i ++){
				   //技能等级
				   buf[bufIndex++] = (byte) (CSkill.skillCurrentLevel[i] & 0x000000ff);
				  }
				for(i = 0;i < CCredit.credit_ok.length;i ++){
				   //修为
				   if(CCredit.credit_ok[i]){
					   buf[bufIndex++] = (byte) (0 & 0x000000ff);
				   }else {
				       buf[bufIndex++] = (byte) (1 & 0x000000ff);
					}
				  }
				//声望图片索引
				buf[bufIndex++] = (byte) (shengwangImageIndex & 0x000000ff);
				// The actor count is not stored. Load walks the current s_actors array, so it must
				// have the same length and order as when the slot was saved.
				len = CPlayer.s_actors.length;
				for(i = 0;i < len;i ++){
				buf[bufIndex++]= (byte)(CPlayer.s_actors[i].m_indications);
				buf[bufIndex++]= (byte)(CPlayer.s_actors[i].m_anim.m_currActionID);			
				 }
				if(CPlayer.s_hero.m_isAtt){
					buf[bufIndex++] = (byte) (0 & 0x000000ff);
				}else{
					buf[bufIndex++] = (byte) (1 & 0x000000ff);
				 }
			
				if(mMission[0] == null){
					//没有主线任务
					buf[bufIndex++] = (byte) (0 & 0x000000ff);
				}else{
					//有主线任务
					buf[bufIndex++] = (byte) (1 & 0x000000ff);
					// When mMission[0] is set, mMission[1] must also be non-null, or getBytes
					// throws and the save is dropped.
					bytes = mMission[0].getBytes( "UTF-8");
    				writeShort(buf,bytes.length);
				    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
				    bufIndex += bytes.length;
			    //任务内容
					bytes = mMission[1].getBytes( "UTF-8");
					writeShort(buf,bytes.length);
				    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
				    bufIndex += bytes.length;
				}
			    for(i=0;i<zMission.length;i++){
			    	if(zMission[i][0] == null){
			    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
			    	}else{
			    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
			    		// As with the main mission, the content string zMission[i][1] must be
			    		// non-null whenever the title is set.
			    		bytes = zMission[i][0].getBytes( "UTF-8");
    					writeShort(buf,bytes.length);
					    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
					    bufIndex += bytes.length;
				    //任务内容
						bytes = zMission[i][1].getBytes( "UTF-8");
						writeShort(buf,bytes.length);
					    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
					    bufIndex += bytes.length;
					    //任务id
					    buf[bufIndex++] = (byte) zMissinId[i];
			    	}
			    }
			    //已拥有任务数量
			    buf[bufIndex++] = (byte) zMissionCount;
				for(i=0;i<7;i++){
					if(startKillMission[i]){
			    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
					}else{
			    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
					}
						//npc被杀死个数
			    		buf[bufIndex++] = (byte) killNpcNum[i];
			    	 //npc需要被杀死个数
			    		buf[bufIndex++] = (byte) killNpcMax[i];
			    		  //任务id
			    		buf[bufIndex++] = (byte) killId[i];
				    	//结束任务
			    		if(killOverScript[i] == null){
			    			buf[bufIndex++] = (byte) (0 & 0x000000ff);
			    		}else{
			    			buf[bufIndex++] = (byte) (1 & 0x000000ff);
							bytes = killOverScript[i].getBytes( "UTF-8");
							writeShort(buf,bytes.length);
						    System.arraycopy(bytes, 0, buf, bufIndex, bytes.length);
						    bufIndex += bytes.length;
			    		}
			    }
				 //是否有时间限制
			    if(isWinTimer){
		    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
		    	}else{
		    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
		    	}
			    //时间限制时间
				buf[bufIndex++] = (byte) winTimeC;
				buf[bufIndex++] = (byte) winTimeT;
			    //是否可以进入战斗
			    if(isKillStart){
		    		buf[bufIndex++] = (byte) (0 & 0x000000ff);
		    	}else{
		    		buf[bufIndex++] = (byte) (1 & 0x000000ff);
		    	}
			    //记录保存进度文件
                  if (rs.getNumRecords() == 1) {
                      for (i = 0; i < 3; i++) {
                          buf[0] = 0;
                          if (i == rIndex) {
                        	  buf[0] = 1;
                          }
                          // The same bytes go to all three records. Only byte 0 differs between
                          // them.
                          rs.addRecord(buf, 0, bufIndex);
                      }
                  } else {
                      rs.setRecord(2 + rIndex, buf, 0, bufIndex);
                  }
                  
                  isHaveRecord[rIndex] = true;
              }else if (rs.getNumRecords() > 1) {
            	  rs.getRecord(2 + rIndex, buf, 0);
            	  // bufIndex is 0 here, so this reads the used-slot flag.
            	  if (buf[bufIndex++] == 1) {
            	  //变量内容
            		  int size = buf[bufIndex++];
            		  // If the stored variable count differs from the current varSize, the whole
            		  // slot is ignored and nothing is restored.
            		  if(varSize == size){
            			  
            			  for (i = 0; i < size; i++) {
            				  vVarValue[i] = (byte)(buf[bufIndex++] & 0x000000ff);
            			  }
            		  //场景名 
            			int len=  (buf[bufIndex++] & 0x000000ff);
            			s_sceneName=null;
            			s_sceneName=new String(buf, bufIndex, len, "UTF-8");
            			bufIndex += len;
            			//坐标
						CPlayer.s_hero.m_posX=(readInt(buf) << 8);
						CPlayer.s_hero.m_posY=(readInt(buf) << 8);
					//方向
					CPlayer.s_hero.m_indications=(byte)(buf[bufIndex++] & 0x000000ff);
					CPlayer.s_hero.m_currDir=(byte)(buf[bufIndex++] & 0x000000ff);
					//等级
					CPlayer.s_hero.m_level=(byte)(buf[bufIndex++] & 0x000000ff);
					//经验
					CPlayer.s_hero.m_exp=(readInt(buf));
					//升级所需经验
					CPlayer.s_hero.m_nextExp=(readInt(buf));
				//珠宝
				  CPlayer.s_hero.m_money=(readShort(buf));
				//命
					CPlayer.s_hero.m_hp=(readShort(buf));
				//内力
					CPlayer.s_hero.m_mp=(readShort(buf));
				//精
					CPlayer.s_hero.m_dp=(byte)(buf[bufIndex++] & 0x000000ff);
				//最大精
					CPlayer.s_hero.m_maxDp=(byte)(buf[bufIndex++] & 0x000000ff);
				//勇气
					CPlayer.s_hero.m_strength=(byte)(buf[bufIndex++] & 0x000000ff);
				//勇气带来的攻击
					InitAtt=(readShort(buf));
					CCredit.CreditAttact=readShort(buf);
				//灵活
					CPlayer.s_hero.m_dexterity=(byte)(buf[bufIndex++] & 0x000000ff);
				//灵活带来的防御
					InitDef=(readShort(buf));
					CCredit.CreditDef=readShort(buf);
				//智力
					CPlayer.s_hero.m_vitality=(byte)(buf[bufIndex++] & 0x000000ff);
				//智带来的暴击
					InitCri=(readShort(buf));
					CCredit.CreditCrit=readShort(buf);
				//初始最大命、内力
					InitMaxHp=readShort(buf);
					InitMaxMp=readShort(buf);
				//首次初始化标志
				int len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				if(len1 == 0){
					oneInit = true;
				}else{
					oneInit = false;
				}
				//装备属性
				for (i = 0; i < BAR_EQUIPMENT; i ++) {
					equipAtt_ok[i] = readShort(buf);
					equipDef_ok[i] = readShort(buf);
					equipCri_ok[i] = readShort(buf);
					equipMaxHp_ok[i] = readShort(buf);
					equipMaxMp_ok[i] = readShort(buf); 
				}
				//技能点数
				CPlayer.s_hero.m_skillPoints=readShort(buf);
				//领悟属性点数
				CPlayer.s_hero.m_attributePoints=readShort(buf);
				
				//储物箱
					  armGoodsNumber  =(byte)(buf[bufIndex++] & 0x000000ff);
					  // The stored count replaces ARMGOODS_MAX itself, so the value read here
					  // becomes the capacity from now on.
					  ARMGOODS_MAX=(byte)(buf[bufIndex++] & 0x000000ff);
					  for(i = 0; i < ARMGOODS_MAX; i++){
						  armBox[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armBoxNum[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armGuanZhu_ok[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armGuanZhu_att[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armXiangQian_ok[i] =(byte)(buf[bufIndex++] & 0x000000ff);
						  armXiangQian_bao[i] =(byte)(buf[bufIndex++] & 0x000000ff);
					  }
			//保存前镶嵌的装备属性
				    for(i = 0;i < BAR_EQUIPMENT;i ++){
				  CArm.old_guanZhu_id[i] =(byte)(buf[bufIndex++] & 0x000000ff);	//保存前镶嵌的装备基本属性id
				  CArm.old_xiangQian_id[i] =(byte)(buf[bufIndex++] & 0x000000ff);//保存前镶嵌的装备附加属性id
				  CArm.old_guanZhu_att[i]=(readShort(buf));	  // 保存前镶嵌的装备基本属性攻击力
				  CArm.old_xiangQian_bao[i] =(readShort(buf));	 // 保存前镶嵌的装备附加属性加成
				    }
				    for(i = 0;i < BAR_EQUIPMENT;i ++){
				    armBox_ok[i]=(byte)(buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CSkill.SCkillKuaiJieLan.length;i ++){
				   //技能快捷键
				   CSkill.SCkillKuaiJieLan[i]=(byte)(buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CArm.armKuaiJieLan.length;i ++){
				   //道具快捷键
				   CArm.armKuaiJieLan[i] = (byte) (buf[bufIndex++] & 0x000000ff);
				   CArm.armKuaiJieLanNumber[i] = (byte) (buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CSkill.skillCurrentLevel.length;i ++){
				   //技能等级
				   CSkill.skillCurrentLevel[i] =(byte)(buf[bufIndex++] & 0x000000ff);
				    }
				    for(i = 0;i < CCredit.credit_ok.length;i ++){
				   len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				if(len1 == 0){
					CCredit.credit_ok[i] = true;
				}else{
					CCredit.credit_ok[i] = false;
				}
				    }
				//声望图片索引
			    shengwangImageIndex =(byte)(buf[bufIndex++] & 0x000000ff);
			    len = CPlayer.s_actors.length;
			    for(i=0;i < len;i ++){
			      CPlayer.s_actors[i].m_indications=(byte)(buf[bufIndex++] & 0x000000ff);
			      // Unlike the byte fields around it, this is not cast to byte, so it comes back
			      // as 0..255.
			      CPlayer.s_actors[i].m_anim.m_currActionID=(buf[bufIndex++] & 0x000000ff);
				}
				len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				if(len1  == 0){
					CPlayer.s_hero.m_isAtt = true; 
				}else{
					CPlayer.s_hero.m_isAtt = false;
				}
			    len1 = (byte)(buf[bufIndex++] & 0x000000ff);
				if(len1 == 0){
					//没有主线任务
					mMission[1] = mMission[0] = null;
				}else{
					//有主线任务
					len1= readShort(buf);
					mMission[0]=null;
					mMission[0]=new String(buf,bufIndex,len1,"UTF-8");
    				bufIndex += len1;
					//任务内容
					len1= readShort(buf);
					mMission[1]=null;
					mMission[1]=new String(buf,bufIndex,len1,"UTF-8");
					bufIndex += len1;
				}
			    
			    for(i=0;i<zMission.length;i++){
			    	len1= (byte)(buf[bufIndex++] & 0x000000ff);
			    	if(len1 == 0){
			    		// An empty quest slot also resets its id to 0.
			    		zMission[i][1] =zMission[i][0] = null;
			    		zMissinId[i] = 0;
			    	}else{
			    		len1= readShort(buf);
			    		zMission[i][0] = null;
			    		zMission[i][0] = new String(buf,bufIndex,len1,"UTF-8");
			    		bufIndex += len1;
					    //任务内容
			    		len1= readShort(buf);
			    		zMission[i][1] = null;
			    		zMission[i][1] = new String(buf,bufIndex,len1,"UTF-8");
			    		bufIndex += len1;
					    //任务id
			    		zMissinId[i]= (byte)(buf[bufIndex++] & 0x000000ff);
			    	}
			    }
			    //已拥有任务数量
			    zMissionCount  = (byte)(buf[bufIndex++] & 0x000000ff);
					for(i=0;i<7;i++){
						 len1 = (byte)(buf[bufIndex++] & 0x000000ff);
						if(len1 == 0){
						startKillMission[i] = true;
				    	}else{
				    		startKillMission[i] = false;
				    	}
						//npc被杀死个数
						killNpcNum[i]  = (byte)(buf[bufIndex++] & 0x000000ff);
			    	 //npc需要被杀死个数
						killNpcMax[i] = (byte)(buf[bufIndex++] & 0x000000ff);
			    		  //任务id
						killId[i] = (byte)(buf[bufIndex++] & 0x000000ff);
				    	//结束任务
						len1 = (byte)(buf[bufIndex++] & 0x000000ff);
			    		if(len1 == 0){
			    			killOverScript[i] = null;
			    		}else{
			    			  len1= readShort(buf);
				    		  killOverScript[i] = null;
				    		  killOverScript[i] = new String(buf,bufIndex,len1,"UTF-8");
				    		bufIndex += len1;
			    		}
			    	}
				 //是否有时间限制
					len1 = (byte)(buf[bufIndex++] & 0x000000ff);
			    if(len1 == 0){
			      isWinTimer = true;
			    }else{
			      isWinTimer = false;
			    }
			    //时间限制时间
			    winTimeC = (byte)(buf[bufIndex++] & 0x000000ff);
			    winTimeT = (byte)(buf[bufIndex++] & 0x000000ff);

			    //是否可以进入战斗
			    len1 = (byte)(buf[bufIndex++] & 0x000000ff);
			    if(len1== 0){
			    	isKillStart = true;
				}else{
					isKillStart = false;
				}
            			// This must run after m_currDir has been restored, since the action is
            			// picked from ROLE_DOWN plus the direction.
            			CPlayer.s_hero.setAction(CHero.ROLE_DOWN + CPlayer.s_hero.m_currDir,true);
                         
                         // This is called last so it sees every restored field.
                         upDataHeroData();
						 
            		  } // 变量数相同
            	  } // 有保存内容
              } // 读取存档
          }
              catch (Exception e) {
						// Any failure is only printed. On load, fields assigned before the failure
						// keep their new values. The record store is still closed below in both
						// cases.
						e.printStackTrace();
				  	System.out.println("saveLevelRecord is error.............................................................");
			  }
          closeRecordStore();
    }

}
