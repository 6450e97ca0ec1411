/*
 * Stores messages, per-year metadata and a full-text index in SQLite, with three tables for each
 * message type: prefix_years, prefix_messages and prefix_messages_virtual, an fts4 table over
 * number, year and body. tablePrefix turns a type into the name prefix used in every query.
 * Inserts write the messages table and then refresh the matching full-text row. findMessage and
 * getMessagesForYear read the messages table, searchMessages reads the full-text table and filters
 * by year in Java, and getYears lists the year rows. onCreate builds the tables and onUpgrade
 * reruns it.
 */
package app.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;

public final class MessageDatabase extends SQLiteOpenHelper {
    public MessageDatabase(Context context) {
        // Version 2: opening a file created at a lower version calls onUpgrade, which only adds
        // missing tables.
        super(context, "MyDBName1.db", null, 2);
        Objects.requireNonNull(context, "context");
    }

    /**
     * Returns false at the first failed insert. If the main row was written but the full-text
     * insert fails, the message stays in the messages table with no index entry.
     */
    private final boolean insertMessage(SQLiteDatabase db, MessageTypes.MessageType msgType, AdminMessage msg) {
        ContentValues values = new ContentValues();
        values.put("year", msg.getYear());
        values.put("date", msg.getMessageDate());
        values.put("number", msg.getMessageNumber());
        values.put("subject", msg.getSubject());
        values.put("body", msg.getBody());
        values.put("url", msg.getWeblink());
        // SQLite keeps these booleans as integers 1 or 0, and the readers turn them back with > 0.
        values.put("notAvailable", msg.getNotAvailable());
        values.put("downloaded", msg.isDownloaded());
        // CONFLICT_REPLACE on the (number, year) primary key makes a repeated insert overwrite the
        // earlier row instead of failing; on error the call returns -1.
        int result = (int)db.insertWithOnConflict(this.tablePrefix(msgType) + "_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (result == -1) {
            Log.e("NAVADMIN_DBACCESS", "Add msg " + msg.getMessageNumber() + " " + msg.getYear() + " failed for " + msg);
            return false;
        } else {
            Log.e("NAVADMIN_DBACCESS", "Add to DB success for msg " + msg.getMessageNumber() + " " + msg.getYear() + '.');
            // Replace the full-text search row for this message
            db.delete(this.tablePrefix(msgType) + "_messages_virtual", "(number=? AND year=?)", new String[]{String.valueOf(msg.getMessageNumber()), String.valueOf(msg.getYear())});
            ContentValues ftsValues = new ContentValues();
            // fts4 columns have no type affinity: number and year are stored as text so that the
            // delete above, whose arguments are text, finds them.
            ftsValues.put("year", String.valueOf(msg.getYear()));
            ftsValues.put("number", String.valueOf(msg.getMessageNumber()));
            ftsValues.put("body", msg.getBody());
            result = (int)db.insertWithOnConflict(this.tablePrefix(msgType) + "_messages_virtual", null, ftsValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (result == -1) {
                Log.e("NAVADMIN_DBACCESS", "Add fts msg " + msg.getMessageNumber() + ' ' + msg.getYear() + " failed for " + msg);
                return false;
            } else {
                Log.e("NAVADMIN_DBACCESS", "Add to fts DB success for msg " + msg.getMessageNumber() + ' ' + msg.getYear() + '.');
                return true;
            }
        }
    }

    /**
     * Each prefix starts three table names. UNKNOWN maps to a prefix for which onCreate creates no
     * tables.
     */
    private final String tablePrefix(MessageTypes.MessageType mt) {
        String prefix;
        switch (mt) {
            case NAVADMIN:
                prefix = "navadmin";
                break;
            case ALNAV:
                prefix = "alnav";
                break;
            case MARADMIN:
                prefix = "maradmin";
                break;
            case ALMAR:
                prefix = "almar";
                break;
            case UNKNOWN:
                prefix = "UNKNOWN";
                break;
            default:
                // Reached only if the enum gains a constant not listed above.
                throw new NoWhenBranchMatchedException();
        }

        return prefix;
    }

    /**
     * Messages are inserted one by one with no transaction. After a false result, the messages
     * before the failing one stay stored and the rest are not tried.
     */
    public final boolean insertMessages(MessageTypes.MessageType msgType, List<AdminMessage> messages) {
        Objects.requireNonNull(msgType, "msgType");
        Objects.requireNonNull(messages, "messages");
        SQLiteDatabase db = this.getWritableDatabase();
        for (AdminMessage message : messages) {
            if (!this.insertMessage(db, msgType, message)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first failure, like insertMessages. Rows are keyed by year, so a repeated year
     * replaces its earlier row.
     */
    public final boolean insertYears(MessageTypes.MessageType msgType, List<SingleYearMessages> years) {
        Objects.requireNonNull(msgType, "msgType");
        Objects.requireNonNull(years, "years");
        SQLiteDatabase db = this.getWritableDatabase();
        for (SingleYearMessages yr : years) {
            ContentValues values = new ContentValues();
            values.put("year", yr.getYear());
            values.put("latestMsg", yr.getLatestMessageNumber());
            // The prefix value goes into the column named suffix and the suffix value into the
            // column named prefix. getYears reads them back crossed the same way, so both methods
            // must change together.
            values.put("suffix", yr.getAccessURLPrefix());
            values.put("prefix", yr.getAccessURLSuffix());
            int result = (int)db.insertWithOnConflict(this.tablePrefix(msgType) + "_years", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (result == -1) {
                Log.e("NAVADMIN_DBACCESS", "Add years and msg count failed for " + yr);
                return false;
            }
        }

        Log.e("NAVADMIN_DBACCESS", "Add years and msg count success");
        return true;
    }

    public final AdminMessage findMessage(MessageTypes.MessageType msgType, int messageNumber, int year) {
        Objects.requireNonNull(msgType, "msgType");
        SQLiteDatabase db = this.getReadableDatabase();
        // Table names cannot be bound, so the type prefix is joined into the SQL text while year
        // and number are bound as arguments; trimIndent strips the surrounding newlines and common
        // indentation.
        String query = StringsKt.trimIndent("\n            SELECT * FROM " + this.tablePrefix(msgType) + "_messages\n            WHERE year = ? AND number = ?\n            ORDER BY number DESC\n            ");
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(year), String.valueOf(messageNumber)});
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and null is returned.
        cursor.moveToFirst();
        AdminMessage message = null;

        // The last matching row wins
        while (!cursor.isAfterLast()) {
            // The query fixes both primary-key columns, so at most one row can match.
            int yr = cursor.getInt(cursor.getColumnIndex("year"));
            int number = cursor.getInt(cursor.getColumnIndex("number"));
            String msgDate = cursor.getString(cursor.getColumnIndex("date"));
            String weblink = cursor.getString(cursor.getColumnIndex("url"));
            String subject = cursor.getString(cursor.getColumnIndex("subject"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            // Any stored value above 0 counts as true.
            boolean notAvailable = cursor.getInt(cursor.getColumnIndex("notAvailable")) > 0;
            boolean isDownloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) > 0;
            cursor.moveToNext();
            message = new AdminMessage(number, yr, msgDate, weblink, subject, body, notAvailable, isDownloaded);
        }

        cursor.close();
        return message;
    }

    public final List<SearchResult> searchMessages(MessageTypes.MessageType msgType, String searchText, int year) {
        Objects.requireNonNull(msgType, "msgType");
        Objects.requireNonNull(searchText, "searchText");
        SQLiteDatabase db = this.getReadableDatabase();
        // The snippet arguments are empty start and end markers (no highlighting), an empty
        // ellipsis, column 2 (body, after number 0 and year 1) and a size of 20 tokens.
        String query = StringsKt.trimIndent("\n                SELECT year, number, snippet(" + this.tablePrefix(msgType) + "_messages_virtual, '', '', '', 2, 20) AS snippet\n                FROM " + this.tablePrefix(msgType) + "_messages_virtual\n                WHERE " + this.tablePrefix(msgType) + "_messages_virtual MATCH ?\n                ORDER BY number DESC\n            ");
        // Each word is quoted, so quotes, hyphens and operator words are searched as plain text; the
        // "*" in the last quote makes it a prefix match, so "pay" also matches "payment".
        Cursor cursor = db.rawQuery(query, new String[]{"\"" + searchText.replace('"', ' ').trim().replaceAll("\\s+", "\" \"") + "*\""});
        cursor.moveToFirst();
        List<SearchResult> results = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            int yr = cursor.getInt(cursor.getColumnIndex("year"));
            // Year is filtered here rather than in SQL, so matches from every year are read and
            // skipped. Each result keeps the raw input text, not the quoted query.
            if (yr == year) {
                int number = cursor.getInt(cursor.getColumnIndex("number"));
                String snippet = cursor.getString(cursor.getColumnIndex("snippet"));
                results.add(new SearchResult(number, yr, searchText, snippet));
            }

            cursor.moveToNext();
        }

        cursor.close();
        Log.e("DB", results.size() + " messages found search term " + searchText + " " + year);
        return results;
    }

    /**
     * Returns the rows of one year with the highest number first, or an empty list when the year
     * has none.
     */
    public final List<AdminMessage> getMessagesForYear(MessageTypes.MessageType msgType, int year) {
        Objects.requireNonNull(msgType, "msgType");
        SQLiteDatabase db = this.getReadableDatabase();
        String query = StringsKt.trimIndent("\n            SELECT * FROM " + this.tablePrefix(msgType) + "_messages\n            WHERE year = ?\n            ORDER BY number DESC\n            ");
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(year)});
        cursor.moveToFirst();
        List<AdminMessage> messages = new ArrayList<>();

        while(!cursor.isAfterLast()) {
            int yr = cursor.getInt(cursor.getColumnIndex("year"));
            int number = cursor.getInt(cursor.getColumnIndex("number"));
            String msgDate = cursor.getString(cursor.getColumnIndex("date"));
            String weblink = cursor.getString(cursor.getColumnIndex("url"));
            String title = cursor.getString(cursor.getColumnIndex("subject"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            boolean notAvailable = cursor.getInt(cursor.getColumnIndex("notAvailable")) > 0;
            boolean isDownloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) > 0;
            messages.add(new AdminMessage(number, yr, msgDate, weblink, title, body, notAvailable, isDownloaded));
            cursor.moveToNext();
        }

        cursor.close();
        return messages;
    }

    /**
     * Returns every stored year row, newest year first, and an empty list before any insertYears
     * call.
     */
    public final List<SingleYearMessages> getYears(MessageTypes.MessageType msgType) {
        Objects.requireNonNull(msgType, "msgType");
        SQLiteDatabase db = this.getReadableDatabase();
        String query = StringsKt.trimIndent("\n            SELECT *\n            FROM " + this.tablePrefix(msgType) + "_years\n            ORDER BY year DESC\n        ");
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        List<SingleYearMessages> years = new ArrayList<>();

        while(!cursor.isAfterLast()) {
            int yr = cursor.getInt(cursor.getColumnIndex("year"));
            int latestMsg = cursor.getInt(cursor.getColumnIndex("latestMsg"));
            // Reading the suffix column into prefix undoes the crossing made in insertYears.
            String prefix = cursor.getString(cursor.getColumnIndex("suffix"));
            String suffix = cursor.getString(cursor.getColumnIndex("prefix"));
            years.add(new SingleYearMessages(yr, latestMsg, prefix, suffix));
            cursor.moveToNext();
        }

        cursor.close();
        return years;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Objects.requireNonNull(db, "db");
        // Tables are created only for these four types, not for UNKNOWN.
        for (MessageTypes.MessageType mt : Arrays.asList(new MessageTypes.MessageType[]{MessageTypes.MessageType.NAVADMIN, MessageTypes.MessageType.ALNAV, MessageTypes.MessageType.MARADMIN, MessageTypes.MessageType.ALMAR})) {
            String query = StringsKt.trimIndent("\n            CREATE TABLE IF NOT EXISTS " + this.tablePrefix(mt) + "_years (\n                year integer,\n                latestMsg integer,\n                suffix text,\n                prefix text,\n                PRIMARY KEY(year ASC)\n            )\n        ");
            db.execSQL(query);
            // The composite primary key is what lets CONFLICT_REPLACE in insertMessage overwrite a
            // message with the same number and year.
            query = StringsKt.trimIndent("\n            CREATE TABLE IF NOT EXISTS " + this.tablePrefix(mt) + "_messages (\n                year integer,\n                date text,\n                number integer,\n                subject text,\n                body text,\n                url text,\n                notAvailable integer,\n                downloaded integer,\n                FOREIGN KEY(year) REFERENCES " + this.tablePrefix(mt) + "_years(year),\n                PRIMARY KEY(number ASC, year ASC)\n                )\n        ");
            db.execSQL(query);
            query = StringsKt.trimIndent("\n            CREATE VIRTUAL TABLE IF NOT EXISTS " + this.tablePrefix(mt) + "_messages_virtual USING fts4(number, year, body)\n        ");
            db.execSQL(query);
            Log.e("NAVADMIN_DBACCESS", "Tables created for " + mt);
        }

    }

    // Creates any tables that are still missing
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Objects.requireNonNull(db, "db");
        // Every statement uses IF NOT EXISTS, so existing tables and their rows stay as they are;
        // a changed column list in onCreate would not reach tables that already exist.
        this.onCreate(db);
    }
}
