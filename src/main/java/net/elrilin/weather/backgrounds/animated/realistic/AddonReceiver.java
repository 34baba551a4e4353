/*
 * Receives broadcasts addressed to this add-on and does nothing with them, since onReceive is
 * empty.
 */
package net.elrilin.weather.backgrounds.animated.realistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AddonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {}

}
