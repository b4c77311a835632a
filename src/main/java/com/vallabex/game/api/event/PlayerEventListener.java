/*
 * Routes a player event to one overridable hook that does nothing by default. handle reads the
 * event's type tag and casts the event to the class that goes with that tag, so each tag must only
 * ever be set by its own event class. Types with no case are ignored.
 */
package com.vallabex.game.api.event;

public abstract class PlayerEventListener extends EventListener {
	public void onPlayerConnect(PlayerConnectEvent event) {}
	public void onPlayerJoin(PlayerJoinEvent event) {}
	public void onPlayerDisconnected(PlayerDisconnectEvent event) {}
	public void onPlayerChat(PlayerChatEvent event) {}
	public void onPlayerCheat(PlayerCheatEvent event) {}
	public void onPlayerPosition(PlayerPositionEvent event) {}
	public void onPlayerTeleport(PlayerTeleportEvent event) {}
	public void onPlayerSpawn(PlayerSpawnEvent event) {}

	@Override
	public final void handle(Event event) {
		switch(event.getType()) {
		case PLAYER_CONNECT:
			onPlayerConnect((PlayerConnectEvent) event);
			break;
		case PLAYER_JOIN:
			onPlayerJoin((PlayerJoinEvent) event);
			break;
		case PLAYER_DISCONNECT:
			onPlayerDisconnected((PlayerDisconnectEvent) event);
			break;
		case PLAYER_CHAT:
			onPlayerChat((PlayerChatEvent) event);
			break;
		case PLAYER_CHEAT:
			onPlayerCheat((PlayerCheatEvent) event);
			break;
		case PLAYER_POSITION:
			onPlayerPosition((PlayerPositionEvent) event);
			break;
		case PLAYER_TELEPORT:
			onPlayerTeleport((PlayerTeleportEvent) event);
			break;
		case PLAYER_SPAWN:
			onPlayerSpawn((PlayerSpawnEvent) event);
			break;
		}
	}
}
