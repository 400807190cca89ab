package dorlato.security.cert;

/**
 * A certificate that can't be read.
 */
public class CertInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CertInfoException(String message, Throwable cause) {
		super(message, cause);
	}
}
