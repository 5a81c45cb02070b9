package com.talretor.iceunlock;

/**
 * Enum representing the two call states of a phone.
 */
public enum EnumCallState{
	/**
	 * These two values are the only call states, with no separate ringing state.
	 */
	IN_CALL,
	IDLE
}
