/*
 * Keeps a process-wide stack of live activities behind a lazy singleton. pushActivity and
 * popActivity add and remove entries and log the new size. peekActivity reads the top, and
 * getCurrentActivityName and createRestartIntent both build on it. finishAll finishes every entry
 * and empties the stack, and dumpActivityStack logs it from top to bottom.
 */
package com.pelbelio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Stack;

public class ActivityStack {
    /**
     * The field is static but is only created in the private constructor, so it exists only after
     * getInstance has run once. Stack extends Vector, so get(0) is the oldest push.
     */
    private static Stack<Activity> activityStack;
    private static ActivityStack instance;

    private ActivityStack() {
        activityStack = new Stack<>();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * A null activity is ignored. Duplicates are not checked, so pushing the same activity twice
     * takes two slots.
     */
    public void pushActivity(Activity activity) {
        if (activity != null) {
            activityStack.push(activity);
            AppLog.log(
                    UserSession.decodeText(""),
                    StringXor.decodeText("")
                            + activity.getClass().getSimpleName()
                            + UserSession.decodeText("")
                            + activityStack.size()
            );
        }
    }

    /**
     * remove(Object) drops only the first match counted from the bottom, so a twice-pushed
     * activity leaves one copy. An activity not in the stack is ignored without logging.
     */
    public void popActivity(Activity activity) {
        if (activity != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
            AppLog.log(
                    StringXor.decodeText(""),
                    UserSession.decodeText("")
                            + activity.getClass().getSimpleName()
                            + StringXor.decodeText("")
                            + activityStack.size()
            );
        }
    }

    /**
     * Returns the top without removing it, or null on an empty stack. Either case is logged.
     */
    public Activity peekActivity() {
        if (!activityStack.isEmpty()) {
            Activity currentActivity = activityStack.peek();
            AppLog.log(
                    UserSession.decodeText(""),
                    StringXor.decodeText("")
                            + (currentActivity != null ? currentActivity.getClass().getSimpleName() : UserSession.decodeText(""))
            );
            return currentActivity;
        }
        AppLog.log(
                StringXor.decodeText(""),
                UserSession.decodeText("")
        );
        return null;
    }

    public String getCurrentActivityName() {
        Activity currentActivity = peekActivity();
        return currentActivity != null ? currentActivity.getClass().getSimpleName() : null;
    }

    /**
     * Returns null when the stack is empty or the top activity is finishing or destroyed.
     * Otherwise the intent targets the top activity's own package and class. CLEAR_TOP with
     * SINGLE_TOP makes Android reuse that running instance through onNewIntent and close the
     * activities above it.
     */
    public Intent createRestartIntent() {
        Activity currentActivity = peekActivity();
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            Intent restartIntent = new Intent();
            restartIntent.setComponent(new ComponentName(
                    currentActivity.getPackageName(),
                    currentActivity.getClass().getName()
            ));
            restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                  Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppLog.log(
                    StringXor.decodeText(""),
                    UserSession.decodeText("")
                            + currentActivity.getClass().getSimpleName()
            );
            return restartIntent;
        }
        AppLog.log(
                StringXor.decodeText(""),
                UserSession.decodeText("")
        );
        return null;
    }

    /**
     * Matches the exact runtime class with equals, so a subclass of activityClass does not count.
     * An empty stack gives false.
     */
    public boolean hasActivity(Class<?> activityClass) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(activityClass)) {
                return true;
            }
        }
        return false;
    }

    public void finishAll() {
        AppLog.log(
                StringXor.decodeText(""),
                UserSession.decodeText("")
                        + activityStack.size()
        );
        
        // Entries already finishing are skipped so that finish() is not requested twice. Clearing
        // only after the loop keeps the for-each iterator valid.
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        
        activityStack.clear();
    }

    public void dumpActivityStack() {
        AppLog.log(
                StringXor.decodeText(""),
                UserSession.decodeText("")
        );
        
        AppLog.log(
                StringXor.decodeText(""),
                UserSession.decodeText("") +
                        activityStack.size()
        );
        
        // Walks from the top down and labels each entry i + 1. With three activities the newest
        // prints first as 3 and the oldest last as 1.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // Both markers are appended independently, so an activity that is finishing and
            // destroyed shows both.
            String status = "";
            if (activity.isFinishing()) status += StringXor.decodeText("");
            if (activity.isDestroyed()) status += UserSession.decodeText("");
            
            AppLog.log(
                    StringXor.decodeText(""),
                    (i + 1)
                            + UserSession.decodeText("")
                            + activity.getClass().getSimpleName()
                            + status
            );
        }
        
        AppLog.log(
                StringXor.decodeText(""),
                UserSession.decodeText("")
        );
    }

	public static String decode(Object encoded) {
		String obj = (String)encoded;
		int l = obj.length();
		char[] arr = new char[l];
		// characters alternate between two XOR keys, counted from the end
		for (int i = l - 1; i >= 0; i -= 2){
			// Key 0xf goes to the last char and every second one before it, and 0x65 goes to the
			// rest. For length 2, index 1 gets 0xf and index 0 gets 0x65.
			arr[i] = (char)(obj.charAt(i) ^ 0xf);
			if (i - 1 < 0) {
				break;
			}
			arr[i - 1] = (char)(obj.charAt(i - 1) ^ 0x65);
		}
		return new String(arr);
	}
}
