package game.stats;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The shipped resources as the game reads them: every frame of every image pack decodes, the
 * actors' frames match GameData, and every level's script, map and scene loads and holds
 * together.
 */
public class ResourceTest {

    static Object call(GameWorld world, String name, Class[] types, Object[] args) throws Exception {
        Method method = GameWorld.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(world, args);
    }

    @Test
    public void everyFrameDecodesAndActorsMatchTheirTables() throws Exception {
        Phone phone = Phone.start(null);
        GameWorld world = phone.world;
        // In the main menu the game loads nothing more, so its buffer is free for these loads.
        phone.toMenu();
        phone.ticks(3);
        GameData.init();
        Class[] types = {int.class, int.class, int.class};
        for (int pack = 0; pack < world.resourcePaths.length; pack++) {
            int frames = world.resourceSizes[pack].length;
            if (frames == 0) continue;
            Image[] images = (Image[]) call(world, "loadImages", types,
                    new Object[] {new Integer(pack), new Integer(0), new Integer(frames - 1)});
            for (int i = 0; i < frames; i++) assertNotNull(world.resourcePaths[pack] + " frame " + i, images[i]);
            if (pack >= 11) {
                int[][] dims = GameData.personDims[pack - 11];
                assertEquals(dims.length, frames);
                for (int i = 0; i < frames; i++) {
                    assertEquals(dims[i][2], images[i].getWidth());
                    assertEquals(dims[i][3], images[i].getHeight());
                }
            }
        }
        Image[] menu = (Image[]) call(world, "loadImages", types, new Object[] {new Integer(1), new Integer(0), new Integer(2)});
        assertEquals(176, menu[0].getWidth());
        assertEquals(220, menu[0].getHeight());
        assertEquals(88, menu[1].getWidth());
        assertEquals(110, menu[2].getHeight());
    }

    @Test
    public void everyLevelLoadsItsScriptMapAndScene() throws Exception {
        Phone phone = Phone.start(null);
        GameWorld world = phone.world;
        phone.toMenu();
        GameData.init();
        GameData.stats = new int[8][][][][];
        world.levelInfo = new int[9];
        boolean[] maps = new boolean[world.mapPaths.length], scenes = new boolean[world.scenePaths.length];
        for (int group = 0; group < 8; group++) {
            call(world, "loadScript", new Class[] {int.class}, new Object[] {new Integer(group)});
            for (int level = 0; level < GameData.stats[group].length; level++) {
                int[][][] data = GameData.stats[group][level];
                int[] head = data[0][0];
                assertTrue(head[0] >= 0 && head[0] < 6 && head[3] >= 0 && head[3] < 7);
                maps[head[2]] = true;
                scenes[head[1]] = true;
                for (int wave = 1; wave < data.length; wave++) {
                    assertTrue("the field is wider than the screen", data[wave][0][1] - data[wave][0][0] > 176);
                    for (int foe = 1; foe < data[wave].length; foe++) {
                        int kind = data[wave][foe][0];
                        assertTrue(kind >= 1 && kind <= 13 && kind != 8);
                        boolean listed = false;
                        for (int p = 0; p < data[0][1].length; p++) listed |= data[0][1][p] == kind;
                        assertTrue("level " + group + "/" + level + " loads person " + kind, listed);
                        int y = data[wave][foe][2];
                        assertTrue(y > 10000 || data[wave][foe][1] >= data[wave][0][0] && data[wave][foe][1] <= data[wave][0][1]);
                    }
                }

                assertEquals(0, ((Integer) call(world, "loadMap", new Class[] {int.class, int.class},
                        new Object[] {new Integer(head[2]), new Integer(head[0])})).intValue());
                assertEquals(8, world.mapLayers);
                assertEquals(2, world.layerEntries[8].length);
                assertTrue("a walking band", world.layerEntries[8][0][1] < world.layerEntries[8][0][2]);
                for (int layer = 0; layer < 6; layer++) {
                    for (int e = 0; e < world.layerEntries[layer].length; e++) {
                        int tile = world.layerEntries[layer][e][0];
                        assertTrue(tile < world.resourceSizes[4 + head[0]].length && tile < world.frameSwapTable[head[0]].length);
                    }
                }

                call(world, "loadScene", new Class[] {int.class}, new Object[] {new Integer(head[1])});
                int[][] conditions = world.triggerConditions, actions = world.triggerActions;
                assertNotNull(actions);
                byte[][][] scripts = (byte[][][]) Phone.field(world, "sceneScripts");
                for (int s = 0; s < scripts.length; s++) {
                    for (int i = 0; i < 4; i++) {
                        assertTrue(scripts[s][0][i] < conditions.length && scripts[s][1][i] < actions.length);
                        if (scripts[s][0][i] > 0) {
                            int[] c = conditions[scripts[s][0][i]];
                            assertTrue(c[1] >= 1 && c[1] <= 3 && c[4] % 10 == 0 && c[4] >= 10 && c[4] <= 50);
                        }
                        if (scripts[s][1][i] > 0) assertTrue(actions[scripts[s][1][i]][1] >= 1);
                    }
                }
            }
        }
        for (int i = 0; i < maps.length; i++) assertTrue(world.mapPaths[i] + " is used", maps[i]);
        for (int i = 0; i < scenes.length; i++) assertTrue(world.scenePaths[i] + " is used", scenes[i]);
    }
}
