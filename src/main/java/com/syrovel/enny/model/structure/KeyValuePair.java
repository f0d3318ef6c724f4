package com.syrovel.enny.model.structure;

/**
 * An immutable key and value, e.g. a download URL and its target path, or a level and its set
 * count.
 */
public class KeyValuePair<K, V> {

	private final K mKey;
	private final V mValue;

	public KeyValuePair(K key, V value) {
		mKey = key;
		mValue = value;
	}

	public K getKey() {
		return mKey;
	}

	public V getValue() {
		return mValue;
	}
}
