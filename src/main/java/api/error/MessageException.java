/*
 * Checked exception that carries only a message, with no status.
 */
package api.error;

public class MessageException extends Exception {
	
	public MessageException(String message) {
		super(message);
	}
	
}
