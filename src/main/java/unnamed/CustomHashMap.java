package unnamed;

/**
 * Hash table of key-value pairs, chained on HashEntry. It performs no locking or synchronizing of
 * any kind.
 */
public class CustomHashMap {
	private HashEntry[] table = new HashEntry[16];
	private int count;

	public Object get(Object key) {
		int hash = key.hashCode();
		for (HashEntry e = table[(hash & 0x7fffffff) % table.length]; e != null; e = e.next) {
			if (e.hash == hash && e.key.equals(key))
				return e.value;
		}
		return null;
	}

	/**
	 * Stores the value under the key and returns the value it replaces, or null.
	 */
	public Object put(Object key, Object value) {
		int hash = key.hashCode();
		int index = (hash & 0x7fffffff) % table.length;
		for (HashEntry e = table[index]; e != null; e = e.next) {
			if (e.hash == hash && e.key.equals(key)) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		// the table doubles once it holds three quarters of its length
		if (count >= table.length * 3 / 4) {
			HashEntry[] old = table;
			table = new HashEntry[old.length * 2];
			for (int i = 0; i < old.length; i++) {
				for (HashEntry e = old[i]; e != null;) {
					HashEntry next = e.next;
					int k = (e.hash & 0x7fffffff) % table.length;
					e.next = table[k];
					table[k] = e;
					e = next;
				}
			}
			index = (hash & 0x7fffffff) % table.length;
		}
		HashEntry entry = new HashEntry(hash, key, value);
		entry.next = table[index];
		table[index] = entry;
		count++;
		return null;
	}
}
