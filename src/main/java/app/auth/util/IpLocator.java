/*
 * Looks up the device's public IP by trying a fixed list of URLs in order: requestIp starts at the
 * first, and each CityIpCallback either reports a result or calls requestFrom with the next index.
 */
package app.auth.util;

import app.auth.http.HttpClient;

public class IpLocator {
	
	private static volatile IpLocator instance;
	
	private static String[] urls = new String[] {
		"http://pv.sohu.com/cityjson",
		"http://pv.sohu.com/cityjson?ie=utf-8"
	};
	
	private IpLocator() {
		super();
	}
	
	public static IpLocator getInstance() {
		
		if (instance == null) {
			synchronized(IpLocator.class) {
				if (instance == null) {
					instance = new IpLocator();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * retrieve ip from one of urls
	 */
	final void requestFrom(int index, IpCallback callerListener) {
		
		// Once every URL has failed, the caller gets "" rather than an error.
		if (index < urls.length) {
			HttpClient.getInstance().get(urls[index], new CityIpCallback(this, index, callerListener));
		} else {
			if (callerListener != null) {
				callerListener.onResult("");
			}
		}
	}
	
	/**
	 * Requests the ip, starting with the first url.
	 */
	public void requestIp(IpCallback callerListener) {
		
		requestFrom(0, callerListener);
	}
	

	
	
}
