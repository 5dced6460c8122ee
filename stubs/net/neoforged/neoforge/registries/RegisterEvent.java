// Stand-in for NeoForge's RegisterEvent: what Up Gun's DeferredRegisters need (see README, stubs/).
package net.neoforged.neoforge.registries;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per registry; DeferredRegisters of that registry register then. */
public class RegisterEvent extends Event implements IModBusEvent {
    /** The registries in the order they are filled: blocks before the items and block entities using them. */
    public static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(
            Registries.SOUND_EVENT, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM,
            Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB);

    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** What the host calls once at boot: posts the event for every registry, in ORDER. */
    public static void postAll(IEventBus modBus) {
        for (ResourceKey<? extends Registry<?>> key : ORDER) {
            modBus.post(new RegisterEvent(key));
        }
    }
}
