import javax.microedition.lcdui.Image;

/**
 * Short-lived visual effects in screen pixels, drawn by LevelScene2.drawWorld: explosions (kinds
 * 0, 4), the full-screen flash (1), bullet hits (2), crater rocks (7) and laser glare (8).
 * Records are 7 ints: kind (-1 free), x, y, vx, frame, vy, spare.
 */
public final class Particles {
    public static int[] particleData;
    public static int particleCount;
    public static Image explosionImage;
    public static Image sparkImage;
    public static Image smokeImage;
    public static Image smallRockImage;
    public static Image laserGlareImage;

    static void reset() {
        particleData = new int[64 * 7];
        for (int i = 0; i < particleData.length; i += 7) {
            particleData[i] = -1;
        }
        particleCount = 0;
    }

    static void spawn(int x, int y, int kind, int vx) {
        if (particleData == null) {
            return;
        }
        for (int i = 0; i < particleData.length; i += 7) {
            if (particleData[i] == -1) {
                particleData[i] = kind;
                particleData[i + 1] = x;
                particleData[i + 2] = y;
                particleData[i + 3] = vx;
                particleData[i + 4] = 0;
                // Rocks are thrown up 4..9 px per frame.
                particleData[i + 5] = kind == 7 ? -4 - Math.abs(EnemyManager.random.nextInt() % 6) : 0;
                if (particleCount <= i / 7) {
                    particleCount = i / 7 + 1;
                }
                return;
            }
        }
    }

    /** Moves each particle and frees it after the last frame drawWorld can draw for its kind. */
    static void update() {
        int[] p = particleData;
        for (int i = 0; i < particleCount * 7; i += 7) {
            if (p[i] == -1) {
                continue;
            }
            p[i + 1] += p[i + 3];
            p[i + 2] += p[i + 5];
            int frame = ++p[i + 4];
            boolean done;
            switch (p[i]) {
                case 0:
                case 4:
                    done = frame >= explosionImage.getWidth() / 96;
                    break;
                case 2:
                    done = frame >= smokeImage.getWidth() / 12;
                    break;
                case 7:
                    // Falls back until it is below the ground it was thrown from.
                    p[i + 5]++;
                    done = p[i + 2] > Obstacles.hurdleBaseY + 4;
                    break;
                case 8:
                    done = frame >= 4;
                    break;
                default:
                    // The flash (1) has 8 colour steps.
                    done = frame >= 8;
            }
            if (done) {
                p[i] = -1;
            }
        }
        while (particleCount > 0 && p[particleCount * 7 - 7] == -1) {
            particleCount--;
        }
    }
}
