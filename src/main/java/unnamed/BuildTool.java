/*
 * Build tool carrying a block id plus maxCount and cap settings, stored in a CompoundTag under
 * "max", "cap" and "blkId".
 */
package unnamed;

public final class BuildTool extends Tool {
	public int blockId;
	private int maxCount = 64;
	private int cap = -1;

	/**
	 * Reached only through BuildTool(int).
	 */
	private BuildTool() {
		super(ToolType.BUILD);
	}

	public BuildTool(byte unused) {
		super(ToolType.BUILD, (byte) 0);
	}

	public BuildTool(int blockId) {
		this();
		this.blockId = blockId;
	}

	@SuppressWarnings("unused")
	private BuildTool(int blockId, byte unused) {
		this((byte) 0);
		this.blockId = blockId;
	}

	@Override
	public final void save(CompoundTag tag) {
		tag.putInt("max", this.maxCount);
		tag.putInt("cap", this.cap);
		tag.putInt("blkId", this.blockId);
	}

	@Override
	public final void load(CompoundTag tag) {
		// Each read passes the current value as the default.
		this.maxCount = tag.getInt("max", Integer.valueOf(this.maxCount));
		this.cap = tag.getInt("cap", Integer.valueOf(this.cap));
		this.blockId = tag.getInt("blkId", Integer.valueOf(this.blockId));
	}

	@Override
	public final boolean equals(Object other) {
		// Two build tools are equal when their block ids match, whatever maxCount and cap hold; a
		// null argument throws NullPointerException.
		if(other.getClass().isInstance(this) && ((BuildTool) other).blockId == this.blockId) {
			return true;
		}

		return false;
	}

	@Override
	public final Tool copy() {
		// The byte marker picks the private constructor that chains through Tool(kind, byte).
		BuildTool bt = new BuildTool(this.blockId, (byte) 0);
		bt.maxCount = this.maxCount;
		bt.cap = this.cap;
		return bt;
	}
}
