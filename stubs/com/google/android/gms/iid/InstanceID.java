// Stand-in for Google's push messaging (not served here). Registration needs Google's server, so the
// token is made on the device: an instance id created once at random and kept in the app's
// preferences, joined with the sender and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mPrefs;

	private InstanceID(Context context) {
		mPrefs = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
		String id = mPrefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			mPrefs.edit().putString("id", id).apply();
		}
		return id + ":" + authorizedEntity + ":" + scope;
	}
}
