/*
 * Draws every screen of the game on a full-screen MIDP Canvas and drives its frame loop. The
 * constructor creates the GameWorld, copies its screen size and centre, builds the petal layer and
 * starts a thread. That thread ticks the world, repaints and sleeps out the rest of each frame
 * until world.exitRequested is set. paint stores the Graphics in g and hands control to
 * world.paint; the public draw methods all paint through that stored g and read the stats array
 * handed over by setState. Key codes are mapped to small game numbers before reaching the world,
 * and hideNotify and showNotify pause and resume its music.
 */
import game.data.StoryData;
import game.stats.Renderer;
import game.stats.GameWorld;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends Canvas implements Renderer, Runnable {

    /**
     * Created in the constructor with this view passed in; screen size, phase, volume, music and
     * the exit flag are all read from or sent to it.
     */
    GameWorld world;
    GameMIDlet midlet;

    public String TYPE_DIALOG;
    public String ATTK_WORD;
    public String HITT_WORD;
    /**
     * Frame length in milliseconds. run resets it to 60 at the start of each frame, and drawFlash
     * raises it to 300 during paint, so that frame sleeps longer.
     */
    public int frameDelay = 60;
    //Screen 宽width 高height  Text  X  Y
    public int wScreen;
    /**
     * Copied once from the world in the constructor; clearScreen and every full-screen fill use
     * wScreen and hScreen.
     */
    public int hScreen;
    /**
     * xText and yText are the world's centre point, used as the anchor for most panels, backdrops
     * and centred text.
     */
    public int xText;
    public int yText;
    /**
     * Set by run each frame; elapsed is the time spent on tick plus repaint, which decides how
     * long the thread sleeps.
     */
    long startTime;
    long elapsed;
    //显示精灵数组
    Sprite[] petalLayers = null;
    /**
     * Two sprite-widths of slack: 32 px wider than the screen, to cover the 16 px left shift
     * drawMainMenu applies while painting petals.
     */
    int petalWidth = 0;
    int petalCount = 0;
    /**
     * Raw negative key codes that mapKey matches alongside the standard KEY_NUM codes.
     */
    final int keyLeftSoft = -6;
    final int keyRightSoft = -7;
    final int keyMenu = -10;
    final int keyFire = -5;
    final int keyLeft = -3;
    final int keyRight = -4;
    final int keyDown = -2;
    final int keyUp = -1;
    final int keyCancel = -11;

    /**
     * drawFade tests this for null and clears it when the fade ends.
     */
    private Image img;
    //介绍片头动画帧
    public int fadeframe = 0;
    /**
     * Two slots, of which drawFade fills only slot 0, with /cwa.png.
     */
    private Image[] colorImg;
    /**
     * Set by drawFade after its last frame; drawSplash stops calling drawFade once it is true.
     */
    boolean fadeDone = false;

    public static final byte KIND_THRONE = 0;
    public static final byte KIND_GAME = 1;
    public static final byte KIND_4 = 2;
    public static final byte KIND_MAPPER = 3;
    public static final byte KIND_LOAD_SAVE = 4;
    public static final byte KIND_BOARD_SCORE = 5;
    public static final byte KIND_HELP = 6;
    public static final byte KIND_8 = 7;
    public static final byte KIND_9 = 8;
    public static final byte KIND_DIZZY = 9;
    public static final byte KIND_11 = 10;
    public static final byte KIND_FADE = 11;
    public static final byte KIND_13 = 12;
    public static final byte KIND_BLOOD = 13;
    public static final byte KIND_ON = 14;
    public static final byte KIND_16 = 15;
    public static final byte KIND_17 = 16;
    public static final byte KIND_18 = 17;
    public static final byte KIND_ABOUT = 18;
    public static final byte KIND_20 = 19;
    public static final byte KIND_21 = 20;

    public static final byte CODE_0 = 0;
    public static final byte CODE_1 = 1;
    public static final byte CODE_2 = 2;
    public static final byte CODE_3 = 3;
    public static final byte CODE_4 = 4;
    public static final byte CODE_5 = 5;
    public static final byte CODE_6 = 6;
    public static final byte CODE_7 = 7;
    public static final byte CODE_8 = 8;
    public static final byte CODE_9 = 9;
    public static final byte CODE_10 = 10;
    public static final byte CODE_11 = 11;
    public static final byte CODE_12 = 12;
    public static final byte CODE_13 = 13;
    public static final byte CODE_14 = 14;
    public static final byte CODE_15 = 15;
    public static final byte CODE_16 = 16;
    public static final byte CODE_17 = 17;
    public static final byte CODE_18 = 18;
    public static final byte CODE_19 = 19;
    public static final byte CODE_20 = 20;
    public static final byte CODE_21 = 21;
    public static final byte CODE_22 = 22;
    public static final byte CODE_23 = 23;
    public static final byte CODE_24 = 24;
    public static final byte CODE_25 = 25;
    public static final byte CODE_26 = 26;
    public static final byte CODE_27 = 27;
    public static final byte CODE_28 = 28;
    public static final byte CODE_29 = 29;
    public static final byte CODE_30 = 30;
    public static final byte CODE_31 = 31;
    public static final byte CODE_32 = 32;
    public static final byte CODE_33 = 33;
    public static final byte CODE_34 = 34;
    public static final byte CODE_35 = 35;
    public static final byte CODE_36 = 36;
    public static final byte CODE_37 = 37;
    public static final byte CODE_38 = 38;
    public static final byte CODE_39 = 39;
    public static final byte CODE_40 = 40;
    public static final byte CODE_41 = 41;
    public static final byte CODE_42 = 42;
    public static final byte CODE_43 = 43;
    public static final byte CODE_44 = 44;
    public static final byte CODE_45 = 45;
    public static final byte CODE_46 = 46;
    public static final byte CODE_47 = 47;
    public static final byte CODE_48 = 48;
    public static final byte CODE_49 = 49;
    public static final byte CODE_50 = 50;
    public static final byte CODE_51 = 51;
    public static final byte CODE_52 = 52;
    public static final byte CODE_53 = 53;
    public static final byte CODE_54 = 54;
    public static final byte CODE_55 = 55;
    public static final byte CODE_56 = 56;
    public static final byte CODE_57 = 57;
    public static final byte CODE_58 = 58;
    public static final byte CODE_59 = 59;
    public static final byte CODE_60 = 60;
    public static final byte CODE_61 = 61;
    public static final byte CODE_62 = 62;
    public static final byte CODE_63 = 63;
    public static final byte CODE_64 = 64;
    public static final byte CODE_65 = 65;
    public static final byte CODE_66 = 66;
    public static final byte CODE_67 = 67;
    public static final byte CODE_68 = 68;
    public static final byte CODE_69 = 69;

    /**
     * Graphics from the latest paint call. It is null until the first paint, and every draw helper
     * paints through it.
     */
    Graphics g;
    /**
     * Small system font, fetched in paint and again in drawDialogue; drawBanner measures text with
     * it.
     */
    Font f;
    /**
     * Indexed 0 to 69, the same range as the CODE_ constants. setState replaces the whole
     * array.
     */
    int[] stats = new int[70];
    String loadingText = "Laoding\u2026\u2026";
    /**
     * Image indices of the main-menu labels; drawMainMenu picks one by cursor, so cursor must be 0
     * to 5 on page 0.
     */
    int[] menuLabels = new int[]{3, 4, 5, 6, 7, 34};
    /**
     * Only the length of this array is used when drawing: drawPauseMenu draws one row per entry,
     * with label image 23 + row.
     */
    String[] pauseMenuItems = new String[]{"Return to game", "Game setting", "Help", "Return to Mainmenu"};
    /**
     * Two-line hints picked by stats[38] in drawHud. Entry 0 is never shown there, because drawHud
     * needs stats[38] above 0.
     */
    String[][] help = new String[][]{{""}, {"6 or right key ", "to move right"}, {"4 or left key", "to move left"},
            {"2 or up key ", "to move upward"}, {"8 or down key", "to downward"}, {"5 for common", "attack"},
            {"3 to make", "magic"}, {"9 to shift", " magic"}, {"right key ", "feature menu"}};
    /**
     * Five lines per entry, picked by stats[62] in drawLoading, so stats[62] must be 0 to 3 on
     * that screen.
     */
    String[][] helpTitle = new String[][]{{"The upper limit of the ", "game level is 20.You can", "practice as much as you",
            "want  when you\u2019re in ", "trouble."},
            {"You can reallocate all ", "your abilities, but", "you will be downgraded", "if you do.", ""},
            {"The Evil coronal ability", "will prevent the actor  ", "from being physically ",
                    "hurt,It can be used ", "frequently."},
            {"You can summon skel ", "etonsto help fight  ", "powerful enemies so ", "that the fight will ",
                    "be easier for you."}};
    /**
     * Image indices that drawBlockBar draws for kind 1, picked by chapter; eight entries each, so
     * chapter must be 0 to 7.
     */
    int[] iconIndexA = new int[]{35, 36, 37, 38, 39, 40, 41, 42};
    int[] iconIndexB = new int[]{43, 44, 45, 46, 47, 48, 49, 50};
    Image bgImage;
    /**
     * Animation counter shared by several screens. Each draw call advances it, and drawSkillMenu
     * pages 5 and 7 advance it twice per call.
     */
    int animTick = 0;
    // Copied from the JAD or manifest by GameMIDlet.startApp.
    public String appName, appVersion, vendor;
    //Pause当前是否暂停; volatile so the loop thread's busy wait sees the key thread's change
    volatile boolean pause = false;

    public GameView(GameMIDlet parent) {
        // Full-screen mode lets the canvas cover the soft-key area, where drawSoftKeys paints its
        // own labels.
        super.setFullScreenMode(true);
        this.midlet = parent;
        // The world must exist before the next lines, which copy its screen size and centre.
        world = new GameWorld(this);

        this.wScreen = this.world.screenWidth;
        this.hScreen = this.world.screenHeight;
        this.xText = this.world.centerX;
        this.yText = this.world.centerY;

        // Asks for a paint right away. paint is what stores g, and the draw methods need g.
        this.repaint();
        this.serviceRepaints();

        //Petals 显示
        if (petalLayers == null) {
            // The petal layers are built once. There is a single one, which drawMainMenu paints.
            petalWidth = this.wScreen + 32;
            petalCount = 32;
            petalLayers = new Sprite[1];
            petalLayers[0] = new Sprite();
            petalLayers[0].initPetals(0, this.getHeight(), petalWidth, petalCount);
        }

        // Started last, after every field is set, because the thread begins ticking the world at
        // once.
        startLoop();
    }

    /**
     * Frame loop on its own thread: reset frameDelay, wait while paused, tick, repaint
     * synchronously, then sleep off the rest of the frame. Example: a frame taking 25 ms sleeps 35
     * ms; one taking 70 ms does not sleep.
     */
    public void run() {
        try {
            while (!world.exitRequested) {
                frameDelay = 60;

                startTime = this.currentTime();
                // Spins without sleeping while pause is true. startTime was taken before the wait,
                // so the paused time counts into elapsed and the first frame after resuming skips
                // its sleep.
                while (pause) {
                }
                // The world updates before the repaint, so each paint shows the state of this
                // tick.
                world.tick();

                // serviceRepaints blocks until paint has run, so elapsed below includes drawing
                // time, and any frameDelay change made by drawFlash takes effect this frame.
                this.repaint();
                this.serviceRepaints();

                long freeMem = Runtime.getRuntime().freeMemory();
                // Below 200000 free bytes a collection is requested, and this repeats every frame
                // while memory stays low.
                if (freeMem < 200000L) {
                    System.gc();
                }

                elapsed = this.currentTime() - startTime;
                if (elapsed < frameDelay) {
                    Thread.sleep(frameDelay - elapsed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        world.stopMusic();
        GameMIDlet.quit();
    }

    public void paint(Graphics g) {
        // Saved for the draw methods, which paint during world.paint and use this field, not a
        // parameter.
        this.g = g;
        // Helpers such as drawFade and drawStory narrow the clip and leave it narrowed, so each
        // frame starts by resetting it to the full screen.
        this.g.setClip(0, 0, this.world.screenWidth, this.world.screenHeight);
        // Reset every frame because drawing code can change the font; drawDialogue sets the same
        // font again.
        f = Font.getFont(0, 0, Font.SIZE_SMALL);
        this.g.setFont(f);
        world.paint();
    }

    public void keyPressed(int keyCode) {
        // Key 0 toggles pause before mapping. It then maps to -1 and is still passed on to the
        // world.
        if (keyCode == Canvas.KEY_NUM0) {
            this.pause = !this.pause;
        }
        keyCode = mapKey(keyCode);
        world.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        keyCode = mapKey(keyCode);
        // A release is passed on only when its mapped code equals world.keyCode; releasing any
        // other key is ignored.
        if (world.keyCode == keyCode) {
            world.keyReleased(keyCode);
        }
    }

    //把手机键码转换为游戏内按键编号
    private int mapKey(int keyCode) {
        // Up/2 → 0, down/8 → 1, left/4 → 2, right/6 → 3, fire/5 → 4, left soft → 5, right soft →
        // 6, cancel → 7; keys 1, 3, 7 and 9 become 10 to 13, and any other key, including 0, * and
        // #, becomes -1.
        switch (keyCode) {
            case KEY_NUM1:
                keyCode = 10;
                break;
            case KEY_NUM2:
            case keyUp:
                keyCode = 0;
                break;
            case KEY_NUM3:
                keyCode = 11;
                break;
            case KEY_NUM4:
            case keyLeft:
                keyCode = 2;
                break;
            case KEY_NUM5:
            case keyFire:
                keyCode = 4;
                break;
            case KEY_NUM6:
            case keyRight:
                keyCode = 3;
                break;
            case KEY_NUM7:
                keyCode = 12;
                break;
            case KEY_NUM8:
            case keyDown:
                keyCode = 1;
                break;
            case KEY_NUM9:
                keyCode = 13;
                break;
            case keyLeftSoft:
                keyCode = 5;
                break;
            case keyRightSoft:
                keyCode = 6;
                break;
            case keyCancel:
                keyCode = 7;
                break;
            default:
                keyCode = -1;
                break;
        }
        return keyCode;
    }

    public void drawNullNull(Image[] s, int n) {

    }

    public void drawSplash(Image[] t, int c) {
        // Returns when no paint has run yet, since every draw below needs g.
        if (null == g) {
            return;
        }
        this.clearScreen();
        // The fade starts only once stats[0] passes 10, and it runs until drawFade sets fadeDone.
        if (this.stats[0] > 10) {
            this.clearScreen();
            if (!fadeDone) {
                this.drawFade(g);
            }
        }

    }

    /**
     * When the image can't be created, the trace is printed and null is returned, so callers get
     * null, not an exception.
     */
    public Image loadImage(String n) {
        Image img = null;
        try {
            img = Image.createImage(n);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    protected void drawFade(Graphics g) {
        // Each row cuts one piece out of /cwa.png: a w by h clip at (initX + x, initY + y), with
        // the image shifted so source point (originX, originY) lands at the clip's corner. The
        // array is rebuilt on every call, so the offsets changed below start fresh each frame.
        int[][] j = {
                // originX, originY, w, h, x, y
                {0, 15, 85, 13, 16, 0},
                {92, 0, 16, 14, 16, 0},
                {0, 0, 89, 15, 14, 0},
                {0, 28, 118, 10, 0, 70}
        };
        // Centres a 118 by 35 area, lifted 6 px. Example: on a 176 by 208 screen, initX is 29 and
        // initY is 86 - 6 = 80.
        int initX = (this.wScreen - 118) / 2;
        int initY = (this.hScreen - 35) / 2 - 6;
        g.setColor(0);
        g.fillRect(0, 0, this.wScreen, this.hScreen);
        if (null == this.img) {
            this.colorImg = new Image[2];
            this.colorImg[0] = loadImage("/cwa.png");
        }
        for (int num = 0; num < j.length; num++) {
            // Piece 1 is shown only for fadeframe 19 to 32, sliding right 5 px per frame from x
            // 16; at frame 25 it is at 16 + 35 = 51. At other times it is parked at -500, off
            // screen.
            if (num == 1) {
                if (this.fadeframe > 18 && this.fadeframe < 33) {
                    j[num][4] += (this.fadeframe - 18) * 5;
                } else {
                    j[num][4] = -500;
                }
            } else if (num == 3) {
                if (this.fadeframe >= 45) {
                    j[num][5] = 25;
                } else if (this.fadeframe > 40 && this.fadeframe < 47) {
                    j[num][5] = 25 + (7 - (this.fadeframe - 40)) * (7 - (this.fadeframe - 40)) * 3;
                } else {
                    j[num][5] = -500;
                }
            }
            // The clip limits the draw to this piece's rectangle. It is left set until the next
            // piece, or the next paint, replaces it.
            g.setClip(initX + j[num][4], initY + j[num][5], j[num][2], j[num][3]);
            g.drawImage(this.colorImg[0], initX - j[num][0] + j[num][4], initY - j[num][1] + j[num][5], 20);
            // Piece 0 is covered in black (colour 0, set above) for frames 0 to 4. The cover then
            // shrinks 1 px from the top and bottom each frame: at frame 8 it starts 3 px lower and
            // is 6 px shorter. By frame 12 its height is negative, so nothing is filled.
            if (num == 0) {
                if (this.fadeframe < 5) {
                    g.fillRect(initX + j[num][4], initY + j[num][5], j[num][2], j[num][3]);
                } else if (this.fadeframe >= 5 && this.fadeframe < 13) {
                    g.fillRect(initX + j[num][4], initY + j[num][5] + (this.fadeframe - 5), j[num][2], j[num][3] - (this.fadeframe - 5) * 2);
                }
            } else if (num == 2) {
                if (this.fadeframe < 15) {
                }
            } else if (num == 3) {
                // The clip is widened to the whole screen so that the closing bars can cover
                // everything.
                g.setClip(0, 0, this.wScreen, this.hScreen);
                // Frames 61 to 68 grow black bars inward from both sides by a sixth of the width
                // per frame. On a 176 px screen, frame 63 gives 88 px bars that meet in the
                // middle.
                if (this.fadeframe > 60 && this.fadeframe < 69) {
                    g.fillRect(0, 0, this.wScreen * (this.fadeframe - 60) / 6, this.hScreen);
                    g.fillRect(this.wScreen - this.wScreen * (this.fadeframe - 60) / 6, 0, this.wScreen * (this.fadeframe - 60) / 6, this.hScreen);
                } else if (this.fadeframe >= 69) {
                    g.setColor(0);
                    g.fillRect(0, 0, this.wScreen, this.hScreen);
                    this.img = null;
                    // Set to -1 so the increment below leaves it at 0. fadeDone = true stops
                    // drawSplash from running the fade again.
                    this.fadeframe = -1;
                    this.fadeDone = true;
                }
            }
        }

        // Advances once per call, so the fade's timing is counted in calls to drawFade.
        this.fadeframe++;
    }

    public void drawLeftSoftKey(Image[] s) {
        this.drawSoftKeys(s, true, false);
    }

    /**
     * Runs the same fade, one frame per call. fadeDone is not checked here, so after frame 69 the
     * sequence starts again.
     */
    public void drawEndScreen(Image[] t) {
        this.clearScreen();
        this.drawFade(this.g);
    }

    public void drawLoading(Image[] t) {
        this.clearScreen();
        // The two backdrop halves meet at (xText, yText): t[1] sits above the centre and t[2]
        // below it. Each is drawn once to the left and once mirrored to the right, using anchors
        // 40/24 and mirrored 36/20. Most screens repeat this four-draw pattern.
        g.drawImage(t[1], this.xText, this.yText, 40);
        g.drawImage(t[2], this.xText, this.yText, 24);
        this.drawRegion(t[1], this.xText, this.yText, 36, this.g);
        this.drawRegion(t[2], this.xText, this.yText, 20, this.g);
        this.drawPanel(t, 50, 2);
        g.setColor(0xfcff00);
        // Anchor 65 is HCENTER|BASELINE, so each line is centred on xText with its baseline at the
        // given y.
        g.drawString(this.helpTitle[this.stats[62]][0], this.xText, 60, 65);
        g.drawString(this.helpTitle[this.stats[62]][1], this.xText, 80, 65);
        g.drawString(this.helpTitle[this.stats[62]][2], this.xText, 100, 65);
        g.drawString(this.helpTitle[this.stats[62]][3], this.xText, 120, 65);
        g.drawString(this.helpTitle[this.stats[62]][4], this.xText, 140, 65);

        // Anchor 10 puts the bar frame's right edge at the centre, and the mirrored copy (anchor
        // 6) starts there.
        g.drawImage(t[22], this.xText, this.hScreen - 10, 10);
        this.drawRegion(t[22], this.xText, this.hScreen - 10, 6, this.g);
        g.setColor(16711680);
        // Red fill, 114 px when full, scaled by stats[0] / stats[10]; for example 30 of 60 gives
        // 57 px from xText - 57. stats[10] must not be 0.
        g.fillRect(this.xText - 57, this.hScreen - 10 - 1, 114 * this.stats[0] / this.stats[10], 2);

    }

    public void drawMainMenu(Image[] t, int page, int cursor) {
        this.clearScreen();
        this.g.setColor(0);
        this.g.fillRect(0, 0, this.wScreen, this.hScreen);
        this.animTick++;
        // Wraps to 100 rather than 0, keeping the counter positive well below overflow while the
        // modulo cycles keep running. The same wrap is repeated wherever animTick is advanced.
        if (this.animTick > 100000){
            this.animTick = 100;
        }
        this.g.setColor(16776960);
        if (page == 0) {
            this.g.drawImage(t[0], 0, 0, 20);
            // animTick / 4 % 5 runs 0 to 4. Steps 0 to 2 draw sparkle images 9 to 11 at their own
            // spots, and steps 3 and 4 draw none, so each sparkle shows for 4 ticks in a 20-tick
            // cycle.
            int sparkleStep = this.animTick / 4 % 5;
            int[][] sparkleSpots = {
                    {139, 9},
                    {140, 5},
                    {141, 14}
            };
            if (sparkleStep <= 2){
                this.g.drawImage(t[9 + sparkleStep], sparkleSpots[sparkleStep][0], sparkleSpots[sparkleStep][1], 20);
            }

            // Anchor 17 (HCENTER|TOP) centres the label of the selected entry on x 93.
            this.g.drawImage(t[this.menuLabels[cursor]], 93, 170, 17);

            // Shifted 16 px left only while the petals paint, matching the 32 px of slack in
            // petalWidth, then shifted back so later drawing is unaffected.
            this.g.translate(-16, 0);
            if(this.petalLayers != null)
            {
                for(int k = 0; k < this.petalLayers.length; k++)
                {
                    if(this.petalLayers[k] != null)
                    {
                        this.petalLayers[k].paintPetals(this.g);
                    }
                }
            }
            this.g.translate(16, 0);
            this.drawSoftKeys(t, true, false);
        } else if (page == 4){
            this.g.drawImage(t[1], this.xText, this.yText, 40);
            this.g.drawImage(t[2], this.xText, this.yText, 24);
            this.drawRegion(t[1], this.xText, this.yText, 36, this.g);
            this.drawRegion(t[2], this.xText, this.yText, 20, this.g);
            this.drawPanel(t, 20, 2);
            this.g.setColor(0xfcff00);
            this.g.drawString("Start new game will lost", this.xText, 60, 65);
            this.g.drawString("your save data,", this.xText, 80, 65);
            this.g.drawString("continue?", this.xText, 100, 65);
            this.drawSoftKeys(t, true, true);
        } else if (page == 1) {
            this.g.drawImage(t[1], this.xText, this.yText, 40);
            this.g.drawImage(t[2], this.xText, this.yText, 24);
            this.drawRegion(t[1], this.xText, this.yText, 36, this.g);
            this.drawRegion(t[2], this.xText, this.yText, 20, this.g);
            this.drawPanel(t, 47, 2);
            this.g.drawImage(t[29], this.xText, 66, 17);
            this.g.drawImage(t[30], 23, 127, 20);
            this.g.drawImage(t[31], 50, 129, 20);
            // The volume marker moves 20 px per volume level from x 50; level 3 puts it at 110.
            this.g.drawImage(t[32], 50 + 20 * this.world.volumeLevel, 126, 20);
            this.drawSoftKeys(t, true, false);
        } else if (page == 2) {
            this.g.drawImage(t[1], this.xText, this.yText, 40);
            this.g.drawImage(t[2], this.xText, this.yText, 24);
            this.drawRegion(t[1], this.xText, this.yText, 36, this.g);
            this.drawRegion(t[2], this.xText, this.yText, 20, this.g);
            this.drawPanel(t, 30, 3);
            this.g.setColor(0xfcff00);
            // world.helpPage picks which page of the controls text is shown.
            this.drawPagedText(t, StoryData.controlsHelp, this.world.helpPage);
            this.drawSoftKeys(t, false, true);
        } else if (page == 3) {
            this.g.drawImage(t[1], this.xText, this.yText, 40);
            this.g.drawImage(t[2], this.xText, this.yText, 24);
            this.drawRegion(t[1], this.xText, this.yText, 36, this.g);
            this.drawRegion(t[2], this.xText, this.yText, 20, this.g);
            this.drawPanel(t, 30, 3);
            this.g.setColor(0xfcff00);
            // The credits are always drawn from page 0.
            this.drawPagedLines(t, StoryData.credits, 0);
            this.drawSoftKeys(t, false, true);
        }
    }

    public void drawChapterSelect(Image[] s) {
        this.clearScreen();

        this.g.drawImage(s[1], this.xText, this.yText, 40);
        this.g.drawImage(s[2], this.xText, this.yText, 24);
        this.drawRegion(s[1], this.xText, this.yText, 36, this.g);
        this.drawRegion(s[2], this.xText, this.yText, 20, this.g);

        // The up marker shows when stats[0] is above 0. The down marker needs stats[58] non-zero
        // and stats[0] below stats[10].
        if (this.stats[0] > 0) {
            this.g.drawImage(s[14], this.xText, 4, 17);
        }
        if (this.stats[58] != 0 && this.stats[0] < this.stats[10]) {
            this.g.drawImage(s[15], this.xText, this.hScreen - 4, 33);
        }
        this.g.setColor(16777215);
        // Draws up to three bars behind the front one, from i = 3 down to 1, so nearer bars end up
        // on top; each is offset 2 px further right. A bar is skipped when stats[0] + i exceeds
        // stats[10] + 1. Example: stats[0] 5 and stats[10] 6 draw bars for i = 2 and 1 only.
        for (int i = 3; i > 0; i--) {
            if (this.stats[0] + i <= this.stats[10] + 1) {
                this.drawBlockBar(s, this.xText - 60 + i * 2 - 2, 20, 0, 0, this.stats[0] + i);
            }
        }

        // While stats[1] is positive, the front bar is kind 2, split by stats[1], for index
        // stats[0] - 1 when stats[12] is 1, or stats[0] + 1 when it is 2. If neither condition
        // holds, no front bar is drawn. Otherwise the full kind-1 bar with icons is drawn for
        // stats[0].
        if (this.stats[1] > 0) {
            if (this.stats[12] == 1 && this.stats[0] != 0) {
                this.drawBlockBar(s, this.xText - 60, 20, 2, this.stats[1], this.stats[0] - 1);
            }
            if (this.stats[12] == 2 && this.stats[0] != this.stats[10]) {
                this.drawBlockBar(s, this.xText - 60, 20, 2, this.stats[1], this.stats[0] + 1);
            }
        } else {
            this.drawBlockBar(s, this.xText - 60, 20, 1, 0, this.stats[0]);
        }

        this.drawSoftKeys(s, true, true);
    }

    public void drawPlay(Image[][] p, Image[] s, int[][] drawList,
                         int drawCount, int[] levelInfo, int[][][] layerDraw) {
        this.clearScreen();
        // stats[7] 0 shows only the backdrop, and stats[8] up to 3 shows a black screen; the scene
        // itself is drawn only past both checks.
        if (this.stats[7] == 0) {
            this.g.drawImage(s[1], this.xText, this.yText, 40);
            this.g.drawImage(s[2], this.xText, this.yText, 24);
            this.drawRegion(s[1], this.xText, this.yText, 36, this.g);
            this.drawRegion(s[2], this.xText, this.yText, 20, this.g);
            g.drawImage(s[1], this.xText, this.yText, 40);
            g.drawImage(s[2], this.xText, this.yText, 24);
            this.drawRegion(s[1], this.xText, this.yText, 36, this.g);
            this.drawRegion(s[2], this.xText, this.yText, 20, this.g);
        } else if (this.stats[8] <= 3) {
            this.g.setColor(0);
            this.g.fillRect(0, 0, this.wScreen, this.hScreen);
        } else {
            // Draw order sets the layering: tiles, lightning marks, entities, flash, HUD, dialogue,
            // then letterbox bars on top.
            this.drawMapLayers(p, levelInfo, layerDraw);
            if (this.stats[40] == 2){
                this.drawCircles(levelInfo);
            }
            for (int i = 0; i < drawCount; i++) {
                // World positions become screen positions by adding levelInfo[4] and [6]
                // horizontally and [5] and [7] vertically. All three frames of an entity share
                // screenY, each with its own x.
                int screenY = drawList[i][0] + levelInfo[5] + levelInfo[7];
                int screenX = drawList[i][3] + levelInfo[4] + levelInfo[6];
                int frameX = drawList[i][8] + levelInfo[4] + levelInfo[6];
                int secondX = drawList[i][13] + levelInfo[4] + levelInfo[6];
                int thirdX = drawList[i][18] + levelInfo[4] + levelInfo[6];
                // drawList[i][1] < 0 means the entity has no badge under it.
                if (drawList[i][1] >= 0) {
                    this.drawBadge(drawList[i][1], screenX, screenY, p[1]);
                }
                // drawList[i][10] chooses how frame one is drawn: 20 anchors its bottom-left (36),
                // 10 draws it mirrored with its bottom-right anchored (40), and 60 anchors its
                // bottom-centre (33). Any other value draws nothing. The frame is raised by
                // drawList[i][9].
                if (drawList[i][10] == 20) {
                    this.g.drawImage(p[drawList[i][6]][drawList[i][7]],
                            frameX, screenY - drawList[i][9], 36);
                } else if (drawList[i][10] == 10) {
                    this.drawRegion(p[drawList[i][6]][drawList[i][7]],
                            frameX, screenY - drawList[i][9], 40, this.g);
                } else if (drawList[i][10] == 60) {
                    this.g.drawImage(p[drawList[i][6]][drawList[i][7]],
                            frameX, screenY - drawList[i][9], 33);
                }
                // -99 in slot 11 or 16 means there is no second or third frame. Those frames
                // accept only modes 20 and 10.
                if (drawList[i][11] != -99) {
                    if (drawList[i][15] == 20) {
                        this.g.drawImage(p[drawList[i][11]][drawList[i][12]],
                                secondX, screenY - drawList[i][14], 36);
                    } else if (drawList[i][15] == 10) {
                        this.drawRegion(p[drawList[i][11]][drawList[i][12]],
                                secondX, screenY - drawList[i][14], 40, this.g);
                    }
                }
                if (drawList[i][16] != -99) {
                    if (drawList[i][20] == 20) {
                        this.g.drawImage(p[drawList[i][16]][drawList[i][17]],
                                thirdX, screenY - drawList[i][19], 36);
                    } else if (drawList[i][20] == 10) {
                        this.drawRegion(p[drawList[i][16]][drawList[i][17]],
                                thirdX, screenY - drawList[i][19], 40, this.g);
                    }
                }
            }
            // These overlays come after all entities, so the flash covers the scene and the HUD
            // and dialogue stay readable above it.
            this.drawFlash();
            this.drawHud(p[0], s);
            this.drawDialogue(p[0]);
            this.drawLetterbox(s);
        }
    }

    public void drawSkillMenu(Image[] q, Image[] s, int page, int cursor) {
        this.animTick++;
        this.clearScreen();
        if (this.animTick > 100000){
            this.animTick = 100;
        }
        // One row per skill: a name, then up to three description lines; rows 0 to 4 match the
        // icons q[1] to q[5].
        String[][] skillTexts = {
                {"Chain hit:", "To add time to", "continue the attack", ""},
                {"Lightning", "To summon lightning ", "for full-screen attack", ""},
                {"Death Ray", "To release death light", "for linear attack", ""},
                {"Evil aura", "To get Immunity ", "from physical attack ", "for some time"},
                {"Summon", "To summon a death spi", "rit to help attack", ""}
        };

        g.drawImage(s[1], this.xText, this.yText, 40);
        g.drawImage(s[2], this.xText, this.yText, 24);
        this.drawRegion(s[1], this.xText, this.yText, 36, this.g);
        this.drawRegion(s[2], this.xText, this.yText, 20, this.g);

        switch (page) {
            case 5: {
                this.drawPanel(s, 20, 2);
                this.g.drawImage(q[14], 17, 20, 20);

                this.g.drawImage(q[28], 66, 38, 20);
                this.g.drawImage(q[29], 25, 56, 20);
                this.g.drawImage(q[30], 25, 70, 20);
                this.g.drawImage(q[31], 25, 84, 20);
                this.g.drawImage(q[32], 25, 98, 20);
                this.g.drawImage(q[33], 25, 112, 20);

                this.drawNumber(q, 25 + 45 + 28, 38, this.stats[65]);

                // drawNumber returns the index of the highest digit, so (digits + 1) × 6 is the
                // printed width. The separator q[38] follows right after, and the second number
                // starts 6 px further. Example: 120 returns 2, so the separator is at 70 + 18 = 88
                // and the second number at 94.
                int hpDigits = this.drawNumber(q, 25 + 45, 56, this.stats[26]);
                this.g.drawImage(q[38], 25 + 45 + (hpDigits + 1) * 6, 56, 20);
                this.drawNumber(q, 25 + 45 + (hpDigits + 1) * 6 + 6, 56, this.stats[28]);

                int manaDigits = this.drawNumber(q, 25 + 45, 70, this.stats[27]);
                this.g.drawImage(q[38], 25 + 45 + (manaDigits + 1) * 6, 70, 20);
                this.drawNumber(q, 25 + 45 + (manaDigits + 1) * 6 + 6, 70, this.stats[29]);

                this.drawNumber(q, 25 + 45, 84, this.stats[68]);

                this.drawNumber(q, 25 + 45, 98, this.stats[69]);

                int progressDigits = this.drawNumber(q, 25 + 45, 112, this.stats[66]);
                this.g.drawImage(q[38], 25 + 45 + (progressDigits + 1) * 6, 112, 20);
                // drawNumber handles six digits, so the second value is left out at 999999 or
                // above.
                if (this.stats[67] < 999999) {
                    this.drawNumber(q, 25 + 45 + (progressDigits + 1) * 6 + 6, 112, this.stats[67]);
                }

                this.animTick++;
                if (this.animTick > 100000){
                    this.animTick = 100;
                }
                // Cycles 0 to 3, one step every 2 ticks, pushing the selection arrows outward by
                // up to 3 px.
                int arrowShift = this.animTick / 2 % 4;
                this.g.drawImage(s[16], this.xText, 154, 3);
                this.g.drawImage(s[16], this.xText, 184, 3);
                this.g.drawImage(q[34], this.xText, 154, 3);
                this.g.drawImage(q[35], this.xText, 184, 3);
                // cursor 11 is on the upper button, and any other value on the lower one.
                if (cursor == 11) {
                    this.g.drawImage(s[12], this.xText - 50 - arrowShift, 154, 10);
                    this.g.drawImage(s[13], this.xText + 50 + arrowShift, 154, 6);
                } else {
                    this.g.drawImage(s[12], this.xText - 50 - arrowShift, 184, 10);
                    this.g.drawImage(s[13], this.xText + 50 + arrowShift, 184, 6);
                }
                this.drawSoftKeys(s, true, true);
                break;
            }
            case 6: {
                this.g.drawImage(q[7], this.wScreen - 6, 6, 24);
                // The count in stats[57] is drawn left of the q[7] icon in the top-right corner.
                this.drawNumber(q, this.wScreen - 18 - 18, 12, this.stats[57]);
                this.g.setColor(0);
                for (int i = 0; i < 5; i++) {
                    this.g.drawImage(q[6], 6, 20 + i * 22, 20);
                    this.g.drawImage(q[i + 1], 10, 24 + i * 22, 20);
                    this.g.drawString(skillTexts[i][0], 32, 20 + i * 22 + 18, 68);
                }
                // stats[51] is the selected row, 0 to 4, 22 px apart. It also picks the
                // description lines below, so it must stay inside skillTexts.
                this.g.drawImage(q[13], 8, 17 + this.stats[51] * 22, 20);

                this.g.setColor(0xffffff);
                // stats[52] to stats[56] give a pip count for each skill row. Pips are 15 px apart
                // from x 99, and rows sit at y 31 to 119, matching the 22 px spacing of the list.
                for (int i = 0; i < this.stats[52]; i++) {
                    this.g.drawImage(q[8], 99 + i * 15, 31, 3);
                }
                for (int i = 0; i < this.stats[53]; i++) {
                    this.g.drawImage(q[9], 99 + i * 15, 53, 3);
                }
                for (int i = 0; i < this.stats[54]; i++) {
                    this.g.drawImage(q[10], 99 + i * 15, 75, 3);
                }
                for (int i = 0; i < this.stats[55]; i++) {
                    this.g.drawImage(q[11], 99 + i * 15, 97, 3);
                }
                for (int i = 0; i < this.stats[56]; i++) {
                    this.g.drawImage(q[12], 99 + i * 15, 119, 3);
                }

                this.drawPanel(s, 145, 1);
                this.g.setColor(0xfcff00);
                this.g.drawString(skillTexts[this.stats[51]][1], 83, 140, 17);
                this.g.drawString(skillTexts[this.stats[51]][2], 83, 160, 17);
                this.g.drawString(skillTexts[this.stats[51]][3], 83, 180, 17);

                this.drawSoftKeys(s, false, true);
                break;
            }
            case 7: {
                this.drawPanel(s, 20, 2);
                this.g.setColor(0xfcff00);
                this.g.drawString("You can reset all", this.xText, 40, 65);
                this.g.drawString("your abilities but", this.xText, 60, 65);
                this.g.drawString("you will be downgr", this.xText, 80, 65);
                this.g.drawString("aded if you do.", this.xText, 100, 65);
                this.animTick++;
                if (this.animTick > 100000){
                    this.animTick = 100;
                }
                int arrowShift = this.animTick / 2 % 4;
                this.g.drawImage(s[16], this.xText, 154, 3);
                this.g.drawImage(s[16], this.xText, 184, 3);
                this.g.drawImage(q[37], this.xText, 154, 3);
                this.g.drawImage(q[36], this.xText, 184, 3);
                // cursor 13 is on the upper button.
                if (cursor == 13) {
                    this.g.drawImage(s[12], this.xText - 50 - arrowShift, 154, 10);
                    this.g.drawImage(s[13], this.xText + 50 + arrowShift, 154, 6);
                } else {
                    this.g.drawImage(s[12], this.xText - 50 - arrowShift, 184, 10);
                    this.g.drawImage(s[13], this.xText + 50 + arrowShift, 184, 6);
                }
                this.drawSoftKeys(s, true, true);
                break;
            }
            default:
                break;
        }

    }

    public void drawGameOver(Image[] t) {
        this.animTick++;
        if (this.animTick > 100000){
            this.animTick = 100;
        }
        this.clearScreen();
        g.drawImage(t[1], this.xText, this.yText, 40);
        g.drawImage(t[2], this.xText, this.yText, 24);
        this.drawRegion(t[1], this.xText, this.yText, 36, this.g);
        this.drawRegion(t[2], this.xText, this.yText, 20, this.g);
        // A two-row panel from y 50 holds the five message lines, 20 px apart.
        this.drawPanel(t, 50, 2);
        g.setColor(0xfcff00);
        g.drawString("Game failed.", this.xText, 70, 65);
        g.drawString("You can choose to ", this.xText, 90, 65);
        g.drawString("practicethis level or ", this.xText, 110, 65);
        g.drawString("continue tochallenge", this.xText, 130, 65);
        g.drawString("this level.", this.xText, 150, 65);
        this.drawSoftKeys(t, true, false);
    }

    public void drawPauseMenu(Image[] p, int cursor) {
        this.clearScreen();
        g.drawImage(p[1], this.xText, this.yText, 40);
        g.drawImage(p[2], this.xText, this.yText, 24);
        this.drawRegion(p[1], this.xText, this.yText, 36, this.g);
        this.drawRegion(p[2], this.xText, this.yText, 20, this.g);
        for (int i = 0; i < this.pauseMenuItems.length; i++) {
            g.drawImage(p[16], this.xText, 50 + 36 * i, 3);
            // Menu labels are images 23 onward, one per pauseMenuItems entry.
            g.drawImage(p[23 + i], this.xText, 50 + 36 * i, 3);
        }
        // cursor 7 selects the first menu row. The rows are 36 px apart from y 50.
        int row = cursor - 7;
        this.animTick++;
        if (this.animTick > 100000){
            this.animTick = 100;
        }
        int arrowShift = this.animTick / 2 % 4;
        // The arrows bracket the selected row and move outward with animTick.
        g.drawImage(p[12], this.xText - 50 - arrowShift, 50 + 36 * row, 10);
        g.drawImage(p[13], this.xText + 50 + arrowShift, 50 + 36 * row, 6);
        this.drawSoftKeys(p, true, false);
    }

    public void drawPaused(Image[] p) {
        this.clearScreen();
        g.drawImage(p[1], this.xText, this.yText, 40);
        g.drawImage(p[2], this.xText, this.yText, 24);
        this.drawRegion(p[1], this.xText, this.yText, 36, this.g);
        this.drawRegion(p[2], this.xText, this.yText, 20, this.g);
        this.drawPanel(p, 70, 1);
        g.setColor(0xffcc66);
        g.drawString("pause", this.xText, 100, 65);
        this.drawSoftKeys(p, false, true);
    }

    public void drawStory(Image[] t, Image[] t2, String[] help, int c) {
        this.clearScreen();
        g.drawImage(t[1], this.xText, this.yText, 40);
        g.drawImage(t[2], this.xText, this.yText, 24);
        this.drawRegion(t[1], this.xText, this.yText, 36, this.g);
        this.drawRegion(t[2], this.xText, this.yText, 20, this.g);
        this.drawPanel(t, 30, 3);
        // c is the y of the first line, so lowering it scrolls the text. Lines are 20 px apart,
        // and the clip to a 166 by 150 box from y 30 hides lines scrolled past its edges.
        g.setClip(this.xText - 83, 30, 166, 150);
        g.setColor(0xffcc66);
        for (int i = 0; i < help.length; i++) {
            g.drawString(help[i], 10, c + i * 20, 20);
        }
        // The clip is restored before the marker below, which sits outside the text box.
        g.setClip(0, 0, this.wScreen, this.hScreen);
        g.drawImage(t2[20], this.xText, this.hScreen - 4, 33);
    }

    public void setState(int[] tab) {
        // Stores the caller's array, not a copy, so later writes to it by the caller show on the
        // next paint.
        this.stats = tab;
    }

    //竖向的格子条; kind 2 时 shifted 格错开显示
    private void drawBlockBar(Image[] s, int x, int y, int kind, int shifted, int chapter) {
        // Kinds 0 and 1 draw a top cap s[19], six segments s[20] and a vertically flipped cap at
        // the bottom (transform 1). The whole bar is 2 × capHeight + 6 × segmentHeight tall.
        int segments = 6;
        int capWidth = s[19].getWidth();
        int capHeight = s[19].getHeight();
        int segmentHeight = s[20].getHeight();

        int shiftX = 12;
        if (kind == 2) {
        } else {
            // shifted matters only for kind 2 and is forced to 0 otherwise.
            shifted = 0;
        }
        g.setColor(0xd1bda4);
        g.drawImage(s[19], x, y, 20);
        if (kind != 2) {
            this.drawTransformed(s[19], x, y + (segmentHeight * segments) + capHeight * 2, 36, 1);
        }
        for (int i = 0; i < segments; i++) {
            if (kind != 2) {
                g.drawImage(s[20], x, ((y + capHeight) + i * segmentHeight), 20);
            } else if (i < segments - shifted) {
                g.drawImage(s[20], x, ((y + capHeight) + i * segmentHeight), 20);
            } else if (i < segments - 1) {
                g.drawImage(s[20], x - shiftX,
                        ((y + capHeight) + (segments - shifted) * segmentHeight -
                                (segmentHeight * (i - segments + 1 + shifted))), 20);
            }
        }
        if (kind == 2) {
            // The shifted column gets the cap on top of its segments and s[21] hanging below the
            // split line; kind 2 has no bottom cap or icons.
            g.drawImage(s[19], x - shiftX,
                    ((y + capHeight) + (segments - shifted) * segmentHeight - (segmentHeight * (shifted - 1))), 36);
            g.drawImage(s[21], x - shiftX,
                    ((y + capHeight) + (segments - shifted) * segmentHeight), 20);
        } else if (kind == 1) {
            g.setColor(0xcc6600);
            // Icons are centred on the bar, with their bottoms at y + 75 and y + 99.
            g.drawImage(s[this.iconIndexA[chapter]], x + (capWidth >> 1), y + 11 + 64, 33);
            g.drawImage(s[this.iconIndexB[chapter]], x + (capWidth >> 1), y + 11 + 80 + 8, 33);
        }
    }

    private void drawMapLayers(Image[][] imageArray, int[] data, int[][][] T) {
        int h = 0;
        // Rows 0 to 5 of T are drawn in order, so later rows cover earlier ones.
        for (int i = 0; i < 6; i++) {
            // The rows use the image set at world.backBase + data[3]. Each T entry is {image index,
            // x, y, flag}, and only entries with flag 1 are drawn.
            switch (this.world.layerScroll[data[3]][i]) {
                case 0:
                    h = 0;
                    break;
                case 2:
                    h = data[4] >> 1;
                    break;
                case 4:
                    h = data[4];
                    break;
            }
            for (int j = 0; j < T[i].length; j++) {
                if (T[i][j][3] == 1) {
                    this.g.drawImage(imageArray[this.world.backBase + data[3]][T[i][j][0]], T[i][j][1], T[i][j][2], 20);
                }
            }
        }
    }

    /**
     * Same as drawMapLayers, but for layer 7 only, and with a single image list.
     */
    private void drawSpriteLayer(Image[] imgList, int[] data, int[][][] T) {
        int h = 0;
        int i = 7;
        switch (this.world.layerScroll[data[3]][i]) {
            case 0:
                h = 0;
                break;
            case 2:
                h = data[4] >> 1;
                break;
            case 4:
                h = data[4];
                break;
        }
        for (int j = 0; j < T[i].length; j++) {
            if (T[i][j][3] == 1) {
                this.g.drawImage(imgList[T[i][j][0]], T[i][j][1], T[i][j][2], 20);
            }
        }
    }

    private void drawPagedLines(Image[] s, String[] lines, int page) {
        int c1 = lines.length;
        for (int i = 0; i < StoryData.pageLines; i++) {
            if (i + page * StoryData.pageLines < c1) {
                this.g.drawString(lines[i + page * StoryData.pageLines], 20, 30 + i * 18, 20);
            }
        }
        if (c1 > (page + 1) * StoryData.pageLines) {
            this.g.drawImage(s[15], this.xText, this.hScreen, 33);
        }
        if (0 < page * StoryData.pageLines) {
            this.g.drawImage(s[14], this.xText, 0, 17);
        }
    }

    private void drawFlash() {
        //闪屏!
        if (this.stats[2] == 10 && this.stats[1] <= 18) {
            if (this.stats[3] == 1) {
                this.g.setColor(0x000000);
                this.g.fillRect(0, 0, this.wScreen, this.hScreen);
            }
        }

        // While stats[64] is positive the screen flashes white in groups of three counts: values 1
        // and 2 give 0 when divided by 3 (white), 3 to 5 give 1 (no fill), and 6 to 8 are white
        // again.
        if (this.stats[64] > 0){
            this.frameDelay = 300;
            if (this.stats[64] / 3 % 2 == 0){
                this.g.setColor(0xffffff);
                this.g.fillRect(0, 0, this.wScreen, this.hScreen);
            }
        }
    }

    private void drawCircles(int[] data) {
        // The centre point comes from stats[59] and stats[60], moved by the same offsets as the
        // entities in drawPlay.
        int x = this.stats[59] + data[4] + data[6];
        int y = this.stats[60] + data[5] + data[7];
        g.setColor(0x000000);
        // Five 10 by 6 ellipses in a plus shape: 20 px either side and 10 px above and below the
        // centre.
        this.fillArc(x - 20, y, 5, 3, 0, 360);
        this.fillArc(x + 20, y, 5, 3, 0, 360);
        this.fillArc(x, y, 5, 3, 0, 360);
        this.fillArc(x, y - 10, 5, 3, 0, 360);
        this.fillArc(x, y + 10, 5, 3, 0, 360);
    }

    private void drawLetterbox(Image[] s) {
        this.g.setColor(0x000000);
        // Integer division happens first. With yText 104 and stats[12] 10 the step is 10, so
        // stats[10] 3 gives a 31 px top bar and a 33 px bottom bar. stats[12] must not be 0.
        this.g.fillRect(0, 0, this.wScreen,
                this.stats[10] * (this.yText / this.stats[12]) + 1);
        this.g.fillRect(0, this.hScreen - this.stats[10] * (this.yText / this.stats[12] + 1),
                this.wScreen, this.stats[10] * (this.yText / this.stats[12] + 1));
        // When stats[11] is 2, the backdrop halves are drawn with their straight edges on the
        // bars' inner edges.
        if (this.stats[11] == 2) {
            g.drawImage(s[1], this.xText, this.stats[10] * (this.yText / this.stats[12]), 40);
            this.drawRegion(s[1], this.xText, this.stats[10] * (this.yText / this.stats[12]), 36, this.g);
            this.g.drawImage(s[2], this.xText, this.hScreen - this.stats[10] * (this.yText / this.stats[12] + 1), 24);
            this.drawRegion(s[2], this.xText, this.hScreen - this.stats[10] * (this.yText / this.stats[12] + 1), 20, this.g);
        }
        // When stats[16] is positive or stats[11] is 1, the full backdrop and a kind-1 bar for
        // stats[4] cover the scene.
        if (this.stats[16] > 0 || this.stats[11] == 1) {
            g.drawImage(s[1], this.xText, this.yText, 40);
            g.drawImage(s[2], this.xText, this.yText, 24);
            this.drawRegion(s[1], this.xText, this.yText, 36, this.g);
            this.drawRegion(s[2], this.xText, this.yText, 20, this.g);
            this.drawBlockBar(s, this.xText - 60, 20, 1, 0, this.stats[4]);
        }
    }

    private void drawDialogue(Image[] s) {
        g.setColor(0x000000);
        // Both bars are stats[13] × (30 / stats[15]) tall, so stats[15] must not be 0.
        g.fillRect(0, 0, this.wScreen, this.stats[13] * (30 / this.stats[15]));
        g.fillRect(0, this.hScreen - this.stats[13] * (30 / this.stats[15]), this.wScreen, this.stats[13] * (30 / this.stats[15]));
        /*显示文字*/
        g.setColor(0xffffff);
        f = Font.getFont(0, 0, Font.SIZE_SMALL);
        this.g.setFont(this.f);
        // Text is shown only when stats[22] is 1. The line comes from StoryData.dialogues, picked
        // by stats[18], stats[19] and stats[20].
        if (this.stats[22] == 1) {
            if (this.stats[21] == 0) {
                int portrait = 0;
                // stats[18] chooses the portrait: 0 → 23; 1, 2, 7, 15 → 22; 4, 5, 6, 16 → 24; 11
                // to 14 → 25; 8, 9 → 26. Any other value keeps image 0.
                if (this.stats[18] == 0) {
                    portrait = 23;
                } else if (this.stats[18] == 1 || this.stats[18] == 2
                        || this.stats[18] == 7 || this.stats[18] == 15) {
                    portrait = 22;
                } else if (this.stats[18] == 4 || this.stats[18] == 5
                        || this.stats[18] == 6 || this.stats[18] == 16) {
                    portrait = 24;
                } else if (this.stats[18] == 11 || this.stats[18] == 12
                        || this.stats[18] == 13 || this.stats[18] == 14) {
                    portrait = 25;
                } else if (this.stats[18] == 8 || this.stats[18] == 9) {
                    portrait = 26;
                }
                this.g.drawString(StoryData.dialogues[this.stats[18]][this.stats[19]][this.stats[20]],
                        this.xText - this.xText + 36, 6, 20);
                this.g.drawImage(s[portrait], this.xText - this.xText, 0, 20);

            } else {
                // Otherwise the line sits at the bottom left (LEFT|BASELINE), with a mirrored
                // s[14] in the bottom-right corner.
                this.g.drawString(StoryData.dialogues[this.stats[18]][this.stats[19]][this.stats[20]],
                        6, this.hScreen - 6, 4 + 64);
                this.drawRegion(s[14], this.wScreen, this.hScreen, 40, this.g);
            }
            // The prompt blinks: shown while stats[0] / 4 is even, so it is on for values 0 to 3,
            // off for 4 to 7, and so on.
            if (this.stats[0] / 4 % 2 == 0) {
                this.g.drawImage(s[20], this.xText, this.hScreen - this.stats[15] * 2, 33);
            }
        }
    }

    private void drawHud(Image[] s, Image[] t) {
        String message = "";
        int arrowX = 0;
        // stats[25] 10 blinks a mirrored arrow at the left edge, and 20 blinks one at the right
        // edge, on the same 4-count rhythm as the dialogue prompt.
        if (this.stats[25] == 10) {
            arrowX = 10;
            if (this.stats[0] / 4 % 2 == 0) {
                this.drawRegion(s[21], arrowX, 30, 20, this.g);
            }
        } else if (this.stats[25] == 20) {
            arrowX = this.wScreen - 10;
            if (this.stats[0] / 4 % 2 == 0) {
                this.g.drawImage(s[21], arrowX, 30, 24);
            }
        }

        this.g.setColor(0xffff00);
        if (this.stats[33] > 0) {
            int barWidth = 100;
            this.g.setColor(0xffff00);
            if (this.stats[33] > 0) {
                this.g.drawImage(s[49], 24, 8, 20);
                // The bar is 100 px when full; stats[31] 30 of stats[33] 60 fills 50 px. stats[61]
                // and stats[62] are image indices for the icons beside the two bars.
                int fill = (this.stats[31] * barWidth / this.stats[33]);
                this.g.fillRect(30, 9, fill, 3);
                this.g.drawImage(s[60], 9, 0, 20);
                this.g.drawImage(s[this.stats[61]], 9, 0, 20);
            }
            if (this.stats[34] > 0) {
                this.g.drawImage(s[49], 24, 23, 20);
                int fill = (this.stats[32] * barWidth / this.stats[34]);
                this.g.fillRect(30, 24, fill, 3);
                this.g.drawImage(s[60], 9, 15, 20);
                this.g.drawImage(s[this.stats[62]], 9, 15, 20);
            }
        }

        if (this.stats[36] > 0) {
            int bossBarWidth = 64;

            this.g.drawImage(s[50], 24, 23, 20);
            // The second row's bar is 64 px wide and is drawn in the same place as the lower bar
            // above, with stats[63] as its icon.
            int fill = (this.stats[35] * bossBarWidth / this.stats[36]);
            this.g.fillRect(30, 24, fill, 3);

            this.g.drawImage(s[60], 9, 15, 20);
            this.g.drawImage(s[this.stats[63]], 9, 15, 20);
        }

        if (this.stats[38] > 0) {
            this.drawPanel(t, 30, 1);
            this.g.setColor(0xfcff00);
            this.g.drawString(this.help[this.stats[38]][0], this.xText, 50, 65);
            this.g.drawString(this.help[this.stats[38]][1], this.xText, 70, 65);
        }

        if (this.stats[41] > 0) {
            // stats[41] counts tenths of a second: 125 shows "12.5sec".
            int seconds = this.stats[41] / 10;
            int tenths = this.stats[41] % 10;
            this.drawBanner(s, 30, "Time remaining\uff1a" + seconds + "." + tenths + "sec");
            if (this.stats[0] < 100) {
                if (this.stats[40] == 1) {
                    this.drawBanner(s, 30, "Becareful of the lightning");
                }
                if (this.stats[40] == 2) {
                    this.drawPanel(t, 30, 1);
                    this.g.setColor(0xfcff00);
                    this.g.drawString("Control the lightning", this.xText, 38, 65);
                    this.g.drawString("with navigation key", this.xText, 58, 65);
                }
            }
        }
        this.g.setColor(0xfcff00);
        if (this.stats[50] > 0 && this.stats[38] <= 0) {
            // Messages show only while stats[50] is 26 to 40 or 6 to 20, leaving blank gaps
            // between them; they are skipped while a hint from stats[38] is up.
            if (this.stats[50] <= 40 && this.stats[50] > 25) {
                message = "You Have not learned the magic";
                this.drawBanner(s, 30, message);
            } else if (this.stats[50] <= 20 && this.stats[50] > 5) {
                message = "Not enough power";
                this.drawBanner(s, 30, message);
            }
        }
        if (this.stats[30] > 0 && this.stats[37] == 1) {
            this.drawPanel(t, 30, 1);
            this.g.setColor(0xfcff00);
            this.g.drawString("Improve your level and", 85, 35, 17);
            this.g.drawString("obtain one technique", 90, 50, 17);
            this.g.drawString("point", 90, 65, 17);
        }

        int stripX = 0;
        int stripY = 191;
        g.setColor(0x000000);
        // The bottom strip starts at the fixed y 191, whatever the screen height.
        g.fillRect(stripX, stripY + 13, this.wScreen, 30);

        //血条
        if (this.stats[48] > 0){
            g.setColor(0x990099);
        }else {
            g.setColor(0xff0000);
        }
        g.fillRect(stripX + 36, stripY + 18, this.stats[26] * 66 / this.stats[28], 3);
        g.setColor(0x0000ff);
        g.fillRect(stripX + 36, stripY + 18 + 4, this.stats[27] * 66 / this.stats[29], 3);
        g.drawImage(s[0], stripX, stripY, 4 + 16);
        g.drawImage(s[14], stripX, stripY, 4 + 16);

        g.setColor(255 << 16 | 255 << 8);
        // Four slots, 18 px apart from x 104, follow stats[43] to stats[46]: 0 draws s[16 + i], -1
        // draws s[15] and 1 draws s[2 + i]; any other value leaves the slot empty.
        for (int i = 0; i < 4; i++) {
            if (this.stats[i + 43] == 0){
                g.drawImage(s[16 + i], stripX + 104 + i * 18, stripY + 11, 4 + 16);
            }else if (this.stats[i + 43] == -1){
                g.drawImage(s[15], stripX + 104 + i * 18, stripY + 11, 4 + 16);
            }else if (this.stats[i + 43] == 1){
                g.drawImage(s[2 + i], stripX + 104 + i * 18, stripY + 11, 4 + 16);
            }
        }
        // The selection frame sits over slot stats[47].
        g.drawImage(s[13], stripX + 102 + this.stats[47] * 18, stripY + 4, 20);
        if (this.stats[57] > 0){
            g.drawImage(s[7], this.wScreen - 22, 4, 20);
        }
    }

    private void drawBadge(int type, int x, int y, Image[] s) {
        // Types 0 and 1 build a flat black shape from five stacked rows, 42 px and 36 px wide at
        // the middle. Type 2 centres image s[8] (anchor 3). Any other type draws nothing.
        switch (type) {
            case 0:
                g.setColor(0x000000);
                g.fillRect(x - 21, y - 1, 42, 2);
                g.fillRect(x - 20 + 1, y - 2, 38, 1);
                g.fillRect(x - 14, y - 3, 28, 1);
                g.fillRect(x - 20 + 1, y + 1, 38, 1);
                g.fillRect(x - 14, y + 2, 28, 1);
                break;
            case 1:
                g.setColor(0x000000);
                g.fillRect(x - 18, y - 1, 36, 2);
                g.fillRect(x - 12, y - 2, 24, 1);
                g.fillRect(x - 6, y - 3, 12, 1);
                g.fillRect(x - 12, y + 1, 24, 1);
                g.fillRect(x - 6, y + 2, 12, 1);
                break;
            case 2:
                g.drawImage(s[8], x, y, 1 | 2);
                break;
        }
    }

    //按位画数字，返回最高非零位的下标
    private int drawNumber(Image[] p, int x, int y, int num) {
        int number = num, key = 0;
        // Splits num into six decimal digits, lowest first, and draws from the highest non-zero
        // digit down, 6 px apart, using p[39] to p[48]. Example: 305 gives digits 5, 0, 3 and key
        // 2, drawn as 3, 0, 5 at x, x + 6 and x + 12. Zero draws a single 0.
        int[] tab = new int[6];
        for (int i = 0; i < 6; i++) {
            tab[i] = number % 10;
            number = number / 10;
            if (tab[i] != 0) {
                key = i;
            }
        }

        for (int i = 0; i <= key; i++) {
            g.drawImage(p[tab[i] + 39], x + (key - i) * 6, y, 20);
        }
        return key;
    }

    private void fillArc(int x, int y, int xR, int yR, int degree, int sum) {
        // A start angle above 360 is wrapped once. The ellipse is centred on (x, y) with radii xR
        // and yR.
        if (degree > 360) {
            degree -= 360;
        }
        g.fillArc(x - xR, y - yR, xR * 2, yR * 2, degree, sum);
    }

    //翻转
    protected void drawRegion(Image s, int x, int y, int anchor, Graphics g) {
        // Transform 2 is TRANS_MIRROR, so the whole image is flipped left to right. Paired with
        // the opposite anchor, it draws the mirrored half of a symmetric frame.
        g.drawRegion(s, 0, 0,
                s.getWidth(), s.getHeight(), 2, x, y, anchor);
    }

    protected void drawTransformed(Image s, int x, int y, int anchor, int picture) {
        // Passes the transform code straight through; callers here use 1 for a vertical flip and 3
        // for a 180° turn.
        g.drawRegion(s, 0, 0,
                s.getWidth(), s.getHeight(), picture, x, y, anchor);
    }

    private void drawSoftKeys(Image[] s, boolean a, boolean b) {
        int leftname = 17, rightname = 18;
        // Left label s[17] goes in the bottom-left corner; right label s[18] goes in the
        // bottom-right corner.
        if (a) {
            this.g.drawImage(s[leftname], 0, this.hScreen, 36);
        }
        if (b) {
            this.g.drawImage(s[rightname], this.wScreen, this.hScreen, 40);
        }
    }

    private void drawBanner(Image[] p, int y, String word) {
        int wordSize = (f.stringWidth(word) >> 1) + 8;
        int hStep = f.getHeight() + 2;
        // The frame piece s[27] is drawn left of centre with a mirrored copy on the right. The
        // text baseline is one font height plus 2 below y, less 14.
        g.drawImage(p[27], this.xText, y, 8 | 2);
        this.drawRegion(p[27], this.xText, y, 4 | 2, this.g);
        g.setColor(0xfcff00);
        g.drawString(word, this.xText, y + hStep - 14, 65);
    }

    private void drawPanel(Image[] s, int yy, int line) {
        int lineHeight = 50;
        g.setColor(0x000000);
        g.fillRect(this.xText - 83, yy - 5, 83 * 2, line * lineHeight + 10);
        g.drawImage(s[27], this.xText, yy, 8 + 32);
        this.drawRegion(s[27], this.xText, yy, 4 + 32, this.g);
        // Bottom corners reuse the top piece rotated 180° and flipped vertically. Side pieces
        // s[28] repeat once per 50 px row.
        this.drawTransformed(s[27], this.xText, yy + lineHeight * line, 4 + 16, 3);
        this.drawTransformed(s[27], this.xText, yy + lineHeight * line, 8 + 16, 1);
        for (int i = 0; i < line; i++) {
            g.drawImage(s[28], (this.xText - 83), (yy + lineHeight * i), 4 + 16);
            this.drawRegion(s[28], (this.xText + 83), (yy + lineHeight * i), 8 + 16, this.g);
        }
    }

    private void drawPagedText(Image[] s, String[] lines, int page) {
        // Same paging as drawPagedLines, but the text starts at x 15.
        int c1 = lines.length;
        for (int i = 0; i < StoryData.pageLines; i++) {
            if (i + page * StoryData.pageLines < c1) {
                this.g.drawString(lines[i + page * StoryData.pageLines], 15, 30 + i * 18, 20);
            }
        }
        if (c1 > (page + 1) * StoryData.pageLines) {
            this.g.drawImage(s[15], this.xText, this.hScreen, 33);
        }
        if (0 < page * StoryData.pageLines) {
            this.g.drawImage(s[14], this.xText, 0, 17);
        }
    }

    public void clearScreen() {
        this.g.setColor(0x000000);
        this.g.fillRect(0, 0, this.wScreen, this.hScreen);
    }

    public void startLoop() {
        // Each call starts a new thread running run; the constructor calls this once.
        Thread t = new Thread(this);
        t.start();
    }

    public void requestExit() {
        // run sees the flag at its next loop check, then stops the music and quits.
        this.world.exitRequested = true;
    }

    protected long currentTime() {
        return System.currentTimeMillis();
    }

    protected void hideNotify() {
        // Hiding the canvas while phase is 7 moves it to 9, and music is paused.
        if (this.world.phase == 7) {
            this.world.phase = 9;
        }
        this.world.pauseMusic();
    }

    protected void showNotify() {
        // Music resumes only when the volume is above 0, so a muted game stays silent after being
        // shown again.
        if (this.world.volumeLevel > 0) {
            this.world.resumeMusic();
        }
    }
}
