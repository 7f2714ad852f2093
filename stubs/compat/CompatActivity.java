// Stand-in for the support library's compat activity, which can't be had here: a plain Activity.
package compat;

import android.app.Activity;

public class CompatActivity extends Activity {
}
