package app.messages;

import android.util.Log;

import e4.q_2;

import f4.i_2;
import f4.j_2;

import j0.n_2;
import j0.p_2;

import java.net.URL;

import m4.h_2;

import s3.t_2;

/**
 * Handles one message reply and always stores a record, even on failure, so the message number is
 * never left missing.
 */
final class MessageCallback extends j_2 implements q_2 {
    final int number;
    final SingleYearMessages singleYearMessage;
    final URL url;
    final NavAdminDelegate delegate;
    final NavAdminClient client;
    final MessageTypes.MessageType messageType;

    MessageCallback(int number, SingleYearMessages singleYearMessages, URL requestURL, NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient, MessageTypes.MessageType messageType) {
        super(3);
        this.number = number;
        this.singleYearMessage = singleYearMessages;
        this.url = requestURL;
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
        this.messageType = messageType;
    }

    @Override
    public Object b(Object request, Object response, Object result) {
        onMessageResponse((n_2) request, (p_2) response, (p0.a_2) result);
        return t_2.a;
    }

    public final void onMessageResponse(n_2 request, p_2 response, p0.a_2<byte[], j0.j_2> result) {
        i_2.f(request, "<anonymous parameter 0>");
        i_2.f(response, "response");
        i_2.f(result, "result");
        byte[] data = result.a();
        j0.j_2 error = result.b();
        // Starts empty with both flags false; each branch below sets the flags before storing.
        AdminMessage message = new AdminMessage(number, singleYearMessage.getYear(), new String(), new String(), new String(), new String(), false, false);
        String externalForm = url.toExternalForm();
        i_2.e(externalForm, "requestURL.toExternalForm()");
        message.setWeblink(externalForm);

        if (error != null) {
            Log.e("NAVADMIN_NETWORK", error.getLocalizedMessage());
            // A 404 marks the message as not available; other errors store it with both flags
            // still false.
            if (response.f() == 404) {
                message.setNotAvailable(true);
            }
            MessageCallback.storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), new Error(error.getLocalizedMessage()));
        } else if (response.f() != 200) {
            message.setNotAvailable(true);
            MessageCallback.storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), new Error("Server returned status " + response.f()));
        } else if (data != null && data.length != 0) {
            message.setDownloaded(true);
            // The subject is the text after "SUBJ" plus one non-word character up to the first
            // "/", e.g. "SUBJ/ PAY UPDATE/" gives "/ PAY UPDATE".
            h_2 subjectMatch = m4.j_2.b(new m4.j_2("(?i)SUBJ[\\W]\\s*([^/]*)", m4.l_2.IGNORE_CASE), new String(data, m4.d_2.b), 0, 2, null);
            if (subjectMatch != null) {
                message.setSubject(subjectMatch.getValue());
            }
            message.setBody(new String(data, m4.d_2.b));
            MessageCallback.storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), null);
        } else {
            // A 200 with an empty or null body is treated as not available.
            message.setNotAvailable(true);
            MessageCallback.storeMessage(messageType, message);
            delegate.onMessageLoaded(client, number, singleYearMessage.getYear(), new Error("Empty response from server."));
        }
    }

    /**
     * Stores a single message as a one-element list.
     */
    private static final void storeMessage(MessageTypes.MessageType messageType, AdminMessage adminMessage) {
        DatabaseHolder holder = DatabaseHolder.INSTANCE;
        MessageDatabase database = holder.acquire();
        i_2.c(database);
        database.insertMessage(messageType, t3.i_2.b(adminMessage));
        holder.release();
    }
}
