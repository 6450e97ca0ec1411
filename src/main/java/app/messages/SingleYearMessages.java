/*
 * Holds what the server reports for one year of messages, as read by NavAdminClient.parseYearList:
 * the year, the latest message number, and an access URL prefix and suffix. It is an immutable
 * value, compared and hashed over all four fields. It can be sent through an Android Parcel,
 * written and read back in the same field order.
 */
package app.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class SingleYearMessages implements Parcelable {
    private final int year;
    private final int latestMessageNumber;
    private final String accessURLPrefix;
    private final String accessURLSuffix;

    public SingleYearMessages(int year, int latestMessageNumber, String accessURLPrefix, String accessURLSuffix) {
        // Both strings must be present; parseYearList uses getString, which never yields null, and
        // a Parcel that yields null makes createFromParcel throw here.
        Objects.requireNonNull(accessURLPrefix, "accessURLPrefix");
        Objects.requireNonNull(accessURLSuffix, "accessURLSuffix");
        this.year = year;
        this.latestMessageNumber = latestMessageNumber;
        this.accessURLPrefix = accessURLPrefix;
        this.accessURLSuffix = accessURLSuffix;
    }

    public final int getLatestMessageNumber() {
        return latestMessageNumber;
    }

    public final String getAccessURLPrefix (){
        return accessURLPrefix;
    }

    public final String getAccessURLSuffix() {
        return accessURLSuffix;
    }

    public final int getYear() {
        return year;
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
        if (!(other instanceof SingleYearMessages)) {
            return false;
        }
        SingleYearMessages messages = (SingleYearMessages) other;
        if (year != messages.year) {
            return false;
        }
        if (latestMessageNumber != messages.latestMessageNumber) {
            return false;
        }
        if (!Objects.equals(accessURLPrefix, messages.accessURLPrefix)) {
            return false;
        }
        if (!Objects.equals(accessURLSuffix, messages.accessURLSuffix)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals over the same four fields; int overflow in the products just
        // wraps.
        return ((year * 31 + latestMessageNumber) * 31 + accessURLPrefix.hashCode()) * 31 + accessURLSuffix.hashCode();
    }

    @Override
    public String toString() {
        return "SingleYearMessagesResponse(year=" + year + ", latestMessageNumber=" + latestMessageNumber + ", accessURLPrefix=" + accessURLPrefix
                + ", accessURLSuffix=" + accessURLSuffix + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Objects.requireNonNull(parcel, "parcel");
        // Written as int, int, string, string; createFromParcel reads them in that order.
        parcel.writeInt(year);
        parcel.writeInt(latestMessageNumber);
        parcel.writeString(accessURLPrefix);
        parcel.writeString(accessURLSuffix);
    }

    public static final class SingleYearMessagesCreator implements Parcelable.Creator<SingleYearMessages> {
        @Override
        public SingleYearMessages createFromParcel(Parcel parcel) {
            Objects.requireNonNull(parcel, "parcel");
            // Arguments are evaluated left to right, so year comes first, then
            // latestMessageNumber, prefix and suffix.
            return new SingleYearMessages(parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString());
        }
        @Override
        public SingleYearMessages[] newArray(int size) {
            return new SingleYearMessages[size];
        }
    }
    /**
     * The static field that Android looks up by the name CREATOR to rebuild instances.
     */
    public static final Creator<SingleYearMessages> CREATOR=new SingleYearMessagesCreator();
}
