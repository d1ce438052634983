package unnamed;

/**
 * Chain element of HashChain: the values stored under one hash code.
 */
final class Segment {
	/** Hash code shared by the values */
	int offset;

	/** Stored values; the first weight of them are used */
	short[] values;

	/** Number of values stored */
	int weight;

	/** Next element in the same bucket */
	Segment next;

	Segment(int hash, short[] values) {
		this.offset = hash;
		this.values = values;
	}
}
