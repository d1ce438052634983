package unnamed;

/**
 * Receives the outcome of SmsSender.send.
 */
public interface ResultListener {
    void onSmsSent();

    void onSmsFailed();
}
