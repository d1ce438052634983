/*
 * Checked exception for data that fails to parse; the wrapping constructor reuses the wrapped
 * throwable's message.
 */
package unnamed;

public class DataFormatException extends Exception {
    private Throwable cause;
    
    public DataFormatException(String message) {
        super(message);
    }

    public DataFormatException (Throwable throwable) {
       super(throwable.getMessage());
       this.cause = throwable; 
    }
}
