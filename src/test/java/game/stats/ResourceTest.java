/*
 * Checks the packaged resources by calling GameWorld's private loaders through reflection, on a
 * world started to its main menu. Every image pack's frames must decode, and the person packs must
 * match GameData.personDims. Every script, map and scene must load with its indices in range. A
 * second copy of the game classes, under a loader whose streams hand data over in small pieces,
 * must read everything the same way. GameData's static tables are set up before loading, because
 * loadScript fills GameData.stats one group at a time.
 */
package game.stats;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The shipped resources as the game reads them: every frame of every image pack decodes, the
 * actors' frames match GameData, and every level's script, map and scene loads and holds
 * together.
 */
public class ResourceTest {

    /**
     * Only methods declared by the world's own class are found here, and setAccessible lets the
     * private loaders be called.
     */
    static Object call(Object world, String name, Class[] types, Object[] args) throws Exception {
        Method method = world.getClass().getDeclaredMethod(name, types);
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
        // init fills the static tables read below, such as personDims.
        GameData.init();
        Class[] types = {int.class, int.class, int.class};
        for (int pack = 0; pack < world.resourcePaths.length; pack++) {
            int frames = world.resourceSizes[pack].length;
            // Packs with no frame sizes are skipped, since their last index would be -1.
            if (frames == 0) continue;
            // loadImages takes the pack, the first frame and the last frame inclusive, so 0 to
            // frames - 1 loads the whole pack.
            Image[] images = (Image[]) call(world, "loadImages", types,
                    new Object[] {new Integer(pack), new Integer(0), new Integer(frames - 1)});
            for (int i = 0; i < frames; i++) assertNotNull(world.resourcePaths[pack] + " frame " + i, images[i]);
            // Packs from 11 on are people: pack 11 + n matches personDims[n], whose entries 2 and
            // 3 are each frame's width and height.
            if (pack >= 11) {
                int[][] dims = GameData.personDims[pack - 11];
                assertEquals(dims.length, frames);
                for (int i = 0; i < frames; i++) {
                    assertEquals(dims[i][2], images[i].getWidth());
                    assertEquals(dims[i][3], images[i].getHeight());
                }
            }
        }
        // Pack 1's first frame is 176 by 220, and 176 is also the screen width the field check
        // below compares against.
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
        // stats gets 8 empty group slots and levelInfo 9 entries before loadScript fills
        // stats[group] with one entry per level.
        GameData.stats = new int[8][][][][];
        world.levelInfo = new int[9];
        boolean[] maps = new boolean[world.mapPaths.length], scenes = new boolean[world.scenePaths.length];
        for (int group = 0; group < 8; group++) {
            call(world, "loadScript", new Class[] {int.class}, new Object[] {new Integer(group)});
            for (int level = 0; level < GameData.stats[group].length; level++) {
                int[][][] data = GameData.stats[group][level];
                // data[0][0] is the level's head: [0] is passed to loadMap and picks tile pack 4 +
                // head[0], [1] names the scene, [2] the map, and [3] must be below 7; data[0][1]
                // lists the persons the level loads.
                int[] head = data[0][0];
                assertTrue(head[0] >= 0 && head[0] < 6 && head[3] >= 0 && head[3] < 7);
                maps[head[2]] = true;
                scenes[head[1]] = true;
                // From data[1] on, row 0 of each wave holds its field's left and right limits, and
                // every further row is an enemy with its kind, x and y.
                for (int wave = 1; wave < data.length; wave++) {
                    assertTrue("the field is wider than the screen", data[wave][0][1] - data[wave][0][0] > 176);
                    for (int foe = 1; foe < data[wave].length; foe++) {
                        int kind = data[wave][foe][0];
                        assertTrue(kind >= 1 && kind <= 13 && kind != 8);
                        boolean listed = false;
                        for (int p = 0; p < data[0][1].length; p++) listed |= data[0][1][p] == kind;
                        assertTrue("level " + group + "/" + level + " loads person " + kind, listed);
                        int y = data[wave][foe][2];
                        // An enemy either waits off the field, with y above 10000, or starts with
                        // x inside its wave's limits.
                        assertTrue(y > 10000 || data[wave][foe][1] >= data[wave][0][0] && data[wave][foe][1] <= data[wave][0][1]);
                    }
                }

                // loadMap must return 0, leave mapLayers at 8, and give layerEntries[8] two
                // entries whose first has [1] below [2] as the walking band.
                assertEquals(0, ((Integer) call(world, "loadMap", new Class[] {int.class, int.class},
                        new Object[] {new Integer(head[2]), new Integer(head[0])})).intValue());
                assertEquals(8, world.mapLayers);
                assertEquals(2, world.layerEntries[8].length);
                assertTrue("a walking band", world.layerEntries[8][0][1] < world.layerEntries[8][0][2]);
                for (int layer = 0; layer < 6; layer++) {
                    for (int e = 0; e < world.layerEntries[layer].length; e++) {
                        int tile = world.layerEntries[layer][e][0];
                        // Layers 0 to 5 may only use tile indices that both the tile pack and
                        // frameSwapTable for this tile set cover.
                        assertTrue(tile < world.resourceSizes[4 + head[0]].length && tile < world.frameSwapTable[head[0]].length);
                    }
                }

                call(world, "loadScene", new Class[] {int.class}, new Object[] {new Integer(head[1])});
                int[][] conditions = world.triggerConditions, actions = world.triggerActions;
                assertNotNull(actions);
                byte[][][] scripts = (byte[][][]) Phone.field(world, "sceneScripts");
                // Each script has four condition indices in row 0 and four action indices in row
                // 1, and an index of 0 is left unchecked.
                for (int s = 0; s < scripts.length; s++) {
                    for (int i = 0; i < 4; i++) {
                        assertTrue(scripts[s][0][i] < conditions.length && scripts[s][1][i] < actions.length);
                        if (scripts[s][0][i] > 0) {
                            int[] c = conditions[scripts[s][0][i]];
                            // A used condition must have c[1] from 1 to 3 and c[4] a multiple of
                            // 10 from 10 to 50.
                            assertTrue(c[1] >= 1 && c[1] <= 3 && c[4] % 10 == 0 && c[4] >= 10 && c[4] <= 50);
                        }
                        if (scripts[s][1][i] > 0) assertTrue(actions[scripts[s][1][i]][1] >= 1);
                    }
                }
            }
        }
        // Every map path and every scene path must be named by some level's head.
        for (int i = 0; i < maps.length; i++) assertTrue(world.mapPaths[i] + " is used", maps[i]);
        for (int i = 0; i < scenes.length; i++) assertTrue(world.scenePaths[i] + " is used", scenes[i]);
    }

    /**
     * A phone's resource stream may hand a file over in pieces. The game's classes are loaded
     * afresh under a class loader whose streams give at most 100 bytes a read and skip at most
     * 100 a skip; every loader must still get what the ordinary streams give.
     */
    @Test
    public void everyLoaderReadsWholeFilesFromStreamsThatGiveThemInPieces() throws Exception {
        Phone phone = Phone.start(null);
        GameWorld world = phone.world;
        phone.toMenu();
        phone.ticks(3);
        // Every game class is defined afresh here from its class bytes, and every other class
        // comes from the parent, so the copy's resource reads can be served by this loader's
        // getResourceAsStream.
        ClassLoader pieces = new ClassLoader(ResourceTest.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("game.")) return super.loadClass(name, resolve);
                Class loaded = findLoadedClass(name);
                // A class already defined here is returned as is, since defining the same name
                // twice in one loader throws LinkageError.
                if (loaded != null) return loaded;
                try {
                    byte[] code = getParent().getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(getParent().getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Each read gives at most 100 bytes and each skip passes at most 100, so a
                        // caller must loop until it has everything it asked for.
                        return super.read(b, off, Math.min(len, 100));
                    }

                    public long skip(long n) throws IOException {
                        return super.skip(Math.min(n, 100));
                    }
                };
            }
        };
        // The copy's GameWorld is built with a null renderer. Its classes are distinct from the
        // first world's, so its static GameData has to be set up separately below.
        Object other = pieces.loadClass("game.stats.GameWorld").getConstructor(new Class[] {pieces.loadClass("game.stats.Renderer")})
                .newInstance(new Object[] {null});

        Class[] types = {int.class, int.class, int.class};
        for (int pack = 0; pack < world.resourcePaths.length; pack++) {
            if (world.resourceSizes[pack].length == 0) continue;
            Object[] frames = {new Integer(pack), new Integer(0), new Integer(world.resourceSizes[pack].length - 1)};
            Image[] images = (Image[]) call(world, "loadImages", types, frames);
            // The frames the copy decodes are compared with the ordinary load by width.
            Image[] read = (Image[]) call(other, "loadImages", types, frames);
            for (int i = 0; i < images.length; i++) {
                assertNotNull(world.resourcePaths[pack] + " frame " + i, read[i]);
                assertEquals(images[i].getWidth(), read[i].getWidth());
            }
            // Frames after the first are skipped to, not read.
            read = (Image[]) call(other, "loadImages", types, new Object[] {new Integer(pack), new Integer(images.length - 1), frames[2]});
            assertEquals(world.resourcePaths[pack], images[images.length - 1].getHeight(), read[0].getHeight());
        }

        // Both GameData classes get init and 8 empty stats slots, and both worlds a 9-entry
        // levelInfo, as in the level test.
        GameData.init();
        GameData.stats = new int[8][][][][];
        world.levelInfo = new int[9];
        Class data = pieces.loadClass("game.stats.GameData");
        data.getMethod("init", new Class[0]).invoke(null, new Object[0]);
        data.getField("stats").set(null, new int[8][][][][]);
        set(other, "levelInfo", new int[9]);
        Class[] one = {int.class}, two = {int.class, int.class};
        for (int group = 0; group < 8; group++) {
            Object[] script = {new Integer(group)};
            call(world, "loadScript", one, script);
            call(other, "loadScript", one, script);
            // The copy's stats are read by reflection and compared as nested arrays, element by
            // element.
            assertTrue("script " + group, Arrays.deepEquals(GameData.stats[group], (Object[]) ((Object[]) data.getField("stats").get(null))[group]));
            for (int level = 0; level < GameData.stats[group].length; level++) {
                int[] head = GameData.stats[group][level][0][0];
                Object[] map = {new Integer(head[2]), new Integer(head[0])};
                // loadMap's result, layerEntries, triggerActions and sceneScripts must all match
                // what the ordinary streams give.
                assertEquals(call(world, "loadMap", two, map), call(other, "loadMap", two, map));
                assertTrue("map " + head[2], Arrays.deepEquals(world.layerEntries, (Object[]) Phone.field(other, "layerEntries")));
                Object[] scene = {new Integer(head[1])};
                call(world, "loadScene", one, scene);
                call(other, "loadScene", one, scene);
                assertTrue("scene " + head[1], Arrays.deepEquals(world.triggerActions, (Object[]) Phone.field(other, "triggerActions")));
                assertTrue(Arrays.deepEquals((Object[]) Phone.field(world, "sceneScripts"), (Object[]) Phone.field(other, "sceneScripts")));
            }
        }
    }

    /**
     * Writes a field declared by the owner's own class, made accessible first, in the same way as
     * call.
     */
    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
