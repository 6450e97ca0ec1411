/*
 * Sends the three server requests through Fuel, and each reply comes back asynchronously to a
 * callback object that reports to the caller's delegate. fetchMessages asks for the years of one
 * message type and hands the JSON reply to YearsCallback, which uses ErrorCallback for failures.
 * fetchBroadcast hands the raw reply to BroadcastCallback. fetchMessage asks for one message by
 * type, year and number and hands the reply to MessageCallback. parseYearList, called back from
 * YearsCallback, turns the years object into a list sorted by year.
 */
package app.messages;

import android.util.Log;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.json.FuelJsonKt;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavAdminClient {

    /**
     * The only instance, since the constructor is private; each callback hands it back to the
     * delegate.
     */
    public static final NavAdminClient INSTANCE = new NavAdminClient();

    private NavAdminClient() {
    }

    public final void fetchMessages(MessageTypes.MessageType messageType, NavAdminDelegate delegate) {
        // serverURL declares MalformedURLException, so the body is wrapped and any throwable is
        // rethrown unchecked, leaving this method without a throws clause.
        try {
            Objects.requireNonNull(messageType, "messageType");
            Objects.requireNonNull(delegate, "delegate");
            URL requestURL = serverURL("/messages");

            List<Pair<String, String>> parameters = new ArrayList<>();
            String typeName = MessageTypes.INSTANCE.typeName(messageType);
            // Fuel sends these pairs as a query string, here /messages?type= followed by the type
            // name.
            parameters.add(new Pair<String, String>("type", typeName));

            ErrorCallback errorCallback = new ErrorCallback(delegate, this);

            YearsCallback yearsCallback = new YearsCallback(errorCallback, messageType, delegate, this);

            Log.e("network", requestURL.toExternalForm());
            String request = requestURL.toExternalForm();
            FuelJsonKt.responseJson(Fuel.INSTANCE.get(request, parameters),
                    yearsCallback
            );
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void fetchBroadcast(NavAdminDelegate delegate) {
        try {
            Objects.requireNonNull(delegate, "delegate");
            URL requestURL = serverURL("/broadcast");

            BroadcastCallback broadcastCallback = new BroadcastCallback(delegate, this);

            String broadcastRequest = requestURL.toExternalForm();
            // No query parameters; the raw bytes go to BroadcastCallback rather than to a JSON
            // parser.
            Fuel.INSTANCE.get(broadcastRequest, null).response(
                    broadcastCallback
            );
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void fetchMessage(MessageTypes.MessageType messageType , SingleYearMessages singleYearMessage, int number, NavAdminDelegate delegate) throws MalformedURLException {
        Objects.requireNonNull(messageType, "messageType");
        Objects.requireNonNull(singleYearMessage, "singleYearMessage");
        Objects.requireNonNull(delegate, "delegate");
        URL requestURL = serverURL("/message");

        List<Pair<String, String>> parameters = new ArrayList<>();
        String typeName = MessageTypes.INSTANCE.typeName(messageType);
        parameters.add(new Pair<String, String>("type", typeName));
        parameters.add(new Pair<String, String>("year", String.valueOf(singleYearMessage.getYear())));
        parameters.add(new Pair<String, String>("number", String.valueOf(number)));

        MessageCallback messageCallback = new MessageCallback(number, singleYearMessage, requestURL, delegate, this, messageType);

        String request = requestURL.toExternalForm();
        Fuel.INSTANCE.get(request, parameters
        ).response(
                messageCallback
        );
    }

    /**
     * Expects an object keyed by year, each value holding latestMessageNumber, accessURLPrefix and
     * accessURLSuffix; a missing field throws JSONException and a non-numeric key throws
     * NumberFormatException.
     */
    final List<SingleYearMessages> parseYearList(JSONObject responseJsonObj) throws JSONException {
        List<SingleYearMessages> responses = new ArrayList<>();
        Iterator<String> iterator = responseJsonObj.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            JSONObject singleYearJSONObj = responseJsonObj.getJSONObject(key);
            final int year = Integer.parseInt(key);
            final int latestMessageNumber = singleYearJSONObj.getInt("latestMessageNumber");
            String accessURLPrefix = singleYearJSONObj.getString("accessURLPrefix");
            String accessURLSuffix = singleYearJSONObj.getString("accessURLSuffix");
            responses.add(new SingleYearMessages(
                    year,
                    latestMessageNumber,
                    accessURLPrefix,
                    accessURLSuffix
            ));
        }
        // JSONObject gives its keys in no set order, so the list is sorted ascending: keys 2019
        // and 2017 come back as 2017, then 2019.
        responses.sort(new YearComparator());
        return responses;
    }

    /**
     * The server's address for path: https://api.example unless the system property
     * "navadmin.server" gives another base address, such as http://127.0.0.1:8080.
     */
    private static URL serverURL(String path) throws MalformedURLException {
        String base = System.getProperty("navadmin.server");
        // Port -1 picks the scheme's default port, 443 for https; the override is joined to path
        // by plain concatenation.
        return base == null ? new URL("https", "api.example", -1, path) : new URL(base + path);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, so the throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // treats the path as ended.
        throw (T) thrown;
    }
}
