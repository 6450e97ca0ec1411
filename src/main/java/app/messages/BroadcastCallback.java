/*
 * Handles the reply to the broadcast request sent by NavAdminClient.fetchBroadcast through Fuel.
 * The Fuel completion call is forwarded to onBroadcastResponse, which decodes the body and reports
 * it, or the failure, to the delegate together with the client.
 */
package app.messages;

import android.util.Log;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.result.Result;

import kotlin.jvm.functions.Function3;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import kotlin.Unit;

final class BroadcastCallback implements Function3<Request, Response, Result<byte[], ? extends FuelError>, Unit> {
    final NavAdminDelegate delegate;
    final NavAdminClient client;

    BroadcastCallback(NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient) {
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
    }

    @Override
    public Unit invoke(Request request, Response response, Result<byte[], ? extends FuelError> result) {
        onBroadcastResponse(request, response, result);
        return Unit.INSTANCE;
    }

    public final void onBroadcastResponse(Request request, Response response, Result<byte[], ? extends FuelError> result) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(response, "response");
        Objects.requireNonNull(result, "result");
        // component1 holds the body and component2 the error; a Fuel Result fills exactly one of
        // them and leaves the other null.
        byte[] data = result.component1();
        FuelError error = result.component2();
        if (error != null) {
            Log.e("NAVADMIN_NETWORK", String.valueOf(error.getLocalizedMessage()));
            // Any failure, a 404 or another, is reported to the delegate with an empty broadcast.
            delegate.onBroadcastLoaded(client, "", new Error(error.getLocalizedMessage()));
            return;
        }
        // Starts empty so that a success with no body still reports an empty string rather than
        // null.
        String broadcast = "";
        if (data != null) {
            // Decoded as UTF-8 whatever charset the response may declare.
            broadcast = new String(data, StandardCharsets.UTF_8);
        }
        delegate.onBroadcastLoaded(client, broadcast, null);
    }
}
