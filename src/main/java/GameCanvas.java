/*
 * Runs the game's screens and holds shared helpers for images, vibration, sound and angle lookups.
 * setState takes lifecycle codes for startup (1), pause (2) and resume (3); startup loads the
 * tables, the save and the menu resources, then queues the first screen. Each updateFrame merges
 * key events, calls the enter routine for enteringState until it reports ready, and then runs the
 * current state's update, whose return value becomes the next enteringState. renderFrame paints
 * the current state while no transition is pending; when one is pending it runs the old state's
 * leave routine and clears stateReady, so the next update enters the new state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Screen state machine. enteringState holds the state being entered and stays -1 once it is
 * entered; currentState holds the running state. Each frame updateFrame enters or updates a state, and
 * renderFrame draws it or tears it down.
 */
public final class GameCanvas extends GameView {

	public static GameCanvas instance;
	
	/**
	 * Set by setState(2) and cleared by setState(1) and (3); while set, updateFrame does nothing
	 * and renderFrame draws only the rotation screen.
	 */
	private static boolean paused;
	/**
	 * Sum of getFrameTime values since setState(1); renderFrame divides it by 1000 to blink the
	 * cheat label.
	 */
	private static int tickCount;
	private static boolean saveLoaded;
	public static int currentState;
	private static int enteringState;
	/**
	 * True once the current state's enter routine has succeeded; renderFrame clears it after a
	 * leave routine, so the next updateFrame retries entering.
	 */
	private static boolean stateReady;
	public static int keysHeld;
	public static int keysPressed2;
	private static boolean leftSoftkeyVisible;
	private static boolean rightSoftkeyVisible;
	/**
	 * Column of the five-frame softkeys strip used for the right softkey; the left softkey always
	 * uses column 0.
	 */
	private static int softkeyFrame;
	public static Image softkeysImage;
	private static Image rotationImage;
	private static byte[] sinCosTable;
	private static short[] atanTable;
	public static ScreenState soundEngine;
	
	public GameCanvas(MIDlet midlet) {
		super(midlet);
		instance = this;
	}

	public static Image loadImage2(String path) {
		return instance.loadImage(path);
	}

	public static void setVibration(boolean value) {
		instance.setVibrationEnabled(value);
	}

	public static void vibrateFor(int ms) {
		instance.vibrate(ms);
	}

	public static boolean isVibrationOn() {
		return instance.isVibrationEnabled();
	}

	public static void setSoftkeys(boolean left, boolean right, int frame) {
		leftSoftkeyVisible = left;
		rightSoftkeyVisible = right;
		softkeyFrame = frame;
	}

	public static boolean isSoundOn() {
		return soundEngine.isEnabled();
	}

	public static void setSoundOn(boolean value) {
		soundEngine.setEnabled(value);
	}

	/**
	 * Nulls every element so the array holds no references; a null array is ignored.
	 */
	public static void clearArray(Object[] array) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			array[i] = null;
		}
	}

	// Table lookup with 256 angle steps per full turn
	static int sinValue(int angle) {
		// Signed bytes shifted by 4 give results from -2048 to 2032, and the mask wraps any angle,
		// negatives included, into 0..255.
		return sinCosTable[angle & 0xff] << 4;
	}

	static int sinOf(int angle) {
		return sinValue(angle);
	}

	static int cosOf(int angle) {
		// 64 steps is a quarter of the 256-step turn, so cos(a) = sin(a + 64).
		return sinValue(angle + 64);
	}

	// Angle of (dx, dy) with 4096 steps per full turn
	static int atan2(int dy, int dx) {
		// Zero components are bumped to 1 so that neither division below divides by zero.
		if (dx == 0) {
			dx++;
		}
		if (dy == 0) {
			dy++;
		}
		int result;
		if (dx >= 0) {
			if (dy >= 0) {
				if (dx >= dy) {
					// The smaller magnitude over the larger, scaled by 1024, gives an index from 0
					// to 1024 covering one octant; dx = dy = 5 gives 1024. Magnitudes must stay
					// below 2^21 or the shift overflows.
					int index = (dy << 10) / dx;
					result = atanTable[index];
				} else {
					int index = (dx << 10) / dy;
					// When dy dominates, the angle is mirrored about the diagonal: a quarter turn
					// (1024) minus the octant angle.
					result = 1024 - atanTable[index];
				}
			} else {
				int absDy = -dy;
				if (dx >= absDy) {
					int index = (absDy << 10) / dx;
					// Other quadrants reuse the first-octant table by reflection: dx = 10, dy = -5
					// gives index 512 and 4096 - atanTable[512], just short of a full turn.
					result = 4096 - atanTable[index];
				} else {
					int index = (dx << 10) / absDy;
					result = 3072 + atanTable[index];
				}
			}
		} else {
			int absDx = -dx;
			if (dy > 0) {
				if (absDx >= dy) {
					int index = (dy << 10) / absDx;
					// With dx < 0 and dy > 0 results fall in 1024..2048; with both negative,
					// below, in 2048..3072.
					result = 2048 - atanTable[index];
				} else {
					int index = (absDx << 10) / dy;
					result = 1024 + atanTable[index];
				}
			} else {
				int absDy = -dy;
				if (absDx >= absDy) {
					int index = (absDy << 10) / absDx;
					result = 2048 + atanTable[index];
				} else {
					int index = (absDx << 10) / absDy;
					result = 3072 - atanTable[index];
				}
			}
		}
		return result;
	}

	public final void setState(int state) {
		if (state == 1) {
			// The first screen is queued in enteringState rather than entered here; updateFrame
			// enters it on a later frame.
			SoundPlayer.attach(soundEngine = new ScreenState(15));
			paused = false;
			tickCount = 0;
			this.setFrameDelay(40);
			keysHeld = 0;
			keysPressed2 = 0;
			sinCosTable = instance.loadBytes("/SinCos.bin");
			atanTable = instance.loadShorts("/Ratan.bin");
			saveLoaded = Progress.load();
			if (!saveLoaded) {
				Progress.reset();
				instance.setVibrationEnabled(false);
			} else {
				// Save slot 2 holds the vibration setting: 1 turns it on, and any other value
				// turns it off.
				if (Progress.values[2] == 1) {
					instance.setVibrationEnabled(true);
				} else {
					instance.setVibrationEnabled(false);
				}
			}
			HitRegions.hits = new int[80];
			MenuScreen.loadResources();
			softkeysImage = instance.loadImage("/Softkeys.png");
			setSoftkeys(false, false, -1);
			// With a save, state 4 comes next; without one, state 2 is shown first.
			if (saveLoaded) {
				enteringState = 4;
			} else {
				enteringState = 2;
			}
		} else if (state == 2) {
			// A running level opens its own menu, and both key masks are cleared so a key held
			// when pausing does not stay held after resuming.
			soundEngine.stop();
			paused = true;
			if (currentState == 8) {
				LevelScene2.openMenu();
			}
			keysHeld = 0;
			keysPressed2 = 0;
		} else if (state == 3) {
			paused = false;
			Hud.dirtyFlags = 9;
		}
		// The superclass receives every code after the local handling.
		super.setState(state);
	}

	public final void updateFrame() {
		if (paused) {
			return;
		}
		// While the rotation screen shows, queued key events are discarded and no state runs.
		if (resized) {
			this.clearKeys();
			return;
		}
		int dt = this.getFrameTime();
		tickCount += dt;
		// Presses are added to both the held mask and the one-frame mask. keysPressed2 is cleared
		// at the end of this method, so handlers see a press on one update only. The masks are read
		// and cleared under the lock that keyPressed and keyReleased take, so no key is lost between.
		synchronized (this) {
			if (this.getKeysPressed() != 0) {
				int held = this.getKeysPressed();
				keysHeld |= held;
				keysPressed2 |= held;
			}
			if (this.getKeysReleased() != 0) {
				int released = this.getKeysReleased();
				keysHeld &= ~released;
			}
			this.clearKeys();
		}
		// Each enter routine returns true once its state is ready; until then it is called again
		// on later frames.
		if (enteringState != -1) {
			switch (enteringState) {
			case 2:
				stateReady = MenuScreens.startFlagMenu();
				break;
			case 3:
				stateReady = MenuScreens.enterSoundPrompt();
				break;
			case 4:
				stateReady = MenuScreens.loadLanguageTexts();
				break;
			case 6:
				stateReady = MenuScreen.startMenu(0);
				break;
			case 7:
				stateReady = MenuScreen.startMenu(9);
				// Entered with startMenu(9) but recorded as state 6, so state 6's update, paint
				// and leave routines handle it.
				enteringState = 6;
				setSoftkeys(false, true, 2);
				break;
			case 8:
				stateReady = LevelScene2.loadLevel();
				break;
			case 9:
				// Modes 9 and 10 reset level-wide counters and become state 8; because
				// enteringState is rewritten to 8, a retry on a later frame calls only loadLevel,
				// so the resets run once.
				LevelScene2.levelIndex = 255;
				Hud.resetLevel();
				PickupManager.refreshSlots();
				LevelScene.resetState();
				EnemyManager.resetCounters();
				stateReady = LevelScene2.loadLevel();
				enteringState = 8;
				break;
			case 10:
				LevelScene2.levelIndex = 512;
				Hud.resetLevel();
				PickupManager.refreshSlots();
				LevelScene.resetState();
				EnemyManager.resetCounters();
				stateReady = LevelScene2.loadLevel();
				enteringState = 8;
				break;
			case 11:
				stateReady = LevelScene2.enterClearedScreen();
				break;
			case 12:
				stateReady = MenuScreens.enterBannerScreen();
				break;
			case 13:
				stateReady = MenuScreens.enterResultScreen();
				break;
			case 255:
				// Code 255 asks the superclass for state 0 and never sets stateReady.
				this.setPendingState(0);
				break;
			default:
				stateReady = MenuScreens.enterScreen(enteringState);
				break;
			}
			if (stateReady) {
				currentState = enteringState;
				enteringState = -1;
			}
		}
		// The update's return value replaces enteringState; any value other than -1 makes
		// renderFrame leave currentState and the next updateFrame enter that value.
		if (stateReady) {
			switch (currentState) {
			case 2:
				enteringState = MenuScreens.updateFlagMenu();
				break;
			case 3:
				enteringState = MenuScreens.updateSoundPrompt();
				break;
			case 4:
				enteringState = MenuScreens.loadNextAsset();
				break;
			case 6:
				enteringState = MenuScreen.update();
				break;
			case 8:
				enteringState = LevelScene2.updateLevel();
				break;
			case 11:
				enteringState = LevelScene2.updateClearedScreen();
				break;
			case 12:
				enteringState = MenuScreens.updateBannerScroll();
				break;
			case 13:
				enteringState = MenuScreens.updateResultScreen();
				break;
			case 255:
				break;
			default:
				enteringState = MenuScreens.updateScreen(currentState);
				break;
			}
		}
		keysPressed2 = 0;
	}

	public final void renderFrame(Graphics g) {
		if (paused) {
			if (!resized) {
				return;
			}
		}
		// Rotation screen: gray bands that darken toward the top and bottom edges, with
		// rotation.png centred; the image is loaded on first use and kept.
		if (resized) {
			int y;
			if (rotationImage == null) {
				rotationImage = instance.loadImage("/rotation.png");
			}
			y = getHeight();
			// 121 rows up from the bottom edge, gray 63 rising to 183; the fill after the loop
			// reuses the last color, 183, for rows 71 down to the gradient.
			for (int c = 63; c < 184; c++) {
				g.setColor(c, c, c);
				g.fillRect(0, y, getWidth(), 1);
				y--;
			}
			g.fillRect(0, 71, getWidth(), y - 71 + 1);
			int y2 = 70;
			// 71 rows from y = 70 up to y = 0, gray 184 fading to 114.
			for (int c2 = 184; c2 > 113; c2--) {
				g.setColor(c2, c2, c2);
				g.fillRect(0, y2, getWidth(), 1);
				y2--;
			}
			// Anchor 20 is TOP | LEFT, so the halved differences centre the image.
			g.drawImage(rotationImage, (getWidth() - rotationImage.getWidth()) / 2, (getHeight() - rotationImage.getHeight()) / 2, 20);
			return;
		}
		if (stateReady) {
			// Painting is skipped while a transition is pending, which includes the frame in which
			// an update requests a new state.
			if (enteringState == -1) {
				switch (currentState) {
				case 2:
					MenuScreens.paintFlagMenu(g);
					break;
				case 3:
					MenuScreens.paintSoundPrompt(g);
					break;
				case 4:
					MenuScreens.paintLoadingBar(g);
					break;
				case 6:
					MenuScreen.paint(g);
					break;
				case 8:
					LevelScene2.drawLevel(g);
					break;
				case 11:
					LevelScene2.paintClearedScreen(g);
					break;
				case 12:
					MenuScreens.paintBanners(g);
					break;
				case 13:
					MenuScreens.paintResultScreen(g);
					break;
				case 255:
					break;
				default:
					MenuScreens.paintScreen(g, currentState);
					break;
				}
				// Left softkey uses frame 0 at the bottom-left, inset 6 px in states 8, 11 and 13.
				if (leftSoftkeyVisible) {
					if (currentState == 8 || currentState == 11) {
						g.drawRegion(softkeysImage, 0, 0, softkeysImage.getWidth() / 5, softkeysImage.getHeight(), 0, 6, GameView.screenHeight - softkeysImage.getHeight(), 20);
					} else if (currentState == 13) {
						g.drawRegion(softkeysImage, 0, 0, softkeysImage.getWidth() / 5, softkeysImage.getHeight(), 0, 6, GameView.screenHeight - softkeysImage.getHeight(), 20);
					} else {
						g.drawRegion(softkeysImage, 0, 0, softkeysImage.getWidth() / 5, softkeysImage.getHeight(), 0, 0, GameView.screenHeight - softkeysImage.getHeight(), 20);
					}
				}
				if (rightSoftkeyVisible) {
					if (currentState == 8 || currentState == 11) {
						// In a level with its menu closed the right softkey sits at the top-right;
						// otherwise it sits at the bottom-right, inset 6 px except in the default
						// screens.
						if (currentState == 8 && !LevelScene2.menuOpen) {
							g.drawRegion(softkeysImage, softkeyFrame * (softkeysImage.getWidth() / 5), 0, softkeysImage.getWidth() / 5, softkeysImage.getHeight(), 0, GameView.screenWidth - softkeysImage.getWidth() / 5 - 6, 0, 20);
						} else {
							g.drawRegion(softkeysImage, softkeyFrame * (softkeysImage.getWidth() / 5), 0, softkeysImage.getWidth() / 5, softkeysImage.getHeight(), 0, GameView.screenWidth - softkeysImage.getWidth() / 5 - 6, GameView.screenHeight - softkeysImage.getHeight(), 20);
						}
					} else if (currentState == 13) {
						g.drawRegion(softkeysImage, softkeyFrame * (softkeysImage.getWidth() / 5), 0, softkeysImage.getWidth() / 5, softkeysImage.getHeight(), 0, GameView.screenWidth - softkeysImage.getWidth() / 5 - 6, GameView.screenHeight - softkeysImage.getHeight(), 20);
					} else {
						g.drawRegion(softkeysImage, softkeyFrame * (softkeysImage.getWidth() / 5), 0, softkeysImage.getWidth() / 5, softkeysImage.getHeight(), 0, GameView.screenWidth - softkeysImage.getWidth() / 5, GameView.screenHeight - softkeysImage.getHeight(), 20);
					}
				}
				if (MenuScreen.cheatActive && currentState == 6) {
					// The label shows on odd whole seconds, so tickCount 1500 (second 1) draws it
					// and 2500 (second 2) does not.
					int sec = tickCount / 1000;
					if ((sec & 1) == 1) {
						g.setColor(255, 0, 0);
						g.drawString("Cheat", GameView.screenWidth / 2, 0, 17);
					}
				}
			}
			if (enteringState != -1) {
				switch (currentState) {
				case 2:
					MenuScreens.unloadFlagImages();
					break;
				case 3:
					MenuScreens.leaveSoundPrompt();
					break;
				case 4:
					MenuScreens.unloadLogoImages();
					break;
				case 6:
					MenuScreen.unload();
					break;
				case 8:
					// Leaving a level for state 11 or 13 keeps it loaded; any other target unloads
					// it.
					if (enteringState == 11 || enteringState == 13) {
					} else {
						LevelScene2.unloadLevel();
					}
					break;
				case 11:
					LevelScene2.leaveClearedScreen();
					break;
				case 12:
					MenuScreens.leaveBannerScreen();
					break;
				case 13:
					MenuScreens.leaveResultScreen();
					break;
				case 255:
					break;
				default:
					MenuScreens.leaveScreen(currentState);
					break;
				}
				// The collection and short sleep run between the unload and the next updateFrame,
				// which calls the enter routine for enteringState.
				stateReady = false;
				System.gc();
				try {
					Thread.sleep(25);
				} catch (Exception e) {
				}
			}
		}
	}
}
