package com.talretor.iceunlock;

/**
 * Enum representing the two states of our app.
 *
 */
public enum EnumLockState {

	/**
	 * Callers compare with ==, and LOCKED and UNLOCKED are the only values.
	 */
	LOCKED,	
	UNLOCKED
}
