package game.stats;

/**
 * One drop slot; kind 0 or below is free, 1 heals and 2 restores mana when the prince walks
 * over it.
 */
public class Pickup {

    public byte kind;
    public int posX, posY;
    /** Ticks the drop stays on the field. */
    public int ticksLeft;

    /** Called once a tick while the slot is taken: the drop vanishes when its time runs out. */
    public void countDown() {
        this.ticksLeft--;
        if (this.ticksLeft <= 0) this.kind = 0;
    }
}
