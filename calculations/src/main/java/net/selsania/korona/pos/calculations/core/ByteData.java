/*
 * Wraps a byte array as an immutable value. The compact constructor copies its input, and every
 * accessor or transforming method returns a fresh array or a new instance, so no caller ever
 * shares the held array. Equality, hashing, ordering and toString all go through java.util.Arrays
 * on the contents.
 */
package net.selsania.korona.pos.calculations.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Base64;

import org.jspecify.annotations.Nullable;

public record ByteData(byte... bytes) implements Comparable<ByteData>, Serializable {

	public static final ByteData EMPTY = new ByteData();

	public ByteData {
		// Copying here means that a caller who later writes to the array it passed, including an
		// implicit varargs array, cannot change this instance.
		bytes = bytes.clone();
	}

	/**
	 * Meaningful only when the bytes are sorted ascending, for example after sorted(); a miss
	 * returns minus the insertion point minus one.
	 */
	public int binarySearch(byte key) {
		return Arrays.binarySearch(bytes, key);
	}

	public byte[] bytes() {
		return bytes.clone();
	}

	public byte[] bytes(int newLength) {
		// Truncates or pads with zero bytes; for example, length 2 asked for 4 gives two extra
		// zeros.
		return Arrays.copyOf(bytes, newLength);
	}

	public byte[] bytesRange(int startInclusive, int endExclusive) {
		return Arrays.copyOfRange(bytes, startInclusive, endExclusive);
	}

	@Override
	public int compareTo(ByteData other) {
		// Signed lexicographic order: byte -1 sorts before 1, and a proper prefix sorts before the
		// longer array.
		return Arrays.compare(bytes, other.bytes);
	}

	public int compareUnsignedTo(ByteData other) {
		// Unsigned order counts -1 as 255, so it sorts after 1.
		return Arrays.compareUnsigned(bytes, other.bytes);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return this == obj || obj instanceof ByteData other && Arrays.equals(bytes, other.bytes);
	}

	public ByteData filled(byte val) {
		// The constructor already copied the array, so filling copy.bytes leaves this instance
		// untouched.
		var copy = new ByteData(bytes);
		Arrays.fill(copy.bytes, val);
		return copy;
	}

	public ByteData filled(int startInclusive, int endExclusive, byte val) {
		var copy = new ByteData(bytes);
		Arrays.fill(copy.bytes, startInclusive, endExclusive, val);
		return copy;
	}

	public byte get(int index) {
		return bytes[index];
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	public boolean isEmpty() {
		return bytes.length == 0;
	}

	public int length() {
		return bytes.length;
	}

	public int mismatch(ByteData other) {
		return Arrays.mismatch(bytes, other.bytes);
	}

	public ByteData parallelSorted() {
		var copy = new ByteData(bytes);
		Arrays.parallelSort(copy.bytes);
		return copy;
	}

	public ByteData sorted() {
		var copy = new ByteData(bytes);
		Arrays.sort(copy.bytes);
		return copy;
	}

	public String toBase64() {
		return Base64.getEncoder().encodeToString(bytes);
	}

	@Override
	public String toString() {
		return Arrays.toString(bytes);
	}

}
