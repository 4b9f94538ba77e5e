/*
 * Draws one frame of an image cut into equal frames, plays the frames in a settable sequence under
 * one of eight mirror and rotation transforms, and tests collisions with images, other sprites and
 * tiled layers. Each transform turns around a reference pixel given in untransformed frame
 * coordinates. getLeftEdge and getTopEdge give the transformed frame's corner offset, and
 * setTransform and createFrom move the layer so that this pixel keeps its screen spot. Pixel tests
 * map a screen rectangle back into frame order with getRGB and compare alpha in _collides, all
 * under fImageChangeLock, which guards every change of image, sequence, transform and size.
 */
package javax.microedition.lcdui.game;

import com.ibm.ive.midp.Rectangle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer
{
    // Static member values correspond to the ones in spec.
    public static final int TRANS_NONE = 0;
    /**
     * Codes 4 to 7 each include a quarter turn, which swaps the frame's width and height; the code
     * checks for this with fTransform < 4 or >= 4.
     */
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    private Image fImage;

    private int[] fFrameSequence;
    /**
     * True while the sequence is the identity built by createDefaultFrameSequence, so that
     * setImage rebuilds it for the new frame count instead of keeping the old one.
     */
    private boolean fIsDefaultSequence;

    /**
     * A position within fFrameSequence, not a frame number; getFrame returns this value.
     */
    private int fSequenceIndex;
    private int fFrameCount;

    /**
     * The reference pixel, in untransformed frame coordinates; getRefPixelX and getRefPixelY add
     * the layer position and the edge offset to give its screen spot.
     */
    private int fRefPixelX;
    private int fRefPixelY;

    private int fTransform;

    /**
     * The x and y are relative to the untransformed frame; setTransform swaps the width and height
     * together with the layer's sides when a quarter turn is added or removed.
     */
    private int fCollisionX;
    private int fCollisionY;
    private int fCollisionWidth;
    private int fCollisionHeight;

    private Object fImageChangeLock = new Object();
    private static Object gCollisionLock = new Object();

    public Sprite(Image image)
    {
        if (image == null)
        {
            throw new NullPointerException();
        }

        createFrom(image, image.getWidth(), image.getHeight(), true);
    }

    public Sprite(Image image, int frameWidth, int frameHeight)
    {
        createFrom(image, frameWidth, frameHeight, true);
    }

    /**
     * Shared by the constructors (isNew true) and setImage (isNew false). A new sprite gets
     * reference pixel 0,0, no transform, a full-frame collision rectangle and the default
     * sequence. setImage keeps the transform and reference pixel, and keeps the frame index unless
     * the frame count shrinks.
     */
    private void createFrom(Image image, int frameWidth, int frameHeight, boolean isNew)
    {
        if (image == null)
        {
            throw new NullPointerException();
        }

        if (frameWidth < 1)
        {
            throw new IllegalArgumentException();
        }

        if (frameHeight < 1)
        {
            throw new IllegalArgumentException();
        }

        if ((image.getWidth() % frameWidth) != 0)
        {
            // frameWidth is not an integer divisor of image's width
            throw new IllegalArgumentException();
        }

        if ((image.getHeight() % frameHeight) != 0)
        {
            // frameHeight is not an integer divisor of image's height
            throw new IllegalArgumentException();
        }

        synchronized(this.fImageChangeLock)
        {
            this.fImage = image;

            if (isNew)
            {
                this.fRefPixelX = this.fRefPixelY = 0;
                this.fTransform = Sprite.TRANS_NONE;
            }

            int oldWidth = getWidth();
            int oldHeight = getHeight();
            int oldX = getLeftEdge();
            int oldY = getTopEdge();

            // The layer size is the drawn size, so a quarter-turn transform swaps the frame's
            // sides.
            setWidth((this.fTransform < 4) ? frameWidth : frameHeight);
            setHeight((this.fTransform < 4) ? frameHeight : frameWidth);

            //If size has changed, need to update collision rectangle's size.
            if (isNew || getWidth() != oldWidth || getHeight() != oldHeight)
            {
                defineCollisionRectangle(0, 0, frameWidth, frameHeight);

                if (this.fTransform != TRANS_NONE)
                {
                    // The edge offsets depend on the size, so this shifts the layer by the change
                    // in offset to keep the reference pixel where it was.
                    move(-oldX + getLeftEdge(), -oldY + getTopEdge());
                }
            }

            {
                int oldFrameCount = this.fFrameCount;
                // Frames run row by row across the image: a 64 by 32 image with 16 by 16 frames
                // gives 4 * 2 = 8 frames.
                this.fFrameCount = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);

                // With fewer frames, sequence entries could point past the last frame, so the
                // sequence and the index start over; with the same number of frames or more, a
                // custom sequence stays valid.
                if (isNew || this.fFrameCount < oldFrameCount)
                {
                    createDefaultFrameSequence();
                    this.fSequenceIndex = 0;
                }
                else if (this.fIsDefaultSequence)
                {
                    createDefaultFrameSequence();
                }
            }
        }
    }

    /**
     * Copies every field, and copies the sequence into a new array so the two sprites do not share
     * it.
     */
    public Sprite(Sprite s)
    {
        if (s == null)
        {
            throw new NullPointerException();
        }

        synchronized(this.fImageChangeLock)
        {
            this.fImage = Image.createImage(s.fImage);
            this.fFrameCount = s.fFrameCount;

            this.fIsDefaultSequence = s.fIsDefaultSequence;
            this.fFrameSequence = new int[s.fFrameSequence.length];
            System.arraycopy(s.fFrameSequence, 0, this.fFrameSequence,
                0, this.fFrameSequence.length);

            this.fSequenceIndex = s.fSequenceIndex;

            this.fRefPixelX = s.fRefPixelX;
            this.fRefPixelY = s.fRefPixelY;

            setPosition(s.getX(), s.getY());
            setWidth(s.getWidth());
            setHeight(s.getHeight());

            setVisible(s.isVisible());

            this.fTransform = s.fTransform;

            defineCollisionRectangle(s.fCollisionX, s.fCollisionY,
                s.fCollisionWidth, s.fCollisionHeight);
        }
    }

    /**
     * The coarse test compares the collision rectangle with the image's bounds placed at x, y. The
     * pixel test narrows the area to where the collision rectangle, the sprite's bounds and the
     * image all overlap. It then reads the image's pixels there, using offsets relative to x, y,
     * and lets _collides match them against this sprite's pixels.
     */
    public final boolean collidesWith(Image image, int x, int y, boolean pixelLevel)
    {
        if (image == null)
        {
            throw new NullPointerException();
        }

        if (!isVisible())
        {
            return false;
        }

        synchronized(this.fImageChangeLock)
        {
            Rectangle r1 = _getCollisionRectangle();
            Rectangle r2 = new Rectangle(x, y, image.getWidth(), image.getHeight());

            boolean collision = r1.intersects(r2);

            if (pixelLevel && collision)
            {
                // Whole rectangle of the sprite
                r1 = r1.intersection(
                    new Rectangle(getX(), getY(), getWidth(), getHeight()));

                // Get the intersection
                r1 = r1.intersection(r2);

                collision = false;

                if (!r1.isEmpty())
                {
                    int[] argb1 = new int[r1.width * r1.height];
                    image.getRGB(argb1, 0, r1.width, 
                        r1.x - x,
                        r1.y - y,
                        r1.width, r1.height);

                    collision = _collides(argb1, r1);
                }
            }

            return collision;
        }
    }

    /**
     * The pixel test first cuts this sprite's collision rectangle to its own bounds, then asks the
     * other sprite to narrow that area by its own rectangle and bounds and to compare pixels
     * there.
     */
    public final boolean collidesWith(Sprite s, boolean pixelLevel)
    {
        if (s == null)
        {
            throw new NullPointerException();
        }

        // The other sprite is read under its own lock too. Tests between sprites take their two
        // locks one test at a time, so two tests in opposite directions cannot deadlock.
        synchronized(gCollisionLock)
        {
            synchronized(this.fImageChangeLock)
            {
                synchronized(s.fImageChangeLock)
                {
                    if (!isVisible() || !s.isVisible())
                    {
                        return false;
                    }

                    if (!pixelLevel)
                    {
                        return _getCollisionRectangle().intersects(
                            s._getCollisionRectangle());
                    }
                    else
                    {
                        // Whole rectangle of the sprite
                        Rectangle r1 = _getCollisionRectangle();
                        r1 = r1.intersection(
                            new Rectangle(getX(), getY(), getWidth(), getHeight()));

                        if (r1.isEmpty())
                        {
                            return false;
                        }

                        return s._collidesWith(this, r1);
                    }
                }
            }
        }
    }

    public final boolean collidesWith(TiledLayer t, boolean pixelLevel)
    {
        if (t == null)
        {
            throw new NullPointerException();
        }

        if (!isVisible() || !t.isVisible())
        {
            return false;
        }

        synchronized(this.fImageChangeLock)
        {
            int tileX = t.getX();
            int tileY = t.getY();

            Rectangle r1 = _getCollisionRectangle();
            r1 = r1.intersection(
                new Rectangle(tileX, tileY, t.getWidth(), t.getHeight()));

            if (r1.isEmpty())
            {
                return false;
            }

            boolean collides = false;

            if (!pixelLevel)
            {
                int cellWidth = t.getCellWidth();
                int cellHeight = t.getCellHeight();

                // Cells are found from the overlap's offset into the tiled layer. With the layer
                // at x 0, 16-pixel cells and an overlap starting at x 20 and 30 wide, columns
                // 20/16 = 1 through 49/16 = 3 are checked.
                int startCol = (r1.x - tileX) / cellWidth;
                int endCol = ((r1.x + r1.width - 1) - tileX) / cellWidth;

                int startRow = (r1.y - tileY) / cellHeight;
                int endRow = ((r1.y + r1.height - 1) - tileY) / cellHeight;

                colLoop:
                for (int yp = startRow; yp <= endRow; ++yp)
                {
                    for (int xp = startCol; xp <= endCol; ++xp)
                    {
                        int cell = t.getCell(xp, yp);
                        
                        // A cell value of 0 counts as empty; any other value in the range is a
                        // hit.
                        if (cell != 0)
                        {
                            collides = true;
                            // The label sits on the row loop, so this ends both loops at the first
                            // hit.
                            break colLoop;
                        }
                    }
                }                
            }
            else
            {
                // The pixel test also cuts the area to the sprite's bounds, since the collision
                // rectangle may extend past them.
                r1 = r1.intersection(new Rectangle(getX(), getY(), getWidth(), getHeight()));

                if (!r1.isEmpty())
                {
                    int[] argb1 = new int[r1.width * r1.height];
                    t.getRGB(argb1, 
                        r1.x - tileX,
                        r1.y - tileY,
                        r1.width,
                        r1.height);

                    collides = _collides(argb1, r1);
                }
            }

            return collides;
        }
    }

    /**
     * Given in untransformed frame coordinates. Sides of zero are allowed and negative sides are
     * rejected; the rectangle may reach outside the frame, and the pixel tests cut it back to the
     * sprite's bounds.
     */
    public void defineCollisionRectangle(int x, int y, int width, int height)
    {
        if (width < 0 || height < 0)
        {
            throw new IllegalArgumentException();
        }

        this.fCollisionX = x;
        this.fCollisionY = y;
        this.fCollisionWidth = width;
        this.fCollisionHeight = height;
    }

    /**
     * Does not move the sprite: it changes what getRefPixelX and getRefPixelY report and the point
     * that later transforms turn around.
     */
    public void defineReferencePixel(int x, int y)
    {
        this.fRefPixelX = x;
        this.fRefPixelY = y;
    }

    public final int getFrame()
    {
        return this.fSequenceIndex;
    }

    public int getFrameSequenceLength()
    {
        return this.fFrameSequence.length;
    }

    public int getRawFrameCount()
    {
        return this.fFrameCount;
    }

    public int getRefPixelX()
    {
        return getX() - getLeftEdge() + this.fRefPixelX;
    }

    public int getRefPixelY()
    {
        return getY() - getTopEdge() + this.fRefPixelY;
    }

    public void nextFrame()
    {
        fSequenceIndex++;

        if (fSequenceIndex >= this.fFrameSequence.length)
        {
            fSequenceIndex = 0;
        }
    }

    /**
     * Draws the region of the current frame with the sprite's transform, placing its top-left
     * corner at the layer position (Graphics treats anchor 0 as top-left).
     */
    public final void paint(Graphics g)
    {
        if (g == null)
        {
            throw new NullPointerException();
        }

        if (!isVisible())
        {
            return;
        }

        synchronized(this.fImageChangeLock)
        {
            Rectangle rect = getCurrentRectangle();

            int x = getX();
            int y = getY();

            g.drawRegion(this.fImage, rect.x, rect.y,
                rect.width, rect.height,
                this.fTransform, x, y, 0);
        }
    }

    public void prevFrame()
    {
        fSequenceIndex--;

        if (fSequenceIndex < 0)
        {
            fSequenceIndex = this.fFrameSequence.length - 1;
        }
    }

    public void setFrame(int sequenceIndex)
    {
        if (sequenceIndex < 0)
        {
            throw new IndexOutOfBoundsException();
        }

        if (sequenceIndex >= this.fFrameSequence.length)
        {
            throw new IndexOutOfBoundsException();
        }

        this.fSequenceIndex = sequenceIndex;
    }

    public void setFrameSequence(int[] sequence)
    {
        // Under the lock that paint takes, so it never meets a new sequence with the old index.
        synchronized(this.fImageChangeLock)
        {
            if (sequence != null)
            {
                if (sequence.length < 1)
                {
                    throw new IllegalArgumentException();
                }

                // Every entry is checked before the sequence is replaced.
                int[] frameSequence = new int[sequence.length];

                for (int i = 0; i < sequence.length; ++i)
                {
                    int n = sequence[i];

                    // Entries may repeat and come in any order: with 8 frames, {0, 7, 7, 2} passes
                    // and {8} throws.
                    if (n < 0 || this.fFrameCount <= n)
                    {
                        throw new ArrayIndexOutOfBoundsException();
                    }

                    frameSequence[i] = sequence[i];
                }

                this.fIsDefaultSequence = false;
                this.fFrameSequence = frameSequence;
            }
            else
            {
                // A null sequence restores the identity sequence over all frames.
                createDefaultFrameSequence();
            }

            this.fSequenceIndex = 0;
        }
    }

    /**
     * Keeps the transform and the reference pixel; createFrom decides how the size, the collision
     * rectangle and the sequence follow the new image.
     */
    public void setImage(Image img, int frameWidth, int frameHeight)
    {
        createFrom(img, frameWidth, frameHeight, false);
    }

    public void setRefPixelPosition(int x, int y)
    {
        // Moves by the offset between the current and the wanted reference position: going from
        // 10,10 to 15,8 moves the sprite by 5, -2.
        int dx = x - getRefPixelX();
        int dy = y - getRefPixelY();

        move(dx, dy);
    }

    public void setTransform(int transform)
    {
        if (transform < 0 || transform > Sprite.TRANS_MIRROR_ROT90)
        {
            throw new IllegalArgumentException();
        }

        // Under the lock that paint and the collision tests take: they never see a mixed state.
        synchronized(this.fImageChangeLock)
        {
            if (transform == this.fTransform)
            {
                return;
            }

            int oldX = getLeftEdge();
            int oldY = getTopEdge();

            // If either the old one or new one is 90 transformed, the width and
            // height will be altered.
            if ((transform >= 4) && (this.fTransform < 4) ||
                    (transform < 4) && (this.fTransform >= 4))
            {
                int oldWidth = getWidth();
                setWidth(getHeight());
                setHeight(oldWidth);

                // The collision sides swap along with the layer's sides, which keeps them in the
                // orientation that _getCollisionRectangle returns.
                int oldColWidth = this.fCollisionWidth;
                this.fCollisionWidth = this.fCollisionHeight;
                this.fCollisionHeight = oldColWidth;
            }

            this.fTransform = transform;
            // The new edges use the new size and transform. Shifting by their change from the old
            // edges keeps the reference pixel's screen spot, since getRefPixelX is getX() -
            // getLeftEdge() + fRefPixelX.
            move(-oldX + getLeftEdge(), -oldY + getTopEdge());
        }
    }

    /**
     * The horizontal offset of the drawn frame's left edge, chosen so the reference pixel stays on
     * the same screen spot. Codes 0 and 1 leave columns in place, so they give 0. For TRANS_MIRROR
     * with width 16 and reference x 3, the offset is 2*3 - 16 + 1 = -9, and the mirrored pixel at
     * column 16 - 1 - 3 = 12 then sits at -9 + 12 = 3.
     */
    private int getLeftEdge()
    {
        if (this.fTransform <= 1)
        {
            return 0;
        }

        int x = 0;

        switch (this.fTransform)
        {
            case TRANS_MIRROR:
            case TRANS_ROT180:
                x = 2 * this.fRefPixelX - getWidth() + 1;
                break;

            case TRANS_MIRROR_ROT270:
            case TRANS_ROT270:
                x = this.fRefPixelX - this.fRefPixelY;
                break;

            case TRANS_ROT90:
            case TRANS_MIRROR_ROT90:
                x = this.fRefPixelX + this.fRefPixelY - getWidth() + 1;
                break;
        }

        return x;
    }

    /**
     * The vertical counterpart of getLeftEdge; TRANS_NONE and TRANS_MIRROR leave rows in place and
     * give 0. For TRANS_ROT180 with height 16 and reference y 5, the offset is 2*5 - 16 + 1 = -5.
     */
    private int getTopEdge()
    {
        if (this.fTransform == TRANS_NONE || (Sprite.TRANS_MIRROR == this.fTransform))
        {
            return 0;
        }

        int y = 0;

        switch (this.fTransform)
        {
            case TRANS_MIRROR_ROT180:
            case TRANS_ROT180:
                y = 2 * this.fRefPixelY - getHeight() + 1;
                break;

            case TRANS_MIRROR_ROT270:
            case TRANS_ROT90:
                y = this.fRefPixelY - this.fRefPixelX;
                break;

            case TRANS_ROT270:
            case TRANS_MIRROR_ROT90:
                y = this.fRefPixelY + this.fRefPixelX - getHeight() + 1;
                break;
        }

        return y;
    }

    /**
     * The source region of the current frame in the image, in untransformed orientation. Frames
     * are numbered row by row: a 64-wide image with 16 by 16 frames holds 4 per row, so frame 6
     * starts at u = 2*16 = 32, v = 1*16 = 16.
     */
    private Rectangle getCurrentRectangle()
    {
        int width = (this.fTransform < 4) ? getWidth() : getHeight();
        int height = (this.fTransform < 4) ? getHeight() : getWidth();

        int numFrames = this.fImage.getWidth() / width;

        int frame = this.fFrameSequence[this.fSequenceIndex];
        int u = (frame % numFrames) * width;
        int v = (frame / numFrames) * height;

        return new Rectangle(u, v, width, height);
    }

    private void createDefaultFrameSequence()
    {
        this.fIsDefaultSequence = true;
        this.fFrameSequence = new int[this.fFrameCount];

        for (int i = 0; i < this.fFrameSequence.length; ++i)
        {
            this.fFrameSequence[i] = i;
        }
    }

    Rectangle _getCollisionRectangle()
    {
        // The rectangle is defined on the untransformed frame (fw by fh, the rectangle cw by ch)
        // and placed where the transform puts it; a quarter turn swaps its sides.
        boolean turned = this.fTransform >= TRANS_MIRROR_ROT270;
        int fw = turned ? getHeight() : getWidth();
        int fh = turned ? getWidth() : getHeight();
        int cw = turned ? this.fCollisionHeight : this.fCollisionWidth;
        int ch = turned ? this.fCollisionWidth : this.fCollisionHeight;
        int cx = this.fCollisionX, cy = this.fCollisionY;
        int x, y;

        switch (this.fTransform)
        {
            // Example for TRANS_MIRROR: a frame 16 wide with collision x 2 and width 4 gives x =
            // 16 - 2 - 4 = 10, the same strip counted from the other side.
            case TRANS_MIRROR: x = fw - cx - cw; y = cy; break;
            case TRANS_MIRROR_ROT180: x = cx; y = fh - cy - ch; break;
            case TRANS_ROT180: x = fw - cx - cw; y = fh - cy - ch; break;
            case TRANS_MIRROR_ROT270: x = cy; y = cx; break;
            case TRANS_ROT90: x = fh - cy - ch; y = cx; break;
            case TRANS_ROT270: x = cy; y = fw - cx - cw; break;
            case TRANS_MIRROR_ROT90: x = fh - cy - ch; y = fw - cx - cw; break;
            default: x = cx; y = cy; break;
        }

        return new Rectangle(getX() + x, getY() + y, this.fCollisionWidth, this.fCollisionHeight);
    }

    /**
     * Runs on the second sprite of a sprite test, with s being the first. It narrows sr to this
     * sprite's collision rectangle and bounds, reads this sprite's pixels there, and hands them to
     * s, so both pixel arrays cover the same rectangle.
     */
    private boolean _collidesWith(Sprite s, Rectangle sr)
    {
        Rectangle intersect = _getCollisionRectangle();
        intersect = intersect.intersection(
            new Rectangle(getX(), getY(), getWidth(), getHeight()));

        if (intersect.isEmpty())
        {
            return false;
        }

        intersect = intersect.intersection(sr);

        if (intersect.isEmpty())
        {
            return false;
        }

        int[] argb2 = new int[intersect.width * intersect.height];
        getRGB(argb2, intersect);

        return s._collides(argb2, intersect);
    }

    /**
     * The walk reads argb straight through, r.width entries per screen row. This sprite's own
     * pixels for r come from getRGB in frame order, width by height, with the sides swapped for
     * quarter turns. The offsets below step through that array so each step meets the matching
     * screen pixel. A pair is a hit when their two alpha bytes, ANDed, are non-zero; with fully
     * opaque and fully transparent pixels, that means both are opaque.
     */
    private boolean _collides(int[] argb, Rectangle r)
    {
        boolean collision = false;
        int[] argb1 = new int[argb.length];
        getRGB(argb1, r);

        int width = (this.fTransform >= 4) ? r.height : r.width;
        int height = (this.fTransform >= 4) ? r.width : r.height;

        int startOffset = 0;
        int rowIncrement = 1;
        int pixelIncrement = 1;

        // Walk this sprite's pixels in the order matching the transformed
        // layout of the given pixels.
        switch (this.fTransform)
        {
            case TRANS_NONE:
                startOffset = 0;
                rowIncrement = width;
                pixelIncrement = 1;
                break;

            case TRANS_MIRROR_ROT180:
                startOffset = width * (height - 1);
                rowIncrement = -width;
                pixelIncrement = 1;
                break;

            // With width 4, the first screen row reads indices 3, 2, 1, 0, and each later row
            // starts 4 further on.
            case TRANS_MIRROR:
                startOffset = width - 1;
                rowIncrement = width;
                pixelIncrement = -1;
                break;

            case TRANS_ROT180:
                startOffset = width * height - 1;
                rowIncrement = -width;
                pixelIncrement = -1;
                break;

            case TRANS_MIRROR_ROT270:
                startOffset = 0;
                rowIncrement = 1;
                pixelIncrement = width;
                break;

            case TRANS_ROT270:
                startOffset = width - 1;
                rowIncrement = -1;
                pixelIncrement = width;
                break;

            // With a frame array 3 wide and 2 tall, the 2-wide screen rows read 3, 0, then 4, 1,
            // then 5, 2.
            case TRANS_ROT90:
                startOffset = width * (height - 1);
                rowIncrement = 1;
                pixelIncrement = -width;
                break;

            case TRANS_MIRROR_ROT90:
                startOffset = width * height - 1;
                rowIncrement = -1;
                pixelIncrement = -width;
                break;
        }

        int i = startOffset;
        int j = 0;

        collisionLoop: while (j < argb.length)
        {
            // Each pass covers one screen row of r.width pixels; endx is the index where the walk
            // would step past that row.
            for (int y = i, endx = y + pixelIncrement * r.width;
                y != endx;
                y += pixelIncrement)
            {
                int a = (argb1[y] & 0xff000000);
                int b = (argb[j] & 0xff000000);

                collision = ((a & b) != 0);

                if (collision)
                {
                    break collisionLoop;
                }

                ++j;
            }

            i += rowIncrement;
        }

        return collision;
    }

    /**
     * Fills rgb with this sprite's pixels under screen rectangle r, row by row in untransformed
     * frame order. For quarter turns, the rectangle's sides and offsets are swapped first. Each
     * axis that the transform flips is then counted from the far side of the frame, and the read
     * starts at the frame's corner in the image, with a scan length equal to the frame-order
     * width.
     */
    void getRGB(int[] rgb, Rectangle r)
    {
        int width, height, x, y;

        if (this.fTransform < 4)
        {
            width = r.width;
            height = r.height;
            x = r.x - getX();
            y = r.y - getY();
        }
        else
        {
            width = r.height;
            height = r.width;
            x = r.y - getY();
            y = r.x - getX();
        }

        Rectangle src = getCurrentRectangle();

        switch (this.fTransform)
        {
            case TRANS_NONE:
                break;

            case TRANS_MIRROR_ROT180:
            case TRANS_ROT90:
                y = src.height - y - height;
                break;
            case TRANS_MIRROR:
            case TRANS_ROT270:
                // For TRANS_MIRROR with a 16-wide frame, an offset of 2 and a width of 4 become x
                // = 16 - 2 - 4 = 10.
                x = src.width - x - width;
                break;
            case TRANS_ROT180:
            case TRANS_MIRROR_ROT90:
                x = src.width - x - width;
                y = src.height - y - height;
                break;
        }

        this.fImage.getRGB(rgb, 0, width, src.x + x, src.y + y,	width, height);
    }
}
