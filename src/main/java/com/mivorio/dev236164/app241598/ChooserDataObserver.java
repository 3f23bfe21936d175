/*
 * Passes each data-set change on to ActivityChooserView.refreshDataView for the chooser view it
 * was built with, after the base observer's onChanged.
 */
package com.mivorio.dev236164.app241598;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {

    ChooserDataObserver(final ActivityChooserView chooserView) {
        super();
        view = chooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.refreshDataView(view);
    }

    final ActivityChooserView view;
}
