package javax.microedition.lcdui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid of cells drawn from one image cut into equal tiles. A cell value of 0 is empty, and a
 * positive value n is static tile n, counted from 1 in row-major order across the image. A
 * negative value is an animated tile whose current static tile is looked up in fAnimatedSet.
 */
public class TiledLayer extends Layer {
  /*
   * Possible improvement for this class special case for Drawing routine: Tiles
   * set of 1 for example and static flag set should prevent redrawing region
   */

  // grid containing tiles
  private int[][] fGrid;

  private int fColumns;

  private int fRows;

  // AnimatedSet
  private Vector fAnimatedSet;

  /**
   * The most recently issued animated index. It is 0 when none exist, otherwise minus the number
   * of animated tiles. Valid cell values run from fLastAnimated through fStaticCount.
   */
  private int fLastAnimated;

  /**
   * Number of tiles in the current image, which is also the highest valid static index.
   */
  private int fStaticCount;

  // Image holding the image
  private Image fImage;

  // Size of one tile
  private int fTileWidth;

  private int fTileHeight;

  // Lock object for synchronized changes on grid, staticCount, and animatedSet
  private Object fObjectChangeLock = new Object();

  public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
    super();
    // Put arguments tests here..
    if (rows < 1 || columns < 1) throw new IllegalArgumentException();

    // The size check above runs first, so createFrom never builds a grid with zero rows or
    // columns.
    createFrom(image, tileWidth, tileHeight, rows, columns, true);
    fColumns = columns;
    fRows = rows;
  }

  public int createAnimatedTile(int staticTileIndex) {
    // Check staticTileIndex correctness
    if (staticTileIndex < 0 || staticTileIndex > fStaticCount) throw new IndexOutOfBoundsException();

    synchronized (fObjectChangeLock) {
      // Animated tile indices count down from -1
      fLastAnimated--;
      // Position in the vector is -index - 1, so -1 is stored at 0 and -2 at 1, matching the
      // lookup in getAnimatedTile.
      fAnimatedSet.addElement(new Integer(staticTileIndex));
      return fLastAnimated;
    }

  }

  public void fillCells(int col, int row, int numCols, int numRows, int tileIndex) {
    // Check arguments
    if (numCols < 0 || numRows < 0) throw new IllegalArgumentException();
    // The negative-sum test catches int overflow. Row 1 with numRows Integer.MAX_VALUE wraps to a
    // negative sum that would otherwise pass the upper-bound test.
    if (row < 0 || numRows + row > fRows || numRows + row < 0) throw new IndexOutOfBoundsException();
    if (col < 0 || numCols + col > fColumns || numCols + col < 0) throw new IndexOutOfBoundsException();

    // Check tileIndex
    if (tileIndex < fLastAnimated || tileIndex > fStaticCount) throw new IndexOutOfBoundsException();

    // fill grid
    for (int y = row; y - row < numRows; y++) {
      for (int x = col; x - col < numCols; x++) {
        fGrid[y][x] = tileIndex;
      }
    }
  }

  public int getAnimatedTile(int animatedTileIndex) {
    // Check animatedTileIndex correctness
    if (animatedTileIndex < fLastAnimated || animatedTileIndex > 0) throw new IndexOutOfBoundsException();

    // Maps -1 to 0, -2 to 1 and -3 to 2.
    int index = (animatedTileIndex + 1) * -1;
    // index now contains the position in the animatedSet vector.
    synchronized (fObjectChangeLock) {
      return ((Integer) fAnimatedSet.elementAt(index)).intValue();
    }
  }

  public int getCell(int col, int row) {
    // Check col and row within range
    if (row < 0 || row >= fRows) throw new IndexOutOfBoundsException();
    if (col < 0 || col >= fColumns) throw new IndexOutOfBoundsException();

    return fGrid[row][col];
  }

  public final int getCellHeight() {
    return fTileHeight;
  }

  public final int getCellWidth() {
    return fTileWidth;
  }

  public final int getColumns() {
    return fColumns;
  }

  public final int getRows() {
    return fRows;
  }

  public final void paint(Graphics g) {
    if (g == null) throw new NullPointerException();
    if (!isVisible()) return;
    synchronized (fObjectChangeLock) {
      // Example: a 64-pixel-wide image with 16-pixel tiles has 4 tiles per row, so tile 6 comes
      // from srcX (5 % 4) * 16 = 16 and srcY (5 / 4) * 16 = 16.
      int numHorzTiles = fImage.getWidth() / fTileWidth;
      for (int row = 0; row < fRows; row++) {
        for (int col = 0; col < fColumns; col++) {
          int tile = fGrid[row][col];
          // overwrite tile by animated if lower than zero
          if (tile < 0) tile = getAnimatedTile(tile);
          if (tile != 0) {
            // draw tile
            int srcX = ((tile - 1) % numHorzTiles) * fTileWidth;
            int srcY = ((tile - 1) / numHorzTiles) * fTileHeight;
            int destX = (col * fTileWidth) + getX();
            int destY = (row * fTileHeight) + getY();

            g.drawRegion(fImage, srcX, srcY, fTileWidth, fTileHeight, Sprite.TRANS_NONE, destX, destY, 0);
          }
        }
      }
    }
  }

  public void setAnimatedTile(int animatedTileIndex, int staticTileIndex) {
    // Check animatedTileIndex correctness
    if (animatedTileIndex < fLastAnimated || animatedTileIndex > 0) throw new IndexOutOfBoundsException();

    // Check staticTileIndex correctness
    if (staticTileIndex < 0 || staticTileIndex > fStaticCount) throw new IndexOutOfBoundsException();

    int index = (animatedTileIndex + 1) * -1;
    // index now contains the position in the animatedSet vector.
    synchronized (fObjectChangeLock) {
      fAnimatedSet.setElementAt(new Integer(staticTileIndex), index);
    }
  }

  public void setCell(int col, int row, int tileIndex) {
    // Check col and row obviously
    if (row < 0 || row >= fRows) throw new IndexOutOfBoundsException();
    if (col < 0 || col >= fColumns) throw new IndexOutOfBoundsException();

    // Check tileIndexcorrectness
    if (tileIndex < fLastAnimated || tileIndex > fStaticCount) throw new IndexOutOfBoundsException();

    // correct! Set cell.
    fGrid[row][col] = tileIndex;
  }

  /**
   * Existing cells and animated tiles are kept when the new image has at least as many tiles.
   * Otherwise the grid is cleared so no cell refers past the new count.
   */
  public void setStaticTileSet(Image image, int tileWidth, int tileHeight) {
    createFrom(image, tileWidth, tileHeight, fRows, fColumns, false);
  }

  /**
   * Private methods. Initialize grid and animated set. Clears all values on
   * grid and animatedIndex. should be synchronized on objectChangeLock before
   * being called to prevent painting when in null state.
   */
  private void initGrid(int rows, int columns) {
    //Fill grid with values 0;
    fLastAnimated = 0;
    // A new int array is all zeros, so every cell starts empty. The new Vector drops every
    // animated tile, matching fLastAnimated reset to 0.
    fAnimatedSet = new Vector();
    fGrid = new int[rows][columns];
  }

  /**
   * Sets the tile image and tile size. The changes are made while holding the
   * change lock to prevent paint when in null state.
   */
  private void createFrom(Image image, int tileWidth, int tileHeight, int rows, int columns, boolean isNew) {
    // Check image not null
    if (image == null) throw new NullPointerException();

    // Grid size larger than zero is checked in the constructor.

    int width = image.getWidth();
    int height = image.getHeight();

    // Check Tile parameters
    if (tileWidth < 1) throw new IllegalArgumentException();

    if (tileHeight < 1) throw new IllegalArgumentException();

    // Image dimensions must be exact multiples of the tile size, so every tile index maps to a
    // whole tile.
    if (width % tileWidth != 0) throw new IllegalArgumentException();

    if (height % tileHeight != 0) throw new IllegalArgumentException();

    // No need to check Tile parameters tileWidth, tileHeight smaller than image
    // width, height because one of the stronger test clause will throw the
    // exception anyway.

    // changing to new Image can lead to various null states.
    synchronized (fObjectChangeLock) {
      // All checks run before the lock is taken, so a rejected argument leaves the layer
      // unchanged.
      fImage = image;
      fTileWidth = tileWidth;
      fTileHeight = tileHeight;

      // Layer size is the grid size in pixels; for example, 10 columns of 16-pixel tiles give a
      // width of 160.
      setWidth(tileWidth * columns);
      setHeight(tileHeight * rows);

      // Read before fStaticCount is replaced, because the comparison below needs the old count.
      int savedTileCount = fStaticCount;
      fStaticCount = (width / tileWidth) * (height / tileHeight);
      //Needs initialisation when 1) Constructor 2) Count is detected being
      // smaller
      if (isNew || fStaticCount < savedTileCount) initGrid(rows, columns);
    }
  }

  /**
   * Copies the pixels of the layer-relative rectangle x, y, width, height into argb. The first and
   * last column and row of cells are clipped to that rectangle.
   */
  void getRGB(int[] argb, int x, int y, int width, int height) {
    synchronized (fObjectChangeLock) {
      // Determine range of cells
      // Start Col
      int startCol = x / fTileWidth;
      int endCol = (x + width - 1) / fTileWidth;

      int startRow = y / fTileHeight;
      int endRow = (y + height - 1) / fTileHeight;

      int diffColStart = x - (startCol * fTileWidth);
      int diffRowStart = y - (startRow * fTileHeight);

      int numHorzTiles = fImage.getWidth() / fTileWidth;
      for (int row = startRow; row <= endRow; row++) {
        for (int col = startCol; col <= endCol; col++) {
          int tile = fGrid[row][col];
          // overwrite tile by animated if lower than zero
          if (tile < 0) tile = getAnimatedTile(tile);
          if (tile != 0) {
            int srcX = ((tile - 1) % numHorzTiles) * fTileWidth;
            int srcY = ((tile - 1) / numHorzTiles) * fTileHeight;
            // Calculate region
            int w = fTileWidth;
            // Finetune for first column
            if (col == startCol) {
              // Example: with 16-pixel tiles, x 10 and width 20 give columns 0 to 1. The first
              // column takes 6 pixels from srcX + 10, and the last takes 16 - (32 - 30) = 14, for
              // 20 in total.
              w = fTileWidth - diffColStart;
              srcX += diffColStart;
            }

            // Finetune for last column
            if (col == endCol) w -= (((endCol + 1) * fTileWidth) - (x + width));

            int h = fTileHeight;
            // Finetune for first row
            if (row == startRow) {
              h = fTileHeight - diffRowStart;
              srcY += diffRowStart;
            }

            // Finetune for last row
            if (row == endRow) h -= (((endRow + 1) * fTileHeight) - (y + height));

            // Each cell lands where it lies within the rectangle, whose rows are width long.
            int offset = (row * fTileHeight + (row == startRow ? diffRowStart : 0) - y) * width
                + col * fTileWidth + (col == startCol ? diffColStart : 0) - x;
            fImage.getRGB(argb, offset, width, srcX, srcY, w, h);
          }
          // An empty cell writes no pixels.
        }
      }
    }
  }

}
