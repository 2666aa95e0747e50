/*
 * Keeps a process-wide registry of the SDK's dialogs, grouped in lists keyed by the string form of
 * the Context they were shown in. Each show method builds a dialog, attaches its callback and
 * passes it to showDialog, which skips finishing activities, registers the dialog once and shows
 * it. Lookups and removals then work on the same map. dialogsFor creates an empty list on any
 * miss, so even a lookup leaves a key behind. The class of the last dialog passed to showDialog is
 * kept until dismissAll or clearShownClass resets it.
 */
package app.auth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DialogManager {
	private static volatile DialogManager instance;
	
	/**
	 * Keys are Context.toString() values, so two contexts whose strings match share one list; each
	 * list keeps insertion order.
	 */
	private Map dialogsByContext;
	
	/**
	 * Set on every showDialog call that passes the finishing check, even when the dialog was
	 * already registered.
	 */
	private Class shownDialogClass;
	
	private void showDialog(Context context, BaseDialog dialog) {
		
		boolean isFinishing = false;
		Context activity = context;
		// Unwraps only one level of ContextWrapper to reach the Activity; the map key below still
		// uses the original context.
		if (activity instanceof ContextWrapper && !(activity instanceof Activity)) {
			activity = ((ContextWrapper)activity).getBaseContext();
		}
		if (activity instanceof Activity) {
			isFinishing = ((Activity)activity).isFinishing();
		}
		
		// A dialog for a finishing activity is neither registered nor shown.
		if (isFinishing)
			return;
		
		List dialogList = dialogsFor(context);
		
		// contains compares with equals, so passing the same instance twice shows it only once.
		if (!dialogList.contains(dialog)) {
			dialogList.add(dialog);
			dialog.show();
		}
		
		UiHelper.logInfo("AuthSDK", dialog);
		shownDialogClass = dialog.getClass();
	}
	
	public void dismissAll() {
		
		Collection<List> values = (Collection<List>) dialogsByContext.values();
		for (List dialogList : values) {
			if (dialogList == null)
				continue;
			
			try {
				// Each entry is removed after its close or dismiss, even if that call throws; the
				// emptied lists stay in the map.
				for (Iterator iter = dialogList.iterator(); iter.hasNext();) {
					
					Dialog dialog = (Dialog)iter.next();
					if (dialog != null) {
						try {
							if (dialog instanceof BaseDialog) {
								((BaseDialog)dialog).close();
							} else {
								dialog.dismiss();
							}
						} catch (Exception e) {
						}
					}
					iter.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		shownDialogClass = null;
	}
	
	public static DialogManager getInstance() {
		
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// other threads.
		if (instance==null) {
			synchronized(DialogManager.class) {
				if (instance==null) {
					instance = new DialogManager();
				}
			}
		}
		return instance;
	}
	
	private DialogManager() {
		super();
		dialogsByContext = new HashMap();
	}
	
	private List dialogsFor(Context context) {
		
		String key = context.toString();
		UiHelper.logInfo("AuthSDK", context);
		List dialogs = (List)dialogsByContext.get(key);
		if (dialogs == null) {
			dialogs = new ArrayList();
			dialogsByContext.put(key, dialogs);
		}
		return dialogs;
	}
	
	public BaseDialog findDialog(Context context, Class dialogCls) {
		
		List dialogList = dialogsFor(context);
		for (Iterator iter = dialogList.iterator(); iter.hasNext();) {
			Dialog dialog = (Dialog)iter.next();
			// Exact class match only, so a subclass of dialogCls is not found.
			if (dialog.getClass().equals(dialogCls)) {
				return (BaseDialog)dialog;
			}
		}
		return null;
	}
	
	public void removeDialog(BaseDialog dialog) {

		UiHelper.logInfo("AuthSDK", "1", dialogsByContext.values());
		
		Collection<List> values = (Collection<List>) dialogsByContext.values();
		for (List dialogList : values) {
			
			// Removes the dialog from every context's list, not just the one it was shown in.
			dialogList.remove(dialog);
		}
		
		UiHelper.logInfo("AuthSDK", "2", dialogsByContext.values());
	}
	

	/**
	 * dismiss all dialogs in the same context
	 */
	public void dismissForContext(Context context) {
		
		String key = context.toString();
		List dialogList = (List)dialogsByContext.get(key);
		if (dialogList != null) {
			for (Iterator iter = dialogList.iterator(); iter.hasNext();) {
				Dialog dialog = (Dialog)iter.next();
				try {
					// Removing before dismissing keeps the entry out of the list even if dismiss
					// throws.
					iter.remove();
					dialog.dismiss();
				} catch (Exception e) {
				}
				
			}
		}
		
		// Drops the key so a later dialogsFor starts with a fresh list.
		dialogsByContext.remove(key);
	}
	
	public void showRealNameAuthDialog(Context context, ResultCallback callback) {
		
		RealNameAuthDialog dialog = new RealNameAuthDialog(context);
		dialog.setCallback(callback);
		
		showDialog(context, dialog);
		
	}
	
	public void showReminderDialog(Context context, String msg, ExitCallback exitCallback) {
		
		ReminderDialog dialog = new ReminderDialog(context, msg);
		dialog.setExitCallback(exitCallback);
		
		showDialog(context, dialog);
	}

	
	public void showRealNameTipDialog(Context context, String caption, VerifyCallback callback){
		
		RealNameTipDialog dialog = new RealNameTipDialog(context, caption);
		dialog.setVerifyCallback(callback);
		
		showDialog(context, dialog);
	}
	
	/**
	 * retrieve the first dialog in context
	 */
	public BaseDialog getTopDialog(Context context) {
		
		List dialogList = dialogsFor(context);
		for (Iterator iter = dialogList.iterator(); iter.hasNext();) {
			// Returns the earliest registered dialog, or null for an empty list, which dialogsFor
			// has just created for this context.
			return (BaseDialog)iter.next();
		}
		return null;
	}
	
	public Class getShownClass() {
		return shownDialogClass;
	}
	
	public void clearShownClass() {
		shownDialogClass = null;
	}

}
