/*
 * Part of the stand-ins for the camera SDKs' native libraries (libSOTS, libSOPS): the frame store
 * both share. The real libraries pick the fundus frames of a video and process each picture; the
 * stand-ins do the plainest work: a picture is kept as it is, a video's frames are kept as they
 * come, up to MAX_FRAMES, and handed back one by one.
 */
#ifndef STANDIN_FRAMES_H
#define STANDIN_FRAMES_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FRAMES 9
#define PLAIN_WIDTH 640
#define PLAIN_HEIGHT 480

typedef struct {
    unsigned char *data[MAX_FRAMES];
    int length[MAX_FRAMES];
    int count;
    int next;
} frame_store;

static void frames_clear(frame_store *s) {
    for (int i = 0; i < s->count; i++) {
        free(s->data[i]);
        s->data[i] = NULL;
    }
    s->count = 0;
    s->next = 0;
}

static void frames_keep(frame_store *s, const unsigned char *data, int length) {
    if (s->count >= MAX_FRAMES || length <= 0) {
        return;
    }
    s->data[s->count] = malloc(length);
    memcpy(s->data[s->count], data, length);
    s->length[s->count] = length;
    s->count++;
}

/* The next kept frame as a Java byte[], or null when all were handed back. */
static jbyteArray frames_next(JNIEnv *env, frame_store *s) {
    if (s->next >= s->count) {
        return NULL;
    }
    int i = s->next++;
    jbyteArray out = (*env)->NewByteArray(env, s->length[i]);
    (*env)->SetByteArrayRegion(env, out, 0, s->length[i], (const jbyte *) s->data[i]);
    return out;
}

static jintArray int_array(JNIEnv *env, const int *values, int n) {
    jintArray out = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, out, 0, n, (const jint *) values);
    return out;
}

/*
 * A still: a raw NV21 picture of width x height is the result as it is; a JPEG (given as its
 * length x 1, which the stand-in does not decode) or an empty picture gives a plain mid-grey NV21
 * image of PLAIN_WIDTH x PLAIN_HEIGHT. The result's size goes to wh.
 */
static jbyteArray take_picture(JNIEnv *env, jbyteArray src, jint w, jint h, int *wh) {
    int length = src != NULL ? (*env)->GetArrayLength(env, src) : 0;
    if (w > 1 && h > 1 && length >= w * h * 3 / 2) {
        int size = w * h * 3 / 2;
        jbyteArray out = (*env)->NewByteArray(env, size);
        jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
        (*env)->SetByteArrayRegion(env, out, 0, size, in);
        (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
        wh[0] = w;
        wh[1] = h;
        return out;
    }
    int size = PLAIN_WIDTH * PLAIN_HEIGHT * 3 / 2;
    unsigned char *plain = malloc(size);
    memset(plain, 128, size);
    jbyteArray out = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte *) plain);
    free(plain);
    wh[0] = PLAIN_WIDTH;
    wh[1] = PLAIN_HEIGHT;
    return out;
}

#endif
