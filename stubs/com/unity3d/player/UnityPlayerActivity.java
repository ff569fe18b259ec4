// Stand-in for the Unity engine's game activity (com.unity3d.player). The engine is not rebuilt:
// this is a plain Activity that the SDK's SDKMainActivity extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
