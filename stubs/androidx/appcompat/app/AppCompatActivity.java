// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: a platform
// Activity whose support action bar is the platform action bar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
