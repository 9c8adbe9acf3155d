/*
 * A single check that implementers answer to say whether something is available.
 */
package com.mivorio.dev86290.app230693;

public interface Condition {

	public abstract boolean isAvailable();

}
