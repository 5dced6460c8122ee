/*
 * Declares three small projectile entity types in the MISC category and collects them in one
 * deferred register. UpGunMod's constructor attaches that register to the mod bus. Each type is
 * built lazily by a supplier, with a resource key that matches its registry name.
 */
package net.mcreator.upgun.init;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.entity.GrenadeEntity;
import net.mcreator.upgun.entity.ThrowingKnifeEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class UpGunModEntities {
	/**
	 * Attached to the mod bus in UpGunMod; the holders below resolve only after that registration
	 * has run.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(Registries.ENTITY_TYPE, "up_gun");
	/**
	 * Balle's hitbox is 0.5 by 0.5; the grenade and the throwing knife use 0.25 by 0.25.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<BalleEntity>> BALLE = register("balle",
			EntityType.Builder.<BalleEntity>of(BalleEntity::new, MobCategory.MISC).sized(0.5f, 0.5f));
	public static final DeferredHolder<EntityType<?>, EntityType<GrenadeEntity>> GRENADE_PROJECTILE = register("grenade_projectile",
			EntityType.Builder.<GrenadeEntity>of(GrenadeEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
	public static final DeferredHolder<EntityType<?>, EntityType<ThrowingKnifeEntity>> THROWING_KNIFE = register("throwing_knife",
			EntityType.Builder.<ThrowingKnifeEntity>of(ThrowingKnifeEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));

	private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder) {
		// build takes the entry's own key, which is made here from the same namespace and name as
		// the registration so the two agree. Building inside the supplier delays it until the
		// registry event runs.
		return REGISTRY.register(name, () -> builder.build(ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("up_gun", name))));
	}
}
