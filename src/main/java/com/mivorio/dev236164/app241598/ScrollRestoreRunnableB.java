/*
 * Restores a ScrollView to the Radio135434's trackInfoScrollY offset, always at horizontal
 * position zero.
 */
package com.mivorio.dev236164.app241598;

import android.widget.ScrollView;

final class ScrollRestoreRunnableB implements Runnable {
    final Radio135434 radio;
    final ScrollView view;
    ScrollRestoreRunnableB(Radio135434 r, ScrollView sv) { this.radio = r; this.view = sv; }
    public final void run() { this.view.scrollTo(0, this.radio.trackInfoScrollY); }
}
