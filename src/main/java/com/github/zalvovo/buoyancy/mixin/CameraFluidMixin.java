/*
 * Runs after vanilla computes the camera's fluid type and, when that result is water and the
 * client instance reports the player occluded, replaces it with FogType.NONE. Any other fluid
 * type, and any water result while the flag is false, passes through unchanged.
 */
package com.github.zalvovo.buoyancy.mixin;

import com.github.zalvovo.buoyancy.client.BuoyancyClient;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@link Camera#getFluidInCamera()} 的 Mixin。
 * <p>
 * 当客户端检测到玩家位于水下但处于密封船体构建的空气气室中时，
 * 将相机的流体状态覆盖为 {@link FogType#NONE}，
 * 从而移除水下雾气效果。
 * <p>
 * 该 Mixin 仅在客户端生效（因为 {@link Camera} 只存在于客户端）。
 */
@Mixin(Camera.class)
public class CameraFluidMixin {

    /**
     * Injecting at RETURN with cancellable = true lets the handler see the vanilla result and
     * replace it through setReturnValue.
     */
    @Inject(method = "getFluidInCamera", at = @At("RETURN"), cancellable = true)
    public void buoyancy$removeFogInTrappedAir(CallbackInfoReturnable<FogType> cir) {
        // Only the WATER result is considered, so lava and other fog types are never overridden.
        if (cir.getReturnValue() == FogType.WATER) {
            BuoyancyClient client = BuoyancyClient.getInstance();
            if (client.isPlayerOccluded()) {
                // 玩家处于空气气室中 → 移除水下雾气
                cir.setReturnValue(FogType.NONE);
            }
        }
    }
}
