/*
 * Listens for the results of ringtone requests sent to SetRingtoneService and matches both the
 * RINGTONE_SET and ERROR actions, but both branches are empty, so neither result changes the radio
 * screen.
 */
package com.mivorio.dev236164.app241598;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio135443$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio135443 radio;

   public Radio135443$SetRingtoneReceiver(Radio135443 radio) {
      super();
       this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}
