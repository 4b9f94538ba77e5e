package javax.microedition.pki;

import java.io.IOException;

/**
 * A certificate that cannot be used; the reason is one of the constants.
 */
public class CertificateException extends IOException {
	public static final byte EXPIRED = 3;
	public static final byte NOT_YET_VALID = 6;
	public static final byte UNRECOGNIZED_ISSUER = 8;
	public static final byte BROKEN_CHAIN = 11;
	public static final byte VERIFICATION_FAILED = 14;
	private byte fReason;

public CertificateException(String message, byte reason) {
	super(message);
	fReason = reason;
}

public byte getReason() {
	return fReason;
}
}
