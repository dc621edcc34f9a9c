/*
 * Wraps USB Audio Class work on a Device: switching interface alternate settings, building
 * isochronous feedback packets and sending class control transfers for clocks, sample rates,
 * volume and mute, plus helpers that turn formats and rates into USB units. Each device operation
 * fills a little-endian byte buffer, picks a wValue and wIndex, and calls Device. A thrown
 * exception becomes an alert through ShowAlertMessage, and the method returns a sentinel (-99, -2,
 * -1, null or false) instead of rethrowing. Writes use request type 33 and reads use 161, and the
 * UAC2 calls put the clock or unit ID in the high byte of wIndex. The only state shared between
 * calls is the AlternateSettingSet field of an AudioOutputDescriptor, which SetInterface reads and
 * both SetInterface variants update.
 */
package USB.Audio;

import USB.Device;
import USB.Libusb;

/**
 * All members are static and hold no fields; the only state they touch is held by the descriptors
 * and devices passed in.
 */
public class AudioUtils {
    /**
     * Every failure path in the class reports here with a Duration of 0 and then carries on
     * returning its sentinel.
     */
    private static void ShowAlertMessage(final String Message, int Duration) {
        App.Alert.showAlertMessageInUIThread(Message, Duration);
    }

    /**
     * Busy-waits by polling System.nanoTime until the deadline, so the calling thread keeps
     * running and never sleeps; a zero or negative time returns at once.
     */
    public static void DelayForNano(final long NanoSleepTime) {
        long NowTime = System.nanoTime();
        long EndTime = NowTime + NanoSleepTime;
        for(;NowTime < EndTime; NowTime = System.nanoTime()) {
        }
    }
    public static void DelayForMilli(final long MilliSleepTime) {
        // Converts milliseconds to nanoseconds in long arithmetic, so the 10 ms interface delay
        // used below becomes 10,000,000 ns of spinning.
        DelayForNano(MilliSleepTime*1000*1000);
    }
    /**
     * Set true selects the descriptor's AlternateSetting, false selects setting 0; the cached
     * AlternateSettingSet lets repeat calls skip the USB request.
     */
    public static int SetInterface(final Device device, final AudioOutputDescriptor audioOutputDescriptor, boolean Set) {
        int Result = -99;
        try {
            int AlternateSetting;
            if (Set) {
                AlternateSetting = audioOutputDescriptor.AlternateSetting;
            } else {
                AlternateSetting = 0;
            }
            // When the cache already matches, nothing is sent and 0 is returned, so a cache that
            // disagrees with the device is never corrected here; SetInterfaceMust exists for that.
            if (audioOutputDescriptor.AlternateSettingSet == AlternateSetting) {
                return 0;
            }
            Result = device.SetInterfaceAltSetting(audioOutputDescriptor.InterfaceNumber, AlternateSetting);
            if (audioOutputDescriptor.InterfaceDelay) {
                DelayForMilli(10);
            }
            // The cache is updated whatever Result reports, but not when SetInterfaceAltSetting
            // throws, because the exception jumps past this line.
            audioOutputDescriptor.AlternateSettingSet = AlternateSetting;
        } catch (Exception E) {
            ShowAlertMessage("设置接口失败：" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Same as SetInterface but always sends the request, ignoring the cache, and then records the
     * new setting in it.
     */
    public static int SetInterfaceMust(final Device device, final AudioOutputDescriptor audioOutputDescriptor, boolean Set) {
        int Result = -99;
        try {
            int AlternateSetting;
            if (Set) {
                AlternateSetting = audioOutputDescriptor.AlternateSetting;
            } else {
                AlternateSetting = 0;
            }
            Result = device.SetInterfaceAltSetting(audioOutputDescriptor.InterfaceNumber, AlternateSetting);
            if (audioOutputDescriptor.InterfaceDelay) {
                DelayForMilli(10);
            }
            audioOutputDescriptor.AlternateSettingSet = AlternateSetting;
        } catch (Exception E) {
            ShowAlertMessage("设置接口失败：" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Releases the descriptor's interface and applies the same optional 10 ms pause;
     * AlternateSettingSet is left unchanged.
     */
    public static int ReleaseInterface(final Device device, final AudioOutputDescriptor audioOutputDescriptor) {
        int Result = -99;
        try {
            Result = device.ReleaseInterface(audioOutputDescriptor.InterfaceNumber);
            if (audioOutputDescriptor.InterfaceDelay) {
                DelayForMilli(10);
            }
        } catch (Exception E) {
            ShowAlertMessage("释放接口失败：" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Works from raw interface values and touches no descriptor cache.
     */
    public static int SetInterfaceAlternateSetting(final Device device, final int InterfaceNumber, final int AlternateSetting, final boolean InterfaceDelay) {
        int Result = -99;
        try {
            Result = device.SetInterfaceAltSetting(InterfaceNumber, AlternateSetting);
            if (InterfaceDelay) {
                DelayForMilli(10);
            }
        } catch (Exception E) {
            ShowAlertMessage("设置接口失败：" + E.toString(), 0);
        }
        return Result;
    }

    public static int ReleaseInterface(final Device device, final int InterfaceNumber, final boolean InterfaceDelay) {
        int Result = -99;
        try {
            Result = device.ReleaseInterface(InterfaceNumber);
            if (InterfaceDelay) {
                DelayForMilli(10);
            }
        } catch (Exception E) {
            ShowAlertMessage("释放接口失败：" + E.toString(), 0);
        }
        return Result;
    }

    /**
     * Maps input codes 2, 21 and 22 to 1, code 3 to 2, and 436207616 to Integer.MIN_VALUE; any
     * other value passes through unchanged, so callers can feed it values already in USB form.
     */
    public static int EncodingToUSBAudioFormat(final int AudioFormat) {
        /**
         * 将AudioFormat转到USBAudioFormat
         */
        switch (AudioFormat) {
            case 2:
            case 21:
            case 22:
                return 1;
            case 3:
                return 2;
            case 436207616:
                return Integer.MIN_VALUE;
            default: return AudioFormat;
        }
    }
    /**
     * Accepts both the input codes and the mapped codes from EncodingToUSBAudioFormat: for example
     * 21 gives 24, and 436207616 and Integer.MIN_VALUE both give 32. Codes 5, 6 and 0 are handled
     * by the second switch, and any other value throws IllegalArgumentException.
     */
    public static int GetUSBAudioBitAllocation(final int AudioFormat) {
        switch (AudioFormat) {
            case 1:
            case 2:
                return 16;
            case 3:
                return 8;
            case 21:
                return 24;
            case 4:
            case 22:
            case 436207616:
            case Integer.MIN_VALUE:
                return 32;
        }
        switch (AudioFormat) {
            case 5:
                return 32;
            case 6:
                return 24;
            case 0:
                return 8;
        }
        throw new IllegalArgumentException("Bad audio format " + AudioFormat);
    }

    public static boolean IsImplicitFeedback(final int Attributes) {
        // Bits 4 and 5 of an endpoint attributes byte hold the usage type, and the pattern 10
        // means implicit feedback: 0x25 & 0x30 = 0x20 gives true, while 0x05 and 0x11 give false.
        return (Attributes & 0x30) == 32;
    }
    /**
     * Returns 0 for a null or empty array; otherwise does a linear scan, so the order of the array
     * does not matter.
     */
    public static int GetMinSampleRate(final int[] SampleRates) {
        if (SampleRates == null || SampleRates.length == 0) {
            return 0;
        }
        if (SampleRates.length == 1) {
            return SampleRates[0];
        }
        int MinSampleRate = SampleRates[0];
        for (int Index = 1; Index < SampleRates.length; ++Index) {
            int SampleRate = SampleRates[Index];
            if ((SampleRate) < MinSampleRate) {
                MinSampleRate = SampleRate;
            }
        }

        return MinSampleRate;
    }
    public static int GetMaxSampleRate(final int[] SampleRates) {
        if (SampleRates == null || SampleRates.length == 0) {
            return 0;
        }
        if (SampleRates.length == 1) {
            return SampleRates[0];
        }
        // Starts from the last element and scans down to index 0; as in GetMinSampleRate, order is
        // irrelevant and an empty array yields 0.
        int MaxSampleRate = SampleRates[SampleRates.length-1];
        for (int Index = SampleRates.length-1; Index >= 0; --Index) {
            int SampleRate = SampleRates[Index];
            if (SampleRate > MaxSampleRate) {
                MaxSampleRate = SampleRate;
            }
        }
        return MaxSampleRate;
    }
    public static int GetUSBFullSpeedRate(final int Rate) {
        // Samples per 1 ms frame as rounded 16.16 fixed point
        return ((Rate << 13) + 62) / 125;
    }
    public static int GetUSBHighSpeedRate(final int Rate) {
        // Samples per 125 us microframe as rounded 16.16 fixed point
        return ((Rate << 10) + 62) / 125;
    }
    /**
     * Bytes per frame is channels times bytes per sample; for example 2 channels of code 1 at 24
     * bits give 2 * (24 >> 3) = 6. Format codes not listed leave BytesPerSample at 0, so the
     * result is 0.
     */
    public static int GetFrameBytes(Format format) {
        int BytesPerSample = 0;
        switch (format.Formats) {
            case 2:
                BytesPerSample = 1;
                break;
            case 1:
            case Integer.MIN_VALUE:
                BytesPerSample = format.BitResolution >> 3;
                break;
            case 4:
                BytesPerSample = 4;
                break;
        }
        return format.Channels * BytesPerSample;
    }
    /**
     * Type 0 leaves the transfer untouched. Any other type fills a one-packet isochronous transfer
     * with the Frequency value as a feedback packet whose size depends on Speed. The returned
     * value is -99 on every path.
     */
    public static int PrepareTransfer(final Device device, final int EndpointAddress, final int Speed, final int Type, final int Frequency, final long Transfer) {
        int Result = -99;
        try {
            byte[] Data;
            switch (Type) {
                case 0:
                    break;
                default:
                    // Speed 3 is libusb's high-speed code and sends all four bytes of the 16.16
                    // value, little-endian.
                    if (Speed == 3) {
                        Data = new byte[4];
                        Data[0] = (byte)(Frequency & 0xff);
                        Data[1] = (byte)(Frequency >> 8);
                        Data[2] = (byte)(Frequency >> 16);
                        Data[3] = (byte)(Frequency >> 24);
                        device.FillIsoTransfer(Transfer, EndpointAddress, Data, Data.length, 1, 0, 1000);
                        // The packet length is set to match the buffer after filling, so the
                        // 4-byte and 3-byte forms each get the right length.
                        Libusb.SetIsoPacketLength(Transfer, Data.length);
                    } else {
                        // Other speeds send three bytes of Frequency >> 2. For example, 3,145,728
                        // >> 2 = 786,432 = 0x0C0000 gives the bytes 00 00 0C.
                        Data = new byte[3];
                        Data[0] = (byte)(Frequency >> 2);
                        Data[1] = (byte)(Frequency >> 10);
                        Data[2] = (byte)(Frequency >> 18);
                        device.FillIsoTransfer(Transfer, EndpointAddress, Data, Data.length, 1, 0, 1000);
                        Libusb.SetIsoPacketLength(Transfer, Data.length);
                    }
            }
        } catch (Exception E) {
            ShowAlertMessage("PrepareTransfer：" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Same encoding as PrepareTransfer without the Type switch, but passes TransferIndex where
     * PrepareTransfer passes 0; it also always returns -99.
     */
    public static int PrepareSyncTransfer(final Device device, final int EndpointAddress, final int Speed, final int Frequency, final long Transfer, final int TransferIndex) {
        int Result = -99;
        try {
            byte[] Data;
            if (Speed == 3) {
                Data = new byte[4];
                Data[0] = (byte)(Frequency & 0xff);
                Data[1] = (byte)(Frequency >> 8);
                Data[2] = (byte)(Frequency >> 16);
                Data[3] = (byte)(Frequency >> 24);
                device.FillIsoTransfer(Transfer, EndpointAddress, Data, Data.length, 1, TransferIndex, 1000);
                Libusb.SetIsoPacketLength(Transfer, Data.length);
            } else {
                Data = new byte[3];
                Data[0] = (byte)(Frequency >> 2);
                Data[1] = (byte)(Frequency >> 10);
                Data[2] = (byte)(Frequency >> 18);
                device.FillIsoTransfer(Transfer, EndpointAddress, Data, Data.length, 1, TransferIndex, 1000);
                Libusb.SetIsoPacketLength(Transfer, Data.length);
            }
        } catch (Exception E) {
            ShowAlertMessage("PrepareSyncTransfer：" + E.toString(), 0);
        }
        return Result;
    }
    public static int SetUAC2ClockSource(final Device device, final int ClockID, final int ClockSourceID) {
        int Result = -99;

        // The clock entity ID goes in the high byte of wIndex and the low byte, the interface, is
        // 0; wValue 1<<8 puts control selector 1 in its high byte.
        int Index = ClockID<<8;
        // Only the low 8 bits of ClockSourceID are sent.
        byte sourceByte = (byte)ClockSourceID;
        try {
            byte[] Data = {sourceByte};
            Result = device.ControlTransfer(33, 1,
                    1<<8, Index, Data, Data.length, 1000);
        } catch (Exception E) {
            ShowAlertMessage("设置时钟源失败：" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * The transfer result is ignored; because the buffer starts at zero, a failed or empty read
     * yields false, and only a returned byte of exactly 1 yields true.
     */
    public static boolean GetUAC2ClockValidControl(final Device device, final int ClockSourceID) {
        int Index = ClockSourceID<<8;
        try {
            byte[] Data = new byte[1];
            device.ControlTransfer(161, 1, 2<<8, Index, Data, Data.length, 1000);
            if ((Data[0]&0xff) == 1) {
                return true;
            }
        } catch (Exception E) {
            ShowAlertMessage("获取时钟有效性失败：" + E.toString(), 0);
        }
        return false;
    }
    /**
     * Reads a range block: a 2-byte subrange count, then 12 bytes per subrange holding minimum,
     * maximum and resolution as 4-byte little-endian values. Returns null on failure or when the
     * count is out of bounds.
     */
    public static int[] GetUAC2SampleRates(final Device device, final int ClockSourceID) {
        int Index = ClockSourceID<<8;
        try {
            byte[] Data = new byte[242];
            int Result = device.ControlTransfer(161, 2,
                    1<<8, Index, Data, Data.length, 1000);
            int NumberOfSubRanges = (Data[0]&0xff) | ((Data[1]&0xff) << 8);
            // The 242-byte buffer allows at most (242 - 2) / 12 = 20 subranges, and a count above
            // that is treated as invalid, so no read goes past the buffer.
            if (Result-2 > 0 && NumberOfSubRanges > 0 && NumberOfSubRanges <= (Data.length-2)/12) {
                int[] SampleRates = new int[NumberOfSubRanges];
                {
                    int Offset = 2;
                    for (int Count = 0; Count < NumberOfSubRanges; ++Count) {
                        int Minimum = (Data[Offset]&0xff) | ((Data[Offset+1]&0xff) << 8) | ((Data[Offset+2]&0xff) << 16) | ((Data[Offset+3]&0xff) << 24);
                        Offset += 4;
                        int Maximum = (Data[Offset]&0xff) | ((Data[Offset+1]&0xff) << 8) | ((Data[Offset+2]&0xff) << 16) | ((Data[Offset+3]&0xff) << 24);
                        Offset += 4;
                        int Resolution = (Data[Offset]&0xff) | ((Data[Offset+1]&0xff) << 8) | ((Data[Offset+2]&0xff) << 16) | ((Data[Offset+3]&0xff) << 24);
                        Offset += 4;
                        // A subrange with equal bounds is one discrete rate. For example, a count
                        // of 2 with {44100,44100,0} and {48000,48000,0} yields [44100, 48000]. A
                        // subrange with unequal bounds and a resolution other than 1 leaves 0 in
                        // its slot.
                        if (Minimum == Maximum) {
                            SampleRates[Count] = Minimum;
                        }
                        // The first subrange with resolution 1 replaces the whole result with its
                        // [min, max] pair and returns at once, so later subranges are ignored.
                        if (Resolution == 1) {///连续值
                            SampleRates = new int[2];
                            SampleRates[0] = Minimum;
                            SampleRates[1] = Maximum;
                            return SampleRates;
                        }
                    }
                }
                return SampleRates;
            }
        } catch (Exception E) {
            ShowAlertMessage("获取采样率范围失败：" + E.toString(), 0);
        }
        return null;
    }
    /**
     * Sends a 3-byte little-endian rate with wIndex equal to InterfaceNumber alone; ClockSourceID
     * is not used. For example, 48000 = 0x00BB80 is sent as 80 BB 00. A null device returns -2
     * without any transfer.
     */
    public static int SetCurrentAudioSampleRateV1(final Device device, final int SampleRate, final int ClockSourceID, final int InterfaceNumber) {
        int Result = -2;
        if (device == null) {
            return Result;
        }
        int Index = InterfaceNumber;
        byte lowByte = (byte)(SampleRate & 0xff);
        byte middleByte = (byte)(SampleRate >> 8);
        byte highByte = (byte)(SampleRate >> 16);
        try {
            byte[] Buffer = {lowByte, middleByte, highByte};
            Result = device.ControlTransfer(33, 1, 1<<8, Index, Buffer, Buffer.length, 1000);
        } catch (Exception E) {
            ShowAlertMessage("设置当前音频采样率失败：" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Reads with request 129 where the setter uses 1; a negative transfer result is passed back as
     * is, otherwise the three bytes are assembled into a rate from 0 to 16,777,215.
     */
    public static int GetCurrentAudioSampleRateV1(final Device device, final int ClockSourceID, final int InterfaceNumber) {
        int Result = -1;
        if (device == null) {
            return Result;
        }
        int Index = InterfaceNumber;
        try {
            byte[] Buffer = new byte[3];
            Result = device.ControlTransfer(161, 129, 1<<8, Index, Buffer, Buffer.length, 1000);
            if (Result < 0) {
                return Result;
            }
            return Buffer[0]&0xff | ((Buffer[1]&0xff)<<8) | ((Buffer[2]&0xff)<<16);
        } catch (Exception E) {
            ShowAlertMessage("获取当前音频采样率失败：" + E.toString(), 0);
        }
        // Reached only after an exception, and then still -1, because the transfer threw before
        // Result was assigned.
        return Result;
    }
    public static int SetCurrentAudioSampleRateV2(final Device device, final int SampleRate, final int ClockSourceID, final int InterfaceNumber) {
        int Result = -2;
        if (device == null) {
            return Result;
        }
        // The clock source ID in the high byte and the interface in the low byte address the clock
        // entity on that interface.
        int Index = (ClockSourceID<<8) | InterfaceNumber;
        byte lowByte = (byte)(SampleRate & 0xff);
        byte secondByte = (byte)(SampleRate >> 8);
        byte thirdByte = (byte)(SampleRate >> 16);
        byte highByte = (byte)(SampleRate >> 24);
        try {
            // Four little-endian bytes: 96000 = 0x17700 is sent as 00 77 01 00.
            byte[] Buffer = {lowByte, secondByte, thirdByte, highByte};
            Result = device.ControlTransfer(33, 1, 1<<8, Index, Buffer, Buffer.length, 1000);
        } catch (Exception E) {
            ShowAlertMessage("设置当前音频采样率失败：" + E.toString(), 0);
        }
        return Result;
    }
    public static int GetCurrentAudioSampleRateV2(final Device device, final int ClockSourceID, final int InterfaceNumber) {
        int Result = -2;
        if (device == null) {
            return Result;
        }
        int Index = (ClockSourceID<<8) | InterfaceNumber;
        try {
            byte[] Buffer = new byte[4];
            // Negative transfer results are returned directly; otherwise the four bytes form the
            // rate, and a null device gives -2.
            Result = device.ControlTransfer(161, 1, 1<<8, Index, Buffer, Buffer.length, 1000);
            if (Result < 0) {
                return Result;
            }
            return Buffer[0]&0xff | ((Buffer[1]&0xff)<<8) | ((Buffer[2]&0xff)<<16) | ((Buffer[3]&0xff)<<24);
        } catch (Exception E) {
            ShowAlertMessage("获取当前音频采样率失败：" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Reads the range block for control selector 2 and returns [min, max, resolution], skipping
     * the 2-byte subrange count at the start of the buffer.
     */
    public static int[] GetUAC2VolumeRange(final Device device, final int FeatureUnit) {
        int Index = FeatureUnit<<8;
        try {
            byte[] Data = new byte[8];
            int Result = device.ControlTransfer(161, 2,
                    2<<8, Index, Data, Data.length, 1000);
            // Any positive result is accepted; bytes the device did not send stay zero and read as
            // 0.
            if (Result > 0) {
                int[] Volume = new int[3];
                int Offset = 2;
                // Each value is read as an unsigned 16-bit number, so results range from 0 to
                // 65535.
                Volume[0] = (Data[Offset]&0xff) | ((Data[Offset+1]&0xff) << 8);
                Offset = Offset + 2;
                Volume[1] = (Data[Offset]&0xff) | ((Data[Offset+1]&0xff) << 8);
                Offset = Offset + 2;
                Volume[2] = (Data[Offset]&0xff) | ((Data[Offset+1]&0xff) << 8);
                return Volume;
            }
        } catch (Exception E) {
            ShowAlertMessage("获取音量范围失败：" + E.toString(), 0);
        }
        return null;
    }
    /**
     * Only the low 16 bits of Volume are sent little-endian; for example -256 becomes 00 FF.
     */
    public static int SetUAC2Volume(final Device device, final int InterfaceNumber, final int FeatureUnit, final int Volume, final int ChannelNumber) {
        int Result = -99;
        int Index = (FeatureUnit<<8) | InterfaceNumber;
        byte lowByte = (byte)(Volume & 0xff);
        byte highByte = (byte)(Volume >> 8);
        try {
            byte[] Data = {lowByte, highByte};
            // Channel 0 writes the master control once. Any other ChannelNumber writes channels 1
            // and 2 with the same value, whichever channel was asked for, and Result reflects only
            // the second write.
            if (ChannelNumber == 0) {///Master
                int Value = 2<<8 | ChannelNumber;
                Result = device.ControlTransfer(33, 1, Value, Index, Data, Data.length, 1000);
            } else {
                int Value = 2<<8 | 1;
                Result = device.ControlTransfer(33, 1, Value, Index, Data, Data.length, 1000);
                Value = 2<<8 | 2;
                Result = device.ControlTransfer(33, 1, Value, Index, Data, Data.length, 1000);
            }
        } catch (Exception E) {
            ShowAlertMessage("设置音量失败" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Reads the master channel (low byte of wValue is 0) and returns the two bytes as an unsigned
     * value; the transfer result is ignored, so -99 comes back only when the transfer throws.
     */
    public static int GetUAC2Volume(final Device device, final int InterfaceNumber, final int FeatureUnit) {
        int Result = -99;
        int Index = (FeatureUnit<<8) | InterfaceNumber;
        try {
            byte[] Data = new byte[2];
            Result = device.ControlTransfer(161, 1, 2<<8, Index, Data, Data.length, 1000);
            return (Data[0]&0xff) | ((Data[1]&0xff) << 8);
        } catch (Exception E) {
            ShowAlertMessage("获取音量失败" + E.toString(), 0);
        }
        return Result;
    }
    /**
     * Writes control selector 1 on the master channel with one byte: 1 for mute, 0 for unmute.
     */
    public static int SetUAC2Mute(final Device device, final int InterfaceNumber, final int FeatureUnit, final boolean Mute) {
        int Result = -99;
        int Index = (FeatureUnit<<8) | InterfaceNumber;
        byte muteByte = (byte)((Mute?1:0) & 0xff);
        try {
            byte[] Data = {muteByte};
            Result = device.ControlTransfer(33, 1, 1<<8, Index, Data, Data.length, 1000);
        } catch (Exception E) {
            ShowAlertMessage("设置静音失败" + E.toString(), 0);
        }
        return Result;
    }
    public static boolean GetUAC2Mute(final Device device, final int InterfaceNumber, final int FeatureUnit) {
        int Index = (FeatureUnit<<8) | InterfaceNumber;
        try {
            byte[] Data = new byte[1];
            // The transfer result is ignored; the zeroed buffer makes a failed read report false,
            // so true means the device returned exactly 1.
            device.ControlTransfer(161, 1, 1<<8, Index, Data, Data.length, 1000);
            if ((Data[0]&0xff) == 1) {
                return true;
            }
        } catch (Exception E) {
            ShowAlertMessage("获取静音失败" + E.toString(), 0);
        }
        return false;
    }
}
