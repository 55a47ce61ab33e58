/**
 * Runs the player actor each frame. update turns input into facing, walk, stand and combo
 * animations, and fires skill and quick-slot item keys. It then moves the player, tests contact
 * with world sprites and script-map zones, and undoes the move when a blocking sprite is touched.
 * The contact and zone flags latch, so a script loads once per overlap and rearms when the overlap
 * ends. takeDamage applies hits from attacking sprites, and addScore and addCoins clamp their
 * fields to 0..999999, with addScore looping through level-ups; the static fields are shared by
 * every instance.
 */
public final class PlayerSprite extends Actor {
    private int hitFlags = 0;            // collision/hit flags set in update and takeDamage
    private boolean touchingTrigger = false; // a zone script already fired for the current overlap
    private boolean touchingZone    = false; // currently overlapping a script-map zone

    private boolean enemyContact = false; // a sprite script already fired for the current contact
    private boolean enemyInRange = false; // touching a sprite that carries a script
    /**
     * takeDamage compares this with the current time and refreshes it only when more than 2000 ms
     * have passed.
     */
    public static long    lastHitTime    = 0L;  // time of the last hit that turned the player around
    private static int    scoreBefore    = 0;  // score snapshot before addScore()
    private static int    coinsBefore    = 0;  // coin snapshot before addCoins()

    /** Takes the facing from the body sprite's sequence and restarts body and head sprites. */
    public final void updateSprites() {
        this.facing = bodySprite.sequence;
        // Restarts the body on its current sequence with true, where the per-frame calls in update
        // pass false.
        playAction(bodySprite.sequence, true);
        if (headSprite != null) {
            headSprite.setSequence(headSprite.sequence, true);
        }
    }

    /** Tick animations, handle input, move, collide with world sprites. */
    public final void update() {
        // Sequence 1 is the one takeDamage gives the head on a knockback; once it reports that
        // range, the head goes back to sequence 0.
        if (headSprite != null && headSprite.isActiveInRange(1, 1)) {
            headSprite.setSequence(0, false);
        }
        // While dead, the early returns skip input, movement, collision and zone checks.
        if (isDead) {
            // dying: play the death animation until it ends, then leave the scene
            if (bodySprite.isFinishedInRange(animRangeNext, animRangeLast)) {
                // Leaves the scene, shows the first dialog message and unlocks input, which
                // takeDamage locked on death.
                gameCanvas.setScene(47);
                gameCanvas.showMessage(gameCanvas.dialogMessages[0], 2);
                gameCanvas.inputLocked = false;
                return;
            }
            // Replays the death animation for the current facing each frame until it finishes.
            playAction(animRangeNext + this.facing, false);
            return;
        }
        // Both the current and the saved velocities are zeroed, so the velocity-restore steps
        // below restore zero too.
        if (gameCanvas.baseY == 40 && !canAttack && !canMove) {
            velocityY = 0;
            velocityX = 0;
            savedVelocityY = 0;
            savedVelocityX = 0;
        }
        if (gameCanvas.baseY == 38 && !isCasting) {
            // The low four bits are the direction keys 8, 4, 1 and 2 tested below; when several
            // are held, 8 wins, then 4, 1 and 2.
            if ((gameCanvas.keyPrevState & 0xf) != 0) {
                sceneRunner.cameraFollowing = true;
                int moveAnim = animWalkFrom;
                if (bodySprite.isActiveInRange(animRangeStart, animRangeEnd)) {
                    if (gameCanvas.isKeyPressed(8)) {
                        // isTickDue alternates the walk animation between animWalkTo and
                        // animWalkFrom.
                        moveAnim = gameCanvas.isTickDue() ? animWalkTo : animWalkFrom;
                        this.facing = 0;
                    } else if (gameCanvas.isKeyPressed(4)) {
                        moveAnim = gameCanvas.isTickDue() ? animWalkTo : animWalkFrom;
                        this.facing = 1;
                    } else if (gameCanvas.isKeyPressed(1)) {
                        moveAnim = gameCanvas.isTickDue() ? animWalkTo : animWalkFrom;
                        this.facing = 2;
                    } else if (gameCanvas.isKeyPressed(2)) {
                        moveAnim = gameCanvas.isTickDue() ? animWalkTo : animWalkFrom;
                        this.facing = 3;
                    }
                    // moveCooldown keeps last frame's facing, so a turn first plays the stand
                    // pose. Example: facing 0, key 4 pressed gives facing 1, which differs from 0,
                    // so stand; on the next frame both are 1 and the walk plays.
                    if (moveCooldown != this.facing) {
                        playAction(animStandFrom + this.facing, false);
                    } else {
                        playAction(moveAnim + this.facing, false);
                    }
                    moveCooldown = this.facing;
                }
            } else if (bodySprite.isActiveInRange(animWalkTo, animRangeEnd)) {
                playAction(animStandFrom + this.facing, false);
            }

            gameCanvas.checkPendingKey();

            // Each press while counter is 5 steps the combo from stand to hit, then die, skill,
            // cast and item ranges. Every step after the first needs the current sequence to sit
            // on its last frame, sequenceIndex equal to length minus 1.
            if (visible && gameCanvas.counter == 5
                    && (gameCanvas.isKeyReleased(256) || gameCanvas.isKeyPressed(256))) {
                if (bodySprite.isInRange(animStandFrom, animStandTo)) {
                    playAction(animHitTo + this.facing, false);
                } else if (bodySprite.isInRange(animHitTo, animDieFrom)
                        && bodySprite.sequenceIndex == bodySprite.model.sequenceLengths[bodySprite.sequence] - 1) {
                    playAction(animDieTo + this.facing, true);
                } else if (bodySprite.isInRange(animDieTo, animSkillFrom)
                        && bodySprite.sequenceIndex == bodySprite.model.sequenceLengths[bodySprite.sequence] - 1) {
                    playAction(animSkillTo + this.facing, true);
                } else if (bodySprite.isInRange(animSkillTo, animCastFrom)
                        && bodySprite.sequenceIndex == bodySprite.model.sequenceLengths[bodySprite.sequence] - 1) {
                    playAction(animCastTo + this.facing, true);
                } else if (bodySprite.isInRange(animCastTo, animItemFrom)
                        && bodySprite.sequenceIndex == bodySprite.model.sequenceLengths[bodySprite.sequence] - 1) {
                    playAction(animItemTo + this.facing, true);
                }
            }

            // skill keys cast the equipped skills, item keys use the quick slots
            if (gameCanvas.isKeyReleased(16) && visible) {
                if (stamina >= maxStamina) {
                    castSkill(4, skillData.equippedIds[4]);
                }
            } else if (gameCanvas.isKeyReleased(128) && visible) {
                castSkill(0, skillData.equippedIds[0]);
            } else if (gameCanvas.isKeyReleased(2048) && visible) {
                castSkill(1, skillData.equippedIds[1]);
            } else if (gameCanvas.isKeyReleased(512) && visible) {
                castSkill(2, skillData.equippedIds[2]);
            } else if (gameCanvas.isKeyReleased(1024) && visible) {
                castSkill(3, skillData.equippedIds[3]);
            } else if (gameCanvas.isKeyReleased(32)) {
                // use item in slot 0
                if (itemData.slotIds[0] != -1 && itemData.slotCounts[0] > 0) {
                    itemData.useItem(itemData.indexOf(itemData.slotIds[0]));
                }
            } else if (gameCanvas.isKeyReleased(64)) {
                // use item in slot 1
                if (itemData.slotIds[1] != -1 && itemData.slotCounts[1] > 0) {
                    itemData.useItem(itemData.indexOf(itemData.slotIds[1]));
                }
            }
        }

        moveSprites();

        // -apply velocity only on the first frames of these animations-
        if (bodySprite.isInRange(animSkillTo, animCastFrom)) {
            // In the skill range the saved velocity applies only on frame 1; every other frame of
            // it stands still.
            if (bodySprite.sequenceIndex == 1) {
                velocityX = savedVelocityX;
                velocityY = savedVelocityY;
            } else {
                velocityX = 0;
                velocityY = 0;
            }
        }
        if (bodySprite.isInRange(animItemTo, animEndFrom)) {
            // Frame 5 shakes the camera, and only frames 0 and 1 move.
            if (bodySprite.sequenceIndex == 5) {
                sceneRunner.setShake(4);
            }
            if (bodySprite.sequenceIndex <= 1) {
                velocityX = savedVelocityX;
                velocityY = savedVelocityY;
            } else {
                velocityX = 0;
                velocityY = 0;
            }
        }

        // -try to move; if blocked, stop the camera pan-
        if (tryMove(velocityX, velocityY)) {
            // On success only one axis is applied: X while pushing, otherwise Y.
            if (isPushing) {
                posX += velocityX;
            } else {
                posY += velocityY;
            }
        } else if (this == sceneRunner.panTarget) {
            sceneRunner.cameraPanY = false;
            sceneRunner.cameraPanX = false;
        }

        // -collide with world sprites-
        PlayerSprite self = this;
        // Cleared every frame; bit 2 marks a blocking contact, and takeDamage may set bit 4 during
        // the loop below.
        self.hitFlags  = 0;
        Actor player   = sceneRunner.player;
        self.enemyInRange = false;

        int moving   = 0;
        int spriteKind = 0;
        // Tests the scene's player body, not this sprite's, to see if it is walking.
        if (player.bodySprite.isActiveInRange(animRangeStart, animRangeEnd)) {
            moving = 1;
        }

        for (int i = 0; i < sceneRunner.worldSpriteCount; i++) {
            // Skips dead, invisible and off-screen sprites and this sprite itself.
            if (sceneRunner.worldSprites[i].isDead
                    || !sceneRunner.worldSprites[i].isVisible()
                    || self == sceneRunner.worldSprites[i]
                    || !sceneRunner.worldSprites[i].isOnScreen()) {
                continue;
            }

            Actor unit;
            unit = sceneRunner.worldSprites[i];
            spriteKind = unit.kind;

            // kinds 1–43 and 71 block movement and may start a script on contact
            if ((spriteKind >= 1 && spriteKind <= 43 || spriteKind == 71)
                    && self.isNear(unit, 1)) {
                self.hitFlags |= 2;
                // A dropId of zero or more names a script. It loads once and enemyContact stays
                // set until a frame passes with no such contact. Example: touching for 3 frames
                // loads once; stepping away for one frame rearms it.
                if (unit.isActive() && unit.dropId >= 0) {
                    self.enemyInRange = true;
                    if (!self.enemyContact) {
                        self.playAction(animStandFrom + self.facing, true);
                        gameCanvas.loadScript(2, unit.dropId);
                        self.enemyContact = true;
                    }
                }
            }

            // While the player walks, every sprite of positive kind gets its actionTarget reset to
            // -1.
            if (moving != 0 && spriteKind > 0) {
                unit.actionTarget = -1;
            }
            // kinds 48–70 hit the player during their attack frames
            if (spriteKind >= 48 && spriteKind <= 70
                    && unit.bodySprite.isInRange(8, 11)
                    && self.bodySprite.isInRange(animStandFrom, animItemFrom)
                    && self.collidesWith(unit)
                    && unit.targetIndex == -1) {
                // A hit needs the attacker in frames 8..11, the player between stand and item, a
                // collision and an attacker targetIndex of -1. takeDamage sets that index to
                // moveSpeed, so the same attacker cannot hit again until its index is -1 again.
                self.takeDamage(unit, unit.attackDamage);
            }
        }

        if (!self.enemyInRange) {
            self.enemyContact = false;
        }

        // -script trigger zones near the camera-
        if (sceneRunner.scriptMap != null) {
            self.touchingZone = false;
            for (int i = 0; i < sceneRunner.scriptMap.length; i++) {
                int row = i;
                // Row layout is x, y, width, height, script id. This coarse test uses the zone's
                // own size when it starts before the camera, else 240 by 320. Example: zone x 100,
                // cameraX 50: 100 is not below 50, so the width is 240 and a gap of 50 passes.
                shapeW = sceneRunner.scriptMap[row][0] < sceneRunner.cameraX
                        ? (int) sceneRunner.scriptMap[row][2] : 240;
                shapeH = sceneRunner.scriptMap[row][1] < sceneRunner.cameraY
                        ? (int) sceneRunner.scriptMap[row][3] : 320;
                boolean zoneNearCamera =
                        Math.abs(sceneRunner.cameraX - sceneRunner.scriptMap[row][0]) <= shapeW
                        && Math.abs(sceneRunner.cameraY - sceneRunner.scriptMap[row][1]) <= shapeH;
                if (!zoneNearCamera) continue;

                int idx = i;
                PlayerSprite selfRef = self;
                // One-axis overlap: the player's bounds box is the reference, and its width
                // applies when it lies left of the zone, the zone's width otherwise. Example:
                // player left 90, width 20, zone x 100: the gap of 10 is within 20, so they
                // overlap. Touching edges count.
                shapeW = (selfRef.posX >> 8) + selfRef.bounds[0] < sceneRunner.scriptMap[idx][0]
                        ? selfRef.bounds[2] - selfRef.bounds[0] : (int) sceneRunner.scriptMap[idx][2];
                shapeH = (selfRef.posY >> 8) + selfRef.bounds[1] < sceneRunner.scriptMap[idx][1]
                        ? selfRef.bounds[3] - selfRef.bounds[1] : (int) sceneRunner.scriptMap[idx][3];
                boolean overlapping =
                        Math.abs(sceneRunner.scriptMap[idx][0] - ((selfRef.posX >> 8) + selfRef.bounds[0])) <= shapeW
                        && Math.abs(sceneRunner.scriptMap[idx][1] - ((selfRef.posY >> 8) + selfRef.bounds[1])) <= shapeH;
                if (overlapping) {
                    self.touchingZone = true;
                    if (!self.touchingTrigger) {
                        self.playAction(animStandFrom + self.facing, true);
                        // Loads the zone's script from column 4 and breaks, so at most one zone
                        // script starts per frame.
                        gameCanvas.loadScript(2, sceneRunner.scriptMap[i][4]);
                        self.touchingTrigger = true;
                        break;
                    }
                }
            }
            // With no zone overlapped, the trigger latch rearms and mapWrap is set.
            if (!self.touchingZone) {
                self.touchingTrigger = false;
                sceneRunner.mapWrap = true;
            }
        }

        // -undo the move if a blocking sprite was touched-
        {
            int hitFlags;
            // Subtracts the full velocity on both axes and stops the camera pan for the pan
            // target.
            if (((hitFlags = self.hitFlags) & 2) != 0) {
                posX -= velocityX;
                posY -= velocityY;
                if (this == sceneRunner.panTarget) {
                    sceneRunner.cameraPanY = false;
                    sceneRunner.cameraPanX = false;
                }
            }
        }

        // -run the pending pickup script once the head sprite is idle and the body stands-
        if (headSprite.isInRange(0, 0)
                && bodySprite.isInRange(animStandFrom, animStandTo)
                && this.lastPickupId != -1) {
            // Clears inTransition before running the pickup script. Resetting lastPickupId to -1
            // makes it run once.
            gameCanvas.inTransition = false;
            gameCanvas.loadScript(2, this.lastPickupId);
            lastPickupId = -1;
        }
    }

    // Ticks the skill effect sprite and ends the cast once its time is up.
    private void tickTimer() {
        // moveSprites calls this only while inputLocked, so clearing inputLocked below also ends
        // the ticking.
        if (skillSprite != null) {
            skillSprite.setSequence(skillSprite.sequence, false);
            skillSprite.tick(drawX, drawY);
            // Once castEndTime passes, input unlocks, the shield is cleared and attack is
            // recomputed.
            if (System.currentTimeMillis() > castEndTime) {
                inputLocked   = false;
                shieldAmount  = 0;
                gameCanvas.computeAttack();
            }
        }
    }

    /** Compute screen position, tick animations and skill sprite, compute popups. */
    final void moveSprites(int camX, int camY) {
        // Positions hold 8 fraction bits. Example: posX 25600 is pixel 100, and with camX 40,
        // drawX is 60.
        drawX = (posX >> 8) - camX;
        drawY = (posY >> 8) - camY;
        // skill effect drawn below the body
        if (inputLocked && castPhase == 0) {
            tickTimer();
        }
        bodySprite.tick(drawX, drawY);
        // skill effect drawn above the body
        if (inputLocked && castPhase > 0) {
            tickTimer();
        }
        if (headSprite != null && headSprite.isInRange(1, 1)) {
            // Draws the head 20 pixels above the body anchor.
            headSprite.tick(drawX, drawY - 20);
        }
        updatePopups(camX, camY);
        attackRadius = 0;
    }

    /** Apply {@code damage} to this player, triggered by {@code attacker}'s hit. */
    public final void takeDamage(Actor attacker, int damage) {
        // Stores moveSpeed in the attacker's targetIndex, which the collision loop in update
        // checks against -1 before a new hit.
        attacker.targetIndex = moveSpeed;
        // attackSpeed is taken off the damage. Example: damage 5 minus attackSpeed 8 gives -3, so
        // the fallback below picks 1 to 3 from rollValue.
        hitCounter = damage - attackSpeed;
        rollValue  = Math.abs(random.nextInt());
        sceneRunner.messageShown = true;
        totalKills++;

        // Only once per 2000 ms the player turns opposite the attacker's facing: 0 and 1 swap, and
        // 2 and 3 swap.
        if (System.currentTimeMillis() - lastHitTime > 2000L) {
            lastHitTime = System.currentTimeMillis();
            sceneRunner.cameraFollowing = false;
            switch (attacker.facing) {
                case 0: this.facing = 1; break;
                case 1: this.facing = 0; break;
                case 2: this.facing = 3; break;
                case 3: this.facing = 2; break;
            }
        }

        if (hitCounter <= 0) {
            hitCounter = rollValue % 3 + 1;
        }

        // The popup shows the magnitude 30 pixels above the player, and changeHp then removes
        // hitCounter.
        addPopupText(String.valueOf(Math.abs(hitCounter)), posX >> 8, (posY >> 8) - 30, 3);
        changeHp(-hitCounter);

        final int staminaRegen = 10;
        PlayerSprite self = this;
        // Every hit adds 10 stamina, clamped to 0..maxStamina.
        self.stamina += staminaRegen;
        if (self.stamina < 0) {
            self.stamina = 0;
        }
        if (self.stamina > self.maxStamina) {
            self.stamina = self.maxStamina;
        }

        // On death, canvas input locks and the death animation starts; update's dead branch then
        // waits for it to finish.
        isDead = isDead();

        if (isDead) {
            gameCanvas.inputLocked = true;
            playAction(animRangeNext + this.facing, true);
        } else if (bodySprite.isActiveInRange(animAttackTo, animHitFrom)) {
            hitFlags |= 4;
            playAction(animAttackTo + this.facing, true);
            setVelocityTowards(attacker, velocityX != 0 ? Math.abs(velocityX) : Math.abs(velocityY));
            if (headSprite != null) {
                headSprite.setSequence(1, false);
            }
        }
    }

    /** Add to level/exp and trigger level-up when threshold exceeded. Returns EXP gained. */
    final int addScore(int amount) {
        // hitRadius holds the running total, strength the next threshold and attackRange the
        // level.
        scoreBefore = hitRadius;
        hitRadius += amount;
        if (hitRadius < 0) hitRadius = 0;
        if (hitRadius > 999999) hitRadius = 999999;
        boolean continueLoop;
        // Each pass spends one threshold. Example: level 3, threshold 456, total 400, plus 600
        // gives 1000, so level 4, total 544 and threshold 570; 544 is below 570, so it stops and
        // returns 544 minus 400, which is 144.
        do {
            PlayerSprite self = this;
            if (hitRadius < self.strength) {
                continueLoop = false;
            } else {
                // Level up
                int newLevel = ++self.attackRange;
                // At 99 the loop stops without spending the threshold.
                if (newLevel > 99) {
                    self.attackRange = 99;
                    continueLoop = false;
                } else {
                    self.hitRadius -= self.strength;
                    PlayerSprite selfS = self;
                    int il = selfS.attackRange;
                    if (il <= 99) {
                        // The threshold is 114 times the new level plus one.
                        selfS.strength = 114 * (il + 1);
                    }
                    if (selfS.strength > 999999) selfS.strength = 999999;
                    self.strength = selfS.strength;
                    self.addLevelUpText(self.posX >> 8, (self.posY >> 8) - 30);
                    self.levelGainA++;
                    self.levelGainB++;
                    // The bonuses grow by 20 per level from 200, and both base stats gain 1, all
                    // capped at 999999.
                    gameCanvas.bonusCoins = 200 + 20 * self.attackRange;
                    gameCanvas.bonusExp   = 200 + 20 * self.attackRange;
                    if (gameCanvas.bonusCoins > 999999) gameCanvas.bonusCoins = 999999;
                    if (gameCanvas.bonusExp   > 999999) gameCanvas.bonusExp   = 999999;
                    if (++gameCanvas.attackBase > 999999) gameCanvas.attackBase = 999999;
                    if (++gameCanvas.defenseBase > 999999) gameCanvas.defenseBase = 999999;
                    // After computeStats, hp and mana refill from baseStatI and armorMax.
                    gameCanvas.computeStats();
                    self.hp   = gameCanvas.baseStatI;
                    self.mana = gameCanvas.armorMax;
                    continueLoop = true;
                }
            }
        } while (continueLoop);
        return hitRadius - scoreBefore;
    }

    /** Add to coin balance. Returns coins added. */
    final int addCoins(int amount) {
        // Returns the change after clamping. Example: 999990 plus 20 clamps to 999999 and returns
        // 9.
        coinsBefore = agility;
        agility += amount;
        if (agility < 0)   agility = 0;
        if (agility > 999999) agility = 999999;
        return agility - coinsBefore;
    }

    /** Resets the head sprite to its first sequence. */
    public final void getAttackDirection() {
        if (headSprite != null) {
            headSprite.setSequence(0, false);
        }
    }

    /** Force idle stance (playAction stand). */
    public final void refresh() {
        // Skipped when there is no body sprite yet.
        if (bodySprite != null) {
            playAction(animStandFrom + this.facing, false);
        }
    }
}
