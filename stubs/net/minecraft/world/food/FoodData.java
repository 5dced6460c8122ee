// Stand-in for the game's FoodData: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.food;

/** A player's hunger (kept, not simulated). */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }
}
