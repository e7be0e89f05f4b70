package game.stats;

/**
 * One reusable shot slot; kind 0 or below is free. GameWorld fires into a free slot with launch
 * or launchAimed and calls advance once a tick while the slot is taken.
 */
public class Projectile {

    /** Pixels a moving shot travels per tick. */
    static final int SPEED = 16;

    public int kind, damage, targetType, posX, posY;
    /** Direction: 10 towards -x, 20 towards +x, 60 standing. */
    public byte direction;
    /** How the damage is taken: 1 divided by mass, 2 by resistance. */
    public int hitKind;
    /** 0 once the shot may strike; a stone still falling may not. */
    public int hitFlag;
    /** 1 knocks an enemy down instead of blowing it away. */
    public int knockDown;
    public boolean visible;
    public int boxLeft, boxTop, boxRight, boxBottom;

    public int spriteBaseRow, spriteFrameX, spriteAnimX, spriteExtra;
    public int overlayBase, overlayFrame, overlayAnim, overlayExtra, overlayScale;
    public int secondaryId, secondaryFrame, secondaryAnim, secondaryExtra, secondaryScale;

    int frames, life, halfWidth, halfDepth, fallFrom;

    /**
     * Takes its values in the order spawnProjectile hands them on: height is the height above
     * the ground, frames the ticks to live, hitKind the way the damage is taken.
     */
    public void launch(int kind, int damage, int targetType, int direction, int posX, int height,
                       int posY, int frames, int hitKind, boolean visible) {
        int[] size = GameData.effectSizes[kind];
        this.launchAimed(kind, damage, targetType, direction, posX, height, posY, size[0] / 2, size[1] / 2,
                frames, hitKind, visible);
    }

    /** The same as launch, with the half width and half depth of the box given. */
    public void launchAimed(int kind, int damage, int targetType, int direction, int posX, int height,
                            int posY, int halfWidth, int halfDepth, int frames, int hitKind, boolean visible) {
        this.kind = kind;
        this.damage = damage;
        this.targetType = targetType;
        this.direction = (byte) direction;
        this.posX = posX;
        this.posY = posY;
        this.spriteAnimX = height;
        this.halfWidth = halfWidth;
        this.halfDepth = halfDepth;
        this.frames = frames;
        this.life = frames;
        this.hitKind = hitKind;
        this.visible = visible;
        this.knockDown = kind == 1 ? 1 : 0;
        this.fallFrom = kind == 2 && frames > 1 ? height : 0;
        this.hitFlag = this.fallFrom > 0 ? 1 : 0;
        this.spriteBaseRow = 1;
        // The effects pack holds one image per kind of shot, at the kind's index.
        this.spriteFrameX = kind;
        this.spriteExtra = direction;
        this.overlayBase = -99;
        this.secondaryId = -99;
        this.placeBox();
    }

    public void advance() {
        if (this.direction == 10) this.posX -= SPEED;
        else if (this.direction == 20) this.posX += SPEED;
        this.placeBox();
        this.frames--;
        if (this.frames <= 0) this.kind = 0;
        if (this.fallFrom > 0) {
            // A stone comes down evenly and lands on the last tick it is checked on, the one
            // tick it may strike.
            this.spriteAnimX = this.fallFrom * (this.frames - 1) / (this.life - 1);
            if (this.spriteAnimX <= 0) this.hitFlag = 0;
        }
    }

    private void placeBox() {
        this.boxLeft = this.posX - this.halfWidth;
        this.boxRight = this.posX + this.halfWidth;
        this.boxTop = this.posY - this.halfDepth;
        this.boxBottom = this.posY + this.halfDepth;
    }
}
