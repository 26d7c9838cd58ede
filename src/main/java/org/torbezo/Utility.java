/*
 * Static helpers shared by the Android side: joining strings, looking up resource ids by name,
 * reading the app's package info, and routing messages to game objects through
 * UnityPlayer.UnitySendMessage. Package info is fetched from UnityPlayer.currentActivity on first
 * use and cached in sPackageInfo. Callbacks need two steps in order: setupCallback stores a game
 * object path under a Java class key, and PerformCallback later sends to that path. A message
 * whose key was never registered is dropped.
 */
package org.torbezo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class Utility {
	static private PackageInfo sPackageInfo = null;
	
	/**
	 * Only the last item skips the separator, e.g. ("-", "a", "b", "c") gives "a-" and "b-" from
	 * the loop, then "c", so "a-b-c"; no items gives "".
	 */
	public static String JoinStrings(String separator, String... items) {
		String result = "";
		
		for(int i = 0; i < items.length - 1; ++i) {
			result += items[i] + separator;
		}
		
		if (items.length > 0) {
			result += items[items.length - 1];
		}
		
		return result;
	}
	
	/**
	 * Android's getIdentifier returns 0 when no resource of that name and type exists in the app's
	 * package.
	 */
	public static int getStringResource(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
    }

    public static int getLayoutResource(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
    }
    
    public static int getIdResource(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }
    
    /**
     * A NameNotFoundException leaves sPackageInfo null, so the getters fall back to "" or 0 and
     * the lookup is tried again on the next call.
     */
    private static void setupPackageInfo() {
    	if(sPackageInfo == null) {
    		try {
	    		sPackageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
	    	} catch (PackageManager.NameNotFoundException e) {}
    	}
    }
    
    public static String getAppVersionName() {
    	setupPackageInfo();
    	return sPackageInfo != null ? sPackageInfo.versionName : "";
    }
    
    public static int getAppVersionCode() {
    	setupPackageInfo();
    	return sPackageInfo != null ? sPackageInfo.versionCode : 0;
    }
    
    public static String getPackageName() {
    	setupPackageInfo();
    	return sPackageInfo != null ? sPackageInfo.packageName : "";
    }
    
    public static int getOBBSize() {
    	return 10;
    }
    
    /**
     * Holds one game object path per Java class key; a second setupCallback with the same key
     * replaces the first.
     */
    private static HashMap<String, String> respondingGameObjects = new HashMap<String, String>(); 
    
    public static void setupCallback(String javaClass, String gameObjectPath) {
    	respondingGameObjects.put(javaClass, gameObjectPath);
    }
    
    public static void PerformCallback(String javaClass, String methodName, String message) {
    	if (javaClass == null) {
    		return;
    	}
    	
		if (!respondingGameObjects.containsKey(javaClass)) {
			return;
		}
    	
		UnityPlayer.UnitySendMessage(respondingGameObjects.get(javaClass), methodName, message);
	}
}
