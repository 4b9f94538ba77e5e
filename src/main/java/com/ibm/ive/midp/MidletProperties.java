package com.ibm.ive.midp;

import com.ibm.oti.connection.file.FileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A class to hold the sets of properties contained in the jad and jar file associated
 * with a midlet. The properties will be parsed out of the jar and jad file.
 * This will generate the information about a midlet from the jad and jar file.
 */
public class MidletProperties extends Hashtable
{
	private byte[] fBuffer;
	private int fOffset;
	private int fBufferLength;
	/**
	 * When true, a line holding ':' but no ": " is still split at its first ':'.
	 */
	private static final boolean gFlexibleParsing = true;		// also split on ':' without a following space
	private static final String ENCODING = "UTF8";
	
	
	/**
	 * Creates a new set of properties from the manifest of a jar file. Additional
	 * properties may be obtained from the jad file if <code>jadFileName</code> is specified.
	 */
	public MidletProperties(String jadFileName, InputStream jarManifestStream) {
		super();
		loadProperties(jadFileName, jarManifestStream);
	}
	
	
	private void loadProperties(String jadFileName, InputStream jarManifestStream) {
		if (jarManifestStream != null) {
			try {
				loadManifest(jarManifestStream);
			} catch (IOException readEx) {
				System.err.println(MidpMsg.getString("MidletProperties.loadProperties.readError", "jar manifest")); //$NON-NLS-1$ //$NON-NLS-2$
				readEx.printStackTrace();
			} finally {
				try {jarManifestStream.close();} catch (IOException closeEx) {}
			}
		}
		if (jadFileName != null) {
			try {
				FileInputStream jadManifest = new FileInputStream(jadFileName);
				try {
					loadManifest(jadManifest);
				} catch (IOException readEx) {
					System.err.println(MidpMsg.getString("MidletProperties.loadProperties.readError", jadFileName)); //$NON-NLS-1$ //$NON-NLS-2$
					readEx.printStackTrace();
				} finally {
					try {jadManifest.close();} catch (IOException closeEx) {}
				}
			} catch (ConnectionNotFoundException cnfEx) {
				cnfEx.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Parses "Key: value" lines. A line starting with a space continues the previous one. Lines
	 * with an empty value are dropped. Later puts overwrite earlier ones, so loadProperties' jad
	 * values replace manifest values for the same key.
	 */
	private void loadManifest(InputStream manifest) throws IOException {
		int pos = 0;
		fOffset = 0;
		fBufferLength = 0;
		// Starts at 500 bytes; readLine doubles it whenever a partial line must be carried into
		// the next read.
		fBuffer = new byte[500];
		// Load the keys and values
		String ln = readLine(manifest);
		while (ln != null) {
			// Append on to this string as many times as necessary
			String linein = ln;
			ln = readLine(manifest);		// get the next line
			// Char 32 is a space, marking a continuation line: "MIDlet-1: A," followed by " B"
			// becomes "MIDlet-1: A,B".
			while (ln != null && ln.length() > 0 && ln.charAt(0) == 32) {
				linein += ln.substring(1);		// trim the initial space
				ln = readLine(manifest);		// get another line
			}
			String key = linein;
			String val = "";  //$NON-NLS-1$
			if ((pos = linein.indexOf(": ")) > 0) { //$NON-NLS-1$
				key = linein.substring(0, pos);
				if (key.length() < linein.length())
					val = linein.substring(pos + 2).trim();
			} else if (gFlexibleParsing && (pos =linein.indexOf(':')) != -1) {
				key = linein.substring(0,pos);	// split upon 1st occurrence of ':'
				if (key.length() < linein.length())
					val = linein.substring(pos+1).trim();
			}
			// Blank lines, and lines with no colon, end up with an empty value and are skipped
			// here.
			if (key != null && val.length() > 0)
				put(key, val);
		}
		this.fBuffer = null;
	}


	/**
	 * Read up to a line, perform escape char processing. At the end of this routine,
	 * offset points to the 1st byte of the next line (or to the last octet of this line)
	 */
	private String readLine(InputStream in) throws IOException {
		boolean eos = false;
		StringBuffer ret = new StringBuffer(100);
		int state = 0, unicode = 0, count = 0, start = fOffset;		// state machine initializations

		while (! eos) {
			while (fOffset < fBufferLength) {
				int c = fBuffer[fOffset++];			// decode this char
				if (state == 2) {
					int i = Character.digit((char)c, 16);  // get hex value
					if (i >= 0) {
						unicode = (unicode << 4) + i;		// get value of next digit
						if (++count == 4) {					// get 4 digits?
							c = unicode;					// yes: use it
							state = 0;						// return to normal processing
							if (c >= 32 && c != 127)
								ret.append((char)c);		// accept commonly printable char
							start = fOffset;
							continue;						// the decoded char is no byte of the line
						}
					} else {
						// No hex digit: the '\' is kept, and the "u", the digits so far and
						// this char stay text of the line.
						ret.append( '\\' );
						state = 0;
					}
				}
			
				if (state == 1) {
					if (c == 'u') {							// is unicode char?
						count = unicode = 0;			// reset  hex digit count / value
						state = 2;						// to hex decoder state
					} else {
						// A '\' not followed by 'u' is kept, and the following char is then
						// handled in state 0.
						ret.append( '\\' );				// just accept preceding '\'
						state = 0;						// return to normal processing
					}
				}
			
				if (state == 0) {
					switch ( c ) {
						case '\r':
						case '\n':
						// Bytes from start up to, not including, this delimiter are decoded as
						// UTF-8, so segments split only at ASCII delimiters and multi-byte
						// characters stay whole.
						case '\\':		int len = fOffset-1 -start;		// length of string
										if (len > 0)
											ret.append(new String(fBuffer, start, len, ENCODING));		// emit this segment
										if (c == '\n')
											return( ret.toString());	// 1 line processed: return
										if (c == '\\')
											state = 1;					// switch states on  '\'
										start = fOffset;				// and highlight the next char
										break;
						default:		if (((c & 0xff) < 32 || (c & 0xff) == 127)
										&& (c & 0xff) != 9 ) {					// allow tabs as valid chars
										StringBuffer buf = new StringBuffer(4);
										buf.append("0x");
										c &= 0xff;
										// Pads to two digits: byte 7 is reported as "0x07".
										if (c <= 0x0f)
											buf.append('0');
										buf.append(Integer.toHexString(c));
										throw new IOException(MidpMsg.getString("MidletProperties.readLine.invalid", buf.toString()));			// illegal char
										}
										break;
				}
			 }
		  }
		  
		  int len = fOffset - start;		// length of string
		  byte[] nbuf = null;
		  int readIn = 0;
		  // An unfinished segment remains: it is copied to the front of a buffer twice the size
		  // (500 becomes 1000) and the rest is filled from the stream.
		  if (len > 0) {
		  	// We need to read more from the stream. We will need to allocate a larger buffer
		  	// so that we won't give up too often. If we have left over chars, then they need
			// to be serviced first before we do a read on the stream again.
			  nbuf = new byte[fBuffer.length*2];
			  System.arraycopy(fBuffer, start, nbuf, 0, len);
			  readIn = in.read(nbuf, len, nbuf.length - len);		// read next block
			  fBufferLength = len + readIn;
			  fBuffer = nbuf;
			  fOffset = len;					// jump to the first new character
		  } else {
			// We've read in all that we're going to be able to from the stream.
			// Try to get another bufferfull, utilizing the existing buffer.
			  readIn = in.read(fBuffer);		// read next bufferfull
			  fBufferLength = readIn;
			  fOffset = 0;		// jump to the buffer
		  }
		  // Pending bytes, if any, now start at index 0.
		  start = 0;			// reinit start loc to start or new buffer
		  if ( readIn == -1 )
		  		eos = true;			// detect end of stream  
		}
		
		// A last line without a trailing '\n' is still returned.
		int len = fOffset - start;		// length of string
		if (len > 0) {
		  ret.append(new String(fBuffer, start, len, ENCODING));		// emit this segment
		  return( ret.toString());
		}
		
		return null;		// got eos: punt
	}
	
/**
 * Decodes unicode escape sequences in the given string.
 */
private String unescapeUnicode(String inStr) {
	int state = 0, unicode = 0, count = 0;
	StringBuffer ret = new StringBuffer(inStr.length());
	for (int i = 0; i < inStr.length(); i++) {
		char c = inStr.charAt(i);
		if (state == 2) {
		  int j = Character.digit(c, 16);  // get hex value
		  if (j >= 0) {
			unicode = (unicode << 4) + j;
			if (++count == 4) {					// unicode char?
				c = (char)unicode;						// yes: use it
				state = 0;						// return to normal processing
			}
		  }
		}
		
		if (state == 1) {
			  if (c == 'u') {							// is unicode char?
				  count = unicode = 0;			// reset  hex digit count / value
				  state = 2;						// to hex decoder state
			  } else {
				  ret.append( '\\' );				// just accept preceding '\'
				  state = 0;						// return to normal processing
			  }
		  }
		
		  if (state == 0) {
			  switch ( c ) {
				  case '\\':		state = 1;						// switch states on  '\'
					  				break;
				  default:		    ret.append(c);				// just append current char
				    				break;                         
			  }
		  }
	}
	return ret.toString();
}
}
