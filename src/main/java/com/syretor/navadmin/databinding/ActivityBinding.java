/*
 * Holds the layout's type spinner, pull-to-refresh layout and list, each looked up by id once when
 * the layout is inflated, so callers use these fields and getRoot instead of their own lookups. A
 * missing id leaves its field null, as findViewById returns null.
 */
package com.syretor.navadmin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syretor.navadmin.R;

/**
 * View binding for res/layout/activity.xml, as the Android build generates it.
 */
public final class ActivityBinding {
    private final View rootView;
    public final Spinner spinner;
    public final SwipeRefreshLayout refresh;
    public final ListView list;

    private ActivityBinding(View rootView) {
        this.rootView = rootView;
        this.spinner = rootView.findViewById(R.id.spinner);
        this.refresh = rootView.findViewById(R.id.refresh);
        this.list = rootView.findViewById(R.id.list);
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and unattached, so the caller attaches the root, such as by
        // setting it as content.
        return new ActivityBinding(inflater.inflate(R.layout.activity, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
