/*
 * On each global layout pass while the chooser's popup is showing, it checks the chooser view. If
 * the view is no longer shown, the popup is dismissed. Otherwise show() is called again so the
 * popup follows the new layout, and the provider, if any, is told its sub-UI is visible.
 */
package com.mivorio.dev236164.app241598;

final class ChooserLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooser;

    ChooserLayoutListener(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    @Override
    public final void onGlobalLayout() {
        if (chooser.isShowingPopup()) {
            if (!chooser.isShown()) {
                chooser.getListPopupWindow().dismiss();
                return;
            }

            chooser.getListPopupWindow().show();
            if (chooser.mProvider != null) {
                chooser.mProvider.subUiVisibilityChanged(true);
            }
        }
    }
}
