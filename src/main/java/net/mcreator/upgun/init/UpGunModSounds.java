/*
 * Declares the mod's thirteen weapon and ability sound events in a deferred register under the
 * "up_gun" namespace. The dotted name given to register serves as both the registry path and the
 * sound id. Each sound therefore resolves to up_gun:<name>, for example up_gun:weapon.gun.fire.
 * Every event uses variable range, so how far it carries depends on the volume it is played at,
 * not on a fixed distance.
 */
package net.mcreator.upgun.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class UpGunModSounds {
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(Registries.SOUND_EVENT, "up_gun");

	public static final DeferredHolder<SoundEvent, SoundEvent> GUN_FIRE = register("weapon.gun.fire");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHOTGUN_FIRE = register("weapon.shotgun.fire");
	public static final DeferredHolder<SoundEvent, SoundEvent> LASER_FIRE = register("weapon.laser.fire");
	public static final DeferredHolder<SoundEvent, SoundEvent> GRENADE_LAUNCHER_FIRE = register("weapon.grenade_launcher.fire");
	public static final DeferredHolder<SoundEvent, SoundEvent> GRENADE_THROW = register("weapon.grenade.throw");
	public static final DeferredHolder<SoundEvent, SoundEvent> GRENADE_EXPLODE = register("weapon.grenade.explode");
	public static final DeferredHolder<SoundEvent, SoundEvent> RELOAD_START = register("weapon.reload.start");
	public static final DeferredHolder<SoundEvent, SoundEvent> RELOAD_FINISH = register("weapon.reload.finish");
	public static final DeferredHolder<SoundEvent, SoundEvent> THROWING_KNIFE_THROW = register("weapon.throwing_knife.throw");
	public static final DeferredHolder<SoundEvent, SoundEvent> THROWING_KNIFE_PICKUP = register("weapon.throwing_knife.pickup");
	public static final DeferredHolder<SoundEvent, SoundEvent> KNIFE_ATTACK = register("weapon.knife.attack");
	public static final DeferredHolder<SoundEvent, SoundEvent> MOVEMENT_DASH = register("ability.movement.dash");
	public static final DeferredHolder<SoundEvent, SoundEvent> GRAPPLE_RETRACT = register("ability.grapple.retract");

	private UpGunModSounds() {
	}

	/**
	 * The id is built once per call and captured by the supplier, which runs only when the
	 * register fires.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
		var id = ResourceLocation.fromNamespaceAndPath("up_gun", name);
		// Passing the same name to register and to the id keeps the registry entry and the sound
		// event's location identical.
		return REGISTRY.register(name, () -> SoundEvent.createVariableRangeEvent(id));
	}
}
