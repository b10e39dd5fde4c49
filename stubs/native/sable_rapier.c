/*
 * Stand-in for Sable's patched native library (sable_rapier). No physics or buoyancy force is
 * simulated: it answers the patch probes, keeps the buoyancy settings it is given, and checks
 * players against a scene that the Sable pipeline stand-in creates, a water surface height and
 * the sealed air pockets of ships, each a box in world coordinates.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define PATCH_VERSION 1

typedef struct {
    float surface_y;
    int pocket_count;
    float *pockets; /* min x, y, z, max x, y, z of each pocket */
    int checks;
} scene_t;

/* density, gravity, multiplier, air coefficient, quadratic drag (1 or 0), drag */
static float buoyancy_config[6];
static int buoyancy_config_set = 0;

JNIEXPORT jint JNICALL Java_com_github_zalvovo_buoyancy_BuoyancyNativeLoader_nativeBmIsPatched(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_github_zalvovo_buoyancy_BuoyancyNativeLoader_nativeBmGetPatchVersion(JNIEnv *env, jclass cls) {
    return PATCH_VERSION;
}

JNIEXPORT void JNICALL Java_com_github_zalvovo_buoyancy_physics_BuoyancyManager_nativeSetBuoyancyConfig(
        JNIEnv *env, jclass cls, jfloat water_density, jfloat gravity, jfloat buoyancy_multiplier,
        jfloat air_buoyancy_coeff, jboolean quadratic_drag, jfloat drag_coeff) {
    buoyancy_config[0] = water_density;
    buoyancy_config[1] = gravity;
    buoyancy_config[2] = buoyancy_multiplier;
    buoyancy_config[3] = air_buoyancy_coeff;
    buoyancy_config[4] = quadratic_drag ? 1.0f : 0.0f;
    buoyancy_config[5] = drag_coeff;
    buoyancy_config_set = 1;
}

static int in_pocket(const scene_t *scene, float x, float y, float z) {
    for (int i = 0; i < scene->pocket_count; i++) {
        const float *p = scene->pockets + i * 6;
        if (x >= p[0] && y >= p[1] && z >= p[2] && x <= p[3] && y <= p[4] && z <= p[5]) return 1;
    }
    return 0;
}

/* player_data: x, y, z, eye height, reserved for each player; results: occluded, head in water, feet in water. */
JNIEXPORT void JNICALL Java_com_github_zalvovo_buoyancy_physics_BuoyancyManager_nativeCheckPlayerOcclusion(
        JNIEnv *env, jclass cls, jlong scene_handle, jfloatArray player_data, jbyteArray results) {
    scene_t *scene = (scene_t *) (intptr_t) scene_handle;
    jsize players = (*env)->GetArrayLength(env, player_data) / 5;
    jfloat *data = (*env)->GetFloatArrayElements(env, player_data, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, results, NULL);

    scene->checks++;
    for (jsize i = 0; i < players; i++) {
        float x = data[i * 5], y = data[i * 5 + 1], z = data[i * 5 + 2];
        float eye = y + data[i * 5 + 3];
        int eye_in_pocket = in_pocket(scene, x, eye, z);
        out[i * 3] = eye < scene->surface_y && eye_in_pocket;
        out[i * 3 + 1] = eye < scene->surface_y && !eye_in_pocket;
        out[i * 3 + 2] = y < scene->surface_y && !in_pocket(scene, x, y, z);
    }

    (*env)->ReleaseFloatArrayElements(env, player_data, data, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, results, out, 0);
}

/* The Sable pipeline stand-in (dev.ryanhcode.sable.api.physics.NativePhysicsPipeline). */

JNIEXPORT jlong JNICALL Java_dev_ryanhcode_sable_api_physics_NativePhysicsPipeline_nativeCreateScene(
        JNIEnv *env, jclass cls, jfloat surface_y, jfloatArray pockets) {
    scene_t *scene = calloc(1, sizeof(scene_t));
    jsize length = (*env)->GetArrayLength(env, pockets);
    scene->surface_y = surface_y;
    scene->pocket_count = length / 6;
    scene->pockets = malloc(sizeof(float) * (length + 1));
    (*env)->GetFloatArrayRegion(env, pockets, 0, length, scene->pockets);
    return (jlong) (intptr_t) scene;
}

JNIEXPORT jint JNICALL Java_dev_ryanhcode_sable_api_physics_NativePhysicsPipeline_nativeGetOcclusionChecks(
        JNIEnv *env, jclass cls, jlong scene_handle) {
    return ((scene_t *) (intptr_t) scene_handle)->checks;
}

JNIEXPORT jfloatArray JNICALL Java_dev_ryanhcode_sable_api_physics_NativePhysicsPipeline_getBuoyancyConfig(JNIEnv *env, jclass cls) {
    if (!buoyancy_config_set) return NULL;
    jfloatArray config = (*env)->NewFloatArray(env, 6);
    (*env)->SetFloatArrayRegion(env, config, 0, 6, buoyancy_config);
    return config;
}
