/*
 * Stand-in for libUSBJava.so, the JNI library behind USB.Libusb (libusb bound for Java), with one
 * emulated USB Audio Class 2.0 DAC in place of the DAC that a phone has plugged in.
 *
 * On a phone the library wraps libusb: the app opens the DAC through Android's UsbManager, hands
 * the connection's file descriptor to libusb, and talks to the device over the bus. This host has
 * no USB bus, so here the "bus" ends at one emulated high-speed UAC2 DAC:
 *   - descriptors: device, configuration (IAD, AudioControl interface with a clock source, an
 *     input terminal, a feature unit with master mute and volume, an output terminal), one
 *     AudioStreaming interface whose alternate settings 1..4 carry 16, 24 and 32-bit PCM and
 *     native DSD (raw data, 32-bit subslots), each with an asynchronous isochronous OUT endpoint
 *     and an explicit feedback IN endpoint; string descriptors for maker, product and serial.
 *     The Java descriptor objects are parsed from these bytes, as libusb parses them.
 *   - control requests: standard GET_DESCRIPTOR / GET_STATUS / GET_CONFIGURATION /
 *     SET_CONFIGURATION / GET_INTERFACE / SET_INTERFACE, and the UAC2 class requests CUR and
 *     RANGE for the clock's sampling frequency (set, read back, list of rates) and validity, and
 *     for the feature unit's mute and volume (clamped to the range, rounded to its resolution).
 *     Anything else is stalled (LIBUSB_ERROR_PIPE), as a device does.
 *   - isochronous transfers: SubmitTransfer checks the endpoint against the interface's current
 *     alternate setting and the packet sizes against wMaxPacketSize; HandleEvents completes the
 *     transfers at the bus's pace (one packet per bInterval microframes of 125 us) and calls the
 *     Java callbacks registered with SetTransferCallback / SetTransferCallbackForUACFeedback by
 *     name. The DAC keeps every byte it receives on its OUT endpoint; the feedback endpoint
 *     answers the clock's rate as 16.16 samples per microframe.
 * The file descriptor is taken as the DAC's, whatever it is: the device is there exactly when
 * the Android side has one to open. There is no kernel driver to detach.
 *
 * For tests only, USB.StandInDAC (test sources) reads what the DAC received and its settings:
 * Java_USB_StandInDAC_* at the end of this file.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>

/* libusb error codes (LibusbException) */
#define LIBUSB_SUCCESS 0
#define LIBUSB_ERROR_IO (-1)
#define LIBUSB_ERROR_INVALID_PARAM (-2)
#define LIBUSB_ERROR_ACCESS (-3)
#define LIBUSB_ERROR_NO_DEVICE (-4)
#define LIBUSB_ERROR_NOT_FOUND (-5)
#define LIBUSB_ERROR_BUSY (-6)
#define LIBUSB_ERROR_TIMEOUT (-7)
#define LIBUSB_ERROR_OVERFLOW (-8)
#define LIBUSB_ERROR_PIPE (-9)
#define LIBUSB_ERROR_INTERRUPTED (-10)
#define LIBUSB_ERROR_NO_MEM (-11)
#define LIBUSB_ERROR_NOT_SUPPORTED (-12)
#define LIBUSB_ERROR_OTHER (-99)

/* libusb transfer status */
#define TRANSFER_COMPLETED 0
#define TRANSFER_ERROR 1
#define TRANSFER_CANCELLED 3
#define TRANSFER_NO_DEVICE 5

#define SPEED_HIGH 3

/* Transfer types (bmAttributes bits 1..0) */
#define TYPE_CONTROL 0
#define TYPE_ISOCHRONOUS 1
#define TYPE_BULK 2
#define TYPE_INTERRUPT 3
#define TYPE_BULK_STREAM 4

/* The DAC */
#define DAC_VENDOR 0x1209
#define DAC_PRODUCT 0x0DAC
#define CLOCK_ID 5
#define INPUT_TERMINAL_ID 2
#define FEATURE_UNIT_ID 10
#define OUTPUT_TERMINAL_ID 20
#define AC_INTERFACE 0
#define AS_INTERFACE 1
#define OUT_ENDPOINT 0x01
#define FEEDBACK_ENDPOINT 0x81
#define CHANNELS 2
#define VOLUME_MIN ((int16_t) (-127 * 256))
#define VOLUME_MAX ((int16_t) 0)
#define VOLUME_RES ((int16_t) 256)
#define CAPTURE_LIMIT (64 * 1024 * 1024)

static const char *const Strings[] = { NULL, "Stand-in Audio", "Stand-in UAC2 DAC", "SI-0001" };
static const int Rates[] = { 44100, 48000, 88200, 96000, 176400, 192000, 352800, 384000 };
#define RATE_COUNT ((int) (sizeof(Rates) / sizeof(Rates[0])))
#define MAX_RATE 384000

/* Streaming alternate settings 1..4: bmFormats, subslot size, bit resolution */
static const struct { uint32_t Formats; int Subslot; int Bits; } Alternates[] = {
    { 0x00000001u, 2, 16 }, { 0x00000001u, 3, 24 }, { 0x00000001u, 4, 32 }, { 0x80000000u, 4, 32 },
};
#define ALTERNATE_COUNT ((int) (sizeof(Alternates) / sizeof(Alternates[0])))

static uint8_t DeviceDescriptorBytes[18];
static uint8_t ConfigBytes[512];
static int ConfigLength;

/* Device state */
static pthread_mutex_t Lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t Changed;
static pthread_once_t Once = PTHREAD_ONCE_INIT;
static int Configuration = 1;
static int CurrentAlternate[2];
static int ClaimedBy[2]; /* handle serial that holds the interface, 0 = free */
static int SampleRate = 48000;
static int16_t Volume = 0;
static int Mute = 0;
static int DebugLevel = 0;
static uint8_t *Capture;
static size_t CaptureLength, CaptureSize;
static long long ReceivedBytes;
static int ReceivedAlternate, ReceivedRate;
static long long StreamClock[2]; /* next free microframe time of OUT and feedback, ns */

struct Handle { int Serial; int Open; };
static int HandleSerial;
static const int DeviceToken = 0x0DAC; /* the one device; its address is the device pointer */

struct Transfer {
    struct Handle *Handle;
    int Type;
    int Endpoint;
    int Feedback;
    uint8_t *Buffer;
    int Length;
    int Capacity;
    int UserData;
    int Timeout;
    int StreamId;
    int PacketSlots;
    int PacketCount;
    int *PacketLengths;
    int Submitted;
    int Cancelled;
    long long Due;
    struct Transfer *Next;
};
static struct Transfer *Pending;

/* Java side */
static JavaVM *VM;
static jobject CallbackObject, FeedbackCallbackObject;
static jmethodID CallbackMethod, FeedbackCallbackMethod;

static long long Now(void)
{
    struct timespec Time;
    clock_gettime(CLOCK_MONOTONIC, &Time);
    return (long long) Time.tv_sec * 1000000000LL + Time.tv_nsec;
}

/* ---------------------------------------------------------------- descriptors */

static void Byte(int *Position, int Value) { ConfigBytes[(*Position)++] = (uint8_t) Value; }
static void Word(int *Position, int Value) { Byte(Position, Value & 0xFF); Byte(Position, (Value >> 8) & 0xFF); }
static void Long(int *Position, uint32_t Value) { Word(Position, (int) (Value & 0xFFFF)); Word(Position, (int) (Value >> 16)); }

static int MaxPacketFor(int Alternate)
{
    /* One more frame than the top rate needs per microframe, as asynchronous endpoints allow. */
    return (MAX_RATE / 8000 + 1) * CHANNELS * Alternates[Alternate - 1].Subslot;
}

static void BuildDescriptors(void)
{
    uint8_t *D = DeviceDescriptorBytes;
    D[0] = 18; D[1] = 1; D[2] = 0x00; D[3] = 0x02; /* USB 2.0 */
    D[4] = 0xEF; D[5] = 0x02; D[6] = 0x01;          /* miscellaneous, interface association */
    D[7] = 64;
    D[8] = DAC_VENDOR & 0xFF; D[9] = DAC_VENDOR >> 8; D[10] = DAC_PRODUCT & 0xFF; D[11] = DAC_PRODUCT >> 8;
    D[12] = 0x00; D[13] = 0x01; D[14] = 1; D[15] = 2; D[16] = 3; D[17] = 1;

    int P = 0;
    /* configuration */
    Byte(&P, 9); Byte(&P, 2); Word(&P, 0); Byte(&P, 2); Byte(&P, 1); Byte(&P, 0); Byte(&P, 0x80); Byte(&P, 50);
    /* interface association: interfaces 0 and 1, audio function, UAC2 */
    Byte(&P, 8); Byte(&P, 0x0B); Byte(&P, AC_INTERFACE); Byte(&P, 2); Byte(&P, 1); Byte(&P, 0); Byte(&P, 0x20); Byte(&P, 0);
    /* AudioControl interface */
    Byte(&P, 9); Byte(&P, 4); Byte(&P, AC_INTERFACE); Byte(&P, 0); Byte(&P, 0); Byte(&P, 1); Byte(&P, 1); Byte(&P, 0x20); Byte(&P, 0);
    int Header = P;
    Byte(&P, 9); Byte(&P, 0x24); Byte(&P, 0x01); Word(&P, 0x0200); Byte(&P, 0x0A /* I/O box */); Word(&P, 0); Byte(&P, 0);
    /* clock source: internal programmable; frequency read/write, validity read */
    Byte(&P, 8); Byte(&P, 0x24); Byte(&P, 0x0A); Byte(&P, CLOCK_ID); Byte(&P, 0x03); Byte(&P, 0x07); Byte(&P, 0); Byte(&P, 0);
    /* input terminal: USB streaming, clocked by the clock source, stereo */
    Byte(&P, 17); Byte(&P, 0x24); Byte(&P, 0x02); Byte(&P, INPUT_TERMINAL_ID); Word(&P, 0x0101); Byte(&P, 0);
    Byte(&P, CLOCK_ID); Byte(&P, CHANNELS); Long(&P, 0x3); Byte(&P, 0); Word(&P, 0); Byte(&P, 0);
    /* feature unit: master mute and volume (read/write), nothing per channel */
    Byte(&P, 6 + (CHANNELS + 1) * 4); Byte(&P, 0x24); Byte(&P, 0x06); Byte(&P, FEATURE_UNIT_ID); Byte(&P, INPUT_TERMINAL_ID);
    Long(&P, 0x0F);
    for (int Channel = 1; Channel <= CHANNELS; Channel++) Long(&P, 0);
    Byte(&P, 0);
    /* output terminal: headphones */
    Byte(&P, 12); Byte(&P, 0x24); Byte(&P, 0x03); Byte(&P, OUTPUT_TERMINAL_ID); Word(&P, 0x0302); Byte(&P, 0);
    Byte(&P, FEATURE_UNIT_ID); Byte(&P, CLOCK_ID); Word(&P, 0); Byte(&P, 0);
    int ClassLength = P - Header;
    ConfigBytes[Header + 6] = (uint8_t) (ClassLength & 0xFF);
    ConfigBytes[Header + 7] = (uint8_t) (ClassLength >> 8);
    /* AudioStreaming interface, alternate 0: no bandwidth */
    Byte(&P, 9); Byte(&P, 4); Byte(&P, AS_INTERFACE); Byte(&P, 0); Byte(&P, 0); Byte(&P, 1); Byte(&P, 2); Byte(&P, 0x20); Byte(&P, 0);
    for (int Alternate = 1; Alternate <= ALTERNATE_COUNT; Alternate++)
    {
        Byte(&P, 9); Byte(&P, 4); Byte(&P, AS_INTERFACE); Byte(&P, Alternate); Byte(&P, 2); Byte(&P, 1); Byte(&P, 2); Byte(&P, 0x20); Byte(&P, 0);
        /* AS_GENERAL */
        Byte(&P, 16); Byte(&P, 0x24); Byte(&P, 0x01); Byte(&P, INPUT_TERMINAL_ID); Byte(&P, 0); Byte(&P, 1);
        Long(&P, Alternates[Alternate - 1].Formats); Byte(&P, CHANNELS); Long(&P, 0x3); Byte(&P, 0);
        /* FORMAT_TYPE_I */
        Byte(&P, 6); Byte(&P, 0x24); Byte(&P, 0x02); Byte(&P, 1); Byte(&P, Alternates[Alternate - 1].Subslot); Byte(&P, Alternates[Alternate - 1].Bits);
        /* isochronous asynchronous data OUT endpoint, every microframe */
        Byte(&P, 7); Byte(&P, 5); Byte(&P, OUT_ENDPOINT); Byte(&P, 0x05); Word(&P, MaxPacketFor(Alternate)); Byte(&P, 1);
        /* class-specific isochronous data endpoint */
        Byte(&P, 8); Byte(&P, 0x25); Byte(&P, 0x01); Byte(&P, 0); Byte(&P, 0); Byte(&P, 0); Word(&P, 0);
        /* explicit feedback IN endpoint, every 8 microframes */
        Byte(&P, 7); Byte(&P, 5); Byte(&P, FEEDBACK_ENDPOINT); Byte(&P, 0x11); Word(&P, 4); Byte(&P, 4);
    }
    ConfigLength = P;
    ConfigBytes[2] = (uint8_t) (P & 0xFF);
    ConfigBytes[3] = (uint8_t) (P >> 8);
}

static void Setup(void)
{
    pthread_condattr_t Attributes;
    pthread_condattr_init(&Attributes);
    pthread_condattr_setclock(&Attributes, CLOCK_MONOTONIC);
    pthread_cond_init(&Changed, &Attributes);
    BuildDescriptors();
}

static void EnsureSetup(void) { pthread_once(&Once, Setup); }

/* The endpoint descriptor of Address in the interface's alternate setting, or NULL. */
static const uint8_t *FindEndpoint(int Interface, int Alternate, int Address)
{
    int InInterface = 0;
    for (int P = 9; P + 1 < ConfigLength && ConfigBytes[P] >= 2; P += ConfigBytes[P])
    {
        const uint8_t *D = ConfigBytes + P;
        if (D[1] == 4) InInterface = (D[2] == Interface && D[3] == Alternate);
        else if (D[1] == 5 && InInterface && D[2] == Address) return D;
    }
    return NULL;
}

static int HasAlternate(int Interface, int Alternate)
{
    for (int P = 9; P + 1 < ConfigLength && ConfigBytes[P] >= 2; P += ConfigBytes[P])
        if (ConfigBytes[P + 1] == 4 && ConfigBytes[P + 2] == Interface && ConfigBytes[P + 3] == Alternate) return 1;
    return 0;
}

static int EndpointInterface(int Address) { return (Address == OUT_ENDPOINT || Address == FEEDBACK_ENDPOINT) ? AS_INTERFACE : -1; }

static int StringDescriptor(int Index, uint8_t *Out)
{
    if (Index == 0)
    {
        Out[0] = 4; Out[1] = 3; Out[2] = 0x09; Out[3] = 0x04;
        return 4;
    }
    if (Index < 0 || Index >= (int) (sizeof(Strings) / sizeof(Strings[0]))) return LIBUSB_ERROR_PIPE;
    int Length = (int) strlen(Strings[Index]);
    Out[0] = (uint8_t) (2 + 2 * Length); Out[1] = 3;
    for (int I = 0; I < Length; I++) { Out[2 + 2 * I] = (uint8_t) Strings[Index][I]; Out[3 + 2 * I] = 0; }
    return 2 + 2 * Length;
}

/* ---------------------------------------------------------------- control requests */

static int IsRate(int Rate)
{
    for (int I = 0; I < RATE_COUNT; I++) if (Rates[I] == Rate) return 1;
    return 0;
}

static int Reply(uint8_t *Data, int Length, const uint8_t *Source, int SourceLength)
{
    int Count = SourceLength < Length ? SourceLength : Length;
    memcpy(Data, Source, (size_t) Count);
    return Count;
}

static int16_t ClampVolume(int Value)
{
    if (Value < VOLUME_MIN) Value = VOLUME_MIN;
    if (Value > VOLUME_MAX) Value = VOLUME_MAX;
    /* round to the resolution, counted from the minimum */
    int Steps = (Value - VOLUME_MIN + VOLUME_RES / 2) / VOLUME_RES;
    return (int16_t) (VOLUME_MIN + Steps * VOLUME_RES);
}

/* Runs one control request on the DAC (called with Lock held). Returns the bytes moved or an error. */
static int Control(struct Handle *Handle, int RequestType, int Request, int Value, int Index, uint8_t *Data, int Length)
{
    uint8_t Answer[256];
    int In = (RequestType & 0x80) != 0;
    int Kind = (RequestType >> 5) & 3;
    int Recipient = RequestType & 0x1F;
    if (Kind == 0) /* standard */
    {
        if (In && Request == 0x06) /* GET_DESCRIPTOR */
        {
            int Type = Value >> 8, DescriptorIndex = Value & 0xFF;
            if (Type == 1) return Reply(Data, Length, DeviceDescriptorBytes, 18);
            if (Type == 2 && DescriptorIndex == 0) return Reply(Data, Length, ConfigBytes, ConfigLength);
            if (Type == 3)
            {
                int Count = StringDescriptor(DescriptorIndex, Answer);
                return Count < 0 ? Count : Reply(Data, Length, Answer, Count);
            }
            return LIBUSB_ERROR_PIPE;
        }
        if (In && Request == 0x00) { Answer[0] = 0; Answer[1] = 0; return Reply(Data, Length, Answer, 2); }
        if (In && Request == 0x08 && Recipient == 0) { Answer[0] = (uint8_t) Configuration; return Reply(Data, Length, Answer, 1); }
        if (!In && Request == 0x09 && Recipient == 0)
        {
            if (Value != 0 && Value != 1) return LIBUSB_ERROR_PIPE;
            Configuration = Value;
            CurrentAlternate[0] = CurrentAlternate[1] = 0;
            return 0;
        }
        if (Recipient == 1 && (Index & 0xFF) <= AS_INTERFACE && Configuration == 1)
        {
            int Interface = Index & 0xFF;
            if (In && Request == 0x0A) { Answer[0] = (uint8_t) CurrentAlternate[Interface]; return Reply(Data, Length, Answer, 1); }
            if (!In && Request == 0x0B)
            {
                if (!HasAlternate(Interface, Value)) return LIBUSB_ERROR_PIPE;
                CurrentAlternate[Interface] = Value;
                return 0;
            }
        }
        return LIBUSB_ERROR_PIPE;
    }
    if (Kind != 1 || Recipient != 1 || (Index & 0xFF) != AC_INTERFACE || Configuration != 1) return LIBUSB_ERROR_PIPE;
    /* UAC2 class request to an entity of the AudioControl interface */
    int Entity = (Index >> 8) & 0xFF, Selector = (Value >> 8) & 0xFF, Channel = Value & 0xFF;
    if (Entity == CLOCK_ID && Channel == 0)
    {
        if (Selector == 1 && Request == 0x01) /* sampling frequency, CUR */
        {
            if (In)
            {
                Answer[0] = (uint8_t) SampleRate; Answer[1] = (uint8_t) (SampleRate >> 8);
                Answer[2] = (uint8_t) (SampleRate >> 16); Answer[3] = (uint8_t) (SampleRate >> 24);
                return Reply(Data, Length, Answer, 4);
            }
            if (Length != 4) return LIBUSB_ERROR_PIPE;
            int Rate = Data[0] | Data[1] << 8 | Data[2] << 16 | Data[3] << 24;
            if (!IsRate(Rate)) return LIBUSB_ERROR_PIPE;
            SampleRate = Rate;
            return 4;
        }
        if (Selector == 1 && Request == 0x02 && In) /* sampling frequency, RANGE: discrete rates */
        {
            int P = 0;
            Answer[P++] = RATE_COUNT; Answer[P++] = 0;
            for (int I = 0; I < RATE_COUNT; I++)
                for (int Copy = 0; Copy < 3; Copy++)
                {
                    int V = Copy < 2 ? Rates[I] : 0;
                    Answer[P++] = (uint8_t) V; Answer[P++] = (uint8_t) (V >> 8); Answer[P++] = (uint8_t) (V >> 16); Answer[P++] = (uint8_t) (V >> 24);
                }
            return Reply(Data, Length, Answer, P);
        }
        if (Selector == 2 && Request == 0x01 && In) { Answer[0] = 1; return Reply(Data, Length, Answer, 1); }
        return LIBUSB_ERROR_PIPE;
    }
    if (Entity == FEATURE_UNIT_ID && Channel == 0)
    {
        if (Selector == 1 && Request == 0x01) /* mute */
        {
            if (In) { Answer[0] = (uint8_t) Mute; return Reply(Data, Length, Answer, 1); }
            if (Length != 1) return LIBUSB_ERROR_PIPE;
            Mute = Data[0] != 0;
            return 1;
        }
        if (Selector == 2 && Request == 0x01) /* volume, 1/256 dB */
        {
            if (In) { Answer[0] = (uint8_t) Volume; Answer[1] = (uint8_t) ((uint16_t) Volume >> 8); return Reply(Data, Length, Answer, 2); }
            if (Length != 2) return LIBUSB_ERROR_PIPE;
            Volume = ClampVolume((int16_t) (Data[0] | Data[1] << 8));
            return 2;
        }
        if (Selector == 2 && Request == 0x02 && In)
        {
            int16_t Range[4] = { 1, VOLUME_MIN, VOLUME_MAX, VOLUME_RES };
            for (int I = 0; I < 4; I++) { Answer[2 * I] = (uint8_t) Range[I]; Answer[2 * I + 1] = (uint8_t) ((uint16_t) Range[I] >> 8); }
            return Reply(Data, Length, Answer, 8);
        }
    }
    (void) Handle;
    return LIBUSB_ERROR_PIPE;
}

/* ---------------------------------------------------------------- JNI helpers */

static void ThrowLibusb(JNIEnv *Env, int Code)
{
    jclass Class = (*Env)->FindClass(Env, "USB/LibusbException");
    if (Class == NULL) return;
    jmethodID Constructor = (*Env)->GetMethodID(Env, Class, "<init>", "(I)V");
    if (Constructor == NULL) return;
    jobject Exception = (*Env)->NewObject(Env, Class, Constructor, Code);
    if (Exception != NULL) (*Env)->Throw(Env, (jthrowable) Exception);
}

static struct Handle *AsHandle(jlong Pointer) { return (struct Handle *) (intptr_t) Pointer; }
static struct Transfer *AsTransfer(jlong Pointer) { return (struct Transfer *) (intptr_t) Pointer; }
static int IsDevice(jlong Pointer) { return Pointer == (jlong) (intptr_t) &DeviceToken; }
static int Usable(struct Handle *Handle) { return Handle != NULL && Handle->Open; }

static jlong NewHandle(void)
{
    struct Handle *Handle = calloc(1, sizeof(struct Handle));
    if (Handle == NULL) return 0;
    pthread_mutex_lock(&Lock);
    Handle->Serial = ++HandleSerial;
    Handle->Open = 1;
    pthread_mutex_unlock(&Lock);
    return (jlong) (intptr_t) Handle;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *Machine, void *Reserved)
{
    (void) Reserved;
    VM = Machine;
    EnsureSetup();
    return JNI_VERSION_1_6;
}

/* ---------------------------------------------------------------- context, devices, handles */

JNIEXPORT jlong JNICALL Java_USB_Libusb_Init(JNIEnv *Env, jclass Class)
{
    (void) Class;
    EnsureSetup();
    int *Context = malloc(sizeof(int));
    if (Context == NULL) { ThrowLibusb(Env, LIBUSB_ERROR_NO_MEM); return 0; }
    *Context = 1;
    return (jlong) (intptr_t) Context;
}

JNIEXPORT void JNICALL Java_USB_Libusb_Exit(JNIEnv *Env, jclass Class, jlong Context)
{
    (void) Env; (void) Class;
    free((void *) (intptr_t) Context);
}

JNIEXPORT void JNICALL Java_USB_Libusb_SetDebug(JNIEnv *Env, jclass Class, jlong Context, jint Level)
{
    (void) Env; (void) Class; (void) Context;
    DebugLevel = Level;
}

JNIEXPORT jstring JNICALL Java_USB_Libusb_ErrorName(JNIEnv *Env, jclass Class, jint Code)
{
    (void) Class;
    const char *Name;
    switch (Code)
    {
        case LIBUSB_SUCCESS: Name = "LIBUSB_SUCCESS / LIBUSB_TRANSFER_COMPLETED"; break;
        case LIBUSB_ERROR_IO: Name = "LIBUSB_ERROR_IO"; break;
        case LIBUSB_ERROR_INVALID_PARAM: Name = "LIBUSB_ERROR_INVALID_PARAM"; break;
        case LIBUSB_ERROR_ACCESS: Name = "LIBUSB_ERROR_ACCESS"; break;
        case LIBUSB_ERROR_NO_DEVICE: Name = "LIBUSB_ERROR_NO_DEVICE"; break;
        case LIBUSB_ERROR_NOT_FOUND: Name = "LIBUSB_ERROR_NOT_FOUND"; break;
        case LIBUSB_ERROR_BUSY: Name = "LIBUSB_ERROR_BUSY"; break;
        case LIBUSB_ERROR_TIMEOUT: Name = "LIBUSB_ERROR_TIMEOUT"; break;
        case LIBUSB_ERROR_OVERFLOW: Name = "LIBUSB_ERROR_OVERFLOW"; break;
        case LIBUSB_ERROR_PIPE: Name = "LIBUSB_ERROR_PIPE"; break;
        case LIBUSB_ERROR_INTERRUPTED: Name = "LIBUSB_ERROR_INTERRUPTED"; break;
        case LIBUSB_ERROR_NO_MEM: Name = "LIBUSB_ERROR_NO_MEM"; break;
        case LIBUSB_ERROR_NOT_SUPPORTED: Name = "LIBUSB_ERROR_NOT_SUPPORTED"; break;
        case LIBUSB_ERROR_OTHER: Name = "LIBUSB_ERROR_OTHER"; break;
        default: Name = "**UNKNOWN**"; break;
    }
    return (*Env)->NewStringUTF(Env, Name);
}

JNIEXPORT jobject JNICALL Java_USB_Libusb_GetDeviceList(JNIEnv *Env, jclass Class, jlong Context)
{
    (void) Class; (void) Context;
    jclass ListClass = (*Env)->FindClass(Env, "java/util/ArrayList");
    jclass LongClass = (*Env)->FindClass(Env, "java/lang/Long");
    if (ListClass == NULL || LongClass == NULL) return NULL;
    jobject List = (*Env)->NewObject(Env, ListClass, (*Env)->GetMethodID(Env, ListClass, "<init>", "()V"));
    jobject Device = (*Env)->CallStaticObjectMethod(Env, LongClass, (*Env)->GetStaticMethodID(Env, LongClass, "valueOf", "(J)Ljava/lang/Long;"), (jlong) (intptr_t) &DeviceToken);
    (*Env)->CallBooleanMethod(Env, List, (*Env)->GetMethodID(Env, ListClass, "add", "(Ljava/lang/Object;)Z"), Device);
    return List;
}

JNIEXPORT void JNICALL Java_USB_Libusb_FreeDeviceList(JNIEnv *Env, jclass Class, jboolean Unref)
{
    (void) Env; (void) Class; (void) Unref; /* the one device is never freed */
}

JNIEXPORT jlong JNICALL Java_USB_Libusb_Open__J(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Class;
    if (!IsDevice(Device)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return 0; }
    return NewHandle();
}

JNIEXPORT jlong JNICALL Java_USB_Libusb_Open__JJ(JNIEnv *Env, jclass Class, jlong Context, jlong Device)
{
    (void) Context;
    return Java_USB_Libusb_Open__J(Env, Class, Device);
}

JNIEXPORT jlong JNICALL Java_USB_Libusb_OpenWithVIDPID(JNIEnv *Env, jclass Class, jlong Context, jint Vendor, jint Product)
{
    (void) Env; (void) Class; (void) Context;
    return (Vendor == DAC_VENDOR && Product == DAC_PRODUCT) ? NewHandle() : 0;
}

JNIEXPORT jlong JNICALL Java_USB_Libusb_GetDeviceHandleFromFileDescriptor(JNIEnv *Env, jclass Class, jlong Context, jint FileDescriptor)
{
    (void) Env; (void) Class; (void) Context;
    return FileDescriptor < 0 ? 0 : NewHandle();
}

JNIEXPORT jlong JNICALL Java_USB_Libusb_GetDeviceFromFileDescriptor(JNIEnv *Env, jclass Class, jlong Context, jint FileDescriptor)
{
    (void) Env; (void) Class; (void) Context;
    return FileDescriptor < 0 ? 0 : (jlong) (intptr_t) &DeviceToken;
}

JNIEXPORT jlong JNICALL Java_USB_Libusb_GetDeviceFromDeviceHandle(JNIEnv *Env, jclass Class, jlong Handle)
{
    (void) Env; (void) Class;
    return AsHandle(Handle) != NULL ? (jlong) (intptr_t) &DeviceToken : 0;
}

static void CancelTransfersOf(struct Handle *Handle)
{
    for (struct Transfer *T = Pending; T != NULL; T = T->Next)
        if (T->Handle == Handle) T->Cancelled = 1;
    pthread_cond_broadcast(&Changed);
}

JNIEXPORT void JNICALL Java_USB_Libusb_Close(JNIEnv *Env, jclass Class, jlong Pointer)
{
    (void) Env; (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (Handle == NULL) return;
    pthread_mutex_lock(&Lock);
    for (int Interface = 0; Interface <= AS_INTERFACE; Interface++)
        if (ClaimedBy[Interface] == Handle->Serial) ClaimedBy[Interface] = 0;
    Handle->Open = 0;
    CancelTransfersOf(Handle);
    pthread_mutex_unlock(&Lock);
    /* The handle memory stays: transfers and Java may still name it. */
}

JNIEXPORT jint JNICALL Java_USB_Libusb_ResetDevice(JNIEnv *Env, jclass Class, jlong Pointer)
{
    (void) Env; (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) return LIBUSB_ERROR_NO_DEVICE;
    pthread_mutex_lock(&Lock);
    CurrentAlternate[0] = CurrentAlternate[1] = 0;
    CancelTransfersOf(Handle);
    pthread_mutex_unlock(&Lock);
    return 0;
}

JNIEXPORT jlong JNICALL Java_USB_Libusb_GetParent(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Env; (void) Class; (void) Device;
    return 0; /* a device wrapped from a file descriptor has no known parent */
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetDeviceSpeed(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Env; (void) Class;
    return IsDevice(Device) ? SPEED_HIGH : 0;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetPortNumber(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Env; (void) Class; (void) Device;
    return 1;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetPortNumbers(JNIEnv *Env, jclass Class, jlong Device, jlong Context, jintArray Ports)
{
    (void) Class; (void) Device; (void) Context;
    if (Ports == NULL || (*Env)->GetArrayLength(Env, Ports) < 1) { ThrowLibusb(Env, LIBUSB_ERROR_OVERFLOW); return LIBUSB_ERROR_OVERFLOW; }
    jint Port = 1;
    (*Env)->SetIntArrayRegion(Env, Ports, 0, 1, &Port);
    return 1;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetBusNumber(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Env; (void) Class; (void) Device;
    return 1;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetDeviceAddress(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Env; (void) Class; (void) Device;
    return 2;
}

/* ---------------------------------------------------------------- interfaces, kernel driver */

JNIEXPORT jint JNICALL Java_USB_Libusb_SetConfiguration(JNIEnv *Env, jclass Class, jlong Pointer, jint Value)
{
    (void) Env; (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) return LIBUSB_ERROR_NO_DEVICE;
    pthread_mutex_lock(&Lock);
    int Result;
    if (ClaimedBy[0] != 0 || ClaimedBy[1] != 0) Result = LIBUSB_ERROR_BUSY;
    else Result = Control(Handle, 0x00, 0x09, Value < 0 ? 0 : Value, 0, NULL, 0) < 0 ? LIBUSB_ERROR_NOT_FOUND : 0;
    pthread_mutex_unlock(&Lock);
    return Result;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetActiveConfigDescriptor(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Class;
    if (!IsDevice(Device)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return LIBUSB_ERROR_NO_DEVICE; }
    if (Configuration == 0) { ThrowLibusb(Env, LIBUSB_ERROR_NOT_FOUND); return LIBUSB_ERROR_NOT_FOUND; }
    return ConfigBytes[5];
}

JNIEXPORT jint JNICALL Java_USB_Libusb_ClaimInterface(JNIEnv *Env, jclass Class, jlong Pointer, jint Interface)
{
    (void) Env; (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) return LIBUSB_ERROR_NO_DEVICE;
    if (Interface < 0 || Interface > AS_INTERFACE || Configuration != 1) return LIBUSB_ERROR_NOT_FOUND;
    pthread_mutex_lock(&Lock);
    int Result = 0;
    if (ClaimedBy[Interface] != 0 && ClaimedBy[Interface] != Handle->Serial) Result = LIBUSB_ERROR_BUSY;
    else ClaimedBy[Interface] = Handle->Serial;
    pthread_mutex_unlock(&Lock);
    return Result;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_ReleaseInterface(JNIEnv *Env, jclass Class, jlong Pointer, jint Interface)
{
    (void) Env; (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) return LIBUSB_ERROR_NO_DEVICE;
    if (Interface < 0 || Interface > AS_INTERFACE) return LIBUSB_ERROR_NOT_FOUND;
    pthread_mutex_lock(&Lock);
    int Result = 0;
    if (ClaimedBy[Interface] != Handle->Serial) Result = LIBUSB_ERROR_NOT_FOUND;
    else ClaimedBy[Interface] = 0;
    pthread_mutex_unlock(&Lock);
    return Result;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_SetInterfaceAltSetting(JNIEnv *Env, jclass Class, jlong Pointer, jint Interface, jint Alternate)
{
    (void) Env; (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) return LIBUSB_ERROR_NO_DEVICE;
    if (Interface < 0 || Interface > AS_INTERFACE) return LIBUSB_ERROR_NOT_FOUND;
    pthread_mutex_lock(&Lock);
    int Result;
    if (ClaimedBy[Interface] != Handle->Serial) Result = LIBUSB_ERROR_NOT_FOUND;
    else
    {
        Result = Control(Handle, 0x01, 0x0B, Alternate, Interface, NULL, 0) < 0 ? LIBUSB_ERROR_NOT_FOUND : 0;
        if (Result == 0) StreamClock[0] = StreamClock[1] = 0;
    }
    pthread_mutex_unlock(&Lock);
    return Result;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_ClearHalt(JNIEnv *Env, jclass Class, jlong Pointer, jint Endpoint)
{
    (void) Env; (void) Class;
    if (!Usable(AsHandle(Pointer))) return LIBUSB_ERROR_NO_DEVICE;
    return (Endpoint == 0 || EndpointInterface(Endpoint) >= 0) ? 0 : LIBUSB_ERROR_NOT_FOUND;
}

JNIEXPORT jboolean JNICALL Java_USB_Libusb_KernelDriverActive(JNIEnv *Env, jclass Class, jlong Pointer, jint Interface)
{
    (void) Env; (void) Class; (void) Pointer; (void) Interface;
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_DetachKernelDriver(JNIEnv *Env, jclass Class, jlong Pointer, jint Interface)
{
    (void) Env; (void) Class; (void) Pointer; (void) Interface;
    return LIBUSB_ERROR_NOT_FOUND; /* no driver is bound */
}

JNIEXPORT jint JNICALL Java_USB_Libusb_AttachKernelDriver(JNIEnv *Env, jclass Class, jlong Pointer, jint Interface)
{
    (void) Env; (void) Class; (void) Pointer; (void) Interface;
    return LIBUSB_ERROR_NOT_FOUND; /* no driver to bind */
}

JNIEXPORT jint JNICALL Java_USB_Libusb_SetAutoDetachKernelDriver(JNIEnv *Env, jclass Class, jlong Pointer, jint Enable)
{
    (void) Env; (void) Class; (void) Pointer; (void) Enable;
    return 0;
}

/* ---------------------------------------------------------------- descriptors for Java */

static jbyteArray Bytes(JNIEnv *Env, const uint8_t *Data, int Length)
{
    if (Length <= 0) return NULL;
    jbyteArray Array = (*Env)->NewByteArray(Env, Length);
    if (Array != NULL) (*Env)->SetByteArrayRegion(Env, Array, 0, Length, (const jbyte *) Data);
    return Array;
}

/* The class-specific descriptors after position P, up to the next interface or endpoint. */
static int ExtraLength(int P)
{
    int End = P;
    while (End + 1 < ConfigLength && ConfigBytes[End] >= 2 && ConfigBytes[End + 1] != 4 && ConfigBytes[End + 1] != 5) End += ConfigBytes[End];
    return End - P;
}

JNIEXPORT jobject JNICALL Java_USB_Libusb_GetDeviceDescriptor(JNIEnv *Env, jclass Class, jlong Context, jlong Device)
{
    (void) Class; (void) Context;
    if (!IsDevice(Device)) return NULL;
    jclass ListClass = (*Env)->FindClass(Env, "java/util/ArrayList");
    jclass EndpointClass = (*Env)->FindClass(Env, "USB/EndpointDescriptor");
    jclass InterfaceDescriptorClass = (*Env)->FindClass(Env, "USB/InterfaceDescriptor");
    jclass InterfaceClass = (*Env)->FindClass(Env, "USB/Interface");
    jclass ConfigurationClass = (*Env)->FindClass(Env, "USB/ConfigurationDescriptor");
    jclass DeviceClass = (*Env)->FindClass(Env, "USB/DeviceDescriptor");
    if (!ListClass || !EndpointClass || !InterfaceDescriptorClass || !InterfaceClass || !ConfigurationClass || !DeviceClass) return NULL;
    jmethodID NewList = (*Env)->GetMethodID(Env, ListClass, "<init>", "()V");
    jmethodID Add = (*Env)->GetMethodID(Env, ListClass, "add", "(Ljava/lang/Object;)Z");
    jmethodID NewEndpoint = (*Env)->GetMethodID(Env, EndpointClass, "<init>", "(IIIIIIII[BI)V");
    jmethodID NewInterfaceDescriptor = (*Env)->GetMethodID(Env, InterfaceDescriptorClass, "<init>", "(Ljava/util/List;IIIIIIIII[BI)V");
    jmethodID NewInterface = (*Env)->GetMethodID(Env, InterfaceClass, "<init>", "(Ljava/util/List;I)V");
    jmethodID NewConfiguration = (*Env)->GetMethodID(Env, ConfigurationClass, "<init>", "(Ljava/util/List;IIIIIIII[BI)V");
    jmethodID NewDevice = (*Env)->GetMethodID(Env, DeviceClass, "<init>", "(Ljava/util/List;IIIIIIIIIIIIII)V");
    if (!NewList || !Add || !NewEndpoint || !NewInterfaceDescriptor || !NewInterface || !NewConfiguration || !NewDevice) return NULL;

    const uint8_t *C = ConfigBytes;
    int NumInterfaces = C[4];
    jobject Interfaces = (*Env)->NewObject(Env, ListClass, NewList);
    int ConfigExtra = ExtraLength(9);
    for (int Number = 0; Number < NumInterfaces; Number++)
    {
        jobject Settings = (*Env)->NewObject(Env, ListClass, NewList);
        int Count = 0;
        for (int P = 9 + ConfigExtra; P + 1 < ConfigLength && C[P] >= 2; P += C[P])
        {
            if (C[P + 1] != 4 || C[P + 2] != Number) continue;
            const uint8_t *I = C + P;
            int AfterInterface = P + I[0];
            int InterfaceExtra = ExtraLength(AfterInterface);
            jobject Endpoints = (*Env)->NewObject(Env, ListClass, NewList);
            int E = AfterInterface + InterfaceExtra;
            for (int Index = 0; Index < I[4] && E + 1 < ConfigLength && C[E + 1] == 5; Index++)
            {
                const uint8_t *D = C + E;
                int EndpointExtra = ExtraLength(E + D[0]);
                jobject Endpoint = (*Env)->NewObject(Env, EndpointClass, NewEndpoint, (jint) D[0], (jint) D[1], (jint) D[2], (jint) D[3],
                        (jint) (D[4] | D[5] << 8), (jint) D[6], (jint) (D[0] >= 9 ? D[7] : 0), (jint) (D[0] >= 9 ? D[8] : 0),
                        Bytes(Env, C + E + D[0], EndpointExtra), (jint) EndpointExtra);
                (*Env)->CallBooleanMethod(Env, Endpoints, Add, Endpoint);
                E += D[0] + EndpointExtra;
            }
            jobject Setting = (*Env)->NewObject(Env, InterfaceDescriptorClass, NewInterfaceDescriptor, Endpoints, (jint) I[0], (jint) I[1], (jint) I[2],
                    (jint) I[3], (jint) I[4], (jint) I[5], (jint) I[6], (jint) I[7], (jint) I[8], Bytes(Env, C + AfterInterface, InterfaceExtra), (jint) InterfaceExtra);
            (*Env)->CallBooleanMethod(Env, Settings, Add, Setting);
            Count++;
        }
        jobject Interface = (*Env)->NewObject(Env, InterfaceClass, NewInterface, Settings, (jint) Count);
        (*Env)->CallBooleanMethod(Env, Interfaces, Add, Interface);
    }
    jobject Configuration = (*Env)->NewObject(Env, ConfigurationClass, NewConfiguration, Interfaces, (jint) C[0], (jint) C[1], (jint) (C[2] | C[3] << 8),
            (jint) C[4], (jint) C[5], (jint) C[6], (jint) C[7], (jint) C[8], Bytes(Env, C + 9, ConfigExtra), (jint) ConfigExtra);
    jobject Configurations = (*Env)->NewObject(Env, ListClass, NewList);
    (*Env)->CallBooleanMethod(Env, Configurations, Add, Configuration);
    const uint8_t *D = DeviceDescriptorBytes;
    return (*Env)->NewObject(Env, DeviceClass, NewDevice, Configurations, (jint) D[0], (jint) D[1], (jint) (D[2] | D[3] << 8), (jint) D[4], (jint) D[5],
            (jint) D[6], (jint) D[7], (jint) (D[8] | D[9] << 8), (jint) (D[10] | D[11] << 8), (jint) (D[12] | D[13] << 8), (jint) D[14], (jint) D[15],
            (jint) D[16], (jint) D[17]);
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetManufacturerDescriptorIndex(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Class;
    if (!IsDevice(Device)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return 0; }
    return DeviceDescriptorBytes[14];
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetProductDescriptorIndex(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Class;
    if (!IsDevice(Device)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return 0; }
    return DeviceDescriptorBytes[15];
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetSerialNumberIndex(JNIEnv *Env, jclass Class, jlong Device)
{
    (void) Class;
    if (!IsDevice(Device)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return 0; }
    return DeviceDescriptorBytes[16];
}

/* Reads a string descriptor over the control pipe; returns its UTF-16 length in units or an error. */
static int ReadString(struct Handle *Handle, int Index, int LangId, uint8_t *Buffer)
{
    pthread_mutex_lock(&Lock);
    int Count = Control(Handle, 0x80, 0x06, 0x0300 | (Index & 0xFF), LangId, Buffer, 255);
    pthread_mutex_unlock(&Lock);
    if (Count < 0) return Count;
    if (Count < 2 || Buffer[1] != 3) return LIBUSB_ERROR_IO;
    return (Buffer[0] < Count ? Buffer[0] : Count) / 2 - 1;
}

JNIEXPORT jstring JNICALL Java_USB_Libusb_GetStringDescriptor(JNIEnv *Env, jclass Class, jlong Pointer, jint Index, jint LangId)
{
    (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return NULL; }
    uint8_t Buffer[256];
    int Units = ReadString(Handle, Index, LangId, Buffer);
    if (Units < 0) { ThrowLibusb(Env, Units); return NULL; }
    jchar Text[127];
    for (int I = 0; I < Units; I++) Text[I] = (jchar) (Buffer[2 + 2 * I] | Buffer[3 + 2 * I] << 8);
    return (*Env)->NewString(Env, Text, Units);
}

JNIEXPORT jstring JNICALL Java_USB_Libusb_GetStringDescriptorAscii(JNIEnv *Env, jclass Class, jlong Pointer, jint Index)
{
    (void) Class;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return NULL; }
    uint8_t Languages[256], Buffer[256];
    int Count = ReadString(Handle, 0, 0, Languages);
    if (Count < 1) { ThrowLibusb(Env, Count < 0 ? Count : LIBUSB_ERROR_IO); return NULL; }
    int Units = ReadString(Handle, Index, Languages[2] | Languages[3] << 8, Buffer);
    if (Units < 0) { ThrowLibusb(Env, Units); return NULL; }
    char Text[128];
    for (int I = 0; I < Units; I++) Text[I] = Buffer[3 + 2 * I] != 0 || Buffer[2 + 2 * I] > 0x7F ? '?' : (char) Buffer[2 + 2 * I];
    Text[Units] = '\0';
    return (*Env)->NewStringUTF(Env, Text);
}

/* ---------------------------------------------------------------- synchronous transfers */

JNIEXPORT jint JNICALL Java_USB_Libusb_ControlTransfer(JNIEnv *Env, jclass Class, jlong Pointer, jbyte RequestType, jbyte Request, jshort Value, jshort Index, jbyteArray Data, jint Length, jint Timeout)
{
    (void) Class; (void) Timeout;
    struct Handle *Handle = AsHandle(Pointer);
    if (!Usable(Handle)) return LIBUSB_ERROR_NO_DEVICE;
    if (Length < 0 || Length > 0xFFFF || (Length > 0 && (Data == NULL || (*Env)->GetArrayLength(Env, Data) < Length))) return LIBUSB_ERROR_INVALID_PARAM;
    uint8_t *Buffer = malloc((size_t) Length + 1);
    if (Buffer == NULL) return LIBUSB_ERROR_NO_MEM;
    int In = (RequestType & 0x80) != 0;
    if (!In && Length > 0) (*Env)->GetByteArrayRegion(Env, Data, 0, Length, (jbyte *) Buffer);
    pthread_mutex_lock(&Lock);
    int Result = Control(Handle, RequestType & 0xFF, Request & 0xFF, Value & 0xFFFF, Index & 0xFFFF, Buffer, Length);
    pthread_mutex_unlock(&Lock);
    if (In && Result > 0) (*Env)->SetByteArrayRegion(Env, Data, 0, Result, (const jbyte *) Buffer);
    free(Buffer);
    return Result;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_BulkTransfer(JNIEnv *Env, jclass Class, jlong Pointer, jint Endpoint, jbyteArray Data, jint Length, jint Timeout)
{
    (void) Env; (void) Class; (void) Endpoint; (void) Data; (void) Length; (void) Timeout;
    return Usable(AsHandle(Pointer)) ? LIBUSB_ERROR_NOT_FOUND : LIBUSB_ERROR_NO_DEVICE; /* the DAC has no bulk endpoint */
}

JNIEXPORT jint JNICALL Java_USB_Libusb_InterruptTransfer(JNIEnv *Env, jclass Class, jlong Pointer, jint Endpoint, jbyteArray Data, jint Length, jint Timeout)
{
    (void) Env; (void) Class; (void) Endpoint; (void) Data; (void) Length; (void) Timeout;
    return Usable(AsHandle(Pointer)) ? LIBUSB_ERROR_NOT_FOUND : LIBUSB_ERROR_NO_DEVICE; /* nor an interrupt one */
}

/* ---------------------------------------------------------------- asynchronous transfers */

JNIEXPORT jlong JNICALL Java_USB_Libusb_AllocTransfer(JNIEnv *Env, jclass Class, jint Packets)
{
    (void) Class;
    if (Packets < 0) { ThrowLibusb(Env, LIBUSB_ERROR_INVALID_PARAM); return 0; }
    struct Transfer *Transfer = calloc(1, sizeof(struct Transfer));
    if (Transfer != NULL && Packets > 0) Transfer->PacketLengths = calloc((size_t) Packets, sizeof(int));
    if (Transfer == NULL || (Packets > 0 && Transfer->PacketLengths == NULL))
    {
        free(Transfer);
        ThrowLibusb(Env, LIBUSB_ERROR_NO_MEM);
        return 0;
    }
    Transfer->PacketSlots = Packets;
    return (jlong) (intptr_t) Transfer;
}

static void Unlink(struct Transfer *Transfer)
{
    for (struct Transfer **Link = &Pending; *Link != NULL; Link = &(*Link)->Next)
        if (*Link == Transfer) { *Link = Transfer->Next; break; }
    Transfer->Next = NULL;
    Transfer->Submitted = 0;
}

JNIEXPORT void JNICALL Java_USB_Libusb_FreeTransfer(JNIEnv *Env, jclass Class, jlong Pointer)
{
    (void) Env; (void) Class;
    struct Transfer *Transfer = AsTransfer(Pointer);
    if (Transfer == NULL) return;
    pthread_mutex_lock(&Lock);
    Unlink(Transfer);
    pthread_mutex_unlock(&Lock);
    free(Transfer->Buffer);
    free(Transfer->PacketLengths);
    free(Transfer);
}

/* Copies the Java data into the transfer's buffer (called with Lock held). */
static void Load(JNIEnv *Env, struct Transfer *Transfer, jbyteArray Data, int Length)
{
    if (Length < 0) Length = 0;
    if (Data != NULL && Length > (*Env)->GetArrayLength(Env, Data)) Length = (*Env)->GetArrayLength(Env, Data);
    if (Length > Transfer->Capacity)
    {
        uint8_t *Buffer = realloc(Transfer->Buffer, (size_t) Length);
        if (Buffer == NULL) Length = Transfer->Capacity;
        else { Transfer->Buffer = Buffer; Transfer->Capacity = Length; }
    }
    if (Data != NULL && Length > 0) (*Env)->GetByteArrayRegion(Env, Data, 0, Length, (jbyte *) Transfer->Buffer);
    else if (Length > 0) memset(Transfer->Buffer, 0, (size_t) Length);
    Transfer->Length = Length;
}

static void Fill(JNIEnv *Env, jlong Pointer, jlong Handle, int Type, int Endpoint, int StreamId, jbyteArray Data, int Length, int Packets, int UserData, int Timeout, int Feedback)
{
    struct Transfer *Transfer = AsTransfer(Pointer);
    if (Transfer == NULL) return;
    pthread_mutex_lock(&Lock);
    if (!Transfer->Submitted)
    {
        Transfer->Handle = AsHandle(Handle);
        Transfer->Type = Type;
        Transfer->Endpoint = Endpoint & 0xFF;
        Transfer->StreamId = StreamId;
        Transfer->UserData = UserData;
        Transfer->Timeout = Timeout;
        Transfer->Feedback = Feedback;
        Transfer->PacketCount = Packets < 0 ? 0 : (Packets > Transfer->PacketSlots ? Transfer->PacketSlots : Packets);
        Load(Env, Transfer, Data, Length);
    }
    pthread_mutex_unlock(&Lock);
}

/*
 * The Java side fills isochronous transfers as (..., NumberOfIsoPackets, UserData, Timeout):
 * Device.FillIsoTransfer passes the transfer's index, which comes back in the callback, in the
 * slot that Libusb.java names Timeout, and the timeout in the one it names Flags.
 */
JNIEXPORT void JNICALL Java_USB_Libusb_FillIsoTransfer(JNIEnv *Env, jclass Class, jlong Transfer, jlong Handle, jint Endpoint, jbyteArray Data, jint Length, jint Packets, jint UserData, jint Timeout)
{
    (void) Class;
    Fill(Env, Transfer, Handle, TYPE_ISOCHRONOUS, Endpoint, 0, Data, Length, Packets, UserData, Timeout, (Endpoint & 0x80) != 0);
}

JNIEXPORT void JNICALL Java_USB_Libusb_FillIsoTransferForUACFeedback(JNIEnv *Env, jclass Class, jlong Transfer, jlong Handle, jint Endpoint, jbyteArray Data, jint Length, jint Packets, jint UserData, jint Timeout)
{
    (void) Class;
    Fill(Env, Transfer, Handle, TYPE_ISOCHRONOUS, Endpoint, 0, Data, Length, Packets, UserData, Timeout, 1);
}

JNIEXPORT void JNICALL Java_USB_Libusb_FillControlTransfer(JNIEnv *Env, jclass Class, jlong Transfer, jlong Handle, jint Endpoint, jbyteArray Data, jint Length, jint UserData, jint Timeout)
{
    (void) Class;
    Fill(Env, Transfer, Handle, TYPE_CONTROL, Endpoint, 0, Data, Length, 0, UserData, Timeout, 0);
}

JNIEXPORT void JNICALL Java_USB_Libusb_FillBulkTransfer(JNIEnv *Env, jclass Class, jlong Transfer, jlong Handle, jint Endpoint, jbyteArray Data, jint Length, jint UserData, jint Timeout)
{
    (void) Class;
    Fill(Env, Transfer, Handle, TYPE_BULK, Endpoint, 0, Data, Length, 0, UserData, Timeout, 0);
}

JNIEXPORT void JNICALL Java_USB_Libusb_FillBulkStreamTransfer(JNIEnv *Env, jclass Class, jlong Transfer, jlong Handle, jint Endpoint, jint StreamId, jbyteArray Data, jint Length, jint UserData, jint Timeout)
{
    (void) Class;
    Fill(Env, Transfer, Handle, TYPE_BULK_STREAM, Endpoint, StreamId, Data, Length, 0, UserData, Timeout, 0);
}

JNIEXPORT void JNICALL Java_USB_Libusb_FillInterruptTransfer(JNIEnv *Env, jclass Class, jlong Transfer, jlong Handle, jint Endpoint, jbyteArray Data, jint Length, jint UserData, jint Timeout)
{
    (void) Class;
    Fill(Env, Transfer, Handle, TYPE_INTERRUPT, Endpoint, 0, Data, Length, 0, UserData, Timeout, 0);
}

/* New data and packet count for a transfer filled before; its endpoint and index stay. */
JNIEXPORT void JNICALL Java_USB_Libusb_FillTransfer(JNIEnv *Env, jclass Class, jlong Pointer, jbyteArray Data, jint Length, jint Packets)
{
    (void) Class;
    struct Transfer *Transfer = AsTransfer(Pointer);
    if (Transfer == NULL) return;
    pthread_mutex_lock(&Lock);
    if (!Transfer->Submitted)
    {
        Transfer->PacketCount = Packets < 0 ? 0 : (Packets > Transfer->PacketSlots ? Transfer->PacketSlots : Packets);
        Load(Env, Transfer, Data, Length);
    }
    pthread_mutex_unlock(&Lock);
}

JNIEXPORT void JNICALL Java_USB_Libusb_SetIsoPacketLength(JNIEnv *Env, jclass Class, jlong Pointer, jint Length)
{
    (void) Env; (void) Class;
    struct Transfer *Transfer = AsTransfer(Pointer);
    if (Transfer == NULL) return;
    pthread_mutex_lock(&Lock);
    for (int I = 0; I < Transfer->PacketCount; I++) Transfer->PacketLengths[I] = Length;
    pthread_mutex_unlock(&Lock);
}

JNIEXPORT jint JNICALL Java_USB_Libusb_GetMaxIsoPacketSize(JNIEnv *Env, jclass Class, jlong Device, jint Endpoint)
{
    (void) Class;
    if (!IsDevice(Device)) { ThrowLibusb(Env, LIBUSB_ERROR_NO_DEVICE); return LIBUSB_ERROR_NO_DEVICE; }
    /* as libusb: the first alternate setting that has the endpoint */
    for (int Alternate = 0; Alternate <= ALTERNATE_COUNT; Alternate++)
    {
        const uint8_t *D = FindEndpoint(AS_INTERFACE, Alternate, Endpoint & 0xFF);
        if (D != NULL)
        {
            int Size = D[4] | D[5] << 8;
            return (Size & 0x7FF) * (1 + ((Size >> 11) & 3));
        }
    }
    ThrowLibusb(Env, LIBUSB_ERROR_NOT_FOUND);
    return LIBUSB_ERROR_NOT_FOUND;
}

/* Microframes between two packets of an isochronous endpoint: 2^(bInterval-1). */
static int PacketInterval(const uint8_t *Endpoint)
{
    int Interval = Endpoint[6] < 1 ? 1 : (Endpoint[6] > 16 ? 16 : Endpoint[6]);
    return 1 << (Interval - 1);
}

JNIEXPORT jint JNICALL Java_USB_Libusb_SubmitTransfer(JNIEnv *Env, jclass Class, jlong Pointer)
{
    (void) Env; (void) Class;
    struct Transfer *Transfer = AsTransfer(Pointer);
    if (Transfer == NULL) return LIBUSB_ERROR_INVALID_PARAM;
    pthread_mutex_lock(&Lock);
    int Result = 0;
    if (Transfer->Submitted) Result = LIBUSB_ERROR_BUSY;
    else if (!Usable(Transfer->Handle)) Result = LIBUSB_ERROR_NO_DEVICE;
    else if (Transfer->Type == TYPE_ISOCHRONOUS)
    {
        int Interface = EndpointInterface(Transfer->Endpoint);
        const uint8_t *Endpoint = Interface < 0 ? NULL : FindEndpoint(Interface, CurrentAlternate[Interface], Transfer->Endpoint);
        if (Endpoint == NULL || ClaimedBy[Interface] != Transfer->Handle->Serial) Result = LIBUSB_ERROR_NOT_FOUND;
        else
        {
            int Size = Endpoint[4] | Endpoint[5] << 8, Max = (Size & 0x7FF) * (1 + ((Size >> 11) & 3)), Total = 0;
            for (int I = 0; I < Transfer->PacketCount && Result == 0; I++)
            {
                if (Transfer->PacketLengths[I] < 0 || Transfer->PacketLengths[I] > Max) Result = LIBUSB_ERROR_INVALID_PARAM;
                Total += Transfer->PacketLengths[I];
            }
            if (Result == 0 && (Transfer->PacketCount == 0 || Total > Transfer->Length)) Result = LIBUSB_ERROR_INVALID_PARAM;
            if (Result == 0)
            {
                long long *Clock = &StreamClock[(Transfer->Endpoint & 0x80) ? 1 : 0];
                long long Start = *Clock > Now() ? *Clock : Now();
                Transfer->Due = Start + (long long) Transfer->PacketCount * PacketInterval(Endpoint) * 125000LL;
                *Clock = Transfer->Due;
            }
        }
    }
    else if (Transfer->Type == TYPE_CONTROL)
    {
        if (Transfer->Length < 8) Result = LIBUSB_ERROR_INVALID_PARAM;
        else Transfer->Due = Now();
    }
    else Result = LIBUSB_ERROR_NOT_FOUND; /* no bulk or interrupt endpoints */
    if (Result == 0)
    {
        Transfer->Submitted = 1;
        Transfer->Cancelled = 0;
        Transfer->Next = NULL;
        struct Transfer **Link = &Pending;
        while (*Link != NULL) Link = &(*Link)->Next;
        *Link = Transfer;
        pthread_cond_broadcast(&Changed);
    }
    pthread_mutex_unlock(&Lock);
    return Result;
}

JNIEXPORT void JNICALL Java_USB_Libusb_CancelTransfer(JNIEnv *Env, jclass Class, jlong Pointer)
{
    (void) Env; (void) Class;
    struct Transfer *Transfer = AsTransfer(Pointer);
    if (Transfer == NULL) return;
    pthread_mutex_lock(&Lock);
    if (Transfer->Submitted)
    {
        Transfer->Cancelled = 1;
        pthread_cond_broadcast(&Changed);
    }
    pthread_mutex_unlock(&Lock);
}

JNIEXPORT jint JNICALL Java_USB_Libusb_SetTransferCallback(JNIEnv *Env, jclass Class, jobject Object, jstring ClassName, jstring MethodName)
{
    (void) Class;
    if (Object == NULL || ClassName == NULL || MethodName == NULL) return LIBUSB_ERROR_INVALID_PARAM;
    const char *Name = (*Env)->GetStringUTFChars(Env, ClassName, NULL);
    jclass Target = (*Env)->FindClass(Env, Name);
    (*Env)->ReleaseStringUTFChars(Env, ClassName, Name);
    if (Target == NULL) { (*Env)->ExceptionClear(Env); return LIBUSB_ERROR_NOT_FOUND; }
    const char *Method = (*Env)->GetStringUTFChars(Env, MethodName, NULL);
    jmethodID Id = (*Env)->GetMethodID(Env, Target, Method, "(III)V");
    (*Env)->ReleaseStringUTFChars(Env, MethodName, Method);
    if (Id == NULL) { (*Env)->ExceptionClear(Env); return LIBUSB_ERROR_NOT_FOUND; }
    jobject Reference = (*Env)->NewGlobalRef(Env, Object);
    pthread_mutex_lock(&Lock);
    jobject Old = CallbackObject;
    CallbackObject = Reference;
    CallbackMethod = Id;
    pthread_mutex_unlock(&Lock);
    if (Old != NULL) (*Env)->DeleteGlobalRef(Env, Old);
    return 0;
}

JNIEXPORT jint JNICALL Java_USB_Libusb_SetTransferCallbackForUACFeedback(JNIEnv *Env, jclass Class, jobject Object, jstring ClassName, jstring MethodName)
{
    (void) Class;
    if (Object == NULL || ClassName == NULL || MethodName == NULL) return LIBUSB_ERROR_INVALID_PARAM;
    const char *Name = (*Env)->GetStringUTFChars(Env, ClassName, NULL);
    jclass Target = (*Env)->FindClass(Env, Name);
    (*Env)->ReleaseStringUTFChars(Env, ClassName, Name);
    if (Target == NULL) { (*Env)->ExceptionClear(Env); return LIBUSB_ERROR_NOT_FOUND; }
    const char *Method = (*Env)->GetStringUTFChars(Env, MethodName, NULL);
    jmethodID Id = (*Env)->GetMethodID(Env, Target, Method, "(IIII)V");
    (*Env)->ReleaseStringUTFChars(Env, MethodName, Method);
    if (Id == NULL) { (*Env)->ExceptionClear(Env); return LIBUSB_ERROR_NOT_FOUND; }
    jobject Reference = (*Env)->NewGlobalRef(Env, Object);
    pthread_mutex_lock(&Lock);
    jobject Old = FeedbackCallbackObject;
    FeedbackCallbackObject = Reference;
    FeedbackCallbackMethod = Id;
    pthread_mutex_unlock(&Lock);
    if (Old != NULL) (*Env)->DeleteGlobalRef(Env, Old);
    return 0;
}

/* What the DAC does with a transfer whose time has come (Lock held). Fills Status/Actual/Value. */
static void Perform(struct Transfer *Transfer, int *Status, int *Actual, int *Value)
{
    *Actual = 0;
    *Value = 0;
    if (Transfer->Cancelled) { *Status = Usable(Transfer->Handle) ? TRANSFER_CANCELLED : TRANSFER_NO_DEVICE; return; }
    if (Transfer->Type == TYPE_CONTROL)
    {
        uint8_t *S = Transfer->Buffer;
        int Length = S[6] | S[7] << 8;
        if (Length > Transfer->Length - 8) Length = Transfer->Length - 8;
        int Result = Control(Transfer->Handle, S[0], S[1], S[2] | S[3] << 8, S[4] | S[5] << 8, S + 8, Length);
        *Status = Result < 0 ? 4 /* stall */ : TRANSFER_COMPLETED;
        *Actual = Result < 0 ? 0 : Result;
        return;
    }
    int Interface = EndpointInterface(Transfer->Endpoint);
    if (FindEndpoint(Interface, CurrentAlternate[Interface], Transfer->Endpoint) == NULL) { *Status = TRANSFER_ERROR; return; }
    int Offset = 0;
    for (int I = 0; I < Transfer->PacketCount; I++)
    {
        int Length = Transfer->PacketLengths[I];
        if (Transfer->Endpoint == FEEDBACK_ENDPOINT)
        {
            /* 16.16 samples per microframe, little endian */
            uint32_t Feedback = (uint32_t) (((uint64_t) SampleRate << 16) / 8000);
            int Count = Length < 4 ? Length : 4;
            for (int B = 0; B < Count; B++) Transfer->Buffer[Offset + B] = (uint8_t) (Feedback >> (8 * B));
            *Value = (int) Feedback;
            *Actual += Count;
        }
        else
        {
            if (CaptureLength + (size_t) Length > CaptureSize && CaptureSize < CAPTURE_LIMIT)
            {
                size_t Size = CaptureSize == 0 ? 1 << 20 : CaptureSize * 2;
                while (Size < CaptureLength + (size_t) Length) Size *= 2;
                if (Size > CAPTURE_LIMIT) Size = CAPTURE_LIMIT;
                uint8_t *Grown = realloc(Capture, Size);
                if (Grown != NULL) { Capture = Grown; CaptureSize = Size; }
            }
            int Kept = CaptureLength + (size_t) Length <= CaptureSize ? Length : (int) (CaptureSize - CaptureLength);
            if (Kept > 0) { memcpy(Capture + CaptureLength, Transfer->Buffer + Offset, (size_t) Kept); CaptureLength += (size_t) Kept; }
            ReceivedBytes += Length;
            ReceivedAlternate = CurrentAlternate[Interface];
            ReceivedRate = SampleRate;
            *Actual += Length;
        }
        Offset += Length;
    }
    *Status = TRANSFER_COMPLETED;
}

/* Completes the transfers that are due, or waits up to Wait ns for one. Returns how many completed. */
static int Events(JNIEnv *Env, long long Wait, struct Transfer *Only)
{
    long long Deadline = Now() + Wait;
    int Done = 0;
    pthread_mutex_lock(&Lock);
    for (;;)
    {
        struct Transfer *Next = NULL;
        for (struct Transfer *T = Pending; T != NULL; T = T->Next)
        {
            long long Due = T->Cancelled ? 0 : T->Due;
            if (Next == NULL || Due < (Next->Cancelled ? 0 : Next->Due)) Next = T;
        }
        long long Time = Now();
        if (Next != NULL && (Next->Cancelled || Next->Due <= Time))
        {
            int Status, Actual, Value;
            Perform(Next, &Status, &Actual, &Value);
            Unlink(Next);
            /* feedback transfers go to the feedback callback, the others to the transfer callback */
            int Feedback = Next->Feedback, UserData = Next->UserData;
            jobject Object = Feedback ? FeedbackCallbackObject : CallbackObject;
            jmethodID Method = Feedback ? FeedbackCallbackMethod : CallbackMethod;
            jobject Local = Object != NULL && Method != NULL ? (*Env)->NewLocalRef(Env, Object) : NULL;
            int Finished = (Only == NULL || Only == Next);
            pthread_mutex_unlock(&Lock);
            if (Local != NULL)
            {
                if (Feedback) (*Env)->CallVoidMethod(Env, Local, Method, Status, Actual, UserData, Value);
                else (*Env)->CallVoidMethod(Env, Local, Method, Status, Actual, UserData);
                if ((*Env)->ExceptionCheck(Env)) { (*Env)->ExceptionDescribe(Env); (*Env)->ExceptionClear(Env); }
                (*Env)->DeleteLocalRef(Env, Local);
            }
            Done++;
            if (Finished) return Done;
            pthread_mutex_lock(&Lock);
            continue;
        }
        if (Time >= Deadline) break;
        long long Until = Deadline;
        if (Next != NULL && Next->Due < Until) Until = Next->Due;
        struct timespec Timeout = { (time_t) (Until / 1000000000LL), (long) (Until % 1000000000LL) };
        pthread_cond_timedwait(&Changed, &Lock, &Timeout);
    }
    pthread_mutex_unlock(&Lock);
    return Done;
}

/* libusb_handle_events: waits for events (here up to 100 ms) and handles those that came. */
JNIEXPORT jint JNICALL Java_USB_Libusb_HandleEvents(JNIEnv *Env, jclass Class, jlong Context)
{
    (void) Class; (void) Context;
    Events(Env, 100000000LL, NULL);
    return 0;
}

/* Handles events until the given transfer has completed (or 1 s has passed). */
JNIEXPORT jint JNICALL Java_USB_Libusb_HandleEventsCompleted(JNIEnv *Env, jclass Class, jlong Context, jlong Pointer)
{
    (void) Class; (void) Context;
    struct Transfer *Transfer = AsTransfer(Pointer);
    pthread_mutex_lock(&Lock);
    int Waiting = Transfer != NULL && Transfer->Submitted;
    pthread_mutex_unlock(&Lock);
    if (!Waiting) return 0;
    return Events(Env, 1000000000LL, Transfer) > 0 ? 0 : LIBUSB_ERROR_TIMEOUT;
}

/* ---------------------------------------------------------------- for tests: USB.StandInDAC */

/* Everything the DAC received on its OUT endpoint since the last Reset. */
JNIEXPORT jbyteArray JNICALL Java_USB_StandInDAC_Received(JNIEnv *Env, jclass Class)
{
    (void) Class;
    pthread_mutex_lock(&Lock);
    jbyteArray Array = (*Env)->NewByteArray(Env, (jsize) CaptureLength);
    if (Array != NULL && CaptureLength > 0) (*Env)->SetByteArrayRegion(Env, Array, 0, (jsize) CaptureLength, (const jbyte *) Capture);
    pthread_mutex_unlock(&Lock);
    return Array;
}

/* {clock rate, alternate setting, subslot bytes, bit resolution, bmFormats} of the last data received. */
JNIEXPORT jintArray JNICALL Java_USB_StandInDAC_ReceivedFormat(JNIEnv *Env, jclass Class)
{
    (void) Class;
    pthread_mutex_lock(&Lock);
    jint Values[5] = { ReceivedRate, ReceivedAlternate, 0, 0, 0 };
    if (ReceivedAlternate >= 1 && ReceivedAlternate <= ALTERNATE_COUNT)
    {
        Values[2] = Alternates[ReceivedAlternate - 1].Subslot;
        Values[3] = Alternates[ReceivedAlternate - 1].Bits;
        Values[4] = (jint) Alternates[ReceivedAlternate - 1].Formats;
    }
    pthread_mutex_unlock(&Lock);
    jintArray Array = (*Env)->NewIntArray(Env, 5);
    if (Array != NULL) (*Env)->SetIntArrayRegion(Env, Array, 0, 5, Values);
    return Array;
}

/* The feature unit's master volume, in 1/256 dB. */
JNIEXPORT jint JNICALL Java_USB_StandInDAC_Volume(JNIEnv *Env, jclass Class)
{
    (void) Env; (void) Class;
    return Volume;
}

/* Forgets what was received and puts the DAC back as it was plugged in. */
JNIEXPORT void JNICALL Java_USB_StandInDAC_Reset(JNIEnv *Env, jclass Class)
{
    (void) Env; (void) Class;
    EnsureSetup();
    pthread_mutex_lock(&Lock);
    CaptureLength = 0;
    ReceivedBytes = 0;
    ReceivedAlternate = ReceivedRate = 0;
    SampleRate = 48000;
    Volume = 0;
    Mute = 0;
    Configuration = 1;
    CurrentAlternate[0] = CurrentAlternate[1] = 0;
    ClaimedBy[0] = ClaimedBy[1] = 0;
    pthread_mutex_unlock(&Lock);
}
