/*
 * Base of every listener; PluginManager calls handle with each event of a type it is registered for.
 */
package com.vallabex.game.api.event;

public abstract class EventListener {
	public abstract void handle(Event event);
}
