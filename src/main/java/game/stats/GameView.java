package game.stats;

/**
 * One actor on the field: the prince, his summoned companion or an enemy. GameWorld writes what
 * it wants (action, moveDir, facing, the AI fields) and calls actionStep once a tick; the actor
 * plays that action from the per-kind tables of GameData and keeps its boxes and draw fields.
 */
public class GameView {

    /** Numbers the swings of all actors, so that one swing strikes each target once. */
    static int lastSwing = 0;

    /** Pixels a reaction moves per tick in its first half: 9 hurt, 10 blown away, 11, 12, 13. */
    static final int[] reactionPush = {2, 6, 0, 2, 0};

    public byte kind;
    public int hp, maxHp, mana, maxMana, mass, resistance;
    /** The reward an enemy credits to hero 0; for hero 0 the experience. */
    public int progress;
    /** Hero 0's level, from the save; initKind leaves it alone. */
    public int stage = 1;
    public int posX, posY, screenX;
    public byte facing = 20, moveDir;

    /** The action asked for; role is the one being played and frame the ticks since it began. */
    public int action, role, frame;
    public boolean alive, visible;
    /** A timer below timerMax is a death countdown. */
    public int timer, timerMax, recoverTime;
    /** x and y reach of attacks 2 and 3. */
    public int[][] aggroRange = new int[2][2];

    public int aiState, aiMove, comboCount, ownerIndex, targetSetting, lifeTimer, summonTimer;
    public byte stateTimer, chaseX, chaseY;
    public boolean turnLeft, turnRight;
    public int knockSide, hitFlag, engaged, bonusDrop;
    /** -1 until spawner mode 3 has brought the enemy in once. */
    public int spawnSlot = -1;

    public int attackPower, attackAmount, hitId, hitDelay, lastHitId;
    public int bodyLeft, bodyRight, bodyTop, bodyBottom;
    public int atkLeft, atkRight, atkTop, atkBottom;
    /** leftEdge is the x of the drawn image's left side and rightEdge of its right side. */
    public int leftEdge, rightEdge;

    public int spriteBase, spriteFrame, badgeType, airHeight;
    /** The two extra draw layers; -99 is none. */
    public int overlayId, overlayFrame, shadowId;
    public int drawMode, drawAlt, drawTint, drawScale, drawFlagA, drawFlagB, drawFlagC;

    int speedX, speedY;

    public void initKind(byte k) {
        int[] s = GameData.kindStats[k];
        this.kind = k;
        this.maxHp = s[0];
        this.hp = this.maxHp;
        this.mass = s[1];
        this.resistance = s[2];
        this.progress = s[3];
        this.speedX = s[4];
        this.speedY = s[5];
        this.timerMax = s[6];
        this.timer = this.timerMax;
        this.recoverTime = s[7];
        this.badgeType = s[8];
        this.maxMana = s[9];
        this.mana = this.maxMana;
        this.aggroRange[0][0] = s[10];
        this.aggroRange[0][1] = s[11];
        this.aggroRange[1][0] = s[12];
        this.aggroRange[1][1] = s[13];
        this.spriteBase = k;
        this.alive = true;
        this.visible = true;
        this.action = this.role = this.frame = 0;
        this.aiState = this.aiMove = this.comboCount = 0;
        this.turnLeft = this.turnRight = false;
        this.attackPower = this.attackAmount = 0;
        this.hitDelay = -1;
        this.ownerIndex = -1;
        this.targetSetting = -1;
        this.bonusDrop = 0;
        this.summonTimer = 0;
        this.hitFlag = this.engaged = this.airHeight = 0;
        this.overlayId = this.shadowId = -99;
        // Not drawn yet, so neither side is past a limit of the field.
        this.rightEdge = Integer.MAX_VALUE;
        this.leftEdge = Integer.MIN_VALUE;
    }

    public void actionStep(int action) {
        int[] lengths = GameData.personFrames[this.kind];
        // An action the kind lacks is played as standing.
        if (action >= 2 && lengths[action] == 0) action = 0;
        // Idle and run loop and may be left at once; the others run to their length first,
        // except that a reaction (9 and up) interrupts anything.
        boolean done = this.role < 2 || this.frame >= lengths[this.role] - 1;
        if (action != this.role && (done || action >= 9)) {
            this.start(action);
        } else if (this.role >= 2 && done) {
            // A finished attack still asked for starts again; a finished reaction holds its
            // last frame.
            if (this.role < 9) this.start(this.role);
        } else {
            this.frame++;
            if (this.frame > 10000) this.frame = 0;
        }

        if (this.role == 1) {
            this.move(this.moveDir, this.moveDir <= 20 ? this.speedX : this.speedY);
            if (this.moveDir == 10 || this.moveDir == 20) this.facing = this.moveDir;
        } else if (this.kind == 9 && this.role == 3) {
            // The griffin's attack 3 is a charge, which the AI also uses to bring it back inside
            // from a limit: it carries the griffin along moveDir at its run speed.
            this.move(this.moveDir, this.moveDir <= 20 ? this.speedX : this.speedY);
        } else if (this.role >= 9 && this.frame < lengths[this.role] / 2) {
            this.move(this.moveDir, reactionPush[this.role - 9]);
        }
        // A summoned skeleton comes down from above.
        if (this.airHeight > 0) this.airHeight = Math.max(0, this.airHeight - 2);

        this.attackPower = 0;
        this.attackAmount = 0;
        this.hitDelay = -1;
        if (this.role >= 2 && this.role <= 8) {
            int hitFrame = lengths[this.role] / 2;
            this.attackPower = lengths[this.role] - 1 - this.frame;
            this.hitDelay = hitFrame - this.frame;
            if (this.hitDelay == 0) this.attackAmount = GameData.kindPower[this.kind][this.role];
        }

        // The placeholder packs hold two frames for each action, in action order.
        int[][] images = GameData.personDims[this.spriteBase];
        this.spriteFrame = (this.role * 2 + this.frame / 4 % 2) % images.length;
        int width = images[this.spriteFrame][2];
        int foot = images[this.spriteFrame][4];
        if (this.facing == 10) {
            // Drawn mirrored, so the foot point lies foot pixels from the right side.
            this.rightEdge = this.posX + foot;
            this.leftEdge = this.rightEdge - width;
        } else {
            this.leftEdge = this.posX - foot;
            this.rightEdge = this.leftEdge + width;
        }

        this.bodyLeft = this.posX - 10;
        this.bodyRight = this.posX + 10;
        this.bodyTop = this.posY - 5;
        this.bodyBottom = this.posY + 5;
        int[] reach = this.aggroRange[this.role == 3 ? 1 : 0];
        if (this.facing == 10) {
            this.atkLeft = this.posX - reach[0];
            this.atkRight = this.posX;
        } else {
            this.atkLeft = this.posX;
            this.atkRight = this.posX + reach[0];
        }
        this.atkTop = this.posY - reach[1];
        this.atkBottom = this.posY + reach[1];
    }

    private void start(int action) {
        this.role = action;
        this.frame = 0;
        if (action >= 2 && action <= 8) this.hitId = ++lastSwing;
    }

    private void move(int direction, int step) {
        if (direction == 10) this.posX -= step;
        else if (direction == 20) this.posX += step;
        else if (direction == 30) this.posY -= step;
        else if (direction == 40) this.posY += step;
    }
}
