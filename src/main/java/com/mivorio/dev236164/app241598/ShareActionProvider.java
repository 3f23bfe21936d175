/*
 * Action provider for ActionBarSherlock that offers share targets from a ChooserHistory data
 * model, chosen by historyFileName. As an action view it builds an ActivityChooserView bound to
 * that model. As a submenu it lists the first maxVisibleActivities targets, plus a "see all"
 * submenu when more exist. recordChosenIntent and setHistoryFileName pass the intent and a history
 * listener to that same model.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

public class ShareActionProvider extends ActionProvider {
	
	final Context context;
	
    /**
     * ChooserHistory.get is called with this name on every use, so changing it switches the model
     * for all later calls.
     */
    String historyFileName = "share_history.xml";
	
	private StateCheck historyListener;
	
	private int maxVisibleActivities = 4;
	
    /**
     * A single listener serves every submenu item; each item's id is the index of its activity in
     * the data model.
     */
    private final MenuItemClickListener menuItemClickListener = new MenuItemClickListener(this, (byte) 0);
    
    ShareProviderHost shareHost;
    public ShareActionProvider(Context context) {
        super(context);
    	this.context = context;
    }

    public final void recordChosenIntent(Intent intent) {
    	ChooserHistory history = ChooserHistory.get(context, historyFileName);
    	history.setIntent(intent);
    }
    
    /**
     * The listener is attached only when shareHost is set; it is created once and reused for every
     * later file name.
     */
    public final void setHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
        if(shareHost != null) {
	        if (historyListener == null) {
	            historyListener = new HistoryChangeListener(this, (byte) 0);
	        }
        	ChooserHistory history = ChooserHistory.get(context, this.historyFileName);
        	history.setHistoryListener(historyListener);
        }
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public View onCreateActionView() {
    	ChooserHistory dataModel = ChooserHistory.get(context, historyFileName);
        // Create the attached view.
    	ActivityChooserView activityChooserView = new ActivityChooserView(context);
    	
        // Set the data model.
    	activityChooserView.setDataModel(dataModel);
        // Set the expand drawable.
        TypedValue outTypedValue = new TypedValue();
        // The expand icon comes from the theme attribute, so it follows the current theme.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true);
        Drawable expandDrawable = context.getResources().getDrawable(outTypedValue.resourceId);
        activityChooserView.setExpandDrawable(expandDrawable);
        // Set the listener.
        activityChooserView.setProvider(this);
        // Create the adapter data.
        activityChooserView.createAdapterData();
    	// Subscribe for data changes.
    	activityChooserView.subscribeToDataChanges();

    	return activityChooserView;
    }
    
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
        // The submenu is rebuilt each time it is prepared, and clearing it first stops items from
        // piling up.
        subMenu.clear();

        ChooserHistory dataModel = ChooserHistory.get(context, historyFileName);

        PackageManager packageManager = context.getPackageManager();
        int activityCount = dataModel.getActivityCount();
        int maxActivityCount = maxVisibleActivities;

        // Populate the sub-menu with a sub set of the activities.
        int count = Math.min(activityCount, maxActivityCount);
        for (int i = 0; i < count; i++) {
            ResolveInfo activity = dataModel.getActivity(i);
            subMenu.add(
                    0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(menuItemClickListener);
        }

        if (count < activityCount) {
            // Add a sub-menu for showing all activities as a list item.
            SubMenu allActivities = subMenu.addSubMenu(0, count, count, context.getString(R.string.activity_chooser_view_see_all));

            // Populate the sub-menu with all activities.
            for (int i = 0; i < activityCount; i++) {
                ResolveInfo activity = dataModel.getActivity(i);
                allActivities.add(0, i, i, activity.loadLabel(packageManager))
                        .setIcon(activity.loadIcon(packageManager))
                        .setOnMenuItemClickListener(menuItemClickListener);
            }
        }
	}    
}
