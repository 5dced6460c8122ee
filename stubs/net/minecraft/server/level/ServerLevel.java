// Stand-in for the game's ServerLevel: only what Up Gun calls (see README, stubs/).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The server's overworld. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    /**
     * No method of this stub sets the spawn, so it stays at the origin with angle 0, while the
     * game reads it from the level's data.
     */
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities)
            if (entity instanceof ServerPlayer player)
                players.add(player);
        return players;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    /** Particles are not shown. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        // Sends nothing and always returns 0, whereas the game sends the particles to nearby
        // players and returns how many of them received them.
        return 0;
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        entities.remove(player);
    }

    /**
     * One game tick: block entity tickers, then every entity not removed, then removed entities
     * leave the level; game time + 1, and day time + 1 while the daylight cycle rule is on.
     */
    public void tick() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values()))
            tickBlockEntity(blockEntity);
        for (Entity entity : List.copyOf(entities))
            if (!entity.isRemoved())
                entity.tick();
        entities.removeIf(Entity::isRemoved);
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT))
            dayTime++;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        if (blockEntity.isRemoved() || !(state.getBlock() instanceof EntityBlock entityBlock))
            return;
        BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null)
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }
}
