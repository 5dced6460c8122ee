// Stand-in for the game's ServerPlayer: only what Up Gun calls (see README, stubs/).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A connected player on the server. Everything the player receives is kept in {@link #inbox} as
 * plain text lines ("chat: ...", "action bar: ...", "title: ...", "payload: ..."); the host prints
 * and clears it.
 */
public class ServerPlayer extends Player {
    /** Every line this player received, oldest first. */
    public final List<String> inbox = new ArrayList<>();
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Operator level (2 = may use op commands). */
    public int permissionLevel;
    /** The client's language, e.g. "en_us" or "fr_fr". */
    public String language = "en_us";
    /** True for the one player whose client runs in this process. */
    public boolean hasLocalClient;
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private Entity camera = this;
    private Input lastClientInput = Input.EMPTY;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public ClientInformation clientInformation() {
        return new ClientInformation(language);
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        inbox.add((overlay ? "action bar: " : "chat: ") + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    // ---- client input and camera ----

    public Input getLastClientInput() {
        return lastClientInput;
    }

    /** Watches through another entity (spectators); this player follows it each tick. */
    public void setCamera(@Nullable Entity entity) {
        this.camera = entity == null ? this : entity;
        if (camera != this)
            teleportTo(camera.getX(), camera.getY(), camera.getZ());
    }

    // ---- game mode ----

    public GameType gameMode() {
        return gameMode;
    }

    /** Changes game mode and the abilities that go with it; false if it was already that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode)
            return false;
        gameMode = mode;
        Abilities a = getAbilities();
        a.instabuild = mode == GameType.CREATIVE;
        a.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.flying = mode == GameType.SPECTATOR || mode == GameType.CREATIVE && a.flying;
        a.mayBuild = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
        noPhysics = mode == GameType.SPECTATOR;
        if (mode != GameType.SPECTATOR)
            setCamera(this);
        return true;
    }

    /** A player attacker (also an arrow's owner) on the same team without friendly fire does no damage. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.getEntity() instanceof Player attacker && !canHarmPlayer(attacker))
            return false;
        return super.hurtServer(level, source, amount);
    }

    public boolean canHarmPlayer(Player other) {
        PlayerTeam team = getTeam();
        return team == null || team != other.getTeam() || team.isAllowFriendlyFire();
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    // ---- movement ----

    @Override
    public ServerPlayer teleport(TeleportTransition transition) {
        super.teleport(transition);
        return this;
    }

    /** Where this player respawns: the level's shared spawn point. */
    public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory, TeleportTransition.PostTeleportTransition post) {
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        return new TeleportTransition(level, new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5), Vec3.ZERO, 0.0F, 0.0F, post);
    }

    /**
     * Makes a dead player alive again for PlayerList.respawn: full health, no effects, fire or
     * motion, default attributes, empty inventory and fresh persistent data (as the new player
     * object the game makes would have); UUID, name, game mode, tags, permission level, language,
     * local client flag and inbox stay.
     */
    public void resetForRespawn() {
        unsetRemoved();
        dead = false;
        deathTime = 0;
        for (var attribute : Attributes.ALL) {
            var instance = getAttribute(attribute);
            for (var modifier : List.copyOf(instance.getModifiers()))
                instance.removeModifier(modifier.id());
            instance.setBaseValue(attribute.getDefaultValue());
        }
        setPlayerAttributeDefaults();
        setHealth(getMaxHealth());
        setAbsorptionAmount(0.0F);
        removeAllEffects();
        clearFire();
        setTicksFrozen(0);
        stopUsingItem();
        setDeltaMovement(Vec3.ZERO);
        fallDistance = 0.0;
        invulnerableTime = 0;
        resetPersistentData();
        getInventory().clearContent();
        setCamera(this);
    }

    // ---- actions the host performs for the player ----

    /**
     * Right-click with the item in the hand: nothing while it cools down, else
     * PlayerInteractEvent.RightClickItem (cancel stops it), then Item.use.
     */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack))
            return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this, hand));
        if (event.isCanceled())
            return InteractionResult.PASS;
        return stack.getItem().use(level(), this, hand);
    }

    /** Tosses the selected stack (or one item) through ItemTossEvent. */
    @Nullable
    public net.minecraft.world.entity.item.ItemEntity drop(boolean fullStack) {
        ItemStack selected = getInventory().getSelectedItem();
        if (selected.isEmpty())
            return null;
        ItemStack tossed = getInventory().removeItem(getInventory().getSelectedSlot(), fullStack ? selected.getCount() : 1);
        return drop(tossed, false, true);
    }

    @Override
    public void tick() {
        if (camera != this) {
            if (camera.isAlive() && camera.level() == level())
                setPos(camera.getX(), camera.getY(), camera.getZ());
            else
                setCamera(this);
        }
        super.tick();
    }

    @Override
    protected void tickDeath() {
        // A dead player stays until PlayerList.respawn brings it back.
        deathTime++;
    }
}
