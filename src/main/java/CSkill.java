/**
 * Holds the skill table. loadSkillData reads the binary skill.ski into fixed 15-field records of
 * big-endian 16-bit values and sizes every per-skill array, so it must run before loadSkillDes,
 * which splits the UTF-8 text of skill.b into names and descriptions. getSkillParam decodes one
 * field, and the other methods build prerequisite checks, skill point spending and level-scaled
 * attack and mo values on it. Quick-slot arrays hold the skill ids that CHero fires from the
 * number keys.
 */
public class CSkill
{
    public static byte[] c_skill_Data = null;
    public static String[] c_skill_Name = null;
    public static String[] c_skill_Hit = null;
    public static int[] skillCurrentLevel;

    private static final byte C_SKILL_ITEM_ELEMENTS = 15;
    private static final String C_SKILL_FILE = "/attr/skill.ski";
    private static final String C_SKILL_FILE_DES = "/attr/skill.b";
    private static final int C_SKILL_MAXLEVELID = 13;
    private static final int C_SKILL_MINLEVELID = 14;
    private static final int C_SKILL_SKILLTYPEID = 1;

    private static final int C_SKILL_ATT = 2;
    private static final int C_SKILL_ATTUP = 3;
    private static final int C_SKILL_MO = 4;
    private static final int C_SKILL_MOUP = 5;
    public static int c_skillCount = 0;
    /**
     * Skill id in each of the five quick slots; -1 means empty.
     */
    public static int[] SCkillKuaiJieLan =
    { -1, -1, -1, -1,
    -1};
    public static int[] SCkillKuaiJieTimeInterval =
    { 0, 0, 0, 0,
    0};
    public static int[] SCkillKuaiJieTime =
    { 0, 0, 0, 0,
    8};
    /**
     * Shared static scratch values, overwritten by each call.
     */
    private static int c_sizeTemp;
    private static String c_strTemp = null;
    private static int getx;
    private static int endx;
    private static int _id;
    private static int _levelId;
    private static int _MaxLevel;
    private static int _MinLevel;

    public static void loadSkillData()
    {
        try
        {
            LZCompress dis = new LZCompress(C_SKILL_FILE);

            // After a 4-byte header comes a short skill count, then count*15*2 bytes of records,
            // e.g. 10 skills read 300 bytes.
            dis.skip(4);

            c_sizeTemp = dis.readShort();
            c_skillCount = c_sizeTemp;
            c_skill_Data = new byte[c_sizeTemp * C_SKILL_ITEM_ELEMENTS * 2];
            c_skill_Name = new String[c_sizeTemp];
            c_skill_Hit = new String[c_sizeTemp];
            skillCurrentLevel = new int[c_sizeTemp];
            dis.read(c_skill_Data, 0, c_skill_Data.length);
            dis.close();
            dis = null;

        }
        catch (Exception e)
        {

            // On failure the arrays stay as they were, possibly null.
            System.out.println("loadSkillData error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        }
    }

    public static void loadSkillDes()
    {

        try
        {
            LZCompress dis = new LZCompress(C_SKILL_FILE_DES);

            // Int length prefix, then that many bytes decoded as UTF-8. A failure leaves c_strTemp
            // null, and getResString then does nothing.
            c_sizeTemp = dis.readInt();
            byte[] _arrayTemp = new byte[c_sizeTemp];
            dis.read(_arrayTemp, 0, _arrayTemp.length);
            dis.close();
            dis = null;
            c_strTemp = new String(_arrayTemp, 0, _arrayTemp.length, "UTF-8");
            _arrayTemp = null;
        }
        catch (Exception e)
        {}

        getResString(c_strTemp, c_skill_Name, c_skill_Hit);

        c_strTemp = null;

        System.gc();
    }

    // splits '|'-separated text into alternating name / description entries
    public static void getResString(String s, String[] name, String[] res)
    {
        if (s != null)
        {

            getx = 0;
            endx = 0;
            int i = 0;
            for (i = 0; i < s.length(); i++)
            {
                if (s.charAt(i) == '|')
                {
                    if (getx % 2 == 0)
                    {
                        name[getx >> 1] = new String(s.substring(endx, i));
                    }
                    else
                    {
                        res[getx >> 1] = new String(s.substring(endx, i));
                    }
                    getx++;
                        endx = i + 1;
                }
            }
        }
    }

    public static int getSkillParam(int skillId, int item)
    {
        // Offset of a field, e.g. skill 2, field 13 is 2*30+26 = 86. The high byte keeps its sign,
        // so values range from -32768 to 32767.
        _id = skillId * C_SKILL_ITEM_ELEMENTS * 2 + (item << 1);
        return c_skill_Data[_id] << 8 | (c_skill_Data[_id + 1] & 0xff);
    }

    public static boolean getSkillPoint()
    {
        // Returns true when the hero has no skill points left.
        if (CGame.s_player.s_hero.m_skillPoints <= 0)
        {
            return true;
        }
        return false;
    }

    public static boolean getSkillIsMax(int skillId)
    {
        _MaxLevel = getSkillParam(skillId, C_SKILL_MAXLEVELID);
        if (skillCurrentLevel[skillId] >= _MaxLevel)
        {
            return true;
        }
        return false;
    }

    public static boolean getSkillIsAddPoint(int skillId)
    {
        // True means blocked. Skills 0, 1, 3 and 6 have no prerequisite; skill 5 needs skills 2
        // and 4 at their field-14 levels; any other skill needs the skill just before it at that
        // skill's field-14 level.
        if (skillId != 0 && skillId != 1 && skillId != 3 && skillId != 6)
        {
            if (skillId == 5)
            {
                int level = getSkillParam(2, C_SKILL_MINLEVELID);
                int level2 = getSkillParam(4, C_SKILL_MINLEVELID);
                if (skillCurrentLevel[2] < level || skillCurrentLevel[4] < level2)
                {
                    return true;
                }
            }
            else
            {
                int level = getSkillParam(skillId - 1, C_SKILL_MINLEVELID);
                if (skillCurrentLevel[skillId - 1] < level)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getSkillType(int skillId)
    {
        return getSkillParam(skillId, C_SKILL_SKILLTYPEID);
    }

    public static void setSkillAddPoint(int skillId)
    {
        // Does no checks itself; callers use getSkillPoint, getSkillIsMax and getSkillIsAddPoint
        // first.
        skillCurrentLevel[skillId]++;
        CGame.s_player.s_hero.m_skillPoints--;
    }

    public static int getSkillAtt(int skillId)
    {
        // Base plus per-level gain times (level - 1), with level 0 treated like 1, e.g. base 30,
        // gain 5, level 3 gives 40.
        int att = getSkillParam(skillId, C_SKILL_ATT);
        int level = skillCurrentLevel[skillId] - 1;
        if (level < 0)
        {
            level = 0;
        }
        att += getSkillParam(skillId, C_SKILL_ATTUP) * level;
        return att;
    }

    public static int getSkillMo(int skillId)
    {
        // Same level scaling as getSkillAtt, using the mo fields.
        int mo = getSkillParam(skillId, C_SKILL_MO);
        int level = skillCurrentLevel[skillId] - 1;
        if (level < 0)
        {
            level = 0;
        }
        mo += getSkillParam(skillId, C_SKILL_MOUP) * level;
        return mo;
    }


}
