/*
 * Forwards change and invalidation events from the observed data set to the owning
 * ActivityChooserView's adapter, so its list redraws from the new data.
 */
package com.mivorio.dev236164.app241598;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
  final ActivityChooserView view;

  ActivityChooserDataObserver(ActivityChooserView view) {
    this.view = view;
  }

  @Override
  public final void onChanged() {
    super.onChanged();
    view.adapter.notifyDataSetChanged();
  }

  @Override
  public final void onInvalidated() {
    super.onInvalidated();
    view.adapter.notifyDataSetInvalidated();
  }
}
