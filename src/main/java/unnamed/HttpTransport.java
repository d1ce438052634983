package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a request body on its own thread and hands the reply to the callback: onData with the
 * request code, onError when the exchange fails, onMessage when the server answers with another
 * status or the request timed out. close() cancels the request in flight.
 */
public class HttpTransport implements Runnable {
	public static final String ERR_GENERIC = "Connection failed, please try again";
	public static final String ERR_SECURITY = "Permission to connect was denied";
	public static final String ERR_CONNECTION = "Server not reachable, please check your connection";
	public static final String ERR_EOF = "Connection closed by the server";
	public static final String ERR_INTERRUPTED = "Connection interrupted";
	public static final String ERR_NO_MESSAGE = "Unknown connection error";
	public static final String defaultMessage = "Connection timeout, please try again";

	private Callback callback;
	private Timer timer;
	private Thread worker;
	private String code;
	private String url;
	private byte[] body;

	public HttpTransport(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Sends the body to url; if no reply comes within timeoutSeconds the request is dropped and
	 * the callback gets defaultMessage.
	 */
	public synchronized void post(String url, String code, byte[] body, int timeoutSeconds) {
		close();
		timer = new Timer();
		timer.schedule(new SessionTask(this), timeoutSeconds * 1000L);
		send(code, url, body);
	}

	/**
	 * Makes this request the current one. A null code only drops the request in flight, so its
	 * reply is not delivered.
	 */
	synchronized void send(String code, String url, byte[] body) {
		this.code = code;
		this.url = url;
		this.body = body;
		worker = null;
		if (code != null) {
			worker = new Thread(this);
			worker.start();
		}
	}

	public synchronized void close() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		send(null, url, body);
	}

	public void run() {
		String requestCode;
		String requestUrl;
		byte[] requestBody;
		synchronized (this) {
			requestCode = code;
			requestUrl = url;
			requestBody = body;
		}
		byte[] reply = null;
		String message = null;
		Exception error = null;
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE, true);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.openOutputStream();
			out.write(requestBody);
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpConnection.HTTP_OK) {
				message = status + " " + connection.getResponseMessage();
			} else {
				InputStream in = connection.openInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				int read;
				while ((read = in.read(chunk)) != -1)
					data.write(chunk, 0, read);
				in.close();
				reply = data.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// a cancelled or timed-out request delivers nothing
		if (!finish())
			return;
		if (error != null)
			callback.onError(requestCode, error);
		else if (message != null)
			callback.onMessage(message);
		else
			callback.onData(requestCode, reply);
	}

	/**
	 * True when the calling thread still runs the current request; the timeout is then cancelled.
	 */
	private synchronized boolean finish() {
		if (worker != Thread.currentThread())
			return false;
		worker = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		return true;
	}

	static String getUrl(HttpTransport owner) {
		return owner.url;
	}

	static byte[] getBody(HttpTransport owner) {
		return owner.body;
	}

	static Callback getCallback(HttpTransport owner) {
		return owner.callback;
	}
}
