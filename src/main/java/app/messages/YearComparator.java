/*
 * Orders year summaries by ascending year, without the overflow risk of subtracting the two ints.
 */
package app.messages;

import java.util.Comparator;

public final class YearComparator implements Comparator<SingleYearMessages> {
    @Override
    public final int compare(SingleYearMessages first, SingleYearMessages second) {
        return Integer.compare(first.getYear(), second.getYear());
    }
}
