/*
 * Static helpers that build the SDK's views and drawables in code, plus small utilities for
 * toasts, MD5 hex digests, delayed posts and logging. Pixel sizes come from DisplayUtil, so they
 * match the screen only after DisplayUtil.init has run.
 */
package app.auth.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.util.DisplayUtil;

import java.security.MessageDigest;

public class UiHelper {

	/***
	 * Creates a background drawable with rounded corner.
	 * @param backgroundColor background color
	 * @param radius corner radius
	 */
	public static Drawable createRoundedDrawable(int backgroundColor, float radius){
		
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(backgroundColor);
		// The radius is in pixels and the fill covers the whole bounds.
		backgroundDrawable.setCornerRadius(radius);
		
		return backgroundDrawable;
	}
	
	/**
	 * create EditText
	 * @param landscape selects the vertical padding
	 * @param hint      place holder text
	 * @param borderColor  border color
	 * @param focusColor   border color for focused state
	 * @param radius	   corner radius
	 */
	public static EditText createEditText(Context context, boolean landscape, String hint, int borderColor, int focusColor, float radius){

		// These use the density set by DisplayUtil.init, or 1 before it; for example 13dp at
		// density 3 gives 39px.
		int p10 = DisplayUtil.getInstance().dpToPxScaled(10);
		int p13 = DisplayUtil.getInstance().dpToPxScaled(13);
		int p15 = DisplayUtil.getInstance().dpToPxScaled(15);
		
		EditText editText = new EditText(context);
		// The id is the view's hash code, so no layout resource is needed; uniqueness is not
		// checked.
		editText.setId(editText.hashCode());
		// Vertical padding is 13dp in landscape, otherwise 15dp; horizontal padding is
		// 10dp.
		editText.setPadding(p10, landscape?p13:p15, p10, landscape?p13:p15);
	
		StateListDrawable shape = new StateListDrawable();
		
		int[] stateSet = new int[]{android.R.attr.state_focused};
		
		int strokeWidth = DisplayUtil.getInstance().dpToPxScaled(1);
		
		GradientDrawable focusedDrawable = new GradientDrawable();
		focusedDrawable.setColor(Color.TRANSPARENT);
		focusedDrawable.setCornerRadius(radius);
		focusedDrawable.setStroke(strokeWidth, focusColor);
		shape.addState(stateSet, focusedDrawable);

		// The empty state set matches every state, so it must be added after the focused entry:
		// StateListDrawable uses the first match, and the reverse order would never show the focus
		// border.
		stateSet = new int[0];
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(Color.TRANSPARENT);
		normalDrawable.setCornerRadius(radius);
		normalDrawable.setStroke(strokeWidth, borderColor);
		
		shape.addState(stateSet, normalDrawable);
		
		editText.setBackgroundDrawable(shape);
		editText.setSingleLine();
		editText.setHintTextColor(0xffcacaca);
		editText.setHint(hint);
		editText.setTextColor(0xff333333);
		// The size is in scaled pixels, the default unit of setTextSize(float).
		editText.setTextSize(12);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		
		return editText;
	}

	public static TextView createTextView(Context context, String text, int textColor, int align, boolean bBold, float fontSize){
		
		TextView textView = new TextView(context);
		// Same hash-code id scheme as createEditText.
		textView.setId(textView.hashCode());
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(fontSize);
		textView.setGravity(align);
		if (bBold) {
			// Fake bold thickens the strokes in the paint instead of switching typeface, so it
			// works with any font.
			textView.getPaint().setFakeBoldText(true);
		}
		
		return textView;
	}
	public static void showToast(Context context, String message){
		
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * MD5 digest as lowercase hex, or "" if MD5 is unavailable
	 */
	public static String md5(String inputStr)
	{
		String strResult = "";
		// getBytes uses the platform default charset, so non-ASCII input is hashed in that
		// encoding.
		byte[] bytes = inputStr.getBytes();
		MessageDigest md5;
		
		try{
		    md5 = MessageDigest.getInstance("MD5");
		}catch(Exception e){
			e.printStackTrace();
			return strResult;
		}
		md5.update(bytes);
		byte [] digest= md5.digest();
		java.lang.StringBuffer buf = new java.lang.StringBuffer();
		for (int i =0; i < digest.length; i++){
		    // Masking turns the signed byte into 0..255, and values below 16 get a leading zero,
		    // so each byte yields exactly two hex digits; byte 10 becomes "0a" and the whole
		    // result is 32 characters.
		    int c = digest[i] & 0xff ;
		    if (c < 16) buf.append( "0" );
		    buf.append(Integer.toHexString( c));
		}
		strResult = buf.toString();

		return strResult;
	}
	
	public static final void postDelayed(Handler handler, Runnable r, long delay) {
		
		// With a null handler the runnable is dropped and never runs.
		if (handler != null) {
			handler.postDelayed(r, delay);
		}
	}
	
	/**
	 * log debug message
	 * @param messages values joined with " , "
	 */
	public static final void logInfo(Object... messages) {
		
		// The flag is a local constant, so every call logs.
		final boolean DEBUG = true;
		if (DEBUG) {
			StringBuffer sb = new StringBuffer();
			for (Object obj : messages) {
				sb.append(String.valueOf(obj));
				// The separator follows every value, including the last, so logInfo("a", 1) logs
				// "a , 1 , " under the AuthSDK tag.
				sb.append(" , ");
			}
			
			Log.i("AuthSDK", sb.toString());
		}
	}
}
