package app.messages;

import android.util.Log;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.result.Result;

import kotlin.jvm.functions.Function3;

import java.util.Objects;
import kotlin.jvm.internal.Lambda;

import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import kotlin.Unit;
import kotlin.text.Charsets;

/**
 * Handles the broadcast reply and passes its text, decoded with a charset, to the delegate.
 */
final class BroadcastCallback extends Lambda implements Function3 {
    final NavAdminDelegate delegate;
    final NavAdminClient client;

    BroadcastCallback(NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient) {
        super(3);
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
    }

    @Override
    public Object invoke(Object request, Object response, Object result) {
        onBroadcastResponse((Request) request, (Response) response, (Result) result);
        return Unit.INSTANCE;
    }

    public final void onBroadcastResponse(Request request, Response response, Result<byte[], FuelError> result) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(response, "response");
        Objects.requireNonNull(result, "result");
        byte[] data = result.component1();
        FuelError error = result.component2();
        if (error != null) {
            Log.e("NAVADMIN_NETWORK", String.valueOf(error.getLocalizedMessage()));
            // Any failure, a 404 or another, is reported to the delegate with an empty broadcast.
            delegate.onBroadcastLoaded(client, "", new Error(error.getLocalizedMessage()));
            return;
        }
        response.getStatusCode();
        // A success with no body is delivered as an empty broadcast string.
        String broadcast = "";
        if (data != null) {
            broadcast = new String(data, Charsets.UTF_8);
        }
        delegate.onBroadcastLoaded(client, broadcast, null);
    }
}
