/*
 * Hit-test table. Regions are stored in a flat array as (x, y, width, height, id)
 * groups and rebuilt on every paint() pass.
 */
public final class HitRegions {
    public static int count;
    public static int[] hits;

    public static void clear() {
        count = 0;
    }

    /* Centered horizontally on screen */
    public static void addCentered(int y, int w, int h, int id) {
        add((GameView.screenWidth - w) / 2, y, w, h, id);
    }

    public static void add(int x, int y, int w, int h, int id) {
        // Each region takes five slots, so hits must hold at least 5 × (count + 1) entries before
        // the next clear().
        hits[count * 5] = x;
        hits[count * 5 + 1] = y;
        hits[count * 5 + 2] = w;
        hits[count * 5 + 3] = h;
        hits[count * 5 + 4] = id;
        count++;
    }

    public static int hitTest(int x, int y) {
        int i = 0;
        int off = 0;
        while (i < count) {
            // Edges are exclusive, overlapping regions resolve to the earliest added, and -1 means
            // nothing matched.
            if (hits[off] < x && hits[off + 1] < y && hits[off] + hits[off + 2] > x && hits[off + 1] + hits[off + 3] > y) {
                return hits[off + 4];
            }
            i++;
            off += 5;
        }
        return -1;
    }
}
