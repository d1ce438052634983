/*
 * Timer task that resends the owner's stored URL and body, then sends defaultMessage to its
 * callback.
 */
package unnamed;

import java.util.TimerTask;

final class SessionTask extends TimerTask {
	private final HttpTransport owner;

	SessionTask(HttpTransport owner) {
		this.owner = owner;
	}

	public void run() {
		owner.send(null, HttpTransport.getUrl(owner),
				HttpTransport.getBody(owner));
		HttpTransport.getCallback(owner)
				.onMessage(HttpTransport.defaultMessage);
	}
}
