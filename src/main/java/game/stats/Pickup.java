package game.stats;

/**
 * One drop slot; kind 0 or below is free, 1 heals and 2 restores mana when the prince walks
 * over it.
 */
public class Pickup {

    public byte kind;
    public int posX, posY;
    /** Ticks the drop stays on the field. */
    public int value;

    /** Called once a tick while the slot is taken: the drop vanishes when its time runs out. */
    public void collect() {
        this.value--;
        if (this.value <= 0) this.kind = 0;
    }
}
