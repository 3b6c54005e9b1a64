/* Stand-in for Minecraft's RenderType: the terrain layers. */
package net.minecraft.client.renderer;

public class RenderType {

    /**
     * Bare identity markers, with no render state.
     */
    private static final RenderType SOLID = new RenderType();
    private static final RenderType TRANSLUCENT = new RenderType();

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }
}
