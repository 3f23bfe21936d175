/*
 * Ranks top apps by usage history. update resets each app's weight to 0 and keys the apps by
 * package name. It then adds damped history weights to matching apps and sorts topApps using
 * ScoredApp's own ordering.
 */
package com.mivorio.dev236164.app241598;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UsageRanker implements ListsListener {
    final ChooserHistory rankingContext;
    private final Map scores;
    private UsageRanker(ChooserHistory rankingContext) {
        this.rankingContext = rankingContext;
        this.scores = new HashMap();
    }

    UsageRanker(ChooserHistory rankingContext, byte marker) {
        this(rankingContext);
    }

    @Override
    public final void update(List topApps, List sortedHistory) {
        Map lookup = this.scores;
        lookup.clear();
        int n = topApps.size();
        for (int i = 0; i < n; i++) {
            ScoredApp app = (ScoredApp) topApps.get(i);
            app.weight = 0.0f;
            lookup.put(app.resolveInfo.activityInfo.packageName, app);
        }
        // newer history entries weigh more; each older one is damped by 0.95
        float damping = 1.0f;
        // Example: entries a (weight 2) then b (weight 4) give b 4 × 1 = 4 and a 2 × 0.95 = 1.9.
        // Damping shrinks only on a match. If two top apps share a package, only the later one in
        // topApps gains weight.
        for (int i = sortedHistory.size() - 1; i >= 0; i--) {
            ActivityTimeWeight usage = (ActivityTimeWeight) sortedHistory.get(i);
            ScoredApp app = (ScoredApp) lookup.get(usage.activity.getPackageName());
            if (app != null) {
                app.weight = (usage.weight * damping) + app.weight;
                damping *= 0.95f;
            }
        }
        Collections.sort(topApps);
    }
}
