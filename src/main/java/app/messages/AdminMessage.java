/*
 * Holds one administrative message (number, year, date, link, subject, body and two status flags)
 * as a mutable value that Android can pass between components through a Parcel. The constructor
 * and every setter reject null strings, so the four text fields are never null; hashCode relies on
 * this when it calls their hashCode directly. writeToParcel and the nested creator must keep the
 * same field order, and equals and hashCode both cover all eight fields.
 */
package app.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class AdminMessage implements Parcelable {
    /**
     * Android finds this static field by name when it rebuilds instances from a Parcel.
     */
    public static final Parcelable.Creator<AdminMessage> CREATOR = new AdminMessageCreator();
    /**
     * Together with year, this identifies a message: MessageDatabase uses the pair as the primary
     * key of its messages tables.
     */
    private final int messageNumber;
    private final int year;
    /**
     * There is no setter for this field, so the date is fixed after construction even though the
     * field is not final.
     */
    private String messageDate;
    private String weblink;
    private String subject;
    private String body;
    private boolean notAvailable;
    private boolean isDownloaded;

    public AdminMessage(int messageNumber, int year, String messageDate, String weblink, String subject, String body, boolean notAvailable, boolean isDownloaded) {
        // The checks run before any field is assigned, so a null argument throws before the object
        // is built; createFromParcel depends on this, because a null string read from a Parcel
        // also throws here.
        Objects.requireNonNull(messageDate, "messageDate");
        Objects.requireNonNull(weblink, "weblink");
        Objects.requireNonNull(subject, "subject");
        Objects.requireNonNull(body, "body");
        this.messageNumber = messageNumber;
        this.year = year;
        this.messageDate = messageDate;
        this.weblink = weblink;
        this.subject = subject;
        this.body = body;
        this.notAvailable = notAvailable;
        this.isDownloaded = isDownloaded;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getMessageDate() {
        return this.messageDate;
    }

    public final int getMessageNumber() {
        return this.messageNumber;
    }

    public final boolean getNotAvailable() {
        return this.notAvailable;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public final String getSubject() {
        return this.subject;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        else if (!(other instanceof AdminMessage)) {
            return false;
        }
        else {
            AdminMessage that = (AdminMessage)other;
            // Both flags are compared as well, so two copies of the same message that differ only
            // in download state are not equal.
            if (this.messageNumber != that.messageNumber) {
                return false;
            } else if (this.year != that.year) {
                return false;
            } else if (!Objects.equals(this.messageDate, that.messageDate)) {
                return false;
            } else if (!Objects.equals(this.weblink, that.weblink)) {
                return false;
            } else if (!Objects.equals(this.subject, that.subject)) {
                return false;
            } else if (!Objects.equals(this.body, that.body)) {
                return false;
            } else if (this.notAvailable != that.notAvailable) {
                return false;
            } else {
                return this.isDownloaded == that.isDownloaded;
            }
        }
    }

    public final String getWeblink() {
        return this.weblink;
    }

    public final int getYear() {
        return this.year;
    }

    public final boolean isDownloaded() {
        return this.isDownloaded;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in declaration order, and int overflow wraps
        // silently. For messageNumber 5 and year 2020, the first step gives 5 * 31 + 2020 = 2175.
        // The setters change hashed fields, so an instance must not be mutated while it is held in
        // a hash-based collection.
        int result = (((((this.messageNumber * 31 + this.year) * 31 + this.messageDate.hashCode()) * 31 + this.weblink.hashCode()) * 31 + this.subject.hashCode()) * 31 + this.body.hashCode()) * 31;
        // Each boolean adds 1 or 0, so two messages that differ only in notAvailable end up 31
        // apart before the last flag is added.
        result = (result + (this.notAvailable ? 1 : 0)) * 31;
        return result + (this.isDownloaded ? 1 : 0);
    }

    public final void setBody(String body) {
        Objects.requireNonNull(body, "body");
        this.body = body;
    }

    public final void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public final void setNotAvailable(boolean notAvailable) {
        this.notAvailable = notAvailable;
    }

    public final void setSubject(String subject) {
        Objects.requireNonNull(subject, "subject");
        this.subject = subject;
    }

    public final void setWeblink(String weblink) {
        Objects.requireNonNull(weblink, "weblink");
        this.weblink = weblink;
    }

    @Override
    public String toString() {
        return "AdminMessage(messageNumber=" + this.messageNumber + ", year=" + this.year + ", messageDate=" + this.messageDate + ", weblink=" + this.weblink + ", subject=" + this.subject + ", body=" + this.body + ", notAvailable=" + this.notAvailable + ", isDownloaded=" + this.isDownloaded + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Objects.requireNonNull(out, "out");
        // This write order must match the constructor argument order that createFromParcel reads,
        // so adding a field means changing both places.
        out.writeInt(this.messageNumber);
        out.writeInt(this.year);
        out.writeString(this.messageDate);
        out.writeString(this.weblink);
        out.writeString(this.subject);
        out.writeString(this.body);
        // A Parcel has no boolean write here, so each flag is stored as int 1 or 0 and read back
        // with != 0.
        out.writeInt(this.notAvailable ? 1 : 0);
        out.writeInt(this.isDownloaded ? 1 : 0);
    }

    public static final class AdminMessageCreator implements Parcelable.Creator<AdminMessage> {

        @Override
        public final AdminMessage createFromParcel(Parcel parcel) {
            Objects.requireNonNull(parcel, "parcel");
            // Java evaluates arguments from left to right, so these reads consume the parcel in
            // the same order that writeToParcel wrote it.
            return new AdminMessage(parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0);
        }

        @Override
        public final AdminMessage[] newArray(int size) {
            // The new array is filled with nulls.
            return new AdminMessage[size];
        }
    }
}
