// Stand-in for NeoForge's IPayloadHandler: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
