// Stand-in for Minecraft's client (host not available here): the integrated client over the server's world; ticks and "draws" the open screen, and takes the console's GUI lines.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.GameConsole;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;
    /** Stand-in: the renderers made at client setup (once per run, like the mods' registrations). */
    private static Map<EntityType<?>, EntityRenderer<?>> entityRenderers;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private Entity cameraEntity;

    // stand-in state: the server behind the integrated client, and the console's mouse, keys and last frame
    private final MinecraftServer server;
    private final UUID profileId;
    private ServerPlayer serverPlayer;
    private AbstractContainerMenu serverMenu;
    private GuiGraphics lastFrame;
    private int frames;
    private double mouseX;
    private double mouseY;
    private final Set<Integer> heldForTick = new HashSet<>();

    private Minecraft(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.profileId = player.getUUID();
        this.gameMode = new MultiPlayerGameMode(server, () -> serverPlayer);
        this.mouseX = window.getGuiScaledWidth() / 2.0;
        this.mouseY = window.getGuiScaledHeight() / 2.0;
    }

    /**
     * Null until start has run, and each start replaces it; in Minecraft the single instance is
     * set as the client is built and stays for the whole run.
     */
    public static Minecraft getInstance() { return instance; }

    /** Stand-in: the client of a new world, for the server's player; hooks itself into the console, the network and the server's menus. */
    public static Minecraft start(MinecraftServer server, ServerPlayer player) {
        if (entityRenderers == null) {
            postModBus(new RegisterMenuScreensEvent());
            postModBus(new EntityRenderersEvent.RegisterRenderers());
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        }
        if (instance != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); // the last world's client leaves
        InputConstants.DOWN.clear();
        Minecraft mc = instance = new Minecraft(server, player);
        mc.follow();
        PacketDistributor.clientPlayer = sp -> sp == mc.serverPlayer ? mc.player : sp;
        ServerPlayer.menuHook = new ServerPlayer.MenuHook() {
            @Override
            public void opened(ServerPlayer sp, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData) {
                if (sp == mc.serverPlayer) PacketDistributor.CLIENT_TASKS.add(() -> mc.openMenu(sp, menu, title, extraData));
            }

            @Override
            public void closed(ServerPlayer sp) {
                AbstractContainerMenu menu = mc.serverMenu;
                if (sp != mc.serverPlayer || menu == null) return;
                PacketDistributor.CLIENT_TASKS.add(() -> {
                    if (mc.player.containerMenu != mc.player.inventoryMenu && mc.player.containerMenu.containerId == menu.containerId) {
                        mc.player.clientSideCloseContainer();
                    }
                });
            }
        };
        GameConsole.clientTick = mc::tick;
        GameConsole.clientFrame = mc::frame;
        GameConsole.CLIENT_LINES.put("screen", mc::printScreen);
        GameConsole.CLIENT_LINES.put("click", mc::click);
        GameConsole.CLIENT_LINES.put("drag", mc::drag);
        GameConsole.CLIENT_LINES.put("scroll", mc::scroll);
        GameConsole.CLIENT_LINES.put("key", mc::key);
        GameConsole.CLIENT_LINES.put("type", mc::type);
        return mc;
    }

    private static void postModBus(Event event) {
        for (ModContainer mod : ModLoader.getMods()) mod.getEventBus().post(event);
    }

    // ---- what the mod calls ----

    public void setScreen(Screen next) {
        // A null screen here only clears the field; Minecraft instead opens the title screen when
        // no level is loaded and the death screen when the player is dead, and grabs the mouse
        // once no screen is open.
        Screen old = screen;
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }
    public Entity getCameraEntity() { return cameraEntity; }
    /**
     * Only the field changes here; Minecraft also has its game renderer check the new camera
     * entity for a post-processing effect.
     */
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    // ---- ticks and frames ----

    /** The client's player and level follow the server's player; a respawn or a dimension change makes them anew. */
    private void follow() {
        ServerPlayer now = server.getPlayerList().getPlayer(profileId);
        if (now == null) return;
        if (now != serverPlayer || !level.dimension().equals(now.level().dimension())) {
            serverPlayer = now;
            level = new ClientLevel(now.serverLevel());
            player = new LocalPlayer(level, now);
            cameraEntity = player;
        }
        player.sync();
    }

    /** The client tick's own part: the player follows, the open screen ticks, the open menu's changes reach the client menu. */
    private void tick() {
        follow();
        if (screen != null) screen.tick();
        if (serverMenu != null && serverPlayer.containerMenu == serverMenu) serverMenu.broadcastChanges();
        InputConstants.DOWN.removeAll(heldForTick);
        heldForTick.clear();
    }

    /** One frame: the camera is placed, the world-render stages are posted, and the open screen is drawn into a new record. */
    private void frame() {
        if (player == null) return;
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(cameraEntity != null ? cameraEntity : player);
        renderBuffers.bufferSource().drawn.clear();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(options.fov().get()),
                (float) window.getWidth() / window.getHeight(), 0.05F, 1024F);
        Matrix4f view = new Matrix4f().rotationX((float) Math.toRadians(camera.getXRot()))
                .rotateY((float) Math.toRadians(camera.getYRot() + 180));
        // Only these four stages are posted; NeoForge posts more in a real frame, such as the
        // stages after the sky, entities and weather.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), view, projection, frames, camera));
        }
        frames++;
        lastFrame = null;
        if (screen != null) {
            GuiGraphics g = new GuiGraphics();
            // The partial tick is fixed at 1.0 here; the game passes the fraction of the current
            // tick that has passed.
            screen.render(g, (int) mouseX, (int) mouseY, 1.0F);
            lastFrame = g;
        }
    }

    // ---- menus opened by the server ----

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openMenu(ServerPlayer sp, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData) {
        if (sp.containerMenu != menu || sp != serverPlayer) return;
        MenuType type = menu.getType();
        Optional<MenuScreens.ScreenConstructor> factory = (Optional) MenuScreens.getScreenFactory(type);
        if (factory.isEmpty()) {
            System.out.println("[client] no screen registered for menu type " + type);
            return;
        }
        AbstractContainerMenu client = type.create(menu.containerId, player.getInventory(), extraData);
        Screen opened = (Screen) factory.get().create(client, player.getInventory(), title);
        player.containerMenu = client;
        setScreen(opened);
        serverMenu = menu;
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendInitialData(AbstractContainerMenu m, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
                List<ItemStack> copies = new ArrayList<>();
                for (ItemStack stack : items) copies.add(stack.copy());
                client.initializeContents(0, copies, carried.copy());
                for (int i = 0; i < data.length; i++) client.setData(i, data[i]);
            }

            @Override
            public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) { client.setItem(slot, 0, stack); }

            @Override
            public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) { client.setCarried(stack); }

            @Override
            public void sendDataChange(AbstractContainerMenu m, int id, int value) { client.setData(id, value); }
        });
    }

    // ---- the console's GUI lines ----

    /** screen [full]: draws a frame and prints what the open screen drew (fills, outlines and blits only counted unless full). */
    private void printScreen(String[] args) {
        frame();
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        boolean full = args.length > 0 && args[0].equals("full");
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\" "
                + screen.width + "x" + screen.height);
        Map<String, Integer> counted = new TreeMap<>();
        for (String line : lastFrame.record()) {
            String kind = line.substring(0, line.indexOf(' '));
            if (!full && (kind.equals("fill") || kind.equals("outline") || kind.equals("blit"))) counted.merge(kind, 1, Integer::sum);
            else System.out.println("  " + line);
        }
        renderBuffers.bufferSource().drawn.forEach((type, n) -> System.out.println("  world " + type + " " + n + " quads"));
        if (!counted.isEmpty()) System.out.println("  (" + counted.toString().replaceAll("[{}]", "") + ")");
    }

    /** click X Y [left|right|middle] [shift|ctrl|alt]... */
    private void click(String[] a) {
        double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
        int button = button(a, 2), mods = mods(a, 2);
        mouse(x, y, mods, "click", s -> s.mouseClicked(x, y, button));
        mouse(x, y, mods, "release", s -> s.mouseReleased(x, y, button));
    }

    /** drag X1 Y1 X2 Y2 [button] [mods]: press, four moves, release. */
    private void drag(String[] a) {
        double x1 = Double.parseDouble(a[0]), y1 = Double.parseDouble(a[1]);
        double x2 = Double.parseDouble(a[2]), y2 = Double.parseDouble(a[3]);
        int button = button(a, 4), mods = mods(a, 4);
        mouse(x1, y1, mods, "press", s -> s.mouseClicked(x1, y1, button));
        for (int i = 1; i <= 4; i++) {
            double x = x1 + (x2 - x1) * i / 4, y = y1 + (y2 - y1) * i / 4;
            mouse(x, y, mods, "drag", s -> s.mouseDragged(x, y, button, (x2 - x1) / 4, (y2 - y1) / 4));
        }
        mouse(x2, y2, mods, "release", s -> s.mouseReleased(x2, y2, button));
    }

    /** scroll X Y D [mods]: D > 0 scrolls up. */
    private void scroll(String[] a) {
        double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]), d = Double.parseDouble(a[2]);
        mouse(x, y, mods(a, 3), "scroll", s -> s.mouseScrolled(x, y, 0, d));
    }

    /** key NAME [mods]: the key is pressed (and its character typed), and held down until the next tick ends. */
    private void key(String[] a) {
        int key = InputConstants.keyByName(a[0]);
        if (key < 0) throw new IllegalArgumentException("Unknown key " + a[0]);
        int mods = mods(a, 1);
        List<Integer> keys = modifierKeys(mods);
        keys.add(key);
        heldForTick.addAll(keys);
        InputConstants.DOWN.addAll(keys);
        input("key " + a[0], mods, s -> s.keyPressed(key, 0, mods));
        boolean printable = key >= 32 && key <= 96 && (mods & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT)) == 0;
        char c = (char) ((mods & GLFW.GLFW_MOD_SHIFT) == 0 ? Character.toLowerCase(key) : key);
        if (printable && screen != null) screen.charTyped(c, mods);
    }

    /** type TEXT: each character typed into the open screen. */
    private void type(String[] a) {
        String text = String.join(" ", a);
        input("type", 0, s -> {
            boolean any = false;
            for (char c : text.toCharArray()) any |= s.charTyped(c, 0);
            return any;
        });
    }

    private void mouse(double x, double y, int mods, String what, Predicate<Screen> event) {
        mouseX = x;
        mouseY = y;
        input(String.format(Locale.ROOT, "%s %.0f,%.0f", what, x, y), mods, event);
    }

    /** One input to the open screen, after a frame (frames run between inputs), with the modifiers held; prints whether it was taken. */
    private void input(String what, int mods, Predicate<Screen> event) {
        frame();
        if (screen == null) {
            System.out.println("[gui] " + what + ": no screen open");
            return;
        }
        Set<Integer> before = new HashSet<>(InputConstants.DOWN);
        InputConstants.DOWN.addAll(modifierKeys(mods));
        try {
            System.out.println("[gui] " + what + " -> " + event.test(screen));
        } finally {
            InputConstants.DOWN.retainAll(before);
        }
    }

    private static List<Integer> modifierKeys(int mods) {
        List<Integer> keys = new ArrayList<>();
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) keys.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0) keys.add(GLFW.GLFW_KEY_LEFT_CONTROL);
        if ((mods & GLFW.GLFW_MOD_ALT) != 0) keys.add(GLFW.GLFW_KEY_LEFT_ALT);
        return keys;
    }

    private static int button(String[] a, int from) {
        for (int i = from; i < a.length; i++) {
            switch (a[i].toLowerCase(Locale.ROOT)) {
                case "right" -> { return 1; }
                case "middle" -> { return 2; }
                default -> { }
            }
        }
        return 0;
    }

    private static int mods(String[] a, int from) {
        int mods = 0;
        for (int i = from; i < a.length; i++) {
            switch (a[i].toLowerCase(Locale.ROOT)) {
                case "shift" -> mods |= GLFW.GLFW_MOD_SHIFT;
                case "ctrl", "control" -> mods |= GLFW.GLFW_MOD_CONTROL;
                case "alt" -> mods |= GLFW.GLFW_MOD_ALT;
                case "left", "right", "middle" -> { }
                default -> throw new IllegalArgumentException("Unknown button or modifier " + a[i]);
            }
        }
        return mods;
    }
}
