// Stand-in for the game's EntityDataAccessor: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.syncher;

/** A key into an entity's SynchedEntityData: an id unique within the entity class tree. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
