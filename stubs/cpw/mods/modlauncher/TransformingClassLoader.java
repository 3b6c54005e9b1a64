/*
 * Stand-in for NeoForge's launcher (modlauncher's TransformingClassLoader). Used as the JVM's
 * system class loader, it defines the classes of the game, the mods and the tests itself, each
 * passed through the real Mixin transformer, after booting Mixin as NeoForge does.
 */
package cpw.mods.modlauncher;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class TransformingClassLoader extends ClassLoader {

    private static final List<String> GAME_PACKAGES = List.of("com.prilatix.", "net.minecraft.", "com.mojang.",
        "net.neoforged.", "net.caffeinemc.", "qouteall.", "org.valkyrienskies.", "com.bawnorton.");

    private static final Pattern MIXIN_CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");

    private IMixinTransformer transformer;

    public TransformingClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (GAME_PACKAGES.stream().noneMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            byte[] bytes = readClass(getParent(), name);
            if (transformer == null) {
                boot();
            }
            bytes = transformer.transformClassBytes(name, name, bytes);
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    static byte[] readClass(ClassLoader loader, String name) throws ClassNotFoundException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * Boots Mixin as NeoForge does: client side, the mixin configs of every mod's
     * neoforge.mods.toml, the transformer, MixinExtras, then phase DEFAULT.
     */
    private void boot() {
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (URL modsToml : Collections.list(getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = modsToml.openStream()) {
                    Matcher config = MIXIN_CONFIG.matcher(new String(in.readAllBytes()));
                    while (config.find()) {
                        Mixins.addConfiguration(config.group(1));
                    }
                }
            }
            // Valkyrien Skies 2's own mixins (its stand-in's), which its jar names in the game.
            Mixins.addConfiguration("valkyrienskies.mixins.json");
            transformer = ((MixinHostService) MixinService.getService()).createTransformer();
            MixinExtrasBootstrap.init();
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException("Mixin boot failed", e);
        }
    }
}
