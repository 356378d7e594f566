/*
 * When any broadcast arrives and the "appHide" preference is true (a missing value counts as
 * true), asks Utils to clear the app's hidden state.
 */
package com.dorvitra.shortcuts.interactive.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvitra.shortcuts.interactive.Utils.Utils;

public class ShowToolboxReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.getBoolPref("appHide", true)) Utils.setAppHiddenState(false, true);
    }

}
