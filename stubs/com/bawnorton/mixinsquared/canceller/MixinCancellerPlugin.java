/*
 * Stand-in for MixinSquared's hook into other mods' mixin configs: as such a config's plugin,
 * it drops each mixin that a MixinCanceller, found through ServiceLoader, cancels.
 */
package com.bawnorton.mixinsquared.canceller;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class MixinCancellerPlugin implements IMixinConfigPlugin {

    private List<MixinCanceller> cancellers;

    @Override
    public void onLoad(String mixinPackage) {
        cancellers = ServiceLoader.load(MixinCanceller.class, getClass().getClassLoader()).stream()
            .map(ServiceLoader.Provider::get).toList();
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return cancellers.stream().noneMatch(canceller -> canceller.shouldCancel(List.of(targetClassName), mixinClassName));
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
