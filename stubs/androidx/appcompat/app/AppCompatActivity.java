/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry this project reaches
 * serves: the app uses nothing beyond the platform Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
