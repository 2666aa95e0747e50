/*
 * Handles one response in IpLocator's lookup chain: a failed request moves on to the next URL, and
 * a received body is parsed for its cip field.
 */
package app.auth.util;

import app.auth.http.ResponseCallback;

import android.text.TextUtils;

import org.json.JSONObject;

class CityIpCallback implements ResponseCallback {


	final IpLocator owner;
	final int index;
	final IpCallback listener;
	
	CityIpCallback(IpLocator owner, int index, IpCallback caller) {
		this.owner = owner;
		this.index = index;
		this.listener = caller;
		
	}
	
	@Override
	public void onFailure(int errCode, String msg) {
		
		// Tries the next URL; past the last one, IpLocator reports "".
		owner.requestFrom(index+1, listener);
		
	}

	@Override
	public void onSuccess(Object result) {
		
		String response = (String)result;
		String ip = "";

		String json = "";
		try {
			int start = response.indexOf("{");
			// Takes the text from the first "{" to the first "}", so a nested object is cut short;
			// with no braces substring throws, ip stays "" and no further URL is tried.
			int end = response.indexOf("}");
			json = response.substring(start, end+1);
			
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				ip = jsonObj.getString("cip");
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
		
		// Reports to the caller of this request, even when another request has started since.
		if (listener != null)
			listener.onResult(ip);
		
	}

}
