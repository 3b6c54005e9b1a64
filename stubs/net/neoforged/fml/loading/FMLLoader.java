/* Stand-in for NeoForge's FMLLoader: answers the list of loaded mods. */
package net.neoforged.fml.loading;

public class FMLLoader {

    // The mods in the stand-in game's mods folder.
    private static LoadingModList loadingModList =
        new LoadingModList("prilatix", "sodium", "immersive_portals_core", "valkyrienskies");

    public static LoadingModList getLoadingModList() {
        return loadingModList;
    }

    /** Lets a test load another set of mods. */
    public static void setLoadingModList(LoadingModList modList) {
        loadingModList = modList;
    }
}
