package app.messages;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide holder for a single MessageDatabase. Callers are counted between acquire and
 * release.
 */
public final class MessageStoreRegistry {
    private static MessageStoreRegistry instance;
    private static MessageDatabase helper;
    public static final MessageStoreRegistry INSTANCE = new MessageStoreRegistry();
    private static final AtomicInteger activeCount = new AtomicInteger();

    private MessageStoreRegistry() {
    }

    /**
     * Returns null until register has been called. The counter still goes up in that case.
     */
    public final MessageDatabase acquire() {
        activeCount.incrementAndGet();
        return helper;
    }

    // Only the first registered helper is kept
    public final synchronized void register(MessageDatabase helper) {
        Objects.requireNonNull(helper, "helper");
        if (instance == null) {
            instance = this;
            MessageStoreRegistry.helper = helper;
        }

    }

    /**
     * Must be paired with each acquire. Nothing stops the count from going below zero.
     */
    public final void release() {
        activeCount.decrementAndGet();
    }
}
