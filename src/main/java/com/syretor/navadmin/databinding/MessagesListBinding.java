/*
 * Holds the message list layout's search field, cancel button and list, each looked up by id once
 * when the layout is inflated, so callers use these fields and getRoot instead of their own
 * lookups. A missing id leaves its field null, as findViewById returns null.
 */
package com.syretor.navadmin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.syretor.navadmin.R;

/**
 * View binding for res/layout/messages_list.xml, as the Android build generates it.
 */
public final class MessagesListBinding {
    private final View rootView;
    public final EditText searchInput;
    public final Button cancelButton;
    public final ListView messageList;

    private MessagesListBinding(View rootView) {
        this.rootView = rootView;
        this.searchInput = rootView.findViewById(R.id.searchInput);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
        this.messageList = rootView.findViewById(R.id.messageList);
    }

    public static MessagesListBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and unattached, so the caller attaches the root itself, such as
        // by setting it as the activity's content.
        return new MessagesListBinding(inflater.inflate(R.layout.messages_list, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
