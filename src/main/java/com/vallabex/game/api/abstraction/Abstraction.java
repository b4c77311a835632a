/*
 * Holds the wrapped internal object that the API classes forward their calls to.
 */
package com.vallabex.game.api.abstraction;

public abstract class Abstraction<T> {
	public final T baseClass;
	Abstraction(T baseClass) {
		this.baseClass = baseClass;
	}
}
