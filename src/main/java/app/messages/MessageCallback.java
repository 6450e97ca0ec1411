/*
 * Handles the reply to one message request from NavAdminClient.fetchMessage. It builds an
 * AdminMessage for the captured number and year, and sets its availability, download flag, subject
 * and body from the reply. It stores the message under the message type, and only then notifies
 * the delegate with the number, year and an error or null.
 */
package app.messages;

import android.util.Log;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.result.Result;

import kotlin.jvm.functions.Function3;

import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Objects;

import kotlin.text.MatchResult;

import kotlin.Unit;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

final class MessageCallback implements Function3<Request, Response, Result<byte[], ? extends FuelError>, Unit> {
    final int number;
    final SingleYearMessages singleYearMessage;
    final URL url;
    final NavAdminDelegate delegate;
    final NavAdminClient client;
    final MessageTypes.MessageType messageType;

    MessageCallback(int number, SingleYearMessages singleYearMessages, URL requestURL, NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient, MessageTypes.MessageType messageType) {
        this.number = number;
        this.singleYearMessage = singleYearMessages;
        this.url = requestURL;
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
        this.messageType = messageType;
    }

    @Override
    public Unit invoke(Request request, Response response, Result<byte[], ? extends FuelError> result) {
        onMessageResponse(request, response, result);
        return Unit.INSTANCE;
    }

    public final void onMessageResponse(Request request, Response response, Result<byte[], ? extends FuelError> result) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(response, "response");
        Objects.requireNonNull(result, "result");
        byte[] data = result.component1();
        FuelError error = result.component2();
        // Built before the outcome is known so that each branch below stores a record for this
        // number and year, failed ones included.
        AdminMessage message = new AdminMessage(number, singleYearMessage.getYear(), "", "", "", "", false, false);
        String externalForm = url.toExternalForm();
        message.setWeblink(externalForm);

        if (error != null) {
            Log.e("NAVADMIN_NETWORK", String.valueOf(error.getLocalizedMessage()));
            // Only a 404 marks the message not available; any other failure stores it with that
            // flag left as constructed.
            if (response.getStatusCode() == 404) {
                message.setNotAvailable(true);
            }
            storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), new Error(error.getLocalizedMessage()));
        } else if (response.getStatusCode() != 200) {
            message.setNotAvailable(true);
            storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), new Error("Server returned status " + response.getStatusCode()));
        } else if (data != null && data.length != 0) {
            message.setDownloaded(true);
            // The subject is the text after "SUBJ" and one non-word character, up to the first "/",
            // e.g. "SUBJ/ PAY UPDATE/" gives "PAY UPDATE".
            MatchResult subjectMatch = new Regex("(?i)SUBJ[\\W]\\s*([^/]*)", RegexOption.IGNORE_CASE).find(new String(data, StandardCharsets.UTF_8), 0);
            if (subjectMatch != null) {
                // Group 1 is the subject text; if no SUBJ marker is found, the subject stays as
                // constructed.
                message.setSubject(subjectMatch.getGroupValues().get(1));
            }
            // The body keeps the full decoded text, the SUBJ line included.
            message.setBody(new String(data, StandardCharsets.UTF_8));
            storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), null);
        } else {
            message.setNotAvailable(true);
            storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), new Error("Empty response from server."));
        }
    }

    private static final void storeMessage(MessageTypes.MessageType messageType, AdminMessage adminMessage) {
        // The store is taken from the registry for this one insert and handed back right after; a
        // null store throws here before anything is written.
        MessageDatabase database = MessageStoreRegistry.INSTANCE.acquire();
        Objects.requireNonNull(database);
        database.insertMessages(messageType, Collections.singletonList(adminMessage));
        MessageStoreRegistry.INSTANCE.release();
    }
}
