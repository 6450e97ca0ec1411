/*
 * Turns failures of the years request into delegate calls. YearsCallback invokes it with an Error,
 * which is logged and then passed to the delegate's onYearsLoaded, the same method that receives a
 * null error on success.
 */
package app.messages;

import android.util.Log;

import java.util.Objects;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

final class ErrorCallback implements Function1<Error, Unit> {
    final NavAdminDelegate delegate;
    final NavAdminClient client;

    ErrorCallback(NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient) {
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
    }

    @Override
    public Unit invoke(Error error) {
        onError(error);
        return Unit.INSTANCE;
    }

    public final void onError(Error error) {
        Objects.requireNonNull(error, "error");
        // getLocalizedMessage can be null, which Log.v does not accept, so it is logged as text.
        Log.v("NAVADMNetwork", String.valueOf(error.getLocalizedMessage()));
        // The non-null error is what sets this call apart from YearsCallback's success call.
        delegate.onYearsLoaded(client, error);
    }
}
