/*
 * Loads a scene, then runs and draws it. The loading covers actor classes, actors, script tables
 * and a tile map, and the running covers actors, attack entries, pickup effects, the HUD, a
 * typed-out dialog box, scripted walks and the camera. All state is static and is shared with
 * GameCanvas, which reads and writes many of these fields directly. Loading is staged by loadStep
 * or reloadStep, one stage per GameCanvas.tick value. Ticks with no case do nothing, which spreads
 * the heavy file and image work across frames. The per-frame methods read cameraX and cameraY,
 * which updateCamera keeps clamped to the map.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mostly static; an instance is needed for loadStep, reloadStep and loadCoScripts, because the
 * scene loaders they call are instance methods and loadSceneData writes the instance field
 * sceneNames.
 */
public final class SceneRunner {

    public SceneRunner() {
    }

    /**
     * One slot per actor-class name read by loadActorClasses. Only the classes that the scene file
     * lists get a loaded model, and releaseScene releases and nulls every filled slot.
     */
    public static SpriteModel[] sceneAnims;
    /**
     * Byte values read after the class names in the actor-class file, kept in file order.
     */
    public static int[] actorIndices;
    private static int actorNameCount;
    static String[] actorNames;
    private static int actorIndexCount;
    /**
     * Every actor of the current scene, with index 0 always the player created in loadSceneData.
     * worldSprites and effectSprites hold the same objects split by layerType. sortByY reorders
     * worldSprites every drawScene, so its indices are not stable; use findActor to look actors up
     * by actorId.
     */
    public static Actor[] sprites;
    public static Actor[] worldSprites;
    public static int worldSpriteCount = 0;
    /**
     * Actors whose layerType is 1; drawScene draws them before pickups and world actors, so they
     * sit beneath everything else.
     */
    private static Actor[] effectSprites;
    private static int effectSpriteCount = 0;
    public static PlayerSprite player;
    static Random random = new Random();
    /**
     * Pool of 50 attack entries scanned by updateSprites for hits and by drawScene for drawing;
     * entries marked unused are skipped by both.
     */
    static SpritePool eventQueue;
    private static Graphics graphics;
    private static int barWidth;
    private static int barHeight;
    private static int barLength;
    public static boolean hintShown;
    public static boolean messageShown;
    private static String text;
    /**
     * Parallel to images: a slot is free only when both its name and its image are null, which is
     * the test acquire uses.
     */
    private static String[] imageNames;
    public static Image[] images;
    private static String[] animNames;
    /**
     * Animation players and their names, filled by loadAnim; entries are indexed by
     * Actor.hudAnimIndex when drawing the enemy panel.
     */
    private static AnimationPlayer[] anims;
    private static String[] uiAnimNames;
    public static SpriteModel[] uiAnims;
    private static int relX;
    private static int relY;
    /**
     * Six pickup-effect slots shared by index across these arrays. The state is 0 while bursting
     * outward, 1 while paused and 2 while flying to the player; effectActive marks a slot as in
     * use.
     */
    private static int[] effectImage;
    private static int[] effectVelX;
    private static int[] effectVelY;
    private static int[] effectState;
    private static int[] effectX;
    private static int[] effectY;
    private static boolean[] effectActive;
    private static int[] effectTimer;
    private static int[] effectPhase;
    /**
     * Written by queueEffect, with effectQueueCount as the next write position.
     */
    public static int[] effectQueue;
    private static int effectQueueCount;
    private static int focusX;
    private static int focusY;
    private static int drawX;
    private static int drawY;
    private static int digit;
    private static int textLength;
    private static Image tempImage;
    private static int screenWidth;
    private static int screenHeight;
    private static int tempX;
    private static int tempY;
    private static int panelX;
    private static int panelY;
    /**
     * Wrapped text of the open dialog. It is shown in pages of at most two lines, starting at
     * dialogStart.
     */
    private static String[] dialogLines;
    private static int dialogStart;
    private static int dialogPageLines;
    /**
     * Start index of the last page, always even, because pages advance by two lines.
     */
    private static int dialogLastStart;
    /**
     * End of the revealed prefix of the last visible line, as returned by
     * GameCanvas.nextCharIndex.
     */
    private static int dialogCharIndex;
    /**
     * How many lines of the current page have started to show. A value above dialogPageLines means
     * the page is fully revealed.
     */
    private static int dialogVisibleLines;
    private static Actor dialogTarget;
    private static AnimationPlayer dialogAnim;
    private static int[] dialogAnimSize;
    static boolean dialogOpen;
    private static int dialogSide;
    private static int dialogScrollY;
    private static int dialogBaseY;
    private static int dialogHeight;
    private static int portraitTargetX;
    private static int portraitY;
    private static int portraitX;
    private static int portraitStep;
    private static int dialogMode;
    private static boolean dialogEnterPending;
    private static int dialogTextColor;
    static int dialogDefaultColor;
    static boolean cameraPanX;
    static boolean cameraPanY;
    static Actor panTarget;
    static Actor followTarget;
    private static int panTargetX;
    private static int panTargetY;
    private static int panDirX;
    private static int panDirY;
    private static int eventHitCount;
    private static long lastTime;
    /**
     * Player stats copied at load stage 4, before releaseScene discards the player, and written
     * back at stage 13 onto the new PlayerSprite that loadSceneData creates.
     */
    private static int savedLevel;
    private static int savedRage;
    private static int savedMaxRage;
    private static int savedAttack;
    private static int savedHealth;
    private static int savedMaxHealth;
    private static int savedMana;
    private static int savedMaxMana;
    private static int savedExp;
    private static int savedMaxExp;
    private static int savedDefense;
    private static int savedAgility;
    private static int savedCritical;
    private static int savedGold;
    private static int savedSkillPoints;
    private static int savedPotions;
    private static int savedKills;
    private static int savedLuck;
    String[] sceneNames = null;
    /**
     * There are three script sets: per-scene (scriptLines), shared (coScript*) and packed scene
     * scripts (sceneScript*). Each is indexed by script, then by line, then by argument. The flags
     * hold each line's first character and the line arrays hold its split arguments.
     */
    public static String[][][] scriptLines;
    public static byte[][] scriptFlags;
    private static String[] coScriptNames;
    public static String[][][] coScriptLines;
    public static byte[][] coScriptFlags;
    private static String[] sceneScriptNames;
    public static String[][][] sceneScriptLines;
    public static byte[][] sceneScriptFlags;
    /**
     * Five unsigned 16-bit values per entry, stored in shorts, so values above 32767 read back
     * negative and must be masked with 0xffff.
     */
    public static short[][] scriptMap;
    private static int scriptCount;
    /**
     * World pixel at the top-left of the screen, kept in the range 0 to maxCameraX and 0 to
     * maxCameraY by updateCamera.
     */
    public static int cameraX;
    public static int cameraY;
    private static int maxCameraX;
    private static int maxCameraY;
    private static int absX;
    private static int absY;
    /**
     * Follow-mode easing: the timers decay from 10 toward 1 and are multiplied by the direction
     * signs to give the extra velocity passed to easeStep.
     */
    private static int scrollVelX;
    private static int scrollVelY;
    private static int scrollTimerX;
    private static int scrollTimerY;
    private static int scrollDirX;
    private static int scrollDirY;
    private static int lastScrollDir;
    /**
     * Scripted scroll: while true, updateCamera steps the camera by scrollStepX and scrollStepY
     * for scrollCountX and scrollCountY frames, instead of following an actor.
     */
    private static boolean scrolling;
    /**
     * Set by showDialog so that the end of its pan does not return the game to state 3 while the
     * dialog is still open.
     */
    private static boolean scrollSuppressed;
    private static boolean scrollingX;
    private static boolean scrollingY;
    private static int scrollStepX;
    private static int scrollStepY;
    private static int scrollCountX;
    private static int scrollCountY;
    private static int scrollProgressX;
    private static int scrollProgressY;
    private static int targetCameraX;
    private static int targetCameraY;
    static boolean cameraFollow;
    static boolean cameraLocked;
    /**
     * When set, updateCamera centres on focusPointX and focusPointY instead of followTarget; a
     * scripted scroll or the end of a scripted walk clears it.
     */
    static boolean focusOnPoint;
    static int focusPointX;
    static int focusPointY;
    private static int moveDir;
    private static int deltaX;
    private static int deltaY;
    private static int desiredX;
    private static int desiredY;
    /**
     * Forces drawMap to render every visible tile into the buffer, instead of only newly exposed
     * strips; set on map load and on snapped camera moves.
     */
    private static boolean mapDirty;
    private static String[] layerNames;
    private static Image[] tileImages;
    public static int mapWidth;
    public static int mapHeight;
    private static int[] tilesPerRow;
    /**
     * One row-major array per layer, each sized from layer 0's width times height. The low 13 bits
     * of a value are the tile index and bits 13 and 14 are flip flags. In the foreground layer a
     * value of -1 is skipped.
     */
    public static short[][] mapLayers;
    private static int mapLoadIndex;
    public static int layerCount;
    /**
     * Tile bounds that were visible when drawMap last ran; compared with the new bounds to find
     * the strips that need rendering.
     */
    private static int cachedLeft;
    private static int cachedTop;
    private static int cachedRight;
    private static int cachedBottom;
    /**
     * 272x352 pixels, which is 17x22 tiles. The view spans at most 16x21 tiles, so one spare
     * column and row let a new strip be drawn without overwriting visible cells.
     */
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    public static boolean mapWrap;
    private static int shakeY;
    private static int shakeX;
    private static int shakeAmount;
    /**
     * Flips each applyShake call, so the offset alternates direction every frame.
     */
    private static int shakeSign;
    private static int frameCounter;
    /**
     * The camera position before applyShake added its offset, restored by restoreCamera.
     */
    private static int savedCameraX;
    private static int savedCameraY;
    private static boolean flashActive;
    /**
     * Scratch values shared by drawMap, drawForeground and renderTiles, kept in fields so no
     * locals are allocated per tile.
     */
    private static int tileStartX;
    private static int tileStartY;
    private static int tileEndX;
    private static int tileEndY;
    private static int wrapStartX;
    private static int wrapStartY;
    private static int wrapEndX;
    private static int wrapEndY;
    private static boolean wrapFitsX;
    private static boolean wrapFitsY;
    private static int splitWidthA;
    private static int splitHeightA;
    private static int splitWidthB;
    private static int splitHeightB;
    private static int tileColumn;
    private static int tileRow;
    private static int tileValue;
    private static int tileScreenX;
    private static int tileScreenY;
    private static int tileIndex;
    private static int tileFlip;
    private static int tileSrcX;
    private static int tileSrcY;

    static {
        Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        eventQueue = new SpritePool();
        // Captured when the class loads; drawHud reassigns it each frame from GameCanvas.graphics,
        // while other drawing methods use whichever value is stored.
        graphics = GameCanvas.graphics;
        hintShown = false;
        messageShown = false;
        imageNames = new String[200];
        images = new Image[200];
        animNames = new String[50];
        anims = new AnimationPlayer[50];
        uiAnimNames = new String[50];
        uiAnims = new SpriteModel[50];
        effectImage = new int[6];
        effectVelX = new int[6];
        effectVelY = new int[6];
        effectState = new int[6];
        effectX = new int[6];
        effectY = new int[6];
        effectActive = new boolean[6];
        effectTimer = new int[6];
        effectPhase = new int[6];
        effectQueue = new int[6];
        effectQueueCount = 0;
        focusX = 0;
        focusY = 0;
        tempImage = null;
        dialogLines = null;
        dialogCharIndex = 0;
        dialogVisibleLines = 0;
        dialogTarget = null;
        dialogAnim = null;
        dialogAnimSize = new int[4];
        dialogOpen = false;
        dialogSide = 0;
        dialogBaseY = 0;
        dialogHeight = 0;
        portraitY = 0;
        dialogMode = 1;
        dialogEnterPending = false;
        cameraPanX = false;
        cameraPanY = false;
        panTarget = null;
        followTarget = null;
        eventHitCount = 0;
        lastTime = 0L;
        savedLevel = 0;
        savedRage = 0;
        savedMaxRage = 0;
        savedAttack = 0;
        savedHealth = 0;
        savedMaxHealth = 0;
        savedMana = 0;
        savedMaxMana = 0;
        savedExp = 0;
        savedMaxExp = 0;
        savedDefense = 0;
        savedAgility = 0;
        savedCritical = 0;
        savedGold = 0;
        savedSkillPoints = 0;
        savedPotions = 0;
        savedKills = 0;
        savedLuck = 0;
        scriptLines = null;
        scriptFlags = null;
        coScriptNames = null;
        coScriptLines = null;
        coScriptFlags = null;
        sceneScriptNames = null;
        sceneScriptLines = null;
        sceneScriptFlags = null;
        scriptMap = null;
        scriptCount = 0;
        scrollVelX = 0;
        scrollVelY = 0;
        scrollTimerX = 0;
        scrollTimerY = 0;
        scrollDirX = 1;
        scrollDirY = 1;
        // A value no facing direction uses, so the first follow-mode update treats the facing as
        // changed and starts a fresh easing timer.
        lastScrollDir = -100;
        scrolling = false;
        scrollSuppressed = false;
        cameraFollow = true;
        cameraLocked = false;
        focusOnPoint = false;
        moveDir = 0;
        deltaX = -1;
        deltaY = -1;
        desiredX = 0;
        desiredY = 0;
        mapLoadIndex = 0;
        // Placeholder until loadMap sets it to the layer count minus one.
        layerCount = 2;
        // While true, drawForeground draws the tile at column 0, row 0 like any other.
        mapWrap = true;
        shakeY = 0;
        shakeX = 0;
        shakeAmount = 0;
        shakeSign = 1;
        frameCounter = 0;
        savedCameraX = 0;
        savedCameraY = 0;
        flashActive = false;
    }

    /**
     * Draws in array order with no depth sort. Each actor's effect animation is set to action 0,
     * with looping off, before the actor draws itself.
     */
    public static void drawSprites() {
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            if (sprites[i].isVisible() && sprites[i].isActive()) {
                if (sprites[i].effectAnim != null) {
                    sprites[i].effectAnim.setAction(0, false);
                }
                sprites[i].draw(cameraX, cameraY);
            }
        }
    }

    /**
     * The hint and message flags are cleared here, so they are true during drawHud only if an
     * actor's update set them again this frame. Actors still under a scripted walk (movingX or
     * movingY) are updated even when hidden or inactive.
     */
    public static void updateSprites() {
        hintShown = false;
        messageShown = false;
        eventHitCount = 0;
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            if (sprites[i].isVisible() && sprites[i].isActive() || sprites[i].movingX || sprites[i].movingY) {
                sprites[i].update();
            }
            lastTime = GameCanvas.currentTime;
            // Counts at most three awake enemies with typeId 48 to 66 on stage 38. Because of
            // short-circuit evaluation, checkTimer is called only while the count is below three
            // and the other tests pass.
            if (GameCanvas.stageId == 38 && eventHitCount < 3 && sprites[i].isEnemy && sprites[i].awake
                    && sprites[i].typeId >= 48 && sprites[i].typeId <= 66 && sprites[i].checkTimer(lastTime)) {
                eventHitCount++;
            }
        }
        // Second pass: each entry in use may deal damage and then updates itself. Entries that are
        // in use but not active still update; they just hit nothing.
        SpritePool pool = eventQueue;
        int count = sprites.length;
        for (int i = 0; i < 50; i++) {
            if (!pool.entries[i].unused) {
                if (pool.entries[i].active) {
                    // enemy attacks hit the player, player attacks hit everyone else
                    if (!pool.entries[i].playerOwned && pool.entries[i].owner.ownerTag == -1
                            && sprites[0].stateFlags.lacks(Actor.deadState, Actor.hurtState)
                            && pool.entries[i].hits(sprites[0])) {
                        // The player is skipped while in the dead or hurt state, and the entry's
                        // owner must carry ownerTag -1.
                        sprites[0].takeHit(pool.entries[i].owner, pool.entries[i].damage);
                    } else if (pool.entries[i].playerOwned) {
                        // Starts at index 1, so player-owned attacks never hit the player. One
                        // entry can hit every overlapping target in the same frame, and can hit
                        // again on later frames while it stays active.
                        for (int j = 1; j < count; j++) {
                            Actor actor;
                            if ((actor = sprites[j]).hitTag == -1 && actor.isVisible() && actor.isActive()
                                    && pool.entries[i].hits(actor) && actor.stateFlags.hasAny(12, 15)) {
                                actor.takeHit(pool.entries[i].owner, pool.entries[i].damage);
                            }
                        }
                    }
                }
                pool.entries[i].update();
            }
        }
    }

    // Returns the slot already holding the named resource, or loads it into the first free slot.
    private static int acquire(Object[] slots, String[] names, String name, int kind) {
        // The first slot with both a null name and a null object is remembered as free, but the
        // scan goes on in case a later slot already holds the name.
        int free = -1;
        int length = slots.length;
        for (int i = 0; i < length; i++) {
            if (free == -1 && names[i] == null && slots[i] == null) {
                free = i;
            }
            // Matches by exact string comparison. Because the slot must also hold a non-null
            // object, a name whose load left the slot null is never matched, and that slot stays
            // taken until it is freed.
            if (names[i] != null && slots[i] != null && name.compareTo(names[i]) == 0) {
                return i;
            }
        }
        if (free != -1) {
            names[free] = name;
            // kind 0 loads an image, kind 1 wraps a newly loaded sprite model in an
            // AnimationPlayer, and kind 2 keeps the bare model.
            if (kind == 0) {
                slots[free] = GameCanvas.loadImage(name);
            } else if (kind == 1) {
                slots[free] = new AnimationPlayer(GameCanvas.loadSpriteModel(name));
            } else if (kind == 2) {
                slots[free] = GameCanvas.loadSpriteModel(name);
            }
            return free;
        }
        // All slots are taken; callers must check for -1 before indexing the slot array.
        return -1;
    }

    /**
     * Images need no release call, so kind 0 does nothing here; the free methods null the slot and
     * name afterwards so acquire can reuse them.
     */
    private static void releaseSlot(Object[] slots, int index, int kind) {
        if (slots[index] != null) {
            if (kind == 1) {
                ((AnimationPlayer) slots[index]).release();
                return;
            }
            if (kind == 2) {
                ((SpriteModel) slots[index]).release();
            }
        }
    }

    /**
     * Returns the slot index in images, which is shared with every caller that loads the same
     * name.
     */
    public static int loadImage(String name) {
        return acquire(images, imageNames, name, 0);
    }

    public static void freeImage(int index) {
        releaseSlot(images, index, 0);
        images[index] = null;
        imageNames[index] = null;
    }

    public static int loadAnim(String name) {
        return acquire(anims, animNames, name, 1);
    }

    public static void freeAnim(int index) {
        releaseSlot(anims, index, 1);
        anims[index] = null;
        animNames[index] = null;
    }

    public static int loadUiAnim(String name) {
        return acquire(uiAnims, uiAnimNames, name, 2);
    }

    public static void freeUiAnim(int index) {
        releaseSlot(uiAnims, index, 2);
        uiAnims[index] = null;
        uiAnimNames[index] = null;
    }

    /**
     * cooldownFrames counts the overlay frame from 0 to 7, and 8 means ready (drawHud draws no
     * overlay then). cooldowns holds the ticks per overlay frame, and 0 means no cooldown. For
     * example, with cooldowns 5 and frames at 0, the frame advances every fifth tick and reaches 8
     * after eight steps, about 40 ticks. The cooldown is then cleared. Counting stops while the
     * player is stunned or PlayerSprite.paused.
     */
    private static void updateCooldowns() {
        for (int i = 0; i < SkillBar.skillIds.length; i++) {
            if (SkillBar.skillIds[i] != -1 && !player.stunned && !PlayerSprite.paused) {
                if (SkillBar.cooldowns[i] == 0) {
                    SkillBar.cooldownFrames[i] = 8;
                } else if (GameCanvas.tick % SkillBar.cooldowns[i] == 0 && ++SkillBar.cooldownFrames[i] > 7) {
                    SkillBar.cooldownFrames[i] = 8;
                    SkillBar.cooldowns[i] = 0;
                }
            }
        }
    }

    /**
     * Draws, in order: the combo counter, the top-left status panel, the targeted enemy's panel,
     * and the bottom skill and item bar. The screen is taken as 240x320 throughout.
     */
    public static void drawHud() {
        graphics = GameCanvas.graphics;
        screenWidth = 240;
        screenHeight = 320;
        // While actors keep setting hintShown, comboTime is refreshed. After 2000 ms without a
        // refresh the combo count and the player's target are cleared, which also hides the enemy
        // panel below.
        if (hintShown) {
            PlayerSprite.comboTime = GameCanvas.currentTime;
        }
        if (GameCanvas.currentTime - PlayerSprite.comboTime > 2000L) {
            PlayerSprite.comboCount = 0;
            player.target = null;
            hintShown = false;
        }
        // The same scheme with an 800 ms window resets hitFlash.
        if (messageShown) {
            PlayerSprite.hitTime = GameCanvas.currentTime;
        }
        if (GameCanvas.currentTime - PlayerSprite.hitTime > 800L) {
            messageShown = false;
            PlayerSprite.hitFlash = 0;
        }
        // numberFontRects holds four ints per glyph (x, y, width, height). Glyph 10 is the one
        // drawDigits uses for ':', whose character code minus '0' is 10. The separator is placed
        // 60 px plus its width from the right edge, and the count is drawn in font 2 just to its
        // right.
        if (PlayerSprite.comboCount >= 1) {
            tempX = 160;
            tempY = 80;
            text = null;
            text = ":";
            tileIndex = 10;
            tempX = screenWidth - GameCanvas.numberFontRects[0][0][(tileIndex << 2) + 2] - 60;
            drawDigits(text, tempX, tempY, 0);
            drawDigits(text = String.valueOf(PlayerSprite.comboCount),
                    tempX + GameCanvas.numberFontRects[0][0][(tileIndex << 2) + 2] + 10, tempY + 5, 2);
        }
        if (PlayerSprite.hitFlash > 0 && (GameCanvas.tick >> 1 & 1) == 1) {
            GameCanvas.hudAnim.setAction(0, true);
        } else {
            GameCanvas.hudAnim.setAction(0, true);
        }
        GameCanvas.hudAnim.getBounds(GameCanvas.hudBounds);
        // The player's screen position, in whole pixels taken from the 8.8 fixed-point position,
        // used to hide panels the player stands under.
        relX = (player.posX >> 8) - cameraX;
        relY = (player.posY >> 8) - cameraY;
        // the status panel is hidden while the player stands under it
        if (!player.isActive() || relX >= GameCanvas.hudBounds[2] || relY - 35 >= GameCanvas.hudBounds[3]) {
            GameCanvas.hudAnim.getBounds(GameCanvas.hudBounds);
            GameCanvas.hudAnim.draw(GameCanvas.hudBounds[0], GameCanvas.hudBounds[1]);
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            tempX = GameCanvas.hudBounds[0] + 46;
            tempY = GameCanvas.hudBounds[1] + 16;
            barWidth = 47;
            barHeight = 3;
            // Bar length is value times width divided by maximum, truncated; for example, health
            // 50 against a maximum of 100 over 47 px gives 23 px. The maxima used as divisors must
            // be non-zero.
            barLength = player.health * barWidth / GameCanvas.maxHealth;
            graphics.setColor(267386880);
            graphics.fillRect(tempX, tempY, barLength, barHeight);
            tempX = GameCanvas.hudBounds[0] + 43;
            tempY = GameCanvas.hudBounds[1] + 24;
            barWidth = 44;
            barHeight = 3;
            barLength = player.mana * barWidth / GameCanvas.maxMana;
            graphics.setColor(255);
            graphics.fillRect(tempX, tempY, barLength, barHeight);
            tempX = GameCanvas.hudBounds[0] + 37;
            tempY = GameCanvas.hudBounds[1] + 33;
            barWidth = 42;
            barHeight = 3;
            barLength = player.exp * barWidth / player.maxExp;
            // A full experience bar blinks by switching colour every tick.
            if (player.exp >= player.maxExp) {
                if ((GameCanvas.tick & 1) == 0) {
                    graphics.setColor(851934);
                } else {
                    graphics.setColor(16776960);
                }
            } else {
                graphics.setColor(16776960);
            }
            graphics.fillRect(tempX, tempY, barLength, barHeight);
            GameCanvas.drawNumber(String.valueOf(player.level), GameCanvas.hudBounds[0] + 78,
                    GameCanvas.hudBounds[1] + 2, -1, 4);
        }
        // The panel is right-aligned, so its x is 240 minus its width. The health bar is clipped
        // to its own length before filling.
        if (player.target != null && player.target.hudAnimIndex >= 0) {
            anims[player.target.hudAnimIndex].setAction(0, false);
            anims[player.target.hudAnimIndex].getBounds(GameCanvas.hudBounds);
            panelX = 240 - (GameCanvas.hudBounds[2] - GameCanvas.hudBounds[0]);
            panelY = GameCanvas.hudBounds[1];
            anims[player.target.hudAnimIndex].draw(panelX, panelY);
            tempX = panelX + 5;
            tempY = panelY + 13;
            barWidth = 37;
            barHeight = 3;
            barLength = player.target.health * barWidth / player.target.maxHealth;
            graphics.setColor(16711680);
            graphics.setClip(tempX, tempY, barLength, barHeight);
            graphics.fillRect(tempX, tempY, barLength, barHeight);
            GameCanvas.drawNumber(String.valueOf(player.target.level), tempX + 20, tempY + 10, -1, 4);
        }
        // The bottom bar is hidden only while dialog text is actually showing. It still appears
        // during the camera pan and the entrance effect. updateCooldowns runs only inside this
        // branch, so cooldowns also pause while text shows.
        if (!dialogOpen || scrolling || dialogEnterPending) {
            GameCanvas.hudAnim.setAction(2, true);
            GameCanvas.hudAnim.getBounds(GameCanvas.hudBounds);
            GameCanvas.panelWidth = GameCanvas.hudBounds[2] - GameCanvas.hudBounds[0];
            GameCanvas.panelHeight = GameCanvas.hudBounds[3] - GameCanvas.hudBounds[1];
            // Subtraction binds tighter than the shift, so this is (240 - width) / 2; a 200 px
            // panel gives x = 20.
            panelX = 240 - GameCanvas.panelWidth >> 1;
            panelY = 320 - GameCanvas.panelHeight;
            // Skipped when the player's screen position lies inside the bar's horizontal span and
            // below its top edge.
            if (!player.isActive() || relX <= panelX || relY <= panelY || relX >= panelX + GameCanvas.panelWidth) {
                GameCanvas.hudAnim.draw(panelX, panelY);
                GameCanvas.graphics.setClip(0, 0, 240, 320);
                tempX = panelX + 50;
                tempY = panelY + 24;
                barWidth = 132;
                barHeight = 3;
                // The rage bar is skipped when maxRage is 0, which keeps the division below from
                // running with a zero divisor.
                if (player.maxRage > 0) {
                    barLength = player.rage * barWidth / player.maxRage;
                    graphics.setColor(65280);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(tempX, tempY, barLength, barHeight);
                }
                // slotBounds gives part 1 of the HUD animation. Skill icons start 5 px inside it
                // and are spaced 20 px apart, and item icons start a further 100 px along.
                GameCanvas.hudAnim.getPartBounds(GameCanvas.slotBounds, 1);
                for (int i = 0; i < SkillBar.skillIds.length; i++) {
                    if (SkillBar.skillIds[i] != -1) {
                        // Clipping to one icon's width and height, then drawing the whole sheet
                        // shifted by that icon's x and y, shows just that cell. Anchor 20 is
                        // TOP|LEFT.
                        GameCanvas.graphics.setClip(panelX + GameCanvas.slotBounds[0] + 5 + i * 20,
                                panelY + GameCanvas.slotBounds[1] + 5,
                                GameCanvas.iconRects[1][(SkillBar.skillIds[i] << 2) + 2],
                                GameCanvas.iconRects[1][(SkillBar.skillIds[i] << 2) + 3]);
                        GameCanvas.graphics.drawImage(GameCanvas.skillIcons,
                                panelX + GameCanvas.slotBounds[0] + 5 + i * 20
                                        - GameCanvas.iconRects[1][SkillBar.skillIds[i] << 2],
                                panelY + GameCanvas.slotBounds[1] + 5
                                        - GameCanvas.iconRects[1][(SkillBar.skillIds[i] << 2) + 1], 20);
                        // Frames 0 to 7 draw the cooldown overlay over the icon; 8 (ready) draws
                        // nothing.
                        if (SkillBar.cooldownFrames[i] >= 0 && SkillBar.cooldownFrames[i] <= 7) {
                            GameCanvas.graphics.drawImage(GameCanvas.cooldownImage,
                                    panelX + GameCanvas.slotBounds[0] + 5 + i * 20
                                            - GameCanvas.cooldownRects[0][SkillBar.cooldownFrames[i] << 2],
                                    panelY + GameCanvas.slotBounds[1] + 5
                                            - GameCanvas.cooldownRects[0][(SkillBar.cooldownFrames[i] << 2) + 1], 20);
                        }
                    }
                }
                for (int i = 0; i < ItemBar.itemIds.length; i++) {
                    if (ItemBar.itemIds[i] != -1) {
                        GameCanvas.graphics.setClip(panelX + GameCanvas.slotBounds[0] + 105 + i * 20,
                                panelY + GameCanvas.slotBounds[1] + 5,
                                GameCanvas.iconRects[0][(ItemBar.iconOf(ItemBar.itemIds[i]) << 2) + 2],
                                GameCanvas.iconRects[0][(ItemBar.iconOf(ItemBar.itemIds[i]) << 2) + 3]);
                        GameCanvas.graphics.drawImage(GameCanvas.itemIcons,
                                panelX + GameCanvas.slotBounds[0] + 105 + i * 20
                                        - GameCanvas.iconRects[0][ItemBar.iconOf(ItemBar.itemIds[i]) << 2],
                                panelY + GameCanvas.slotBounds[1] + 5
                                        - GameCanvas.iconRects[0][(ItemBar.iconOf(ItemBar.itemIds[i]) << 2) + 1], 20);
                        GameCanvas.drawNumber(ItemBar.itemCounts[i] + "",
                                panelX + GameCanvas.slotBounds[0] + 105 + i * 20,
                                panelY + GameCanvas.slotBounds[1] + 6, 1, 4);
                    }
                }
                // Action 3 is centred using its own bounds and drawn 2 px lower, on top of the
                // icons.
                GameCanvas.hudAnim.setAction(3, true);
                GameCanvas.hudAnim.getBounds(GameCanvas.hudBounds);
                GameCanvas.panelWidth = GameCanvas.hudBounds[2] - GameCanvas.hudBounds[0];
                GameCanvas.panelHeight = GameCanvas.hudBounds[3] - GameCanvas.hudBounds[1];
                panelX = 240 - GameCanvas.panelWidth >> 1;
                panelY = 320 - GameCanvas.panelHeight;
                GameCanvas.hudAnim.draw(panelX, panelY + 2);
            }
            updateCooldowns();
        }
    }

    // Ring buffer of six entries.
    public static void queueEffect(int value) {
        // Once six values are stored, the next call restarts at slot 0. After seven calls, slot 0
        // holds the seventh value and slots 1 to 5 still hold the second to sixth.
        if (effectQueueCount < 6) {
            effectQueue[effectQueueCount++] = value;
            return;
        }
        effectQueueCount = 0;
        effectQueue[effectQueueCount++] = value;
    }

    /**
     * Takes the first inactive of the six slots. A negative image, or all slots busy, drops the
     * request. Velocities are in pixels per frame.
     */
    public static void spawnEffect(int image, int x, int y, int direction) {
        if (image >= 0) {
            for (int i = 0; i < 6; i++) {
                if (!effectActive[i]) {
                    effectImage[i] = image;
                    switch (direction) {
                        case 0:
                            // nextInt() % 16 gives -15 to 15. Because unary minus binds tighter
                            // than %, the negated forms give -9 to 0 or -15 to 0. So direction 0
                            // bursts downward, 1 upward, 2 left and 3 right.
                            effectVelX[i] = random.nextInt() % 16;
                            effectVelY[i] = Math.abs(random.nextInt()) % 10;
                            break;
                        case 1:
                            effectVelX[i] = random.nextInt() % 16;
                            effectVelY[i] = -Math.abs(random.nextInt()) % 10;
                            break;
                        case 2:
                            effectVelX[i] = -Math.abs(random.nextInt()) % 16;
                            effectVelY[i] = random.nextInt() % 10;
                            break;
                        case 3:
                            effectVelX[i] = Math.abs(random.nextInt()) % 16;
                            effectVelY[i] = random.nextInt() % 10;
                            break;
                        // Any other direction leaves the velocities the slot held from its
                        // previous use.
                        default:
                            break;
                    }
                    effectState[i] = 0;
                    effectX[i] = x;
                    effectY[i] = y;
                    effectActive[i] = true;
                    effectTimer[i] = 0;
                    effectPhase[i] = 0;
                    return;
                }
            }
        }
    }

    /**
     * Each character minus '0' selects a glyph, so digits map to 0 to 9 and ':' maps to 10. Glyphs
     * are drawn left to right, each advancing by its own width from the font's rectangle table.
     */
    static void drawDigits(String digits, int x, int y, int font) {
        textLength = digits.length();
        drawX = x;
        drawY = y;
        digit = 0;
        for (int i = 0; i < textLength; i++) {
            digit = digits.charAt(i) - 48;
            graphics.setClip(drawX, drawY, GameCanvas.numberFontRects[font][0][(digit << 2) + 2],
                    GameCanvas.numberFontRects[font][0][(digit << 2) + 3]);
            graphics.drawImage(images[GameCanvas.imageSlots[font]], drawX - GameCanvas.numberFontRects[font][0][digit << 2],
                    drawY - GameCanvas.numberFontRects[font][0][(digit << 2) + 1], 20);
            drawX += GameCanvas.numberFontRects[font][0][(digit << 2) + 2];
        }
    }

    /**
     * Draws the whole image in slot imageSlots[4] with its top-left at x and y, clipped to the
     * image size.
     */
    static void drawMarker(int x, int y, int mode) {
        tempImage = images[GameCanvas.imageSlots[4]];
        drawX = x;
        drawY = y;
        graphics.setClip(drawX, drawY, tempImage.getWidth(), tempImage.getHeight());
        graphics.drawImage(tempImage, drawX, drawY, 20);
        tempImage = null;
    }

    /**
     * actorId 0 puts the portrait on the left and any other id on the right. Mode bit 1 gives a
     * bottom dialog with a camera pan to the speaker, an entrance effect and a sliding portrait.
     * Bit 2, checked only when bit 1 is clear, centres the box vertically.
     */
    public static void showDialog(int mode, int actorId, String message) {
        dialogLines = null;
        screenWidth = 240;
        screenHeight = 320;
        dialogTarget = findActor(actorId);
        if (actorId == 0) {
            dialogSide = 0;
        } else {
            dialogSide = 1;
        }
        dialogMode = mode;
        GameCanvas.setState(4);
        // Two text lines plus padding; the shift binds after the addition, so a 12 px font gives
        // (16 * 2) + 8 = 40 px.
        dialogHeight = (GameCanvas.fontHeight + 4 << 1) + 4 + 4;
        if ((dialogMode & 1) != 0) {
            Actor target = dialogTarget;
            if (target != null) {
                scrolling = true;
                scrollSuppressed = true;
                scrollProgressY = 0;
                scrollProgressX = 0;
                scrollCountY = 0;
                scrollCountX = 0;
                scrollingY = false;
                scrollingX = false;
                cameraFollow = false;
                // Centres the speaker on the 240x320 screen, clamped to the map. The direction
                // codes follow setMoveTarget: 0 down, 1 up, 2 left, 3 right, and -1 leaves that
                // axis still.
                targetCameraX = (target.posX >> 8) - 120;
                if ((targetCameraY = (target.posY >> 8) - 160) > maxCameraY) {
                    targetCameraY = maxCameraY;
                }
                if (targetCameraY < 0) {
                    targetCameraY = 0;
                }
                if (targetCameraX > maxCameraX) {
                    targetCameraX = maxCameraX;
                }
                if (targetCameraX < 0) {
                    targetCameraX = 0;
                }
                int dirX = -1;
                if (targetCameraX > cameraX) {
                    dirX = 3;
                } else if (targetCameraX < cameraX) {
                    dirX = 2;
                }
                int dirY = -1;
                if (targetCameraY > cameraY) {
                    dirY = 0;
                } else if (targetCameraY < cameraY) {
                    dirY = 1;
                }
                startScroll(dirX, dirY, targetCameraX, targetCameraY, 10);
            }
            dialogEnterPending = true;
            GameCanvas.effectAnims[0].setAction(3, true);
            dialogScrollY = 0;
            dialogBaseY = screenHeight - dialogHeight;
            if (dialogTarget != null && dialogTarget.portraitImage >= 0) {
                if (dialogSide == 0) {
                    portraitTargetX = 0;
                    portraitY = screenHeight - dialogHeight - images[dialogTarget.portraitImage].getHeight() + 2;
                    // The portrait starts just off the near screen edge and slides 20 px per frame
                    // in drawDialog until it reaches portraitTargetX. Its y overlaps the box top
                    // by 2 px.
                    portraitX = portraitTargetX - images[dialogTarget.portraitImage].getWidth();
                    portraitStep = 20;
                } else {
                    portraitTargetX = screenWidth - images[dialogTarget.portraitImage].getWidth();
                    portraitY = screenHeight - dialogHeight - images[dialogTarget.portraitImage].getHeight() + 2;
                    portraitX = screenWidth;
                    portraitStep = -20;
                }
            }
        } else if ((dialogMode & 2) != 0) {
            dialogScrollY = 0;
            dialogBaseY = screenHeight - dialogHeight >> 1;
        }
        // Leaves a 30 px margin. The rest of the method assumes at least one wrapped line.
        dialogLines = GameCanvas.wrapText(message, screenWidth - 30);
        dialogStart = 0;
        dialogVisibleLines = 1;
        // The start of the last two-line page: 5 lines give 4 and 4 lines give 2.
        dialogLastStart = (dialogLines.length & 1) == 0 ? dialogLines.length - 2 : dialogLines.length - 1;
        dialogPageLines = dialogLines.length >= 2 ? 2 : dialogLines.length;
        dialogCharIndex = GameCanvas.nextCharIndex(dialogLines[dialogStart], 0);
        dialogOpen = true;
        // A new player is created on every call and released when the dialog closes.
        dialogAnim = new AnimationPlayer(GameCanvas.loadSpriteModel("/ani/king_sayjs.bin"));
        dialogTextColor = 16777215;
        dialogDefaultColor = 16777215;
        GameCanvas.inputEnabled = false;
    }

    /**
     * Shows nothing while the camera is still panning, then shows the entrance effect above the
     * speaker until it finishes. The panel and text appear only after that. When there is no
     * speaker, the effect is skipped.
     */
    public static void drawDialog() {
        if (!dialogOpen) {
            return;
        }
        if (scrolling) {
            return;
        }
        if (dialogEnterPending) {
            if (!GameCanvas.effectAnims[0].finished && dialogTarget != null) {
                GameCanvas.effectAnims[0].draw((dialogTarget.posX >> 8) - cameraX - 10,
                        (dialogTarget.posY >> 8) - cameraY - 50);
                return;
            }
            dialogEnterPending = false;
        }
        // GameCanvas.refresh is requested on each frame the portrait is still sliding.
        if (dialogTarget != null && dialogTarget.portraitImage >= 0 && (dialogMode & 1) != 0) {
            portraitX += portraitStep;
            if (portraitStep > 0) {
                if (portraitX >= portraitTargetX) {
                    portraitX = portraitTargetX;
                } else {
                    GameCanvas.refresh();
                }
            } else if (portraitX <= portraitTargetX) {
                portraitX = portraitTargetX;
            } else {
                GameCanvas.refresh();
            }
            GameCanvas.graphics.setClip(portraitX, portraitY, images[dialogTarget.portraitImage].getWidth(),
                    images[dialogTarget.portraitImage].getHeight());
            GameCanvas.graphics.drawImage(images[dialogTarget.portraitImage], portraitX, portraitY, 20);
        }
        GameCanvas.drawPanel(GameCanvas.graphics, 0, dialogBaseY, 240, dialogHeight);
        dialogAnim.setAction(0, false);
        dialogAnim.getBounds(dialogAnimSize);
        // dialogAnimSize indices 2 and 3 are used as its width and height, placing the animation
        // in the box's bottom-right corner.
        dialogAnim.draw(240 - dialogAnimSize[2], dialogBaseY + dialogHeight - dialogAnimSize[3]);
        GameCanvas.graphics.setClip(0, 0, screenWidth, screenHeight);
        GameCanvas.graphics.setColor(dialogTextColor);
        GameCanvas.textStyle = 1;
        // Draws up to the smaller of dialogVisibleLines and dialogPageLines. Earlier lines are
        // drawn in full. The last visible line is cut at dialogCharIndex until the page is fully
        // revealed.
        for (int line = dialogStart; line < dialogStart
                + (dialogVisibleLines > dialogPageLines ? dialogPageLines : dialogVisibleLines); line++) {
            if (dialogVisibleLines > dialogPageLines) {
                GameCanvas.drawString(dialogLines[line], 10,
                        dialogBaseY + 6 + (GameCanvas.fontHeight + 4) * (line - dialogStart));
            } else if (line == dialogStart && dialogVisibleLines > 1) {
                GameCanvas.drawString(dialogLines[line], 10,
                        dialogBaseY + 6 + (GameCanvas.fontHeight + 4) * (line - dialogStart));
            } else {
                GameCanvas.drawString(dialogLines[line].substring(0, dialogCharIndex), 10,
                        dialogBaseY + 6 + (GameCanvas.fontHeight + 4) * (line - dialogStart));
            }
        }
        // typewriter effect: reveal the last visible line every other frame
        if (dialogVisibleLines <= dialogPageLines && (GameCanvas.tick & 1) == 0
                && (dialogCharIndex = GameCanvas.nextCharIndex(dialogLines[dialogStart
                        + (dialogVisibleLines > dialogPageLines ? dialogPageLines : dialogVisibleLines) - 1],
                        dialogCharIndex)) < 0) {
            // A negative result means the line is finished. The count moves to the next line, and
            // past the last line of the page it means the page is complete.
            dialogCharIndex = 0;
            dialogVisibleLines++;
        }
        // The first press on a two-line page shows the second line, and a press on the last line
        // reveals it in full. A press on a complete page moves two lines on. Moving past
        // dialogLastStart closes the dialog, frees its animation and re-enables input.
        if (GameCanvas.isKeyPressed(4352)) {
            if (dialogVisibleLines < dialogPageLines) {
                dialogVisibleLines++;
                dialogCharIndex = 0;
                return;
            }
            if (dialogVisibleLines == dialogPageLines) {
                dialogCharIndex = dialogLines[dialogStart + dialogVisibleLines - 1].length();
                return;
            }
            dialogStart += 2;
            dialogVisibleLines = 1;
            if (dialogStart > dialogLastStart) {
                dialogStart = dialogLastStart;
                dialogOpen = false;
                dialogAnim.release();
                dialogAnim = null;
                dialogLines = null;
                GameCanvas.setState(3);
                GameCanvas.refresh();
                GameCanvas.inputEnabled = true;
                return;
            }
            // A final page with one line happens only for an odd line count; for example, 3 lines
            // give pages starting at 0 (two lines) and 2 (one line).
            dialogPageLines = (dialogLines.length & 1) != 0 && dialogLastStart == dialogStart ? 1 : 2;
            dialogCharIndex = GameCanvas.nextCharIndex(dialogLines[dialogStart], 0);
            dialogTextColor = dialogDefaultColor;
        }
    }

    /**
     * Walks the actor a number of 16 px tiles along one axis. The distance is converted to 8.8
     * fixed point, so 3 tiles give 3 << 4 << 8 = 12288, which is 48 px. The moving flags keep
     * updateSprites updating the actor, and updateMovement watches for arrival.
     */
    public static void moveActor(Actor actor, int direction, int tiles) {
        if (actor != null) {
            cameraPanY = false;
            cameraPanX = false;
            cameraFollow = true;
            panTarget = actor;
            if (direction != 0 && direction != 1) {
                panDirX = direction;
                setMoveTarget(direction, panTarget.posX, panTarget.posY, tiles << 4 << 8);
            } else {
                panDirY = direction;
                setMoveTarget(direction, panTarget.posX, panTarget.posY, tiles << 4 << 8);
            }
            panTarget.movingX = cameraPanX;
            panTarget.movingY = cameraPanY;
            GameCanvas.setState(4);
        }
    }

    /**
     * Positions and distances are in 8.8 fixed point. Direction 0 is down (+y), 1 up, 2 left and 3
     * right; any other value, such as -1, sets nothing.
     */
    private static void setMoveTarget(int direction, int x, int y, int distance) {
        switch (direction) {
            case 0:
                panTargetY = y + distance;
                cameraPanY = true;
                return;
            case 1:
                panTargetY = y - distance;
                cameraPanY = true;
                return;
            case 2:
                panTargetX = x - distance;
                cameraPanX = true;
                return;
            case 3:
                panTargetX = x + distance;
                cameraPanX = true;
                break;
            default:
                break;
        }
    }

    /**
     * Coordinates are in pixels and converted to fixed point. An axis already at its target gets
     * direction -1, and setMoveTarget ignores it. For example, from (10,20) to (30,5) the actor
     * walks right first, because updateMovement follows X while it is pending, and then up.
     */
    public static void moveActorTo(Actor actor, int x, int y) {
        if (actor != null) {
            int targetX = x << 8;
            int targetY = y << 8;
            cameraPanY = false;
            cameraPanX = false;
            panDirY = -1;
            panDirX = -1;
            cameraFollow = true;
            panTarget = actor;
            if (actor.posX < targetX) {
                panDirX = 3;
            } else if (actor.posX > targetX) {
                panDirX = 2;
            }
            if (actor.posY < targetY) {
                panDirY = 0;
            } else if (actor.posY > targetY) {
                panDirY = 1;
            }
            setMoveTarget(panDirY, actor.posX, targetY, 0);
            setMoveTarget(panDirX, targetX, targetY, 0);
            panTarget.movingX = cameraPanX;
            panTarget.movingY = cameraPanY;
            GameCanvas.setState(4);
        }
    }

    public static void placeActor(Actor actor, int x, int y) {
        if (actor != null) {
            actor.posX = x << 8;
            actor.posY = y << 8;
        }
    }

    /**
     * Only checks arrival and picks animations; the actor's own update moves it. Arrival uses >=
     * or <=, so overshooting counts and the position is not snapped. Type 0 walks with
     * Actor.walkAnimBase plus direction, and other types with 4 plus direction.
     */
    public static void updateMovement() {
        if ((cameraPanX || cameraPanY) && panTarget != null) {
            if (cameraPanX) {
                panTarget.direction = panDirX;
            } else if (cameraPanY) {
                panTarget.direction = panDirY;
            }
            switch (panTarget.direction) {
                case 0:
                    if (panTarget.posY >= panTargetY) {
                        cameraPanY = false;
                    }
                    break;
                case 1:
                    if (panTarget.posY <= panTargetY) {
                        cameraPanY = false;
                    }
                    break;
                case 2:
                    if (panTarget.posX <= panTargetX) {
                        cameraPanX = false;
                    }
                    break;
                case 3:
                    if (panTarget.posX >= panTargetX) {
                        cameraPanX = false;
                    }
                    break;
                default:
                    break;
            }
            if (panTarget.typeId == 0) {
                panTarget.setAnimation(Actor.walkAnimBase + panTarget.direction, false);
            } else {
                panTarget.setAnimation(4 + panTarget.direction, false);
            }
            // When both axes are done, the idle animation for the facing is set with looping, the
            // game returns to state 3 and the camera target goes back to the player.
            if (!cameraPanX && !cameraPanY) {
                panTarget.setAnimation(panTarget.direction, true);
                GameCanvas.setState(3);
                Actor moved = panTarget;
                panTarget.movingY = false;
                moved.movingX = false;
                panTarget = null;
                followTarget = player;
                cameraFollow = false;
                focusOnPoint = false;
            }
        }
    }

    /**
     * Searches worldSprites only, so effect-layer actors are not found. Returns the first match by
     * actorId, or null.
     */
    public static Actor findActor(int actorId) {
        for (int i = 0; i < worldSpriteCount; i++) {
            if (worldSprites[i].actorId == actorId) {
                return worldSprites[i];
            }
        }
        return null;
    }

    /**
     * The range from firstId to lastId includes both ends.
     */
    public static void setActorsVisible(int firstId, int lastId, boolean visible) {
        for (int i = 0; i < worldSpriteCount; i++) {
            if (worldSprites[i].actorId >= firstId && worldSprites[i].actorId <= lastId) {
                if (visible) {
                    worldSprites[i].show();
                } else {
                    worldSprites[i].hide();
                }
            }
        }
    }

    public static void drawScene() {
        for (int i = 0; i < effectSpriteCount; i++) {
            if (effectSprites[i].isActive() && effectSprites[i].isVisible()) {
                effectSprites[i].draw(cameraX, cameraY);
            }
        }
        // Runs on a three-tick cycle: black, white, then no overlay.
        if (flashActive && (GameCanvas.tick % 3 == 0 || GameCanvas.tick % 3 == 1)) {
            graphics.setClip(0, 0, 240, 320);
            if (GameCanvas.tick % 3 == 0) {
                graphics.setColor(0);
            } else {
                graphics.setColor(16777215);
            }
            graphics.fillRect(0, 0, 240, 320);
        }
        focusX = player.posX >> 8;
        // Pickups home on a point 20 px above the player's feet.
        focusY = (player.posY >> 8) - 20;
        // pickup effects burst out, pause, then fly to the player
        for (int i = 0; i < 6; i++) {
            if (effectActive[i]) {
                if (effectState[i] == 0) {
                    // State 0 runs for three frames. Each frame it shrinks each velocity component
                    // by 1 toward zero but never below a magnitude of 2, then the effect moves by
                    // it. A zero component stays zero.
                    if (effectTimer[i]++ < 3) {
                        if (effectVelX[i] < 0) {
                            effectVelX[i]++;
                            if (effectVelX[i] > -2) {
                                effectVelX[i] = -2;
                            }
                        }
                        if (effectVelX[i] > 0) {
                            effectVelX[i]--;
                            if (effectVelX[i] < 2) {
                                effectVelX[i] = 2;
                            }
                        }
                        if (effectVelY[i] < 0) {
                            effectVelY[i]++;
                            if (effectVelY[i] > -2) {
                                effectVelY[i] = -2;
                            }
                        }
                        if (effectVelY[i] > 0) {
                            effectVelY[i]--;
                            if (effectVelY[i] < 2) {
                                effectVelY[i] = 2;
                            }
                        }
                    } else {
                        effectState[i] = 1;
                    }
                } else if (effectState[i] == 2) {
                    // The velocity is a quarter of the distance when it is over 16 px, otherwise
                    // half. The test is signed, so any leftward or upward distance uses half; 40
                    // gives 10, 10 gives 5 and -40 gives -20.
                    tempX = focusX - effectX[i];
                    tempY = focusY - effectY[i];
                    if (tempX > 16) {
                        effectVelX[i] = tempX >> 2;
                    } else {
                        effectVelX[i] = tempX >> 1;
                    }
                    if (tempY > 16) {
                        effectVelY[i] = tempY >> 2;
                    } else {
                        effectVelY[i] = tempY >> 1;
                    }
                }
                if (effectState[i] == 1) {
                    // The pause lasts about seven frames, during which the effect does not move.
                    if (effectPhase[i]++ > 5) {
                        effectState[i] = 2;
                    }
                } else {
                    effectX[i] += effectVelX[i];
                    effectY[i] += effectVelY[i];
                }
                // Deactivated within 4 px of the focus point on both axes, but still drawn this
                // one last frame.
                if (effectState[i] == 2 && Math.abs(effectX[i] - focusX) <= 4 && Math.abs(effectY[i] - focusY) <= 4) {
                    effectActive[i] = false;
                }
                GameCanvas.graphics.setClip(effectX[i] - cameraX, effectY[i] - cameraY,
                        GameCanvas.iconRects[0][(effectImage[i] << 2) + 2],
                        GameCanvas.iconRects[0][(effectImage[i] << 2) + 3]);
                GameCanvas.graphics.drawImage(GameCanvas.itemIcons,
                        effectX[i] - cameraX - GameCanvas.iconRects[0][effectImage[i] << 2],
                        effectY[i] - cameraY - GameCanvas.iconRects[0][(effectImage[i] << 2) + 1], 20);
            }
        }
        // An empty list passes high = -1, which sortByY returns from at once.
        sortByY(0, worldSpriteCount - 1, worldSprites);
        for (int i = 0; i < worldSpriteCount; i++) {
            if (worldSprites[i].isActive() && worldSprites[i].isVisible()) {
                worldSprites[i].draw(cameraX, cameraY);
            }
        }
        SpritePool pool = eventQueue;
        int x = cameraX;
        int y = cameraY;
        for (int i = 0; i < 50; i++) {
            if (!pool.entries[i].unused) {
                pool.entries[i].draw(x, y);
                // Owner type 42 reaching animation frame 16 starts a shake, which shake ignores
                // while one is already running.
                if (pool.entries[i].owner.typeId == 42 && pool.entries[i].anim.frame == 16) {
                    shake(4);
                }
            }
        }
    }

    // Quicksort by vertical position so lower actors are drawn on top.
    private static void sortByY(int low, int high, Actor[] list) {
        // Uses the last element as the pivot and sorts ascending by posY, so actors lower on
        // screen are drawn later and appear on top. Actors with equal posY may change relative
        // order between frames.
        if (high <= low) {
            return;
        }
        int left = low - 1;
        int right = high;
        int pivot = list[high].posY;
        while (true) {
            left++;
            if (list[left].posY >= pivot) {
                do {
                    right--;
                } while (pivot < list[right].posY && right != low);
                if (left >= right) {
                    Actor swap = list[left];
                    list[left] = list[high];
                    list[high] = swap;
                    sortByY(low, left - 1, list);
                    sortByY(left + 1, high, list);
                    return;
                }
                Actor swap = list[left];
                list[left] = list[right];
                list[right] = swap;
            }
        }
    }

    /**
     * Stage order matters. Stats are saved at 4, before releaseScene at 5 discards the player, and
     * restored at 13, after loadSceneData builds the new one. loadActorClasses at 11 must come
     * before loadSceneData, which indexes actorNames and sceneAnims. loadScriptMap also loads the
     * per-scene scripts.
     */
    public final void loadStep() {
        switch (GameCanvas.tick) {
            case 1:
                if (GameCanvas.splashAnim != null) {
                    GameCanvas.splashAnim.release();
                    GameCanvas.splashAnim = null;
                }
                if (GameCanvas.logoAnim != null) {
                    GameCanvas.logoAnim.release();
                    GameCanvas.logoAnim = null;
                    return;
                }
                break;
            case 2:
                GameCanvas.cursorX = 0;
                GameCanvas.cursorY = 0;
                GameCanvas.titleImage = null;
                GameCanvas.titleBackground = null;
                GameCanvas.resetMenu();
                return;
            case 3:
                GameCanvas.selectMusic(3);
                GameCanvas.playMusic();
                return;
            case 4:
                if (player != null) {
                    savedLevel = player.level;
                    savedRage = player.rage;
                    savedMaxRage = player.maxRage;
                    savedAttack = player.attack;
                    savedHealth = player.health;
                    savedMaxHealth = player.maxHealth;
                    savedMana = player.mana;
                    savedMaxMana = player.maxMana;
                    savedExp = player.exp;
                    savedMaxExp = player.maxExp;
                    savedDefense = player.defense;
                    savedAgility = player.agility;
                    savedCritical = player.critical;
                    savedGold = player.gold;
                    savedSkillPoints = player.skillPoints;
                    savedPotions = player.potions;
                    savedKills = player.kills;
                    savedLuck = player.luck;
                }
                GameCanvas.loadHudResources();
                return;
            case 5:
                releaseScene();
                return;
            case 6:
                releaseMap();
                return;
            case 7:
                System.gc();
                return;
            case 9:
                loadMap();
                return;
            case 11:
                loadActorClasses();
                return;
            case 13:
                loadSceneData();
                if (player != null) {
                    player.level = savedLevel;
                    player.rage = savedRage;
                    player.maxRage = savedMaxRage;
                    player.attack = savedAttack;
                    player.health = savedHealth;
                    player.maxHealth = savedMaxHealth;
                    player.mana = savedMana;
                    player.maxMana = savedMaxMana;
                    player.exp = savedExp;
                    player.maxExp = savedMaxExp;
                    player.defense = savedDefense;
                    player.agility = savedAgility;
                    player.critical = savedCritical;
                    player.gold = savedGold;
                    player.skillPoints = savedSkillPoints;
                    player.potions = savedPotions;
                    player.kills = savedKills;
                    player.luck = savedLuck;
                }
                loadScriptMap();
                return;
            case 15:
                loadSceneScriptNames();
                loadSceneScripts();
                return;
            case 17:
                GameCanvas.loadResources(3);
                return;
            case 19:
                // A save slot of 0 or more loads that save and applies it; -1 means a fresh start.
                if (GameCanvas.loadSlot >= 0) {
                    GameCanvas.loadGame(false, GameCanvas.loadSlot);
                    GameCanvas.applyLoadedGame();
                    return;
                }
                break;
            case 21:
                GameCanvas.resetInput();
                GameCanvas.resetState();
                for (int i = 0; i < 6; i++) {
                    effectActive[i] = false;
                }
                return;
            case 23:
                GameCanvas.setScreen(-1);
                GameCanvas.inputEnabled = true;
                cameraFollow = true;
                updateCamera(true);
                // On a fresh start, runs the shared script named after the scene id plus ".s";
                // runScript lowercases the name. Otherwise the loaded game is resumed, and either
                // way loadSlot returns to -1.
                if (GameCanvas.loadSlot == -1) {
                    runScript(0, GameCanvas.sceneId + ".s");
                } else {
                    GameCanvas.fadeIn(40);
                    GameCanvas.restorePlayer();
                    GameCanvas.resumeGame();
                    GameCanvas.setState(3);
                }
                GameCanvas.loadSlot = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Differs from loadStep in several ways. It plays music 0, keeps no saved stats and resets the
     * player position instead, and loads the map at 15, after scripts and resources.
     */
    public final void reloadStep() {
        switch (GameCanvas.tick) {
            case 1:
                GameCanvas.selectMusic(0);
                GameCanvas.playMusic();
                return;
            case 2:
                GameCanvas.loadHudResources();
                return;
            case 3:
                releaseScene();
                return;
            case 5:
                releaseMap();
                return;
            case 7:
                loadActorClasses();
                return;
            case 9:
                loadSceneData();
                GameCanvas.resetPlayerPosition();
                loadScriptMap();
                return;
            case 11:
                loadSceneScriptNames();
                loadSceneScripts();
                return;
            case 13:
                GameCanvas.loadResources(3);
                return;
            case 15:
                loadMap();
                return;
            case 19:
                if (GameCanvas.loadSlot >= 0) {
                    GameCanvas.loadGame(false, GameCanvas.loadSlot);
                    return;
                }
                break;
            case 22:
                GameCanvas.resetInput();
                GameCanvas.resetState();
                for (int i = 0; i < 6; i++) {
                    effectActive[i] = false;
                }
                return;
            case 23:
                GameCanvas.setScreen(-1);
                GameCanvas.inputEnabled = true;
                cameraFollow = true;
                updateCamera(true);
                if (GameCanvas.loadSlot == -1) {
                    runScript(0, GameCanvas.sceneId + ".s");
                } else {
                    GameCanvas.fadeIn(40);
                    GameCanvas.restorePlayer();
                    GameCanvas.resumeGame();
                    GameCanvas.setState(3);
                }
                GameCanvas.loadSlot = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Marks all 50 pool entries unused so no attack from the old scene is updated or drawn. Every
     * actor is released and removed from all three arrays; the effectSprites array object itself
     * is kept until loadSceneData replaces it.
     */
    public static void releaseScene() {
        if (sceneAnims != null) {
            for (int i = 0; i < sceneAnims.length; i++) {
                if (sceneAnims[i] != null) {
                    sceneAnims[i].release();
                    sceneAnims[i] = null;
                }
            }
            sceneAnims = null;
            dialogTarget = null;
            SpritePool pool = eventQueue;
            for (int i = 0; i < 50; i++) {
                pool.entries[i].unused = true;
            }
            System.gc();
        }
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i].release();
                sprites[i] = null;
                worldSprites[i] = null;
                effectSprites[i] = null;
            }
            sprites = null;
            worldSprites = null;
            System.gc();
        }
    }

    /**
     * Drops the references to the map arrays and the ring buffer, then asks for garbage
     * collection.
     */
    public static void releaseMap() {
        tilesPerRow = null;
        mapLayers = null;
        tileImages = null;
        layerNames = null;
        bufferImage = null;
        bufferGraphics = null;
        System.gc();
    }

    /**
     * File layout: 4 skipped bytes, a short name count and the names, then a short count and that
     * many bytes. On any exception a message is printed and the fields are left partly filled.
     */
    private static void loadActorClasses() {
        try {
            DataReader reader = new DataReader("/scene/" + GameCanvas.chapterId + "_actorclass.bin");
            reader.skip(4);
            actorNames = new String[actorNameCount = reader.readShort()];
            sceneAnims = new SpriteModel[actorNameCount];
            for (int i = 0; i < actorNameCount; i++) {
                actorNames[i] = reader.readString();
                sceneAnims[i] = null;
            }
            actorIndices = new int[actorIndexCount = reader.readShort()];
            for (int i = 0; i < actorIndexCount; i++) {
                actorIndices[i] = reader.readByte();
            }
            reader.close();
            return;
        } catch (Exception e) {
            System.out.println("Load scene animation is error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }
    }

    /**
     * File layout: 4 skipped bytes, an unsigned byte count of names, a short count of animation
     * entries, then a short actor count followed by one record per actor read by Actor.load. Each
     * animation entry is a byte index into actorNames whose model is loaded from /ani/.
     */
    private void loadSceneData() {
        try {
            DataReader reader = new DataReader("/scene/scene_" + GameCanvas.sceneId + ".bin");
            reader.skip(4);
            int nameCount = reader.readByte() & 0xff;
            sceneNames = new String[nameCount];
            for (int i = 0; i < nameCount; i++) {
                sceneNames[i] = reader.readString();
            }
            int animCount = reader.readShort();
            for (int i = 0; i < animCount; i++) {
                int animIndex = reader.readByte() & 0xff;
                DataReader animReader = new DataReader("/ani/" + actorNames[animIndex]);
                sceneAnims[animIndex] = new SpriteModel();
                sceneAnims[animIndex].load(animReader);
                animReader.close();
            }
            int actorCount;
            sprites = new Actor[actorCount = reader.readShort()];
            worldSprites = new Actor[actorCount];
            effectSprites = new Actor[actorCount];
            worldSpriteCount = 0;
            effectSpriteCount = 0;
            for (int i = 0; i < actorCount; i++) {
                // the first actor of every scene is the player
                if (i == 0) {
                    player = new PlayerSprite();
                    PlayerSprite.setup(0);
                    sprites[i] = player;
                    player.show();
                    followTarget = player;
                } else {
                    sprites[i] = new Actor();
                }
                sprites[i].load(reader);
                sprites[i].init();
                // Each actor goes into exactly one of the two draw lists, depending on its
                // layerType.
                if (sprites[i].layerType == 1) {
                    effectSprites[effectSpriteCount++] = sprites[i];
                } else {
                    worldSprites[worldSpriteCount++] = sprites[i];
                }
            }
            reader.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Load Scene error..........................................................");
            return;
        }
    }

    /**
     * A missing file (null stream) leaves scriptMap as it was. loadScripts runs afterwards whether
     * or not the map loaded. scriptCount is shared with the name loaders, which overwrite it.
     */
    private void loadScriptMap() {
        try {
            DataReader reader;
            if ((reader = new DataReader("/script/" + GameCanvas.sceneId + "_scriptmap.s")).stream != null) {
                reader.skip(4);
                scriptCount = reader.readUnsignedShort();
                scriptMap = null;
                if (scriptCount > 0) {
                    scriptMap = new short[scriptCount][5];
                    for (int i = 0; i < scriptMap.length; i++) {
                        scriptMap[i][0] = (short) reader.readUnsignedShort();
                        scriptMap[i][1] = (short) reader.readUnsignedShort();
                        scriptMap[i][2] = (short) reader.readUnsignedShort();
                        scriptMap[i][3] = (short) reader.readUnsignedShort();
                        scriptMap[i][4] = (short) reader.readUnsignedShort();
                    }
                }
                reader.close();
            }
        } catch (Exception e) {
            System.out.println("load All script is failed..");
        }
        loadScripts();
    }

    // kind 0 looks the name up among the shared scripts, kind 1 among the scene scripts.
    public static void runScript(int kind, String name) {
        // Matching is exact after lowercasing, and no match does nothing. The name array for the
        // chosen kind must already be loaded, because a null array throws here.
        String key = name.toLowerCase();
        if (kind == 0) {
            int length = coScriptNames.length;
            for (int i = 0; i < length; i++) {
                if (key.compareTo(coScriptNames[i]) == 0) {
                    GameCanvas.startScript(0, i);
                    return;
                }
            }
        } else if (kind == 1) {
            int length = sceneScriptNames.length;
            for (int i = 0; i < length; i++) {
                if (key.compareTo(sceneScriptNames[i]) == 0) {
                    GameCanvas.startScript(1, i);
                    return;
                }
            }
        }
    }

    /**
     * File layout: 4 skipped bytes, an unsigned short count, then that many strings. A count of 0
     * leaves sceneScriptNames null.
     */
    private static void loadSceneScriptNames() {
        try {
            DataReader reader;
            if ((reader = new DataReader("/pack/" + GameCanvas.sceneId + ".t")).stream != null) {
                reader.skip(4);
                sceneScriptNames = null;
                if ((scriptCount = reader.readUnsignedShort()) > 0) {
                    sceneScriptNames = new String[scriptCount];
                    for (int i = 0; i < sceneScriptNames.length; i++) {
                        sceneScriptNames[i] = reader.readString();
                    }
                }
                reader.close();
            }
            return;
        } catch (Exception e) {
            System.out.println("load loadSceneScriptName script.t is failed..");
            return;
        }
    }

    /**
     * File layout: 4 skipped bytes, an unsigned short count, then 4 bytes per script that are
     * skipped. After that, each script has an unsigned byte line count followed by its lines.
     */
    private void loadSceneScripts() {
        try {
            DataReader reader = new DataReader("/pack/" + GameCanvas.sceneId + ".s");
            reader.skip(4);
            sceneScriptLines = null;
            sceneScriptFlags = null;
            int count;
            if ((count = reader.readUnsignedShort()) > 0) {
                sceneScriptLines = new String[count][][];
                sceneScriptFlags = new byte[count][];
                reader.skip(count << 2);
                for (int i = 0; i < count; i++) {
                    int lineCount = reader.readUnsignedByte();
                    sceneScriptLines[i] = null;
                    sceneScriptFlags[i] = null;
                    if (lineCount > 0) {
                        sceneScriptLines[i] = new String[lineCount][];
                        sceneScriptFlags[i] = new byte[lineCount];
                        for (int j = 0; j < lineCount; j++) {
                            String line = reader.readString();
                            // The first character of a line is its flag. The second character
                            // minus '0' gives the argument count, which sizes the array that split
                            // fills. A line of length 1 keeps null arguments.
                            sceneScriptFlags[i][j] = (byte) line.charAt(0);
                            if (line.length() > 1) {
                                sceneScriptLines[i][j] = new String[line.charAt(1) - 48];
                                sceneScriptLines[i][j] = split(line, ",", sceneScriptLines[i][j]);
                            }
                        }
                    }
                }
            }
            reader.close();
            return;
        } catch (Exception e) {
            System.out.println("Load scene script /pack/" + GameCanvas.sceneId
                    + "_script.s is error......................................................");
            return;
        }
    }

    public static void loadCoScriptNames() {
        try {
            DataReader reader = new DataReader("/script/coscript.t");
            reader.skip(4);
            coScriptNames = null;
            if ((scriptCount = reader.readUnsignedShort()) > 0) {
                coScriptNames = new String[scriptCount];
                for (int i = 0; i < coScriptNames.length; i++) {
                    coScriptNames[i] = reader.readString();
                }
            }
            reader.close();
            return;
        } catch (Exception e) {
            System.out.println("load co script is failed..");
            return;
        }
    }

    /**
     * Same layout as loadSceneScripts, read from the shared script file.
     */
    public final void loadCoScripts() {
        try {
            DataReader reader = new DataReader("/script/coscript.s");
            reader.skip(4);
            coScriptLines = null;
            coScriptFlags = null;
            int count;
            if ((count = reader.readUnsignedShort()) > 0) {
                coScriptLines = new String[count][][];
                coScriptFlags = new byte[count][];
                reader.skip(count << 2);
                for (int i = 0; i < count; i++) {
                    int lineCount = reader.readUnsignedByte();
                    coScriptLines[i] = null;
                    coScriptFlags[i] = null;
                    if (lineCount > 0) {
                        coScriptLines[i] = new String[lineCount][];
                        coScriptFlags[i] = new byte[lineCount];
                        for (int j = 0; j < lineCount; j++) {
                            String line = reader.readString();
                            coScriptFlags[i][j] = (byte) line.charAt(0);
                            if (line.length() > 1) {
                                coScriptLines[i][j] = new String[line.charAt(1) - 48];
                                coScriptLines[i][j] = split(line, ",", coScriptLines[i][j]);
                            }
                        }
                    }
                }
            }
            reader.close();
            return;
        } catch (Exception e) {
            System.out.println("Load script /script/coscript.s is error....................................................");
            return;
        }
    }

    /**
     * Same layout as loadSceneScripts, except each script starts with a name string.
     */
    private void loadScripts() {
        try {
            DataReader reader = new DataReader("/script/" + GameCanvas.sceneId + "_script.s");
            reader.skip(4);
            int count = reader.readUnsignedShort();
            scriptLines = null;
            scriptFlags = null;
            if (count > 0) {
                scriptLines = new String[count][][];
                scriptFlags = new byte[count][];
                reader.skip(count << 2);
                for (int i = 0; i < count; i++) {
                    // each script starts with its name, which is not kept
                    reader.readString();
                    int lineCount = reader.readUnsignedByte();
                    scriptLines[i] = null;
                    scriptFlags[i] = null;
                    if (lineCount > 0) {
                        scriptLines[i] = new String[lineCount][];
                        scriptFlags[i] = new byte[lineCount];
                        for (int j = 0; j < lineCount; j++) {
                            String line = reader.readString();
                            scriptFlags[i][j] = (byte) line.charAt(0);
                            if (line.length() > 1) {
                                scriptLines[i][j] = new String[line.charAt(1) - 48];
                                scriptLines[i][j] = split(line, ",", scriptLines[i][j]);
                            }
                        }
                    }
                }
            }
            reader.close();
            return;
        } catch (Exception e) {
            System.out.println("Load script script.s " + GameCanvas.sceneId
                    + " is error.............................................");
            return;
        }
    }

    // Splits a script line after its two header characters (opcode and argument count).
    private static String[] split(String source, String separator, String[] parts) {
        // The array must have room for one more part than the separators found. For example,
        // "A2x,y" fills it with "x" and "y", and a line with no separator yields its remainder as
        // one part.
        if (source != null && source.length() != 0 && parts != null) {
            int start = 2;
            int index = source.indexOf(separator);
            int count = 0;
            if (index > 0) {
                for (; index > 0; index = source.indexOf(separator, start)) {
                    parts[count++] = source.substring(start, index);
                    start = index + separator.length();
                }
                parts[count] = source.substring(start, source.length());
            } else {
                parts[0] = source.substring(2, source.length());
            }
            return parts;
        }
        return null;
    }

    /**
     * File layout: 8 skipped bytes and a byte layer count. Each layer then has a tile-sheet name
     * (empty means no image), two shorts for width and height on layer 0 (4 skipped bytes on the
     * others), 2 skipped bytes, and width times height unsigned shorts.
     */
    private static void loadMap() {
        try {
            DataReader reader = new DataReader("/map/" + GameCanvas.sceneId + ".map");
            reader.skip(4);
            reader.skip(4);
            byte count;
            mapLayers = new short[count = reader.readByte()][];
            layerNames = new String[count];
            tileImages = new Image[count];
            tilesPerRow = new int[count];
            mapLoadIndex = 0;
            layerCount = count - 1;
            for (int i = 0; i < count; i++) {
                layerNames[i] = reader.readString();
                if (!layerNames[i].equals("")) {
                    tileImages[i] = GameCanvas.loadImage("/" + layerNames[i]);
                }
                if (i == 0) {
                    mapWidth = reader.readShort();
                    mapHeight = reader.readShort();
                } else {
                    reader.skip(4);
                }
                reader.skip(2);
                int size = mapWidth * mapHeight;
                mapLayers[i] = new short[size];
                for (int j = 0; j < size; j++) {
                    mapLayers[i][j] = (short) reader.readUnsignedShort();
                }
                // A layer with no image gets 0 tiles per row, and drawing it would divide by zero.
                tilesPerRow[i] = tileImages[i] == null ? 0 : tileImages[i].getWidth() / 16;
            }
            // The extra minus one keeps the last visible column and row inside the map. A map 30
            // tiles wide gives 480 - 241 = 239, and (239 + 240) >> 4 = 29, the last column index.
            maxCameraX = (mapWidth << 4) - 240 - 1;
            maxCameraY = (mapHeight << 4) - 320 - 1;
            cameraX = 0;
            cameraY = 0;
            mapDirty = true;
            // off-screen ring buffer of 17 x 22 tiles for the ground layer
            bufferGraphics = (bufferImage = Image.createImage(272, 352)).getGraphics();
            return;
        } catch (Exception e) {
            System.out.println("Load mapfile is error~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            return;
        }
    }

    /**
     * Returns the camera's step toward a target distance away. If the distance is not larger than
     * the velocity, it returns the distance, snapping onto the target. Otherwise it takes off a
     * same-signed velocity, picks a base step of 1, 2, 4 or 6 from what remains, and adds that
     * velocity back. Distance 100 with velocity 10 gives 90, so the base is 6 and the step is 16.
     */
    private static int easeStep(int distance, int velocity) {
        absX = Math.abs(distance);
        absY = Math.abs(velocity);
        if (absX > absY) {
            if (velocity != 0 && distance / velocity > 0) {
                distance -= velocity;
            }
            if (distance > 0) {
                if (distance < 4) {
                    distance = 1;
                } else if (distance < 32) {
                    distance = 2;
                } else if (distance < 64) {
                    distance = 4;
                } else {
                    distance = 6;
                }
                if (velocity > 0) {
                    distance += velocity;
                }
            } else {
                if (distance > -4) {
                    distance = -1;
                } else if (distance > -32) {
                    distance = -2;
                } else if (distance > -64) {
                    distance = -4;
                } else {
                    distance = -6;
                }
                if (velocity < 0) {
                    distance += velocity;
                }
            }
        }
        return distance;
    }

    /**
     * Both targets are clamped to the map. Only axes with a matching direction code scroll. Step
     * counts are truncated, so the camera can stop up to speed - 1 px short; from 0 toward 95 at
     * speed 10 it takes 9 steps and ends at 90.
     */
    private static void startScroll(int dirX, int dirY, int targetX, int targetY, int speed) {
        targetCameraY = targetY;
        if (targetY > maxCameraY) {
            targetCameraY = maxCameraY;
        }
        if (targetCameraY < 0) {
            targetCameraY = 0;
        }
        targetCameraX = targetX;
        if (targetX > maxCameraX) {
            targetCameraX = maxCameraX;
        }
        if (targetCameraX < 0) {
            targetCameraX = 0;
        }
        if (dirY == 0 || dirY == 1) {
            scrollingY = true;
            scrollStepY = speed;
            scrollCountY = Math.abs(targetCameraY - cameraY) / speed;
            if (dirY == 1) {
                scrollStepY = -speed;
            }
        }
        if (dirX == 2 || dirX == 3) {
            scrollingX = true;
            scrollStepX = speed;
            scrollCountX = Math.abs(targetCameraX - cameraX) / speed;
            if (dirX == 2) {
                scrollStepX = -speed;
            }
        }
        GameCanvas.setState(4);
    }

    /**
     * Scrolls one axis by a number of 16 px tiles, at speed pixels per frame. A speed of 0 is
     * ignored, and unknown directions start no axis but still enter state 4.
     */
    static void scrollBy(int direction, int tiles, int speed) {
        if (speed != 0) {
            int dirX = -1;
            int dirY = -1;
            scrolling = true;
            scrollProgressY = 0;
            scrollProgressX = 0;
            scrollCountY = 0;
            scrollCountX = 0;
            scrollingY = false;
            scrollingX = false;
            cameraFollow = false;
            switch (direction) {
                case 0:
                    targetCameraY = cameraY + (tiles << 4);
                    dirY = 0;
                    break;
                case 1:
                    targetCameraY = cameraY - (tiles << 4);
                    dirY = 1;
                    break;
                case 2:
                    targetCameraX = cameraX - (tiles << 4);
                    dirX = 2;
                    break;
                case 3:
                    targetCameraX = cameraX + (tiles << 4);
                    dirX = 3;
                    break;
                default:
                    break;
            }
            startScroll(dirX, dirY, targetCameraX, targetCameraY, speed);
        }
    }

    /**
     * A scripted scroll takes priority. Each axis steps until its count runs out, and one extra
     * frame then clears its flag. Follow mode returns early when cameraFollow is false, which also
     * skips the clamping at the end.
     */
    static void updateCamera(boolean snap) {
        if (scrolling) {
            focusOnPoint = false;
            if (scrollingX) {
                if (scrollProgressX++ < scrollCountX) {
                    cameraX += scrollStepX;
                } else {
                    scrollingX = false;
                }
            }
            if (scrollingY) {
                if (scrollProgressY++ < scrollCountY) {
                    cameraY += scrollStepY;
                } else {
                    scrollingY = false;
                }
            }
            if (!scrollingY && !scrollingX) {
                scrolling = false;
                if (!scrollSuppressed) {
                    GameCanvas.setState(3);
                }
                scrollSuppressed = false;
            }
        } else {
            if (!cameraFollow) {
                return;
            }
            if (focusOnPoint) {
                desiredX = focusPointX - 120;
                desiredY = focusPointY - 160;
            } else {
                desiredX = (followTarget.posX >> 8) - 120;
                desiredY = (followTarget.posY >> 8) - 160;
            }
            moveDir = followTarget.direction;
            // A change of facing restarts that axis's timer at 10, so the velocity starts at 10
            // and then decays by one per frame down to 1. The other axis's timer keeps decaying.
            if (lastScrollDir != moveDir) {
                if (moveDir == 0) {
                    scrollTimerY = 10;
                    scrollDirY = 1;
                } else if (moveDir == 1) {
                    scrollTimerY = 10;
                    scrollDirY = -1;
                } else if (moveDir == 2) {
                    scrollTimerX = 10;
                    scrollDirX = -1;
                } else if (moveDir == 3) {
                    scrollTimerX = 10;
                    scrollDirX = 1;
                }
            }
            scrollVelX = scrollDirX * scrollTimerX;
            scrollVelY = scrollDirY * scrollTimerY;
            if (--scrollTimerX < 1) {
                scrollTimerX = 1;
            }
            if (--scrollTimerY < 1) {
                scrollTimerY = 1;
            }
            // look ahead in the facing direction
            if (moveDir == 0) {
                desiredY += 32;
            } else if (moveDir == 1) {
                desiredY -= 32;
            } else if (moveDir == 2) {
                desiredX -= 24;
            } else if (moveDir == 3) {
                desiredX += 24;
            }
            deltaX = desiredX - cameraX;
            deltaY = desiredY - cameraY;
            lastScrollDir = moveDir;
            // A snap jumps both axes and marks the buffer for a full redraw. Otherwise only the
            // axis matching the facing eases, so the other axis waits until the actor faces that
            // way.
            if (snap) {
                mapDirty = true;
                cameraX += deltaX;
                cameraY += deltaY;
            } else if (moveDir != 2 && moveDir != 3) {
                if (moveDir == 0 || moveDir == 1) {
                    cameraY += easeStep(deltaY, scrollVelY);
                }
            } else {
                cameraX += easeStep(deltaX, scrollVelX);
            }
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX > maxCameraX) {
            cameraX = maxCameraX;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY > maxCameraY) {
            cameraY = maxCameraY;
        }
    }

    /**
     * Layer 1 is drawn straight to the screen every frame, with no buffering. The tile range
     * relies on updateCamera's clamping to stay inside the map.
     */
    protected static void drawForeground(int layer) {
        tileStartX = cameraX >> 4;
        tileStartY = cameraY >> 4;
        tileEndX = cameraX + 240 >> 4;
        tileEndY = cameraY + 320 >> 4;
        for (int row = tileStartY; row <= tileEndY; row++) {
            for (int column = tileStartX; column <= tileEndX; column++) {
                if ((tileValue = mapLayers[1][row * mapWidth + column]) != -1
                        && (mapWrap || column < 0 || column > 0 || row < 0 || row > 0)) {
                    // Subtracting the camera's sub-tile offset (its low 4 bits) shifts the whole
                    // grid, so partial tiles show at the edges.
                    tileScreenX = -(cameraX & 0xf) + (column - tileStartX << 4);
                    tileScreenY = -(cameraY & 0xf) + (row - tileStartY << 4);
                    tileIndex = tileValue & 0x1fff;
                    tileFlip = 0;
                    // Bit 14 and bit 13 of the tile value become a flip code through flipMode.
                    // Code 0 uses a plain drawImage, and any other code goes through
                    // ImageUtil.drawRegion.
                    tileFlip = flipMode((tileValue & 0x4000) != 0, (tileValue & 0x2000) != 0);
                    // Tile index to sheet position; with 8 tiles per row, index 19 is at column 3,
                    // row 2, which is pixel (48,32).
                    tileSrcX = tileIndex % tilesPerRow[1] << 4;
                    tileSrcY = tileIndex / tilesPerRow[1] << 4;
                    GameCanvas.graphics.setClip(tileScreenX, tileScreenY, 16, 16);
                    if (tileFlip == 0) {
                        GameCanvas.graphics.drawImage(tileImages[1], tileScreenX - tileSrcX, tileScreenY - tileSrcY, 20);
                    } else {
                        ImageUtil.drawRegion(GameCanvas.graphics, tileImages[1], tileSrcX, tileSrcY, 16, 16, tileFlip,
                                tileScreenX, tileScreenY);
                    }
                }
            }
        }
    }

    /**
     * A shake in progress is not restarted or extended.
     */
    static void shake(int amount) {
        if (shakeAmount > 0) {
            return;
        }
        shakeAmount = amount;
    }

    /**
     * The magnitude drops by one on every other frame, so shake(4) lasts about eight frames. The
     * same offset is added to both axes with a sign that flips each call. restoreCamera must run
     * after drawing, or the offset stays in the camera.
     */
    static void applyShake() {
        if ((frameCounter & 1) == 0) {
            shakeAmount--;
        }
        if (shakeAmount < 0) {
            shakeAmount = 0;
        }
        shakeY = (shakeSign = -shakeSign) * shakeAmount;
        shakeX = shakeSign * shakeAmount;
        savedCameraX = cameraX;
        savedCameraY = cameraY;
        cameraX += shakeX;
        cameraY += shakeY;
    }

    static void restoreCamera() {
        cameraX = savedCameraX;
        cameraY = savedCameraY;
    }

    static void startFlash() {
        flashActive = true;
    }

    static void stopFlash() {
        flashActive = false;
    }

    /**
     * The ground layer lives in a ring buffer: tile (c,r) is stored at cell (c % 17, r % 22).
     * After the first full render, only the columns or rows newly in view are rendered each frame,
     * and then the buffer is copied to the screen.
     */
    protected static void drawMap() {
        frameCounter++;
        tileStartX = cameraX >> 4;
        tileStartY = cameraY >> 4;
        tileEndX = cameraX + 240 >> 4;
        tileEndY = cameraY + 320 >> 4;
        if (tileStartX < 0) {
            tileStartX = 0;
        }
        if (tileStartY < 0) {
            tileStartY = 0;
        }
        if (tileEndX > mapWidth - 1) {
            tileEndX = mapWidth - 1;
        }
        if (tileEndY > mapHeight - 1) {
            tileEndY = mapHeight - 1;
        }
        // only tiles that scrolled into view are rendered into the buffer
        if (mapDirty) {
            renderTiles(tileStartX, tileStartY, tileEndX, tileEndY);
            cachedLeft = tileStartX;
            cachedRight = tileEndX;
            cachedTop = tileStartY;
            cachedBottom = tileEndY;
            mapDirty = false;
        } else {
            // At most one side per axis is rendered each frame. A jump larger than the buffer
            // needs mapDirty, which a snapped camera move sets.
            if (tileStartX != cachedLeft || tileEndX != cachedRight) {
                if (tileEndX > cachedRight) {
                    renderTiles(cachedRight + 1, tileStartY, tileEndX, tileEndY);
                } else if (tileStartX < cachedLeft) {
                    renderTiles(tileStartX, tileStartY, cachedLeft - 1, tileEndY);
                }
                cachedLeft = tileStartX;
                cachedRight = tileEndX;
            }
            if (tileStartY != cachedTop || tileEndY != cachedBottom) {
                if (tileEndY > cachedBottom) {
                    renderTiles(tileStartX, cachedBottom + 1, tileEndX, tileEndY);
                } else if (tileStartY < cachedTop) {
                    renderTiles(tileStartX, tileStartY, tileEndX, cachedTop - 1);
                }
                cachedTop = tileStartY;
                cachedBottom = tileEndY;
            }
        }
        // The view's start and end positions inside the 272x352 buffer. An end below the start
        // means the view wraps across that axis.
        wrapStartX = cameraX % 272;
        wrapStartY = cameraY % 352;
        wrapEndX = (cameraX + 240) % 272;
        wrapEndY = (cameraY + 320) % 352;
        wrapFitsX = wrapStartX < wrapEndX;
        wrapFitsY = wrapStartY < wrapEndY;
        if (wrapFitsX && wrapFitsY) {
            blitBuffer(wrapStartX, wrapStartY, 240, 320, 0, 0);
            return;
        }
        // Wrapping horizontally only, with cameraX = 100 the right-hand piece is 172 px wide
        // starting at buffer x 100. Then 68 px from buffer x 0 fill the screen from x = 172.
        if (wrapFitsY) {
            splitWidthA = 272 - wrapStartX;
            blitBuffer(wrapStartX, wrapStartY, splitWidthA, 320, 0, 0);
            blitBuffer(0, wrapStartY, wrapEndX, 320, splitWidthA, 0);
            return;
        }
        if (wrapFitsX) {
            splitHeightA = 352 - wrapStartY;
            blitBuffer(wrapStartX, wrapStartY, 240, splitHeightA, 0, 0);
            blitBuffer(wrapStartX, 0, 240, wrapEndY, 0, splitHeightA);
            return;
        }
        // Wrapping on both axes needs four blits, one for each quadrant of the buffer.
        splitWidthB = 272 - wrapStartX;
        splitHeightB = 352 - wrapStartY;
        blitBuffer(wrapStartX, wrapStartY, splitWidthB, splitHeightB, 0, 0);
        blitBuffer(0, wrapStartY, wrapEndX, splitHeightB, splitWidthB, 0);
        blitBuffer(wrapStartX, 0, splitWidthB, wrapEndY, 0, splitHeightB);
        blitBuffer(0, 0, wrapEndX, wrapEndY, splitWidthB, splitHeightB);
    }

    /**
     * Draws every tile of layer 0 in the given tile range into its wrapped buffer cell, clipping
     * to that 16x16 cell. Layer 0 has no skipped value, unlike the foreground.
     */
    private static void renderTiles(int left, int top, int right, int bottom) {
        tileRow = top;
        while (tileRow <= bottom) {
            tileColumn = left;
            while (tileColumn <= right) {
                tileValue = mapLayers[0][tileRow * mapWidth + tileColumn];
                tileScreenX = tileColumn % 17 << 4;
                tileScreenY = tileRow % 22 << 4;
                tileIndex = tileValue & 0x1fff;
                tileFlip = 0;
                tileFlip = flipMode((tileValue & 0x4000) != 0, (tileValue & 0x2000) != 0);
                tileSrcX = tileIndex % tilesPerRow[0] << 4;
                tileSrcY = tileIndex / tilesPerRow[0] << 4;
                bufferGraphics.setClip(tileScreenX, tileScreenY, 16, 16);
                if (tileFlip == 0) {
                    bufferGraphics.drawImage(tileImages[0], tileScreenX - tileSrcX, tileScreenY - tileSrcY, 20);
                } else {
                    ImageUtil.drawRegion(bufferGraphics, tileImages[0], tileSrcX, tileSrcY, 16, 16, tileFlip,
                            tileScreenX, tileScreenY);
                }
                tileColumn++;
            }
            tileRow++;
        }
    }

    /**
     * Clips to the destination rectangle and shifts the whole buffer by destination minus source,
     * so only the source region appears there.
     */
    private static void blitBuffer(int srcX, int srcY, int width, int height, int destX, int destY) {
        if (GameCanvas.graphics != null) {
            GameCanvas.graphics.setClip(destX, destY, width, height);
            GameCanvas.graphics.drawImage(bufferImage, destX - srcX, destY - srcY, 20);
        }
    }

    /**
     * Combines the two flip flags into the code passed to ImageUtil.drawRegion: neither gives 0, A
     * only gives 2, B only gives 1, and both give 3.
     */
    private static int flipMode(boolean flagA, boolean flagB) {
        if (!flagA && !flagB) {
            return 0;
        }
        if (flagA && !flagB) {
            return 2;
        }
        if (!flagA && flagB) {
            return 1;
        }
        return 3;
    }
}
