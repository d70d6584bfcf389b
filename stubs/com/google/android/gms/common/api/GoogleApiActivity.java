// Stand-in for Play services' GoogleApiActivity (the screen that resolves Play services errors).
package com.google.android.gms.common.api;

import android.app.Activity;

public class GoogleApiActivity extends Activity {
}
