package game.stats;

import game.data.StoryData;

/**
 * Static tables of the play: the level data loadScript reads, the sizes of the loaded images,
 * and the per-kind tables the actors play from. Kinds 0-13 are drawn from persons 0-13 in
 * resourcePaths order; kind 0 is the prince, 8 the skeleton he summons, 1-13 enemies.
 */
public class GameData {

    /** [group][level][part][row][value]: each group's script file, filled by loadScript. */
    public static int[][][][][] stats;

    /** [group][level][part][row] = ints in that row of the group's script file; built by init. */
    public static int[][][][] scriptDims;

    /** [background][tile] = {width, height}, measured by loadBackImages. */
    public static int[][][] tileSizes;

    /** [image of the effects pack] = {width, height}, measured by loadSceneImages. */
    public static int[][] effectSizes;

    /** [person][image] = {0, 0, width, height, x of the foot point from the left}; built by init. */
    public static int[][][] personDims;

    /**
     * [group][level] = {persons to preload, enemies of wave 0, of wave 1, ...}. Part 0 of a level
     * is {background, scene, map, track} and the person list; part w + 1 is wave w, {left x,
     * right x} then {kind, x, y, bonus} per enemy.
     */
    static int[][][] levelShapes = {
        {{2, 1, 2}, {2, 3, 4}, {2, 4, 4}},
        {{2, 4}, {3, 5, 4}, {4, 4}, {4, 4, 4}},
        {{3, 4, 4}, {3, 4}},
        {{4, 4, 4}, {3, 5}, {3, 4}},
        {{4, 5}, {2, 4}, {2, 2, 3}},
        {{2, 2}, {3, 3}},
        {{3, 3}, {3, 3, 3}, {2, 2}, {4, 3, 3, 3}},
        {{4, 3, 3}, {3, 4}, {3, 3}},
    };

    /**
     * [person] = {image width, image height, foot x, images in the pack}, the sizes of the shipped
     * placeholder frames.
     */
    static int[][] personSizes = {
        {40, 60, 20, 43}, {36, 56, 18, 13}, {36, 48, 18, 7}, {36, 56, 18, 6}, {36, 56, 18, 6},
        {36, 56, 18, 11}, {36, 56, 18, 12}, {40, 64, 20, 21}, {36, 52, 18, 12}, {40, 56, 20, 12},
        {60, 80, 30, 7}, {30, 40, 15, 4}, {40, 64, 20, 6}, {40, 64, 20, 12},
    };

    /**
     * [kind][action] = ticks the action lasts, 0 where the kind lacks it. Actions: 0 idle, 1 run,
     * 2-6 attacks, 7 cast, 8 aura or summoner's fall, 9 hurt, 10 blown away, 11 fallen, 12
     * knocked down or dying, 13 summoning.
     */
    public static int[][] personFrames = {
        {8, 8, 6, 6, 7, 8, 14, 10, 8, 6, 10, 12, 20, 0},
        {8, 8, 8, 10, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 10, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 12, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 0, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 0, 0, 0, 0, 0, 10, 6, 10, 12, 16, 20},
        {8, 8, 8, 12, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 12, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 10, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 10, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 10, 12, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 0, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 0, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
        {8, 8, 8, 12, 0, 0, 0, 0, 0, 6, 10, 12, 16, 0},
    };

    /**
     * [kind][action] = power dealt on the hit frame; negative for a ranged attack, whose shot
     * spawnAttacks fires.
     */
    static int[][] kindPower = {
        {0, 0, 60, 60, 65, 70, 80, 0, 0},
        {0, 0, 20, 24, 0, 0, 0, 0, 0},
        {0, 0, 24, 28, 0, 0, 0, 0, 0},
        {0, 0, -22, -18, 0, 0, 0, 0, 0},
        {0, 0, -20, 0, 0, 0, 0, 0, 0},
        {0, 0, 18, 0, 0, 0, 0, 0, 0},
        {0, 0, -24, -22, 0, 0, 0, 0, 0},
        {0, 0, 34, -30, 0, 0, 0, 0, 0},
        {0, 0, 50, 55, 0, 0, 0, 0, 0},
        {0, 0, 26, 30, 0, 0, 0, 0, 0},
        {0, 0, 38, 42, 0, 0, 0, 0, 0},
        {0, 0, 24, 0, 0, 0, 0, 0, 0},
        {0, 0, -30, 0, 0, 0, 0, 0, 0},
        {0, 0, -30, -26, 0, 0, 0, 0, 0},
    };

    /**
     * [kind] = {max hp, mass, resistance, reward, run speed x, run speed y, timerMax, recoverTime,
     * shadow (0 large, 1 small), max mana, reach x and y of attack 2, of attack 3}. Row 0 takes
     * the prince's stage 1 values from StoryData.levelStats in init.
     */
    static int[][] kindStats = {
        {0, 0, 0, 0, 5, 3, 20, 2, 0, 0, 40, 12, 40, 12},
        {500, 20, 20, 150, 3, 2, 20, 2, 1, 0, 35, 10, 40, 10},
        {600, 25, 20, 180, 3, 2, 20, 2, 1, 0, 30, 10, 35, 12},
        {450, 20, 20, 200, 2, 2, 20, 2, 1, 0, 60, 10, 50, 20},
        {400, 20, 20, 160, 3, 2, 20, 2, 1, 0, 90, 8, 0, 0},
        {300, 20, 20, 150, 2, 1, 20, 2, 1, 0, 30, 10, 0, 0},
        {450, 20, 25, 220, 2, 2, 20, 2, 1, 0, 90, 10, 80, 30},
        {3000, 40, 40, 1500, 3, 2, 20, 2, 0, 0, 45, 12, 90, 10},
        {800, 20, 20, 0, 4, 2, 20, 2, 1, 0, 35, 10, 35, 10},
        {700, 30, 25, 250, 4, 2, 20, 2, 1, 0, 40, 10, 50, 10},
        {3500, 50, 40, 2000, 2, 1, 20, 2, 0, 0, 50, 15, 55, 15},
        {600, 25, 25, 250, 3, 2, 20, 2, 1, 0, 35, 10, 0, 0},
        {3000, 40, 40, 1500, 3, 2, 20, 2, 0, 0, 90, 10, 0, 0},
        {3000, 40, 40, 1500, 2, 2, 20, 2, 0, 0, 90, 10, 80, 30},
    };

    /** [kind] = index in the HUD pack of the kind's portrait on the boss bars. */
    public static int[] portraitIds = {51, 52, 53, 54, 55, 56, 57, 58, 59, 52, 53, 54, 55, 57};

    /**
     * [spell slot] = {damage, mana cost, duration}, each {base, step per level}: 0 lightning,
     * 1 death ray, 2 evil aura, 3 summoned skeleton.
     */
    public static int[][][] spellGrowth = {
        {{20, 5}, {30, 5}, {0, 0}},
        {{25, 5}, {40, 5}, {12, 2}},
        {{0, 0}, {50, 0}, {100, 40}},
        {{0, 0}, {60, 5}, {200, 60}},
    };

    /** Called at loading step 1: builds the level shapes and the per-kind and per-person tables. */
    public static void init() {
        kindStats[0][0] = StoryData.levelStats[0][0];
        kindStats[0][9] = StoryData.levelStats[0][1];
        kindStats[0][1] = StoryData.levelStats[0][2];
        kindStats[0][2] = StoryData.levelStats[0][3];
        scriptDims = new int[levelShapes.length][][][];
        for (int group = 0; group < levelShapes.length; group++) {
            scriptDims[group] = new int[levelShapes[group].length][][];
            for (int level = 0; level < levelShapes[group].length; level++) {
                int[] shape = levelShapes[group][level];
                scriptDims[group][level] = new int[shape.length][];
                scriptDims[group][level][0] = new int[] {4, shape[0]};
                for (int wave = 1; wave < shape.length; wave++) {
                    scriptDims[group][level][wave] = new int[shape[wave] + 1];
                    scriptDims[group][level][wave][0] = 2;
                    for (int row = 1; row <= shape[wave]; row++) {
                        scriptDims[group][level][wave][row] = 4;
                    }
                }
            }
        }
        personDims = new int[personSizes.length][][];
        for (int person = 0; person < personSizes.length; person++) {
            personDims[person] = new int[personSizes[person][3]][];
            for (int image = 0; image < personSizes[person][3]; image++) {
                personDims[person][image] = new int[] {0, 0, personSizes[person][0], personSizes[person][1], personSizes[person][2]};
            }
        }
    }
}
