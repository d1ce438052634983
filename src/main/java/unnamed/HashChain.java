package unnamed;

/** 
 * A hash table which handles collisions by chaining and stores
 * <code>short</code> values per hash code.
 */
public class HashChain {
	/** Load factor in percent at which the table is rehashed */ 
	private final int loadFactor;
	
	/** Buckets containing the hash elements */
	private Segment[] buckets;

	/** Number of objects stored */
	private int size;

	/** Whether the length of buckets is a power of 2*/
	private final boolean isPowerOf2;

	/** 
	 * Constructor for the HashChain 
	 * @param capacity
	 * 			Estimated number of different elements that are to be
	 * 			stored in this HashChain
	 */
	public HashChain(int capacity) {
		this(capacity, 75);
	}

	/** 
	 * Constructor for the HashChain 
	 * 
	 * @param capacity
	 * 			Estimated number of different elements that are to be
	 * 			stored in this HashChain
	 * @param load
	 * 			The number of elements per bucket that should average
	 * 			on rehashing. In percent, e.g. out of 100: A HashChain 
	 * 			with load factor of 50 would be rehashed when the
	 * 			average element-per-bucket reaches 50%.
	 */
	public HashChain(int capacity, int load) {
		// ensures that all elements can fit inside the HashChain
		int size = capacity*100 / load ;
		int i = 1;

		// check whether the bucket count is a power of 2
		while (size > i)
			i = i << 1;
		isPowerOf2 = (i == size);
		buckets = new Segment[size];
		loadFactor = load;
	}

	/** Adds a new hash element into this hash table
	 * @param hash
	 * 			Hash code of the key
	 * @param value
	 * 			Value of element that is to be stored
	 * @return
	 * 			always <code>true</code>
	 */ 
	public boolean put(int hash, short value) {
		// rehash if too many elements
		if ((size*100) / buckets.length > this.loadFactor)
			// the table is rehashed when the number of words
			// stored within it exceeds the load factor
			rehash();
		int k;
		if (isPowerOf2)
			k = (hash & 0x7fffffff) & (buckets.length-1);
		else
			// get bucket number for the element
			k = (hash & 0x7fffffff) % buckets.length;
		Segment e = buckets[k];
		Segment instance;
		// loop through to find same elements with same hashcodes
		if (e == null) {
			instance = new Segment(hash, new short[3]);
			instance.values[0] = value; 
			instance.count++;
			buckets[k] = instance;
			size++;
			return true;
		}
		Segment f = e;
		// loop through to find other elements
		while (true) {
			if (e.hash == hash) {
				e.count++;
				if (e.count == e.values.length) {
					short[] vals = new short[e.values.length*2];
					System.arraycopy(e.values,0, vals, 0, e.values.length);
					e.values = vals;
				}
				e.values[e.count-1]= value;
				return true;
			}
			f = e;
			e = e.next;
			if (e == null) break; // no other items with that hash code
		}
		// create a new link in the chain

		// new element with room for 3 values initially
		instance = new Segment(hash, new short[3]); 
		instance.values[0] = value;
		instance.count++; // we add a new code-value item branch
		++size;
		f.next = instance; // the last hash element in chain points to the new one 
		return true;
	}

	/** Retrieves an element based on the hashcode
	 * @param hash
	 * 		Hashcode of key whose value is to be retrieved
	 * @return
	 * 		the corresponding element for that hashcode, 
	 * 		<code>null</code> if there is none
	 */
	public Segment get(int hash) {
		int k;
		if (isPowerOf2)
			// to put it in the correct bucket
			k = (hash & 0x7fffffff) & (buckets.length-1);
		else
			// if the length of the buckets is not a power of 2, then
			// use the modding algorithm
			k = (hash & 0x7fffffff) % buckets.length;

		// check if its in the hash table
		Segment m = buckets[k];
		if (m == null) return null;// nothing in the bucket
		// else search among it's other shared contents
		while (true) {
			if (m.hash == hash)
				return m;
			m = m.next;
			if (m == null)
				// nothing else in chain
				return null;
		}
	}

	/** Clears all the items from the HashChain
	 */
	public void clear() {
		// puts buckets to null, effectively removing all the hash elements from the table
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = null;
		}
		size= 0;
	}

	/** Rehash all elements into a table about twice as large.
	 */
	private void rehash() {
		int size = 0;
		if (isPowerOf2)
			size = buckets.length << 1; // double the capacity
		else
			// end with it being an odd number
			size = (buckets.length << 1) - 1;
		Segment[] table = new Segment[size];
		// insert all the hash elements from previous hash table to the new, doubled-capacity hash table
		for (int i = 0; i < buckets.length; i++) {
			Segment ee = buckets[i];
			// go through bucket
			while (ee != null) {
				int pos;
				
				if (isPowerOf2)
					pos = (ee.hash & 0x7fffffff) & (size-1);
				else
					// find the new position of the hash in the new hash table
					pos = (ee.hash & 0x7fffffff) % size;

				Segment f = table[pos];
				if (f == null)
					// no collision, can go in immediately
					table[pos] = ee;
				else {
					// there's a collision, append to the end of the chain
					while (f.next != null)
						f = f.next;
					f.next = ee; // chain the previous hash code with this one
				}
				Segment eee = ee;
				ee = ee.next;
				// .next is now null
				eee.next = null;
			}
		}
		// layout has been converted, now changeover buckets 
		buckets = table;
	
	}
}
