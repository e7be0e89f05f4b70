package game.stats;

import javax.microedition.lcdui.Image;

/**
 * The draw callbacks GameWorld makes, one per phase, while the canvas paints. The canvas of the
 * default package implements it; the names are the canvas's own.
 */
public interface Renderer {

    /** Phase 0: the splash with the logo animation. */
    void drawRenZhengLake(Image[] t, int c);

    /** Phase 4: the main menu (cha 0) and its pages, settings 1, help 2, about 3, overwrite 4. */
    void drawPlayer(Image[] t, int cha, int smallcha);

    /** Phase 2: the loading screen with a tip and the progress bar. */
    void drawHelpA(Image[] t);

    /** Phase 3: the chapter select with the sliding bar. */
    void drawTop2(Image[] s);

    /** Phase 5: the scrolling story text, c being the y of its first line. */
    void drawHelpB(Image[] t, Image[] t2, String[] help, int c);

    /** Phase 7: the play screen, from the image banks, draw list, level info and map layers. */
    void drawTop1(Image[][] p, Image[] s, int[][] dul, int count, int[] tictable, int[][][] duli);

    /** Phase 8: the pause menu, flag being the cursor 7-10. */
    void drawTitle(Image[] p, int flag);

    /** Phase 9: the "pause" page shown after the application was hidden. */
    void drawTop3(Image[] p);

    /** Phase 13: the skill menu page kind (5-7) with the cursor cha. */
    void drawCharacter(Image[] q, Image[] s, int kind, int cha);

    /** Phase 14: the end screen. */
    void drawIntro(Image[] t);

    /** Phase 16: the game over page. */
    void drawGameOver(Image[] t);

    /** Phase 17. */
    void drawHelp03(Image[] s);

    /** End of every tick: the world's state array, which the draw methods read. */
    void setNewGameMap(int[] tab);
}
