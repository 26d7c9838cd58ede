/*
 * An activity with no code of its own; all its behaviour comes from UnityPlayerActivity.
 */
package org.torbezo;

import com.unity3d.player.UnityPlayerActivity;

public class Chef2Activity extends UnityPlayerActivity {
}
