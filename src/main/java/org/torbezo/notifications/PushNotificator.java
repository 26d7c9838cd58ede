/*
 * Fetches the GCM registration token for the sender id stored in string resources, using the
 * current Unity activity as context. Any exception is logged and the method returns null, so
 * callers must handle a missing token.
 */
package org.torbezo.notifications;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import org.torbezo.nanounity.R;

public class PushNotificator
{
	public static String getPushToken()
	{
		String token = null;
		Context ctx = UnityPlayer.currentActivity;
		try
		{
			InstanceID instanceID = InstanceID.getInstance(ctx);
			token = instanceID.getToken(ctx.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i("HP", "GCM Sender ID: " + ctx.getString(R.string.gcm_defaultSenderId));
			Log.i("HP", "GCM Registration Token: " + token);
		}
		catch (Exception e)
		{
			Log.d("HP", "Failed to complete token refresh", e);
		}
		return token;
	}
}
