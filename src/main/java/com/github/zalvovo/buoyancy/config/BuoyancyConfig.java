/*
 * Builds two NeoForge config specs in static initializers: a server spec whose six physics values
 * sit in a "buoyancy" section, and a client spec with one toggle in a "client" section. register
 * hands both specs to the mod container. syncToNative later reads the current server values,
 * narrows the doubles to float, and passes them to the native physics setter in BuoyancyManager.
 * It calls get() on each value, and NeoForge only allows that after the server config has loaded,
 * so syncToNative must run after that point.
 */
package com.github.zalvovo.buoyancy.config;

import com.github.zalvovo.buoyancy.physics.BuoyancyManager;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 浮力系统配置。
 * <p>
 * 所有浮力参数均可在此项目配置中调整，通过 {@link #syncToNative()} 同步到原生侧。
 * <ul>
 *   <li>{@code buoyancyMultiplier} — 浮力整体缩放系数（默认 0.6）</li>
 *   <li>{@code waterDensity} — 水密度系数（默认 0.955）</li>
 *   <li>{@code gravity} — 重力加速度（默认 11.0）</li>
 *   <li>{@code dragCoeff} — 水中拖拽系数（默认 0.5）</li>
 *   <li>{@code quadraticDrag} — 使用二次阻力（v²，默认 true）</li>
 *   <li>{@code airBuoyancyCoeff} — 密封空气气室的空气浮力系数（默认 5.0）</li>
 *   <li>{@code clientOcclusion} — [WIP] 是否启用客户端遮挡（默认 false）</li>
 * </ul>
 */
public class BuoyancyConfig {

    // ========================================================================
    //  服务端配置
    // ========================================================================
    public static final ModConfigSpec SERVER_SPEC;

    // --- 通用物理参数 ---
    /** 浮力输出乘数 */
    public static final ModConfigSpec.DoubleValue  buoyancyMultiplier;
    /** 水密度系数 */
    public static final ModConfigSpec.DoubleValue  waterDensity;
    /** 重力加速度 */
    public static final ModConfigSpec.DoubleValue  gravity;
    /** 水中拖拽系数 */
    public static final ModConfigSpec.DoubleValue  dragCoeff;
    /** 是否使用二次阻力（v² 而非 v） */
    public static final ModConfigSpec.BooleanValue quadraticDrag;
    /** 密封空气气室的浮力系数 */
    public static final ModConfigSpec.DoubleValue  airBuoyancyCoeff;

    static {
        // All define calls below go through this one builder, and build() at the end turns what it
        // collected into SERVER_SPEC.
        ModConfigSpec.Builder server = new ModConfigSpec.Builder();

        // push opens a section, so every key defined until the matching pop is nested under it in
        // the file, for example buoyancy.gravity.
        server.push("buoyancy");

        // defineInRange stores the default together with inclusive bounds, here 0.6 within 0.0 to
        // 10.0, and the spec checks loaded values against them.
        buoyancyMultiplier = server.comment("Multiplier for buoyancy force output")
                .defineInRange("buoyancyMultiplier", 0.6, 0.0, 10.0);
        waterDensity = server.comment("Water density coefficient")
                .defineInRange("waterDensity", 0.955, 0.1, 2.0);
        // The lower bound of 1.0 keeps gravity above zero, while the other ranges here allow 0.0.
        gravity = server.comment("Gravity acceleration")
                .defineInRange("gravity", 11.0, 1.0, 20.0);
        dragCoeff = server.comment("Water drag coefficient")
                .defineInRange("dragCoeff", 0.5, 0.0, 10.0);
        // A plain boolean entry has no range, only the default true.
        quadraticDrag = server.comment("Use quadratic drag (v² instead of v).")
                .define("quadraticDrag", true);
        airBuoyancyCoeff = server.comment("Air buoyancy coefficient for trapped air pockets.")
                .defineInRange("airBuoyancyCoeff", 5.0, 0.0, 10.0);

        // Closes the section opened by push; each push needs a matching pop before build.
        server.pop();

        // Once built, the value fields assigned above are bound to this spec and become readable
        // when the config loads.
        SERVER_SPEC = server.build();
    }

    // ========================================================================
    //  客户端配置
    // ========================================================================
    public static final ModConfigSpec CLIENT_SPEC;

    /** [WIP] 是否启用客户端遮挡 */
    public static final ModConfigSpec.BooleanValue clientOcclusionEnabled;

    static {
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();

        client.push("client");

        // Defines the client-only toggle with default false, under the key clientOcclusion in the
        // client section.
        clientOcclusionEnabled = client.comment("[WIP] Enable client-side occlusion.")
                .define("clientOcclusion", false);

        client.pop();

        CLIENT_SPEC = client.build();
    }

    // ========================================================================
    //  注册
    // ========================================================================
    public static void register(ModContainer container) {
        // A SERVER-type config belongs to the running world and NeoForge syncs it to connecting
        // clients. The CLIENT type below is loaded only on the client.
        container.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
    }

    /**
     * 将当前服务端配置值同步到原生侧物理管线。
     */
    public static void syncToNative() {
        // The arguments follow the native signature (density, gravity, multiplier, air
        // coefficient, drag flag, drag coefficient), not the field order of this class. Five of
        // the six are floats, so swapping two of them would still compile but feed the wrong
        // values.
        BuoyancyManager.nativeSetBuoyancyConfig(
                waterDensity.get().floatValue(),
                gravity.get().floatValue(),
                buoyancyMultiplier.get().floatValue(),
                airBuoyancyCoeff.get().floatValue(),
                quadraticDrag.get(),
                dragCoeff.get().floatValue()
        );
    }
}
