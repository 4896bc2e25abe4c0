/*
 * Runs level pickups: up to six falling items, one collected item flying off screen, and up to
 * eight rising text or digit popups. loadAsset loads the images and allocates the arrays during
 * loading; refreshSlots and reset prepare each level, refreshAvailability decides which types
 * spawnItem may roll, and enableLateSlots can add types 6 to 11. Per update, updateItems moves
 * items, popups and the flying shot, checkCollisions collects overlapping items and applies their
 * effects, and drawItems paints them. Types 0 to 11 are frames of a 12-frame powerups strip; types
 * 12 and up come from a four-frame crates strip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PickupManager {

	/**
	 * Pairs of (x offset, width) per digit 0 to 9 in numbers.png; digit 3 reads x 20, width 8.
	 */
	private static int[] digitWidths = new int[] { 0, 12, 12, 8, 20, 8, 28, 11, 39, 11, 50, 9, 59, 11, 70, 10, 80, 13, 93, 10 };
	private static Image powerupsImage;
	private static Image cratesImage;
	private static Image numbersImage;
	/**
	 * Six item slots in parallel arrays; itemType -1 marks a free slot, and itemSpeed holds
	 * horizontal speed times 5.
	 */
	private static int[] itemX;
	private static int[] itemY;
	private static int[] itemWidth;
	private static int[] itemHeight;
	private static int[] itemSpeed;
	private static int[] itemVelocityY;
	public static int[] itemType;
	/**
	 * The collected item in flight: shotX and shotY are in 1/1024 pixel units, and targetIndex
	 * holds its type or -1 when none is flying.
	 */
	private static int shotX;
	private static int shotY;
	private static int shotWidth;
	private static int shotHeight;
	public static int targetIndex;
	private static int shotVelocityX;
	private static int shotVelocityY;
	private static int frameCount;
	/**
	 * Which of the 12 types spawnItem may roll; enabledCount is the modulus for the random pick.
	 */
	private static boolean[] slotEnabled;
	public static int enabledCount;
	/**
	 * Countdowns lowered by 3 per updateItems; type 1 needs timerA, and type 0 needs timerB, at or
	 * below zero to be offered.
	 */
	private static int timerA;
	private static int timerB;
	private static String[] messages;
	/**
	 * Four ints per popup slot: x, y, age in updates, and 1 for digit rendering or 0 for text.
	 */
	private static int[] messageData;
	/**
	 * Spawns per type; spawnItem increments it, so collection effects see a count that includes
	 * the collected item.
	 */
	public static int[] itemCounts;

	/**
	 * Runs with asset ids 60 to 63 during loading; 62 allocates the arrays the other methods
	 * index, so it must come first.
	 */
	static void loadAsset(int assetId) {
		switch (assetId) {
		case 60:
			powerupsImage = GameCanvas.instance.loadImage("/powerups.png");
			break;
		case 61:
			cratesImage = GameCanvas.instance.loadImage("/crates.png");
			break;
		case 62:
			slotEnabled = new boolean[12];
			itemCounts = new int[12];
			itemX = new int[6];
			itemY = new int[6];
			itemWidth = new int[6];
			itemHeight = new int[6];
			itemSpeed = new int[6];
			itemVelocityY = new int[6];
			itemType = new int[6];
			break;
		case 63:
			numbersImage = GameCanvas.instance.loadImage("/numbers.png");
			break;
		}
	}

	static void refreshSlots() {
		for (int i = 0; i < 12; i++) {
			// In modes above 255, types 0 to 4 start with a count of 1; otherwise every count
			// starts at 0.
			if (LevelScene2.levelIndex > 255 && i < 5) {
				itemCounts[i] = 1;
			} else {
				itemCounts[i] = 0;
			}
		}
	}

	static void reset() {
		for (int i = 0; i < 6; i++) {
			itemType[i] = -1;
		}
		frameCount = 0;
		messages = new String[8];
		messageData = new int[32];
		for (int i = 0; i < 8; i++) {
			messages[i] = null;
		}
		// Timers depend on the mode: campaign levels below 255 use ArmoryState.scrollTarget, 255 to
		// 511 use spawnLevel, and 512 up leaves timerB unchanged. At level 8, timerA is scrollTarget
		// / 7.
		if (LevelScene2.levelIndex < 255) {
			timerA = ArmoryState.scrollTarget / (5 + LevelScene2.levelIndex / 4);
			timerB = ArmoryState.scrollTarget / (4 + LevelScene2.levelIndex / 4);
		} else if (LevelScene2.levelIndex < 512) {
			timerA = 2500 - Timeline.spawnLevel * 60;
			timerB = 3700 - Timeline.spawnLevel * 85;
		} else {
			timerA = 0;
		}
		// Types 6 to 11 start enabled only in mode 255.
		if (LevelScene2.levelIndex != 255) {
			for (int i = 6; i < 12; i++) {
				slotEnabled[i] = false;
			}
		} else {
			for (int i = 6; i < 12; i++) {
				slotEnabled[i] = true;
			}
		}
		// Setting -1 drops any item still in flight from the previous level.
		targetIndex = -1;
	}

	static void releaseMessages() {
		GameCanvas.clearArray(messages);
		messages = null;
		messageData = null;
	}

	static void showMessage(String text, int x, int y, boolean useDigits) {
		// A digit popup for "0" is skipped.
		if (text.equals("0") && useDigits) {
			return;
		}
		int slot;
		// Finds the first free popup slot; with all eight busy, the popup is dropped.
		for (slot = 0; slot < 8 && messages[slot] != null; slot++) {
		}
		if (slot == 8) {
			return;
		}
		messages[slot] = text;
		if (x < 8) {
			x = 8;
		}
		// x is clamped to at least 8 and then shifted 8 left; text that would pass the right edge
		// is right-aligned instead, e.g. width 60 at x = 150 on a 176 px screen gives 116.
		if (x - 8 + MenuScreen.boldFont.stringWidth(text) > GameView.screenWidth) {
			messageData[slot << 2] = GameView.screenWidth - MenuScreen.boldFont.stringWidth(text);
		} else {
			messageData[slot << 2] = x - 8;
		}
		messageData[(slot << 2) + 1] = y - 8;
		messageData[(slot << 2) + 2] = 0;
		if (useDigits) {
			messageData[(slot << 2) + 3] = 1;
		} else {
			messageData[(slot << 2) + 3] = 0;
		}
	}

	static void spawnItem(int x, int y, int speedParam, boolean forceCrate) {
		int slot;
		for (slot = 0; slot < 6 && itemType[slot] != -1; slot++) {
		}
		if (slot == 6) {
			return;
		}
		// Speed is capped at 6 and stored times 5 so it decays over frames: 6 becomes 30, moving 6
		// px, then 5 px for five frames, and so on.
		if (speedParam > 6) {
			speedParam = 6;
		}
		itemX[slot] = x;
		itemY[slot] = y;
		itemSpeed[slot] = speedParam * 5;
		itemVelocityY[slot] = -3;
		if (forceCrate) {
			// The crate frame follows megaCharge: 0 to 24 gives type 12, and 50 to 74 gives type
			// 14.
			itemType[slot] = 12 + Hud.megaCharge / 25;
			itemWidth[slot] = cratesImage.getWidth() / 4;
			itemHeight[slot] = cratesImage.getHeight();
		} else {
			int threshold = 3;
			if (LevelScene2.levelIndex > 0) {
				threshold++;
			}
			// Once specialCount reaches 3 (4 after level 0), type 5 is chosen whenever it is
			// enabled. enabledCount must be above zero for either random pick, since it is the
			// modulus.
			if (EnemyManager.specialCount >= threshold) {
				if (slotEnabled[5]) {
					itemType[slot] = 5;
				} else {
					itemType[slot] = pickSlot(Math.abs(EnemyManager.random.nextInt()) % enabledCount);
				}
			} else {
				itemType[slot] = pickSlot(Math.abs(EnemyManager.random.nextInt()) % enabledCount);
			}
			itemWidth[slot] = powerupsImage.getWidth() / 12;
			itemHeight[slot] = powerupsImage.getHeight();
			if (itemType[slot] < 12) {
				itemCounts[itemType[slot]]++;
			}
			// Rolling any type from 6 to 11 disables all of them, taking each off enabledCount
			// once, so one such type comes out until they are enabled again.
			if (itemType[slot] >= 6) {
				slotEnabled[itemType[slot]] = false;
				enabledCount--;
				for (int i = 6; i < 12; i++) {
					if (slotEnabled[i]) {
						slotEnabled[i] = false;
						enabledCount--;
					}
				}
			}
			// A shield (type 1) in modes above 255 sets timerA to 400, about 134 updates before
			// another shield can be offered.
			if (itemType[slot] == 1 && LevelScene2.levelIndex > 255) {
				timerA = 400;
			}
		}
	}

	static void updateItems() {
		frameCount++;
		timerA -= 3;
		timerB -= 3;
		// Popups rise 3 px per update and are freed on their 15th update.
		for (int i = 0; i < 8; i++) {
			if (messages[i] != null) {
				messageData[(i << 2) + 1] -= 3;
				messageData[(i << 2) + 2]++;
				if (messageData[(i << 2) + 2] == 15) {
					messages[i] = null;
				}
			}
		}
		if (targetIndex != -1) {
			shotX += shotVelocityX;
			shotY += shotVelocityY;
			// The flight ends once the shot is more than 32 px left of the screen or above its
			// top; only then do nukes and crates pay out.
			if (shotX >> 10 < -32 || shotY >> 10 < 0) {
				switch (targetIndex) {
				case 0:
					Hud.nukeCount++;
					break;
				case 12:
				case 13:
				case 14:
				case 15:
					// Each crate adds 25 megaCharge, which also moves the next crate to the next
					// frame, and sets flag value 4 in Hud.dirtyFlags.
					Hud.megaCharge += 25;
					Hud.dirtyFlags |= 4;
					break;
				}
				targetIndex = -1;
			}
		}
		for (int it = 0; it < 6; it++) {
			if (itemType[it] != -1) {
				// Landed items rest at cameraY. Crates burst into particles and an obstacle; other
				// items drift left 1 px every other update unless flag 0x40 is set in
				// LevelScene2.flags, and are freed once fully past the left edge.
				if (itemY[it] >= LevelScene.cameraY) {
					if (itemType[it] >= 12) {
						Particles.spawn(itemX[it] - (96 - itemWidth[it]) / 2, itemY[it] - (84 - itemHeight[it]) / 2, 4, 0);
						Obstacles.spawnSlot(itemX[it] + itemWidth[it] / 2, false);
						itemType[it] = -1;
					}
					itemY[it] = LevelScene.cameraY;
					if ((frameCount & 1) != 0 && (LevelScene2.flags & 0x40) == 0) {
						itemX[it]--;
					}
					if (itemX[it] < -(powerupsImage.getWidth() / 12)) {
						itemType[it] = -1;
					} else {
						itemVelocityY[it] = 0;
						itemSpeed[it] = 0;
					}
				} else {
					// In the air, speed decays by 1 toward zero, and vertical velocity grows by 1
					// from -3, capped at 6 for types 8 and up and at 9 below.
					itemX[it] += itemSpeed[it] / 5;
					if (itemSpeed[it] < 0) {
						itemSpeed[it]++;
					}
					if (itemSpeed[it] > 0) {
						itemSpeed[it]--;
					}
					itemY[it] += itemVelocityY[it];
					itemVelocityY[it]++;
					if (itemType[it] >= 8) {
						if (itemVelocityY[it] > 6) {
							itemVelocityY[it] = 6;
						}
					} else {
						if (itemVelocityY[it] > 9) {
							itemVelocityY[it] = 9;
						}
					}
				}
			}
		}
	}

	static void refreshAvailability() {
		// countLimit is the level number in campaign mode, spawnLevel in mode 255, and the low
		// byte in modes 512 and up; 515 gives 3.
		int countLimit = LevelScene2.levelIndex;
		if (LevelScene2.levelIndex == 255) {
			countLimit = Timeline.spawnLevel;
		}
		if (LevelScene2.levelIndex >= 512) {
			countLimit = LevelScene2.levelIndex & 0xff;
		}
		enabledCount = 0;
		if (timerA <= 0 && LevelScene.shieldPoints < 4) {
			slotEnabled[1] = true;
			enabledCount++;
		} else {
			slotEnabled[1] = false;
		}
		if (timerB <= 0 && Hud.nukeCount < 3) {
			slotEnabled[0] = true;
			enabledCount++;
		} else {
			slotEnabled[0] = false;
		}
		// Modes 512 and up drop type 0 and restart the tally at zero before the remaining checks.
		if (LevelScene2.levelIndex >= 512) {
			slotEnabled[0] = false;
			enabledCount = 0;
		}
		// Type 5 needs shotCount other than 5 and twice its count within countLimit: with
		// countLimit 4, a count of 2 passes and 3 fails.
		if (LevelScene.shotCount != 5 && itemCounts[5] << 1 <= countLimit) {
			slotEnabled[5] = true;
			enabledCount++;
		} else {
			slotEnabled[5] = false;
		}
		int minCount = 255;
		for (int i = 2; i < 5; i++) {
			if (itemCounts[i] < minCount) {
				minCount = itemCounts[i];
			}
		}
		// Only types among 2 to 4 tied for the lowest count, and not above countLimit, are
		// offered: counts 2, 1, 1 enable types 3 and 4.
		for (int i2 = 2; i2 < 5; i2++) {
			if (countLimit >= itemCounts[i2] && itemCounts[i2] == minCount) {
				slotEnabled[i2] = true;
				enabledCount++;
			} else {
				slotEnabled[i2] = false;
			}
		}
		// Types 6 to 11 keep their flags here and are only added to the tally.
		for (int i3 = 6; i3 < 12; i3++) {
			if (slotEnabled[i3]) {
				enabledCount++;
			}
		}
	}

	/**
	 * Maps a random index onto the index-th enabled type, scanning 0 to 11, or returns -1 when
	 * fewer types are enabled.
	 */
	private static int pickSlot(int index) {
		for (int i = 0; i < 12; i++) {
			if (slotEnabled[i]) {
				if (index == 0) {
					return i;
				}
				index--;
			}
		}
		return -1;
	}

	static void enableLateSlots() {
		// Enables each type from 6 to 11 spawned fewer than 3 times, raising enabledCount for
		// each.
		for (int i = 6; i < 12; i++) {
			if (itemCounts[i] < 3) {
				slotEnabled[i] = true;
				enabledCount++;
			}
		}
	}

	static void checkCollisions() {
		for (int it = 0; it < 6; it++) {
			if (itemType[it] != -1) {
				// An item is collected when its box overlaps the camera rectangle; its name text
				// (104 + type) pops up and it becomes the flying shot.
				if (LevelScene2.rectsOverlap(
						itemX[it], itemY[it], itemWidth[it], itemHeight[it],
						LevelScene.cameraX, LevelScene.cameraY, LevelScene.viewWidth, LevelScene.viewHeight)) {
					showMessage(GameCanvas.instance.getText(104 + itemType[it]), itemX[it], itemY[it], false);
					targetIndex = itemType[it];
					shotX = itemX[it] << 10;
					shotY = itemY[it] << 10;
					shotWidth = itemWidth[it];
					shotHeight = itemHeight[it];
					// By default the shot aims 32 px left of the screen at height cameraY and
					// covers that distance in 8 steps; -32768 is -32 << 10.
					shotVelocityX = (-32768 - shotX) / 8;
					shotVelocityY = ((LevelScene.cameraY << 10) - shotY) / 8;
					if (itemType[it] < 12) {
						// Progress flags 507, 502 and 501 make each hint message show only once.
						if (Progress.values[507] == 0) {
							LevelScene2.showMessage(193);
							Progress.values[507] = 1;
						}
					}
					switch (itemType[it]) {
					case 0:
						// A nuke flies toward the top-left origin in 16 steps.
						shotVelocityX = -shotX / 16;
						shotVelocityY = -shotY / 16;
						if (Progress.values[502] == 0) {
							LevelScene2.showMessage(188);
							Progress.values[502] = 1;
						}
						if (LevelScene2.levelIndex != 255) {
							timerB = ArmoryState.scrollTarget / (4 + LevelScene2.levelIndex / 4);
						} else {
							timerB = 3700 - Timeline.spawnLevel * 85;
						}
						break;
					case 1:
						LevelScene.shieldPoints++;
						if (LevelScene2.levelIndex < 255) {
							timerA = ArmoryState.scrollTarget / (5 + LevelScene2.levelIndex / 4);
						} else if (LevelScene2.levelIndex < 512) {
							timerA = 2500 - Timeline.spawnLevel * 60;
						}
						break;
					case 2:
						// Counts include this item, so speed rises on every third one, e.g. the
						// 3rd and 6th; type 4 below lowers animRate on odd counts.
						if (itemCounts[itemType[it]] % 3 == 0) {
							LevelScene.speedLimit++;
						}
						break;
					case 3:
						if (itemCounts[itemType[it]] % 3 == 0 && LevelScene.shotPower < 6) {
							LevelScene.shotPower++;
						}
						break;
					case 4:
						if ((itemCounts[itemType[it]] & 1) == 1) {
							LevelScene.animRate--;
						}
						break;
					case 5:
						LevelScene.shotCount++;
						LevelScene.animRate += 2;
						break;
					case 6:
						LevelScene.orbCount++;
						break;
					case 7:
						LevelScene.bonusLevel++;
						break;
					case 8:
						LevelScene.spinLevel++;
						break;
					case 9:
						LevelScene.markerLevel++;
						break;
					case 10:
						LevelScene.flagLevel++;
						break;
					case 11:
						LevelScene.badgeLevel++;
						break;
					case 12:
					case 13:
					case 14:
					case 15:
						// Crates fly to 32 px from the right edge at the top, in 16 steps.
						shotVelocityX = (((GameView.screenWidth - 32) << 10) - shotX) / 16;
						shotVelocityY = -shotY / 16;
						if (Progress.values[501] == 0) {
							LevelScene2.showMessage(187);
							Progress.values[501] = 1;
						}
						break;
					}
					// The slot is freed after collection.
					itemType[it] = -1;
				}
			}
		}
	}

	static void drawItems(Graphics g) {
		// Frames are columns of the strips: types 0 to 11 come from powerupsImage, and types 12
		// and up come from cratesImage, offset by 12.
		if (targetIndex != -1) {
			Image img = powerupsImage;
			int index = targetIndex;
			if (targetIndex >= 12) {
				img = cratesImage;
				index = targetIndex - 12;
			}
			g.drawRegion(img, shotWidth * index, 0, shotWidth, shotHeight, 0, shotX >> 10, shotY >> 10, 20);
		}
		for (int it = 0; it < 6; it++) {
			if (itemType[it] != -1) {
				Image img2 = powerupsImage;
				int index2 = itemType[it];
				if (itemType[it] >= 12) {
					img2 = cratesImage;
					index2 = itemType[it] - 12;
				}
				g.drawRegion(img2, itemWidth[it] * index2, 0, itemWidth[it], itemHeight[it], 0, itemX[it], itemY[it], 20);
			}
		}
		g.setFont(MenuScreen.boldFont);
		for (int i = 0; i < 8; i++) {
			if (messages[i] != null) {
				if (messageData[(i << 2) + 3] == 1) {
					int cx = messageData[i << 2];
					for (int k = 0; k < messages[i].length(); k++) {
						// Each character's digit value selects its (x, width) pair, and the next
						// digit starts after that width.
						char digit = (char) (messages[i].charAt(k) - '0');
						g.drawRegion(numbersImage, digitWidths[digit << 1], 0, digitWidths[(digit << 1) + 1], 15, 0, cx, messageData[(i << 2) + 1], 20);
						cx += digitWidths[(digit << 1) + 1];
					}
				} else {
					// Text gets a black shadow 1 px down and right, then fades from white by 12
					// per update; age 14 gives gray 87.
					g.setColor(0, 0, 0);
					g.drawString(messages[i], messageData[i << 2] + 1, messageData[(i << 2) + 1] + 1, 20);
					int gray = 255 - messageData[(i << 2) + 2] * 12;
					g.setColor(gray, gray, gray);
					g.drawString(messages[i], messageData[i << 2], messageData[(i << 2) + 1], 20);
				}
			}
		}
	}
}
