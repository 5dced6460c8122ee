// Stand-in host: the boot that FML and the game do (see README, stubs/), and the inputs a player or
// the host gives, which the console and the tests call.
package upgun.host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.mcreator.upgun.UpGunMod;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /** The mod's classes, read once from its class folder. */
    private static final List<Class<?>> MOD_CLASSES = modClasses();
    public final IEventBus modBus = BusBuilder.builder().build();
    public final boolean client;
    public MinecraftServer server;
    /** What the mod put into the vanilla Combat tab. */
    public BuildCreativeModeTabContentsEvent combatTab;

    private Host(boolean client) {
        this.client = client;
    }

    /** Boots the mod as FML does: mod bus, mod constructor, subscribers, registration events. */
    public static Host boot(boolean client) {
        Host host = new Host(client);
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        new UpGunMod(host.modBus, new ModContainer("up_gun"));
        for (Class<?> type : MOD_CLASSES) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist))
                host.subscribe(type);
        }
        // The vanilla blocks and items register themselves when their classes load.
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        RegisterEvent.postAll(host.modBus);
        if (client)
            Minecraft.getInstance().postModBusEvents(host.modBus);
        host.modBus.post(new RegisterPayloadHandlersEvent());
        host.combatTab = host.modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT));
        host.server = new MinecraftServer();
        return host;
    }

    /** Adds each static @SubscribeEvent method to the bus its event belongs to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers()))
                continue;
            Class eventType = method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(method.toString(), e.getCause() != null ? e.getCause() : e);
                }
            });
        }
    }

    private static List<Class<?>> modClasses() {
        try {
            Path root = Path.of(UpGunMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root.resolve("net/mcreator/upgun"))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                    if (!name.contains(".mixin."))
                        classes.add(Class.forName(name, false, Host.class.getClassLoader()));
                }
            }
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A player joins the server; op players have permission level 2. */
    public ServerPlayer join(String name, boolean op) {
        return join(name, op, false, "en_us");
    }

    /** A player joins; with asClient, the local client is attached to them (a client boot only). */
    public ServerPlayer join(String name, boolean op, boolean asClient, String language) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        player.permissionLevel = op ? 2 : 0;
        player.language = language;
        if (asClient) {
            if (!client)
                throw new IllegalStateException("the host was started without a client");
            Minecraft.getInstance().connect(player);
        }
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public void leave(String name) {
        server.getPlayerList().remove(player(name));
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null)
            throw new IllegalArgumentException("no player " + name);
        return player;
    }

    /** A player types a line in chat: a /command or a message. */
    public void say(String name, String line) {
        ServerPlayer player = player(name);
        if (line.startsWith("/"))
            server.runCommand(player, line.substring(1));
        else
            server.chat(player, line);
    }

    /** Server ticks; with a client, a client tick and a frame follow each. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            if (client && Minecraft.getInstance().player != null) {
                Minecraft.getInstance().tick();
                Minecraft.getInstance().renderFrame();
            }
        }
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** The host places a block, e.g. minecraft:lodestone or up_gun:damage_zone, optionally facing a side. */
    public BlockState place(BlockPos pos, String blockId, Direction facing) {
        Block block = BuiltInRegistries.BLOCK.getValue(ResourceLocation.parse(blockId));
        if (block == null)
            throw new IllegalArgumentException("no block " + blockId);
        BlockState state = block.defaultBlockState();
        if (facing != null)
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        level().setBlock(pos, state, Block.UPDATE_ALL);
        return level().getBlockState(pos);
    }

    public void teleport(String name, double x, double y, double z) {
        player(name).teleportTo(x, y, z);
    }

    /** The host gives an item stack into the player's inventory. */
    public ItemStack give(String name, String itemId, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(ResourceLocation.parse(itemId.contains(":") ? itemId : "up_gun:" + itemId));
        if (item == null)
            throw new IllegalArgumentException("no item " + itemId);
        ItemStack stack = new ItemStack(item, count);
        ItemStack given = stack.copy();
        player(name).getInventory().add(stack);
        return given;
    }

    /** The player turns the view: yaw 0 looks at +Z, 90 at -X; pitch 90 looks down. */
    public void look(String name, float yaw, float pitch) {
        player(name).setYRot(yaw);
        player(name).setXRot(pitch);
    }

    /** The player turns to look at another player's eyes. */
    public void lookAt(String name, String target) {
        Vec3 d = player(target).getEyePosition().subtract(player(name).getEyePosition());
        look(name, (float) Math.toDegrees(Math.atan2(-d.x, d.z)), (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** The player holds or lets go of the sneak key. */
    public void sneak(String name, boolean down) {
        player(name).setShiftKeyDown(down);
        player(name).setPose(down ? Pose.CROUCHING : Pose.STANDING);
    }

    public void select(String name, int slot) {
        player(name).getInventory().setSelectedSlot(slot);
    }

    /** The player uses the held item; the key is let go at once, or after the given ticks of holding. */
    public void use(String name, int holdTicks) {
        ServerPlayer player = player(name);
        player.useItem(InteractionHand.MAIN_HAND);
        tick(holdTicks);
        player.releaseUsingItem();
    }

    /**
     * The player uses (right-clicks) a block on the face the look ray hits (the top when the ray
     * misses it): the block's use first, then, if the block passes, the held item's useOn.
     */
    public void useOn(String name, BlockPos pos) {
        ServerPlayer player = player(name);
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(8.0D)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.MISS || !hit.getBlockPos().equals(pos))
            hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        if (level().getBlockState(pos).useWithoutItem(level(), player, hit) == InteractionResult.PASS)
            player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** The player tosses the held stack (the drop key). */
    public void drop(String name) {
        player(name).drop(true);
    }

    public void attack(String name, String target) {
        player(name).attack(player(target));
    }

    /** Damage from one player to another, as the game's /damage ... by <attacker> gives it. */
    public void damage(String target, float amount, String attacker) {
        ServerPlayer victim = player(target);
        victim.hurtServer(level(), level().damageSources().playerAttack(player(attacker)), amount);
    }

    /**
     * The client-to-server payload that a player's screen or key would send, built from words:
     * the payload id's path (e.g. upgrade_choice) and its record components in order (a BlockPos
     * takes three numbers).
     */
    public void send(String name, String payloadId, List<String> words) {
        NetworkRegistry.deliverToServer(player(name), payload(payloadId, words));
    }

    static CustomPacketPayload payload(String payloadId, List<String> words) {
        for (Class<?> type : MOD_CLASSES) {
            if (!type.isRecord() || !CustomPacketPayload.class.isAssignableFrom(type))
                continue;
            try {
                CustomPacketPayload.Type<?> id = (CustomPacketPayload.Type<?>) type.getField("TYPE").get(null);
                if (!id.id().getPath().equals(payloadId))
                    continue;
                var components = type.getRecordComponents();
                Class<?>[] types = new Class<?>[components.length];
                Object[] values = new Object[components.length];
                int word = 0;
                for (int i = 0; i < components.length; i++) {
                    Class<?> t = types[i] = components[i].getType();
                    if (t == BlockPos.class) {
                        values[i] = new BlockPos(Integer.parseInt(words.get(word)), Integer.parseInt(words.get(word + 1)), Integer.parseInt(words.get(word + 2)));
                        word += 3;
                        continue;
                    }
                    String w = words.get(word++);
                    values[i] = t == int.class ? Integer.parseInt(w) : t == boolean.class ? Boolean.parseBoolean(w)
                            : t == double.class ? Double.parseDouble(w) : t == float.class ? Float.parseFloat(w)
                            : t == long.class ? Long.parseLong(w) : w.equals("-") ? "" : w;
                }
                return (CustomPacketPayload) type.getDeclaredConstructor(types).newInstance(values);
            } catch (ReflectiveOperationException | IndexOutOfBoundsException e) {
                throw new IllegalArgumentException("bad payload " + payloadId + " " + words, e);
            }
        }
        throw new IllegalArgumentException("no payload " + payloadId);
    }

    /** Health, position, game mode, held slot, inventory, item cooldowns and effects of a player. */
    public String info(String name) {
        ServerPlayer p = player(name);
        StringBuilder out = new StringBuilder(String.format("%s: health %.1f/%.1f, absorption %.1f, at %.2f %.2f %.2f, %s, slot %d",
                name, p.getHealth(), p.getMaxHealth(), p.getAbsorptionAmount(), p.getX(), p.getY(), p.getZ(),
                p.gameMode().name().toLowerCase(), p.getInventory().getSelectedSlot()));
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack stack = p.getInventory().getItem(i);
            if (!stack.isEmpty())
                out.append("\n  ").append(i).append(": ").append(stack)
                        .append(p.getCooldowns().isOnCooldown(stack) ? " (cooldown)" : "");
        }
        p.getActiveEffects().forEach(e -> out.append("\n  effect ").append(e.getEffect()).append(' ').append(e.getAmplifier() + 1)
                .append(", ").append(e.getDuration()).append(" ticks"));
        return out.toString();
    }

    /**
     * The block state, its block entity's saved settings, the signal it sends out of each face and
     * the signal each neighbour sends into it.
     */
    public String block(BlockPos pos) {
        StringBuilder out = new StringBuilder(level().getBlockState(pos).toString());
        BlockEntity blockEntity = level().getBlockEntity(pos);
        if (blockEntity != null)
            out.append("\n  settings: ").append(blockEntity.saveWithoutMetadata(null));
        out.append("\n  signal out:");
        for (Direction direction : Direction.values())
            out.append(' ').append(direction.getName()).append('=').append(level().getSignal(pos, direction.getOpposite()));
        out.append("\n  signal in:");
        for (Direction direction : Direction.values())
            out.append(' ').append(direction.getName()).append('=').append(level().getSignal(pos.relative(direction), direction));
        return out.toString();
    }

    public Iterable<Entity> entities() {
        return level().getAllEntities();
    }

    /** Seeds the mod's own random generators (upgrade draws ...), so that a game can be replayed. */
    public void seed(long seed) {
        for (Class<?> type : MOD_CLASSES) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != Random.class || !Modifier.isStatic(field.getModifiers()))
                    continue;
                try {
                    field.setAccessible(true);
                    ((Random) field.get(null)).setSeed(seed);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The lines the player received since the last call. */
    public List<String> drain(ServerPlayer player) {
        List<String> lines = List.copyOf(player.inbox);
        player.inbox.clear();
        return lines;
    }
}
