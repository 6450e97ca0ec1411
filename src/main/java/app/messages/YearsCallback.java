package app.messages;

import e4.q_2;

import f4.i_2;
import f4.j_2;

import j0.n_2;
import j0.p_2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import s3.t_2;

/**
 * Handles the years reply: checks status, parses and stores the years, then notifies the delegate.
 */
final class YearsCallback extends j_2 implements q_2 {
    final e4.l_2<Error, t_2> onError;
    final MessageTypes.MessageType messageType;
    final NavAdminDelegate delegate;
    final NavAdminClient client;

    YearsCallback(e4.l_2<? super Error, t_2> errorHandler, MessageTypes.MessageType messageType, NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient) {
        super(3);
        this.onError = (e4.l_2<Error, t_2>) errorHandler;
        this.messageType = messageType;
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
    }

    @Override
    public Object b(Object request, Object response, Object result) {
        onYearsResponse((n_2) request, (p_2) response, (p0.a_2) result);
        return t_2.a;
    }

    public final void onYearsResponse(n_2 request, p_2 response, p0.a_2<h0.a_2, j0.j_2> result) {
        try {
            i_2.f(request, "<anonymous parameter 0>");
            i_2.f(response, "<anonymous parameter 1>");
            i_2.f(result, "result");
            e4.l_2<Error, t_2> errorHandler = onError;
            final MessageTypes.MessageType messageType = this.messageType;
            final NavAdminDelegate navAdminDelegate = this.delegate;
            final NavAdminClient navAdminClient = this.client;
            // Exactly two result kinds are expected, success and failure; any other kind throws.
            if (result instanceof p0.a_2.c_2) {
                h0.a_2 json = (h0.a_2) ((p0.a_2.c_2) result).c();
                JSONObject jsonObject;
                try {
                    jsonObject = json.a();
                } catch (Exception e) {
                    // the JSON accessor can throw JSONException without declaring it
                    if (!(e instanceof JSONException)) {
                        throw e;
                    }
                    errorHandler.e(new Error(e.getLocalizedMessage()));
                    return;
                }
                // A missing or JSON-null status counts as an error, not as success.
                if (jsonObject.isNull("status")) {
                    errorHandler.e(new Error("No status key returned from server."));
                } else {
                    int status = jsonObject.getInt("status");
                    // Any non-zero status is a failure; the server's "error" text is included when
                    // present.
                    if (status != 0) {
                        if (jsonObject.has("error")) {
                            errorHandler.e(new Error("Status is " + status + ". Data key is " + jsonObject.getString("error")));
                            return;
                        }
                        errorHandler.e(new Error("Status is " + status + "."));
                        return;
                    }
                    // Success requires a non-null "years" object, otherwise an error is reported
                    // even though status was 0.
                    if (!jsonObject.isNull("years")) {
                        NavAdminClient navAdminClient2 = NavAdminClient.INSTANCE;
                        JSONObject yearsJsonObj = jsonObject.getJSONObject("years");
                        i_2.e(yearsJsonObj, "jsonObject.getJSONObject\u2026ER_RESPONSE_YRS_MSGS_KEY)");
                        List years = NavAdminClient.parseYears(navAdminClient2, yearsJsonObj);
                        DatabaseHolder holder = DatabaseHolder.INSTANCE;
                        // The database is acquired and released around the insert; if insertYears
                        // throws, release is skipped.
                        MessageDatabase database = holder.acquire();
                        i_2.c(database);
                        database.insertYears(messageType, years);
                        holder.release();
                        // The delegate is told only after the years are stored, so it can read
                        // them from the database.
                        navAdminDelegate.onYearsLoaded(navAdminClient, null);
                        return;
                    }
                    errorHandler.e(new Error("null Constants.SERVER_RESPONSE_YRS_MSGS_KEY"));
                }
            } else if (result instanceof p0.a_2.b_2) {
                j0.j_2 failure = (j0.j_2) ((p0.a_2.b_2) result).c();
                errorHandler.e(new Error(failure.getLocalizedMessage()));
            } else {
                throw new s3.j_2();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
