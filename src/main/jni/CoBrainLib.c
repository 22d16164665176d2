/*
 * CoBrainLib: the native side of cn.garlania.android.jni.CoBrainLib.
 *
 * filterData(id, value): one EEG sample (uV, 250 samples/s) through a causal filter chain whose
 * state is kept here per id (the Java side makes a new CoBrainLib for every call):
 * 0.5 Hz high-pass, 45 Hz low-pass and a 50 Hz notch, each a biquad (RBJ cookbook).
 * Ids outside 0..MAX_ID-1 are returned unfiltered.
 *
 * coStateAttentionValue(data): an attention index in [0, 1] from one window (250 samples, 1 s):
 * Hann window, DFT power per bin, theta 4-7 Hz, alpha 8-12 Hz, beta 13-30 Hz,
 * r = beta / (alpha + theta) mapped to r / (1 + r). A flat window gives 0.
 */
#include <jni.h>
#include <math.h>

#define FS 250.0
#define MAX_ID 16
#define STAGES 3

typedef struct {
    double b0, b1, b2, a1, a2; /* normalised by a0 */
    double z1, z2;             /* transposed direct form II state */
} Biquad;

typedef struct {
    int started;
    Biquad stage[STAGES];
} Channel;

static Channel channels[MAX_ID];

/* kind 0 high-pass, 1 low-pass, 2 notch */
static void design(Biquad *f, int kind, double f0, double q) {
    double w0 = 2 * M_PI * f0 / FS, c = cos(w0), alpha = sin(w0) / (2 * q), a0 = 1 + alpha;
    if (kind == 0) {
        f->b0 = (1 + c) / 2; f->b1 = -(1 + c); f->b2 = (1 + c) / 2;
    } else if (kind == 1) {
        f->b0 = (1 - c) / 2; f->b1 = 1 - c; f->b2 = (1 - c) / 2;
    } else {
        f->b0 = 1; f->b1 = -2 * c; f->b2 = 1;
    }
    f->b0 /= a0; f->b1 /= a0; f->b2 /= a0;
    f->a1 = -2 * c / a0; f->a2 = (1 - alpha) / a0;
}

/* Sets the state as if x had been the input forever, so the first sample's offset is no step. */
static double settle(Biquad *f, double x) {
    double y = x * (f->b0 + f->b1 + f->b2) / (1 + f->a1 + f->a2);
    f->z2 = f->b2 * x - f->a2 * y;
    f->z1 = y - f->b0 * x;
    return y;
}

static double step(Biquad *f, double x) {
    double y = f->b0 * x + f->z1;
    f->z1 = f->b1 * x - f->a1 * y + f->z2;
    f->z2 = f->b2 * x - f->a2 * y;
    return y;
}

JNIEXPORT jfloat JNICALL Java_cn_garlania_android_jni_CoBrainLib_filterData(JNIEnv *env, jobject obj,
                                                                           jint id, jdouble value) {
    Channel *ch;
    double x = value;
    int i;
    if (id < 0 || id >= MAX_ID) return (jfloat) value;
    ch = &channels[id];
    if (!ch->started) {
        design(&ch->stage[0], 0, 0.5, M_SQRT1_2);
        design(&ch->stage[1], 1, 45.0, M_SQRT1_2);
        design(&ch->stage[2], 2, 50.0, 10.0);
        for (i = 0; i < STAGES; i++) x = settle(&ch->stage[i], x);
        ch->started = 1;
        x = value;
    }
    for (i = 0; i < STAGES; i++) x = step(&ch->stage[i], x);
    return (jfloat) x;
}

JNIEXPORT jfloat JNICALL Java_cn_garlania_android_jni_CoBrainLib_coStateAttentionValue(JNIEnv *env, jobject obj,
                                                                                      jfloatArray data) {
    jsize n = (*env)->GetArrayLength(env, data), i, k;
    jfloat *v;
    double mean = 0, theta = 0, alpha = 0, beta = 0, r;
    if (n < 2) return 0;
    v = (*env)->GetFloatArrayElements(env, data, NULL);
    for (i = 0; i < n; i++) mean += v[i];
    mean /= n;
    for (k = 1; k <= n / 2; k++) {
        double f = k * FS / n, re = 0, im = 0, p;
        if (f < 4 || f >= 31) continue;
        for (i = 0; i < n; i++) {
            double w = 0.5 - 0.5 * cos(2 * M_PI * i / (n - 1)), x = (v[i] - mean) * w;
            re += x * cos(2 * M_PI * k * i / n);
            im -= x * sin(2 * M_PI * k * i / n);
        }
        p = re * re + im * im;
        if (f < 8) theta += p;
        else if (f < 13) alpha += p;
        else beta += p;
    }
    (*env)->ReleaseFloatArrayElements(env, data, v, JNI_ABORT);
    /* Flat or no-contact window: under 1e-6 uV^2 of band power per sample. */
    if (!(theta + alpha + beta > 1e-6 * n * n)) return 0;
    if (alpha + theta <= 0) return 1;
    r = beta / (alpha + theta);
    r = r / (1 + r);
    return (jfloat) (r < 0 ? 0 : (r > 1 ? 1 : r));
}
