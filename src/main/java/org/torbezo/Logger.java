package org.torbezo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logger class to child to Unity Environment.
 * Main application must call SetupLogger in order to work properly.
 * 
 * SetupLogger registers a gameobject to respond to any logging event made from java.
 */
public class Logger {
	/**
	 * Compile-time switch that is never read here; runtime logging is controlled by the
	 * enableLogging argument of SetupLogger.
	 */
	public static final boolean USE_LOG = false;
	
	private static String sGameObjectPath = "";
	private static String sMethodName = "";
	private static boolean sEnableLogging = false;
	
	public static void SetupLogger(String gameObjectPath, String methodName, boolean enableLogging) {
		sGameObjectPath = gameObjectPath;
		sMethodName = methodName;
		
		sEnableLogging = enableLogging;
		
		// Registers the game object under this class name; without it PerformCallback drops every
		// message from Log.
		Utility.setupCallback("org.torbezo.Logger", gameObjectPath);
		
		Log("Logger Succesfully setup.");
	}
	
	public static void Test() {
		Logger.Log("This is a Logger test.");
	}
	
	public static void Log(String message) {
		if (!sEnableLogging) {
			return;
		}
		
		// Until SetupLogger runs, both values are empty and messages are dropped.
		if (sGameObjectPath.length() <= 0 || sMethodName.length() <= 0) {
			return;
		}
		
		Utility.PerformCallback("org.torbezo.Logger", sMethodName, message);
	}
	
	// The tag is ignored; only the message is forwarded.
	public static void Log(String tag, String message) {
		Log(message);
	}
	
	public static void LogException(Exception exc) {
		LogException(exc, "");
	}
	
	public static void LogException(Exception exc, String message) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The full stack trace text is forwarded, not just the exception message.
		exc.printStackTrace(pw);
		
		if(message.length() > 0)
		{
			Log("EXCEPTION (" + message + ") " + sw.toString());
		} else {
			Log("EXCEPTION " + sw.toString());
		}
	}
}
