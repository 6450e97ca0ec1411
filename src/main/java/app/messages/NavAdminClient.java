package app.messages;

import android.util.Log;

import f4.i_2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client that builds request URLs, hands them to the shared HTTP client and routes each
 * reply to a callback that reports to a NavAdminDelegate.
 */
public final class NavAdminClient {

    public static final NavAdminClient INSTANCE = new NavAdminClient();

    private NavAdminClient() {
    }

    // Gives the response callbacks access to parseYearList.
    public static final List parseYears(NavAdminClient client, JSONObject responseJsonObj) throws JSONException {
        return client.parseYearList(responseJsonObj);
    }

    /**
     * Asks the server for the list of years for one message type; the reply is parsed and stored
     * by YearsCallback, and failures go through ErrorCallback to onYearsLoaded.
     */
    public final void fetchMessages(MessageTypes.MessageType messageType, NavAdminDelegate delegate) {
        // The body is wrapped so the checked MalformedURLException from new URL is rethrown
        // unchecked, keeping the method signature free of throws.
        try {
            i_2.f(messageType, "messageType");
            i_2.f(delegate, "delegate");
            URL requestURL = new URL("https",
                    "api.example",
                    -1,
                    "/messages");

            List<s3.k_2<String, String>> parameters = new ArrayList<>();
            String typeName = MessageTypes.INSTANCE.typeName(messageType);
            parameters.add(new s3.k_2<String, String>("type", typeName));

            ErrorCallback errorCallback = new ErrorCallback(delegate, this);

            YearsCallback yearsCallback = new YearsCallback(errorCallback, messageType, delegate, this);

            // The full URL is logged at error level on every call, not only when something fails.
            Log.e("network", requestURL.toExternalForm());
            g0.a_2.a_3 httpClient = g0.a_2.b;
            String request = requestURL.toExternalForm();
            i_2.e(request, "requestURL.toExternalForm()");
            i0.a_2.b(httpClient.a(request, parameters),
                    yearsCallback
            );
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fetches the broadcast text; it has no query parameters, so the request is built without a
     * parameter list.
     */
    public final void fetchBroadcast(NavAdminDelegate delegate) {
        try {
            i_2.f(delegate, "delegate");
            URL requestURL = new URL("https",
                    "api.example",
                    -1,
                    "/broadcast");

            BroadcastCallback broadcastCallback = new BroadcastCallback(delegate, this);

            g0.a_2.a_3 httpClient = g0.a_2.b;
            String broadcastRequest = requestURL.toExternalForm();
            i_2.e(broadcastRequest, "requestURL.toExternalForm()");
            g0.a_2.a_3.b(httpClient, broadcastRequest, null, 2, null).y(
                    broadcastCallback
            );
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Requests one message by type, year and number; unlike the other fetches, a malformed URL
     * surfaces as a declared MalformedURLException.
     */
    public final void fetchMessage(MessageTypes.MessageType messageType , SingleYearMessages singleYearMessage, int number, NavAdminDelegate delegate) throws MalformedURLException {
        i_2.f(messageType, "messageType");
        i_2.f(singleYearMessage, "singleYearMessage");
        i_2.f(delegate, "delegate");
        URL requestURL = new URL("https",
                "api.example",
                -1,
                "/message");

        List<s3.k_2<String, String>> parameters = new ArrayList<>();
        String typeName = MessageTypes.INSTANCE.typeName(messageType);
        parameters.add(new s3.k_2<String, String>("type", typeName));
        parameters.add(new s3.k_2<String, String>("year", String.valueOf(singleYearMessage.getYear())));
        parameters.add(new s3.k_2<String, String>("number", String.valueOf(number)));

        // The request URL is passed along so the callback can store it as the message's weblink.
        MessageCallback messageCallback = new MessageCallback(number, singleYearMessage, requestURL, delegate, this, messageType);

        g0.a_2.a_3 httpClient = g0.a_2.b;
        String request = requestURL.toExternalForm();
        i_2.e(request, "requestURL.toExternalForm()");
        httpClient.a(request, parameters
        ).y(
                messageCallback
        );
    }

    /**
     * Each top-level key must be a decimal year such as "2021"; a non-numeric key throws
     * NumberFormatException, and a missing field throws JSONException, aborting the whole list.
     */
    private final List<SingleYearMessages> parseYearList(JSONObject responseJsonObj) throws JSONException {
        List<SingleYearMessages> responses = new ArrayList<>();
        Iterator<String> iterator = responseJsonObj.keys();
        i_2.e(iterator, "this.keys()");
        while (iterator.hasNext()) {
            final String key = iterator.next();
            JSONObject singleYearJSONObj = responseJsonObj.getJSONObject(key);
            i_2.e(singleYearJSONObj, "this.getJSONObject(key)");
            i_2.e(key, "key");
            final int year = Integer.parseInt(key);
            final int latestMessageNumber = singleYearJSONObj.getInt("latestMessageNumber");
            String string = singleYearJSONObj.getString("accessURLPrefix");
            i_2.e(string, "singleYearJSONObj.getStr\u2026GS_ACCESS_URL_PREFIX_KEY)");
            String string2 = singleYearJSONObj.getString("accessURLSuffix");
            i_2.e(string2, "singleYearJSONObj.getStr\u2026GS_ACCESS_URL_SUFFIX_KEY)");
            responses.add(new SingleYearMessages(
                    year,
                    latestMessageNumber,
                    string,
                    string2
            ));
        }
        // JSON key order is not guaranteed, so the list is sorted by year before it is returned.
        t3.i_2.A(responses, new YearComparator());
        return responses;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
