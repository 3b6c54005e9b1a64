/* Stand-in for Immersive Portals' PortalRendering: whether a portal layer is being rendered. */
package qouteall.imm_ptl.core.render.context_management;

public class PortalRendering {

    private static int portalLayer = 0;

    public static boolean isRendering() {
        return portalLayer > 0;
    }

    public static void pushPortalLayer() {
        portalLayer++;
    }

    public static void popPortalLayer() {
        portalLayer--;
    }
}
