/**
 * Loads the eight-entry medal table and applies medal bonuses to the hero. loadCreditData reads
 * 4-field records of 16-bit values and sizes the name and reward text arrays, which loadCreditDes
 * then fills from '|'-separated UTF-8 text. setCreditLevel marks a medal as earned once and shows
 * a message, while addCreditEffect copies a medal's attack, crit and defence values into static
 * fields and has CGame recompute those three stats.
 */
public class CCredit {
    public static byte[] c_credit_Data = null;
    public static String[] c_credit_Name = null;
    public static String[] c_credit_Hortation = null;
    private static final String C_CREDIT_FILE = "/attr/credit.glo";
    private static final String C_CREDIT_FILE_DES = "/attr/credit.b";
    private static final byte C_CREDIT_ITEM_ELEMENTS = 4;
    public static final int C_CREDITNUMBER = 8;
    public static final int C_ADDACT = 1;
    public static final int C_ADDBAO = 2;
    public static final int C_ADDDEF = 3;
    public static boolean credit_ok[] = {false, false, false, false, false, false, false, false};
    private static final String HUODEXINXUNZHANG = "获得新勋章";
    private static int c_sizeTemp;
    private static String c_strTemp = null;
    private static int getx, endx;
    private static int _id;
    public static int CreditAttact = 0;
    public static int CreditCrit = 0;
    public static int CreditDef = 0;

    public static void loadCreditData() {
        try {
            LZCompress dis = new LZCompress(C_CREDIT_FILE);
            dis.skip(4);
            c_sizeTemp = dis.readShort();
            // Each record is 8 bytes, so all three arrays exist only after this call.
            c_credit_Data = new byte[c_sizeTemp * (C_CREDIT_ITEM_ELEMENTS << 1)];
            c_credit_Name = new String[c_sizeTemp];
            c_credit_Hortation = new String[c_sizeTemp];
            dis.read(c_credit_Data, 0, c_credit_Data.length);
            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("loadcreditlData error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    public static void loadCreditDes() {
        try {
            LZCompress dis = new LZCompress(C_CREDIT_FILE_DES);
            c_sizeTemp = dis.readInt();
            byte[] _arrayTemp = new byte[c_sizeTemp];
            dis.read(_arrayTemp, 0, _arrayTemp.length);
            dis.close();
            dis = null;
            c_strTemp = new String(_arrayTemp, 0, _arrayTemp.length, "UTF-8");
            _arrayTemp = null;
        } catch (Exception e) {
        }
        // Runs even when reading failed; c_strTemp then stays null and nothing is parsed.
        getResString(c_strTemp, c_credit_Name, c_credit_Hortation);
        c_strTemp = null;
        System.gc();
    }

    /**
     * Splits at each '|': even pieces become names and odd pieces rewards, both at index getx>>1;
     * text after the last '|' is dropped.
     */
    public static void getResString(String s, String[] name, String[] res) {
        if (s != null) {
            getx = 0;
            endx = 0;
            int i;
            for (i = 0; i < s.length(); i++) {
                if (s.charAt(i) == '|') {
                    if (getx % 2 == 0) {
                        name[getx >> 1] = new String(s.substring(endx, i));
                    } else {
                        res[getx >> 1] = new String(s.substring(endx, i));
                    }
                    getx++;
                    endx = i + 1;
                }
            }
        }
    }

    /**
     * Offset is CreditId*8 + item*2, e.g. medal 2, field 3 reads bytes 22 and 23; the high byte
     * keeps its sign.
     */
    public static int getCreditParam(int CreditId, int item) {
        _id = (CreditId * (C_CREDIT_ITEM_ELEMENTS << 1) + (item << 1));
        return (c_credit_Data[_id] << 8) | ((c_credit_Data[_id + 1]) & 0x00ff);
    }

    /**
     * Also stores the value in CreditAttact.
     */
    public static int getAddAct(int CreditId) {
        CreditAttact = getCreditParam(CreditId, C_ADDACT);
        return CreditAttact;
    }

    public static int getAddBao(int CreditId) {
        CreditCrit = getCreditParam(CreditId, C_ADDBAO);
        return CreditCrit;
    }

    public static int getAddDef(int CreditId) {
        CreditDef = getCreditParam(CreditId, C_ADDDEF);
        return CreditDef;
    }

    /**
     * Only ids 0 to 7 count; a medal already earned is left as is, so its message shows once.
     */
    public static void setCreditLevel(int creditId) {
        if (creditId >= 0 && creditId <= 7) {
            if (!credit_ok[creditId]) {
                credit_ok[creditId] = true;
                CGame.setRectHit(HUODEXINXUNZHANG, 1);
            }
        }
    }

    /**
     * The three fields must be set before the recompute calls read them.
     */
    public static void addCreditEffect(int creditId) {
        CreditAttact = getAddAct(creditId);
        CreditCrit = getAddBao(creditId);
        CreditDef = getAddDef(creditId);
        CGame.upDataHeroAttData();
        CGame.upDataHeroDefData();
        CGame.upDataHeroCriData();
    }
}
