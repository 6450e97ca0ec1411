// Stand-in for fuel-android's AndroidEnvironment, which no registry here serves. Fuel loads this
// class by name when it is present, so that response callbacks run on the main (UI) thread.
package com.github.kittinunf.fuel.android.util;

import android.os.Handler;
import android.os.Looper;

import com.github.kittinunf.fuel.core.Environment;

import java.util.concurrent.Executor;

public final class AndroidEnvironment implements Environment {
    private Executor callbackExecutor = command -> new Handler(Looper.getMainLooper()).post(command);

    @Override
    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    @Override
    public void setCallbackExecutor(Executor executor) {
        callbackExecutor = executor;
    }
}
