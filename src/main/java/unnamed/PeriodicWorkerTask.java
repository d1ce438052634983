package unnamed;

import java.util.TimerTask;

/**
 * Timer task of PeriodicWorker: dismisses the screen when the delay is over.
 */
final class PeriodicWorkerTask extends TimerTask {
    private final PeriodicWorker worker;

    PeriodicWorkerTask(PeriodicWorker worker) {
        this.worker = worker;
    }

    public void run() {
        worker.onDismiss();
    }
}
