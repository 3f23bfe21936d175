package com.mivorio.dev236164.app241598;

/**
 * The share history's choice check for a ShareActionProvider: tells the provider's host about the
 * choice and lets it go ahead.
 */
final class HistoryChangeListener implements StateCheck {

    final ShareActionProvider provider;

    HistoryChangeListener(ShareActionProvider provider, byte b) {
        this.provider = provider;
    }

    /**
     * False lets ChooserHistory record the choice and hand back the intent to start.
     */
    @Override
    public boolean isReady() {
        if (this.provider.shareHost != null) {
            this.provider.shareHost.onShareTargetSelected(this.provider);
        }
        return false;
    }
}
