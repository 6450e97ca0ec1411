package app.messages;

import android.util.Log;

import f4.i_2;
import f4.j_2;

import s3.t_2;

/**
 * Reports a years-request failure by logging it and passing it to onYearsLoaded.
 */
final class ErrorCallback extends j_2 implements e4.l_2 {
    final NavAdminDelegate delegate;
    final NavAdminClient client;

    ErrorCallback(NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient) {
        super(1);
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
    }

    @Override
    public Object e(Object error) {
        onError((Error) error);
        return t_2.a;
    }

    public final void onError(Error error) {
        i_2.f(error, "error");
        // getLocalizedMessage can be null, which Log.v does not accept as a message.
        Log.v("NAVADMNetwork", error.getLocalizedMessage());
        delegate.onYearsLoaded(client, error);
    }
}
