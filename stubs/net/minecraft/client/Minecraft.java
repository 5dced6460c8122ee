// Stand-in for the game's Minecraft: only what Up Gun calls (see README, stubs/).
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The one local client. The host connects it to a ServerPlayer, ticks it, renders a frame (world
 * renderers, HUD, screen) and feeds it keys, mouse clicks and typed text.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final VertexConsumer NO_VERTICES = new VertexConsumer() {
    };
    private static final MultiBufferSource BUFFERS = type -> NO_VERTICES;

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public File gameDirectory = new File(".");
    private int guiWidth = 480;
    private int guiHeight = 270;
    private final LanguageManager languageManager = new LanguageManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Set<Integer> keysDown = new HashSet<>();
    private double mouseX;
    private double mouseY;
    private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private GuiGraphics lastFrame = new GuiGraphics(guiWidth, guiHeight);
    private final List<ResourceLocation> lastFrameLayers = new ArrayList<>();
    private int lastFrameRendererCalls;
    private final List<AABB> lastFrameLineBoxes = new ArrayList<>();
    private int busy;
    private final List<Runnable> pending = new ArrayList<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    /** Closes the current screen and opens the new one (null for none), sized to the window. */
    public void setScreen(Screen newScreen) {
        if (screen != null)
            screen.removed();
        screen = newScreen;
        if (newScreen != null)
            newScreen.init(this, guiWidth, guiHeight);
    }

    // ---- host side ----

    /** Posts the client's mod-bus registrations and creates the registered renderers. */
    public void postModBusEvents(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(options));
        EntityRenderersEvent.RegisterRenderers event = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        event.entityRenderers().forEach((type, provider) -> entityRenderers.put(type, provider.create(new EntityRendererProvider.Context())));
        event.blockEntityRenderers().forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(new BlockEntityRendererProvider.Context())));
    }

    public Map<EntityType<?>, EntityRenderer<?>> entityRenderers() {
        return entityRenderers;
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers() {
        return blockEntityRenderers;
    }

    /** Attaches the client to this player: payloads for it now reach the client. */
    public void connect(ServerPlayer serverPlayer) {
        serverPlayer.hasLocalClient = true;
        player = new LocalPlayer(serverPlayer);
        level = serverPlayer.level();
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /**
     * Runs a task on the client: at once, or, while the client is handling a tick or an input,
     * after that (as the game runs incoming payloads between frames, never inside a handler).
     */
    public void execute(Runnable task) {
        if (busy > 0)
            pending.add(task);
        else
            task.run();
    }

    private void busy(Runnable action) {
        busy++;
        try {
            action.run();
        } finally {
            if (--busy == 0)
                while (!pending.isEmpty())
                    pending.removeFirst().run();
        }
    }

    /** One client tick: ClientTickEvent.Pre, the vanilla chat keys, ClientTickEvent.Post. */
    public void tick() {
        busy(this::runTick);
    }

    private void runTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen == null) {
            while (options.keyChat.consumeClick())
                setScreen(new ChatScreen(""));
            while (options.keyCommand.consumeClick())
                setScreen(new ChatScreen("/"));
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: the world renderers, then the HUD (RenderGuiEvent.Pre, each vanilla layer unless
     * its RenderGuiLayerEvent.Pre is cancelled, RenderGuiEvent.Post), then the open screen.
     */
    public GuiGraphics renderFrame() {
        GuiGraphics graphics = new GuiGraphics(guiWidth, guiHeight);
        lastFrameRendererCalls = renderLevel();
        lastFrameLayers.clear();
        if (player != null) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics));
            for (ResourceLocation layer : VanillaGuiLayers.ORDER) {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, layer)).isCanceled())
                    continue;
                lastFrameLayers.add(layer);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, layer));
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (screen != null)
            screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
        lastFrame = graphics;
        return graphics;
    }

    @SuppressWarnings("unchecked")
    private int renderLevel() {
        if (level == null || player == null)
            return 0;
        int calls = 0;
        lastFrameLineBoxes.clear();
        Vec3 camera = player.serverPlayer().position();
        for (BlockEntity blockEntity : level.getAllBlockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) blockEntityRenderers.get(blockEntity.getType());
            if (renderer != null) {
                renderer.render(blockEntity, 0.0F, new PoseStack(), BUFFERS, LightTexture.FULL_BRIGHT, 0, camera);
                calls++;
            }
        }
        for (Entity entity : level.getAllEntities()) {
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) entityRenderers.get(entity.getType());
            if (renderer != null) {
                renderer.render(entity, 0.0F, new PoseStack(), BUFFERS, LightTexture.FULL_BRIGHT);
                calls++;
            }
        }
        return calls;
    }

    /** The open screen alone drawn into a new GuiGraphics (no HUD under it), for reading it back. */
    public GuiGraphics renderScreen() {
        GuiGraphics graphics = new GuiGraphics(guiWidth, guiHeight);
        if (screen != null)
            screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
        return graphics;
    }

    /** The GuiGraphics of the last frame, with every string drawn in it. */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    /** The vanilla HUD layers drawn (not hidden) in the last frame. */
    public List<ResourceLocation> lastFrameLayers() {
        return lastFrameLayers;
    }

    /** How many block entity and entity renderer calls the last frame made. */
    public int lastFrameRendererCalls() {
        return lastFrameRendererCalls;
    }

    /** The line boxes (block-local) that the renderers drew in the last frame. */
    public List<AABB> lastFrameLineBoxes() {
        return lastFrameLineBoxes;
    }

    /** The field of view of a frame, after ViewportEvent.ComputeFov. */
    public double computeFov(float partialTick) {
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(partialTick, options.fov)).getFOV();
    }

    public boolean isKeyDown(int keyCode) {
        return keysDown.contains(keyCode);
    }

    /** A key goes down: to the open screen, or else to every key mapping on that key (click + held). */
    public void keyDown(int keyCode) {
        busy(() -> runKeyDown(keyCode));
    }

    private void runKeyDown(int keyCode) {
        keysDown.add(keyCode);
        if (screen != null) {
            screen.keyPressed(keyCode, 0, Screen.hasShiftDown() ? 1 : 0);
            return;
        }
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.matches(keyCode, 0)) {
                mapping.setDown(true);
                mapping.click();
            }
        }
    }

    public void keyUp(int keyCode) {
        keysDown.remove(keyCode);
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.matches(keyCode, 0))
                mapping.setDown(false);
        }
    }

    public void pressKey(int keyCode) {
        keyDown(keyCode);
        keyUp(keyCode);
    }

    public void typeText(String text) {
        busy(() -> runTypeText(text));
    }

    private void runTypeText(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null)
                screen.charTyped(c, 0);
        }
    }

    /**
     * A mouse click: to the open screen (after a frame drawn with the mouse there); with no screen, button 0 is an attack and button 1 an
     * item use. Returns true if the click was handled by the screen or the action may go on
     * (the host then performs the attack / use on the server).
     */
    public boolean clickMouse(double x, double y, int button) {
        boolean[] handled = new boolean[1];
        busy(() -> handled[0] = runClickMouse(x, y, button));
        return handled[0];
    }

    private boolean runClickMouse(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        if (screen != null) {
            // The player clicks what a frame has shown: the screen is drawn once with the mouse there.
            renderFrame();
            return screen.mouseClicked(x, y, button);
        }
        if (button == 0)
            return startAttack();
        if (button == 1)
            return startUseItem();
        return false;
    }

    /** Posts InteractionKeyMappingTriggered for an attack; false if a listener cancelled it. */
    public boolean startAttack() {
        return !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND)).isCanceled();
    }

    /** Posts InteractionKeyMappingTriggered for an item use; false if a listener cancelled it. */
    public boolean startUseItem() {
        return !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, InteractionHand.MAIN_HAND)).isCanceled();
    }
}
