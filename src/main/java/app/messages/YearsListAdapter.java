/*
 * Backs the years screen's list for one message type. The constructor reads the years
 * synchronously on its calling thread, while reload reads on a worker thread and posts only the
 * swap and the change notice to the main looper. Each read pairs acquireOrOpen with release.
 */
package app.messages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The years screen's list: one row per stored year of a message type, newest first, showing the
 * year and its latest message number.
 */
public final class YearsListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<SingleYearMessages> years;

    public YearsListAdapter(Context context, MessageTypes.MessageType type) {
        this.inflater = LayoutInflater.from(context);
        this.years = readYears(context, type);
    }

    /**
     * Reads the years of type on the calling (worker) thread; the list changes on the UI thread.
     */
    public final void reload(Context context, MessageTypes.MessageType type) {
        List<SingleYearMessages> read = readYears(context, type);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Replaces the reference instead of the contents, so a list getView is reading is
            // never changed under it.
            years = read;
            notifyDataSetChanged();
        });
    }

    private static List<SingleYearMessages> readYears(Context context, MessageTypes.MessageType type) {
        List<SingleYearMessages> read = MessageStoreRegistry.INSTANCE.acquireOrOpen(context).getYears(type);
        MessageStoreRegistry.INSTANCE.release();
        return read;
    }

    @Override
    public int getCount() {
        return years.size();
    }

    @Override
    public SingleYearMessages getItem(int position) {
        return years.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The year number serves as the row id.
        return years.get(position).getYear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        // For year 2002 with latest message 3 the row reads 2002 over Latest message: 3.
        SingleYearMessages year = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(String.valueOf(year.getYear()));
        ((TextView) row.findViewById(android.R.id.text2)).setText("Latest message: " + year.getLatestMessageNumber());
        return row;
    }
}
