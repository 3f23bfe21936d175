package com.mivorio.dev236164.app241598;

import android.content.pm.ResolveInfo;

/**
 * A share target with its usage weight (set by UsageRanker). Sorts heaviest first.
 */
final class ScoredApp implements Comparable {

    final ResolveInfo resolveInfo;

    float weight;

    ScoredApp(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(Object another) {
        // Weights are never negative, so comparing their bit patterns orders them as floats.
        return Float.floatToIntBits(((ScoredApp) another).weight) - Float.floatToIntBits(this.weight);
    }
}
