// Stand-in of NeoForge for this project: the mod loader, which loads a @Mod class once and fires its setup events.
package net.neoforged.fml;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Map<Class<?>, ModContainer> LOADED = new HashMap<>();

    private ModLoader() {
    }

    /**
     * Builds the mod bus, constructs the mod, then fires registration, capabilities, payloads
     * and, on a client, renderers. Create's content comes first, as Create loads before its addons.
     */
    public static synchronized ModContainer load(Class<?> modClass) {
        ModContainer loaded = LOADED.get(modClass);
        if (loaded != null) {
            return loaded;
        }
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !declaredModIds().contains(mod.value())) {
            throw new IllegalStateException(modClass.getName() + " is not a mod declared in META-INF/neoforge.mods.toml");
        }

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(mod.value(), modBus);
        // Create's content is set up here; under NeoForge, Create is a separate mod that registers
        // its own content.
        AllBlocks.register();
        modBus.addListener(FluidTankBlockEntity::registerCapabilities);
        Language.loadNamespace(mod.value());
        try {
            // Only a constructor taking (IEventBus, ModContainer) is found; NeoForge also accepts
            // other mixes of such parameters.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + mod.value(), e);
        }

        // Registration fires for these four registries only, while NeoForge fires it once for
        // every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
            BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist.isClient()) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
        LOADED.put(modClass, container);
        return container;
    }

    /** The modId of each [[mods]] table in every neoforge.mods.toml on the classpath. */
    private static Set<String> declaredModIds() {
        Set<String> ids = new HashSet<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    String table = "";
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        if (line.trim().startsWith("[")) {
                            table = line.trim();
                        }
                        // This matches lines instead of parsing TOML: only a modId in double
                        // quotes at the start of a line under [[mods]] counts.
                        Matcher matcher = MOD_ID.matcher(line);
                        if (table.equals("[[mods]]") && matcher.find()) {
                            ids.add(matcher.group(1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }
}
