// Stand-in for the Google Play games samples' BaseGameActivity (only its presence is checked). Not the real library.
package com.google.example.games.basegameutils;

import android.app.Activity;

public abstract class BaseGameActivity extends Activity {
}
