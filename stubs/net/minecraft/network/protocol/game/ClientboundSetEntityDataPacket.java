// Stand-in for the game's ClientboundSetEntityDataPacket: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

/** Entity data values for one entity as this client alone should see them. */
public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems)
        implements Packet<ClientGamePacketListener> {
}
