/*
 * Backs the list of one year's messages of one type. The constructor copies the year's stored
 * messages into messages, and shown points at that same list until a search finishes, so
 * updateMessage's inserts and replacements appear at once while no search is shown. Store reads
 * run on the calling thread, and each acquireOrOpen is paired with release. Changes to messages,
 * shown and snippets from updateMessage and from finished searches are posted to the main looper,
 * where getView reads them.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * A year's stored messages, newest first. While a search is done it shows only the hits, each with
 * its snippet.
 */
public final class MessagesListAdapter extends BaseAdapter {
    private final Context context;
    private final MessageTypes.MessageType type;
    private final SingleYearMessages year;
    /**
     * updateMessage's insertion scan relies on this list staying in descending message-number
     * order, the order the rows show.
     */
    private final List<AdminMessage> messages;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Either messages itself or a separate list of search hits; while hits are shown,
     * updateMessage changes only messages, and its changes appear once the search is turned off.
     */
    private List<AdminMessage> shown;
    /**
     * Holds snippet text by message number, only for the current hits.
     */
    private Map<Integer, String> snippets = new HashMap<>();
    private MessageTypes.SearchState searchState = MessageTypes.SearchState.SearchOff;
    private NavAdminDelegate delegate;

    public MessagesListAdapter(Context context, MessageTypes.MessageType type, SingleYearMessages year) {
        this.context = context;
        this.type = type;
        this.year = year;
        // Copied into an ArrayList so later inserts and replacements leave the store's returned
        // list untouched.
        this.messages = new ArrayList<>(MessageStoreRegistry.INSTANCE.acquireOrOpen(context).getMessagesForYear(type, year.getYear()));
        MessageStoreRegistry.INSTANCE.release();
        this.shown = messages;
    }

    public final void setDelegate(NavAdminDelegate delegate) {
        this.delegate = delegate;
    }

    public final AdminMessage getMessage(int i) {
        return shown.get(i);
    }

    /**
     * Re-reads a message whose fetch has ended and puts it in its row, or in a new row in number
     * order where it had none.
     */
    public final void updateMessage(int number, Context context) {
        AdminMessage message = MessageStoreRegistry.INSTANCE.acquireOrOpen(context).findMessage(type, number, year.getYear());
        MessageStoreRegistry.INSTANCE.release();
        // A number the store does not hold leaves the list as it was.
        if (message == null) {
            return;
        }
        // The list is changed on the main thread, where the rows are drawn.
        uiHandler.post(() -> {
            int i = 0;
            // Steps past every newer message: for numbers 9, 7, 3 and number 5 the scan stops at
            // index 2, so 5 goes between 7 and 3, while number 7 stops at index 1 and replaces
            // that row.
            while (i < messages.size() && messages.get(i).getMessageNumber() > number) {
                i++;
            }
            if (i < messages.size() && messages.get(i).getMessageNumber() == number) {
                messages.set(i, message);
            } else {
                messages.add(i, message);
            }
            notifyDataSetChanged();
        });
    }

    /**
     * SearchInProgress searches the year (on the calling worker thread) and shows the hits only if
     * a permit can still be taken: clearing the search or starting another drains them. Any other
     * state shows the whole list again.
     */
    public final void setSearchState(MessageTypes.SearchState state, String term, NavAdminDelegate delegate, Semaphore permits) {
        // Any state other than SearchInProgress, SearchDone included, turns the search off and
        // shows the full list straight away, without posting.
        if (state != MessageTypes.SearchState.SearchInProgress) {
            searchState = MessageTypes.SearchState.SearchOff;
            shown = messages;
            notifyDataSetChanged();
            return;
        }
        List<SearchResult> results = MessageStoreRegistry.INSTANCE.acquireOrOpen(context).searchMessages(type, term, year.getYear());
        MessageStoreRegistry.INSTANCE.release();
        uiHandler.post(() -> {
            if (!permits.tryAcquire()) {
                return;
            }
            List<AdminMessage> hits = new ArrayList<>();
            Map<Integer, String> hitSnippets = new HashMap<>();
            // Hits follow the order of results, not the list's order; a result whose number is not
            // in messages is skipped, and each kept hit takes its snippet.
            for (SearchResult result : results) {
                for (AdminMessage message : messages) {
                    if (message.getMessageNumber() == result.getMessageNumber()) {
                        hits.add(message);
                        hitSnippets.put(result.getMessageNumber(), result.getSnippet());
                    }
                }
            }
            // SearchDone makes getView show snippets instead of subjects or status text.
            searchState = MessageTypes.SearchState.SearchDone;
            shown = hits;
            snippets = hitSnippets;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public AdminMessage getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message number serves as the row id, so a row keeps its id across updates and
        // searches.
        return shown.get(position).getMessageNumber();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both text views are set below for every position, so no
        // old text remains.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        AdminMessage message = getItem(position);
        String detail;
        // A search snippet takes precedence over every other state, even for a message that is not
        // available or still downloading.
        if (searchState == MessageTypes.SearchState.SearchDone) {
            detail = snippets.get(message.getMessageNumber());
        } else if (message.getNotAvailable()) {
            detail = "Not available";
        } else if (message.isDownloaded()) {
            detail = message.getSubject();
        } else {
            detail = "Downloading...";
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(MessageTypes.INSTANCE.typeName(type) + " " + message.getMessageNumber() + "/" + message.getYear());
        ((TextView) row.findViewById(android.R.id.text2)).setText(detail);
        return row;
    }
}
