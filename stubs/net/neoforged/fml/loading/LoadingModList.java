/* Stand-in for NeoForge's LoadingModList: the mods found at launch, by id. */
package net.neoforged.fml.loading;

import java.util.Set;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {

    private final Set<String> modIds;

    public LoadingModList(String... modIds) {
        // Set.of throws on a repeated or null mod id.
        this.modIds = Set.of(modIds);
    }

    public ModFileInfo getModFileById(String modId) {
        return modIds.contains(modId) ? new ModFileInfo(modId) : null;
    }
}
