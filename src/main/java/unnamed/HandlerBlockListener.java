/*
 * Rewrites every block change made by one connection: a change to id 0 still clears the cell, any
 * other id becomes the modolith tile, and the original event is then cancelled.
 */
package unnamed;

import com.vallabex.game.api.event.BlockChangeEvent;
import com.vallabex.game.api.event.BlockEventListener;
import com.vallabex.game.level.tile.Tile;
import com.vallabex.game.net.ServerHandler;

public final class HandlerBlockListener extends BlockEventListener {

	private ServerHandler handler;

	public HandlerBlockListener(ServerHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onBlockChange(BlockChangeEvent event) {
		// Handlers are compared by reference, so changes from any other connection pass through
		// untouched.
		if (event.getHandler() == handler) {
			if (event.getNewId() == 0) {
				event.getLevel().setTile(event.getX(), event.getY(), event.getZ(), 0);// clear
			} else {
				event.getLevel().setTile(event.getX(), event.getY(), event.getZ(), Tile.modolith.id);// solid
			}
			event.cancel();
		}
	}
}
