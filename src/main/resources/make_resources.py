#!/usr/bin/env python3
"""Writes the game's resource files into this folder: blank placeholder image packs, the logo
sheet, Config.c, seven silent MIDI tracks, and the level data (scripts, maps, scenes).

Run it from anywhere: python3 make_resources.py. The art is placeholder: every frame of a pack is
one flat colour, sized for where the game draws it.
"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))


def out(name, data):
    with open(os.path.join(HERE, name), "wb") as f:
        f.write(data)


# ---------------------------------------------------------------- images

def chunk(kind, body):
    return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))


def png(w, h, rgb, size=None):
    """A flat w x h PNG, padded with a tEXt chunk to exactly size bytes."""
    row = b"\0" + bytes(rgb) * w
    head = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
    tail = chunk(b"IEND", b"")
    for level in range(9, -1, -1):
        idat = chunk(b"IDAT", zlib.compress(row * h, level))
        gap = (size or 0) - len(head) - len(idat) - len(tail)
        if size is None or gap == 0:
            return head + idat + tail
        if gap >= 14:
            return head + chunk(b"tEXt", b"c\0" + b" " * (gap - 14)) + idat + tail
    raise ValueError("no %dx%d PNG of %d bytes" % (w, h, size))


# resourcePaths and resourceSizes of GameWorld
SIZES = [
    [1006, 360, 394],
    [15803, 2232, 2073, 257, 244, 247, 211, 228, 201, 148, 136, 128, 161, 161, 165, 164, 430, 161, 160, 398, 165, 163, 186, 242, 239, 212, 254, 346, 112, 299, 169, 188, 195, 254, 212, 200, 208, 206, 238, 224, 237, 244, 245, 245, 245, 256, 254, 252, 259, 251, 247],
    [507, 288, 298, 300, 313, 312, 924, 325, 189, 194, 194, 195, 194, 264, 633, 261, 294, 298, 310, 310, 391, 493, 580, 652, 607, 450, 587, 669, 181, 181, 191, 204, 195, 204, 240, 236, 199, 192, 169, 163, 163, 167, 168, 166, 167, 167, 167, 165, 167, 266, 214, 290, 269, 255, 264, 231, 258, 266, 254, 270, 234],
    [291, 286, 669, 683, 606, 417, 227, 357, 324, 305, 172, 121, 173, 624, 719, 312, 432, 544, 605, 281, 158, 179, 226, 240, 242, 198, 322, 321, 208, 222, 239, 208, 419, 250, 511, 295, 198],
    [552, 498, 615, 611, 637, 1085, 705, 459, 474, 435, 787],
    [1129, 988, 445, 380, 377, 352, 266, 1674, 1043],
    [1103, 643, 219, 168, 236, 286, 3832, 3662],
    [456, 464, 708, 893, 362, 359, 268, 1313, 974, 649, 2397, 185, 523],
    [1317, 614, 431, 256, 482, 398, 200],
    [448, 1467, 480, 1783, 360, 624, 638, 1587, 697, 396, 195, 196, 202, 208, 207],
    [],
    [671, 724, 584, 678, 753, 799, 671, 616, 552, 659, 688, 651, 733, 619, 693, 625, 693, 696, 657, 628, 707, 632, 492, 224, 127, 288, 159, 307, 146, 398, 141, 187, 509, 543, 289, 304, 379, 386, 320, 164, 219, 678, 670],
    [666, 622, 709, 686, 551, 496, 682, 621, 514, 299, 248, 249, 249],
    [650, 651, 728, 559, 620, 738, 308],
    [454, 662, 623, 662, 670, 702],
    [688, 665, 713, 725, 646, 491],
    [360, 398, 617, 571, 360, 260, 263, 273, 223, 168, 225],
    [650, 640, 641, 516, 585, 898, 967, 661, 716, 564, 492, 300],
    [849, 864, 657, 736, 870, 961, 751, 833, 849, 761, 828, 509, 631, 215, 331, 365, 303, 216, 217, 222, 170],
    [493, 329, 430, 491, 512, 469, 485, 452, 503, 491, 273, 169],
    [962, 970, 973, 921, 1016, 962, 1039, 1121, 1071, 1153, 536, 274],
    [672, 614, 664, 677, 713, 515, 239],
    [482, 302, 277, 291],
    [447, 609, 570, 609, 617, 649],
    [703, 618, 619, 558, 586, 860, 915, 683, 725, 580, 507, 342],
]
PATHS = ["logo.png", "a.h", "a1.h", "a11.h", "back_zuzhou.doc", "back_junying.doc", "back_senlin.doc",
         "back_chengbao.doc", "back_chengqiang.doc", "back_shenmiao.doc", "",
         "c_me.png", "c_jianshi.png", "c_airen.png", "c_deluyi.png", "c_gongjianshou.png", "c_huoniao.png",
         "c_fashi.png", "c_shengqi.png", "c_kulou.png", "c_shijiu.png", "c_jumo.png", "c_huoyanshi.png",
         "c_deluyi_change.png", "c_fashi_change.png"]


def frames(default, **where):
    """Frame sizes: default, with {frame: (w, h)} overrides given as f<index>=(w, h)."""
    return lambda i: where.get("f%d" % i, default)


def spans(table, first, last, size):
    for i in range(first, last + 1):
        table["f%d" % i] = size
    return table


# Where the game draws each frame (GameView): menu back, quarters, labels, arrows, bars, panel...
MENU = spans(spans(spans({"f0": (176, 220), "f1": (88, 110), "f2": (88, 110), "f14": (10, 6), "f15": (10, 6),
                          "f16": (100, 20), "f17": (30, 12), "f18": (30, 12), "f19": (120, 8), "f20": (120, 14),
                          "f21": (120, 8), "f22": (60, 6), "f27": (83, 6), "f28": (4, 50), "f30": (20, 20),
                          "f31": (110, 8), "f32": (8, 14)}, 9, 13, (8, 8)), 35, 42, (40, 40)), 43, 50, (100, 14))
HUD = spans(spans(spans(spans({"f0": (176, 29), "f6": (160, 20), "f14": (30, 30), "f20": (10, 6), "f21": (12, 12),
                               "f27": (80, 16), "f49": (104, 5), "f50": (70, 5)}, 22, 26, (30, 30)), 28, 33, (40, 10)),
                  34, 37, (80, 16)), 38, 48, (6, 8))
# Person packs: {width, height} of GameData.personSizes, kept in step with it.
PERSONS = [(40, 60), (36, 56), (36, 48), (36, 56), (36, 56), (36, 56), (36, 56), (40, 64), (36, 52), (40, 56),
           (60, 80), (30, 40), (40, 64), (40, 64)]
LAYOUT = [frames((16, 16)), frames((80, 16), **MENU), frames((16, 16), **HUD),
          frames((16, 16), f8=(40, 10), f26=(10, 10), f27=(10, 10))]
LAYOUT += [frames((32, 32), f0=(176, 60), f1=(40, 30), f2=(60, 70))] * 6 + [None]
LAYOUT += [frames(size) for size in PERSONS]
COLOURS = [(40, 40, 40), (70, 40, 20), (30, 30, 60), (240, 220, 60), (60, 20, 60), (90, 70, 40), (20, 80, 30),
           (80, 80, 90), (110, 100, 80), (60, 90, 110), None, (200, 30, 30), (150, 150, 160), (170, 110, 60),
           (40, 140, 60), (60, 110, 40), (230, 120, 20), (80, 60, 200), (230, 230, 200), (220, 220, 220),
           (120, 40, 40), (100, 20, 120), (250, 90, 0), (20, 170, 90), (130, 40, 220)]


def image_packs():
    for index, path in enumerate(PATHS):
        if not path:
            continue
        data = b"".join(png(*LAYOUT[index](i), COLOURS[index], size) for i, size in enumerate(SIZES[index]))
        # The packs store every byte plus one; GameWorld.adjustBuffer takes it off.
        out(path, bytes((b + 1) & 0xFF for b in data))
    out("cwa.png", png(118, 38, (200, 170, 60)))


# ---------------------------------------------------------------- config and music

def config_and_music():
    out("Config.c", struct.pack(">4i", 176, 220, 0, 0))
    track = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x83\x60\xff\x2f\x00"  # tempo, then end after a bar
    midi = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track
    for i in range(7):
        out("%d.mid" % i, midi)


# ---------------------------------------------------------------- levels
# Kinds: 1 swordsman, 2 dwarf, 3 druid, 4 archer, 5 summoner, 6 mage, 7 holy knight, 9 guard,
# 10 giant, 11 fire imp, 12 changed druid, 13 changed mage. A y of 20000 parks an enemy off the field.
EQ, GT, LT, GE, LE = 10, 20, 30, 40, 50
PARKED = 20000


def st(i, v):
    return (3, i, 0, v)


def hero(attr, v):
    return (1, 0, attr, v)


def enemy(i, attr, v):
    return (2, i, attr, v)


def when(i, cmp, v):
    return (3, i, 0, cmp, v)


def enemy_dead(i):
    return (2, i, 8, LE, 0)


def start(first=False, *more):
    # Hero 0 enters at the left; the first level of a chapter shows its title card.
    return [([], [hero(3, 20), hero(4, 150)] + ([st(16, 30)] if first else []) + list(more))]


def dialogue(d, on=()):
    # Letterbox in and cutscene on, then the text once the bars are full; back to play when the
    # last bubble has been paged (state[22] 0).
    return [(list(on), [st(3, 1), st(14, 2), st(18, d), st(21, 0)]),
            ([when(13, GE, 10)], [st(22, 1)]),
            ([when(22, EQ, 0)], [st(3, 0), st(14, 1)])]


def cleared(*acts, on=None):
    return [(on or [when(42, LE, 0)], list(acts))]


def next_wave(w, on=None):
    return cleared(st(6, w), st(9, 0), st(25, 20), on=on)


def next_level(l, on=None):
    return cleared(st(5, l), st(8, 0), on=on)


def next_group(g, on=None, *more):
    if g == 8:
        return cleared(*(list(more) + [st(7, 0), st(4, 8)]), on=on)
    return cleared(*(list(more) + [st(4, g), st(5, 0), st(7, 0)]), on=on)


def wave(left, right, *foes):
    return (left, right, list(foes))


W0, W1, W2 = (0, 400), (300, 700), (600, 1000)


def level(bg, scene, mapid, track, waves, scripts, extra=()):
    return dict(bg=bg, scene=scene, map=mapid, track=track, waves=waves, scripts=scripts, extra=extra)


GROUPS = [
    [  # chapter 0: the dwarfs
        level(1, 0, 0, 1, [wave(*W0, (2, 300, PARKED, 0)), wave(*W1, (2, 520, 140, 1), (1, 600, 170, 0))],
              start(True) + dialogue(1) + [([], [st(38, 1)]),
                                           ([when(38, EQ, -1)], [enemy(0, 4, 150), enemy(0, 3, 300)])]
              + next_wave(1) + next_level(1)),
        level(1, 1, 1, 1, [wave(*W0, (2, 250, 140, 0), (2, 330, 170, 2), (1, 380, 150, 0)),
                           wave(*W1, (1, 500, 140, 0), (2, 560, 160, 1), (1, 640, 180, 0), (2, 680, 130, 0))],
              start() + dialogue(2) + next_wave(1) + next_level(2)),
        level(1, 2, 2, 1, [wave(*W0, (2, 250, 140, 0), (1, 330, 170, 0), (2, 370, 150, 1), (1, 390, 130, 0)),
                           wave(*W1, (2, 500, 140, 2), (2, 560, 160, 0), (1, 640, 180, 1), (1, 680, 130, 0))],
              start() + dialogue(0) + next_wave(1) + dialogue(3, [when(42, LE, 0)]) + next_group(1)),
    ],
    [  # chapter 1: the forest
        level(2, 3, 3, 2, [wave(*W0, (4, 300, 140, 1), (1, 330, 170, 0), (4, 380, 160, 0), (1, 390, 130, 2))],
              start(True) + dialogue(4) + next_level(1)),
        level(2, 4, 4, 2, [wave(*W0, (1, 300, 140, 0), (4, 350, 170, 1), (1, 300, PARKED, 0), (4, 300, PARKED, 0),
                                (1, 300, PARKED, 2)),
                           wave(*W1, (3, 560, 140, 0), (1, 600, 160, 1), (3, 650, 180, 0), (4, 690, 130, 0))],
              start(False, st(39, 1)) + next_wave(1) + next_level(2)),
        level(2, 5, 5, 2, [wave(*W0, (3, 300, 140, 1), (4, 330, 170, 0), (6, 380, 160, 0), (1, 390, 130, 2))],
              start() + dialogue(5) + next_level(3)),
        level(2, 6, 6, 2, [wave(*W0, (1, 300, 140, 0), (3, 330, 170, 1), (4, 380, 160, 0), (1, 390, 130, 0)),
                           wave(*W1, (6, 560, 140, 0), (1, 600, 160, 2), (6, 650, 180, 0), (4, 690, 130, 1))],
              start(False, st(39, 2)) + next_wave(1) + next_group(2)),
    ],
    [  # chapter 2: the castle; level 1 holds the holy knight with guards that come once
        level(3, 7, 7, 3, [wave(*W0, (1, 300, 140, 0), (9, 330, 170, 1), (6, 380, 160, 0), (9, 390, 130, 0)),
                           wave(*W1, (9, 560, 140, 2), (1, 600, 160, 0), (6, 650, 180, 1), (9, 690, 130, 0))],
              start(True) + dialogue(6) + next_wave(1) + next_level(1)),
        level(3, 8, 8, 3, [wave(*W0, (7, 330, 150, 1), (1, 300, PARKED, 0), (9, 300, PARKED, 2), (1, 300, PARKED, 0))],
              start(False, st(39, 3)) + dialogue(7) + next_group(3, [enemy_dead(0)])),
    ],
    [  # chapter 3: the wall; level 2 holds the giant alone
        level(4, 9, 9, 4, [wave(*W0, (9, 300, 140, 0), (11, 330, 170, 1), (6, 380, 160, 0), (9, 390, 130, 0)),
                           wave(*W1, (11, 560, 140, 2), (9, 600, 160, 0), (3, 650, 180, 1), (11, 690, 130, 0))],
              start(True) + dialogue(8) + next_wave(1) + next_level(1)),
        level(4, 10, 10, 4, [wave(*W0, (11, 300, 140, 0), (9, 330, 170, 1), (6, 380, 160, 0), (11, 390, 130, 2),
                                  (9, 395, 150, 0))],
              start() + next_level(2)),
        level(4, 11, 11, 4, [wave(*W0, (10, 330, 150, 1), (9, 300, 140, 0), (11, 360, 170, 0), (9, 380, 160, 0))],
              start(False, st(39, 5)) + dialogue(9) + next_group(4, [enemy_dead(0)])),
    ],
    [  # chapter 4: the cursed land; summoners against the clock, then aimed lightning
        level(0, 12, 0, 5, [wave(*W0, (12, 300, 140, 0), (11, 330, 170, 1), (6, 350, 160, 0), (1, 370, 130, 2),
                                 (11, 390, 150, 0))],
              start(True) + dialogue(10) + next_level(1)),
        level(0, 13, 1, 5, [wave(*W0, (1, 300, 140, 0), (5, 330, 170, 1), (1, 300, PARKED, 0), (5, 300, PARKED, 0))],
              start(False, st(39, 4), st(41, 300)) + next_level(2, [when(41, LE, 0)])),
        level(0, 14, 2, 5, [wave(*W0, (6, 300, 140, 0), (13, 330, 170, 0)),
                            wave(*W1, (13, 560, 150, 1), (6, 600, 160, 2), (6, 650, 180, 0))],
              start() + dialogue(11) + next_wave(1) + [([], [st(40, 2), st(41, 900)])]
              + next_group(5, [enemy_dead(0)], st(40, 0))),
    ],
    [  # chapter 5: the temple maze; lightning columns for a while
        level(5, 15, 3, 2, [wave(*W0, (12, 300, 140, 0), (13, 330, 170, 1))],
              start(True) + dialogue(12) + [([], [st(40, 1), st(41, 300)]), ([when(41, LE, 0)], [st(40, 0)])]
              + next_level(1)),
        level(5, 16, 4, 2, [wave(*W0, (12, 300, 140, 1), (13, 330, 170, 0), (9, 380, 160, 2))],
              start() + next_group(6)),
    ],
    [  # chapter 6: the fire stone; the changed druid with guards that keep coming
        level(1, 17, 12, 3, [wave(*W0, (1, 300, 140, 0), (2, 330, 170, 1), (9, 380, 160, 0))],
              start(True) + dialogue(13) + next_level(1)),
        level(1, 18, 13, 3, [wave(*W0, (1, 300, 140, 0), (2, 330, 170, 1), (9, 380, 160, 0)),
                             wave(*W1, (2, 560, 140, 2), (1, 600, 160, 0), (9, 650, 180, 1))],
              start() + next_wave(1) + next_level(2)),
        level(1, 19, 14, 3, [wave(*W0, (11, 300, 140, 0), (9, 330, 170, 1))],
              start() + next_level(3)),
        level(1, 20, 12, 3, [wave(*W0, (1, 300, 140, 0), (2, 330, 170, 1), (9, 380, 160, 0)),
                             wave(*W1, (2, 560, 140, 2), (1, 600, 160, 0), (9, 650, 180, 1)),
                             wave(*W2, (12, 900, 150, 1), (1, 700, PARKED, 0), (9, 700, PARKED, 0))],
              start() + dialogue(14) + next_wave(1) + next_wave(2) + [([], [st(39, 6)])] + next_group(7)),
    ],
    [  # chapter 7: Milans; random steps for a while (mode 3 keeps enemies past a limit out), then
       # the holy knight and the giant together at the end
        level(3, 21, 7, 4, [wave(*W0, (7, 300, 140, 0), (9, 330, 170, 1), (6, 380, 160, 0)),
                            wave(*W1, (9, 560, 140, 2), (1, 600, 160, 0), (6, 650, 180, 1))],
              start(True) + dialogue(15) + next_wave(1) + next_level(1)),
        level(3, 22, 8, 4, [wave(*W0, (7, 300, 140, 0), (9, 330, 170, 1), (1, 380, 160, 0), (9, 390, 130, 2))],
              start(False, st(40, 3), st(41, 600)) + [([when(41, LE, 0)], [st(40, 0)])] + next_level(2)),
        level(3, 23, 9, 4, [wave(*W0, (7, 320, 140, 1), (10, 370, 170, 2), (9, 390, 160, 0))],
              start() + dialogue(16) + next_group(8, [enemy_dead(0), enemy_dead(1)])),
    ],
]

# sceneSpecs of GameWorld: {scripts, conditions, condition length, actions, action length}
SCENE_SPECS = [
    (14, 15, 34), (20, 21, 50), (11, 12, 27), (6, 7, 15), (12, 13, 35), (10, 11, 24), (13, 14, 31), (15, 16, 38),
    (11, 12, 25), (13, 14, 32), (3, 4, 9), (19, 20, 48), (8, 9, 18), (3, 4, 9), (9, 10, 20), (10, 11, 27),
    (5, 6, 12), (8, 9, 18), (7, 8, 17), (4, 5, 10), (25, 26, 62), (15, 16, 38), (3, 4, 9), (13, 14, 25),
]
SCENES = ["s01", "s02", "s03", "s11", "s12", "s13", "s14", "s21", "s22", "s31", "s32", "s33",
          "s41", "s42", "s43", "s51", "s52", "s61", "s62", "s63", "s64", "s71", "s72", "s73"]
MAPS = ["001", "002", "003", "011", "012", "013", "014", "021", "022", "031", "032", "033", "061", "062", "063"]


def scene_file(scene, scripts):
    count, conditions, actions = SCENE_SPECS[scene]
    assert len(scripts) <= count, (scene, len(scripts))
    rows, cond_rows, act_rows = [], [], []
    for conds, acts in scripts:
        assert len(conds) <= 4 and len(acts) <= 4, (scene, conds, acts)
        ids = [len(cond_rows) + 1 + i for i in range(len(conds))]
        cond_rows += conds
        aids = [len(act_rows) + 1 + i for i in range(len(acts))]
        act_rows += acts
        rows.append(bytes(ids + [0] * (4 - len(ids)) + aids + [0] * (4 - len(aids))))
    assert len(cond_rows) < conditions and len(act_rows) < actions, (scene, len(cond_rows), len(act_rows))
    # Scripts left over stay empty; the level has moved on before they are reached.
    rows += [bytes(8)] * (count - len(rows))
    cond_rows = [(0,) * 5] + cond_rows + [(0,) * 5] * (conditions - 1 - len(cond_rows))
    act_rows = [(0,) * 4] + act_rows + [(0,) * 4] * (actions - 1 - len(act_rows))
    data = b"".join(rows)
    data += b"".join(struct.pack(">6i", i, *c) for i, c in enumerate(cond_rows))
    data += b"".join(struct.pack(">5i", i, *a) for i, a in enumerate(act_rows))
    out(SCENES[scene] + ".asp", data)


def map_file(name):
    # Layer 0 sky, 1 hills, 2 ground, 3-7 empty, 8 the walking band (y 120 to 185).
    layers = [[(0, x, 0) for x in range(0, 1001, 176)], [(1, x, 70) for x in range(30, 1001, 100)],
              [(2, x, 115) for x in range(0, 1001, 64)], [], [], [], [], [], [(0, 120, 185), (0, 0, 0)]]
    data = struct.pack(">4i", 1, 0, 0, 8) + struct.pack(">9i", *[len(l) for l in layers])
    data += b"".join(struct.pack(">3i", *e) for l in layers for e in l)
    out(name + ".map2", data)


def levels():
    shapes = []
    for g, group in enumerate(GROUPS):
        ints, shape = [], []
        for lv in group:
            persons = sorted(set(k for w in lv["waves"] for (k, x, y, b) in w[2]) |
                             ({5} if st(39, 4) in sum((a for c, a in lv["scripts"]), []) else set()))
            ints += [lv["bg"], lv["scene"], lv["map"], lv["track"]] + persons
            for left, right, foes in lv["waves"]:
                ints += [left, right] + [v for f in foes for v in f]
            shape.append([len(persons)] + [len(w[2]) for w in lv["waves"]])
            scene_file(lv["scene"], lv["scripts"])
        out("_Int%d.cpp" % (g + 1), struct.pack(">%di" % len(ints), *ints))
        shapes.append(shape)
    for name in MAPS:
        map_file(name)
    # GameData.levelShapes must read the same.
    print("levelShapes:", str(shapes).replace("[", "{").replace("]", "}"))


if __name__ == "__main__":
    image_packs()
    config_and_music()
    levels()
