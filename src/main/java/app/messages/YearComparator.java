package app.messages;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders SingleYearMessages by ascending year.
 */
public final class YearComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((SingleYearMessages) first).getYear(), ((SingleYearMessages) second).getYear());
    }
}
