/*
 * Plays into chapter 6, or into chapters 2 and 7, and checks walking, the view and its layers,
 * combos, felling an enemy and collecting its drop, the level up, the count of drawn objects, and
 * enemies coming back from past the right limit. Enemies are kept out of the way by setting posY
 * to 20000. The hero's hp is refilled inside the wait conditions, which run every 20 ms on the
 * test thread while the game's frames go on.
 */
package game.stats;

import static org.junit.Assert.*;

import game.data.StoryData;

import org.junit.Test;

/** Walking and fighting, combos, and the level up. */
public class PlayTest {

    @Test
    public void walkFightFellAndCollectTheDrop() throws Exception {
        final Phone phone = Phone.playing(6);
        final GameWorld world = phone.world;
        final GameView hero = world.heroes[0];
        // The enemies wait off the field while he walks.
        int[] field = new int[world.enemies.length];
        for (int i = 0; i < field.length; i++) {
            field[i] = world.enemies[i].posY;
            world.enemies[i].posY = 20000;
        }

        int x = hero.posX;
        phone.hold(Phone.RIGHT, 6);
        assertTrue(hero.posX > x);
        // facing is 20 while he walks right and 10 once he walks left, as the LEFT hold below
        // shows.
        assertEquals(20, hero.facing);
        phone.hold(Phone.DOWN, 30);
        // Thirty ticks of DOWN are enough to pin him at the camera's bandBottom.
        assertEquals("the walking band ends at its bottom line", world.camera.bandBottom, hero.posY);
        phone.hold(Phone.UP, 6);
        assertTrue(hero.posY < world.camera.bandBottom);
        phone.hold(Phone.RIGHT, 40);
        // After 40 ticks right the view offset levelInfo[4] is negative, and the layers shift by
        // 0, half and all of it: an offset of -40 moves layer 1 by -20 and layer 2 by -40; because
        // >>1 rounds down, -41 gives -21.
        assertTrue("the view follows", world.levelInfo[4] < 0);
        assertEquals("layer 0 stands", world.layerEntries[0][1][1], world.layerDraw[0][1][1]);
        assertEquals("layer 1 moves at half speed", world.layerEntries[1][1][1] + (world.levelInfo[4] >> 1),
                world.layerDraw[1][1][1]);
        assertEquals("layer 2 moves with the view", world.layerEntries[2][1][1] + world.levelInfo[4],
                world.layerDraw[2][1][1]);
        phone.hold(Phone.LEFT, 2);
        assertEquals(10, hero.facing);

        for (int i = 0; i < field.length; i++) world.enemies[i].posY = field[i];
        // The hp is sampled here, and the wait ends on the first blow he takes once the enemies
        // are back.
        final int hp = hero.hp;
        phone.waitFor("an enemy to come and strike", new Phone.Condition() {
            public boolean holds() {
                return hero.hp < hp;
            }
        }, 20);

        // One enemy before him, to be felled; the others are parked off the field.
        final GameView foe = world.enemies[0];
        for (int i = 1; i < world.enemies.length; i++) world.enemies[i].posY = 20000;
        // bonusDrop 1 is why a kind 1 pickup, health, is looked for once this foe falls.
        foe.bonusDrop = 1;
        final int reward = foe.progress;
        final int experience = hero.progress;
        final int count = world.state[42];
        // FIRE is held through the wait, and each check puts the foe 20 units in front of him on
        // the side he faces, so his swings keep landing.
        phone.press(Phone.FIRE);
        phone.waitFor("the enemy to fall", new Phone.Condition() {
            public boolean holds() {
                hero.hp = hero.maxHp;
                if (foe.hp > 0) {
                    foe.posX = hero.posX + (hero.facing == 20 ? 20 : -20);
                    foe.posY = hero.posY;
                }
                return foe.hp <= 0;
            }
        }, 30);
        phone.release(Phone.FIRE);
        // The foe keeps the hitId of the blow that felled it.
        assertEquals(hero.hitId, foe.lastHitId);
        // A felled foe blinks, with its timer below timerMax while it is invisible; the reward and
        // the enemy count in state[42] are only checked once the timer goes below 0.
        phone.waitFor("it to blink out", new Phone.Condition() {
            public boolean holds() {
                return foe.timer < foe.timerMax && !foe.visible;
            }
        }, 10);
        phone.waitFor("the countdown to end", new Phone.Condition() {
            public boolean holds() {
                return foe.timer < 0;
            }
        }, 10);
        assertEquals("its reward is credited", experience + reward, hero.progress);
        assertEquals(count - 1, world.state[42]);

        Pickup drop = null;
        for (int i = 0; i < world.pickups.length; i++) if (world.pickups[i].kind == 1) drop = world.pickups[i];
        assertNotNull("it dropped health", drop);
        // With hp set to 100 and the hero on the drop, three ticks should bring hp to about 600,
        // within 20, and free the slot to kind 0.
        hero.hp = 100;
        hero.posX = drop.posX;
        hero.posY = drop.posY;
        phone.ticks(3);
        assertEquals("the drop heals 500", 600, hero.hp, 20);
        assertEquals(0, drop.kind);
    }

    @Test
    public void comboChainsToTheLearnedLengthAndLevelUpRaisesTheStage() throws Exception {
        final Phone phone = Phone.playing(6);
        final GameWorld world = phone.world;
        final GameView hero = world.heroes[0];
        for (int i = 0; i < world.enemies.length; i++) world.enemies[i].posY = 20000;
        phone.ticks(2);

        // roles marks each hero.role value seen, so the combo's stages can be checked after the
        // waits.
        final boolean[] roles = new boolean[14];
        phone.tap(Phone.FIRE);
        phone.waitFor("the single swing to end", new Phone.Condition() {
            public boolean holds() {
                roles[hero.role] = true;
                return hero.role == 0;
            }
        }, 5);
        // A lone swing passes role 2 and ends at role 0 without reaching role 3.
        assertTrue(roles[2]);
        assertFalse("a swing that hits nothing does not chain", roles[3]);

        // comboLimit 4 allows stages 2 to 4. The foe's 100000 hp keeps it standing through 80
        // ticks of held FIRE while it is kept 20 units in front.
        world.comboLimit = 4;
        final GameView foe = world.enemies[0];
        foe.posY = hero.posY;
        foe.maxHp = foe.hp = 100000;
        phone.press(Phone.FIRE);
        for (int i = 0; i < 80; i++) {
            foe.posX = hero.posX + (hero.facing == 20 ? 20 : -20);
            foe.posY = hero.posY;
            hero.hp = hero.maxHp;
            roles[hero.role] = true;
            phone.ticks(1);
        }
        phone.release(Phone.FIRE);
        assertTrue("the chain goes 2, 3, 4", roles[2] && roles[3] && roles[4]);
        assertFalse("and no further than learned", roles[5] || roles[6]);

        // Level up: a fallen enemy's reward passes the stage 1 threshold.
        int points = world.state[57];
        // progress is one short of levelStats[0][5]; hp 0 fells the foe, and its reward carries
        // progress past that threshold, so stage should become 2.
        hero.progress = StoryData.levelStats[0][5] - 1;
        hero.hp = 10;
        hero.mana = 0;
        foe.hp = 0;
        phone.waitFor("the level up", new Phone.Condition() {
            public boolean holds() {
                return hero.stage == 2;
            }
        }, 10);
        phone.ticks(1);
        // The level up sets hp to levelStats[1][0] and mana to about levelStats[1][1], adds one
        // point to state[57], sets the notice in state[37], and launches kind 12 shots as
        // sparkles.
        assertEquals(StoryData.levelStats[1][0], hero.hp);
        assertEquals(StoryData.levelStats[1][1], hero.mana, 2);
        assertEquals(points + 1, world.state[57]);
        assertEquals("the notice", 1, world.state[37]);
        boolean sparkles = false;
        for (int i = 0; i < world.projectiles.length; i++) sparkles |= world.projectiles[i].kind == 12;
        assertTrue(sparkles);

        hero.stage = 9;
        phone.ticks(2);
        // With stage 9 and comboLimit 4, state[68] should be 9 + 60 + (4 - 2) * 2 = 73.
        assertEquals("the stats page's figure climbs with the stage", 9 + 60 + (world.comboLimit - 2) * 2, world.state[68]);
        hero.stage = 20;
        hero.progress = StoryData.levelStats[19][5];
        phone.ticks(3);
        // Stage 20 with progress at levelStats[19][5] stays at 20.
        assertEquals("20 is the last stage", 20, hero.stage);
    }

    @Test
    public void aFullFieldDrawsEveryActorShotAndDrop() throws Exception {
        Phone phone = Phone.playing(6);
        GameWorld world = phone.world;
        GameView hero = world.heroes[0];
        // Key 0 freezes play while every slot is filled, and a second press resumes it.
        phone.press(Phone.FREEZE);
        phone.release(Phone.FREEZE);
        phone.ticks(1);
        // Every shot slot holds a level-up sparkle and every drop slot a drop, off his path.
        for (int i = 0; i < world.projectiles.length; i++) {
            // The arguments follow launch's order: kind 12, damage 0, target side 0, direction 60,
            // x, a height of 0, 60 or 120 by i % 3, y + 5, 20 ticks, hit kind 2, visible.
            world.projectiles[i].launch(12, 0, 0, 60, hero.posX, 60 * (i % 3), hero.posY + 5, 20, 2, true);
        }
        for (int i = 0; i < world.pickups.length; i++) {
            world.pickups[i].kind = 1;
            world.pickups[i].posX = hero.posX + 100 + 10 * i;
            world.pickups[i].posY = hero.posY;
            // ticksLeft 100 keeps each drop alive through the three ticks before the count.
            world.pickups[i].ticksLeft = 100;
        }
        phone.press(Phone.FREEZE);
        phone.release(Phone.FREEZE);
        phone.ticks(3);
        int actors = 0;
        for (int i = 0; i < world.enemies.length; i++) if (world.enemies[i].visible) actors++;
        for (int i = 0; i < 2; i++) if (world.heroes[i].visible) actors++;
        // drawCount should equal the visible enemies and heroes plus every shot slot and every
        // drop slot.
        assertEquals(actors + world.projectiles.length + world.pickups.length, world.drawCount);
    }

    @Test
    public void aGriffinPastTheRightLimitChargesBackInside() throws Exception {
        final Phone phone = Phone.playing(2);
        final GameWorld world = phone.world;
        GameView found = null;
        for (int i = 0; i < world.enemies.length; i++) {
            // The first kind 9 enemy on the field, with posY under 10000, is kept, and every other
            // enemy is parked at 20000.
            if (found == null && world.enemies[i].kind == 9 && world.enemies[i].posY < 10000) found = world.enemies[i];
            else world.enemies[i].posY = 20000;
        }
        assertNotNull("wave 0 of chapter 2 brings a griffin", found);
        final GameView griffin = found;
        // Placed 80 past rightLimit, the griffin must be back below it within 5 seconds.
        griffin.posX = world.camera.rightLimit + 80;
        phone.waitFor("the griffin to charge back inside", new Phone.Condition() {
            public boolean holds() {
                world.heroes[0].hp = world.heroes[0].maxHp;
                return griffin.posX < world.camera.rightLimit;
            }
        }, 5);
    }

    @Test
    public void chapterSevensRandomStepsEndSoAnEnemyPastTheLimitComesBack() throws Exception {
        final Phone phone = Phone.playing(7);
        final GameWorld world = phone.world;
        // clearLevel ends level 0, and the wait then expects level 1 with state[40] at 3. The
        // check on state[8] and enemies is the same readiness test Phone.play uses.
        phone.clearLevel();
        phone.waitFor("level 1 in boss mode 3", new Phone.Condition() {
            public boolean holds() {
                return world.state[5] == 1 && world.state[8] > 3 && world.enemies != null && world.state[40] == 3;
            }
        }, 10);
        // Far enough out that random steps do not bring it back before the mode ends.
        final GameView foe = world.enemies[0];
        foe.posX = world.camera.rightLimit + 250;
        phone.waitFor("mode 3 to end and the enemy to come back", new Phone.Condition() {
            public boolean holds() {
                world.heroes[0].hp = world.heroes[0].maxHp;
                // The wait needs both things: state[40] back at 0 and the foe back inside the
                // limit, within 60 seconds.
                return world.state[40] == 0 && foe.posX < world.camera.rightLimit;
            }
        }, 60);
    }
}
