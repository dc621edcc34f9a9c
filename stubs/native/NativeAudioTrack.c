/*
 * Stand-in for libNativeAudioTrack.so, the JNI library behind NativeAudio.AudioTrack.
 *
 * On a phone the library opens the platform's native audio client (libaudioclient.so, or
 * libmedia.so on older releases) and drives its android::AudioTrack directly. This host has no
 * such library: NativeInitAudioTrackLibrary really tries to open it and reports
 * "cannot open library" (-1), so NativeAudio.AudioTrack refuses to build a track and the
 * player's own fallback to android.media.AudioTrack runs. The track calls answer with an error,
 * since no track can be set up here. ReadTextFile reads a text file; Test reports what the
 * library search found.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <limits.h>

/* Values of NativeAudio.AudioTrack */
#define FIND_FUNCTION_OK 0
#define FIND_CREATE_FUNCTION_ERROR 1
#define INIT_UNKNOWN_ERROR INT_MIN
#define CANNOT_OPEN_LIBRARY (-1)
#define ERROR_INVALID_OPERATION (-3)

static const char *const AudioClientLibraries[] = { "libaudioclient.so", "libmedia.so" };

/* The constructor of android::AudioTrack, the first function the library looks up. */
static const char *const CreateFunction = "_ZN7android10AudioTrackC1Ev";

/* Tries each library in turn. Returns the handle, or NULL with the reasons in Report. */
static void *OpenAudioClient(char *Report, size_t ReportSize)
{
    size_t Used = 0;
    Report[0] = '\0';
    for (size_t Index = 0; Index < sizeof(AudioClientLibraries) / sizeof(AudioClientLibraries[0]); Index++)
    {
        void *Handle = dlopen(AudioClientLibraries[Index], RTLD_NOW | RTLD_LOCAL);
        if (Handle != NULL)
        {
            snprintf(Report + Used, ReportSize - Used, "%s: opened\n", AudioClientLibraries[Index]);
            return Handle;
        }
        const char *Reason = dlerror();
        int Written = snprintf(Report + Used, ReportSize - Used, "%s: %s\n", AudioClientLibraries[Index], Reason != NULL ? Reason : "cannot open");
        if (Written > 0)
        {
            Used += (size_t) Written;
            if (Used >= ReportSize) Used = ReportSize - 1;
        }
    }
    return NULL;
}

static int InitResult(char *Report, size_t ReportSize)
{
    void *Handle = OpenAudioClient(Report, ReportSize);
    if (Handle == NULL)
    {
        return CANNOT_OPEN_LIBRARY;
    }
    int Result;
    if (dlsym(Handle, CreateFunction) == NULL)
    {
        Result = FIND_CREATE_FUNCTION_ERROR;
    }
    else
    {
        /* The stand-in does not drive the platform class even where it exists. */
        Result = INIT_UNKNOWN_ERROR;
    }
    dlclose(Handle);
    return Result;
}

JNIEXPORT jint JNICALL Java_NativeAudio_AudioTrack_NativeInitAudioTrackLibrary(JNIEnv *Env, jclass Class)
{
    char Report[1024];
    return InitResult(Report, sizeof(Report));
}

JNIEXPORT jstring JNICALL Java_NativeAudio_AudioTrack_Test(JNIEnv *Env, jclass Class, jint Sum)
{
    char Report[1024];
    char Text[1200];
    int Result = InitResult(Report, sizeof(Report));
    snprintf(Text, sizeof(Text), "%sInit result: %d", Report, Result);
    return (*Env)->NewStringUTF(Env, Text);
}

JNIEXPORT jstring JNICALL Java_NativeAudio_AudioTrack_ReadTextFile(JNIEnv *Env, jclass Class, jstring FilePath)
{
    if (FilePath == NULL) return NULL;
    const char *Path = (*Env)->GetStringUTFChars(Env, FilePath, NULL);
    if (Path == NULL) return NULL;
    FILE *File = fopen(Path, "rb");
    (*Env)->ReleaseStringUTFChars(Env, FilePath, Path);
    if (File == NULL) return NULL;

    size_t Capacity = 4096, Length = 0, Read;
    char *Buffer = malloc(Capacity + 1);
    if (Buffer == NULL)
    {
        fclose(File);
        return NULL;
    }
    while ((Read = fread(Buffer + Length, 1, Capacity - Length, File)) > 0)
    {
        Length += Read;
        if (Length == Capacity)
        {
            char *Larger = realloc(Buffer, Capacity * 2 + 1);
            if (Larger == NULL)
            {
                free(Buffer);
                fclose(File);
                return NULL;
            }
            Buffer = Larger;
            Capacity *= 2;
        }
    }
    fclose(File);
    Buffer[Length] = '\0';
    jstring Text = (*Env)->NewStringUTF(Env, Buffer);
    free(Buffer);
    return Text;
}

/* No track can be set up on this host: every track call says so. */

JNIEXPORT jint JNICALL Java_NativeAudio_AudioTrack_NativeAudioTrackSetup(JNIEnv *Env, jobject Self, jintArray SampleRateArray, jint ChannelMask, jint ChannelCount, jint AudioFormat, jint AudioOutputFlag, jint SizeInBytes, jintArray SessionId, jstring OpPackageName)
{
    return ERROR_INVALID_OPERATION;
}

#define TRACK_CALL(Name) \
    JNIEXPORT jint JNICALL Java_NativeAudio_AudioTrack_##Name(JNIEnv *Env, jobject Self, jlong AudioTrackPointer) \
    { \
        return ERROR_INVALID_OPERATION; \
    }

TRACK_CALL(NativeAudioTrackStop)
TRACK_CALL(NativeAudioTrackPause)
TRACK_CALL(NativeAudioTrackFlush)
TRACK_CALL(NativeAudioTrackRelease)
TRACK_CALL(NativeAudioTrackStart)
TRACK_CALL(NativeAudioTrackGetOutput)
TRACK_CALL(NativeAudioSystemGetLatency)
TRACK_CALL(NativeAudioSystemGetSamplingRate)
TRACK_CALL(NativeAudioTrackGetLatency)

JNIEXPORT jint JNICALL Java_NativeAudio_AudioTrack_NativeAudioTrackSetVolume(JNIEnv *Env, jobject Self, jlong AudioTrackPointer, jfloat Volume)
{
    return ERROR_INVALID_OPERATION;
}

JNIEXPORT jint JNICALL Java_NativeAudio_AudioTrack_NativeAudioTrackWriteByte(JNIEnv *Env, jobject Self, jlong AudioTrackPointer, jbyteArray AudioData, jint Offset, jint Size, jboolean Blocking)
{
    return ERROR_INVALID_OPERATION;
}

JNIEXPORT jint JNICALL Java_NativeAudio_AudioTrack_NativeAudioTrackWriteFloat(JNIEnv *Env, jobject Self, jlong AudioTrackPointer, jfloatArray AudioData, jint Offset, jint Size, jboolean Blocking)
{
    return ERROR_INVALID_OPERATION;
}
