package app.messages;

import java.util.Comparator;

/**
 * Orders SingleYearMessages by ascending year.
 */
public final class YearComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return u3.a_2.a(((SingleYearMessages) first).getYear(), ((SingleYearMessages) second).getYear());
    }
}
