import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A layer of falling petals over the main menu. GameView builds one with initPetals and paints it
 * every main-menu frame; each paint moves the petals down a little and wraps them to the top.
 */
public class Sprite {

    int left;
    int width;
    int height;
    // One row per petal: {x, y, fall speed, sideways drift}
    int[][] petals;
    Random random = new Random();

    /**
     * Spreads count petals over the area from x = left, width wide and height tall.
     */
    public void initPetals(int left, int height, int width, int count) {
        this.left = left;
        this.width = width;
        this.height = height;
        this.petals = new int[count][4];
        for (int i = 0; i < count; i++) {
            this.petals[i][0] = left + this.random.nextInt(width);
            this.petals[i][1] = this.random.nextInt(height);
            this.petals[i][2] = 1 + this.random.nextInt(3);
            this.petals[i][3] = this.random.nextInt(3) - 1;
        }
    }

    public void paintPetals(Graphics g) {
        g.setColor(0xffb0c8);
        for (int i = 0; i < this.petals.length; i++) {
            int[] p = this.petals[i];
            p[1] += p[2];
            p[0] += p[3];
            // A petal that leaves the bottom or a side comes back in at the top.
            if (p[1] > this.height || p[0] < this.left || p[0] > this.left + this.width) {
                p[0] = this.left + this.random.nextInt(this.width);
                p[1] = 0;
            }
            g.fillRect(p[0], p[1], 3, 2);
        }
    }
}
