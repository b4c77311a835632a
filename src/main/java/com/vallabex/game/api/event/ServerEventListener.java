/*
 * Routes a server event to one overridable hook that does nothing by default. handle reads the
 * event's type tag and casts the event to the class that goes with that tag, so each tag must only
 * ever be set by its own event class. Types with no case are ignored.
 */
package com.vallabex.game.api.event;

public abstract class ServerEventListener extends EventListener {
	public void onServerTick(ServerTickEvent event) {}
	public void onServerSave(ServerSaveEvent event) {}
	public void onServerCommand(ServerCommandEvent event) {}
	public void onServerPermissionRequest(PermissionRequestEvent event) {}
	
	@Override
	public final void handle(Event event) {
		switch(event.getType()) {
		case SERVER_TICK:
			onServerTick((ServerTickEvent) event);
			break;
		case SERVER_SAVE:
			onServerSave((ServerSaveEvent) event);
			break;
		case SERVER_COMMAND:
			onServerCommand((ServerCommandEvent) event);
			break;
		case SERVER_PERMISSION_REQUEST:
			onServerPermissionRequest((PermissionRequestEvent) event);
			break;
		}
	}

}
