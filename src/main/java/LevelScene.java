/*
 * Runs the player's vehicle in a level: its upgrade levels, movement, aiming, firing, ejected
 * casings, orbiting orbs, collisions and drawing, all kept in static fields that every method
 * reads and writes. The low bits of LevelScene2.flags choose the mode each frame. Bit 1 is the
 * entry slide, 2 is auto-steering, 4 is re-entry after a loss and 8 is the exit run; with none of
 * 1, 4 or 8 set, pointer or keys steer. updateScene moves the vehicle, fills orbPos and spawns
 * shots through Effects. checkCollisions tests Effects entries and enemies against the orbs and
 * the vehicle, calling loseTank on a fatal hit. paint draws the ground up to maxScroll and then
 * the vehicle's layered sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene {

	// image fields
	public static Image sceneStrip, aimSheet, platformImage, groundTile, orbImage;
	public static Image powerIcon, spinIcon, markerSheet, flagSheet, badgeImage;
	public static Image casingImage, lifeIcons, countdownImage, warningImage, alertImage;
	public static Image targetImage;

	// blink and timer state
	public static int blinkPhase, blinkStep;
	/**
	 * While pauseTimer is nonzero the vehicle ignores hits and blinks in paint; hitTimer is set to
	 * 5 after a shield hit to block projectile hits for those frames.
	 */
	public static int pauseTimer, hitTimer;

	// simulation state
	public static int aimAngle, targetAngle, targetX, targetY;
	public static boolean atTarget;
	public static int aimLimit;
	public static int cameraX, cameraY;
	/**
	 * Divides each frame's movement and counts down while moving, giving an accelerating start.
	 */
	public static int moveDivisor;
	/**
	 * maxScroll is the highest right edge reached; paint draws ground only up to it.
	 */
	public static int viewWidth, viewHeight, maxScroll;
	public static int bonusLevel, bonusTimer, orbCount, orbAngle;
	/**
	 * x, y pairs, one per orb, filled by updateOrbPositions.
	 */
	public static int[] orbPos;
	public static int badgeLevel, markerLevel, markerTimer, spinLevel, spinTimer, flagLevel;

	/**
	 * animTick counts down by tickStep and fires the main guns when it reaches zero; animRate is
	 * the reload value.
	 */
	public static int speedLimit, shotPower, shotCount, shieldPoints, animRate, animTick, tickStep;
	public static int[] entries; // 5 ints per entry: state, x, y, x speed, y speed
	public static int entryCount; // number of entry slots in use

	/**
	 * Restores base upgrade levels; level index 255 raises speedLimit from 6 to 8. Position, tanks
	 * and entries are left alone.
	 */
	static void resetState() {
		speedLimit = 6;
		if (LevelScene2.levelIndex == 255) {
			speedLimit += 2;
		}
		bonusLevel = 0;
		orbCount = 0;
		badgeLevel = 0;
		markerLevel = 0;
		shotPower = 2;
		shotCount = 1;
		shieldPoints = 1;
		animRate = 6;
		spinLevel = 0;
		flagLevel = 0;
	}

	static void loseTank() {
		// Each loss uses up one spare tank. Dropping below zero starts the exit run (flag 8);
		// otherwise it starts the re-entry run (flag 4).
		if (--Hud.spareTanks < 0) {
			LevelScene2.flags |= 8;
		} else {
			LevelScene2.flags |= 4;
		}

		Hud.dirtyFlags |= 1;

		// Explosion centred on the vehicle; 96x84 is the offset size the collision code also uses
		// for particles.
		Particles.spawn(cameraX + (viewWidth - 96) / 2, cameraY + (viewHeight - 84) / 2, 0, 0);

		Obstacles.spawnSlot(cameraX + viewWidth / 2, false);

		Effects.reset();

		// Reloads every weapon countdown to its full period, e.g. bonusTimer 24 at bonusLevel 1
		// and 14 at level 3; spinTimer is 20 minus twice (spinLevel - 1).
		animTick = animRate;
		markerTimer = 16;
		bonusTimer = 24 - (bonusLevel - 1) * 5;
		spinTimer = 20 - (spinLevel - 1 << 1);
		// Parks the vehicle four widths off the left edge, so the re-entry run (flag 4) slides it
		// in at 3 px per frame.
		cameraX = -(viewWidth << 2);

		shieldPoints = 1;
		moveDivisor = 6;
		// Aim resets straight up, with the target 220 px above the vehicle at screen centre.
		aimAngle = 64;
		targetAngle = aimAngle;
		aimLimit = aimAngle;

		targetX = GameView.screenWidth / 2;
		targetY = cameraY + 8 - 220;
		atTarget = false;
		Hud.nukeCount = 0;
		Hud.megaFrames = Hud.megaCharge = 0;
	}

	/**
	 * Moves each live entry (state 1): x by a sixth of its x speed, y by its y speed. The x speed
	 * decays toward 0 and the y speed grows to at most 8, giving a falling arc. From addEntry's
	 * -24, -6 the first frame moves x by -4 and y by -6.
	 */
	private static void updateEntries() {
		int i = 0;
		for (int idx = 0; i < entryCount; ++i, idx += 5) {
			if (entries[idx] == 1) {
				entries[idx + 1] += entries[idx + 3] / 6;
				entries[idx + 2] += entries[idx + 4];
				if (entries[idx + 3] < 0) {
					entries[idx + 3]++;
				}
				if (entries[idx + 4] < 8) {
					entries[idx + 4]++;
				}

				// An entry that falls below the screen is freed, and entryCount drops past
				// trailing free slots so the loop and addEntry scan fewer slots.
				if (entries[idx + 2] > GameView.screenHeight) {
					entries[idx] = 0;
					// shrink the used range past trailing free slots
					if (entryCount > 0) {
						while (entries[(entryCount - 1) * 5] == 0 && --entryCount != 0)
							continue;
					}
				}
			}
		}

	}

	/**
	 * Takes the first free slot of 8; when all 8 are live nothing is added. The state is written
	 * last, after the slot's other fields, and entryCount grows to cover the slot.
	 */
	private static void addEntry(int x, int y) {
		int i = 0;
		int idx = 0;
		for (; i < 8 && entries[idx] != 0; ++i, idx += 5) {
		}
		if (i < 8) {
			if (entryCount < i + 1) {
				entryCount = i + 1;
			}
			entries[idx + 1] = x;
			entries[idx + 2] = y;
			entries[idx + 3] = -24;
			entries[idx + 4] = -6;
			entries[idx] = 1;
		}
	}

	/**
	 * Sets targetX/targetY and atTarget from the pointer. In any scripted mode (bits 1, 2, 4 or 8)
	 * the target is parked 220 px above the vehicle.
	 */
	private static void updateTargetPosition() {
		if ((LevelScene2.flags & 0xF) != 0) {
			targetX = GameView.screenWidth / 2;
			targetY = cameraY + 8 - 220;
			atTarget = false;
			return;
		}

		atTarget = false;
		if (GameView.pointerX != -1) {
			int adjustedY;
			// A press in the top HUD band (status bar, nuke icon and 4 px) is ignored unless it
			// misses every hit region while Obstacles.flashTimer is positive. In that case it is
			// clamped to the band's lower edge.
			if ((adjustedY = GameView.pointerY) < Hud.statusBar.getHeight() + Hud.nukeIcon.getHeight() + 4) {
				if (HitRegions.hitTest(GameView.pointerX, GameView.pointerY) != -1 || Obstacles.flashTimer <= 0) {
					return;
				}

				adjustedY = Hud.statusBar.getHeight() + Hud.nukeIcon.getHeight() + 4;
			}

			int dx = cameraX + viewWidth / 2 - GameView.pointerX;
			int dy = cameraY + viewHeight / 2 - adjustedY;
			// A press within screenWidth/16 of the vehicle centre (15 px on a 240 px screen)
			// counts as on target and keeps the old target.
			if (dx * dx + dy * dy < (GameView.screenWidth / 16) * (GameView.screenWidth / 16)) {
				atTarget = true;
				return;
			}

			targetX = GameView.pointerX;
			targetY = adjustedY;
			// The target never sits below the vehicle's top, keeping the aim in the upper half.
			if (adjustedY > cameraY + 8) {
				targetY = cameraY + 8;
			}
		} else {
			// With no pointer (pointerX -1), atTarget lets the keys steer in updateScene.
			atTarget = true;
		}
	}

	/**
	 * Spaces orbs evenly on a 30 px circle around the vehicle's centre; with three orbs the step
	 * is 85, so they sit at orbAngle, +85 and +170. The trig values are scaled by 1024, and the
	 * +64 quarter-turn offset gives the x term.
	 */
	static void updateOrbPositions() {
		if (orbCount > 0) {
			int step = 256 / orbCount;
			int angle = orbAngle;
			int i = 0;
			while (i < orbCount) {
				orbPos[i << 1] = cameraX + (viewWidth - orbImage.getWidth()) / 2 + 30 * GameCanvas.sinValue(angle + 64) / 1024;
				orbPos[(i << 1) + 1] = cameraY + (viewHeight - orbImage.getHeight()) / 2 - 30 * GameCanvas.sinValue(angle) / 1024;
				i++;
				angle += step;
			}
		}
	}

	static void updateScene() {
		// Candidate position; only the manual and auto-steer paths change it before the smoothed
		// move below.
		int newCameraX = cameraX;
		if (pauseTimer > 0) {
			pauseTimer--;
		}

		if (hitTimer > 0) {
			hitTimer--;
		}

		if ((blinkPhase += blinkStep) == 0 || blinkPhase == 5) {
			blinkStep = -blinkStep;
		}

		// Raises maxScroll to the vehicle's centre plus a quarter width in world terms; frozen
		// during the exit run.
		if (ArmoryState.scrollOffset + cameraX + viewWidth / 2 + viewWidth / 4 > maxScroll && (LevelScene2.flags & 8) == 0) {
			maxScroll = ArmoryState.scrollOffset + cameraX + viewWidth / 2 + viewWidth / 4;
		}

		updateEntries();
		// Fewer orbs spin faster: 18, 12 or 6 units per frame.
		switch (orbCount) {
			case 1:
				orbAngle += 18;
				break;
			case 2:
				orbAngle += 12;
				break;
			case 3:
				orbAngle += 6;
		}
		updateOrbPositions();
		if ((LevelScene2.flags & 1) != 0) {
			cameraX += 3;
			updateTargetPosition();
			// The shift binds after the subtraction, so the slide stops at (screenWidth -
			// viewWidth) / 2, the centred position.
			if (cameraX >= GameView.screenWidth - viewWidth >> 1) {
				LevelScene2.flags &= ~1;
				if (LevelScene2.levelIndex > 512) {
					EnemyManager.spawnAt(11, 256);
				}
			}
		} else if ((LevelScene2.flags & 4) != 0) {
			// True on exactly one frame, when the right edge crosses 0 at 3 px per step, so the
			// sound and title start once.
			if (cameraX + viewWidth < 0 && cameraX + viewWidth + 3 >= 0) {
				SoundPlayer.stop();
				SoundPlayer.play(7);
				LevelScene2.setTitle(GameCanvas.instance.getText(178), null);
			}

			cameraX += 3;
			updateTargetPosition();
			if (cameraX >= GameView.screenWidth - viewWidth >> 1) {
				LevelScene2.flags &= ~4;
				pauseTimer = 75;
			} else if (cameraX > 0 && GameView.pointerX != -1) {
				LevelScene2.flags &= ~4;
				pauseTimer = 75;
			}
		} else if ((LevelScene2.flags & 8) != 0) {
			if (cameraX < 0 && cameraX + 3 >= 0) {
				SoundPlayer.stop();
				SoundPlayer.play(8);
				LevelScene2.setTitle(GameCanvas.instance.getText(179), null);
			}

			cameraX += 3;
			updateTargetPosition();
			// Once fully past the right side, bit 0x10 marks the exit run as finished.
			if (cameraX >= (GameView.screenWidth >> 1) + viewWidth) {
				LevelScene2.flags |= 0x10;
			}
		} else {
			// Auto-steer eases targetAngle by 1 per frame toward 64 and places the target on an
			// arc 240 px wide and 220 px high. tickStep 0 halts the weapon countdowns.
			if ((LevelScene2.flags & 2) != 0) {
				if (targetAngle > 64) {
					targetAngle--;
				} else if (targetAngle < 64) {
					targetAngle++;
				}

				tickStep = 0;
				atTarget = false;
				targetX = GameView.screenWidth / 2 + 240 * GameCanvas.cosOf(targetAngle) / 1024;
				targetY = cameraY + 8 - 220 * GameCanvas.sinOf(targetAngle) / 1024;
				int step = 0;
				// Step is half the distance, at least 1 and at most speedLimit: a gap of -30
				// halves to -15 and clamps to -6 when speedLimit is 6.
				if (cameraX + viewWidth / 2 > targetX) {
					step = targetX - (cameraX + viewWidth / 2);
					if ((step /= 2) == 0) {
						step = -1;
					}

					if (step < -speedLimit) {
						step = -speedLimit;
					}
				}

				if (cameraX + viewWidth / 2 < targetX) {
					step = targetX - (cameraX + viewWidth / 2);
					if ((step /= 2) == 0) {
						step = 1;
					}

					if (step > speedLimit) {
						step = speedLimit;
					}
				}

				newCameraX = cameraX + step;
			} else {
				// With no control state, or fire held and not released, the countdowns are
				// reloaded every frame, so none can reach zero and nothing fires.
				if (Controls.state == 0 || Controls.fireHeld && !Controls.fireReleased) {
					animTick = animRate;
					markerTimer = 14;
					spinTimer = 20 - (spinLevel - 1 << 1);
					bonusTimer = 24 - (bonusLevel - 1) * 5;
				}

				updateTargetPosition();
				if (!atTarget) {
					// Pointer steering jumps the candidate straight to the target x, only while
					// aimLimit equals targetAngle.
					if (aimLimit == targetAngle) {
						int delta = targetX - (cameraX + viewWidth / 2);
						newCameraX = cameraX + delta;
					}
				} else {
					// Keys move by speedLimit; if both masks are held, the right-hand mask wins
					// because it is tested last.
					if ((GameCanvas.keysHeld & 0x1010) != 0) {
						newCameraX = cameraX - speedLimit;
					}

					if ((GameCanvas.keysHeld & 0x2040) != 0) {
						newCameraX = cameraX + speedLimit;
					}
				}

				// Keeps a 16 px margin at both screen edges.
				if (newCameraX < 16) {
					newCameraX = 16;
				}

				if (newCameraX + viewWidth > GameView.screenWidth - 16) {
					newCameraX = GameView.screenWidth - 16 - viewWidth;
				}
			}

			// blocking enemies stop the movement; 15 ints per enemy
			int k = 0;
			int idx = 0;
			while (k < 11) {
				// Only enemies with bit 4 in word 11 and a live slot block; the candidate snaps to
				// the first such enemy's near side.
				if ((EnemyManager.enemyData[idx + 11] & 4) != 0 && EnemyManager.enemyData[idx] != -1 && LevelScene2.rectsOverlap(newCameraX, cameraY, viewWidth, viewHeight, EnemyManager.enemyData[idx + 1], EnemyManager.enemyData[idx + 2], EnemyManager.enemyData[idx + 5], EnemyManager.enemyData[idx + 6])) {
					if (newCameraX < EnemyManager.enemyData[idx + 1]) {
						newCameraX = EnemyManager.enemyData[idx + 1] - viewWidth;
						break;
					}

					if (newCameraX > EnemyManager.enemyData[idx + 1]) {
						newCameraX = EnemyManager.enemyData[idx + 1] + EnemyManager.enemyData[idx + 5];
						break;
					}
				}

				k++;
				idx += 15;
			}

			int delta2;
			// The clamped delta is divided by moveDivisor, which falls by 1 each moving frame. At
			// speedLimit 6 a delta of 6 starts from 10 and moves 0 px per frame until the divisor
			// reaches 6, then 1, 1, 1, 2, 3 and finally 6.
			if ((delta2 = newCameraX - cameraX) < -speedLimit) {
				delta2 = -speedLimit;
			}

			if (delta2 > speedLimit) {
				delta2 = speedLimit;
			}

			if (delta2 != 0) {
				if (moveDivisor > 1) {
					moveDivisor--;
				}

				// A 1 px gap becomes 2 so it still moves once the divisor is 2 or lower, where 1/2
				// would give 0.
				if (delta2 == 1) {
					delta2 = 2;
				}

				if (delta2 == -1) {
					delta2 = -2;
				}

				cameraX += delta2 / moveDivisor;
			} else {
				// When idle the divisor resets to 10 plus (speedLimit - 6), e.g. 12 at speedLimit
				// 8, so the next move ramps up again.
				moveDivisor = 10 + (speedLimit - 6);
			}

			// atan2 is reduced 16:1 and clamped to 0..128: values above 192 (wrapped below the
			// right horizon) become 0, and 129..192 become 128.
			if ((aimAngle = GameCanvas.atan2(cameraY + 8 - targetY, targetX - (cameraX + viewWidth / 2)) / 16 + 1) < 0) {
				aimAngle = 0;
			}

			if (aimAngle > 192) {
				aimAngle = 0;
			}

			if (aimAngle > 128) {
				aimAngle = 128;
			}

			if (Hud.megaFrames == 0) {
				// Main guns fire when the countdown hits zero, dropping a casing entry at the
				// vehicle.
				if ((animTick -= tickStep) == 0) {
					animTick = animRate;
					addEntry(cameraX, cameraY);
					int muzzleX = cameraX + viewWidth / 2 + 15 * GameCanvas.cosOf(aimAngle) / 1024;
					int muzzleY = cameraY + 8 - 8 * GameCanvas.sinOf(aimAngle) / 1024;
					int shotAngle;
					// round the angle to the nearest step of 16
					if (((shotAngle = GameCanvas.atan2(muzzleY - targetY, targetX - muzzleX)) & 0xF) > 7) {
						shotAngle = shotAngle / 16;
						shotAngle++;
					} else {
						shotAngle /= 16;
					}

					// Shot counts 2 to 5 fan the shots around the rounded angle with fixed
					// offsets; 1 fires straight.
					int[] angles = new int[]{shotAngle};
					switch (shotCount) {
						case 2:
							angles = new int[]{shotAngle - 4, shotAngle + 3};
							break;
						case 3:
							angles = new int[]{shotAngle - 6, shotAngle, shotAngle + 5};
							break;
						case 4:
							angles = new int[]{shotAngle - 8, shotAngle - 4, shotAngle + 3, shotAngle + 8};
							break;
						case 5:
							angles = new int[]{shotAngle - 9, shotAngle - 5, shotAngle, shotAngle + 4, shotAngle + 9};
					}

					for (int shot = 0; shot < shotCount; shot++) {
						Effects.spawn(cameraX + viewWidth / 2 + 16 * GameCanvas.cosOf(aimAngle) / 1024,
								cameraY + 8 - 14 * GameCanvas.sinOf(aimAngle) / 1024, 0, 13, angles[shot], shotPower);
					}
				}

				// The area effect lands at a random offset of up to flagLevel*22 px either way
				// around the target, on every third countdown value while firing.
				if (flagLevel > 0 && Controls.state != 0 && (!Controls.fireHeld || Controls.fireReleased)) {
					if (animTick % 3 == 0) {
						Effects.spawn(targetX + EnemyManager.random.nextInt() % (flagLevel * 22),
								targetY + EnemyManager.random.nextInt() % (flagLevel * 22), 4, 0, 0, flagLevel << 1);
					}
				}

				// Odd marker levels fire a centre shot; levels above 1 add two shots a quarter
				// turn either side at 17 px, or 20 px above level 2.
				if (markerLevel > 0 && (markerTimer -= tickStep) == 0) {
					int burst = 17;
					if ((markerLevel & 1) != 0) {
						Effects.spawn(cameraX + viewWidth / 2, cameraY + 4, 1, 13, aimAngle, 11);
					}

					if (markerLevel > 1) {
						if (markerLevel > 2) {
							burst = 20;
						}

						int cx = cameraX + viewWidth / 2;
						int cy = cameraY + 4;
						Effects.spawn(cx + (burst * GameCanvas.cosOf(aimAngle + 64) / 1024),
								cy - (burst * GameCanvas.sinOf(aimAngle + 64) / 1024), 1, 13, aimAngle, 11);
						Effects.spawn(cx + (burst * GameCanvas.cosOf(aimAngle - 64) / 1024),
								cy - (burst * GameCanvas.sinOf(aimAngle - 64) / 1024), 1, 13, aimAngle, 11);
					}

					markerTimer = 14;
				}

				if (spinLevel > 0 && (spinTimer -= tickStep) == 0) {
					int cx = cameraX + viewWidth / 2;
					int cy = cameraY + 8;
					int px = cx + 22 * GameCanvas.cosOf(aimAngle) / 1024;
					int py = cy - 22 * GameCanvas.sinOf(aimAngle) / 1024;
					int spinAngle;
					if (((spinAngle = GameCanvas.atan2(py - targetY, targetX - px)) & 0xF) > 7) {
						spinAngle = spinAngle / 16;
						spinAngle++;
					} else {
						spinAngle /= 16;
					}

					Effects.spawn(cx, cy, 5, 0, spinAngle, spinLevel);
					spinTimer = 20 - (spinLevel - 1 << 1);
				}
				// Bonus shots always leave straight up (angle 64).
				if (bonusLevel > 0 && (bonusTimer -= tickStep) == 0) {
					Effects.spawn(cameraX + viewWidth / 2, cameraY + 4 - Effects.homingImage.getHeight() / 2,
							2, 15, 64, 8);
					bonusTimer = 24 - (bonusLevel - 1) * 5;
				}
			} else {
				// The mega laser lays 28 segments along the aim. The frameCounter term scrolls
				// them along the beam, and animTick is held full so guns stay idle.
				int beamW = Effects.megaLaserImage.getWidth() / 5 / 2;
				animTick = animRate;
				int baseX = cameraX + (viewWidth - 50) / 2 + 30 * GameCanvas.cosOf(aimAngle) / 1024;
				int baseY = cameraY - 14 - 27 * GameCanvas.sinOf(aimAngle) / 1024;
				for (int i = 0; i < 28; i++) {
					Effects.spawn(baseX + (beamW * i + MenuScreen.frameCounter * 7 % beamW) * GameCanvas.cosOf(aimAngle) / 1024,
							baseY - (beamW * i + MenuScreen.frameCounter * 7 % beamW) * GameCanvas.sinOf(aimAngle) / 1024,
							6, 0, 0, 65535);
				}
			}
		}
	}

	static void checkCollisions() {
		// projectiles are stored 9 ints per entry
		int i = 0;
		int idx = 0;
		// Effects entries are 9 ints, with x and y scaled by 1024 and width and height unscaled.
		// trimEntries may lower Effects.entryCount during the loop.
		while (i < Effects.entryCount) {
			int kind;
			if (Effects.entries[idx] != -1) {
				int n;
				// Kinds 10, 14, 16, 17 and 18 pass through orbs; every other kind is destroyed by
				// the first orb it touches, using rectangles shrunk 3 px on each side.
				if (Effects.entries[idx] != 10
						&& Effects.entries[idx] != 16
						&& Effects.entries[idx] != 14
						&& Effects.entries[idx] != 17
						&& Effects.entries[idx] != 18) {
					n = 0;
					while (n < orbCount && Effects.entries[idx] != -1) {
						if (LevelScene2.rectsOverlap(Effects.entries[idx + 1] / 1024 + 3, Effects.entries[idx + 2] / 1024 + 3,
								Effects.entries[idx + 3] - 6, Effects.entries[idx + 4] - 6, orbPos[n << 1] + 3,
								orbPos[(n << 1) + 1] + 3, orbImage.getWidth() - 6, orbImage.getHeight() - 6)) {
							kind = Effects.entries[idx];
							if (kind == 3) {
								Particles.spawn(Effects.entries[idx + 1] / 1024 - (96 - Effects.entries[idx + 3]) / 2,
										Effects.entries[idx + 2] / 1024 - (84 - Effects.entries[idx + 4]) / 2, 0, 0);
							} else {
								Particles.spawn(Effects.entries[idx + 1] / 1024 - (96 - Effects.entries[idx + 3]) / 2,
										Effects.entries[idx + 2] / 1024 - (84 - Effects.entries[idx + 4]) / 2, 4, 0);
							}

							Effects.entries[idx] = -1;
							Effects.trimEntries();
						}
						n++;
					}
				}

				if (Effects.entries[idx] == 10
						|| Effects.entries[idx] == 16) {
					// Kinds 10 and 16 are tested as a 4x280 column; kind 10 only while its field 6
					// is at most 30.
					if (Effects.entries[idx] != 10
							|| Effects.entries[idx + 6] <= 30) {
						if (LevelScene2.rectsOverlap(Effects.entries[idx + 1] / 1024, Effects.entries[idx + 2] / 1024, 4, 280, cameraX + 9, cameraY + 8, viewWidth - 18, viewHeight - 16)) {
							Particles.spawn(Effects.entries[idx + 1] / 1024 - (96 - Effects.entries[idx + 3]) / 2,
									Effects.entries[idx + 2] / 1024 - (84 - Effects.entries[idx + 4]) / 2, 0, 0);
							if (pauseTimer == 0) {
								loseTank();
							}
						}
					}
				} else if (Effects.entries[idx] != -1) {
					n = 4;
					// Other projectiles use a box shrunk 8 px each side against the vehicle's box.
					if (LevelScene2.rectsOverlap(Effects.entries[idx + 1] / 1024 + 8, Effects.entries[idx + 2] / 1024 + 8,
							Effects.entries[idx + 3] - n * 4, Effects.entries[idx + 4] - n * 4, cameraX + 9, cameraY + 8,
							viewWidth - 18, viewHeight - 8)) {
						kind = Effects.entries[idx];
						// Ordinary hits cost a shield point unless pauseTimer or hitTimer blocks
						// them. The first drop to 0 shows message 192 once, recorded in progress
						// slot 506, and going below 0 loses a tank. Kinds 3, 17 and 18 lose a tank
						// outright.
						if (kind != 3 && kind != 17 && kind != 18) {
							Particles.spawn(Effects.entries[idx + 1] / 1024 - (96 - Effects.entries[idx + 3]) / 2,
									Effects.entries[idx + 2] / 1024 - (84 - Effects.entries[idx + 4]) / 2, 4, 0);
							if (pauseTimer == 0 && hitTimer == 0) {
								if (--shieldPoints == 0 && Progress.values[506] == 0) {
									LevelScene2.showMessage(192);
									Progress.values[506] = 1;
								}

								if (shieldPoints < 0) {
									loseTank();
								} else {
									hitTimer = 5;
								}
							}
						} else {
							Particles.spawn(Effects.entries[idx + 1] / 1024 - (96 - Effects.entries[idx + 3]) / 2,
									Effects.entries[idx + 2] / 1024 - (84 - Effects.entries[idx + 4]) / 2, 0, 0);
							Particles.spawn(0, 0, 1, 0);
							if (pauseTimer == 0) {
								loseTank();
							}
						}

						// The projectile is removed even when the hit was ignored.
						Effects.entries[idx] = -1;
						Effects.trimEntries();
					}
				}
			}
			i++;
			idx += 9;
		}
		int k = 0;
		int idx2 = 0;
		while (k < 11) {
			// Enemy types 10 and 11 ram for shield damage, ignoring hitTimer, and die with bit
			// 0x100 cleared; type 20 is fatal on contact.
			if ((EnemyManager.enemyData[idx2] == 20 || EnemyManager.enemyData[idx2] == 10 || EnemyManager.enemyData[idx2] == 11)
					&& LevelScene2.rectsOverlap(cameraX + 9, cameraY + 8, viewWidth - 18, viewHeight - 16,
							EnemyManager.enemyData[idx2 + 1] + 5, EnemyManager.enemyData[idx2 + 2] + 5,
							EnemyManager.enemyData[idx2 + 5] - 10, EnemyManager.enemyData[idx2 + 6] - 10)) {
				switch (EnemyManager.enemyData[idx2]) {
					case 10:
					case 11:
						if (pauseTimer == 0) {
							if (--shieldPoints == 0 && Progress.values[506] == 0) {
								LevelScene2.showMessage(192);
								Progress.values[506] = 1;
							}

							if (shieldPoints < 0) {
								loseTank();
							} else {
								hitTimer = 5;
							}
						}

						EnemyManager.enemyData[idx2 + 11] &= -257;
						EnemyManager.killEnemy(idx2, -2);
						break;
					case 20:
						if (pauseTimer == 0) {
							loseTank();
						}
				}
			}
			k++;
			idx2 += 15;
		}
	}

	static void paint(Graphics g) {
		// Java's % keeps the sign, so the ground starts at a negative phase: tile width 32 and
		// scroll 40 give -8. The last tile is clipped so the ground ends exactly at maxScroll.
		int tileX = -ArmoryState.scrollOffset % groundTile.getWidth();
		while (tileX < maxScroll - ArmoryState.scrollOffset) {
			if (tileX + groundTile.getWidth() >= maxScroll - ArmoryState.scrollOffset) {
				g.drawRegion(groundTile, 0, 0, maxScroll - ArmoryState.scrollOffset - tileX, groundTile.getHeight(), 0, tileX, cameraY + 26, 20);
				tileX += maxScroll - ArmoryState.scrollOffset - tileX;
			} else {
				g.drawImage(groundTile, tileX, cameraY + 26, 20);
				tileX += groundTile.getWidth();
			}
		}
		if ((LevelScene2.flags & 8) != 0) {
			return;
		}

		// blink while invulnerable
		if (!LevelScene2.menuOpen && (pauseTimer != 0 || (LevelScene2.flags & 4) != 0)
				&& (MenuScreen.frameCounter / 4 & 1) != 0) {
			return;
		}

		g.drawImage(platformImage, cameraX - (platformImage.getWidth() - viewWidth) / 2, cameraY + 23, 20);
		int liveCount;
		// The countdown frame is chosen from the shield, capped at 4 frames of viewWidth each.
		if ((liveCount = shieldPoints) > 4) {
			liveCount = 4;
		}

		if (liveCount > 0) {
			g.drawRegion(countdownImage, (liveCount - 1) * viewWidth, 0, viewWidth, countdownImage.getHeight(), 0,
					cameraX, cameraY + (viewHeight - countdownImage.getHeight()) / 2, 20);
		}

		// Body frame advances every 2 px travelled, cycling over 10 frames; adding 10 lifts a
		// negative remainder.
		int stripX = (ArmoryState.scrollOffset + cameraX) / 2;
		while (stripX < 0) {
			stripX += 10;
		}

		g.drawRegion(sceneStrip, stripX % 10 * viewWidth, 0, viewWidth, viewHeight, 0, cameraX, cameraY, 20);
		// Drawn on the last frame before the guns fire.
		if (animTick == 1) {
			g.drawImage(warningImage,
					cameraX + (viewWidth - warningImage.getWidth()) / 2
							+ (30 * GameCanvas.sinValue(aimAngle + 64) / 1024),
					cameraY - 14 - 27 * GameCanvas.sinValue(aimAngle) / 1024, 20);
		}

		if (Hud.megaFrames != 0) {
			g.drawImage(alertImage,
					cameraX + (viewWidth - alertImage.getWidth()) / 2
							+ (30 * GameCanvas.sinValue(aimAngle + 64) / 1024),
					cameraY - 14 - 27 * GameCanvas.sinValue(aimAngle) / 1024, 20);
		}

		// frames 0..10 face one way, the rest are drawn mirrored
		int imgFrame = 21 - (aimAngle + 3) * 21 / 128;
		// imgFrame maps aim 128 to 0, 64 to 11 and 0 to 21. Frames 11 and above reuse cell 21 -
		// imgFrame with transform 2 (mirror), shifted to stay right-aligned in the 48 px box.
		if (flagLevel > 0) {
			int cellH = flagSheet.getHeight() / 3;
			int cellW = flagSheet.getWidth() / 11;
			if (imgFrame < 11) {
				g.drawRegion(flagSheet, cellW * imgFrame, cellH * (flagLevel - 1), cellW, cellH, 0,
						cameraX + (viewWidth - 48) / 2, cameraY - cellH / 2 + 3, 20);
			} else {
				g.drawRegion(flagSheet, cellW * (21 - imgFrame), cellH * (flagLevel - 1), cellW, cellH, 2,
						cameraX + (viewWidth - 48) / 2 + (48 - cellW), cameraY - cellH / 2 + 3, 20);
			}
		}

		int aimH = aimSheet.getHeight() / 5;
		int aimW = aimSheet.getWidth() / 11;
		if (imgFrame < 11) {
			g.drawRegion(aimSheet, aimW * imgFrame, aimH * (shotCount - 1), aimW, aimH, 0,
					cameraX + (viewWidth - 48) / 2, cameraY - aimH / 2 - 1, 20);
		} else {
			g.drawRegion(aimSheet, aimW * (21 - imgFrame), aimH * (shotCount - 1), aimW, aimH, 2,
					cameraX + (viewWidth - 48) / 2 + (48 - aimW), cameraY - aimH / 2 - 1, 20);
		}

		if (spinLevel > 0) {
			int cellH = spinIcon.getHeight() / 3;
			int cellW = spinIcon.getWidth() / 11;
			if (imgFrame < 11) {
				g.drawRegion(spinIcon, cellW * imgFrame, cellH * (spinLevel - 1), cellW, cellH, 0,
						cameraX + (viewWidth - 34) / 2, cameraY - cellH / 2 + 3, 20);
			} else {
				g.drawRegion(spinIcon, cellW * (21 - imgFrame), cellH * (spinLevel - 1), cellW, cellH, 2,
						cameraX + (viewWidth - 34) / 2 + (34 - cellW), cameraY - cellH / 2 + 3, 20);
			}
		}

		int cy;
		if (markerLevel > 0 && (markerLevel & 1) != 0) {
			int cellW = markerSheet.getWidth() / 11;
			cy = markerSheet.getHeight();
			if (imgFrame < 11) {
				g.drawRegion(markerSheet, cellW * imgFrame, 0, cellW, cy, 0,
						cameraX + (viewWidth - cellW) / 2, cameraY + 6 - cy / 2, 20);
			} else {
				g.drawRegion(markerSheet, cellW * (21 - imgFrame), 0, cellW, cy, 2,
						cameraX + (viewWidth - cellW) / 2, cameraY + 6 - cy / 2, 20);
			}
		}

		if (bonusLevel > 0) {
			int cellW = powerIcon.getWidth() / 3;
			cy = powerIcon.getHeight();
			g.drawRegion(powerIcon, cellW * (bonusLevel - 1), 0, cellW, cy, 0,
					cameraX + (viewWidth - cellW) / 2, cameraY + (viewHeight - cy) / 2 - 3, 20);
		}

		if (badgeLevel > 0) {
			int width = badgeImage.getWidth();
			int cellH = badgeImage.getHeight() / 3;
			g.drawRegion(badgeImage, 0, cellH * (badgeLevel - 1), width, cellH, 0,
					cameraX + (viewWidth - width) / 2, cameraY + (viewHeight - cellH) / 2, 20);
		}

		// Draws the two side markers at the same 17 or 20 px radius used for their shots, around a
		// point 7 px below cameraY.
		if (markerLevel > 1) {
			int cellW = markerSheet.getWidth() / 11;
			cy = markerSheet.getHeight();
			int radius = 17;
			if (markerLevel > 2) {
				radius = 20;
			}

			int laserCx = cameraX + viewWidth / 2;
			int laserCy = cameraY + 7;
			int xx = laserCx + radius * GameCanvas.sinValue(aimAngle + 64 + 64) / 1024;
			int yy = laserCy - radius * GameCanvas.sinValue(aimAngle + 64) / 1024;
			if (imgFrame < 11) {
				g.drawRegion(markerSheet, cellW * imgFrame, 0, cellW, cy, 0, xx - cellW / 2, yy - cy / 2, 20);
			} else {
				g.drawRegion(markerSheet, cellW * (21 - imgFrame), 0, cellW, cy, 2, xx - cellW / 2,
						yy - cy / 2, 20);
			}

			int xx2 = laserCx + radius * GameCanvas.sinValue(aimAngle - 64 + 64) / 1024;
			int yy2 = laserCy - radius * GameCanvas.sinValue(aimAngle - 64) / 1024;
			if (imgFrame < 11) {
				g.drawRegion(markerSheet, cellW * imgFrame, 0, cellW, cy, 0, xx2 - cellW / 2, yy2 - cy / 2, 20);
			} else {
				g.drawRegion(markerSheet, cellW * (21 - imgFrame), 0, cellW, cy, 2, xx2 - cellW / 2,
						yy2 - cy / 2, 20);
			}
		}

		if (orbCount > 0) {
			for (int n = 0; n < orbCount; n++) {
				g.drawImage(orbImage, orbPos[n << 1], orbPos[(n << 1) + 1], 20);
			}
		}

		// Shield overlay animates over 5 cells, changing every 2 enemy frames.
		if (shieldPoints > 0) {
			int frame = EnemyManager.frameCounter / 2 % 5;
			int cellW = lifeIcons.getWidth() / 5;
			int height = lifeIcons.getHeight();
			g.drawRegion(lifeIcons, cellW * frame, 0, cellW, height, 0, cameraX + (viewWidth - cellW) / 2,
					cameraY + (viewHeight - height) / 2, 20);
		}

	}
}
