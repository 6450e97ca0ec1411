/*
 * Handles the JSON reply to the year-list request from NavAdminClient.fetchMessages. A successful
 * reply must carry status 0 and a years object. That object is parsed into a sorted list and
 * stored under the message type, and then the delegate is told with a null error. Transport
 * failures, a body that is not a JSON object, a missing status, a non-zero status and a missing
 * years object go to the onError handler instead; other exceptions are rethrown unchecked.
 */
package app.messages;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.json.FuelJson;
import com.github.kittinunf.result.Result;

import kotlin.jvm.functions.Function3;

import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

final class YearsCallback implements Function3<Request, Response, Result<FuelJson, ? extends FuelError>, Unit> {
    final Function1<? super Error, Unit> onError;
    final MessageTypes.MessageType messageType;
    final NavAdminDelegate delegate;
    final NavAdminClient client;

    YearsCallback(Function1<? super Error, Unit> errorHandler, MessageTypes.MessageType messageType, NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient) {
        this.onError = errorHandler;
        this.messageType = messageType;
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
    }

    @Override
    public Unit invoke(Request request, Response response, Result<FuelJson, ? extends FuelError> result) {
        onYearsResponse(request, response, result);
        return Unit.INSTANCE;
    }

    public final void onYearsResponse(Request request, Response response, Result<FuelJson, ? extends FuelError> result) {
        try {
            Objects.requireNonNull(request, "request");
            Objects.requireNonNull(response, "response");
            Objects.requireNonNull(result, "result");
            if (result instanceof Result.Success) {
                FuelJson json = (FuelJson) ((Result.Success) result).getValue();
                JSONObject jsonObject;
                try {
                    // obj() parses the body as a JSON object; a body that is an array or not JSON
                    // raises JSONException.
                    jsonObject = json.obj();
                } catch (Exception e) {
                    // the JSON accessor can throw JSONException without declaring it
                    if (!(e instanceof JSONException)) {
                        throw e;
                    }
                    onError.invoke(new Error(e.getLocalizedMessage()));
                    return;
                }
                // isNull is true both for a missing key and for a JSON null value.
                if (jsonObject.isNull("status")) {
                    onError.invoke(new Error("No status key returned from server."));
                } else {
                    // A status that is not a number throws JSONException, which the outer catch
                    // rethrows rather than sending it to onError.
                    int status = jsonObject.getInt("status");
                    if (status != 0) {
                        if (jsonObject.has("error")) {
                            // For example, status 3 with error "bad type" reports: Status is 3.
                            // Data key is bad type
                            onError.invoke(new Error("Status is " + status + ". Data key is " + jsonObject.getString("error")));
                            return;
                        }
                        onError.invoke(new Error("Status is " + status + "."));
                        return;
                    }
                    if (!jsonObject.isNull("years")) {
                        JSONObject yearsJsonObj = jsonObject.getJSONObject("years");
                        // A malformed entry inside years throws from parseYearList and propagates
                        // through the outer catch, not through onError.
                        List<SingleYearMessages> years = NavAdminClient.INSTANCE.parseYearList(yearsJsonObj);
                        // The years are stored before the delegate is told, so the delegate's
                        // success call comes after the insert.
                        MessageDatabase database = MessageStoreRegistry.INSTANCE.acquire();
                        Objects.requireNonNull(database);
                        database.insertYears(messageType, years);
                        MessageStoreRegistry.INSTANCE.release();
                        delegate.onYearsLoaded(client, null);
                        return;
                    }
                    // Reached when status is 0 but years is missing or null.
                    onError.invoke(new Error("null Constants.SERVER_RESPONSE_YRS_MSGS_KEY"));
                }
            } else if (result instanceof Result.Failure) {
                FuelError failure = (FuelError) ((Result.Failure) result).getError();
                onError.invoke(new Error(failure.getLocalizedMessage()));
            } else {
                // Result has only Success and Failure, so this branch is a guard that is not
                // reached.
                throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            // Rethrows JSONException and any other throwable unchecked, since invoke cannot
            // declare checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
