/*
 * Holds one scene actor: its stats, its sprites and its position in 8.8 fixed point, where pixels
 * are posX >> 8. loadFromStream builds an actor from a record and its kind, which picks the
 * sprites, the stat layout and the behaviour. Each frame, update runs the kind's AI: patrol steps,
 * attack planning, projectile launches, a move checked against the map, then an undo on contact
 * with world objects. takeDamage, castSkill/updateSkills and moveSprites cover hits and drops,
 * skill phases, and per-frame drawing with popup text. Many static scratch fields are shared by
 * all actors, so their values only hold within the call that wrote them.
 */
import java.util.Random;

public class Actor {
    /**
     * Four-way facing, added to a base sequence number to pick a directional animation: 0 moves
     * toward larger y, 1 toward smaller y, 2 toward smaller x and 3 toward larger x, as
     * setMoveByDirection and setVelocityTowards use it.
     */
    public int facing;
    public int moveCooldown;
    /**
     * Copies of the per-tick velocity made when a sequence starts. During hit-reaction and some
     * attack sequences, the live velocity is restored from these only on frame index 1 and is zero
     * on the other frames.
     */
    public int savedVelocityX;
    public int savedVelocityY;
    public int velocityX;
    public int velocityY;
    /**
     * Ticks since the last attack plan or hit; an attack or a new patrol plan needs it to exceed
     * attackDelay.
     */
    private int idleTicks;
    /**
     * Minimum idleTicks before the AI may attack again; kind 32 raises it to 30 and kind 42 to 40
     * in loadFromStream.
     */
    private int attackDelay = 10;
    /**
     * GameCanvas.currentTime at death; checkRespawn waits until more than 60000 later.
     */
    private long lastRespawnTime = 0;
    public int targetIndex;
    /**
     * -1 means this actor can be hit by the player's next attacking frame; takeDamage sets it to
     * 0, so one attack sequence hits at most once until a finished hit reaction or updateSprites
     * resets it.
     */
    public int actionTarget;
    public boolean isCasting = false;
    /**
     * Body sequence to play before skill effects are spawned; -1 means there is none or it has
     * finished.
     */
    private int pendingSkill = -1;
    /**
     * Two effect phases per cast, index 0 then index 1; an entry of -1 skips that phase, otherwise
     * it is the sequence given to the effect sprite.
     */
    private int[] skillAnimIds = new int[2];
    private int[][] skillPositions = new int[2][2];
    private boolean[] skillInstant = new boolean[2];
    private int[][] skillOffsets = new int[2][2];
    /**
     * True when the cast came from an equipped slot (slot >= 0); passed on to the effect sprites.
     */
    private boolean skillFromPlayer = false;
    private Sprite[] skillEffects = new Sprite[2];
    public AnimationPlayer skillSprite = null;
    /**
     * Handle from SceneRunner.loadUiAnim for kind 0's skill animation; -1 when none is loaded, so
     * releaseResources knows whether to free it.
     */
    private int skillLoadId = -1;
    /**
     * Shared across all actors; while set, castSkill refuses new casts and updateSkills leaves
     * shieldAmount in place after a cast ends.
     */
    public static boolean inputLocked = false;
    public static int castPhase = -1;
    /**
     * Absolute time a cast's effect lasts until: current time plus SkillData field 11 seconds.
     */
    public static long castEndTime;
    private AnimationPlayer attackSprite = null;
    private AnimationPlayer specialSprite = null;
    public int imageId = -1;
    /**
     * Non-null only for kinds 0, 1 and 3; releaseResources frees imageId only when this is set.
     */
    private String imagePath = null;
    /**
     * UI animation handle loaded for kinds 32 and 48–70; -1 when not loaded.
     */
    public int uiAnimId = -1;
    /**
     * Body sequence read at load; checkRespawn restores it.
     */
    private int initialPose = 0;
    private int effectTimer = 0;
    private int shadowTimer = 0;
    private int attackTimer = 0;
    public AnimationPlayer bodySprite = null;
    public AnimationPlayer headSprite = null;
    private AnimationPlayer auraSprite = null;
    /**
     * Raw flag byte from the record; only its high nibble is kept, in stateFlags.
     */
    private byte flagsByte = 0;
    /**
     * Bit 8 marks visible (markVisible/markHidden/isVisible), bit 1 is read by isActive, and bit 4
     * lets a dying AI actor publish dropId as lastPickupId.
     */
    public byte stateFlags = 0;
    /**
     * Box used only for the on-screen test, as pixel offsets {left, top, right, bottom} from posX
     * >> 8 and posY >> 8.
     */
    private int[] boundsRaw = null;
    /**
     * Collision box in the same offset layout, used for map blocking, isNear, isInRange and attack
     * direction.
     */
    public int[] bounds = null;
    public int posX = 0;
    public int posY = 0;
    /**
     * Load position in fixed point; a dead AI actor is moved back here when hidden.
     */
    private int spawnX = 0;
    private int spawnY = 0;
    public int defense = 0;
    public int dropId = 0;
    /**
     * Shared across actors: the dropId of the last dying actor whose state flag 4 was set.
     */
    public static int lastPickupId = -1;
    public boolean isElite = false;
    /**
     * Raw stat record. Kind 0 reads 19 fixed entries; other kinds use indices 1–14 and then the
     * drop and spawn tables that follow.
     */
    private short[] configData = null;
    private int roleIndex = 0;
    /**
     * Selects behaviour: 0 has the player-style stat layout and skill animation, 32 and 42 have
     * their own AI branches, 2 and 48–70 use the patrol and attack AI, and any other kind only
     * keeps playing its sequence.
     */
    public int kind = 0;
    public int moveSpeed;
    public int attackRange = 0;
    /**
     * Only actors with targetSlot >= 0 run the patrol and attack AI; loadFromStream sets -1 and
     * only a non-empty config record changes it.
     */
    private int targetSlot = 0;
    public int hitRadius = 0;
    /**
     * Medal unlocked when this actor is killed; -1 for none.
     */
    private int dropItemId = -1;
    public int strength = 0;
    public int agility = 0;
    public int hp = 0;
    public int maxHp = 0;
    public int mana = 0;
    public int maxMana = 0;
    public int stamina = 0;
    public int maxStamina = 0;
    public int attackDamage = 0;
    /**
     * Subtracted from incoming damage in takeDamage.
     */
    public int attackSpeed = 0;
    /**
     * Critical-hit chance as attacker: a hit triples when 10 * (roll % 11) is below this value.
     */
    public int skillPower = 0;
    public int skillCost = 0;
    public int skillRange = 0;
    public int skillLevel = 0;
    /**
     * How many times an attack sequence repeats per plan (rollValue % itemSlot + 1); loading
     * forces it to at least 1 because it is used as a modulus.
     */
    private int itemSlot = 0;
    public int minDamage = 0;
    public int maxDamage = 0;
    public boolean visible = true;
    public int attackRadius = 0;
    /**
     * Fixed-point speed that replaces the magnitude, but not the sign, of a sequence's built-in
     * velocity for non-zero kinds; 0 keeps the sequence's own speed.
     */
    private int speedBonus = 0;
    /**
     * Pairs of {item id, chance}; an id below 0 disables the pair.
     */
    private short[] dropTable = null;
    /**
     * Triples of {effect sequence, chance, damage}; an entry below 0 in the first field disables
     * the triple.
     */
    private short[] spawnTable = null;
    /**
     * Set during planning when a spawn-table roll succeeds; the next firing frame then launches
     * skill projectiles and clears it.
     */
    private boolean isSpawning = false;
    static Random random = new Random();
    public boolean isDead = false;
    /**
     * The last actor this one damaged, written by takeDamage on the attacker.
     */
    public Actor attacker = null;
    /**
     * Popup text kept as a ring of five parallel slots; textHead is the next slot to write, so a
     * sixth popup overwrites the oldest.
     */
    private int[] textX = new int[5];
    private int[] textY = new int[5];
    private int[] textStyle = new int[5];
    private boolean[] textActive = new boolean[5];
    private boolean[] textLevelUp = new boolean[5];
    private int[] textAge = new int[5];
    private int[] textLifetime = new int[5];
    private String[] textMessages = new String[5];
    private int textHead = 0;
    private static int presetBase = 0;
    /**
     * Default body sequence ranges; the stand range gates slot casts in castSkill.
     */
    public static int animStandFrom = 0;
    public static int animStandTo = 3;
    public static int animWalkFrom = 4;
    public static int animWalkTo = 8;
    public static int animAttackFrom = 11;
    public static int animAttackTo = 12;
    public static int animHitFrom = 15;
    public static int animHitTo = 16;
    public static int animDieFrom = 19;
    public static int animDieTo = 20;
    public static int animSkillFrom = 23;
    public static int animSkillTo = 24;
    public static int animCastFrom = 27;
    public static int animCastTo = 28;
    public static int animItemFrom = 31;
    public static int animItemTo = 32;
    public static int animEndFrom = 35;
    private static int animIdleEnd = 36;
    private static int animSpecialStart = 40;
    /**
     * Player body sequences 16–40 count as attacking when enemies test for being hit.
     */
    public static int animRangeStart = 16;
    public static int animRangeEnd = 40;
    public static int animRangeNext = 41;
    public static int animRangeLast = 44;
    public static int actionCount = 0;
    public static long totalDamage = 0;
    public static int totalKills = 0;
    public static long totalGold = 0;
    public boolean canAttack;
    public boolean canMove;
    public int shieldAmount;
    /**
     * Scratch path string built during load.
     */
    private static String cachedPath;
    /**
     * Static boxes for this actor and its target in pixels, written just before getAttackDirection
     * reads them.
     */
    private static int boundLeft;
    private static int boundRight;
    private static int boundTop;
    private static int boundBottom;
    private static int targetLeft;
    private static int targetRight;
    private static int targetTop;
    private static int targetBottom;
    /**
     * Fixed-point axis distance under which the AI attacks instead of walking closer: 12288 is 48
     * px and 28672 is 112 px.
     */
    private int wallMask = 12288;
    /**
     * Damage of the hit in progress; critical hits triple it.
     */
    static int hitCounter;
    /**
     * Shared random value, rerolled at several points and read for attack chance, crit fallback
     * damage and spawn rolls.
     */
    static int rollValue;
    /**
     * Gates all per-frame AI in update.
     */
    public static boolean autoAttack = true;
    /**
     * True when no patrol plan is running, which lets a new one be planned.
     */
    private boolean patrolDone = true;
    private int patrolIndex = 0;
    private int patrolCount = 0;
    /**
     * Up to three patrol steps created for kinds 48–70, run in order by patrolIndex up to
     * patrolCount.
     */
    private Tracker[] patrolSteps = new Tracker[3];
    /**
     * Eight-way direction from getAttackDirection: 0–7 or -1 for overlapping boxes.
     */
    private int facingDirection = 0;
    /**
     * Fixed-point displacement chosen by setMoveByDirection and handed to a patrol step.
     */
    private int pushX;
    private int pushY;
    private int aiRoll = 0;
    /**
     * Player position remembered when kind 42 starts an attack; its projectile spawns there.
     */
    private int pursueX;
    private int pursueY;
    private static int distX;
    private static int distY;
    private static boolean blockedX;
    private static boolean blockedY;
    private static int savedPosX;
    private static int savedPosY;
    /**
     * Projectile velocity (comboX/comboY) and spawn offset (comboOffX/comboOffY) in fixed point,
     * reset before each launch.
     */
    private static int comboX = 0;
    private static int comboY = 0;
    private static int comboOffX = 0;
    private static int comboOffY = 0;
    /**
     * Velocity sets for multi-projectile launches; spreadCount says how many entries are used.
     */
    private static int[] spreadX = new int[10];
    private static int[] spreadY = new int[10];
    /**
     * Fixed spawn offsets for kind 68's stationary ring of eight effects.
     */
    private static int[] ringX = new int[8];
    private static int[] ringY = new int[8];
    private static int spreadCount = 0;
    private static int ownIndex;
    private static int otherIndex;
    private static int[] ownRects;
    private static int[] otherRects;
    private static int overlapW;
    private static int overlapH;
    private static int spawnCounter = 0;
    private static int sizeW;
    private static int sizeH;
    private static int tileStart;
    private static int tileEnd;
    /**
     * Set by tryMove when the step was horizontal; the caller then applies only the x velocity.
     */
    static boolean isPushing = false;
    static int shapeW;
    static int shapeH;
    private static int flagsTemp;
    /**
     * Screen position of the actor's origin for this frame.
     */
    static int drawX;
    static int drawY;
    /**
     * Offset for the head sprite, rolled on each hit that starts its sequence 1.
     */
    private static int shakeX;
    private static int shakeY;

    /**
     * Reads one record in a fixed order: role, kind, pose, flags, position, an unused string,
     * speed, defense, drop id, the two boxes and then the stat block. Any change to the order
     * breaks every later field.
     */
    public final void loadFromStream(LzmaReader stream) {
        this.roleIndex = stream.readByte();
        this.kind = stream.readByte();
        this.bodySprite = new AnimationPlayer(SceneRunner.sceneAnims[this.roleIndex]);
        this.imageId = -1;
        // Kinds 0, 1 and 3 get a portrait image; any other kind keeps imagePath null.
        switch (this.kind) {
            case 0:
                this.imagePath = "/rolehead.png";
                break;
            case 1:
                this.imagePath = "/baofeihead.png";
                break;
            case 3:
                this.imagePath = "/zuoqiuminghead.png";
                break;
        }
        this.uiAnimId = -1;
        // The UI animation path is the actor name up to its first dot, so a name such as "abc.bin"
        // gives "/ani/abc_ui.bin"; the name must contain a dot.
        if ((this.kind >= 48 && this.kind <= 70) || this.kind == 32) {
            cachedPath = new StringBuffer().append("/ani/").append(SceneRunner.actorNames[this.roleIndex].substring(0, SceneRunner.actorNames[this.roleIndex].indexOf("."))).append("_ui.bin").toString();
            this.uiAnimId = SceneRunner.loadAnim(cachedPath);
        }
        if (this.imagePath != null) {
            this.imageId = SceneRunner.loadImage(this.imagePath);
        }
        // The pose byte is both the starting body sequence and the pose restored on respawn.
        this.initialPose = this.bodySprite.sequence = stream.readByte();
        if (this.kind == 0 || (this.kind >= 48 && this.kind <= 70)) {
            this.headSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[44]]);
            this.headSprite.sequence = 0;
            this.effectTimer = 0;
            this.auraSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[45]]);
            this.auraSprite.sequence = 0;
            this.shadowTimer = 0;
            // Kind 70 keeps its default facing, because its body sequences 20–23 are handled
            // separately in update.
            if (this.kind < 70) {
                this.facing = this.bodySprite.sequence;
            }
            if (this.kind >= 48 && this.kind <= 70) {
                for (int i = 0; i < 3; i++) {
                    this.patrolSteps[i] = new Tracker(this);
                }
            }
            if (this.kind == 48) {
                this.attackSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[46]]);
                this.wallMask = 28672;
                this.attackSprite.sequence = 0;
                this.attackTimer = 0;
            }
        } else if (this.kind == 32) {
            this.attackSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[46]]);
            this.attackSprite.sequence = 0;
            this.attackTimer = 0;
            this.headSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[44]]);
            this.headSprite.sequence = 0;
            this.effectTimer = 0;
            this.attackDelay = 30;
        } else if (this.kind == 42 && this.bodySprite.sequence > 0) {
            this.specialSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[73]]);
            this.attackDelay = 40;
            // For kind 42, body sequences 1.. map to facing, so sequence 3 gives facing 2.
            this.facing = this.bodySprite.sequence - 1;
        }
        if (this.kind == 0) {
            Actor self = this;
            // The local alias only refers to this actor; the loaded handle is checked before a
            // sprite is built because loading can return a negative value.
            self.skillLoadId = SceneRunner.loadUiAnim("/ani/king_jineng.bin");
            if (self.skillLoadId >= 0) {
                self.skillSprite = new AnimationPlayer(SceneRunner.uiAnims[self.skillLoadId]);
            }
        }
        this.flagsByte = stream.readByte();
        // Only the high four bits become state flags; for example a flags byte of 0x9A gives
        // stateFlags 9, which is visible plus active.
        this.stateFlags = (byte) ((this.flagsByte >> 4) & 15);
        // Map coordinates arrive in pixels and are shifted into 8.8 fixed point, so 100 becomes
        // 25600.
        this.spawnX = this.posX = stream.readUnsignedShort() << 8;
        this.spawnY = this.posY = stream.readUnsignedShort() << 8;
        stream.readUtfString();
        this.moveSpeed = stream.readInt2();
        this.defense = stream.readByte() & 255;
        this.dropId = stream.readShort();
        this.boundsRaw = new int[4];
        for (int i2 = 0; i2 < 4; i2++) {
            this.boundsRaw[i2] = stream.readShort();
        }
        this.bounds = new int[4];
        for (int i3 = 0; i3 < 4; i3++) {
            this.bounds[i3] = stream.readShort();
        }
        // Stats are cleared first so that kinds with an empty config record get zeros and no AI
        // (targetSlot -1).
        this.targetSlot = -1;
        this.attackRange = 0;
        this.hitRadius = 0;
        this.hp = 0;
        this.maxHp = 0;
        this.attackDamage = 0;
        this.attackSpeed = 0;
        this.agility = 0;
        this.attackRadius = 0;
        this.speedBonus = 0;
        this.isElite = false;
        if (this.kind == 0) {
            // The kind 0 record needs at least 19 entries, since indices 0 to 18 are read without
            // a length check.
            byte configCount = stream.readByte();
            this.configData = new short[configCount];
            for (int i4 = 0; i4 < configCount; i4++) {
                this.configData[i4] = (short) stream.readShort();
            }
            this.attackRange = this.configData[0];
            this.hitRadius = this.configData[1];
            this.strength = this.configData[2];
            this.agility = this.configData[3];
            this.hp = this.configData[4];
            this.maxHp = this.configData[5];
            this.mana = this.configData[6];
            this.maxMana = this.configData[7];
            this.stamina = this.configData[8];
            this.maxStamina = this.configData[9];
            this.attackDamage = this.configData[10];
            this.attackSpeed = this.configData[11];
            this.skillPower = this.configData[12];
            this.skillCost = this.configData[13];
            this.skillRange = this.configData[14];
            this.skillLevel = this.configData[15];
            this.itemSlot = this.configData[16];
            this.minDamage = this.configData[17];
            this.maxDamage = this.configData[18];
            // Only the first kind 0 load while GameCanvas.musicEnabled is set copies base stats
            // into GameCanvas, and it then clears the flag so later loads leave them alone.
            if (GameCanvas.musicEnabled) {
                GameCanvas.attackBase = this.attackDamage;
                GameCanvas.defenseBase = this.attackSpeed;
                GameCanvas.energy = this.skillPower;
                GameCanvas.bonusCoins = this.maxHp;
                GameCanvas.bonusExp = this.maxMana;
                GameCanvas.musicEnabled = false;
                return;
            }
            return;
        }
        byte configCount2 = stream.readByte();
        if (configCount2 > 0) {
            this.configData = new short[configCount2];
            for (int i5 = 0; i5 < configCount2; i5++) {
                this.configData[i5] = (short) stream.readShort();
            }
            this.targetSlot = this.configData[1];
            this.attackRange = this.configData[2];
            this.agility = this.configData[3];
            this.hp = this.configData[4];
            this.maxHp = this.configData[5];
            this.attackDamage = this.configData[6];
            this.attackSpeed = this.configData[7];
            this.attackRadius = this.configData[8];
            // A stored speed of 2 maps to 1024 (4 px per tick) rather than 2 << 8 = 512; any other
            // value n becomes n * 256.
            if (this.configData[9] == 2) {
                this.speedBonus = 1024;
            } else {
                this.speedBonus = this.configData[9] << 8;
            }
            this.itemSlot = this.configData[10];
            if (this.itemSlot <= 0) {
                this.itemSlot = 1;
            }
            this.hitRadius = this.configData[11];
            this.dropItemId = this.configData[12];
            this.isElite = this.configData[13] != 0;
            // Entry 14 is the pair count, so a count of 2 makes a 4-entry drop table filled from
            // indices 15 to 18.
            this.dropTable = new short[this.configData[14] << 1];
            int pos = 15;
            int k = 0;
            // pos ends at 15 plus the drop table length, which is the index of the spawn count;
            // with 2 drop pairs it is 19, and with none it stays 15.
            while (k < this.dropTable.length) {
                this.dropTable[k] = this.configData[k + 15];
                k++;
                pos = 15 + k;
            }
            if (this.configData[pos] > 0) {
                // The spawn table holds count times 3 entries read right after the count, so a
                // count of 1 copies indices pos+1 to pos+3.
                this.spawnTable = new short[this.configData[pos] * 3];
                int k2 = 0;
                while (k2 < this.spawnTable.length) {
                    this.spawnTable[k2] = this.configData[pos + 1 + k2];
                    // Only the first triple's effect field decides whether kinds 48–70 get a skill
                    // sprite; kinds 67 and above use a different scene animation.
                    if (this.spawnTable[k2] >= 0 && k2 == 0 && this.kind >= 48 && this.kind <= 70) {
                        if (this.kind >= 67) {
                            this.skillSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[75]]);
                        } else {
                            this.skillSprite = new AnimationPlayer(SceneRunner.sceneAnims[SceneRunner.actorIndices[72]]);
                        }
                    }
                    k2++;
                }
            }
        }
    }

    /**
     * Rewrites the stand, walk and attack starts from a base of 0; the parameter does not affect
     * the result.
     */
    public static void resetAnimRanges(int preset) {
        presetBase = 0;
        animStandFrom = 0;
        animStandTo = presetBase + 3;
        animWalkFrom = presetBase + 4;
        animWalkTo = presetBase + 8;
        animAttackFrom = presetBase + 11;
    }

    /**
     * Clears both targets, then re-applies each sprite's current sequence with the true flag so
     * they pick up state changed directly, as checkRespawn does; the skill sprite always goes to
     * sequence 0.
     */
    public void updateSprites() {
        this.targetIndex = -1;
        this.actionTarget = -1;
        playAction(this.bodySprite.sequence, true);
        if (this.headSprite != null) {
            this.headSprite.setSequence(this.headSprite.sequence, true);
        }
        if (this.auraSprite != null) {
            this.auraSprite.setSequence(this.auraSprite.sequence, true);
        }
        if (this.attackSprite != null) {
            this.attackSprite.setSequence(this.attackSprite.sequence, true);
        }
        if (this.specialSprite != null) {
            this.specialSprite.setSequence(this.specialSprite.sequence, true);
        }
        if (this.skillSprite != null) {
            this.skillSprite.setSequence(0, true);
        }
    }

    /**
     * Frees everything loadFromStream acquired. Patrol steps drop their target link first, and the
     * kind 0 skill animation is freed only when a handle is held.
     */
    public final void releaseResources() {
        for (int i = 0; i < 3; i++) {
            if (this.patrolSteps[i] != null) {
                this.patrolSteps[i].target = null;
                this.patrolSteps[i] = null;
            }
        }
        if (this.kind == 0) {
            Actor self = this;
            if (self.skillLoadId >= 0) {
                self.skillSprite.release();
                SceneRunner.releaseUiAnim(self.skillLoadId);
                self.skillLoadId = -1;
            }
        }
        if (this.bodySprite != null) {
            this.bodySprite.release();
        }
        if (this.headSprite != null) {
            this.headSprite.release();
        }
        if (this.auraSprite != null) {
            this.auraSprite.release();
        }
        if (this.attackSprite != null) {
            this.attackSprite.release();
        }
        if (this.specialSprite != null) {
            this.specialSprite.release();
        }
        // The image id is released whenever a path was set, as load always loads one in that case.
        if (this.imagePath != null) {
            SceneRunner.releaseImage(this.imageId);
        }
        if (this.uiAnimId >= 0) {
            SceneRunner.releaseAnim(this.uiAnimId);
        }
    }

    /**
     * Respawns only when more than 60 seconds have passed since death and no other visible, living
     * world sprite overlaps this box, so it cannot reappear on top of something.
     */
    public final boolean checkRespawn(long now) {
        if (now - this.lastRespawnTime <= 60000) {
            return false;
        }
        for (int i = 0; i < SceneRunner.worldSpriteCount; i++) {
            if (this != SceneRunner.worldSprites[i] && SceneRunner.worldSprites[i].isVisible() && !SceneRunner.worldSprites[i].isDead && isNear(SceneRunner.worldSprites[i], 1)) {
                return false;
            }
        }
        // HP is refilled to max, the actor is shown again, and the body and sub-sprites go back to
        // their starting sequences before updateSprites re-applies them.
        this.isDead = false;
        this.hp = this.maxHp;
        markVisible();
        this.bodySprite.sequence = this.initialPose;
        if (this.headSprite != null) {
            this.headSprite.sequence = 0;
        }
        if (this.auraSprite != null) {
            this.auraSprite.sequence = 0;
        }
        if (this.attackSprite != null) {
            this.attackSprite.sequence = 0;
        }
        updateSprites();
        return true;
    }

    /**
     * Per-frame AI, split by kind. Head and aura sprites are returned to sequence 0 first, and
     * each kind branch returns on its own.
     */
    public void update() {
        boolean hit;
        if (autoAttack) {
            if (this.headSprite != null && this.headSprite.isActiveInRange(1, 1)) {
                this.headSprite.setSequence(0, false);
            }
            if (!this.isDead && this.auraSprite != null && this.auraSprite.isActiveInRange(1, 1)) {
                this.auraSprite.setSequence(0, false);
            }
            // Kind 42: body sequence 0 is static. Otherwise it stands at 1+facing, winds up at
            // 9+facing and fires specialSprite at the remembered player position when the wind-up
            // finishes.
            if (this.kind == 42) {
                Actor self = this;
                if (self.bodySprite.sequence != 0) {
                    if (GameCanvas.baseY == 38) {
                        rollValue = Math.abs(random.nextInt());
                        Actor player = SceneRunner.sprites[0];
                        // Launching only once the wind-up sequence has finished gives one
                        // projectile per attack; the projectile has zero velocity and frame limit
                        // -1.
                        if (self.bodySprite.isInRange(9, 12) && self.bodySprite.finished) {
                            self.bodySprite.setSequence(1 + self.facing, true);
                            self.actionTarget = -1;
                            Sprite sprite = SceneRunner.eventQueue.acquire(self, self.specialSprite, false, self.attackDamage, self.pursueX, self.pursueY, 0, 0);
                            sprite.applyFlags(1, false);
                            sprite.setFrameLimit(-1);
                            self.targetIndex = -1;
                        }
                        // Attacks about one time in three (rollValue % 3 == 0) once idle longer
                        // than attackDelay, with no shot pending, and with the player inside
                        // attackRadius on both axes.
                        if (self.idleTicks > self.attackDelay && rollValue % 3 == 0 && self.targetIndex == -1 && self.isInRange(player, self.attackRadius, self.attackRadius)) {
                            self.bodySprite.setSequence(9 + self.facing, true);
                            self.pursueX = player.posX;
                            self.pursueY = player.posY;
                            comboY = 0;
                            comboX = 0;
                            self.idleTicks = 0;
                        }
                        self.idleTicks++;
                    }
                    // When GameCanvas.baseY is 40 the actor just holds its standing sequence.
                    if (GameCanvas.baseY == 40) {
                        self.playAction(1 + self.facing, false);
                        self.actionTarget = -1;
                        return;
                    }
                    return;
                }
                self.playAction(self.bodySprite.sequence, false);
                return;
            } else if (this.kind == 32) {
                // Kind 32: sequence 0 is the idle at more than half HP, 2 the idle at half or
                // less, 1 and 3 their hit reactions, and 4 the state it enters on death.
                Actor self2 = this;
                // Once in sequence 4 the actor does nothing more than keep that sequence.
                if (self2.bodySprite.isInRange(4, 4)) {
                    if (self2.bodySprite.isActiveInRange(4, 4)) {
                        self2.bodySprite.setSequence(4, false);
                        return;
                    }
                    return;
                }
                if (GameCanvas.baseY == 38) {
                    rollValue = Math.abs(random.nextInt());
                    Actor player2 = SceneRunner.sprites[0];
                    // A finished hit reaction returns to the matching idle: 1 goes back to 0 and 3
                    // to 2.
                    if (self2.bodySprite.isInRange(1, 1)) {
                        if (self2.bodySprite.finished) {
                            self2.bodySprite.setSequence(0, true);
                            self2.actionTarget = -1;
                        }
                    } else if (self2.bodySprite.isInRange(3, 3)) {
                        if (self2.bodySprite.finished) {
                            self2.bodySprite.setSequence(2, true);
                            self2.actionTarget = -1;
                        }
                    } else {
                        self2.bodySprite.setSequence(self2.bodySprite.sequence, false);
                    }
                    // Being hit takes priority over attacking. The player must be in an attacking
                    // sequence, this actor must not already be hit by that attack, and the two
                    // frame boxes must overlap.
                    if (self2.actionTarget == -1 && player2.bodySprite.isInRange(animRangeStart, animRangeEnd) && self2.collidesWith(player2)) {
                        self2.takeDamage(player2, player2.attackDamage);
                    } else if (self2.idleTicks > self2.attackDelay && rollValue % 3 == 0 && self2.isInRange(player2, self2.attackRadius, self2.attackRadius)) {
                        // Boxes are shifted up, by 36 px for this actor and 10 px for the player,
                        // before the direction test, so the direction is judged from those raised
                        // positions.
                        boundLeft = (self2.posX >> 8) + self2.bounds[0];
                        boundRight = (self2.posX >> 8) + self2.bounds[2];
                        boundTop = ((self2.posY >> 8) + self2.bounds[1]) - 36;
                        boundBottom = ((self2.posY >> 8) + self2.bounds[3]) - 36;
                        targetLeft = (player2.posX >> 8) + player2.bounds[0];
                        targetRight = (player2.posX >> 8) + player2.bounds[2];
                        targetTop = ((player2.posY >> 8) + player2.bounds[1]) - 10;
                        targetBottom = ((player2.posY >> 8) + player2.bounds[3]) - 10;
                        self2.getAttackDirection();
                        comboY = 0;
                        comboX = 0;
                        comboOffX = 0;
                        comboOffY = 0;
                        // Each of the eight directions gives a velocity of 5 px per tick (1280) on
                        // one or both axes, a spawn offset and the nearest four-way facing; for
                        // example direction 1 shoots straight along +y from 90 px above (-23040).
                        if (self2.facingDirection == 1) {
                            comboY = 1280;
                            comboOffY = -23040;
                            self2.facing = 0;
                        } else if (self2.facingDirection == 6) {
                            comboY = -1280;
                            comboOffY = -9216;
                            self2.facing = 1;
                        } else if (self2.facingDirection == 3) {
                            comboX = 1280;
                            comboOffX = 4096;
                            comboOffY = -9216;
                            self2.facing = 3;
                        } else if (self2.facingDirection == 4) {
                            comboX = -1280;
                            comboOffX = -4096;
                            comboOffY = -9216;
                            self2.facing = 2;
                        } else if (self2.facingDirection == 0) {
                            comboX = 1280;
                            comboY = 1280;
                            comboOffX = 4096;
                            comboOffY = -9216;
                            self2.facing = 3;
                        } else if (self2.facingDirection == 2) {
                            comboX = -1280;
                            comboY = 1280;
                            comboOffX = -4096;
                            comboOffY = -9216;
                            self2.facing = 2;
                        } else if (self2.facingDirection == 5) {
                            comboX = 1280;
                            comboY = -1280;
                            comboOffX = 4096;
                            comboOffY = -9216;
                            self2.facing = 3;
                        } else if (self2.facingDirection == 7) {
                            comboX = -1280;
                            comboY = -1280;
                            comboOffX = -4096;
                            comboOffY = -9216;
                            self2.facing = 2;
                        }
                        Sprite sprite2 = SceneRunner.eventQueue.acquire(self2, self2.attackSprite, false, self2.attackDamage, self2.posX + comboOffX, self2.posY + comboOffY, comboX, comboY);
                        sprite2.applyFlags(1 + self2.facing, false);
                        // Projectiles from this branch are limited to 40 frames.
                        sprite2.setFrameLimit(40);
                        self2.idleTicks = 0;
                        self2.targetIndex = -1;
                    }
                }
                self2.idleTicks++;
                return;
            } else if ((this.kind >= 48 && this.kind <= 70) || this.kind == 2) {
                Actor self3 = this;
                // A dead AI actor waits for the aura's death sequence (1) to finish, then hides,
                // moves back to its spawn point, and may publish its drop id and tick triggers for
                // its kind.
                if (self3.isDead) {
                    if (self3.auraSprite != null && self3.auraSprite.isFinishedInRange(1, 1)) {
                        self3.markHidden();
                        self3.posX = self3.spawnX;
                        self3.posY = self3.spawnY;
                        Actor actor = self3;
                        if (((self3.stateFlags & 4) != 0) && self3.dropId >= 0) {
                            lastPickupId = self3.dropId;
                        }
                        if (GameCanvas.autoMode) {
                            GameCanvas.tickTriggers(self3.kind);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Kind 70 body sequences 20–23 run on their own, with no AI.
                if (self3.kind == 70 && self3.bodySprite.sequence >= 20 && self3.bodySprite.sequence <= 23) {
                    self3.playAction(self3.bodySprite.sequence, false);
                    return;
                }
                // Runs the AI only while GameCanvas.baseY is 38 and targetSlot is not negative;
                // the boxes and fixed-point distances to the player are prepared for the tests
                // below.
                if (GameCanvas.baseY == 38 && self3.targetSlot >= 0) {
                    Actor player3 = SceneRunner.sprites[0];
                    boundLeft = (self3.posX >> 8) + self3.bounds[0];
                    boundRight = (self3.posX >> 8) + self3.bounds[2];
                    boundTop = (self3.posY >> 8) + self3.bounds[1];
                    boundBottom = (self3.posY >> 8) + self3.bounds[3];
                    targetLeft = (player3.posX >> 8) + player3.bounds[0];
                    targetRight = (player3.posX >> 8) + player3.bounds[2];
                    targetTop = (player3.posY >> 8) + player3.bounds[1];
                    targetBottom = (player3.posY >> 8) + player3.bounds[3];
                    distX = Math.abs(self3.posX - player3.posX);
                    distY = Math.abs(self3.posY - player3.posY);
                    if (self3.actionTarget == -1 && player3.bodySprite.isInRange(animRangeStart, animRangeEnd) && self3.collidesWith(player3)) {
                        self3.takeDamage(player3, player3.attackDamage);
                    } else {
                        // Patrol steps do not advance during hit reactions (sequences 12–15,
                        // started by takeDamage as 12+facing).
                        if (!self3.bodySprite.isInRange(12, 15)) {
                            if (!self3.patrolDone && self3.patrolIndex < self3.patrolCount) {
                                Tracker trackerStep = self3.patrolSteps[self3.patrolIndex];
                                // Step state 0 takes its goal either as an absolute point or
                                // relative to its target, and state 1 always relative to the
                                // target; both then move to state 2, so the goal is fixed once.
                                if (trackerStep.state == 0) {
                                    if (trackerStep.target == null) {
                                        trackerStep.posX = trackerStep.targetX;
                                        trackerStep.posY = trackerStep.targetY;
                                    } else {
                                        trackerStep.posX = trackerStep.target.posX + trackerStep.targetX;
                                        trackerStep.posY = trackerStep.target.posY + trackerStep.targetY;
                                    }
                                    trackerStep.state = 2;
                                } else if (trackerStep.state == 1) {
                                    trackerStep.posX = trackerStep.target.posX + trackerStep.targetX;
                                    trackerStep.posY = trackerStep.target.posY + trackerStep.targetY;
                                    trackerStep.state = 2;
                                }
                                // Vertical movement runs first: it stops when the remaining y gap
                                // is no more than one tick's movement, otherwise the walk sequence
                                // plays. Horizontal movement then works the same way.
                                if (self3.patrolSteps[self3.patrolIndex].active) {
                                    if (Math.abs(self3.posY - self3.patrolSteps[self3.patrolIndex].posY) <= Math.abs(self3.velocityY)) {
                                        self3.patrolSteps[self3.patrolIndex].active = false;
                                        self3.velocityY = 0;
                                    } else {
                                        self3.playAction(4 + self3.facing, false);
                                    }
                                } else if (self3.patrolSteps[self3.patrolIndex].visible) {
                                    if (Math.abs(self3.posX - self3.patrolSteps[self3.patrolIndex].posX) <= Math.abs(self3.velocityX)) {
                                        self3.patrolSteps[self3.patrolIndex].visible = false;
                                        self3.velocityX = 0;
                                    } else {
                                        self3.playAction(4 + self3.facing, false);
                                    }
                                } else if (self3.patrolSteps[self3.patrolIndex].delay < self3.patrolSteps[self3.patrolIndex].offsetX) {
                                    if (self3.bodySprite.isFinishedInRange(self3.patrolSteps[self3.patrolIndex].offsetY, self3.patrolSteps[self3.patrolIndex].offsetY + 4)) {
                                        self3.patrolSteps[self3.patrolIndex].delay++;
                                        self3.targetIndex = -1;
                                    }
                                    if (self3.patrolSteps[self3.patrolIndex].delay < self3.patrolSteps[self3.patrolIndex].offsetX) {
                                        self3.playAction(self3.patrolSteps[self3.patrolIndex].offsetY + self3.facing, false);
                                    } else {
                                        self3.playAction(0 + self3.facing, false);
                                    }
                                } else if (!(self3.patrolSteps[self3.patrolIndex].visible | self3.patrolSteps[self3.patrolIndex].active)) {
                                    Tracker trackerStep2 = self3.patrolSteps[self3.patrolIndex];
                                    int i = trackerStep2.speedX;
                                    trackerStep2.speedX = i + 1;
                                    if (i > self3.patrolSteps[self3.patrolIndex].speedY) {
                                        self3.patrolIndex++;
                                        if (self3.patrolIndex >= self3.patrolCount) {
                                            self3.patrolDone = true;
                                        }
                                    }
                                    self3.playAction(0 + self3.facing, false);
                                }
                            } else {
                                self3.patrolDone = true;
                                self3.patrolCount = 0;
                                self3.patrolIndex = 0;
                            }
                        }
                        // A new plan is made only when the previous one is done, idle time exceeds
                        // attackDelay, and the body sprite's isActiveInRange(12, 15) holds; it
                        // always starts from step 0.
                        if (self3.patrolDone && self3.bodySprite.isActiveInRange(12, 15) && self3.idleTicks > self3.attackDelay) {
                            self3.patrolDone = false;
                            self3.patrolCount = 0;
                            self3.patrolIndex = 0;
                            rollValue = Math.abs(random.nextInt());
                            int abs = Math.abs(random.nextInt());
                            int rand2 = abs;
                            // The rolled walk distance is below attackRadius, and one roll in
                            // eight overrides it with 32 px; attackRadius must not be zero here.
                            int rolledSpeed = (abs + 1) % self3.attackRadius;
                            int dirSpeed = rolledSpeed;
                            if ((rollValue & 7) == 0) {
                                dirSpeed = 32;
                            }
                            int coin = rollValue & 1;
                            int roll = rollValue & 7;
                            self3.facingDirection = self3.getAttackDirection();
                            self3.pushY = 0;
                            self3.pushX = 0;
                            // In range of the player, the eight-way direction is turned into a
                            // four-way facing; diagonals use a coin flip to pick one of their two
                            // axes, for example direction 0 gives right (3) or down (0).
                            if (self3.isInRange(player3, self3.attackRadius, self3.attackRadius)) {
                                self3.patrolSteps[self3.patrolCount].reset();
                                switch (self3.facingDirection) {
                                    case 0:
                                        if (coin == 0) {
                                            self3.facing = 3;
                                            break;
                                        } else {
                                            self3.facing = 0;
                                            break;
                                        }
                                    case 1:
                                        self3.facing = 0;
                                        break;
                                    case 2:
                                        if (coin == 0) {
                                            self3.facing = 2;
                                            break;
                                        } else {
                                            self3.facing = 0;
                                            break;
                                        }
                                    case 3:
                                        self3.facing = 3;
                                        break;
                                    case 4:
                                        self3.facing = 2;
                                        break;
                                    case 5:
                                        if (coin == 0) {
                                            self3.facing = 1;
                                            break;
                                        } else {
                                            self3.facing = 3;
                                            break;
                                        }
                                    case 6:
                                        self3.facing = 1;
                                        break;
                                    case 7:
                                        if (coin == 0) {
                                            self3.facing = 2;
                                            break;
                                        } else {
                                            self3.facing = 1;
                                            break;
                                        }
                                }
                                if (self3.facingDirection >= 0) {
                                    self3.setMoveByDirection(self3.facing, dirSpeed);
                                }
                                // Each enabled spawn triple gets its own roll, and a triple with
                                // chance 50 succeeds on 10 * (roll % 11) values 0–40, which is 5
                                // of 11. A success also widens wallMask to 112 px so the actor
                                // attacks from further away.
                                if (self3.spawnTable != null) {
                                    self3.isSpawning = false;
                                    int k = 0;
                                    while (true) {
                                        if (k >= self3.spawnTable.length / 3) {
                                            break;
                                        } else if (self3.spawnTable[k * 3] < 0) {
                                            k++;
                                        } else {
                                            self3.isSpawning = 10 * (rollValue % 11) < self3.spawnTable[(k * 3) + 1];
                                            if (self3.isSpawning) {
                                                break;
                                            }
                                            rollValue = Math.abs(random.nextInt());
                                            k++;
                                        }
                                    }
                                    if (self3.isSpawning) {
                                        self3.wallMask = 28672;
                                    } else {
                                        self3.wallMask = 12288;
                                    }
                                }
                                if (self3.kind == 68) {
                                    self3.wallMask = 28672;
                                }
                                blockedY = false;
                                blockedX = false;
                                if (distX < self3.wallMask) {
                                    blockedX = true;
                                }
                                if (distY < self3.wallMask) {
                                    blockedY = true;
                                }
                                // Attacks instead of walking when the boxes overlap (-1), or when
                                // the player lies straight ahead on an axis and the gap on that
                                // axis is below wallMask. It repeats 1 time for a skill, otherwise
                                // rollValue % itemSlot + 1 times, then waits 10 ticks.
                                if (self3.facingDirection == -1 || ((blockedY && (self3.facingDirection == 1 || self3.facingDirection == 6)) || (blockedX && (self3.facingDirection == 3 || self3.facingDirection == 4)))) {
                                    self3.targetIndex = -1;
                                    self3.patrolSteps[self3.patrolCount].deactivate();
                                    if (self3.isSpawning) {
                                        if (self3.kind >= 67 && self3.kind <= 70) {
                                            self3.patrolSteps[self3.patrolCount].setOffset(1, 16);
                                        } else {
                                            self3.patrolSteps[self3.patrolCount].setOffset(1, 8);
                                        }
                                    } else {
                                        self3.patrolSteps[self3.patrolCount].setOffset((rollValue % self3.itemSlot) + 1, 8);
                                    }
                                    self3.patrolSteps[self3.patrolCount].speedY = 10;
                                } else {
                                    // Otherwise walks toward the player by the push displacement
                                    // and waits 2 ticks afterwards.
                                    self3.patrolSteps[self3.patrolCount].track(self3, self3.pushX, self3.pushY);
                                    self3.patrolSteps[self3.patrolCount].speedY = 2;
                                }
                            } else {
                                self3.patrolSteps[self3.patrolCount].reset();
                                // Out of range, the actor idles for 10 ticks when roll or coin is
                                // 0. Otherwise it walks 10, 11, 14 or 15 px in a random facing and
                                // then waits 15 to 22 ticks.
                                if (roll == 0 || coin == 0) {
                                    self3.patrolSteps[self3.patrolCount].deactivate();
                                    self3.patrolSteps[self3.patrolCount].speedY = 10;
                                } else {
                                    int distX3 = (rand2 & 5) + 10;
                                    int distY3 = (rand2 & 7) + 15;
                                    self3.facing = rand2 & 3;
                                    self3.setMoveByDirection(self3.facing, distX3);
                                    self3.patrolSteps[self3.patrolCount].track(self3, self3.pushX, self3.pushY);
                                    self3.patrolSteps[self3.patrolCount].speedY = distY3;
                                }
                            }
                            self3.patrolCount++;
                            if (self3.patrolCount > 2) {
                                self3.patrolCount = 2;
                            }
                        }
                    }
                    // Knockback moves only on frame index 1 of the hit reaction and is zero on the
                    // other frames.
                    if (self3.bodySprite.isInRange(12, 15)) {
                        if (self3.bodySprite.sequenceIndex == 1) {
                            self3.velocityX = self3.savedVelocityX;
                            self3.velocityY = self3.savedVelocityY;
                        } else {
                            self3.velocityX = 0;
                            self3.velocityY = 0;
                        }
                    }
                    // Kind 59 attack sequences 8–11 move the same way, only on frame index 1.
                    if (self3.kind == 59 && self3.bodySprite.isInRange(8, 11)) {
                        if (self3.bodySprite.sequenceIndex == 1) {
                            self3.velocityX = self3.savedVelocityX;
                            self3.velocityY = self3.savedVelocityY;
                        } else {
                            self3.velocityX = 0;
                            self3.velocityY = 0;
                        }
                    }
                    self3.idleTicks++;
                }
                // A finished hit reaction, or being frozen with neither canAttack nor canMove
                // while baseY is 40, returns the actor to standing and lets it be hit again; the
                // frozen case also clears all velocity.
                if (self3.bodySprite.isFinishedInRange(12, 15) || (GameCanvas.baseY == 40 && !self3.canAttack && !self3.canMove)) {
                    self3.playAction(0 + self3.facing, false);
                    self3.patrolDone = true;
                    self3.actionTarget = -1;
                    if (GameCanvas.baseY == 40 && !self3.canAttack && !self3.canMove) {
                        self3.velocityY = 0;
                        self3.velocityX = 0;
                        self3.savedVelocityY = 0;
                        self3.savedVelocityX = 0;
                    }
                }
                // frameTicks == 0 restricts the check to the first tick of a frame, so the last
                // frame fires only once.
                if ((self3.bodySprite.isInRange(8, 11) || self3.bodySprite.isInRange(16, 19)) && self3.bodySprite.frameTicks == 0) {
                    AnimationPlayer sprite3 = self3.bodySprite;
                    AnimationPlayer sprite4 = self3.bodySprite;
                    // Fire projectiles on the last frame of the attack sequence
                    if (sprite3.sequenceIndex == (sprite4.model.sequenceLengths[sprite4.sequence] - 1) - 0) {
                        Actor actor2 = self3;
                        comboOffX = 0;
                        comboOffY = 0;
                        comboY = 0;
                        comboX = 0;
                        // Kind 48 fires its attack sprite at 5 px per tick, with an offset for
                        // each facing; for example facing 2 starts 30 px left and 22 px up.
                        if (actor2.kind == 48) {
                            switch (actor2.facing) {
                                case 0:
                                    comboY = 1280;
                                    comboOffX = 0;
                                    comboOffY = -2560;
                                    break;
                                case 1:
                                    comboY = -1280;
                                    comboOffX = 0;
                                    comboOffY = -10240;
                                    break;
                                case 2:
                                    comboX = -1280;
                                    comboOffX = -7680;
                                    comboOffY = -5632;
                                    break;
                                case 3:
                                    comboX = 1280;
                                    comboOffX = 6144;
                                    comboOffY = -5120;
                                    break;
                            }
                        } else if (actor2.kind >= 48 && actor2.kind <= 66) {
                            switch (actor2.facing) {
                                case 0:
                                    comboY = 1280;
                                    comboOffX = 0;
                                    comboOffY = 5120;
                                    break;
                                case 1:
                                    comboY = -1280;
                                    comboOffX = 0;
                                    comboOffY = -10240;
                                    break;
                                case 2:
                                    comboX = -1280;
                                    comboOffX = -7680;
                                    comboOffY = 0;
                                    break;
                                case 3:
                                    comboX = 1280;
                                    comboOffX = 6144;
                                    comboOffY = 0;
                                    break;
                            }
                        } else if (actor2.kind == 67) {
                            spreadCount = 5;
                            comboOffX = 0;
                            comboOffY = -5120;
                            switch (actor2.facing) {
                                case 0:
                                    spreadX[0] = 0;
                                    spreadY[0] = 1280;
                                    spreadX[1] = 512;
                                    spreadY[1] = 512;
                                    spreadX[2] = -512;
                                    spreadY[2] = 512;
                                    spreadX[3] = -256;
                                    spreadY[3] = 768;
                                    spreadX[4] = 256;
                                    spreadY[4] = 768;
                                    break;
                                case 1:
                                    spreadX[0] = 0;
                                    spreadY[0] = -1280;
                                    spreadX[1] = 512;
                                    spreadY[1] = -512;
                                    spreadX[2] = -512;
                                    spreadY[2] = -512;
                                    spreadX[3] = 256;
                                    spreadY[3] = -768;
                                    spreadX[4] = -256;
                                    spreadY[4] = -768;
                                    break;
                                case 2:
                                    spreadX[0] = -1280;
                                    spreadY[0] = 0;
                                    spreadX[1] = -512;
                                    spreadY[1] = -512;
                                    spreadX[2] = -512;
                                    spreadY[2] = 512;
                                    spreadX[3] = -768;
                                    spreadY[3] = -256;
                                    spreadX[4] = -768;
                                    spreadY[4] = 256;
                                    break;
                                case 3:
                                    spreadX[0] = 1280;
                                    spreadY[0] = 0;
                                    spreadX[1] = 512;
                                    spreadY[1] = -512;
                                    spreadX[2] = 512;
                                    spreadY[2] = 512;
                                    spreadX[3] = 768;
                                    spreadY[3] = -256;
                                    spreadX[4] = 768;
                                    spreadY[4] = 256;
                                    break;
                            }
                        } else if (actor2.kind >= 68) {
                            spreadCount = 8;
                            spreadX[0] = 0;
                            spreadY[0] = 1280;
                            spreadX[1] = 0;
                            spreadY[1] = -1280;
                            spreadX[2] = -1280;
                            spreadY[2] = 0;
                            spreadX[3] = 1280;
                            spreadY[3] = 0;
                            spreadX[4] = 768;
                            spreadY[4] = 768;
                            spreadX[5] = -768;
                            spreadY[5] = 768;
                            spreadX[6] = 768;
                            spreadY[6] = -768;
                            spreadX[7] = -768;
                            spreadY[7] = -768;
                            ringX[0] = 0;
                            ringY[0] = -17920;
                            ringX[1] = 0;
                            ringY[1] = -2560;
                            ringX[2] = -7680;
                            ringY[2] = -10240;
                            ringX[3] = 7680;
                            ringY[3] = -10240;
                            ringX[4] = 3840;
                            ringY[4] = -14080;
                            ringX[5] = -3840;
                            ringY[5] = -14080;
                            ringX[6] = 3840;
                            ringY[6] = -6400;
                            ringX[7] = -3840;
                            ringY[7] = -6400;
                            switch (actor2.facing) {
                                case 0:
                                    comboOffX = 0;
                                    comboOffY = -5120;
                                    comboX = 0;
                                    comboY = 1536;
                                    break;
                                case 1:
                                    comboOffX = 0;
                                    comboOffY = -15872;
                                    comboX = 0;
                                    comboY = -1536;
                                    break;
                                case 2:
                                    comboOffX = -8960;
                                    comboOffY = -5888;
                                    comboX = -1536;
                                    comboY = 0;
                                    break;
                                case 3:
                                    comboOffX = 8192;
                                    comboOffY = -5632;
                                    comboX = 1536;
                                    comboY = 0;
                                    break;
                            }
                            if (actor2.kind == 69) {
                                comboOffY = 0;
                                comboOffX = 0;
                            } else if (actor2.kind == 70) {
                                comboOffX = 0;
                                comboOffY = -15360;
                            }
                        }
                        // Only kind 48 fires every time it attacks; the other kinds need a
                        // successful spawn roll and a skill sprite, and that roll is used up by
                        // the launch.
                        if (self3.kind == 48) {
                            Sprite sprite5 = SceneRunner.eventQueue.acquire(self3, self3.attackSprite, false, self3.attackDamage, self3.posX + comboOffX, self3.posY + comboOffY, comboX, comboY);
                            sprite5.applyFlags(1 + self3.facing, false);
                            sprite5.setFrameLimit(40);
                        } else if (self3.kind >= 49 && self3.kind <= 70 && self3.kind != 68 && self3.isSpawning && self3.skillSprite != null) {
                            if (self3.kind >= 67) {
                                for (int spread = 0; spread < spreadCount; spread++) {
                                    // Skill projectiles take their sequence and damage from the
                                    // first spawn triple.
                                    Sprite sprite6 = SceneRunner.eventQueue.acquire(self3, self3.skillSprite, false, self3.spawnTable[2], self3.posX + comboOffX, self3.posY + comboOffY, spreadX[spread], spreadY[spread]);
                                    sprite6.applyFlags(self3.spawnTable[0] + 1, false);
                                    sprite6.setFrameLimit(40);
                                }
                            } else {
                                Sprite sprite7 = SceneRunner.eventQueue.acquire(self3, self3.skillSprite, false, self3.spawnTable[2], self3.posX + comboOffX, self3.posY + comboOffY, comboX, comboY);
                                sprite7.applyFlags(self3.spawnTable[0] + 1, false);
                                sprite7.setFrameLimit(25);
                            }
                            self3.isSpawning = false;
                        } else if (self3.kind == 68 && self3.isSpawning && self3.skillSprite != null) {
                            for (int spread2 = 0; spread2 < spreadCount; spread2++) {
                                Sprite sprite8 = SceneRunner.eventQueue.acquire(self3, self3.skillSprite, false, self3.spawnTable[2], self3.posX + ringX[spread2], self3.posY + ringY[spread2], 0, 0);
                                sprite8.applyFlags(self3.spawnTable[0] + 1, false);
                                sprite8.setFrameLimit(5);
                            }
                        }
                    }
                }
                // The position before moving is saved so that a contact with a world object can
                // undo the step.
                savedPosX = self3.posX;
                savedPosY = self3.posY;
                // tryMove checks one axis only, x first, so with both velocities set only x moves
                // this tick. A zero step also reports false, which stops a camera pan following
                // this actor.
                if (self3.tryMove(self3.velocityX, self3.velocityY)) {
                    if (isPushing) {
                        self3.posX += self3.velocityX;
                    } else {
                        self3.posY += self3.velocityY;
                    }
                } else {
                    if (self3 == SceneRunner.panTarget) {
                        SceneRunner.cameraPanY = false;
                        SceneRunner.cameraPanX = false;
                    }
                    // A blocked axis has its velocity cleared and the current patrol step's flag
                    // for that axis cleared, so the step counts as arrived.
                    if (self3.velocityX != 0) {
                        self3.patrolSteps[self3.patrolIndex].visible = false;
                        self3.velocityX = 0;
                    }
                    if (self3.velocityY != 0) {
                        self3.velocityY = 0;
                        self3.patrolSteps[self3.patrolIndex].active = false;
                    }
                }
                Actor actor3 = self3;
                int i2 = 0;
                // Undo the step when it runs into another visible, living world object
                while (true) {
                    if (i2 >= SceneRunner.worldSpriteCount) {
                        hit = false;
                        break;
                    } else if (SceneRunner.worldSprites[i2].isVisible() && SceneRunner.worldSprites[i2].isOnScreen() && !SceneRunner.worldSprites[i2].isDead && actor3 != SceneRunner.worldSprites[i2] && SceneRunner.worldSprites[i2].kind >= 1 && SceneRunner.worldSprites[i2].kind <= 43 && actor3.isNear(SceneRunner.worldSprites[i2], 1)) {
                        hit = true;
                        break;
                    } else {
                        i2++;
                    }
                }
                if (hit) {
                    self3.posX = savedPosX;
                    self3.posY = savedPosY;
                    if (self3 == SceneRunner.panTarget) {
                        SceneRunner.cameraPanY = false;
                        SceneRunner.cameraPanX = false;
                    }
                    if (self3.velocityX != 0) {
                        self3.patrolSteps[self3.patrolIndex].visible = false;
                        self3.velocityX = 0;
                    }
                    if (self3.velocityY != 0) {
                        self3.velocityY = 0;
                        self3.patrolSteps[self3.patrolIndex].active = false;
                        return;
                    }
                    return;
                }
                return;
            } else {
                playAction(this.bodySprite.sequence, false);
                return;
            }
        }
        return;
    }

    /**
     * Reads the static boxes and returns where the target lies, with larger y treated as downward:
     * 0 below-right, 5 above-right, 2 below-left, 7 above-left, 1 below, 6 above, 3 right, 4 left,
     * and -1 when the boxes overlap on both axes. Corners are tested before pure axes.
     */
    private int getAttackDirection() {
        this.facingDirection = -1;
        if (boundRight <= targetLeft && boundBottom <= targetTop) {
            this.facingDirection = 0;
        } else if (boundRight <= targetLeft && boundTop >= targetBottom) {
            this.facingDirection = 5;
        } else if (boundLeft >= targetRight && boundBottom <= targetTop) {
            this.facingDirection = 2;
        } else if (boundLeft >= targetRight && boundTop >= targetBottom) {
            this.facingDirection = 7;
        } else if (boundBottom <= targetTop) {
            this.facingDirection = 1;
        } else if (boundTop >= targetBottom) {
            this.facingDirection = 6;
        } else if (boundRight <= targetLeft) {
            this.facingDirection = 3;
        } else if (boundLeft >= targetRight) {
            this.facingDirection = 4;
        }
        return this.facingDirection;
    }

    /**
     * Applies one hit from attacker. Damage is reduced by this actor's attackSpeed, may become
     * critical from the attacker's skillPower, and shows a popup; a kill pays out to the attacker
     * and rolls the drop table, otherwise a hit reaction with knockback plays.
     */
    public void takeDamage(Actor attacker, int damage) {
        this.velocityY = 0;
        this.velocityX = 0;
        this.idleTicks = 0;
        SceneRunner.hintShown = true;
        actionCount++;
        attacker.attacker = this;
        PlayerSprite.lastHitTime = System.currentTimeMillis();
        // Non-positive damage becomes 1 to 3 from the previous roll; for example damage 8 against
        // attackSpeed 10 with rollValue 7 gives 7 % 3 + 1 = 2.
        hitCounter = damage - this.attackSpeed;
        if (hitCounter <= 0) {
            hitCounter = (rollValue % 3) + 1;
        }
        Actor source = attacker;
        Actor target = this;
        rollValue = Math.abs(random.nextInt());
        // aiRoll is one of 0, 10, ..., 100, so skillPower 30 makes rolls 0, 10 and 20 critical, a
        // 3 in 11 chance; a critical hit deals triple damage, uses popup style 1 and shakes the
        // screen.
        target.aiRoll = 10 * (Math.abs(rollValue) % 11);
        if (target.aiRoll < source.skillPower) {
            hitCounter *= 3;
            target.addPopupText(new StringBuffer().append(":").append(String.valueOf(Math.abs(hitCounter))).toString(), target.posX >> 8, (target.posY >> 8) - 30, 1);
            SceneRunner.setShake(4);
        } else {
            target.addPopupText(String.valueOf(Math.abs(hitCounter)), target.posX >> 8, (target.posY >> 8) - 30, 0);
        }
        changeHp(-hitCounter);
        this.isDead = isDead();
        // Marks the actor as hit by the current attack, which blocks further hits until it is
        // reset.
        this.actionTarget = 0;
        if (this.isDead) {
            Actor self = this;
            // The attacker must be a PlayerSprite; it is given points from hitRadius and a bonus
            // from agility.
            this.lastRespawnTime = GameCanvas.currentTime;
            ((PlayerSprite) attacker).awardKillPoints(self.hitRadius);
            ((PlayerSprite) attacker).awardKillBonus(self.agility);
            Actor victim = self;
            Actor victim2 = self;
            Actor victim3 = self;
            if (victim.dropTable != null) {
                rollValue = Math.abs(random.nextInt());
                int length = SceneRunner.effectQueue.length;
                // One roll is shared by every drop pair, so a pair drops when its chance is at
                // least that roll; chance 100 always drops.
                victim.aiRoll = 10 * (Math.abs(rollValue) % 11);
                // The effect queue is cleared before drops push their ids, so it lists only this
                // kill's items.
                for (int k = 0; k < length; k++) {
                    SceneRunner.effectQueue[k] = -1;
                }
                int count = victim.dropTable.length >> 1;
                for (int slot = 0; slot < count; slot++) {
                    if (victim.dropTable[slot << 1] >= 0 && victim.aiRoll <= victim.dropTable[(slot << 1) + 1]) {
                        int type = ItemData.getType(victim.dropTable[slot << 1]);
                        // Types up to 5 need a free inventory slot. Other items stack, which needs
                        // either an existing entry with fewer than 99 or a free slot for a new
                        // one.
                        if (type <= 5) {
                            if (ItemData.hasFreeSlot()) {
                                SceneRunner.pushEffectId(victim.dropTable[slot << 1]);
                                ItemData.addItem(victim.dropTable[slot << 1], 1, 0, false);
                            }
                        } else {
                            boolean stack = true;
                            if (ItemData.indexOf(victim.dropTable[slot << 1]) == -1 ? !ItemData.hasFreeSlot() : ItemData.getAmount(victim.dropTable[slot << 1]) >= 99) {
                                stack = false;
                            }
                            if (stack) {
                                SceneRunner.pushEffectId(victim.dropTable[slot << 1]);
                                ItemData.addOrStack(victim.dropTable[slot << 1], 1, 0, false);
                            }
                        }
                    }
                }
            }
            Actor victim4 = self;
            int length2 = SceneRunner.effectQueue.length;
            // Each dropped item spawns a visual effect at the victim's pixel position, chosen by
            // the item's weight value.
            for (int slot2 = 0; slot2 < length2; slot2++) {
                if (SceneRunner.effectQueue[slot2] >= 0) {
                    int itemType = ItemData.getWeight(SceneRunner.effectQueue[slot2]);
                    new StringBuffer().append("获得：").append(ItemData.names[SceneRunner.effectQueue[slot2]]).append(GameCanvas.labels[2]).toString();
                    SceneRunner.spawnEffect(itemType, victim4.posX >> 8, victim4.posY >> 8, 0);
                }
            }
            if (self.dropItemId >= 0) {
                MedalData.unlockMedal(victim3.dropItemId);
            }
            // Kind 32 does not stay dead: it enters body sequence 4 with isDead cleared. Every
            // other kind runs its aura death sequence, which update waits for.
            if (this.kind == 32) {
                this.isDead = false;
                playAction(4, true);
                return;
            }
            this.auraSprite.setSequence(1, true);
            return;
        }
        // Kind 32 picks its hit reaction by HP: 1 above half of maxHp, 3 otherwise.
        if (this.kind == 32) {
            if (this.hp > this.maxHp >> 1) {
                playAction(1, true);
            } else {
                playAction(3, true);
            }
        } else {
            playAction(12 + this.facing, true);
            // playAction has just set the hit sequence's own velocity, so knockback uses that
            // speed, taking x first, along the attacker's facing.
            setVelocityTowards(attacker, this.velocityX != 0 ? Math.abs(this.velocityX) : Math.abs(this.velocityY));
        }
        // The head sprite plays its hit sequence only when it is idle, with a small random offset
        // of about -4..4 px horizontally and about 15 px up.
        if (this.headSprite != null && this.headSprite.isActiveInRange(1, 1)) {
            this.headSprite.setSequence(1, false);
            shakeX = random.nextInt() % 5;
            shakeY = (-15) + (random.nextInt() % 5);
        }
    }

    /**
     * Sets the push to speed pixels (as fixed point) along a four-way facing; any other value
     * leaves it zero.
     */
    private void setMoveByDirection(int dir, int speed) {
        this.pushX = 0;
        this.pushY = 0;
        int scaled = speed << 8;
        switch (dir) {
            case 0:
                this.pushY = scaled;
                return;
            case 1:
                this.pushY = -scaled;
                return;
            case 2:
                this.pushX = -scaled;
                return;
            case 3:
                this.pushX = scaled;
                return;
            default:
                return;
        }
    }

    final boolean isDead() {
        if (this.hp <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests this body frame's rectangle against the other's frame-extra rectangle, each stored as
     * four ints per frame (left, top, right, bottom). Either rectangle being empty means no
     * contact.
     */
    final boolean collidesWith(Actor other) {
        if (this == other) {
            return false;
        }
        ownIndex = this.bodySprite.frameId << 2;
        otherIndex = other.bodySprite.frameId << 2;
        ownRects = this.bodySprite.model.frameRects;
        otherRects = other.bodySprite.model.frameExtras;
        if (ownRects[ownIndex + 2] - ownRects[ownIndex] <= 0 || ownRects[ownIndex + 3] - ownRects[ownIndex + 1] <= 0) {
            return false;
        }
        if (otherRects[otherIndex + 2] - otherRects[otherIndex] <= 0 || otherRects[otherIndex + 3] - otherRects[otherIndex + 1] <= 0) {
            return false;
        }
        // Overlap uses the width of whichever box starts further left, so lefts at 100 (width 20)
        // and 115 overlap, while lefts at 100 and 121 do not.
        if ((this.posX >> 8) + ownRects[ownIndex] < (other.posX >> 8) + otherRects[otherIndex]) {
            overlapW = ownRects[ownIndex + 2] - ownRects[ownIndex];
        } else {
            overlapW = otherRects[otherIndex + 2] - otherRects[otherIndex];
        }
        if ((this.posY >> 8) + ownRects[ownIndex + 1] < (other.posY >> 8) + otherRects[otherIndex + 1]) {
            overlapH = ownRects[ownIndex + 3] - ownRects[ownIndex + 1];
        } else {
            overlapH = otherRects[otherIndex + 3] - otherRects[otherIndex + 1];
        }
        if (Math.abs(((other.posX >> 8) + otherRects[otherIndex]) - ((this.posX >> 8) + ownRects[ownIndex])) > overlapW || Math.abs(((other.posY >> 8) + otherRects[otherIndex + 1]) - ((this.posY >> 8) + ownRects[ownIndex + 1])) > overlapH) {
            return false;
        }
        return true;
    }

    /**
     * Clamps HP into 0..maxHp, so healing never exceeds the maximum and damage stops at 0.
     */
    final void changeHp(int delta) {
        this.hp += delta;
        if (this.hp < 0) {
            this.hp = 0;
        }
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
    }

    /**
     * Box contact test on the collision boxes, using the same leftmost-width rule as collidesWith;
     * touching edges count as contact.
     */
    final boolean isNear(Actor other, int range) {
        if ((this.posX >> 8) + this.bounds[0] < (other.posX >> 8) + other.bounds[0]) {
            sizeW = this.bounds[2] - this.bounds[0];
        } else {
            sizeW = other.bounds[2] - other.bounds[0];
        }
        if ((this.posY >> 8) + this.bounds[1] < (other.posY >> 8) + other.bounds[1]) {
            sizeH = this.bounds[3] - this.bounds[1];
        } else {
            sizeH = other.bounds[3] - other.bounds[1];
        }
        if (Math.abs(((other.posX >> 8) + other.bounds[0]) - ((this.posX >> 8) + this.bounds[0])) <= sizeW && Math.abs(((other.posY >> 8) + other.bounds[1]) - ((this.posY >> 8) + this.bounds[1])) <= sizeH) {
            return true;
        }
        return false;
    }

    /**
     * Like isNear, but this box is widened by rangeX on each side and by rangeY above and below. A
     * 20 px box at 100 with range 30 spans 70 to 150, so a box at 140 is in range.
     */
    private boolean isInRange(Actor other, int rangeX, int rangeY) {
        if ((this.posX >> 8) + this.bounds[0] - rangeX < (other.posX >> 8) + other.bounds[0]) {
            sizeW = (this.bounds[2] - this.bounds[0]) + (rangeX << 1);
        } else {
            sizeW = other.bounds[2] - other.bounds[0];
        }
        if ((this.posY >> 8) + this.bounds[1] - rangeY < (other.posY >> 8) + other.bounds[1]) {
            sizeH = (this.bounds[3] - this.bounds[1]) + (rangeY << 1);
        } else {
            sizeH = other.bounds[3] - other.bounds[1];
        }
        if (Math.abs(((other.posX >> 8) + other.bounds[0]) - (((this.posX >> 8) + this.bounds[0]) - rangeX)) <= sizeW && Math.abs(((other.posY >> 8) + other.bounds[1]) - (((this.posY >> 8) + this.bounds[1]) - rangeY)) <= sizeH) {
            return true;
        }
        return false;
    }

    // Checks the blocking map layer along the leading edge of the step
    final boolean tryMove(int dx, int dy) {
        isPushing = false;
        if (dx == 0 && dy == 0) {
            return false;
        }
        int dir = -1;
        if (dx > 0) {
            dir = 3;
            isPushing = true;
        } else if (dx < 0) {
            dir = 2;
            isPushing = true;
        } else if (dy > 0) {
            dir = 0;
        } else if (dy < 0) {
            dir = 1;
        }
        switch (dir) {
            case 0:
                // Downward steps check the tiles under the bottom edge, from left to right in the
                // same row; upward steps check the top edge.
                tileStart = tileIndex((this.posX >> 8) + this.bounds[0], (this.posY + dy >> 8) + this.bounds[3]);
                tileEnd = tileIndex((this.posX >> 8) + this.bounds[2], (this.posY + dy >> 8) + this.bounds[3]);
                if (tileStart == -1 || tileEnd == -1) {
                    return false;
                }
                for (int tile = tileStart; tile <= tileEnd; tile++) {
                    if (SceneRunner.mapLayers[SceneRunner.layerCount][tile] >= 0) {
                        return false;
                    }
                }
                return true;
            case 1:
                tileStart = tileIndex((this.posX >> 8) + this.bounds[0], (this.posY + dy >> 8) + this.bounds[1]);
                tileEnd = tileIndex((this.posX >> 8) + this.bounds[2], (this.posY + dy >> 8) + this.bounds[1]);
                if (tileStart == -1 || tileEnd == -1) {
                    return false;
                }
                for (int tile2 = tileStart; tile2 <= tileEnd; tile2++) {
                    if (SceneRunner.mapLayers[SceneRunner.layerCount][tile2] >= 0) {
                        return false;
                    }
                }
                return true;
            case 2:
                tileStart = tileIndex((this.posX + dx >> 8) + this.bounds[0], (this.posY >> 8) + this.bounds[1]);
                tileEnd = tileIndex((this.posX + dx >> 8) + this.bounds[0], (this.posY >> 8) + this.bounds[3]);
                if (tileStart == -1 || tileEnd == -1) {
                    return false;
                }
                // Horizontal steps walk down a column, so the index grows by the map width for
                // each row.
                for (int tile3 = tileStart; tile3 <= tileEnd; tile3 += SceneRunner.mapWidth) {
                    if (SceneRunner.mapLayers[SceneRunner.layerCount][tile3] >= 0) {
                        return false;
                    }
                }
                return true;
            case 3:
                tileStart = tileIndex((this.posX + dx >> 8) + this.bounds[2], (this.posY >> 8) + this.bounds[1]);
                tileEnd = tileIndex((this.posX + dx >> 8) + this.bounds[2], (this.posY >> 8) + this.bounds[3]);
                if (tileStart == -1 || tileEnd == -1) {
                    return false;
                }
                for (int tile4 = tileStart; tile4 <= tileEnd; tile4 += SceneRunner.mapWidth) {
                    if (SceneRunner.mapLayers[SceneRunner.layerCount][tile4] >= 0) {
                        return false;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Converts a pixel point to a tile index on 16 px tiles, or -1 off the map; for example (40,
     * 35) on a 20-tile-wide map gives 2 + 2 * 20 = 42.
     */
    private static int tileIndex(int x, int y) {
        if (x < 0 || x >= SceneRunner.mapWidth << 4 || y < 0 || y >= SceneRunner.mapHeight << 4) {
            return -1;
        }
        return (x >> 4) + ((y >> 4) * SceneRunner.mapWidth);
    }

    /**
     * Tests the raw box against a 240 by 320 view at the camera position, again using the width of
     * whichever starts first on each axis.
     */
    public final boolean isOnScreen() {
        if ((this.posX >> 8) + this.boundsRaw[0] < SceneRunner.cameraX) {
            shapeW = this.boundsRaw[2] - this.boundsRaw[0];
        } else {
            shapeW = 240;
        }
        if ((this.posY >> 8) + this.boundsRaw[1] < SceneRunner.cameraY) {
            shapeH = this.boundsRaw[3] - this.boundsRaw[1];
        } else {
            shapeH = 320;
        }
        if (Math.abs(SceneRunner.cameraX - ((this.posX >> 8) + this.boundsRaw[0])) <= shapeW && Math.abs(SceneRunner.cameraY - ((this.posY >> 8) + this.boundsRaw[1])) <= shapeH) {
            return true;
        }
        return false;
    }

    public final void markHidden() {
        // Clears the visible bit (8) and keeps the other state bits.
        this.stateFlags = (byte) (this.stateFlags & (-9));
    }

    public final void markVisible() {
        this.stateFlags = (byte) (this.stateFlags | 8);
    }

    public final boolean isVisible() {
        if ((this.stateFlags & 8) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isActive() {
        if ((this.stateFlags & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Switches the body sequence and then takes the sequence's built-in motion. Flag bit 1 reads x
     * speed and bit 2 y speed from the sequence bounds, and all velocities are zeroed first.
     * Returns false and changes nothing when the sequence was not changed.
     */
    public final boolean playAction(int action, boolean flag) {
        if (!this.bodySprite.setSequence(action, flag)) {
            return false;
        }
        Actor self = this;
        flagsTemp = self.bodySprite.model.sequenceFlags[self.bodySprite.sequence];
        self.velocityY = 0;
        self.velocityX = 0;
        self.savedVelocityY = 0;
        self.savedVelocityX = 0;
        if ((flagsTemp & 1) != 0) {
            self.velocityX = self.bodySprite.model.sequenceBounds[self.bodySprite.sequence << 2];
            self.savedVelocityX = self.velocityX;
            // For non-zero kinds, speedBonus replaces the magnitude but keeps the sign; with a
            // bonus of 1024, a sequence speed of -300 becomes -1024.
            if (self.kind != 0 && self.velocityX != 0 && self.speedBonus != 0) {
                if (self.velocityX > 0) {
                    self.velocityX = self.speedBonus;
                } else {
                    self.velocityX = -self.speedBonus;
                }
                self.savedVelocityX = self.velocityX;
            }
        }
        if ((flagsTemp & 2) != 0) {
            self.velocityY = self.bodySprite.model.sequenceBounds[(self.bodySprite.sequence << 2) + 1];
            self.savedVelocityY = self.velocityY;
            if (self.kind != 0 && self.velocityY != 0 && self.speedBonus != 0) {
                if (self.velocityY > 0) {
                    self.velocityY = self.speedBonus;
                } else {
                    self.velocityY = -self.speedBonus;
                }
                self.savedVelocityY = self.velocityY;
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Sets and saves a velocity of the given speed along the target's facing, not toward its
     * position; an unknown facing leaves the actor still.
     */
    public final void setVelocityTowards(Actor target, int speed) {
        int vx = 0;
        int vy = 0;
        this.velocityX = 0;
        this.savedVelocityX = 0;
        this.velocityY = 0;
        this.savedVelocityY = 0;
        switch (target.facing) {
            case 0:
                vx = 0;
                vy = speed;
                break;
            case 1:
                vx = 0;
                vy = -speed;
                break;
            case 2:
                vx = -speed;
                vy = 0;
                break;
            case 3:
                vx = speed;
                vy = 0;
                break;
        }
        this.velocityX = vx;
        this.savedVelocityX = vx;
        this.velocityY = vy;
        this.savedVelocityY = vy;
    }

    public final void addPopupText(String message, int x, int y, int style) {
        this.textMessages[this.textHead] = message;
        this.textActive[this.textHead] = true;
        this.textAge[this.textHead] = 0;
        // Plain popups live for 10 to 13 ticks.
        this.textLifetime[this.textHead] = 10 + (Math.abs(random.nextInt()) & 3);
        this.textX[this.textHead] = x;
        this.textY[this.textHead] = y;
        this.textStyle[this.textHead] = style;
        this.textHead++;
        this.textHead %= 5;
    }

    /**
     * Writes a level-up popup, then marks the slot just written, which is the one before textHead
     * wrapping around, so with textHead back at 0 it is slot 4; it lives for 16 ticks.
     */
    public final void addLevelUpText(int x, int y) {
        addPopupText("LevelUp", x, y, 4);
        this.textLevelUp[((this.textHead - 1) + 5) % 5] = true;
        int[] lifetimes = this.textLifetime;
        int last = ((this.textHead - 1) + 5) % 5;
        this.textLifetime[((this.textHead - 1) + 5) % 5] = 16;
        lifetimes[last] = 16;
    }

    /**
     * Draws each active popup relative to the camera and advances it. Level-up images rise 3 px
     * per tick, numbers rise 4 px and drift 2 px left, and a popup drops out once its age passes
     * its lifetime, so a lifetime of 10 draws it 11 times.
     */
    public final void updatePopups(int offsetX, int offsetY) {
        int drawn = 0;
        for (int i = 0; i < 5; i++) {
            if (this.textActive[i]) {
                if (this.textLevelUp[i]) {
                    SceneRunner.drawImageAt(this.textX[i] - offsetX, this.textY[i] - offsetY, 4);
                    int[] ys = this.textY;
                    int idx = i;
                    ys[idx] = ys[idx] - 3;
                } else {
                    SceneRunner.drawNumber(this.textMessages[i], this.textX[i] - offsetX, this.textY[i] - offsetY, this.textStyle[i]);
                    int[] ys2 = this.textY;
                    int idx2 = i;
                    ys2[idx2] = ys2[idx2] - 4;
                    int[] xs = this.textX;
                    int idx3 = i;
                    xs[idx3] = xs[idx3] - 2;
                }
                int[] ages = this.textAge;
                int idx4 = i;
                int age = ages[idx4] + 1;
                ages[idx4] = age;
                if (age > this.textLifetime[i]) {
                    this.textActive[i] = false;
                    this.textLevelUp[i] = false;
                }
            }
        }
    }

    /**
     * Converts the fixed-point position to screen pixels relative to the camera offset and ticks
     * the visible sprites there. Dead actors skip the body but can still show their head, aura and
     * popups.
     */
    void moveSprites(int dx, int dy) {
        drawX = (this.posX >> 8) - dx;
        drawY = (this.posY >> 8) - dy;
        if (!this.isDead) {
            this.bodySprite.tick(drawX, drawY);
        }
        if (this.headSprite != null && this.headSprite.isInRange(1, 1)) {
            this.headSprite.tick(drawX + shakeX, drawY + shakeY);
        }
        if (this.auraSprite != null && this.auraSprite.isInRange(1, 1)) {
            this.auraSprite.tick(drawX, drawY);
        }
        updatePopups(dx, dy);
    }

    /**
     * Starts a skill if mana covers field 4 plus field 5 times the skill level; for example 10 + 2
     * * 3 = 16. Casts are refused while one is running or input is locked, and a shortage only
     * shows a message.
     */
    public final void castSkill(int slot, int skillId) {
        if (skillId < 0 || this.isCasting || inputLocked) {
            return;
        }
        if (this.mana - (SkillData.readField(skillId, 4) + (SkillData.readField(skillId, 5) * SkillData.levels[skillId])) >= 0) {
            // Slot casts also need the body to be standing, and SkillData.equippedCosts[slot] must
            // be outside 0..7; it is then reset to 0 and the slot level is reloaded from field 10.
            if (slot >= 0) {
                if (!this.bodySprite.isInRange(animStandFrom, animStandTo)) {
                    return;
                }
                if (SkillData.equippedCosts[slot] >= 0 && SkillData.equippedCosts[slot] <= 7) {
                    return;
                }
                SkillData.equippedLevels[slot] = SkillData.readField(SkillData.equippedIds[slot], 10);
                SkillData.equippedCosts[slot] = 0;
            }
            // Both effect phases are reset to start at this actor's position with no offset, phase
            // 0 disabled and phase 1 set by the switch below.
            Sprite[] effects = this.skillEffects;
            this.skillEffects[1] = null;
            effects[0] = null;
            int[] animIds = this.skillAnimIds;
            this.skillAnimIds[1] = -1;
            animIds[0] = -1;
            this.skillPositions[1][0] = this.posX;
            this.skillPositions[0][0] = this.posX;
            this.skillPositions[1][1] = this.posY;
            this.skillPositions[0][1] = this.posY;
            boolean[] instants = this.skillInstant;
            this.skillInstant[1] = false;
            instants[0] = false;
            int[] firstOffsets = this.skillOffsets[0];
            int[] firstOffsetsAlias = this.skillOffsets[0];
            int[] secondOffsets = this.skillOffsets[1];
            this.skillOffsets[1][1] = 0;
            secondOffsets[0] = 0;
            firstOffsetsAlias[1] = 0;
            firstOffsets[0] = 0;
            this.skillFromPlayer = false;
            if (slot >= 0) {
                this.skillFromPlayer = true;
            }
            // Skills 1–5 first play the animIdleEnd body sequence and skill 0 plays
            // animSpecialStart; updateSkills waits for it before spawning effects.
            if (skillId >= 1 && skillId <= 5) {
                this.pendingSkill = animIdleEnd;
            }
            this.isCasting = true;
            castEndTime = GameCanvas.currentTime + (SkillData.readField(skillId, 11) * 1000);
            switch (skillId) {
                case 0:
                    this.pendingSkill = animSpecialStart;
                    break;
                case 1:
                    this.skillAnimIds[1] = 0;
                    break;
                case 2:
                    this.skillAnimIds[1] = 1;
                    break;
                case 3:
                    this.skillAnimIds[1] = 2 + this.facing;
                    break;
                case 4:
                    this.skillAnimIds[1] = 6;
                    // Skills 4 and 5 are centred on the view, camera plus (120, 160), which is the
                    // middle of 240 by 320.
                    this.skillPositions[1][0] = (SceneRunner.cameraX + 120) << 8;
                    this.skillPositions[0][0] = (SceneRunner.cameraX + 120) << 8;
                    this.skillPositions[1][1] = (SceneRunner.cameraY + 160) << 8;
                    this.skillPositions[0][1] = (SceneRunner.cameraY + 160) << 8;
                    break;
                case 5:
                    this.skillAnimIds[1] = 7;
                    this.skillPositions[1][0] = (SceneRunner.cameraX + 120) << 8;
                    this.skillPositions[0][0] = (SceneRunner.cameraX + 120) << 8;
                    this.skillPositions[1][1] = (SceneRunner.cameraY + 160) << 8;
                    this.skillPositions[0][1] = (SceneRunner.cameraY + 160) << 8;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    // Skills 6–9 lock input, set castPhase to 0 and drive the skill sprite
                    // directly with sequences 8 to 11; they need the kind 0 skill sprite to exist.
                    castPhase = 0;
                    inputLocked = true;
                    this.skillSprite.setSequence((skillId + 8) - 6, true);
                    break;
                default:
                    break;
            }
            // Skill 0 spends all stamina instead of mana.
            if (skillId == 0) {
                this.stamina = 0;
            } else {
                this.mana -= SkillData.readField(skillId, 4) + (SkillData.readField(skillId, 5) * SkillData.levels[skillId]);
            }
            // The shield is field 2 plus attackRange times field 3, and GameCanvas recomputes
            // attack from it.
            this.shieldAmount = SkillData.readField(skillId, 2) + (this.attackRange * SkillData.readField(skillId, 3));
            GameCanvas.computeAttack();
            return;
        }
        GameCanvas.showMessage("法力不足!", 1);
    }

    /**
     * Runs each frame during a cast. It finishes the pending body sequence, then spawns phase 0
     * and, once phase 0 is done or absent, phase 1. The cast ends when phase 1 is done or
     * disabled.
     */
    public final void updateSkills() {
        if (this.isCasting) {
            if (this.pendingSkill >= 0) {
                if (this.bodySprite.isFinishedInRange(this.pendingSkill, this.pendingSkill)) {
                    this.pendingSkill = -1;
                } else {
                    playAction(this.pendingSkill, false);
                }
            }
            if (this.pendingSkill == -1) {
                if (this.skillAnimIds[0] >= 0 && this.skillEffects[0] == null) {
                    this.skillEffects[0] = SceneRunner.eventQueue.acquire(this, this.skillSprite, this.skillFromPlayer, this.attackDamage, this.skillPositions[0][0], this.skillPositions[0][1], this.skillOffsets[0][0], this.skillOffsets[0][1]);
                    this.skillEffects[0].applyFlags(this.skillAnimIds[0], true);
                    this.skillEffects[0].setFrameLimit(-1);
                    if (this.skillInstant[0]) {
                        this.skillEffects[0].stop();
                    }
                }
                if (this.skillAnimIds[1] >= 0 && this.skillEffects[1] == null && ((this.skillEffects[0] != null && this.skillEffects[0].done) || this.skillEffects[0] == null)) {
                    this.skillEffects[1] = SceneRunner.eventQueue.acquire(this, this.skillSprite, this.skillFromPlayer, this.attackDamage, this.skillPositions[1][0], this.skillPositions[1][1], this.skillOffsets[1][0], this.skillOffsets[1][1]);
                    this.skillEffects[1].applyFlags(this.skillAnimIds[1], true);
                    this.skillEffects[1].setFrameLimit(-1);
                    if (this.skillInstant[1]) {
                        this.skillEffects[1].stop();
                    }
                }
            }
            if (this.pendingSkill == -1 && (this.skillAnimIds[1] < 0 || (this.skillAnimIds[1] >= 0 && this.skillEffects[1] != null && this.skillEffects[1].done))) {
                this.skillEffects[1] = null;
                this.skillEffects[0] = null;
                // The shield is kept while input is locked, so the cast ends without clearing it.
                if (!inputLocked) {
                    this.shieldAmount = 0;
                    GameCanvas.computeAttack();
                }
                this.isCasting = false;
            }
        }
    }

    /**
     * Shows or hides every scene sprite of the given kind by setting or clearing its visible bit.
     */
    public static void setAllByKind(int kind, boolean on) {
        int count = 0;
        for (int i = 0; i < SceneRunner.sprites.length; i++) {
            if (SceneRunner.sprites[i].kind == kind) {
                if (on) {
                    SceneRunner.sprites[i].markVisible();
                } else {
                    SceneRunner.sprites[i].markHidden();
                }
            }
        }
    }
}
