/*
 * Builds single actors with GameData's tables and drives them through actionStep the way GameWorld
 * does once a tick, then reads their fields. The @Before step rebuilds the tables for each test,
 * and actor() gives every test a fresh actor standing at (100, 150). Each test then checks one
 * rule that fights depend on: when an attack strikes, how reactions interrupt, how runs move, and
 * where the boxes lie for each facing.
 */
package game.stats;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The actor's rules that fights rest on: attack timing and swings, reactions, moves, boxes. */
public class ActorTest {

    @Before
    public void tables() {
        // This must run before any actionStep. actionStep indexes GameData.personDims, which only
        // init builds. init also copies the prince's stage 1 values into kindStats row 0.
        GameData.init();
    }

    /**
     * A fixed spot lets the expected positions and boxes be worked out from 100 and 150 alone.
     */
    static GameView actor(int kind) {
        GameView actor = new GameView();
        actor.initKind((byte) kind);
        actor.posX = 100;
        actor.posY = 150;
        return actor;
    }

    @Test
    public void attackStrikesOnceOnItsHitFrameRunsToItsEndAndRestartsAsANewSwing() throws Exception {
        GameView swordsman = actor(1);
        // For kind 1 and attack 2 this is 8 ticks, so the hit frame is 8 / 2 = 4.
        int length = GameData.personFrames[1][2];
        // The first step starts the swing at frame 0. attackPower is then 8 - 1 - 0 = 7, and
        // hitDelay is 4 - 0 = 4.
        swordsman.actionStep(2);
        int swing = swordsman.hitId;
        assertEquals(2, swordsman.role);
        assertEquals(length - 1, swordsman.attackPower);
        assertEquals(length / 2, swordsman.hitDelay);
        int strikes = 0;
        for (int frame = 1; frame < length; frame++) {
            // The run asked for on frame 2 is below 9 and the attack is not done, so the frame
            // just advances.
            swordsman.actionStep(frame == 2 ? 1 : 2);
            assertEquals("a run asked for does not cut the attack", 2, swordsman.role);
            if (swordsman.attackAmount != 0) {
                strikes++;
                assertEquals(0, swordsman.hitDelay);
                assertEquals(GameData.kindPower[1][2], swordsman.attackAmount);
            }
        }
        // hitDelay reaches 0 only at frame 4, so exactly one tick carries the power.
        assertEquals(1, strikes);
        assertEquals("done", 0, swordsman.attackPower);
        // At frame 7 the attack is done and is still asked for. It restarts at frame 0 and draws a
        // new hitId from the shared lastSwing counter.
        swordsman.actionStep(2);
        assertEquals(0, swordsman.frame);
        assertTrue("a new swing", swordsman.hitId != swing);
        GameView other = actor(1);
        other.actionStep(2);
        assertTrue("swings differ across actors", other.hitId != swordsman.hitId);

        GameView archer = actor(4);
        // Kind 4's attack lasts 8 ticks, so the steps run frames 0 to 4 and end on the hit frame,
        // where kindPower gives -20.
        for (int frame = 0; frame <= GameData.personFrames[4][2] / 2; frame++) archer.actionStep(2);
        assertTrue("a ranged attack strikes with a negative amount", archer.attackAmount < 0);
        GameView idle = actor(4);
        // personFrames[4][3] is 0, so actionStep plays action 3 as 0.
        idle.actionStep(3);
        assertEquals("an attack the kind lacks is not played", 0, idle.role);
    }

    @Test
    public void reactionCutsInMovesAlongItsDirectionAndHoldsItsLastFrame() {
        GameView dwarf = actor(2);
        dwarf.actionStep(2);
        dwarf.moveDir = 20;
        // A reaction (9 or higher) cuts into the attack at once. During its first 10 / 2 = 5 ticks
        // it pushes 6 pixels per tick along moveDir.
        dwarf.actionStep(10);
        assertEquals(10, dwarf.role);
        assertEquals(0, dwarf.frame);
        assertTrue("blown along moveDir", dwarf.posX > 100);
        // After frame 9 the reaction is done and is not restarted, so frame stays at 9.
        for (int i = 0; i < 30; i++) dwarf.actionStep(10);
        assertEquals("held on its last frame", GameData.personFrames[2][10] - 1, dwarf.frame);
        dwarf.actionStep(0);
        assertEquals(0, dwarf.role);
    }

    @Test
    public void runMovesByTheKindsSpeedAndSidewaysTurnsIt() {
        GameView hero = actor(0);
        hero.moveDir = 10;
        hero.actionStep(1);
        // Direction 10 subtracts the run speed x, 5, giving 95.
        assertEquals(100 - GameData.kindStats[0][4], hero.posX);
        assertEquals(10, hero.facing);
        hero.moveDir = 40;
        hero.actionStep(1);
        // A direction above 20 uses the speed y, 3, giving 153.
        assertEquals(150 + GameData.kindStats[0][5], hero.posY);
        assertEquals("up and down keep the facing", 10, hero.facing);
    }

    @Test
    public void boxesAndEdgesFollowTheFacing() {
        GameView swordsman = actor(1);
        int width = GameData.personSizes[1][0], foot = GameData.personSizes[1][2], reach = GameData.kindStats[1][10];
        swordsman.actionStep(0);
        // Facing 20: the left edge is 100 - 18 = 82 and the right edge 82 + 36 = 118. The attack
        // box spans 100 to 135.
        assertEquals("the image's left side", 100 - foot, swordsman.leftEdge);
        assertEquals("its right side", 100 - foot + width, swordsman.rightEdge);
        assertEquals(100, swordsman.atkLeft);
        assertEquals(100 + reach, swordsman.atkRight);
        assertTrue(swordsman.bodyLeft < 100 && swordsman.bodyRight > 100);
        assertTrue(swordsman.bodyTop < 150 && swordsman.bodyBottom > 150);
        swordsman.facing = 10;
        swordsman.actionStep(0);
        // Facing 10: the right edge is 100 + 18 = 118 and the left edge 82. The attack box spans
        // 65 to 100.
        assertEquals("mirrored: the foot lies foot pixels from the right side", 100 + foot, swordsman.rightEdge);
        assertEquals(100 + foot - width, swordsman.leftEdge);
        assertEquals(100 - reach, swordsman.atkLeft);
        assertEquals(100, swordsman.atkRight);
    }

    @Test
    public void initKindResetsTheActorButKeepsStageAndSpawnSlot() {
        GameView actor = actor(1);
        actor.stage = 5;
        actor.spawnSlot = 1;
        actor.hp = 1;
        actor.timer = 3;
        actor.ownerIndex = 1;
        actor.alive = false;
        actor.initKind((byte) 2);
        assertEquals(GameData.kindStats[2][0], actor.hp);
        assertEquals(actor.timerMax, actor.timer);
        assertTrue(actor.alive && actor.visible);
        assertEquals(-1, actor.ownerIndex);
        assertEquals(-99, actor.overlayId);
        // initKind never writes stage or spawnSlot, so values set before the call survive it.
        assertEquals(5, actor.stage);
        assertEquals(1, actor.spawnSlot);
        assertEquals(2, actor.spriteBase);
    }
}
