/*
 * Runs one game scene. It loads the map layers, the actor list, the animations and the script
 * tables of the current scene from resource files. Each frame it updates actors and the pooled hit
 * events, moves the camera (follow, slide, scripted actor moves, shake) and draws map tiles,
 * actors sorted by Y, particles, the HUD and a paged dialog box. Almost all state is static and
 * shared: cameraX/cameraY offset every draw call, and drawEffects rebuilds sortedIndices, which
 * updateActors then reads. onStateEnter/onStateExit spread the unloading and reloading over
 * successive values of GameCanvas2.frameCounter, freeing old resources before loading new ones.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneManager {
  /**
   * One slot per entry of animationNames. Only the slots listed in the scene file are loaded by
   * loadSceneActors; the rest stay null.
   */
  public static Animation[] sceneAnimations;
  /**
   * Byte values read after the animation names in the actorclass file, one per entry.
   */
  public static int[] animationIndices;
  private static int animationNameCount;
  private static String[] animationNames;
  private static int animationIndexCount;
  /**
   * Every actor of the scene in file order. loadSceneActors always puts the Hero at index 0, and
   * the hit checks in updateActors rely on that.
   */
  public static Fighter[] actors;
  /**
   * Actors whose level is not 1; only the first activeActorCount entries are filled. Actors with
   * level 1 go to effectActors instead and are drawn first by drawEffects.
   */
  public static Fighter[] activeActors;
  public static int activeActorCount = 0;
  private static Fighter[] effectActors;
  private static int effectActorCount = 0;
  /**
   * Indices into activeActors of the visible, active actors, ordered by posY. drawEffects rebuilds
   * it every frame, and the next updateActors call walks the same list.
   */
  private static int[] sortedIndices;
  public static Hero player;
  String[] sceneNames = null;
  /**
   * For each script, one parsed argument array per entry; the matching scriptFlags row holds the
   * first character of each entry.
   */
  public static String[][][] scriptBlocks = null;
  public static byte[][] scriptFlags = null;
  private static String[] coScriptNames = null;
  public static String[][][] coScriptBlocks = null;
  public static byte[][] coScriptFlags = null;
  private static String[] packScriptNames = null;
  public static String[][][] packScriptBlocks = null;
  public static byte[][] packScriptFlags = null;
  /**
   * Rows of five shorts read from the scene's scriptmap file; null when that file lists no rows.
   */
  public static short[][] scriptMap = (short[][])null;
  private static int scriptCount = 0;
  static Random random = new Random();
  /**
   * Fixed pool of 50 event slots. updateActors resolves their hits and advances them; drawEffects
   * renders every slot not marked free.
   */
  static SpritePool pendingEvents = new SpritePool();
  private static Graphics graphics = GameCanvas2.graphics;
  private static int drawX;
  private static int drawY;
  private static int barMaxWidth;
  private static int barHeight;
  private static int barWidth;
  /**
   * Cleared at the start of each updateActors call. When drawHud finds one set, it stamps the
   * current frame time into the matching Hero timer.
   */
  public static boolean pressing = false;
  public static boolean releasing = false;
  private static String label;
  private static int textLength;
  private static int charCode;
  private static int tileIndex;
  /**
   * Parallel name/object caches. A slot counts as free only when both its name and its object are
   * null, so releasing must clear both.
   */
  private static String[] imageNames = new String[200];
  public static Image[] images = new Image[200];
  private static String[] spriteNames = new String[50];
  private static Animation2[] sprites = new Animation2[50];
  private static String[] animationRefNames = new String[50];
  public static Animation[] cachedAnimations = new Animation[50];
  private static int playerScreenX;
  private static int playerScreenY;
  /**
   * Scratch rectangle filled by getBounds; the code takes width as [2] - [0] and height as [3] -
   * [1].
   */
  private static int[] menuBounds = new int[4];
  private static int menuWidth = 0, menuHeight = 0;
  public static int cameraX;
  public static int cameraY;
  private static int maxCameraX;
  private static int maxCameraY;
  private static int absX;
  private static int absY;
  /**
   * Six parallel arrays with one index per particle slot. particleState is 0 while the burst slows
   * down, 1 while it pauses and 2 while it homes onto the player.
   */
  private static int particleFrame[] = new int[6];
  private static int particleVx[] = new int[6];
  private static int particleVy[] = new int[6];
  private static int particleState[] = new int[6];
  private static int particleX[] = new int[6];
  private static int particleY[] = new int[6];
  private static boolean particleActive[] = new boolean[6];
  private static int particleAge[] = new int[6];
  private static int particleTimer[] = new int[6];
  /**
   * Ring of the six most recent values written by pushRecentValue.
   */
  public static int recentValues[] = new int[6];
  private static int recentValueCount = 0;
  private static int targetScreenX = 0, targetScreenY = 0;
  private static int textX;
  private static int textY;
  private static int screenWidth;
  private static int screenHeight;
  private static String[] dialogLines = null;
  private static int dialogTopLine;
  private static int dialogVisibleLines;
  private static int dialogLastLine;
  private static int dialogCharIndex = 0;
  private static int dialogLineCount = 0;
  private static Fighter dialogActor = null;
  private static Animation2 dialogAnim = null;
  private static int[] dialogBounds = new int[4];
  static boolean dialogOpen = false;
  static boolean dialogFinished = false;
  private static int dialogOffsetX = 0, dialogOffsetY = 0;
  private static int dialogHeight = 0;
  /**
   * Bit 0 places the box at the bottom and pans the camera to the speaking actor; bit 1 centres
   * the box vertically.
   */
  private static int dialogMode = 1;
  private static int dialogColor;
  static int nextDialogColor;
  /**
   * Set per axis while a scripted move is running; updateCameraMove clears each one when its limit
   * is reached.
   */
  static boolean movingX = false, movingY = false;
  static Fighter movingActor = null;
  static Fighter cameraTarget = null;
  private static int moveLimitX;
  private static int moveLimitY;
  private static int moveDirX;
  private static int moveDirY;
  /**
   * Counts, up to three, the ready interactive actors of kinds 21 to 24 found while the canvas
   * state is 38.
   */
  private static int tapCount = 0;
  private static long lastTapTime = 0L;
  private static int visibleActorCount = 0;
  /**
   * Snapshot of eighteen player fields taken in step 4 of onStateEnter. Step 13 writes them back,
   * because loadSceneActors builds a fresh Hero.
   */
  private static int playerBackup1 = 0;
  private static int playerBackup2 = 0;
  private static int playerBackup3 = 0;
  private static int playerBackup4 = 0;
  private static int playerBackup5 = 0;
  private static int playerBackup6 = 0;
  private static int playerBackup7 = 0;
  private static int playerBackup8 = 0;
  private static int playerBackup9 = 0;
  private static int playerBackup10 = 0;
  private static int playerBackup11 = 0;
  private static int playerBackup12 = 0;
  private static int playerBackup13 = 0;
  private static int playerBackup14 = 0;
  private static int playerBackup15 = 0;
  private static int playerBackup16 = 0;
  private static int playerBackup17 = 0;
  private static int playerBackup18 = 0;

  /**
   * Draws every active, visible actor in array order, resetting any overlay to action 0 first.
   * Unlike drawEffects, it does no Y sorting.
   */
  public static void drawActors() {
    int actorCount = actors.length;
    for (int idx = 0; idx < actorCount; idx++)
      if (actors[idx].isActive() && (actors[idx]).isVisible()) {
        if ((actors[idx]).overlay != null)
          (actors[idx]).overlay.setAction(0, false);
        (actors[idx]).draw(cameraX, cameraY);
      }
  }

  public static void updateActors() {
    // Both flags are cleared each frame, so drawHud only sees them set on frames where later code
    // raises them again.
    pressing = false;
    releasing = false;
    int actorCount = actors.length;
    int j;

    // Visible actors are updated in the Y order computed by the previous drawEffects call. Actors
    // holding leftHeld or rightHeld (scripted moves) are skipped here and updated in the next
    // loop, so no actor is updated twice.
    for (j = 0; j < visibleActorCount; j++)
      if (!(activeActors[sortedIndices[j]].leftHeld || activeActors[sortedIndices[j]].rightHeld))
        activeActors[sortedIndices[j]].update();

    tapCount = 0;
    for (j = 0; j < actorCount; j++) {
      if (actors[j].leftHeld || actors[j].rightHeld)
        actors[j].update();
      // The current frame time is passed to isReady for every actor. Counting stops at three
      // matching actors.
      lastTapTime = GameCanvas2.lastFrameTime;
      if (GameCanvas2.state == 38 &&
          tapCount < 3 &&
          (actors[j]).enabled &&
          (actors[j]).interactive &&
          (actors[j]).kind >= 21 &&
          (actors[j]).kind <= 24 &&
          (actors[j]).isReady(lastTapTime))
        tapCount++;
    }
    // Walks all 50 event slots. Armed slots first resolve hits against actors, then every occupied
    // slot is advanced with update().
    SpritePool spritePool = pendingEvents;

    int k = actors.length;
    for (j = 0; j < 50; j++) {
      if (!spritePool.pool[j].free) {
        if (spritePool.pool[j].armed) {
          // A non-player event whose actor has targetId -1 can hit only the Hero at index 0. The
          // hit lands only while the Hero's action flags hold keyLeft or keyAttack and the event's
          // area overlaps the Hero; the event's speed is passed as the hit value.
          if (!(spritePool.pool[j]).fromPlayer && (spritePool.pool[j].actor.targetId == -1) &&
              (actors[0].actionFlags.hasEither(Fighter.keyLeft, Fighter.keyAttack)) &&
              (spritePool.pool[j].hits(actors[0])))
            actors[0].applyHit(spritePool.pool[j].actor, spritePool.pool[j].speed);
          else if ((spritePool.pool[j]).fromPlayer)
            for (int other = 1; other < k; other++) {
              Fighter fighter2;
              // A player-fired event is tested against every other actor with actionState -1 that
              // is active, visible, overlapped and whose action flags fall in range 12 to 15. Each
              // such actor takes the hit, so one event can hit several actors in the same frame.
              if ((fighter2 = actors[other]).actionState == -1 && fighter2.isActive() &&
                  (fighter2.isVisible()) && (spritePool.pool[j]).hits(fighter2) &&
                  (fighter2.actionFlags).inRange(12, 15))
                fighter2.applyHit(spritePool.pool[j].actor, spritePool.pool[j].speed);
            }
        }
        (spritePool.pool[j]).update();
      }
    }
  }

  // Returns the slot holding the named resource, loading it into the first free slot if absent; -1 when no slot is free.
  private static int loadResource(Object[] objects, String[] names, String name, int type) {
    // j remembers the first fully empty slot while the scan keeps looking for an existing entry
    // with the same name. A match anywhere in the array wins over loading.
    int i = 0;
    int j = -1;
    int end = objects.length;
    for (i = 0; i < end; i++) {
      if (j == -1 && names[i] == null && objects[i] == null)
        j = i;
      if (names[i] != null && objects[i] != null &&
          name.compareTo(names[i]) == 0) {
        return i;
      }
    }
    if (j != -1) {
      names[j] = name;
      // Type 0 loads an Image, type 1 wraps a loaded animation in an Animation2, and type 2 stores
      // the raw Animation. For example, with slot 0 taken by "a" and slot 1 empty, a request for
      // "b" fills slot 1 and returns 1.
      if (type == 0)
        objects[j] = GameCanvas2.loadImage(name);
      else if (type == 1)
        objects[j] = new Animation2(GameCanvas2.loadAnimation(name));
      else if (type == 2)
        objects[j] = GameCanvas2.loadAnimation(name);
      return j;
    }
    return -1;
  }

  /**
   * Only animation types have a release method; images (type 0) are left for the caller, which
   * nulls the slot afterwards.
   */
  private static void releaseResource(Object[] objects, int index, int type) {
    if (objects[index] != null)
      if (type == 1) {
        ((Animation2) objects[index]).release();
      } else if (type == 2) {
        ((Animation) objects[index]).release();
      }
  }

  public static int loadImage(String name) {
    return loadResource(images, imageNames, name, 0);
  }

  /**
   * Clears both the object and the name, so loadResource can hand this slot out again.
   */
  public static void releaseImage(int index) {
    releaseResource(images, index, 0);
    images[index] = null;
    imageNames[index] = null;
  }

  public static int loadSprite(String name) {
    return loadResource(sprites, spriteNames, name, 1);
  }

  public static void releaseSprite(int index) {
    releaseResource(sprites, index, 1);
    sprites[index] = null;
    spriteNames[index] = null;
  }

  public static int loadAnimation(String name) {
    return loadResource(cachedAnimations, animationRefNames, name, 2);
  }

  public static void releaseAnimation(int index) {
    releaseResource(cachedAnimations, index, 2);
    cachedAnimations[index] = null;
    animationRefNames[index] = null;
  }

  /**
   * For each equipped skill, and only while the player is not busy and Hero is not locked: a level
   * of 0 pins the cost counter at 8. Otherwise the counter rises by one every skillLevels[idx]
   * frames, and when it passes 7 it is pinned at 8 and the level is zeroed. With level 4 and cost
   * 5, the counter goes 6, 7, then 8 on the third multiple-of-4 frame. drawHud shows the overlay
   * only while the counter is between 0 and 7.
   */
  private static void updateIconTimers() {
    for (int idx = 0; idx < (SkillData.equippedSlots).length; idx++) {
      if (SkillData.equippedSlots[idx] != -1 && player.busy == false &&
          Hero.locked == false)
        if (SkillData.skillLevels[idx] == 0) {
          SkillData.skillCosts[idx]=8;
        } else if (GameCanvas2.frameCounter % SkillData.skillLevels[idx] == 0 &&
                   ++SkillData.skillCosts[idx] > 7) {
          SkillData.skillCosts[idx]=8;
          SkillData.skillLevels[idx] = 0;
        }
    }
  }

  /**
   * Draws the combo counter, the three player bars, the attacker's portrait and health bar, and
   * the bottom panel with skill and armour icons. The bottom panel is drawn only when no dialog is
   * open or the camera is moving. Cooldown counters are advanced here too.
   */
  public static void drawHud() {
    graphics = GameCanvas2.graphics;
    screenWidth = 176;
    screenHeight = 208;
    // Hero.totalTime tracks the last frame on which pressing was seen. Once more than 2000 passes
    // on lastFrameTime without it, the hit count and the killer reference are cleared.
    if (pressing) {
      Hero.totalTime = GameCanvas2.lastFrameTime;
    }
    if (GameCanvas2.lastFrameTime - Hero.totalTime > 2000L) {
      Hero.hitCount = 0;
      player.killer = null;
      pressing = false;
    }
    // Same pattern for releasing: frameCount is reset once 800 passes after the last frame on
    // which it was seen.
    if (releasing) {
      Hero.lastFrameTime = GameCanvas2.lastFrameTime;
    }
    if (GameCanvas2.lastFrameTime - Hero.lastFrameTime > 800L) {
      releasing = false;
      Hero.frameCount = 0;
    }
    if (Hero.hitCount >= 1) {
      drawY = 80;
      label = ":";

      // Index 42 is the width entry of the ':' glyph: ':' minus '0' is 10, times 4 is 40, plus 2
      // is 42. The count digits are drawn 3 pixels to the right of that glyph.
      tileIndex = 42;
      drawX = screenWidth - GameCanvas2.cachedFrames[0][0][tileIndex] - 60;
      drawDigits(label, drawX, drawY, 0);
      label = String.valueOf(Hero.hitCount);
      drawX += GameCanvas2.cachedFrames[0][0][tileIndex] + 3;
      drawY += 2;
      drawDigits(label, drawX, drawY, 0);
    }
    GameCanvas2.hudSprite.setAction(0, true);
    // Positions are 24.8 fixed point, so shifting right by 8 gives pixels, and subtracting the
    // camera gives screen coordinates.
    playerScreenX = ( (player.posX >> 8) - cameraX);
    playerScreenY = ( (player.posY >> 8) - cameraY);

    if (!player.isVisible() || playerScreenX >= 0 ||
        playerScreenY - 35 >= 0) {
      GameCanvas2.hudSprite.draw(0, 0);
      GameCanvas2.graphics.setClip(0, 0, 176, 208);

      drawX = 27;
      drawY = 6;
      barMaxWidth = 43;
      barHeight = 3;
      // Each bar scales a value into a 43-pixel width with integer division. For example, 50 of
      // 100 gives 50 * 43 / 100 = 21 pixels.
      barWidth = player.hp * barMaxWidth / GameCanvas2.loadedSlot;

      graphics.setColor(267386880);
      graphics.fillRect(drawX, drawY, barWidth, barHeight);

      drawX = 27;
      drawY = 13;
      barMaxWidth = 43;
      barHeight = 3;
      barWidth = player.mana * barMaxWidth / GameCanvas2.hintShown;

      graphics.setColor(255);
      graphics.fillRect(drawX, drawY, barWidth, barHeight);

      drawX = 27;
      drawY = 20;
      barMaxWidth = 43;
      barHeight = 3;
      barWidth = player.statI * barMaxWidth / player.statJ;
      // Once statI reaches statJ, the third bar alternates between two colours on even and odd
      // frames. Below that it uses one colour.
      if (player.statI >= player.statJ) {
        if ( (GameCanvas2.frameCounter & 0x1) == 0) {
          graphics.setColor(851934);
        }
        else {
          graphics.setColor(16776960);
        }
      }
      else {
        graphics.setColor(16776960);
      }

      graphics.fillRect(drawX, drawY, barWidth, barHeight);
    }
    // The attacker's portrait is aligned to the right edge using its bounds. Its 42-pixel health
    // bar is inset by 2 pixels and clipped to the bar itself.
    if (player.killer != null &&
        player.killer.portraitIndex >= 0) {
      sprites[player.killer.portraitIndex].setAction(0, false);
      sprites[player.killer.portraitIndex].getBounds(menuBounds);
      drawX = 176 - menuBounds[2];
      drawY = menuBounds[1];
      sprites[player.killer.portraitIndex].draw(drawX, drawY);
      drawX += 2;
      drawY += 2;
      barMaxWidth = 42;
      barHeight = 3;
      barWidth = player.killer.hp * barMaxWidth /
          player.killer.maxHp;
      graphics.setColor(0xFF0000);
      graphics.setClip(drawX, drawY, barWidth, barHeight);
      graphics.fillRect(drawX, drawY, barWidth, barHeight);
    }
    if (!dialogOpen
        || cameraMoving) {
      GameCanvas2.hudSprite.setAction(2, true);
      GameCanvas2.hudSprite.getBounds(menuBounds);
      menuWidth = menuBounds[2] - menuBounds[0];
      menuHeight = menuBounds[3] - menuBounds[1];
      // Shift binds looser than minus, so this is (176 - menuWidth) / 2. A 150-pixel panel is
      // placed at x = 13, flush with the bottom edge.
      drawX = 176 - menuWidth >> 1;
      drawY = 208 - menuHeight;
      // The panel is skipped while the visible player's screen point is strictly inside its
      // horizontal span and below its top edge, so the player is not covered.
      if (!player.isVisible() || playerScreenX <= drawX ||
          playerScreenY <= drawY ||
          playerScreenX >= drawX + menuWidth) {
        GameCanvas2.hudSprite.draw(drawX, drawY);
        GameCanvas2.graphics.setClip(0, 0, 176, 208);
        for (int slot = 0; slot < (SkillData.equippedSlots).length; slot++) {
          if ( (SkillData.equippedSlots)[slot] != -1) {
            // Each icon entry in iconRects is four ints (x, y, w, h), so the id is multiplied by
            // 4. Skill slot n sits in panel frame n + 2.
            int dataIndex = (SkillData.equippedSlots)[slot] << 2;
            GameCanvas2.hudSprite.getFrameRect(GameCanvas2.panelRect, slot + 2);
            // The clip is set to one cell and the whole sheet is drawn shifted by the cell's x and
            // y, so only that icon shows. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            GameCanvas2.graphics.setClip(drawX + GameCanvas2.panelRect[0] + 1,
                                         drawY + GameCanvas2.panelRect[1] + 1,
                                         (GameCanvas2.iconRects[1]
                                          )[dataIndex + 2],
                                         (GameCanvas2.iconRects[1]
                                          )[dataIndex + 3]);
            GameCanvas2.graphics.drawImage(GameCanvas2.bgImage,
                                           drawX + GameCanvas2.panelRect[0] + 1 -
                                           (GameCanvas2.iconRects[1]
                                            )[dataIndex],
                                           drawY + GameCanvas2.panelRect[1] + 1 -
                                           (GameCanvas2.iconRects[1]
                                            )[dataIndex + 1], 20);
            // The cooldown overlay is drawn only while the slot's counter is between 0 and 7,
            // which is the range updateIconTimers keeps a charging skill in.
            if ( (SkillData.skillCosts)[slot] >= 0 &&
                (SkillData.skillCosts)[slot] <= 7) {
              GameCanvas2.graphics.drawImage(GameCanvas2.cachedImage,
                                             drawX + GameCanvas2.panelRect[0] +
                                             2 - (GameCanvas2.cachedData[0])[
                                             dataIndex],
                                             drawY + GameCanvas2.panelRect[1] +
                                             1 - (GameCanvas2.cachedData[0])[
                                             dataIndex + 1], 20);
            }
          }
        }
        // Armour slots use panel frames 7 onward and iconRects[0]. The icon index comes from
        // ArmorData.getLevelReq, and the slot's description is drawn 8 pixels above the frame's
        // bottom.
        for (int slot = 0; slot < (ArmorData.equippedIds).length; slot++) {
          if ( (ArmorData.equippedIds)[slot] != -1) {
            int dataIndex = ArmorData.getLevelReq((ArmorData.equippedIds)[slot]) << 2;
            GameCanvas2.hudSprite.getFrameRect(GameCanvas2.panelRect, slot + 7);
            GameCanvas2.graphics.setClip(drawX + GameCanvas2.panelRect[0] + 1,
                                         drawY + GameCanvas2.panelRect[1] + 1,
                                         (GameCanvas2.iconRects[0]
                                          )[dataIndex + 2],
                                         (GameCanvas2.iconRects[0]
                                          )[dataIndex + 3]);
            GameCanvas2.graphics.drawImage(GameCanvas2.tileImage,
                                           drawX + GameCanvas2.panelRect[0] + 1 -
                                           (GameCanvas2.iconRects[0]
                                            )[dataIndex],
                                           drawY + GameCanvas2.panelRect[1] + 1 -
                                           (GameCanvas2.iconRects[0]
                                            )[dataIndex + 1], 20);
            GameCanvas2.drawSpriteText( (ArmorData.descriptions[slot]) +
                                       "", drawX + GameCanvas2.panelRect[0] + 1,
                                       drawY + GameCanvas2.panelRect[1] +
                                       GameCanvas2.panelRect[3] -
                                       8, 1, 1);
          }
        }
        GameCanvas2.graphics.setClip(0, 0, 176, 208);

        // Frame 9 gives the origin of the 131-pixel defence bar. The statC > 0 check keeps the
        // width division from dividing by zero.
        GameCanvas2.hudSprite.getFrameRect(GameCanvas2.panelRect, 9);
        drawX += GameCanvas2.panelRect[0];
        drawY += GameCanvas2.panelRect[1];
        barMaxWidth = 131;
        barHeight = 3;
        if (player.statC > 0) {
          barWidth = player.defense * barMaxWidth / player.statC;
          graphics.setColor(0xFF00);
          graphics.fillRect(drawX, drawY, barWidth, barHeight);
        }
        GameCanvas2.graphics.setClip(0, 0, 176, 208);
        GameCanvas2.hudSprite.setAction(1, true);
        GameCanvas2.hudSprite.getBounds(menuBounds);
        // The panel position is recomputed from the widths measured earlier, and action 1 is drawn
        // 12 pixels right and 2 pixels down from it.
        drawX = 176 - menuWidth >> 1; drawY = 208 - menuHeight;
        GameCanvas2.hudSprite.draw(drawX + 12, drawY + 2);
      }
      // This call sits inside the panel branch, so skill cooldowns do not advance while a dialog
      // is open and the camera is still.
      updateIconTimers();
    }
  }

  /**
   * Index of the last map layer; loadMap sets it to the layer count minus one.
   */
  public static int mapLayerMax = 2;

  /**
   * Fills slots 0 to 5 in order. When all six are used, the count restarts at 0, so a seventh
   * value overwrites index 0 and the count becomes 1.
   */
  public static void pushRecentValue(int value) {
    if (recentValueCount < 6) {
      recentValues[recentValueCount++] = value;
      return;
    }
    else {
      recentValueCount = 0;
      recentValues[recentValueCount++] = value;
      return;
    }
  }

  /**
   * Takes the first inactive of the six slots; if all are busy, the particle is dropped. A
   * negative frame is ignored.
   */
  public static void spawnParticle(int frame, int x, int y, int mode) {
    if (frame < 0) {
      return;
    }
    int i = 0;
    for (i = 0; i < 6; i++) {
      if (!particleActive[i]) {
        particleFrame[i] = frame;
        // Random.nextInt() % 16 lies in -15..15. Mode 0 pushes y downward (0..9), mode 1 upward
        // (-9..0), mode 2 x leftward (-15..0) and mode 3 x rightward (0..15). The other axis is
        // random in both directions.
        switch (mode) {
          case 0:
            particleVx[i] = random.nextInt() % 16;
            particleVy[i] = Math.abs(random.nextInt()) % 10;
            break;
          case 1:
            particleVx[i] = random.nextInt() % 16;
            particleVy[i] = -Math.abs(random.nextInt()) % 10;
            break;
          case 2:
            particleVx[i]= -Math.abs(random.nextInt()) % 16;
            particleVy[i] = random.nextInt() % 10;
            break;
          case 3:
            particleVx[i] = Math.abs(random.nextInt()) % 16;
            particleVy[i] = random.nextInt() % 10;
            break;
        }
        particleState[i] = 0;
        particleX[i] = x;
        particleY[i] = y;
        particleActive[i] = true;
        particleAge[i] = 0;
        particleTimer[i] = 0;
        return;
      }
    }
  }

  static {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  }

  /**
   * Draws a string one glyph at a time from a sheet. Each character minus '0' gives a glyph
   * number, times 4 gives its (x, y, w, h) entry in cachedFrames[font][0], and the cursor advances
   * by the glyph width. For example, "12" uses the entries starting at 4 and then at 8.
   */
  static void drawDigits(String str, int x, int y, int font) {
    int i = 0;
    textLength = str.length();
    textX = x;
    textY = y;
    charCode = 0;
    for (i = 0; i < textLength; i++) {
      charCode = str.charAt(i) - 48;
      charCode <<= 2;
      // The clip is sized to the glyph, and the sheet image at dataTable[font] is drawn offset by
      // the glyph origin, so only that glyph appears.
      graphics.setClip(textX, textY,
                       (GameCanvas2.cachedFrames[font]
                        )[0][charCode + 2],
                       (GameCanvas2.cachedFrames[font]
                        )[0][charCode + 3]);
      graphics.drawImage(images[ (GameCanvas2.dataTable)[font]],
                         textX - (GameCanvas2.cachedFrames[font]
                                  )[0][charCode],
                         textY - (GameCanvas2.cachedFrames[font]
                                  )[0][charCode + 1],
                         20);
      textX += (GameCanvas2.cachedFrames[font])[0][charCode + 2];
    }
  }

  /**
   * Opens a dialog for the actor whose id matches actorId, switches the canvas to phase 4 and
   * splits str into lines. The text is shown two lines per page by updateDialog.
   */
  public static void openDialog(int mode, int actorId, String str) {
    dialogLines = (String[])null;
    screenWidth = 176;
    screenHeight = 208;
    dialogActor = findActorById(actorId);
    dialogMode = mode;
    GameCanvas2.setPhase(4);
    // The box holds two lines of fontHeight + 4 plus 8 pixels of padding. With a 12-pixel font
    // that is 16 * 2 + 8 = 40 pixels.
    dialogHeight = (GameCanvas2.fontHeight + 4 << 1) + 4 + 4;
    // For bottom mode, when the actor exists, the camera slides 10 pixels per frame until the
    // actor is centred (88 and 104 are half the 176x208 screen). The target is clamped to the map.
    // cameraSnap keeps updateCamera from returning to phase 3 when that slide ends.
    if ( (dialogMode & 0x1) != 0) {
      Fighter fighter;
      if ( (fighter = dialogActor) != null) {
        cameraMoving = true;
        cameraSnap = true;
        slideCountY = 0;
        slideCountX = 0;
        slideStepsY = 0;
        slideStepsX = 0;
        slidingY = false;
        slidingX = false;
        cameraFollowing = false;
        targetCamX = (fighter.posX >> 8) - 88;
        targetCamY = (fighter.posY >> 8) - 104;
        if (SceneManager.targetCamY > maxCameraY)
          SceneManager.targetCamY = maxCameraY;
        if (SceneManager.targetCamY < 0)
          SceneManager.targetCamY = 0;
        if (SceneManager.targetCamX > maxCameraX)
          SceneManager.targetCamX = maxCameraX;
        if (SceneManager.targetCamX < 0)
          SceneManager.targetCamX = 0;
        // Direction codes used throughout: 0 increases y, 1 decreases y, 2 decreases x and 3
        // increases x. -1 leaves that axis alone.
        int xDirection = -1;
        if (SceneManager.targetCamX > cameraX)
          xDirection = 3;
        else if (SceneManager.targetCamX < cameraX)
          xDirection = 2;
        int yDirection = -1;
        if (SceneManager.targetCamY > cameraY)
          yDirection = 0;
        else if (SceneManager.targetCamY < cameraY)
          yDirection = 1;
        setCameraTarget(xDirection, yDirection, SceneManager.targetCamX, SceneManager.targetCamY, 10);
      }
      dialogOffsetX = 0;
      dialogOffsetY = screenHeight - dialogHeight;
    }
    else if ( (dialogMode & 0x2) != 0) {
      // Centred mode places the box halfway down the remaining screen height. If neither mode bit
      // is set, the previous offsets stay.
      dialogOffsetX = 0;
      dialogOffsetY = screenHeight - dialogHeight >> 1;
    }
    // Lines are wrapped to 146 pixels, the screen width minus 30.
    dialogLines = GameCanvas2.wrapText(str, screenWidth - 28 - 2);
    dialogTopLine = 0;
    dialogLineCount = 1;
    // dialogLastLine is the top index of the last two-line page. Five lines give 4 and four lines
    // give 2.
    dialogLastLine = (dialogLines.length &0x1) == 0 ? dialogLines.length - 2 :
        dialogLines.length - 1;
    dialogVisibleLines = dialogLines.length >= 2 ? 2 : (dialogLines).length;
    // The typewriter position for the first line starts from whatever skipMarkers returns at
    // offset 0.
    dialogCharIndex = GameCanvas2.skipMarkers(dialogLines[dialogTopLine], 0);
    dialogOpen = true;

    // The portrait animation is loaded on every open and released in updateDialog when the last
    // page is dismissed.
    dialogAnim = new Animation2(GameCanvas2.
                                loadAnimation("/ani/king_sayjs.bin"));
    dialogColor = 0xFFFFFF;
    nextDialogColor = 0xFFFFFF;
    GameCanvas2.inputLocked = false;
    return;
  }

  /**
   * Draws the open dialog and advances its text, but waits while a camera slide is still running.
   */
  public static void updateDialog() {
    if (! (dialogOpen)) {
      return;
    }
    if (cameraMoving) {
      return;
    }
    GameCanvas2.drawFrame(GameCanvas2.graphics, 0, dialogOffsetY, 176, dialogHeight);
    dialogAnim.setAction(0, false);
    dialogAnim.getBounds(dialogBounds);
    dialogAnim.draw(176 - dialogBounds[2],
                             dialogOffsetY + dialogHeight - dialogBounds[3]);
    int i;
    GameCanvas2.graphics.setClip(0, 0, screenWidth, screenHeight);
    GameCanvas2.graphics.setColor(dialogColor);
    // Once a page is complete (dialogLineCount beyond dialogVisibleLines), every line is drawn in
    // full. Otherwise the earlier line is full and the current line is cut at dialogCharIndex.
    for (i = dialogTopLine;
         i < dialogTopLine +
         (dialogLineCount > dialogVisibleLines ? dialogVisibleLines :
          dialogLineCount); i++) {
      if (dialogLineCount > dialogVisibleLines) {
        GameCanvas2.drawColoredText(dialogLines[i], 10,
                                    dialogOffsetY + 6 +
                                    (GameCanvas2.fontHeight + 4) * (i - dialogTopLine));
      }
      else {
        if (i == dialogTopLine && dialogLineCount > 1) {
          GameCanvas2.drawColoredText(dialogLines[i], 10,
                                      dialogOffsetY + 6 +
                                      (GameCanvas2.fontHeight + 4) *
                                      (i - dialogTopLine));
        }
        else {
          GameCanvas2.drawColoredText(dialogLines[i].
                                      substring(0, dialogCharIndex), 10,
                                      dialogOffsetY + 6 +
                                      (GameCanvas2.fontHeight + 4) * (i - dialogTopLine));
        }
      }
    }
    // Every other frame the typewriter index moves on along the current line. A negative result
    // marks the line as finished, so the count moves to the next line and the index restarts at 0.
    if (dialogLineCount <= dialogVisibleLines &&
        (GameCanvas2.frameCounter &1) == 0) {
      dialogCharIndex = GameCanvas2.skipMarkers(dialogLines[dialogTopLine +
          (dialogLineCount > dialogVisibleLines ?
           dialogVisibleLines : dialogLineCount) - 1],
                                                dialogCharIndex);
      if (dialogCharIndex <  0) {
        dialogCharIndex = 0;
        dialogLineCount++;
      }
    }
    // Holding the key skips ahead. It jumps to the next line, or completes the last line (the next
    // reveal step then marks the page done), or moves to the next page two lines down.
    if (GameCanvas2.isHeld(256)) {
      if (dialogLineCount < dialogVisibleLines) {
        dialogLineCount++;
        dialogCharIndex = 0;
        return;
      }
      else if (dialogLineCount == dialogVisibleLines) {
        dialogCharIndex = dialogLines[dialogTopLine + dialogLineCount - 1].length();
        return;
      }
      else {
        dialogTopLine += 2;
        dialogLineCount = 1;
        // Past the last page the dialog closes. It frees its animation and lines, returns to phase
        // 3, resets and locks input, and sets dialogFinished.
        if (dialogTopLine > dialogLastLine) {
          dialogTopLine = dialogLastLine;
          dialogOpen = false;
          dialogAnim.release();
          dialogAnim = null;
          dialogLines = null;
          GameCanvas2.setPhase(3);
          GameCanvas2.resetKeys();
          GameCanvas2.inputLocked = true;
          dialogFinished = true;
          return;
        }
        dialogVisibleLines = ( (dialogLines.length &0x1) != 0 &&
                              dialogLastLine == dialogTopLine) ? 1 : 2;
        dialogCharIndex = GameCanvas2.skipMarkers(dialogLines[dialogTopLine], 0);
        // The colour set for the next page takes effect only when a new page begins.
        dialogColor = nextDialogColor;
      }
    }
  }

  /**
   * When set, the end of a camera slide leaves the canvas phase unchanged instead of switching to
   * phase 3.
   */
  private static boolean cameraSnap = false;
  private static boolean slidingX;
  private static boolean slidingY;
  /**
   * Signed pixels added per frame on each axis during a slide; slideStepsX/Y count how many frames
   * the slide lasts.
   */
  private static int slideStepX;
  private static int slideStepY;
  private static int slideStepsX;
  private static int slideStepsY;
  private static int slideCountX;
  private static int slideCountY;
  private static int targetCamX;
  private static int targetCamY;
  /**
   * True while a slide runs. updateCamera then ignores the follow target, and updateDialog waits.
   */
  static boolean cameraMoving = false;

  /**
   * Starts a scripted walk of the actor. speed << 4 turns tiles into pixels, and << 8 turns pixels
   * into fixed point, so speed 2 gives a 32-pixel walk, 8192 in position units.
   */
  public static void startCameraMove(Fighter actor, int direction, int speed) {
    if (actor != null) {
      movingY = false;
      movingX = false;
      cameraFollowing = true;
      movingActor = actor;
      if (direction == 0 || direction == 1) {
        moveDirY = direction;
        applyCameraMove(direction, movingActor.posX, movingActor.posY, speed << 4 << 8);
      }
      else {
        moveDirX = direction;
        applyCameraMove(direction, movingActor.posX, movingActor.posY, speed << 4 << 8);
      }
      // Setting these flags moves the actor out of updateActors' sorted pass into its held-actor
      // pass for the length of the walk.
      movingActor.leftHeld = movingX;
      movingActor.rightHeld = movingY;
      GameCanvas2.setPhase(4);
    }
  }

  /**
   * Sets the stop coordinate on the axis of the given direction as the start position plus or
   * minus the distance. Any other direction, such as -1, changes nothing.
   */
  private static void applyCameraMove(int direction, int posX, int posY, int distance) {
    switch (direction) {
      case 0:
        moveLimitY = posY + distance;
        movingY = true;
        break;
      case 1:
        moveLimitY = posY - distance;
        movingY = true;
        break;
      case 2:
        moveLimitX = posX - distance;
        movingX = true;
        break;
      case 3:
        moveLimitX = posX + distance;
        movingX = true;
    }
  }

  /**
   * Walks the actor to pixel (x, y). Each axis gets a direction only if the actor is not already
   * there, and a zero distance makes the target itself the stop coordinate.
   */
  public static void panCamera(Fighter actor, int x, int y) {
    if (actor != null) {
      int targetX = x << 8;
      int targetY = y << 8;
      movingY = false;
      movingX = false;
      moveDirY = -1;
      moveDirX = -1;
      cameraFollowing = true;
      movingActor = actor;
      if (actor.posX < targetX) {
        moveDirX = 3;
      }
      else if (actor.posX > targetX) {
        moveDirX = 2;
      }
      if (actor.posY < targetY) {
        moveDirY = 0;
      }
      else if (actor.posY > targetY) {
        moveDirY = 1;
      }
      applyCameraMove(moveDirY, actor.posX, targetY, 0);
      applyCameraMove(moveDirX, targetX, targetY, 0);
      movingActor.leftHeld = movingX;
      movingActor.rightHeld = movingY;
      GameCanvas2.setPhase(4);
    }
  }

  /**
   * Converts pixel coordinates into the 24.8 fixed-point positions actors use.
   */
  public static void setActorPosition(Fighter actor, int x, int y) {
    if (actor != null) {
      actor.posX = x << 8;
      actor.posY = y << 8;
    }
  }

  public static void updateCameraMove() {
    if ((movingX || movingY) && movingActor != null) {
      // While the X move is pending the actor faces and checks only its X direction, so the two
      // axes finish one after the other, X first.
      if (movingX) {
        movingActor.direction = moveDirX;
      }
      else if (movingY) {
        movingActor.direction = moveDirY;
      }
      switch (movingActor.direction) {
        case 0:
          if (movingActor.posY >= moveLimitY) {
            movingY = false;
          }
          break;
        case 1:
          if (movingActor.posY <= moveLimitY) {
            movingY = false;
          }
          break;
        case 2:
          if (movingActor.posX <= moveLimitX) {
            movingX = false;
          }
          break;
        case 3:
          if (movingActor.posX >= moveLimitX) {
            movingX = false;
          }
      }
      // Kind 0 actors use walk actions offset by Fighter.walkActionBase; the others use 4 plus the
      // direction.
      if (movingActor.kind == 0) {
        movingActor.setAction(Fighter.walkActionBase + movingActor.direction, false);
      }
      else {
        movingActor.setAction(4 + movingActor.direction, false);
      }
      // When both axes are done, the actor goes back to its idle action for the last direction and
      // the held flags are cleared. The camera returns to following the player, unfrozen, and the
      // canvas goes back to phase 3.
      if (!movingX && !movingY) {
        movingActor.setAction(movingActor.direction, true);
        GameCanvas2.setPhase(3);
        movingActor.rightHeld = false;
        movingActor.leftHeld = false;
        movingActor = null;
        cameraTarget = player;
        cameraFollowing = false;
        cameraFrozen = false;
      }
    }
  }

  /**
   * Matches id against each actor's speed field and returns the first active actor found, or null.
   * Actors with level 1 are never found.
   */
  public static Fighter findActorById(int id) {
    int i = 0;
    for (i = 0; i < activeActorCount; i++) {
      if (activeActors[i].speed == id) {
        return activeActors[i];
      }
    }
    return null;
  }

  /**
   * Enables or disables every active actor whose speed field lies in the inclusive range
   * minId..maxId.
   */
  public static void setActorsActive(int minId, int maxId, boolean active) {
    int i = 0;
    for (i = 0; i < activeActorCount; i++) {
      if (activeActors[i].speed >= minId &&
          (activeActors[i]).speed <= maxId)
        if (active)
          activeActors[i].enable();
        else
          activeActors[i].disable();
    }
  }

  static boolean cameraFollowing = true;
  static boolean cameraLocked = false;
  /**
   * While frozen, follow mode centres on freezeX/freezeY in pixels instead of on cameraTarget.
   */
  static boolean cameraFrozen = false;
  static int freezeX;
  static int freezeY;

  /**
   * Draw order: effect actors, the full-screen flash, particles, active actors sorted by Y, then
   * pooled events. Later layers cover earlier ones.
   */
  public static void drawEffects() {
    int j;
    for (j = 0; j < effectActorCount; j++) {
      if (effectActors[j].isVisible() && effectActors[j].isActive()) {
        effectActors[j].draw(cameraX, cameraY);
      }
    }

    // While flashing, two of every three frames are filled with alternating colours and the third
    // is left alone.
    if (flashing &&
        (GameCanvas2.frameCounter % 3 == 0 ||
         GameCanvas2.frameCounter % 3 == 1)) {
      graphics.setClip(0, 0, 176, 208);
      if (GameCanvas2.frameCounter % 3 == 0) {
        graphics.setColor(0);
      }
      else {
        graphics.setColor(16777215);
      }
      graphics.fillRect(0, 0, 176, 208);
    }

    // Particles home onto a point 20 pixels above the player's pixel position.
    targetScreenX = player.posX >> 8;
    targetScreenY = (player.posY >> 8) - 20;

    for (j = 0; j < 6; j++) {
      if (particleActive[j]) {
        if (particleState[j] == 0) {
          // For its first three frames, each non-zero velocity component moves one step toward
          // zero but never below magnitude 2. For example, vx 9 becomes 8, 7, 6; a zero component
          // stays zero. After that the particle pauses.
          if (particleAge[j]++ < 3) {
            if (particleVx[j] < 0) {
              particleVx[j]++;
              if (particleVx[j] > -2) {
                particleVx[j] = -2;
              }
            }
            if (particleVx[j] > 0) {
              particleVx[j]--;
              if (particleVx[j] < 2) {
                particleVx[j] = 2;
              }
            }
            if (particleVy[j] < 0) {
              particleVy[j]++;
              if (particleVy[j] > -2) {
                particleVy[j] = -2;
              }
            }
            if (particleVy[j] > 0) {
              particleVy[j]--;
              if (particleVy[j] < 2) {
                particleVy[j] = 2;
              }
            }
          }
          else {
            particleState[j] = 1;
          }
        }
        else if (particleState[j] == 2) {
          // Home in on the player, faster while still far away
          drawX = targetScreenX - particleX[j];
          drawY = targetScreenY - particleY[j];
          // The quarter step applies only when the gap is above 16 in the positive direction;
          // other gaps use half. A gap of 40 gives 10, 10 gives 5 and -40 gives -20.
          if (drawX > 16) {
            particleVx[j] = drawX >> 2;
          }
          else {
            particleVx[j] = drawX >> 1;
          }
          if (drawY > 16) {
            particleVy[j] = drawY >> 2;
          }
          else {
            particleVy[j] = drawY >> 1;
          }
        }

        if (particleState[j] == 1) {
          // A paused particle stays still until its timer passes 5, which happens on its seventh
          // paused frame.
          if (particleTimer[j]++ > 5) {
            particleState[j] = 2;
          }
        }
        else {
          particleX[j] += particleVx[j];
          particleY[j] += particleVy[j];
        }

        // A homing particle disappears once it is within 4 pixels of the target on both axes.
        if (particleState[j] == 2 &&
            Math.abs(particleX[j] - targetScreenX) <= 4 &&
            Math.abs(particleY[j] - targetScreenY) <= 4) {
          particleActive[j] = false;
        }

        // Particles draw one 16-style cell from the tile sheet through a clip, converting world
        // positions to screen positions by subtracting the camera.
        GameCanvas2.graphics.setClip(particleX[j] - cameraX,
                                     particleY[j] - cameraY,
                                     GameCanvas2.
                                     iconRects[0][ (particleFrame[j] << 2) +
                                     2],
                                     GameCanvas2.
                                     iconRects[0][ (particleFrame[j] << 2) +
                                     3]);

        GameCanvas2.graphics.drawImage(GameCanvas2.tileImage,
                                       particleX[j] - cameraX -
                                       GameCanvas2.iconRects[0][particleFrame[j] << 2],
                                       particleY[j] - cameraY -
                                       GameCanvas2.iconRects[0][ (particleFrame[j] << 2) +
                                       1],
                                       20);

      }
    }

    // Only visible, active actors get indices. Sorting by posY draws actors lower on the map
    // later, so they overlap the ones above.
    visibleActorCount = 0;
    for (int idx = 0; idx < activeActorCount; idx++) {
      if ( (activeActors[idx]).isVisible() && (activeActors[idx]).isActive()) {
        sortedIndices[visibleActorCount++] = idx;
      }
    }
    sortActorsByY(0, visibleActorCount - 1, activeActors, sortedIndices);
    for (int idx = 0; idx < visibleActorCount; idx++) {
      activeActors[sortedIndices[idx]].draw(cameraX, cameraY);
    }

    // The camera is copied into locals once and passed to every event render.
    SpritePool events = pendingEvents;
    int cameraCopyX = cameraX;
    int cameraCopyY = cameraY;

    for (int slot = 0; slot < 50; slot++) {
      if (!events.pool[slot].free) {
        events.pool[slot].render(cameraCopyX, cameraCopyY);
      }
    }
  }

  /**
   * Quicksort over the index array, keyed on each actor's posY, using the rightmost element as
   * pivot. Ranges of zero or one element return at once.
   */
  private static void sortActorsByY(int left, int right, Fighter[] actors,
                                    int[] sortedIndices) {
    if (right <= left)
      return;
    int i = left - 1;
    int j = right;
    int key = actors[sortedIndices[right]].posY;
    while (true) {
      // The forward scan needs no bound check because it stops at the pivot slot at the latest.
      // The backward scan stops at left.
      while ( (actors[sortedIndices[ (++i)]]).posY < key) {
        ;
      }
      while (key < (actors[sortedIndices[ (--j)]]).posY &&
             j != left) {
        ;
      }
      if (i >= j)
        break;
      int tmp = sortedIndices[i];
      sortedIndices[i] = sortedIndices[j];
      sortedIndices[j] = tmp;
    }
    // The pivot is moved into its final place at i before both sides are sorted recursively.
    int tmp = sortedIndices[i];
    sortedIndices[i] = sortedIndices[right];
    sortedIndices[right] = tmp;
    sortActorsByY(left, i - 1, actors, sortedIndices);
    sortActorsByY(i + 1, right, actors, sortedIndices);
  }

  /**
   * Performs one loading step per frame, chosen by frameCounter. It releases UI and battle assets,
   * saves the player's stats, unloads scene and map, then loads map, animations, actors, scripts
   * and sound. At the end it optionally saves and starts the scene. Values not listed do nothing.
   */
  public final void onStateEnter() {
    switch (GameCanvas2.frameCounter) {
      case 1:
        if (GameCanvas2.layout != null) {
          GameCanvas2.layout.release();
          GameCanvas2.layout = null;
        }
        if (GameCanvas2.currentScreen != null) {
          GameCanvas2.currentScreen.release();
          GameCanvas2.currentScreen = null;
        }
        break;
      case 2:
        GameCanvas2.mode2 = 0;
        GameCanvas2.visibleItems = 0;
        GameCanvas2.resetState();
        break;
      case 3:
        GameCanvas2.unloadSound(3);
        GameCanvas2.releaseBattleAssets();
        break;
      case 4:
        if (player != null) {
          playerBackup1 = player.damage;
          playerBackup2 = player.defense;
          playerBackup3 = player.statC;
          playerBackup4 = player.statD;
          playerBackup5 = player.hp;
          playerBackup6 = player.maxHp;
          playerBackup7 = player.mana;
          playerBackup8 = player.statH;
          playerBackup9 = player.statI;
          playerBackup10 = player.statJ;
          playerBackup11 = player.statK;
          playerBackup12 = player.statL;
          playerBackup13 = player.statM;
          playerBackup14 = player.statN;
          playerBackup15 = player.statO;
          playerBackup16 = player.statP;
          playerBackup17 = player.statQ;
          playerBackup18 = player.statR;
        }
        GameCanvas2.releaseImages();
        break;
      case 5:
        unloadScene();
        break;
      case 6:
        unloadMap();
        break;
      case 7:
        System.gc();
        break;
      case 9:
        loadMap();
        break;
      case 11:
        loadSceneAnimations();
        break;
      case 13:
        // loadSceneActors needs the slots from loadSceneAnimations (step 11), and it replaces the
        // Hero, so the stats saved at step 4 are written back right after. loadScriptMap also
        // loads the scene's scripts.
        loadSceneActors();
        if (player != null) {
          player.damage = playerBackup1;
          player.defense = playerBackup2;
          player.statC = playerBackup3;
          player.statD = playerBackup4;
          player.hp = playerBackup5;
          player.maxHp = playerBackup6;
          player.mana = playerBackup7;
          player.statH = playerBackup8;
          player.statI = playerBackup9;
          player.statJ = playerBackup10;
          player.statK = playerBackup11;
          player.statL = playerBackup12;
          player.statM = playerBackup13;
          player.statN = playerBackup14;
          player.statO = playerBackup15;
          player.statP = playerBackup16;
          player.statQ = playerBackup17;
          player.statR = playerBackup18;
        }
        loadScriptMap();
        break;
      case 15:
        loadPackScriptNames();
        loadPackScripts();
        break;
      case 17:
        GameCanvas2.loadSound(3);
        break;
      case 19:
        // A slot of -1 means no save was chosen. The final step resets it to -1 after use.
        if (GameCanvas2.selectedSlot >= 0) {
          GameCanvas2.saveLevel(false, GameCanvas2.selectedSlot);
          GameCanvas2.updatePlayTime();
        }
        break;
      case 21:
        GameCanvas2.loadBattleAssets();
        for (int idx = 0; idx < 6; idx++)
          particleActive[idx] = false;
        break;
      case 23:
        GameCanvas2.startFade( -1);
        GameCanvas2.inputLocked = true;
        cameraFollowing = true;
        // Passing true makes the camera jump straight to the follow target instead of easing.
        updateCamera(true);
        // With no save slot, the co-script named after the scene is started; otherwise scene 40 is
        // selected and the pending message is retried.
        if (GameCanvas2.selectedSlot == -1) {
          runScript(0, GameCanvas2.statusText + ".s");
        }
        else {
          GameCanvas2.setScene(40);
          GameCanvas2.retryPendingMessage();
          GameCanvas2.resetInputLock();
          GameCanvas2.setPhase(3);
        }
        GameCanvas2.selectedSlot = -1;
    }
  }

  /**
   * Same staged reload in a different order. The map loads after actors and scripts, no player
   * stats are carried over, and totals are recomputed once the actors exist.
   */
  public final void onStateExit() {
    switch (GameCanvas2.frameCounter) {
      case 1:
        GameCanvas2.unloadSound(0);
        GameCanvas2.releaseBattleAssets();
        break;
      case 2:
        GameCanvas2.releaseImages();
        break;
      case 3:
        unloadScene();
        break;
      case 5:
        unloadMap();
        break;
      case 7:
        loadSceneAnimations();
        break;
      case 9:
        loadSceneActors();
        GameCanvas2.computeAllTotals();
        loadScriptMap();
        break;
      case 11:
        loadPackScriptNames();
        loadPackScripts();
        break;
      case 13:
        GameCanvas2.loadSound(3);
        break;
      case 15:
        loadMap();
        break;
      case 19:
        if (GameCanvas2.selectedSlot >= 0) {
          GameCanvas2.saveLevel(false, GameCanvas2.selectedSlot);
        }
        break;
      case 22:
        GameCanvas2.loadBattleAssets();
        for (int idx = 0; idx < 6; idx++)
          particleActive[idx] = false;
        break;
      case 23:
        GameCanvas2.startFade( -1);
        GameCanvas2.inputLocked = true;
        cameraFollowing = true;
        updateCamera(true);
        if (GameCanvas2.selectedSlot == -1) {
          runScript(0, GameCanvas2.statusText + ".s");
        }
        else {
          GameCanvas2.setScene(40);
          GameCanvas2.retryPendingMessage();
          GameCanvas2.resetInputLock();
          GameCanvas2.setPhase(3);
        }
        GameCanvas2.selectedSlot = -1;
    }
  }

  /**
   * Releases all scene animations and marks all 50 event slots free, then releases every actor and
   * drops the actor arrays. Events are cleared only when animations were loaded.
   */
  public static void unloadScene() {
    if (sceneAnimations != null) {
      int i = 0;
      for (i = 0; i < sceneAnimations.length; i++) {
        if (sceneAnimations[i] != null) {
          sceneAnimations[i].release();
          sceneAnimations[i] = null;
        }
      }
      sceneAnimations = null;
      dialogActor = null;
      SpritePool ef = pendingEvents;
      for (i = 0; i < 50; i++) {
        ef.pool[i].free = true;
      }
      System.gc();
    }
    if (actors != null) {
      int i = 0;
      for (i = 0; i < actors.length; i++) {
        actors[i].release();
        actors[i] = null;
        // activeActors and effectActors were allocated with the same length as actors in
        // loadSceneActors, so indexing them by the actors index stays in bounds.
        activeActors[i] = null;
        effectActors[i] = null;
      }
      actors = (Fighter[])null;
      activeActors = (Fighter[])null;
      sortedIndices = (int[])null;
      System.gc();
    }
  }

  /**
   * Drops all map references so the collector can reclaim them; loadMap rebuilds them.
   */
  public static void unloadMap() {
    mapTilesPerRow = null;
    mapLayers = (short[][])null;
    mapImages = null;
    mapImageNames = (String[])null;
    System.gc();
  }

  /**
   * Reads the actorclass file: a 4-byte header, then an int count of animation file names, the
   * names, an int count and that many bytes. No animation is loaded here; every slot starts null.
   * On any error only a message is printed and the arrays stay as far as they were filled.
   */
  private static void loadSceneAnimations() {
    try {
      ResourceReader dataReader;
      dataReader = new ResourceReader("/scene/" + GameCanvas2.helpText2 +
                                      "_" +
                                      "actorclass.bin");
      dataReader.skip(4);
      animationNames = new String[animationNameCount = dataReader.readInt()];
      sceneAnimations = new Animation[animationNameCount];
      int i = 0;
      for (i = 0; i < animationNameCount; i++) {
        animationNames[i] = dataReader.readString();
        sceneAnimations[i] = null;
      }
      animationIndices = new int[animationIndexCount = dataReader.readInt()];
      for (i = 0; i < animationIndexCount; i++) {
        animationIndices[i] = dataReader.readByte();
      }
      dataReader.close();
    }
    catch (Exception ex) {
      System.out.println("Load scene animation is error!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }
  }

  private void loadSceneActors() {
    try {
      ResourceReader dataReader;
      dataReader = new ResourceReader("/scene/scene_" + GameCanvas2.statusText +
                                      ".bin");
      dataReader.skip(4);
      int i = 0;
      // The name count is one byte read as unsigned, so up to 255 names.
      int count = dataReader.readByte();
      count &= 0xFF;
      sceneNames = new String[count];
      for (i = 0; i < count; i++) {
        sceneNames[i] = dataReader.readString();
      }
      int animCount = dataReader.readInt();
      // Each listed unsigned byte names a slot in animationNames, whose file under /ani/ is loaded
      // into sceneAnimations at that slot.
      for (i = 0; i < animCount; i++) {
        int slot = dataReader.readByte();
        slot &= 0xFF;
        ResourceReader reader;
        reader = new ResourceReader("/ani/" + animationNames[slot]);
        sceneAnimations[slot] = new Animation();
        (sceneAnimations[slot]).load(reader);
        reader.close();
      }
      int totalActors;
      totalActors = dataReader.readInt();
      actors = new Fighter[totalActors];
      activeActors = new Fighter[totalActors];
      effectActors = new Fighter[totalActors];
      sortedIndices = new int[totalActors];
      activeActorCount = 0;
      effectActorCount = 0;
      int k;
      for (k = 0; k < totalActors; ++k) {
        // The first record always becomes the Hero, which is set up, enabled and made the camera
        // target before its data is read. Every later record is a plain Fighter.
        if (k == 0) {
          player = new Hero();
          Hero.setup(0);
          actors[k] = player;
          player.enable();
          cameraTarget = player;
        }
        else {
          actors[k] = new Fighter();
        }
        (actors[k]).load(dataReader);
        actors[k].init();
        // Level 1 actors go to the effect list and are drawn behind everything; all others join
        // activeActors.
        if ( (actors[k]).level == 1) {
          effectActors[effectActorCount++] = actors[k];
        }
        else {
          activeActors[activeActorCount++] = actors[k];
        }
      }
      dataReader.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("Load Scene error..........................................................");
    }
  }

  private void loadScriptMap() {
    try {
      ResourceReader dataReader;
      int i = 0;
      dataReader = new ResourceReader("/script/" + GameCanvas2.statusText +
                                      "_" +
                                      "scriptmap.s");
      // A missing file leaves scriptMap as it was. Each present row is five shorts.
      if (dataReader.data != null) {
        dataReader.skip(4);
        int count = dataReader.readShort();
        scriptCount = count;
        scriptMap = null;
        if (count > 0) {
          scriptMap = new short[count][5];
          for (i = 0; i < scriptMap.length; i++) {
            (scriptMap[i])[0] = (short) dataReader.readShort();
            (scriptMap[i])[1] = (short) dataReader.readShort();
            (scriptMap[i])[2] = (short) dataReader.readShort();
            (scriptMap[i])[3] = (short) dataReader.readShort();
            (scriptMap[i])[4] = (short) dataReader.readShort();
          }
        }
        dataReader.close();
      }
    }
    catch (Exception ex) {
      System.out.println("load All script is failed..");
    }
    // Runs even when the script map failed to load, so the scene's scripts are always attempted.
    loadScripts();
  }

  /**
   * Lowercases the name and looks for an exact match in the co-script names (type 0) or the pack
   * names (type 1). The match index and table number go to GameCanvas2.selectFrames; with no match
   * nothing happens.
   */
  public static void runScript(int scriptType, String scriptName) {
    int i = 0;
    int count = 0;
    scriptName = scriptName.toLowerCase();
    if (scriptType == 0) {
      count = coScriptNames.length;
      for (i = 0; i < count; i++) {
        if (scriptName.compareTo(coScriptNames[i]) == 0) {
          GameCanvas2.selectFrames(0, i);
          return;
        }
      }
    }
    else if (scriptType == 1) {
      count = packScriptNames.length;
      for (i = 0; i < count; i++) {
        if (scriptName.compareTo(packScriptNames[i]) == 0) {
          GameCanvas2.selectFrames(1, i);
          return;
        }
      }
    }
  }

  private static void loadPackScriptNames() {
    int i = 0;
    try {
      ResourceReader dataReader;
      dataReader = new ResourceReader("/pack/" + GameCanvas2.statusText +
                                      ".t");
      if (dataReader.data != null) {
        dataReader.skip(4);
        int count = 0;
        packScriptNames = null;
        count = dataReader.readShort();
        // The count is also stored in scriptCount, which the other name loaders overwrite as well.
        scriptCount = count;
        if (count > 0) {
          packScriptNames = new String[count];
          for (i = 0; i < packScriptNames.length; i++) {
            packScriptNames[i] = dataReader.readString();
          }
        }
        dataReader.close();
      }
    }
    catch (Exception ex) {
      System.out.println("load loadSceneScriptName script.t is failed..");
    }
  }

  private void loadPackScripts() {
    try {
      ResourceReader dataReader;
      int i = 0;
      dataReader = new ResourceReader("/pack/" + GameCanvas2.statusText + "" +
                                      ".s");
      dataReader.skip(4);
      int count = 0;
      packScriptBlocks = null;
      packScriptFlags = null;
      count = dataReader.readShort();
      if (count > 0) {
        packScriptBlocks = new String[count][][];
        packScriptFlags = new byte[count][];
        // Skips a table of count four-byte entries, since the scripts are read sequentially after
        // it.
        dataReader.skip(count << 2);
        int j = 0;
        int k = 0;
        Object temp = null;
        for (i = 0; i < count; i++) {
          j = (int) dataReader.readCount();
          packScriptBlocks[i] = (String[][])null;
          packScriptFlags[i] = null;
          if (j > 0) {
            packScriptBlocks[i] = new String[j][];
            packScriptFlags[i] = new byte[j];
            for (k = 0; k < j; k++) {
              temp = dataReader.readString();
              // Each entry string starts with a flag character, then a digit giving the argument
              // count, then comma-separated arguments. "A2foo,bar" gives flag 'A' and the
              // arguments "foo" and "bar". A one-character entry leaves its argument array null.
              packScriptFlags[i][k] = (byte) ( (String) temp).charAt(0);
              if ( ( (String) temp).length() > 1) {
                packScriptBlocks[i][k] = new String[ ( (String) temp).charAt(1) -
                    48];
                packScriptBlocks[i][k] = splitString( (String) temp, ",",
                    packScriptBlocks[i][k]);
              }
            }
          }
        }
      }
      dataReader.close();
    }
    catch (Exception ex) {
      System.out.println("Load scene script " + "/pack/" +
                         GameCanvas2.statusText +
                         "_" +
                         "script" + ".s" +
                         " is error......................................................");
    }
  }

  /**
   * Reads the global co-script names that runScript searches for type 0, in the same
   * header-count-strings layout as the pack names.
   */
  public static void loadCoScriptNames() {
    int i = 0;
    try {
      ResourceReader dataReader;
      dataReader = new ResourceReader("/script/coscript.t");
      dataReader.skip(4);
      int count = 0;
      coScriptNames = null;
      count = dataReader.readShort();
      scriptCount = count;
      if (count > 0) {
        coScriptNames = new String[count];
        for (i = 0; i < coScriptNames.length; i++) {
          coScriptNames[i] = dataReader.readString();
        }
      }
      dataReader.close();
    }
    catch (Exception ex) {
      System.out.println("load co script is failed..");
    }
  }

  /**
   * Parses the global co-script bodies with the same entry format as loadPackScripts.
   */
  public final void loadCoScripts() {
    try {
      ResourceReader dataReader;
      int i;
      i = 0;
      dataReader = new ResourceReader("/script/coscript.s");
      dataReader.skip(4);
      int count = 0;
      coScriptBlocks = null;
      coScriptFlags = null;
      count = dataReader.readShort();
      if (count > 0) {
        coScriptBlocks = new String[count][][];
        coScriptFlags = new byte[count][];
        dataReader.skip(count << 2);
        int j = 0;
        int k = 0;
        Object temp = null;
        for (i = 0; i < count; i++) {
          j = (int) dataReader.readCount();
          coScriptBlocks[i] = (String[][])null;
          coScriptFlags[i] = null;
          if (j > 0) {
            coScriptBlocks[i] = new String[j][];
            coScriptFlags[i] = new byte[j];
            for (k = 0; k < j; k++) {
              temp = dataReader.readString();
              coScriptFlags[i][k] = (byte) ( (String) temp).charAt(0);
              if ( ( (String) temp).length() > 1) {
                coScriptBlocks[i][k] = new String[ ( (String) temp).charAt(1) -
                    48];
                coScriptBlocks[i][k] = splitString( (String) temp, ",",
                    coScriptBlocks[i][k]);
              }
            }
          }
        }
      }
      dataReader.close();
    }
    catch (Exception ex) {
      System.out.println("Load script /script/coscript.s is error....................................................");
    }
  }

  private void loadScripts() {
    try {
      ResourceReader dataReader;
      int i;
      i = 0;
      dataReader = new ResourceReader("/script/" + GameCanvas2.statusText + "_" +
                                      "script" + ".s");
      dataReader.skip(4);
      int count = dataReader.readShort();
      scriptBlocks = null;
      scriptFlags = null;
      if (count > 0) {
        scriptBlocks = new String[count][][];
        scriptFlags = new byte[count][];
        dataReader.skip(count << 2);
        int j = 0;
        int k = 0;
        Object temp = null;
        for (i = 0; i < count; i++) {
          // Unlike the co and pack files, each script here starts with a name string that is read
          // and not stored.
          temp = dataReader.readString();
          j = (int) dataReader.readCount();
          scriptBlocks[i] = (String[][])null;
          scriptFlags[i] = null;
          if (j > 0) {
            scriptBlocks[i] = new String[j][];
            scriptFlags[i] = new byte[j];
            for (k = 0; k < j; k++) {
              temp = dataReader.readString();
              scriptFlags[i][k] = (byte) ( (String) temp).charAt(0);
              if ( ( (String) temp).length() > 1) {
                scriptBlocks[i][k] = new String[ ( (String) temp).charAt(1) -
                    48];
                scriptBlocks[i][k] = splitString( (String) temp, ",",
                    scriptBlocks[i][k]);
              }
            }
          }
        }
      }
      dataReader.close();
    }
    catch (Exception ex) {
      System.out.println("Load script script.s " + GameCanvas2.statusText +
                         " is error.............................................");
    }
  }

  // Splits str after its first two characters at each delimiter into rs.
  private static String[] splitString(String str, String delimiter,
                                      String[] rs) {
    if (str == null || str.length() == 0 || rs == null) {
      return (String[])null;
    }
    // Parsing starts at index 2, after the flag and the count digit. For "A2foo,bar", the comma at
    // 5 yields "foo", then the rest yields "bar".
    int start = 2;
    int idx2 = str.indexOf(delimiter);
    int idx1 = 0;
    if (idx2 > 0) {
      while (idx2 > 0) {
        rs[idx1++] = str.substring(start, idx2);
        start = idx2 + delimiter.length();
        idx2 = str.indexOf(delimiter, start);
      }
      rs[idx1] = str.substring(start, str.length());
    }
    else {
      // With no delimiter past index 0, everything after the first two characters becomes the only
      // argument.
      rs[0] = str.substring(2, str.length());
    }
    return rs;
  }

  private static String[] mapImageNames;
  private static Image[] mapImages;
  public static int mapWidth;
  public static int mapHeight;
  /**
   * Number of 16-pixel tile columns in each layer's sheet; 0 for a layer with no image.
   */
  private static int[] mapTilesPerRow;
  /**
   * One row-major array of mapWidth * mapHeight tile values per layer.
   */
  public static short[][] mapLayers;
  private static int shakeOffsetY;
  private static int shakeOffsetX;
  /**
   * Remaining shake magnitude in pixels; applyShake reduces it by one per call.
   */
  private static int shakeAmount = 0;
  private static int shakeSign = 1;
  private static int spareCounter = 0;

  /**
   * Reads the map file: 8 header bytes, a layer count byte, then for each layer an image name,
   * sizes and tile values. Camera limits are derived from the map size, and the camera is reset to
   * the origin.
   */
  private static void loadMap() {
    try {
      ResourceReader dataReader;
      dataReader = new ResourceReader("/map/" + GameCanvas2.statusText + ".map");
      dataReader.skip(4);
      dataReader.skip(4);
      int layerCount = 0;

      layerCount = (int) dataReader.readByte();
      mapLayers = new short[layerCount][];
      mapImageNames = new String[layerCount];
      mapImages = new Image[layerCount];
      mapTilesPerRow = new int[layerCount];
      mapLayerMax = layerCount - 1;
      for (int idx = 0; idx < layerCount; idx++) {
        mapImageNames[idx] = dataReader.readString();
        // An empty name means the layer has no tile sheet.
        if (mapImageNames[idx].length() != 0) {
          mapImages[idx] = GameCanvas2.loadImage("/" + mapImageNames[idx]);
        }
        // Only the first layer supplies width and height; later layers skip their size fields and
        // reuse them.
        if (idx == 0) {
          mapWidth = (int) dataReader.readInt();
          mapHeight = (int) dataReader.readInt();
        }
        else {
          dataReader.skip(4);
        }
        dataReader.skip(2);
        int tileCount = mapWidth * mapHeight;
        mapLayers[idx] = new short[tileCount];
        for (int tile = 0; tile < tileCount; tile++) {
          mapLayers[idx][tile] = (short) dataReader.readShort();
        }
        mapTilesPerRow[idx] = mapImages[idx] == null ? 0 : mapImages[idx].getWidth() / 16;
      }
      // Limits are the map size in pixels minus the screen minus 1. A 20x30 tile map gives 320 -
      // 176 - 1 = 143 and 480 - 208 - 1 = 271.
      maxCameraX = mapWidth << 4;
      maxCameraX = maxCameraX - 176 - 1;
      maxCameraY = mapHeight << 4;
      maxCameraY = maxCameraY - 208 - 1;
      cameraX = 0;
      cameraY = 0;
      return;
    }
    catch (Exception ex) {
      System.out.println("Load mapfile is error~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }
  }

  /**
   * Turns a pixel gap into one frame's camera move. When the gap is not larger than the easing
   * step, the whole gap is returned and the camera jumps. Otherwise a same-sign step is
   * subtracted, the gap is bucketed into 1, 2, 4 or 6 pixels, and a same-sign step is added back.
   * For example, gap 50 and step 10 give 40, then 4, then 14; gap -100 and step 10 give -6.
   */
  private static int computeStep(int primaryDelta, int secondaryDelta) {
    absX = Math.abs(primaryDelta);
    absY = Math.abs(secondaryDelta);
    if (absX > absY) {
      if (secondaryDelta != 0) {
        if (primaryDelta / secondaryDelta > 0) {
          primaryDelta -= secondaryDelta;
        }
      }
      if (primaryDelta > 0) {
        if (primaryDelta < 4) {
          primaryDelta = 1;
        }
        else if (primaryDelta < 32) {
          primaryDelta = 2;
        }
        else if (primaryDelta < 64) {
          primaryDelta = 4;
        }
        else {
          primaryDelta = 6;
        }
        if (secondaryDelta > 0) {
          primaryDelta += secondaryDelta;
        }
      }
      else {
        if (primaryDelta > -4) {
          primaryDelta = -1;
        }
        else if (primaryDelta > -32) {
          primaryDelta = -2;
        }
        else if (primaryDelta > -64) {
          primaryDelta = -4;
        }
        else {
          primaryDelta = -6;
        }
        if (secondaryDelta < 0) {
          primaryDelta += secondaryDelta;
        }
      }
    }
    return primaryDelta;
  }

  /**
   * Clamps the target to the map and prepares a slide for each axis that has a direction. duration
   * is the pixels moved per frame, and the frame count is the distance divided by it. A 100-pixel
   * gap at 10 takes 10 frames; integer division drops any remainder.
   */
  private static void setCameraTarget(int xDirection, int yDirection, int x,
                                      int y, int duration) {
    targetCamY = y;
    if (y > maxCameraY) {
      targetCamY = maxCameraY;
    }
    if (targetCamY < 0) {
      targetCamY = 0;
    }
    targetCamX = x;
    if (x > maxCameraX) {
      targetCamX = maxCameraX;
    }
    if (targetCamX < 0) {
      targetCamX = 0;
    }
    if (yDirection == 0 || yDirection == 1) {
      slidingY = true;
      slideStepY = duration;
      slideStepsY = Math.abs(targetCamY - cameraY) / duration;
      if (yDirection == 1) {
        slideStepY = -duration;
      }
    }
    if (xDirection == 2 || xDirection == 3) {
      slidingX = true;
      slideStepX = duration;
      slideStepsX = Math.abs(targetCamX - cameraX) / duration;
      if (xDirection == 2) {
        slideStepX = -duration;
      }
    }
    GameCanvas2.setPhase(4);
  }

  /**
   * Slides the camera xAmount tiles (16 pixels each) in one direction at yAmount pixels per frame.
   * A zero speed returns early, which also keeps setCameraTarget from dividing by zero. For
   * example, direction 3 with xAmount 3 targets cameraX + 48.
   */
  static void startCameraSlide(int xDirection, int xAmount, int yAmount) {
    if (yAmount == 0) {
      return;
    }
    int dx1 = -1;
    int dy1 = -1;
    cameraMoving = true;
    slideCountY = 0;
    slideCountX = 0;
    slideStepsY = 0;
    slideStepsX = 0;
    slidingY = false;
    slidingX = false;
    cameraFollowing = false;
    switch (xDirection) {
      case 0:
        dy1 = 0;
        targetCamY = cameraY + (xAmount << 4);
        break;
      case 1:
        dy1 = 1;
        targetCamY = cameraY - (xAmount << 4);
        break;
      case 2:
        dx1 = 2;
        targetCamX = cameraX - (xAmount << 4);
        break;
      case 3:
        dx1 = 3;
        targetCamX = cameraX + (xAmount << 4);
    }
    setCameraTarget(dx1, dy1, targetCamX, targetCamY, yAmount);
  }

  private static int actorDirection;
  /**
   * Starts at a value no direction has, so the first follow update always sets up the easing
   * countdown.
   */
  private static int lastDirection = -100;
  private static int stepX = 0;
  private static int stepY = 0;
  private static int countdownX= 0;
  private static int countdownY= 0;
  private static int dirX=1;
  private static int dirY=1;
  private static int deltaX;
  private static int deltaY = -1;
  private static int targetX;
  private static int targetY;

  /**
   * Either advances an active slide or, when following, moves the camera toward its target. Either
   * way the result is clamped to 0..maxCamera on both axes.
   */
  static void updateCamera(boolean moveCamera) {
    if (cameraMoving) {
      cameraFrozen = false;
      if (slidingX) {
        // Each axis moves by its step until its frame count is used up. The slide ends only when
        // both axes have stopped.
        if (slideCountX++ < slideStepsX) {
          cameraX += slideStepX;
        }
        else {
          slidingX = false;
        }
      }
      if (slidingY) {
        if (slideCountY++ < slideStepsY) {
          cameraY += slideStepY;
        }
        else {
          slidingY = false;
        }
      }
      if (!slidingY && !slidingX) {
        cameraMoving = false;
        // A slide started by openDialog leaves the phase alone; other slides return the canvas to
        // phase 3.
        if (!cameraSnap) {
          GameCanvas2.setPhase(3);
        }
        cameraSnap = false;
      }
    }
    else {
      if (!cameraFollowing) {
        return;
      }
      if (cameraFrozen) {
        targetX = freezeX - 88;
        targetY = freezeY - 104;
      }
      else {
        targetX = (cameraTarget.posX >> 8) - 88;
        targetY = (cameraTarget.posY >> 8) - 104;
      }
      // The target is centred using half the screen (88, 104) and then led 20 pixels vertically or
      // 17 horizontally ahead of the facing direction.
      actorDirection = (cameraTarget.direction);
      // A new facing direction restarts that axis's countdown at 10. The easing step then shrinks
      // 10, 9, ... down to 1 per frame, signed by direction.
      if (lastDirection != actorDirection) {
        if (actorDirection == 0) {
          countdownY = 10;
          dirY = 1;
        }
        else if (actorDirection == 1) {
          countdownY = 10;
          dirY = -1;
        }
        else if (actorDirection == 2) {
          countdownX = 10;
          dirX = -1;
        }
        else if (actorDirection == 3) {
          countdownX = 10;
          dirX = 1;
        }
      }
      stepX = dirX * countdownX;
      stepY = dirY * countdownY;
      if (--countdownX < 1) {
        countdownX = 1;
      }
      if (--countdownY < 1) {
        countdownY = 1;
      }
      // Lead the camera ahead of the facing direction
      if (actorDirection == 0) {
        targetY += 20;
      }
      else if (actorDirection == 1) {
        targetY -= 20;
      }
      else if (actorDirection == 2) {
        targetX -= 17;
      }
      else if (actorDirection == 3) {
        targetX += 17;
      }
      deltaX = targetX - cameraX;
      deltaY = targetY - cameraY;
      lastDirection = actorDirection;
      // true jumps straight to the target on both axes. false eases only the axis the target is
      // facing along, through computeStep.
      if (moveCamera) {
        cameraX += deltaX;
        cameraY += deltaY;
      }
      else {
        if (actorDirection == 2 || actorDirection == 3) {
          cameraX += computeStep(deltaX, stepX);
        }
        else if (actorDirection == 0 || actorDirection == 1) {
          cameraY += computeStep(deltaY, stepY);
        }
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

  private static int tileMinX;
  private static int tileMinY;
  private static int tileMaxX;
  private static int tileMaxY;
  private static int tileValue;
  private static int tileDrawX;
  private static int tileDrawY;
  private static int tileFlip;
  private static int tileSrcX;
  private static int tileSrcY;

  /**
   * Draws the tiles of one layer that overlap the screen, each through a 16x16 clip.
   */
  protected static void drawMapLayer(int layer) {
    // The visible tile range comes from the camera position, clamped to the map. cameraX 37 gives
    // columns 2 to (37 + 176) >> 4 = 13.
    tileMinX = cameraX >> 4;
    tileMinY = cameraY >> 4;
    tileMaxX = cameraX + 176 >> 4;
    tileMaxY = cameraY + 208 >> 4;
    if (tileMinX < 0) {
      tileMinX = 0;
    }
    if (tileMinY < 0) {
      tileMinY = 0;
    }
    if (tileMaxX > mapWidth - 1) {
      tileMaxX = mapWidth - 1;
    }
    if (tileMaxY > mapHeight - 1) {
      tileMaxY = mapHeight - 1;
    }
    int tileCols = tileMaxX - tileMinX + 1;
    int totalTiles = tileCols * (tileMaxY - tileMinY + 1);
    for (int idx = 0; idx < totalTiles; idx++) {
      int row = tileMinY + idx / tileCols;
      int col = tileMinX + idx % tileCols;
      tileValue = mapLayers[layer][row * mapWidth + col];
      // Subtracting the camera's position within a tile shifts the grid. With cameraX 37, column 2
      // is drawn at x = -5.
      tileDrawX = -(cameraX & 0xF) + (col - tileMinX << 4);
      tileDrawY = -(cameraY & 0xF) + (row - tileMinY << 4);
      // Low 13 bits hold the tile index, bits 13 and 14 the flip flags
      tileIndex = tileValue & 8191;
      tileFlip = 0;
      // Bit 14 set alone gives transform 2, bit 13 alone gives 1, both give 3, and neither draws
      // the tile directly.
      int hFlip = (tileValue &16384) != 0 ? 1 : 0;
      int vFlip = (tileValue &8192) != 0 ? 1 : 0;
      if (hFlip == 0 && vFlip == 0) {
        tileFlip = 0;
      }
      else if (hFlip != 0 && vFlip == 0) {
        tileFlip = 2;
      }
      else if (hFlip == 0 && vFlip != 0) {
        tileFlip = 1;
      }
      else {
        tileFlip = 3;
      }
      // Source cell from the tile index. With 8 tiles per sheet row, index 25 comes from (1 * 16,
      // 3 * 16) = (16, 48).
      tileSrcX = (tileIndex % mapTilesPerRow[layer]) << 4;
      tileSrcY = (tileIndex / mapTilesPerRow[layer]) << 4;
      GameCanvas2.graphics.setClip(tileDrawX, tileDrawY, 16, 16);
      if (tileFlip == 0) {
        GameCanvas2.graphics.drawImage(mapImages[layer], tileDrawX - tileSrcX, tileDrawY - tileSrcY, 20);
      }
      else {
        RotatedImageDrawer.drawTransformed(GameCanvas2.graphics, mapImages[layer],
                                       tileSrcX, tileSrcY, 16, 16, tileFlip,
                                       tileDrawX, tileDrawY);
      }
    }
  }

  /**
   * A new shake is ignored while one is still running.
   */
  static void setShake(int amount) {
    if (shakeAmount > 0) {
      return;
    }
    shakeAmount = amount;
  }

  /**
   * Each call lowers the magnitude by one, flips the sign and offsets both axes by the same amount
   * after saving the camera. Starting at 4 gives -3, +2, -1, 0. restoreCamera must follow the
   * shaken draw to put the camera back.
   */
  static void applyShake() {
    if (--shakeAmount < 0) {
      shakeAmount = 0;
    }
    shakeSign = -shakeSign;
    shakeOffsetY = shakeSign * shakeAmount;
    shakeOffsetX = shakeSign * shakeAmount;
    savedCameraYTemp = cameraX;
    savedCameraY = cameraY;
    cameraX += shakeOffsetX;
    cameraY += shakeOffsetY;
  }

  private static int savedCameraYTemp = 0;
  private static int savedCameraY = 0;

  /**
   * Puts back the camera saved by the last applyShake call.
   */
  static void restoreCamera() {
    cameraX = savedCameraYTemp;
    cameraY = savedCameraY;
  }

  /**
   * Read by drawEffects to decide whether to draw the full-screen flash.
   */
  private static boolean flashing = false;

  static void enableFlash() {
    flashing = true;
  }

  static void disableFlash() {
    flashing = false;
  }
}
