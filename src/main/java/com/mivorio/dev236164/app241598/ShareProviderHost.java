package com.mivorio.dev236164.app241598;

/**
 * Told when the user picks a share target from a ShareActionProvider.
 */
public interface ShareProviderHost {
    void onShareTargetSelected(ShareActionProvider source);
}
