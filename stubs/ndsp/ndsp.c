/*
 * Stand-in for the maker's DSP library "ndsp" and for the DSP device behind it, neither of which
 * can be had. It is a plain replacement that lets the app run: it is not the maker's code.
 *
 * - The DSP's state lives in memory here: every getter returns what its setter stored, starting
 *   from factory defaults (48000 Hz, 8 inputs, 8 outputs, 6 named presets, a USB disk inserted).
 * - Presets are snapshots of that state; a scene is the whole state as one block written through
 *   the caller's writer and read back by scene load.
 * - Update files use a format of its own: "NOTA", an image count, then per image its type,
 *   version, offset and length; each image ends with the 32-bit sum of its other bytes.
 * - The EQ response curves are computed for real: RBJ biquads for the bands, Butterworth,
 *   Linkwitz-Riley and Bessel magnitudes for the crossovers.
 * - While a link is up, each change goes out as a frame AA 55 cmd len(2, LE) payload sum through
 *   the port's write callback: settings on port 1, media and key requests on port 2. Frames that
 *   come in with cmd 0x80 are device reports (payload byte 0 = report type) for the report
 *   callback; a USB report (type 5) carries the disk's presence in byte 1.
 * - Media queries and steering-wheel learning are answered through the callbacks from a worker
 *   thread a few ms later. The emulated wheel has 8 keys, and learning function f takes key f % 8,
 *   so functions 8 and 9 conflict with 0 and 1.
 * - With the outputs joined (L->R or R->L), each EQ, crossover and gain change of a channel applies
 *   to its partner too: the channel with the same speaker type on the mirror seat (FL/FR, RL/RR,
 *   SL/SR, roof left/right).
 * - Registration is always refused (-14).
 */
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define IN_CHS 8
#define OUT_CHS 8
#define MAX_CHS 24
#define PEQ_NUM 31
#define IN_PEQ_NUM 15
#define SOURCES 11
#define PRESETS 6
#define NAME_LEN 20
#define SWC_FUNCS 10
#define SWC_KEYS 8

#define ERR_FAIL (-1)
#define ERR_PARAM (-2)
#define ERR_OTA_VERIFY (-11)
#define ERR_OTA_WRITE (-12)
#define ERR_NOT_REGISTERED (-14)

/* ---- callbacks and structures shared with the Java binding ---- */

typedef int (*com_write_fptr)(void *ctx, const uint8_t *data, int len);
typedef int (*preset_write_fptr)(const uint8_t *data, int len);
typedef void (*ota_percent_fptr)(int percent);

typedef struct {
    int result, cur_func, conflict_func;
} tSwcFuncResult;

typedef void (*dev_report_fptr)(int type, tSwcFuncResult *data);
typedef void (*media_fptr)(int type, const void *data);

typedef struct {
    int timeout_ms;
    void *ctx;
    com_write_fptr writeCB;
} tNdspComConfig;

typedef struct {
    int func, func_status, key_presstype;
} tSwcElem;

typedef struct {
    tSwcElem elem[SWC_FUNCS];
} tSWC;

typedef struct {
    int type, version, offset, length;
} tOtaBinMcu;

typedef struct {
    int mcuNum;
    tOtaBinMcu mcu[4];
} tOtaBin;

typedef struct {
    int8_t mode, loop, playSet;
} tMediaPlaybackStatus;

typedef struct {
    int toalSongCount;
    uint8_t md5[16];
    int queryMaxNum;
} tMediaSongListInfo;

typedef struct {
    int id;
    char dir[256];
    char name[256];
} songListGroup;

typedef struct {
    int songID, bitrate;
    char songName[256], format[32], singer[128], album[256];
    int playedTime, duration;
} tMediaSongInfo;

typedef struct {
    int code;
} tMediaSongError;

/* ---- the device state ---- */

typedef struct {
    int en, type;
    float freq, q, gain;
} bqf_t;

typedef struct {
    int en, func;
    float freq;
    int slope;
} xover_t;

typedef struct {
    int phase180, vol, mute;
    float phase, delay;
    int spk_index, spk_type;
    int lim_en, lim_attack, lim_release, lim_mode;
    float lim_thr;
    int eq_en, eq_type;
    bqf_t bqf[PEQ_NUM];
    xover_t lpf, hpf;
} out_ch_t;

typedef struct {
    int main_vol, main_mute, sub_vol, sub_mute;
    float tone[3];
    int input_source, mix_source, default_source;
    int input_vol[SOURCES];
    int noisegate, attenuation, voice, powersave_en, powersave_time, startup, shutdown;
    int effect, amp, virt, dynbass, cascade, bridge, joint;
    int carback_type, carback_value;
    int sensitivity[MAX_CHS];
    int in_eq_en, in_eq_type;
    bqf_t in_bqf[IN_PEQ_NUM];
    int matrix_en[SOURCES][IN_CHS][OUT_CHS];
    int matrix_gain[SOURCES][IN_CHS][OUT_CHS];
    out_ch_t out[OUT_CHS];
} dsp_state_t;

typedef struct {
    dsp_state_t state;
    char name[NAME_LEN];
} preset_t;

typedef struct {
    char dir[32], name[64], singer[32], album[32];
    int duration;
} song_t;

static const song_t SONGS[] = {
    {"Pop", "Morning Road.mp3", "Blue Harbor", "Coastline", 214},
    {"Pop", "City Lights.mp3", "Blue Harbor", "Coastline", 189},
    {"Pop", "Paper Moon.mp3", "Nina Vale", "Open Sky", 241},
    {"Rock", "Iron Bridge.mp3", "The Gravel", "Dust", 276},
    {"Rock", "Night Drive.mp3", "The Gravel", "Dust", 198},
    {"Rock", "Red Canyon.mp3", "Stone Echo", "Wide Open", 305},
    {"Jazz", "Slow Rain.mp3", "Quartet Nine", "Late Hours", 352},
    {"Jazz", "Blue Corner.mp3", "Quartet Nine", "Late Hours", 287},
};
#define SONG_COUNT ((int) (sizeof(SONGS) / sizeof(SONGS[0])))

static const float ISO_FREQS[PEQ_NUM] = {
    20, 25, 31.5f, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630,
    800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};

static dsp_state_t st;
static preset_t presets[PRESETS];
static int current_preset;
static int encryption_state;
static char encryption_psd[64];
static char wifi_ssid[64], wifi_psd[64];
static int dev_time[6];
static char model[64];
static int initialized;

static tNdspComConfig port1, port2;
static int link_up;

static dev_report_fptr report_cb;
static media_fptr media_cb;

/* func_status: 0 no key, 3 learned and not yet saved, 1 saved */
static tSwcElem swc[SWC_FUNCS];
static int swc_key[SWC_FUNCS];
static int swc_mode;

/* the USB disk: 1 inserted; the device's type-5 report carries its new state */
static int udisk = 1;

static int play_id = 1, play_on, play_loop, play_random;
static time_t play_started;
static int play_offset;

static pthread_mutex_t state_mu = PTHREAD_MUTEX_INITIALIZER;

static void default_state(dsp_state_t *s) {
    memset(s, 0, sizeof(*s));
    s->main_vol = 30;
    s->sub_vol = 30;
    s->input_source = 2;
    s->mix_source = 0;
    s->default_source = 1;
    for (int i = 0; i < SOURCES; i++) s->input_vol[i] = 25;
    s->attenuation = 50;
    s->powersave_time = 60;
    s->startup = 10;
    s->shutdown = 10;
    s->amp = 1;
    s->carback_value = 50;
    for (int i = 0; i < MAX_CHS; i++) s->sensitivity[i] = 0;
    s->in_eq_en = 1;
    for (int b = 0; b < IN_PEQ_NUM; b++) {
        s->in_bqf[b] = (bqf_t) {1, 9, ISO_FREQS[b * 2], 1.414f, 0};
    }
    for (int src = 0; src < SOURCES; src++)
        for (int in = 0; in < IN_CHS; in++)
            for (int out = 0; out < OUT_CHS; out++) {
                /* left input to the even outputs, right input to the odd ones */
                s->matrix_en[src][in][out] = in == out % 2;
                s->matrix_gain[src][in][out] = in == out % 2 ? 100 : 0;
            }
    /* FL, FR, RL, RR full range, then the two subwoofer halves, two unused */
    static const int idx[OUT_CHS] = {1, 2, 3, 4, 3, 4, 0, 0};
    static const int typ[OUT_CHS] = {0, 0, 0, 0, 6, 6, 0, 0};
    for (int ch = 0; ch < OUT_CHS; ch++) {
        out_ch_t *o = &s->out[ch];
        o->vol = 60;
        o->spk_index = idx[ch];
        o->spk_type = typ[ch];
        o->lim_attack = 10;
        o->lim_release = 100;
        o->eq_en = 1;
        for (int b = 0; b < PEQ_NUM; b++) o->bqf[b] = (bqf_t) {1, 9, ISO_FREQS[b], 1.414f, 0};
        o->lpf = (xover_t) {1, 0, 20000, 1};
        o->hpf = (xover_t) {1, 0, 20, 1};
    }
}

static void default_presets(void) {
    for (int i = 0; i < PRESETS; i++) {
        presets[i].state = st;
        memset(presets[i].name, 0, NAME_LEN);
        snprintf(presets[i].name, NAME_LEN, "User %d", i + 1);
    }
    current_preset = 0;
}

static void ensure_init(void) {
    if (initialized) return;
    initialized = 1;
    default_state(&st);
    default_presets();
    for (int f = 0; f < SWC_FUNCS; f++) swc[f].func = f;
}

/* ---- frames out ---- */

static void send_frame(tNdspComConfig *port, int cmd, const void *payload, int len) {
    if (!link_up || port->writeCB == NULL) return;
    uint8_t buf[1100];
    if (len > (int) sizeof(buf) - 6) len = sizeof(buf) - 6;
    buf[0] = 0xAA;
    buf[1] = 0x55;
    buf[2] = (uint8_t) cmd;
    buf[3] = (uint8_t) (len & 0xFF);
    buf[4] = (uint8_t) (len >> 8);
    if (len > 0) memcpy(buf + 5, payload, len);
    uint8_t sum = 0;
    for (int i = 2; i < 5 + len; i++) sum += buf[i];
    buf[5 + len] = sum;
    port->writeCB(port->ctx, buf, len + 6);
}

/* a settings frame of up to 8 numbers (ints, or floats passed by their bits) */
static void send_set(int cmd, int n, const int32_t *v) {
    send_frame(&port1, cmd, v, n * 4);
}

static int32_t fbits(float f) {
    int32_t i;
    memcpy(&i, &f, 4);
    return i;
}

#define SEND1(cmd, a) do { int32_t v_[1] = {(a)}; send_set((cmd), 1, v_); } while (0)
#define SEND2(cmd, a, b) do { int32_t v_[2] = {(a), (b)}; send_set((cmd), 2, v_); } while (0)
#define SEND3(cmd, a, b, c) do { int32_t v_[3] = {(a), (b), (c)}; send_set((cmd), 3, v_); } while (0)
#define SEND4(cmd, a, b, c, d) do { int32_t v_[4] = {(a), (b), (c), (d)}; send_set((cmd), 4, v_); } while (0)

/* ---- callbacks from the worker thread ---- */

typedef struct event {
    int media; /* 1: media callback, 0: report callback */
    int type;
    int has_swc;
    tSwcFuncResult swc;
    uint8_t data[sizeof(tMediaSongInfo)];
    struct event *next;
} event_t;

static pthread_mutex_t q_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t q_cv = PTHREAD_COND_INITIALIZER;
static event_t *q_head, *q_tail;
static int worker_started;

static void *worker(void *arg) {
    (void) arg;
    for (;;) {
        pthread_mutex_lock(&q_mu);
        while (q_head == NULL) pthread_cond_wait(&q_cv, &q_mu);
        event_t *ev = q_head;
        q_head = ev->next;
        if (q_head == NULL) q_tail = NULL;
        pthread_mutex_unlock(&q_mu);
        usleep(5000);
        if (ev->media) {
            if (media_cb) media_cb(ev->type, ev->data);
        } else if (report_cb) {
            report_cb(ev->type, ev->has_swc ? &ev->swc : NULL);
        }
        free(ev);
    }
    return NULL;
}

static void post_event(int media, int type, const void *data, int len, const tSwcFuncResult *res) {
    event_t *ev = calloc(1, sizeof(event_t));
    ev->media = media;
    ev->type = type;
    if (data) memcpy(ev->data, data, len);
    if (res) {
        ev->has_swc = 1;
        ev->swc = *res;
    }
    pthread_mutex_lock(&q_mu);
    if (!worker_started) {
        pthread_t t;
        pthread_create(&t, NULL, worker, NULL);
        pthread_detach(t);
        worker_started = 1;
    }
    if (q_tail) q_tail->next = ev; else q_head = ev;
    q_tail = ev;
    pthread_cond_signal(&q_cv);
    pthread_mutex_unlock(&q_mu);
}

/* ====================== response curves ====================== */

typedef struct {
    int added, en;
    int is_xover;
    int type;       /* bands: 9 peak, 3 low shelf, 4 high shelf, 0/11 all-pass */
    float gain, q, freq;
    int pass, func, slope; /* crossovers: pass 0 low, 1 high; func 0 Butterworth, 1 Bessel, 2 Linkwitz-Riley */
} node_t;

typedef struct {
    int nodeNum, pointNum, fs;
    float fmin, fmax;
    int eq_en;
    node_t *nodes;
} curv_t;

void *effectRespCurv_create(int nodeNum, int pointNum, int fs, int flags) {
    (void) flags;
    if (nodeNum <= 0 || pointNum <= 1 || fs <= 0) return NULL;
    curv_t *c = calloc(1, sizeof(curv_t));
    c->nodeNum = nodeNum;
    c->pointNum = pointNum;
    c->fs = fs;
    c->fmin = 20;
    c->fmax = 20000;
    c->eq_en = 1;
    c->nodes = calloc(nodeNum, sizeof(node_t));
    return c;
}

int effectRespCurv_destroy(void *p) {
    curv_t *c = p;
    if (c == NULL) return ERR_PARAM;
    free(c->nodes);
    free(c);
    return 0;
}

int effectRespCurv_set_xZone(void *p, float fMin, float fMax) {
    curv_t *c = p;
    if (c == NULL || fMin <= 0 || fMax <= fMin) return ERR_PARAM;
    c->fmin = fMin;
    c->fmax = fMax;
    return 0;
}

static float axis_at(curv_t *c, int i) {
    return c->fmin * powf(c->fmax / c->fmin, (float) i / (float) (c->pointNum - 1));
}

int effectRespCurv_get_axisX(void *p, float *axisX) {
    curv_t *c = p;
    if (c == NULL || axisX == NULL) return ERR_PARAM;
    for (int i = 0; i < c->pointNum; i++) axisX[i] = axis_at(c, i);
    return 0;
}

/* Disabled nodes are always drawn flat; the call is kept for the app's order of calls. */
int effectRespCurv_nodeDisable_showbypass(void *p, int show) {
    (void) show;
    return p == NULL ? ERR_PARAM : 0;
}

static node_t *node_at(curv_t *c, int id) {
    if (c == NULL || id < 0 || id >= c->nodeNum) return NULL;
    return &c->nodes[id];
}

int effectRespCurv_add_bqf(void *p, int id) {
    node_t *n = node_at(p, id);
    if (n == NULL) return ERR_PARAM;
    if (!n->added) {
        memset(n, 0, sizeof(*n));
        n->added = 1;
        n->type = 9;
        n->q = 1.414f;
        n->freq = 1000;
    }
    return 0;
}

int effectRespCurv_add_xover(void *p, int id) {
    node_t *n = node_at(p, id);
    if (n == NULL) return ERR_PARAM;
    if (!n->added) {
        memset(n, 0, sizeof(*n));
        n->added = 1;
        n->is_xover = 1;
        n->freq = 1000;
    }
    return 0;
}

int effectRespCurv_set_bqf(void *p, int id, int en, int type, float gain, float q, float freq) {
    node_t *n = node_at(p, id);
    if (n == NULL || q <= 0 || freq <= 0) return ERR_PARAM;
    n->added = 1;
    n->is_xover = 0;
    n->en = en;
    n->type = type;
    n->gain = gain;
    n->q = q;
    n->freq = freq;
    return 0;
}

int effectRespCurv_set_xover(void *p, int id, int en, int passType, int func, float freq, int slope) {
    node_t *n = node_at(p, id);
    if (n == NULL || freq <= 0) return ERR_PARAM;
    n->added = 1;
    n->is_xover = 1;
    n->en = en;
    n->pass = passType;
    n->func = func;
    n->freq = freq;
    n->slope = slope;
    return 0;
}

int effectRespCurv_set_eq_enable(void *p, int en) {
    curv_t *c = p;
    if (c == NULL) return ERR_PARAM;
    c->eq_en = en;
    return 0;
}

/* |H(e^jw)| in dB of the RBJ cookbook biquad b0..b2 / a0..a2 */
static double biquad_db(double b0, double b1, double b2, double a0, double a1, double a2, double w) {
    double c1 = cos(w), s1 = sin(w), c2 = cos(2 * w), s2 = sin(2 * w);
    double nr = b0 + b1 * c1 + b2 * c2, ni = -(b1 * s1 + b2 * s2);
    double dr = a0 + a1 * c1 + a2 * c2, di = -(a1 * s1 + a2 * s2);
    return 10 * log10((nr * nr + ni * ni) / (dr * dr + di * di));
}

static double band_db(const node_t *n, int fs, double f) {
    double A = pow(10, n->gain / 40.0);
    double w0 = 2 * M_PI * n->freq / fs;
    double alpha = sin(w0) / (2 * n->q);
    double cw = cos(w0), w = 2 * M_PI * f / fs;
    switch (n->type) {
        case 9: /* peak */
            return biquad_db(1 + alpha * A, -2 * cw, 1 - alpha * A, 1 + alpha / A, -2 * cw, 1 - alpha / A, w);
        case 3: { /* low shelf */
            double sa = 2 * sqrt(A) * alpha;
            return biquad_db(A * ((A + 1) - (A - 1) * cw + sa), 2 * A * ((A - 1) - (A + 1) * cw),
                             A * ((A + 1) - (A - 1) * cw - sa), (A + 1) + (A - 1) * cw + sa,
                             -2 * ((A - 1) + (A + 1) * cw), (A + 1) + (A - 1) * cw - sa, w);
        }
        case 4: { /* high shelf */
            double sa = 2 * sqrt(A) * alpha;
            return biquad_db(A * ((A + 1) + (A - 1) * cw + sa), -2 * A * ((A - 1) + (A + 1) * cw),
                             A * ((A + 1) + (A - 1) * cw - sa), (A + 1) - (A - 1) * cw + sa,
                             2 * ((A - 1) - (A + 1) * cw), (A + 1) - (A - 1) * cw - sa, w);
        }
        default: /* all-pass: flat magnitude */
            return 0;
    }
}

/* |theta_n(j w k)| of the reverse Bessel polynomial, normalised so theta_n(0) = 1 */
static double bessel_mag(int n, double w) {
    double re = 0, im = 0, a0 = 0;
    for (int k = 0; k <= n; k++) {
        /* a_k = (2n-k)! / (2^(n-k) k! (n-k)!) */
        double a = 1;
        for (int i = n - k + 1; i <= 2 * n - k; i++) a *= i;
        for (int i = 2; i <= k; i++) a /= i;
        a /= pow(2, n - k);
        if (k == 0) a0 = a;
        double wk = pow(w, k);
        switch (k % 4) {
            case 0: re += a * wk; break;
            case 1: im += a * wk; break;
            case 2: re -= a * wk; break;
            default: im -= a * wk; break;
        }
    }
    return a0 / sqrt(re * re + im * im);
}

/* frequency scale that puts the Bessel low-pass of order n at -3 dB for w = 1 */
static double bessel_norm(int n) {
    double lo = 0.01, hi = 100;
    for (int i = 0; i < 100; i++) {
        double mid = sqrt(lo * hi);
        if (bessel_mag(n, mid) > M_SQRT1_2) lo = mid; else hi = mid;
    }
    return lo;
}

static double xover_db(const node_t *n, double f) {
    if (n->slope < 0 || n->slope > 7) return 0;
    int order = n->slope + 1;
    double x = n->pass == 0 ? f / n->freq : n->freq / f;
    switch (n->func) {
        case 1:
            return 20 * log10(bessel_mag(order, x * bessel_norm(order)));
        case 2:
            /* Linkwitz-Riley: two Butterworth filters of half the order in a row */
            return 2 * -10 * log10(1 + pow(x, order));
        default:
            return -10 * log10(1 + pow(x, 2 * order));
    }
}

static double node_db(curv_t *c, const node_t *n, double f) {
    if (!n->added || !n->en) return 0;
    if (n->is_xover) return xover_db(n, f);
    if (!c->eq_en) return 0;
    return band_db(n, c->fs, f);
}

int effectRespCurv_get_line(void *p, float *magdB) {
    curv_t *c = p;
    if (c == NULL || magdB == NULL) return ERR_PARAM;
    for (int i = 0; i < c->pointNum; i++) {
        double f = axis_at(c, i), sum = 0;
        for (int k = 0; k < c->nodeNum; k++) sum += node_db(c, &c->nodes[k], f);
        magdB[i] = (float) sum;
    }
    return 0;
}

int effectRespCurv_get_nodeline(void *p, int node, float *magdB) {
    curv_t *c = p;
    node_t *n = node_at(c, node);
    if (n == NULL || magdB == NULL) return ERR_PARAM;
    for (int i = 0; i < c->pointNum; i++) magdB[i] = (float) node_db(c, n, axis_at(c, i));
    return 0;
}

/* ====================== link and transport ====================== */

int ndsp_open(const char *name, int mode, tNdspComConfig *config) {
    (void) mode;
    ensure_init();
    if (config == NULL) return ERR_PARAM;
    snprintf(model, sizeof(model), "%s", name ? name : "");
    port1 = *config;
    return 0;
}

int ndsp_open_port2(tNdspComConfig *config) {
    ensure_init();
    if (config == NULL) return ERR_PARAM;
    port2 = *config;
    return 0;
}

int ndsp_close(void) {
    link_up = 0;
    memset(&port1, 0, sizeof(port1));
    return 0;
}

int ndsp_close_port2(void) {
    memset(&port2, 0, sizeof(port2));
    return 0;
}

/* frames from the device: reports (cmd 0x80) go to the report callback */
static int receive(const uint8_t *d, int len) {
    if (d == NULL || len < 6) return ERR_PARAM;
    int i = 0, frames = 0;
    while (i + 6 <= len) {
        if (d[i] != 0xAA || d[i + 1] != 0x55) return ERR_FAIL;
        int n = d[i + 3] | (d[i + 4] << 8);
        if (i + 6 + n > len) return ERR_FAIL;
        uint8_t sum = 0;
        for (int k = i + 2; k < i + 5 + n; k++) sum += d[k];
        if (sum != d[i + 5 + n]) return ERR_FAIL;
        if (d[i + 2] == 0x80 && d[i + 5] == 5 && n >= 2) udisk = d[i + 6];
        if (d[i + 2] == 0x80 && n >= 1) post_event(0, d[i + 5], NULL, 0, NULL);
        i += 6 + n;
        frames++;
    }
    return frames > 0 ? 0 : ERR_FAIL;
}

int ndsp_com_send_data(const uint8_t *data, int len) {
    return receive(data, len);
}

int ndsp_com_send_data_port2(const uint8_t *data, int len) {
    return receive(data, len);
}

int ndsp_set_devReport_callback(dev_report_fptr cb) {
    report_cb = cb;
    return 0;
}

int ndsp_set_media_callback(media_fptr cb) {
    media_cb = cb;
    return 0;
}

int ndsp_dev_link(int enable, int arg) {
    ensure_init();
    if (enable) {
        if (port1.writeCB == NULL) return ERR_FAIL;
        link_up = 1;
        SEND2(0x01, 1, arg);
    } else {
        SEND2(0x01, 0, arg);
        link_up = 0;
    }
    return 0;
}

int ndsp_dev_link_restore(void) {
    if (port1.writeCB == NULL) return ERR_FAIL;
    link_up = 1;
    SEND2(0x01, 1, 1);
    return 0;
}

/* ====================== device and system ====================== */

int ndsp_get_srate(void) {
    return 48000;
}

/* progress of a running configuration sync, -1 when none runs */
static volatile int sync_percent = -1;

/* Other operations complete within their call, so the device is idle at 100 % outside a sync. */
int ndsp_dev_get_process(int *stage, int *percent) {
    *stage = 0;
    *percent = sync_percent < 0 ? 100 : sync_percent;
    return 0;
}

int ndsp_dev_get_mcu_version(char *version) {
    snprintf(version, 256, "DSP V1.0.3");
    return 0;
}

int ndsp_dev_get_voltage(float *voltage) {
    *voltage = 12.6f;
    return 0;
}

int ndsp_check_regist(void) {
    return ERR_NOT_REGISTERED;
}

int ndsp_get_product_mainChannels(int *inChs, int *outChs) {
    *inChs = IN_CHS;
    *outChs = OUT_CHS;
    return 0;
}

int ndsp_set_time(int year, int month, int day, int hour, int minute, int second) {
    int t[6] = {year, month, day, hour, minute, second};
    memcpy(dev_time, t, sizeof(t));
    send_set(0x02, 6, t);
    return 0;
}

int ndsp_encryption_get(int *state) {
    *state = encryption_state;
    return 0;
}

int ndsp_encryption_set(const char *psd, int encrypt) {
    if (psd == NULL) return ERR_PARAM;
    if (encrypt) {
        if (strlen(psd) != 6) return ERR_PARAM;
        snprintf(encryption_psd, sizeof(encryption_psd), "%s", psd);
        encryption_state = 1;
    } else if (encryption_state && strcmp(psd, encryption_psd) == 0) {
        /* a wrong password is taken and refused: the lock stays, as the read-back shows */
        encryption_state = 0;
    }
    SEND1(0x03, encryption_state);
    return 0;
}

int ndsp_dev_sys_set_factory(void) {
    ensure_init();
    pthread_mutex_lock(&state_mu);
    default_state(&st);
    default_presets();
    encryption_state = 0;
    encryption_psd[0] = 0;
    memset(swc, 0, sizeof(swc));
    for (int f = 0; f < SWC_FUNCS; f++) swc[f].func = f;
    swc_mode = 0;
    play_id = udisk = 1;
    play_on = play_loop = play_random = play_offset = 0;
    pthread_mutex_unlock(&state_mu);
    SEND1(0x04, 1);
    return 0;
}

/* The device reloads its configuration: progress rises over a second, then stays at 100 a while
 * before the call returns, as a poll every half second sees it. */
int ndsp_syncup_config(void) {
    SEND1(0x05, 1);
    for (int p = 0; p <= 100; p += 10) {
        sync_percent = p;
        usleep(100 * 1000);
    }
    usleep(500 * 1000);
    sync_percent = -1;
    return 0;
}

int ndsp_set_wifiap(const char *ssid, const char *psd) {
    if (ssid == NULL || psd == NULL) return ERR_PARAM;
    snprintf(wifi_ssid, sizeof(wifi_ssid), "%s", ssid);
    snprintf(wifi_psd, sizeof(wifi_psd), "%s", psd);
    send_frame(&port1, 0x06, wifi_ssid, (int) strlen(wifi_ssid));
    return 0;
}

/* state 1: the device has Wi-Fi credentials and joined that network */
int ndsp_check_wifiap(int *state, int *reserved) {
    *state = wifi_ssid[0] != 0;
    *reserved = 0;
    return 0;
}

/* ====================== presets, scenes, update ====================== */

int ndsp_dev_get_preset_list(char **names) {
    ensure_init();
    if (names == NULL) return ERR_PARAM;
    for (int i = 0; i < PRESETS && names[i] != NULL; i++) {
        memcpy(names[i], presets[i].name, NAME_LEN - 1);
        names[i][NAME_LEN - 1] = 0;
    }
    return 0;
}

int ndsp_dev_get_current_preset(void) {
    ensure_init();
    return current_preset;
}

int ndsp_dev_preset_load(int preset) {
    ensure_init();
    if (preset < 0 || preset >= PRESETS) return ERR_PARAM;
    pthread_mutex_lock(&state_mu);
    st = presets[preset].state;
    current_preset = preset;
    pthread_mutex_unlock(&state_mu);
    SEND1(0x10, preset);
    return 0;
}

int ndsp_dev_preset_save(int preset, const char *name) {
    ensure_init();
    if (preset < 0 || preset >= PRESETS || name == NULL) return ERR_PARAM;
    pthread_mutex_lock(&state_mu);
    presets[preset].state = st;
    memset(presets[preset].name, 0, NAME_LEN);
    strncpy(presets[preset].name, name, NAME_LEN - 1);
    current_preset = preset;
    pthread_mutex_unlock(&state_mu);
    send_frame(&port1, 0x11, presets[preset].name, NAME_LEN);
    return 0;
}

int ndsp_dev_preset_del(int preset) {
    ensure_init();
    if (preset < 0 || preset >= PRESETS) return ERR_PARAM;
    default_state(&presets[preset].state);
    memset(presets[preset].name, 0, NAME_LEN);
    SEND1(0x12, preset);
    return 0;
}

int ndsp_dev_preset_copy(int from, int to) {
    ensure_init();
    if (from < 0 || from >= PRESETS || to < 0 || to >= PRESETS) return ERR_PARAM;
    presets[to] = presets[from];
    SEND2(0x13, from, to);
    return 0;
}

#define SCENE_MAGIC "NDSC"

int ndsp_client_scence_save(preset_write_fptr writer) {
    ensure_init();
    if (writer == NULL) return ERR_PARAM;
    int len = 8 + (int) sizeof(st);
    uint8_t *buf = malloc(len);
    memcpy(buf, SCENE_MAGIC, 4);
    int32_t size = sizeof(st);
    memcpy(buf + 4, &size, 4);
    pthread_mutex_lock(&state_mu);
    memcpy(buf + 8, &st, sizeof(st));
    pthread_mutex_unlock(&state_mu);
    int written = writer(buf, len);
    free(buf);
    return written == len ? 0 : ERR_FAIL;
}

int ndsp_client_scence_load(const uint8_t *data, int len) {
    ensure_init();
    int32_t size;
    if (data == NULL || len != 8 + (int) sizeof(st) || memcmp(data, SCENE_MAGIC, 4) != 0) return ERR_PARAM;
    memcpy(&size, data + 4, 4);
    if (size != (int32_t) sizeof(st)) return ERR_PARAM;
    pthread_mutex_lock(&state_mu);
    memcpy(&st, data + 8, sizeof(st));
    pthread_mutex_unlock(&state_mu);
    SEND1(0x14, 1);
    return 0;
}

int ndsp_otaBin_parse(const uint8_t *data, int len, tOtaBin *otaBin) {
    if (data == NULL || otaBin == NULL || len < 8 || memcmp(data, "NOTA", 4) != 0) return ERR_PARAM;
    int32_t n;
    memcpy(&n, data + 4, 4);
    if (n < 1 || n > 4 || len < 8 + n * 16) return ERR_PARAM;
    memset(otaBin, 0, sizeof(*otaBin));
    otaBin->mcuNum = n;
    for (int i = 0; i < n; i++) {
        memcpy(&otaBin->mcu[i], data + 8 + i * 16, 16);
        tOtaBinMcu *m = &otaBin->mcu[i];
        if (m->offset < 8 + n * 16 || m->length < 4 || m->offset + m->length > len) return ERR_PARAM;
    }
    return 0;
}

int ndsp_dev_ota(const char *file, int restore, const uint8_t *data, int len, ota_percent_fptr cb) {
    (void) file;
    if (data == NULL || len < 4) return ERR_PARAM;
    uint32_t sum = 0, want;
    for (int i = 0; i < len - 4; i++) sum += data[i];
    memcpy(&want, data + len - 4, 4);
    if (sum != want) return ERR_OTA_VERIFY;
    if (!link_up) return ERR_OTA_WRITE;
    for (int p = 0; p <= 100; p += 10) {
        if (cb) cb(p);
    }
    if (restore) ndsp_dev_sys_set_factory();
    return 0;
}

/* ====================== sources and inputs ====================== */

/* sources: 0 off (no input of its own), 1 AUX, 2 BT, 3 high level, 4 optical, 5 coaxial, 6 USB, 7 aptX, 8 BT phone,
 * 9 radio (absent), 10 UAC; USB, aptX and UAC play only with their media present */
static const int SOURCE_OPTION[SOURCES] = {0, 1, 1, 1, 1, 1, 2, 2, 1, 0, 2};

static struct {
    int inSourceEn[SOURCES];
    int mixSourceEn[SOURCES * SOURCES];
} source_table;

void *ndsp_get_sourceTable(void) {
    for (int i = 0; i < SOURCES; i++) {
        source_table.inSourceEn[i] = SOURCE_OPTION[i] != 0;
        for (int j = 0; j < SOURCES; j++) {
            /* any present source can be mixed into another one */
            source_table.mixSourceEn[i * SOURCES + j] = j != i && SOURCE_OPTION[j] != 0;
        }
    }
    return &source_table;
}

int ndsp_get_inSource_option(int source) {
    if (source < 0 || source >= SOURCES) return 0;
    return SOURCE_OPTION[source];
}

int ndsp_get_udisk(void) {
    return udisk;
}

int ndsp_get_AptxStatus(void) {
    return 0;
}

int ndsp_get_UacStatus(void) {
    return 0;
}

#define GETTER(fn, field) int fn(int *out) { ensure_init(); *out = st.field; return 0; }
#define SETTER(fn, field, cmd, lo, hi) \
    int fn(int v) { ensure_init(); if (v < (lo) || v > (hi)) return ERR_PARAM; st.field = v; SEND1(cmd, v); return 0; }

GETTER(ndsp_dev_sys_get_input_source, input_source)
SETTER(ndsp_dev_sys_set_input_source, input_source, 0x20, 0, SOURCES - 1)
GETTER(ndsp_dev_sys_get_mix_source, mix_source)
SETTER(ndsp_dev_sys_set_mix_source, mix_source, 0x21, 0, SOURCES - 1)
GETTER(ndsp_dev_sys_get_default_source, default_source)
SETTER(ndsp_dev_sys_set_default_source, default_source, 0x22, 0, SOURCES - 1)
GETTER(ndsp_dev_sys_get_noisegate, noisegate)
SETTER(ndsp_dev_sys_set_noisegate, noisegate, 0x23, 0, 20)
GETTER(ndsp_dev_sys_get_mainSource_attenuation, attenuation)
SETTER(ndsp_dev_sys_set_mainSource_attenuation, attenuation, 0x24, 0, 100)
GETTER(ndsp_voiceEnhance_get, voice)
SETTER(ndsp_voiceEnhance_set, voice, 0x25, 0, 10)
GETTER(ndsp_audio_music_effect_get, effect)
SETTER(ndsp_audio_music_effect_set, effect, 0x26, 0, 5)
GETTER(ndsp_dev_sys_get_ampEn, amp)
SETTER(ndsp_dev_sys_set_ampEn, amp, 0x27, 0, 1)
GETTER(ndsp_dev_sys_get_virt2DSurrEn, virt)
SETTER(ndsp_dev_sys_set_virt2DSurrEn, virt, 0x28, 0, 2)
GETTER(ndsp_dev_sys_get_dynamicBass, dynbass)
SETTER(ndsp_dev_sys_set_dynamicBass, dynbass, 0x29, 0, 1)
GETTER(ndsp_dev_Cascade_get, cascade)
SETTER(ndsp_dev_Cascade_set, cascade, 0x2A, 0, 255)
GETTER(ndsp_dev_sys_get_bridgeEn, bridge)
SETTER(ndsp_dev_sys_set_bridgeEn, bridge, 0x2B, 0, 1)
GETTER(ndsp_output_joint_get, joint)
SETTER(ndsp_dev_sys_set_startup_delay, startup, 0x2D, 0, 100)
SETTER(ndsp_dev_sys_set_shutdown_delay, shutdown, 0x2E, 0, 100)

int ndsp_dev_sys_get_inupt_volume(int source, int *volume) {
    ensure_init();
    if (source < 0 || source >= SOURCES) return ERR_PARAM;
    *volume = st.input_vol[source];
    return 0;
}

int ndsp_dev_sys_set_inupt_volume(int source, int volume) {
    ensure_init();
    if (source < 0 || source >= SOURCES || volume < 0 || volume > 50) return ERR_PARAM;
    st.input_vol[source] = volume;
    SEND2(0x30, source, volume);
    return 0;
}

int ndsp_audio_input_sensitivity_get(int reserved, int *levels) {
    (void) reserved;
    ensure_init();
    /* one level (0..6 for 20..56 VPP) per channel of the current source: all inputs for the
     * high-level source 3, a stereo pair for the others */
    memcpy(levels, st.sensitivity, (st.input_source == 3 ? IN_CHS : 2) * sizeof(int));
    return 0;
}

int ndsp_audio_input_sensitivity_set(int ch, int level) {
    ensure_init();
    if (ch < 0 || ch >= IN_CHS || level < 0 || level > 6) return ERR_PARAM;
    st.sensitivity[ch] = level;
    SEND2(0x31, ch, level);
    return 0;
}

int ndsp_carback_get(int *type, int *value) {
    ensure_init();
    *type = st.carback_type;
    *value = st.carback_value;
    return 0;
}

int ndsp_carback_set(int type, int value) {
    ensure_init();
    st.carback_type = type;
    st.carback_value = value;
    SEND2(0x32, type, value);
    return 0;
}

int ndsp_dev_sys_get_powersave(int *enable, int *time) {
    ensure_init();
    *enable = st.powersave_en;
    *time = st.powersave_time;
    return 0;
}

int ndsp_dev_sys_set_powersave(int enable, int time) {
    ensure_init();
    if (time < 10 || time > 600) return ERR_PARAM;
    st.powersave_en = enable != 0;
    st.powersave_time = time;
    SEND2(0x33, enable, time);
    return 0;
}

/* the first value tells whether a delay is set, the second is the delay in tenths of a second */
int ndsp_dev_sys_get_startup_delay(int *enable, int *tenths) {
    ensure_init();
    *enable = st.startup > 0;
    *tenths = st.startup;
    return 0;
}

int ndsp_dev_sys_get_shutdown_delay(int *enable, int *tenths) {
    ensure_init();
    *enable = st.shutdown > 0;
    *tenths = st.shutdown;
    return 0;
}

/* ====================== volumes and tones ====================== */

int ndsp_dev_sys_get_main_volume_linear(int *volume, int *mute) {
    ensure_init();
    *volume = st.main_vol;
    *mute = st.main_mute;
    return 0;
}

int ndsp_dev_sys_set_main_volume_linear(int volume, int mute) {
    ensure_init();
    if (volume < 0 || volume > 66) return ERR_PARAM;
    st.main_vol = volume;
    st.main_mute = mute != 0;
    SEND2(0x40, volume, mute);
    return 0;
}

/* the same volume in dB: step 66 is 0 dB, each step 1 dB */
int ndsp_dev_sys_get_main_volume(float *volumedB, int *mute) {
    ensure_init();
    *volumedB = (float) (st.main_vol - 66);
    *mute = st.main_mute;
    return 0;
}

int ndsp_dev_sys_set_main_volume(int volumedB, int mute) {
    return ndsp_dev_sys_set_main_volume_linear(volumedB + 66, mute);
}

int ndsp_dev_sys_get_subwoofer_volume_linear(int *volume, int *mute) {
    ensure_init();
    *volume = st.sub_vol;
    *mute = st.sub_mute;
    return 0;
}

int ndsp_dev_sys_set_subwoofer_volume_linear(int volume, int mute) {
    ensure_init();
    if (volume < 0 || volume > 60) return ERR_PARAM;
    st.sub_vol = volume;
    st.sub_mute = mute != 0;
    SEND2(0x41, volume, mute);
    return 0;
}

int ndsp_audio_tone_get(int index, float *gaindB) {
    ensure_init();
    if (index < 0 || index > 2) return ERR_PARAM;
    *gaindB = st.tone[index];
    return 0;
}

int ndsp_audio_tone_set(int index, float gaindB) {
    ensure_init();
    if (index < 0 || index > 2 || gaindB < -12 || gaindB > 12) return ERR_PARAM;
    st.tone[index] = gaindB;
    SEND2(0x42, index, fbits(gaindB));
    return 0;
}

/* ====================== output channels ====================== */

static out_ch_t *out_ch(int ch);
static out_ch_t *partner(int ch);
static void copy_eq(out_ch_t *from, out_ch_t *to);

/* 0 apart, 1 left to right, 2 right to left: joining copies one side's EQ to the other */
int ndsp_output_joint_set(int joint) {
    ensure_init();
    if (joint < 0 || joint > 2) return ERR_PARAM;
    st.joint = joint;
    for (int ch = 0; ch < OUT_CHS && joint; ch++) {
        out_ch_t *p = partner(ch);
        int left = st.out[ch].spk_index % 2;
        if (p != NULL && (joint == 1) == (left == 1)) copy_eq(&st.out[ch], p);
    }
    SEND1(0x2C, joint);
    return 0;
}

static out_ch_t *out_ch(int ch) {
    ensure_init();
    return ch >= 0 && ch < OUT_CHS ? &st.out[ch] : NULL;
}

/* the joined partner of ch while the outputs are joined, else NULL */
static out_ch_t *partner(int ch) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || st.joint == 0 || o->spk_index == 0) return NULL;
    int mirror = o->spk_index % 2 ? o->spk_index + 1 : o->spk_index - 1;
    if (o->spk_index == 5 || o->spk_index == 6) return NULL;
    for (int i = 0; i < OUT_CHS; i++) {
        if (i != ch && st.out[i].spk_index == mirror && st.out[i].spk_type == o->spk_type) return &st.out[i];
    }
    return NULL;
}

static void copy_eq(out_ch_t *from, out_ch_t *to) {
    memcpy(to->bqf, from->bqf, sizeof(from->bqf));
    to->eq_en = from->eq_en;
    to->eq_type = from->eq_type;
    to->lpf = from->lpf;
    to->hpf = from->hpf;
}

int ndsp_audio_output_gain_get_linear(int ch, int *phase180, int *volume, int *mute) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    *phase180 = o->phase180;
    *volume = o->vol;
    *mute = o->mute;
    return 0;
}

int ndsp_audio_output_gain_set_linear(int ch, int phase180, int volume, int mute) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || volume < 0 || volume > 60) return ERR_PARAM;
    o->phase180 = phase180 != 0;
    o->vol = volume;
    o->mute = mute != 0;
    if (partner(ch)) partner(ch)->vol = volume;
    SEND4(0x50, ch, phase180, volume, mute);
    return 0;
}

/* the same gain in dB: step 60 is 0 dB, each step 1 dB */
int ndsp_audio_output_gain_get(int ch, int *phase180, float *volumedB, int *mute) {
    int vol;
    int ret = ndsp_audio_output_gain_get_linear(ch, phase180, &vol, mute);
    *volumedB = (float) (vol - 60);
    return ret;
}

int ndsp_audio_output_gain_set(int ch, int phase180, int volumedB, int mute) {
    return ndsp_audio_output_gain_set_linear(ch, phase180, volumedB + 60, mute);
}

int ndsp_audio_output_phase_get(int ch, float *degrees) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    *degrees = o->phase;
    return 0;
}

int ndsp_audio_output_phase_set(int ch, float degrees) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || degrees < 0 || degrees >= 360) return ERR_PARAM;
    o->phase = degrees;
    SEND2(0x51, ch, fbits(degrees));
    return 0;
}

int ndsp_audio_output_delay_get(int ch, float *seconds) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    *seconds = o->delay;
    return 0;
}

int ndsp_audio_output_delay_set(int ch, float seconds) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || seconds < 0 || seconds > 0.04f) return ERR_PARAM;
    o->delay = seconds;
    SEND2(0x52, ch, fbits(seconds));
    return 0;
}

int ndsp_audio_output_speaker_get(int ch, int *index, int *type) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    *index = o->spk_index;
    *type = o->spk_type;
    return 0;
}

/* id: the route as one number, index * 16 + type (0 when the output has no speaker) */
int ndsp_audio_output_speaker_get_v2(int ch, int *index, int *type, int *id) {
    int ret = ndsp_audio_output_speaker_get(ch, index, type);
    *id = ret == 0 && *index ? *index * 16 + *type : 0;
    return ret;
}

int ndsp_audio_output_speaker_set(int ch, int index, int type) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || index < 0 || index > 12 || type < 0 || type > 6) return ERR_PARAM;
    o->spk_index = index;
    o->spk_type = type;
    SEND3(0x53, ch, index, type);
    return 0;
}

int ndsp_audio_output_speaker_reset(void) {
    dsp_state_t d;
    default_state(&d);
    for (int ch = 0; ch < OUT_CHS; ch++) {
        st.out[ch].spk_index = d.out[ch].spk_index;
        st.out[ch].spk_type = d.out[ch].spk_type;
    }
    SEND1(0x54, 1);
    return 0;
}

int ndsp_audio_output_speaker_clear(void) {
    ensure_init();
    for (int ch = 0; ch < OUT_CHS; ch++) {
        st.out[ch].spk_index = 0;
        st.out[ch].spk_type = 0;
    }
    SEND1(0x54, 0);
    return 0;
}

int ndsp_audio_output_limiter_get(int ch, int *enable, int *attackMs, int *releaseMs, float *thresholddB, int *mode) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    *enable = o->lim_en;
    *attackMs = o->lim_attack;
    *releaseMs = o->lim_release;
    *thresholddB = o->lim_thr;
    *mode = o->lim_mode;
    return 0;
}

int ndsp_audio_output_limiter_set(int ch, int enable, int attackMs, int releaseMs, float thresholddB, int mode) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    o->lim_en = enable;
    o->lim_attack = attackMs;
    o->lim_release = releaseMs;
    o->lim_thr = thresholddB;
    o->lim_mode = mode;
    int32_t v[6] = {ch, enable, attackMs, releaseMs, fbits(thresholddB), mode};
    send_set(0x55, 6, v);
    return 0;
}

/* no signal reaches the outputs here, so no limiter ever engages */
int ndsp_audio_output_limiter_active_get(int ch, int *active) {
    if (out_ch(ch) == NULL) return ERR_PARAM;
    *active = 0;
    return 0;
}

/* ====================== EQ and crossovers ====================== */

int ndsp_audio_output_eq_get_enable(int ch, int *enable) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    *enable = o->eq_en;
    return 0;
}

int ndsp_audio_output_eq_set_enable(int ch, int enable) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    o->eq_en = enable != 0;
    if (partner(ch)) partner(ch)->eq_en = o->eq_en;
    SEND2(0x60, ch, enable);
    return 0;
}

int ndsp_audio_output_eq_get_type(int ch, int *type) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    *type = o->eq_type;
    return 0;
}

int ndsp_audio_output_eq_set_type(int ch, int type) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || type < 0 || type > 1) return ERR_PARAM;
    o->eq_type = type;
    if (partner(ch)) partner(ch)->eq_type = type;
    SEND2(0x61, ch, type);
    return 0;
}

static int get_bqf(const bqf_t *b, int *enable, int *type, float *freq, float *q, float *gain) {
    *enable = b->en;
    *type = b->type;
    *freq = b->freq;
    *q = b->q;
    *gain = b->gain;
    return 0;
}

static int set_bqf(bqf_t *b, int cmd, int ch, int id, int enable, int type, float freq, float q, float gain) {
    if (freq < 10 || freq > 40000 || q <= 0 || gain < -24 || gain > 24) return ERR_PARAM;
    *b = (bqf_t) {enable, type, freq, q, gain};
    int32_t v[7] = {ch, id, enable, type, fbits(freq), fbits(q), fbits(gain)};
    send_set(cmd, 7, v);
    return 0;
}

int ndsp_audio_output_eq_get_bqf(int ch, int id, int *enable, int *type, float *freq, float *q, float *gain) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || id < 0 || id >= PEQ_NUM) return ERR_PARAM;
    return get_bqf(&o->bqf[id], enable, type, freq, q, gain);
}

int ndsp_audio_output_eq_set_bqf(int ch, int id, int enable, int type, float freq, float q, float gain) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL || id < 0 || id >= PEQ_NUM) return ERR_PARAM;
    int ret = set_bqf(&o->bqf[id], 0x62, ch, id, enable, type, freq, q, gain);
    if (ret == 0 && partner(ch)) partner(ch)->bqf[id] = o->bqf[id];
    return ret;
}

/* reset: every band back to its default; recovery: EQ on again with the bands as they are */
int ndsp_audio_output_eq_reset(int ch) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    for (int b = 0; b < PEQ_NUM; b++) o->bqf[b] = (bqf_t) {1, 9, ISO_FREQS[b], 1.414f, 0};
    o->eq_en = 1;
    if (partner(ch)) copy_eq(o, partner(ch));
    SEND1(0x63, ch);
    return 0;
}

int ndsp_audio_output_eq_recovery(int ch) {
    out_ch_t *o = out_ch(ch);
    if (o == NULL) return ERR_PARAM;
    o->eq_en = 1;
    SEND1(0x64, ch);
    return 0;
}

static int get_xover(const xover_t *x, int *enable, int *func, float *freq, int *slope) {
    *enable = x->en;
    *func = x->func;
    *freq = x->freq;
    *slope = x->slope;
    return 0;
}

static int set_xover(xover_t *x, int cmd, int ch, int enable, int func, float freq, int slope) {
    if (freq < 10 || freq > 40000 || func < 0 || func > 2 || slope < 0 || slope > 8) return ERR_PARAM;
    *x = (xover_t) {enable, func, freq, slope};
    int32_t v[5] = {ch, enable, func, fbits(freq), slope};
    send_set(cmd, 5, v);
    return 0;
}

int ndsp_audio_output_lpf_get(int ch, int *enable, int *func, float *freq, int *slope) {
    out_ch_t *o = out_ch(ch);
    return o == NULL ? ERR_PARAM : get_xover(&o->lpf, enable, func, freq, slope);
}

int ndsp_audio_output_lpf_set(int ch, int enable, int func, float freq, int slope) {
    out_ch_t *o = out_ch(ch);
    int ret = o == NULL ? ERR_PARAM : set_xover(&o->lpf, 0x65, ch, enable, func, freq, slope);
    if (ret == 0 && partner(ch)) partner(ch)->lpf = o->lpf;
    return ret;
}

int ndsp_audio_output_hpf_get(int ch, int *enable, int *func, float *freq, int *slope) {
    out_ch_t *o = out_ch(ch);
    return o == NULL ? ERR_PARAM : get_xover(&o->hpf, enable, func, freq, slope);
}

int ndsp_audio_output_hpf_set(int ch, int enable, int func, float freq, int slope) {
    out_ch_t *o = out_ch(ch);
    int ret = o == NULL ? ERR_PARAM : set_xover(&o->hpf, 0x66, ch, enable, func, freq, slope);
    if (ret == 0 && partner(ch)) partner(ch)->hpf = o->hpf;
    return ret;
}

int ndsp_audio_output_EQCopy(int origin, int n, const int *to) {
    out_ch_t *o = out_ch(origin);
    if (o == NULL || to == NULL) return ERR_PARAM;
    for (int i = 0; i < n; i++) {
        out_ch_t *d = out_ch(to[i]);
        if (d == NULL) return ERR_PARAM;
        memcpy(d->bqf, o->bqf, sizeof(o->bqf));
        d->eq_en = o->eq_en;
        d->eq_type = o->eq_type;
        SEND2(0x67, origin, to[i]);
    }
    return 0;
}

int ndsp_audio_output_xoverCopy(int origin, int n, const int *to) {
    out_ch_t *o = out_ch(origin);
    if (o == NULL || to == NULL) return ERR_PARAM;
    for (int i = 0; i < n; i++) {
        out_ch_t *d = out_ch(to[i]);
        if (d == NULL) return ERR_PARAM;
        d->lpf = o->lpf;
        d->hpf = o->hpf;
        SEND2(0x68, origin, to[i]);
    }
    return 0;
}

int ndsp_audio_input_eq_get_enable(int ch, int *enable) {
    ensure_init();
    if (ch != 0) return ERR_PARAM;
    *enable = st.in_eq_en;
    return 0;
}

int ndsp_audio_input_eq_set_enable(int ch, int enable) {
    ensure_init();
    if (ch != 0) return ERR_PARAM;
    st.in_eq_en = enable != 0;
    SEND1(0x70, enable);
    return 0;
}

int ndsp_audio_input_eq_get_type(int ch, int *type) {
    ensure_init();
    if (ch != 0) return ERR_PARAM;
    *type = st.in_eq_type;
    return 0;
}

int ndsp_audio_input_eq_get_bqf(int ch, int id, int *enable, int *type, float *freq, float *q, float *gain) {
    ensure_init();
    if (ch != 0 || id < 0 || id >= IN_PEQ_NUM) return ERR_PARAM;
    return get_bqf(&st.in_bqf[id], enable, type, freq, q, gain);
}

int ndsp_audio_input_eq_set_bqf(int ch, int id, int enable, int type, float freq, float q, float gain) {
    ensure_init();
    if (ch != 0 || id < 0 || id >= IN_PEQ_NUM) return ERR_PARAM;
    return set_bqf(&st.in_bqf[id], 0x71, ch, id, enable, type, freq, q, gain);
}

int ndsp_audio_input_eq_reset(int ch) {
    ensure_init();
    if (ch != 0) return ERR_PARAM;
    for (int b = 0; b < IN_PEQ_NUM; b++) st.in_bqf[b] = (bqf_t) {1, 9, ISO_FREQS[b * 2], 1.414f, 0};
    st.in_eq_en = 1;
    SEND1(0x72, ch);
    return 0;
}

int ndsp_audio_input_eq_recovery(int ch) {
    ensure_init();
    if (ch != 0) return ERR_PARAM;
    st.in_eq_en = 1;
    SEND1(0x73, ch);
    return 0;
}

/* ====================== mixer ====================== */

int ndsp_get_matrix(int source, int in, int out, int *enable, int *gain) {
    ensure_init();
    if (source < 0 || source >= SOURCES || in < 0 || in >= IN_CHS || out < 0 || out >= OUT_CHS) return ERR_PARAM;
    *enable = st.matrix_en[source][in][out];
    *gain = st.matrix_gain[source][in][out];
    return 0;
}

int ndsp_set_matrix(int source, int in, int out, int enable, int gain) {
    ensure_init();
    if (source < 0 || source >= SOURCES || in < 0 || in >= IN_CHS || out < 0 || out >= OUT_CHS
        || gain < 0 || gain > 100) return ERR_PARAM;
    st.matrix_en[source][in][out] = enable != 0;
    st.matrix_gain[source][in][out] = gain;
    int32_t v[5] = {source, in, out, enable, gain};
    send_set(0x58, 5, v);
    return 0;
}

/* ====================== steering-wheel keys ====================== */

int ndsp_swc_get_mode(int *mode) {
    *mode = swc_mode;
    return 0;
}

int ndsp_swc_set_mode(int mode) {
    if (mode < 0 || mode > 1) return ERR_PARAM;
    swc_mode = mode;
    send_frame(&port2, 0x90, &mode, 4);
    return 0;
}

/* 2 delete every key, 3 save the learned keys, 4 drop the keys learned since the last save */
int ndsp_swc_set(int cmd) {
    ensure_init();
    if (cmd < 2 || cmd > 4) return ERR_PARAM;
    pthread_mutex_lock(&state_mu);
    for (int f = 0; f < SWC_FUNCS; f++) {
        if (cmd == 2 || (cmd == 4 && swc[f].func_status == 3)) swc[f].func_status = 0;
        else if (cmd == 3 && swc[f].func_status == 3) swc[f].func_status = 1;
    }
    pthread_mutex_unlock(&state_mu);
    send_frame(&port2, 0x91, &cmd, 4);
    return 0;
}

int ndsp_swc_get_all(tSWC *all) {
    ensure_init();
    pthread_mutex_lock(&state_mu);
    memcpy(all->elem, swc, sizeof(swc));
    pthread_mutex_unlock(&state_mu);
    return 0;
}

int ndsp_swc_getFunc(int func, tSwcElem *elem) {
    ensure_init();
    if (func < 0 || func >= SWC_FUNCS) return ERR_PARAM;
    pthread_mutex_lock(&state_mu);
    *elem = swc[func];
    pthread_mutex_unlock(&state_mu);
    return 0;
}

/* flag 1: learn the key pressed next for func; flag 0: forget func's key */
int ndsp_swc_setFunc(int func, int flag, int timeoutSec) {
    (void) timeoutSec;
    ensure_init();
    if (func < 0 || func >= SWC_FUNCS) return ERR_PARAM;
    int32_t v[2] = {func, flag};
    send_frame(&port2, 0x92, v, 8);
    pthread_mutex_lock(&state_mu);
    if (!flag) {
        swc[func].func_status = 0;
        pthread_mutex_unlock(&state_mu);
        return 0;
    }
    int key = func % SWC_KEYS;
    tSwcFuncResult res = {0, func, 0};
    for (int f = 0; f < SWC_FUNCS; f++) {
        if (f != func && swc[f].func_status != 0 && swc_key[f] == key) {
            res.result = 2;
            res.conflict_func = f;
        }
    }
    swc[func].func_status = 3;
    swc[func].key_presstype = 0;
    swc_key[func] = key;
    pthread_mutex_unlock(&state_mu);
    post_event(0, 3, NULL, 0, &res);
    return 0;
}

/* ====================== USB disk playback ====================== */

static int played_seconds(void) {
    int t = play_offset + (play_on ? (int) (time(NULL) - play_started) : 0);
    int d = SONGS[play_id - 1].duration;
    return t > d ? d : t;
}

static void reply_status(void) {
    tMediaPlaybackStatus s = {(int8_t) play_random, (int8_t) play_loop, (int8_t) play_on};
    post_event(1, 1, &s, sizeof(s), NULL);
}

static void reply_song_info(int id) {
    tMediaSongInfo info;
    memset(&info, 0, sizeof(info));
    const song_t *s = &SONGS[id - 1];
    info.songID = id;
    info.bitrate = 320;
    snprintf(info.songName, sizeof(info.songName), "%s", s->name);
    snprintf(info.format, sizeof(info.format), "MP3");
    snprintf(info.singer, sizeof(info.singer), "%s", s->singer);
    snprintf(info.album, sizeof(info.album), "%s", s->album);
    info.playedTime = id == play_id ? played_seconds() : 0;
    info.duration = s->duration;
    post_event(1, 4, &info, sizeof(info), NULL);
}

static void start_song(int id) {
    play_id = id;
    play_offset = 0;
    play_started = time(NULL);
}

int ndsp_playback_playSet(int play) {
    pthread_mutex_lock(&state_mu);
    int on = play == 2 ? !play_on : play != 0;
    if (on && !play_on) play_started = time(NULL);
    if (!on && play_on) play_offset = played_seconds();
    play_on = on;
    pthread_mutex_unlock(&state_mu);
    send_frame(&port2, 0xA0, &on, 4);
    reply_status();
    return 0;
}

int ndsp_playback_loopSet(int loop) {
    play_loop = loop;
    send_frame(&port2, 0xA1, &loop, 4);
    reply_status();
    return 0;
}

int ndsp_playback_modeSet(int mode) {
    play_random = mode;
    send_frame(&port2, 0xA2, &mode, 4);
    reply_status();
    return 0;
}

int ndsp_playback_next(void) {
    pthread_mutex_lock(&state_mu);
    start_song(play_id % SONG_COUNT + 1);
    pthread_mutex_unlock(&state_mu);
    send_frame(&port2, 0xA3, &play_id, 4);
    reply_song_info(play_id);
    return 0;
}

int ndsp_playback_prev(void) {
    pthread_mutex_lock(&state_mu);
    start_song(play_id == 1 ? SONG_COUNT : play_id - 1);
    pthread_mutex_unlock(&state_mu);
    send_frame(&port2, 0xA4, &play_id, 4);
    reply_song_info(play_id);
    return 0;
}

int nmedia_play_song(int id) {
    if (id < 1 || id > SONG_COUNT) {
        tMediaSongError e = {1};
        post_event(1, 5, &e, sizeof(e), NULL);
        return ERR_PARAM;
    }
    pthread_mutex_lock(&state_mu);
    start_song(id);
    play_on = 1;
    pthread_mutex_unlock(&state_mu);
    send_frame(&port2, 0xA5, &id, 4);
    reply_song_info(id);
    return 0;
}

int nmedia_query_playbackStatus(void) {
    reply_status();
    return 0;
}

int nmedia_query_songListInfo(void) {
    tMediaSongListInfo info;
    memset(&info, 0, sizeof(info));
    info.toalSongCount = SONG_COUNT;
    info.queryMaxNum = SONG_COUNT;
    /* a checksum of the list (FNV-1a over folder and name, spread over 16 bytes) */
    uint32_t h = 2166136261u;
    for (int i = 0; i < SONG_COUNT; i++) {
        for (const char *p = SONGS[i].dir; *p; p++) h = (h ^ (uint8_t) *p) * 16777619u;
        for (const char *p = SONGS[i].name; *p; p++) h = (h ^ (uint8_t) *p) * 16777619u;
    }
    for (int i = 0; i < 16; i++) {
        h = (h ^ (uint32_t) i) * 16777619u;
        info.md5[i] = (uint8_t) (h >> 24);
    }
    post_event(1, 2, &info, sizeof(info), NULL);
    return 0;
}

int nmedia_query_songList(int id, int count) {
    for (int i = id; i < id + count; i++) {
        if (i < 1 || i > SONG_COUNT) {
            tMediaSongError e = {1};
            post_event(1, 5, &e, sizeof(e), NULL);
            continue;
        }
        songListGroup g;
        memset(&g, 0, sizeof(g));
        g.id = i;
        snprintf(g.dir, sizeof(g.dir), "%s", SONGS[i - 1].dir);
        snprintf(g.name, sizeof(g.name), "%s", SONGS[i - 1].name);
        post_event(1, 3, &g, sizeof(g), NULL);
    }
    return 0;
}

/* id 0 is the song playing */
int nmedai_query_songInfo(int id) {
    if (id < 0 || id > SONG_COUNT) return ERR_PARAM;
    reply_song_info(id == 0 ? play_id : id);
    return 0;
}
