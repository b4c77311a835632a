/*
 * Maps entity classes to small integer type ids: an id is the index in types, idOf and idOfClass
 * look it up, and create builds a blank instance for it. The switch in create must follow the
 * order of types, or a reloaded entity comes back as a different kind.
 */
package unnamed;

import java.util.Arrays;

public final class EntityRegistry {

	/**
	 * An array of entity classes.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<PhysicsEntity>[] types = new Class[] { Wanderer.class, TileStacker.class, FallingTile.class, DynamiteEntity.class, Grenade.class,
			Sign.class };

	/**
	 * Matches the exact runtime class only and returns -1 for any class not listed, such as
	 * Player.
	 */
	public static int idOf(PhysicsEntity ent) {
		return Arrays.asList(types).indexOf(ent.getClass());
	}

	/**
	 * Returns null for ids outside 0..5; the new entity holds only level-only constructor state
	 * until readData fills it.
	 */
	public static PhysicsEntity create(int entityId, Level3 level) {
		PhysicsEntity ent = null;
		switch (entityId) {
		case 0:
			ent = new Wanderer(level);
			break;
		case 1:
			ent = new TileStacker(level);
			break;
		case 2:
			ent = new FallingTile(level);
			break;
		case 3:
			ent = new DynamiteEntity(level);
			break;
		case 4:
			ent = new Grenade(level);
			break;
		case 5:
			ent = new Sign(level);
			break;
		}
		return ent;
	}

	@SuppressWarnings("rawtypes")
	public static int idOfClass(Class entityClazz) {
		return Arrays.asList(types).indexOf(entityClazz);
	}
}
