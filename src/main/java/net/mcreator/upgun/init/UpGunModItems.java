/*
 * Declares the mod's items in a deferred register under the "up_gun" namespace. Nine weapon and
 * gear items use their own classes. bullet_visual is a plain Item, and four BlockItems let the
 * blocks from UpGunModBlocks be held and placed. Every entry goes through register, which supplies
 * a fresh Item.Properties, so no two items share a properties object. The block items call get()
 * inside their factories, so they need UpGunModBlocks to have registered first.
 */
package net.mcreator.upgun.init;

import java.util.function.Function;

import net.mcreator.upgun.item.AutoRepairItem;
import net.mcreator.upgun.item.GrenadeItem;
import net.mcreator.upgun.item.GrenadeLauncherItem;
import net.mcreator.upgun.item.GunitemItem;
import net.mcreator.upgun.item.KnifeItem;
import net.mcreator.upgun.item.LaserItem;
import net.mcreator.upgun.item.ShotgunItem;
import net.mcreator.upgun.item.TeleportDiscItem;
import net.mcreator.upgun.item.ThrowingKnifeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class UpGunModItems {
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("up_gun");
    /**
     * The fields are typed DeferredItem<Item> even though the factories build narrower classes, so
     * callers see only the Item API.
     */
    public static final DeferredItem<Item> GUNITEM = register("gunitem", GunitemItem::new);
    public static final DeferredItem<Item> GRENADE = register("grenade", GrenadeItem::new);
    public static final DeferredItem<Item> SHOTGUN = register("shotgun", ShotgunItem::new);
    public static final DeferredItem<Item> LASER = register("laser", LaserItem::new);
    public static final DeferredItem<Item> GRENADE_LAUNCHER = register("grenade_launcher", GrenadeLauncherItem::new);
    public static final DeferredItem<Item> KNIFE = register("knife", KnifeItem::new);
    public static final DeferredItem<Item> THROWING_KNIFE = register("throwing_knife", ThrowingKnifeItem::new);
    public static final DeferredItem<Item> AUTO_REPAIR = register("auto_repair", AutoRepairItem::new);
    public static final DeferredItem<Item> TELEPORT_DISC = register("teleport_disc", TeleportDiscItem::new);
    /**
     * A plain item with no custom behaviour.
     */
    public static final DeferredItem<Item> BULLET_VISUAL = register("bullet_visual", Item::new);
    public static final DeferredItem<BlockItem> REDSTONE_TRIGGER = register("redstone_trigger",
            properties -> new BlockItem(UpGunModBlocks.REDSTONE_TRIGGER.get(), properties));
    public static final DeferredItem<BlockItem> VOLUME_DETECTOR = register("volume_detector",
            properties -> new BlockItem(UpGunModBlocks.VOLUME_DETECTOR.get(), properties));
    public static final DeferredItem<BlockItem> GOLDEN_TIMER = register("golden_timer",
            properties -> new BlockItem(UpGunModBlocks.GOLDEN_TIMER.get(), properties));
    public static final DeferredItem<BlockItem> DAMAGE_ZONE = register("damage_zone",
            properties -> new BlockItem(UpGunModBlocks.DAMAGE_ZONE.get(), properties));

    /**
     * The factory receives the properties created here and returns the concrete item; the bounded
     * generic lets BlockItem entries keep their narrower type.
     */
    private static <I extends Item> DeferredItem<I> register(String name, Function<Item.Properties, ? extends I> supplier) {
        return REGISTRY.registerItem(name, supplier, new Item.Properties());
    }
}
