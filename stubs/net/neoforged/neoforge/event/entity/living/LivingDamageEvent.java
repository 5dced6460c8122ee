// Stand-in for the game's LivingDamageEvent: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Pre: before health is reduced (new damage settable). Post: after, with the reductions taken. */
public abstract class LivingDamageEvent extends Event {
    private final LivingEntity entity;
    protected final DamageContainer container;

    protected LivingDamageEvent(LivingEntity entity, DamageContainer container) {
        this.entity = entity;
        this.container = container;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageContainer getContainer() {
        return container;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    public float getNewDamage() {
        return container.getNewDamage();
    }

    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity, container);
        }

        public void setNewDamage(float damage) {
            container.setNewDamage(damage);
        }
    }

    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageContainer container) {
            super(entity, container);
        }

        /**
         * Reads the shared container each time in this stub, whereas NeoForge's Post copies the
         * damage and reductions when it is constructed.
         */
        public float getReduction(DamageContainer.Reduction type) {
            return container.getReduction(type);
        }
    }
}
