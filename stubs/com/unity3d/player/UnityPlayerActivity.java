/* Stand-in for Unity's UnityPlayerActivity: the host engine's Activity the game's MainActivity extends. A plain Activity. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
