/*
 * Runs a J2ME game screen. It is one canvas that shows a splash, a title screen with a pop-up
 * menu, the play field, a key-configuration screen and a top-ten score table, chosen by
 * screenState. A thread started in the constructor loops in run, calling updateScreen while
 * gameMode is MODE_RUNNING and the menu is closed, and paces each cycle to frameDelay
 * milliseconds. Key presses arrive on the UI thread in keyPressed, which routes them by
 * screenState, turns menu picks into actions and maps the configured keys to bridge toggles on the
 * GameWorld. Key codes, musicEnabled, the player name and the score table share one record-store
 * record, read by loadRecords and rewritten by saveRecords.
 */
package ValteNia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable for the loop thread and CommandListener for the help and score forms it puts
 * on the display.
 */
public class BridgeCanvas extends Canvas implements Runnable, CommandListener {

	/**
	 * Stored in gameMode, it ends the run loop; it is also the action returned for the fifth menu
	 * item.
	 */
	public static final byte EXIT_STATE = 5;

	public final static int SCREEN_KEYS = 2, SCREEN_HELP = 3;

	final static int KEY_CLEAR = -8;
	final static int KEY_DOWN = -2;
	final static int KEY_ALT_A = -3;
	final static int KEY_ALT_B = -4;
	final static int KEY_FIRE = -5;
	final static int KEY_LEFT_SOFT = -6;

	final static int KEY_RIGHT_SOFT = -7;
	/**
	 * Same code as KEY_FIRE.
	 */
	final static int KEY_SELECT = -5;
	final static int KEY_UP = -1;
	// --------------------------------------------------

	final static int SCREEN_SCORE = 4, MODE_PAUSED = 2,
			MODE_IDLE = 0, MODE_RUNNING = 1;

	public static final int LEVEL_ONE = 1;

	public static final byte BRIDGE_COUNT = 2;

	public static final int MENU_TOTAL = 5;

	/**
	 * SOUND_ON is 4, the same number as SCREEN_SCORE; canChangeState treats it as a mode value.
	 */
	public static final byte SOUND_ON = 4, ORIENTATION_LANDSCAPE = 1,
			MODE_OVER = 3, MODE_INIT = 0;

	public static final int FRAME_SKIP = 4;

	/**
	 * Together with SCREEN_KEYS, SCREEN_SCORE and the value 1 set by the new game action, these
	 * are the values screenState takes.
	 */
	private final int SCREEN_TITLE = 21, SCREEN_PLAY = 22, SCREEN_SPLASH = 23;

	/**
	 * paused is set by suspendGame and hideNotify and cleared by showNotify; while it is set the
	 * loop only sleeps. editingKeys makes the next key on the settings screen a new binding.
	 * shouldRedraw makes the loop repaint while the menu is closed.
	 */
	private boolean paused, canContinue = true, editingKeys, menuOpen,
			shouldRedraw = true;

	/**
	 * Static and saved with the records, so it persists between runs.
	 */
	public static boolean musicEnabled = true;

	private Image buttonTile;// 按钮图像

	/**
	 * Fixed size used for repaint areas and clip resets, not read from getWidth or getHeight.
	 */
	public static int screenHeight = 220, screenWidth = 176;

	private Font font;

	private GameWorld logic;

	// 姓名
	private String scoreNames[] = { "", "", "", "", "", "", "", "", "", "" };

	/**
	 * Parallel to scoreNames and kept in descending order; an empty name marks a free slot, and
	 * rows stop at the first one.
	 */
	private int scoreValues[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private CatMID midlet;

	/**
	 * Row i is the label for keyCodes[i].
	 */
	private String[] bridgeLabels = { "控制1号桥闸", "控制2号桥闸", "控制3号桥闸" };

	/**
	 * Holds the splash image, swapped for /st.png when the splash countdown reaches zero; the
	 * title screen then draws it.
	 */
	private Image background;

	/**
	 * A strip of square cells iconSize wide; a cell is drawn by clipping to one square and
	 * shifting the image left by the cell number times iconSize.
	 */
	private Image iconImage;

	/**
	 * rowHeight is the height of one menu row; shakeIndex indexes shakeOffsets.
	 */
	private int rowHeight, shakeIndex;

	/**
	 * menuHeight stays 0 until layoutMenu runs, which makes handleKey ignore keys and run skip
	 * menu work before the images load.
	 */
	private int iconSize, menuHeight;

	/**
	 * First visible row on the key settings and score screens; reset to 0 when either opens.
	 */
	private short scrollOffset;

	/**
	 * Screen to go back to when the key settings or score screen is left.
	 */
	private int returnScreen;

	private int menuX, menuY;

	/**
	 * score keeps the last game's score between showScoreDialog and commandAction.
	 */
	private int screenState, score;

	private short selectedIndex;

	/**
	 * keyCodes[i] toggles bridge i; loadRecords overwrites these defaults with saved codes.
	 */
	private int keyCodes[] = { KEY_NUM1, KEY_NUM2, KEY_NUM3 };// 按键键码

	/**
	 * Zero-based; toggleMenu reports menuSelection + 1 as the chosen action.
	 */
	private int menuSelection;// 菜单选项

	/**
	 * Counts loop cycles; at 60 with a 60 ms frame delay the splash lasts about 3.6 seconds.
	 */
	private int splashCountdown;

	/**
	 * Starts at 0, MODE_INIT, by default.
	 */
	private byte gameMode;// 游戏模式

	/**
	 * Pixel offsets for the menu markers over nine frames, out to 4 px and back. frameDelay is the
	 * target cycle time in milliseconds; the loop ends when it is 0 or less. scoreCount is the
	 * number of filled score rows.
	 */
	private int shakeOffsets[] = { 0, -1, -2, -3, -4, -3, -2, -1, 0 },
			frameDelay, scoreCount, menuWidth;

	private int currentLevel = 0;

	/**
	 * Non-null only while the score form is shown; commandAction compares against it to decide
	 * whether to store a score.
	 */
	private Command okCommand;

	private TextField nameField;

	private String[] headers = { "昵称", "积分", "排名" };

	/**
	 * Index 0 is the left button on the key settings screen; index 1 or 2 is the right button,
	 * chosen by editingKeys.
	 */
	private String dialogLabels[] = { "好啦", "修改", "完成" },

	keyConfigTitle = "键盘配置",

	recordStoreName = "stbbridgeK700";

	/**
	 * Any exception here ends construction early; for example, if /mt.png cannot be loaded, midlet
	 * stays unset and the thread is not started.
	 */
	public BridgeCanvas(CatMID midlet) {

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		// The loop ticks the splash through updateScreen, which then loads the remaining images.
		screenState = SCREEN_SPLASH;

		background = null;

		splashCountdown = 60;

		try {

			setFullScreenMode(true);

			loadRecords();

			// 60 ms per loop cycle.
			frameDelay = 60;

			background = Image.createImage("/mt.png");

			this.midlet = midlet;

			// loadRecords runs before the thread starts, so saved keys and scores are in place.
			// The thread idles until startGame moves gameMode to MODE_RUNNING.
			gameThread = new Thread(this);

			gameThread.start();

			// gameMode is still MODE_INIT here, so this switches it to MODE_RUNNING and the loop
			// starts calling updateScreen.
			startGame();

		} catch (Exception e) {

		}

	}

	/**
	 * Right soft flips edit mode and left soft leaves the screen. While editing stays on, every
	 * other key, up and down included, is stored as the selected row's binding, and each new press
	 * replaces the last one until right soft ends editing.
	 */
	protected void handleKeySettingsKey(int keyCode) {

		switch (keyCode) {

		case KEY_RIGHT_SOFT:
			// A row index equal to the label count flips musicEnabled instead of edit mode.
			if (selectedIndex == bridgeLabels.length)

				musicEnabled = !musicEnabled;

			else

				editingKeys = !editingKeys;

			repaintScreen();

			return;

		case KEY_LEFT_SOFT:
			screenState = returnScreen;

			repaintScreen();

			return;

		default:

			if (editingKeys) {

				keyCodes[selectedIndex] = keyCode;

			} else if (keyCode == KEY_UP) {

				// Up from row 0 wraps to the last row; down from the last row wraps to 0.
				if (--selectedIndex < 0)
					selectedIndex = (short) (keyCodes.length - 1);

			} else if (keyCode == KEY_DOWN) {

				selectedIndex++;

				if (selectedIndex >= keyCodes.length)
					selectedIndex = 0;

			}

			// Scrolling up is needed only when the selection is above the first visible row.
			if (scrollOffset > selectedIndex)

				scrollOffset = selectedIndex;

			else {

				// Keeps the selection visible; lastRow is the number of rows between title and
				// buttons, less one. Example: font height 15 gives rows of 16, and at 220 px
				// lastRow = (220 - 32) / 16 - 1 = 10.
				int lineHeight = (font.getHeight() + 1);

				int lastRow = ((getHeight() - lineHeight * 2) / lineHeight) - 1;

				if (scrollOffset + lastRow < selectedIndex)

					scrollOffset = (short) (selectedIndex - lastRow);

			}

			repaintScreen();

			return;

		}

	}

	/**
	 * Down scrolls only while rows remain below the screen: maxOffset is scoreCount less the rows
	 * that fit. Example: font height 15 gives rows of 16, (220 - 16 - 3) / 16 = 12 rows, so ten
	 * scores give maxOffset -2 and Down does nothing. Any key other than up or down returns to
	 * returnScreen.
	 */
	protected void scrollScores(int keyCode) {

		switch (keyCode) {

		case KEY_DOWN: {

			int lineHeight = (font.getHeight() + 1);

			int maxOffset = scoreCount - ((screenHeight - lineHeight - 3) / lineHeight);

			if (scrollOffset < maxOffset) {

				scrollOffset++;

				repaintScreen();

			}

		}

			break;

		case KEY_UP:

			// Up repaints even when already at the top.
			if (scrollOffset > 0)

				scrollOffset--;

			repaintScreen();

			break;

		default:

			screenState = returnScreen;

			repaintScreen();

		}

	}

	/**
	 * A move to MODE_OVER needs MODE_IDLE; to MODE_INIT, MODE_PAUSED or MODE_RUNNING; to
	 * MODE_PAUSED, MODE_RUNNING; to state 4, MODE_PAUSED. Any other move is allowed.
	 */
	private boolean canChangeState(byte state) {

		switch (state) {

		case MODE_OVER:

			if (gameMode != MODE_IDLE)

				return (false);

			break;

		case MODE_INIT:

			if (gameMode != MODE_PAUSED && gameMode != MODE_RUNNING)

				return (false);

			break;

		case MODE_PAUSED:

			if (gameMode != MODE_RUNNING)

				return (false);

			break;

		case SOUND_ON:

			if (gameMode != MODE_PAUSED)

				return (false);

		}

		return (true);

	}

	/**
	 * Handles commands from both the help and score forms. Only the score form's OK stores the
	 * typed name and score; cancel and the help command just return to the canvas.
	 */
	public void commandAction(Command c, Displayable d) {

		if (c == okCommand) {

			GameWorld.playerName = nameField.getString();

			okCommand = null;

			nameField = null;

			submitScore(GameWorld.playerName, score);

		}

		// Making the canvas current calls showNotify, which clears the paused flag set when the
		// form was shown.
		showScreen(this);

	}

	/**
	 * Remembers the current screen for the left soft key's return, and closes the menu through
	 * toggleMenu, dropping its action value.
	 */
	private void openKeySettings() {

		returnScreen = screenState;

		screenState = SCREEN_KEYS;

		editingKeys = false;

		selectedIndex = 0;

		scrollOffset = 0;

		if (menuOpen)

			toggleMenu();

		repaintScreen();

	}

	/**
	 * Pauses the loop and shows the help text in a Form; its command goes to commandAction, which
	 * puts the canvas back.
	 */
	private void showHelp() {

		suspendGame();

		Form form = new Form("帮助");

		form.append(new StringItem(
				"",

				"【描述】\n"
						+ "【描述】\n这是一群勇敢的小猫，它们向往青山绿水的大自然，要去寻找属于自已的生存空间，然而巨大的困难来临了，他们首先要通过可怕的鳄鱼潭，控制你手中的桥闸，让我们的歪歪猫来一次惊心动魄的巧闯鳄鱼潭吧。\n【规则】\n此游戏为过关游戏，越往后的关卡猫的数量越多。每一关有特定的过关条件。共有三段桥，从上到下依次为1号桥、2号桥和3号桥。当歪歪猫走到桥前时玩家应及时接上桥，如果不能在规定的时间让一定数量的小猫通过小桥，那么游戏结束。\n【操作】\n左功能键弹出游戏菜单，右功能键恢复/暂停游戏，数字1、2、3键分别控制1号桥、2号桥和3号桥的桥闸。“设置”菜单玩家可以根据自己的需要重新设置。\n【提示】\n如果您觉得这款游戏乐趣无穷，可以推荐给您身边的朋友，获取游戏攻略，查找更多信息请用手机访问：http://wap.catgames.example。 \n【客服】\n电话：000-00000000，E-mail: service@catgames.example"

		));

		form.setCommandListener(this);

		form.addCommand(new Command("了解", Command.ITEM, 1));

		showScreen(form);

	}

	/**
	 * Until layoutMenu has set menuHeight, every key returns action 0 and is treated as a game
	 * key.
	 */
	private int handleKey(int keyCode) {

		if (menuHeight <= 0)

			return (0);

		return (handleSoftKey(keyCode));

	}

	/**
	 * Returns -1 when the menu used the key, 0 when it did not, and 1 to 5 when closing the menu
	 * picks an item. Left soft always toggles; fire picks only with the menu open; clear and right
	 * soft close an open menu, and closing that way returns -1, not a pick.
	 */
	private int handleSoftKey(int keyCode) {

		switch (keyCode) {

		case KEY_CLEAR:

		case KEY_RIGHT_SOFT:

			if (menuOpen) {

				toggleMenu();

				return (-1);

			}

			break;

		case KEY_LEFT_SOFT:

			return (toggleMenu());

		case KEY_FIRE:

			if (menuOpen)

				return toggleMenu();

			break;

		case KEY_DOWN:

			if (menuOpen) {

				moveMenuDown();

				return -1;

			}

			break;

		case KEY_UP:

			if (menuOpen) {

				moveMenuUp();

				return -1;

			}

			break;

		}

		// With the menu open, every other key is swallowed.
		return (menuOpen) ? -1 : 0;

	}

	/**
	 * Screen state 1 is set by the new game item: the board is reset once, then play runs in
	 * SCREEN_PLAY.
	 */
	protected void updateScreen() {

		try {

			switch (screenState) {

			case 1:

				logic.resetGame();

				screenState = SCREEN_PLAY;

				repaintScreen();

				break;

			case SCREEN_TITLE:

				// The title screen keeps the menu open by sending a left soft key whenever it is closed.
				if (!menuOpen)

					handleKey(KEY_LEFT_SOFT);

				break;

			case SCREEN_PLAY:

				boolean gameOver = logic.update(this);

				// showScoreDialog pauses the loop before the state changes, so the play field is
				// not updated again.
				if (gameOver) {

					showScoreDialog();

					screenState = SCREEN_TITLE;

				}

				break;

			// Reached only while gameMode is MODE_RUNNING, which the constructor's startGame sets.
			case SCREEN_SPLASH:

				tickLoading();

				break;

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * A null name stores nothing and just shows the table; an empty name is replaced by a default.
	 * The table is always saved, then scoreCount is recounted up to the first empty name: with
	 * rows 0 to 2 filled it becomes 3.
	 */
	public void submitScore(String name, int score) {

		if (name != null) {

			if (name.length() == 0)

				name = "玩家";

			addScore(score, name);

		}

		saveRecords();

		scoreCount = 0;

		while (scoreCount < scoreNames.length
				&& scoreNames[scoreCount].length() > 0)

			scoreCount++;

		// Coming from the score form, screenState is already SCREEN_TITLE, so leaving the table
		// returns to the title screen.
		returnScreen = screenState;

		screenState = SCREEN_SCORE;

		scrollOffset = 0;

		if (menuOpen)

			toggleMenu();

		showScreen(this);

	}

	/**
	 * The name field is prefilled with the last player name and takes at most 8 characters. OK and
	 * cancel both reach commandAction, but only okCommand stores the score.
	 */
	private void showScoreDialog() {

		suspendGame();

		Form form = new Form("积分");

		score = logic.getScore();

		form.append(new StringItem("", "您的得分:" + score + "分"));

		nameField = new TextField("您的昵称:", GameWorld.playerName, 8,
				TextField.ANY);

		form.append(nameField);

		form.setCommandListener(this);

		okCommand = new Command("确定", Command.STOP, 1);

		form.addCommand(okCommand);

		form.addCommand(new Command("取消", Command.CANCEL, 1));

		showScreen(form);

	}

	/**
	 * Wraps from the last item back to the first.
	 */
	private void moveMenuDown() {

		if (++menuSelection >= menuItems.length)

			menuSelection = 0;

	}

	/**
	 * Draws two buttons along the bottom, the title and a rule at the top, then one row per bridge
	 * from scrollOffset down, the selected row highlighted with a marker from iconImage clipped to
	 * a 9 px square.
	 */
	private void drawKeySettings(Graphics graphics) {

		int width = screenWidth;

		int height = screenHeight;

		int pt = 2;

		int fontHeight = font.getHeight() + pt;

		// fill background:

		graphics.setColor(0x000000);

		graphics.fillRect(0, 0, width, height);

		int x = 4;

		// Buttons sit 4 px above the bottom edge.
		int y = height - fontHeight - 4;

		drawButton(x, y, font.stringWidth(dialogLabels[0]) + 6,
				fontHeight + 2, graphics, dialogLabels[0], 0x000000, false);

		String label = (editingKeys) ? dialogLabels[2] : dialogLabels[1];

		int width2 = font.stringWidth(label);

		// Right button is right-aligned 4 px from the edge, 6 px wider than its text.
		drawButton(screenWidth - width2 - 4 - 6, y, width2 + 6,
				fontHeight + 2, graphics, label, 0x000000, false);

		y = pt;

		graphics.setColor(0xffffaf);

		graphics.drawString(keyConfigTitle, 4, y,

		Graphics.TOP | Graphics.LEFT);

		y = y + fontHeight;

		graphics.drawLine(0, y, width, y);

		y++;

		for (int i = scrollOffset; i < bridgeLabels.length; i++) {

			if (i == selectedIndex) {

				graphics.setColor(0x4F4F5F);

				graphics.fillRect(0, y, width, fontHeight);

				graphics.setClip(2, y + (fontHeight >> 1) - 5, 9, 9);

				graphics.drawImage(iconImage, -34, y + (fontHeight >> 1) - 5,

				Graphics.LEFT | Graphics.TOP);

				graphics.setClip(0, 0, screenWidth, screenHeight);

				graphics.setColor(0xFFBFBF);

			} else

				graphics.setColor(0xffffff);

			// Shows the bound key's name from getKeyName, cut at its first space by trimAtSpace.
			if (i < bridgeLabels.length)

				graphics.drawString(bridgeLabels[i] + "["
						+ trimAtSpace(getKeyName(keyCodes[i])) + "]", 12,
						y + pt / 2,

						Graphics.TOP | Graphics.LEFT);

			y += fontHeight;

		}

	}

	/**
	 * A white copy one pixel down and right gives the shadow, then the text is drawn in color on
	 * top, anchored top-left.
	 */
	static void drawShadowText(String str, int x, int y, Graphics g, int color) {

		g.setColor(0xffffff);

		g.drawString(str, x + 1, y + 1,

		Graphics.TOP | Graphics.LEFT);

		g.setColor(color);

		g.drawString(str, x, y,

		Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Fills a base color, tiles buttonTile over the area under a clip, outlines it, centers the
	 * wrapped text, and adds a bevel when not armed: light top and left edges, dark bottom and
	 * right. An armed button is drawn flat.
	 */
	void drawButton(int x, int y, int width, int height, Graphics g, String str,
			int color, boolean armed) {

		g.setColor(218, 172, 154);

		g.fillRect(x, y, width, height);

		// tile the button image over the area:

		g.setClip(x, y, width, height);

		int bw = buttonTile.getWidth() + 1;

		int bh = buttonTile.getHeight() + 1;

		int lx = x + width;

		int ly = y + height;

		// The +1 step leaves a one-pixel gap between tiles. Callers rely on the full-screen clip
		// restored below.
		for (int ty = y; ty < ly; ty += bh)

			for (int tx = x; tx < lx; tx += bw)

				g.drawImage(buttonTile, tx, ty,

				Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0x000000);

		// The outline lies one pixel outside the filled area.
		g.drawRect(x - 1, y - 1, width + 1, height + 1);

		drawWrappedText(g, str, x, y, width, height, color);

		if (!armed) {

			g.setColor(255, 230, 230);

			g.drawLine(x, y + 1, x, y + height - 2);

			g.drawLine(x + 1, y, x + width - 2, y);

			g.setColor(120, 90, 90);

			g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);

			g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);

		}

	}

	/**
	 * A selected item gets red text and two markers from icon cell 4 on each side of the text.
	 * shakeOffsets is added on the left and subtracted on the right, so at shakeIndex 4, offset
	 * -4, both markers sit 4 px farther from the text.
	 */
	private void drawSelectableButton(int x, int y, int width, int height,
			Graphics g, boolean selected, String str) {

		drawButton(x, y, width, height, g, str,
				(selected) ? 0xff0000 : 0x000000, selected);

		if (selected) {

			int textWidth = font.stringWidth(str);

			int left = x + ((width - textWidth) >> 1) - iconSize - 2
					+ shakeOffsets[shakeIndex];

			y += (height >> 1) - (iconSize >> 1);

			g.setClip(left, y, iconSize, iconSize);

			g.drawImage(iconImage, left - (4 * iconSize), y,

			Graphics.TOP | Graphics.LEFT);

			int right = x + ((width - textWidth) >> 1) + textWidth + 2
					- shakeOffsets[shakeIndex];

			g.setClip(right, y, iconSize, iconSize);

			g.drawImage(iconImage, right - (4 * iconSize), y,

			Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, screenWidth, screenHeight);

		}

	}

	/**
	 * With the menu closed, only the soft key icons are drawn. With it open, the left icon is cell
	 * 0 and the right is cell 1 unless gameState is MODE_IDLE, then the menu box, its shadow and
	 * every item are drawn.
	 */
	private void drawSoftKeys(Graphics g, int gameState) {

		int width = iconSize;

		int x = screenWidth - width;

		int y = screenHeight - width;

		// With the menu closed, the left key shows cell 2 and the right key cell 0, or cell 3 in
		// MODE_RUNNING when continuing is allowed.
		if (!menuOpen) {

			g.setClip(1, y, width, width);

			int s = (iconSize << 1);

			g.drawImage(iconImage, 1 - s, y,

			Graphics.TOP | Graphics.LEFT);

			g.setClip(x, y, width, width);

			switch (gameState) {

			case MODE_IDLE:

			case MODE_PAUSED:

				s = (0 * iconSize);

				g.drawImage(iconImage, x - s, y,

				Graphics.TOP | Graphics.LEFT);

				break;

			case MODE_RUNNING:

				if (canContinue) {

					s = (3 * iconSize);

					g.drawImage(iconImage, x - s, y,

					Graphics.TOP | Graphics.LEFT);

				}

			}

			g.setClip(0, 0, screenWidth, screenHeight);

			return;

		} else {

			/**
			 * 左键设置
			 */
			int s = 0;

			g.setClip(1, y, width, width);

			g.drawImage(iconImage, 1 - s, y,

			Graphics.TOP | Graphics.LEFT);

			/**
			 * 右键设置
			 */
			if (gameState != MODE_IDLE) {

				s = iconSize;

				g.setClip(x, y, width, width);

				g.drawImage(iconImage, x - s, y,

				Graphics.TOP | Graphics.LEFT);

			}

		}

		g.setClip(0, 0, screenWidth, screenHeight);

		// draw dialog itself:

		x = menuX;

		y = menuY;

		// shadow first:

		g.setColor(0x3f3f3f);

		g.fillRect(x + 2, y + 2, menuWidth - 2,

		menuHeight - 2);

		// box next:

		g.setColor(0x000000);

		g.drawRect(x, y, menuWidth - 3, menuHeight - 3);

		int ox = x + 1;

		int oy = y + 1;

		g.setFont(font);

		// Rows start one pixel inside the box, each rowHeight tall.
		for (int i = 0; i < menuItems.length; i++) {

			drawSelectableButton(ox, oy, menuWidth - 4, rowHeight, g,

			(i == menuSelection), menuItems[i]);

			oy += rowHeight;

		}

	}

	/**
	 * Estimates the line count as text width over usable width plus one, centers that block
	 * vertically (never above y + 2), then breaks the text greedily char by char and centers each
	 * line. Example: w 100 and text width 250 give 250 / 96 + 1 = 3 lines; with font height 11 the
	 * block is 36, so for h 20 ty = y + (-16 >> 1) = y - 8, raised to y + 2.
	 */
	static void drawWrappedText(Graphics g, String str, int x, int y, int w,
			int h, int color) {

		Font font = g.getFont();

		if (str == null || str.length() <= 0)

			return;

		// The loop draws at most this many lines.
		int total = (font.stringWidth(str) / (w - 4)) + 1;

		int ty = y + ((h - ((font.getHeight() + 1) * total)) >> 1);

		if (ty < y + 2)

			ty = y + 2;

		while (total > 0 && str.length() > 0) {

			int tw = font.stringWidth(str);

			String sub;

			// Keeps a 2 px margin on each side, 4 px in all.
			if (tw + 4 > w) {

				tw = 0;

				sub = "";

				int i = 0;

				// If the first character alone is too wide, i stays 0, an empty line is drawn and
				// total still falls, so the loop ends.
				while (tw < w && i < str.length()) {

					char chr = str.charAt(i);

					int cw = font.charWidth(chr);

					if (tw + cw + 4 > w)

						break;

					sub += chr;

					tw += cw;

					i++;

				}

				str = str.substring(i);

			} else {

				sub = str;

				// The remaining text fits, so zeroing total makes this the last line.
				total = 0;

			}

			drawShadowText(sub, x + ((w - tw) >> 1), ty, g, color);

			ty += font.getHeight() + 1;

			total--;

		}

	}

	/**
	 * Lays out three columns: name at 4 px, score at two fifths of the width, and rank halfway
	 * through the rest plus 10. At width 176 the score column is at 352 / 5 = 70 and the rank at
	 * 70 + 53 + 10 = 133. Rows alternate colors by index, and the header uses drawButton with null
	 * text, which draws no text.
	 */
	protected void drawScoreScreen(Graphics g) {

		int width = screenWidth;

		int height = screenHeight;

		int x = ((width << 1) / 5);

		int darkRowColor = 0xEFEFFF;

		int lightRowColor = 0xFFFFEF;

		int x2 = x + ((width - x) >> 1) + 10;

		int y = 0;

		int th = (font.getHeight() + 1);

		int rowColor;

		drawButton(0, y, width, th + 3, g, null, 0x000000, false);

		drawShadowText(headers[0], 2, y + 1, g, 0x000000);

		drawShadowText(headers[1], x, y + 1, g, 0x000000);

		drawShadowText(headers[2], x2, y + 1, g, 0x000000);

		y += th + 3;

		for (int i = scrollOffset; i < scoreCount; i++) {

			rowColor = ((i & 0x1) == 0) ? darkRowColor : lightRowColor;

			g.setColor(rowColor);

			g.fillRect(0, y, width, th);

			g.setColor(0x000000);

			g.drawString(scoreNames[i], 4, y + 1,

			Graphics.TOP | Graphics.LEFT);

			g.setColor(rowColor);

			// Refilling from x - 2 covers any name running into the score column.
			g.fillRect(x - 2, y, width - x + 2, th);

			g.setColor(0x000000);

			String str = "" + scoreValues[i];

			g.drawString(str, x, y + 1,

			Graphics.TOP | Graphics.LEFT);

			int rank = i + 1;

			str = "" + rank;

			g.drawString(str, x2, y + 1,

			Graphics.TOP | Graphics.LEFT);

			y += th;

			// Stops once a row would start at or below the bottom edge.
			if (y >= height)

				break;

		}

		// Clears the area below the last row to white.
		if (y < height) {

			g.setColor(0xffffff);

			g.fillRect(0, y, width, height);

		}

	}

	/**
	 * Draws nothing while background is null. While counting down it shows countdown / 6 (60 shows
	 * 10, 5 shows 0); at zero it shows the loading text on a different backdrop.
	 */
	private void drawSplash(Graphics graphics) {

		int width = screenWidth;

		int height = screenHeight;

		if (background != null) {

			if (splashCountdown <= 0)

				graphics.setColor(0xB3A8Ca);

			else

				graphics.setColor(0xffffff);

			graphics.fillRect(0, 0, width, height);

			graphics.drawImage(background, width / 2, height / 2,

			Graphics.VCENTER | Graphics.HCENTER);

			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));

			int fontHeight = font.getHeight() + 5;

			if (splashCountdown <= 0) {

				String loading = "载入中，请等待....";

				drawShadowText(loading, 4, height - fontHeight, graphics,

				0x000000);

			} else {

				String click = "按键继续(" + (splashCountdown / 6) + ")";

				drawShadowText(click, 4, height - fontHeight, graphics,

				0x000000);

			}

		}

	}

	protected void hideNotify() {

		// Setting the canvas current again also sends hideNotify after showNotify; pausing
		// then would stop the game thread for good, so only a real other screen pauses.
		if (!isShown())

			paused = true;

	}

	/**
	 * Walks down while the new score is strictly lower, stopping at the first empty slot or the
	 * first slot with an equal or lower score; ties go above older equal scores. Lower slots shift
	 * down and slot 9 is dropped. Example: 50, 30, 10 with 30 added gives 50, 30(new), 30, 10 and
	 * returns 1. A score below all ten filled slots returns -1.
	 */
	private byte addScore(int score, String name) {

		byte slot = 0;

		for (;;) {

			if (slot >= 10)

				return -1;

			if (scoreNames[slot].length() == 0)

				break; // empty slot

			if (score < scoreValues[slot]) {

				slot++;

				continue;

			}

			// score is at least the one at this slot:
			// shift the lower scores down one slot:

			for (int i = 9; i > slot; i--) {

				scoreValues[i] = scoreValues[i - 1];

				scoreNames[i] = scoreNames[i - 1];

			}

			break; // placed in rank

		}

		scoreValues[slot] = score;

		scoreNames[slot] = name;

		return slot;

	}

	/**
	 * True when the clip's origin is the menu's top-left corner.
	 */
	boolean isClipAtMenu(Graphics g) {

		int x = g.getClipX();

		int y = g.getClipY();

		if (x == menuX && y == menuY)

			return (true);

		return false;

	}

	/**
	 * Only sets the flag; showNotify clears it when the canvas is shown again.
	 */
	private void suspendGame() {

		paused = true;

	}

	/**
	 * The score and key settings screens take every key. On the splash a key only shortens the
	 * countdown. Elsewhere the menu logic runs first, and a key it does not take becomes the right
	 * soft action or a bridge toggle.
	 */
	protected void keyPressed(int keyCode) {

		switch (screenState) {

		case SCREEN_SCORE:

			scrollScores(keyCode);

			return;

		case SCREEN_KEYS:

			handleKeySettingsKey(keyCode);

			return;

		// Clear and right soft would close the menu, so the title screen ignores them.
		case SCREEN_TITLE:

			switch (keyCode) {

			case KEY_CLEAR:

			case KEY_RIGHT_SOFT:

				return;

			}

			break;

		case SCREEN_SPLASH:

			// At 1 the next tick reaches 0 and loads the title image; presses at 1 or 0 change
			// nothing.
			if (splashCountdown > 1) {

				splashCountdown = 1; // cancel display

			}

			return;

		}

		// other stuff:

		int action = handleKey(keyCode);

		// Actions are menu positions plus one: 1 starts a new game, SCREEN_KEYS opens key
		// settings, SCREEN_HELP shows help, SCREEN_SCORE shows the table and EXIT_STATE quits.
		switch (action) {

		case EXIT_STATE:

			// Saves before the exit so bindings and scores persist.
			saveRecords();

			quitGame();

			CatMID.exitGame();

			break;

		case SCREEN_KEYS: {

			openKeySettings();

			break;

		}

		case SCREEN_SCORE:

			submitScore(null, 0); // skip

			repaintScreen();

			break;

		case SCREEN_HELP: {

			showHelp();

			break;

		}

		// Setting screenState to 1 makes the next updateScreen reset the board; resumeGame changes
		// the mode only when it is MODE_PAUSED.
		case 1:

			screenState = 1;

			resumeGame();

			break;

		}

		// Any nonzero action, including -1 from the menu, means the key is used up.
		if (action != 0)

			return;

		switch (keyCode) {

		// Right soft starts, pauses or resumes the game.
		case KEY_RIGHT_SOFT:

			switch (gameMode) {

			case MODE_INIT:

				startGame();

				break;

			case MODE_RUNNING:

				pauseIfPlaying();

				break;

			case MODE_PAUSED:

				resumeGame();

			}

			repaintScreen();

			break;

		default:

			// The key codes default to KEY_NUM1 to KEY_NUM3. Only the first matching bridge is
			// toggled.
			for (int i = 0; i < keyCodes.length; i++) {

				if (keyCodes[i] == keyCode) {

					logic.toggleBridge(i);

					break;

				}

			}

		}

	}

	/**
	 * During play, every key release calls logic.onTick.
	 */
	protected void keyReleased(int keyCode) {

		switch (screenState) {

		case SCREEN_PLAY:

			logic.onTick();

			break;

		}

	}

	/**
	 * screenState 1 has no case, so such a frame paints nothing until updateScreen moves to
	 * SCREEN_PLAY. The title screen draws soft keys as in MODE_INIT, whatever gameMode is.
	 */
	protected void paint(Graphics graphics) {

		graphics.setFont(font);

		switch (screenState) {

		case SCREEN_KEYS:

			drawKeySettings(graphics);

			break;

		case SCREEN_SCORE:

			drawScoreScreen(graphics);

			break;

		case SCREEN_TITLE:

			graphics.setColor(0xB3A8Ca);

			graphics.fillRect(0, 0, screenWidth, screenHeight);

			graphics.drawImage(background, screenWidth / 2, screenHeight / 2,

			Graphics.VCENTER | Graphics.HCENTER);

			drawSoftKeys(graphics, MODE_INIT);

			break;

		case SCREEN_PLAY:

			logic.render(graphics);

			if (gameMode == MODE_PAUSED)

				logic.drawMessage("暂停中", graphics);

			drawSoftKeys(graphics, gameMode);

			break;

		case SCREEN_SPLASH:

			drawSplash(graphics);

			break;

		}

	}

	private boolean pauseIfPlaying() {

		if (gameMode != MODE_RUNNING)

			return (false);

		gameMode = MODE_PAUSED;

		return (true);

	}

	/**
	 * Reads the first non-empty record, in the layout saveRecords writes: one int per key code, a
	 * boolean, the player name, then ten name and score pairs. A read error keeps the values read
	 * so far. Opening with create set makes an empty store on first run.
	 */
	void loadRecords() {

		RecordStore store = null;

		try {

			store = RecordStore.openRecordStore(recordStoreName, true);

			// Record IDs start at 1.
			for (int rec = 1; rec < store.getNextRecordID(); rec++) {

				if (store.getRecordSize(rec) <= 0)

					continue;

				byte bytes[] = store.getRecord(rec);

				if (bytes == null)

					continue;

				ByteArrayInputStream bin = new ByteArrayInputStream(bytes, 0,
						bytes.length);

				DataInputStream din = new DataInputStream(bin);

				try {

					for (int i = 0; i < keyCodes.length; i++)

						keyCodes[i] = din.readInt();

					musicEnabled = din.readBoolean();

					GameWorld.playerName = din.readUTF();

					for (int i = 0; i < 10; i++) {

						scoreNames[i] = din.readUTF();

						scoreValues[i] = din.readInt();

					}

				} catch (Exception ignore) {

				}

				din.close();

				break;

			}

			store.closeRecordStore();

		} catch (Exception ex) {

		}

	}

	private boolean resumeGame() {

		if (gameMode != MODE_PAUSED)

			return (false);

		gameMode = MODE_RUNNING;

		return (true);

	}

	private Thread gameThread;

	/**
	 * Game updates run only while gameMode is MODE_RUNNING. While the menu is open, only the
	 * marker animation advances.
	 */
	public void run() {

		long elapsedTime,

		lastCycle = System.currentTimeMillis();

		while (gameMode != EXIT_STATE) {

			try {

				// Polls every 10 ms until showNotify clears the flag.
				if (paused) {

					Thread.sleep(10);

					continue;

				}

				// With the menu open, the markers advance and the screen repaints each cycle while
				// game updates stop.
				if (menuHeight > 0) {

					if (menuOpen) {

						advanceShake();

						repaintScreen();

					} else if (shouldRedraw)

						repaintScreen();

				}

				if (menuHeight <= 0 || !menuOpen) {

					// Outside MODE_RUNNING the loop sleeps a full frameDelay and skips the pacing
					// below.
					if (gameMode != MODE_RUNNING) {

						if (frameDelay > 0)

							Thread.sleep(frameDelay);

						else

							Thread.sleep(50);

						continue;

					}

					updateScreen();

				}

				// Sleeps the rest of the frame: if a cycle took 20 ms of 60, it sleeps 40.
				if (frameDelay > 0) {

					long nowTime = System.currentTimeMillis();

					elapsedTime = (nowTime - lastCycle);

					if (elapsedTime < frameDelay)

						Thread.sleep(frameDelay - elapsedTime);

					lastCycle = System.currentTimeMillis();

				} else

					gameMode = EXIT_STATE;

			} catch (Exception ex) {

				ex.printStackTrace();

			}

		}

		gameThread = null;

	}

	/**
	 * Cycles shakeIndex 0 to 8 and back to 0.
	 */
	private void advanceShake() {

		if (!menuOpen)

			return;

		int val = shakeIndex + 1;

		if (val < shakeOffsets.length)

			shakeIndex = val;

		else

			shakeIndex = 0;

	}

	/**
	 * Counts the splash down once per cycle. At zero it swaps in the loading image, and the next
	 * cycle loads the rest and moves to the title screen.
	 */
	private void tickLoading() {

		if (splashCountdown > 0) { // splash...

			try {

				splashCountdown--;

				if (splashCountdown == 0) {

					background = Image.createImage("/st.png");

				}

				repaintScreen();

			} catch (Exception ignore) {

			}

			return;

		}

		loadImages();

	}

	/**
	 * The loop sees EXIT_STATE at its next check and ends.
	 */
	void quitGame() {

		gameMode = EXIT_STATE;

		gameThread = null;

	}

	void showScreen(Displayable displayable) {

		Display.getDisplay(midlet).setCurrent(displayable);

	}

	/**
	 * iconSize is the icon height, as the cells are square. The width is the longest item plus
	 * room for a marker and 8 px on each side, plus 2. Since >> binds looser than -, menuX is
	 * (screenWidth - menuWidth) >> 1: a 48 px item with iconSize 10 gives width 86 and x = 45.
	 */
	private void layoutMenu() {

		iconSize = iconImage.getHeight();

		// find longest item in given list:

		int len = 0;

		for (int i = 0; i < menuItems.length; i++) {

			int itemWidth = (menuItems[i].length() > 0) ? font
					.stringWidth(menuItems[i]) : 0;

			if (len < itemWidth)

				len = itemWidth;

		}

		// calc width:

		menuWidth = len + ((iconSize + 8) << 1) + 2;

		// Five items with font height 15 give rows of 21 and a height of 109, so menuY = (220 -
		// 109) >> 1 = 55.
		rowHeight = font.getHeight() + 6;

		menuHeight = rowHeight * menuItems.length + 4;

		// calc default coords:

		menuX = screenWidth - menuWidth >> 1;

		menuY = screenHeight - menuHeight >> 1;

	}

	/**
	 * Closing returns the one-based item; opening returns -1 so the key counts as used.
	 */
	private int toggleMenu() {

		shouldRedraw = true;

		if (menuOpen) {

			menuOpen = false;

			return menuSelection + 1;

		} else {

			menuOpen = true;

			return -1;

		}

	}

	protected void showNotify() {

		paused = false;

	}

	private boolean startGame() {

		if (gameMode != MODE_INIT)

			return (false);

		gameMode = MODE_RUNNING;

		return (true);

	}

	/**
	 * Lays out the menu only after iconImage exists, since layoutMenu reads its height. On failure
	 * screenState stays on the splash and the next tick tries again.
	 */
	private void loadImages() {

		try {

			buttonTile = Image.createImage("/mbk.png");

			iconImage = Image.createImage("/mmm.png");

			layoutMenu();

			logic = new GameWorld(font);

			screenState = SCREEN_TITLE;

		} catch (Exception e) {

		}

	}

	/**
	 * An item's position plus one is the action keyPressed handles.
	 */
	private String[] menuItems = { "新游戏", "设置", "帮助", "排行榜", "退出" };

	private boolean stopGame() {

		if (gameMode == MODE_INIT)

			return (false);

		gameMode = MODE_INIT;

		return (true);

	}

	/**
	 * Keeps the text before the first space, so "AB CD" becomes "AB"; text with no space is
	 * returned whole.
	 */
	private String trimAtSpace(String str) {

		for (int i = 0; i < str.length(); i++)

			if (str.charAt(i) == ' ')

				return str.substring(0, i);

		return str;

	}

	private void moveMenuUp() {

		if (--menuSelection < 0)

			menuSelection = menuItems.length - 1;

	}

	/**
	 * serviceRepaints waits until paint has run, so the loop thread is held for each frame it
	 * draws.
	 */
	void repaintScreen() {

		repaint(0, 0, screenWidth, screenHeight);

		serviceRepaints();

	}

	/**
	 * Writes the same layout loadRecords reads, then deletes the store and recreates it with a
	 * single record, so the next load finds exactly one. An exception from the delete is ignored
	 * and the write continues.
	 */
	void saveRecords() {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		DataOutputStream out = new DataOutputStream(bout);

		try {

			try {

				for (int i = 0; i < keyCodes.length; i++)

					out.writeInt(keyCodes[i]);

				out.writeBoolean(musicEnabled);

				out.writeUTF(GameWorld.playerName);

				for (int i = 0; i < 10; i++) {

					out.writeUTF(scoreNames[i]);

					out.writeInt(scoreValues[i]);

				}

				RecordStore.deleteRecordStore(recordStoreName);

			} catch (Exception ignore) {

			}

			out.close();

			byte bytes[] = bout.toByteArray();

			RecordStore store = RecordStore.openRecordStore(recordStoreName,
					true);

			try {

				store.addRecord(bytes, 0, bytes.length);

			} finally {

				store.closeRecordStore();

			}

		} catch (Exception ignore) {

		}

	}

}
