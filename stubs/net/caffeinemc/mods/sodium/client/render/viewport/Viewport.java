/* Stand-in for Sodium's Viewport: what the camera sees; the section manager here draws every section. */
package net.caffeinemc.mods.sodium.client.render.viewport;

public class Viewport {
}
