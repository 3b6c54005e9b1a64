/*
 * Checks, once and 30 seconds after the first call, how many known shipyard chunk columns have a
 * render section in Sodium's render section manager. The check hooks the end of
 * createTerrainRenderList. It reads each packed column position from KnownShipyardChunks and
 * reflectively probes getRenderSection over a range of section heights. It logs counts of columns
 * found and not found, plus a length-capped detail list. Its two static fields keep this state
 * across all instances.
 */
package com.prilatix.mixin.client;

import com.prilatix.compat.KnownShipyardChunks;

import java.lang.reflect.Method;
import java.util.Set;

import net.caffeinemc.mods.sodium.client.render.viewport.Viewport;
import net.minecraft.client.Camera;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager", remap = false)
public abstract class MixinRenderSectionManagerCheck {

    private static final Logger LOGGER = LogManager.getLogger("PrilaTix");
    private static boolean vp$dumped = false;
    private static long vp$firstCallTime = 0;

    @Inject(method = "createTerrainRenderList", at = @At("TAIL"), remap = false, require = 0)
    private void vp$checkRenderSections(Camera camera, Viewport viewport, int frame, boolean spectator, CallbackInfo ci) {
        // The static flag makes every later call return at once, so the probe runs a single time
        // per JVM.
        if (vp$dumped) return;
        // Dump once, 30 seconds after the first call
        if (vp$firstCallTime == 0) {
            // Zero marks the timer as unset, so the first call records its start time.
            vp$firstCallTime = System.currentTimeMillis();
        }
        // With a first call at time t, calls before t+30000 ms return here. The first call at or
        // after that time sets the flag before any reflection, so a failure below is never
        // retried.
        if (System.currentTimeMillis() - vp$firstCallTime < 30000) return;
        vp$dumped = true;

        try {
            // The method is looked up on the runtime class, which is the render section manager
            // once the mixin is applied. If the lookup fails, it throws into the catch below.
            Method getRenderSection = this.getClass().getDeclaredMethod("getRenderSection", int.class, int.class, int.class);
            getRenderSection.setAccessible(true);

            Set<Long> known = KnownShipyardChunks.getAll();
            int nullCount = 0;
            int nonNullCount = 0;
            StringBuilder report = new StringBuilder();

            for (long packed : known) {
                // Packed chunk position: x in the low 32 bits, z in the high 32 bits
                int x = (int) (packed & 0xFFFFFFFFL);
                // The arithmetic shift keeps the high half signed. For example, packed
                // 0xFFFFFFFF00000005 gives x = 5 and z = -1.
                int z = (int) (packed >> 32);
                boolean anyNonNull = false;
                // This probes 24 section heights, -4 through 19, and stops at the first non-null
                // section.
                for (int y = -4; y < 20; y++) {
                    Object section = getRenderSection.invoke(this, x, y, z);
                    if (section != null) {
                        anyNonNull = true;
                        break;
                    }
                }
                if (anyNonNull) nonNullCount++; else nullCount++;
                // The cap is checked before appending, so the report can run past 300 characters
                // by one entry.
                if (report.length() < 300) {
                    report.append("(").append(x).append(",").append(z).append(")=")
                          .append(anyNonNull ? "FOUND" : "null").append(" ");
                }
            }

            LOGGER.info("Valkyrien Portals: [SECTION-CHECK] nonNullSections={} nullSections={} detail=[{}]",
                    nonNullCount, nullCount, report.toString());
        } catch (Throwable t) {
            // Any failure here, reflective or otherwise, is logged once, because the flag was
            // already set.
            LOGGER.warn("Valkyrien Portals: Failed to check render sections", t);
        }
    }
}
