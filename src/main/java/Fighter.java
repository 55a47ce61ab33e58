/*
 * Models a combat actor whose state load reads from a resource stream and update then advances
 * once per tick. For kinds 21 to 27, update checks hits from the hero in SceneManager.actors[0],
 * plans approach, wander and attack moves in AttackState slots, spawns projectile sprites, and
 * moves the body against map tiles and other actors. receiveHit applies damage, critical rolls,
 * loot and defeat, while useSkill starts a skill sequence that updateSkills advances each tick
 * until its sprites finish. playAnim is the one place that switches body frames and derives
 * velocity and knockback from per-frame data. Positions are fixed point with 8 fractional bits,
 * and many intermediate results live in static fields shared by every instance, so each holds
 * meaning only right after the call that set it.
 */
import java.util.Random;

public class Fighter {
  private static String uiAnimPath;
  private static int menuState = 0;
  /**
   * Scratch pixel-space body boxes that update writes on each AI tick, A for this fighter and B
   * for the hero; the direction and range checks read them later in the same tick.
   */
  private static int hitLeftA, hitRightA, hitTopA, hitBottomA;
  private static int hitLeftB, hitRightB, hitTopB, hitBottomB;
  /**
   * Fixed-point position: shifting right by 8 gives the pixel coordinate used with bodyBox, hitBox
   * and the 16-pixel tile grid.
   */
  public int posX, posY;
  public int velocityX, velocityY;
  public int knockbackX, knockbackY;
  /**
   * Direction index 0 to 3: setStep, setKnockback and the projectile tables treat 0 as +y, 1 as
   * -y, 2 as -x and 3 as +x, and animation blocks add it to a base frame such as 4, 8, 12 or 16.
   */
  public int facing;
  public int tag;
  public int pendingAction;
  public int attackRange;
  public int damage;
  public int hp;
  public int maxHp;
  public int defense;
  public int mana;
  public int speed;
  public int level;
  public int spawnAngle;
  public int actionState;
  public int kind;
  public int statC;
  public int statD;
  public int statH;
  public int statI;
  public int statJ;
  public int statK;
  public int statL;
  public int statM;
  public int statN;
  public int statO;
  public int statP;
  public int statQ;
  public int statR;
  public boolean canAct = true;
  public boolean defeated;
  public Fighter killerRef;
  public boolean busy;
  public Animation2 body;
  public Animation2 shadowAnim;
  /**
   * High nibble of the loaded flags byte. Bit 8 marks the fighter active (activate, deactivate,
   * isActive), bit 4 lets a defeated fighter publish spawnAngle, and isFlagSet reads bit 1.
   */
  public byte state;
  /**
   * Four pixel offsets from the position, in the order left, top, right, bottom, used for overlap,
   * movement and AI range tests.
   */
  public int[] bodyBox;
  public int skillCost;
  public boolean special;
  /**
   * A defeated fighter sets this when its state bit 4 is on and spawnAngle is non-negative; -1
   * means nothing is pending.
   */
  public static int pendingAngle = -1;
  public static boolean skillRunning;
  public static int activeSkillAnim = -1;
  public static long skillEndTime;
  /**
   * These key values double as animation frame bounds: useSkill requires the body to be in frames
   * keyLeft..keyRight, 0 to 3 by default.
   */
  public static int keyLeft = 0;
  public static int keyRight = 3;
  public static int keyUp = 4;
  public static int keyFire = 8;
  public static int keyJump = 11;
  public static int keyGuard = 12;
  public static int keyItem = 15;
  public static int keyPause = 16;
  public static int keyMenu = 19;
  private static int delayA = 20;
  private static int delayB = 24;
  /**
   * update treats a hero body in frames keySkill1..keySkill2, 16 to 19 by default, as an attack
   * that can hit this fighter.
   */
  public static int keySkill1 = 16;
  public static int keySkill2 = 19;
  public static int keySkill3 = 25;
  public static int keySkill4 = 28;
  public static int hitCount = 0;
  public static long gameTimeMs = 0L;
  public static int moveSpeed = 0;
  public static long lastTimeTick = 0L;
  /**
   * Counts AI ticks and only receiveHit zeroes it, so after a hit the fighter waits more than
   * idleThreshold ticks before it plans a new move.
   */
  private int idleTimer;
  private int idleThreshold = 10;
  private int attackDirection;
  private long lastHitTime = 0L;
  private static int gameId = 0;
  private int[] skillSlotTypes = new int[2];
  private int[][] skillPositions = new int[2][2];
  private boolean[] skillFlags = new boolean[2];
  private int[][] skillOffsets = new int[2][2];
  private boolean skillOnTarget = false;
  private SpriteInstance[] skillSprites = new SpriteInstance[2];
  public Animation2 effectAnim = null;
  private int effectId = -1;
  private Animation2 reserveAnimA = null;
  private Animation2 reserveAnimB = null;
  public int bodyAnimId = -1;
  private int defaultFrame = 0;
  private int shadowFrame = 0;
  private int auraFrame = 0;
  private int pendingFrame = 0;
  private Animation2 auraAnim = null;
  private byte flagsByte = 0;
  private int[] hitBox = null;
  private int posX_old = 0;
  private int posY_old = 0;
  private int charType = 0;
  private short[] frameData = null;
  private int aiMode = 0;
  private int skillDelay = -1;
  private int attackCount = 0;
  private int bagSlot = -1;
  private boolean useSpecial = false;
  private short[] hitFrames = null;
  private short[] attackFrames = null;
  private int knockbackPower = 0;
  /**
   * Fixed-point distance under which an approaching fighter attacks instead of stepping; 12288 is
   * 48 pixels, and the special-attack value 28672 is 112 pixels.
   */
  private int attackRadius = 12288;
  static int damageValue;
  static Random random = new Random();
  static int randomRoll;
  public static boolean enabled = true;
  private boolean idleFlag = true;
  private int comboIndex = 0;
  private int comboCount = 0;
  /**
   * Up to three planned moves. Only kinds 21 to 27 create them in load, so the code that indexes
   * them runs only inside the branch for those kinds.
   */
  private AttackState[] attackStates = new AttackState[3];
  private int stepX;
  private int stepY;
  private int searchRadius = 0;
  private static int distanceX;
  private static int distanceY;
  private static boolean moveX;
  private static boolean moveY;
  private static int savedX;
  private static int savedY;
  private static int shiftX = 0;
  private static int shiftY = 0;
  private static int offsetX = 0;
  private static int offsetY = 0;
  /**
   * Per-projectile velocity offsets for the kind 25 and kind 26+ volleys, filled just before
   * spawning; only the first ringCount entries are valid.
   */
  private static int[] rangeDx = new int[10];
  private static int[] rangeDy = new int[10];
  /**
   * Spawn positions relative to the fighter for the eight-point ring of kind 26 and above.
   */
  private static int[] ringDx = new int[8];
  private static int[] ringDy = new int[8];
  private static int ringCount = 0;
  private static int boxIndexA;
  private static int boxIndexB;
  private static short[] boxesA;
  private static short[] boxesB;
  private static int overlapW;
  private static int overlapH;
  private static int rangeW;
  private static int rangeH;
  private static int tileStart;
  private static int tileEnd;
  static boolean movedX = false;
  static int boundsWidth;
  static int boundsHeight;
  private static int frameFlags;
  static int screenX;
  static int screenY;
  private static int shakeX;
  private static int shakeY;
  /**
   * Five-slot ring buffer of floating texts; floatIndex points at the slot the next text
   * overwrites, so a sixth text replaces the oldest.
   */
  private int[] floatX = new int[5];
  private int[] floatY = new int[5];
  private int[] floatDelay = new int[5];
  private boolean[] floatActive = new boolean[5];
  private boolean[] floatLevelUp = new boolean[5];
  private int[] floatAge = new int[5];
  private int[] floatLife = new int[5];
  private String[] floatTexts = new String[5];
  public boolean leftHeld;
  public boolean rightHeld;
  private int floatIndex = 0;
  /**
   * Reads fields in a fixed order that must match the resource layout: type bytes, starting frame,
   * flags, position, speed, level, spawn angle, hit box, body box, then a stat table whose layout
   * depends on kind. Shadow, aura and effect animations are created only for the kinds that use
   * them. Stats absent from the table stay zero.
   */
  public final void load(ResourceReader reader) {
    this.charType = reader.readByte();
    this.kind = reader.readByte();
    this.body = new Animation2(SceneManager.sceneAnimations[this.charType]);
    this.bodyAnimId = -1;
    // Kinds 21 to 27 are the AI-driven fighters. They also get shadow and aura animations, three
    // AttackState slots and, chosen by their first attack triple, an effect animation.
    if (this.kind >= 21 && this.kind <= 27) {
      uiAnimPath = "/ani/king_guai_ui.bin";
      this.bodyAnimId = SceneManager.loadSprite(uiAnimPath);
    }
    this.defaultFrame = this.body.frame = reader.readByte();
    // For kinds below 27 the starting frame number doubles as the initial facing.
    if (this.kind == 0 || this.kind >= 21 && this.kind <= 27) {
      this.shadowAnim = new Animation2(SceneManager.sceneAnimations[SceneManager.animationIndices[2]]);
      this.shadowAnim.frame = this.shadowFrame = 0;
      this.auraAnim = new Animation2(SceneManager.sceneAnimations[SceneManager.animationIndices[1]]);
      this.auraAnim.frame = this.auraFrame = 0;
      if (this.kind < 27) {
        this.facing = this.body.frame;
      }
      if (this.kind >= 21 && this.kind <= 27) {
        for (int i = 0; i < 3; i++) {
          this.attackStates[i] = new AttackState(this);
        }
      }
    }
    if (this.kind == 0) {
      this.effectId = SceneManager.loadAnimation("/ani/king_jineng.bin");
      if (this.effectId >= 0) {
        this.effectAnim = new Animation2(SceneManager.cachedAnimations[this.effectId]);
      }
    }
    this.flagsByte = reader.readByte();
    // The upper four bits become state, and the mask strips the sign bits a negative byte brings:
    // a flags byte of 0x8C gives state 8, active with no other bits set.
    this.state = (byte) (this.flagsByte >> 4 & 0xF);
    // The stored value is multiplied by 256 into fixed point. The spawn point is kept in
    // posX_old/posY_old so update can put a defeated fighter back there.
    this.posX_old = this.posX = reader.readByteCount() << 8;
    this.posY_old = this.posY = reader.readByteCount() << 8;
    reader.skip();
    this.speed = reader.readInt();
    // Level is read unsigned, so byte values 128 to 255 do not turn negative.
    this.level = reader.readByte() & 0xFF;
    
    this.spawnAngle = reader.readShort();
    this.hitBox = new int[4];
    
    for (int i = 0; i < 4; i++) {
      this.hitBox[i] = reader.readShort();
    }
    
    this.bodyBox = new int[4];
    
    for (int i = 0; i < 4; i++) {
      this.bodyBox[i] = reader.readShort();
    }
    
    // These are reset before the table is read, so a fighter with an empty table keeps aiMode -1
    // (which update treats as no AI) and zero combat stats.
    this.aiMode = -1;
    this.damage = 0;
    this.defense = 0;
    this.maxHp = 0;
    this.hp = 0;
    this.statK = 0;
    this.statL = 0;
    this.statD = 0;
    this.attackRange = 0;
    this.knockbackPower = 0;
    this.special = false;
    // The kind 0 table needs at least 19 entries, mapped one to one onto the stat fields; a
    // shorter table makes the indexing throw.
    if (this.kind == 0) {
      byte count = reader.readByte();
      this.frameData = new short[count];
      
      for (int i = 0; i < count; i++) {
        this.frameData[i] = (short) reader.readShort();
      }
      
      this.damage = this.frameData[0];
      this.defense = this.frameData[1];
      this.statC = this.frameData[2];
      this.statD = this.frameData[3];
      this.hp = this.frameData[4];
      this.maxHp = this.frameData[5];
      this.mana = this.frameData[6];
      this.statH = this.frameData[7];
      this.statI = this.frameData[8];
      this.statJ = this.frameData[9];
      this.statK = this.frameData[10];
      this.statL = this.frameData[11];
      this.statM = this.frameData[12];
      this.statN = this.frameData[13];
      this.statO = this.frameData[14];
      this.statP = this.frameData[15];
      this.attackCount = this.frameData[16];
      this.statQ = this.frameData[17];
      this.statR = this.frameData[18];
      // One-shot copy: the first kind 0 load after GameCanvas2.special is set copies base stats
      // into GameCanvas2 and clears the flag, so later loads leave those stats alone.
      if (GameCanvas2.special) {
        GameCanvas2.baseAttack = this.statK;
        GameCanvas2.baseDefense = this.statL;
        GameCanvas2.baseSpeed = this.statM;
        GameCanvas2.baseMagic = this.maxHp;
        GameCanvas2.atkBonus = this.statH;
        GameCanvas2.special = false;
      }
    } else {
      byte count;
      // For other kinds the table is optional; a count of zero or less skips all stats.
      if ((count = reader.readByte()) > 0) {
        this.frameData = new short[count];
        
        for (int i = 0; i < count; i++) {
          this.frameData[i] = (short) reader.readShort();
        }
        
        this.aiMode = this.frameData[1];
        this.damage = this.frameData[2];
        this.statD = this.frameData[3];
        this.hp = this.frameData[4];
        this.maxHp = this.frameData[5];
        this.statK = this.frameData[6];
        this.statL = this.frameData[7];
        this.attackRange = this.frameData[8];
        // A table value of 2 maps to 1024 instead of 2 << 8 = 512. Any other value v becomes v *
        // 256, so 0 leaves knockback off.
        if (this.frameData[9] == 2) {
          this.knockbackPower = 1024;
        } else {
          this.knockbackPower = this.frameData[9] << 8;
        }
        
        this.attackCount = this.frameData[10];
        // Clamped to 1..3 because attack planning draws randomRoll % attackCount + 1, which would
        // throw on zero.
        if (this.attackCount <= 0) {
          this.attackCount = 1;
        }
        
        if (this.attackCount > 3) {
          this.attackCount = 3;
        }
        
        this.defense = this.frameData[11];
        this.bagSlot = this.frameData[12];
        this.special = this.frameData[13] != 0;
        // Drop list of (item, chance) pairs starting at table index 15. Entry 14 holds the pair
        // count n, so the table must hold at least 16 + 2n entries to reach the attack-block
        // count.
        this.hitFrames = new short[this.frameData[14] << 1];
        
        int idx;
        for (idx = 0; idx < this.hitFrames.length; idx++) {
          this.hitFrames[idx] = this.frameData[idx + 15];
        }
        
        // After the loop idx equals twice the pair count, and adding 15 moves it to the
        // attack-block count. Example: entry 14 = 2 gives four drop values at 15..18; index 19
        // then holds the number of attack triples, and those triples start at 20.
        idx += 15;
        if (this.frameData[idx] > 0) {
          this.attackFrames = new short[this.frameData[idx] * 3];
          
          for (int k = 0; k < this.attackFrames.length; k++) {
            this.attackFrames[k] = this.frameData[idx + 1 + k];
            // Only the first triple selects the effect animation, and only when its first value is
            // non-negative; kinds 25 and up use scene animation index 5, the others index 4.
            if (this.attackFrames[k] >= 0 && k == 0 && this.kind >= 21 && this.kind <= 27) {
              if (this.kind >= 25) {
                this.effectAnim = new Animation2(SceneManager.sceneAnimations[SceneManager.animationIndices[5]]);
              } else {
                this.effectAnim = new Animation2(SceneManager.sceneAnimations[SceneManager.animationIndices[4]]);
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Puts menuState and the first five key values back to 0, 3, 4, 8 and 11, the same as their
   * declared starting values; the other key values keep what they hold.
   */
  public static void resetKeyBindings(int headId) {
    menuState = 0;
    keyLeft = 0;
    keyRight = menuState + 3;
    keyUp = menuState + 4;
    keyFire = menuState + 8;
    keyJump = menuState + 11;
  }

  /**
   * Clears any pending action and hurt state. It then restarts the body on its current frame
   * through playAnim so velocities are derived again, and rewinds the other animations.
   */
  public void reset() {
    this.pendingAction = -1;
    this.actionState = -1;
    this.playAnim(this.body.frame, true);
    if (this.shadowAnim != null) {
      this.shadowAnim.play(this.shadowAnim.frame, true);
    }
    if (this.auraAnim != null) {
      this.auraAnim.play(this.auraAnim.frame, true);
    }
    if (this.effectAnim != null) {
      this.effectAnim.play(0, true);
    }
  }

  /**
   * Drops the back-references from the AttackState slots and frees the animations and sprite this
   * fighter loaded; the kind 0 effect is released only when load got a valid id for it.
   */
  public final void release() {
    for (int i = 0; i < 3; i++) {
      if (this.attackStates[i] != null) {
        this.attackStates[i].owner = null;
        this.attackStates[i] = null;
      }
    }
    if (this.kind == 0 && this.effectId >= 0) {
      this.effectAnim.release();
      SceneManager.releaseAnimation(this.effectId);
      this.effectId = -1;
    }
    if (this.body != null) {
      this.body.release();
    }
    if (this.shadowAnim != null) {
      this.shadowAnim.release();
    }
    if (this.auraAnim != null) {
      this.auraAnim.release();
    }
    if (this.bodyAnimId >= 0) {
      SceneManager.releaseSprite(this.bodyAnimId);
    }
  }

  /**
   * Revives a defeated fighter once more than 60000 ms have passed since the defeat time recorded
   * in receiveHit; timeMs must come from the same clock as GameCanvas2.lastFrameTime.
   */
  public final boolean tryRevive(long timeMs) {
    if (timeMs - this.lastHitTime > 60000L) {
      for (int i = 0; i < SceneManager.activeActorCount; i++) {
        // The first other actor that is active, undefeated and whose body box does not overlap
        // this one triggers the revive. If no actor qualifies, the fighter stays down and the
        // method returns false.
        if (this != SceneManager.activeActors[i] && SceneManager.activeActors[i].isActive() && !SceneManager.activeActors[i].defeated 
        && !this.overlapsNear(SceneManager.activeActors[i], 1)) {
          this.defeated = false;
          this.hp = this.maxHp;
          this.activate();
          this.body.frame = this.defaultFrame;
          if (this.shadowAnim != null) {
            this.shadowAnim.frame = 0;
          }
          
          if (this.auraAnim != null) {
            this.auraAnim.frame = 0;
          }
          
          this.reset();
          return true;
        }
      }
    }
    
    return false;
  }

  /**
   * Runs once per tick while the static enabled flag is set. Only kinds 21 to 27 get AI, movement
   * and collision. Every other kind, and kind 27 while in frames 20 to 23, only advances its
   * current body frame through playAnim.
   */
  public void update() {// 战斗updata
    if (enabled) {
      // Once the shadow animation satisfies containsFrame(1, 1) it goes back to frame 0;
      // receiveHit is what starts frame 1, together with a random draw offset.
      if (this.shadowAnim != null && this.shadowAnim.containsFrame(1, 1)) {
        this.shadowAnim.play(0, false);
      }
      if (!this.defeated && this.auraAnim != null && this.auraAnim.containsFrame(1, 1)) {
        this.auraAnim.play(0, false);
      }
      
      if (this.kind >= 21 && this.kind <= 27) {
        if (this.defeated) {
          // A defeated fighter waits until the aura reaches frame 1, which receiveHit starts on
          // defeat. It is then hidden and moved back to its spawn point, and if state bit 4 is set
          // it publishes spawnAngle.
          if (this.auraAnim != null && this.auraAnim.reachedFrame(1, 1)) {
            this.deactivate();
            this.posX = this.posX_old;
            this.posY = this.posY_old;
            if ((this.state & 4) != 0 && this.spawnAngle >= 0) {
              pendingAngle = this.spawnAngle;
            }
            if (GameCanvas2.musicOn) {
              GameCanvas2.onTimerEvent(this.kind);
            }
          }
        } else {
          if (this.kind != 27 || this.body.frame < 20 || this.body.frame > 23) {
            // AI runs only when GameCanvas2.state is 38 and load gave this fighter an aiMode from
            // its stat table.
            if (GameCanvas2.state == 38 && this.aiMode >= 0) {
              Fighter hero = SceneManager.actors[0];
              // Both body boxes are converted to pixel space here, while distanceX/distanceY stay
              // in fixed point to match attackRadius.
              hitLeftA = (this.posX >> 8) + this.bodyBox[0];
              hitRightA = (this.posX >> 8) + this.bodyBox[2];
              hitTopA = (this.posY >> 8) + this.bodyBox[1];
              hitBottomA = (this.posY >> 8) + this.bodyBox[3];
              hitLeftB = (hero.posX >> 8) + hero.bodyBox[0];
              hitRightB = (hero.posX >> 8) + hero.bodyBox[2];
              hitTopB = (hero.posY >> 8) + hero.bodyBox[1];
              hitBottomB = (hero.posY >> 8) + hero.bodyBox[3];
              distanceX = Math.abs(this.posX - hero.posX);
              distanceY = Math.abs(this.posY - hero.posY);
              // actionState is -1 only outside a hurt reaction, and receiveHit sets it to 0. So
              // one hero swing lands once, until the hurt frames end or state 40 clears the flag
              // further down.
              if (this.actionState == -1 && hero.body.inFrames(keySkill1, keySkill2) && this.overlapsBox(hero)) {
                this.receiveHit(hero, hero.statK);
              } else {
                int y;
                int x;
                // The current plan step advances only outside the hurt frames 12 to 15, so a hit
                // pauses the plan.
                if (!this.body.inFrames(12, 15)) {
                  if (!this.idleFlag && this.comboIndex < this.comboCount) {
                    // Phase 0 fixes the target from the offsets, taken as absolute when there is
                    // no owner; phase 1 needs an owner. In both cases phase 2 keeps the target
                    // fixed for the rest of the step.
                    if (this.attackStates[this.comboIndex].phase == 0) {
                      if (this.attackStates[this.comboIndex].owner == null) {
                        this.attackStates[this.comboIndex].targetX = this.attackStates[this.comboIndex].offsetX;
                        this.attackStates[this.comboIndex].targetY = this.attackStates[this.comboIndex].offsetY;
                      } else {
                        this.attackStates[this.comboIndex].targetX = this.attackStates[this.comboIndex].owner.posX + this.attackStates[this.comboIndex].offsetX;
                        this.attackStates[this.comboIndex].targetY = this.attackStates[this.comboIndex].owner.posY + this.attackStates[this.comboIndex].offsetY;
                      }
                      
                      this.attackStates[this.comboIndex].phase = 2;
                    } else if (this.attackStates[this.comboIndex].phase == 1) {
                      this.attackStates[this.comboIndex].targetX = this.attackStates[this.comboIndex].owner.posX + this.attackStates[this.comboIndex].offsetX;
                      this.attackStates[this.comboIndex].targetY = this.attackStates[this.comboIndex].owner.posY + this.attackStates[this.comboIndex].offsetY;
                      this.attackStates[this.comboIndex].phase = 2;
                    }
                    
                    // Vertical travel finishes before horizontal travel. Each axis stops once the
                    // remaining distance is at most one tick's velocity, which keeps it from
                    // overshooting; while travelling, the walk frames 4 + facing play.
                    if (this.attackStates[this.comboIndex].movingY) {
                      if (Math.abs(this.posY - this.attackStates[this.comboIndex].targetY) <= Math.abs(this.velocityY)) {
                        this.attackStates[this.comboIndex].movingY = false;
                        this.velocityY = 0;
                      } else {
                        this.playAnim(4 + this.facing, false);
                      }
                    } else if (this.attackStates[this.comboIndex].movingX) {
                      if (Math.abs(this.posX - this.attackStates[this.comboIndex].targetX) <= Math.abs(this.velocityX)) {
                        this.attackStates[this.comboIndex].movingX = false;
                        this.velocityX = 0;
                      } else {
                        this.playAnim(4 + this.facing, false);
                      }
                    } else if (this.attackStates[this.comboIndex].stepIndex < this.attackStates[this.comboIndex].stepCount) {
                      // Each time body.reachedFrame reports the block starting at stepOffset, one
                      // attack step is counted and pendingAction is cleared; after the last step
                      // the idle frame for the facing is shown.
                      if (this.body.reachedFrame(this.attackStates[this.comboIndex].stepOffset, this.attackStates[this.comboIndex].stepOffset + 4)) {
                        this.attackStates[this.comboIndex].stepIndex++;
                        this.pendingAction = -1;
                      }
                      
                      if (this.attackStates[this.comboIndex].stepIndex < this.attackStates[this.comboIndex].stepCount) {
                        this.playAnim(this.attackStates[this.comboIndex].stepOffset + this.facing, false);
                      } else {
                        this.playAnim(0 + this.facing, false);
                      }
                    } else if (!(this.attackStates[this.comboIndex].movingX | this.attackStates[this.comboIndex].movingY)) {
                      // After travel and attacks the step idles until waitCount exceeds waitLimit,
                      // then moves to the next slot. Running past comboCount ends the plan and
                      // sets idleFlag so a new plan can be drawn.
                      if (this.attackStates[this.comboIndex].waitCount++ > this.attackStates[this.comboIndex].waitLimit && ++this.comboIndex >= this.comboCount) {
                        this.idleFlag = true;
                      }
                      
                      this.playAnim(0 + this.facing, false);
                    }
                  } else {
                    this.idleFlag = true;
                    this.comboCount = 0;
                    this.comboIndex = 0;
                  }
                }
                
                // A new plan is drawn only when idleFlag is set, the body satisfies
                // containsFrame(12, 15) and idleTimer exceeds idleThreshold. comboCount and
                // comboIndex are zeroed first, so the plan fills slot 0 and leaves comboCount at
                // 1.
                if (this.idleFlag && this.body.containsFrame(12, 15) && this.idleTimer > this.idleThreshold) {
                  this.idleFlag = false;
                  this.comboCount = 0;
                  this.comboIndex = 0;
                  randomRoll = Math.abs(random.nextInt());
                  int secondRoll = Math.abs(random.nextInt());
                  // Step length in pixels, below attackRange, so attackRange must be non-zero. One
                  // roll in eight, when the low three bits are zero, uses 32 instead.
                  int stepDistance = (secondRoll + 1) % this.attackRange;
                  if ((randomRoll & 7) == 0) {
                    stepDistance = 32;
                  }
                  
                  int coin = randomRoll & 1;
                  int lowBits = randomRoll & 7;
                  boolean aiMoveApproach = false;
                  this.attackDirection = -1;
                  // Classifies where the hero's box lies relative to this one. The diagonal cases
                  // are 0 right-below, 5 right-above, 2 left-below and 7 left-above; 1 and 6 are
                  // straight below and above, 3 and 4 straight right and left; -1 means the boxes
                  // overlap on both axes.
                  if (hitRightA <= hitLeftB && hitBottomA <= hitTopB) {
                    this.attackDirection = 0;
                  } else if (hitRightA <= hitLeftB && hitTopA >= hitBottomB) {
                    this.attackDirection = 5;
                  } else if (hitLeftA >= hitRightB && hitBottomA <= hitTopB) {
                    this.attackDirection = 2;
                  } else if (hitLeftA >= hitRightB && hitTopA >= hitBottomB) {
                    this.attackDirection = 7;
                  } else if (hitBottomA <= hitTopB) {
                    this.attackDirection = 1;
                  } else if (hitTopA >= hitBottomB) {
                    this.attackDirection = 6;
                  } else if (hitRightA <= hitLeftB) {
                    this.attackDirection = 3;
                  } else if (hitLeftA >= hitRightB) {
                    this.attackDirection = 4;
                  }
                  
                  this.stepY = 0;
                  this.stepX = 0;
                  int mA = this.attackRange;
                  int mB = this.attackRange;
                  x = mA;
                  y = mB;
                  // Widens this body box by attackRange pixels on every side and applies the same
                  // leading-edge overlap test as overlapsNear. A match means the hero is close
                  // enough to approach or attack; otherwise the fighter wanders.
                  rangeW = (this.posX >> 8) + this.bodyBox[0] - x < (hero.posX >> 8) + hero.bodyBox[0] ? this.bodyBox[2] - this.bodyBox[0] + (x << 1) : hero.bodyBox[2] - hero.bodyBox[0];
                  rangeH = (this.posY >> 8) + this.bodyBox[1] - y < (hero.posY >> 8) + hero.bodyBox[1] ? this.bodyBox[3] - this.bodyBox[1] + (y << 1) : hero.bodyBox[3] - hero.bodyBox[1];
                  if (Math.abs((hero.posX >> 8) + hero.bodyBox[0] - ((this.posX >> 8) + this.bodyBox[0] - x)) <= rangeW && Math.abs((hero.posY >> 8) + hero.bodyBox[1] - ((this.posY >> 8) + this.bodyBox[1] - y)) <= rangeH) {
                    aiMoveApproach = true;
                  }
                  
                  if (aiMoveApproach) {
                    this.attackStates[this.comboCount].reset();
                    // Turns to face the hero; in the diagonal cases the even or odd roll picks the
                    // horizontal or the vertical direction.
                    switch (this.attackDirection) {
                      case 0:
                        if (coin == 0) {
                          this.facing = 3;
                        } else {
                          this.facing = 0;
                        }
                        break;
                      case 1:
                        this.facing = 0;
                        break;
                      case 2:
                        if (coin == 0) {
                          this.facing = 2;
                        } else {
                          this.facing = 0;
                        }
                        break;
                      case 3:
                        this.facing = 3;
                        break;
                      case 4:
                        this.facing = 2;
                        break;
                      case 5:
                        if (coin == 0) {
                          this.facing = 1;
                        } else {
                          this.facing = 3;
                        }
                        break;
                      case 6:
                        this.facing = 1;
                        break;
                      case 7:
                        if (coin == 0) {
                          this.facing = 2;
                        } else {
                          this.facing = 1;
                        }
                    }
                    
                    if (this.attackDirection >= 0) {
                      this.setStep(this.facing, stepDistance);
                    }
                    
                    // Tries, in order, each attack triple whose first value is non-negative. The
                    // triple's second value is a percent chance compared with 10 * (randomRoll %
                    // 11), with a fresh roll after each failure. Example: a chance of 30 succeeds
                    // when randomRoll % 11 is 0, 1 or 2.
                    if (this.attackFrames != null) {
                      this.useSpecial = false;
                      
                      for (x = 0; x < this.attackFrames.length / 3; x++) {
                        if (this.attackFrames[x * 3] < 0) {
                          continue;
                        }
                        
                        this.useSpecial = 10 * (randomRoll % 11) < this.attackFrames[x * 3 + 1];
                        if (!this.useSpecial) {
                          randomRoll = Math.abs(random.nextInt());
                        } else {
                          break;
                        }
                      }
                      
                      // A special attack may start from 112 pixels away and a normal one from 48;
                      // kind 26 always uses the long radius.
                      if (this.useSpecial) {
                        this.attackRadius = 28672;
                      } else {
                        this.attackRadius = 12288;
                      }
                    }
                    
                    if (this.kind == 26) {
                      this.attackRadius = 28672;
                    }
                    
                    moveY = false;
                    moveX = false;
                    if (distanceX < this.attackRadius) {
                      moveX = true;
                    }
                    
                    if (distanceY < this.attackRadius) {
                      moveY = true;
                    }
                    
                    // Attacks at once when the boxes overlap, when the hero is straight above or
                    // below within attackRadius vertically, or when the hero is straight left or
                    // right within it horizontally. In every other case the fighter takes the step
                    // toward the hero.
                    if (this.attackDirection == -1 || (moveY && (this.attackDirection == 1 || this.attackDirection == 6)) || (moveX && (this.attackDirection == 3 || this.attackDirection == 4))) {
                      this.pendingAction = -1;
                      this.attackStates[this.comboCount].clear();
                      // Special attacks configure 1 with 16 as the second argument for the AI
                      // kinds, the only kinds that reach this code. Normal attacks configure
                      // randomRoll % attackCount + 1, so 1 to attackCount, with 8. Both then wait
                      // 10 ticks.
                      if (this.useSpecial) {
                        if (this.kind >= 21 && this.kind <= 27) {
                          this.attackStates[this.comboCount].configure(1, 16);
                        } else {
                          this.attackStates[this.comboCount].configure(1, 8);
                        }
                        
                        this.attackStates[this.comboCount].waitLimit = 10;
                      } else {
                        this.attackStates[this.comboCount].configure(randomRoll % this.attackCount + 1, 8);
                        this.attackStates[this.comboCount].waitLimit = 10;
                      }
                    } else {
                      // Otherwise the slot walks stepX/stepY toward the hero and waits only 2
                      // ticks, so the next plan follows quickly.
                      this.attackStates[this.comboCount].start(this, this.stepX, this.stepY);
                      this.attackStates[this.comboCount].waitLimit = 2;
                    }
                  } else {
                    this.attackStates[this.comboCount].reset();
                    // lowBits == 0 implies coin == 0, so this idle branch is taken exactly when
                    // the roll is even; on an odd roll the fighter wanders in a random direction.
                    if (lowBits == 0 || coin == 0) {
                      this.attackStates[this.comboCount].clear();
                      this.attackStates[this.comboCount].waitLimit = 10;
                    } else {
                      // Masking with 5 keeps only bits 0 and 2, so the wander length is 10, 11, 14
                      // or 15 pixels; the wait after it is 15 to 22 ticks.
                      int wanderDistance = (secondRoll & 5) + 10;
                      int wanderWait = (secondRoll & 7) + 15;
                      this.facing = secondRoll & 3;
                      this.setStep(this.facing, wanderDistance);
                      this.attackStates[this.comboCount].start(this, this.stepX, this.stepY);
                      this.attackStates[this.comboCount].waitLimit = wanderWait;
                    }
                  }
                  
                  if (++this.comboCount > 2) {
                    this.comboCount = 2;
                  }
                }
              }
              
              // During hurt frames the stored knockback applies only on animation step 1, giving
              // one push per hurt frame; kind 23 does the same in its attack frames 8 to 11.
              if (this.body.inFrames(12, 15)) {
                if (this.body.step == 1) {
                  this.velocityX = this.knockbackX;
                  this.velocityY = this.knockbackY;
                } else {
                  this.velocityX = 0;
                  this.velocityY = 0;
                }
              }
              
              if (this.kind == 23 && this.body.inFrames(8, 11)) {
                if (this.body.step == 1) {
                  this.velocityX = this.knockbackX;
                  this.velocityY = this.knockbackY;
                } else {
                  this.velocityX = 0;
                  this.velocityY = 0;
                }
              }
              
              this.idleTimer++;
            }
            
            // Reaching the end of the hurt frames, or state 40 with neither held flag set, returns
            // the fighter to idle and lets hits land again. State 40 also cancels all motion.
            if (this.body.reachedFrame(12, 15) || GameCanvas2.state == 40 && !this.leftHeld && !this.rightHeld) {
              this.playAnim(0 + this.facing, false);
              this.idleFlag = true;
              this.actionState = -1;
              if (GameCanvas2.state == 40 && !this.leftHeld && !this.rightHeld) {
                this.velocityY = 0;
                this.velocityX = 0;
                this.knockbackY = 0;
                this.knockbackX = 0;
              }
            }
            
            // Fires once per attack frame, on the last tick of the first loop through frames 8 to
            // 11 or 16 to 19. The shift values become projectile velocity and the offset values
            // the spawn point relative to the fighter.
            if ((this.body.inFrames(8, 11) || this.body.inFrames(16, 19)) 
            && this.body.loops == 0 
            && this.body.step == this.body.data.tickCounts[this.body.frame] - 1) {
              offsetY = 0;
              offsetX = 0;
              shiftY = 0;
              shiftX = 0;
              // Kinds 21 to 24 fire one projectile; 1280 is 5 pixels per tick in fixed point.
              if (this.kind >= 21 && this.kind <= 24) {
                switch (this.facing) {// dir
                  case 0:
                    shiftY = 1280;
                    offsetX = 0;
                    offsetY = 5120;
                    break;
                  case 1:
                    shiftY = -1280;
                    offsetX = 0;
                    offsetY = -10240;
                    break;
                  case 2:
                    shiftX = -1280;
                    offsetX = -7680;
                    offsetY = 0;
                    break;
                  case 3:
                    shiftX = 1280;
                    offsetX = 6144;
                    offsetY = 0;
                }
              } else if (this.kind == 25) {
                ringCount = 5;
                offsetX = 0;
                offsetY = -5120;
                switch (this.facing) {
                  case 0:
                    rangeDx[0] = 0;
                    rangeDy[0] = 1280;
                    rangeDx[1] = 512;
                    rangeDy[1] = 512;
                    rangeDx[2] = -512;
                    rangeDy[2] = 512;
                    rangeDx[3] = -256;
                    rangeDy[3] = 768;
                    rangeDx[4] = 256;
                    rangeDy[4] = 768;
                    break;
                  case 1:
                    rangeDx[0] = 0;
                    rangeDy[0] = -1280;
                    rangeDx[1] = 512;
                    rangeDy[1] = -512;
                    rangeDx[2] = -512;
                    rangeDy[2] = -512;
                    rangeDx[3] = 256;
                    rangeDy[3] = -768;
                    rangeDx[4] = -256;
                    rangeDy[4] = -768;
                    break;
                  case 2:
                    rangeDx[0] = -1280;
                    rangeDy[0] = 0;
                    rangeDx[1] = -512;
                    rangeDy[1] = -512;
                    rangeDx[2] = -512;
                    rangeDy[2] = 512;
                    rangeDx[3] = -768;
                    rangeDy[3] = -256;
                    rangeDx[4] = -768;
                    rangeDy[4] = 256;
                    break;
                  case 3:
                    rangeDx[0] = 1280;
                    rangeDy[0] = 0;
                    rangeDx[1] = 512;
                    rangeDy[1] = -512;
                    rangeDx[2] = 512;
                    rangeDy[2] = 512;
                    rangeDx[3] = 768;
                    rangeDy[3] = -256;
                    rangeDx[4] = 768;
                    rangeDy[4] = 256;
                }
              } else if (this.kind >= 26) {
                ringCount = 8;
                rangeDx[0] = 0;
                rangeDy[0] = 1280;
                rangeDx[1] = 0;
                rangeDy[1] = -1280;
                rangeDx[2] = -1280;
                rangeDy[2] = 0;
                rangeDx[3] = 1280;
                rangeDy[3] = 0;
                rangeDx[4] = 768;
                rangeDy[4] = 768;
                rangeDx[5] = -768;
                rangeDy[5] = 768;
                rangeDx[6] = 768;
                rangeDy[6] = -768;
                rangeDx[7] = -768;
                rangeDy[7] = -768;
                ringDx[0] = 0;
                ringDy[0] = -17920;
                ringDx[1] = 0;
                ringDy[1] = -2560;
                ringDx[2] = -7680;
                ringDy[2] = -10240;
                ringDx[3] = 7680;
                ringDy[3] = -10240;
                ringDx[4] = 3840;
                ringDy[4] = -14080;
                ringDx[5] = -3840;
                ringDy[5] = -14080;
                ringDx[6] = 3840;
                ringDy[6] = -6400;
                ringDx[7] = -3840;
                ringDy[7] = -6400;
                switch (this.facing) {
                  case 0:
                    offsetX = 0;
                    offsetY = -5120;
                    shiftX = 0;
                    shiftY = 1536;
                    break;
                  case 1:
                    offsetX = 0;
                    offsetY = -15872;
                    shiftX = 0;
                    shiftY = -1536;
                    break;
                  case 2:
                    offsetX = -8960;
                    offsetY = -5888;
                    shiftX = -1536;
                    shiftY = 0;
                    break;
                  case 3:
                    offsetX = 8192;
                    offsetY = -5632;
                    shiftX = 1536;
                    shiftY = 0;
                }
                
                if (this.kind == 27) {
                  offsetX = 0;
                  offsetY = -15360;
                }
              }
              
              // Projectiles spawn only for a special attack and use the first attack triple's
              // values. useSpecial is then cleared, so each plan fires one volley.
              if (this.kind >= 21 && this.kind <= 27) {
                SpriteInstance eff;
                if (this.useSpecial && this.effectAnim != null) {
                  if (this.kind >= 25) {
                    for (int i = 0; i < ringCount; i++) {
                      eff = SceneManager.pendingEvents.acquire(this, this.effectAnim, false, this.attackFrames[2], this.posX + offsetX, this.posY + offsetY, rangeDx[i], rangeDy[i]);
                      eff.advanceFrame(this.attackFrames[0] + 1, false);
                      eff.setDuration(40);
                    }
                  } else {
                    eff = SceneManager.pendingEvents.acquire(this, this.effectAnim, false, this.attackFrames[2], this.posX + offsetX, this.posY + offsetY, shiftX, shiftY);
                    eff.advanceFrame(this.attackFrames[0] + 1, false);
                    eff.setDuration(25);
                  }
                  
                  this.useSpecial = false;
                } else if (this.kind == 26 && this.useSpecial && this.effectAnim != null) {
                  for (int i = 0; i < ringCount; i++) {
                    eff = SceneManager.pendingEvents.acquire(this, this.effectAnim, false, this.attackFrames[2], this.posX + ringDx[i], this.posY + ringDy[i], 0, 0);
                    eff.advanceFrame(this.attackFrames[0] + 1, false);
                    eff.setDuration(5);
                  }
                }
              }
            }
            
            // Keeps the pre-move position so the actor check below can undo the move. tryMove
            // checks one axis and sets movedX to say which one to apply, so a diagonal velocity
            // moves only along x.
            savedX = this.posX;
            savedY = this.posY;
            if (this.tryMove(this.velocityX, this.velocityY)) {
              if (movedX) {
                this.posX += this.velocityX;
              } else {
                this.posY += this.velocityY;
              }
            } else {
              // A blocked move clears the camera follow flags when this fighter is the camera
              // target, and ends the current step's travel on the blocked axis.
              if (this == SceneManager.cameraTarget) {
                SceneManager.movingY = false;
                SceneManager.movingX = false;
              }
              
              if (this.velocityX != 0) {
                this.attackStates[this.comboIndex].movingX = false;
                this.velocityX = 0;
              }
              
              if (this.velocityY != 0) {
                this.velocityY = 0;
                this.attackStates[this.comboIndex].movingY = false;
              }
            }
            
            boolean blocked = false;
            
            int i;
            // Only active, on-screen, undefeated actors of kinds 5 to 20 block the AI fighters;
            // the first overlap found undoes this tick's move.
            for (i = 0; i < SceneManager.activeActorCount; i++) {
              if (SceneManager.activeActors[i].isActive() 
              && SceneManager.activeActors[i].isOnScreen() 
              && !SceneManager.activeActors[i].defeated 
              && this != SceneManager.activeActors[i] 
              && SceneManager.activeActors[i].kind >= 5 
              && SceneManager.activeActors[i].kind <= 20 
              && this.overlapsNear(SceneManager.activeActors[i], 1)) {
                blocked = true;
                break;
              }
            }
            
            if (blocked) {
              this.posX = savedX;
              this.posY = savedY;
              if (this == SceneManager.cameraTarget) {
                SceneManager.movingY = false;
                SceneManager.movingX = false;
              }
              
              if (this.velocityX != 0) {
                this.attackStates[this.comboIndex].movingX = false;
                this.velocityX = 0;
              }
              
              if (this.velocityY != 0) {
                this.velocityY = 0;
                this.attackStates[this.comboIndex].movingY = false;
              }
            }
          } else {
            this.playAnim(this.body.frame, false);
          }
        }
      } else {
        this.playAnim(this.body.frame, false);
      }
    }
  }
  
  /**
   * Applies one hit from attacker with the given power. It computes damage, rolls a critical and
   * shows the number, then either runs the defeat path (rewards, loot, medal, aura animation) or
   * starts the hurt reaction with knockback. The attacker must be a Hero whenever the hit is
   * fatal, because it is cast to Hero for the rewards.
   */
  public void receiveHit(Fighter attacker, int power) {
    this.velocityY = 0;
    this.velocityX = 0;
    this.idleTimer = 0;
    SceneManager.pressing = true;
    hitCount++;
    // Records on the attacker which fighter it struck.
    attacker.killerRef = this;
    Hero.lastHitMillis = System.currentTimeMillis();
    // Damage is power minus statL; when that is zero or less it becomes 1 to 3 from the previous
    // roll. Example: power 20 against statL 25 gives -5, which is replaced by 1, 2 or 3.
    if ((damageValue = power - this.statL) <= 0) {
      damageValue = randomRoll % 3 + 1;
    }
    
    randomRoll = Math.abs(random.nextInt());
    // A new roll gives 0, 10, ..., 100, and values below the attacker's statM triple the damage,
    // so statM 20 crits on 2 of the 11 values. Critical numbers get a ':' prefix and shake the
    // screen.
    this.searchRadius = 10 * (Math.abs(randomRoll) % 11);
    if (this.searchRadius < attacker.statM) {
      damageValue *= 3;
      this.addFloatText(new StringBuffer().append(":").append(String.valueOf(Math.abs(damageValue))).toString(), 
      this.posX >> 8, (this.posY >> 8) - 30, 0);
      SceneManager.setShake(4);
    } else {
      this.addFloatText(String.valueOf(Math.abs(damageValue)), 
      this.posX >> 8, (this.posY >> 8) - 30, 0);
    }
    
    // addHp clamps to 0..maxHp, so isDead is true exactly when this hit took the last points.
    this.addHp(-damageValue);
    this.defeated = this.isDead();
    this.actionState = 0;
    if (this.defeated) {
      // lastHitTime is set only on defeat, and tryRevive measures its 60000 ms delay from it.
      // Experience comes from this fighter's defense value and gold from statD.
      this.lastHitTime = GameCanvas2.lastFrameTime;
      ((Hero) attacker).gainExp(this.defense);
      ((Hero) attacker).gainGold(this.statD);
      // One roll decides every drop: each (item, chance) pair with a non-negative item drops when
      // the roll, 0 to 100 in steps of 10, is at most its chance. recentValues is cleared first so
      // it lists only this kill's drops.
      if (this.hitFrames != null) {
        randomRoll = Math.abs(random.nextInt());
        int length = SceneManager.recentValues.length;
        this.searchRadius = 10 * (Math.abs(randomRoll) % 11);
        
        for (int i = 0; i < length; i++) {
          SceneManager.recentValues[i] = -1;
        }
        
        int count = this.hitFrames.length >> 1;
        
        for (int i = 0; i < count; i++) {
          if (this.hitFrames[i << 1] >= 0 && this.searchRadius <= this.hitFrames[(i << 1) + 1]) {
            int type;
            // Item types up to 5 each need a free slot. Other types stack onto an existing entry
            // below 99 or need a free slot for a new entry; a drop that does not fit is skipped
            // and not recorded.
            if ((type = ArmorData.getType(this.hitFrames[i << 1])) <= 5) {
              if (ArmorData.hasFreeSlot()) {
                SceneManager.pushRecentValue(this.hitFrames[i << 1]);
                ArmorData.addItem(this.hitFrames[i << 1], 1, 0, false);
              }
            } else {
              int slot;
              if ((slot = ArmorData.indexOfItem(this.hitFrames[i << 1])) == -1) {
                if (ArmorData.hasFreeSlot()) {
                  SceneManager.pushRecentValue(this.hitFrames[i << 1]);
                  ArmorData.addOrStack(this.hitFrames[i << 1], 1, 0, false);
                }
              } else if (ArmorData.getQuantityOf(this.hitFrames[i << 1]) < 99) {
                SceneManager.pushRecentValue(this.hitFrames[i << 1]);
                ArmorData.addOrStack(this.hitFrames[i << 1], 1, 0, false);
              }
            }
          }
        }
      }
      
      // Spawns a particle at the fighter for each recorded drop, passing the item's level
      // requirement.
      int length = SceneManager.recentValues.length;
      
      for (int i = 0; i < length; i++) {
        if (SceneManager.recentValues[i] >= 0) {
          int level = ArmorData.getLevelReq(SceneManager.recentValues[i]);
          String name = new StringBuffer().append("获得：").append(ArmorData.names[SceneManager.recentValues[i]]).append(GameCanvas2.statLabels[2]).toString();
          SceneManager.spawnParticle(level, this.posX >> 8, this.posY >> 8, 0);
        }
      }
      
      if (this.bagSlot >= 0) {
        MedalData.unlock(this.bagSlot);
      }
      
      // update waits for this aura frame 1 before it hides the defeated fighter.
      this.auraAnim.play(1, true);
    } else {
      // Order matters: velocity was zeroed above, so playAnim on the hurt frame supplies the speed
      // that becomes the knockback power, and setKnockback then points that power along the
      // attacker's facing.
      this.playAnim(12 + this.facing, true);
      this.setKnockback(attacker, this.velocityX != 0 ? Math.abs(this.velocityX) : Math.abs(this.velocityY));
      // The remainder keeps the sign of nextInt, so shakeX is -4 to 4 and shakeY -19 to -11.
      if (this.shadowAnim != null && this.shadowAnim.containsFrame(1, 1)) {
        this.shadowAnim.play(1, false);
        shakeX = random.nextInt() % 5;
        shakeY = -15 + random.nextInt() % 5;
      }
    }
  }
  
  /**
   * Turns a pixel distance along a direction into a one-axis fixed-point step: 32 pixels downward
   * gives stepY 8192 and stepX 0. A direction outside 0 to 3 leaves both at zero.
   */
  private void setStep(int dir, int dist) {
    this.stepY = this.stepX = 0;
    int step = dist << 8;
    switch (dir) {
      case 0:
        this.stepY = step;
        break;
      case 1:
        this.stepY = -step;
        break;
      case 2:
        this.stepX = -step;
        break;
      case 3:
        this.stepX = step;
    }
  }

  final boolean isDead() {
    return this.hp <= 0;
  }
  
  /**
   * Tests this fighter's body box for its current frame against the other fighter's attack box.
   * Both come from frame tables with four values per frame (left, top, right, bottom). It compares
   * left and top edges and allows a gap up to the size of whichever box starts first, so touching
   * edges count. Example: left edges at 10 and 25, first box 20 wide, gives 15 <= 20, an overlap
   * on x.
   */
  final boolean overlapsBox(Fighter other) {
    if (this == other) {
      return false;
    }
    // Frame index times four locates that frame's box.
    boxIndexA = this.body.frameIndex << 2;
    boxIndexB = other.body.frameIndex << 2;
    boxesA = this.body.data.bodyBoxes;
    boxesB = other.body.data.attackBoxes;
    // boxes without width or height never overlap
    if (boxesA[boxIndexA + 2] - boxesA[boxIndexA] > 0 && boxesA[boxIndexA + 3] - boxesA[boxIndexA + 1] > 0) {
      if (boxesB[boxIndexB + 2] - boxesB[boxIndexB] > 0 && boxesB[boxIndexB + 3] - boxesB[boxIndexB + 1] > 0) {
        overlapW = (this.posX >> 8) + boxesA[boxIndexA] < (other.posX >> 8) + boxesB[boxIndexB] ? boxesA[boxIndexA + 2] - boxesA[boxIndexA] : boxesB[boxIndexB + 2] - boxesB[boxIndexB];
        overlapH = (this.posY >> 8) + boxesA[boxIndexA + 1] < (other.posY >> 8) + boxesB[boxIndexB + 1] ? boxesA[boxIndexA + 3] - boxesA[boxIndexA + 1] 
        : boxesB[boxIndexB + 3] - boxesB[boxIndexB + 1];
        return Math.abs((other.posX >> 8) + boxesB[boxIndexB] - ((this.posX >> 8) + boxesA[boxIndexA])) <= overlapW 
        && Math.abs((other.posY >> 8) + boxesB[boxIndexB + 1] - ((this.posY >> 8) + boxesA[boxIndexA + 1])) <= overlapH;
      }
      return false;
    }
    return false;
  }
  
  /**
   * Adds delta and clamps into 0..maxHp: hp 5 with delta -8 gives 0, and hp 95 with delta 10 and
   * maxHp 100 gives 100.
   */
  final void addHp(int delta) {
    this.hp += delta;
    if (this.hp < 0) {
      this.hp = 0;
    }
    if (this.hp > this.maxHp) {
      this.hp = this.maxHp;
    }
  }
  
  /**
   * Same edge test as overlapsBox, but on the fixed bodyBox of both fighters instead of per-frame
   * boxes. Results land in the static rangeW and rangeH, which the AI range check also writes.
   */
  final boolean overlapsNear(Fighter other, int margin) {
    rangeW = (this.posX >> 8) + this.bodyBox[0] < (other.posX >> 8) + other.bodyBox[0] ? this.bodyBox[2] - this.bodyBox[0] : other.bodyBox[2] - other.bodyBox[0];
    rangeH = (this.posY >> 8) + this.bodyBox[1] < (other.posY >> 8) + other.bodyBox[1] ? this.bodyBox[3] - this.bodyBox[1] : other.bodyBox[3] - other.bodyBox[1];
    return Math.abs((other.posX >> 8) + other.bodyBox[0] - ((this.posX >> 8) + this.bodyBox[0])) <= rangeW 
    && Math.abs((other.posY >> 8) + other.bodyBox[1] - ((this.posY >> 8) + this.bodyBox[1])) <= rangeH;
  }
  
  /**
   * Returns whether the body box may move by dx or dy without entering a tile whose
   * collision-layer value is 0 or more, or leaving the map. x takes priority: with any dx only the
   * leading vertical edge is checked and movedX is set; otherwise the top or bottom edge is
   * checked for dy. Zero motion returns false, which the caller treats like a blocked move.
   */
  final boolean tryMove(int dx, int dy) {
    int nextX = 0;
    int nextY = 0;
    movedX = false;
    if (dx == 0 && dy == 0) {
      return false;
    }
    
    int direction = -1;
    if (dx > 0) {
      direction = 3;
      movedX = true;
    } else if (dx < 0) {
      direction = 2;
      movedX = true;
    } else if (dy > 0) {
      direction = 0;
    } else if (dy < 0) {
      direction = 1;
    }
    
    switch (direction) {
      case 0:
        // Moving down checks the bottom edge row from the left corner to the right corner; tiles
        // in a row have consecutive indices.
        tileStart = tileIndex((this.posX >> 8) + this.bodyBox[0], (this.posY + dy >> 8) + this.bodyBox[3]);
        tileEnd = tileIndex((this.posX >> 8) + this.bodyBox[2], (this.posY + dy >> 8) + this.bodyBox[3]);
        if (tileStart != -1 && tileEnd != -1) {
          for (int tileIndex = tileStart; tileIndex <= tileEnd; tileIndex++) {
            if (SceneManager.mapLayers[SceneManager.mapLayerMax][tileIndex] >= 0) {
              return false;
            }
          }
        } else {
          return false;
        }
        break;
      case 1:
        tileStart = tileIndex((this.posX >> 8) + this.bodyBox[0], (this.posY + dy >> 8) + this.bodyBox[1]);
        tileEnd = tileIndex((this.posX >> 8) + this.bodyBox[2], (this.posY + dy >> 8) + this.bodyBox[1]);
        if (tileStart != -1 && tileEnd != -1) {
          for (int tileIndex = tileStart; tileIndex <= tileEnd; tileIndex++) {
            if (SceneManager.mapLayers[SceneManager.mapLayerMax][tileIndex] >= 0) {
              return false;
            }
          }
        } else {
          return false;
        }
        break;
      case 2:
        // Horizontal moves check the leading column from top to bottom, stepping one map row
        // (mapWidth indices) at a time.
        tileStart = tileIndex((this.posX + dx >> 8) + this.bodyBox[0], (this.posY >> 8) + this.bodyBox[1]);
        tileEnd = tileIndex((this.posX + dx >> 8) + this.bodyBox[0], (this.posY >> 8) + this.bodyBox[3]);
        if (tileStart != -1 && tileEnd != -1) {
          for (int tileIndex = tileStart; tileIndex <= tileEnd; tileIndex += SceneManager.mapWidth) {
            if (SceneManager.mapLayers[SceneManager.mapLayerMax][tileIndex] >= 0) {
              return false;
            }
          }
        } else {
          return false;
        }
        break;
      case 3:
        tileStart = tileIndex((this.posX + dx >> 8) + this.bodyBox[2], (this.posY >> 8) + this.bodyBox[1]);
        tileEnd = tileIndex((this.posX + dx >> 8) + this.bodyBox[2], (this.posY >> 8) + this.bodyBox[3]);
        if (tileStart != -1 && tileEnd != -1) {
          for (int tileIndex = tileStart; tileIndex <= tileEnd; tileIndex += SceneManager.mapWidth) {
            if (SceneManager.mapLayers[SceneManager.mapLayerMax][tileIndex] >= 0) {
              return false;
            }
          }
        } else {
          return false;
        }
    }
    
    return true;
  }
  
  /**
   * Maps a pixel to a row-major index on the 16-pixel grid, or -1 outside the map. Example: x 40,
   * y 20 on a map 30 tiles wide gives 2 + 1 * 30 = 32.
   */
  private static int tileIndex(int x, int y) {
    return x >= 0 && x < SceneManager.mapWidth << 4 && y >= 0 && y < SceneManager.mapHeight << 4 ? (x >> 4) + (y >> 4) * SceneManager.mapWidth : -1;
  }
  
  /**
   * Switches the active bit of every actor whose kind matches, whether or not it is active now.
   */
  public static void setKindActive(int kind, boolean active) {
    for (int i = 0; i < SceneManager.actors.length; i++) {
      if (SceneManager.actors[i].kind == kind) {
        if (active) {
          SceneManager.actors[i].activate();
        } else {
          SceneManager.actors[i].deactivate();
        }
      }
    }
  }
  
  /**
   * Applies the leading-edge overlap test between the hit box and a 176 by 208 pixel rectangle
   * whose top-left corner is the camera position.
   */
  public final boolean isOnScreen() {
    boundsWidth = (this.posX >> 8) + this.hitBox[0] < SceneManager.cameraX ? this.hitBox[2] - this.hitBox[0] : 176;
    boundsHeight = (this.posY >> 8) + this.hitBox[1] < SceneManager.cameraY ? this.hitBox[3] - this.hitBox[1] : 208;
    return Math.abs(SceneManager.cameraX - ((this.posX >> 8) + this.hitBox[0])) <= boundsWidth 
    && Math.abs(SceneManager.cameraY - ((this.posY >> 8) + this.hitBox[1])) <= boundsHeight;
  }
  
  /**
   * Clears only bit 8, since -9 has every other bit set.
   */
  public final void deactivate() {
    this.state = (byte) (this.state & -9);
  }
  
  public final void activate() {
    this.state = (byte) (this.state | 8);// 0000 1000
  }
  
  public final boolean isActive() {
    return (this.state & 8) != 0;
  }
  
  public final boolean isFlagSet() {
    return (this.state & 1) != 0;
  }
  
  /**
   * Switches the body through Animation2.play, and only when that returns true derives motion from
   * the new frame. Velocities and knockback are zeroed, then flag bit 1 loads an x speed and bit 2
   * a y speed from the speed table, which holds four values per frame. Knockback mirrors velocity
   * so hurt frames and kind 23 attack frames can restore it later. When play returns false,
   * velocities are left unchanged.
   */
  public final boolean playAnim(int frame, boolean reset) {
    if (!this.body.play(frame, reset)) {
      return false;
    } else {
      Fighter self = this;
      frameFlags = self.body.data.frameFlags[self.body.frame];
      self.velocityY = 0;
      self.velocityX = 0;
      self.knockbackY = 0;
      self.knockbackX = 0;
      if ((frameFlags & 1) != 0) {
        self.knockbackX = self.velocityX = self.body.data.frameSpeeds[self.body.frame << 2];
        // Kinds other than 0 that have a knockbackPower keep only the sign of the table speed: a
        // speed of -300 with knockbackPower 1024 becomes -1024.
        if (self.kind != 0 && self.velocityX != 0 && self.knockbackPower != 0) {
          self.knockbackX = self.velocityX = self.velocityX > 0 ? self.knockbackPower : -self.knockbackPower;
        }
      }
      
      if ((frameFlags & 2) != 0) {
        self.knockbackY = self.velocityY = self.body.data.frameSpeeds[(self.body.frame << 2) + 1];
        if (self.kind != 0 && self.velocityY != 0 && self.knockbackPower != 0) {
          self.knockbackY = self.velocityY = self.velocityY > 0 ? self.knockbackPower : -self.knockbackPower;
        }
      }
      
      return true;
    }
  }
  
  /**
   * Pushes this fighter along the other fighter's facing with magnitude power, setting velocity
   * and knockback to the same values; a facing outside 0 to 3 leaves this fighter still.
   */
  public final void setKnockback(Fighter other, int power) {// set jitui
    int dx = 0;
    int dy = 0;
    this.velocityX = 0;
    this.knockbackX = 0;
    this.velocityY = 0;
    this.knockbackY = 0;
    switch (other.facing) {
      case 0:
        dx = 0;
        dy = power;
        break;
      case 1:
        dx = 0;
        dy = -power;
        break;
      case 2:
        dx = -power;
        dy = 0;
        break;
      case 3:
        dx = power;
    }
    
    this.velocityX = dx;
    this.knockbackX = dx;
    this.velocityY = dy;
    this.knockbackY = dy;
  }
  
  /**
   * Writes into the next ring slot with a lifetime of 10 to 13 ticks, then advances the index
   * modulo 5.
   */
  public final void addFloatText(String text, int x, int y, int delay) {
    this.floatTexts[this.floatIndex] = text;
    this.floatActive[this.floatIndex] = true;
    this.floatAge[this.floatIndex] = 0;
    this.floatLife[this.floatIndex] = 10 + (Math.abs(random.nextInt()) & 3);
    this.floatX[this.floatIndex] = x;
    this.floatY[this.floatIndex] = y;
    this.floatDelay[this.floatIndex] = 0;
    this.floatIndex++;
    this.floatIndex %= 5;
  }

  /**
   * The slot just written is (floatIndex - 1 + 5) % 5, so after a write that wrapped floatIndex to
   * 0 it is slot 4. The level-up entry lives 16 ticks.
   */
  public final void addLevelUpText(int x, int y) {
    this.addFloatText("LevelUp", x, y, 0);
    this.floatLevelUp[(this.floatIndex - 1 + 5) % 5] = true;
    this.floatLife[(this.floatIndex - 1 + 5) % 5] = 16;
  }

  /**
   * Draws and also animates: each call moves the texts, so they advance once per render. A text is
   * drawn life + 1 times before it is retired.
   */
  public final void updateFloatTexts(int camX, int camY) {
    int i = 0;
    
    for (i = 0; i < 5; i++) {
      if (this.floatActive[i]) {
        if (this.floatLevelUp[i]) {
          SceneManager.drawDigits("<", this.floatX[i] - camX, this.floatY[i] - camY, this.floatDelay[i]);
          this.floatY[i] -= 3;
        } else {
          SceneManager.drawDigits(this.floatTexts[i], this.floatX[i] - camX, this.floatY[i] - camY, this.floatDelay[i]);
          this.floatY[i] -= 4;
          this.floatX[i] -= 2;
        }
        
        this.floatAge[i]++;
        if (this.floatAge[i] > this.floatLife[i]) {
          this.floatActive[i] = false;
          this.floatLevelUp[i] = false;
        }
      }
    }
  }

  /**
   * Screen coordinates go into the static screenX/screenY. A defeated body is hidden, while its
   * shadow and aura still draw so the defeat animation stays visible.
   */
  void render(int camX, int camY) {
    screenX = (this.posX >> 8) - camX;
    screenY = (this.posY >> 8) - camY;
    if (!this.defeated) {
      this.body.draw(screenX, screenY);
    }
    
    if (this.shadowAnim != null && this.shadowAnim.inFrames(1, 1)) {
      this.shadowAnim.draw(screenX + shakeX, screenY + shakeY);
    }
    
    if (this.auraAnim != null && this.auraAnim.inFrames(1, 1)) {
      this.auraAnim.draw(screenX, screenY);
    }
    
    this.updateFloatTexts(camX, camY);
  }

  /**
   * Starts a skill only if none is running for this fighter or globally, and mana covers field 4
   * plus field 5 times the skill's use count; fields 10 and 2 with three uses cost 16. A
   * non-negative baseId also requires idle frames keyLeft..keyRight and a skillCosts entry outside
   * 0 to 7, then refreshes that slot. The method then resets both sprite slots, picks a cast frame
   * and sprite type, sets skillEndTime, charges mana and recalculates attack through GameCanvas2.
   */
  public final void useSkill(int baseId, int skillId) {
    if (skillId >= 0 && !this.busy && !skillRunning) {
      if (this.mana - (SkillData.readField(skillId, 4) + SkillData.readField(skillId, 5) * SkillData.useCounts[skillId]) < 0) {
        GameCanvas2.showMessage("法力不足!", 1);
      } else {
        if (baseId >= 0) {
          if (!this.body.inFrames(keyLeft, keyRight)) {
            return;
          }
          
          if (SkillData.skillCosts[baseId] >= 0 && SkillData.skillCosts[baseId] <= 7) {
            return;
          }
          
          SkillData.skillLevels[baseId] = SkillData.readField(SkillData.equippedSlots[baseId], 10);
          SkillData.skillCosts[baseId] = 0;
        }
        
        this.skillSprites[1] = null;
        this.skillSprites[0] = null;
        this.skillSlotTypes[1] = -1;
        this.skillSlotTypes[0] = -1;
        this.skillPositions[1][0] = this.skillPositions[0][0] = this.posX;
        this.skillPositions[1][1] = this.skillPositions[0][1] = this.posY;
        this.skillFlags[1] = false;
        this.skillFlags[0] = false;
        this.skillOffsets[1][1] = this.skillOffsets[1][0] = this.skillOffsets[0][1] = this.skillOffsets[0][0] = 0;
        this.skillOnTarget = false;
        if (baseId >= 0) {
          this.skillOnTarget = true;
        }
        
        if (skillId >= 1 && skillId <= 5) {
          this.skillDelay = delayA;
        }
        
        this.busy = true;
        skillEndTime = GameCanvas2.lastFrameTime + SkillData.readField(skillId, 11) * 1000;
        switch (skillId) {
          case 0:
            this.skillDelay = delayB;
            break;
          case 1:
            this.skillSlotTypes[1] = 0;
            break;
          case 2:
            this.skillSlotTypes[1] = 1;
            break;
          case 3:
            this.skillSlotTypes[1] = 2 + this.facing;
            break;
          case 4:
            this.skillSlotTypes[1] = 6;
            // Addition binds tighter than the shift, so this is (cameraX + 88) << 8: the
            // fixed-point point 88 and 104 pixels into the rectangle isOnScreen tests, half of its
            // 176 by 208 size.
            this.skillPositions[1][0] = this.skillPositions[0][0] = SceneManager.cameraX + 88 << 8;
            this.skillPositions[1][1] = this.skillPositions[0][1] = SceneManager.cameraY + 104 << 8;
            break;
          case 5:
            this.skillSlotTypes[1] = 7;
            this.skillPositions[1][0] = this.skillPositions[0][0] = SceneManager.cameraX + 88 << 8;
            this.skillPositions[1][1] = this.skillPositions[0][1] = SceneManager.cameraY + 104 << 8;
            break;
          case 6:
          case 7:
          case 8:
          case 9:
            // Skills 6 to 9 play effect frames 8 to 11 and set the global skillRunning, which
            // blocks any other skill and stops updateSkills from clearing skillCost.
            activeSkillAnim = 0;
            skillRunning = true;
            this.effectAnim.play(skillId + 8 - 6, true);
        }
        
        // Skill 0 charges no mana and zeroes statI instead.
        if (skillId == 0) {
          this.statI = 0;
        } else {
          this.mana -= SkillData.readField(skillId, 4) + SkillData.readField(skillId, 5) * SkillData.useCounts[skillId];
        }
        
        // The bonus is field 2 plus damage times field 3; updateSkills clears it when the sequence
        // ends, unless skillRunning is set.
        this.skillCost = SkillData.readField(skillId, 2) + this.damage * SkillData.readField(skillId, 3);
        GameCanvas2.computeTotalAttack();
      }
    }
  }

  /**
   * Per-tick driver for a skill begun by useSkill. It first holds the cast frame skillDelay until
   * the body reaches it. Then it acquires slot 0's sprite, and slot 1's once slot 0 is absent or
   * finished. The skill ends, clearing busy, when slot 1 has no type or its sprite has finished.
   */
  public final void updateSkills() {
    if (this.busy) {
      if (this.skillDelay >= 0) {
        if (this.body.reachedFrame(this.skillDelay, this.skillDelay)) {
          this.skillDelay = -1;
        } else {
          this.playAnim(this.skillDelay, false);
        }
      }
      
      if (this.skillDelay == -1) {
        if (this.skillSlotTypes[0] >= 0 && this.skillSprites[0] == null) {
          this.skillSprites[0] = SceneManager.pendingEvents.acquire(this, this.effectAnim, this.skillOnTarget, this.statK, 
          this.skillPositions[0][0], this.skillPositions[0][1], this.skillOffsets[0][0], this.skillOffsets[0][1]);
          this.skillSprites[0].advanceFrame(this.skillSlotTypes[0], true);
          this.skillSprites[0].setDuration(-1);
          if (this.skillFlags[0]) {
            this.skillSprites[0].requestStop();
          }
        }
        
        // Slot 1 waits for slot 0, so the two effects play in sequence.
        if (this.skillSlotTypes[1] >= 0 
        && this.skillSprites[1] == null 
        && (this.skillSprites[0] != null && this.skillSprites[0].finished || this.skillSprites[0] == null)) {
          this.skillSprites[1] = SceneManager.pendingEvents.acquire(this, this.effectAnim, this.skillOnTarget, this.statK, 
          this.skillPositions[1][0], this.skillPositions[1][1], this.skillOffsets[1][0], this.skillOffsets[1][1]);
          this.skillSprites[1].advanceFrame(this.skillSlotTypes[1], true);
          this.skillSprites[1].setDuration(-1);
          if (this.skillFlags[1]) {
            this.skillSprites[1].requestStop();
          }
        }
      }
      
      if (this.skillDelay == -1 && (this.skillSlotTypes[1] < 0 
      || this.skillSlotTypes[1] >= 0 && this.skillSprites[1] != null && this.skillSprites[1].finished)) {
        this.skillSprites[0] = null;
        this.skillSprites[1] = null;
        if (!skillRunning) {
          this.skillCost = 0;
          GameCanvas2.computeTotalAttack();
        }
        
        this.busy = false;
      }
    }
  }
}
