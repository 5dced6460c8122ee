// Stand-in for the game's ModContainer: only what Up Gun calls (see README, stubs/).
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }
}
