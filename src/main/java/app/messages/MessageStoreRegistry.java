/*
 * Keeps one process-wide MessageDatabase in static fields. The first register call stores it and
 * later calls are ignored. acquire returns it, or null before registration, and counts the caller,
 * while release lowers that count; acquireOrOpen combines acquire and register.
 */
package app.messages;

import android.content.Context;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class MessageStoreRegistry {
    /**
     * Set to this by the first register and afterwards used only as the registered-once flag.
     */
    private static MessageStoreRegistry instance;
    private static MessageDatabase helper;
    public static final MessageStoreRegistry INSTANCE = new MessageStoreRegistry();
    private static final AtomicInteger activeCount = new AtomicInteger();

    private MessageStoreRegistry() {
    }

    public final MessageDatabase acquire() {
        activeCount.incrementAndGet();
        // Returns null until register has run, though the count is raised either way.
        return helper;
    }

    /**
     * Like acquire, but first registers a database of the application context when none is yet.
     */
    final MessageDatabase acquireOrOpen(Context context) {
        MessageDatabase database = acquire();
        if (database == null) {
            database = new MessageDatabase(context.getApplicationContext());
            register(database);
        }
        return database;
    }

    // Only the first registered helper is kept
    public final synchronized void register(MessageDatabase helper) {
        Objects.requireNonNull(helper, "helper");
        if (instance == null) {
            instance = this;
            MessageStoreRegistry.helper = helper;
        }

    }

    public final void release() {
        activeCount.decrementAndGet();
    }
}
