/**
 * Drives the player-controlled fighter each frame. update reads key state from GameCanvas2 to
 * choose facing, walking and skill animations and to use skills or equipped items, then moves
 * along one axis and scans SceneManager's active actors and script trigger areas for contact.
 * Touching an enemy-type actor undoes the move and fires that actor's event once per contact,
 * while attacks from other actor types go through hitTarget, which applies damage, builds rage and
 * can start the death sequence that update later finishes. render turns fixed-point positions into
 * screen pixels and draws the buff and status overlays, and addScore and addCoins clamp their
 * counters and return the real change.
 */
public final class Hero extends Fighter {
    /**
     * Bit flags rebuilt on every update pass: 2 means the hero is touching an enemy-type actor,
     * and 4 is set by hitTarget when a hit lands during a guard-range animation.
     */
    private int hitFlags = 0;
    /**
     * Together with bonusInRange, this lets a script area fire its event only once per entry; it
     * clears again only after a pass in which no area overlaps the hero.
     */
    private boolean bonusHitTriggered = false;
    private boolean bonusInRange = false;
    /**
     * The same once-per-contact latch as the bonus pair, here for enemy actors that carry an
     * event.
     */
    private boolean enemyHitTriggered = false;
    private boolean enemyInRange = false;
    public static long lastHitTime = 0;
    private static int previousScore = 0;
    private static int previousCoins = 0;

    public final void resetState() {
        // Facing is reset before the animation call so later keyLeft + direction offsets start
        // from the default action.
        this.direction = animation.defaultAction;
        setAnimation(animation.defaultAction, true);
        if (statusAnimation != null) {
            statusAnimation.play(statusAnimation.defaultAction, true);
        }
    }

    public final void update() {
        // A status animation in state 1 is dropped back to state 0 at the start of each pass, so
        // the marker that hitTarget starts only lasts until the next update.
        if (statusAnimation != null && statusAnimation.isInState(1, 1)) {
            statusAnimation.play(0, false);
        }
        if (dead) {
            // While dead the death animation plays to its end and only then does the scene change
            // and input unlock; hitTarget locked the input when death began.
            if (animation.hasFinished(keySkill3, keySkill4)) {
                GameCanvas2.setScene(47);
                GameCanvas2.selectFrames(GameCanvas2.endMessages[0], 2);
                GameCanvas2.inputLocked = false;
                return;
            }
            setAnimation(keySkill3 + this.direction, false);
            return;
        }

        // In state 40, letting go of both horizontal keys stops all motion, knockback included, so
        // the hero does not slide.
        if (GameCanvas2.state == 40 && !leftHeld && !rightHeld) {
            this.velocityY = 0;
            velocityX = 0;
            knockbackY = 0;
            knockbackX = 0;
        }

        if (GameCanvas2.state == 38 && !busy) {
            // The low four key bits are the direction keys; bits 8, 4, 1 and 2 map to directions
            // 0, 1, 2 and 3.
            if ((GameCanvas2.pressedKeys & 15) != 0) {
                SceneManager.cameraFollowing = true;
                int frame = keyUp;
                if (animation.isInState(keySkill1, keySkill2)) {
                    if (GameCanvas2.isPressed(8)) {
                        if (GameCanvas2.isIdle()) frame = keyFire; else frame = keyUp;
                        this.direction = 0;
                    } else if (GameCanvas2.isPressed(4)) {
                        if (GameCanvas2.isIdle()) frame = keyFire; else frame = keyUp;
                        this.direction = 1;
                    } else if (GameCanvas2.isPressed(1)) {
                        if (GameCanvas2.isIdle()) frame = keyFire; else frame = keyUp;
                        this.direction = 2;
                    } else if (GameCanvas2.isPressed(2)) {
                        if (GameCanvas2.isIdle()) frame = keyFire; else frame = keyUp;
                        this.direction = 3;
                    }
                    // A change of facing first plays the keyLeft frame for the new direction, and
                    // the walking frame only starts on a later press in the same direction.
                    if (lastDirection != this.direction) setAnimation(keyLeft + this.direction, false);
                    else setAnimation(frame + this.direction, false);
                    lastDirection = this.direction;
                }
            } else {
                // With no direction key pressed, any animation between keyFire and keySkill2 falls
                // back to the keyLeft frame for the current facing.
                if (animation.isInState(keyFire, keySkill2)) setAnimation(keyLeft + this.direction, false);
            }
            GameCanvas2.checkKeyWait();
            if (canAct && (GameCanvas2.mode == 5)
                    && (GameCanvas2.isHeld(256) || GameCanvas2.isPressed(256))
                    && (animation.isShowing(keyLeft, keyRight))) {
                setAnimation(keyPause + this.direction, false);
            }
            // Skill keys are checked in priority order, so only one action fires per pass; slot 4
            // also needs full rage. The two item keys do not check canAct and only spend an item
            // when that slot is equipped and its count is above zero.
            if (GameCanvas2.isHeld(16) && canAct) {
                if (rage >= maxRage) useSkill(4, SkillData.equippedSlots[4]);
            } else if (GameCanvas2.isHeld(128) && canAct) useSkill(0, SkillData.equippedSlots[0]);
            else if (GameCanvas2.isHeld(2048) && canAct) useSkill(1, SkillData.equippedSlots[1]);
            else if (GameCanvas2.isHeld(512) && canAct) useSkill(2, SkillData.equippedSlots[2]);
            else if (GameCanvas2.isHeld(1024) && canAct) useSkill(3, SkillData.equippedSlots[3]);
            else if (GameCanvas2.isHeld(32)) {
                if (ArmorData.equippedIds[0] != -1 && ArmorData.equippedCounts[0] > 0) {
                    ArmorData.useItem(ArmorData.indexOfItem(ArmorData.equippedIds[0]));
                }
            } else if (GameCanvas2.isHeld(64)) {
                if (ArmorData.equippedIds[1] != -1 && ArmorData.equippedCounts[1] > 0) {
                    ArmorData.useItem(ArmorData.indexOfItem(ArmorData.equippedIds[1]));
                }
            }
        }

        updateMovement();

        // Only one axis moves per pass, picked by movedHorizontally; a blocked move stops the
        // camera's movement flags when the hero is the camera target.
        int stepX = 0;
        int stepY = 0;
        if (tryMove(velocityX, this.velocityY)) {
            if (movedHorizontally) { stepX = velocityX; posX += stepX; }
            else { stepY = this.velocityY; posY += stepY; }
        } else if (this == SceneManager.cameraTarget) {
            SceneManager.movingY = false;
            SceneManager.movingX = false;
        }

        // Collision checks against the other active actors
        hitFlags = 0;
        Fighter player = SceneManager.player;
        enemyInRange = false;
        int skillHeld = 0;
        // While the player is in a skill animation, every other active actor with type above 0 has
        // its actionTimer set to -1 in the loop below.
        if (player.animation.isInState(keySkill1, keySkill2)) skillHeld = 1;
        for (int idx = 0; idx < SceneManager.activeActorCount; idx++) {
            if (SceneManager.activeActors[idx].dead) continue;
            if (!SceneManager.activeActors[idx].isActive()) continue;
            if (this == SceneManager.activeActors[idx]) continue;
            if (!SceneManager.activeActors[idx].isVisible()) continue;
            Fighter other = SceneManager.activeActors[idx];
            if (other.type >= 5 && other.type <= 20) {
                if (collides(other, 1)) {
                    hitFlags |= 2;
                    if (other.hasEvent() && other.eventId >= 0) {
                        enemyInRange = true;
                        if (!enemyHitTriggered) {
                            setAnimation(keyLeft + this.direction, true);
                            GameCanvas2.selectFrames(2, other.eventId);
                            enemyHitTriggered = true;
                        }
                    }
                }
            }
            if (skillHeld != 0 && other.type > 0) {
                other.actionTimer = -1;
            }
            if (other.type >= 21 && other.type <= 27) {
                // An actor of type 21 to 27 hurts the hero only when its animation shows 8 to 11
                // and the hero's shows keyLeft to keyMenu. hitTarget sets that actor's hitCooldown
                // to speed, so the check against -1 skips it while that value stays.
                if (other.animation.isShowing(8, 11) && animation.isShowing(keyLeft, keyMenu)) {
                    if (canHit(other) && other.hitCooldown == -1) {
                        hitTarget(other, other.attackPower);
                    }
                }
            }
        }
        if (!enemyInRange) enemyHitTriggered = false;

        // Script trigger areas: first on screen, then touching the hero's hitbox
        if (SceneManager.scriptMap != null) {
            bonusInRange = false;
            for (int idx = 0; idx < SceneManager.scriptMap.length; idx++) {
                // If the trigger lies left of the camera its own width is the allowed distance,
                // otherwise 176, the width of the clip set in render; 208 plays the same part for
                // height.
                rangeX = SceneManager.scriptMap[idx][0] < SceneManager.cameraX ? (int) SceneManager.scriptMap[idx][2] : 176;
                rangeY = SceneManager.scriptMap[idx][1] < SceneManager.cameraY ? (int) SceneManager.scriptMap[idx][3] : 208;
                boolean sameScreen = (Math.abs(SceneManager.cameraX - SceneManager.scriptMap[idx][0]) <= rangeX && Math.abs(SceneManager.cameraY - SceneManager.scriptMap[idx][1]) <= rangeY);
                if (!sameScreen) continue;
                // The allowed gap comes from whichever box starts first. Example: hero at pixel
                // 100 with hitbox[0] = -8 gives an edge at 92; a trigger at 100 lies past it, so
                // the hero's hitbox width, say 16, is used, and |100 - 92| = 8 counts as overlap.
                rangeX = (posX >> 8) + hitbox[0] < SceneManager.scriptMap[idx][0] ? hitbox[2] - hitbox[0] : (int) SceneManager.scriptMap[idx][2];
                rangeY = (posY >> 8) + hitbox[1] < SceneManager.scriptMap[idx][1] ? hitbox[3] - hitbox[1] : (int) SceneManager.scriptMap[idx][3];
                boolean samePos = (Math.abs(SceneManager.scriptMap[idx][0] - ((posX >> 8) + hitbox[0])) <= rangeX && Math.abs(SceneManager.scriptMap[idx][1] - ((posY >> 8) + hitbox[1])) <= rangeY);
                if (!samePos) continue;
                bonusInRange = true;
                if (!bonusHitTriggered) {
                    setAnimation(keyLeft + this.direction, true);
                    GameCanvas2.selectFrames(2, SceneManager.scriptMap[idx][4]);
                    bonusHitTriggered = true;
                    // Only the first newly entered area fires per pass; areas the hero is already
                    // in keep the loop running so bonusInRange stays true.
                    break;
                }
            }
            if (!bonusInRange) bonusHitTriggered = false;
        }

        // Touching an enemy steps back by the velocity added this pass, so the hero cannot walk
        // into enemy actors.
        if ((hitFlags & 2) != 0) {
            posX -= stepX;
            posY -= stepY;
            if (this == SceneManager.cameraTarget) {
                SceneManager.movingY = false;
                SceneManager.movingX = false;
            }
        }
        // The shared pendingEventId is used up only while the status marker is off and the hero
        // shows a keyLeft to keyRight frame, and it is reset to -1 so it fires once.
        if ((statusAnimation == null || statusAnimation.isShowing(0, 0)) && animation.isShowing(keyLeft, keyRight)
                && Fighter.pendingEventId != -1) {
            GameCanvas2.selectFrames(2, Fighter.pendingEventId);
            pendingEventId = -1;
        }
    }

    private void followTarget() {
        if (buffAnimation != null) {
            buffAnimation.play(buffAnimation.defaultAction, false);
            buffAnimation.draw(screenX, screenY);
            // When the buff time runs out the bonus is cleared and total attack is recomputed at
            // once.
            if (System.currentTimeMillis() > buffEndTime) {
                buffActive = false;
                buffBonus = 0;
                GameCanvas2.computeTotalAttack();
            }
        }
    }

    final void render(int offsetX, int offsetY) {
        // Positions are fixed point with 8 fraction bits, so 2560 >> 8 gives pixel 10.
        screenX = (posX >> 8) - offsetX;
        screenY = (posY >> 8) - offsetY;
        // buffLayer decides whether the buff is drawn under the sprite (0) or over it (above 0).
        if (buffActive && buffLayer == 0) followTarget();
        animation.draw(screenX, screenY);
        if (buffActive && buffLayer > 0) followTarget();
        if (statusAnimation != null && statusAnimation.isShowing(1, 1)) statusAnimation.draw(screenX, screenY - 20);
        drawEffects(offsetX, offsetY);
        // The clip is reset to the full 176 by 208 area so later drawing is not cut by the clip
        // left from drawEffects.
        GameCanvas2.graphics.setClip(0, 0, 176, 208);
        attackRange = 0;
    }

    public final void hitTarget(Fighter other, int rawDamage) {
        other.hitCooldown = speed;
        damageValue = rawDamage - damageReduction;
        randomRoll = Math.abs(random.nextInt());
        SceneManager.releasing = true;
        frameCount += 1;
        // Turning the hero to face the attacker happens at most once every 2000 ms; directions 0
        // and 1 swap, as do 2 and 3.
        if (System.currentTimeMillis() - lastHitTime > 2000L) {
            lastHitTime = System.currentTimeMillis();
            SceneManager.cameraFollowing = false;
            switch (other.direction) {
                case 0: this.direction = 1; break;
                case 1: this.direction = 0; break;
                case 2: this.direction = 3; break;
                case 3: this.direction = 2; break;
                default: break;
            }
        }
        // Damage at or below zero becomes 1 to 3. Example: raw 10 against reduction 12 gives -2,
        // so randomRoll % 3 + 1 is used.
        if (damageValue <= 0) damageValue = (randomRoll % 3) + 1;
        showText(String.valueOf(Math.abs(damageValue)), posX >> 8, (posY >> 8) - 30, 0);
        changeHp(-damageValue);
        // Each hit adds 10 rage, kept between 0 and maxRage.
        rage += 10;
        if (rage < 0) rage = 0;
        if (rage > maxRage) rage = maxRage;
        dead = isDead();
        if (dead) {
            GameCanvas2.inputLocked = true;
            setAnimation(keySkill3 + this.direction, true);
        } else if (animation.isInState(keyGuard, keyItem)) {
            hitFlags |= 4;
            setAnimation(keyGuard + this.direction, true);
            knockBack(other, velocityX != 0 ? Math.abs(velocityX) : Math.abs(this.velocityY));
            if (statusAnimation != null) statusAnimation.play(1, false);
        }
    }

    final int addScore(int amount) {
        previousScore = defense;
        defense += amount;
        if (defense < 0) defense = 0;
        if (defense > 999999) defense = 999999;
        // Level up as long as the total reaches the threshold
        while (defense >= levelThreshold) {
            // Level stops at 99, and any points above the threshold stay in defense.
            if (++level > 99) { level = 99; break; }
            defense -= levelThreshold;
            if (level <= 99) levelThreshold = 114 * (level + 1);
            if (levelThreshold > 999999) levelThreshold = 999999;
            showLevelUp(posX >> 8, (posY >> 8) - 30);
            skillPoints++; statPoints++;
            GameCanvas2.baseMagic = 200 + 20 * level; GameCanvas2.baseHealth = 200 + 20 * level;
            if (GameCanvas2.baseMagic > 999999) GameCanvas2.baseMagic = 999999;
            if (GameCanvas2.baseHealth > 999999) GameCanvas2.baseHealth = 999999;
            if (++GameCanvas2.baseAttack > 999999) GameCanvas2.baseAttack = 999999;
            if (++GameCanvas2.baseDefense > 999999) GameCanvas2.baseDefense = 999999;
            GameCanvas2.computeAllTotals();
            currentSlot = GameCanvas2.loadedSlot; hintState = GameCanvas2.hintShown;
        }
        // This returns the net change in defense after clamping and level-ups, which can be
        // negative.
        return defense - previousScore;
    }

    final int addCoins(int amount) {
        previousCoins = coins;
        coins += amount;
        if (coins < 0) coins = 0;
        if (coins > 999999) coins = 999999;
        // This returns the change that was really applied: 999990 plus 20 clamps to 999999 and
        // returns 9.
        return coins - previousCoins;
    }

    public final void stopAnimation() { if (statusAnimation != null) statusAnimation.play(0, false); }
    public final void refreshAnimation() { if (animation != null) setAnimation(keyLeft + this.direction, false); }
}
