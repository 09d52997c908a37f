/*
 * Holds the state of one game and advances it one tick at a time: intro, then playing, then lost
 * or won. update is driven by BridgeCanvas and returns true once an end state has waited out its
 * pause. While playing, a fixed pool of PatrolAgent cats walks a tile map whose bridge cells are
 * switched by toggleBridge. The cats query isFloor and isBridgeCell and report crossings through
 * addCrossed. loadImages, reached through resetGame, sets tileSize and the images, so it must run
 * before any drawing or floor test.
 */
package ValteNia;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏管理类
 * 
 */
public class GameWorld {

	private static final int STATE_INTRO = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_LOST = 2;
	private static final int STATE_WON = 3;
	public static boolean running = true;
	private int state;
	private int levelIcon;
	private Image digitImage;
	private boolean over;
	private int crossIcon;
	private int timeIcon;
	private int scoreIcon;
	private int blinkTimer;
	private int[][] blinkFrames;
	private int blinkFrame;
	private Random random;
	private Image mapImage;
	public static Image objectImage;
	private int[][] hudIconRects;
	private Image background;
	private int transitionTime;
	private int pauseTimer;
	private int level;
	private Image panelImage;
	/**
	 * The grid has 16 rows of 10 columns indexed [row][column]. A value of 0 means no floor and
	 * draws nothing, and other values choose a cell of map.png.
	 */
	private int[][] tileMap;
	private int[][] tileFrames;
	private boolean[] switchStates;
	/**
	 * For each of the three switches there are two bridges, each given as {x1, y1, x2, y2} in tile
	 * coordinates.
	 */
	private int[][][] bridges;
	private int stepLimit;
	private int crossed;
	private int spawnCount;
	private int[] difficultyTable;
	private int[] tileIds;
	private int spawnInterval;
	private int spawnTimer;
	private PatrolAgent[] cats;
	private int[] selectedTypes;
	private int maxTime;
	private int timeLeft;
	private int score = 0;
	private Font font;
	private String messageText;
	private int[][] spawnPoints;
	private Flyer[] flyers;
	public static int tileSize;
	byte[] byteTableI = { 2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2, -112,
			45, 3, 16, 55, 0, 0 };
	byte[] byteTableH = { 2, 74, 58, 64, 4, 0, 17, 38, 70, 36, 98, 70, -124,
			32, 66, -120, 35, 0, 0 };
	byte[] byteTableG = { 2, 74, 58, 64, 4, 0, 21, 28, 78, -124, 32, 66, -120,
			49, 66, 16, 33, 68, -106, -96, 0 };
	private int idleCounter;
	public static String playerName;
	private int tickCounter;
	/**
	 * drawMap puts the top-left tile here, so the grid's top 90 and left 12 pixels lie off the
	 * screen.
	 */
	public static int boardX;
	public static int boardY;

	static {
		playerName = "";
		boardX = -12;
		boardY = -90;
	}

	/**
	 * 游戏管理类构造函数 初始化游戏世界
	 * 
	 * @param font
	 *            字体
	 * @throws Exception
	 */
	public GameWorld(Font font)
			throws Exception {
		idleCounter = 0;
		messageText = "";
		state = STATE_INTRO;
		// A count of update ticks spent on the intro and end screens.
		transitionTime = 24;
		pauseTimer = transitionTime;
		level = 0;
		tileMap = (new int[][] {
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 10, 1, 8, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 10, 1, 1, 11, 1, 8, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 10, 1, 8, 0, 0, 10, 1, 8, 0 },
				{ 0, 2, 0, 5, 1, 1, 6, 0, 2, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 },
				{ 0, 2, 0, 2, 0, 0, 2, 0, 2, 0 } });
		tileFrames = (new int[][] { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 },
				{ 4, 0 }, { 5, 0 }, { 6, 0 }, { 7, 0 }, { 8, 0 }, { 9, 0 },
				{ 10, 0 }, { 11, 0 }, { 12, 0 } });
		switchStates = (new boolean[] { true, true, true });
		bridges = (new int[][][] { { { 1, 7, 3, 7 }, { 6, 7, 8, 7 } },
				{ { 1, 10, 6, 10 }, { 3, 10, 8, 10 } },
				{ { 1, 13, 3, 13 }, { 6, 13, 8, 13 } } });
		stepLimit = 10;
		crossed = 0;
		spawnCount = 0;
		difficultyTable = (new int[] { 1, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4 });
		tileIds = (new int[] { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
		spawnInterval = 60;
		spawnTimer = spawnInterval;
		// A fixed pool of eight slots; spawnCats reuses any slot in the free state, so no more
		// than eight cats are ever on the board.
		cats = (new PatrolAgent[8]);
		// The first values, columns 1, 3, 6 and 8, are the columns that hold vertical track in
		// tileMap's top rows.
		spawnPoints = (new int[][] { { 1, 0 }, { 3, 0 }, { 6, 0 }, { 8, 0 } });
		selectedTypes = (new int[] { -1, -1, -1, -1 });
		this.font = font;
		hudIconRects = (new int[][] { { 124, 22, 13, 13 }, { 99, 22, 12, 13 },
				{ 111, 22, 13, 13 }, { 81, 21, 16, 14 } });
		blinkFrames = (new int[][] { { 150, 33, 26, 14, 163, 40 },
				{ 151, 48, 21, 9, 161, 53 } });
		blinkFrame = 0;
		blinkTimer = 6;
		blinkX = 90;
		blinkY = 37;
		scoreIcon = 0;
		levelIcon = 1;
		timeIcon = 2;
		crossIcon = 3;
		maxTime = 60;
		timeLeft = maxTime;
		tickCounter = 0;
		over = false;
		flyers = (new Flyer[2]);
		random = new Random();
		for (int i = 0; i < cats.length; i++)
			cats[i] = (new PatrolAgent(this));

		flyers[0] = new Flyer(0);
		flyers[1] = new Flyer(1);
	}

	/**
	 * 切换桥状态
	 * 
	 * @param i
	 *            桥索引
	 */
	void toggleBridge(int i) {
		// The flag is flipped first because updateBridgeTiles reads it to decide which end of each
		// bridge to fill.
		switchStates[i] = !switchStates[i];
		updateBridgeTiles(i);
	}

	/**
	 * 判断是否所有猫都到达桥尾
	 * 
	 * @return 全部到桥尾
	 */
	boolean allCatsDone() {
		// Only walking and falling cats are unfinished.
		for (int i = 0; i < cats.length; i++)
			if (cats[i].getState() == PatrolAgent.STATE_WALKING
					|| cats[i].getState() == PatrolAgent.STATE_FALLING)
				return false;
		return true;
	}

	/**
	 * 判断当前位置是否是地板
	 * 
	 * @param i
	 *            x坐标
	 * @param j
	 *            y坐标
	 * @return 地板
	 */
	boolean isFloor(int i, int j) {
		// Pixel coordinates are divided by tileSize to get a cell. Cells below the board or
		// outside its sides report no floor.
		if (j / tileSize >= tileMap.length || i / tileSize < 0
				|| i / tileSize >= tileMap[0].length)
			return false;
		return tileMap[j / tileSize][i / tileSize] != 0;
	}

	/**
	 * 判断当前位置是否是桥的端点
	 * 
	 * @param i
	 *            x坐标
	 * @param j
	 *            y坐标
	 * @return 是否桥端点
	 */
	boolean isBridgeCell(int i, int j) {
		if (j / tileSize >= tileMap.length || i / tileSize < 0
				|| i / tileSize >= tileMap[0].length)
			return false;
		// Both endpoints of every bridge match whatever the switch states are; for example a pixel
		// inside tile (3, 7) matches bridge 0's first span.
		for (int i1 = 0; i1 < bridges.length; i1++)
			for (int j1 = 0; j1 < bridges[i1].length; j1++)
				if ((bridges[i1][j1][0] == i / tileSize && bridges[i1][j1][1] == j
						/ tileSize)
						|| (bridges[i1][j1][2] == i
								/ tileSize && bridges[i1][j1][3] == j
								/ tileSize))
					return true;

		return false;
	}

	/**
	 * 判断类型是否未被选中
	 * 
	 * @param i
	 *            要判断的类型
	 * @return 是否未被选中
	 */
	boolean isTypeUnused(int i) {
		for (int j = 0; j < selectedTypes.length; j++)
			if (selectedTypes[j] == i)
				return false;

		return true;
	}

	/**
	 * 更新出生
	 */
	void updateSpawn() {
		if (spawnTimer > 0)
			spawnTimer--;
		else {
			spawnTimer = spawnInterval;
			// spawnCount counts waves, not cats. At level 0 a wave is one cat, so 12 waves match
			// the intro's total of (6+0)*2. After the last wave the level is lost once no cat is
			// walking or falling.
			if (spawnCount < (6 + level) * 2) {
				spawnCats();
				spawnCount++;
			} else if (allCatsDone())
				state = STATE_LOST;
		}
	}

	/**
	 * 创建猫
	 */
	void spawnCats() {
		pickCatTypes();
		// Wave size is level+1, capped at 4. Each cat takes the first free slot and gets a
		// random start value from 0 to 4; if no slot is free, that cat is not placed.
		for (int i = 0; i < (level < 4 ? level + 1 : 4); i++) {
			for (int j = 0; j < cats.length; j++) {
				if (cats[j].getState() != PatrolAgent.STATE_FREE)
					continue;
				int row = Math.abs(random.nextInt() % 5);
				// selectedTypes[i] picks a spawn column, and pickCatTypes keeps those picks
				// distinct, so the cats of one wave start in different columns.
				cats[j].placeAt(spawnPoints[selectedTypes[i]][0], row);
				break;
			}

		}

	}

	/**
	 * 绘制猫
	 * 
	 * @param g
	 *            画笔
	 */
	void drawCats(Graphics g) {
		for (int i = 0; i < cats.length; i++)
			cats[i].render(g);

	}

	/**
	 * 绘制闪烁动画
	 * 
	 * @param g
	 *            画笔
	 */
	void drawBlink(Graphics g) {
		// The same anchor arithmetic as Flyer.draw: the frame's anchor sits at (blinkX, blinkY).
		int i = blinkX
				- (blinkFrames[blinkFrame][4] - blinkFrames[blinkFrame][0]);
		int j = blinkY
				- (blinkFrames[blinkFrame][5] - blinkFrames[blinkFrame][1]);
		g.setClip(i, j, blinkFrames[blinkFrame][2],
				blinkFrames[blinkFrame][3]);
		g.drawImage(objectImage, i - blinkFrames[blinkFrame][0], j
				- blinkFrames[blinkFrame][1], Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
		// The timer runs from 6 down to 0 and flips on the next call, so each frame shows for
		// seven draws; the rate follows repaints, not updates.
		if (blinkTimer > 0)
			blinkTimer--;
		else {
			blinkTimer = 6;
			blinkFrame = 1 - blinkFrame;
		}
	}

	/**
	 * 绘制
	 * 
	 * @param g
	 *            画笔
	 */
	void render(Graphics g) {
		g.setColor(0x8d2a13);
		g.fillRect(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
		g.setFont(font);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The fill and background come first. While playing, the blink and flyers are drawn before
		// the map so tiles cover them, and cats come last so they stay on top.
		switch (state) {
		case STATE_INTRO:
			drawLevelIntro(g);
			break;
		case STATE_PLAYING:
			drawBlink(g);
			for (int i = 0; i < flyers.length; i++)
				flyers[i].draw(g);

			drawMap(g);
			drawHud(g);
			drawCats(g);
			break;
		case STATE_LOST:
			drawMap(g);
			drawHud(g);
			drawCats(g);
			drawMessage("游戏结束", g);
			break;
		case STATE_WON:
			drawMap(g);
			drawHud(g);
			drawCats(g);
			drawMessage("您通关了", g);
			break;
		default:
			break;
		}
	}

	/**
	 * 绘制关卡介绍
	 * 
	 * @param g
	 *            画笔
	 */
	void drawLevelIntro(Graphics g) {
		int boxWidth = 112;
		int boxHeight = 70;
		// The 112 by 70 box is centered, and a 1 px yellow frame is drawn around it inside a clip
		// just large enough to hold it.
		int boxX = (BridgeCanvas.screenWidth - boxWidth) / 2;
		int boxY = (BridgeCanvas.screenHeight - boxHeight) / 2;
		g.setFont(this.font);
		g.setClip(boxX - 1, boxY - 1, boxWidth + 3, boxHeight + 3);
		g.setColor(255, 255, 0);
		g.drawRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
		g.setColor(0, 0, 0);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(255, 255, 255);
		int textX = boxX;
		int textY = boxY;
		int textStart = boxY + 4;
		g.setColor(255, 0, 0);
		String levelText = "第" + (level + 1) + "关";
		g.drawString(levelText, textX + (boxWidth - font.stringWidth(levelText)) / 2,
				textStart, Graphics.TOP | Graphics.LEFT);
		textY += 16;
		textX = boxX;
		g.setColor(255, 255, 255);
		String hint = "过关条件:";
		textX += 2;
		g.drawString(hint, textX, textY + 4, Graphics.TOP | Graphics.LEFT);
		textY += 16;
		textX = boxX;
		// At level 0 this reads 12 cats in all with 6 to cross, the same totals that updateSpawn
		// and update check.
		String totalCatsText = "总共:" + (6 + level) * 2 + "只猫";
		textX += (boxWidth - font.stringWidth(totalCatsText)) / 2;
		g.setColor(255, 255, 0);
		g.drawString(totalCatsText, textX, textY + 4, Graphics.TOP
				| Graphics.LEFT);
		textY += 16;
		textX = boxX;
		String crossingCatsText = "" + (6 + level) + "只猫过桥";
		textX += (boxWidth - font.stringWidth(crossingCatsText)) / 2;
		g.setColor(255, 0, 0);
		g.drawString(crossingCatsText, textX, textY + 4, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
	}

	/**
	 * 绘制地图
	 * 
	 * @param g
	 *            画笔
	 */
	void drawMap(Graphics g) {
		int x = boardX;
		int y = boardY;
		if (tileMap == null)
			return;
		for (int j = 0; j < tileMap.length; j++) {
			x = boardX;
			for (int k = 0; k < tileMap[0].length; k++) {
				// The cell value picks a tileFrames row whose column gives the offset in the map
				// strip. A tile is drawn by clipping to one cell and shifting the strip left by
				// column times tileSize; column 0 is skipped.
				int l = tileMap[j][k] & 0xff;
				int j1 = tileFrames[l][0];
				if (j1 > 0) {
					g.setClip(x, y, tileSize, tileSize);
					g.drawImage(mapImage, x - j1 * tileSize, y, Graphics.TOP
							| Graphics.LEFT);
				}
				x += tileSize;
			}

			y += tileSize;
		}

		g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
	}

	/**
	 * 绘制字符串
	 * 
	 * @param s
	 *            字符串
	 * @param g
	 *            画笔
	 */
	void drawMessage(String s, Graphics g) {
		int x = BridgeCanvas.screenWidth >> 1;
		int y = BridgeCanvas.screenHeight >> 1;
		g.drawImage(panelImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
		// The text starts 3 px inside the panel's top-left corner, worked out from the centered
		// panel's half width and height.
		x = x - ((panelImage.getWidth() >> 1) - 3);
		y = y - ((panelImage.getHeight() >> 1) - 3);
		g.setColor(0);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 绘制文字
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param g
	 *            画笔
	 * @param s
	 *            数字
	 * @param anchor
	 *            定位
	 * @return 绘制宽度
	 */
	int drawText(int x, int y, Graphics g, String s, int anchor) {
		// Digits are 6 by 10 px cells of digitImage. RIGHT moves x back by the full width and
		// HCENTER by half, so "120" anchored right at x=100 starts at 82.
		switch (anchor) {
		// Any other anchor, such as the Graphics.LEFT used by drawHud, draws left-aligned from x.
		case Graphics.RIGHT: // 右对齐
			x -= s.length() * 6;
			break;

		case Graphics.HCENTER: // 居中
			x -= s.length() * 3;
			break;

		default:
			break;
		}
		for (int l = 0; l < s.length(); l++) {
			char c = s.charAt(l);
			if (c != ' ') {
				int glyph = c - '0';
				// Any character outside '0'..'9' draws glyph 10. A space draws nothing but still
				// moves x on by 6.
				if (glyph < 0 || glyph > 10)
					glyph = 10;
				g.setClip(x, y, 6, 10);
				g.drawImage(digitImage, x - glyph * 6, y, Graphics.TOP
						| Graphics.LEFT);
			}
			x += 6;
		}

		return s.length() * 6;
	}

	/**
	 * 绘制HUD,游戏UI
	 * 
	 * @param g
	 *            画笔
	 */
	void drawHud(Graphics g) {
		// The row sits 16 px above the bottom: level, score, time left and cats crossed, each an
		// icon followed by a number. The fixed advances of 24 and 30 px leave room for the
		// numbers.
		int x = 2;
		int y = BridgeCanvas.screenHeight - 16;
		g.setClip(x, y, hudIconRects[levelIcon][2],
				hudIconRects[levelIcon][3]);
		g.drawImage(objectImage, x - hudIconRects[levelIcon][0], y
				- hudIconRects[levelIcon][1], Graphics.TOP | Graphics.LEFT);
		x += hudIconRects[levelIcon][2] + 2;
		drawText(x, y + 2, g, Integer.toString(level + 1), Graphics.LEFT);
		x += 24;
		g.setClip(x, y, hudIconRects[scoreIcon][2], hudIconRects[scoreIcon][3]);
		g.drawImage(objectImage, x - hudIconRects[scoreIcon][0], y
				- hudIconRects[scoreIcon][1], Graphics.TOP | Graphics.LEFT);
		x += hudIconRects[scoreIcon][2] + 2;
		drawText(x, y + 1, g, Integer.toString(score), Graphics.LEFT);
		x += 30;
		g.setClip(x, y, hudIconRects[timeIcon][2], hudIconRects[timeIcon][3]);
		g.drawImage(objectImage, x - hudIconRects[timeIcon][0], y
				- hudIconRects[timeIcon][1], Graphics.TOP | Graphics.LEFT);
		x += hudIconRects[timeIcon][2] + 2;
		drawText(x, y + 2, g, Integer.toString(timeLeft), Graphics.LEFT);
		g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
		x += 24;
		g.setClip(x, y, hudIconRects[crossIcon][2], hudIconRects[crossIcon][3]);
		g.drawImage(objectImage, x - hudIconRects[crossIcon][0], y
				- hudIconRects[crossIcon][1], Graphics.TOP | Graphics.LEFT);
		x += hudIconRects[crossIcon][2] + 2;
		drawText(x, y + 2, g, Integer.toString(crossed), Graphics.LEFT);
		g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
	}

	/**
	 * 释放图片引用
	 */
	void releaseImages() {
		background = null;
		mapImage = null;
		// objectImage is static and Flyer draws from it as well, so nothing may be drawn after
		// this until loadImages runs again.
		objectImage = null;
		panelImage = null;
		digitImage = null;
	}

	/**
	 * 选择猫类型
	 */
	void pickCatTypes() {
		// The slots are cleared first so the last wave's picks don't count as used in
		// isTypeUnused.
		selectedTypes[0] = -1;
		selectedTypes[1] = -1;
		selectedTypes[2] = -1;
		selectedTypes[3] = -1;
		// Draws level+1 distinct columns, at most 4, out of 0..3 by retrying repeats; at level 3
		// and above every column is used.
		for (int i = 0; i < (level < 4 ? level + 1 : 4); i++) {
			int j;
			do
				j = Math.abs(random.nextInt() % selectedTypes.length);
			while (!isTypeUnused(j));
			selectedTypes[i] = j;
		}

	}

	int getScore() {
		return score;
	}

	/**
	 * 加载图像
	 */
	void loadImages(){	

		try {
			background = Image.createImage("/bk.png");
			mapImage = Image.createImage("/map.png");
			// map.png is a horizontal strip of square tiles, so its height is also the tile edge
			// used by every pixel-to-cell division.
			tileSize = mapImage.getHeight();
			objectImage = Image.createImage("/obj.png");
			panelImage = Image.createImage("/tk.png");
			digitImage = Image.createImage("/num.png");
		} catch(Exception e){

		}
	}

	/**
	* 重新开始
	*/
	void resetGame() {
		level = 0;
		idleCounter = 0;
		score = 0;
		over = false;
		// The intro state makes update wait transitionTime ticks, then call startLevel again
		// before play starts.
		state = STATE_INTRO;
		loadImages();
		crossed = 0;
		spawnInterval = 60;
		// A free slot is one that spawnCats may reuse, so this empties the board.
		for (int i = 0; i < cats.length; i++)
			cats[i].setState(PatrolAgent.STATE_FREE);

		startLevel();
	}

	/**
	 * 开始关卡
	 */
	void startLevel() {
		// Every switch is set back to true and all bridge tiles rewritten, so each level starts
		// with the same layout.
		for (int i = 0; i < switchStates.length; i++)
			switchStates[i] = true;

		for (int j = 0; j < bridges.length; j++)
			updateBridgeTiles(j);

		crossed = 0;
		spawnCount = 0;
		timeLeft = maxTime;
		spawnTimer = spawnInterval / 4;
		for (int k = 0; k < cats.length; k++)
			cats[k].setState(PatrolAgent.STATE_FREE);

		// With 2, the first wave appears on the third updateSpawn call of the level.
		spawnTimer = 2;
	}

	/**
	 * 更新, 游戏结束并等待完毕后返回true
	 * 
	 * @param canvas
	 *            画布
	 * @return 是否结束
	 */
	boolean update(BridgeCanvas canvas) {
		switch (state) {
		case STATE_INTRO:
			// pauseTimer starts at 24, so the screen holds for 24 ticks and the level starts on
			// the 25th.
			if (pauseTimer > 0)
				pauseTimer--;
			else {
				pauseTimer = transitionTime;
				startLevel();
				state = STATE_PLAYING;
			}
			break;
		case STATE_PLAYING:
			updateTimer();
			updateSpawn();
			updateActors();
			// Example: clearing level 0 with 45 seconds left adds 100 + 450 = 550. spawnInterval
			// then drops by 4 per level from 60 until it reaches 32.
			if (crossed >= 6 + level) {
				score += (1 + level) * 100 + timeLeft * 10;
				level++;
				if (spawnInterval > 32)
					spawnInterval -= 4;
				state = STATE_INTRO;
			}
			break;
		case STATE_LOST:
		case STATE_WON:
			if (pauseTimer > 0)
				pauseTimer--;
			else {
				pauseTimer = transitionTime;
				releaseImages();
				// Returns before repaintScreen, so the end screen is not redrawn after its images
				// are released.
				return true;
			}
			break;
		default:
			break;
		}
		canvas.repaintScreen();
		return false;
	}

	/**
	 * 更新演员
	 */
	void updateActors() {
		for (int i = 0; i < cats.length; i++)
			cats[i].update();

		for (int j = 0; j < flyers.length; j++)
			flyers[j].update();

	}

	/**
	 * 更新倒计时, 时间用完则游戏结束
	 */
	void updateTimer() {
		// tickCounter counts 0..16, so timeLeft drops once every 17 updates. The tick after it
		// reaches 0 resets it and loses the level.
		if (tickCounter < 16){
			tickCounter = tickCounter + 1;
		}else {
			tickCounter = 0;
			if (timeLeft > 0){
				timeLeft = timeLeft - 1;
			}else {
				timeLeft = maxTime;
				state = STATE_LOST;
			}
		}
	}

	/**
	 * 添加过桥数
	 */
	void addCrossed() {
		crossed++;
	}

	/**
	 * 更新桥地图
	 * 
	 * @param i
	 *            桥索引
	 */
	void updateBridgeTiles(int i) {
		int j = 0;
		int k = 0;

		// A true switch fills each bridge's first endpoint with tile 12 and empties the second;
		// false swaps them. For bridge 0's first span, true sets tileMap[7][1]=12 and
		// tileMap[7][3]=0.
		if (switchStates[i]) {
			k = 0;
			j = 12;
		} else {
			k = 12;
			j = 0;
		}
		tileMap[bridges[i][0][3]][bridges[i][0][2]] = k;
		tileMap[bridges[i][0][1]][bridges[i][0][0]] = j;
		tileMap[bridges[i][1][3]][bridges[i][1][2]] = k;
		tileMap[bridges[i][1][1]][bridges[i][1][0]] = j;
	}

	void onTick() {
	}
	
	/**
	 * The pixel point where drawBlink places the blink frames' anchor; the constructor sets it to
	 * (90, 37).
	 */
	private int blinkX;

	private int blinkY;
}
