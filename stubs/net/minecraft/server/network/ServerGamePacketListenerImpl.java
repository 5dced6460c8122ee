// Stand-in for the game's ServerGamePacketListenerImpl: only what Up Gun calls (see README, stubs/).
package net.minecraft.server.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A player's connection: vanilla packets sent to it; title texts go to the player's inbox, and so
 * does each change of the glow this client alone is shown on an entity.
 */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final Map<Integer, Boolean> glowing = new HashMap<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title)
            player.inbox.add("title: " + title.text().getString());
        if (packet instanceof ClientboundSetEntityDataPacket data)
            for (SynchedEntityData.DataValue<?> value : data.packedItems())
                // Id 0 is the entity's shared flags byte; bit 6 is the glow.
                if (value.id() == 0 && value.value() instanceof Byte flags) {
                    boolean glow = (flags & 64) != 0;
                    Boolean before = glowing.put(data.id(), glow);
                    if (before == null ? glow : before != glow)
                        player.inbox.add("glowing: " + name(data.id()) + (glow ? " on" : " off"));
                }
    }

    private String name(int id) {
        for (Entity entity : player.level().getAllEntities())
            if (entity.getId() == id)
                return entity.getName().getString();
        return "#" + id;
    }
}
