/*
 * Callback for one AudioItem's stream lookup on a Radio135438 screen. Success passes the info to
 * applyTrackInfo; error codes -3 and -1 record the failing URL in lastBadHtml, and other codes are
 * ignored.
 */
package com.mivorio.dev236164.app241598;

final class PlaybackErrorListener implements StreamCallback {
  final Radio135438 radio;
  final AudioItem item;

  PlaybackErrorListener(Radio135438 r, AudioItem inItem) {
    radio = r;
    item = inItem;
  }

  @Override
  public final void onStreamReady(StreamInfo info) {
    radio.applyTrackInfo(item, info);
  }

  @Override
  public final void onError(String msgUrl, int code) {
    String message = "onError: " + code + " for: " + msgUrl;

    switch (code) {
    case -3:
    case -1:
      radio.lastBadHtml = msgUrl;
      break;
    }
  }
}
