/*
 * Adds nothing to UnityPlayerActivity. The tests start it to become Unity's current activity, and
 * local notifications open it.
 */
package org.torbezo;

import com.unity3d.player.UnityPlayerActivity;

public class HelloKittyActivity extends UnityPlayerActivity {
}
