/*
 * Numbers the two tool kinds. fromId maps an id back to its constant and returns null for an
 * unknown id; createTool builds a fresh tool for a kind.
 */
package unnamed;

public enum ToolType {
	BUILD(0),
	ROCKET(1);

	public final int typeId;

	private ToolType(int typeId) {
		this.typeId = typeId;
	}

	public static ToolType fromId(int id) {
		ToolType[] types;
		int count = (types = values()).length;

		for(int i = 0; i < count; ++i) {
			ToolType t;
			if((t = types[i]).typeId == id) {
				return t;
			}
		}

		return null;
	}

	public static Tool createTool(ToolType kind) {
		// A null kind makes the switch throw NullPointerException.
		switch(kind) {
		case BUILD:
			return new BuildTool((byte) 0);
		case ROCKET:
			return new RocketTool((byte) 0);
		default:
			return null;
		}
	}
}
