package app.auth.util;

/**
 * Receives the outcome of IpLocator.requestIp.
 */
public interface IpCallback {

	/**
	 * receive ip result
	 * @param ip the ip, or "" if none was found
	 */
	public void onResult(String ip);
}
