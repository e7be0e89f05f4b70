/*
 * Tests Projectile and Pickup directly, without the emulator. launch and launchAimed fill a slot's
 * fields and hitbox, advance moves the slot one tick and frees it when its ticks run out, and
 * countDown clears a drop. Before each test effectSizes gets 37 frames of 16 by 12, and the hitbox
 * numbers below follow from those sizes.
 */
package game.stats;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The shot and drop slots: launch's argument order, flight, the falling stone, freeing. */
public class ProjectileTest {

    @Before
    public void effectImages() {
        GameData.effectSizes = new int[37][];
        for (int i = 0; i < 37; i++) GameData.effectSizes[i] = new int[] {16, 12};
    }

    @Test
    public void launchTakesSpawnProjectilesOrderFliesAndFreesItsSlot() {
        Projectile arrow = new Projectile();
        // as spawnProjectile hands on an archer's shot: kind, damage, target side, direction, x,
        // height, y, ticks, hit kind, visible
        arrow.launch(7, 30, 4, 20, 50, 45, 150, 3, 1, true);
        assertEquals(20, arrow.direction);
        assertEquals(1, arrow.hitKind);
        assertEquals(4, arrow.targetType);
        assertEquals(45, arrow.spriteAnimX);
        assertEquals(20, arrow.spriteExtra);
        assertEquals(0, arrow.hitFlag);
        // With 16 by 12 frames the box is x ± 8 and starts 6 above y, so x 50 gives 42 to 58 and y
        // 150 gives a top of 144.
        assertEquals(42, arrow.boxLeft);
        assertEquals(58, arrow.boxRight);
        assertEquals(144, arrow.boxTop);
        // Each advance in direction 20 moves x by SPEED and moves the box with it.
        arrow.advance();
        assertEquals(50 + Projectile.SPEED, arrow.posX);
        assertEquals(50 + Projectile.SPEED - 8, arrow.boxLeft);
        arrow.advance();
        // The arrow was given 3 ticks, so after two advances its kind is still 7, and the third
        // frees the slot.
        assertEquals(7, arrow.kind);
        arrow.advance();
        assertEquals("the slot is free after its ticks", 0, arrow.kind);

        Projectile bolt = new Projectile();
        // Here the given 40 and 20 set the box: its left is 100 - 40 = 60 and its bottom 150 + 20
        // = 170, while x does not change.
        bolt.launchAimed(1, 20, 0, 60, 100, 0, 150, 40, 20, 8, 2, false);
        bolt.advance();
        assertEquals("a standing bolt stays", 100, bolt.posX);
        assertEquals(60, bolt.boxLeft);
        assertEquals(170, bolt.boxBottom);
        assertEquals("lightning knocks down", 1, bolt.knockDown);
    }

    @Test
    public void fallingStoneStrikesOnlyOnTheTickItLands() {
        Projectile stone = new Projectile();
        // The stone falls from height 240 over 60 ticks. Across 59 advances hitFlag is 0 on
        // exactly one of them, the height ends at 0, and the 60th advance frees the slot.
        stone.launch(2, 30, 6, 60, 100, 240, 150, 60, 2, true);
        int striking = 0;
        for (int tick = 1; tick < 60; tick++) {
            stone.advance();
            if (stone.hitFlag == 0) striking++;
        }
        assertEquals(1, striking);
        assertEquals(0, stone.spriteAnimX);
        stone.advance();
        assertEquals(0, stone.kind);
    }

    @Test
    public void dropStaysItsTicksThenGoes() {
        Pickup drop = new Pickup();
        drop.kind = 1;
        drop.ticksLeft = 3;
        // With ticksLeft 3, two countDowns keep the drop and the third clears its kind.
        drop.countDown();
        drop.countDown();
        assertEquals(1, drop.kind);
        drop.countDown();
        assertEquals(0, drop.kind);
    }
}
