/*
 * Immutable value that ties an activity's ComponentName to a time and a float weight. All three
 * fields take part in equals and hashCode. A second constructor parses a flattened component
 * string and then delegates to the first.
 */
package com.mivorio.dev236164.app241598;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

	public final ComponentName activity;

	public final long time;

	public final float weight;

	public ActivityTimeWeight(final ComponentName activity, final long time, final float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	public ActivityTimeWeight(final String activity, final long time, final float weight) {
		// ComponentName.unflattenFromString returns null when the string has no slash, so activity
		// may be null; equals and hashCode both handle that case.
		this(ComponentName.unflattenFromString(activity), time, weight);
	}

	@Override
	public final boolean equals(final Object obj) {
		boolean eq = false;

		if (this == obj) {
			eq = true;
		} else if (obj == null) {
			eq = false;
		} else if (getClass() != obj.getClass()) {
			eq = false;
		} else {
			final ActivityTimeWeight other = (ActivityTimeWeight) obj;

			if (activity == null) {
				if (other.activity != null) {
					return false;
				}
			} else if (!activity.equals(other.activity)) {
				return false;
			}

			if (time != other.time) {
				eq = false;
			} else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
				eq = false;
			} else {
				eq = true;
			}
		}

		return eq;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		// Folds the 64-bit time into 32 bits by XORing its high and low halves, as Long.hashCode
		// does; e.g. a time of 2^32+1 gives 1 xor 1 = 0.
		result = (result * prime + (int) (time ^ (time >>> 32)));
		result = (result * prime + Float.floatToIntBits(weight));
		return result;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:"); sb.append(activity);
		sb.append("; time:"); sb.append(time);
		// BigDecimal(float) prints the exact binary value, so a weight of 0.1f shows as
		// 0.100000001490116119384765625.
		sb.append("; weight:"); sb.append(new BigDecimal(weight));
		sb.append("]");
		return sb.toString();
	}
}
