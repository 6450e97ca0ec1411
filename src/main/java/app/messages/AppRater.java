/*
 * Counts app launches in a private preferences file and, once enough launches and days have
 * passed, shows a three-button dialog asking the user to rate the app. Each call to
 * countLaunchAndMaybeShow counts as one launch. It writes the counter and the first-launch time
 * through one editor, then hands that editor to the dialog so the opt-out button can store its
 * flag.
 */
package app.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    public static void countLaunchAndMaybeShow(final Context mContext) {
        SharedPreferences mPrefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        // Never prompt again once the user has opted out
        if (mPrefs.getBoolean("dontshowagain", false)) { return ; }

        // Increment launch counter
        long launch_count = mPrefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = mPrefs.getLong("date_firstlaunch", 0);
        // Zero is the default for a missing key, so the first-launch time is recorded only once
        // and later calls keep the original value.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt only after at least 7 launches and 3 days since the first launch
        if (launch_count >= 7) {
            // Three days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int. The
            // counter keeps rising and is never reset, so after both thresholds the dialog appears
            // on every launch until the user opts out.
            if (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000)) {
                showRatingDialog(mContext, editor);
            }
        }

        // show does not block, so this apply still runs while the dialog is open, and the new
        // count is saved whether or not the dialog appears.
        editor.apply();
    }

    private static void showRatingDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate NAVADMIN Viewer");

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("If NAVADMIN Viewer is useful, please take a moment to rate it. ");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate NAVADMIN Viewer");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page through an ACTION_VIEW intent, and the dialog then closes
                // without storing anything.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.navadmin")));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses: nothing is stored, so the next launch that passes the thresholds
                // shows the dialog again.
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Uses the same editor that saved the launch count; commit writes
                    // synchronously, and once the flag is set every later call returns before it
                    // counts.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
