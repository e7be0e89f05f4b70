/*
 * Holds the game's fixed content as static tables: dialogue scripts, credits and controls text,
 * intro pages, enemy wave layouts, movement vectors and per-level number rows. None of it has
 * behaviour, so other code indexes these arrays directly, and the position of each entry is what
 * that code depends on. All text is wrapped by hand into short lines, so changing a string means
 * re-wrapping it to a similar length.
 */
package game.data;

/**
 * Every table is public, static and not final, so code anywhere can read or replace entries at
 * runtime without an instance. dialogues holds seventeen conversations, indexed 0 to 16 by their
 * trailing comments, each with one to five bubbles.
 */
public class StoryData {

	// each conversation is a list of speech bubbles, each bubble a list of lines
	public static String[][][] dialogues = { //
	{ // 0
		{ "My ax will not", "forgive you!You", "are evil you", "even killed your", "friend Malentine!" },
		{ "Stupid dwarfs,", "power rules all!", "Only gnawing ", "spiritscan help ", "me win!" },
		{ "You must pay for", "what you’ve done!" }
	},
			{ // 1
					{ "My prince Dylan,", "what's happened?" },
					{ "The dwarfs", "betrayed us!Pick", "up your sword and", "kill them!" }
			},
			{ // 2
			{ "But the dwarfs", "are our allies.", "They will not", "betray our", "alliance" },
					{ "Now they’re our ", "enemies!Listen to", "my order kill", "them!" },
					{ "We cannot do it!" }
			},
			{ // 3
			{ "My loyal soldiers", "we have destroyed", "the death spirits", "troop.Our victory", "will lighten the", "whole Balanm", "continent!" } },
			{ // 4
			{ "Dylan,corrupt", "prince,Tahilan’s", "dryad has told me", "of your shameful", "deeds." },
					{ "No,my graceful", "lady,that's only", "a small sacrifice", "on my way to", "victory." },
					{ "You’ve stained", "your honor and", "Tahilan's forest!" },
					{ "Sword of gnawing", "spirits I hear", "your desire.Drink", "the blood of the", "spirits!" }
			},
			{ // 5
			{ "Dare you spirits", "spirits!me back?", "How stupid!" },
					{ "In the name of ", "great Ellune,Holy", "Lightning,please", "hear my call,and", "punish the evil", "person who is", "born in death!" }
			},
			{ // 6
			{ "Great Moon", "Goddess,curse the", "evil person!" },
					{ "Save your breath,", "I'd rather hear", "your scream", "before your death", "that is the most", "appealing melody!" }
			},
			{ // 7
			{ "Prince Dylan, you", "must explain why ", "you killed your ", "allies! If you be", "trayed the", "alliance the king", "will not for give", "you!" },
					{ "Rude fellows,go", "to hell!I knight", "of the death", "spirit,will be", "the new ruler", "of Milans!" },
			},
			{ // 8
			{ "Are you nuts?", "Do you know ", "what you're", "doing here?" },
					{ "Yes,father,", "King of Miluns!", "You're old.I’ll", "take your throne" },
					{ "You are not my", "son you are a", "demon!" },
			},
			{ // 9
			{ "You will regret", "what you've done", "devil!" },
					{ "I've already", "lost my soul.Why", "should I feel", "regretful?" },
					{ "In the name of", "holy light,", "please punish", "the evil man!" },
			},
			{ // 10
					{ "Darn!My body…is", "losing energy…" }
			},
			{ // 11
			{ "Young prince,", "you seem to have", "been wounded." },
					{ "Who are you?" },
					{ "I’m nobody,but ", "I know the fire", "stone of ", "Firebird Temple", "will restore", "your power" },
					{ "You'll get", "whatever you ", "want,if I recover", "my power." },
					{ "Yes,my prince,", "please follow me." }
			},
			{ // 12
			{ "Your Royal", "Highness,there", "are illusions in", "the maze.You", "cannot pass the", "maze until the ", "proper time." },
					{ "Nothing can stop", "me and my gnawing", "spirits!" }
			},
			{ // 13
			{ "Your Royal ", "Highness,this is", "the fire stone", "which may ", "restore your ", "power!" },
					{ "Wait and see,", "you evil knights", "I will come back", "and massacre", "Milans!" },
					{ "I will back you", "up my prince!" }
			},
			{ // 14
			{ "Power, I’m", "touching the", "darkness’s power", "once more!", "Archmage,you will", "be my firsts", "acrificial ", "offering to", "establishing my", "reign in Milans!" },
					{ "No! My master,", "you've promised", "me" },
					{ "You’re only a", "servant how dare", "you oppose your ", "master's order?" }
			},
			{ // 15
			{ "Demon Dylan is", "coming back!" },
					{ "I return from ", "hell to take", "back all that’s", "mine!. Nobody", "can stop me", "Death Spirit ", "Knight Dylan!" }
			},
			{ // 16
			{ "Stop dreaming", "about the land", "of Milans!Corrupt", "knight,confess" },
					{ "Your blood is the", "best trophy I", "could receive You", "will admire my", "power upon your", "death!" } },
	};

	/**
	 * Seven entries, four of them empty strings, which show as blank lines around and after the
	 * two text lines.
	 */
	public static String[] credits = { "", "content afford:", "Studio", "www.studio.example", "", "", "", };
	/**
	 * Ten lines: a heading, a blank line, then one line per keypad digit (2, 4, 6, 8 for movement;
	 * 5, 3 and 9 for attack and magic), and a last line for the right key's menu.
	 */
	public static String[] controlsHelp = { "Controls:", "", "2    up", "4    left", "6    right", "8    down", "5    attack/add points", "3    make magic", "9    shift magic", "right key feature menu" };
	/**
	 * Two pages of wrapped text. The first has 28 lines and the second has 16, so either one is
	 * longer than pageLines and can't be shown as a single block of that size.
	 */
	public static String[][] introText = {
			{ "The Death Spirit`s", "troop invaded the", "Balanm continent.", "Dylan, Prince of", "Milans,led his", "allies to fight", "back,but more ghosts", "joined the death", "spirit`s troop.", "With fear and", "determination,Dylan",
					"followed the death", "spirits to the ", "source of the plague", "Tahilan in the west", "and pulled out the", "sword of the curse", "the gnawing spirit", "However the gnawing", "spirit swallowed ",
					"Dylan’s soul.So the", "prince became the", "leader of death", "spirits troop-The", "Knight of the Death", "Spirits,and killed", "his close friend", " Malentine." },
			{ "Confronting the", "powerful dark", "energy,the alliance", "of humans,dwarfs", "and spirits seemed", "too weak. Milans", "finally fell, and", "was no longer the", "shelter for humans",
					"and their allies.", "Dylan,Knight of the", "Death Spirits,will", "lead the Death ", "Spirits troop to", "ravage the Balanm", "continent…" } };

	/**
	 * Thirteen entries, indexed 0 to 12 by their comments. Entry 0 is a single empty row. In every
	 * other entry the first row has five values, and each later row is made of one to three groups
	 * of three values. For example, entry 4's last row splits into (15, 0, -12), (20, 0, -4) and
	 * (18, 0, -22). Because these are bytes, every value must stay within -128 to 127.
	 */
	public static byte[][][] waves = { { // 0
			{} },

			{ // 1
			{ 0, 0, 0, 4, 4 }, { 2, 0, 0 }, { 2, 0, 0 }, { 3, 0, 0 }, { 3, 0, 0 }, { 4, 0, 0 }, { 4, 0, 0 },

			},
			{ // 2
			{ 0, 1, 0, 15, 10 }, { 5, 0, 0 }, { 5, 0, 0 }, { 5, 0, 0 } },
			{ // 3
			{ 0, 0, 0, 15, 10 }, { 5, 0, 0, 6, 0, 0 }, { 5, 0, 0, 6, 0, 0 }, { 7, 0, 0 }, { 7, 0, 0 } },

			{ // 4
			{ 0, 0, 0, 0, 0 }, { 15, 0, 0 }, { 15, 0, -12, 19, -16, 0 }, { 15, 0, -12, 20, 0, -4 },
					{ 15, 0, -12, 20, 0, -4, 18, 0, -22 } },
			{ // 5
			{ 0, 0, 0, 0, 0 }, { 22, 0, -6, 15, 20, -12, 16, 0, -22 }, { 22, 0, -6, 17, -6, -35 } },
			{ // 6
			{ 0, 0, 0, 60, 6 }, { 21, 0, -6, 13, 0, -20 }, { 21, 0, -6, 14, 0, -20 } },

			{ // 7
			{ 20, 0, 0, 32, 4 }, { 10, 0, 0 }, { 11, 5, 0 }, { 11, 5, 0 }, { 11, 5, 0 }, { 12, 0, 0 }, { 12, 5, -5 } },
			{ // 8
			{ 0, 0, 0, 60, 5 }, { 23, 0, -21 }, { 23, 0, -21 }, { 23, 11, -26, 23, 40, -39, 23, 27, -52 },
					{ 23, 43, -43, 23, 29, -55, 23, 64, -67 }, { 23, 36, -60, 23, 64, -62 }, { 23, 36, -60, 23, 64, -62 } },
			{ // 9
			{ 0, 0, 0, 0, 0 }, { 28, 0, -6 }, { 29, 0, -9 }, { 30, 0, -10 }, { 31, 0, -5 }, { 32, 0, -12 } },
			{ // 10
			{ 20, 0, 0, 50, 4 }, { 9, 0, -6 }, { 9, 0, -6 } },
			{ // 11
			{ 15, 0, 0, 40, 4 }, { 33, 0, 0 }, { 33, 0, 0, 34, -15, 0 }, { 33, 0, 0, 34, -15, 0, 35, -30, 0 },
					{ 33, 0, 0, 34, -23, 0, 35, -30, 0 }, { 33, 0, 0, 34, -23, 0, 35, -30, 0 }, { 33, 0, 0, 34, -23, 0, 35, -30, 0 },
					{ 33, 0, 0, 34, -23, 0, 35, -30, 0 }, { 33, 0, 0, 34, -23, 0, 35, -30, 0 }, { 33, 0, 0, 34, -23, 0, 35, -30, 0 },
					{ 33, 0, 0, 34, -23, 0, 35, -30, 0 }, { 33, 0, 0, 34, -23, 0, 35, -30, 0 }, { 34, 0, 0, 35, -10, 0 } },
			{ // 12
			{ 0, 0, 0, 0, 0 }, { 36, 0, 0 }, { 36, 0, 0 }, { 36, 0, 0 }, { 25, 0, 0 }, { 25, 0, 0 }, { 25, 0, 0 }, { 24, 0, 0 },
					{ 24, 0, 0 }, { 24, 0, 0 }, { 24, 0, 0 }, { 24, 0, 0 }, { 24, 0, 0 }, { 24, 0, 0 }, { 24, 0, 0 }, { 24, 0, 0 }, { 24, 0, 0 },
					{ 24, 0, 0 }, { 25, 0, 0 }, { 36, 0, 0 } }, };
	/**
	 * Five tiers of seven {x, y} pairs each. In each tier, pair 0 is (a, b), pairs 1 and 2 are (a,
	 * 0) and (-a, 0), and pairs 3 to 6 are (c, d) under all four sign combinations. For example,
	 * tier 0 has a=40, b=20, c=20 and d=10. Every magnitude grows from tier to tier, with a going
	 * 40, 50, 60, 68, 76.
	 */
	public static int[][][] moveVectors = {

	{ { 40, 20 }, { 40, 0 }, { -40, 0 }, { 20, 10 }, { -20, 10 }, { 20, -10 }, { -20, -10 } },

	{ { 50, 15 }, { 50, 0 }, { -50, 0 }, { 30, 15 }, { -30, 15 }, { 30, -15 }, { -30, -15 } },
			{ { 60, 20 }, { 60, 0 }, { -60, 0 }, { 40, 18 }, { -40, 18 }, { 40, -18 }, { -40, -18 } },
			{ { 68, 25 }, { 68, 0 }, { -68, 0 }, { 45, 22 }, { -45, 22 }, { 45, -22 }, { -45, -22 } },
			{ { 76, 30 }, { 76, 0 }, { -76, 0 }, { 50, 25 }, { -50, 25 }, { 50, -25 }, { -50, -25 } },

	};

	/**
	 * Twenty rows of six ints, and the fifth value equals the row index plus one. Up to row 18,
	 * the first value rises by 50, the second by 10, and the third and fourth by 1. The sixth
	 * value rises by 3500 up to 29000, then by 5000 to 34000, then by 6000 up to 88000. The last
	 * row breaks these steps: 3000, 300, 30, 30, 20, 999999.
	 */
	public static int[][] levelStats = { { 2000, 100, 10, 10, 1, 1000 }, { 2050, 110, 11, 11, 2, 4500 }, { 2100, 120, 12, 12, 3, 8000 }, { 2150, 130, 13, 13, 4, 11500 },
			{ 2200, 140, 14, 14, 5, 15000 }, { 2250, 150, 15, 15, 6, 18500 }, { 2300, 160, 16, 16, 7, 22000 }, { 2350, 170, 17, 17, 8, 25500 }, { 2400, 180, 18, 18, 9, 29000 },
			{ 2450, 190, 19, 19, 10, 34000 }, { 2500, 200, 20, 20, 11, 40000 }, { 2550, 210, 21, 21, 12, 46000 }, { 2600, 220, 22, 22, 13, 52000 }, { 2650, 230, 23, 23, 14, 58000 },
			{ 2700, 240, 24, 24, 15, 64000 }, { 2750, 250, 25, 25, 16, 70000 }, { 2800, 260, 26, 26, 17, 76000 }, { 2850, 270, 27, 27, 18, 82000 }, { 2900, 280, 28, 28, 19, 88000 },
			{ 3000, 300, 30, 30, 20, 999999 } };

	/**
	 * Eight lines. Dialogue bubbles here run from one to ten lines, so the longest ones exceed it.
	 */
	public static int pageLines = 8;

}
