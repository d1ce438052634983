package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message through the phone's messaging (JSR-120 sms://) on its own thread and tells
 * the listener whether it went.
 */
public class SmsSender implements Runnable {
	private String number;
	private String text;
	private ResultListener listener;

	private SmsSender(String number, String text, ResultListener listener) {
		this.number = number;
		this.text = text;
		this.listener = listener;
	}

	public static void send(String number, String text, ResultListener listener) {
		new Thread(new SmsSender(number, text, listener)).start();
	}

	public void run() {
		MessageConnection connection = null;
		// sent turns true only once connection.send returns, so an exception from open,
		// newMessage, setPayloadText or send leads to onSmsFailed.
		boolean sent = false;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The listener is called after the connection is closed, on the sender thread rather than
		// the caller's.
		if (sent)
			listener.onSmsSent();
		else
			listener.onSmsFailed();
	}
}
