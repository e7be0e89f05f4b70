/*
 * Runs a side-scrolling action game on a J2ME device. tick() first sends any pending key to the
 * handler for the current phase, then advances that phase in updateLogic(), while paint() picks
 * the matching Renderer call. Nearly all shared state sits in the int array state, whose fixed
 * indices hold counters, HUD values, dialogue progress and the nine saved fields; the whole array
 * goes to the renderer each tick. Loading runs one step per tick in phase 2. A level runs a fixed
 * per-frame chain in phase 7: setup, input, AI, skills, movement, camera, bounds, hits, life, draw
 * list, timers, then scene triggers. Images, scripts, maps and scenes come from resources sized by
 * the tables below, and progress lives in one RMS record.
 */
package game.stats;

import game.data.StoryData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * 游戏世界 — 游戏核心逻辑。
 * 管理所有游戏状态、实体、碰撞、AI、关卡和输入处理。
 */
public class GameWorld {

    /** 退出应用标志 */
    public boolean exitRequested = false;

    /** 渲染视图 */
    public Renderer view;

    // =========================================================================
    // 资源
    // =========================================================================

    /** 启动/标题图片 */
    private Image[] menuImages;

    /** 游戏核心状态数组（索引 0-69） */
    public int[] state = new int[70];

    /** MIDI 播放器 */
    Player player;

    /** 音量控制 */
    VolumeControl volumeControl;

    /** 音量等级 0-5 */
    public int volumeLevel = 0;

    /** 是否有存档 */
    public boolean hasSave = false;

    /** 配置文件中的第一个值 */
    public int configValueA;

    /** 屏幕宽度（176） */
    public int screenWidth;

    /** 屏幕高度（220） */
    public int screenHeight;

    /** 屏幕中心 X */
    public int centerX;

    /** 屏幕中心 Y */
    public int centerY;

    /** 配置文件中的第二个值 */
    public int configValueB;

    /** RMS 存储 */
    private RecordStore recordStore;

    // 按键常量
    private final int keyOk = 1;
    /**
     * Key codes as the handlers see them. keyReleased writes -1 for no key, and the logic compares
     * keyCode with bare numbers, not these names. In play, 2 and 3 move sideways and turn the hero
     * to facing 10 and 20, and 0 and 1 move with moveDir 30 and 40. Key 4 attacks, 11 casts, 13
     * changes the skill slot, and 5 and 6 open the pause and skill menus.
     */
    public final int keyNone = -1,
        keyLeft = 0,
        keyRight = 1,
        keyUp = 2,
        keyDown = 3,
        keySoftLeft = 4,
        keySoftRight = 5,
        keyFire = 6,
        keyBack = 7,
        keyStar = 8,
        keyExtraA = 9,
        keyExtraB = 10,
        keyExtraC = 11,
        keyExtraD = 12,
        keyExtraE = 13;

    /** 当前按键码 */
    public int keyCode = 0;

    /** 按键计时器 (10个槽位) */
    public int[] cooldowns = new int[10];

    /** 有按键按下 */
    boolean keyHeld = false;

    /** 是否有按键事件待处理 */
    boolean inputPending = true;

    /** 是否已消费按键事件标志 */
    boolean inputConsumed = true;

    /** 按键释放准备就绪标志 */
    boolean releaseReady = true;

    // =========================================================================
    // 动画编号
    // =========================================================================
    public final byte animIdle = 0;
    /**
     * The logic writes action numbers as literals in this same range: updateInput uses 0 for
     * standing, 1 for moving and 2 upward for combo steps, hits set 9, 10 or 12, and skills set 7
     * and 8.
     */
    public final byte animRun = 1;
    public final byte animAttack = 2;
    public final byte animHurt = 3;
    public final byte animJump = 4;
    public final byte animFall = 5;
    public final byte animDie = 6;
    public final byte animCast = 7;
    public final byte animBlock = 8;
    public final byte animGuard = 9;
    public final byte animRoll = 10;
    public final byte animSpecial1 = 11;
    public final byte animSpecial2 = 12;
    public final byte animSpecial3 = 13;
    public final byte animCharge = 14;
    public final byte animRelease = 15;
    public final byte animFinish = 16;
    public final byte animEnd = 17;
    public final byte animNone = -1;

    /** 游戏主状态：0=启动画面 2=加载 3=选关 4=主菜单 5=滚动文字 7=游戏中 8=暂停菜单 13=加点菜单 14=结束画面 16=失败 */
    public int phase = 0;

    /** 菜单页面编号 */
    public static final int PAGE_0 = 0,
        PAGE_1 = 1,
        PAGE_2 = 2,
        PAGE_3 = 3,
        PAGE_4 = 4,
        PAGE_5 = 5,
        PAGE_6 = 6,
        PAGE_7 = 7,
        PAGE_8 = 8,
        PAGE_9 = 9;

    /** 菜单子页面 */
    int subState = 0;

    /** 菜单项编号 */
    public static final int MENU_0 = 0,
        MENU_1 = 1,
        MENU_2 = 2,
        MENU_3 = 3,
        MENU_4 = 4,
        MENU_5 = 5,
        MENU_7 = 7,
        MENU_8 = 8,
        MENU_9 = 9,
        MENU_10 = 10,
        MENU_11 = 11,
        MENU_12 = 12,
        MENU_13 = 13,
        MENU_14 = 14;

    /** 菜单光标位置 */
    int menuCursor = 0;

    /** 帮助页返回标志：0=返回主菜单，其他=返回暂停菜单 */
    int helpFromPause = 0;

    /** 音量页返回标志：0=返回主菜单，其他=返回暂停菜单 */
    int settingsFromPause = 0;

    /** 帮助页滚动偏移 */
    public int helpPage = 0;

    /** 滚动文字的纵向位置 */
    public int storyY = 0;

    /** 滚动文字的段落索引 */
    public int storyIndex = 0;

    /** 滚动文字每帧移动的距离 */
    public int scrollSpeed = 1;

    /**
     * Frames of resource 1. drawMainMenu loads all of them on its first paint, loadCoreData later
     * sets some entries to null while keeping the array, and resetLevel drops the whole array so
     * the menu reloads it.
     */
    Image[] sceneImages;

    /**
     * Only ever set to null here, when a level is entered or the chapter screen is left.
     */
    Image[] spareImages;

    /** 主随机数生成器 */
    private Random random = new Random();

    /** 帧计数器 */
    private long frameCounter;

    /** 进入关卡时主角的经验值 */
    private int levelStartProgress;

    /** 绘制列表：每项 21 个字段，按 [0] 深度排序 */
    int[][] drawList;
    /**
     * Number of filled rows at the front of drawList. buildDrawList recounts it from 0 every frame
     * and drawPlay passes it with the list, so rows past it are leftovers from earlier frames.
     */
    int drawCount;

    /** 关卡数据快照：[0]=场景组, [1]=关卡, [2]=波次, [3]=背景编号, [4]=横向滚动, [5]=纵向偏移, [6]/[7]=相机偏移, [8]=地图起点 */
    int[] levelInfo;

    /** 英雄 [0]=主角, [1]=召唤 */
    GameView[] heroes;

    /** 敌人列表 */
    GameView[] enemies;

    /** 相机 */
    ScreenLayout camera;

    /** 分组图片缓存 [分组][帧索引] */
    Image[][] imageBanks;

    /**
     * Fixed pool of twenty shots created once in loadCast. A slot is free while its kind is 0 or
     * less, and spawnProjectile and findFreeProjectile both take the lowest free slot.
     */
    Projectile[] projectiles;

    /**
     * Ten drop slots made in loadCast. Kind 0 marks a free slot, spawnPickup fills the lowest free
     * one, enterLevel empties all of them, and updatePickups frees a slot when the player collects
     * it.
     */
    Pickup[] pickups;

    /** 技能槽 [槽位][字段]：[2]=等级, [3]=伤害, [4]=魔法消耗（未解锁时 9999）, [5]=持续帧数 */
    int[][] slots;

    // =========================================================================
    // 实体类型常量
    // =========================================================================
    public static final byte KIND_0 = 0,
        KIND_1 = 1,
        KIND_2 = 2,
        KIND_3 = 3,
        KIND_4 = 4,
        KIND_5 = 5,
        KIND_6 = 6,
        KIND_7 = 7,
        KIND_8 = 8,
        KIND_9 = 9,
        KIND_10 = 10,
        KIND_11 = 11,
        KIND_12 = 12,
        KIND_13 = 13,
        KIND_14 = 14,
        KIND_15 = 15,
        KIND_16 = 16,
        KIND_17 = 17,
        KIND_18 = 18,
        KIND_19 = 19,
        KIND_20 = 20,
        KIND_21 = 21,
        KIND_22 = 22,
        KIND_23 = 23,
        KIND_24 = 24,
        KIND_25 = 25,
        KIND_26 = 26,
        KIND_27 = 27,
        KIND_28 = 28,
        KIND_29 = 29,
        KIND_30 = 30,
        KIND_31 = 31,
        KIND_32 = 32,
        KIND_33 = 33,
        KIND_34 = 34,
        KIND_35 = 35,
        KIND_36 = 36,
        KIND_37 = 37,
        KIND_38 = 38,
        KIND_39 = 39,
        KIND_40 = 40,
        KIND_41 = 41,
        KIND_42 = 42,
        KIND_43 = 43,
        KIND_44 = 44,
        KIND_45 = 45,
        KIND_46 = 46,
        KIND_47 = 47,
        KIND_48 = 48,
        KIND_49 = 49,
        KIND_50 = 50,
        KIND_51 = 51,
        KIND_52 = 52,
        KIND_53 = 53,
        KIND_54 = 54,
        KIND_55 = 55,
        KIND_56 = 56,
        KIND_57 = 57,
        KIND_58 = 58,
        KIND_59 = 59,
        KIND_60 = 60,
        KIND_61 = 61,
        KIND_62 = 62,
        KIND_63 = 63,
        KIND_64 = 64,
        KIND_65 = 65,
        KIND_66 = 66,
        KIND_67 = 67,
        KIND_68 = 68,
        KIND_69 = 69;

    public final byte defaultKind = KIND_0, altKind = KIND_1;

    public static final int FLAG_ONE = 1, FLAG_TWO = 2;

    public boolean unusedFlag;

    // =========================================================================
    // 行为代码常量
    // =========================================================================
    public static final byte CODE_0 = 0,
        CODE_1 = 1,
        CODE_2 = 2,
        CODE_3 = 3,
        CODE_4 = 4,
        CODE_5 = 5,
        CODE_6 = 6,
        CODE_7 = 7,
        CODE_8 = 8,
        CODE_9 = 9,
        CODE_10 = 10,
        CODE_11 = 11,
        CODE_12 = 12,
        CODE_13 = 13,
        CODE_14 = 14,
        CODE_15 = 15,
        CODE_16 = 16,
        CODE_17 = 17,
        CODE_18 = 18,
        CODE_19 = 19,
        CODE_20 = 20;

    // =========================================================================
    // 玩家连击状态
    // =========================================================================

    /** 当前攻击段（-1=未攻击） */
    private int comboStep = -1;

    /** 命中计数 */
    private int hitCount;

    /** 攻击段数上限（2-6） */
    int comboLimit = 2;

    /** 主角倒下位置 X */
    int respawnX;

    /** 主角倒下位置 Y */
    int respawnY;

    // 敌人行为表：行 = 敌人类型 - 1，列 = 随机数 0-9，值为 AI 状态
    private byte[][] actionTable = {
        {1, 1, 5, 2, 2, 4, 4, 5, 5, 4},
        {1, 1, 5, 2, 2, 4, 1, 2, 5, 4},
        {1, 1, 1, 2, 2, 5, 2, 10, 1, 2},
        {1, 1, 1, 1, 2, 2, 2, 2, 4, 4},
        {1, 1, 1, 4, 2, 2, 2, 4, 4, 4},
        {1, 1, 10, 1, 2, 2, 2, 5, 10, 4},
        {1, 1, 1, 4, 4, 2, 2, 2, 4, 4},
        {1, 1, 2, 2, 2, 2, 2, 2, 2, 2},
        {1, 1, 1, 1, 4, 2, 2, 4, 4, 4},
        {1, 1, 1, 2, 2, 2, 4, 4, 4, 4},
        {1, 1, 1, 2, 2, 2, 4, 4, 4, 4},
        {1, 1, 1, 2, 2, 2, 4, 4, 4, 4},
        {1, 1, 1, 2, 2, 2, 4, 4, 4, 4},
        {1, 1, 1, 1, 4, 2, 2, 4, 4, 4},
    };

    /** AI 状态持续帧数 */
    private byte thinkDelay = 6;

    /**
     * Compared with stateTimer in AI state 4. Both delays are 6, so the random direction is rolled
     * on the first frame after the timer is set to thinkDelay and kept for the rest of the state.
     */
    private byte thinkDelayAlt = 6;

    /** 命中记录：[英雄][敌人] = 最后命中该英雄的攻击编号 */
    private int[][] hitLog;

    /**
     * Cleared on a hit, on death and during the level-up effect. updateInput then skips player
     * control for one tick and sets the flag again, so control stays off only while something
     * keeps clearing it each frame.
     */
    private boolean canAct = true;

    // =========================================================================
    // 场景触发系统
    // =========================================================================
    private int triggerIndex;

    /**
     * Result of the condition test in runTriggers. It starts true and stays true only if every
     * nonzero condition id of the current row holds.
     */
    private boolean triggerFired;

    /**
     * Frame count within skill 0 or 1, set to 0 when either is cast. updateSlots reads it to time
     * the shots and ends the skill once it passes the skill's length.
     */
    private int volleyStep = -1;

    /**
     * Selected skill slot, 0 to 3. Key 13 moves it on past slots whose level slots[i][2] is 0, and
     * updateSlots copies it to state[47] each frame.
     */
    private int slotIndex;

    /**
     * Slot being cast, or -1 for none. updateInput refuses a new cast while it is 0 or more.
     * Skills 0 and 1 clear it after their last frame; skills 2 and 3 clear it in their first
     * frame.
     */
    private int activeSkill;

    /** 场景组索引 */
    public byte regionIndex = 0;

    /** 背景图片在 imageBanks[] 中的起始索引 */
    public byte backBase = 2;

    /** 角色图片在 imageBanks[] 中的起始索引 */
    public byte personBase = 9;

    private int unusedC;

    int spareA;

    int spareB;

    /** 相机平移中 */
    boolean cameraPanning;

    /** 各层滚动系数 [背景][层]：0=不动, 2=半速, 4=全速 */
    public int[][] layerScroll = {
        {0, 2, 4, 4, 4, 4, 4, 4},
        {0, 2, 4, 4, 4, 4, 4, 4},
        {4, 4, 4, 4, 4, 4, 4, 4},
        {4, 4, 4, 4, 4, 4, 4, 4},
        {0, 2, 4, 4, 4, 4, 4, 4},
        {4, 4, 4, 4, 4, 4, 4, 4},
    };

    /** 层帧替换表 [背景][地块编号] = {周期, 帧数, 相位, 替换帧} */
    int[][][] frameSwapTable = {
        {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {4, 4, 0, 8}, {4, 4, 1, 9}, {4, 4, 3, 7}, {0}},
        {{0}, {0}, {0}, {2, 2, 0, 4}, {2, 2, 1, 3}, {0}, {0}, {0}, {0}},
        {{0}, {0}, {0}, {0}, {4, 2, 0, -1}, {4, 1, 0, -1}, {0}, {0}},
        {{4, 2, 0, 1}, {4, 2, 1, 0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}},
        {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}},
        {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {2, 3, 0, 11}, {2, 3, 1, 12}, {2, 3, 2, 10}, {2, 2, 0, 14}, {2, 2, 1, 13}},
    };

    /** 触发脚本中保存的主角经验值 */
    int savedProgress = 0;

    /** 显示血条的敌人索引 */
    int fallTargetIndex;

    // =========================================================================
    // 资源配置
    // =========================================================================

    byte[] rawBuffer;

    /** 每个资源包中各帧的字节数 */
    int[][] resourceSizes = {
        {1006, 360, 394},
        {15803, 2232, 2073, 257, 244, 247, 211, 228, 201, 148, 136, 128, 161, 161, 165, 164, 430, 161, 160, 398, 165, 163, 186, 242, 239, 212, 254, 346, 112, 299, 169, 188, 195, 254, 212, 200, 208, 206, 238, 224, 237, 244, 245, 245, 245, 256, 254, 252, 259, 251, 247},
        {507, 288, 298, 300, 313, 312, 924, 325, 189, 194, 194, 195, 194, 264, 633, 261, 294, 298, 310, 310, 391, 493, 580, 652, 607, 450, 587, 669, 181, 181, 191, 204, 195, 204, 240, 236, 199, 192, 169, 163, 163, 167, 168, 166, 167, 167, 167, 165, 167, 266, 214, 290, 269, 255, 264, 231, 258, 266, 254, 270, 234},
        {291, 286, 669, 683, 606, 417, 227, 357, 324, 305, 172, 121, 173, 624, 719, 312, 432, 544, 605, 281, 158, 179, 226, 240, 242, 198, 322, 321, 208, 222, 239, 208, 419, 250, 511, 295, 198},
        {552, 498, 615, 611, 637, 1085, 705, 459, 474, 435, 787},
        {1129, 988, 445, 380, 377, 352, 266, 1674, 1043},
        {1103, 643, 219, 168, 236, 286, 3832, 3662},
        {456, 464, 708, 893, 362, 359, 268, 1313, 974, 649, 2397, 185, 523},
        {1317, 614, 431, 256, 482, 398, 200},
        {448, 1467, 480, 1783, 360, 624, 638, 1587, 697, 396, 195, 196, 202, 208, 207},
        {},
        {671, 724, 584, 678, 753, 799, 671, 616, 552, 659, 688, 651, 733, 619, 693, 625, 693, 696, 657, 628, 707, 632, 492, 224, 127, 288, 159, 307, 146, 398, 141, 187, 509, 543, 289, 304, 379, 386, 320, 164, 219, 678, 670},
        {666, 622, 709, 686, 551, 496, 682, 621, 514, 299, 248, 249, 249},
        {650, 651, 728, 559, 620, 738, 308},
        {454, 662, 623, 662, 670, 702},
        {688, 665, 713, 725, 646, 491},
        {360, 398, 617, 571, 360, 260, 263, 273, 223, 168, 225},
        {650, 640, 641, 516, 585, 898, 967, 661, 716, 564, 492, 300},
        {849, 864, 657, 736, 870, 961, 751, 833, 849, 761, 828, 509, 631, 215, 331, 365, 303, 216, 217, 222, 170},
        {493, 329, 430, 491, 512, 469, 485, 452, 503, 491, 273, 169},
        {962, 970, 973, 921, 1016, 962, 1039, 1121, 1071, 1153, 536, 274},
        {672, 614, 664, 677, 713, 515, 239},
        {482, 302, 277, 291},
        {447, 609, 570, 609, 617, 649},
        {703, 618, 619, 558, 586, 860, 915, 683, 725, 580, 507, 342},
    };

    /** 资源包路径 */
    String[] resourcePaths = {
        "/logo.png",
        "/a.h", "/a1.h", "/a11.h",
        "/back_zuzhou.doc", "/back_junying.doc", "/back_senlin.doc",
        "/back_chengbao.doc", "/back_chengqiang.doc", "/back_shenmiao.doc",
        "",
        "/c_me.png", "/c_jianshi.png", "/c_airen.png",
        "/c_deluyi.png", "/c_gongjianshou.png", "/c_huoniao.png",
        "/c_fashi.png", "/c_shengqi.png", "/c_kulou.png", "/c_shijiu.png",
        "/c_jumo.png", "/c_huoyanshi.png", "/c_deluyi_change.png",
        "/c_fashi_change.png",
    };

    /** 脚本包路径 */
    String[] scriptPaths = {
        "/_Int1.cpp", "/_Int2.cpp", "/_Int3.cpp", "/_Int4.cpp",
        "/_Int5.cpp", "/_Int6.cpp", "/_Int7.cpp", "/_Int8.cpp",
    };

    /** 地图数据包路径 */
    String[] mapPaths = {
        "/001.map2", "/002.map2", "/003.map2",
        "/011.map2", "/012.map2", "/013.map2", "/014.map2",
        "/021.map2", "/022.map2",
        "/031.map2", "/032.map2", "/033.map2",
        "/061.map2", "/062.map2", "/063.map2",
    };

    /** 地图各层地块 [层][地块] = {地块编号, x, y, -} */
    int[][][] layerEntries;

    /** 地图各层绘制数据 [层][地块] = {地块编号, x, y, 是否可见} */
    int[][][] layerDraw;

    /** 地图每层地块数 */
    int[] layerCounts;

    /** 地图文件头数据（loadMap 填充） */
    int mapVersion, mapFlags, mapSpawn, mapLayers;
    /**
     * Resource stream for the map being read. loadMap pulls three chunks from it through
     * readMapChunk and closes it at the end.
     */
    InputStream mapStream;
    /**
     * In-memory copy of the latest chunk. closeMapReader closes and drops it, together with
     * mapReader, before the next chunk is read.
     */
    ByteArrayInputStream mapBuffer;
    DataInputStream mapReader;

    // =========================================================================
    // 场景数据
    // =========================================================================

    /** 场景规格 [场景编号] = {脚本数, 条件数, 条件长度, 动作数, 动作长度} */
    int[][] sceneSpecs = {
        {14, 15, 6, 34, 5}, {20, 21, 6, 50, 5}, {11, 12, 6, 27, 5},
        {6, 7, 6, 15, 5}, {12, 13, 6, 35, 5}, {10, 11, 6, 24, 5},
        {13, 14, 6, 31, 5}, {15, 16, 6, 38, 5}, {11, 12, 6, 25, 5},
        {13, 14, 6, 32, 5}, {3, 4, 6, 9, 5}, {19, 20, 6, 48, 5},
        {8, 9, 6, 18, 5}, {3, 4, 6, 9, 5}, {9, 10, 6, 20, 5},
        {10, 11, 6, 27, 5}, {5, 6, 6, 12, 5}, {8, 9, 6, 18, 5},
        {7, 8, 6, 17, 5}, {4, 5, 6, 10, 5}, {25, 26, 6, 62, 5},
        {15, 16, 6, 38, 5}, {3, 4, 6, 9, 5}, {13, 14, 6, 25, 5},
    };

    /** 场景数据包路径 */
    String[] scenePaths = {
        "/s01.asp", "/s02.asp", "/s03.asp",
        "/s11.asp", "/s12.asp", "/s13.asp", "/s14.asp",
        "/s21.asp", "/s22.asp",
        "/s31.asp", "/s32.asp", "/s33.asp",
        "/s41.asp", "/s42.asp", "/s43.asp",
        "/s51.asp", "/s52.asp",
        "/s61.asp", "/s62.asp", "/s63.asp", "/s64.asp",
        "/s71.asp", "/s72.asp", "/s73.asp",
    };

    /** 场景脚本 [脚本][0=条件编号, 1=动作编号][4] */
    private byte[][][] sceneScripts;

    /** 触发条件 [条件][字段] */
    int[][] triggerConditions;

    /** 触发动作 [动作][字段] */
    int[][] triggerActions;

    // =========================================================================
    // 构造
    // =========================================================================

    public GameWorld(Renderer view) {
        // loadConfig runs before any frame, so the screen size and centre fields are ready for
        // updateCamera. They are assigned inside its try block, so a failed config read leaves
        // them at 0.
        this.view = view;
        loadConfig();
    }

    // =========================================================================
    // 游戏主循环
    // =========================================================================

    /** 每帧执行一次，驱动游戏逻辑更新。 */
    public void tick() {
        // Keys are handled before the logic update, so a press that changes phase or moves a
        // cursor takes effect in the same tick. handleKey does nothing unless a press is still
        // pending.
        if (keyHeld) handleKey();
        updateLogic();
    }

    /** 每帧执行一次，通知渲染器绘制当前画面。 */
    public void paint() {
        // Phases 6, 10, 11, 12 and 15 have no case and draw nothing. Phase -1 only runs the memory
        // check and draws nothing either.
        switch (phase) {
            case -1: checkMemory(); break;
            case 0: drawSplash(); break;
            case 1: drawEmpty(); break;
            case 2: drawLoading(); break;
            case 3: drawChapterSelect(); break;
            case 4: drawMainMenu(); break;
            case 5: drawStory(); break;
            case 7: drawPlay(); break;
            case 8: drawPauseMenu(); break;
            case 9: drawPaused(); break;
            case 13: drawSkillMenu(); break;
            case 14: drawEndScreen(); break;
            case 16: drawGameOver(); break;
            case 17: drawLeftSoftKey(); break;
        }
    }

    private void drawSplash() {
        // The three splash frames load on the first paint. updateLogic sets menuImages to null
        // when the splash ends, and drawEndScreen loads them again for the closing screen.
        if (null == this.menuImages) {
            this.menuImages = new Image[3];
            this.menuImages = this.loadImages(0, 0, 2);
        }
        this.view.drawSplash(this.menuImages, 0);
    }

    private void drawEmpty() {
        return;
    }

    private void drawMainMenu() {
        // The first paint of the main menu loads every frame of resource 1 in one go. The array
        // size is taken from the same resourceSizes row that loadImages reads.
        if (null == this.sceneImages) {
            this.sceneImages = new Image[this.resourceSizes[1].length];
            this.sceneImages = this.loadImages(1, 0, this.resourceSizes[1].length - 1);
        }
        this.view.drawMainMenu(this.sceneImages,
                this.subState, this.menuCursor);
    }

    private void drawLoading() {
        this.view.drawLoading(this.sceneImages);
    }

    private void drawPlay() {
        // drawCount tells the renderer how many sorted rows of drawList are live. layerDraw
        // carries the screen positions and visibility that updateCamera wrote in the same tick.
        this.view.drawPlay(this.imageBanks, this.sceneImages,
                this.drawList, this.drawCount, this.levelInfo, this.layerDraw);
    }

    private void drawSkillMenu() {
        this.view.drawSkillMenu(this.imageBanks[0], this.sceneImages,
                this.subState, this.menuCursor);
    }

    private void drawGameOver() {
        this.view.drawGameOver(this.sceneImages);
    }

    private void drawLeftSoftKey() {
        this.view.drawLeftSoftKey(this.sceneImages);
    }

    private void drawEndScreen() {
        if (null == this.menuImages) {
            this.menuImages = new Image[3];
            this.menuImages = this.loadImages(0, 0, 2);
        }
        this.view.drawEndScreen(this.menuImages);
    }

    private void drawChapterSelect() {
        this.view.drawChapterSelect(this.sceneImages);
    }

    private void drawPauseMenu() {
        this.view.drawPauseMenu(this.sceneImages, this.menuCursor);
    }

    private void drawPaused() {
        this.view.drawPaused(this.sceneImages);
    }

    private void drawStory() {
        // storyIndex picks the chapter text in StoryData.introText. storyY, lowered every tick by
        // updateLogic, is the top of the text block, so the text scrolls upward.
        this.view.drawStory(this.sceneImages, this.imageBanks[0],
                StoryData.introText[this.storyIndex], this.storyY);
    }

    // =========================================================================
    // 内存维护
    // =========================================================================

    private void collectGarbage() {
        System.gc();
    }

    private void checkMemory() {
        // Garbage collection runs once the counter state[0] has reached the limit in state[10].
        // The main menu calls this after every confirm, and phase -1 calls it on every paint.
        if (this.state[0] >= this.state[10])
            this.collectGarbage();
    }

    // =========================================================================
    // 按键处理 —— 根据当前游戏状态分发按键事件
    // =========================================================================

    private void handleKey() {
        // A press is acted on once: the handlers clear inputPending, and keyPressed sets it again
        // for the next press. handleKey5 clears it only for key 4, so holding its scroll keys
        // keeps moving the text every tick.
        if (!this.inputPending) return;

        // Phases 0, 14 and any other phase without a case ignore keys.
        switch (this.phase) {
            case 1: handleKey1(); break;
            case 2: handleKey2(); break;
            case 3: handleKey3(); break;
            case 4: handleKey4(); break;
            case 5: handleKey5(); break;
            case 7: handleKey7(); break;
            case 8: handleKey8(); break;
            case 13: handleKey13(); break;
            case 9: handleKey9(); break;
            case 17: handleKey17(); break;
            case 16: handleKey16(); break;
        }
    }

    /** 状态 1 - 按任意键跳转到状态 2 */
    private void handleKey1() {
        // Any key leaves phase 1 for loading.
        inputPending = false;
        phase = 2;
    }

    /** 加载中 - 只消费按键 */
    private void handleKey2() {
        inputPending = false;
    }

    /** 选关页 */
    private void handleKey3() {
        // Chapter screen keys: 0 and 2 go to the previous chapter, 3 and 1 to the next, 4 and 5
        // enter the selected one, and 6 returns to the main menu. Every choice except leaving
        // waits until state[1] is 0, that is, until the slide animation that updateLogic runs has
        // ended.
        inputPending = false;
        if (keyCode != 2 && keyCode != 0) {
            if (keyCode == 3 || keyCode == 1) {
                // 下一关
                if (state[1] == 0) {
                    // Here state[0] is the selected chapter and state[58] the highest unlocked
                    // one, so the selection stops there. Moving on sets state[1] to 1 with
                    // direction state[12] = 1. updateLogic then counts state[1] up past state[11]
                    // (6) and wraps it to 0, which takes six ticks.
                    if (state[0] == state[58]) {
                        state[0] = state[58];
                    } else {
                        state[0] = state[0] + 1;
                        state[1] = 1;
                        state[12] = 1;
                    }
                }
            } else if (keyCode == 5 || keyCode == 4) {
                // 确认进入关卡
                if (state[1] == 0) {
                    // The chapter is read before clearStateExceptCarry zeroes state[0]. It becomes
                    // state[4], the script group that initLevel loads and enterLevel reads.
                    // Everything else in state except the saved fields starts at 0 for the level.
                    int old = state[0];
                    this.clearStateExceptCarry();
                    phase = 7;
                    stopMusic();
                    // Chapter 0 begins with the opening text. Phase 5 scrolls introText[0] from y
                    // 120, and when the text has passed, or key 4 skips it, phase 7 starts the
                    // level.
                    if (old == 0) {
                        state[4] = 0;
                        phase = 5;  // 先播放开场文字
                        storyIndex = 0;
                        storyY = 120;
                    } else {
                        state[4] = old;
                    }
                    // resetHud leaves state[7], state[8] and state[9] at 0, which makes initLevel,
                    // enterLevel and loadSceneData run their one-time setup on the first play
                    // frame.
                    resetHud();
                    spareImages = null;
                }
            } else if (keyCode == 6) {
                // 返回主菜单
                resetLevel();
                sceneImages = null;
                spareImages = null;
                imageBanks = null;
            }
        } else {
            // 上一关
            if (state[1] == 0) {
                // Stepping back is allowed from chapter 1 upward. state[1] starts at state[11] (6)
                // with direction 2, and updateLogic counts it down one per tick until it is 0 and
                // input is accepted again.
                if (state[0] == 0) {
                    state[0] = 0;
                } else {
                    state[0] = state[0] - 1;
                    state[1] = state[11];
                    state[12] = 2;
                }
            }
        }
    }

    /** 主菜单及其子页面 */
    private void handleKey4() {
        inputPending = false;
        switch (this.subState) {
            case 0: // 主菜单导航
                if (keyCode == 2 || keyCode == 0) {
                    // The main menu cursor runs 0 to 5 and wraps at both ends. 0 starts over
                    // (asking first when a save exists), 1 starts with the saved progress, 2 opens
                    // volume, 3 opens help, 4 opens a page left with keys 6 or 7, and 5 asks the
                    // application to exit.
                    if (menuCursor == 0) menuCursor = 5;
                    else menuCursor--;
                } else if (keyCode == 3 || keyCode == 1) {
                    if (menuCursor == 5) menuCursor = 0;
                    else menuCursor++;
                } else if (keyCode == 5 || keyCode == 4) {
                    if (menuCursor == 0) {
                        if (hasSave) subState = 4; // 有存档时先确认覆盖
                        else {
                            phase = 2;
                            // A value from 0 to 3 is picked for state[62] before loading, and
                            // state[0] is zeroed so the loading phase counts its steps from 1.
                            // Nothing is reset here, so loading step 8 reads back whatever
                            // progress the save record holds.
                            state[62] = Math.abs(random.nextInt()) % 4;
                            state[0] = 0;
                        }
                    } else if (menuCursor == 1) {
                        phase = 2;
                        state[62] = Math.abs(random.nextInt()) % 4;
                        state[0] = 0;
                    } else if (menuCursor == 2) {
                        subState = 1; settingsFromPause = 0; // 音量页
                    } else if (menuCursor == 3) {
                        subState = 2; helpFromPause = 0; helpPage = 0; // 帮助页
                    } else if (menuCursor == 4) {
                        subState = 3;
                    } else if (menuCursor == 5) {
                        exitRequested = true;
                    }
                    // Every confirm on the main menu also runs the memory check.
                    checkMemory();
                }
                break;
            case 1: // 音量设置
                // Keys 2 and 1 lower volumeLevel and keys 0 and 3 raise it, within 0 to 5. The
                // player is paused, set to volumeLevel * 20 on VolumeControl's 0 to 100 scale, and
                // restarted only above level 0, so level 0 leaves the music stopped. Example:
                // level 3 sets 60.
                if (keyCode == 2 || keyCode == 1) {
                    if (volumeLevel > 0) volumeLevel--;
                    pauseMusic();
                    volumeControl.setLevel(volumeLevel * 20);
                    if (volumeLevel > 0) resumeMusic();
                } else if (keyCode == 0 || keyCode == 3) {
                    if (volumeLevel < 5) volumeLevel++;
                    pauseMusic();
                    volumeControl.setLevel(volumeLevel * 20);
                    if (volumeLevel > 0) resumeMusic();
                } else if (keyCode == 5 || keyCode == 4) {
                    // settingsFromPause picks the way back. From the main menu, menu track 0
                    // starts again. From the pause menu, the level track restarts (state[4], with
                    // chapter 0 mapped to track 1) and enterLevelFlags reopens the pause menu.
                    if (settingsFromPause == 0) {
                        subState = 0;
                        if (hasSave) menuCursor = 1; else menuCursor = 0;
                        playTrack(0);
                        if (volumeLevel > 0) resumeMusic();
                    } else {
                        // 返回暂停菜单
                        stopMusic();
                        int track;
                        if (state[4] == 0) track = 1; else track = state[4];
                        playTrack(track);
                        if (volumeLevel > 0) resumeMusic();
                        enterLevelFlags();
                    }
                }
                break;
            case 2: // 帮助页
                // Key 0 scrolls the help text back one step and stops at 0.
                if (keyCode == 0) {
                    if (this.helpPage < 1) this.helpPage = 0;
                    else this.helpPage -= 1;
                } else if (keyCode == 1) {
                    // Scrolling stops at controlsHelp.length / pageLines: with 20 lines and
                    // pageLines 5, offsets run 0-4.
                    if (this.helpPage >= StoryData.controlsHelp.length / StoryData.pageLines) this.helpPage = StoryData.controlsHelp.length / StoryData.pageLines;
                    else this.helpPage += 1;
                }
                // Keys 6 and 7 leave help; helpFromPause chooses between the main menu and the
                // pause menu.
                if (keyCode == 6 || keyCode == 7) {
                    if (this.helpFromPause == 0) {
                        this.subState = 0;
                        // Every return to the main menu puts the cursor on 1 when a save exists
                        // and on 0 otherwise.
                        if (hasSave) this.menuCursor = 1;
                        else this.menuCursor = 0;
                    } else {
                        this.enterLevelFlags();
                    }
                }
                break;
            case 3:
                if (keyCode == 6 || keyCode == 7) {
                    subState = 0;
                    if (hasSave) menuCursor = 1;
                    else menuCursor = 0;
                }
                break;
            case 4: // 覆盖存档确认
                // Confirming the overwrite writes the default progress to record 1 with resetSave
                // before loading starts, so loading step 8 reads back stage 1 and chapter 0.
                if (keyCode == 4 || keyCode == 5) {
                    resetSave();
                    phase = 2;
                    state[62] = Math.abs(random.nextInt()) % 4;
                    state[0] = 0;
                } else if (keyCode == 6 || keyCode == 7) {
                    this.subState = 0;
                    if (hasSave) this.menuCursor = 1;
                    else this.menuCursor = 0;
                }
                break;
            case 8:
                if (keyCode == 6 || keyCode == 7) {
                    subState = 0;
                    if (hasSave) menuCursor = 1;
                    else menuCursor = 0;
                } else if (keyCode == 3 || keyCode == 1
                        || keyCode == 2 || keyCode == 0) {
                    // Any direction key switches between subpages 8 and 9.
                    subState = 9;
                }
                break;
            case 9:
                if (keyCode == 6 || keyCode == 7) {
                    subState = 0;
                    if (hasSave) menuCursor = 1;
                    else menuCursor = 0;
                } else if (keyCode == 3 || keyCode == 1
                        || keyCode == 2 || keyCode == 0) {
                    subState = 8;
                }
                break;
        }
    }

    /** 打开暂停菜单 */
    private void enterLevelFlags() {
        {
            // Opens the pause menu with the cursor on 7 (resume) and clears both return flags, so
            // a later visit to volume or help from the main menu returns to the main menu.
            phase = 8;
            menuCursor = 7;
            settingsFromPause = 0;
            helpFromPause = 0;
        }
    }

    /** 滚动文字页 - 确认跳过，上下调整位置 */
    private void handleKey5() {
        // Key 4 skips the text: the opening text (storyIndex 0) goes straight to play, and the
        // closing text goes to the end screen. Key 0 moves the text 2 px further up and key 1
        // moves it 2 px back down.
        if (keyCode == 4) {
            inputPending = false;
            if (storyIndex == 0) {
                phase = 7;
            } else {
                phase = 14;
                state[0] = 0;
            }
        } else if (keyCode == 0) {
            storyY -= 2;
        } else if (keyCode == 1) {
            storyY += 2;
        }
    }

    /**
     * 游戏中的菜单类按键：暂停 (5)、对话翻页 (4)、加点菜单 (6)、切换技能 (13)。
     */
    private void handleKey7() {
        inputPending = false;
        if (keyCode == 5) {  // 暂停菜单
            // The pause menu opens only when state[16] has run down to 0 and state[17] is 0.
            // advanceTick lowers both by one each tick.
            if (state[16] <= 0 && state[17] == 0) {
                phase = 8;
                menuCursor = 7;
            }
        } else if (keyCode == 4) {  // 对话翻页
            // state[3] == 1 together with state[22] == 1 means a dialogue box is open. state[18]
            // picks the dialogue, state[19] the line and state[20] the position within it. Once
            // state[20] reaches the length of the current line, the next line starts and the
            // speaker side state[21] flips. After the last line all four are reset, with state[18]
            // = -1.
            if (state[3] == 1 && state[22] == 1) {
                if (state[18] >= 0 && state[19] < StoryData.dialogues[state[18]].length) {
                    state[20]++;
                    if (state[20] == StoryData.dialogues[state[18]][state[19]].length) {
                        state[19] += 1; state[20] = 0;
                        // 说话人左右交替
                        state[21] = (state[21] + 1) % 2;
                        if (state[19] == StoryData.dialogues[state[18]].length) {
                            state[22] = 0; state[18] = -1; state[19] = 0; state[20] = 0;
                        }
                    }
                }
            }
        } else if (keyCode == 6) {  // 加点菜单
            // state[38] is the key tutorial step. Step 8 waits for key 6, so pressing it here ends
            // the tutorial (-1). The skill menu opens on subpage 5 with cursor 11, but only
            // outside dialogue (state[3] == 0).
            if (state[38] == 8) state[38] = -1;
            if (state[3] == 0) {
                phase = 13; subState = 5; menuCursor = 11;
            }
        } else if (keyCode == 13) {  // 切换到下一个已解锁的技能槽
            // Moves to the next slot whose level is above 0, wrapping after slot 3. New saves and
            // a reset give slot 0 level 1, so from those states the loop always finds a slot.
            do {
                slotIndex++;
                if (slotIndex == 4) slotIndex = 0;
            } while (slots[slotIndex][2] <= 0);
        }
    }

    /**
     * 暂停菜单 —— 上下选择，确认执行。
     * 7=继续, 8=音量, 9=帮助, 10=返回主菜单。
     */
    private void handleKey8() {
        // The pause cursor runs 7 to 10 and wraps. Entries 8 and 9 reuse the main menu's volume
        // and help pages (phase 4), with a flag set so they come back here.
        inputPending = false;
            if (keyCode == 2 || keyCode == 0) {
                if (menuCursor == 7) menuCursor = 10;
                else menuCursor--;
            } else if (keyCode == 3 || keyCode == 1) {
                if (menuCursor == 10) menuCursor = 7;
                else menuCursor++;
            } else if (keyCode == 5 || keyCode == 4) {
                if (menuCursor == 7) phase = 7;
                else if (menuCursor == 8) {
                    phase = 4; subState = 1; settingsFromPause = 1;
                } else if (menuCursor == 9) {
                    phase = 4; subState = 2; helpFromPause = 1;
                } else if (menuCursor == 10) {
                    resetLevel();
                }
            }
    }

    /** 状态 9 - 任意键返回游戏 */
    private void handleKey9() {
        inputPending = false;
        phase = 7;
    }

    /** 状态 17 - 只消费按键 */
    private void handleKey17() {
        inputPending = false;
    }

    /**
     * 加点菜单（状态 13）。
     */
    private void handleKey13() {
        inputPending = false;

        switch (this.subState) {
            case 5:
                // The top page toggles the cursor between 11, which opens point spending (subpage
                // 6), and 12, which opens the reset page (subpage 7 with cursor 13). Key 6 goes
                // back to play.
                if (keyCode == 0 || keyCode == 1) {
                    if (menuCursor == 11) menuCursor = 12;
                    else menuCursor = 11;
                } else if (keyCode == 4 || keyCode == 5) {
                    if (menuCursor == 11) subState = 6;
                    else { subState = 7; menuCursor = 13; }
                } else if (keyCode == 6) {
                    phase = 7;
                }
                break;
            case 6: // 分配技能点
                if (keyCode == 6) {
                    subState = 5; menuCursor = 11;
                } else if (keyCode == 1) {
                    // state[51] chooses the target: 0 is the combo length and 1 to 4 are skill
                    // slots 0 to 3. Keys 1 and 0 move it within 0 to 4, and state[57] holds the
                    // unspent points.
                    if (state[51] < 4) state[51]++;
                } else if (keyCode == 0) {
                    if (state[51] > 0) state[51]--;
                } else if ((keyCode == 4 || keyCode == 5) && state[57] > 0) {
                    // A point on the combo raises comboLimit by one, up to 6, and keeps state[52]
                    // in step. A point on a slot raises its level, up to 5, mirrors it in
                    // state[53] to state[56], and recomputes damage, cost and duration with
                    // refreshSlot. Example: state[51] = 2 raises slots[1][2] and state[54].
                    if (state[51] == 0 && comboLimit < 6) {
                        comboLimit += 1;
                        state[52] += 1; state[57]--;
                    } else if (state[51] > 0 && slots[state[51] - 1][2] < 5) {
                        if (state[51] == 1) state[53]++;
                        if (state[51] == 2) state[54]++;
                        if (state[51] == 3) state[55]++;
                        if (state[51] == 4) state[56]++;
                        slots[state[51] - 1][2]++;
                        state[57]--;
                        refreshSlot(state[51] - 1);
                    }
                }
                break;
            case 7: // 重置加点（降一级）
                if (keyCode == 0 || keyCode == 1) {
                    if (menuCursor == 13) menuCursor = 14;
                    else menuCursor = 13;
                } else if (keyCode == 4 || keyCode == 5) {
                    if (menuCursor == 14) {
                        subState = 5; menuCursor = 11;
                    } else {
                        // Resetting costs one stage, never going below 1, and refunds every point.
                        // Example: at stage 5 the player drops to stage 4 and gets 3 unspent
                        // points, while the combo returns to 2, slot 0 to level 1 and the other
                        // slots to 0.
                        if (heroes[0].stage > 1) {
                            heroes[0].stage -= 1;
                        }
                        state[65] = heroes[0].stage;
                        state[57] = heroes[0].stage - 1;
                        state[52] = 1; state[53] = 1; state[54] = 0;
                        state[55] = 0; state[56] = 0;
                        comboLimit = 2;
                        slots[0][2] = 1;
                        slots[1][2] = 0; slots[2][2] = 0; slots[3][2] = 0;
                        refreshSlot(0); refreshSlot(1); refreshSlot(2); refreshSlot(3);
                        // Experience is set to the start of the new stage: state[66] takes the
                        // threshold of the stage below, levelStats[stage - 2][5], or 0 at stage 1,
                        // and state[67] takes the threshold for the next level-up. Then hp, mana,
                        // mass and resistance come from the new stage's row, with hp and mana cut
                        // down to the new maxima.
                        state[67] = StoryData.levelStats[heroes[0].stage - 1][5];
                        if (heroes[0].stage == 1) state[66] = 0; else {
                            state[66] = StoryData.levelStats[heroes[0].stage - 2][5];
                        }
                        heroes[0].progress = state[66];
                        heroes[0].maxHp = StoryData.levelStats[heroes[0].stage - 1][0];
                        heroes[0].maxMana = StoryData.levelStats[heroes[0].stage - 1][1];
                        heroes[0].mass = StoryData.levelStats[heroes[0].stage - 1][2];
                        heroes[0].resistance = StoryData.levelStats[heroes[0].stage - 1][3];
                        if (heroes[0].hp >= heroes[0].maxHp) heroes[0].hp = heroes[0].maxHp;
                        if (heroes[0].mana >= heroes[0].maxMana) {
                            heroes[0].mana = heroes[0].maxMana;
                        }
                        state[28] = heroes[0].maxHp;
                        state[29] = heroes[0].maxMana;
                        state[26] = heroes[0].hp;
                        state[27] = heroes[0].mana;
                        state[69] = heroes[0].mass;
                        // Same formula as updateStage. comboLimit is 2 after the reset, so the
                        // combo term adds 0.
                        state[68] = StoryData.levelStats[heroes[0].stage - 1][4]
                                + 60 + (comboLimit - 2) * 2;
                        subState = 5; menuCursor = 11;
                    }
                } else if (keyCode == 6) {
                    subState = 5; menuCursor = 11;
                }
                break;
        }
    }

    /**
     * 失败页（状态 16）—— 按键 5 返回主菜单。
     */
    private void handleKey16() {
        inputPending = false;
        if (keyCode == 5) {
            this.resetLevel();
        }
    }

    /**
     * 释放图片，返回主菜单并播放菜单音乐。
     */
    public void resetLevel() {
        // The arrays are dropped before System.gc so the collector can take the images. The next
        // loading phase rebuilds imageBanks because loadSceneImages fills it only when it is null.
        // Heroes, pools and GameData tables stay.
        imageBanks = null; menuImages = null; sceneImages = null;
        System.gc(); Thread.yield();
        phase = 4; subState = 0;
        if (hasSave) menuCursor = 1; else menuCursor = 0;
        // resetLevel always starts track 6, while the splash exit and the volume page's return
        // start track 0.
        playTrack(6);
        if (volumeLevel > 0) resumeMusic();
    }

    // =========================================================================
    // 输入事件接口
    // =========================================================================

    /** 按键按下回调，由渲染器转发。 */
    public void keyPressed(int code) {
        // Only the latest key is tracked. A new press replaces keyCode, marks it pending and not
        // yet used by play (inputConsumed false), and notes it as held (releaseReady false).
        this.keyCode = code;
        this.keyHeld = true;
        this.inputPending = true;
        this.inputConsumed = false;
        this.releaseReady = false;
    }

    /**
     * 按键释放回调，由渲染器转发。
     * 若按键已被消费或无待处理输入，则立即清除按键状态。
     */
    public void keyReleased(int key) {
        // A release clears the key at once only if it was already used or nothing is pending.
        // Otherwise releaseReady lets the end of updateLogic clear it after updateInput has read
        // it, so a tap shorter than a tick still reaches the play logic once.
        this.releaseReady = true;
        if (this.inputConsumed || !this.inputPending) {
            this.keyHeld = false;
            this.inputPending = false;
            this.keyCode = -1;
        }
    }

    // =========================================================================
    // 逻辑更新 —— 根据当前状态执行帧更新逻辑
    // =========================================================================

    private void updateLogic() {
        switch (this.phase) {
            case 0:
                // The splash lasts 60 ticks counted in state[0]. At the end it frees the splash
                // images, creates or detects the save record through initSave, opens the main menu
                // with the cursor chosen from hasSave, and starts track 0.
                this.state[0]++;
                this.state[10] = 60;
                if (this.state[0] >= this.state[10]) {
                    menuImages = null;
                    System.gc(); Thread.yield();
                    this.state[0] = 0;
                    this.phase = 4;
                    initSave();
                    if (hasSave) menuCursor = 1; else menuCursor = 0;
                    playTrack(0);
                    if (volumeLevel > 0) resumeMusic();
                }
                break;
            case 2:
                // Loading runs loadStep for tick numbers 1 to 10, one step per tick, and then
                // waits until tick 60. Afterwards the chapter screen opens with state[0] = 0 as
                // the selection and state[11] = 6 as the slide length.
                this.state[0]++;
                this.loadStep(this.state[0]);
                this.state[10] = 60;
                if (this.state[0] >= this.state[10]) {
                    this.state[0] = 0;
                    this.phase = 3;
                    this.state[11] = 6;
                    this.state[10] = 7;
                }
                break;
            case 3:
                // state[3] counts ticks on the chapter screen. While state[1] is above 0, the
                // slide runs one step per tick in the direction handleKey3 set in state[12]:
                // forward from 1 up past 6 to 0, or backward from 6 down to 0.
                this.state[3]++;
                if (this.state[1] > 0) {
                    if (this.state[12] == 1) {
                        this.state[1]++;
                        if (this.state[1] > this.state[11]) this.state[1] = 0;
                    } else if (this.state[12] == 2) {
                        this.state[1]--;
                    }
                }
                break;
            case 5:
                this.storyY -= this.scrollSpeed;
                // The text counts as gone once storyY + lines * 20 reaches 0. Starting at 120
                // with 10 lines at speed 1, that takes 320 frames. Chapter 0 leads into the level
                // and chapter 1 into the closing screen.
                if (this.storyY + StoryData.introText[this.storyIndex].length * 20 <= 0) {
                    if (this.storyIndex == 0) {
                        this.phase = 7;
                    } else if (this.storyIndex == 1) {
                        this.phase = 14;
                        this.state[0] = 0;
                    }
                }
                break;
            case 7:
                // One play frame runs in a fixed order. The three setup calls act only while their
                // flags state[7], state[8] and state[9] are 0. Input and enemy and companion AI
                // run only when state[3] is 0. Skills and movement come before the camera and
                // bounds, attacks are spawned and boxes tested on the moved positions, and the
                // scene triggers run last.
                initLevel();
                enterLevel();
                loadSceneData();
                if (this.state[3] == 0) {
                    updateInput();
                    updateAllAi();
                }
                updateSlots();
                updateSprites();
                updateCamera();
                clampActors();
                spawnAttacks();
                updateSpritesDone();
                updateLifeState();
                sortDrawList();
                advanceTick();
                runTriggers();
                break;
            case 14:
                // The closing screen lasts 48 ticks and then returns to the main menu through
                // resetLevel. playTrack(0) then closes the track resetLevel started and loads
                // track 0.
                this.state[0]++;
                this.state[10] = 48;
                if (this.state[0] >= this.state[10]) {
                    this.state[0] = 0;
                    this.resetLevel();
                    this.playTrack(0);
                    if (volumeLevel > 0) this.resumeMusic();
                }
                break;
        }
        // Clears a key that updateInput has used and the player has released, so a tap acts once.
        // A key still held stays in keyCode and acts again next tick.
        if (this.inputConsumed && this.releaseReady) {
            this.inputPending = false;
            this.keyHeld = false;
            this.keyCode = -1;
        }
        // The renderer receives the state array at the end of every tick, after all of this tick's
        // writes.
        this.view.setState(this.state);
    }

    private void reserveA() { }

    private void reserveB() { }

    /** 清除游戏数据（保留存档字段） */
    private void clearStateExceptCarry() {
        // The skipped indices 52 to 58, 65 and 66 are exactly the nine fields in the save record.
        // Stage, experience, unlocked chapters and skill points therefore survive entering a
        // level, while everything else becomes 0, including the frame counter state[0].
        for (int i = 0; i < state.length; i++) {
            if (i == 65 || i == 57 || i == 66 || i == 58 || i == 52 || i == 53 || i == 54 || i == 55 || i == 56) continue;
            state[i] = 0;
        }
    }

    /**
     * 从指定路径加载图片。加载失败返回 null。
     */
    public javax.microedition.lcdui.Image loadImage(String path) {
        // Returns null instead of throwing when createImage fails, after printing the path.
        try {
            return javax.microedition.lcdui.Image.createImage(path);
        } catch (Exception e) {
            System.out.println(path + "  装载错误！");
        }
        return null;
    }

    // =========================================================================
    // 分步加载
    // =========================================================================

    private void loadStep(int i) {
        // Called with the tick number, so steps 1 to 10 each get their own tick and the loading
        // screen is painted between them. The order matters: loadCast (2) creates heroes, slots
        // and levelInfo, which initSkillTables (5) and readSave (8) write into, and
        // loadSceneImages (3) creates imageBanks before the banks are filled.
        switch (i) {
            case 1: loadCoreData(); break;
            case 2: loadCast(); break;
            case 3: loadSceneImages(); break;
            case 4: loadHeroImages(); break;
            case 5: initSkillTables(); break;
            case 6: loadMenuBank(); break;
            case 7: loadCompanionImages(); break;
            case 8: loadSavedProgress(); break;
            case 9: loadStep9(); break;
            case 10: loadStep10(); break;
        }
    }

    private void loadCoreData() {
        // This releases main-menu frames the game no longer draws. sceneImages must already exist,
        // and drawMainMenu creates it on the first main-menu paint.
        for (int i = 0; i < this.sceneImages.length; i++) {
            if (i == 0 || (i >= 3 && i <= 11) || i == 33 || i == 34 || i == 51) {
                this.sceneImages[i] = null;
            }
        }
        System.gc(); Thread.yield();
        this.camera = new ScreenLayout();
        GameData.init();
    }

    private void loadCast() {
        this.heroes = new GameView[2];
        // Hero 0 is the player, with kind 0. Hero 1 is the summoned companion, with kind 8, the
        // kind skill 3 gives it again in updateSlots.
        this.heroes[0] = new GameView(); this.heroes[0].initKind((byte) 0);
        this.heroes[1] = new GameView(); this.heroes[1].initKind((byte) 8);
        // Twenty projectile slots and ten pickup slots are allocated once here and reused for
        // every level; loadSceneData sizes the draw list again for each wave.
        this.drawList = new int[30][21];
        this.projectiles = new Projectile[20];
        for (int j = 0; j < this.projectiles.length; j++) {
            this.projectiles[j] = new Projectile();
        }
        this.pickups = new Pickup[10];
        for (int j = 0; j < this.pickups.length; j++) {
            this.pickups[j] = new Pickup();
        }
        // Four skill slots of eight fields each, and the nine levelInfo fields described at its
        // declaration.
        this.slots = new int[4][8];
        this.levelInfo = new int[9];
    }

    private void loadSceneImages() {
        // Clears the chapter, stage and slide fields before play starts. The bank array gets one
        // entry per resource group, and bank 1 is filled from resource 3 while it is still empty.
        this.state[4] = 0;
        this.state[5] = 0;
        this.state[1] = 0;
        if (null == this.imageBanks) {
            this.imageBanks = new Image[this.resourceSizes.length][];
            imageBanks[1] = new Image[this.resourceSizes[2 + this.regionIndex + 1].length];
            imageBanks[1] = this.loadImages(3, 0, this.resourceSizes[2 + this.regionIndex + 1].length - 1);
        }
        // The width and height of every frame in bank 1 go to GameData.effectSizes. This reads
        // every frame, so all of bank 1 must have loaded.
        GameData.effectSizes = new int[this.resourceSizes[2 + this.regionIndex + 1].length][2];
        for (int i = 0; i < this.resourceSizes[2 + this.regionIndex + 1].length; i++) {
            GameData.effectSizes[i][0] = this.imageBanks[1][i].getWidth();
            GameData.effectSizes[i][1] = this.imageBanks[1][i].getHeight();
        }
        System.gc(); Thread.yield();
    }

    private void loadHeroImages() {
        this.loadPersonImages(0);
        this.clearBuffer();
        System.gc(); Thread.yield();
    }

    /**
     * GameData.stats has room for the 8 script groups in scriptPaths and tileSizes for the 6
     * backgrounds in layerScroll.
     */
    private void initSkillTables() {
        // Starts with the first slot selected and no skill running. GameData.stats gets one empty
        // entry per script group, filled on demand by loadScript from initLevel.
        // GameData.tileSizes gets one entry per background, filled by loadBackImages.
        this.refreshSlot(0);
        this.slotIndex = 0;
        this.activeSkill = -1;
        GameData.stats = new int[8][][][][];
        GameData.tileSizes = new int[6][][];
    }

    private void loadMenuBank() {
        if (null == this.imageBanks[0]) {
            // Bank 0 is filled from resource 2 while it is still empty. drawSkillMenu and
            // drawStory pass it to the renderer.
            this.imageBanks[0] = new Image[2 + this.resourceSizes[this.regionIndex].length];
            imageBanks[0] = this.loadImages(2, 0, this.resourceSizes[2 + this.regionIndex].length - 1);
        }
        this.clearBuffer();
        System.gc(); Thread.yield();
    }

    private void loadCompanionImages() {
        // The companion's frames are loaded ahead of play, and enterLevel never frees bank
        // personBase + 8, so a summon during play needs no loading.
        this.loadPersonImages(8);
        this.clearBuffer();
        System.gc(); Thread.yield();
    }

    private void loadSavedProgress() {
        // readSave writes stage, experience and slot levels into the heroes and slots created in
        // step 2.
        this.readSave();
    }

    private void loadStep9() {
    }

    private void loadStep10() {
    }

    // =========================================================================
    // 关卡运行
    // =========================================================================

    private void resetHud() {
        // Zeroes the three setup flags and closes any dialogue box (state[22]). It also sets
        // state[12] to 20 and state[15] to 10, the targets advanceTick counts toward in its rising
        // modes.
        state[7] = 0;
        state[8] = 0;
        state[9] = 0;
        state[12] = 20;
        state[15] = 10;
        state[22] = 0;
    }

    /** 偶数步时让画面偏移 1 像素。 */
    private void nudgeScroll(int step) {
        if (step % 2 == 0) {
            levelInfo[4]++;
            levelInfo[5]++;
        }
    }

    private void initLevel() {
        // Runs once per level while state[7] is 0. It resets the camera, puts the player at (20,
        // 20) on stage 0 with no wave, hides the companion, remembers the experience at level
        // start, and loads script group state[4] if it is not cached. enterLevel reads that script
        // later in the same frame, so this order must stay.
        if (state[7] == 0) {
            state[7] = 1;
            camera.reset();
            levelInfo[6] = camera.posXOffset;
            levelInfo[7] = camera.posYExtra;
            state[13] = 0;
            heroes[0].action = 0;
            state[5] = 0;
            state[8] = 0;
            this.frameCounter = 0L;
            this.levelStartProgress = heroes[0].progress;
            heroes[0].posX = 20;
            heroes[0].posY = 20;
            heroes[1].alive = false;
            heroes[1].visible = false;
            if (null == GameData.stats[this.state[4]]) {
                loadScript(this.state[4]);
            }
        }
    }

    private void enterLevel() {
        // state[8] at 0 makes enterLevel set up stage state[5]: music, images, map, scene triggers
        // and camera. Afterwards state[8] counts up by one a frame and stops at 4.
        if (this.state[8] == 0) {
            this.state[8] = 1;
            this.state[6] = 0;
            this.state[9] = 0;
            this.state[25] = 0;
            this.state[3] = 0;
            this.state[13] = 0;
            this.stopMusic();
            // Row [stage][0][0] of the script holds the background, scene and map numbers and the
            // music track. Row [stage][0][1] lists the person groups the stage needs.
            int trackId = GameData.stats[this.state[4]][this.state[5]][0][0][3];
            int backId = GameData.stats[this.state[4]][this.state[5]][0][0][0];
            int sceneId = GameData.stats[this.state[4]][this.state[5]][0][0][1];
            int mapId = GameData.stats[this.state[4]][this.state[5]][0][0][2];
            int[] personList = GameData.stats[this.state[4]][this.state[5]][0][1];
            this.playTrack(trackId);
            if (this.volumeLevel > 0) this.resumeMusic();
            // 清理旧的背景和角色图片
            for (int bank = this.backBase; bank < this.personBase; bank++) {
                this.imageBanks[bank] = null;
            }
            for (int step = 1; step < 14; step++) {
                if (step != 8) {
                    this.imageBanks[this.personBase + step] = null;
                }
            }
            System.gc(); Thread.yield();
            // loadBackImages fills GameData.tileSizes for this background before updateCamera
            // needs it. loadMap reads mapSpawn, which camera.setLevel then uses. loadScene
            // restarts the trigger list at its first row.
            this.loadBackImages(backId);
            this.loadMap(mapId, backId);
            this.loadScene(sceneId);
            this.camera.setLevel(this.mapSpawn);
            // When layer 8 of the map holds exactly two entries, the first entry's x becomes
            // bandTop and its y becomes bandBottom, the y limits clampActors uses. This index
            // requires mapLayers to be at least 8.
            if (this.layerEntries[8].length == 2) {
                this.camera.bandTop = this.layerEntries[8][0][1];
                this.camera.bandBottom = this.layerEntries[8][0][2];
            }
            // Loads each person group the stage lists; loadPersonImages skips groups already in
            // memory.
            for (int index = 0; index < personList.length; index++) {
                this.loadPersonImages(personList[index]);
            }
            // Clears every drop left over from the previous stage.
            for (int index = 0; index < this.pickups.length; index++) {
                this.pickups[index].kind = 0;
            }
            // levelInfo[3] selects the rows of layerScroll and frameSwapTable in updateCamera, so
            // it has to be a background number from 0 to 5.
            this.levelInfo[3] = backId;
        }
        if (this.state[8] <= 3) {
            this.state[8] += 1;
        }
    }

    private void loadSceneData() {
        // Runs when state[9] is 0 to set up wave state[6] of the current stage. Wave counters are
        // reset, every wave after the first opens with a camera pan, and the enemy list is rebuilt
        // from script block [stage][wave + 1].
        if (this.state[9] == 0) {
            this.state[9] = 1;
            this.enemies = null;
            this.state[0] = 0;
            this.state[42] = 0;
            this.state[39] = 0;
            this.state[40] = 0;
            this.state[3] = 0;
            this.state[1] = 0;
            this.state[64] = -1;
            cameraPanning = false;
            if (this.state[6] > 0) cameraPanning = true;
            this.fallTargetIndex = -1;
            // The companion's target indexes the old wave's enemies.
            this.heroes[1].ownerIndex = -1;
            this.camera.loadOffsets(this.state[4], this.state[5], this.state[6]);
            // 加载本波敌人配置
            int count = GameData.stats[this.state[4]][this.state[5]][this.state[6] + 1].length - 1;
            this.enemies = new GameView[count];
            this.hitLog = new int[2][count];
            // A draw row for every enemy, hero, projectile and pickup, since all can show at once.
            this.drawList = new int[count + this.heroes.length + this.projectiles.length + this.pickups.length][21];
            for (int index = 0; index < count; index++) {
                this.enemies[index] = new GameView();
                this.enemies[index].initKind((byte) GameData.stats[this.state[4]][this.state[5]][this.state[6] + 1][index + 1][0]);
                this.enemies[index].posX = GameData.stats[this.state[4]][this.state[5]][this.state[6] + 1][index + 1][1];
                this.enemies[index].posY = GameData.stats[this.state[4]][this.state[5]][this.state[6] + 1][index + 1][2];
                this.enemies[index].bonusDrop = GameData.stats[this.state[4]][this.state[5]][this.state[6] + 1][index + 1][3];
                this.enemies[index].action = 0;
                // A y above 10000 parks an enemy off the field, hidden and inactive. clampActors
                // revives it as soon as a spawner or trigger gives it a normal y.
                if (this.enemies[index].posY > 10000) {
                    this.enemies[index].alive = false;
                    this.enemies[index].visible = false;
                }
                // state[42] counts the wave's enemies, parked ones included. It drops by one as
                // each enemy finishes dying in updateLifeState and rises when spawners add one.
                this.state[42] += 1;
            }
            // Enemy 0 of chapter 7 stage 2 gets 8000 hp, replacing whatever initKind gave it.
            if (this.state[4] == 7 && this.state[5] == 2) {
                this.enemies[0].maxHp = 8000;
                this.enemies[0].hp = 8000;
            }
            this.levelInfo[0] = this.state[4];
            this.levelInfo[1] = this.state[5];
            this.levelInfo[2] = this.state[6];
        }
    }

    private void updateSprites() {
        // While state[10] is above 0, every actor is set to stand but is still stepped. Dead
        // actors are not stepped, and during a camera pan enemies stay frozen while the heroes
        // keep moving. markTurn then flags enemies that have crossed a limit.
        if (this.state[10] > 0) {
            this.heroes[0].action = 0;
            this.heroes[1].action = 0;
            for (int i = 0; i < this.enemies.length; i++) {
                if (this.enemies[i].alive) this.enemies[i].action = 0;
            }
        }
        if (this.heroes[0].alive) this.heroes[0].actionStep(this.heroes[0].action);
        if (this.heroes[1].alive) this.heroes[1].actionStep(this.heroes[1].action);
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].alive && !cameraPanning) {
                this.enemies[i].actionStep(this.enemies[i].action);
                this.markTurn(i);
            }
        }
        // Live shots move and live drops count down every frame, pans included.
        for (int i = 0; i < this.projectiles.length; i++) {
            if (this.projectiles[i].kind > 0) this.projectiles[i].advance();
        }
        for (int i = 0; i < this.pickups.length; i++) {
            if (this.pickups[i].kind > 0) this.pickups[i].countDown();
        }
    }

    private void updateInput() {
        this.updateCombo();
        // 按键 4 的按住/松开计时 (cooldowns[4]: >=0 按住帧数, <0 松开帧数)
        if (this.keyCode == 4) {
            // Key 4 hold counter: the first tick held gives 1, and it stops at 20. The first tick
            // after release gives -2, then -3 and so on down to -20, so the combo test below
            // (above -4) still passes for two ticks after release.
            if (this.cooldowns[4] < 0) this.cooldowns[4] = 0;
            if (this.cooldowns[4] < 20) this.cooldowns[4]++;
        } else {
            if (this.cooldowns[4] >= 0) this.cooldowns[4] = -1;
            if (this.cooldowns[4] > -20) this.cooldowns[4]--;
        }
        // Player control needs the player alive, canAct set and state[40] other than 2. In Boss
        // mode 2 the keys steer the aim point instead.
        if (this.heroes[0].alive && this.canAct && this.state[40] != 2) {
            switch (this.keyCode) {
                // With no key the player stands. Keys 0 and 1 move with moveDir 30 and 40 without
                // turning. Keys 2 and 3 move with moveDir 10 and 20 and also turn the player that
                // way when role is 0.
                case -1:
                    this.heroes[0].action = 0;
                    break;
                case 0:
                    this.heroes[0].action = 1;
                    this.heroes[0].moveDir = 30;
                    break;
                case 1:
                    this.heroes[0].action = 1;
                    this.heroes[0].moveDir = 40;
                    break;
                case 2:
                    this.heroes[0].action = 1;
                    this.heroes[0].moveDir = 10;
                    if (this.heroes[0].role == 0) this.heroes[0].facing = 10;
                    break;
                case 3:
                    this.heroes[0].action = 1;
                    this.heroes[0].moveDir = 20;
                    if (this.heroes[0].role == 0) this.heroes[0].facing = 20;
                    break;
                case 4:
                    // Key 4 only starts a combo here; the block after the switch plays it.
                    if (this.comboStep == -1) this.comboStep = 0;
                    break;
                case 11:
                    // 释放当前技能：检查是否可用及魔法是否足够
                    this.state[50] = 0;
                    // A skill still running blocks a new cast, and the return skips the rest of
                    // this method for this tick.
                    if (this.activeSkill >= 0) return;
                    if (this.state[43 + this.slotIndex] <= 0) {
                        if (this.slots[this.slotIndex][4] > 1000) {
                            this.state[50] = 40;
                        } else if (this.slots[this.slotIndex][4] > this.heroes[0].mana && this.slots[this.slotIndex][4] < 1000) {
                            this.state[50] = 20;
                        }
                    } else if (this.state[43 + this.slotIndex] > 0 && this.activeSkill == -1) {
                        // Mana is paid at cast time. Slots 2 and 3 start actions 8 and 7 here and
                        // take effect in updateSlots. Slots 0 and 1 reset volleyStep so
                        // updateSlots can spread them over several frames.
                        this.activeSkill = this.slotIndex;
                        this.heroes[0].mana -= this.slots[this.activeSkill][4];
                        if (this.activeSkill != 0 && this.activeSkill != 1) {
                            if (this.activeSkill == 2) this.heroes[0].action = 8;
                            else if (this.activeSkill == 3) this.heroes[0].action = 7;
                        } else {
                            this.volleyStep = 0;
                        }
                    }
                    // keyCode is cleared so one press casts once even if the key stays down.
                    this.keyCode = -1;
                    break;
            }
            // 技能 0/1 释放期间保持施法动作
            if (this.activeSkill == 0 || this.activeSkill == 1) this.heroes[0].action = 7;
            // 按键 4 刚松开不久：继续连击
            if (this.cooldowns[4] > -4) {
                if (this.comboStep >= 0) {
                    // Step 0 plays action 2. With role 2, no attack power left, a combo longer
                    // than 2 and at least one hit landed, it moves on at once to step 1, action 3.
                    if (this.comboStep == 0) {
                        this.heroes[0].action = 2;
                        if (this.heroes[0].attackPower == 0 && this.heroes[0].role == 2 && this.comboLimit > 2 && this.hitCount > 0) {
                            this.comboStep++;
                            this.heroes[0].action = 3;
                        }
                    } else {
                        if (this.heroes[0].attackPower == 0) {
                            this.comboStep++;
                            // comboStep + 2 is the attack action, so actions run 2, 3 ...
                            // comboLimit and then wrap to 2; with comboLimit 4 the sequence is
                            // 2, 3, 4, 2. A new step is taken only while heroes[0].attackPower is
                            // 0.
                            if (this.comboStep + 2 > this.comboLimit) {
                                // 连击上限
                                this.heroes[0].action = 2;
                                this.comboStep = 0;
                                this.hitCount = 0;
                            } else {
                                this.heroes[0].action = this.comboStep + 2;
                            }
                        } else {
                            // While the current attack is still live (attackPower not 0), the
                            // action stays on the role if the role is a combo action from 2 to
                            // comboLimit. Anything else restarts the combo at action 2.
                            if (this.heroes[0].role >= 2 && this.heroes[0].role <= this.comboLimit) {
                                this.heroes[0].action = this.heroes[0].role;
                            } else {
                                this.heroes[0].action = 2;
                                this.comboStep = 0;
                                this.hitCount = 0;
                            }
                        }
                    }
                }
            } else {
                // Once key 4 has been up for more than two ticks, the combo and its hit count end.
                this.comboStep = -1;
                this.hitCount = 0;
            }
        } else if (this.state[40] == 2) {
            switch (this.keyCode) {
                case 0:
                    // In boss mode 2 the direction keys move the aim point instead of the hero:
                    // state[60] by 3 within bandTop..bandBottom and state[59] by 6 within
                    // leftLimit..rightLimit.
                    this.state[60] -= 3;
                    if (this.state[60] <= this.camera.bandTop) this.state[60] = this.camera.bandTop;
                    break;
                case 1:
                    this.state[60] += 3;
                    if (this.state[60] >= this.camera.bandBottom) this.state[60] = this.camera.bandBottom;
                    break;
                case 2:
                    this.state[59] -= 6;
                    if (this.state[59] <= this.camera.leftLimit) this.state[59] = this.camera.leftLimit;
                    break;
                case 3:
                    this.state[59] += 6;
                    if (this.state[59] >= this.camera.rightLimit) this.state[59] = this.camera.rightLimit;
                    break;
            }
        }
        // canAct is cleared by hits, death and the level-up effect later in the frame. Setting it
        // here means each clearing blocks control for the next tick only.
        if (!this.canAct) this.canAct = true;
        this.inputConsumed = true;
    }

    private void updateAllAi() {
        this.updateEnemyAim();
        this.updateCompanion();
    }

    private void spawnAttacks() {
        for (int i = 0; i < this.enemies.length; i++) {
            // Only enemies with a negative attackAmount and no hitDelay fire, and the shot's
            // damage is the magnitude, so attackAmount -30 fires a shot of 30.
            if (!this.enemies[i].alive || this.enemies[i].attackAmount >= 0 || this.enemies[i].hitDelay != 0) continue;
            int distanceA = -this.enemies[i].attackAmount;
            int distanceB = 0;
            // Facing 10 fires from leftEdge and anything else from rightEdge. The role-3 casts of
            // kinds 6 and 13 instead drop four projectiles around the targeted hero.
            int originX = this.enemies[i].facing == 10 ? this.enemies[i].leftEdge : this.enemies[i].rightEdge;
            switch (this.enemies[i].kind) {
                // Kind 3 in role 2 fires one kind-8 shot forward. In role 3 it places four kind-1
                // shots 20 to 25 px to either side of itself, 5 px above and below.
                case 3:
                    if (this.enemies[i].role == 2) {
                        this.spawnProjectile(8, distanceA, originX, this.enemies[i].posY, 65, this.enemies[i].facing, 3, 4, 2, true);
                    } else if (this.enemies[i].role == 3) {
                        this.spawnProjectile(1, distanceA, this.enemies[i].posX + 25, this.enemies[i].posY + 5, 0, this.enemies[i].facing, 3, 6, 2, true);
                        this.spawnProjectile(1, distanceA, this.enemies[i].posX + 20, this.enemies[i].posY - 5, 0, this.enemies[i].facing, 3, 6, 2, true);
                        this.spawnProjectile(1, distanceA, this.enemies[i].posX - 20, this.enemies[i].posY + 5, 0, this.enemies[i].facing, 3, 6, 2, true);
                        this.spawnProjectile(1, distanceA, this.enemies[i].posX - 25, this.enemies[i].posY - 5, 0, this.enemies[i].facing, 3, 6, 2, true);
                    }
                    break;
                case 4:
                    this.spawnProjectile(7, distanceA, originX, this.enemies[i].posY, 45, this.enemies[i].facing, 4, 6, 1, true);
                    break;
                case 6:
                    if (this.enemies[i].role == 2) {
                        if (this.enemies[i].frame == 1) {
                            this.spawnProjectile(9, distanceA, originX, this.enemies[i].posY, 40, this.enemies[i].facing, 5, 6, 2, true);
                        } else {
                            this.spawnProjectile(10, distanceA, originX, this.enemies[i].posY, 40, this.enemies[i].facing, 12, 6, 2, true);
                        }
                    } else if (this.enemies[i].role == 3) {
                        // Kinds 6 and 13 in role 3 need a target hero (ownerIndex 0 or 1) and drop
                        // four 60-frame kind-2 shots around that hero. The two kinds differ only
                        // in the heights of the four shots.
                        if (this.enemies[i].ownerIndex >= 0) {
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX, this.heroes[this.enemies[i].ownerIndex].posY + 30, 240, 60, 6, 60, 2, true);
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX + 15, this.heroes[this.enemies[i].ownerIndex].posY - 20, 180, 60, 6, 60, 2, true);
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX - 20, this.heroes[this.enemies[i].ownerIndex].posY, 200, 60, 6, 60, 2, true);
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX + 40, this.heroes[this.enemies[i].ownerIndex].posY + 10, 220, 60, 6, 60, 2, true);
                        }
                    }
                    break;
                case 7:
                    if (this.enemies[i].role == 3 && this.enemies[i].ownerIndex >= 0) {
                        this.spawnProjectile(11, distanceA, originX, this.enemies[i].posY, 0, this.enemies[i].facing, 7, 10, 2, true);
                    }
                    break;
                case 12:
                    if (this.enemies[i].role == 2) {
                        this.spawnProjectile(8, distanceA, originX, this.enemies[i].posY, 65, this.enemies[i].facing, 12, 6, 2, true);
                    }
                    break;
                case 13:
                    if (this.enemies[i].role == 2) {
                        if (this.enemies[i].frame == 1) {
                            this.spawnProjectile(9, distanceA, originX, this.enemies[i].posY, 45, this.enemies[i].facing, 5, 6, 2, true);
                        } else {
                            this.spawnProjectile(10, distanceA, originX, this.enemies[i].posY, 45, this.enemies[i].facing, 12, 6, 2, true);
                        }
                    } else if (this.enemies[i].role == 3) {
                        if (this.enemies[i].ownerIndex >= 0) {
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX, this.heroes[this.enemies[i].ownerIndex].posY + 30, 260, 60, 6, 60, 2, true);
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX + 15, this.heroes[this.enemies[i].ownerIndex].posY - 20, 120, 60, 6, 60, 2, true);
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX - 20, this.heroes[this.enemies[i].ownerIndex].posY, 160, 60, 6, 60, 2, true);
                            this.spawnProjectile(2, distanceA, this.heroes[this.enemies[i].ownerIndex].posX + 40, this.heroes[this.enemies[i].ownerIndex].posY + 10, 200, 60, 6, 60, 2, true);
                        }
                    }
                    break;
            }
        }
    }

    private void updateSpritesDone() {
        this.updateBoxes();
        this.checkProjectileBoxes();
    }

    /** 检测英雄/敌人之间的攻击框与身体框，触发伤害。 */
    private void updateBoxes() {
        // Every alive enemy is tested against every alive hero in both directions, with inclusive
        // edges. A hero attack lands once per attack id (lastHitId) and not while the enemy is in
        // state 7. An enemy attack lands once per id for each hero, recorded in hitLog, and not
        // while the hero's role is 11.
        for (int enemy = 0; enemy < this.enemies.length; enemy++) {
            for (int hero = 0; hero < this.heroes.length; hero++) {
                if (!this.enemies[enemy].alive || !this.heroes[hero].alive) continue;
                // 英雄攻击 → 击中敌人
                if (this.heroes[hero].attackAmount > 0
                        && this.enemies[enemy].bodyLeft <= this.heroes[hero].atkRight
                        && this.enemies[enemy].bodyRight >= this.heroes[hero].atkLeft
                        && this.enemies[enemy].bodyTop <= this.heroes[hero].atkBottom
                        && this.enemies[enemy].bodyBottom >= this.heroes[hero].atkTop
                        && this.enemies[enemy].lastHitId != this.heroes[hero].hitId
                        && this.enemies[enemy].aiState != 7) {
                    this.applyEnemyHit(enemy, hero, this.heroes[hero].attackAmount);
                }
                // 敌人攻击 → 击中英雄
                if (this.enemies[enemy].attackAmount > 0
                        && this.heroes[hero].bodyLeft <= this.enemies[enemy].atkRight
                        && this.heroes[hero].bodyRight >= this.enemies[enemy].atkLeft
                        && this.heroes[hero].bodyTop <= this.enemies[enemy].atkBottom
                        && this.heroes[hero].bodyBottom >= this.enemies[enemy].atkTop
                        && this.hitLog[hero][enemy] != this.enemies[enemy].hitId
                        && this.heroes[hero].role != 11) {
                    this.applyAllyHit(hero, enemy, this.enemies[enemy].attackAmount);
                }
            }
        }
    }

    /** 检测子弹碰撞框与实体碰撞框的重叠。 */
    private void checkProjectileBoxes() {
        // Only shots with damage above 0 are tested. targetType 0 or below tests enemies and any
        // nonzero value tests heroes, so targetType -1, used by Boss mode 1, can hit both sides.
        // Actors still blinking after a hit (timer below timerMax) and roles 11 and 12 are
        // skipped.
        for (int projectile = 0; projectile < this.projectiles.length; projectile++) {
            if (this.projectiles[projectile].kind <= 0 || this.projectiles[projectile].damage <= 0) continue;
            // 子弹命中敌人
            if (this.projectiles[projectile].targetType <= 0) {
                for (int enemy = 0; enemy < this.enemies.length; enemy++) {
                    if (!this.enemies[enemy].alive || this.enemies[enemy].timer < this.enemies[enemy].timerMax) continue;
                    if (this.enemies[enemy].role == 11 || this.enemies[enemy].role == 12 || this.enemies[enemy].aiState == 7) continue;
                    if (overlapsAt(this.enemies[enemy].bodyLeft, this.enemies[enemy].bodyTop,
                            this.enemies[enemy].bodyRight, this.enemies[enemy].bodyBottom,
                            this.projectiles[projectile].boxLeft, this.projectiles[projectile].boxTop,
                            this.projectiles[projectile].boxRight, this.projectiles[projectile].boxBottom)) {
                        this.applyHit(enemy, this.projectiles[projectile].damage,
                                this.projectiles[projectile].hitKind,
                                this.projectiles[projectile].knockDown);
                    }
                }
            }
            // 子弹命中英雄
            if (this.projectiles[projectile].targetType > 0 || this.projectiles[projectile].targetType < 0) {
                for (int hero = 0; hero < this.heroes.length; hero++) {
                    if (!this.heroes[hero].alive || this.heroes[hero].timer < this.heroes[hero].timerMax) continue;
                    if (this.heroes[hero].role == 11 || this.heroes[hero].role == 12) continue;
                    if (this.heroes[hero].role == 11) continue;
                    if (overlapsAt(this.heroes[hero].bodyLeft, this.heroes[hero].bodyTop,
                            this.heroes[hero].bodyRight, this.heroes[hero].bodyBottom,
                            this.projectiles[projectile].boxLeft, this.projectiles[projectile].boxTop,
                            this.projectiles[projectile].boxRight, this.projectiles[projectile].boxBottom)) {
                        // Heroes are hurt only by shots with direction 10 or 20, or direction 60
                        // with hitFlag 0.
                        if (this.projectiles[projectile].direction == 10 || this.projectiles[projectile].direction == 20
                                || (this.projectiles[projectile].direction == 60 && this.projectiles[projectile].hitFlag == 0)) {
                            applyPlayerHit(this.projectiles[projectile].kind, hero, projectile,
                                    this.projectiles[projectile].damage, this.projectiles[projectile].hitKind);
                        }
                    }
                }
            }
        }
    }

    /** 相机跟随主角，并计算各层地块的绘制位置。 */
    private void updateCamera() {
        int layerOffset = 0;

        if (this.cameraPanning) {
            // Pan to the right. The right limit is set to camera.waveRight at once, while the left limit
            // only grows, following -scrollX, as the view scrolls 8 pixels a frame each time the
            // hero passes centerX + 4. Panning ends once the left limit reaches camera.waveLeft.
            if (this.state[25] == 20) {
                // 向右展开可移动范围
                camera.rightLimit = camera.waveRight;
                if (heroes[0].posX + camera.scrollX >= centerX - 5
                        && camera.scrollX + heroes[0].posX < centerX + 4
                        && heroes[0].posX - camera.leftLimit >= centerX - 5) {
                    camera.scrollX = heroes[0].screenX - heroes[0].posX;
                    int negated = -camera.scrollX;
                    if (negated > camera.leftLimit) camera.leftLimit = negated;
                } else if (heroes[0].posX - camera.leftLimit < centerX - 5) {
                    camera.scrollX = -camera.leftLimit;
                    heroes[0].screenX = heroes[0].posX + camera.scrollX;
                } else if (camera.scrollX + heroes[0].posX >= centerX + 4) {
                    camera.scrollX -= 8;
                    int negated = -camera.scrollX;
                    if (negated > camera.leftLimit) camera.leftLimit = negated;
                    heroes[0].screenX = heroes[0].posX + camera.scrollX;
                }
                if (camera.leftLimit >= camera.waveLeft && camera.rightLimit <= camera.waveRight) {
                    this.state[25] = 0;
                    cameraPanning = false;
                }
            } else if (this.state[25] == 10) {
                // 向左展开可移动范围
                camera.leftLimit = camera.waveLeft;
                if (heroes[0].posX + camera.scrollX >= centerX - 5
                        && camera.scrollX + heroes[0].posX < centerX + 4
                        && camera.rightLimit - heroes[0].posX >= centerX - 5) {
                    camera.scrollX = heroes[0].screenX - heroes[0].posX;
                    int negated = -camera.scrollX + screenWidth;
                    if (negated < camera.rightLimit) camera.rightLimit = negated;
                } else if (camera.scrollX + heroes[0].posX >= centerX + 4) {
                    camera.scrollX = -camera.rightLimit + screenWidth;
                    heroes[0].screenX = heroes[0].posX + camera.scrollX;
                } else if (camera.scrollX + heroes[0].posX <= centerX - 5) {
                    camera.scrollX += 8;
                    int negated = -camera.scrollX + screenWidth;
                    if (negated < camera.rightLimit) camera.rightLimit = negated;
                    heroes[0].screenX = heroes[0].posX + camera.scrollX;
                }
                if (camera.leftLimit >= camera.waveLeft && camera.rightLimit <= camera.waveRight) {
                    this.state[25] = 0;
                    cameraPanning = false;
                }
            } else {
                cameraPanning = false;
            }
        } else {
            // 正常跟随角色
            camera.leftLimit = camera.waveLeft;
            camera.rightLimit = camera.waveRight;
            if (heroes[0].posX - camera.leftLimit < camera.halfWidth) {
                // 主角靠左
                camera.scrollX = -camera.leftLimit;
                heroes[0].screenX = heroes[0].posX + camera.scrollX;
            } else if (camera.rightLimit - heroes[0].posX < camera.halfWidth) {
                // 主角靠右
                camera.scrollX = camera.screenWidth - camera.rightLimit;
                heroes[0].screenX = heroes[0].posX + camera.scrollX;
            } else {
                camera.scrollX = heroes[0].screenX - heroes[0].posX;
                if (camera.scrollX > 0) camera.scrollX = 0;
                if (camera.scrollX < camera.screenWidth - camera.rightLimit) {
                    camera.scrollX = camera.screenWidth - camera.rightLimit;
                }
            }
        }

        this.levelInfo[4] = camera.scrollX;
        this.levelInfo[5] = camera.posYOffset;

        // 逐层计算地块偏移（含视差滚动）和可见性
        for (int layer = 0; layer < 8; layer++) {
            switch (this.layerScroll[this.levelInfo[3]][layer]) {
                case 0:
                    layerOffset = 0;
                    break;
                case 2:
                    layerOffset = this.levelInfo[4] >> 1;
                    break;
                case 4:
                    layerOffset = this.levelInfo[4];
                    break;
            }
            for (int entry = 0; entry < this.layerEntries[layer].length; entry++) {
                this.layerDraw[layer][entry][3] = 0;
                this.layerDraw[layer][entry][0] = this.layerEntries[layer][entry][0];
                this.layerDraw[layer][entry][1] = this.layerEntries[layer][entry][1] + layerOffset + this.levelInfo[6];
                this.layerDraw[layer][entry][2] = this.layerEntries[layer][entry][2] + this.levelInfo[5] + this.levelInfo[7];
                // Only tiles overlapping the screen rectangle at (posXOffset, posYExtra) get field
                // 3 set. Tile sizes come from GameData.tileSizes, measured in loadBackImages.
                if (rectsOverlap(this.layerDraw[layer][entry][1], this.layerDraw[layer][entry][2],
                        GameData.tileSizes[this.levelInfo[3]][this.layerEntries[layer][entry][0]][0],
                        GameData.tileSizes[this.levelInfo[3]][this.layerEntries[layer][entry][0]][1],
                        camera.posXOffset, camera.posYExtra, camera.screenWidth, camera.screenHeight)) {
                    this.layerDraw[layer][entry][3] = 1;
                    // Animated tiles use frameSwapTable entries {period, cycle, phase, swap}. When
                    // state[0] / period % cycle equals phase, the tile shows frame swap, or is
                    // hidden if swap is -1. Example {4, 4, 0, 8}: frames 0 to 3 of every 16 show
                    // tile 8 and the other 12 show the tile's own image.
                    if (this.frameSwapTable[this.levelInfo[3]][this.layerEntries[layer][entry][0]][0] > 0) {
                        int period = this.frameSwapTable[this.levelInfo[3]][this.layerEntries[layer][entry][0]][0];
                        int cycle = this.frameSwapTable[this.levelInfo[3]][this.layerEntries[layer][entry][0]][1];
                        int phaseIndex = this.frameSwapTable[this.levelInfo[3]][this.layerEntries[layer][entry][0]][2];
                        int swapTo = this.frameSwapTable[this.levelInfo[3]][this.layerEntries[layer][entry][0]][3];
                        this.layerDraw[layer][entry][0] = this.layerEntries[layer][entry][0];
                        if (this.state[0] / period % cycle == phaseIndex) {
                            if (swapTo >= 0) this.layerDraw[layer][entry][0] = swapTo;
                            else this.layerDraw[layer][entry][3] = 0;
                        }
                    }
                }
            }
        }
    }

    /** 边界约束——将角色和敌人位置约束在可移动范围内。 */
    private void clampActors() {
        // Heroes whose y has passed 10000 are taken out. Living heroes are held within leftLimit
        // to rightLimit and bandTop to bandBottom.
        for (int hero = 0; hero < this.heroes.length; hero++) {
            if (!this.heroes[hero].alive) continue;
            if (this.heroes[hero].posY > 10000) {
                this.heroes[hero].alive = false;
                this.heroes[hero].visible = false;
                continue;
            }
            if (this.heroes[hero].posX > camera.rightLimit) this.heroes[hero].posX = camera.rightLimit;
            if (this.heroes[hero].posX < camera.leftLimit) this.heroes[hero].posX = camera.leftLimit;
            if (this.heroes[hero].posY > camera.bandBottom) this.heroes[hero].posY = camera.bandBottom;
            if (this.heroes[hero].posY < camera.bandTop) this.heroes[hero].posY = camera.bandTop;
        }

        for (int enemy = 0; enemy < this.enemies.length; enemy++) {
            // An enemy is revived as soon as it has a normal y and no blink timer running, and a y
            // of 10000 or more parks it. Moving an enemy's y is therefore how spawners and
            // triggers add or remove it.
            if (this.enemies[enemy].posY < 10000 && this.enemies[enemy].timer >= this.enemies[enemy].timerMax) {
                this.enemies[enemy].alive = true;
                this.enemies[enemy].visible = true;
            } else if (this.enemies[enemy].posY >= 10000) {
                this.enemies[enemy].alive = false;
                this.enemies[enemy].visible = false;
            }
            if (!this.enemies[enemy].alive) continue;

            // An enemy wholly past a limit is flagged to turn. The flag is cleared only when the
            // turn starts, which waits while the enemy is in state 13.
            if (this.enemies[enemy].leftEdge >= camera.rightLimit) this.enemies[enemy].turnRight = true;
            if (this.enemies[enemy].rightEdge <= camera.leftLimit) this.enemies[enemy].turnLeft = true;

            // 碰到边界时随机上下错开并折返
            if (this.enemies[enemy].turnLeft) {
                if (this.enemies[enemy].aiState != 13) {
                    // The enemy sidesteps 10 px up or down at random and walks back in for twice
                    // thinkDelay, 12 frames, in state 11 or 12. The band clamp follows.
                    int sign = Math.abs(random.nextInt()) % 2 == 0 ? 1 : -1;
                    this.enemies[enemy].posY += sign * 10;
                    this.enemies[enemy].aiState = 11;
                    this.enemies[enemy].stateTimer = (byte) (this.thinkDelay * 2);
                    this.enemies[enemy].turnLeft = false;
                }
            } else if (this.enemies[enemy].turnRight) {
                if (this.enemies[enemy].aiState != 13) {
                    int sign = Math.abs(random.nextInt()) % 2 == 0 ? 1 : -1;
                    this.enemies[enemy].posY += sign * 10;
                    this.enemies[enemy].aiState = 12;
                    this.enemies[enemy].stateTimer = (byte) (this.thinkDelay * 2);
                    this.enemies[enemy].turnRight = false;
                }
            }

            if (this.enemies[enemy].posY > camera.bandBottom) this.enemies[enemy].posY = camera.bandBottom;
            if (this.enemies[enemy].posY < camera.bandTop) this.enemies[enemy].posY = camera.bandTop;
        }
    }

    /** 构建渲染列表，收集所有可见实体；[0] 为深度，其余字段交给渲染器。 */
    private void buildDrawList() {
        // Only fields 1, 11 and 16 are reset for each row. Any other field this pass does not
        // write keeps whatever was last stored in that row array. The list has a row for every
        // enemy of the wave, hero, projectile and pickup slot.
        int total = 0;
        this.drawCount = 0;
        // 敌人
        for (int enemy = 0; enemy < this.enemies.length; enemy++) {
            if (!this.enemies[enemy].visible) continue;
            // Row layout for actors: [0] depth y, [1] badge, [3] x, [5] and [10] facing, [6] image
            // bank with personBase added, [7] frame, [8] the edge matching the facing, [9] air
            // height, [11] overlay bank or -99, [12] to [15] draw settings, [16] shadow bank or
            // -99, [17] to [20] overlay frame and flags.
            this.drawList[this.drawCount][1] = -99;
            this.drawList[this.drawCount][11] = -99;
            this.drawList[this.drawCount][16] = -99;
            this.drawList[this.drawCount][0] = this.enemies[enemy].posY;
            this.drawList[this.drawCount][1] = this.enemies[enemy].badgeType;
            this.drawList[this.drawCount][3] = this.enemies[enemy].posX;
            this.drawList[this.drawCount][4] = 0;
            this.drawList[this.drawCount][5] = this.enemies[enemy].facing;
            this.drawList[this.drawCount][6] = this.enemies[enemy].spriteBase + this.personBase;
            this.drawList[this.drawCount][7] = this.enemies[enemy].spriteFrame;
            this.drawList[this.drawCount][8] = this.enemies[enemy].facing == 20
                    ? this.enemies[enemy].leftEdge : this.enemies[enemy].rightEdge;
            this.drawList[this.drawCount][9] = this.enemies[enemy].airHeight;
            this.drawList[this.drawCount][10] = this.enemies[enemy].facing;
            if (this.enemies[enemy].overlayId != -99) {
                this.drawList[this.drawCount][11] = this.enemies[enemy].overlayId + this.personBase;
            } else {
                this.drawList[this.drawCount][11] = -99;
            }
            this.drawList[this.drawCount][12] = this.enemies[enemy].drawMode;
            this.drawList[this.drawCount][13] = this.enemies[enemy].drawAlt;
            this.drawList[this.drawCount][14] = this.enemies[enemy].drawTint;
            this.drawList[this.drawCount][15] = this.enemies[enemy].drawScale;
            if (this.enemies[enemy].shadowId != -99) {
                // A shadowId of -2 draws from bank regionIndex + 1 instead of a person bank.
                if (this.enemies[enemy].shadowId == -2) {
                    this.drawList[this.drawCount][16] = this.regionIndex + 1;
                } else {
                    this.drawList[this.drawCount][16] = this.enemies[enemy].shadowId + this.personBase;
                }
            } else {
                this.drawList[this.drawCount][16] = -99;
            }
            this.drawList[this.drawCount][17] = this.enemies[enemy].overlayFrame;
            this.drawList[this.drawCount][18] = this.enemies[enemy].drawFlagA;
            this.drawList[this.drawCount][19] = this.enemies[enemy].drawFlagB;
            this.drawList[this.drawCount][20] = this.enemies[enemy].drawFlagC;
            this.drawCount++;
        }
        // 英雄
        for (int hero = 0; hero < 2; hero++) {
            if (!this.heroes[hero].visible) continue;
            this.drawList[this.drawCount][1] = -99; this.drawList[this.drawCount][11] = -99; this.drawList[this.drawCount][16] = -99;
            this.drawList[this.drawCount][0] = this.heroes[hero].posY;
            this.drawList[this.drawCount][1] = this.heroes[hero].badgeType;
            // While invincible (state[49] above 0), the player's badge becomes 2, with field 2 set
            // to 36. In the last 20 frames it blinks: at 19 and 18 the badge shows, at 17 and 16
            // it is cleared, and so on.
            if (this.state[49] > 0 && hero == 0) {
                this.drawList[this.drawCount][1] = 2;
                this.drawList[this.drawCount][2] = 36;
                if (this.state[49] < 20 && (this.state[49] / 2) % 2 == 0) this.drawList[this.drawCount][1] = 0;
            }
            this.drawList[this.drawCount][3] = this.heroes[hero].posX;
            this.drawList[this.drawCount][4] = 0; this.drawList[this.drawCount][5] = this.heroes[hero].facing;
            this.drawList[this.drawCount][6] = this.heroes[hero].spriteBase + this.personBase;
            this.drawList[this.drawCount][7] = this.heroes[hero].spriteFrame;
            this.drawList[this.drawCount][8] = this.heroes[hero].facing == 20 ? this.heroes[hero].leftEdge : this.heroes[hero].rightEdge;
            this.drawList[this.drawCount][9] = this.heroes[hero].airHeight; this.drawList[this.drawCount][10] = this.heroes[hero].facing;
            if (this.heroes[hero].overlayId != -99) this.drawList[this.drawCount][11] = this.heroes[hero].overlayId + this.personBase;
            this.drawList[this.drawCount][12] = this.heroes[hero].drawMode; this.drawList[this.drawCount][13] = this.heroes[hero].drawAlt;
            this.drawList[this.drawCount][14] = this.heroes[hero].drawTint; this.drawList[this.drawCount][15] = this.heroes[hero].drawScale;
            if (this.heroes[hero].shadowId != -99) {
                if (this.heroes[hero].shadowId == -2) this.drawList[this.drawCount][16] = this.regionIndex + 1;
                else this.drawList[this.drawCount][16] = this.heroes[hero].shadowId + this.personBase;
            }
            this.drawList[this.drawCount][17] = this.heroes[hero].overlayFrame;
            this.drawList[this.drawCount][18] = this.heroes[hero].drawFlagA;
            this.drawList[this.drawCount][19] = this.heroes[hero].drawFlagB;
            this.drawList[this.drawCount][20] = this.heroes[hero].drawFlagC;
            this.drawCount++;
        }
        // 弹道
        for (int projectile = 0; projectile < this.projectiles.length; projectile++) {
            if (this.projectiles[projectile].kind <= 0) continue;
            if (!this.projectiles[projectile].visible) continue;
            this.drawList[this.drawCount][11] = -99; this.drawList[this.drawCount][16] = -99;
            this.drawList[this.drawCount][1] = -99;
            this.drawList[this.drawCount][0] = this.projectiles[projectile].posY;
            // Only kind-2 shots set badge 1 and fields 3 and 4. Every shot draws from bank
            // spriteBaseRow + regionIndex with its x in field 8, and the optional overlay and
            // secondary images fill fields 11 to 20.
            if (this.projectiles[projectile].kind == 2) {
                this.drawList[this.drawCount][1] = 1;
                this.drawList[this.drawCount][3] = this.projectiles[projectile].posX;
                this.drawList[this.drawCount][4] = 0;
            }
            this.drawList[this.drawCount][6] = this.projectiles[projectile].spriteBaseRow + this.regionIndex;
            this.drawList[this.drawCount][7] = this.projectiles[projectile].spriteFrameX;
            this.drawList[this.drawCount][8] = this.projectiles[projectile].posX;
            this.drawList[this.drawCount][9] = this.projectiles[projectile].spriteAnimX;
            this.drawList[this.drawCount][10] = this.projectiles[projectile].spriteExtra;
            if (this.projectiles[projectile].overlayBase != -99) {
                this.drawList[this.drawCount][11] = this.projectiles[projectile].overlayBase + this.regionIndex;
                this.drawList[this.drawCount][12] = this.projectiles[projectile].overlayFrame;
                this.drawList[this.drawCount][13] = this.projectiles[projectile].overlayAnim;
                this.drawList[this.drawCount][14] = this.projectiles[projectile].overlayExtra;
                this.drawList[this.drawCount][15] = this.projectiles[projectile].overlayScale;
            }
            if (this.projectiles[projectile].secondaryId != -99) {
                this.drawList[this.drawCount][16] = this.projectiles[projectile].secondaryId + this.regionIndex;
                this.drawList[this.drawCount][17] = this.projectiles[projectile].secondaryFrame;
                this.drawList[this.drawCount][18] = this.projectiles[projectile].secondaryAnim;
                this.drawList[this.drawCount][19] = this.projectiles[projectile].secondaryExtra;
                this.drawList[this.drawCount][20] = this.projectiles[projectile].secondaryScale;
            }
            this.drawCount++;
        }
        // 掉落
        for (int pickup = 0; pickup < this.pickups.length; pickup++) {
            if (this.pickups[pickup].kind <= 0) continue;
            this.drawList[this.drawCount][11] = -99; this.drawList[this.drawCount][16] = -99;
            this.drawList[this.drawCount][1] = -99;
            // Drops draw frame kind + 25 from bank regionIndex + 1, 4 px left of their x, with
            // facing 20.
            this.drawList[this.drawCount][6] = this.regionIndex + 1;
            this.drawList[this.drawCount][7] = this.pickups[pickup].kind + 25;
            this.drawList[this.drawCount][0] = this.pickups[pickup].posY;
            this.drawList[this.drawCount][8] = this.pickups[pickup].posX - 4;
            this.drawList[this.drawCount][9] = 0;
            this.drawList[this.drawCount][10] = 20;
            this.drawCount++;
        }
    }

    /** 按 Y 坐标深度排序。 */
    private void sortDrawList() {
        // Builds the list, then sorts the live rows by y, smallest first, with a bubble sort. Rows
        // are swapped by reference, and equal depths keep their order.
        int[] temp = new int[21];
        this.buildDrawList();
        for (int pass = 0; pass < this.drawCount; pass++) {
            for (int index = 0; index < this.drawCount - pass - 1; index++) {
                if (this.drawList[index][0] > this.drawList[index + 1][0]) {
                    temp = this.drawList[index];
                    this.drawList[index] = this.drawList[index + 1];
                    this.drawList[index + 1] = temp;
                }
            }
        }
    }

    /**
     * 生命状态更新——处理英雄与敌人的死亡、闪烁、Boss 血条和经验。
     */
    private void updateLifeState() {
        // 持续掉血
        if (this.state[48] > 0) {
            this.state[48]--;
            this.heroes[0].hp -= 2;
        }
        for (int hero = 0; hero < this.heroes.length; hero++) {
            if (this.heroes[hero].hp <= 0) {
                // At 0 hp or less, the player is switched to action 12 and loses control each
                // frame. At role 12 frame 1 the position is saved and state[64] is set to 10. Once
                // the fall passes frame 14, or the kind is 11, the blink timer starts just below
                // timerMax.
                if (hero == 0) {
                    this.heroes[0].action = 12;
                    if (this.heroes[0].role == 12 && this.heroes[0].frame == 1 && this.heroes[0].alive) {
                        this.state[64] = 10;
                        this.respawnX = this.heroes[0].posX;
                        this.respawnY = this.heroes[0].posY;
                    }
                    this.canAct = false;
                    if (this.heroes[0].role == 12 && (this.heroes[0].frame > 14 || this.heroes[0].kind == 11) && this.heroes[0].alive) {
                        this.heroes[hero].timer = this.heroes[hero].timerMax - 1;
                    }
                } else if (hero == 1) {
                    if (this.heroes[1].timer == this.heroes[hero].timerMax) this.heroes[1].timer = this.heroes[hero].timerMax - 1;
                    this.heroes[1].action = 11;
                }
                // A timer below timerMax counts down by one a frame while the actor is out of
                // play. Phase 16, the failure page, follows when the player's timer reaches 0.
                if (this.heroes[hero].timer >= 0 && this.heroes[hero].timer < this.heroes[hero].timerMax) {
                    this.heroes[hero].timer--;
                    this.heroes[hero].alive = false;
                }
                if (this.heroes[0].timer <= 0) {
                    this.phase = 16;
                }
            }
            // Dead actors blink in 4-frame steps: with timer / 4 odd they are shown, with it even
            // they are hidden. Example: timer 7 to 4 shown, 3 to 0 hidden.
            if (this.heroes[hero].timer / 4 % 2 == 0 && !this.heroes[hero].alive) {
                this.heroes[hero].visible = false;
            } else if (this.heroes[hero].timer >= 0 && this.heroes[hero].timer / 4 % 2 == 1 && !this.heroes[hero].alive) {
                this.heroes[hero].visible = true;
            }
        }

        // Boss 血条
        this.state[31] = 0;
        this.state[32] = 0;
        this.state[33] = 0;
        this.state[34] = 0;
        if (this.enemies.length > 0) {
            if (this.state[4] == 2 && this.state[5] == 1 || this.state[4] == 3 && this.state[5] == 2
                    || this.state[4] == 4 && this.state[5] == 2 && this.state[6] == 1
                    || this.state[4] == 6 && this.state[5] == 3 && this.state[6] == 2
                    || this.state[4] == 7 && this.state[5] == 2 && this.state[3] == 0) {
                this.enemies[0].engaged = 1;
                this.state[31] = this.enemies[0].hp;
                this.state[33] = this.enemies[0].maxHp;
                this.state[61] = GameData.portraitIds[this.enemies[0].kind];
            }
            if (this.state[4] == 7 && this.state[5] == 2) {
                this.enemies[1].engaged = 1;
                this.state[32] = this.enemies[1].hp;
                this.state[34] = this.enemies[1].maxHp;
                this.state[62] = GameData.portraitIds[this.enemies[1].kind];
            }
        }

        // state[64] = 10 starts a countdown, lowered by updateTimers, once every boss with a bar
        // is below 0 hp. The -1 test keeps it from starting twice in one wave.
        if (this.state[34] == 0 && this.state[33] > 0 && this.enemies[0].hp < 0 && this.state[64] == -1
                || this.state[34] > 0 && this.enemies[0].hp < 0 && this.enemies[1].hp < 0 && this.state[64] == -1) {
            this.state[64] = 10;
        }

        this.state[35] = 0;
        this.state[36] = 0;
        // state[35] and state[36] carry the bar of the last enemy hit (hitFlag 2) that has no boss
        // bar.
        for (int enemy = 0; enemy < this.enemies.length; enemy++) {
            if (this.enemies[enemy].kind == 5) this.updateSummon(enemy);
            if (this.enemies[enemy].hp <= 0) {
                // A kind-5 enemy with summon time left plays a death action chosen by its role. In
                // role 11 it blinks out and leaves its drop at timer 1. Kind 5 with no summon time
                // left is handled by updateSummon.
                if (this.enemies[enemy].kind == 5) {
                    if (this.enemies[enemy].summonTimer > 0) {
                        if (this.enemies[enemy].role == 13) {
                            enemies[enemy].action = 12;
                            this.enemies[enemy].aiState = 6;
                        } else if (this.enemies[enemy].role == 12) {
                            this.enemies[enemy].action = 11;
                            this.enemies[enemy].aiState = 6;
                        } else if (this.enemies[enemy].role == 11) {
                            this.enemies[enemy].aiState = 6;
                            if (this.enemies[enemy].timer >= 0) this.enemies[enemy].timer--;
                            this.enemies[enemy].alive = false;
                            if (this.enemies[enemy].timer == 1) {
                                if (this.enemies[enemy].bonusDrop > 0) this.spawnPickup(this.enemies[enemy].bonusDrop, this.enemies[enemy].posX, this.enemies[enemy].posY, 100);
                            }
                        }
                    }
                } else {
                    // Any other dying enemy enters state 7 for 8 frames. At role 12 frame 1 its
                    // drop appears, and from frame 13, or once it is not alive, the blink timer
                    // counts down.
                    if (this.enemies[enemy].aiState != 7) {
                        this.enemies[enemy].aiState = 7;
                        this.enemies[enemy].stateTimer = 8;
                    }
                    if (this.enemies[enemy].role == 12 && this.enemies[enemy].frame == 1) {
                        if (this.enemies[enemy].bonusDrop > 0) this.spawnPickup(this.enemies[enemy].bonusDrop, this.enemies[enemy].posX, this.enemies[enemy].posY, 100);
                    }
                    if (this.enemies[enemy].role == 12 && this.enemies[enemy].frame >= 13 || !this.enemies[enemy].alive) {
                        if (this.enemies[enemy].timer >= 0) this.enemies[enemy].timer--;
                        this.enemies[enemy].alive = false;
                    }
                }
            }
            if (this.enemies[enemy].timer < this.enemies[enemy].timerMax) {
                if (this.enemies[enemy].timer / 2 % 2 == 0) this.enemies[enemy].visible = false;
                else if (this.enemies[enemy].timer >= 0 && this.enemies[enemy].timer / 2 % 2 == 1) this.enemies[enemy].visible = true;
                // At timer 1 the enemy's experience goes to the player and state[42] loses one.
                // The timer only falls, so this happens once per death.
                if (this.enemies[enemy].timer == 1) {
                    this.heroes[0].progress += this.enemies[enemy].progress;
                    this.state[42]--;
                }
            }
            if (this.enemies[enemy].hitFlag == 2 && this.enemies[enemy].engaged == 0 && this.enemies[enemy].alive) {
                // A newly hit enemy takes the bar only when the tracked one is no longer marked as
                // hit.
                if (this.fallTargetIndex < 0 || this.enemies[this.fallTargetIndex].hitFlag != 2) this.fallTargetIndex = enemy;
            }
        }

        if (this.fallTargetIndex >= 0) {
            this.state[35] = this.enemies[this.fallTargetIndex].hp;
            this.state[36] = this.enemies[this.fallTargetIndex].maxHp;
            this.state[63] = GameData.portraitIds[this.enemies[this.fallTargetIndex].kind];
            // The bar is released when its enemy's timer runs out or the enemy stops being alive,
            // and state[36] = 0 hides it.
            if (this.enemies[this.fallTargetIndex].timer <= 0 || !this.enemies[this.fallTargetIndex].alive) this.fallTargetIndex = -1;
        }
        if (this.fallTargetIndex < 0) this.state[36] = 0;
    }

    /** 每帧递增计时器并执行刷怪、Boss 与拾取逻辑。 */
    private void advanceTick() {
        // updateStage runs first so level-ups use this frame's experience. state[0] jumps back to
        // 1000 after 100000, which keeps the frame-based schedules running on a positive count.
        updateStage();
        this.frameCounter++;
        this.state[0]++;
        if (this.state[0] > 100000) this.state[0] = 1000;

        // When state[3] == 1, state[13] is at its target, no text box is open (state[22] == 0) and
        // state[10] is 0 or below, state[1] counts up each frame. When state[3] is 0 it stays 0.
        if (this.state[3] == 1 && this.state[13] >= this.state[15]
                && this.state[22] == 0 && this.state[10] <= 0) {
            this.state[1]++;
        } else if (this.state[3] == 0) {
            this.state[1] = 0;
        }

        // Two counter modes. state[11] = 1 lowers state[10] to 0 and state[11] = 2 raises it to
        // state[12]; state[14] does the same for state[13], with limit state[15]. Each mode sets
        // itself back to 0 when done.
        if (this.state[11] == 1) {
            this.state[10]--;
            if (this.state[10] <= 0) this.state[11] = 0;
        } else if (this.state[11] == 2) {
            this.state[10]++;
            if (this.state[10] >= this.state[12]) this.state[11] = 0;
        }

        if (this.state[14] == 1) {
            this.state[13]--;
            if (this.state[13] < 0) this.state[14] = 0;
        } else if (this.state[14] == 2) {
            this.state[13]++;
            if (this.state[13] >= this.state[15]) this.state[14] = 0;
        }

        if (this.state[16] > 0) this.state[16]--;
        if (this.state[17] > 0) this.state[17]--;

        updateTimers();
        runSpawner();
        runBoss();
        updatePickups();
    }

    /** 敌人 AI —— 选择目标、判断攻击距离并决定行为。 */
    private void updateEnemyAim() {
        // Target choice: hero 0 while the companion is gone; otherwise targetSetting (the last
        // hero to hit this enemy), or a random hero when targetSetting is -1.
        for (int enemy = 0; enemy < this.enemies.length; enemy++) {
            if (!this.enemies[enemy].alive) continue;
            // 选择目标英雄
            if (!this.heroes[1].alive) {
                this.enemies[enemy].ownerIndex = 0;
            } else if (this.enemies[enemy].targetSetting == -1) {
                this.enemies[enemy].ownerIndex = Math.abs(random.nextInt()) % 2;
            } else {
                this.enemies[enemy].ownerIndex = this.enemies[enemy].targetSetting;
            }
            // aiMove is reset each frame, except for a kind 7 already on move 3.
            if (this.enemies[enemy].kind == 7 && this.enemies[enemy].aiMove == 3) {
                this.enemies[enemy].aiMove = 3;
            } else {
                this.enemies[enemy].aiMove = 0;
            }
            this.enemies[enemy].chaseX = 0; this.enemies[enemy].chaseY = 0;

            // 依次检查攻击 2、3 的攻击距离，遇到不可用的攻击即停止
            for (int range = 2; range < 4; range++) {
                if (GameData.personFrames[this.enemies[enemy].kind][range] == 0) break;
                if (this.state[4] == 7 && this.state[5] == 1 && range > 2) break;
                // aggroRange[range - 2] holds the x and y reach of that attack. chaseX becomes 20
                // or 10 and chaseY 40 or 30 when the target is beyond reach, the same codes as
                // moveDir. Example: reach (30, 10) with the target 50 px right and 5 px lower
                // gives chaseX 20 and chaseY 0.
                int rangeIndex = range - 2;
                int deltaX = this.heroes[this.enemies[enemy].ownerIndex].posX - this.enemies[enemy].posX;
                int deltaY = this.heroes[this.enemies[enemy].ownerIndex].posY - this.enemies[enemy].posY;

                if (deltaX > this.enemies[enemy].aggroRange[rangeIndex][0]) this.enemies[enemy].chaseX = 20;
                else if (deltaX < -this.enemies[enemy].aggroRange[rangeIndex][0]) this.enemies[enemy].chaseX = 10;
                else this.enemies[enemy].chaseX = 0;

                if (deltaY > this.enemies[enemy].aggroRange[rangeIndex][1]) this.enemies[enemy].chaseY = 40;
                else if (deltaY < -this.enemies[enemy].aggroRange[rangeIndex][1]) this.enemies[enemy].chaseY = 30;
                else this.enemies[enemy].chaseY = 0;

                // 目标在攻击范围内时选择该攻击
                if (this.enemies[enemy].chaseX == 0 && this.enemies[enemy].chaseY == 0) {
                    if (this.enemies[enemy].aiMove == 0) {
                        this.enemies[enemy].aiMove = range;
                    } else {
                        if (range == 4 && this.enemies[enemy].kind == 7 && this.enemies[enemy].hp >= this.enemies[enemy].maxHp >> 1) break;
                        if (Math.abs(random.nextInt()) % 2 == 0) this.enemies[enemy].aiMove = range;
                    }
                }
            }

            // AI 行为决策
            if (this.enemies[enemy].aiState == 0) {
                // After finished attacks (comboCount above 0), a roll of 0 to 2 decides the next
                // state. The enemy wanders (state 4) when comboCount is at least the roll and
                // moves in (state 1) otherwise. With comboCount 1, two rolls in three wander.
                if (this.enemies[enemy].comboCount > 0) {
                    int roll = Math.abs(random.nextInt() % 3);
                    if (this.enemies[enemy].comboCount >= roll) {
                        this.enemies[enemy].aiState = 4;
                        this.enemies[enemy].stateTimer = this.thinkDelay;
                        this.enemies[enemy].comboCount = 0;
                    } else {
                        this.enemies[enemy].aiState = 1;
                        this.enemies[enemy].stateTimer = this.thinkDelay;
                    }
                } else {
                    // 查行为表
                    int roll = Math.abs(random.nextInt() % 10);
                    this.enemies[enemy].aiState = this.actionTable[this.enemies[enemy].kind - 1][roll];
                    this.enemies[enemy].stateTimer = this.thinkDelay;
                    this.enemies[enemy].comboCount = 0;
                }
            } else {
                this.stepAi(this.enemies[enemy], this.heroes[this.enemies[enemy].ownerIndex]);
            }
        }
    }

    /** 召唤物——控制第二英雄的 AI 行为。 */
    private void updateCompanion() {
        // Leash: more than 120 px from the player in x, the companion runs back (state 8), and
        // more than 60 px in y, likewise (state 9). stepAi keeps it following until it is within
        // 40 and 60 px.
        if (!this.heroes[1].alive) return;

        if (this.distance(this.heroes[0].posX, this.heroes[1].posX) >= 120) {
            // 横向跟随主角
            this.heroes[1].aiState = 8;
            this.stepAi(this.heroes[1], this.heroes[0]);
        } else if (this.distance(this.heroes[0].posY, this.heroes[1].posY) >= 60) {
            // 纵向跟随主角
            this.heroes[1].aiState = 9;
            this.stepAi(this.heroes[1], this.heroes[0]);
        } else {
            if (this.heroes[1].aiState == 8 || this.heroes[1].aiState == 9) {
                this.stepAi(this.heroes[1], this.heroes[0]);
            } else {
                // Without a target, it takes the first alive enemy within 80 px in x and 40 px in
                // y of the player and then stands for one cycle (state 5).
                if (this.heroes[1].ownerIndex == -1) {
                    // 搜索主角附近的存活敌人
                    for (int enemy = 0; enemy < this.enemies.length; enemy++) {
                        if (this.distance(this.enemies[enemy].posX, this.heroes[0].posX) < 80
                                && this.distance(this.enemies[enemy].posY, this.heroes[0].posY) < 40
                                && this.enemies[enemy].alive) {
                            this.heroes[1].ownerIndex = enemy;
                            break;
                        }
                    }
                    this.heroes[1].aiState = 5;
                    this.stepAi(this.heroes[1], this.heroes[0]);
                } else {
                    // It fights while the target stays near the player. Within aggroRange[0] of
                    // the target it attacks (aiMove 2), and from state 0 it picks state 0 or 1 at
                    // random.
                    if (this.distance(this.enemies[this.heroes[1].ownerIndex].posX, this.heroes[0].posX) < 80
                            && this.distance(this.enemies[this.heroes[1].ownerIndex].posY, this.heroes[0].posY) < 40
                            && this.enemies[this.heroes[1].ownerIndex].alive) {
                        // 目标仍在附近 → 追击并攻击
                        this.heroes[1].aiMove = 0;
                        this.heroes[1].chaseX = 0; this.heroes[1].chaseY = 0;
                        int deltaX = this.enemies[this.heroes[1].ownerIndex].posX - this.heroes[1].posX;
                        int deltaY = this.enemies[this.heroes[1].ownerIndex].posY - this.heroes[1].posY;
                        if (deltaX > this.heroes[1].aggroRange[0][0]) this.heroes[1].chaseX = 20;
                        else if (deltaX < -this.heroes[1].aggroRange[0][0]) this.heroes[1].chaseX = 10;
                        if (deltaY > this.heroes[1].aggroRange[0][1]) this.heroes[1].chaseY = 40;
                        else if (deltaY < -this.heroes[1].aggroRange[0][1]) this.heroes[1].chaseY = 30;
                        if (this.heroes[1].chaseX == 0 && this.heroes[1].chaseY == 0) this.heroes[1].aiMove = 2;
                        if (this.heroes[1].aiState == 0) {
                            this.heroes[1].aiState = Math.abs(random.nextInt()) % 2;
                            this.heroes[1].stateTimer = this.thinkDelay;
                        }
                        this.stepAi(this.heroes[1], this.enemies[this.heroes[1].ownerIndex]);
                    } else {
                        // 目标离开 → 放弃目标
                        this.heroes[1].ownerIndex = -1;
                        this.heroes[1].aiState = 5;
                        this.stepAi(this.heroes[1], this.heroes[0]);
                    }
                }
            }
        }
        // 召唤持续时间
        this.heroes[1].lifeTimer--;
        if (this.heroes[1].lifeTimer < 0) this.heroes[1].hp = -1;
    }

    /** 按 aiState 执行一步 AI 行为。 */
    private void stepAi(GameView self, GameView target) {
        // Advances self by one frame in its AI state, against target. Most timed states count
        // stateTimer down and fall back to state 0 at 0, where updateEnemyAim or updateCompanion
        // chooses again.
        switch (self.aiState) {
            case 1:
                // 移动（先纵向）
                if (self.chaseY > 0) {
                    // Move states 1 and 2 step toward the target, on the y or the x axis first,
                    // and switch to attacking (state 3) once both chase codes are 0.
                    self.action = 1; self.moveDir = self.chaseY;
                } else if (self.chaseX > 0) {
                    self.action = 1; self.moveDir = self.chaseX;
                } else {
                    self.aiState = 3; self.stateTimer = thinkDelay;
                }
                break;
            case 2:
                // 移动（先横向）
                if (self.chaseX > 0) {
                    self.action = 1; self.moveDir = self.chaseX;
                } else if (self.chaseY > 0) {
                    self.action = 1; self.moveDir = self.chaseY;
                } else {
                    self.aiState = 3; self.stateTimer = thinkDelay;
                }
                break;
            case 3:
                // 攻击
                self.action = self.aiMove;
                // The attack ends once the action has taken hold (role equals action) and
                // recoverTime frames have passed; comboCount then counts it. Example: recoverTime
                // 3 ends the attack when stateTimer reaches 3.
                if (self.role != self.aiMove) self.facing = self.posX > target.posX ? (byte) 10 : (byte) 20;
                self.stateTimer--;
                if (self.role == self.action && self.stateTimer <= thinkDelay - self.recoverTime) {
                    self.aiMove = 0; self.aiState = 0;
                    self.stateTimer = thinkDelay; self.comboCount++;
                }
                break;
            case 4:
                // 随机方向移动
                if (self.stateTimer == thinkDelayAlt) {
                    // Wander odds: rolls 0 to 34 give 10, 35 to 69 give 20, 70 to 79 give 30, and
                    // 80 to 89 give 40. For rolls 90 to 99 the old moveDir stays.
                    int roll = Math.abs(random.nextInt() % 100);
                    if (roll < 35) self.moveDir = 10;
                    else if (roll < 70 && roll >= 35) self.moveDir = 20;
                    else if (roll < 80 && roll >= 70) self.moveDir = 30;
                    else if (roll < 90 && roll >= 80) self.moveDir = 40;
                }
                self.action = 1;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 5:
                self.action = 0;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 6:
                // State 6 only resets the timer and returns to state 0. Hits and skills use it to
                // stop the current behaviour.
                self.stateTimer = thinkDelay;
                self.aiState = 0;
                break;
            case 7:
                self.action = 12;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 8:
                // 横向靠近目标
                self.action = 1;
                // States 8 and 9 move toward the target on one axis and stop within 40 px in x or
                // 60 px in y.
                if (self.posX < target.posX) self.moveDir = 20;
                else self.moveDir = 10;
                if (this.distance(self.posX, target.posX) <= 40) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 9:
                // 纵向靠近目标
                self.action = 1;
                if (self.posY < target.posY) self.moveDir = 40;
                else self.moveDir = 30;
                if (this.distance(self.posY, target.posY) <= 60) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 10:
                // 随机沿横向或纵向远离目标
                if (self.stateTimer == thinkDelay) {
                    int pick = Math.abs(random.nextInt()) % 2;
                    if (pick == 0) {
                        if (self.posX <= target.posX) self.moveDir = 10;
                        else self.moveDir = 20;
                    } else if (pick == 1) {
                        if (self.posY <= target.posY) self.moveDir = 30;
                        else self.moveDir = 40;
                    }
                }
                self.action = 1;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 11:
                // 从左边界折返
                self.action = 1;
                // Kind 9 turns back with action 3 and faces its new direction; other kinds just
                // walk.
                if (self.kind == 9) { self.action = 3; self.facing = 20; }
                self.moveDir = 20;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 12:
                // 从右边界折返
                self.action = 1;
                if (self.kind == 9) { self.action = 3; self.facing = 10; }
                self.moveDir = 10;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 13:
                self.action = 13;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 14:
                // 朝目标面向的反方向移动
                self.action = 1;
                self.moveDir = target.facing == 10 ? (byte) 20 : (byte) 10;
                self.stateTimer--;
                if (self.stateTimer <= 0) { self.stateTimer = thinkDelay; self.aiState = 0; }
                break;
            case 20:
                self.aiState = 3; self.stateTimer = thinkDelay;
                break;
        }
    }

    /** 补给——主角接触掉落物时拾取。 */
    private void updatePickups() {
        // Outside a pan, drops are kept 5 px inside the movement limits. The player picks a drop
        // up within 5 px in y and 20 px in x. Kind 1 gives 500 hp and ends the damage timer
        // state[48]; kind 2 gives 60 mana. Both are capped at the maxima.
        for (int index = 0; index < this.pickups.length; index++) {
            if (this.pickups[index].kind <= 0) continue;
            if (!this.cameraPanning) {
                if (this.pickups[index].posX <= this.camera.leftLimit) this.pickups[index].posX = this.camera.leftLimit + 5;
                else if (this.pickups[index].posX >= this.camera.rightLimit) this.pickups[index].posX = this.camera.rightLimit - 5;
            }
            if (this.distance(this.heroes[0].posY, this.pickups[index].posY) <= 5
                    && this.distance(this.heroes[0].posX, this.pickups[index].posX) <= 20) {
                switch (this.pickups[index].kind) {
                    case 1:
                        this.heroes[0].hp += 500;
                        if (this.heroes[0].hp >= this.heroes[0].maxHp) this.heroes[0].hp = this.heroes[0].maxHp;
                        if (this.state[48] > 0) this.state[48] = 0;
                        break;
                    case 2:
                        this.heroes[0].mana += 60;
                        if (this.heroes[0].mana >= this.state[29]) this.heroes[0].mana = this.state[29];
                        break;
                }
                this.pickups[index].kind = 0;
            }
        }
    }

    /** 场景脚本——按顺序检查触发条件并执行动作，然后处理存档和结局。 */
    private void runTriggers() {
        // Scripts run strictly in order. Only row triggerIndex is tested, and each nonzero
        // condition id in it must hold; then every nonzero action id runs and the next row becomes
        // current. Example: condition ids {3, 5, 0, 0} test conditions 3 and 5 only. Nothing is
        // tested during a camera pan.
        if (this.triggerIndex < this.sceneScripts.length) {
            if (!this.cameraPanning) {
                int current = this.triggerIndex;
                triggerFired = true;
                for (int i = 0; i < this.sceneScripts[0][0].length; i++) {
                    if (this.sceneScripts[current][0][i] > 0) {
                        triggerFired = triggerFired && this.checkTrigger(this.sceneScripts[current][0][i]);
                        if (!triggerFired) break;
                    }
                }
                if (triggerFired) {
                    for (int i = 0; i < this.sceneScripts[0][0].length; i++) {
                        if (this.sceneScripts[current][1][i] > 0) {
                            this.runTriggerAction(this.sceneScripts[current][1][i]);
                        }
                    }
                    this.triggerIndex++;
                }
            }
        }
        // initLevel set state[7] to 1 earlier in this frame, so 0 here means a trigger wrote it.
        // The unlocked chapter count state[58] then rises, capped at 7, the save is written, and
        // next frame initLevel sets the level up again.
        if (this.state[7] == 0) {
            this.state[58]++;
            if (this.state[58] >= 7) this.state[58] = 7;
            this.writeSave();
        }
        // Chapter 8 is the end: the closing text introText[1] scrolls from y 120, and then the
        // closing screen follows.
        if (this.state[4] == 8) {
            this.phase = 5; this.storyIndex = 1; this.storyY = 120;
        }
    }

    /** 在第一个空闲槽位发射一个子弹。 */
    private void spawnProjectile(int kind, int damage, int posX, int posY, int height,
                                 int facing, int targetType, int frames, int hitKind, boolean visible) {
        for (int i = 0; i < this.projectiles.length; i++) {
            if (this.projectiles[i].kind <= 0) {
                // launch takes the arguments in a different order from this method (targetType,
                // facing, posX, height, posY). Callers must follow this method's order. When all
                // slots are busy the shot is dropped without notice.
                this.projectiles[i].launch(kind, damage, targetType, facing, posX, height, posY, frames, hitKind, visible);
                break;
            }
        }
    }

    /** 寻找一个可用子弹槽位，没有时返回 -1。 */
    private int findFreeProjectile() {
        for (int i = 0; i < this.projectiles.length; i++) {
            if (this.projectiles[i].kind <= 0) return i;
        }
        return -1;
    }

    /** 生成拾取物。 */
    private void spawnPickup(int kind, int posX, int posY, int value) {
        // The loop ends by moving the index past the end. With all ten slots busy, the drop is
        // lost.
        for (int pickupIndex = 0; pickupIndex < this.pickups.length; pickupIndex++) {
            if (this.pickups[pickupIndex].kind <= 0) {
                this.pickups[pickupIndex].kind = (byte) kind;
                this.pickups[pickupIndex].posY = posY;
                this.pickups[pickupIndex].posX = posX;
                this.pickups[pickupIndex].ticksLeft = value;
                pickupIndex = this.pickups.length;
            }
        }
    }

    /** 标记越出左右边界的敌人。 */
    private void markTurn(int enemy) {
        // Turn flags are set here from updateSprites and acted on in clampActors later in the same
        // frame.
        if (this.enemies[enemy].rightEdge < this.camera.leftLimit)
            this.enemies[enemy].turnLeft = true;
        if (this.enemies[enemy].leftEdge > this.camera.rightLimit)
            this.enemies[enemy].turnRight = true;
    }

    /** 按键教学进度：state[38] 为当前步骤，按下对应按键后前进。 */
    private void updateCombo() {
        // Tutorial keys in order: 3, 2, 0, 1, 4, 11, 13, 6. Each matching key moves one step, a
        // wrong key changes nothing, and passing step 8 ends the tutorial at -1. A value of 0 or
        // below means no tutorial.
        if (this.state[38] <= 0) return;
        if ((this.state[38] == 1 && this.keyCode == 3) ||
                (this.state[38] == 2 && this.keyCode == 2) ||
                (this.state[38] == 3 && this.keyCode == 0) ||
                (this.state[38] == 4 && this.keyCode == 1) ||
                (this.state[38] == 5 && this.keyCode == 4) ||
                (this.state[38] == 6 && this.keyCode == 11) ||
                (this.state[38] == 7 && this.keyCode == 13) ||
                (this.state[38] == 8 && this.keyCode == 6)) {
            this.state[38]++;
        }
        if (this.state[38] > 8) this.state[38] = -1;
    }

    private void updateTimers() {
        // state[41] counts down to -1. Boss mode 2 centres its aim point when it reads 899, and
        // spawner 4 summons only while it is above 0.
        if (this.state[41] >= 0) {
            this.state[41]--;
        }
        if (this.state[64] > 0) this.state[64]--;

        // Every 10 frames the player regains 1 mana, and in chapter 4 also loses 4 hp. Kind 11 has
        // its mana held at 0.
        if (this.state[0] % 10 == 0) {
            this.heroes[0].mana++;
            if (this.state[4] == 4) this.heroes[0].hp -= 4;
        }

        if (this.heroes[0].mana >= this.state[29]) this.heroes[0].mana = this.state[29];
        if (this.heroes[0].kind == 11) this.heroes[0].mana = 0;

        this.state[26] = this.heroes[0].hp;
        this.state[27] = this.heroes[0].mana;

        // state[17] at 19 starts the state[64] countdown when enemy 0 is not marked engaged.
        if (this.state[17] == 19 && this.enemies[0].engaged == 0) {
            this.state[64] = 10;
        }
    }

    /** 更新技能栏状态并执行正在释放的技能。 */
    private void updateSlots() {
        // 每个槽的可用状态：1=可用, 0=魔法不足, -1=未解锁
        for (int slot = 0; slot < 4; slot++) {
            if (this.slots[slot][2] == 0) this.slots[slot][4] = 9999;
            if (this.slots[slot][4] <= this.heroes[0].mana) {
                this.state[43 + slot] = 1;
            } else {
                if (this.slots[slot][2] == 0) {
                    this.state[43 + slot] = -1;
                } else {
                    this.state[43 + slot] = 0;
                }
            }
        }

        // 提示显示时间
        if (this.state[50] > 0) {
            this.state[50]--;
            if (this.state[50] == 25 || this.state[50] == 5) this.state[50] = 0;
        }

        this.state[47] = this.slotIndex;

        switch (this.activeSkill) {
            case 0: {
                // Skill 0 lasts level * 8 - 1 frames and fires every 8th frame using layout
                // volleyStep / 8 of StoryData.moveVectors. Each burst is six shots with no damage
                // at the layout's points around the player, plus one aimed shot for slots[0][3]
                // along entry 0's vector. Example: level 2 lasts 15 frames, with bursts at steps 0
                // and 8 from layouts 0 and 1.
                int width = 8;
                int stepsLeft = this.slots[0][2] * width - 1;
                int layout = this.volleyStep / width;
                if (this.volleyStep % width == 0) {
                    for (int part = 0; part < 6; part++) {
                        this.spawnProjectile(1, 0, StoryData.moveVectors[layout][part + 1][0] + this.heroes[0].posX, StoryData.moveVectors[layout][part + 1][1] + this.heroes[0].posY, 0, 60, 0, width, 2, true);
                    }
                    int freeIndex = this.findFreeProjectile();
                    if (freeIndex >= 0) {
                        this.projectiles[freeIndex].launchAimed(1, this.slots[0][3], 0, 60, this.heroes[0].posX, 0, this.heroes[0].posY, StoryData.moveVectors[layout][0][0], StoryData.moveVectors[layout][0][1], width, 2, false);
                    }
                }
                this.nudgeScroll(this.volleyStep);
                this.volleyStep++;
                if (this.volleyStep >= stepsLeft) this.activeSkill = -1;
                break;
            }
            case 1: {
                // Skill 1 fires from the edge the player faces, with offsetY as the sign of the
                // direction (+1 for facing 20, -1 for 10). It fires one kind-4 shot at step 0,
                // then at step 4 a kind-5 shot and three kind-6 shots 20, 80 and 140 px ahead.
                byte facingSave = this.heroes[0].facing;
                int offsetX = 0, offsetY = 1;
                if (this.heroes[0].facing == 20) {
                    offsetX = this.heroes[0].rightEdge; offsetY = 1;
                } else if (this.heroes[0].facing == 10) {
                    offsetX = this.heroes[0].leftEdge; offsetY = -1;
                }
                if (this.volleyStep == 0) {
                    this.spawnProjectile(4, this.slots[1][3], offsetX, this.heroes[0].posY, 40, facingSave, 0, 4, 2, true);
                } else if (this.volleyStep == 4) {
                    this.spawnProjectile(5, this.slots[1][3], offsetX, this.heroes[0].posY, 40, facingSave, 0, this.slots[1][5] - 3, 2, true);
                    this.spawnProjectile(6, this.slots[1][3], offsetX + 20 * offsetY, this.heroes[0].posY, 40, facingSave, 0, this.slots[1][5] - 3, 2, true);
                    this.spawnProjectile(6, this.slots[1][3], offsetX + 80 * offsetY, this.heroes[0].posY, 40, facingSave, 0, this.slots[1][5] - 3, 2, true);
                    this.spawnProjectile(6, this.slots[1][3], offsetX + 140 * offsetY, this.heroes[0].posY, 40, facingSave, 0, this.slots[1][5] - 3, 2, true);
                }
                // 技能期间定住可见的敌人
                for (int index = 0; index < this.enemies.length; index++) {
                    // While skill 1 runs, visible enemies not in states 8 or 13 and not in actions
                    // 10 or 12 are stopped each frame. The skill ends after slots[1][5] frames.
                    if (this.enemies[index].alive && this.enemies[index].visible && this.enemies[index].aiState != 13 && this.enemies[index].aiState != 8 && this.enemies[index].action != 10 && this.enemies[index].action != 12) {
                        this.enemies[index].action = 0; this.enemies[index].aiState = 6;
                    }
                }
                this.volleyStep++;
                if (this.volleyStep >= this.slots[1][5]) this.activeSkill = -1;
                break;
            }
            case 2: {
                // 无敌
                this.activeSkill = -1;
                // Invincibility: state[49] takes the duration slots[2][5]. applyAllyHit ignores
                // enemy melee while it is above 0, and it counts down at the end of this method.
                this.state[49] = this.slots[2][5];
                break;
            }
            case 3: {
                // 召唤同伴
                this.heroes[1].initKind((byte) 8);
                this.heroes[1].alive = true;
                this.heroes[1].visible = true;
                this.heroes[1].posY = this.heroes[0].posY;
                this.heroes[1].airHeight = 20;
                int side = this.heroes[0].facing == 20 ? 1 : -1;
                this.heroes[1].posX = this.heroes[0].posX + side * 30;
                this.heroes[1].lifeTimer = this.slots[3][5];
                this.heroes[1].action = 3;
                this.heroes[1].aiState = 6;
                this.activeSkill = -1;
                break;
            }
        }

        if (this.state[49] > 0) this.state[49]--;
    }

    /** 敌人受击反应。 */
    private void refreshSlotEnemy(int enemy) {
        // Kind 5 with no summon time left falls (action 9); with time left it enters state 8.
        // Other kinds turn toward the player and enter state 7 for 8 frames, unless spawner mode 5
        // is on.
        if (this.enemies[enemy].kind == 5) {
            if (this.enemies[enemy].summonTimer <= 0) {
                this.enemies[enemy].aiState = 6;
                this.enemies[enemy].action = 9;
            } else {
                this.enemies[enemy].aiState = 8;
            }
        } else {
            if (state[39] != 5) {
                this.enemies[enemy].facing = this.enemies[enemy].posX - this.heroes[0].posX > 0 ? (byte) 10 : (byte) 20;
                this.enemies[enemy].aiState = 7;
                this.enemies[enemy].stateTimer = 8;
            }
        }
    }

    /** 按技能等级重新计算伤害、消耗和持续帧数。 */
    private void refreshSlot(int slot) {
        // Locked slots (level 0) keep their values; updateSlots gives them cost 9999.
        if (this.slots[slot][2] > 0) {
            // Each value is base + step * (level - 1), taken from GameData.spellGrowth[slot][k] =
            // {base, step}. With base 100 and step 20, level 3 gives 140.
            this.slots[slot][3] = GameData.spellGrowth[slot][0][0] + GameData.spellGrowth[slot][0][1] * (this.slots[slot][2] - 1);
            this.slots[slot][4] = GameData.spellGrowth[slot][1][0] + GameData.spellGrowth[slot][1][1] * (this.slots[slot][2] - 1);
            this.slots[slot][5] = GameData.spellGrowth[slot][2][0] + GameData.spellGrowth[slot][2][1] * (this.slots[slot][2] - 1);
        }
    }

    /** 检查升级并同步主角属性到状态数组。 */
    private void updateStage() {
        // A level-up happens when experience reaches levelStats[stage - 1][5]. A skill point is
        // added, the stage rises up to 20, hp and mana are refilled, and state[30] = 20 starts a
        // 20-frame effect. Experience is not reduced, so the thresholds work as running totals.
        if (this.heroes[0].progress >= StoryData.levelStats[this.heroes[0].stage - 1][5]) {
            this.state[30] = 20; this.state[57]++;
            if (this.heroes[0].stage < 20) this.heroes[0].stage++;
            this.heroes[0].alive = false; this.heroes[0].action = 0; this.canAct = false;
            this.heroes[0].maxHp = StoryData.levelStats[this.heroes[0].stage - 1][0];
            this.heroes[0].maxMana = StoryData.levelStats[this.heroes[0].stage - 1][1];
            this.heroes[0].hp = this.heroes[0].maxHp;
            this.heroes[0].mana = this.heroes[0].maxMana;
            this.state[37] = 1;
        }
        // During the effect, three kind-12 shots with heights 0, 60 and 120 are spawned at the
        // player every frame.
        if (this.state[30] == 20) {
            this.spawnProjectile(12, 0, this.heroes[0].posX, this.heroes[0].posY + 5, 0, 60, 0, 20, 2, true);
            this.spawnProjectile(12, 0, this.heroes[0].posX, this.heroes[0].posY + 5, 60, 60, 0, 20, 2, true);
            this.spawnProjectile(12, 0, this.heroes[0].posX, this.heroes[0].posY + 5, 120, 60, 0, 20, 2, true);
        }
        // Stats are reapplied every frame from the stage row and copied to the HUD indices: 28 max
        // hp, 29 max mana, 26 hp, 27 mana, 69 mass, 65 stage, 66 experience and 67 next threshold.
        this.heroes[0].maxHp = StoryData.levelStats[this.heroes[0].stage - 1][0];
        this.heroes[0].maxMana = StoryData.levelStats[this.heroes[0].stage - 1][1];
        if (this.heroes[0].hp >= this.heroes[0].maxHp) this.heroes[0].hp = this.heroes[0].maxHp;
        if (this.heroes[0].mana >= this.heroes[0].maxMana) this.heroes[0].mana = this.heroes[0].maxMana;
        this.heroes[0].mass = StoryData.levelStats[this.heroes[0].stage - 1][2];
        this.heroes[0].resistance = StoryData.levelStats[this.heroes[0].stage - 1][3];
        this.state[65] = this.heroes[0].stage;
        this.state[28] = this.heroes[0].maxHp;
        this.state[29] = this.heroes[0].maxMana;
        this.state[26] = this.heroes[0].hp; this.state[27] = this.heroes[0].mana;
        this.state[69] = this.heroes[0].mass;
        // Worked numbers: a table value of 10 with comboLimit 4 gives 10 + 60 + 4 = 74.
        this.state[68] = StoryData.levelStats[this.heroes[0].stage - 1][4]
                + 60 + (this.comboLimit - 2) * 2;
        this.state[66] = this.heroes[0].progress;
        this.state[67] = StoryData.levelStats[this.heroes[0].stage - 1][5];
        // The player stays frozen but visible until the effect counter reaches 0. state[37] stays
        // 1 only for the frames of the effect.
        if (this.state[30] > 0) {
            this.heroes[0].alive = false; this.heroes[0].visible = true; this.canAct = false;
            this.state[30]--;
            if (this.state[30] == 0) {
                this.heroes[0].alive = true;
                this.heroes[0].visible = true;
                this.canAct = true;
            }
        } else { this.state[37] = 0; }
    }

    /** 让敌人从随机一侧的边界外重新出场。 */
    private void respawnEnemy(int enemy) {
        int side = Math.abs(random.nextInt()) % 2;
        // initKind resets the enemy, so bonusDrop is saved across the call. y is a random value
        // from 0 to bandBottom - bandTop - 1, which clampActors then clamps to the y limits.
        // bandBottom must be greater than bandTop, or the remainder by zero throws.
        int span = Math.abs(random.nextInt()) % (this.camera.bandBottom - this.camera.bandTop);
        byte kind = this.enemies[enemy].kind;
        int savedSlot = this.enemies[enemy].bonusDrop;
        this.enemies[enemy].initKind((byte) kind);
        this.enemies[enemy].posY = span;
        this.enemies[enemy].bonusDrop = savedSlot;
        // The enemy is placed just beyond the chosen limit, shifted by fields 2 and 4 of its
        // current frame's entry in GameData.personDims. It faces inward with the matching turn
        // flag set, so clampActors walks it back in.
        if (side == 0) {
            this.enemies[enemy].turnLeft = true;
            this.enemies[enemy].posX = this.camera.leftLimit - GameData.personDims[this.enemies[enemy].spriteBase][this.enemies[enemy].spriteFrame][2] + GameData.personDims[this.enemies[enemy].spriteBase][this.enemies[enemy].spriteFrame][4];
            this.enemies[enemy].facing = 20;
        } else if (side == 1) {
            this.enemies[enemy].turnRight = true;
            this.enemies[enemy].posX = this.camera.rightLimit + GameData.personDims[this.enemies[enemy].spriteBase][this.enemies[enemy].spriteFrame][2] - GameData.personDims[this.enemies[enemy].spriteBase][this.enemies[enemy].spriteFrame][4];
            this.enemies[enemy].facing = 10;
        }
        this.enemies[enemy].visible = true;
        this.enemies[enemy].alive = true;
    }

    /** 按 state[39] 的刷怪模式补充敌人。 */
    private void runSpawner() {
        // state[39] selects the spawn rule. 1 brings in a parked enemy when another is ten frames
        // into its death blink. 2 revives one vanished enemy per frame with a random drop while
        // more than two remain. 3 brings in each enemy marked spawnSlot -1 once. 4 summons, 5
        // parks every enemy but the first, and 6 refills while enemy 0 lives.
        switch (this.state[39]) {
            case 1: {
                // 敌人死亡时让一个场外敌人出场
                for (int i = 0; i < this.enemies.length; i++) {
                    if (this.enemies[i].timer == this.enemies[i].timerMax - 10) {
                        for (int j = 0; j < this.enemies.length; j++) {
                            if (this.enemies[j].posY > 10000) {
                                this.respawnEnemy(j);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                // 每帧最多复活一个已消失的敌人
                for (int i = 0; i < this.enemies.length; i++) {
                    if (this.enemies[i].timer == -1 && !this.enemies[i].visible && this.state[42] > 2) {
                        this.respawnEnemy(i);
                        int pick = Math.abs(random.nextInt()) % 3;
                        this.enemies[i].bonusDrop = pick;
                        break;
                    }
                }
                break;
            }
            case 3: {
                for (int i = 1; i < this.enemies.length; i++) {
                    if (this.enemies[i].spawnSlot == -1) {
                        this.enemies[i].spawnSlot = 1;
                        this.respawnEnemy(i);
                        this.state[42]++;
                    }
                }
                break;
            }
            case 4: {
                // 每 25 帧在固定点之一召唤一个敌人
                int[][] spawnPoints = {{50, 25}, {90, 5}, {110, 45}, {150, 30}};
                // Every 25 frames while state[41] is above 0, the first enemy slot that is not
                // alive becomes a kind-5 summon with 100 hp and 60 frames of summon time, placed
                // at one of four points. Example: point 2 puts it at (110 + leftLimit, 45 +
                // bandTop).
                if (this.state[0] % 25 == 0 && this.state[41] > 0) {
                    int point = Math.abs(random.nextInt()) % 4;
                    for (int i = 0; i < this.enemies.length; i++) {
                        if (!this.enemies[i].alive) {
                            this.enemies[i].initKind((byte) 5);
                            this.enemies[i].maxHp = 100;
                            this.enemies[i].hp = 100;
                            this.enemies[i].alive = true;
                            this.enemies[i].action = 13;
                            this.enemies[i].summonTimer = 60;
                            this.enemies[i].aiState = 13;
                            this.enemies[i].stateTimer = (byte) this.enemies[i].summonTimer;
                            this.enemies[i].posX = spawnPoints[point][0] + this.camera.leftLimit;
                            this.enemies[i].posY = spawnPoints[point][1] + this.camera.bandTop;
                            break;
                        }
                    }
                }
                break;
            }
            case 5: {
                // 除第一个外全部移出场景
                for (int i = 1; i < this.enemies.length; i++) {
                    this.enemies[i].posY = 13000;
                }
                break;
            }
            case 6: {
                // 首个敌人存活时不断补充其他敌人，死亡后全部清除
                for (int i = 1; i < this.enemies.length; i++) {
                    // When enemy 0 dies, the others get hp -1 and state[42] is zeroed, ending the
                    // wave. Until then, any parked or finished enemy respawns and keeps its drop
                    // only about one time in three.
                    if (this.enemies[0].hp <= 0) {
                        this.enemies[i].hp = -1;
                        this.state[42] = 0;
                    } else if (this.enemies[i].posY > 10000 || this.enemies[i].timer <= 0) {
                        this.respawnEnemy(i);
                        if (this.enemies[i].bonusDrop > 0 && Math.abs(random.nextInt()) % 3 != 0) {
                            this.enemies[i].bonusDrop = 0;
                        }
                        this.state[42]++;
                    }
                }
                break;
            }
        }
    }

    /** 按 state[40] 的 Boss 模式发射弹幕或控制敌人。 */
    private void runBoss() {
        switch (this.state[40]) {
            case 1: {
                // 每 30 帧落下一列弹幕
                if (this.state[0] % 30 == 0) {
                    int centerPos = ((this.state[0] / 30) % 3 + 1) * (this.camera.rightLimit - this.camera.leftLimit) / 4 + this.camera.leftLimit;
                    this.spawnProjectile(1, 20, centerPos - 10, 5, 0, 60, -1, 8, 2, true);
                    this.spawnProjectile(1, 20, centerPos, 20, 0, 60, -1, 8, 2, true);
                    this.spawnProjectile(1, 20, centerPos + 10, 35, 0, 60, -1, 8, 2, true);
                    this.spawnProjectile(1, 20, centerPos + 15, 50, 0, 60, -1, 8, 2, true);
                    this.spawnProjectile(1, 20, centerPos + 20, 65, 0, 60, -1, 8, 2, true);
                    this.spawnProjectile(1, 20, centerPos + 25, 80, 0, 60, -1, 8, 2, true);
                }
                break;
            }
            case 2: {
                // 由玩家移动的攻击点，每 20 帧发射一次，并持续复活敌人
                if (this.state[41] == 899) {
                    this.state[59] = (this.camera.rightLimit - this.camera.leftLimit) / 2 + this.camera.leftLimit;
                    this.state[60] = (this.camera.bandBottom - this.camera.bandTop) / 2 + this.camera.bandTop;
                    this.enemies[0].posY = 40;
                    this.enemies[1].posY = 40;
                    this.enemies[2].posY = 40;
                }
                int bossX = this.state[59];
                int bossY = this.state[60];
                // Every 20 frames, five power-400 shots aimed at enemies land in a plus shape on
                // the aim point, 40 px wide and 20 px tall. Enemies after the first respawn as
                // soon as their timer runs out.
                if (this.state[0] % 20 == 0) {
                    this.spawnProjectile(1, 400, bossX - 20, bossY, 0, 60, 0, 6, 2, true);
                    this.spawnProjectile(1, 400, bossX + 20, bossY, 0, 60, 0, 6, 2, true);
                    this.spawnProjectile(1, 400, bossX, bossY, 0, 60, 0, 6, 2, true);
                    this.spawnProjectile(1, 400, bossX, bossY - 10, 0, 60, 0, 6, 2, true);
                    this.spawnProjectile(1, 400, bossX, bossY + 10, 0, 60, 0, 6, 2, true);
                }
                for (int i = 1; i < this.enemies.length; i++) {
                    if (this.enemies[i].timer <= 0) {
                        this.respawnEnemy(i);
                        this.state[42]++;
                    }
                }
                break;
            }
            case 3: {
                // 强制敌人随机移动，进入攻击范围时攻击
                for (int i = 0; i < this.enemies.length; i++) {
                    // Enemies that are not attacking, wandering, stopped or hit are forced to
                    // wander. Any enemy with its target in reach (chaseX and chaseY both 0)
                    // attacks, whatever its state.
                    if (this.enemies[i].aiState != 3 && this.enemies[i].aiState != 4
                            && this.enemies[i].aiState != 6 && this.enemies[i].aiState != 7) {
                        this.enemies[i].aiState = 4;
                        this.enemies[i].stateTimer = thinkDelay;
                    }
                    if (this.enemies[i].chaseX == 0 && this.enemies[i].chaseY == 0) {
                        this.enemies[i].aiState = 3;
                        this.enemies[i].stateTimer = thinkDelay;
                    }
                }
                break;
            }
        }
    }

    /** 类型 5 敌人的召唤计时与死亡处理。 */
    private void updateSummon(int enemy) {
        // A kind-5 summon with summon time and hp left stays alive, playing action 13 while its
        // summon time runs down. Out of time and hp, it either plays action 8 or, in role 8,
        // becomes a new 100-frame summon. In spawner mode 4 it instead blinks out and leaves its
        // drop at timer 1.
        if (this.enemies[enemy].summonTimer > 0) {
            if (this.enemies[enemy].hp > 0) {
                this.enemies[enemy].summonTimer--;
                this.enemies[enemy].alive = true;
                this.enemies[enemy].action = 13;
            }
        } else if (this.enemies[enemy].hp <= 0 && this.enemies[enemy].summonTimer <= 0) {
            if (this.state[39] != 4 && this.enemies[enemy].timer == this.enemies[enemy].timerMax) {
                if (this.enemies[enemy].role != 8) {
                    this.enemies[enemy].action = 8;
                    this.enemies[enemy].aiState = 6;
                } else {
                    this.enemies[enemy].action = 13;
                    if (this.enemies[enemy].role != 13) {
                        this.enemies[enemy].initKind((byte) 5);
                        this.enemies[enemy].summonTimer = 100;
                        this.enemies[enemy].aiState = 13;
                        this.enemies[enemy].stateTimer = (byte) this.enemies[enemy].summonTimer;
                    }
                }
            } else if (this.state[39] == 4) {
                this.enemies[enemy].action = 0;
                this.enemies[enemy].timer--;
                this.enemies[enemy].alive = false;
                if (this.enemies[enemy].timer == 1) {
                    if (this.enemies[enemy].bonusDrop > 0) {
                        this.spawnPickup(this.enemies[enemy].bonusDrop, this.enemies[enemy].posX, this.enemies[enemy].posY, 100);
                    }
                }
            }
        }
    }

    /**
     * 子弹命中敌人。计算伤害并更新敌人状态。
     */
    private void applyHit(int enemy, int power, int hitKind, int hitParam) {
        // Damage grows with the square of power: kind 1 divides by mass and kind 2 by resistance,
        // rounding down. Example: power 20 against resistance 4 deals 400 / 4 = 100, while power 3
        // against 10 deals 0.
        int damage = 0;
        if (hitKind == 1) {
            damage = (power * power) / this.enemies[enemy].mass;
            this.enemies[enemy].action = 9;
        } else if (hitKind == 2) {
            damage = (power * power) / this.enemies[enemy].resistance;
            this.enemies[enemy].moveDir = this.heroes[0].facing;
            // Kind-2 hits push the enemy along the player's facing. Role 13 only moves 4 px. Other
            // roles play action 12, facing the player, when hitParam is 1, and action 10
            // otherwise.
            if (this.enemies[enemy].role != 13) {
                if (hitParam == 1) {
                    this.enemies[enemy].facing = this.enemies[enemy].posX <= this.heroes[0].posX ? (byte) 20 : (byte) 10;
                    if (this.enemies[enemy].kind != 5) this.enemies[enemy].action = 12;
                } else {
                    this.enemies[enemy].action = 10;
                }
            } else {
                int push = this.heroes[0].facing == 10 ? -4 : 4;
                this.enemies[enemy].posX += push;
                this.enemies[enemy].action = 13;
            }
        }
        this.enemies[enemy].hp -= damage;
        // The hit stops the current behaviour through state 6, except for enemies in state 13.
        if (this.enemies[enemy].aiState != 13) {
            this.enemies[enemy].aiState = 6;
        }
    }

    /**
     * 英雄被子弹击中时的伤害处理。
     */
    private void applyPlayerHit(int kind, int heroIndex, int projIndex, int power, int hitKind) {
        // Kind-1 hits knock the hero along the shot's direction and mark it as hit. Kind-2 hits
        // divide by resistance, and a kind-8 shot on the player also starts the 50-frame damage
        // timer state[48].
        int damage = 0;
        this.heroes[heroIndex].action = 9;
        if (hitKind == 1) {
            damage = (power * power) / this.heroes[heroIndex].mass;
            this.heroes[heroIndex].action = 9;
            this.heroes[heroIndex].moveDir = this.projectiles[projIndex].direction;
            this.heroes[heroIndex].knockSide = 1;
            if (this.heroes[heroIndex].hitFlag <= 0) this.heroes[heroIndex].hitFlag = 2;
        } else if (hitKind == 2) {
            damage = (power * power) / this.heroes[heroIndex].resistance;
            if (kind == 8 && heroIndex == 0) {
                this.state[48] = 50;
            }
        }
        this.heroes[heroIndex].hp -= damage;
        if (heroIndex == 0) this.canAct = false;
    }

    /**
     * 英雄近战命中敌人。
     */
    private void applyEnemyHit(int enemy, int attacker, int power) {
        // hitCount counts landed melee hits; updateInput lets role 2 go on with the combo only
        // after a hit.
        this.hitCount++;
        if (this.enemies[enemy].kind == 5) {
            if (this.enemies[enemy].summonTimer <= 0) {
                this.enemies[enemy].aiState = 6;
                this.enemies[enemy].knockSide = this.heroes[attacker].facing == 10 ? 1 : 2;
                this.enemies[enemy].action = 9;
                this.enemies[enemy].moveDir = this.heroes[attacker].facing;
            } else {
                int push = this.heroes[attacker].facing == 10 ? -2 : 2;
                this.enemies[enemy].posX += push;
            }
        } else {
            // The last step of a combo longer than 2 knocks the enemy down: action 10 for a 6-step
            // combo before frame 10, otherwise action 12, facing the player. Ordinary hits play
            // action 9 and push the enemy 10 px away from the hero who struck it.
            if (attacker == 0 && this.heroes[attacker].role == this.comboLimit
                    && this.comboLimit > 2) {
                // 连击最后一段
                if (this.comboLimit == 6 && this.heroes[0].frame < 10) {
                    this.enemies[enemy].action = 10;
                    this.enemies[enemy].moveDir = this.heroes[attacker].facing;
                    if (this.enemies[enemy].kind != 9 || this.enemies[enemy].role != 3) {
                        this.enemies[enemy].aiState = 6;
                    }
                } else {
                    this.enemies[enemy].action = 12;
                    this.enemies[enemy].moveDir = this.heroes[attacker].facing;
                    this.enemies[enemy].facing = this.heroes[attacker].facing == 10 ? (byte) 20 : (byte) 10;
                    if (this.enemies[enemy].kind != 9 || this.enemies[enemy].role != 3) {
                        this.enemies[enemy].aiState = 6;
                    }
                }
                this.enemies[enemy].knockSide = this.heroes[attacker].facing == 10 ? 1 : 2;
            } else {
                this.enemies[enemy].knockSide = this.heroes[attacker].facing == 10 ? 1 : 2;
                if (this.enemies[enemy].kind != 9 || this.enemies[enemy].role != 3) {
                    this.enemies[enemy].aiState = 6;
                }
                this.enemies[enemy].action = 9;
                this.enemies[enemy].moveDir = this.heroes[attacker].facing;
                int push = this.enemies[enemy].knockSide == 1 ? -10 : 10;
                this.enemies[enemy].posX += push;
            }
        }
        // Example: power 30 against mass 5 deals 900 / 5 = 180. lastHitId stops the same attack
        // from landing twice, and targetSetting makes the enemy go after the hero who hit it.
        int damage = (power * power) / this.enemies[enemy].mass;
        this.enemies[enemy].hp -= damage;
        this.enemies[enemy].lastHitId = this.heroes[attacker].hitId;
        this.enemies[enemy].hitFlag = 2;
        this.enemies[enemy].targetSetting = attacker;
    }

    /**
     * 敌人近战命中英雄（无敌期间无效）。
     */
    private void applyAllyHit(int hero, int enemy, int power) {
        int damage = 0;
        // Nothing happens while the player is invincible. In Boss mode 2 the hero takes the damage
        // without knockback and without an entry in hitLog.
        if (state[49] <= 0) {
            int base = (power * power) / this.heroes[hero].mass;
            if (this.state[40] != 2) {
                this.heroes[hero].action = 9;
                if (this.enemies[enemy].kind == 9 && this.enemies[enemy].role == 3 && hero == 0) {
                    this.heroes[hero].action = 12;
                }
                this.hitLog[hero][enemy] = this.enemies[enemy].hitId;
                this.heroes[hero].moveDir = this.enemies[enemy].facing;
                this.heroes[hero].knockSide = 1;
                this.heroes[hero].hitFlag = 2;
            }
            this.heroes[hero].hp -= base;
            if (hero == 0) this.canAct = false;
        }
    }

    // =========================================================================
    // 图片加载
    // =========================================================================

    /**
     * 加载背景图片组，并记录各帧尺寸。
     */
    private void loadBackImages(int stageId) {
        // Background stageId goes into bank backBase + stageId, loaded from resource 4 + stageId,
        // and stays until enterLevel frees the background banks.
        if (null == this.imageBanks[this.backBase + stageId]) {
            int length = this.resourceSizes[2 + this.backBase + stageId].length;
            this.imageBanks[this.backBase + stageId] = new Image[length];
            this.imageBanks[this.backBase + stageId] = loadImages(4 + stageId, 0, this.resourceSizes[4 + stageId].length - 1);
            System.out.println("createBackImage:" + stageId);
        }
        // Tile sizes per background are measured once and kept in GameData.tileSizes, which
        // updateCamera uses for visibility.
        if (null == GameData.tileSizes[stageId]) {
            GameData.tileSizes[stageId] = new int[this.imageBanks[this.backBase + stageId].length][2];
            for (int index = 0; index < this.imageBanks[this.backBase + stageId].length; index++) {
                GameData.tileSizes[stageId][index][0] = this.imageBanks[this.backBase + stageId][index].getWidth();
                GameData.tileSizes[stageId][index][1] = this.imageBanks[this.backBase + stageId][index].getHeight();
            }
        }
    }

    /**
     * 加载角色图片到 imageBanks[personBase + idx]。
     */
    private void loadPersonImages(int idx) {
        // Person group idx goes into bank personBase + idx, loaded from resource 11 + idx, and
        // stays until enterLevel or resetLevel frees it.
        if (null == this.imageBanks[this.personBase + idx]) {
            int length = GameData.personDims[idx].length;
            this.imageBanks[this.personBase + idx] = new Image[length];
            this.imageBanks[this.personBase + idx] = loadImages(11 + idx, 0, this.resourceSizes[11 + idx].length - 1);
            System.out.println("createPersonImage:" + idx);
        }
    }

    /**
     * 从资源包中读取指定范围的帧到 rawBuffer。
     */
    private void loadResource(int resourceId, int fromIndex, int toIndex) {
        // Frame sizes from resourceSizes give the byte range: everything before fromIndex is
        // skipped, and frames fromIndex to toIndex are read into rawBuffer. Example: sizes {1006,
        // 360, 394} with range 1 to 2 skip 1006 bytes and read 754.
        int skipBytes = 0;
        int readBytes = 0;
        int nbUsed = 0, total = 0;
        int src = resourceId;
        for (int i = 0; i <= toIndex; i++) {
            if (i < fromIndex) skipBytes += this.resourceSizes[src][i];
            else readBytes += this.resourceSizes[src][i];
        }
        this.rawBuffer = new byte[readBytes];
        String path = this.resourcePaths[src];
        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            // A single skip or read may stop short of the count asked, so the whole is taken
            // through skipBytes and readFully.
            DataInputStream reader = new DataInputStream(stream);
            reader.skipBytes(skipBytes);
            reader.readFully(this.rawBuffer);
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 解码资源数据：模式 1 时每个字节减 1。
     */
    private void adjustBuffer(int mode) {
        // Each byte is lowered by one with byte wrap-around, so 0 becomes -1. loadImages does this
        // before handing the bytes to createImage.
        if (mode == 1) {
            for (int i = 0; i < this.rawBuffer.length; i++) {
                this.rawBuffer[i] = (byte)(this.rawBuffer[i] - 1);
            }
        }
    }

    /**
     * 读取并解码资源包中的帧，逐帧创建图片。
     */
    private Image[] loadImages(int resourceId, int fromIndex, int toIndex) {
        // Reads one resource range into rawBuffer, lowers its bytes, then creates one image per
        // frame at a running offset. If a frame fails, it and every frame after it stay null.
        // rawBuffer is dropped before returning.
        Image[] images = new Image[toIndex + 1 - fromIndex];
        int pointer = 0, pos = 0;
        this.loadResource(resourceId, fromIndex, toIndex);
        this.adjustBuffer(1);
        int src = resourceId;
        try {
            for (int i = 0; i < toIndex + 1 - fromIndex; i++) {
                images[i] = Image.createImage(this.rawBuffer, pos, this.resourceSizes[src][fromIndex + i]);
                pos += this.resourceSizes[src][fromIndex + i];
            }
            int totalPixels = 0;
            for (int i = 0; i < toIndex + 1 - fromIndex; i++) {
                totalPixels += images[i].getWidth() * images[i].getHeight() * 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.clearBuffer();
        return images;
    }

    /**
     * 读取整个资源包，每帧跳过前 4 字节，解码后写入 rawBuffer（每帧前留 41 字节）。
     */
    private void loadPackedFrames(int target, int source) {
        // Reads all of resource source, then for each frame skips 4 input bytes and 41 output
        // bytes and copies the rest, lowered by one, into rawBuffer, which must already be large
        // enough.
        InputStream stream = null;
        int total = 0;
        for (int i = 0; i < this.resourceSizes[source].length; i++) {
            total += this.resourceSizes[source][i];
        }
        try {
            byte[] packed = new byte[total];
            stream = this.getClass().getResourceAsStream(this.resourcePaths[source]);
            new DataInputStream(stream).readFully(packed);
            stream.close();
            int frameIndex = 0, rawPos = 0;
            for (int i = 0; i < this.resourceSizes[target].length; i++) {
                rawPos += 41;
                frameIndex += 4;
                for (int j = 0; j < this.resourceSizes[source][i] - 4; j++) {
                    this.rawBuffer[rawPos] = (byte)(packed[frameIndex] - 1);
                    rawPos++;
                    frameIndex++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearBuffer() {
        this.rawBuffer = null;
    }

    // =========================================================================
    // 工具
    // =========================================================================

    /** 获取当前系统时间的毫秒数。 */
    protected long timeMillis(int offset) {
        return System.currentTimeMillis();
    }

    /** 获取当前系统时间的毫秒数（无参数版本）。 */
    protected long nowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 两个数之差的绝对值。
     */
    private int distance(int a, int b) {
        return a >= b ? a - b : b - a;
    }

    // =========================================================================
    // 脚本数据包加载
    // =========================================================================

    /**
     * 加载脚本数据包 (_IntN.cpp)：按 GameData.scriptDims 的尺寸读取一个场景组的全部关卡配置。
     */
    private void loadScript(int scriptId) {
        // GameData.scriptDims gives the shape of a group as [stage][block][row] lengths in ints.
        // The file is read whole, 4 bytes per int, and split into GameData.stats[scriptId] in the
        // same order. Errors are ignored, so a failed read leaves the group unset or partly built.
        int total = 0;
        for (int s = 0; s < GameData.scriptDims[scriptId].length; s++) {
            for (int sub = 0; sub < GameData.scriptDims[scriptId][s].length; sub++) {
                for (int wave = 0; wave < GameData.scriptDims[scriptId][s][sub].length; wave++) {
                    total += GameData.scriptDims[scriptId][s][sub][wave];
                }
            }
        }
        byte[] bytes = new byte[total * 4];
        try {
            InputStream stream = this.getClass().getResourceAsStream(this.scriptPaths[scriptId]);
            new DataInputStream(stream).readFully(bytes);
            ByteArrayInputStream memory = new ByteArrayInputStream(bytes);
            DataInputStream reader = new DataInputStream(memory);
            GameData.stats[scriptId] = new int[GameData.scriptDims[scriptId].length][][][];
            for (int s = 0; s < GameData.scriptDims[scriptId].length; s++) {
                GameData.stats[scriptId][s] = new int[GameData.scriptDims[scriptId][s].length][][];
                for (int sub = 0; sub < GameData.scriptDims[scriptId][s].length; sub++) {
                    GameData.stats[scriptId][s][sub] = new int[GameData.scriptDims[scriptId][s][sub].length][];
                    for (int wave = 0; wave < GameData.scriptDims[scriptId][s][sub].length; wave++) {
                        GameData.stats[scriptId][s][sub][wave] = new int[GameData.scriptDims[scriptId][s][sub][wave]];
                        for (int g = 0; g < GameData.scriptDims[scriptId][s][sub][wave]; g++) {
                            GameData.stats[scriptId][s][sub][wave][g] = reader.readInt();
                        }
                    }
                }
            }
            reader.close();
            memory.close();
            stream.close();
        } catch (Exception ex) { }
    }

    // =========================================================================
    // 地图数据包加载
    // =========================================================================

    /**
     * 加载地图数据。
     * map2 文件格式：16 字节头部（4 个 int），每层地块数，再是每个地块的 {编号, x, y}。
     *
     * @return 0=成功, 2=异常
     */
    private int loadMap(int mapId, int variant) {
        // Reads the header of four ints (version, flags, spawn, layer count), then mapLayers + 1
        // tile counts, then three ints per tile, each part fetched whole with readMapChunk.
        // Example: mapLayers 9 with 120 tiles reads 16, 40 and 1440 bytes.
        try {
            this.mapStream = this.getClass().getResourceAsStream(this.mapPaths[mapId]);
            this.readMapChunk(4 * 4);
            this.mapVersion = this.mapReader.readInt();
            this.mapFlags = this.mapReader.readInt();
            this.mapSpawn = this.mapReader.readInt();
            this.mapLayers = this.mapReader.readInt();
            this.closeMapReader();
            this.layerCounts = new int[this.mapLayers + 1];
            this.layerEntries = new int[this.mapLayers + 1][][];
            this.layerDraw = new int[this.mapLayers + 1][][];
            this.readMapChunk(4 * (this.mapLayers + 1));
            int totalEntries = 0;
            for (int layer = 0; layer < this.mapLayers + 1; layer++) {
                this.layerCounts[layer] = this.mapReader.readInt();
                totalEntries += this.layerCounts[layer];
            }
            this.closeMapReader();
            this.readMapChunk(12 * totalEntries);
            for (int layer = 0; layer < this.mapLayers + 1; layer++) {
                // layerDraw has the same shape as layerEntries; updateCamera fills its screen
                // positions and visibility every frame.
                this.layerEntries[layer] = new int[this.layerCounts[layer]][4];
                this.layerDraw[layer] = new int[this.layerCounts[layer]][4];
                for (int entry = 0; entry < this.layerCounts[layer]; entry++) {
                    this.layerEntries[layer][entry][0] = this.mapReader.readInt();
                    this.layerEntries[layer][entry][1] = this.mapReader.readInt();
                    this.layerEntries[layer][entry][2] = this.mapReader.readInt();
                }
            }
            this.mapStream.close();
            // levelInfo[8] keeps the spawn value with the rest of the level snapshot.
            this.levelInfo[8] = this.mapSpawn;
            int result = 0;
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            int result = 2;
            return result;
        }
    }

    /** 从地图流读取指定字节数，供 mapReader 解析。 */
    private void readMapChunk(int size) {
        // readFully either fills the chunk or throws, so mapReader never sees a partial chunk.
        byte[] bytes = new byte[size];
        try {
            new DataInputStream(this.mapStream).readFully(bytes);
            this.mapBuffer = new ByteArrayInputStream(bytes);
            this.mapReader = new DataInputStream(this.mapBuffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closeMapReader() {
        try {
            this.mapBuffer.close();
            this.mapReader.close();
            this.mapBuffer = null;
            this.mapReader = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // =========================================================================
    // 游戏配置
    // =========================================================================

    private void loadConfig() {
        // Reads two big-endian ints from the config resource. The screen size is fixed at 176 by
        // 220 rather than read, giving centerX 88 and centerY 110.
        byte[] bytes = new byte[16];
        try {
            InputStream stream = this.getClass().getResourceAsStream("/Config.c");
            new DataInputStream(stream).readFully(bytes);
            stream.close();
            ByteArrayInputStream memory = new ByteArrayInputStream(bytes);
            DataInputStream reader = new DataInputStream(memory);
            this.configValueA = reader.readInt();
            this.screenWidth = 176;
            this.screenHeight = 220;
            this.configValueB = reader.readInt();
            this.centerX = this.screenWidth >> 1;
            this.centerY = this.screenHeight >> 1;
            memory = null;
            reader = null;
            stream = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // =========================================================================
    // 场景数据包加载
    // =========================================================================

    /**
     * 加载场景脚本包 (.asp)：先清除旧数据，再读取脚本、触发条件和触发动作。
     */
    private void loadScene(int sceneId) {
        // The byte count follows sceneSpecs: 8 bytes per script (a row of 4 condition ids and a
        // row of 4 action ids), then the conditions and actions as ints. Example: spec {3, 4, 6,
        // 9, 5} needs 24 + 96 + 180 = 300 bytes.
        this.sceneScripts = null;
        this.triggerConditions = null;
        this.triggerActions = null;
        this.triggerIndex = 0;
        byte[] bytes = new byte[
                this.sceneSpecs[sceneId][0] * 8
                + this.sceneSpecs[sceneId][1] * this.sceneSpecs[sceneId][2] * 4
                + this.sceneSpecs[sceneId][3] * this.sceneSpecs[sceneId][4] * 4];
        try {
            InputStream stream = this.getClass().getResourceAsStream(this.scenePaths[sceneId]);
            new DataInputStream(stream).readFully(bytes);
            ByteArrayInputStream memory = new ByteArrayInputStream(bytes);
            DataInputStream reader = new DataInputStream(memory);
            this.sceneScripts = new byte[this.sceneSpecs[sceneId][0]][2][4];
            this.triggerConditions = new int[this.sceneSpecs[sceneId][1]][this.sceneSpecs[sceneId][2]];
            this.triggerActions = new int[this.sceneSpecs[sceneId][3]][this.sceneSpecs[sceneId][4]];
            for (int i = 0; i < this.sceneSpecs[sceneId][0]; i++) {
                // The data is already in memory, so each read fills its 4-byte row.
                reader.read(this.sceneScripts[i][0]);
                reader.read(this.sceneScripts[i][1]);
            }
            for (int i = 0; i < this.sceneSpecs[sceneId][1]; i++) {
                for (int j = 0; j < this.sceneSpecs[sceneId][2]; j++) {
                    this.triggerConditions[i][j] = reader.readInt();
                }
            }
            for (int i = 0; i < this.sceneSpecs[sceneId][3]; i++) {
                for (int j = 0; j < this.sceneSpecs[sceneId][4]; j++) {
                    this.triggerActions[i][j] = reader.readInt();
                }
            }
            stream.close();
            reader.close();
            memory.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检查一个触发条件：[1]=对象类别, [2]=对象索引, [3]=属性, [4]=比较方式, [5]=比较值。
     */
    private boolean checkTrigger(int index) {
        // Class 1 reads a hero, 2 an enemy and 3 a state index. Properties: 1 action, 2 kind, 3 x
        // measured from leftLimit, 4 y, 5 air height, 6 facing, 7 moveDir, and for enemies 8
        // timer. Compare codes: 10 equal, 20 greater, 30 less, 40 at least, 50 at most; any other
        // code gives false. Example: fields 1 to 5 set to 2, 0, 8, 50, 0 hold once enemy 0's timer
        // is 0 or below.
        int actual = 0;
        boolean result = false;
        int sourceValue = 0;
        int expected = this.triggerConditions[index][5];
        int compare = this.triggerConditions[index][4];
        switch (this.triggerConditions[index][1]) {
            case 1: {
                // 英雄属性
                if (this.triggerConditions[index][3] == 1) {
                    sourceValue = this.heroes[this.triggerConditions[index][2]].action;
                } else if (this.triggerConditions[index][3] == 2) {
                    sourceValue = this.heroes[this.triggerConditions[index][2]].kind;
                } else if (this.triggerConditions[index][3] == 3) {
                    // x values in conditions and actions are relative to the left limit
                    // camera.leftLimit; y values are absolute.
                    sourceValue = this.heroes[this.triggerConditions[index][2]].posX - this.camera.leftLimit;
                } else if (this.triggerConditions[index][3] == 4) {
                    sourceValue = this.heroes[this.triggerConditions[index][2]].posY;
                } else if (this.triggerConditions[index][3] == 5) {
                    sourceValue = this.heroes[this.triggerConditions[index][2]].airHeight;
                } else if (this.triggerConditions[index][3] == 6) {
                    sourceValue = this.heroes[this.triggerConditions[index][2]].facing;
                } else if (this.triggerConditions[index][3] == 7) {
                    sourceValue = this.heroes[this.triggerConditions[index][2]].moveDir;
                }
                break;
            }
            case 2: {
                // 敌人属性
                if (this.triggerConditions[index][3] == 1) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].action;
                } else if (this.triggerConditions[index][3] == 2) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].kind;
                } else if (this.triggerConditions[index][3] == 3) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].posX - this.camera.leftLimit;
                } else if (this.triggerConditions[index][3] == 4) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].posY;
                } else if (this.triggerConditions[index][3] == 5) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].airHeight;
                } else if (this.triggerConditions[index][3] == 6) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].facing;
                } else if (this.triggerConditions[index][3] == 7) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].moveDir;
                } else if (this.triggerConditions[index][3] == 8) {
                    sourceValue = this.enemies[this.triggerConditions[index][2]].timer;
                }
                break;
            }
            case 3: {
                sourceValue = this.state[this.triggerConditions[index][2]];
                break;
            }
        }
        switch (compare) {
            case 10:
                result = sourceValue == expected;
                break;
            case 20:
                result = sourceValue > expected;
                break;
            case 30:
                result = sourceValue < expected;
                break;
            case 40:
                result = sourceValue >= expected;
                break;
            case 50:
                result = sourceValue <= expected;
                break;
        }
        return result;
    }

    /**
     * 执行一个触发动作：[1]=对象类别, [2]=对象索引, [3]=属性, [4]=新值。
     */
    private void runTriggerAction(int index) {
        // Action classes match the condition classes, plus class 4. Setting a hero's kind keeps
        // the player's experience across initKind, and writing 1 to state[22] opens a text box and
        // advances state[1].
        switch (this.triggerActions[index][1]) {
            case 1: {
                // 英雄属性
                switch (this.triggerActions[index][3]) {
                    case 1:
                        this.heroes[this.triggerActions[index][2]].action = this.triggerActions[index][4];
                        break;
                    case 2:
                        if (this.triggerActions[index][2] == 0) this.savedProgress = this.heroes[0].progress;
                        this.heroes[this.triggerActions[index][2]].initKind((byte) this.triggerActions[index][4]);
                        if (this.triggerActions[index][2] == 0) this.heroes[0].progress = this.savedProgress;
                        break;
                    case 3:
                        this.heroes[this.triggerActions[index][2]].posX = this.triggerActions[index][4] + this.camera.leftLimit;
                        break;
                    case 4:
                        this.heroes[this.triggerActions[index][2]].posY = this.triggerActions[index][4];
                        break;
                    case 5:
                        this.heroes[this.triggerActions[index][2]].airHeight = this.triggerActions[index][4];
                        break;
                    case 6:
                        this.heroes[this.triggerActions[index][2]].facing = (byte) this.triggerActions[index][4];
                        break;
                    case 7:
                        this.heroes[this.triggerActions[index][2]].moveDir = (byte) this.triggerActions[index][4];
                        break;
                }
                break;
            }
            case 2: {
                // 敌人属性
                switch (this.triggerActions[index][3]) {
                    case 1:
                        this.enemies[this.triggerActions[index][2]].action = this.triggerActions[index][4];
                        break;
                    case 2:
                        this.enemies[this.triggerActions[index][2]].initKind((byte) this.triggerActions[index][4]);
                        break;
                    case 3:
                        this.enemies[this.triggerActions[index][2]].posX = this.triggerActions[index][4] + this.camera.leftLimit;
                        break;
                    case 4:
                        this.enemies[this.triggerActions[index][2]].posY = this.triggerActions[index][4];
                        break;
                    case 5:
                        this.enemies[this.triggerActions[index][2]].airHeight = this.triggerActions[index][4];
                        break;
                    case 6:
                        this.enemies[this.triggerActions[index][2]].facing = (byte) this.triggerActions[index][4];
                        break;
                    case 7:
                        this.enemies[this.triggerActions[index][2]].moveDir = (byte) this.triggerActions[index][4];
                        break;
                }
                break;
            }
            case 3: {
                // state[属性] = 值
                this.state[this.triggerActions[index][2]] = this.triggerActions[index][4];
                if (this.triggerActions[index][2] == 22 && this.triggerActions[index][4] == 1) {
                    this.state[1]++;
                }
                break;
            }
            case 4: {
                // 记录主角的屏幕坐标到 state[23]/state[24]
                if (this.triggerActions[index][3] == 1) {
                    // Stores the player's screen position in state[23] and state[24], with 25
                    // taken off y.
                    this.state[23] = this.heroes[0].posX + this.camera.scrollX + this.camera.posXOffset;
                    this.state[24] = this.heroes[0].posY + this.camera.posYOffset + this.camera.posYExtra - 25;
                }
                break;
            }
        }
    }

    /**
     * 播放指定编号的 MIDI 音轨。
     */
    void playTrack(int track) {
        // Any previous player is closed first. A new one is realized and prefetched unless it
        // reports CLOSED (0), so that resumeMusic, which only starts a PREFETCHED (300) player,
        // can begin it. The volume is set from volumeLevel * 20.
        String[] tracks = {"/0.mid", "/1.mid", "/2.mid", "/3.mid", "/4.mid", "/5.mid", "/6.mid"};
        try {
            InputStream stream = this.getClass().getResourceAsStream(tracks[track]);
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
            this.player = Manager.createPlayer(stream, "audio/midi");
            if (this.player != null && this.player.getState() != 0) {
                this.player.realize();
                this.player.prefetch();
            }
            this.volumeControl = (VolumeControl) ((Controllable) this.player).getControl("VolumeControl");
            this.volumeControl.setLevel(this.volumeLevel * 20);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /** 开始循环播放（已预取时）。 */
    public void resumeMusic() {
        try {
            // setLoopCount(-1) loops the track without end. A player already STARTED (400) or
            // CLOSED is left alone.
            if (this.player != null && this.player.getState() == 300) {
                this.player.setLoopCount(-1);
                this.player.start();
            }
        } catch (Exception x) { }
    }

    /** 关闭播放器。 */
    public void stopMusic() {
        // close() frees the player but keeps the reference, so resumeMusic and pauseMusic find it
        // CLOSED and do nothing until playTrack makes a new one.
        if (this.player != null) {
            this.player.close();
        }
    }

    /** 暂停正在播放的音乐。 */
    public void pauseMusic() {
        try {
            // Only a STARTED (400) player is stopped, which returns it to PREFETCHED so
            // resumeMusic can start it again.
            if (this.player != null && this.player.getState() == 400) {
                this.player.stop();
            }
        } catch (Exception x) { }
    }

    /** 开始循环播放（已预取时）。 */
    public void playMusic() {
        try {
            // Same checks and effect as resumeMusic.
            if (this.player != null && this.player.getState() == 300) {
                this.player.setLoopCount(-1);
                this.player.start();
            }
        } catch (Exception x) { }
    }

    // =========================================================================
    // RMS 存档
    // =========================================================================

    /**
     * 从 RMS 读取存档数据。
     */
    private int readSave() {
        // Record 1 holds nine big-endian ints in the order state 58, 65, 66, 57, 52, 53, 54, 55,
        // 56, the same order initSave and writeSave use. They set the player's stage and
        // experience and the four slot levels, and each slot is refreshed. The result is the
        // record's first byte, or 0 on any error.
        int result = 0;
        try {
            this.recordStore = RecordStore.openRecordStore("Level", true);
            byte[] sizeBuffer = new byte[this.recordStore.getRecordSize(1)];
            byte[] record = this.recordStore.getRecord(1);
            ByteArrayInputStream memory = new ByteArrayInputStream(record);
            DataInputStream reader = new DataInputStream(memory);
            this.state[58] = reader.readInt();
            this.state[65] = reader.readInt();
            this.state[66] = reader.readInt();
            this.state[57] = reader.readInt();
            this.state[52] = reader.readInt();
            this.state[53] = reader.readInt();
            this.state[54] = reader.readInt();
            this.state[55] = reader.readInt();
            this.state[56] = reader.readInt();
            this.heroes[0].stage = this.state[65];
            this.heroes[0].progress = this.state[66];
            this.slots[0][2] = this.state[53];
            this.slots[1][2] = this.state[54];
            this.slots[2][2] = this.state[55];
            this.slots[3][2] = this.state[56];
            this.refreshSlot(0);
            this.refreshSlot(1);
            this.refreshSlot(2);
            this.refreshSlot(3);
            // comboLimit is always state[52] + 1, so a saved 1 gives the starting combo length
            // of 2. Every combo upgrade raises both values together.
            this.comboLimit = this.state[52] - 1 + 2;
            result = record[0];
            sizeBuffer = null;
            record = null;
            memory = null;
            reader = null;
        } catch (Exception ex) {
            System.out.println("rms_read_Value have error." + ex.toString());
            return 0;
        } finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) { }
        }
        return result;
    }

    /**
     * 初始化存档：没有记录时写入默认数据。
     */
    private void initSave() {
        try {
            // Opens or creates the store. When it is empty, the defaults (chapter 0, stage 1,
            // combo 1, slot 0 at level 1) are written as record 1 and hasSave is false; otherwise
            // hasSave is true.
            this.recordStore = RecordStore.openRecordStore("Level", true);
            if (this.recordStore.getNumRecords() <= 0) {
                ByteArrayOutputStream memory = new ByteArrayOutputStream();
                DataOutputStream writer = new DataOutputStream(memory);
                this.state[58] = 0; this.state[65] = 1; this.state[66] = 0;
                this.state[57] = 0; this.state[52] = 1; this.state[53] = 1;
                this.state[54] = 0; this.state[55] = 0; this.state[56] = 0;
                writer.writeInt(this.state[58]); writer.writeInt(this.state[65]);
                writer.writeInt(this.state[66]); writer.writeInt(this.state[57]);
                writer.writeInt(this.state[52]); writer.writeInt(this.state[53]);
                writer.writeInt(this.state[54]); writer.writeInt(this.state[55]);
                writer.writeInt(this.state[56]);
                byte[] bytes = memory.toByteArray();
                this.recordStore.addRecord(bytes, 0, bytes.length);
                this.hasSave = false;
                memory = null; writer = null; bytes = null;
            } else {
                this.hasSave = true;
            }
            System.out.println("haveRecord:" + this.hasSave);
            this.recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("rms_Init_Record have error." + ex.toString());
        }
        finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) { }
        }
    }

    /**
     * 用默认数据覆盖存档。
     */
    private void resetSave() {
        try {
            // Overwrites record 1 with the defaults. setRecord needs record 1, which initSave adds
            // on first run.
            this.recordStore = RecordStore.openRecordStore("Level", true);
            ByteArrayOutputStream memory = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(memory);
            this.state[58] = 0; this.state[65] = 1; this.state[66] = 0;
            this.state[57] = 0; this.state[52] = 1; this.state[53] = 1;
            this.state[54] = 0; this.state[55] = 0; this.state[56] = 0;
            writer.writeInt(this.state[58]); writer.writeInt(this.state[65]);
            writer.writeInt(this.state[66]); writer.writeInt(this.state[57]);
            writer.writeInt(this.state[52]); writer.writeInt(this.state[53]);
            writer.writeInt(this.state[54]); writer.writeInt(this.state[55]);
            writer.writeInt(this.state[56]);
            byte[] bytes = memory.toByteArray();
            this.recordStore.setRecord(1, bytes, 0, bytes.length);
            this.recordStore.closeRecordStore();
            this.hasSave = true;
            memory = null; writer = null; bytes = null;
        } catch (Exception ex) {
            System.out.println("rms_Init_Record have error." + ex.toString());
        }
    finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) { }
        }
    }

    /**
     * 写入当前进度到存档。
     */
    private void writeSave() {
        // Writes the nine carried fields in the save order. hasSave turns true, so the menu
        // afterwards puts its cursor on 1.
        try {
            this.recordStore = RecordStore.openRecordStore("Level", true);
            ByteArrayOutputStream memory = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(memory);
            writer.writeInt(this.state[58]);
            writer.writeInt(this.state[65]);
            writer.writeInt(this.state[66]);
            writer.writeInt(this.state[57]);
            writer.writeInt(this.state[52]);
            writer.writeInt(this.state[53]);
            writer.writeInt(this.state[54]);
            writer.writeInt(this.state[55]);
            writer.writeInt(this.state[56]);
            byte[] bytes = memory.toByteArray();
            this.recordStore.setRecord(1, bytes, 0, bytes.length);
            this.hasSave = true;
            memory = null; writer = null; bytes = null;
        } catch (Exception ex) {
            System.out.println("rms_Wirte_RMS have error." + ex.toString());
        }
    finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) { }
        }
    }

    // =========================================================================
    // 碰撞检测辅助
    // =========================================================================

    /**
     * 矩形重叠检测（位置 + 宽高）。
     */
    private static boolean rectsOverlap(int x, int y, int w, int h,
                                         int ox, int oy, int ow, int oh) {
        // Touching edges do not count: a 10-wide tile at x 0 and a screen starting at x 10 do not
        // overlap.
        if (x < ox + ow && x + w > ox && y < oy + oh && y + h > oy)
            return true;
        return false;
    }

    /** 矩形重叠检测（左上角 + 右下角）。 */
    private static boolean overlapsAt(int x1, int y1, int x2, int y2,
                                      int ox1, int oy1, int ox2, int oy2) {
        // Takes corner pairs and uses strict comparisons, unlike the inclusive edge test in
        // updateBoxes.
        if (x1 < ox2 && x2 > ox1 && y1 < oy2 && y2 > oy1)
            return true;
        return false;
    }

    // =========================================================================
    // 内存辅助
    // =========================================================================

    public long usedMemory() {
        // Heap in use at the time of the call: total memory minus free memory.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
}
