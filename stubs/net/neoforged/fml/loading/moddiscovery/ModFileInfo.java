/* Stand-in for NeoForge's ModFileInfo: a loaded mod's file. */
package net.neoforged.fml.loading.moddiscovery;

public record ModFileInfo(String modId) {
}
