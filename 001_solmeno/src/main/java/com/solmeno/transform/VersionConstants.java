/*
 * Defines the two sentinel versions as private Bound instances; their fixed rank decides every
 * comparison that involves them.
 */
package com.solmeno.transform;

/** Sentinel versions. */
public final class VersionConstants {

	/** Above every other version: an open upper bound. */
	public static final Version MAX = new Bound("MAX", 1);

	/** Below every other version: a version that could not be read. */
	public static final Version UNKNOWN = new Bound("UNKNOWN", -1);

	private VersionConstants() {
	}

	private static final class Bound extends Version {
		private final int rank;

		Bound(String label, int rank) {
			super(label);
			this.rank = rank;
		}

		@Override
		protected int getRank() {
			return rank;
		}

		@Override
		protected int compareVersion(Version other) {
			// Version.compareTo never calls this for a bound, because a bound's rank is never
			// zero.
			return 0;
		}

		@Override
		public int hashCode() {
			// Using the rank as the hash matches equals, since bounds with the same rank compare
			// equal.
			return rank;
		}
	}
}
