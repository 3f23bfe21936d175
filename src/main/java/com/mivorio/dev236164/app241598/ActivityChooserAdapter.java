/*
 * Turns a ChooserHistory data model into list rows for an ActivityChooserView: one row per
 * activity up to maxActivityCount, the default activity optionally skipped, and an optional footer
 * row at the end. getCount, getItemViewType, getItem and getView all work out positions from the
 * same three flags, so a change to one of them must be matched in the others. Each setter calls
 * notifyDataSetChanged only when a value actually changes, so repeating a value does not refresh
 * the list. measureContentWidth briefly lifts the row cap so it can size the widest row.
 */
package com.mivorio.dev236164.app241598;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
    final ActivityChooserView chooserView;
    /**
     * Must be set through setDataModel before getCount, getItem, getDefaultActivity or
     * getActivityCount run, since they use it without a null check.
     */
    private ChooserHistory dataModel;
    private boolean highlightDefault;
    private int maxActivityCount;
    private boolean showDefaultActivity;
    private boolean showFooter;

    private ActivityChooserAdapter(ActivityChooserView activityChooserView) {
        // By default at most four activity rows are shown, and the default activity is one of them
        // unless showDefaultActivity is turned off.
        this.maxActivityCount = 4;
        this.showDefaultActivity = true;
        this.chooserView = activityChooserView;
    }

    /**
     * Delegates to the private constructor, so the same defaults apply.
     */
    ActivityChooserAdapter(ActivityChooserView activityChooserView, byte b) {
        this(activityChooserView);
    }

    /**
     * Measures every row with UNSPECIFIED specs and returns the widest measured width, for example
     * 200 for rows of 120, 200 and 150. It returns 0 when there are no rows.
     */
    public final int measureContentWidth() {
        int oldMaxActivityCount = this.maxActivityCount;
        int i = 0;
        // With the cap still in place, getCount would leave out rows past the cap, and a wider
        // hidden row would not be measured.
        this.maxActivityCount = Integer.MAX_VALUE;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = getCount();
        View view = null;
        int contentWidth = 0;
        while (i < count) {
            // The previous row is passed back as the convertView, so getView can reuse it when its
            // id matches instead of inflating a view for each row.
            view = getView(i, view, null);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            i++;
            contentWidth = Math.max(contentWidth, view.getMeasuredWidth());
        }
        // The caller's cap is put back without notifyDataSetChanged, because the visible count is
        // again what observers last saw.
        this.maxActivityCount = oldMaxActivityCount;
        return contentWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the chooser view's dataObserver from the current model to the new one, but only while
     * the view is shown. A model set while the view is hidden is stored without this observer
     * being registered.
     */
    public final void setDataModel(ChooserHistory chooserDataModel) {
        ChooserHistory currentModel = this.chooserView.adapter.dataModel;
        if (!(currentModel == null || !this.chooserView.isShown() || currentModel == null)) {
            // An IllegalStateException from unregistering is swallowed, so the new model is still
            // installed and the list still refreshes.
            try {
                currentModel.unregisterObserver(this.chooserView.dataObserver);
            } catch (IllegalStateException e) {
            }
        }
        this.dataModel = chooserDataModel;
        if (!(chooserDataModel == null || !this.chooserView.isShown() || chooserDataModel == null)) {
            chooserDataModel.registerObserver(this.chooserView.dataObserver);
        }
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefault) {
        // A change to either flag counts as a change and triggers one refresh.
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefault) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefault;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ChooserHistory getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    /**
     * Example: 6 activities with a default present and showDefaultActivity false gives 5, the cap
     * of 4 lowers that to 4, and a footer makes the total 5. With no default activity nothing is
     * subtracted.
     */
    public final int getCount() {
        int count = this.dataModel.getActivityCount();
        if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
            count--;
        }
        int min = Math.min(count, this.maxActivityCount);
        return this.showFooter ? min + 1 : min;
    }

    /**
     * Activity rows map to model indices. The footer row has no item and returns null.
     */
    public final Object getItem(int position) {
        switch (getItemViewType(position)) {
            case 0:
                // When the default is hidden, each position is moved up by one, so the model's
                // first entry is skipped and position 0 reads model index 1.
                if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
                    position++;
                }
                return this.dataModel.getActivity(position);
            case 1:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * Only the last position is the footer, and only when showFooter is set. Example: a count of 5
     * with a footer makes position 4 type 1 and positions 0 to 3 type 0.
     */
    public final int getItemViewType(int position) {
        return (!this.showFooter || position != getCount() - 1) ? 0 : 1;
    }

    /**
     * Fills activity rows with the icon and label that ResolveInfo loads through the package
     * manager. The footer row uses the same layout with a fixed title.
     */
    public final View getView(int position, View view, ViewGroup viewGroup) {
        switch (getItemViewType(position)) {
            case 0:
                // A recycled footer carries id 1, so it fails this check and a fresh activity row
                // is inflated in its place.
                if (view == null || view.getId() != R.id.abs__list_item) {
                    view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                }
                PackageManager packageManager = this.chooserView.context.getPackageManager();
                ImageView iconView = (ImageView) view.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                ((TextView) view.findViewById(R.id.abs__title)).setText(activity.loadLabel(packageManager));
                // Activation is set only when ActivityChooserView.CAN_SET_ACTIVATED holds. Then only position 0 is
                // activated, and only with the default shown and highlightDefault set.
                if (ActivityChooserView.CAN_SET_ACTIVATED) {
                    if (!this.showDefaultActivity || position != 0 || !this.highlightDefault) {
                        view.setActivated(false);
                        break;
                    } else {
                        view.setActivated(true);
                        break;
                    }
                }
                break;
            case 1:
                // The footer's title is set only when it is inflated. A reused footer with id 1
                // keeps the text it already has.
                if (view == null || view.getId() != 1) {
                    view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                    view.setId(1);
                    ((TextView) view.findViewById(R.id.abs__title)).setText(this.chooserView.context.getString(R.string.activity_chooser_view_see_all));
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        return view;
    }

    public final int getViewTypeCount() {
        return 3;
    }
}
