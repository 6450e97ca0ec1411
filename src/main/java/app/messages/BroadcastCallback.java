package app.messages;

import android.util.Log;

import e4.q_2;

import f4.i_2;
import f4.j_2;

import j0.n_2;
import j0.p_2;

import s3.t_2;

/**
 * Handles the broadcast reply and passes its text, decoded with a charset, to the delegate.
 */
final class BroadcastCallback extends j_2 implements q_2 {
    final NavAdminDelegate delegate;
    final NavAdminClient client;

    BroadcastCallback(NavAdminDelegate navAdminDelegate, NavAdminClient navAdminClient) {
        super(3);
        this.delegate = navAdminDelegate;
        this.client = navAdminClient;
    }

    @Override
    public Object b(Object request, Object response, Object result) {
        onBroadcastResponse((n_2) request, (p_2) response, (p0.a_2) result);
        return t_2.a;
    }

    public final void onBroadcastResponse(n_2 request, p_2 response, p0.a_2<byte[], j0.j_2> result) {
        i_2.f(request, "<anonymous parameter 0>");
        i_2.f(response, "response");
        i_2.f(result, "result");
        byte[] data = result.a();
        j0.j_2 error = result.b();
        if (error != null) {
            Log.e("NAVADMIN_NETWORK", error.getLocalizedMessage());
            // Only a 404 is reported to the delegate; any other failure is logged and dropped, so
            // the delegate gets no call.
            if (response.f() == 404) {
                delegate.onBroadcastLoaded(client, "", new Error(error.getLocalizedMessage()));
                return;
            }
            return;
        }
        response.f();
        // A success with no body is delivered as an empty broadcast string.
        String broadcast = "";
        if (data != null) {
            broadcast = new String(data, m4.d_2.b);
        }
        delegate.onBroadcastLoaded(client, broadcast, null);
    }
}
