// Stand-in for NeoForge's NetworkRegistry: what Up Gun's payloads need, in-process (see README, stubs/).
package net.neoforged.neoforge.network.registration;

import java.lang.reflect.Array;
import java.lang.reflect.RecordComponent;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Registered payloads per direction, and their in-process delivery: every payload is encoded with
 * its codec into a buffer and decoded back before the handler of that direction sees it.
 */
public final class NetworkRegistry {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();
    static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {
    }

    /** Client to server: runs the server handler with context.player() = sender. */
    public static void deliverToServer(ServerPlayer sender, CustomPacketPayload payload) {
        if (sender == null) {
            throw new IllegalStateException("No server player to send " + payload.type().id() + " from");
        }
        CustomPacketPayload decoded = roundTrip(TO_SERVER, payload);
        handle(TO_SERVER, decoded, new Context(sender));
    }

    /**
     * Server to client: the local client's handler runs if the player has that client; otherwise
     * the player's inbox records "payload: <id> <decoded payload>". On the client, context.player()
     * is the client's own player; the client runs the handler between its own ticks and inputs.
     */
    public static void deliverToClient(ServerPlayer target, CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(TO_CLIENT, payload);
        if (target.hasLocalClient) {
            Minecraft.getInstance().execute(() -> handle(TO_CLIENT, decoded, new Context(Minecraft.getInstance().player)));
        } else {
            target.inbox.add("payload: " + payload.type().id() + " " + describe(decoded));
        }
    }

    private static Entry<?> entry(Map<ResourceLocation, Entry<?>> direction, CustomPacketPayload payload) {
        Entry<?> entry = direction.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for "
                    + (direction == TO_SERVER ? "client to server" : "server to client"));
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Map<ResourceLocation, Entry<?>> direction, CustomPacketPayload payload) {
        Entry<T> entry = (Entry<T>) entry(direction, payload);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, (T) payload);
        T decoded = entry.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than expected, found "
                    + buf.readableBytes() + " bytes extra");
        }
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Map<ResourceLocation, Entry<?>> direction,
            CustomPacketPayload payload, IPayloadContext context) {
        Entry<T> entry = (Entry<T>) entry(direction, payload);
        entry.handler().handle((T) payload, context);
    }

    /** A record as Name[field=value, ...] with array contents spelled out; anything else by toString. */
    public static String describe(CustomPacketPayload payload) {
        if (!payload.getClass().isRecord()) {
            return payload.toString();
        }
        StringJoiner out = new StringJoiner(", ", payload.getClass().getSimpleName() + "[", "]");
        for (RecordComponent component : payload.getClass().getRecordComponents()) {
            try {
                component.getAccessor().setAccessible(true);
                out.add(component.getName() + "=" + show(component.getAccessor().invoke(payload)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }

    private static String show(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        StringJoiner out = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < Array.getLength(value); i++) {
            out.add(String.valueOf(Array.get(value, i)));
        }
        return out.toString();
    }
}
