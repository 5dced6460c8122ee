/*
 * Holds a configurable detection box and entity filter for a redstone-emitting block, and turns
 * occupancy into the block's ACTIVE state each server tick. configure and setDirectionMask change
 * the settings, mark the entity dirty and push a block update, so getUpdatePacket and getUpdateTag
 * send the client the same fields that saveAdditional writes. serverTick reads bounds() and the
 * filter mode and sets ACTIVE in one of two ways: level mode keeps it on while something is
 * inside, and pulse mode turns it on briefly when something first enters. openPayload packs the
 * current settings into a network payload.
 */
package net.mcreator.upgun.block.entity;

import net.mcreator.upgun.block.VolumeDetectorBlock;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.mcreator.upgun.network.VolumeDetectorOpenPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class VolumeDetectorBlockEntity extends BlockEntity {
    private double x1;
    private double y1;
    private double z1;
    private double x2;
    private double y2;
    private double z2;
    /**
     * Six low bits, one per direction as given by RedstoneTriggerBlockEntity.bit; the default
     * enables all six. Every setter and the loader mask with 0b111111, so higher bits never
     * survive.
     */
    private int directionMask = 0b111111;
    private int entityMode = TechnicalEntityFilter.LIVING;
    /**
     * 0 is level mode (active while occupied) and 1 is pulse mode; configure maps any other value
     * to 0.
     */
    private int activationMode = 0;
    /**
     * wasOccupied and pulseUntil are runtime edge-detection state; saveAdditional does not write
     * them.
     */
    private boolean wasOccupied;
    private long pulseUntil;

    public VolumeDetectorBlockEntity(BlockPos pos, BlockState state) {
        super(UpGunModBlockEntities.VOLUME_DETECTOR.get(), pos, state);
        // The default box runs from this block's corner to three blocks further along X and Z and
        // two along Y, e.g. a block at (10, 64, 5) watches (10, 64, 5) to (13, 66, 8).
        this.x1 = pos.getX();
        this.y1 = pos.getY();
        this.z1 = pos.getZ();
        this.x2 = pos.getX() + 3;
        this.y2 = pos.getY() + 2;
        this.z2 = pos.getZ() + 3;
    }

    public boolean isDirectionEnabled(Direction direction) {
        return (directionMask & RedstoneTriggerBlockEntity.bit(direction)) != 0;
    }

    public void setDirectionMask(int mask) {
        this.directionMask = mask & 0b111111;
        this.setChanged();
        syncToClient();
    }

    /**
     * Snapshot of every setting plus this block's position, so the receiver can address the same
     * block.
     */
    public VolumeDetectorOpenPayload openPayload() {
        return new VolumeDetectorOpenPayload(worldPosition, x1, y1, z1, x2, y2, z2,
                directionMask, entityMode, activationMode);
    }

    public void configure(double x1, double y1, double z1, double x2, double y2, double z2,
            int directionMask, int entityMode, int activationMode) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.directionMask = directionMask & 0b111111;
        // Coordinates are stored as given; bounds() sorts them, so either corner may come first.
        this.entityMode = TechnicalEntityFilter.clamp(entityMode);
        this.activationMode = activationMode == 1 ? 1 : 0;
        this.setChanged();
        syncToClient();
    }

    private void syncToClient() {
        // Before the entity is placed in a level there is no one to notify; the values still
        // persist through saveAdditional.
        if (level != null) {
            BlockState state = getBlockState();
            // Re-sending the unchanged state with UPDATE_CLIENTS makes the server send
            // getUpdatePacket to clients watching this block.
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Corners are sorted per axis, so (13, 66, 8) with (10, 64, 5) gives the same box as the
     * reverse order.
     */
    public AABB bounds() {
        double minX = Math.min(x1, x2);
        double minY = Math.min(y1, y2);
        double minZ = Math.min(z1, z2);
        double maxX = Math.max(x1, x2);
        double maxY = Math.max(y1, y2);
        double maxZ = Math.max(z1, z2);

        // Evite une boite plate si l'utilisateur choisit deux blocs dans le meme plan.
        if (maxX == minX) maxX += 0.01;
        if (maxY == minY) maxY += 0.01;
        if (maxZ == minZ) maxZ += 0.01;

        // Example: corners (10, 64, 5) and (10, 66, 8) give an X range of 10 to 10.01.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, VolumeDetectorBlockEntity detector) {
        if (!(level instanceof ServerLevel serverLevel))
            return;

        // A null excluded entity excludes nothing; the filter alone decides which entities count.
        boolean occupied = !serverLevel.getEntities((Entity) null, detector.bounds(),
                entity -> TechnicalEntityFilter.matches(entity, detector.entityMode)).isEmpty();
        long now = serverLevel.getGameTime();
        // Rising edge only: an entity entering at game time 100 sets pulseUntil to 102, and
        // staying inside does not extend it.
        if (detector.activationMode == 1 && occupied && !detector.wasOccupied)
            detector.pulseUntil = now + 2;
        // With pulseUntil 102 the block is active at ticks 100, 101 and 102 and goes off at 103;
        // the > 0 check keeps a detector that has never pulsed off.
        boolean active = detector.activationMode == 0 ? occupied : detector.pulseUntil > 0 && now <= detector.pulseUntil;
        // Updated after the edge test so the next tick compares against this tick's occupancy.
        detector.wasOccupied = occupied;
        // Writing only on change avoids a block update and a neighbour notification every tick.
        if (state.getValue(VolumeDetectorBlock.ACTIVE) != active) {
            serverLevel.setBlock(pos, state.setValue(VolumeDetectorBlock.ACTIVE, active), Block.UPDATE_ALL);
            // Explicit neighbour update so adjacent redstone rereads the new ACTIVE value.
            serverLevel.updateNeighborsAt(pos, state.getBlock(), null);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to the same default box as the constructor, relative to this
        // block's position.
        this.x1 = input.getDoubleOr("X1", worldPosition.getX());
        this.y1 = input.getDoubleOr("Y1", worldPosition.getY());
        this.z1 = input.getDoubleOr("Z1", worldPosition.getZ());
        this.x2 = input.getDoubleOr("X2", worldPosition.getX() + 3);
        this.y2 = input.getDoubleOr("Y2", worldPosition.getY() + 2);
        this.z2 = input.getDoubleOr("Z2", worldPosition.getZ() + 3);
        this.directionMask = input.getIntOr("Directions", 0b111111) & 0b111111;
        this.entityMode = TechnicalEntityFilter.clamp(input.getIntOr("EntityMode", TechnicalEntityFilter.LIVING));
        this.activationMode = input.getIntOr("ActivationMode", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble("X1", x1);
        output.putDouble("Y1", y1);
        output.putDouble("Z1", z1);
        output.putDouble("X2", x2);
        output.putDouble("Y2", y2);
        output.putDouble("Z2", z2);
        output.putInt("Directions", directionMask);
        output.putInt("EntityMode", entityMode);
        output.putInt("ActivationMode", activationMode);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
