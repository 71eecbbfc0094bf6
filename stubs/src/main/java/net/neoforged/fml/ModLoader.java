// Stand-in for FML's mod loading (host not available here): finds mods by META-INF/neoforge.mods.toml, builds them, posts the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    /** Loads the mods once per run (their static state lives as long as the JVM) and returns them. */
    public static synchronized List<ModContainer> load() {
        if (loaded) return MODS;
        loaded = true;
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources(TOML);
            while (tomls.hasMoreElements()) loadMod(tomls.nextElement());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // the loading events, in NeoForge's order; BuiltInRegistries lists block and item first
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) postModBus(new RegisterEvent(registry));
        postModBus(new EntityAttributeCreationEvent(DefaultAttributes.MODDED));
        postModBus(new RegisterCapabilitiesEvent());
        postModBus(new RegisterPayloadHandlersEvent());
        // No setup events such as FMLCommonSetupEvent or FMLClientSetupEvent are posted here,
        // unlike FML, which posts them once registration is done.
        return MODS;
    }

    public static List<ModContainer> getMods() {
        return Collections.unmodifiableList(MODS);
    }

    private static void postModBus(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    private static void loadMod(URL toml) throws IOException, ReflectiveOperationException {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = MOD_ID.matcher(text);
        if (!m.find()) throw new IllegalStateException("No modId in " + toml);
        ModContainer container = new ModContainer(m.group(1));
        MODS.add(container);
        URI uri = URI.create(toml.toString());
        Path root = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                : Path.of(uri).getParent().getParent();
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                // cheap look at the class file for the annotations before loading the class
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                boolean mod = bytes.contains("L" + Mod.class.getName().replace('.', '/') + ";");
                boolean sub = bytes.contains("L" + EventBusSubscriber.class.getName().replace('.', '/') + ";");
                if (!mod && !sub) continue;
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader());
                Mod modAnn = type.getAnnotation(Mod.class);
                EventBusSubscriber subAnn = type.getAnnotation(EventBusSubscriber.class);
                if (modAnn != null && modAnn.value().equals(container.getModId())) mods.add(type);
                // Only subscribers that list Dist.CLIENT are kept, as if always running as the
                // client, whereas FML checks each subscriber against the side that is actually
                // running.
                if (subAnn != null && (subAnn.modid().isEmpty() || subAnn.modid().equals(container.getModId()))
                        && Arrays.asList(subAnn.value()).contains(Dist.CLIENT)) {
                    subscribers.add(type);
                }
            }
        }
        if (mods.isEmpty()) System.err.println("[loader] no @Mod class for " + container.getModId() + " in " + root);
        for (Class<?> type : mods) construct(type, container);
        for (Class<?> type : subscribers) subscribe(type, container.getEventBus());
    }

    private static void construct(Class<?> type, ModContainer container) throws ReflectiveOperationException {
        Constructor<?> ctor = type.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = ctor.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container
                    : p == Dist.class ? Dist.CLIENT : null;
            if (args[i] == null) throw new IllegalStateException("Unsupported @Mod constructor argument " + p);
        }
        try {
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    /** Each static @SubscribeEvent method goes on the bus its event belongs to (mod-bus events: IModBusEvent). */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalStateException("Bad @SubscribeEvent method " + method);
            }
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(params[0]) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener((Class<Event>) params[0], event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw rethrow(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException r) return r;
        if (cause instanceof Error err) throw err;
        return new IllegalStateException(cause);
    }
}
