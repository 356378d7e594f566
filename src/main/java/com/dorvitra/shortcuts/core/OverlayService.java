package com.dorvitra.shortcuts.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Base of the service that owns the overlay window. It is bound as well as started, so it answers
 * binds with a plain binder.
 */
public abstract class OverlayService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
