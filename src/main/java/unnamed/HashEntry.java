package unnamed;

/**
 * An entry of a hash table chain. It performs no locking or synchronizing of
 * any kind.
 */
final class HashEntry {

	public final Object key;

	public final int hash;

	public Object value;

	public HashEntry next;

	public HashEntry(final int hash, final Object k, final Object v) {
		this.hash = hash;
		key = k;
		value = v;
	}
}
