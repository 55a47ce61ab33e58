/**
 * Runs the player character each frame. updateAI turns held and pressed keys into walk,
 * attack-combo, skill and item actions, moves the hero on one axis only when checkEnvironment
 * allows it, then calls checkNpcState, which undoes the move on a blocking overlap, starts NPC or
 * map scripts and applies enemy hits through getActorHurt. A hit that kills locks the keys, and a
 * later updateAI switches to game over once the death animation ends. draw places the skill layer
 * behind or in front of the hero, and addExp drives levelUp and getNextLevelExp, all clamped to
 * 999999.
 */
public class CHero
    extends CActor {

  public boolean isHero;

  public CHero() {
  }

  public void initAI() {
    // Facing is taken as-is from the animation's current action id, and that same action is then
    // restarted.
    m_currDir = m_anim.m_currActionID - 0;
    setAction(m_anim.m_currActionID, true);

    if (m_effect != null) {
      m_effect.setFrame(m_effect.m_currActionID, true);
    }

  }

  public static final int RESULT_NULL = 0;
  /**
   * These are bit flags: COLLISION is 2 and HURT is 4, so checkNpcState and getActorHurt can OR
   * both into one result.
   */
  public static final int RESULT_COLLISION = 1 << 1;
  public static final int RESULT_HURT = 1 << 2;
  /**
   * Reset to RESULT_NULL at the start of each checkNpcState scan, and getActorHurt ORs RESULT_HURT
   * into it during that scan.
   */
  public int checkResult = RESULT_NULL;

  /**
   * Latches: while the hero stays on a trigger, the isRunning flag keeps the script from being
   * reloaded each frame, and it clears only when no trigger overlaps.
   */
  public boolean isRunningScript = false;
  public boolean haveScript = false;

  public boolean isRunningNpcScript = false;
  public boolean haveNpcScript = false;

  // hero auto turn direction
  public static long hero_auto_dir_time = 0;
  /**
   * getActorHurt turns the hero toward an attacker at most once per 2000 ms, measured from this
   * shared static timestamp.
   */
  public final static long hero_auto_dir_max = 2000;

  public void updateAI() {

    // Effect action 1 is the hurt flash drawn above the hero; once it finishes it drops back to
    // frame set 0.
    if (m_effect != null && m_effect.IsActionOver(1, 1)) {
      m_effect.setFrame(0, false);
    }

    // Dead heroes only replay the death animation; game over starts and the keys that getActorHurt
    // locked are released once it ends.
    if (isDead) {

      if (m_anim.IsLastActionOver(ROLE_DEAD_DOWN, ROLE_DEAD_RIGHT)) {
        CGame.setGameState(CGame.GS_GAMEOVER);
        CGame.setRectHit(CGame.TXT_GAME_OVER[0], 2);
        CGame.isKeyLock = false;

      }
      else {
        setAction(ROLE_DEAD_DOWN + m_currDir, false);
      }
      return;
    }

    // During a camera move with no scripted actor motion, both current and saved velocities are
    // zeroed so the hero does not drift.
    if (CGame.s_gameState == CGame.GS_MOVECAMERA && isActorMoveX == false && isActorMoveY == false) {
      m_vY = 0;
      m_vX = 0;
      m_OldvY = 0;
      m_OldvX = 0;
    }

    if (CGame.s_gameState == CGame.GS_RUNNING && isUseSkill == false) {
      // any direction key held
      if ( (CGame.s_currentKey & 0xF) != 0) {
        CPlayer.isCamFollow = true;
        // isKeyHodeTime picks a full walk step over the default half step.
        int stepWalkId = ROLE_WALK_HALF_DOWN;
        // Direction keys are ignored until any attack animation is over, so a combo cannot be
        // cancelled by walking.
        if (m_anim.IsActionOver(ROLE_ATTACK_START, ROLE_ATTACK_END) == true) {
          // When several direction keys are held, the checks below pick one: down gives dir 0,
          // up 1, left 2 and right 3.
          if (CGame.haveKeyHold(CGame.GK_DOWN)) {
            stepWalkId = (CGame.isKeyHodeTime()) ? ROLE_WALK_DOWN : ROLE_WALK_HALF_DOWN;
            m_currDir = 0;
          }
          else if (CGame.haveKeyHold(CGame.GK_UP)) {
            stepWalkId = (CGame.isKeyHodeTime()) ? ROLE_WALK_DOWN : ROLE_WALK_HALF_DOWN;
            m_currDir = 1;
          }
          else if (CGame.haveKeyHold(CGame.GK_LEFT)) {
            stepWalkId = (CGame.isKeyHodeTime()) ? ROLE_WALK_DOWN : ROLE_WALK_HALF_DOWN;
            m_currDir = 2;
          }
          else if (CGame.haveKeyHold(CGame.GK_RIGHT)) {
            stepWalkId = (CGame.isKeyHodeTime()) ? ROLE_WALK_DOWN : ROLE_WALK_HALF_DOWN;
            m_currDir = 3;
          }
          // A change of facing first shows the standing pose; walking starts on the next frame
          // with the same direction, e.g. holding right while facing down gives ROLE_DOWN+3, then
          // walk+3.
          if (m_currOldDir != m_currDir) {
            setAction(ROLE_DOWN + m_currDir, false);
          }
          else {
            setAction(stepWalkId + m_currDir, false);
          }
          m_currOldDir = m_currDir;

        }
      }
      else {
        // With no direction key held, the hero returns to standing only after the current walk or
        // attack action has finished.
        if (m_anim.IsActionOver(ROLE_WALK_DOWN, ROLE_ATTACK_END) == true) {
          setAction(ROLE_DOWN + m_currDir, false);
        }
      }

      CGame.checkScriptKey();

      // Combo: each press advances ATTACK to ATTACK1, ATTACK2, ATTACK3 and then ATTACK_BIG, but
      // only when the current stage is on its last frame (m_pageIDNow == frame count - 1). From
      // standing, the first stage starts at once.
      if ( (m_isAtt && CGame.scriptState == 5) &&
          (CGame.haveKeyPressed(CGame.GK_ATTACK) ||
           CGame.haveKeyHold(CGame.GK_ATTACK))) {

        if (m_anim.IsActionId(ROLE_DOWN, ROLE_RIGHT)) {
          setAction(ROLE_ATTACK_DOWN + m_currDir, false);
        }
        else if (m_anim.IsActionId(ROLE_ATTACK_DOWN, ROLE_ATTACK_RIGHT) &&
                 m_anim.m_pageIDNow == (m_anim.m_aniData.m_nFrame[m_anim.m_currActionID] - 1)) {
          setAction(ROLE_ATTACK1_DOWN + m_currDir, true);
        }
        else if (m_anim.IsActionId(ROLE_ATTACK1_DOWN, ROLE_ATTACK1_RIGHT) &&
                 m_anim.m_pageIDNow == (m_anim.m_aniData.m_nFrame[m_anim.m_currActionID] - 1)) {
          setAction(ROLE_ATTACK2_DOWN + m_currDir, true);
        }
        else if (m_anim.IsActionId(ROLE_ATTACK2_DOWN, ROLE_ATTACK2_RIGHT) &&
                 m_anim.m_pageIDNow == (m_anim.m_aniData.m_nFrame[m_anim.m_currActionID] - 1)) {
          setAction(ROLE_ATTACK3_DOWN + m_currDir, true);
        }
        else if (m_anim.IsActionId(ROLE_ATTACK3_DOWN, ROLE_ATTACK3_RIGHT) &&
                 m_anim.m_pageIDNow == (m_anim.m_aniData.m_nFrame[m_anim.m_currActionID] - 1)) {
          setAction(ROLE_ATTACK_BIG_DOWN + m_currDir, true);
        }
      }

      // Key 0 fires quick-slot skill 4, but only with a full dp bar. Keys 1, 3, 7 and 9 fire slots 0
      // to 3.
      if (CGame.haveKeyPressed(CGame.GK_0) && m_isAtt) {
        if (m_dp >= m_maxDp) {
          startSkill(4, CSkill.SCkillKuaiJieLan[4]);
        }
      }
      else if (CGame.haveKeyPressed(CGame.GK_1) && m_isAtt) {
        startSkill(0, CSkill.SCkillKuaiJieLan[0]);
      }
      else if (CGame.haveKeyPressed(CGame.GK_3) && m_isAtt) {
        startSkill(1, CSkill.SCkillKuaiJieLan[1]);
      }
      else if (CGame.haveKeyPressed(CGame.GK_7) && m_isAtt) {
        startSkill(2, CSkill.SCkillKuaiJieLan[2]);
      }
      else if (CGame.haveKeyPressed(CGame.GK_9) && m_isAtt) {
        startSkill(3, CSkill.SCkillKuaiJieLan[3]);
      }
      else if (CGame.haveKeyPressed(CGame.GK_STAR)) {
        // Star and pound use item quick slots 0 and 1, only when the slot holds an item (not -1)
        // and its count is positive.
        if (CArm.armKuaiJieLan[0] != -1 && CArm.armKuaiJieLanNumber[0] > 0) {
          CArm.useGoods(CArm.setArmGoodsIndex(CArm.armKuaiJieLan[0]));
        }
      }

      else if (CGame.haveKeyPressed(CGame.GK_POUND)) {
        if (CArm.armKuaiJieLan[1] != -1 && CArm.armKuaiJieLanNumber[1] > 0) {
          CArm.useGoods(CArm.setArmGoodsIndex(CArm.armKuaiJieLan[1]));
        }
      }
    }

    // Runs every frame, whatever the game state, so an active skill keeps going during scripts or
    // camera moves.
    runSkill();

    if (m_anim.IsActionId(ROLE_ATTACK_START, ROLE_ATTACK_END) &&
        m_anim.m_durNow == 0) {
      if (m_anim.IsActionId(ROLE_ATTACK_DOWN, ROLE_ATTACK3_RIGHT) &&
          m_anim.m_pageIDNow == 1) {
      }
    }

    // ATTACK2 lunges only on frame 1, using the saved velocity; on every other frame the hero
    // stands still.
    if (m_anim.IsActionId(ROLE_ATTACK2_DOWN, ROLE_ATTACK2_RIGHT) == true) {
      if (m_anim.m_pageIDNow == 1) {
        m_vX = m_OldvX;
        m_vY = m_OldvY;
      }
      else {
        m_vX = 0;
        m_vY = 0;

      }

    }
    // ATTACK_BIG moves on frames 0 and 1 and vibrates on frame 5.
    if (m_anim.IsActionId(ROLE_ATTACK_BIG_DOWN, ROLE_ATTACK_BIG_RIGHT) == true) {
      if (m_anim.m_pageIDNow == 5) {
        CPlayer.startVibrate(4);
      }
      if (m_anim.m_pageIDNow <= 1) {
        m_vX = m_OldvX;
        m_vY = m_OldvY;
      }
      else {
        m_vX = 0;
        m_vY = 0;

      }

    }
    // Positions are fixed point with 8 fraction bits; the old values let a collision below undo
    // this frame's move.
    _oldPosX = m_posX;
    _oldPosY = m_posY;
    // checkEnvironment also sets _dirX, so only one axis moves per frame.
    if (checkEnvironment(m_vX, m_vY)) {
      if (_dirX) {
        m_posX += m_vX;
      }
      else {
        m_posY += m_vY;
      }
    }
    else {

      // A blocked move also stops scripted movement when the hero is the actor being moved.
      if (this == CPlayer.currMoveActor) {
        CPlayer.isActorMoveY = false;
        CPlayer.isActorMoveX = false;
      }

    }

    // A blocking collision puts the hero back where he stood before this frame's move.
    int result = checkNpcState();
    if ( (result & RESULT_COLLISION) != 0) {
      m_posX = _oldPosX;
      m_posY = _oldPosY;
      if (this == CPlayer.currMoveActor) {
        CPlayer.isActorMoveY = false;
        CPlayer.isActorMoveX = false;
      }
    }

    // A deferred script id runs once, after the effect is back at 0 and the hero is standing, and
    // is then cleared to -1.
    if (m_effect.IsActionId(0, 0) && m_anim.IsActionId(ROLE_DOWN, ROLE_RIGHT) &&
        m_oldScriptID != -1) {

      CGame.drawHit = false;
      CGame.loadCommandList(2, m_oldScriptID);
      m_oldScriptID = -1;
    }

  }

  void drawBackSkill() {
    if (m_skill != null) {
      m_skill.setFrame(m_skill.m_currActionID, false);
      m_skill.draw(_camX, _camY);
      // When the skill time runs out, the skill display ends, magicAtt is zeroed and the hero's
      // attack data is recomputed.
      if (System.currentTimeMillis() > useSkillTime) {
        m_showSkill = false;
        magicAtt = 0;
        CGame.upDataHeroAttData();
      }
    }
  }

  void draw(int camX, int camY) {
    // Screen position is pixel position minus camera, e.g. m_posX 25600 gives 100 px, and with
    // camX 40 that is 60. It is cached for drawBackSkill.
    _camX = (m_posX >> 8) - camX;
    _camY = (m_posY >> 8) - camY;

    // m_showResId 0 draws the skill behind the hero; any positive value draws it in front.
    if (m_showSkill && m_showResId == 0) {
      drawBackSkill();
    }
    m_anim.draw(_camX, _camY);
    if (m_showSkill && m_showResId > 0) {
      drawBackSkill();
    }

    if (m_effect != null) {
      if (m_effect.IsActionId(1, 1)) {
        m_effect.draw(_camX, _camY - 20);
      }
    }

    drawFightNumber(camX, camY);
    attackRange = 0;
  }

  int checkNpcState() {
    CActor actor = null;
    checkResult = RESULT_NULL;
    curActiveActor = null;
    curColActor = null;
    boolean isRoleCanAttack = false;
    actor = CPlayer.s_hero;
    haveNpcScript = false;
    int i = 0;

    // Whether attacks can register depends on CPlayer.s_hero's animation, not necessarily on this
    // actor's.
    if (actor.m_anim.IsActionOver(ROLE_ATTACK_START, ROLE_ATTACK_END)) {
      isRoleCanAttack = true;
    }
    // Only living, visible, in-camera actors other than this one are checked.
    for (i = 0; i < CPlayer.displaylist_sort_length; i++) {
      if (CPlayer.displaylist_sort[i].isDead == false &&
          CPlayer.displaylist_sort[i].isVisible() == true && this != CPlayer.displaylist_sort[i]) {
        if (CPlayer.displaylist_sort[i].isInCamera()) {
          actor = CPlayer.displaylist_sort[i];
          // Order ids 1 to 43 and 71 block movement. An overlapping one that has a dialog and a
          // script id of 0 or more starts its script once per contact.
          if ( (actor.m_orderId >= 1 && actor.m_orderId <= 43) ||
              actor.m_orderId == 71) {
            if (checkBoxOverlap(actor, 1)) {
              checkResult |= RESULT_COLLISION;
              curColActor = actor;
              if (actor.hasDialog() && actor.m_scriptID >= 0) { //NPC
                haveNpcScript = true;

                if (isRunningNpcScript == false) {
                  setAction(ROLE_DOWN + m_currDir, true);
                  CGame.loadCommandList(2, actor.m_scriptID);
                  isRunningNpcScript = true;
                }

              }
            }
          }

          // Once the hero's attack is over, every checked actor with a positive order id gets
          // attackedNpcId cleared.
          if (isRoleCanAttack && actor.m_orderId > 0) {
            actor.attackedNpcId = -1;
          }

          // Order ids 48 to 70 in actions 8 to 11 hurt the hero while he is in the
          // stand-to-ATTACK3 range. getActorHurt sets attackNpcId, so an attacker does not hit
          // again while it stays set.
          if ( (actor.m_orderId >= 48 && actor.m_orderId <= 70) &&
              actor.m_anim.IsActionId(8,11) &&
              (m_anim.IsActionId(ROLE_DOWN, ROLE_ATTACK3_RIGHT) && checkHurt(actor) &&
               actor.attackNpcId == -1)) {

            getActorHurt(actor, actor.m_attack);
          }

        }
      }
    }
    if (haveNpcScript == false) {
      isRunningNpcScript = false;
    }

    // Each map script row is x, y, width, height, script id. The first overlapping trigger loads
    // its script and stops the loop, and no overlap at all re-enables the other layer.
    if (CPlayer.s_mapscript != null) {
      haveScript = false;
      for (i = 0; i < CPlayer.s_mapscript.length; i++) {
        if (isMapScriptInCamera(i) && checkBoxInScript(i)) {
          haveScript = true;
          if (isRunningScript == false) {
            setAction(ROLE_DOWN + m_currDir, true);
            CGame.loadCommandList(2, CPlayer.s_mapscript[i][4]);
            isRunningScript = true;
            break;
          }
        }
      }
      if (haveScript == false) {
        isRunningScript = false;
        CPlayer.isShowOtherLayer = true;
      }
    }

    return checkResult;

  }

  public void getActorHurt(CActor att, int attack) {

    // Mark the attacker so the checkNpcState test stops repeated hits from it.
    att.attackNpcId = m_id;

    // Damage is attack minus defence. At zero or below it becomes a random 1 to 3, e.g. attack 20
    // against defence 25 gives -5, replaced by _rand % 3 + 1.
    _hp = (attack - m_defend);

    _rand = Math.abs(rand.nextInt());
    CPlayer.isRoleHaveHurt = true;
    hurtCount++;

    if ( (System.currentTimeMillis() - hero_auto_dir_time) > hero_auto_dir_max) {
      hero_auto_dir_time = System.currentTimeMillis();

      CPlayer.isCamFollow = false;

      // turn to face the attacker
      switch (att.m_currDir) {
        // Facing becomes the opposite of the attacker's (0 and 1 swap, 2 and 3 swap), turning the
        // hero toward the attacker. The camera stops following.
        case 0:
          m_currDir = 1;
          break;
        case 1:
          m_currDir = 0;
          break;
        case 2:
          m_currDir = 3;
          break;
        case 3:
          m_currDir = 2;
          break;
      }
    }

    if (_hp <= 0) {
      _hp = _rand % 3 + 1;
    }

    setFightNumber(String.valueOf(Math.abs(_hp)), m_posX >> 8,
                   (m_posY >> 8) - 30, 3);

    addHp( -_hp);
    // Every hit adds 10 dp toward the full bar that key 0 needs.
    addDp(10);

    isDead = checkDead();

    if (isDead) {
      CGame.isKeyLock = true;
      setAction(ROLE_DEAD_DOWN + m_currDir, true);
    }
    else if (m_anim.IsActionOver(ROLE_HURT_DOWN, ROLE_HURT_RIGHT)) {
      checkResult |= RESULT_HURT;
      setAction(ROLE_HURT_DOWN + m_currDir, true);
      setHurtSpeed(att, (m_vX != 0 ? Math.abs(m_vX) : Math.abs(m_vY)));
      if (m_effect != null) {
        m_effect.setFrame(1, false);
      }
    }

  }

  boolean checkBoxInScript(int id) {

    // Overlap test: when the hero's box starts left of the rectangle, the allowed gap is the
    // hero's width, else the rectangle's. For example, rect x 100, hero left 80, width 24: the gap
    // is 20, within 24, so they overlap. The same rule applies vertically.
    _tmpW = ( (m_posX >> 8) + m_colBox[0] < CPlayer.s_mapscript[id][0]) ?
        (m_colBox[2] - m_colBox[0]) : CPlayer.s_mapscript[id][2];
    _tmpH = ( (m_posY >> 8) + m_colBox[1] < CPlayer.s_mapscript[id][1]) ?
        (m_colBox[3] - m_colBox[1]) : CPlayer.s_mapscript[id][3];

    return ( (Math.abs(CPlayer.s_mapscript[id][0] -
                       ( (m_posX >> 8) + m_colBox[0])) <= _tmpW) &&
            (Math.abs(CPlayer.s_mapscript[id][1] -
                      ( (m_posY >> 8) + m_colBox[1])) <= _tmpH));

  }

  public boolean isMapScriptInCamera(int id) {

    // The same interval test as checkBoxInScript, with the screen size 240x320 standing in for the
    // camera box.
    _tmpW = (CPlayer.s_mapscript[id][0] < CPlayer.s_camX) ?
        CPlayer.s_mapscript[id][2] : 240;
    _tmpH = (CPlayer.s_mapscript[id][1] < CPlayer.s_camY) ?
        CPlayer.s_mapscript[id][3] : 320;

    return ( (Math.abs(CPlayer.s_camX - CPlayer.s_mapscript[id][0]) <= _tmpW) &&
            (Math.abs(CPlayer.s_camY - CPlayer.s_mapscript[id][1]) <= _tmpH));

  }

  static int oldExp = 0;

  int addExp(int exp) {
    oldExp = m_exp;

    m_exp += exp;
    if (m_exp < 0) {
      m_exp = 0;
    }
    if (m_exp > 999999) {
      m_exp = 999999;
    }

    // Gain is taken before the level-ups, so the exp they consume does not reduce it. The loop can
    // raise several levels from one call.
    int gain = m_exp - oldExp;

    while (levelUp()) {}

    return gain;

  }

  void addDp(int _dp) {
    m_dp += _dp;
    if (m_dp < 0) {
      m_dp = 0;
    }
    if (m_dp > m_maxDp) {
      m_dp = m_maxDp;
    }

  }

  static int oldMoney = 0;

  /**
   * The result reflects clamping, e.g. 999990 plus 50 stores 999999 and returns 9.
   */
  int addMoney(int money) {
    oldMoney = m_money;

    m_money += money;
    if (m_money < 0) {
      m_money = 0;
    }
    if (m_money > 999999) {
      m_money = 999999;
    }

    return (m_money - oldMoney);// 返回增加或减少的数量

  }

  public void setEffect_null(){
     if (m_effect != null) {
        m_effect.setFrame(0, false);
      }
  }
  
  public void setHero_null(){
     if (m_anim != null) {
      setAction(ROLE_DOWN + m_currDir, false);
    }

  }

  /**
   * Each call raises at most one level and carries the surplus exp forward. At 99 the increment is
   * undone and it returns false, which ends addExp's loop.
   */
  public boolean levelUp() {
    if (m_exp < m_nextExp) {
      return false;
    }

    if (++m_level > 99) {
      m_level = 99;
      return false;
    }
    m_exp -= m_nextExp; //多余的经验

    // For example, reaching level 2 sets the next threshold to 114*3 = 342.
    m_nextExp = getNextLevelExp(m_level);

    setFightLevelUp(m_posX >> 8, (m_posY >> 8) - 30);

    //技能点数
    m_skillPoints++;

    //属性点
    m_attributePoints++;

    // Base max HP and MP become 200 + 20 per level, and attack and defence each gain 1.
    // upDataHeroData then refreshes the current maxima, and HP and MP are refilled to them.
    CGame.InitMaxHp = 200 + 20 * m_level;
    CGame.InitMaxMp = 200 + 20 * m_level;
    if (CGame.InitMaxHp > 999999) {
      CGame.InitMaxHp = 999999;
    }

    if (CGame.InitMaxMp > 999999) {
      CGame.InitMaxMp = 999999;
    }
    if (++CGame.InitAtt > 999999) {
      CGame.InitAtt = 999999;
    }
    if (++CGame.InitDef > 999999) {
      CGame.InitDef = 999999;
    }
    //属性提升
    CGame.upDataHeroData();

    m_hp = CGame.CurMaxHp;
    m_mp = CGame.CurMaxMp;

    return true;
  }

  /**
   * Also writes m_nextExp; for levels above 99 the previous value is kept and returned.
   */
  public int getNextLevelExp(int level) {

    if (level <= 99) {
      m_nextExp = 114 * (level + 1);
    }
    if (m_nextExp > 999999) {
      m_nextExp = 999999;
    }

    return m_nextExp;
  }

}
