package javax.microedition.lcdui;

/**
 * The <code>Font</code> class represents fonts and font metrics.
 */
public final class Font
{
	
	/** Specifies the <em>system</em> font face. */
	public static final int FACE_SYSTEM = 0;
	
	/** Specifies the <em>monospace</em> font face. */
	public static final int FACE_MONOSPACE = 32;
	
	/**	Specifies the <em>proportional</em> font face. */
	public static final int FACE_PROPORTIONAL = 64;
	
	/**	Specifies the <em>medium</em> font size. */
	public static final int SIZE_MEDIUM = 0;
	
	/** Specifies the <em>small</em> font size. */
	public static final int SIZE_SMALL = 8;
	
	/** Specifies the <em>large</em> font size. */
	public static final int SIZE_LARGE = 16;
	
	/** Specifies the <em>plain</em> font style. */
	public static final int STYLE_PLAIN = 0;
	
	/** Specifies the <em>bold</em> font style. */
	public static final int STYLE_BOLD = 1;
	
	/** Specifies the <em>italic</em> font style. */
	public static final int STYLE_ITALIC = 2;
	
	/** Specifies the <em>underlined</em> font style. */
	public static final int STYLE_UNDERLINED = 4;
	
	/**
	 * The combination of all valid style bits.
	 */
	private static final int gValidStyles = STYLE_BOLD | STYLE_ITALIC
		| STYLE_UNDERLINED;
	
	/**
	 * Specifies a font suitable displaying text in <code>TextField</code>
	 */
	public static final int FONT_INPUT_TEXT = 1;

	/**
	 * Specifies a font suitable for displaying static text such as
	 * <code>Alert</code>  and <code>StringItem</code>.
	 */
	public static final int FONT_STATIC_TEXT = 0;
	
	/**
	 * The instance of the default font.
	 */
	private static Font gDefaultFont;
	
	/**
	 * The instance of the specified input text font, determined by the
	 * the default specified font.
	 */
	private static Font gSpecifiedInputTextFont;
	
	/**
	 * The instance of the specified static text font, determined by the
	 * the default specified font.
	 */
	private static Font gSpecifiedStaticTextFont;
	
	// Attributes
	/**
	 * The font peer.
	 */
	FontPeer fPeer;
	/**
	 * The font face for this instance.
	 */
	private int fFace;
	/**
	 * The font size for this instance.
	 */
	private int fSize;
	/**
	 * The style of the font for this instance.
	 */
	private int fStyle;

	/**
	 * Creates a <code>Font</code> object with the specified font
	 * attributes.
	 *
	 * @param peer the instance to wrap in a MIDP font object
	 */
	Font(FontPeer peer)
	{
		// This constructor does not actually create an instance,
		// but passes back an instance created by a peer.
		fPeer = peer;
	}

	/**
	 * Returns the total advance width for showing the specified array
	 * of characters in this Font. This is the sum of the advance widths
	 * of all the characters in the string. The advance is the distance
	 * from the leftmost point to the rightmost point on the string's
	 * baseline.
	 *
	 * @param data     the source array of characters
	 * @param offset   the start of the characters in the array
	 * @param length   the length of the characters to draw
	 * @returns      the total advance width for showing the specified array
	 *               of characters in this Font
	 * @exception 	NullPointerException    if data is <code>null</code>.
	 * @exception  	ArrayIndexOutOfBoundsException 	if <code>offset</code> 
	 *         		and <code>length</code> index characters outside 
	 *         		the bounds of the <code>data</code> array.
	 */
	public int charsWidth(char[] data, int offset, int length)
	{
		if (data == null)
		{
			throw new NullPointerException();		
		}

		// Checking offset and length against data.length separately keeps offset + length from
		// overflowing. Each is at most data.length, so their sum fits in an int. With data.length
		// 5, offset 3 and length 2 pass, while offset 4 and length 2 throw.
		if (offset < 0 || length < 0 || offset > data.length ||
			length > data.length || offset + length > data.length)
		{
			throw new ArrayIndexOutOfBoundsException();
		}

		// A wrapper strategy is used, since WinCE
		// does not have a character width signature.
		return fPeer.getStringWidth(new String(data, offset, length));
	}

	/**
	 * Returns the total advance width for showing the specified 
	 * <code>char</code> in this Font.
	 *
	 * @param ch     the source character
	 * @returns      the advance width for showing the specified
	 * 		         <code>char</code> in this Font
	 */
	public int charWidth(char ch)
	{
		// Measured as a one-character String, since the peer measures strings only.
		return fPeer.getStringWidth(String.valueOf(ch));
	}

	/**
	 * Gets the baseline position of this Font. The distance from the
	 * top of a line of text to the baseline.
	 */
	public int getBaselinePosition()
	{
		return fPeer.getBaselinePosition();
	}

	/**
	 *
	 * Gets the default font of the system. The default font will
	 * correspond to what {@link
	 * #getFont(int face, int style, int size) getFont(Font.FACE_SYSTEM,
	 * Font.STYLE_PLAIN, Font.SIZE_MEDIUM)} returns.
	 *
	 * @return the default font
	 */
	public static Font getDefaultFont()
	{
		// Created on first use, then reused for every later call.
		if (gDefaultFont == null)
		{
			gDefaultFont = getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return gDefaultFont;
	}

	/**
	 * Returns the face of this font, one of
	 * <code>FACE_SYSTEM</code>,
	 * <code>FACE_MONOSPACE</code>, or
	 * <code>FACE_PROPORTIONAL</code>.
	 * The face represents the general style of the font.
	 *
	 * @return the face of this font
	 */
	public int getFace()
	{
		return fFace;
	}
	
	/**
	 * Returns the specified font according to the requested standard
	 * specifier,
	 * <code>FONT_STATIC_TEXT</code> or
	 * <code>FONT_INPUT_TEXT</code> based on the implementation's
	 * best matching efforts.  The font returned should be
	 * readable on the device.
	 */
	public static Font getFont(int fontSpecifier)
	{
		// Only FONT_INPUT_TEXT (1) and FONT_STATIC_TEXT (0) are accepted. Each resolved font is
		// cached separately after first use.
		if (fontSpecifier != FONT_INPUT_TEXT &&
			fontSpecifier != FONT_STATIC_TEXT)
		{
			throw new IllegalArgumentException();
		}

		boolean input = fontSpecifier == FONT_INPUT_TEXT;

		if (input)
		{	
			// Check the cached value.
			if (gSpecifiedInputTextFont == null)
			{
				gSpecifiedInputTextFont =
					FontPeer.getSpecifiedInputTextFont().getMidpFont();
			}
			return gSpecifiedInputTextFont;
		}

		if (gSpecifiedStaticTextFont == null)
		{
			gSpecifiedStaticTextFont =
				FontPeer.getSpecifiedStaticTextFont().getMidpFont();
		}
		return gSpecifiedStaticTextFont;
	}


	/**
	 * Gets a font instance with the specified face, style, and
	 * point size. Returns a Font with the requested attributes
	 * specified, even though the attributes may represent a different
	 * font than requested.
	 *
	 * @param  face    the requested face for the font
	 *                 (FACE_SYSTEM, FACE_MONOSPACE, FACE_PROPORTIONAL)
	 * @param  style   the requested style for the font
	 *                 in any combination of
	 *                 STYLE_PLAIN, STYLE_BOLD, STYLE_ITALIC, or STYLE_UNDERLINED;
	 *                 any combination of styles may be applied
	 * @param  size    the requested size for the font
	 *                 (SIZE_SMALL, SIZE_MEDIUM, SIZE_LARGE)
	 * @returns        the font with the desired face, style, and size
	 * @exception	IllegalArgumentException, if face is not valid or
	 * 				style is not valid, or size is not valid.
	 */
	public static Font getFont(int face, int style, int size)
	{
		// Face must be exactly one of the three face constants; faces cannot be combined.
		if (face != FACE_MONOSPACE && face != FACE_PROPORTIONAL && face != FACE_SYSTEM)
		{
			throw new IllegalArgumentException();
		}

		// The styles should be valid unless not defined, since
		// MIDP recommends gracefully handling unavailable styles.
		// The default case style-wise is using STYLE_PLAIN.
		if (style != STYLE_PLAIN && (style <= STYLE_PLAIN || style > (STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED)))
		{
			// Reached for any style outside 0 to 7, which is the range of the three style bits
			// combined. STYLE_BOLD | STYLE_ITALIC (3) passes, while 8 or any negative value
			// throws.
			throw new IllegalArgumentException();
		}

		// Size must be exactly one of the three size constants.
		if (size != SIZE_LARGE && size != SIZE_MEDIUM && size != SIZE_SMALL)
		{
			throw new IllegalArgumentException();
		}
		
		// Pass on the request to create a font.
		FontPeer peer = FontPeer.getFont(face, style, size);
		// The Font object comes from the peer, and the requested face, style and size are then
		// written onto it. The getters therefore report the request even if the peer matched a
		// different font.
		Font newFont = peer.getMidpFont();
				
		// Record the requested attributes on the font.
		newFont.fFace = face;
		newFont.fStyle = style;
		newFont.fSize = size;		

		return newFont;
	}

	/**
	 * Gets the standard height of a line of text in this font. This
	 * value includes sufficient spacing to ensure that characters in
	 * successive lines of text will not touch, although there may be
	 * exceptions for specially designed fonts. The height includes
	 * sufficient inter-line spacing as well as the sum of:
	 * ascent, descent, and leading where:
	 * <ul>
	 * <li>ascent is defined as the distance from the top of the
	 * line to the base line;
	 * <li>descent is defined as the distance from the base line to
	 * the lowest point of the line; and
	 * <li>leading is defined as the suggested space between lines
	 * of text.
	 * </ul>
	 *
	 * @return the height of the font
	 */
	public int getHeight()
	{
		return fPeer.getHeight();
	}

	/**
	 * Returns the size of this Font. 
	 *
	 * @return the size of this Font
	 */
	public int getSize()
	{
		return fSize;
	}

	/**
	 * Returns the style of this font; the style will be
	 * <code>STYLE_PLAIN</code>, 
	 * or any combination of <code>STYLE_BOLD</code>,
	 * <code>STYLE_ITALIC</code>, and <code>STYLE_UNDERLINED</code>: 
	 * <code>STYLE_BOLD | STYLE_ITALIC</code> is a bold and italic font.
	 *
	 * @return the style of this font
	 */
	public int getStyle()
	{
		return fStyle;
	}

	/**
	 * Checks whether this font is bold.
	 *
	 * @return <code>true</code> if this font is bold;
	 *         <code>false</code> otherwise
	 */
	public boolean isBold()
	{
		return (fStyle & STYLE_BOLD) != 0;
	}
	
	/**
	 * Checks whether this font is italic.
	 *
	 * @return <code>true</code> if this font is italic;
	 *         <code>false</code> otherwise
	 */
	public boolean isItalic()
	{
		return (fStyle & STYLE_ITALIC) != 0;
	}

	/**
	 * Checks whether this font is plain.
	 *
	 * @return <code>true</code> if this font is plain;
	 *         <code>false</code> otherwise
	 */
	public boolean isPlain()
	{
		// True only when no style bit is set.
		return fStyle == STYLE_PLAIN;
	}

	/**
	 * Checks whether this font is underlined.
	 *
	 * @return <code>true</code> if this font is underlined;
	 *         <code>false</code> otherwise
	 */
	public boolean isUnderlined()
	{
		return (fStyle & STYLE_UNDERLINED) != 0;
	}

	/**
	 * Returns the total advance width for showing the specified
	 * <code>String</code>  in this <code>Font</code>.  The advance is the
	 * distance from the leftmost point to the rightmost point on the 
	 * string's baseline.
	 *
	 * @param str       the <code>String</code> to be measured
	 * @returns  the advance width of the specified <code>String</code>  in 
	 *           this <code>Font</code>
	 * @exception 	NullPointerException 	if <code>str</code> is 
	 *				<code>null</code>.
	 */
	public int stringWidth(String str)
	{
		if (str == null)
		{
			throw new NullPointerException();
		}
		return fPeer.getStringWidth(str);
	}

	/**
	 * Returns the total advance width for showing the specified substring
	 * in this Font. The advance is the distance from the leftmost point
	 * to the rightmost point on the string's baseline.
	 *
	 * @param str       the String to be measured
	 * @param offset   the offset of the first character
	 * @param len      the length of the characters to measure
	 * @return         the advance width of the substring of the specified String
	 *                 in this Font
	 * @exception 	NullPointerException 	if str is null.
	 * @exception  	StringIndexOutOfBoundsException 	if <code>offset</code> 
	 *         		and <code>len</code> index characters outside 
	 *         		the bounds of the <code>str</code>.
	 */
	public int substringWidth(String str, int offset, int len)
	{
		if (str == null)
		{
			throw new NullPointerException();		
		}

		// offset + len equal to str.length() is allowed, so a zero-length range at the end
		// measures an empty string.
		if (offset < 0 || len < 0 || offset + len > str.length())
		{
			throw new StringIndexOutOfBoundsException();
		}

		// Wrapper approach to satisfy both the standard and
		// WinCE behavior.
		return fPeer.getStringWidth(str.substring(offset, offset + len));
	}
}
