/*
 * Casts each of the four spells in a chapter-6 game with the first enemy set beside the hero and
 * given 100000 hp, and checks mana cost, projectile counts by kind and the message timer in
 * state[50]. The second test summons the skeleton in chapter 1 level 1, lets it target wave 0's
 * fifth enemy, and checks that it returns to the prince once wave 1, with only four enemies,
 * begins.
 */
package game.stats;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The four spells, their cost, the locked and low-mana messages, and key 9. */
public class SpellTest {

    @Test
    public void castEachSpellAndShowItsMessages() throws Exception {
        final Phone phone = Phone.playing(6);
        final GameWorld world = phone.world;
        final GameView hero = world.heroes[0];
        final GameView foe = world.enemies[0];
        // Parks every other enemy far off the field so only foe can be hit or fight back.
        for (int i = 1; i < world.enemies.length; i++) world.enemies[i].posY = 20000;
        foe.maxHp = foe.hp = 100000;
        foe.posX = hero.posX + 30;
        foe.posY = hero.posY;
        hero.mana = hero.maxMana;
        phone.ticks(8);

        // Holding CAST for two ticks casts spell 0; slots[0][4] is taken as its cost, checked
        // within 1.
        phone.press(Phone.CAST);
        phone.ticks(2);
        phone.release(Phone.CAST);
        assertEquals(7, hero.role);
        assertEquals("lightning costs its mana", hero.maxMana - world.slots[0][4], hero.mana, 1);
        assertEquals("bolts all around him", 7, count(world, 1));
        phone.ticks(8);
        assertTrue("they strike", foe.hp < 100000);

        // learn marks a spell as learned; NEXT_SPELL then selects spell 1 in state[47].
        phone.learn(1);
        phone.tap(Phone.NEXT_SPELL);
        assertEquals(1, world.state[47]);
        hero.mana = hero.maxMana;
        // Facing 20 must be copied as the direction of each ray projectile, kinds 4 to 6.
        hero.facing = 20;
        phone.ticks(2);
        phone.tap(Phone.CAST);
        phone.ticks(5);
        assertTrue("the ray is cast", count(world, 4) + count(world, 5) + count(world, 6) > 0);
        for (int i = 0; i < world.projectiles.length; i++) {
            if (world.projectiles[i].kind >= 4 && world.projectiles[i].kind <= 6) {
                assertEquals("along his facing", 20, world.projectiles[i].direction);
            }
        }
        phone.ticks(15);

        hero.mana = 0;
        phone.ticks(2);
        phone.tap(Phone.CAST);
        // The messages are told apart by state[50] range: 6 to 20 for low mana, 26 to 40 for an
        // unlearned spell.
        assertTrue("not enough power", world.state[50] > 5 && world.state[50] <= 20);

        phone.learn(2);
        phone.learn(3);
        phone.tap(Phone.NEXT_SPELL);
        assertEquals(2, world.state[47]);
        hero.mana = hero.maxMana;
        phone.ticks(2);
        phone.tap(Phone.CAST);
        assertTrue("the evil aura", world.state[49] > 0);
        int hp = hero.hp;
        // Each tick moves foe back to 20 right of the hero so it keeps attacking through all 30
        // ticks.
        world.state[48] = 0;
        for (int i = 0; i < 30; i++) {
            foe.posX = hero.posX + 20;
            foe.posY = hero.posY;
            phone.ticks(1);
        }
        assertEquals("blows do not hurt him", hp, hero.hp);

        phone.tap(Phone.NEXT_SPELL);
        hero.mana = hero.maxMana;
        phone.ticks(2);
        phone.tap(Phone.CAST);
        // The summon fills heroes[1] with kind 8; lifeTimer 1 makes it expire at once.
        assertTrue("a skeleton fights beside him", world.heroes[1].alive);
        assertEquals(8, world.heroes[1].kind);
        world.heroes[1].lifeTimer = 1;
        phone.waitFor("the skeleton to go", new Phone.Condition() {
            public boolean holds() {
                return !world.heroes[1].alive && !world.heroes[1].visible;
            }
        }, 10);

        // A skill reset leaves spell 3 selected but unlearned.
        hero.stage = 3;
        // Opens the skill menu, confirms the reset at stage 3, then closes it back to phase 7.
        phone.tap(Phone.RIGHT_SOFT);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        phone.tap(Phone.FIRE);
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(7, world.phase);
        hero.mana = hero.maxMana;
        phone.ticks(2);
        phone.tap(Phone.CAST);
        assertTrue("you have not learned the magic", world.state[50] > 25 && world.state[50] <= 40);
        phone.tap(Phone.NEXT_SPELL);
        // From spell 3, key 9 wraps round to 0, passing the unlearned spells.
        assertEquals("key 9 skips the spells not learned", 0, world.state[47]);
    }

    /**
     * Chapter 1 level 1: the skeleton takes wave 0's last guard, the fifth enemy, as its target,
     * falls behind while the prince ends the wave, and comes back in wave 1, which has four.
     */
    @Test
    public void theSkeletonForgetsItsTargetWhenTheNextWaveComes() throws Exception {
        final Phone phone = Phone.playing(1);
        final GameWorld world = phone.world;
        final GameView hero = world.heroes[0];
        // Clearing level 0 leads to level 1; the wait also needs state[8] > 3 and a non-null enemy
        // array.
        phone.clearLevel();
        phone.waitFor("level 1", new Phone.Condition() {
            public boolean holds() {
                return world.state[5] == 1 && world.state[8] > 3 && world.enemies != null;
            }
        }, 10);
        phone.pageDialogue();
        phone.learn(3);
        while (world.state[47] != 3) phone.tap(Phone.NEXT_SPELL);
        hero.mana = hero.maxMana;
        phone.ticks(2);
        phone.tap(Phone.CAST);
        final GameView skeleton = world.heroes[1];
        assertTrue(skeleton.alive);
        // A large lifeTimer keeps the skeleton alive through both waves.
        skeleton.lifeTimer = 100000;
        final GameView guard = world.enemies[4];
        // Each check restores the hero's hp, kills enemies 0 to 3 while on the field and keeps the
        // guard alive 30 right of the hero, until the skeleton's ownerIndex becomes 4.
        phone.waitFor("the skeleton to take the last guard", new Phone.Condition() {
            public boolean holds() {
                hero.hp = hero.maxHp;
                for (int i = 0; i < 4; i++) if (world.enemies[i].posY < 10000) world.enemies[i].hp = 0;
                if (guard.posY < 10000) {
                    guard.hp = guard.maxHp;
                    guard.posX = hero.posX + 30;
                    guard.posY = hero.posY;
                }
                return skeleton.ownerIndex == 4;
            }
        }, 30);
        // He runs on ahead as the guard falls.
        hero.posX = 300;
        guard.hp = 0;
        // Each check holds the skeleton 150 behind the hero until state[6] and state[9] are both
        // 1.
        phone.waitFor("wave 1", new Phone.Condition() {
            public boolean holds() {
                hero.hp = hero.maxHp;
                skeleton.posX = hero.posX - 150;
                skeleton.posY = hero.posY;
                return world.state[6] == 1 && world.state[9] == 1;
            }
        }, 30);
        // The new array has indexes 0 to 3, so the old target index 4 no longer exists.
        assertEquals(4, world.enemies.length);
        phone.waitFor("the skeleton back at his side", new Phone.Condition() {
            public boolean holds() {
                hero.hp = hero.maxHp;
                // aiState 8 and 9 are read as the skeleton being away from the prince.
                return skeleton.aiState != 8 && skeleton.aiState != 9;
            }
        }, 20);
        phone.ticks(10);
        // Reads GameMIDlet's static field instance by reflection; a non-null value means the game
        // still runs.
        Field instance = Class.forName("GameMIDlet").getDeclaredField("instance");
        instance.setAccessible(true);
        assertNotNull("the game goes on", instance.get(null));
    }

    /**
     * Counts projectile slots whose kind matches, scanning the whole array; 0 when none match.
     */
    static int count(GameWorld world, int kind) {
        int n = 0;
        for (int i = 0; i < world.projectiles.length; i++) if (world.projectiles[i].kind == kind) n++;
        return n;
    }
}
