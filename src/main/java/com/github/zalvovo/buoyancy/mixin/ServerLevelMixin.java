package com.github.zalvovo.buoyancy.mixin;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;

/**
 * {@link ServerLevel} 的占位 Mixin 类，目前不注入任何逻辑。
 */
@Mixin(ServerLevel.class)
public class ServerLevelMixin {
}
