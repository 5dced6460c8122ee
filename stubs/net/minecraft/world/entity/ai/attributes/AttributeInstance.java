// Stand-in for the game's AttributeInstance: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

/** One attribute of one entity: a base value and modifiers by id. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onChange;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onChange) {
        this.attribute = attribute;
        this.onChange = onChange;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            baseValue = value;
            onChange.accept(this);
        }
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        onChange.accept(this);
    }

    public boolean removeModifier(ResourceLocation id) {
        boolean removed = modifiers.remove(id) != null;
        if (removed)
            onChange.accept(this);
        return removed;
    }

    /**
     * A live view of the map, so it shifts as modifiers change; the game returns an immutable
     * copy.
     */
    public Collection<AttributeModifier> getModifiers() {
        return modifiers.values();
    }

    /** base + ADD_VALUE, then + base-sum × ADD_MULTIPLIED_BASE, then × (1 + each ADD_MULTIPLIED_TOTAL), clamped. */
    public double getValue() {
        // Recomputed on every call, where the game caches the value until a change marks it dirty.
        double base = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE)
                base += m.amount();
        double value = base;
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                value += base * m.amount();
        for (AttributeModifier m : modifiers.values())
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                value *= 1.0 + m.amount();
        return attribute.sanitizeValue(value);
    }
}
