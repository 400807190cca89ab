package dorlato.xcrypto;

/**
 * Thrown when the crypto context does not allow an operation in its current status.
 */
public class AccessDeniedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AccessDeniedException(String message) {
		super(message);
	}
}
