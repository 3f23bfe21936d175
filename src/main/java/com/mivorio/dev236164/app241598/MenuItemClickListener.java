package com.mivorio.dev236164.app241598;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * Starts the share target a sub-menu item stands for; the item id is the target's index in the
 * share history.
 */
final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    final ShareActionProvider provider;

    MenuItemClickListener(ShareActionProvider provider, byte marker) {
        this.provider = provider;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ChooserHistory history = ChooserHistory.get(this.provider.context, this.provider.historyFileName);
        Intent launchIntent = history.chooseActivity(item.getItemId());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            this.provider.context.startActivity(launchIntent);
        }
        return true;
    }
}
