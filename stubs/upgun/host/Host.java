// Stand-in host: the boot that FML and the game do (see README, stubs/), and the inputs a player or
// the host gives, which the console and the tests call.
package upgun.host;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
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
        for (Class<?> type : modClasses()) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist))
                host.subscribe(type);
        }
        RegisterEvent.postAll(host.modBus);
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
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        player.permissionLevel = op ? 2 : 0;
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

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            server.tickServer();
    }

    /** The lines the player received since the last call. */
    public List<String> drain(ServerPlayer player) {
        List<String> lines = List.copyOf(player.inbox);
        player.inbox.clear();
        return lines;
    }
}
