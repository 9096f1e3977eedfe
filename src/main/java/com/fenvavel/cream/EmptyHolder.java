/*
 * Public final class with no fields and only a no-argument constructor.
 */
package com.fenvavel.cream;

public final class EmptyHolder {
	public EmptyHolder() {
		super();
	}
}

// EmptyHolder
