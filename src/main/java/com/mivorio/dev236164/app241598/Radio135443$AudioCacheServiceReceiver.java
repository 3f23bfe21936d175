/*
 * Receives broadcasts on behalf of the radio screen without acting on them: onReceive only copies
 * the radio field into a local and returns.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135443$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio135443 radio;

   @Override
   public void onReceive(Context context, Intent intent) {
      Radio135443 radio = this.radio;
   }
}
