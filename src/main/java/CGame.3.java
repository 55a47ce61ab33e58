import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class CGame extends Canvas implements Runnable, PlayerListener {
    public static Graphics s_g;
    public static CPlayer s_player;
    public static Image img_jinengkuaijie = null;
    public static Image img_wupinkuaijie = null;
    public static int [] [] jinengkuaijie_Loc =null;
  
    public static CAnimation gamemenuzhizhen = null;
    public static CAnimation select_ani      = null;
    public static int paintGameMenuIndex =0;

    static int dialog_hit_type = 0;
    static int dialog_hit_index = 0;
    static int dialog_hit_max = 0;
    static int dialong_hit_diaSid = 0;
    static int dialog_hit_number=1;
 
    public static int _dx = 0;
    public static int _dy = 0;
    public static int _width = 0;
    public static int _height = 0;
    public static int _ImageIndex = 0;
    public static int _uiId = 0;
    public static int _uiMoney=0;
    public static int _uiMaxNumber=0;
  
    public static boolean _uiIsDrawStr = false;
    public static int[] _xywh = new int[4];
    public static boolean isShuaPing = false;
    public static int[] sprite = new int[4];
    public static String _str = null;
    public static int _length = 0;

    static int shengwangImageIndex = 8;
    static int[] armBox = null;
    static int[] armBoxNum = null;
    static int[] armGuanZhu_ok=null;
    static int[] armXiangQian_ok=null;
    /**
     * Per-frame painter and key handler for the modal option dialog. dialog_hit_type picks the
     * dialog frame and its behaviour, and only one key is handled per call because the key checks
     * form a single else-if chain.
     */
    public static void paintGameDialogHit() {
        // The flag is cleared before repainting, so the background, game menu and shop menu are
        // redrawn once under the dialog rather than every frame.
        if (isShuaPing) {
            isShuaPing = false;
            gameShuaPing();
            paintGameMenu();
            paintShopMenu(shopType);
        }
        // dialog_hit_max is the highest option index, so the dialog has max+1 options.
        // dialong_hit_diaSid is the first sprite slot of the option list. Types not listed here
        // keep the values of the previous dialog.
        switch (dialog_hit_type) {
            case 21:
                  dialog_hit_max = 2;
                  dialong_hit_diaSid = 7;
                break;
            case 1:
                dialog_hit_max = 4;
                dialong_hit_diaSid = 13;
                break;
            case 3:
                dialog_hit_max = 3;
                dialong_hit_diaSid = 3;
                break;
            case 4:
                dialog_hit_max = 0;
                dialong_hit_diaSid = 7;
                break;
            case 7:
                dialog_hit_max = 3;
                dialong_hit_diaSid = 7;
                break;
            case 8:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 9:
                dialog_hit_max = 2;
                dialong_hit_diaSid = 7;
                break;
            case 10:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 11:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 12:
                dialog_hit_max = 2;
                dialong_hit_diaSid = 8;
                 break;
            case 13:
                dialog_hit_max = 3;
                dialong_hit_diaSid = 5;
                break;
            case 14:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 8;
                break;
            case 23:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
            case 24:
                dialog_hit_max = 1;
                dialong_hit_diaSid = 7;
                break;
             case 25:
                dialog_hit_max = 0;
                dialong_hit_diaSid = 0;
                 break;
            case 26:
                dialog_hit_max = 0;
                dialong_hit_diaSid = 0;
                 break;
            default:
                break;
        }
        select_ani.setFrame(dialog_hit_type, false);
        select_ani.getFrameCol(_xywh);
          // _xywh holds the frame bounds as x1,y1,x2,y2, so the size is a difference of corners.
          _width = _xywh[2] - _xywh[0];
        _height = _xywh[3] - _xywh[1];
        // Centres the dialog on a 240x320 screen. For example, a frame 180 wide gives _dx =
        // (240-180)>>1 = 30.
        _dx = (240 - _width) >> 1;
        _dy = (320- _height) >> 1;
        select_ani.draw(_dx, _dy);

        // Quantity dialogs: 25 lets the count be changed by holding keys, and 26 shows it fixed.
        if((dialog_hit_type==26)||(dialog_hit_type==25)){
            select_ani.getFrameSprite(sprite, 8);
            // Menu 19 or buySaleType 0/2 shows the bare count and the unit price. Menu 20 or
            // buySaleType 1/3 shows "count/max" and the total price.
            if(paintGameMenuIndex==19||(buySaleType==2)|| (buySaleType==0)){
                    _str = String.valueOf(dialog_hit_number); 
            }else if(paintGameMenuIndex==20||(buySaleType==3)||(buySaleType==1) ){
                    _str = String.valueOf(dialog_hit_number + "/" + _uiMaxNumber);
            }
            _length = sprite[2] + 20;
            drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1], 1, 0);
            select_ani.getFrameSprite(sprite, 10);
                if(paintGameMenuIndex==19||(buySaleType==2)|| (buySaleType==0)){
                    _str = String.valueOf(_uiMoney); 
                }else if(paintGameMenuIndex==20||(buySaleType==3)||(buySaleType==1) ){
                    // Total price, for example 3 items at 50 each shows 150.
                    _str = String.valueOf(dialog_hit_number*_uiMoney);
                }
           
            _length = sprite[2] + 10;
            drawMenuNumber(_str, _dx + sprite[0] + _length, _dy + sprite[1] -2, 1, 0);
            select_ani.getFrameSprite(sprite, 7);
            // jinengkuaijie_Loc holds 4 ints per icon (x, y, w, h inside the atlas image). Row 0
            // is for item icons and row 1 for skill icons. The clip is set to the icon size and
            // the atlas is drawn shifted by -x,-y, so only that icon appears. Anchor 20 is
            // TOP|LEFT.
            s_g.setClip(_dx + sprite[0] + 3, _dy + sprite[1] + 3,jinengkuaijie_Loc[0][(_ImageIndex << 2) + 2],
                        jinengkuaijie_Loc[0][(_ImageIndex << 2) + 3]);
            s_g.drawImage(img_wupinkuaijie,
                    (_dx + sprite[0] + 3) - jinengkuaijie_Loc[0][_ImageIndex << 2],
                    (_dy + sprite[1] + 3) - jinengkuaijie_Loc[0][(_ImageIndex << 2) + 1], 20);
        
        } else if (dialog_hit_type == 13) {
            int i = 0;
            for (i = 0; i < CSkill.SCkillKuaiJieLan.length - 1; i++) {
                // -1 marks an empty shortcut slot, and nothing is drawn for it.
                if (CSkill.SCkillKuaiJieLan[i] != -1) {
                    select_ani.getFrameSprite(sprite, dialong_hit_diaSid + i);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2,
                            jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i] << 2) + 2],
                            jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i] << 2) + 3]);
                    s_g.drawImage(img_jinengkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[1][CSkill.SCkillKuaiJieLan[i] << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[1][(CSkill.SCkillKuaiJieLan[i] << 2) + 1], 20);
                }
            }
            // Restores the full-screen clip so the pointer below is not cut to the last icon.
            s_g.setClip(0, 0, 240, 320);
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);
           
            gamemenuzhizhen.setFrame(0, false);
            // The pointer is placed at the right edge of the selected option's sprite slot.
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);

        } else if (dialog_hit_type == 8) {
            int i = 0;
            for (i = 0; i < CArm.armKuaiJieLan.length; i++) {
                if (CArm.armKuaiJieLan[i] != -1) {
                    select_ani.getFrameSprite(sprite, dialong_hit_diaSid + i);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2,
                            jinengkuaijie_Loc[0][(CArm.armKuaiJieLan[i] << 2) + 2],
                            jinengkuaijie_Loc[0][(CArm.armKuaiJieLan[i] << 2) + 3]);
                    s_g.drawImage(img_wupinkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[0][CArm.armKuaiJieLan[i] << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[0][(CArm.armKuaiJieLan[i] << 2) + 1], 20);
                    // Draws the stack count at the bottom of each filled item slot.
                    drawMenuNumber(CArm.armKuaiJieLanNumber[i] + "", _dx + sprite[0] + 2, _dy + sprite[1] + sprite[3] - 8, 1, 4);
                }
            }
            s_g.setClip(0, 0, 240, 320);
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);

            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);

        } else if (dialog_hit_type == 4) {
            // boxGuanXiangType chooses which list is shown: 0 for armGuanZhu_ok and 1 for
            // armXiangQian_ok. An entry of -1 at _uiId draws no icon or name.
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid);
            if (boxGuanXiangType == 0) {
                 if (armGuanZhu_ok[_uiId] != -1) {
                    _ImageIndex = CArm.getArmImageId(armGuanZhu_ok[_uiId]);
                    drawRimString(
                            CArm.armName[armGuanZhu_ok[_uiId]],
                            _dx + sprite[0] - 15, _dy + sprite[1] + sprite[3] + 2,
                            0xFFFFFF, 0x664632);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2, jinengkuaijie_Loc[0][(_ImageIndex << 2) + 2],
                            jinengkuaijie_Loc[0][(_ImageIndex << 2) + 3]);
                    s_g.drawImage(img_wupinkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[0][_ImageIndex << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[0][(_ImageIndex << 2) + 1], 20);
                }
            } else if (boxGuanXiangType == 1) {
                if (armXiangQian_ok[_uiId] != -1) {
                    _ImageIndex = CArm.getArmImageId(armXiangQian_ok[_uiId]);
                    drawRimString(
                            CArm.armName[armXiangQian_ok[_uiId]],
                            _dx + sprite[0] - 15, _dy + sprite[1] + sprite[3] + 2,
                            0xFFFFFF, 0x664632);
                    s_g.setClip(_dx + sprite[0] + 2, _dy + sprite[1] + 2, jinengkuaijie_Loc[0][(_ImageIndex << 2) + 2],
                            jinengkuaijie_Loc[0][(_ImageIndex << 2) + 3]);
                    s_g.drawImage(img_wupinkuaijie,
                            (_dx + sprite[0] + 2) - jinengkuaijie_Loc[0][_ImageIndex << 2],
                            (_dy + sprite[1] + 2) - jinengkuaijie_Loc[0][(_ImageIndex << 2) + 1], 20);
                }
            }

            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 4);
        } else if (dialog_hit_type == 21) {
            if (isShuaPing) {
                    gameShuaPing();
                    isShuaPing = false;
                }
                select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);
                gamemenuzhizhen.setFrame(0, false);
                gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);
        } else {
            select_ani.getFrameSprite(sprite, dialong_hit_diaSid + dialog_hit_index);
            gamemenuzhizhen.setFrame(0, false);
            gamemenuzhizhen.draw((_dx + sprite[0] + sprite[2]), _dy + sprite[1] + 3);
        }

        // A fresh press is tested before a hold on the same key. A press moves the cursor, while
        // holding only changes the count in dialog 25.
        if (haveKeyPressed(4)) {
            dialog_hit_index--;
            // The cursor wraps around: below 0 it goes to dialog_hit_max.
            if (dialog_hit_index < 0) {
                dialog_hit_index = dialog_hit_max;
            }
        } else if (haveKeyHold(4)) {
            if (dialog_hit_type == 25) {
                dialog_hit_number++;
                // The count is kept within 1.._uiMaxNumber.
                if (dialog_hit_number > _uiMaxNumber) {
                    dialog_hit_number = _uiMaxNumber;
                }
            }
        } else if (haveKeyPressed(8)) {

            dialog_hit_index++;
            // The cursor wraps around: above dialog_hit_max it goes back to 0.
            if (dialog_hit_index > dialog_hit_max) {
                dialog_hit_index = 0;
            }

        } else if (haveKeyHold(8)) {
            if (dialog_hit_type == 25) {
                dialog_hit_number--;
                if (dialog_hit_number < 1) {
                    dialog_hit_number = 1;
                }
            }

        } else if (haveKeyPressed(1)) {
            // Key masks 1 and 2 move the cursor only in the shortcut-slot dialogs 13 and 8.
            if ((dialog_hit_type == 13) || (dialog_hit_type == 8)) {
                dialog_hit_index--;
                if (dialog_hit_index < 0) {
                    dialog_hit_index = dialog_hit_max;
                }
            }
        } else if (haveKeyPressed(2)) {
            if ((dialog_hit_type == 13) || (dialog_hit_type == 8)) {
                dialog_hit_index++;
                if (dialog_hit_index > dialog_hit_max) {
                    dialog_hit_index = 0;

                }
            }
        } else if (haveKeyPressed(4352)) {
            // In dialog 23 the action depends first on paintGameMenuIndex and then on buySaleType.
            // Menus 19/20 pass type -1 so goodsArmShop uses the menu index instead.
            if (dialog_hit_type == 23) {
                if (paintGameMenuIndex == 8) {
                    RenWushuXingJiaDian(dialog_hit_index);
                }else if (paintGameMenuIndex == 9) {
                    if (ui_isHeroEquipment) {
                        boxWuQitOkXie(dialog_hit_index);
                    }else{
                        boxWuQiDie(dialog_hit_index);
                    }
                }else if ((paintGameMenuIndex == 19)||(paintGameMenuIndex == 20)) {
                 goodsArmShop(dialog_hit_index,-1);
                }else if ((buySaleType == 2)||(buySaleType==3)) {
                 goodsArmShop(dialog_hit_index,buySaleType);
                 }else if ((buySaleType == 0)||(buySaleType==1)) {
                 goodsSale(dialog_hit_index);
                }
            } else if ((dialog_hit_type == 26)||(dialog_hit_type == 25)) {
                dialog_hit_index = 0;
                dialog_hit_type = 23;
            }else if (dialog_hit_type == 24) {
                RenWuXunZhang(dialog_hit_index);
            } else if ((dialog_hit_type == 14)||(dialog_hit_type == 12)) {
                RenWuJiNengJiDian(dialog_hit_index);
            } else if (dialog_hit_type == 13) {
                RenWuJiNengKuaiJie(dialog_hit_index);

            } else if (dialog_hit_type == 1) {
                boxWuQi(dialog_hit_index);
            } else if ((dialog_hit_type == 4)  && (boxGuanXiangType==0)) {
                boxGuanZhu();
            } else if ((dialog_hit_type == 4)  && (boxGuanXiangType==1)) {
                boxXianfQian();
            } else if (dialog_hit_type == 3) {
                boxTouKui(dialog_hit_index);
            } else if (dialog_hit_type == 9) {
                boxShiPin(dialog_hit_index);
            } else if (dialog_hit_type == 11) {
                 boxLianQi(dialog_hit_index);
            } else if (dialog_hit_type == 7) {
                boxBuJi(dialog_hit_index);
            } else if (dialog_hit_type == 8) {
                RenWuWuPinKuaiJie(dialog_hit_index);

            }else if (dialog_hit_type == 10) {
               boxWuQiOk(dialog_hit_index);
            }else if (dialog_hit_type == 21) {
               shopGame(dialog_hit_index);
            }

        } else if (haveKeyPressed(8192)) {
            if (dialog_hit_type == 21) {//商店
                 setHeroMapNormal();
                 setGameState(38);
            }else if (dialog_hit_type == 26) {
               if ((buySaleType == 2)||(buySaleType==0)) {
                 setGameState(33);
               }else{
                setGameState(10);
            }
         }else if (dialog_hit_type == 25) {
               if ((buySaleType == 3)||(buySaleType==1)) {
                 setGameState(33);
               }else{
                setGameState(10);
            }
         }else if (dialog_hit_type == 23) {
             if ((buySaleType == 2)||(buySaleType==3)||(buySaleType == 0)||(buySaleType==1)) {
                 setGameState(33);
               }else{
                setGameState(10);
            }

        } else {
                setGameState(10);           
            }
        }
     }

    /**
     * Option 0 saves and reports success, and any option closes the dialog.
     */
    public static void RenWushuXingJiaDian(int id) {
       if (id == 0) {
           ztsave();
            setRectHit("加点成功", 1);        
        }
        setGameState(10);
    }



    /**
     * Option 0 adds a point to the skill at setCursorIndex. The checks run in order and the first
     * one that matches shows its message and adds nothing.
     */
    public static void RenWuJiNengJiDian(int id) {
       if (id == 0) {
           if(CSkill.getSkillPoint()){
            setRectHit("点数不足", 1);

           }else if(CSkill.getSkillIsAddPoint(setCursorIndex)){
            setRectHit("未达到加点要求", 1);
           }else if(CSkill.getSkillIsMax(setCursorIndex)){
            setRectHit("技能达到最大等级", 1);
           }else{
                CSkill.setSkillAddPoint(setCursorIndex);
                setRectHit("加点成功", 1);
           }
			setGameState(10);
        }else if(id==1 && dialog_hit_type == 12){
                if(CSkill.skillCurrentLevel[CGame.setCursorIndex] > 0) {
                    dialog_hit_index = 0;
                    dialog_hit_type=13;
                }else{
                    setRectHit("未学会该技能", 1);
                    setGameState(10);
                }
        }else {
                CGame.paintGameMenuIndex=30;
                 setGameState(10);
        }
    }

    /**
     * Toggles the skill at setCursorIndex in shortcut slot id. If the slot already holds it, the
     * slot is emptied. Otherwise the skill is first removed from every other slot, so it is never
     * in two slots.
     */
    public static void RenWuJiNengKuaiJie(int id) {
        if (CSkill.SCkillKuaiJieLan[id] == setCursorIndex) {
            CSkill.SCkillKuaiJieLan[id] = -1;
        } else {
            int i = 0;
            for (i = 0; i < CSkill.SCkillKuaiJieLan.length; i++) {
                if (CSkill.SCkillKuaiJieLan[i] == setCursorIndex) {
                    CSkill.SCkillKuaiJieLan[i] = -1;
                }
            }
            CSkill.SCkillKuaiJieLan[id] = setCursorIndex;
            // A newly assigned slot starts with time 8 and interval 0.
            CSkill.SCkillKuaiJieTime[id] = 8;
            CSkill.SCkillKuaiJieTimeInterval[id] = 0;
        }
        CPlayer.displayNormalUI();
    }

    /**
     * Same toggle as for skills, applied to the item at armBox[_uiId]. The stack count is copied
     * from armBoxNum along with the item.
     */
    public static void RenWuWuPinKuaiJie(int id) {
        int i = 0;
        if (CArm.armKuaiJieLan[id] == armBox[_uiId]) {
            CArm.armKuaiJieLan[id] = -1;
            CArm.armKuaiJieLanNumber[id] = 0;
        } else {
            for (i = 0; i < CArm.armKuaiJieLan.length; i++) {
                if (CArm.armKuaiJieLan[i] == armBox[_uiId]) {
                    CArm.armKuaiJieLan[i] = -1;
                    CArm.armKuaiJieLanNumber[id] = 0;
                }
            }
            CArm.armKuaiJieLan[id] = armBox[_uiId];
            CArm.armKuaiJieLanNumber[id] = armBoxNum[_uiId];
        }
        CPlayer.displayNormalUI();
    }

      /**
       * Option 0 equips the medal at setCursorIndex and applies its effect, while any other option
       * sets _uiIsDrawStr.
       */
      public static void RenWuXunZhang(int id) {
        if (id == 0) {
            shengwangImageIndex=setCursorIndex;
            CCredit.addCreditEffect(setCursorIndex);
            setRectHit("装备勋章成功", 1);        
        }else{
             _uiIsDrawStr=true;
        }
        setGameState(10);
    }

      /**
       * type is -1 when called from menus 19/20, and otherwise it is buySaleType 2 or 3. Only the
       * branch for menu 20 or type 3 checks money: 3 at 50 needs m_money >= 150.
       */
      public static void goodsArmShop(int id,int type) {//购买出售装备
        if (id == 0) {
            if((paintGameMenuIndex == 19)||(type==2)) {
                CArm.addArmGoods(_uiId, dialog_hit_number, _uiMoney, false);
                setRectHit("购买成功", 1);
            }else if((paintGameMenuIndex == 20)||(type==3)) {
                int total=dialog_hit_number*_uiMoney;
                if(total>CPlayer.s_hero.m_money)
                    setRectHit("金钱不足 无法购买", 1);
                else{
                    CArm.addGoods(_uiId, dialog_hit_number, _uiMoney, false);
                    setRectHit("购买成功", 1);
                }
            }
        }
         // Shop types return to state 33, and menu calls return to state 10.
         if((type==3)||(type==2)){
            setGameState(33);
         }else{
         setGameState(10);
         }
    }

   public static int shopType=0;

    public static int buySaleType=-1;

    public static int setCursorIndex = 0;

    public static boolean ui_isHeroEquipment=false;
    /**
     * Option 0 opens dialog 4 in inlay mode (boxGuanXiangType 1) only if the item allows it.
     * Option 3 opens dialog 23.
     */
    public static void boxTouKui(int id) {
         if (id==0) {
            if (CArm.armXiangQian(_uiId)) {
                boxGuanXiangType=1;
                dialog_hit_index = 0;
                dialog_hit_type=4;
                 
            } else {
                 setRectHit("此物品无法镶嵌", 1);
                 setGameState(10);
            }
        } else if (id == 1) {
            paintGameMenuIndex = 31;
            setGameState(10);
        } else if (id == 2) {
            CArm.addArmHero(_uiId);
            setRectHit("装备成功", 1);
            setGameState(10);
        } else if (id == 3) {
            dialog_hit_index = 0;
            dialog_hit_type=23;
        }
    }
public static int boxGuanXiangType=0;
    /**
     * Opens menu 28 only when inlay material exists, and always leaves the dialog.
     */
    public static void boxXianfQian() {
         if(CArm.armXiangQianWuPin()){
             paintGameMenuIndex = 28;
             setGameState(10);
        }else{
            setRectHit("无镶嵌的材料", 1);
            setGameState(10);
        }
    }

     /**
      * Opens menu 29 only when infusion material exists, and always leaves the dialog.
      */
     public static void boxGuanZhu() {
        if(CArm.armGuanZhuWuPin()){
            paintGameMenuIndex = 29;
            setGameState(10);
        }else{
            setRectHit("无灌注的材料", 1);
            setGameState(10);
        }
    }



    /**
     * Option 0 uses the item and sets isShuaPing, so the next dialog paint redraws the menus with
     * the new state. Option 1 opens the item shortcut dialog.
     */
    public static void boxBuJi(int id) {
         if (id == 0) {
            CArm.useGoods(_uiId);
            isShuaPing = true;
            setGameState(10);
        } else if (id == 1) {
            dialog_hit_index = 0;
            dialog_hit_type = 8;
        } else if (id == 2) {
            paintGameMenuIndex = 31;
            setGameState(10);
        } else if (id == 3) {
            dialog_hit_index = 0;
            dialog_hit_type=23;
        }
    }

    public static void boxLianQi(int id) {
        if (id == 0) {
            paintGameMenuIndex = 31;
            setGameState(10);
        } else if (id == 1){
            dialog_hit_index = 0;
            dialog_hit_type = 23;
        }
    }

    public static void boxShiPin(int id) {
        if (id == 0) {
            CArm.addArmHero(_uiId);
            setRectHit("装备成功", 1);
            setGameState(10);
        } else if (id==1) {
            paintGameMenuIndex=31;
            setGameState(10);
        }else if (id == 2){
            dialog_hit_index = 0;
            dialog_hit_type=23;
        }
    }


}
