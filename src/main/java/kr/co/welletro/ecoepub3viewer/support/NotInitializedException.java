/*
 * Unchecked exception thrown by ContextHolder.getContext while no context has been set.
 */
package kr.co.welletro.ecoepub3viewer.support;

@SuppressWarnings("serial")
public final class NotInitializedException extends RuntimeException {

	public NotInitializedException() {
		super("This utility class is not initialized!!");
	}
}
