/*
 * Routes a block event to one overridable hook that does nothing by default. handle reads the
 * event's type tag and casts the event to the class that goes with that tag. Types with no case are
 * ignored.
 */
package com.vallabex.game.api.event;

public abstract class BlockEventListener extends EventListener {
	public void onBlockChange(BlockChangeEvent event) {}

	@Override
	public final void handle(Event event) {
		switch(event.getType()) {
		case BLOCK_CHANGE:
			onBlockChange((BlockChangeEvent) event);
			break;
		}
	}
}
