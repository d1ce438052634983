package unnamed;

/**
 * Chain element of HashChain: the values stored under one hash code.
 */
final class Segment {
	/** Hash code shared by the values */
	int hash;

	/** Stored values; the first count of them are used */
	short[] values;

	/** Number of values stored */
	int count;

	/** Next element in the same bucket */
	Segment next;

	Segment(int hash, short[] values) {
		this.hash = hash;
		this.values = values;
	}
}
