package game.stats;

import javax.microedition.lcdui.Image;

/**
 * The draw callbacks GameWorld makes, one per phase, while the canvas paints. The canvas of the
 * default package implements it; the names are the canvas's own.
 */
public interface Renderer {

    /** Phase 0: the splash with the logo animation. */
    void drawSplash(Image[] t, int c);

    /** Phase 4: the main menu (page 0) and its pages, settings 1, help 2, about 3, overwrite 4. */
    void drawMainMenu(Image[] t, int page, int cursor);

    /** Phase 2: the loading screen with a tip and the progress bar. */
    void drawLoading(Image[] t);

    /** Phase 3: the chapter select with the sliding bar. */
    void drawChapterSelect(Image[] s);

    /** Phase 5: the scrolling story text, c being the y of its first line. */
    void drawStory(Image[] t, Image[] t2, String[] help, int c);

    /** Phase 7: the play screen, from the image banks, draw list, level info and map layers. */
    void drawPlay(Image[][] p, Image[] s, int[][] drawList, int drawCount, int[] levelInfo, int[][][] layerDraw);

    /** Phase 8: the pause menu, with the cursor 7-10. */
    void drawPauseMenu(Image[] p, int cursor);

    /** Phase 9: the "pause" page shown after the application was hidden. */
    void drawPaused(Image[] p);

    /** Phase 13: the skill menu page (5-7) with its cursor. */
    void drawSkillMenu(Image[] q, Image[] s, int page, int cursor);

    /** Phase 14: the end screen. */
    void drawEndScreen(Image[] t);

    /** Phase 16: the game over page. */
    void drawGameOver(Image[] t);

    /** Phase 17: the left soft-key label alone. */
    void drawLeftSoftKey(Image[] s);

    /** End of every tick: the world's state array, which the draw methods read. */
    void setState(int[] tab);
}
