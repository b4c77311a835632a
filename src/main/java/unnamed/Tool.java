/*
 * Base for tools with a fixed kind; save and load do nothing unless a subclass overrides them.
 */
package unnamed;

public abstract class Tool {
	public final ToolType kind;

	public Tool(ToolType kind) {
		this.kind = kind;
	}

	public Tool(ToolType kind, byte unused) {
		this.kind = kind;
	}

	public void save(CompoundTag tag) {}

	public void load(CompoundTag tag) {}

	@Override
	public boolean equals(Object other) {
		// isInstance tests whether this object belongs to the other object's class, and equality
		// then rests on kind alone.
		if(other != null && other.getClass().isInstance(this)) {
			Tool tool;
			if((tool = (Tool) other).kind == this.kind) {
				return true;
			}
		}

		return false;
	}

	public abstract Tool copy();
}
