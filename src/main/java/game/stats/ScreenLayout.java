/*
 * Holds screen and scrolling values as public fields that other code reads and writes. reset fixes
 * a 176 by 200 screen, with halves of 88 and 100, 12-pixel tiles and a band 48 high. loadOffsets
 * copies two values from GameData.stats, taken at entry frame + 1, into waveLeft and waveRight.
 */
package game.stats;

public class ScreenLayout {
	public int scrollX, originX, tileSize, screenWidth, screenHeight, halfWidth, halfHeight;
	public int level, mode, speed;
	public int[] buffer;
	public int leftLimit, rightLimit, bandTop, bandBottom;
	public int waveLeft, waveRight, speedFactor, counter;
	// Left at 0: map coordinates are screen coordinates.
	public int posXOffset, posYOffset, posYExtra;

	public void reset() {
		scrollX = originX = 0;
		tileSize = 12;
		screenWidth = 176;
		screenHeight = 200;
		halfWidth = screenWidth >> 1;
		halfHeight = screenHeight >> 1;
		bandTop = 0;
		bandBottom = bandTop + 48;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void tick(int x, int y) {

	}

	public void loadOffsets(int col, int row, int frame) {
		waveLeft = GameData.stats[col][row][frame + 1][0][0];
		waveRight = GameData.stats[col][row][frame + 1][0][1];
	}
}
