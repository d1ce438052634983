/*
 * Receives a request's result: data or an error by code, or a message.
 */
package unnamed;

public interface Callback {
	void onData(String code, byte[] data);

	void onError(String code, Throwable e);

	void onMessage(String msg);
}
