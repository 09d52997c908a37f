/*
 * Moves an animated sprite across the screen in fixed-point units of a hundredth of a pixel. Each
 * update steps the animation, moves by the type's velocity and respawns the sprite above the
 * screen once it leaves. draw cuts the current frame out of the shared GameWorld.objectImage sheet
 * by clipping.
 */
package ValteNia;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 飞行物
 */
public class Flyer {
	private int speed;
	private int frame;
	private int sequenceIndex;
	private int type;
	private int[][] animSequences;
	private int posX;
	private int posY;
	
	private int[] startX;
	private int[] velocityX;
	private int[] velocityY;
	
	/**
	 * Each row holds source x, y, width and height in the sheet, then an anchor point; draw places
	 * the anchor at the position, so frame 0 lands 11 px left of posX/100.
	 */
	private int[][] frameRects = {
			{0, 33, 25, 44, 11, 72},
			{26, 33, 25, 44, 38, 72},
			{53, 33, 25, 44, 66, 74},
			{78, 36, 18, 40, 90, 76},
			{97, 36, 18, 41, 109, 75},
			{114, 33, 17, 44, 119, 75},
			{132, 33, 17, 44, 137, 74}
	};
	private Random random;
	
	public Flyer(int type) {
		random = new Random();
		frame = 0;
		sequenceIndex = 0;
		animSequences = (new int[][] { { 5, 5, 5, 6, 6, 6 }, { 0, 0, 1, 1, 2, 2, 1, 1 },
				{ 3, 3, 3, 4, 4, 4 } });
		// Type 0 drifts left, type 1 falls straight and type 2 drifts right, each moving 0.71 or 1
		// px per tick.
		velocityX = new int[] { -71, 0, 71 };
		velocityY = new int[] {	71, 100, 71	};
		startX = new int[] { 2400, 6400, 8800 };
		this.type = type;
		posX = startX[this.type];
		speed = 1;
	}

	void update() {
		advanceFrame();
		posX = posX + velocityX[type] * speed;
		posY = posY + velocityY[type] * speed;
		if (posX >= 100 * (BridgeCanvas.screenWidth + frameRects[frame][2])
				|| posX <= -100 * (BridgeCanvas.screenWidth / 2)
				|| posY >= 100 * (BridgeCanvas.screenHeight + frameRects[frame][3]))
			reset();
	}

	void draw(Graphics g) {
		int j = posX / 100 - (frameRects[frame][4] - frameRects[frame][0]);
		int k = posY / 100 - (frameRects[frame][5] - frameRects[frame][1]);
		g.setClip(j, k, frameRects[frame][2], frameRects[frame][3]);
		g.drawImage(GameWorld.objectImage, j - frameRects[frame][0],
				k - frameRects[frame][1], Graphics.TOP
						| Graphics.LEFT);
		g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
	}

	void reset() {
		posY = -200;
		// nextInt() % n can be negative, so Math.abs gives 0..n-1 and x lands between 8 and
		// screenWidth-1 pixels, stored times 100.
		posX = (8 + Math.abs(random.nextInt() % (BridgeCanvas.screenWidth - 8))) * 100;
		type = Math.abs(random.nextInt() % 3);
		speed = 1;
	}

	void advanceFrame() {
		// The bound check comes before indexing, so an index left from a longer sequence wraps to
		// 0 after reset changes the type.
		if (sequenceIndex < animSequences[type].length - 1)
			sequenceIndex = sequenceIndex + 1;
		else
			sequenceIndex = 0;
		frame = animSequences[type][sequenceIndex];
	}

}
