/*
 * Converts dp to pixels using the screen density that init reads once; until init runs the density
 * is 1, so dp values pass through unchanged.
 */
package app.auth.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

	private static final DisplayUtil instance = new DisplayUtil();
	
	private DisplayMetrics metrics;
	private float density;
	
	public DisplayUtil(){

		metrics = null;
		density = 1;
	}
	
	public static DisplayUtil getInstance(){

		return instance;
	}

	public int dpToPx(float dp){
		// Adding 0.5 before truncating rounds to the nearest pixel: 13dp at density 2.75 is 35.75
		// + 0.5, giving 36.
		return (int)(dp * density + 0.5f);
	}

	public void init(Context context){

		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);	
		density = metrics.density;
		
	}
	
	public int dpToPxScaled(float dp){
		
		return (int) (dp*density+0.5f);
	}
}
