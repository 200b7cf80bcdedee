/*
 * Returns its argument unchanged, or throws a message-less NullPointerException when it is null.
 */
package com.wellelio.nutale;

public final class NullChecker {

	public static <T> T requireNonNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}

		return obj;
	}
}
