/*
 * When the dialog is cancelled and a task is pending, cancels it with interruption, hides
 * progress, refreshes now-playing and removes the dialog. Without a pending task it does nothing.
 */
package com.mivorio.dev236164.app241598;

import android.content.DialogInterface;

final class TaskCancelDialogListenerAlt implements DialogInterface.OnCancelListener {
  final Radio135439 radio;

  TaskCancelDialogListenerAlt(Radio135439 r) {
    radio = r;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.pendingTask != null) {
      // Cancel the task
      radio.pendingTask.cancel(true);
      radio.hideRefreshProgress();
      radio.refreshNowPlaying();
      // And remove the dialog
      radio.removeDialog(3);
    }
  }
}
