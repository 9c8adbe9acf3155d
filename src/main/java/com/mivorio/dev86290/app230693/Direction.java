/*
 * Three directions, with NONE meaning no direction, as passed to showAnimated.
 */
package com.mivorio.dev86290.app230693;

public enum Direction {
	NONE, DOWN, UP
}
