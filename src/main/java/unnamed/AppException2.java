package unnamed;

public class AppException2 extends Exception {
    private Throwable cause;
    
    public AppException2(String message) {
        super(message);
    }

    public AppException2 (Throwable throwable) {
       super(throwable.getMessage());
       this.cause = throwable; 
    }
}
