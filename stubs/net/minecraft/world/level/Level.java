// Stand-in for the game's Level: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: block states per position (air where nothing was set), the block entities of
 * EntityBlocks, the entities, and the game and day time. Build height is -64..319.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("overworld"));
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final RandomSource random = RandomSource.create();
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        // Every level reports the overworld key here, unlike the game, where each level gives its
        // own dimension.
        return OVERWORLD;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public int getMinY() {
        return -64;
    }

    public int getHeight() {
        return 384;
    }

    /** The highest y that holds blocks. */
    public int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    public boolean isLoaded(BlockPos pos) {
        // Only the build height is tested here, while the game also needs the position's chunk to
        // be loaded.
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY();
    }

    /** The whole world is always loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    // ---- blocks ----

    /** A flat world: stone below y 0, air above, until a block is set. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * Sets a state; the block entity is kept for another state of the same block, else removed
     * (setRemoved) and, for an EntityBlock, a new one created. Flag UPDATE_NEIGHBORS (1) notifies
     * the six neighbours.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state) || !isLoaded(pos))
            return false;
        blocks.put(pos, state);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && !state.is(old.getBlock())) {
            blockEntities.remove(pos);
            blockEntity.setRemoved();
            blockEntity = null;
        }
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
            }
        }
        state.onPlace(this, pos, old, false);
        // Of the flags only UPDATE_NEIGHBORS is read here, while the game also sends the change to
        // clients under UPDATE_CLIENTS and gives neighbours shape updates unless a flag skips
        // them.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0)
            updateNeighborsAt(pos, state.getBlock(), null);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Here isMoving is ignored and the block always becomes air, while the game passes
        // isMoving on as a flag and leaves behind any fluid the block held.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Collection<BlockEntity> getAllBlockEntities() {
        return blockEntities.values();
    }

    /** Client sync of a block; there is no separate client copy of the world. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void neighborChanged(BlockPos pos, Block source, Orientation orientation) {
        getBlockState(pos).handleNeighborChanged(this, pos, source, orientation, false);
    }

    public void updateNeighborsAt(BlockPos pos, Block source, Orientation orientation) {
        for (Direction direction : Direction.values())
            neighborChanged(pos.relative(direction), source, orientation);
    }

    /** The signal the block at pos sends toward its neighbour at pos.relative(direction.getOpposite()). */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    private boolean isSolid(BlockPos pos) {
        return !getBlockState(pos).getCollisionShape(this, pos).isEmpty();
    }

    /** The first block with a collision shape along the ray, walking the cells it crosses. */
    public BlockHitResult clip(ClipContext context) {
        // The ClipContext's block and fluid modes are not read here: the ray stops at the first
        // cell whose block has any collision shape, as if it filled the cell, and fluids never
        // stop it.
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] tNext = new double[3];
        double[] tStep = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(start[i]);
            step[i] = delta[i] > 0 ? 1 : -1;
            tStep[i] = delta[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / delta[i]);
            tNext[i] = delta[i] == 0 ? Double.POSITIVE_INFINITY
                    : (delta[i] > 0 ? cell[i] + 1 - start[i] : start[i] - cell[i]) * tStep[i];
        }
        Direction[][] entered = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
        Direction back = nearest(-delta[0], -delta[1], -delta[2]);
        Direction face = null;
        double t = 0.0D;
        while (t <= 1.0D) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (isSolid(pos))
                return new BlockHitResult(from.add(delta[0] * t, delta[1] * t, delta[2] * t), face == null ? back : face, pos, face == null);
            int axis = tNext[0] <= tNext[1] && tNext[0] <= tNext[2] ? 0 : tNext[1] <= tNext[2] ? 1 : 2;
            t = tNext[axis];
            tNext[axis] += tStep[axis];
            cell[axis] += step[axis];
            face = entered[axis][step[axis] > 0 ? 1 : 0];
        }
        return BlockHitResult.miss(to, back, BlockPos.containing(to));
    }

    private static Direction nearest(double x, double y, double z) {
        if (Math.abs(x) >= Math.abs(y) && Math.abs(x) >= Math.abs(z))
            return x > 0 ? Direction.EAST : Direction.WEST;
        if (Math.abs(y) >= Math.abs(z))
            return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** True when no block with a collision shape overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Only blocks are checked here, each as a full cube, while the game also counts collidable
        // entities and the world border.
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++)
                    if (isSolid(new BlockPos(x, y, z)))
                        return false;
        return true;
    }

    // ---- entities ----

    /** Posts EntityJoinLevelEvent; a cancelled event keeps the entity out. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        // Unlike the server level, this adds a removed entity or one whose UUID is already listed.
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled())
            return false;
        entities.add(entity);
        return true;
    }

    /** Takes an entity out of the list without marking it removed. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities)
            if (!entity.isRemoved() && entity.getUUID().equals(id))
                return entity;
        return null;
    }

    /** Entities (not removed, not except) whose box intersects the given box and match the predicate. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities)
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity))
                result.add(entity);
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance))
            if (predicate.test(type.cast(entity)))
                result.add(type.cast(entity));
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /** Sounds are not played. */
    public void playSound(Player source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(Player source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume,
            float pitch) {
    }
}
