/*
 * Defines one creative tab for the mod and also adds the gun item to the vanilla Combat tab. The
 * tab is built lazily by the deferred register's supplier. Its icon and contents read item holders
 * only when they are called, so those items must already be registered by the time the tab is
 * shown.
 */
package net.mcreator.upgun.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber
public class UpGunModTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "up_gun");
	/**
	 * The title is a translation key, so its text comes from the language files. Items appear in
	 * the tab in the order of the accept calls below.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> UP_GUN = REGISTRY.register("up_gun",
			() -> CreativeModeTab.builder().title(Component.translatable("itemGroup.up_gun.up_gun")).icon(() -> new ItemStack(UpGunModItems.GUNITEM.get())).displayItems((parameters, output) -> {
				output.accept(UpGunModItems.GUNITEM.get());
				output.accept(UpGunModItems.GRENADE.get());
				output.accept(UpGunModItems.KNIFE.get());
				output.accept(UpGunModItems.THROWING_KNIFE.get());
				output.accept(UpGunModItems.SHOTGUN.get());
				output.accept(UpGunModItems.LASER.get());
				output.accept(UpGunModItems.GRENADE_LAUNCHER.get());
				output.accept(UpGunModItems.AUTO_REPAIR.get());
				output.accept(UpGunModItems.TELEPORT_DISC.get());
			})
					.build());

	@SubscribeEvent
	public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
		// Compares the keys by reference, which relies on resource keys being shared instances.
		// Only the Combat tab gets an entry, and every other tab is left unchanged.
		if (tabData.getTabKey() == CreativeModeTabs.COMBAT) {
			tabData.accept(UpGunModItems.GUNITEM.get());
		}
	}
}
