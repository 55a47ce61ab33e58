/*
 * Holds one actor on the map, with its animations, stats, fixed-point position (256 units per
 * pixel) and per-tick behaviour. load reads the actor's record and builds its animations, and
 * initAI starts them. updateAI then runs each tick and dispatches on m_orderId to updateZhanChe,
 * updateJianTa or updateXiaoGuaiAI. Those routines chase or shoot at CPlayer.s_actors[0], take
 * hits through checkHurt and getActorHurt, and move through checkEnvironment and checkCollision.
 * Many static fields are scratch space shared by every instance, so these methods expect one call
 * at a time on one thread. For order id 0, startSkill and runSkill drive skills, and damage
 * numbers cycle through a five-slot ring that draw shows.
 */
import java.util.Random;

public class CActor {

	public static final int FLAG_CHANGESPEED_X = 0x01;
	public static final int FLAG_CHANGESPEED_Y = 0x02;

	/**
	 * Facing indices; directional action ids are a base id plus this value, e.g.
	 * XIAOGUAI_WALK_DOWN + DIR_LEFT = 6.
	 */
	public static final int DIR_DOWN = 0;
	public static final int DIR_UP = 1;
	public static final int DIR_LEFT = 2;
	public static final int DIR_RIGHT = 3;

	/**
	 * Current facing, one of DIR_*; added to a base action id to pick the directional animation
	 * and particle action.
	 */
	public int			m_currDir;
	public int			m_currOldDir;

	/**
	 * m_OldvX and m_OldvY keep the speed that initMech or setHurtSpeed set, so updateXiaoGuaiAI
	 * can put it back on the page of an action that is allowed to move.
	 */
	public int			m_OldvX;		// 上一次移动的值
	public int			m_OldvY;
	public int			m_vX;			// 移动X轴速度 : 256 = 1Pixel
	public int			m_vY;			// 移动Y轴速度
	
	/**
	 * Counts ticks since the last attack or plan; the update routines act only once it exceeds
	 * SLEEP_MAX, which load raises to 30 or 40 for order ids 32 and 42.
	 */
	public int			sleep; // 切换等待
	public int			SLEEP_MAX = 10;
	
	/**
	 * Set by getFightResult from CGame.currentTime; reFreshActor measures DEAD_MAX_TIME from it.
	 */
	public long			m_deadStartTime = 0;
	public final int 	DEAD_MAX_TIME = 60000;// 1分钟内npc不会原地复活
	public static final int 	DEAD_TO_LIVE_MAX = 3;
	public int			m_oriYeRenCurrEffectID;
	public int			attackNpcId;
	/**
	 * -1 while this actor can be hit; getActorHurt sets it to 0 so one swing registers only once,
	 * and it returns to -1 when the hurt or attack action ends.
	 */
	public int			attackedNpcId;

	/**
	 * State of a skill between startSkill and runSkill: two particle slots, each with an action id
	 * (-1 for none), a fixed-point start position, a light flag and a speed.
	 */
	public boolean		isUseSkill = false;
	public int			useNormalId = -1;
	public int[]		useSkillId = new int[2];
	public int[][]		useSkillPos =  new int[2][2];
	public boolean[]	useSkillLight = new boolean[2];
	public int[][]		useSkillSpeed = new int[2][2];
	public boolean		useRole = false;

	static final int 	USE_SKILL_MAX = 2;
	/**
	 * The two live skill particles; runSkill fills slot 1 only after slot 0 is dead or was never
	 * needed.
	 */
	public Particle[]	_par = new Particle[USE_SKILL_MAX];
	public CAnimation	m_skill = null;
	public int			m_skillId = -1;
	/**
	 * m_showSkill, m_showResId and useSkillTime are static, so every actor shares one
	 * skill-display state.
	 */
	public static boolean m_showSkill = false;
	public static int	m_showResId = -1;
	public static long 	useSkillTime = 0;

	public CAnimation	m_jian = null;
	public CAnimation	m_zhanche_bomb = null;
	
	public int			headImg	 = -1;
	public String		headName = null;
	public int			enemyHeadId	 = -1;
	
	public int			m_oriCurrActionID = 0;
	public int			m_oriCurrEffectActionID = 0;
	public int			m_oriCurrDeadActionID = 0;
	public int			m_oriCurrJianActionID = 0;
	
	public CAnimation	m_anim = null;
	public CAnimation	m_effect = null;
	public CAnimation	m_dead = null;

	/**
	 * Raw flag byte from load; its upper four bits become m_indications, which holds the
	 * HAS_DIALOG, TALK_FIRST, HAS_FIGHT and IS_VISIBLE bits.
	 */
	public byte 		flag = 0;
	public byte 		m_indications = 0;

	/**
	 * Each box is four shorts from load, used as left, top, right and bottom pixel offsets from
	 * the position; m_activeZone feeds isInCamera and overlap type 0, and m_colBox feeds movement,
	 * hits and collision.
	 */
	public int[]		m_activeZone = null;
	public int[]		m_colBox = null;

	public int			m_posX = 0; // x轴位置(地图低层使用开放坐标:value<<8)
	public int			m_posY = 0;// y轴位置 (0为最上方, 163830 为最下方)
	public int			m_oriPosX = 0; // x轴位置(地图低层使用开放坐标:value<<8)
	public int			m_oriPosY = 0;// y轴位置 (0为最上方, 163830 为最下方)
	public int			m_isBackLayer = 0; // 0允许，1禁止
	public int			m_layerId = 0;
	public int			m_scriptID = 0;
	public static int	m_oldScriptID = -1; // 地图物件的触发脚本
	
	public boolean		m_isFresh = false;// 0允许，1禁止
	public short[]		m_params = null;
	/**
	 * Index into CPlayer.s_anims and CPlayer.anim_name for the body animation.
	 */
	private int			m_animType = 0;
	/**
	 * Drives behaviour throughout: 0 reads the long stat list, 32 and 42 have their own update
	 * routines, 2 and 48..70 run updateXiaoGuaiAI, and 1..43 block others in checkCollision.
	 */
	public int			m_orderId = 0;
	public int			m_id = 0;

	public String	 m_name = ""; // 自己的名字

	public int	 m_level = 0; // 当前等级
	public static final int 	M_MAXLEVEL	= 99; // 最大等级
	public boolean	m_isFight = false; // 0不会, 1可以战斗
	public int	 m_aiType= 0; // 类型

	public int	 		m_exp = 0;	 // 当前经验
	public int			m_office = -1;	 // 官衔
	public int	 		m_nextExp = 0; // 升级经验

	public int	 		m_money = 0;

	public int	 		m_hp = 0;	 // 当前HP
	public int	 		m_maxHp = 0; // 当前最大HP

	public int	 		m_mp = 0;	 // 当前MP
	public int	 		m_maxMp = 0; // 当前最大MP

	public int	 		m_dp = 0;	 // 当前DP
	public int	 		m_maxDp = 0; // 当前最大DP

	public int	 		m_attack = 0;	 // 攻击力
	public int	 		m_defend = 0;	 // 防御力
	public int	 		m_crit = 0;		 // 暴击
	public int	 		m_strength = 0;	 // 力量
	public int	 		m_dexterity = 0; // 敏捷
	public int	 		m_vitality = 0;	 // 体力 
	public int	 		m_attackSpeed = 0;// 当前攻击速度

	public int	 		m_skillPoints = 0; // 战技点
	public int	 		m_attributePoints = 0; // hero属性点 
	
	public boolean		m_isAtt = true;	 // 备注使用
	public int	 		m_type = 0;	 // 备注使用

	/**
	 * Pixel margin that checkFightZone adds around the collision box; updateXiaoGuaiAI also takes
	 * it as a modulus, so an actor that plans fights needs it non-zero.
	 */
	public int	 		attackRange = 0;	 	// 攻击范围
	/**
	 * Fixed-point per-tick speed that initMech uses in place of the animation's own speed for any
	 * actor other than order id 0; 0 keeps the animation value.
	 */
	public int	 		moveSpeed = 0;

	/**
	 * drop holds (item id, chance) pairs and skill holds (action index or negative when disabled,
	 * chance, attack value) triples, both read by load.
	 */
	public short[]		drop  = null; //掉落表
	public short[] 		skill = null; //技能表
	/**
	 * Set when the latest plan rolled a skill; the projectile frame in updateXiaoGuaiAI fires the
	 * skill and, for most order ids, clears it.
	 */
	boolean				skillAttHave = false; 
	
	public static final int 	MAX_HP = 999999;
	public static final int 	MAX_MP = 999999;

	public static final int 	MAX_ATTACK = 999999;
	public static final int 	MAX_DEFEND = 999999;
	public static final int 	MAX_EXP = 999999;
	public static final int 	MAX_MONEY = 999999;

	/**
	 * Bits of m_indications, tested by hasDialog, hasFight and isVisible.
	 */
	public static final int 	HAS_DIALOG = 0x01;		// 存在对话内容
	public static final int 	TALK_FIRST = 0x02;		// 先进入对话，再进入战斗
	public static final int 	HAS_FIGHT = 0x04;		// 存在可以进入战斗
	public static final int 	IS_VISIBLE = 0x08;		// 该对象是否可视

	/**
	 * One generator shared by every actor for drops, crits, AI rolls and number lifetimes.
	 */
	static Random rand = new Random();

	public boolean	 	isDead = false; // 0活着, 1死亡
	// hero当前选中的活动对象
	public CActor 		curColActor = null;
	public static CActor 		curActiveActor = null;
	// 当前攻击本角色的攻击对象
	public CActor 		curAttackActor = null;

	/**
	 * Five-slot ring of floating combat numbers; setFightNumber writes at fightIndex and advances
	 * it modulo 5, so a sixth number overwrites the oldest.
	 */
	public static final int 	FIGHT_MAX_ID = 5;
	public int []		fightPosX = new int[FIGHT_MAX_ID];
	public int []		fightPosY = new int[FIGHT_MAX_ID];
	public int [] 		fightImgId	 = new int[FIGHT_MAX_ID];
	public boolean []	fightDrawNumber	 = new boolean[FIGHT_MAX_ID];
	public boolean []	isLevelUp	 = new boolean[FIGHT_MAX_ID];
	public int []		fightNumCount = new int[FIGHT_MAX_ID];
	public int []		fightNumMax = new int[FIGHT_MAX_ID];
	public String []	hpAttacked	 = new String[FIGHT_MAX_ID];
	public int	 		fightIndex = 0;
	/**
	 * Static and mutable: setChangeType shifts the first twelve ROLE ids by ID_ROLE for every
	 * actor at once, while ids from ROLE_HURT_DOWN on stay fixed.
	 */
	public static int ID_ROLE= 0;
	public static int ROLE_DOWN  = 0;
	public static int ROLE_UP	 = 1;
	public static int ROLE_LEFT	 = 2;
	public static int ROLE_RIGHT = 3;
	public static int ROLE_WALK_HALF_DOWN = 4;
	public static int ROLE_WALK_HALF_UP	= 5;
	public static int ROLE_WALK_HALF_LEFT = 6;
	public static int ROLE_WALK_HALF_RIGHT = 7;
	public static int ROLE_WALK_DOWN = 8;
	public static int ROLE_WALK_UP = 9;
	public static int ROLE_WALK_LEFT = 10;
	public static int ROLE_WALK_RIGHT = 11;
	public static int ROLE_HURT_DOWN  = 12;
	public static int ROLE_HURT_RIGHT = 15;
	public static int ROLE_ATTACK_DOWN = 16;
	public static int ROLE_ATTACK_RIGHT = 19;
	public static int ROLE_ATTACK1_DOWN = 20;
	public static int ROLE_ATTACK1_RIGHT = 23;
	public static int ROLE_ATTACK2_DOWN = 24;
	public static int ROLE_ATTACK2_RIGHT = 27;
	public static int ROLE_ATTACK3_DOWN	= 28;
	public static int ROLE_ATTACK3_RIGHT = 31;
	public static int ROLE_ATTACK_BIG_DOWN	= 32;
	public static int ROLE_ATTACK_BIG_RIGHT = 35;
	public static int ROLE_SKILL_DOWN = 36;
	public static int ROLE_SKILL0 = 40;
	/**
	 * ROLE_ATTACK_START..ROLE_ATTACK_END is the action range passed to IsActionId when testing
	 * whether the hero is swinging.
	 */
	public static int ROLE_ATTACK_START = 16;
	public static int ROLE_ATTACK_END = 40;
	public static int ROLE_DEAD_DOWN = 41;
	public static int ROLE_DEAD_RIGHT = 44;
	
	/**
	 * Base action ids for actors run by updateXiaoGuaiAI, each followed by four directions: idle
	 * 0, walk 4, attack 8, hurt 12, skill 16.
	 */
	public static final int XIAOGUAI_DOWN  = 0;
	public static final int XIAOGUAI_WALK_DOWN  = 4;
	
	public static final int XIAOGUAI_ATTACK_DOWN = 8;
	public static final int XIAOGUAI_ATTACK_RIGHT = 11;
	public static final int XIAOGUAI_ATTACK_START = 8;
	public static final int XIAOGUAI_ATTACK_END = 11;
	
	public static final int XIAOGUAI_HURT_DOWN  = 12;
	public static final int XIAOGUAI_HURT_RIGHT  = 15;
	public static final int XIAOGUAI_SKILL0_DOWN = 16;
	public static final int XIAOGUAI_SKILL0_RIGHT = 19;
	
	public static final int XIAONIAO_DOWN = 0;
	public static final int XIAONIAO_WALK_DOWN = 4;
	
	public static final int ID_EFFECT_NULL	= 0;
	public static final int ID_EFFECT_HURT	= 1;
	public static final int ID_EFFECT_START	= 1;
	public static final int ID_EFFECT_END	= 1;

	public static final int ID_JIAN_DOWN	 = 1;
	public static final int ID_JIAN_TA_NORMAL0 = 0;
	public static final int ID_JIAN_TA_HURT0= 1;
	public static final int ID_JIAN_TA_NORMAL1= 2;
	public static final int ID_JIAN_TA_HURT1= 3;
	public static final int ID_JIAN_TA_DEAD= 4;
	
	public static final int ID_ZHANCHE_DOWN	 = 1;
	public static final int ID_ZHANCHE_ATTACK_DOWN = 9;
	public static final int ID_ZHANCHE_ATTACK_RIGHT = 12;
	public static final int ID_ZHANCHE_BOMB = 1;
	
	public static final int ID_DEAD_NULL	= 0;
	public static final int ID_DEAD_DOWN	= 1;
	public static final int ID_DEAD_START	= 1;
	public static final int ID_DEAD_END		= 1;

	/**
	 * Static and shared by all actors; getActorHurt increments attackCount on every hit.
	 */
	public static int attackCount = 0;
	public static long attackStartTime = 0;
	public static final int attackMaxTime = 2000;
	public static int hurtCount = 0;
	public static long hurtStartTime = 0;
	public static final int hurtMaxTime = 800;
	
	public boolean isActorMoveX = false;
	public boolean isActorMoveY = false;
	/**
	 * Extra attack set by startSkill from the skill table and cleared by runSkill once the skill
	 * ends.
	 */
	public int magicAtt = 0;
	/**
	 * Fields must be read in exactly this order: anim type, order id, starting action, flag, x, y,
	 * name, id, layer, script id, active zone, collision box, then a counted list of shorts whose
	 * layout depends on the order id.
	 */
	public void load(LZCompress dis) {
		m_animType = dis.readByte();
		m_orderId = dis.readByte();

		m_anim = new CAnimation(CPlayer.s_anims[m_animType]);
		headImg = -1;
		// Only order ids 0, 1 and 3 get a head image file; for the others headName keeps its value
		// and headImg stays -1 unless a name was already set.
		switch (m_orderId) {
		case 0:
			headName = "/rolehead.png";
			break;
		case 1:
			headName = "/baofeihead.png";
			break;
		case 3:
			headName = "/zuoqiuminghead.png";
			break;
		}
		enemyHeadId = -1;
		if ((m_orderId >= 48 && m_orderId <= 70) || (m_orderId == 32)) {
			// Builds the UI file from the animation name minus its extension, so "abc.bin" gives
			// "/ani/abc_ui.bin".
			_tmpStr = "/ani/"
					+ CPlayer.anim_name[m_animType].substring(0,
							CPlayer.anim_name[m_animType].indexOf("."))
					+ "_ui.bin";
			enemyHeadId = CPlayer.loadCacheAnimHead(_tmpStr);
		}
		if (headName != null) {
			headImg = CPlayer.loadCacheImage(headName);
		}
		// Stored twice: as the live action and as the value reFreshActor restores on respawn.
		m_oriCurrActionID = m_anim.m_currActionID = dis.readByte();

		// Neither the hero, orderId 2 nor a monster in 48..70; only 32 and 42 get extra animations here.
		if (m_orderId != 0 && m_orderId != 2 && (m_orderId < 48 || m_orderId > 70)) {
			// Order id 32 gets the m_jian projectile and the hurt effect, but no death animation,
			// and waits 30 ticks between shots.
			if (m_orderId == 32) {
				m_jian = new CAnimation(CPlayer.s_anims[CPlayer.s_animsId[46]]);
				m_jian.m_currActionID = 0;
				m_oriCurrJianActionID = 0;
				
				m_effect = new CAnimation(
						CPlayer.s_anims[CPlayer.s_animsId[44]]);
				m_effect.m_currActionID = 0;
				m_oriCurrEffectActionID = 0;

				SLEEP_MAX = 30;
			} else if (m_orderId == 42 && m_anim.m_currActionID > 0) {
				m_zhanche_bomb = new CAnimation(CPlayer.s_anims[CPlayer.s_animsId[73]]);
				SLEEP_MAX = 40;
				m_currDir = m_anim.m_currActionID - ID_ZHANCHE_DOWN;
			}
		} else {
			// Order ids 0, 2 and 48..70 share the hurt effect and the death animation.
			m_effect = new CAnimation(CPlayer.s_anims[CPlayer.s_animsId[44]]);
			m_effect.m_currActionID = 0;
			m_oriCurrEffectActionID = 0;

			m_dead = new CAnimation(CPlayer.s_anims[CPlayer.s_animsId[45]]);
			m_dead.m_currActionID = 0;
			m_oriCurrDeadActionID = 0;
			if (m_orderId < 70) {
				// Since XIAOGUAI_DOWN is 0, the starting action id from the record is taken
				// directly as the facing.
				m_currDir = m_anim.m_currActionID - XIAOGUAI_DOWN;
			}
			if ((m_orderId >= 48 && m_orderId <= 70) || m_orderId == 2) {
				// AI steps are allocated only for actors that updateXiaoGuaiAI drives, which reads
				// m_ai without null checks.
				for (int i = 0; i < AI_MAX; i++) {
					m_ai[i] = new AI();
				}
			}
			if (m_orderId == 48) {
				m_jian = new CAnimation(CPlayer.s_anims[CPlayer.s_animsId[46]]);
				// 28672 is 112 pixels in fixed point, the distance at which order id 48 starts
				// attacking.
				attackDis = 28672;
				m_jian.m_currActionID = 0;
				m_oriCurrJianActionID = 0;
			}
		}
		if (m_orderId == 0) {
			checkAddSkill();
		}

		flag = dis.readByte();
		// Masking with 0xF drops the sign bits that shifting a negative byte brings in.
		m_indications = (byte) ((flag >> 4) & 0xF);
		// Map pixels become fixed point, e.g. 100 is stored as 25600.
		m_oriPosX = m_posX = dis.readUnsignedShort() << 8;
		m_oriPosY = m_posY = dis.readUnsignedShort() << 8;
		m_name = dis.readUTF();
		m_id = dis.readInt();
		// Masking keeps the byte as 0..255 for both the layer and the back-layer value.
		m_layerId = m_isBackLayer = dis.readByte() & 0xFF;
		m_scriptID = dis.readShort();
		
		m_activeZone = new int[4];
		for (int i = 0; i < 4; i++) {
			m_activeZone[i] = dis.readShort();
		}
		m_colBox = new int[4];
		for (int i = 0; i < 4; i++) {
			m_colBox[i] = dis.readShort();
		}
		// Defaults are set before the parameter list because a non-zero order id with a count of 0
		// keeps them.
		m_isFight = false;
		m_aiType = -1;
		m_level = 0;
		m_exp = 0;
		m_maxHp = 0;
		m_hp = 0;
		m_attack = 0;
		m_defend = 0;
		m_money = 0;
		attackRange = 0;
		moveSpeed = 0;
		m_isFresh = false;
		if (m_orderId == 0) {
			// Order id 0 expects at least 19 shorts, indices 0..18, in the fixed stat order below.
			int count = dis.readByte();
			m_params = new short[count];
			for (int i = 0; i < count; i++) {
				m_params[i] = (short) dis.readShort();
			}

			m_level = m_params[0];
			m_exp = m_params[1];
			m_nextExp = m_params[2];
			m_money = m_params[3];
			m_hp = m_params[4];
			m_maxHp = m_params[5];
			m_mp = m_params[6];
			m_maxMp = m_params[7];
			m_dp = m_params[8];
			m_maxDp = m_params[9];
			m_attack = m_params[10];
			m_defend = m_params[11];
			m_crit = m_params[12];
			m_strength = m_params[13];
			m_dexterity = m_params[14];
			m_vitality = m_params[15];
			m_attackSpeed = m_params[16];
			m_skillPoints = m_params[17];
			m_attributePoints = m_params[18];
			
			// Records the starting stats of the first order-id-0 load only, then clears
			// CGame.oneInit.
			if(CGame.oneInit){
				CGame.InitAtt = m_attack;
				CGame.InitDef = m_defend;
				CGame.InitCri = m_crit;
				CGame.InitMaxHp = m_maxHp;
				CGame.InitMaxMp = m_maxMp;
				CGame.oneInit = false;
			}
		}else{
			// With a count of 0 the actor stays out of fights: m_aiType stays -1, so
			// updateXiaoGuaiAI skips its running logic, and drop and skill stay null.
			int count = dis.readByte();
			if(count > 0){
				m_params = new short[count];
				for (int i = 0; i < count; i++) {
					m_params[i] = (short) dis.readShort();
				}
	
				m_isFight = m_params[0] !=0;
				m_aiType = m_params[1];
				m_level = m_params[2];
				m_money = m_params[3];
				m_hp = m_params[4];
				m_maxHp = m_params[5];
				m_attack = m_params[6];
				m_defend = m_params[7];
	
				attackRange = m_params[8];
				if (m_params[9] == 2) {
					// A speed value of 2 maps to 1024, which is 4 pixels per tick; any other n
					// becomes n << 8, e.g. 3 gives 768, which is 3 pixels per tick.
					moveSpeed = 1024;
				} else
					moveSpeed = m_params[9] << 8;
		
				m_attackSpeed = m_params[10];
				// Kept at 1 or more because updateXiaoGuaiAI uses it as a modulus when picking the
				// attack count.
				if(m_attackSpeed <= 0)
					m_attackSpeed = 1;
				m_exp = m_params[11];
				m_office = m_params[12];
				m_isFresh = m_params[13] != 0;
	
				int i = 0;
				int j = 0;
				// m_params[14] is the number of drop pairs, e.g. 2 pairs take 4 shorts from
				// m_params[15..18].
				drop = new short[m_params[14] << 1];
				
				for (i = 0; i < drop.length; i++) {
					drop[i] = m_params[i + 15];
				}
	
				// After the loop i equals drop.length, so i + 15 indexes the skill count; with 2
				// pairs the count is m_params[19] and the triples start at m_params[20].
				i += 15;
				if (m_params[i] > 0) {
					skill = new short[m_params[i] * 3];
					for (j = 0; j < skill.length; j++) {
						skill[j] = m_params[i + 1 + j];
						// The first enabled triple (first value >= 0) creates m_skill once, with
						// one animation set for order ids 67..70 and another for 48..66.
						if(skill[j] >= 0 && j % 3 == 0 && m_skill == null){
							if(m_orderId >= 48 && m_orderId <= 70){
								if(m_orderId >= 67){
									m_skill = new CAnimation(CPlayer.s_anims[CPlayer.s_animsId[75]]);
								}else{
									m_skill = new CAnimation(CPlayer.s_anims[CPlayer.s_animsId[72]]);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rebases the twelve stand and walk ids: type 0 gives ROLE_WALK_LEFT = 10 and type 1 gives 26;
	 * any other type recomputes from the previous ID_ROLE.
	 */
	public void setChangeType(int type) {
		if (type == 0) {
			ID_ROLE = 0;
		} else if (type == 1) {
			ID_ROLE = 16;
		}

		ROLE_DOWN  = ID_ROLE + 0;
		ROLE_UP	 = ID_ROLE + 1;
		ROLE_LEFT	 = ID_ROLE + 2;
		ROLE_RIGHT = ID_ROLE + 3;

		ROLE_WALK_HALF_DOWN = ID_ROLE + 4;
		ROLE_WALK_HALF_UP	= ID_ROLE + 5;
		ROLE_WALK_HALF_LEFT = ID_ROLE + 6;
		ROLE_WALK_HALF_RIGHT = ID_ROLE + 7;

		ROLE_WALK_DOWN = ID_ROLE + 8;
		ROLE_WALK_UP = ID_ROLE + 9;
		ROLE_WALK_LEFT = ID_ROLE + 10;
		ROLE_WALK_RIGHT = ID_ROLE + 11;
	}

	/**
	 * Clears both attack ids and restarts every animation this actor owns at its current action
	 * with a forced change; setAction also runs initMech, so speeds come from the restarted
	 * action. reFreshActor calls it after restoring the saved action ids.
	 */
	public void initAI() {
		attackNpcId = -1;
		attackedNpcId = -1;
		setAction(m_anim.m_currActionID, true);
		if (m_effect != null) {
			m_effect.setFrame(m_effect.m_currActionID, true);
		}
		if (m_dead != null) {
			m_dead.setFrame(m_dead.m_currActionID, true);
		}
		if (m_jian != null) {
			m_jian.setFrame(m_jian.m_currActionID, true);
		}
		if (m_zhanche_bomb != null) {
			m_zhanche_bomb.setFrame(m_zhanche_bomb.m_currActionID, true);
		}
		if(m_skill != null){
			m_skill.setFrame(0, true);
		}
	}

	/**
	 * Releases what load acquired: AI steps drop their back reference, order id 0 frees its skill
	 * data, and the cached head images are freed only when they were requested.
	 */
	public void freeAllAni() {
		for (int i = 0; i < AI_MAX; i++) {
			if (m_ai[i] != null) {
				m_ai[i].actor = null;
				m_ai[i] = null;
			}
		}

		if (m_orderId == 0) {
			checkUnAddSkill();
		}

		if (m_anim != null)
			m_anim.freeImage();
		if (m_effect != null)
			m_effect.freeImage();
		if (m_dead != null)
			m_dead.freeImage();
		if (m_jian != null)
			m_jian.freeImage();
		if (m_zhanche_bomb != null)
			m_zhanche_bomb.freeImage();
		if(headName != null)
			CPlayer.freeCacheImage(headImg);
		if(enemyHeadId >= 0)
			CPlayer.freeCacheAnimHead(enemyHeadId);
	}

	public boolean reFreshActor(long currentTime) {
		// Respawns only after 60 s dead, and only when no other visible, living actor in the
		// display list overlaps its box; otherwise it stays dead this call.
		if (currentTime - m_deadStartTime > DEAD_MAX_TIME) {
			int i = 0;

			for (i = 0; i < CPlayer.displaylist_sort_length; i++) {
				if (this != CPlayer.displaylist_sort[i]
						&& CPlayer.displaylist_sort[i].isVisible()
						&& !CPlayer.displaylist_sort[i].isDead) {
					if (checkBoxOverlap(CPlayer.displaylist_sort[i], 1)) {
						return false;
					}
				}
			}
			// Restores hp, visibility and the action ids saved at load, then lets initAI restart
			// the animations from them.
			isDead = false;
			fullHp();
			setVisible();
			m_anim.m_currActionID = m_oriCurrActionID;

			if (m_effect != null) {
				m_effect.m_currActionID = m_oriCurrEffectActionID;
			}
			if (m_dead != null) {
				m_dead.m_currActionID = m_oriCurrDeadActionID;
			}
			if (m_jian != null) {
				m_jian.m_currActionID = m_oriCurrJianActionID;
			}
			initAI();
			return true;
		}
		return false;
	}

	public static boolean isUpDataAi = true;
	
	/**
	 * Per-tick entry point; the static isUpDataAi pauses every actor at once.
	 */
	public void updateAI() {
		if (isUpDataAi) {
			// Returns the effect to action 0 once its hurt action finishes; draw shows only
			// ID_EFFECT_HURT, so the effect disappears.
			if (m_effect != null) {
				if (m_effect.IsActionOver(ID_EFFECT_START, ID_EFFECT_END)) {
					m_effect.setFrame(0, false);
				}
			}
			// The death animation is reset only while alive, which clears it after a respawn.
			if (!isDead) {
				if (m_dead != null) {
					if (m_dead.IsActionOver(ID_DEAD_START, ID_DEAD_END)) {
						m_dead.setFrame(0, false);
					}
				}
			}
			// Dispatch: each order-id group has its own routine, and all other actors just keep
			// playing their current action.
			if (m_orderId == 42) {
				updateZhanChe();
			} else if (m_orderId == 32) {
				updateJianTa();
			} else if ((m_orderId >= 48 && m_orderId <= 70)
					|| (m_orderId == 2)) {
				updateXiaoGuaiAI();
			} else {
				setAction(m_anim.m_currActionID, false);
			}
		}
	}

	/**
	 * A plan of up to AI_MAX steps: ai_index is the step running, ai_max the number of steps
	 * planned, and reSetAi asks for a new plan.
	 */
	boolean reSetAi = true;
	final static int AI_MAX = 3;
	int ai_index = 0;
	int ai_max = 0;
	/**
	 * Offset of the chosen triple in skill, always a multiple of 3.
	 */
	int skillIdx = 0;
	AI[] m_ai = new AI[AI_MAX];
	
	public int pos = 0;
	/**
	 * Fixed-point target offset from getMoveOff, used when a chase or wander step is queued.
	 */
	int _moveOffx, _moveOffy;
	int _rnd = 0;

	/**
	 * Reads the static boxes _a* (this actor) and _r* (the role), which the caller must fill
	 * first. Returns where this actor lies relative to the role on a 3x3 grid, 0 1 2 / 3 . 4 / 5 6
	 * 7; e.g. 5 means fully left of and below it. Returns -1 when the boxes overlap on both axes.
	 * Corners are tested first, and touching edges count as apart.
	 */
	public int getPositionDir() {
		pos = -1;

		if (_aR <= _rL && _aB <= _rT) { // 左上角
			pos = 0;
		} else if (_aR <= _rL && _aT >= _rB) { // 左下角
			pos = 5;
		} else if (_aL >= _rR && _aB <= _rT) { // 右上角
			pos = 2;
		} else if (_aL >= _rR && _aT >= _rB) { // 右下角
			pos = 7;
		} else if (_aB <= _rT) { // 上
			pos = 1;
		} else if (_aT >= _rB) { // 下
			pos = 6;
		} else if (_aR <= _rL) { // 左
			pos = 3;
		} else if (_aL >= _rR) { // 右
			pos = 4;
		}

		return pos;
	}
	int bombX, bombY;

	/**
	 * One roll serves the whole table: _rnd is 10 times a value from 0..10, so 0..100 in steps of
	 * 10, and an entry drops when _rnd is at most its chance. A chance of 30 passes on 4 of 11
	 * rolls and 100 on every roll, and every passing entry is awarded.
	 */
	public void GetDrop() {
		int i = 0;
		int len = 0;
		int type = 0;
		
		if (drop != null) {
			_rand = Math.abs(rand.nextInt());

			len = CPlayer.getDrop.length;
			_rnd = 10 *(Math.abs(_rand) % 11);
			
			// Clears the shared result list to -1 so GetDrawDrop shows only what this kill
			// produced.
			for (i = 0; i < len; i++) {
				CPlayer.getDrop[i] = -1;
			}
			
			len = drop.length >> 1;
			for (i = 0; i < len; i++) {
				// A negative item id disables that pair.
				if (drop[i << 1] >= 0) {
					if (_rnd <= drop[(i << 1) + 1]) {
						type = CArm.getArmType(drop[i << 1]);
						// Types up to 5 are added as arms only when getArmIsGrid allows it; other
						// goods join when new and allowed, or when the stack already held is below
						// 99.
						if (type <= 5) {
							if (CArm.getArmIsGrid()) { // 检测用
								CPlayer.GetDropArm(drop[i << 1]);
								CArm.addArmGoods(drop[i << 1], 1, 0, false);
							}
						} else {
							if (CArm.setArmGoodsIndex(drop[i << 1]) == -1) {
								if (CArm.getArmIsGrid()) { // 新物品
									CPlayer.GetDropArm(drop[i << 1]);
									CArm.addGoods(drop[i << 1], 1, 0, false);
								}
							} else {
								if (CArm.setArmGoodsNumber(drop[i << 1]) < 99) {
									CPlayer.GetDropArm(drop[i << 1]);
									CArm.addGoods(drop[i << 1], 1, 0, false);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void GetCredit() {
		// A negative office, the default, grants no credit.
		if(m_office >= 0)
			CCredit.setCreditLevel(m_office);
	}
	
	/**
	 * Rolls _rnd like GetDrop, 0..100 in tens, against the attacker's m_crit. Below it, the
	 * pending damage _hp triples, e.g. 12 becomes 36, and is shown with a ':' prefix, style 1 and
	 * a vibration. It must run before addHp, because getActorHurt applies the static _hp after
	 * this call.
	 */
	public void GetBaoji(CActor actor){
		_rand = Math.abs(rand.nextInt());

		_rnd = 10 *(Math.abs(_rand) % 11);
		if(_rnd < actor.m_crit){
			_hp *= 3;

			setFightNumber(":" + String.valueOf(Math.abs(_hp)), m_posX >> 8,
					(m_posY >> 8) - 30, 1);
			CPlayer.startVibrate(4);
		}else{
			setFightNumber(String.valueOf(Math.abs(_hp)), m_posX >> 8,
					(m_posY >> 8) - 30, 0);
		}
	}
	
	
	public void GetDrawDrop() {
		int i = 0;
		int len = CPlayer.getDrop.length;
		
		// Shows a pickup message for each slot that the drop roll left at 0 or more.
		for (i = 0; i < len; i++) {
			if (CPlayer.getDrop[i] >= 0) {
				CPlayer.GetDrawArm(CArm.getArmImageId(CPlayer.getDrop[i]), 
						"获得："+ CArm.armName[CPlayer.getDrop[i]] + CGame.TXT_ARM_GET_NAME[2], m_posX >> 8, m_posY >> 8, dir);
			}
		}
	}

	int _exp = 0;
	int _money = 0;
	int attackDis = 12288;
	static int _rand;

	/**
	 * The attacker must be a CHero, since it is cast. Records the death time for respawn, pays exp
	 * and money, then rolls and shows drops and credit.
	 */
	public void getFightResult(CActor actor) {
		m_deadStartTime = CGame.currentTime;
		_exp = ((CHero) actor).addExp(m_exp);
		_money = ((CHero) actor).addMoney(m_money);
		GetDrop();
		GetDrawDrop();
		GetCredit();
	}

	static int _hp;
	static int _effOffx,_effOffy;
	/**
	 * Zeroes speed and sleep so a hit interrupts movement and delays the next plan, then computes
	 * damage, crit, hp, death or hurt animation and knockback, in that order.
	 */
	public void getActorHurt(CActor att, int attack) {
		m_vY = 0;
		m_vX = 0;
		sleep = 0;
		CPlayer.isRoleHaveAttack = true;
		attackCount++;
		att.curAttackActor = this;
		CHero.hero_auto_dir_time = System.currentTimeMillis();
		// Damage is attack minus defence, e.g. 40 - 25 = 15; if defence is 50, the else line gives
		// a random 1..3 instead.
		_hp = attack - m_defend;

		if (_hp <= 0)
			_hp = _rand % 3 + 1;

		GetBaoji(att);	
		addHp(-_hp);
		isDead = checkDead();
		// Blocks further hits until the hurt action ends and resets it to -1.
		attackedNpcId = 0;

		if (isDead) {
			getFightResult(att);

			if (m_orderId == 32) { // 剑塔死亡
				// Order id 32 clears isDead again and plays its own dead action, so updateJianTa
				// keeps handling it; the others start m_dead.
				isDead = false;
				setAction(ID_JIAN_TA_DEAD, true);
			} else {
				m_dead.setFrame(ID_DEAD_DOWN, true);
			}
		} else {
			if (m_orderId == 32) { // 剑塔受击
				// Hurt action 1 plays while hp is above half of the maximum and action 3
				// otherwise; e.g. with maxHp 100, hp 50 picks 3.
				if (m_hp > m_maxHp >> 1) {
					setAction(1, true);
				} else {
					setAction(3, true);
				}
			} else {
				// setAction runs initMech, which loads the hurt action's speed; setHurtSpeed
				// reuses that magnitude as knockback in the attacker's facing.
				setAction(XIAOGUAI_HURT_DOWN + m_currDir, true);
				setHurtSpeed(att, m_vX != 0 ? Math.abs(m_vX) : Math
						.abs(m_vY));
			}
			if (m_effect != null) {
				// Restarts the effect only once the previous one has finished; the offsets fall in
				// -4..4 and -19..-11 pixels.
				if (m_effect.IsActionOver(ID_EFFECT_HURT, ID_EFFECT_HURT)) {
					m_effect.setFrame(ID_EFFECT_HURT, false);
					_effOffx = rand.nextInt()%5;
					_effOffy = -15 + rand.nextInt()%5;
				}
			}
		}
	}

	public void updateZhanChe() {
		// Starting action 0 marks an inert actor that only animates.
		if (m_anim.m_currActionID == 0) {
			setAction(m_anim.m_currActionID, false);
			return;
		}
		if (CGame.s_gameState == CGame.GS_RUNNING) {
			_rand = Math.abs(rand.nextInt());

			CActor role = CPlayer.s_actors[0]; // 主角

			// When the attack action finishes, the actor turns back to its facing action and drops
			// a motionless bomb particle with no time limit at the position saved when the attack
			// began.
			if (m_anim.IsActionId(ID_ZHANCHE_ATTACK_DOWN,
					ID_ZHANCHE_ATTACK_RIGHT)) {
				if (m_anim.m_actionOver) {
					m_anim.setFrame(ID_ZHANCHE_DOWN + m_currDir, true);

					attackedNpcId = -1;
					Particle par = CPlayer.parGoup.addParticle(this,
							m_zhanche_bomb, false, m_attack, bombX, bombY, 0, 0);
					par.setAction(ID_ZHANCHE_BOMB, false);
					par.setMaxTime(-1);
					attackNpcId = -1;
				}
			}

			if (sleep > SLEEP_MAX) {
				// After SLEEP_MAX ticks, a 1-in-3 roll starts an attack if the role is within
				// attackRange pixels of the collision box.
				if (_rand % 3 == 0 && attackNpcId == -1) {
					if (checkFightZone(role, attackRange, attackRange)) {
						m_anim.setFrame(ID_ZHANCHE_ATTACK_DOWN + m_currDir, true);

						// The target is fixed at attack start, so the bomb lands where the role
						// stood, not where it is now.
						bombX = role.m_posX;
						bombY = role.m_posY;
						
						vy = 0;
						vx = 0;

						sleep = 0;
					}
				}
			}
			sleep++;
		}

		// While the camera moves, the actor holds its facing action and can be hit again.
		if (CGame.s_gameState == CGame.GS_MOVECAMERA) {
			setAction(ID_ZHANCHE_DOWN + m_currDir, false);
			attackedNpcId = -1;
		}
	}

	public void updateJianTa() {
		if (m_anim.IsActionId(ID_JIAN_TA_DEAD, ID_JIAN_TA_DEAD)) { // 剑塔死亡
			// Keeps holding the dead action once it has played.
			if (m_anim.IsActionOver(ID_JIAN_TA_DEAD, ID_JIAN_TA_DEAD)) {
				m_anim.setFrame(ID_JIAN_TA_DEAD, false);
			}
		} else {
			if (CGame.s_gameState == CGame.GS_RUNNING) {
				_rand = Math.abs(rand.nextInt());

				CActor role = CPlayer.s_actors[0]; // 主角
				// Each hurt action returns to its matching normal action when done (1 to 0, 3 to
				// 2) and makes the actor hittable again.
				if (m_anim.IsActionId(ID_JIAN_TA_HURT0, ID_JIAN_TA_HURT0)) {
					if (m_anim.m_actionOver) {
						m_anim.setFrame(ID_JIAN_TA_NORMAL0, true);
						attackedNpcId = -1;
					}
				} else if (m_anim.IsActionId(ID_JIAN_TA_HURT1,
						ID_JIAN_TA_HURT1)) {
					if (m_anim.m_actionOver) {
						m_anim.setFrame(ID_JIAN_TA_NORMAL1, true);
						attackedNpcId = -1;
					}
				} else {
					m_anim.setFrame(m_anim.m_currActionID, false);
				}
				// Only a role that is swinging can hurt it, and only once per hurt action.
				if (attackedNpcId == -1) { // 检测是否人物攻击
					if (role.m_anim.IsActionId(ROLE_ATTACK_START, ROLE_ATTACK_END)) {
						if (checkHurt(role)) { // 是否碰撞
							getActorHurt(role, role.m_attack);
						}
					}
				}

				if (sleep > SLEEP_MAX) {
					if (_rand % 3 == 0) {
						if (checkFightZone(role, attackRange, attackRange)) {
							// Both boxes are raised, by 36 pixels for this actor and 10 for the
							// role, before getPositionDir picks a grid cell.
							_aL = (m_posX >> 8) + m_colBox[0];
							_aR = (m_posX >> 8) + m_colBox[2];
							_aT = (m_posY >> 8) + m_colBox[1] - 36;
							_aB = (m_posY >> 8) + m_colBox[3] - 36;

							_rL = (role.m_posX >> 8) + role.m_colBox[0];
							_rR = (role.m_posX >> 8) + role.m_colBox[2];
							_rT = (role.m_posY >> 8) + role.m_colBox[1] - 10;
							_rB = (role.m_posY >> 8) + role.m_colBox[3] - 10;

							getPositionDir();

							vy = 0;
							vx = 0;
							
							offy = 0;
							offx = 0;
							
							// The shot heads toward the role at 1280, which is 5 pixels per tick;
							// e.g. pos 1 (above the role) fires downward from 90 pixels up.
							// Diagonal cells move on both axes but face sideways. With pos -1 no
							// branch runs, so the particle has zero speed and keeps the old
							// facing.
							if (pos == 1) {
								vy = 1280;
								offy = -23040;
								m_currDir = 0;
							} else if (pos == 6) {
								vy = -1280;
								offy = -9216;
								m_currDir = 1;
							} else if (pos == 3) {
								vx = 1280;
								offx = 4096;
								offy = -9216;
								m_currDir = 3;
							} else if (pos == 4) {
								vx = -1280;
								offx = -4096;
								offy = -9216;
								m_currDir = 2;
							} else if (pos == 0) {
								vx = 1280;
								vy = 1280;
								offx = 4096;
								offy = -9216;
								m_currDir = 3;
							} else if (pos == 2) {
								vx = -1280;
								vy = 1280;
								offx = -4096;
								offy = -9216;
								m_currDir = 2;
							} else if (pos == 5) {
								vx = 1280;
								vy = -1280;
								offx = 4096;
								offy = -9216;
								m_currDir = 3;
							} else if (pos == 7) {
								vx = -1280;
								vy = -1280;
								offx = -4096;
								offy = -9216;
								m_currDir = 2;
							}

							Particle par = CPlayer.parGoup.addParticle(this,
									m_jian, false, m_attack, m_posX + offx, m_posY + offy, vx, vy);
							// Particle actions 1..4 follow the four facings, and the particle
							// lives for 40 ticks.
							par.setAction(1 + m_currDir, false);
							par.setMaxTime(40);
							
							sleep = 0;
							attackNpcId = -1;
						}
					}
				}
			}
			sleep++;
		}
	}
	
	/**
	 * Runs the death fade, the hit test, a queue of planned steps (move, attack, wait), a replan
	 * when the queue ends, knockback, projectile spawning and finally movement with wall and actor
	 * collision, in that order.
	 */
	public void updateXiaoGuaiAI() {
		if (isDead) {
			if (m_dead != null) {
				// After the death animation, the actor hides and goes back to its spawn point so
				// reFreshActor revives it there; a fighting actor with a script id of 0 or more
				// records it in m_oldScriptID.
				if (m_dead.IsLastActionOver(ID_DEAD_DOWN, ID_DEAD_END)) {
					setInVisible();
					m_posX = m_oriPosX;
					m_posY = m_oriPosY;
					
					if(hasFight() && m_scriptID >= 0){
						m_oldScriptID = m_scriptID;
					}
					
					if(CGame.isKillStart){
						CGame.runKill(m_orderId);
					}
				}
			}
			return;
		}
		if (m_orderId == 70 && m_anim.m_currActionID >= 20
				&& m_anim.m_currActionID <= 23) { // 召唤
			setAction(m_anim.m_currActionID, false);
			return;
		}
		// m_aiType is -1 when the record had no parameters, and then this whole block is skipped.
		if (CGame.s_gameState == CGame.GS_RUNNING && m_aiType >= 0) {
			CActor role = CPlayer.s_actors[0]; // 主角
			// Fills the shared boxes that getPositionDir reads during planning.
			_aL = (m_posX >> 8) + m_colBox[0];
			_aR = (m_posX >> 8) + m_colBox[2];
			_aT = (m_posY >> 8) + m_colBox[1];
			_aB = (m_posY >> 8) + m_colBox[3];

			_rL = (role.m_posX >> 8) + role.m_colBox[0];
			_rR = (role.m_posX >> 8) + role.m_colBox[2];
			_rT = (role.m_posY >> 8) + role.m_colBox[1];
			_rB = (role.m_posY >> 8) + role.m_colBox[3];

			// Fixed-point distances on each axis, compared with attackDis when planning.
			_xdis = Math.abs(m_posX - role.m_posX);
			_ydis = Math.abs(m_posY - role.m_posY);

			if (attackedNpcId == -1
					&& role.m_anim.IsActionId(ROLE_ATTACK_START, ROLE_ATTACK_END)
					&& checkHurt(role)) { // 检测是否人物攻击且碰撞
				getActorHurt(role, role.m_attack);
			} else {
				// Steps do not advance during a hurt action, so knockback finishes first.
				if (!m_anim.IsActionId(XIAOGUAI_HURT_DOWN, XIAOGUAI_HURT_RIGHT)) {
					if (reSetAi || ai_index >= ai_max) { // 重新设置
						reSetAi = true;
						ai_max = 0;
						ai_index = 0;
					} else {
						// Each step runs its Y move, then its X move, then its attacks, then its
						// idle wait.
						m_ai[ai_index].calPosition();
						if (m_ai[ai_index].isMoveY) { // Y移动
							// The step arrives when it is within one tick of travel, e.g. target
							// 25600, position 25000 and speed 768 give 600 <= 768.
							if (Math.abs(m_posY - m_ai[ai_index].moveDisY) <= Math
									.abs(m_vY)) {
								m_ai[ai_index].isMoveY = false;
								m_vY = 0;
							} else {
								setAction(XIAOGUAI_WALK_DOWN + m_currDir, false);
							}
						} else if (m_ai[ai_index].isMoveX) { // X移动
							if (Math.abs(m_posX - m_ai[ai_index].moveDisX) <= Math
									.abs(m_vX)) {
								m_ai[ai_index].isMoveX = false;
								m_vX = 0;
							} else {
								setAction(XIAOGUAI_WALK_DOWN + m_currDir, false);
							}
						} else if (m_ai[ai_index].attack < m_ai[ai_index].attackMax) {
							// Counts completed attack actions, then allows another hit by
							// resetting attackNpcId.
							if (m_anim.IsLastActionOver(
									m_ai[ai_index].attackActId,
									m_ai[ai_index].attackActId + 4)) {
								m_ai[ai_index].attack++;
								attackNpcId = -1;
							}
							if (m_ai[ai_index].attack < m_ai[ai_index].attackMax) {
								setAction(m_ai[ai_index].attackActId + m_currDir, false);
							} else {
								setAction(XIAOGUAI_DOWN + m_currDir, false);
							}
						}// 停止
						else if(m_ai[ai_index].isMoveX | m_ai[ai_index].isMoveY){
						}else {
							// Waits while the count climbs past stopMaxTime, e.g. setStopTime(10)
							// moves on to the next step on the 12th tick.
							if (m_ai[ai_index].stopTime++ > m_ai[ai_index].stopMaxTime) {
								ai_index++;
								if (ai_index >= ai_max) {
									reSetAi = true;
								}
							}
							setAction(XIAOGUAI_DOWN + m_currDir, false);
						}
					}
				}

				// A new plan waits until the hurt action has ended and SLEEP_MAX ticks have
				// passed.
				if (reSetAi) {
					if (m_anim.IsActionOver(XIAOGUAI_HURT_DOWN, XIAOGUAI_HURT_RIGHT)) {
						if (sleep > SLEEP_MAX) {
							reSetAi = false;
							ai_max = 0;
							ai_index = 0;

							_rand = Math.abs(rand.nextInt());

							int rndInt = Math.abs(rand.nextInt());

							// Chase offset in pixels, 0..attackRange-1, with a 1-in-8 roll
							// replacing it by 32.
							int _offValue = (rndInt + 1) % attackRange;
							if (_rand % 8 == 0)
								_offValue = 32;
							// This local _rnd hides the field of the same name for the rest of the
							// plan.
							int _rnd = _rand % 2;
							int rnd = _rand % 8;

							int _time = (rndInt % 2) + 2;
							pos = getPositionDir();

							_moveOffy = 0;
							_moveOffx = 0;
							if (checkFightZone(role, attackRange, attackRange)) { // 攻击范围设置
								m_ai[ai_max].init();
								// Faces the role from its grid cell; diagonal cells pick one of
								// the two sides with _rnd.
								switch (pos) {
								case 0:
									if (_rnd == 0)
										m_currDir = DIR_RIGHT;
									else
										m_currDir = DIR_DOWN;
									break;
								case 1:
									m_currDir = DIR_DOWN;
									break;
								case 2:
									if (_rnd == 0)
										m_currDir = DIR_LEFT;
									else
										m_currDir = DIR_DOWN;
									break;
								case 3:
									m_currDir = DIR_RIGHT;
									break;
								case 4:
									m_currDir = DIR_LEFT;
									break;
								case 5:
									if (_rnd == 0)
										m_currDir = DIR_UP;
									else
										m_currDir = DIR_RIGHT;
									break;
								case 6:
									m_currDir = DIR_UP;
									break;
								case 7:
									if (_rnd == 0)
										m_currDir = DIR_LEFT;
									else
										m_currDir = DIR_UP;
									break;
								}

								// With pos -1 the move offset stays 0.
								if(pos >= 0)
									getMoveOff(m_currDir, _offValue);
								// Tests enabled triples in order with a fresh 0..100 roll each;
								// the first roll below a triple's chance selects it.
								if(skill != null){
									skillAttHave = false;
									for(int i = 0;i < skill.length/3;i++){
										if(skill[i*3] < 0){
											continue;
										}
										_rnd = 10*(_rand % 11);
										skillAttHave = _rnd < skill[i*3 + 1];
										if(skillAttHave){
											skillIdx = i*3;
											break;
										}
										_rand = Math.abs(rand.nextInt());
									}
									if(skillAttHave){
										// 28672 is 112 pixels and 12288 is 48 pixels: a skill lets
										// the actor attack from farther away.
										attackDis = 28672;
									}else{
										attackDis = 12288;
									}
								}
								if(m_orderId == 68){
									attackDis = 28672;
								}
								_yfight = false;
								_xfight = false;
								if (_xdis < attackDis) {
									_xfight = true;
								}
								if (_ydis < attackDis) {
									_yfight = true;
								}
								// Attacks when the boxes overlap, or when the actor is directly
								// above, below or beside the role and closer than attackDis on
								// that axis; diagonal cells always chase.
								if (pos == -1
										|| (_yfight && (pos == 1 || pos == 6)) || (_xfight && (pos == 3 || pos == 4))) {
									attackNpcId = -1;
									// 攻击
									m_ai[ai_max].noMoveXY();
									// A skill gives one attack, using action base 16 for order ids
									// 67..70 and 8 otherwise; a normal plan gives 1..m_attackSpeed
									// swings, e.g. 1..3 for a speed of 3.
									if(skillAttHave){
										if(m_orderId >= 67 && m_orderId <= 70){
											m_ai[ai_max].setAttack(1,16);
											
										}else
											m_ai[ai_max].setAttack(1,8);
									}
									else
										m_ai[ai_max].setAttack(_rand
											% m_attackSpeed + 1, 8);
									m_ai[ai_max].setStopTime(10);
									
								} else { // 跟着人物走
									// Chasing targets this actor's own position at the first
									// calPosition plus one offset toward the role.
									m_ai[ai_max].setOffset(this, _moveOffx,
											_moveOffy);
									m_ai[ai_max].setStopTime(2);
								}
							} else {
								m_ai[ai_max].init();

								// rnd == 0 already implies an even _rand, so the actor stands
								// still exactly when _rand is even.
								if (rnd == 0 || _rnd == 0) // 随机站住
								{
									m_ai[ai_max].noMoveXY();
									m_ai[ai_max].setStopTime(10);
								} else { // 行走
									// Wandering picks 10, 11, 14 or 15 pixels, a wait of 15..22
									// ticks and a random facing.
									_offValue = (rndInt & 5) + 10;
									_time = (rndInt & 7) + 15;
									m_currDir = rndInt & 3;
									getMoveOff(m_currDir, _offValue);
									m_ai[ai_max].setOffset(this, _moveOffx,
											_moveOffy);
									m_ai[ai_max].setStopTime(_time);
								}
							}

							// Each plan queues one step; the clamp keeps ai_max within the m_ai
							// array.
							ai_max++;
							if (ai_max > AI_MAX - 1)
								ai_max = AI_MAX - 1;
						}
					}
				}
			}
			
			// Knockback from setHurtSpeed applies only on page 1 of the hurt action.
			if (m_anim.IsActionId(XIAOGUAI_HURT_DOWN, XIAOGUAI_HURT_RIGHT)) {
				if(m_anim.m_pageIDNow == 1){ // 蓝色页 初始值
					m_vX = m_OldvX;
					m_vY = m_OldvY;
				}else{ // 透明值不能有速度
					m_vX = 0;
					m_vY = 0;
				}
			}
			
			// Order id 59 moves during its attack in the same way, using the speed initMech saved.
			if (m_orderId == 59 && m_anim.IsActionId(XIAOGUAI_ATTACK_DOWN, XIAOGUAI_ATTACK_RIGHT)) { // 攻击
				if(m_anim.m_pageIDNow == 1){ // 蓝色页 初始值
					m_vX = m_OldvX;
					m_vY = m_OldvY;
				}else{ // 透明值不能有速度
					m_vX = 0;
					m_vY = 0;
				}
			}
			
			sleep++;
		}
		
		// When the hurt action ends, or the camera pans while the actor is not moving, it goes
		// idle, replans and can be hit again; during the pan all speeds are cleared.
		if (m_anim.IsLastActionOver(XIAOGUAI_HURT_DOWN, XIAOGUAI_HURT_RIGHT)
				|| (CGame.s_gameState == CGame.GS_MOVECAMERA && !isActorMoveX && !isActorMoveY)) {
			setAction(XIAOGUAI_DOWN + m_currDir, false);
			reSetAi = true;
			attackedNpcId = -1;
			if (CGame.s_gameState == CGame.GS_MOVECAMERA && !isActorMoveX && !isActorMoveY) {
				m_vY = 0;
				m_vX = 0;

				m_OldvY = 0;
				m_OldvX = 0;
			}
		}

		if (m_anim.IsActionId(XIAOGUAI_ATTACK_DOWN, XIAOGUAI_ATTACK_RIGHT)
				|| m_anim.IsActionId(XIAOGUAI_SKILL0_DOWN, XIAOGUAI_SKILL0_RIGHT)) {
			// Fires once per attack or skill action, on the first tick of its last page.
			if (m_anim.m_durNow == 0
					&& (m_anim.m_pageIDNow == (m_anim.m_aniData.m_nFrame[m_anim.m_currActionID] - 1))) {
				getSkillOff();
				if (m_orderId == 48) {
					Particle par = CPlayer.parGoup.addParticle(this, m_jian,
							false, m_attack, m_posX + offx, m_posY + offy, vx, vy);
					par.setAction(1 + m_currDir, false);
					par.setMaxTime(40);
				} else if( m_orderId >= 49 && m_orderId <= 70 && m_orderId != 68 && skillAttHave && m_skill != null){// 投掷
					// Order ids 67, 69 and 70 reach this fan branch, since 68 is excluded above;
					// getSkillOff has set _parMax and the _vx/_vy speeds.
					if(m_orderId >= 67){
						for(int i = 0;i < _parMax;i++){
							Particle par = CPlayer.parGoup.addParticle(this, m_skill,
							false, skill[skillIdx + 2], m_posX + offx, m_posY + offy, _vx[i], _vy[i]);
							par.setAction(skill[skillIdx] + 1, false);
							par.setMaxTime(40);
						}
					}else{
						Particle par = CPlayer.parGoup.addParticle(this, m_skill,
								false, skill[skillIdx + 2], m_posX + offx, m_posY + offy, vx, vy);
						par.setAction(skill[skillIdx] + 1, false);
						par.setMaxTime(25);
					}

					skillAttHave = false;
				}else if(m_orderId == 68  && skillAttHave && m_skill != null){// 投掷
					// Order id 68 places eight motionless particles at the fixed ring offsets,
					// each living 5 ticks.
					for(int i = 0;i < _parMax;i++){
						Particle par = CPlayer.parGoup.addParticle(this, m_skill,
								false, skill[skillIdx + 2], m_posX + _offx[i], m_posY + _offy[i],0, 0 );
						par.setAction(skill[skillIdx] + 1, false);
						par.setMaxTime(5);
					}
				}
			}
		}

		// Saved so a collision with another actor can undo this tick's move.
		_oldPosX = m_posX;
		_oldPosY = m_posY;

		// Only one axis moves per tick: X whenever m_vX is non-zero, otherwise Y, as
		// checkEnvironment recorded in _dirX.
		if (checkEnvironment(m_vX, m_vY)) {
			if (_dirX) {
				m_posX += m_vX;
			} else {
				m_posY += m_vY;
			}
			
		} else {
			if (this == CPlayer.currMoveActor) {
				CPlayer.isActorMoveY = false;
				CPlayer.isActorMoveX = false;
			}

			// A blocked axis ends the current step's move on that axis, so the AI moves on to the
			// step's next phase.
			if (m_vX != 0) {
				m_ai[ai_index].isMoveX = false;
				m_vX = 0;
			}
			if (m_vY != 0) {
				m_vY = 0;
				m_ai[ai_index].isMoveY = false;
			}
		}
		// Touching a blocking actor undoes the move and likewise ends the current step's moves.
		if (checkCollision()) {
			m_posX = _oldPosX;
			m_posY = _oldPosY;

			if (this == CPlayer.currMoveActor) {
				CPlayer.isActorMoveY = false;
				CPlayer.isActorMoveX = false;
			}

			if (m_vX != 0) {
				m_ai[ai_index].isMoveX = false;
				m_vX = 0;
			}
			if (m_vY != 0) {
				m_vY = 0;
				m_ai[ai_index].isMoveY = false;
			}
		}
	}

	/**
	 * Shared scratch set by getSkillOff and read right away by the projectile spawn in
	 * updateXiaoGuaiAI.
	 */
	static int vx = 0;
	static int vy = 0;
	static int offx = 0;
	static int offy = 0;
	static int []_vx = new int[10];
	static int []_vy = new int[10];
	static int []_offx = new int[8];
	static int []_offy = new int[8];
	static int _parMax = 0;
	/**
	 * Fills the shared spawn offset and speed for this actor's projectile. 1280 is 5 pixels per
	 * tick and 1536 is 6; an offset such as -7*1024 - 3072 = -10240 is 40 pixels up.
	 */
	public void getSkillOff() {
		offy = 0;
		offx = 0;
		vy = 0;
		vx = 0;
		
		if (m_orderId == 48) { // 飞剑
			switch (m_currDir) {
			case DIR_DOWN:
				vy = 1280;
				offx = 0;
				offy = -2560;
				break;
			case DIR_UP:
				vy = -1280;
				offx = 0;
				offy = -7*1024 - 3072;
				break;
			case DIR_LEFT:
				vx = -1280;
				offx = -6*1024 - 1536;
				offy = -5632;
				break;
			case DIR_RIGHT:
				vx = 1280;
				offx = 6*1024;
				offy = -5120;
				break;
			}
		} else if(m_orderId >= 48 && m_orderId <= 66) {//  投掷
			switch (m_currDir) {
			case DIR_DOWN:
				vy = 1280;
				offx = 0;
				offy = 5120;
				break;
			case DIR_UP:
				vy = -1280;
				offx = 0;
				offy = -7*1024 - 3072;
				break;
			case DIR_LEFT:
				vx = -1280;
				offx = -6*1024 - 1536;
				offy = 0;
				break;
			case DIR_RIGHT:
				vx = 1280;
				offx = 6*1024;
				offy = 0;
				break;
			}
		}else if(m_orderId == 67){
			// A fan of five: the centre shot goes 5 pixels per tick along the facing, two go 2
			// pixels per axis at 45 degrees, and two go 3 forward and 1 sideways.
			_parMax = 5;
			offx = 0;
			offy = -5120;
			switch (m_currDir) {
			case DIR_DOWN:
				_vx[0] = 0; _vy[0] = 1280;
				_vx[1] = 512;  _vy[1] = 512;
				_vx[2] = -512; _vy[2] = 512;

				_vx[3] = -256; _vy[3] = 768;
				_vx[4] = 256;  _vy[4] = 768;
				
				break;
			case DIR_UP:
				_vx[0] = 0; _vy[0] = -1280;
				_vx[1] = 512;  _vy[1] = -512;
				_vx[2] = -512; _vy[2] = -512;

				_vx[3] = 256; _vy[3] = -768;
				_vx[4] = -256;  _vy[4] = -768;
				
				break;
			case DIR_LEFT:
				_vx[0] = -1280; _vy[0] = 0;
				_vx[1] = -512;  _vy[1] = -512;
				_vx[2] = -512;  _vy[2] = 512;

				_vx[3] = -768; _vy[3] = -256;
				_vx[4] = -768; _vy[4] = 256;
				break;
			case DIR_RIGHT:
				_vx[0] = 1280; _vy[0] = 0;
				_vx[1] = 512;  _vy[1] = -512;
				_vx[2] = 512;  _vy[2] = 512;

				_vx[3] = 768; _vy[3] = -256;
				_vx[4] = 768; _vy[4] = 256;
				break;
			}
		}else if(m_orderId >= 68){//  投掷
			// Eight directions whatever the facing; the _offx/_offy ring is read only for order id
			// 68.
			_parMax = 8;
			_vx[0] = 0; _vy[0] = 1280;

			_vx[1] = 0;  _vy[1] = -1280;

			_vx[2] = -1280; _vy[2] = 0;
			_vx[3] = 1280; _vy[3] = 0;
			
			_vx[4] = 768; _vy[4] = 768;
			_vx[5] = -768; _vy[5] = 768;
			_vx[6] = 768;  _vy[6] = -768;
			_vx[7] = -768; _vy[7] = -768;
			
			_offx[0] = 0;_offy[0] = -17920;
			_offx[1] = 0; _offy[1] = -2560;
			_offx[2] = -7680; _offy[2] = -10240;
			_offx[3] = 7680;_offy[3] = -10240;
			_offx[4] = 3840; _offy[4] = -14080;
			_offx[5] = -3840;_offy[5] = -14080;
			_offx[6] = 3840; _offy[6] = -6400;
			_offx[7] = -3840;_offy[7] = -6400;
			switch (m_currDir) {
			case DIR_DOWN:
				offx = 0;offy = -5120;
				vx = 0;vy = 1536;
				break;
			case DIR_UP:
				offx = 0;offy = -15872;
				vx = 0;vy = -1536;
				break;
			case DIR_LEFT:
				offx = -8960;offy = -5888;
				vx = -1536;vy = 0;
				break;
			case DIR_RIGHT:
				offx = 8*1024;offy = -5632;
				vx = 1536;vy = 0;
				break;
			}
			
			if(m_orderId == 69){
				offy = offx = 0;
			}else if(m_orderId == 70){
				// -3*1024*5 = -15360, so order id 70 spawns 60 pixels above its position.
				offx = 0;offy = -3*1024*5;
			}
		}
	}

	/**
	 * Turns a pixel distance along a facing into a fixed-point offset, e.g. DIR_LEFT with 12 gives
	 * _moveOffx = -3072; any other value leaves both offsets at 0.
	 */
	void getMoveOff(int dir, int offValue) {
		_moveOffx = 0;
		_moveOffy = 0;
		offValue = offValue << 8;
		
		switch (dir) {
		case DIR_DOWN:
			_moveOffy = offValue;
			break;
		case DIR_UP:
			_moveOffy = -offValue;
			break;
		case DIR_LEFT:
			_moveOffx = -offValue;
			break;
		case DIR_RIGHT:
			_moveOffx = offValue;
			break;
		}
	}

	boolean checkDead() {
		return m_hp <= 0;
	}

	static int selfId;
	static int otherId;
	static int[] selfCol;
	static int[] otherCol;
	static int w, h;

	/**
	 * Tests this actor's collision rectangle in its current frame against the attacker's attack
	 * rectangle in the attacker's current frame, both given as pixel offsets from the positions.
	 */
	boolean checkHurt(CActor actor) {
		if (this == actor)
			return false;

		// Frame rectangles are stored as four ints each, left, top, right and bottom, so frame n
		// starts at n*4.
		selfId = m_anim.m_frameIndex << 2;
		otherId = actor.m_anim.m_frameIndex << 2;

		selfCol = m_anim.m_aniData.m_colData;
		otherCol = actor.m_anim.m_aniData.m_attData;

		// A rectangle with zero or negative width or height means that frame has no body or no
		// attack, so there is no hit.
		if (selfCol[selfId + 2] - selfCol[selfId] <= 0) { // 没有碰撞框
			return false;
		}

		if (selfCol[selfId + 3] - selfCol[selfId + 1] <= 0) { // 没有碰撞框
			return false;
		}

		if (otherCol[otherId + 2] - otherCol[otherId] <= 0) { // 有无攻击性标志
			return false;
		}

		if (otherCol[otherId + 3] - otherCol[otherId + 1] <= 0) { // 有无攻击性标志
			return false;
		}

		// Takes the width and height of whichever rectangle starts first on each axis; they
		// overlap when the corner distance is at most that size, as in checkBoxOverlap.
		w = (((m_posX >> 8) + selfCol[selfId + 0]) < ((actor.m_posX >> 8) + otherCol[otherId + 0])) ? selfCol[selfId + 2]
				- selfCol[selfId + 0] : otherCol[otherId + 2]
				- otherCol[otherId + 0];
		h = (((m_posY >> 8) + selfCol[selfId + 1]) < ((actor.m_posY >> 8) + otherCol[otherId + 1])) ? selfCol[selfId + 3]
				- selfCol[selfId + 1] : otherCol[otherId + 3]
				- otherCol[otherId + 1];

		return (Math.abs(((actor.m_posX >> 8) + otherCol[otherId + 0])
				- ((m_posX >> 8) + selfCol[selfId + 0])) <= w)
				&& (Math.abs(((actor.m_posY >> 8) + otherCol[otherId + 1])
						- ((m_posY >> 8) + selfCol[selfId + 1])) <= h);
	}

	/**
	 * Clamps hp to 0..m_maxHp, e.g. hp 5 with addHp(-12) gives 0.
	 */
	void addHp(int hp) {
		m_hp += hp;

		if (m_hp < 0)
			m_hp = 0;
		if (m_hp > m_maxHp)
			m_hp = m_maxHp;
	}

	void fullHp() {
		m_hp = m_maxHp;
	}

	/**
	 * Reports the first visible, on-camera, living actor with order id 1..43 whose collision box
	 * meets this one, and stores it in curColActor.
	 */
	boolean checkCollision() {
		curColActor = null;
		for (int i = 0; i < CPlayer.displaylist_sort_length; i++) {
			if (CPlayer.displaylist_sort[i].isVisible() && CPlayer.displaylist_sort[i].isInCamera()
							&& !CPlayer.displaylist_sort[i].isDead) {
				if (this != CPlayer.displaylist_sort[i]) {
					if (CPlayer.displaylist_sort[i].m_orderId >= 1
							&& CPlayer.displaylist_sort[i].m_orderId <= 43) {
						if (checkBoxOverlap(CPlayer.displaylist_sort[i], 1)) {
							curColActor = CPlayer.displaylist_sort[i];

							return true;
						}
					}
				}
			}
		}
		return false;
	}

	static int dir = 0;
	static String _tmpStr;
	static int _w, _h;
	static int startTileID;
	static int endTileID;

	/**
	 * Type 0 compares this collision box with the other's active zone, type 1 compares the two
	 * collision boxes, and type 2 widens both collision boxes by their own attackRange on every
	 * side; any other type returns false. Overlap uses the size of whichever box starts first on
	 * each axis, and touching counts.
	 */
	boolean checkBoxOverlap(CActor actor, int type) {
		if (type == 0) {
			_w = ((m_posX >> 8) + m_colBox[0]) < ((actor.m_posX >> 8) + actor.m_activeZone[0]) ? m_colBox[2]
					- m_colBox[0]
					: actor.m_activeZone[2] - actor.m_activeZone[0];
			_h = ((m_posY >> 8) + m_colBox[1]) < ((actor.m_posY >> 8) + actor.m_activeZone[1]) ? m_colBox[3]
					- m_colBox[1]
					: actor.m_activeZone[3] - actor.m_activeZone[1];
			return ((Math.abs(((actor.m_posX >> 8) + actor.m_activeZone[0])
					- ((m_posX >> 8) + m_colBox[0])) <= _w) && (Math
					.abs(((actor.m_posY >> 8) + actor.m_activeZone[1])
							- ((m_posY >> 8) + m_colBox[1])) <= _h));
		} else if (type == 1) {
			// E.g. own box left 100 and width 20 against another starting at 115: the width is 20
			// and |115 - 100| = 15 <= 20, so the boxes overlap on x.
			_w = ((m_posX >> 8) + m_colBox[0]) < ((actor.m_posX >> 8) + actor.m_colBox[0]) ? m_colBox[2]
					- m_colBox[0]
					: actor.m_colBox[2] - actor.m_colBox[0];
			_h = ((m_posY >> 8) + m_colBox[1]) < ((actor.m_posY >> 8) + actor.m_colBox[1]) ? m_colBox[3]
					- m_colBox[1]
					: actor.m_colBox[3] - actor.m_colBox[1];

			return ((Math.abs(((actor.m_posX >> 8) + actor.m_colBox[0])
					- ((m_posX >> 8) + m_colBox[0])) <= _w) && (Math
					.abs(((actor.m_posY >> 8) + actor.m_colBox[1])
							- ((m_posY >> 8) + m_colBox[1])) <= _h));
		} else if (type == 2) {
			_w = ((m_posX >> 8) + m_colBox[0] - attackRange) < ((actor.m_posX >> 8)
					+ actor.m_colBox[0] - actor.attackRange) ? m_colBox[2]
					- m_colBox[0] + (attackRange << 1) : actor.m_colBox[2]
					- actor.m_colBox[0] + (actor.attackRange << 1);
			_h = ((m_posY >> 8) + m_colBox[1] - attackRange) < ((actor.m_posY >> 8)
					+ actor.m_colBox[1] - actor.attackRange) ? m_colBox[3]
					- m_colBox[1] + (attackRange << 1) : actor.m_colBox[3]
					- actor.m_colBox[1] + (actor.attackRange << 1);

			return (Math.abs(((actor.m_posX >> 8) + actor.m_colBox[0] - actor.attackRange)
					- ((m_posX >> 8) + m_colBox[0] - attackRange)) <= _w)
					&& ((Math.abs((actor.m_posY >> 8) + actor.m_colBox[1]
							- actor.attackRange
							- ((m_posY >> 8) + m_colBox[1] - attackRange))) <= _h);
		}
		return false;
	}

	/**
	 * Widens only this actor's collision box by the given margins on both sides, then tests it
	 * against the other's box. E.g. left 100, width 20 and margin 30 give a start of 70 and a
	 * width of 80; a box at 140 is 70 away, which is within 80.
	 */
	boolean checkFightZone(CActor actor, int _attackWidth, int _attackHeight) {
		_w = ((m_posX >> 8) + m_colBox[0] - _attackWidth) < ((actor.m_posX >> 8) + actor.m_colBox[0]) ? m_colBox[2]
				- m_colBox[0] + (_attackWidth << 1)
				: actor.m_colBox[2] - actor.m_colBox[0];
		_h = ((m_posY >> 8) + m_colBox[1] - _attackHeight) < ((actor.m_posY >> 8) + actor.m_colBox[1]) ? m_colBox[3]
				- m_colBox[1] + (_attackHeight << 1)
				: actor.m_colBox[3] - actor.m_colBox[1];

		return (Math.abs(((actor.m_posX >> 8) + actor.m_colBox[0])
				- ((m_posX >> 8) + m_colBox[0] - _attackWidth)) <= _w)
				&& (Math.abs(((actor.m_posY >> 8) + actor.m_colBox[1])
						- ((m_posY >> 8) + m_colBox[1] - _attackHeight)) <= _h);
	}

	static int _aL, _aR, _aT, _aB;
	static int _rL, _rR, _rT, _rB;
	static int _xdis, _ydis;
	static boolean _xfight, _yfight;
	static int _oldPosX, _oldPosY;
	static boolean _dirX = false;

	static int _tmpW, _tmpH;

	static int mechModelID;
	static int _camX, _camY;
	/**
	 * Tests whether this tick's move stays clear of blocking tiles. X wins when both speeds are
	 * set; zero speed and leaving the map count as blocked. Only the leading edge of the collision
	 * box is checked.
	 */
	boolean checkEnvironment(int vx, int vy) {
		int i = 0;
		int _dir = -1;
		_dirX = false;

		if (vx == 0 && vy == 0) {
			return false;
		}

		_dir = -1;
		if (vx > 0) {
			_dir = DIR_RIGHT;
			_dirX = true;
		} else if (vx < 0) {
			_dir = DIR_LEFT;
			_dirX = true;
		} else if (vy > 0) {
			_dir = DIR_DOWN;
		} else if (vy < 0) {
			_dir = DIR_UP;
		}
		switch (_dir) {
		case DIR_DOWN:
			// 测试鞋底中线 下方 是否有障碍物
			startTileID = getPhyTileID((m_posX >> 8) + m_colBox[0],
					((m_posY + vy) >> 8) + m_colBox[3]); // 下方 - 鞋底测试
			endTileID = getPhyTileID((m_posX >> 8) + m_colBox[2],
					((m_posY + vy) >> 8) + m_colBox[3]); // 下方 - 鞋底测试
			if ((startTileID != -1) && (endTileID != -1)) { // 在地图内
				// Tile ids along a row are consecutive, so the bottom or top edge is scanned from
				// its left tile to its right tile.
				for (i = startTileID; i <= endTileID; i++) {
					// A value of 0 or more in the collision layer blocks, while a negative value
					// is free.
					if (CPlayer.s_mapBuf[CPlayer.collisionID][i] >= 0) { // 阻挡障碍?
						return false;
					}
				}
			} else
				return false;
			break;

		case DIR_UP:
			// 测试鞋底中线 上方 是否有障碍物
			startTileID = getPhyTileID((m_posX >> 8) + m_colBox[0],
					((m_posY + vy) >> 8) + m_colBox[1]); // 上方 - 鞋底测试
			endTileID = getPhyTileID((m_posX >> 8) + m_colBox[2],
					((m_posY + vy) >> 8) + m_colBox[1]); // 上方 - 鞋底测试

			if ((startTileID != -1) && (endTileID != -1)) { // 在地图内
				for (i = startTileID; i <= endTileID; i++) {
					if (CPlayer.s_mapBuf[CPlayer.collisionID][i] >= 0) { // 阻挡障碍?
						return false;
					}
				}
			} else
				return false;
			break;

		case DIR_LEFT:
			// 测试角色中线 左方 是否有障碍物
			startTileID = getPhyTileID(((m_posX + vx) >> 8) + m_colBox[0],
					(m_posY >> 8) + m_colBox[1]); // 左方 - 鞋底测试
			endTileID = getPhyTileID(((m_posX + vx) >> 8) + m_colBox[0],
					(m_posY >> 8) + m_colBox[3]); // 左方 - 鞋底测试
			if ((startTileID != -1) && (endTileID != -1)) // 在地图内
			{
				// Stepping by the map width walks down one column from the top edge to the bottom
				// edge.
				for (i = startTileID; i <= endTileID; i += CPlayer.s_mapWidth) {
					if (CPlayer.s_mapBuf[CPlayer.collisionID][i] >= 0) // 阻挡障碍?
					{
						return false;
					}
				}
			} else
				return false;
			break;

		case DIR_RIGHT:
			// 测试角色中线 右方 是否有障碍物
			startTileID = getPhyTileID(((m_posX + vx) >> 8) + m_colBox[2],
					(m_posY >> 8) + m_colBox[1]); // 右方 - 鞋底测试
			endTileID = getPhyTileID(((m_posX + vx) >> 8) + m_colBox[2],
					(m_posY >> 8) + m_colBox[3]); // 右方 - 鞋底测试

			if ((startTileID != -1) && (endTileID != -1)) // 在地图内
			{
				for (i = startTileID; i <= endTileID; i += CPlayer.s_mapWidth) {
					if (CPlayer.s_mapBuf[CPlayer.collisionID][i] >= 0) // 阻挡障碍?
					{
						return false;
					}
				}
			} else
				return false;
			break;
		}
		return true;
	}

	/**
	 * 16-pixel tiles in row-major order, e.g. x 40, y 20 and a map width of 30 give 2 + 1*30 = 32;
	 * -1 outside the map.
	 */
	int getPhyTileID(int x, int y) {
		if ((x >= 0) && (x < (CPlayer.s_mapWidth << 4)) && (y >= 0)
				&& (y < (CPlayer.s_mapHeight << 4))) // 地图范围内
		{
			return (x >> 4) + (y >> 4) * CPlayer.s_mapWidth;
		}

		return -1; // 地图范围外
	}

	/**
	 * Tests the active zone against a 240 by 320 pixel view whose top-left corner is
	 * CPlayer.s_camX, s_camY.
	 */
	public boolean isInCamera() {
		_tmpW = (m_posX >> 8) + m_activeZone[0] < CPlayer.s_camX ? m_activeZone[2]
				- m_activeZone[0]
				: 240;
		_tmpH = (m_posY >> 8) + m_activeZone[1] < CPlayer.s_camY ? m_activeZone[3]
				- m_activeZone[1]
				: 320;

		return (Math.abs(CPlayer.s_camX - ((m_posX >> 8) + m_activeZone[0])) <= _tmpW)
				&& (Math.abs(CPlayer.s_camY - ((m_posY >> 8) + m_activeZone[1])) <= _tmpH);
	}

	public void setDir(int dir) {
		m_currDir = dir;
	}

	/**
	 * Only the IS_VISIBLE bit changes, so the dialog and fight bits are kept.
	 */
	public void setInVisible() {
		m_indications = (byte) (m_indications & (~IS_VISIBLE));
	}

	public void setVisible() {
		m_indications = (byte) (m_indications | IS_VISIBLE);
	}

	public boolean isVisible() {
		return ((m_indications & IS_VISIBLE) != 0);
	}

	public boolean hasDialog() {
		return ((m_indications & HAS_DIALOG) != 0);
	}

	public boolean hasFight() {
		return ((m_indications & HAS_FIGHT) != 0);
	}

	/**
	 * initMech runs only when setFrame reports an actual change, so calling this every tick does
	 * not keep resetting speeds.
	 */
	public boolean setAction(int actionID, boolean mustChange) {
		if (!m_anim.setFrame(actionID, mustChange)) {
			return false;
		}
		initMech();
		return true;
	}

	/**
	 * Replaces the speed with a push of the given size in the attacker's facing; e.g. a DIR_LEFT
	 * attacker and speed 512 give m_vX = -512.
	 */
	public void setHurtSpeed(CActor actor, int speed) {
		int vx = 0;
		int vy = 0;

		m_vX = 0;
		m_OldvX = 0;
		m_vY = 0;
		m_OldvY = 0;

		switch (actor.m_currDir) {
		case DIR_DOWN:
			vx = 0;
			vy = speed;
			break;
		case DIR_UP:
			vx = 0;
			vy = -speed;
			break;
		case DIR_LEFT:
			vx = -speed;
			vy = 0;
			break;
		case DIR_RIGHT:
			vx = speed;
			vy = 0;
			break;

		}
		
		m_vX = vx;
		m_OldvX = vx;
		m_vY = vy;
		m_OldvY = vy;
	}

	/**
	 * Speeds come from the action's mechanics model of four ints per action: bit 0x01 enables x
	 * from slot 0 and bit 0x02 enables y from slot 1. For any actor other than order id 0, a
	 * non-zero moveSpeed replaces the size and keeps the sign, e.g. -512 with moveSpeed 768
	 * becomes -768.
	 */
	public void initMech() {

		mechModelID = m_anim.m_aniData.m_mechModelID[m_anim.m_currActionID];
		m_vY = 0;
		m_vX = 0;
		m_OldvY = 0;
		m_OldvX = 0;
		if ((mechModelID & 0x01) != 0) {
			m_OldvX = m_vX = m_anim.m_aniData.m_mechModel[m_anim.m_currActionID << 2];
			if(m_orderId != 0 && m_vX != 0 && moveSpeed != 0)
				m_OldvX = m_vX = m_vX > 0 ? moveSpeed : -moveSpeed;
		}
		if ((mechModelID & 0x02) != 0) {
			m_OldvY = m_vY = m_anim.m_aniData.m_mechModel[(m_anim.m_currActionID << 2)
					+ 1];
			if(m_orderId != 0 && m_vY != 0 && moveSpeed != 0)
				m_OldvY = m_vY = m_vY > 0 ? moveSpeed : -moveSpeed;
		}
	}

	public void setFightNumber(String hp, int posX, int posY, int fightId) {
		hpAttacked[fightIndex] = hp;
		fightDrawNumber[fightIndex] = true;
		fightNumCount[fightIndex] = 0;
		// Each number lives 10..13 ticks.
		fightNumMax[fightIndex] = 10 + (Math.abs(rand.nextInt()) & ((1 << 2) - 1));
		fightPosX[fightIndex] = posX;
		fightPosY[fightIndex] = posY;
		fightImgId[fightIndex] = fightId;

		fightIndex++;
		fightIndex %= FIGHT_MAX_ID;
	}

	public void setFightLevelUp(int posX, int posY) {
		setFightNumber("LevelUp", posX, posY, 4);
		// Marks the slot just written, (fightIndex - 1 + 5) % 5, so a wrapped index of 0 marks
		// slot 4, and gives it a 16-tick life.
		isLevelUp[(fightIndex - 1 + FIGHT_MAX_ID) % FIGHT_MAX_ID] = true;
		fightNumMax[(fightIndex - 1 + FIGHT_MAX_ID) % FIGHT_MAX_ID] = 16;
	}

	/**
	 * Each tick a number rises 4 pixels and drifts 2 left, and a level-up rises 3; a slot frees
	 * itself once its count passes its maximum.
	 */
	public void drawFightNumber(int camX, int camY) {
		int i = 0;
		for (i = 0; i < FIGHT_MAX_ID; i++) {
			if (fightDrawNumber[i]) {
				if (isLevelUp[i]) {
					CPlayer.drawfightLevelUp((fightPosX[i] - camX),
							(fightPosY[i] - camY), 4);
					fightPosY[i] -= 3;
				} else {
					CPlayer.drawfightNumber(hpAttacked[i], (fightPosX[i] - camX),
							(fightPosY[i] - camY), fightImgId[i]);
					fightPosY[i] -= 4;
					fightPosX[i] -= 2;
				}
				if (++fightNumCount[i] > fightNumMax[i]) {
					fightDrawNumber[i] = false;
					isLevelUp[i] = false;
				}
			}
		}
	}

	/**
	 * The body is hidden once dead, but the hurt effect and death animation still draw; the effect
	 * uses the shared jitter from the most recent hit.
	 */
	void draw(int camX, int camY) {
		_camX =  (m_posX >> 8) - camX;
		_camY =  (m_posY >> 8) - camY;

		if (!isDead){
			m_anim.draw (_camX,_camY);
		}
		if (m_effect != null && m_effect.IsActionId(ID_EFFECT_HURT, ID_EFFECT_HURT)) {
			m_effect.draw(_camX + _effOffx, _camY + _effOffy);
		}
		if (m_dead != null && m_dead.IsActionId(ID_DEAD_DOWN, ID_DEAD_END)) {
			m_dead.draw(_camX,
					_camY);
		}
		drawFightNumber(camX, camY);
	}

	/**
	 * Loads the skill animation data through the cache; checkUnAddSkill frees it and sets
	 * m_skillId to -1.
	 */
	public void checkAddSkill() {
		m_skillId = CPlayer.loadCacheAnimData("/ani/king_jineng.bin");
		if (m_skillId >= 0) {
			m_skill = new CAnimation(CPlayer.s_animDatas[m_skillId]);
		}
	}

	public void checkUnAddSkill() {
		if (m_skillId >= 0) {
			m_skill.freeImage();
			CPlayer.freeCacheAnimData(m_skillId);
			m_skillId = -1;
		}
	}

	/**
	 * Refuses a negative id, or a skill while one is running or shown. The MP cost is parameter 4
	 * plus parameter 5 times the skill level, e.g. 10 + 3*2 = 16.
	 */
	public void startSkill(int kuaijieid, int skillId) {
		if (skillId < 0 || isUseSkill || m_showSkill) {
			return;
		}
		if ((m_mp - (CSkill.getSkillParam(skillId, 4) + CSkill.getSkillParam(
				skillId, 5) * CSkill.skillCurrentLevel[skillId])) < 0) {
			CGame.setRectHit("法力不足!", 1);
			return;
		}
		// A hot-key cast needs a standing action and a cooldown value outside 0..7, then restarts
		// that cooldown.
		if (kuaijieid >= 0) { // 快捷技能释放时会得有 站立状态
			if (!m_anim.IsActionId(ROLE_DOWN, ROLE_RIGHT)) {
				return;
			}
			if (CSkill.SCkillKuaiJieTime[kuaijieid] >= 0
					&& CSkill.SCkillKuaiJieTime[kuaijieid] <= 7) {
				return;
			}
			CSkill.SCkillKuaiJieTimeInterval[kuaijieid] = CSkill
					.getSkillParam(CSkill.SCkillKuaiJieLan[kuaijieid], 10);
			CSkill.SCkillKuaiJieTime[kuaijieid] = 0;
		}
		_par[0] = _par[1] = null;

		useSkillId[0] = useSkillId[1] = -1;
		useSkillPos[0][0] = useSkillPos[1][0] = m_posX;
		useSkillPos[0][1] = useSkillPos[1][1] = m_posY;
		
		useSkillLight[0] = useSkillLight[1] = false;
		useSkillSpeed[0][0] = useSkillSpeed[0][1] = 0;
		useSkillSpeed[1][0] = useSkillSpeed[1][1] = 0;
		useRole = false;
		if (kuaijieid >= 0) {
			useRole = true;
		}
		// Skills 1..5 first play ROLE_SKILL_DOWN on the hero before their particle; skill 0 plays
		// ROLE_SKILL0 instead.
		if (skillId >= 1 && skillId <= 5) {
			useNormalId = ROLE_SKILL_DOWN;
		}
		isUseSkill = true;
		useSkillTime = CGame.currentTime
				+ CSkill.getSkillParam(skillId, 11) * 1000;

		switch (skillId) {
		case 0:
			useNormalId = ROLE_SKILL0;
			break;
		case 1:
			useSkillId[1] = 0;
			break;
		case 2:
			useSkillId[1] = 1;
			break;
		case 3:
			useSkillId[1] = 2 + m_currDir;
			break;
		case 4:
			useSkillId[1] = 6;
			// Skills 4 and 5 spawn at the centre of the 240 by 320 view, converted to fixed point.
			useSkillPos[0][0] = useSkillPos[1][0] = ((CPlayer.s_camX + 120) << 8);
			useSkillPos[0][1] = useSkillPos[1][1] = ((CPlayer.s_camY + 160) << 8);
			break;
		case 5:
			useSkillId[1] = 7;
			useSkillPos[0][0] = useSkillPos[1][0] = ((CPlayer.s_camX + 120) << 8);
			useSkillPos[0][1] = useSkillPos[1][1] = ((CPlayer.s_camY + 160) << 8);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			// Skills 6..9 show frames 8..11 of m_skill instead of spawning particles.
			m_showResId = 0;
			m_showSkill = true;
			m_skill.setFrame(8+skillId -6, true);
			break;
		}
		
		// Skill 0 spends all DP; the others spend the MP cost checked above.
		if(skillId == 0)
			m_dp = 0;
		else
			m_mp -= CSkill.getSkillParam(skillId, 4)
				+ CSkill.getSkillParam(skillId, 5)
				* CSkill.skillCurrentLevel[skillId];
		// Extra attack is parameter 2 plus the level times parameter 3; CGame.upDataHeroAttData is
		// told of the change.
		magicAtt = CSkill.getSkillParam(skillId, 2)
			+ m_level
			* CSkill.getSkillParam(skillId, 3);
		CGame.upDataHeroAttData();
	}

	/**
	 * Each tick it plays the hero action until it is over, spawns particle 0, spawns particle 1
	 * once particle 0 is dead or absent, and ends when particle 1 dies or none was wanted.
	 */
	public void runSkill() {
		if (isUseSkill) {
			if (useNormalId >= 0) {
				if (m_anim.IsLastActionOver(useNormalId, useNormalId)) {
					useNormalId = -1;
				} else {
					setAction(useNormalId, false);
				}
			}
			if (useNormalId == -1) {
				if (useSkillId[0] >= 0 && _par[0] == null) {
					_par[0] = CPlayer.parGoup.addParticle(this, m_skill,
							useRole, m_attack, useSkillPos[0][0],
							useSkillPos[0][1], useSkillSpeed[0][0],
							useSkillSpeed[0][1]);
					_par[0].setAction(useSkillId[0], true);
					_par[0].setMaxTime(-1);
					if (useSkillLight[0]) {
						_par[0].setLight();
					}
				}
				if (useSkillId[1] >= 0 && _par[1] == null
						&& ((_par[0] != null && _par[0].isDead) || _par[0] == null)) {
					_par[1] = CPlayer.parGoup.addParticle(this, m_skill,
							useRole, m_attack, useSkillPos[1][0],
							useSkillPos[1][1], useSkillSpeed[1][0],
							useSkillSpeed[1][1]);
					_par[1].setAction(useSkillId[1], true);
					_par[1].setMaxTime(-1);
					if (useSkillLight[1]) {
						_par[1].setLight();
					}
				}
			}
			if (useNormalId == -1
					&& (useSkillId[1] < 0 || (useSkillId[1] >= 0
							&& _par[1] != null && _par[1].isDead))) {
				_par[0] = _par[1] = null;
				// While m_showSkill is set, the extra attack is kept.
				if (!m_showSkill) {
					magicAtt = 0;
					CGame.upDataHeroAttData();
				}
				isUseSkill = false;
			}
		}
	}

	/**
	 * Shows or hides every actor with the given order id.
	 */
	public static void isVisibleNpc(int npcType, boolean bool) {
		int i = 0;
		for (i = 0; i < CPlayer.s_actors.length; i++) {
			if (CPlayer.s_actors[i].m_orderId == npcType) {
				if (bool) {
					CPlayer.s_actors[i].setVisible();
				} else {
					CPlayer.s_actors[i].setInVisible();
				}
			}
		}
	}
	
	/**
	 * One planned step: move to a target on Y, then on X, then attack attackMax times with
	 * attackActId plus the facing, then wait stopMaxTime ticks.
	 */
	class AI{
		int moveDisX;
		int moveDisY;
		int offx;
		int offy;
		
		boolean isMoveX = true;
		boolean isMoveY = true;
		int stopTime;
		int stopMaxTime;
		int attack;
		int attackMax;
		int attackActId;

		CActor actor = null;

		int isMoveOffset = 0;
		
		/**
		 * After init both move flags are set, so a step moves unless noMoveXY clears them.
		 */
		public void init(){
			offx = offy = 0;
			moveDisX = moveDisY = 0;
			isMoveX = isMoveY = true;
			stopTime = stopMaxTime = 0;
			attack = attackMax = 0;
			attackActId = isMoveOffset = 0;
			actor = null;
		}
		/**
		 * Marks the target as relative to _actor, fixed on the next calPosition.
		 */
		public void setOffset(CActor _actor,int _offx,int _offy){
			offx = _offx;
			offy = _offy;
			isMoveOffset = 1;
			actor = _actor;
		}
		public void noMoveXY(){
			isMoveX = isMoveY = false;
		}
		
		public void setAttack(int count,int actId){
			attackMax = count;
			attackActId = actId;
		}
		
		public void setStopTime(int time){
			stopMaxTime = time;
		}
		
		/**
		 * isMoveOffset 0 takes the offset as absolute, or relative to the actor if one is set; 1
		 * adds it to the actor's position at that moment; both switch to 2, so the target stays
		 * fixed for the rest of the step.
		 */
		public void calPosition(){
			if(isMoveOffset == 0){
				if(actor == null){
					moveDisX = offx;
					moveDisY = offy;
				}else{
					moveDisX = actor.m_posX + offx;
					moveDisY = actor.m_posY + offy;
				}
				
				isMoveOffset = 2;
			}else if(isMoveOffset == 1){
				moveDisX = actor.m_posX + offx;
				moveDisY = actor.m_posY + offy;
				
				isMoveOffset = 2;
			}
		}
	}
}
