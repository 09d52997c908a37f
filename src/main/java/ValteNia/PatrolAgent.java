/*
 * An agent walks across a tile board in screen pixels and chooses a new heading each time it
 * finishes a tile. It falls when it stands off the floor. placeAt sets it at a tile centre and
 * starts it walking. Each update call first advances its walk animation, then either moves it one
 * step or, once a tile is done, picks a heading. It stops when it drops below the screen, where
 * the board is told it crossed, or when its fall animation ends. In STATE_FREE, update and render
 * do nothing. Board queries subtract GameWorld.boardX and boardY to turn screen coordinates into
 * board coordinates.
 */
package ValteNia;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class PatrolAgent {
  private int state = STATE_FREE;
  /**
   * Indexed by MOVE_LEFT (0) or MOVE_RIGHT (1), this gives -1 or +1, so tileSize times it is a
   * one-tile x offset.
   */
  private static final int[] stepSigns = {-1, 1};
  private Random random = new Random();
  private GameWorld board;
  private static final int MOVE_LEFT = 0;
  private static final int MOVE_RIGHT = 1;
  private static final int MOVE_UP = 2;
  /**
   * Indexes dxTable, dyTable and animSequences, so the MOVE_ values must stay 0 to 3.
   */
  private int direction = MOVE_DOWN;
  public static final int STATE_WALKING = 0;
  public static final int STATE_FALLING = 1;
  /**
   * Pixels moved in the current tile: with tileSize 20 and stepSize 2, ten moving calls are
   * followed by one call that resets it and returns true.
   */
  private int moveCounter;
  private int frameIndex = 0;
  private int sequenceIndex = 0;
  /**
   * pixelX and pixelY are the agent's foot point: render centres the sprite on pixelX and puts its
   * bottom edge at pixelY.
   */
  private int pixelY;
  private int pixelX;
  private static final int MOVE_DOWN = 3;
  private int tileSize = 20;
  /**
   * Rows are indexed by direction and hold frameBounds indices; up and down share the same frames.
   */
  private static final int[][] animSequences = {
    {0, 0, 1, 1, 2, 2, 1, 1},
    {3, 3, 4, 4, 5, 5, 4, 4},
    {6, 6, 6, 7, 7, 7, 6, 6, 6},
    {6, 6, 6, 7, 7, 7, 6, 6, 6},
  };
  /**
   * Each row is {x, y, width, height} of one sprite in GameWorld.objectImage; rows 8 to 10 are the
   * falling frames.
   */
  private static final int[][] frameBounds = {
    {0, 0, 16, 20},
    {16, 0, 16, 20},
    {32, 0, 16, 20},
    {48, 0, 16, 20},
    {64, 0, 16, 20},
    {80, 0, 16, 20},
    {128, 0, 16, 20},
    {144, 0, 16, 20},
    {161, 0, 31, 19},
    {150, 58, 24, 16},
    {175, 50, 16, 7},
  };
  private int animDuration = 17;
  private int animFrame = 0;
  private int stepSize = 2;
  /**
   * These are filled from stepSize when the object is built.
   */
  private int[] dxTable = {-stepSize, stepSize, 0, 0};
  private int[] dyTable = {0, 0, -stepSize, stepSize};

  public PatrolAgent(GameWorld board) {
    moveCounter = 0;
    this.board = board;
  }
  public static final int STATE_FREE = 2;

  void update() {
    switch (state) {
      case STATE_WALKING:
        // Once below the screen, the agent is counted and goes to STATE_FREE, where neither
        // update nor render acts on it until placeAt.
        if (pixelY > BridgeCanvas.screenHeight) {
          board.addCrossed();
          state = STATE_FREE;
          break;
        }
        advanceFrame();
        // False means the agent is still inside a tile, so the direction choice below runs only on
        // the call that finishes a tile.
        if (!stepForward()) {
          break;
        }
        switch (direction) {
          case MOVE_DOWN:
            if (!board.isFloor(pixelX - GameWorld.boardX, pixelY - GameWorld.boardY)) {
              state = STATE_FALLING;
              break;
            }
            // Math.abs of nextInt() % 2 gives 0 or 1; on 1 a side is picked, and the agent turns
            // only if the tile on that side is floor.
            if (Math.abs(random.nextInt() % 2) == 1) {
              int side = Math.abs(random.nextInt() % 2);
              if (board.isFloor(pixelX + tileSize * stepSigns[side] - GameWorld.boardX, pixelY - GameWorld.boardY)) {
                direction = side;
              }
              break;
            }
            break;
          case MOVE_LEFT:
            if (board.isFloor(pixelX + tileSize * stepSigns[MOVE_LEFT] - GameWorld.boardX, pixelY - GameWorld.boardY)) {
              // The agent keeps going sideways while the tile ahead is floor. Half the time it
              // turns down if the tile below is floor or a bridge cell. If the tile ahead is not
              // floor, it always turns down.
              if ((board.isFloor(pixelX - GameWorld.boardX, pixelY - GameWorld.boardY + tileSize) || board.isBridgeCell(pixelX - GameWorld.boardX, pixelY - GameWorld.boardY + tileSize)) && Math.abs(random.nextInt() % 2) == 0) {
                direction = MOVE_DOWN;
              }
            } else {
              direction = MOVE_DOWN;
            }
            break;
          case MOVE_RIGHT:
            if (board.isFloor(pixelX + tileSize * stepSigns[MOVE_RIGHT] - GameWorld.boardX, pixelY - GameWorld.boardY)) {
              if ((board.isFloor(pixelX - GameWorld.boardX, pixelY - GameWorld.boardY + tileSize) || board.isBridgeCell(pixelX - GameWorld.boardX, pixelY - GameWorld.boardY + tileSize)) && Math.abs(random.nextInt() % 2) == 0) {
                direction = MOVE_DOWN;
              }
            } else {
              direction = MOVE_DOWN;
            }
            break;
        }
        break;
      case STATE_FALLING:
        // The fall lasts until animFrame reaches animDuration. animFrame is reset here, since
        // placeAt leaves it alone.
        if (animFrame < animDuration) {
          animFrame = animFrame + 1;
        } else {
          animFrame = 0;
          state = STATE_FREE;
        }
        break;
    }
  }

  void render(Graphics g) {
    switch (state) {
      case STATE_WALKING:
        // The clip is the frame's size, and the sheet is shifted by the frame's x and y so only
        // that sprite shows.
        g.setClip(pixelX - frameBounds[frameIndex][2] / 2, pixelY - frameBounds[frameIndex][3], frameBounds[frameIndex][2], frameBounds[frameIndex][3]);
        g.drawImage(GameWorld.objectImage, pixelX - frameBounds[frameIndex][2] / 2 - frameBounds[frameIndex][0], pixelY - frameBounds[frameIndex][1] - frameBounds[frameIndex][3], Graphics.LEFT | Graphics.TOP);
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
        break;
      case STATE_FALLING:
        // Gives frame 8, 9 or 10 as animFrame runs 0–5, 6–11 and 12–17, so it stays inside
        // frameBounds.
        int fallFrame = 8 + animFrame / 6;
        g.setClip(pixelX + 6 - frameBounds[frameIndex][2] / 2, pixelY + 4 - frameBounds[fallFrame][3] / 2, frameBounds[fallFrame][2], frameBounds[fallFrame][3]);
        g.drawImage(GameWorld.objectImage, pixelX + 6 - frameBounds[frameIndex][2] / 2 - frameBounds[fallFrame][0], pixelY + 4 - frameBounds[fallFrame][1] - frameBounds[fallFrame][3] / 2, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, BridgeCanvas.screenWidth, BridgeCanvas.screenHeight);
        break;
    }
  }

  int getState() {
    return state;
  }

  boolean stepForward() {
    if (moveCounter < tileSize) {
      moveCounter += stepSize;
      pixelX += dxTable[direction];
      pixelY += dyTable[direction];

      // A step that ends off the floor starts a fall in the middle of the tile.
      if (!board.isFloor(pixelX - GameWorld.boardX, pixelY - GameWorld.boardY)) {
        state = STATE_FALLING;
      }
      return false;
    }
    moveCounter = 0;
    return true;
  }

  void advanceFrame() {
    // Wraps to 0 past the row's end, which also covers a switch from a 9-entry row to an 8-entry
    // one.
    if (sequenceIndex < animSequences[direction].length - 1) {
      sequenceIndex++;
    } else {
      sequenceIndex = 0;
    }
    frameIndex = animSequences[direction][sequenceIndex];
  }

  void placeAt(int col, int row) {
    // Tile centre: for example col 2 gives 40 + boardX + 10.
    pixelX = tileSize * col + GameWorld.boardX + tileSize / 2;
    pixelY = tileSize * row + GameWorld.boardY + tileSize / 2;
    frameIndex = 0;
    sequenceIndex = 0;
    direction = MOVE_DOWN;
    state = STATE_WALKING;
  }

  void setState(int s) {
    state = s;
  }
}
