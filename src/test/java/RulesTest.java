import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Geometry rules the screens and collisions rest on; no game runs, so nothing repaints the touch zones. */
public class RulesTest {

    // Touch zones: edges exclusive, the earliest region wins on overlap, -1 when none matches.
    @Test
    public void hitTestEdgesOverlapAndMiss() {
        HitRegions.hits = new int[80];
        HitRegions.clear();
        assertEquals(-1, HitRegions.hitTest(5, 5));
        HitRegions.add(10, 20, 100, 40, 7);
        HitRegions.add(50, 30, 100, 40, 8);
        assertEquals(7, HitRegions.hitTest(11, 21));
        assertEquals(7, HitRegions.hitTest(109, 59));
        assertEquals(7, HitRegions.hitTest(60, 40));
        assertEquals(-1, HitRegions.hitTest(10, 30));
        assertEquals(-1, HitRegions.hitTest(30, 20));
        assertEquals(8, HitRegions.hitTest(110, 40));
        assertEquals(8, HitRegions.hitTest(60, 60));
        assertEquals(-1, HitRegions.hitTest(150, 50));
        assertEquals(-1, HitRegions.hitTest(100, 70));
        HitRegions.clear();
        assertEquals(-1, HitRegions.hitTest(60, 40));
    }

    // Collision boxes: shared edges and containment overlap, a 1 px gap on any side does not.
    @Test
    public void rectsOverlapTouchContainDisjoint() {
        assertTrue(LevelScene2.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
        assertTrue(LevelScene2.rectsOverlap(10, 0, 10, 10, 0, 0, 10, 10));
        assertTrue(LevelScene2.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
        assertTrue(LevelScene2.rectsOverlap(0, 10, 10, 10, 0, 0, 10, 10));
        assertTrue(LevelScene2.rectsOverlap(0, 0, 100, 100, 40, 40, 5, 5));
        assertTrue(LevelScene2.rectsOverlap(0, 40, 100, 5, 40, 0, 5, 100));
        assertFalse(LevelScene2.rectsOverlap(0, 0, 10, 10, 11, 0, 10, 10));
        assertFalse(LevelScene2.rectsOverlap(11, 0, 10, 10, 0, 0, 10, 10));
        assertFalse(LevelScene2.rectsOverlap(0, 0, 10, 10, 0, 11, 10, 10));
        assertFalse(LevelScene2.rectsOverlap(0, 11, 10, 10, 0, 0, 10, 10));
        assertFalse(LevelScene2.rectsOverlap(0, 0, 10, 10, 10, 11, 10, 10));
    }
}
