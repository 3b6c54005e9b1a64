/*
 * Stand-in for NeoForge's main class: its game event bus, on which, as FML does at mod loading,
 * every @EventBusSubscriber class in a loaded mod's files is registered.
 */
package net.neoforged.neoforge.common;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.EventBus;
import net.neoforged.fml.common.EventBusSubscriber;

public class NeoForge {

    public static final EventBus EVENT_BUS = new EventBus();

    static {
        try {
            for (URL modsToml : Collections.list(NeoForge.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path root = Path.of(modsToml.toURI()).getParent().getParent();
                List<Path> classFiles;
                try (Stream<Path> files = Files.walk(root)) {
                    classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
                }
                for (Path file : classFiles) {
                    if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1)
                            .contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                        String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                        Class<?> subscriber = Class.forName(name.substring(0, name.length() - ".class".length()));
                        // Unlike FML, this does not read the annotation's bus or side values, so
                        // every annotated class goes on this game bus whatever bus or physical
                        // side it names.
                        if (subscriber.isAnnotationPresent(EventBusSubscriber.class)) {
                            EVENT_BUS.register(subscriber);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
