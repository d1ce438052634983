/*
 * Unchecked exception that carries only a message.
 */
package unnamed;

public class AppException extends RuntimeException {
    public AppException(String text) {
        super(text);
    }
}
