/*
 * Permission request event tagged SERVER_PERMISSION_REQUEST, asking whether a handler (null for the
 * console) holds a permission node. A listener answers with setPermission, which also marks the
 * event handled; if no listener answers, wasHandled stays false and the caller decides itself.
 */
package com.vallabex.game.api.event;

import com.vallabex.game.net.ServerHandler;

public class PermissionRequestEvent extends ServerEvent {
	private final ServerHandler handler;
	private final String node;
	private boolean handled = false;
	private boolean permission = false;

	public PermissionRequestEvent(ServerHandler handler, String node) {
		super(Type.SERVER_PERMISSION_REQUEST);
		this.handler = handler;
		this.node = node;
	}

	public ServerHandler getHandler() {
		return handler;
	}

	public String getNode() {
		return node;
	}

	/**
	 * The last listener to call this decides the verdict.
	 */
	public void setPermission(boolean permission) {
		this.permission = permission;
		this.handled = true;
	}

	public boolean wasHandled() {
		return handled;
	}

	public boolean hasPermission() {
		return permission;
	}
}
