/*
 * Orders format versions in two tiers: a rank places the sentinels below or above everything, and
 * only two rank-zero versions reach the subclass's compareVersion. Because equals is defined
 * through compareTo, each subclass's hashCode must agree with its compareVersion.
 */
package com.solmeno.transform;

/**
 * A format version. Versions order among themselves; the sentinels in {@link VersionConstants}
 * sort below ({@link VersionConstants#UNKNOWN}) or above ({@link VersionConstants#MAX}) every
 * other version.
 */
public abstract class Version implements Comparable<Version> {

	private final String label;

	protected Version(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/** -1 for a version below all others, 1 for one above all others, 0 for an ordinary one. */
	protected int getRank() {
		return 0;
	}

	/** Compares two ordinary versions. */
	protected abstract int compareVersion(Version other);

	@Override
	public final int compareTo(Version other) {
		int rank = Integer.compare(getRank(), other.getRank());
		// Returns early when the ranks differ, or when both are sentinels of the same rank, so
		// compareVersion only sees two ordinary versions and two UNKNOWNs compare equal.
		if(rank != 0 || getRank() != 0) {
			return rank;
		}
		return compareVersion(other);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows the ordering, so versions of different subclasses that compare as 0 are
		// equal.
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public abstract int hashCode();

	@Override
	public String toString() {
		return label;
	}
}
