package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share button in the action bar: an expand button that opens a popup list of share targets
 * from a ChooserHistory, and a button for the top-ranked target once something has been chosen.
 * The popup lists at most 4 targets plus a "see all" row when there are more.
 */
public class ActivityChooserView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    /** setActivated exists from Honeycomb on. */
    static final boolean CAN_SET_ACTIVATED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private static final int MAX_ACTIVITY_COUNT = 4;

    final ActivityChooserAdapter adapter;

    /** Registered on the data model; passes its changes to the adapter. */
    final DataSetObserver dataObserver;

    final Context context;

    ActionProvider mProvider;

    private final ChooserLayoutListener layoutListener;
    private final View expandButton;
    private final ImageView expandImage;
    private final View defaultButton;
    private final ImageView defaultImage;
    private final int maxPopupWidth;
    private IcsListPopupWindow popup;

    public ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        this.adapter = new ActivityChooserAdapter(this, (byte) 0);
        this.dataObserver = new ActivityChooserDataObserver(this);
        this.layoutListener = new ChooserLayoutListener(this);

        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        this.expandButton = findViewById(R.id.abs__expand_activities_button);
        this.expandButton.setOnClickListener(this);
        this.expandImage = (ImageView) this.expandButton.findViewById(R.id.abs__image);
        this.defaultButton = findViewById(R.id.abs__default_activity_button);
        this.defaultButton.setOnClickListener(this);
        this.defaultImage = (ImageView) this.defaultButton.findViewById(R.id.abs__image);

        this.adapter.registerDataSetObserver(new ChooserDataObserver(this));

        Resources resources = context.getResources();
        this.maxPopupWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    /**
     * Enables the expand button when there is anything to list, and shows the default button with
     * the top target's icon once the history holds a choice.
     */
    static void refreshDataView(ActivityChooserView view) {
        ChooserHistory model = view.adapter.getDataModel();
        if (model == null) {
            return;
        }
        view.expandButton.setEnabled(view.adapter.getCount() > 0);
        ResolveInfo defaultActivity = view.adapter.getDefaultActivity();
        if (defaultActivity != null && model.getHistorySize() > 0) {
            view.defaultButton.setVisibility(VISIBLE);
            view.defaultImage.setImageDrawable(defaultActivity.loadIcon(view.context.getPackageManager()));
        } else {
            view.defaultButton.setVisibility(GONE);
        }
    }

    public void setDataModel(ChooserHistory model) {
        this.adapter.setDataModel(model);
        if (isShowingPopup()) {
            dismissPopup();
            showPopup(MAX_ACTIVITY_COUNT);
        }
    }

    public void setExpandDrawable(Drawable drawable) {
        this.expandImage.setImageDrawable(drawable);
    }

    public void setProvider(ActionProvider provider) {
        this.mProvider = provider;
    }

    /**
     * Fills the rows from the data model and brings the buttons up to date.
     */
    public void createAdapterData() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Follows the data model's changes. Already following it is fine.
     */
    public void subscribeToDataChanges() {
        ChooserHistory model = this.adapter.getDataModel();
        if (model != null) {
            try {
                model.registerObserver(this.dataObserver);
            } catch (IllegalStateException e) {
                // already registered
            }
        }
    }

    IcsListPopupWindow getListPopupWindow() {
        if (this.popup == null) {
            this.popup = new IcsListPopupWindow(getContext());
            this.popup.setAdapter(this.adapter);
            this.popup.setAnchorView(this);
            this.popup.setModal(true);
            this.popup.setOnItemClickListener(this);
            this.popup.setOnDismissListener(this);
        }
        return this.popup;
    }

    boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    /**
     * Shows up to maxActivityCount targets; with more, the last row becomes "see all". The target
     * on the default button is left out of the list.
     */
    private void showPopup(int maxActivityCount) {
        if (this.adapter.getDataModel() == null) {
            return;
        }
        if (!isShowingPopup()) {
            getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
        boolean defaultShown = this.defaultButton.getVisibility() == VISIBLE;
        int activityCount = this.adapter.getActivityCount();
        int offset = defaultShown ? 1 : 0;
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset) {
            this.adapter.setShowFooter(true);
            this.adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            this.adapter.setShowFooter(false);
            this.adapter.setMaxActivityCount(maxActivityCount);
        }
        IcsListPopupWindow popupWindow = getListPopupWindow();
        if (!popupWindow.isShowing()) {
            this.adapter.setShowDefaultActivity(!defaultShown, false);
            popupWindow.setContentWidth(Math.min(this.adapter.measureContentWidth(), this.maxPopupWidth));
            popupWindow.show();
            if (this.mProvider != null) {
                this.mProvider.subUiVisibilityChanged(true);
            }
        }
    }

    private void dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribeToDataChanges();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChooserHistory model = this.adapter.getDataModel();
        if (model != null) {
            try {
                model.unregisterObserver(this.dataObserver);
            } catch (IllegalStateException e) {
                // was not registered
            }
        }
        dismissPopup();
    }

    @Override
    public void onClick(View view) {
        if (view == this.defaultButton) {
            dismissPopup();
            // The default button stands for the top-ranked target, index 0.
            startChosen(0);
        } else if (view == this.expandButton) {
            showPopup(MAX_ACTIVITY_COUNT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.adapter.getItemViewType(position) == 1) {
            // "see all"
            showPopup(Integer.MAX_VALUE);
            return;
        }
        dismissPopup();
        // With the default target left out of the list, row 0 is model activity 1.
        if (!this.adapter.isShowDefaultActivity() && this.adapter.getDefaultActivity() != null) {
            position++;
        }
        startChosen(position);
    }

    @SuppressWarnings("deprecation")
    private void startChosen(int index) {
        Intent launchIntent = this.adapter.getDataModel().chooseActivity(index);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            this.context.startActivity(launchIntent);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDismiss() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        if (this.mProvider != null) {
            this.mProvider.subUiVisibilityChanged(false);
        }
    }
}
