/*
 * Holds one search hit as a value: a message number and year, the search term and a text snippet.
 * It can be compared, hashed and sent through an Android Parcel. equals and hashCode use all four
 * fields, and the Parcel form writes them in the same order that CREATOR reads them back.
 */
package app.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class SearchResult implements Parcelable {

    private final int messageNumber;
    private final int year;
    private String searchTerm;
    private String snippet;

    public final String getSnippet() {
        return snippet;
    }

    public final int getMessageNumber() {
        return messageNumber;
    }

    public SearchResult(int messageNumber, int year, String searchTerm, String snippet) {
        // Both strings are required, so a Parcel that yields null for either one makes
        // createFromParcel throw.
        Objects.requireNonNull(searchTerm, "searchTerm");
        Objects.requireNonNull(snippet, "snippet");
        this.messageNumber = messageNumber;
        this.year = year;
        this.searchTerm = searchTerm;
        this.snippet = snippet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchResult)) {
            return false;
        }
        SearchResult result = (SearchResult) other;
        if (messageNumber != result.messageNumber) {
            return false;
        }
        if (year != result.year) {
            return false;
        }
        if (!Objects.equals(searchTerm, result.searchTerm)) {
            return false;
        }
        if (!Objects.equals(snippet, result.snippet)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals over all four fields; the strings can be hashed directly because the
        // constructor rejects null and no method reassigns them.
        return ((messageNumber * 31 + year) * 31 + searchTerm.hashCode()) * 31 + snippet.hashCode();
    }

    @Override
    public String toString() {
        return "SearchResult(messageNumber=" + messageNumber + ", year=" + year + ", searchTerm=" + searchTerm + ", snippet=" + snippet + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Objects.requireNonNull(parcel, "parcel");
        // The order is int, int, string, string and must match createFromParcel.
        parcel.writeInt(messageNumber);
        parcel.writeInt(year);
        parcel.writeString(searchTerm);
        parcel.writeString(snippet);
    }

    public static final class SearchResultCreator implements Parcelable.Creator<SearchResult> {
        @Override
        public SearchResult createFromParcel(Parcel parcel) {
            Objects.requireNonNull(parcel, "parcel");
            // Java evaluates arguments left to right, so the reads follow the write order:
            // messageNumber, year, searchTerm, snippet.
            return new SearchResult(parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString());
        }
        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    }
    /**
     * Android finds the creator through this static field named CREATOR.
     */
    public static final Creator<SearchResult> CREATOR=new SearchResultCreator();
}
