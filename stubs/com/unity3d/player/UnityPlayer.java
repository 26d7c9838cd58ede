// Stand-in for Unity's engine: what the game's Java side reads of it and sends to it. Unity itself
// is not rebuilt; a message is written to the log under the tag "Unity", as Unity would receive it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
