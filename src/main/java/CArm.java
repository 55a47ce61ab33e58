/**
 * Holds the item and equipment table and works the hero's backpack, quick bar and equipped slots
 * through the shared inventory arrays in CGame. loadArmData reads fixed 17-field records, and
 * loadArmDes then fills the name and description arrays that loadArmData allocated, so it must run
 * second. Getters decode one record field each, and the add, stack, remove, use, equip and unequip
 * routines keep armBox, armBoxNum and their parallel gem arrays aligned slot by slot. Equipping
 * stages a slot's gem data in the cur_* fields and then copies it into the per-type old_* arrays,
 * which unequipping and swapping read back.
 */
public class CArm {
    /**
     * Raw records, 34 bytes per item (17 big-endian 16-bit fields), indexed by item id.
     */
    public static byte[] armData = null;
    public static String[] armName = null;
    public static String[] armHit = null;
    public static byte ARM_ITEM_ELEMENTS = 17;
    public static final String ARM_FILE = "/attr/arm.arm";
    public static final String ARM_FILE_DES = "/attr/arm.b";
    /**
     * Shared scratch: holds the record count after loadArmData, then the text byte length after
     * loadArmDes.
     */
    public static int _size = 0;
    public static String _str = null;
    /**
     * Position state of getResString: getx counts delimiters seen and endx marks where the next
     * piece starts.
     */
    public static int getx, endx;
    public static int _id = 0;

    public static final int ARM_MONEY = 2;
    public static final int ARM_TYPE = 1;
    public static final int ARM_IMAGEID = 14;
    public static final int ARM_XIANGQIAN = 15;
    public static final int ARM_GUANZHU = 16;
    public static final int ARMGOODS_MAXHP = 4;
    public static final int ARMGOODS_MAXMP = 6;
    public static final int ARMGOODS_ATT = 10;
    public static final int ARMGOODS_DEF = 11;
    public static final int ARMGOODS_BAO = 12;
    public static final int ARMGOODS_HP = 3;
    public static final int ARMGOODS_MP = 5;
    public static final int ARMGOODS_COLOR = 13;

    private final static String NAME = "名称:";
    private final static String MONEY = "价格:";

    /**
     * Two quick-bar entries, each an item id (-1 when empty) with a count kept in step with the
     * backpack stack.
     */
    public static int[] armKuaiJieLan = {-1, -1};
    public static int[] armKuaiJieLanNumber = {0, 0};
    /**
     * Filled by armGuanZhuWuPin with up to eight type-6 item ids and their counts.
     */
    public static int[] armGuanZhu = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] armGuanZhuNumber = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Filled by armXiangQianWuPin with up to eight type-7 item ids and their counts.
     */
    public static int[] armXiangQian = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static int[] armXiangQianNumber = {0, 0, 0, 0, 0, 0, 0, 0};

    public static void loadArmData() {
        try {
            LZCompress dis = new LZCompress(ARM_FILE);
            // The 4 bytes ahead of the record count are skipped and not used.
            dis.skip(4);
            _size = dis.readShort();
            // Sizes every table from the count, so armName and armHit exist only after this call.
            armData = new byte[_size * (ARM_ITEM_ELEMENTS << 1)];
            armName = new String[_size];
            armHit = new String[_size];
            dis.read(armData, 0, armData.length);
            dis.close();
            dis = null;
        } catch (Exception e) {
            System.out.println("Load arm data is error............................................");
        }
    }

    public static void loadArmDes() {
        try {
            LZCompress dis = new LZCompress(ARM_FILE_DES);
            _size = dis.readInt();
            byte[] _array = new byte[_size];
            dis.read(_array, 0, _array.length);
            dis.close();
            dis = null;
            _str = new String(_array, 0, _array.length, "UTF-8");
            _array = null;
            // Writes into armName and armHit; if loadArmData has not run they are null and the
            // exception is caught and printed.
            getResString(_str, armName, armHit);
            _str = null;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Load arm des is error.................................................");
        }
    }

    /**
     * Cuts s at each '|' and hands the pieces out in turns: even pieces to name, odd ones to des,
     * both at index getx>>1, so "Axe|Heavy|Bow|Light|" gives name[1]="Bow", des[1]="Light". Text
     * after the last '|' is dropped, and more pairs than the arrays hold throws.
     */
    public static void getResString(String s, String[] name, String[] des) {
        if (s != null) {
            getx = 0;
            endx = 0;
            int i = 0;
            for (i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '|') {
                    if (getx % 2 == 0) {
                        name[getx >> 1] = new String(s.substring(endx, i));
                    } else {
                        des[getx >> 1] = new String(s.substring(endx, i));
                    }
                    getx++;
                    endx = i + 1;
                }
            }
        }
    }

    /**
     * Offset is armId*34 + item*2, e.g. item 3, field 2 reads bytes 106 and 107. The high byte
     * keeps its sign and the low byte is masked, so bytes 0xFF,0x38 decode to -200.
     */
    public static int getArmParam(int armId, int item) {
        _id = (armId * (ARM_ITEM_ELEMENTS << 1) + (item << 1));
        return (armData[_id] << 8) | ((armData[_id + 1]) & 0xff);
    }

    public static int getArmMaxHp(int armId) {
        int maxHp = getArmParam(armId, ARMGOODS_MAXHP);
        return maxHp;
    }

    public static int getArmMaxMp(int armId) {
        int maxMp = getArmParam(armId, ARMGOODS_MAXMP);
        return maxMp;
    }

    public static int getArmATT(int armId) {
        int att = getArmParam(armId, ARMGOODS_ATT);
        return att;
    }

    public static int getArmDEF(int armId) {
        int def = getArmParam(armId, ARMGOODS_DEF);
        return def;
    }

    public static int getArmBAO(int armId) {
        int bao = getArmParam(armId, ARMGOODS_BAO);
        return bao;
    }

    public static int getArmHp(int armId) {
        int hp = getArmParam(armId, ARMGOODS_HP);
        return hp;
    }

    public static int getArmMp(int armId) {
        int mp = getArmParam(armId, ARMGOODS_MP);
        return mp;
    }

    public static int getArmStringColor(int armId) {
        int armTempColor = getArmParam(armId, ARMGOODS_COLOR);
        return armTempColor;
    }

    public static int getArmType(int armId) {
        int armTempType = getArmParam(armId, ARM_TYPE);
        return armTempType;
    }

    /**
     * Builds three lines: name, price read from field 2, then the description text.
     */
    public static String getArmStr(int armId) {
        String armTempStr = "";
        int armTempMoney = getArmParam(armId, ARM_MONEY);
        armTempStr = armTempStr + NAME + armName[armId] + "\n" + MONEY + armTempMoney + "\n" + armHit[armId];
        return armTempStr;
    }

    public static int getArmMoney(int armId) {
        int armTempMoney = getArmParam(armId, ARM_MONEY);
        return armTempMoney;
    }

    public static int getArmImageId(int armId) {
        int armTempImageId = getArmParam(armId, ARM_IMAGEID);
        return armTempImageId;
    }

    /**
     * Returns the stack count of the first slot holding Id, or -1 if no slot does; the scan covers
     * every slot, empty ones included.
     */
    public static int setArmGoodsNumber(int Id) {
        int i = 0;
        for (i = 0; i < CGame.armBox.length; i++) {
            if (CGame.armBox[i] == Id) {
                return CGame.armBoxNum[i];
            }
        }
        return -1;
    }

    /**
     * Same scan as setArmGoodsNumber but returns the slot index.
     */
    public static int setArmGoodsIndex(int Id) {
        int i = 0;
        for (i = 0; i < CGame.armBox.length; i++) {
            if (CGame.armBox[i] == Id) {
                return i;
            }
        }
        return -1;
    }

    public static boolean getArmIsMoney(int money) {
        if (CGame.s_player.s_hero.m_money >= money) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Capacity check for a new slot; addArmGoods itself does not test it.
     */
    public static boolean getArmIsGrid() {
        if (CGame.armGoodsNumber < CGame.ARMGOODS_MAX) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends a new slot at armGoodsNumber and charges num*money; script additions are free.
     */
    public static void addArmGoods(int goodsId, int num, int money, boolean isScriptAdd) {
        int temp = CGame.armGoodsNumber;
        CGame.armBox[temp] = goodsId;
        CGame.armBoxNum[temp] = num;
        CGame.armGoodsNumber++;
        if (!isScriptAdd) {
            CGame.s_player.s_hero.m_money = CGame.s_player.s_hero.m_money - num * money;
        }
    }

    /**
     * Stacks onto an existing slot of the same item if one exists, otherwise opens a new slot.
     */
    public static void addGoods(int goodsId, int num, int money, boolean isScriptAdd) {
        if (CArm.setArmGoodsNumber(goodsId) != -1) {
            CArm.addGoodsOld(goodsId, num, money, isScriptAdd);
        } else {
            CArm.addArmGoods(goodsId, num, money, isScriptAdd);
        }
    }

    /**
     * Adds num to the first slot holding goodsId and copies the new count to any quick-bar entry
     * showing that item.
     */
    public static void addGoodsOld(int goodsId, int num, int money, boolean isScriptAdd) {
        int i = 0;
        int j = 0;
        for (i = 0; i < CGame.ARMGOODS_MAX; i++) {
            if (CGame.armBox[i] == goodsId) {
                CGame.armBoxNum[i] = CGame.armBoxNum[i] + num;
                for (j = 0; j < armKuaiJieLan.length; j++) {
                    if (armKuaiJieLan[j] == CGame.armBox[i]) {
                        armKuaiJieLanNumber[j] = CGame.armBoxNum[i];
                    }
                }
                if (!isScriptAdd) {
                    CGame.s_player.s_hero.m_money = CGame.s_player.s_hero.m_money - num * money;
                }
                break;
            }
        }
    }

    /**
     * Room left under the 99-per-stack cap, e.g. holding 40 returns 59; an item not held returns
     * 99.
     */
    public static int getGoodsMaiMax(int goodsId) {
        int i = 0;
        int tempNum = 99;
        for (i = 0; i < CGame.armGoodsNumber; i++) {
            if (CGame.armBox[i] == goodsId) {
                tempNum = 99 - CGame.armBoxNum[i];
                break;
            }
        }
        return tempNum;
    }

    /**
     * goodsId is a backpack slot index. If an item of the same type is worn, its bonus is cleared
     * and its id kept in tempId. The slot's data is read before decArm shifts the slots, and the
     * old item is put back through addArmGoodsXX with old_*[type] before saveEquipData overwrites
     * that entry with the new item's gem data.
     */
    public static void addArmHero(int goodsId) {
        int armTempType = getArmType(CGame.armBox[goodsId]);
        int tempId = -1;
        if (CGame.armBox_ok[armTempType] != -1) {
            tempId = CGame.armBox_ok[armTempType];
            effArmHeroShuXing(armTempType);
        }
        CGame.armBox_ok[armTempType] = CGame.armBox[goodsId];
        CArm.cur_guanZhu_id = CGame.armGuanZhu_ok[goodsId];
        CArm.cur_xiangQian_id = CGame.armXiangQian_ok[goodsId];
        CArm.cur_guanZhu_att = CGame.armGuanZhu_att[goodsId];
        CArm.cur_xiangQian_bao = CGame.armXiangQian_bao[goodsId];
        // Reads CGame.armBox[goodsId], so it must run while the slot still holds the new item.
        CArm.addArmHeroShuXing(goodsId);
        // The recomputed maximum can be lower than before, so current HP is cut down to it.
        if (CGame.s_player.s_hero.m_hp > CGame.CurMaxHp) {
            CGame.s_player.s_hero.m_hp = CGame.CurMaxHp;
        }
        CArm.decArm(goodsId);
        if (tempId != -1) {
            CArm.addArmGoodsXX(tempId, 1, armTempType);
        }
        CArm.saveEquipData(armTempType);
    }
    /**
     * Staging values copied from the slot being equipped, stored per type by saveEquipData.
     */
    public static int cur_guanZhu_id = 0;
    public static int cur_xiangQian_id = 0;
    public static int cur_guanZhu_att = 0;
    public static int cur_xiangQian_bao = 0;
    /**
     * Gem data of the worn item of each type, indexed by type 0 to 5.
     */
    public static int[] old_guanZhu_id = new int[6];
    public static int[] old_xiangQian_id = new int[6];
    public static int[] old_guanZhu_att = new int[6];
    public static int[] old_xiangQian_bao = new int[6];

    /**
     * The parameter is an equipment type, not an item id.
     */
    public static void saveEquipData(int goodsId) {
        CArm.old_guanZhu_id[goodsId] = CArm.cur_guanZhu_id;
        CArm.old_xiangQian_id[goodsId] = CArm.cur_xiangQian_id;
        CArm.old_guanZhu_att[goodsId] = CArm.cur_guanZhu_att;
        CArm.old_xiangQian_bao[goodsId] = CArm.cur_xiangQian_bao;
    }

    /**
     * For types 0 to 5, stores the gap between CGame's updata* and Cur* values as that type's
     * equipment bonus, then has CGame recompute the hero.
     */
    public static void addArmHeroShuXing(int goodsId) {
        int armTempType = getArmType(CGame.armBox[goodsId]);
        if (armTempType <= 5) {
            CGame.equipAtt_ok[armTempType] = CGame.updataAtt - CGame.CurAtt;
            CGame.equipDef_ok[armTempType] = CGame.updataDef - CGame.CurDef;
            CGame.equipCri_ok[armTempType] = CGame.updataCri - CGame.CurCri;
            CGame.equipMaxHp_ok[armTempType] = CGame.updataMaxHp - CGame.CurMaxHp;
            CGame.equipMaxMp_ok[armTempType] = CGame.updataMaxMp - CGame.CurMaxMp;
        }
        CGame.upDataHeroData();
    }

    /**
     * The parameter is an equipment type; zeroes its five bonuses and recomputes the hero.
     */
    public static void effArmHeroShuXing(int goodsId) {
        CGame.equipAtt_ok[goodsId] = 0;
        CGame.equipDef_ok[goodsId] = 0;
        CGame.equipCri_ok[goodsId] = 0;
        CGame.equipMaxHp_ok[goodsId] = 0;
        CGame.equipMaxMp_ok[goodsId] = 0;
        CGame.upDataHeroData();
    }

    /**
     * Removes a whole slot: quick-bar entries for the item are emptied, every later slot and its
     * gem data shift down by one, the final slot is reset to empty, and the count drops but never
     * below 0.
     */
    public static void decArm(int goodsId) {
        int i = 0;
        for (i = 0; i < armKuaiJieLan.length; i++) {
            if (armKuaiJieLan[i] == CGame.armBox[goodsId]) {
                armKuaiJieLan[i] = -1;
                armKuaiJieLanNumber[i] = 0;
            }
        }
        for (i = goodsId; i < CGame.armBox.length - 1; i++) {
            CGame.armBox[i] = CGame.armBox[i + 1];
            CGame.armBoxNum[i] = CGame.armBoxNum[i + 1];
            CGame.armGuanZhu_ok[i] = CGame.armGuanZhu_ok[i + 1];
            CGame.armGuanZhu_att[i] = CGame.armGuanZhu_att[i + 1];
            CGame.armXiangQian_ok[i] = CGame.armXiangQian_ok[i + 1];
            CGame.armXiangQian_bao[i] = CGame.armXiangQian_bao[i + 1];
        }
        CGame.armBox[CGame.armBox.length - 1] = -1;
        CGame.armBoxNum[CGame.armBoxNum.length - 1] = 0;
        CGame.armGuanZhu_ok[CGame.armGuanZhu_ok.length - 1] = -1;
        CGame.armGuanZhu_att[CGame.armGuanZhu_att.length - 1] = 0;
        CGame.armXiangQian_ok[CGame.armXiangQian_ok.length - 1] = -1;
        CGame.armXiangQian_bao[CGame.armXiangQian_bao.length - 1] = 0;
        if (--CGame.armGoodsNumber < 0) {
            CGame.armGoodsNumber = 0;
        }
        CGame.isShuaPing = true;
    }

    /**
     * Takes num from a slot; a negative index does nothing, and a count reaching 0 or less removes
     * the slot, e.g. 1 minus 1 removes it while 3 minus 1 leaves 2 and updates the quick bar.
     */
    public static void decGoods(int goodsId, int num) {
        if (goodsId < 0) {
            return;
        }
        CGame.armBoxNum[goodsId] = CGame.armBoxNum[goodsId] - num;
        if (CGame.armBoxNum[goodsId] <= 0) {
            decArm(goodsId);
        } else {
            int j = 0;
            for (j = 0; j < armKuaiJieLan.length; j++) {
                if (armKuaiJieLan[j] == CGame.armBox[goodsId]) {
                    armKuaiJieLanNumber[j] = CGame.armBoxNum[goodsId];
                }
            }
        }
    }

    /**
     * goodsId is an equipment type. Puts the worn item back as a new one-count slot with its saved
     * gem data, clears the type's bonus and slot, then caps HP to the new maximum.
     */
    public static void xieArmGoods(int goodsId) {
        int temp = CGame.armGoodsNumber;
        CGame.armBox[temp] = CGame.armBox_ok[goodsId];
        CGame.armBoxNum[temp] = 1;
        CGame.armGuanZhu_att[temp] = CArm.old_guanZhu_att[goodsId];
        CGame.armGuanZhu_ok[temp] = CArm.old_guanZhu_id[goodsId];
        CGame.armXiangQian_bao[temp] = CArm.old_xiangQian_bao[goodsId];
        CGame.armXiangQian_ok[temp] = CArm.old_xiangQian_id[goodsId];
        CGame.armGoodsNumber++;
        CArm.effArmHeroShuXing(goodsId);

        CGame.armBox_ok[goodsId] = -1;
        if (CGame.s_player.s_hero.m_hp > CGame.CurMaxHp) {
            CGame.s_player.s_hero.m_hp = CGame.CurMaxHp;
        }
        CGame.isShuaPing = true;
    }

    /**
     * Appends a slot whose gem data comes from old_*[type], so it must run before saveEquipData
     * replaces that entry.
     */
    public static void addArmGoodsXX(int goodsId, int num, int type) {
        int temp = CGame.armGoodsNumber;
        CGame.armBox[temp] = goodsId;
        CGame.armBoxNum[temp] = num;
        CGame.armGuanZhu_att[temp] = CArm.old_guanZhu_att[type];
        CGame.armGuanZhu_ok[temp] = CArm.old_guanZhu_id[type];
        CGame.armXiangQian_bao[temp] = CArm.old_xiangQian_bao[type];
        CGame.armXiangQian_ok[temp] = CArm.old_xiangQian_id[type];
        CGame.armGoodsNumber++;
    }

    /**
     * Type 8 adds the item's HP field to current HP and type 9 adds its MP field, each capped at
     * the current maximum; any other type is just used up. One unit is always taken.
     */
    public static void useGoods(int goodsId) {
        int armTempType = CArm.getArmType(CGame.armBox[goodsId]);
        if (armTempType == 8) {
            CGame.s_player.s_hero.m_hp = CGame.s_player.s_hero.m_hp + CArm.getArmHp(CGame.armBox[goodsId]);
            if (CGame.s_player.s_hero.m_hp > CGame.CurMaxHp) {
                CGame.s_player.s_hero.m_hp = CGame.CurMaxHp;
            }
        } else if (armTempType == 9) {
            CGame.s_player.s_hero.m_mp = CGame.s_player.s_hero.m_mp + CArm.getArmMp(CGame.armBox[goodsId]);
            if (CGame.s_player.s_hero.m_mp > CGame.CurMaxMp) {
                CGame.s_player.s_hero.m_mp = CGame.CurMaxMp;
            }
        }
        CArm.decGoods(goodsId, 1);
    }

    /**
     * True when field 16 of the item in this slot is non-zero.
     */
    public static boolean armGuangZhu(int goodsId) {
        if (CArm.getArmParam(CGame.armBox[goodsId], ARM_GUANZHU) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when field 15 of the item in this slot is non-zero.
     */
    public static boolean armXiangQian(int goodsId) {
        if (CArm.getArmParam(CGame.armBox[goodsId], ARM_XIANGQIAN) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds armGuanZhu from the backpack's type-6 slots and reports whether any exist; the
     * backpack must hold no more than eight such slots.
     */
    public static boolean armGuanZhuWuPin() {
        int i = 0;
        int j = 0;
        for (i = 0; i < armGuanZhu.length; i++) {
            armGuanZhu[i] = -1;
            armGuanZhuNumber[i] = 0;
        }
        for (i = 0; i < CGame.armGoodsNumber; i++) {
            if (getArmType(CGame.armBox[i]) == 6) {
                armGuanZhu[j] = CGame.armBox[i];
                armGuanZhuNumber[j] = CGame.armBoxNum[i];
                j++;
            }
        }
        if (j != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as armGuanZhuWuPin for type-7 slots, filling armXiangQian.
     */
    public static boolean armXiangQianWuPin() {
        int i = 0;
        int j = 0;
        for (i = 0; i < armXiangQian.length; i++) {
            armXiangQian[i] = -1;
            armXiangQianNumber[i] = 0;
        }
        for (i = 0; i < CGame.armGoodsNumber; i++) {
            if (getArmType(CGame.armBox[i]) == 7) {
                armXiangQian[j] = CGame.armBox[i];
                armXiangQianNumber[j] = CGame.armBoxNum[i];
                j++;
            }
        }
        if (j != 0) {
            return true;
        } else {
            return false;
        }
    }
}
