/*
 * One listener registration kept by PluginManager: the event type it listens to, the listener, the
 * plugin that owns it and the priority it runs at.
 */
package com.vallabex.game.api;

import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.EventListener;

public class RegisteredEvent {
	private final Event.Type type;
	private final EventListener listener;
	private final JavaPlugin plugin;
	private final Event.Priority priority;

	public RegisteredEvent(Event.Type type, EventListener listener, JavaPlugin plugin, Event.Priority priority) {
		this.type = type;
		this.listener = listener;
		this.plugin = plugin;
		this.priority = priority;
	}

	public Event.Type getType() {
		return type;
	}

	public EventListener getListener() {
		return listener;
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public Event.Priority getPriority() {
		return priority;
	}
}
