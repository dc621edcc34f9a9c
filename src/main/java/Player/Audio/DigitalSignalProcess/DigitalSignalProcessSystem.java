/*
 * Runs decoded PCM through two ordered chains of processing tracks, frontend then backend, in
 * 32-bit float. configure sets the input and output sample formats, input converts bytes or wraps
 * floats into floatArrayBuffer, process passes that buffer through each enabled and valid track,
 * and getOutput converts the result to the output sample format. One lock guards the track lists,
 * formats and buffers, and every change to tracks, parameters or formats recomputes each track's
 * input format through setTrackFormat.
 */
package Player.Audio.DigitalSignalProcess;

import Player.Audio.AudioPlayerConfiguration;
import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Base.SampleFormat;
import Player.Audio.Util.AudioPCMDataHelper;
import Player.Audio.Util.Description;
import Player.Audio.Util.FloatArrayBuffer;

import java.util.ArrayList;

public class DigitalSignalProcessSystem {
    /**
     * Held by every public method so the audio thread and control calls never see a track list or
     * format mid-change.
     */
    private Object lock = new Object();
    private ArrayList<DigitalSignalProcessTrack> frontendTracks = new ArrayList<>();
    private ArrayList<DigitalSignalProcessTrack> backendTracks = new ArrayList<>();

    private AudioDataFormat sourceFormat;
    private AudioDataFormat inputFormat;
    private AudioDataFormat outputFormat;

    /**
     * The input format with its sample format forced to float, since every track works on float
     * samples.
     */
    private AudioDataFormat processFormat;
    private AudioDataFormat beginInputFormat;
    private AudioDataFormat endOutputFormat;

    private AudioPCMDataHelper inputAudioPCMDataHelper;
    private AudioPCMDataHelper outputAudioPCMDataHelper;

    /**
     * Current input to the chains; after a byte input it refers to the object returned by the
     * conversion helper.
     */
    private FloatArrayBuffer floatArrayBuffer;
    /**
     * Null until process runs with at least one track, so getOutput needs a process call first.
     */
    private FloatArrayBuffer outputFloatArrayBuffer;

    public DigitalSignalProcessSystem() {
        // A replay gain track is always present in the backend chain unless removed, so process
        // normally sets the output buffer.
        addDefaultDSP();
        inputAudioPCMDataHelper = new AudioPCMDataHelper();
        outputAudioPCMDataHelper = new AudioPCMDataHelper();
        floatArrayBuffer = new FloatArrayBuffer();
    }

    private void addDefaultDSP() {
        DigitalSignalProcessTrack rg = new ReplayGainDSPTrack();
        rg.setEnabled(true);
        backendTracks.add(rg);
    }

    public void setPlayerConfiguration(AudioPlayerConfiguration playerConfiguration) {
        if (playerConfiguration == null) {
            return;
        }

        setParameter(playerConfiguration.config());
    }

    @SuppressWarnings("rawtypes")
    public void setParameter(Description parameter) {
        if (parameter == null) {
            return;
        }

        synchronized (lock) {
            if (!frontendTracks.isEmpty()) {
                int size = frontendTracks.size();
                for (int i = 0; i < size; ++i) {
                    DigitalSignalProcessTrack track = frontendTracks.get(i);
                    track.setParameter(parameter);
                }
            }
            if (!backendTracks.isEmpty()) {
                int size = backendTracks.size();
                for (int i = 0; i < size; ++i) {
                    DigitalSignalProcessTrack track = backendTracks.get(i);
                    track.setParameter(parameter);
                }
            }

            setTrackFormat();
        }
    }

    @SuppressWarnings("rawtypes")
    public void setParameter(String name, Description parameter) {
        if (name == null || name.isEmpty() || parameter == null) {
            return;
        }

        synchronized (lock) {
            if (!frontendTracks.isEmpty()) {
                int size = frontendTracks.size();
                for (int i = 0; i < size; ++i) {
                    DigitalSignalProcessTrack track = frontendTracks.get(i);
                    if (name.equals(track.getName())) {
                        track.setParameter(parameter);
                    }
                }
            }
            if (!backendTracks.isEmpty()) {
                int size = backendTracks.size();
                for (int i = 0; i < size; ++i) {
                    DigitalSignalProcessTrack track = backendTracks.get(i);
                    if (name.equals(track.getName())) {
                        track.setParameter(parameter);
                    }
                }
            }

            setTrackFormat();
        }
    }

    public void addFrontendTrack(DigitalSignalProcessTrack track) {
        if (track == null) {
            return;
        }

        synchronized (lock) {
            // A known source format is passed to the new track before it joins the chain, so the
            // format recalculation below sees a primed track.
            if (sourceFormat != null) {
                track.tellSourceFormat(sourceFormat);
            }

            frontendTracks.add(track);

            setTrackFormat();
        }
    }

    public void removeFrontendTrack(DigitalSignalProcessTrack track) {
        if (track == null) {
            return;
        }

        synchronized (lock) {
            // The track is destroyed even if it was not in the list.
            frontendTracks.remove(track);
            track.destroy();

            setTrackFormat();
        }
    }

    public void addBackendTrack(DigitalSignalProcessTrack track) {
        if (track == null) {
            return;
        }

        synchronized (lock) {
            if (sourceFormat != null) {
                track.tellSourceFormat(sourceFormat);
            }

            backendTracks.add(track);

            setTrackFormat();
        }
    }

    public void removeBackendTrack(DigitalSignalProcessTrack track) {
        if (track == null) {
            return;
        }

        synchronized (lock) {
            backendTracks.remove(track);
            track.destroy();

            setTrackFormat();
        }
    }

    public void configure(AudioDataFormat inputFormat, AudioDataFormat outputFormat) {
        synchronized (lock) {
            // Both formats are copied, so later changes to the caller's objects do not reach the
            // chains.
            this.inputFormat = inputFormat.copy();
            this.outputFormat = outputFormat.copy();

            this.processFormat = this.inputFormat.copy();
            this.processFormat.sampleFormat = SampleFormat.PCM_FLOAT;

            setTrackFormat();
        }
    }

    public void tellSourceFormat(AudioDataFormat sourceFormat) {
        // A null source format is rejected with an exception rather than ignored, unlike the null
        // checks in the other public methods.
        if (sourceFormat == null) {
            throw new RuntimeException("tellSourceFormat = null!");
        }

        synchronized (lock) {
            this.sourceFormat = sourceFormat.copy();
            tellTrackSourceFormat();
            setTrackFormat();
        }
    }

    /**
     * Runs only inside the lock held by tellSourceFormat.
     */
    private void tellTrackSourceFormat() {
        if (sourceFormat == null) {
            return;
        }

        if (!frontendTracks.isEmpty()) {
            int size = frontendTracks.size();
            for (int i = 0; i < size; ++i) {
                DigitalSignalProcessTrack track = frontendTracks.get(i);
                track.tellSourceFormat(this.sourceFormat);
            }
        }
        if (!backendTracks.isEmpty()) {
            int size = backendTracks.size();
            for (int i = 0; i < size; ++i) {
                DigitalSignalProcessTrack track = backendTracks.get(i);
                track.tellSourceFormat(this.sourceFormat);
            }
        }
    }

    /**
     * Frontend tracks each receive processFormat and their output formats are not read. Backend
     * tracks are chained: each enabled, valid track receives the previous one's output format, and
     * a null output format keeps the previous one. For example, with a 44100 Hz float
     * processFormat and a backend track that reports 48000 Hz, the next track receives 48000 Hz
     * and endOutputFormat becomes 48000 Hz.
     */
    private void setTrackFormat() {
        beginInputFormat = processFormat;
        endOutputFormat = processFormat;

        if (!frontendTracks.isEmpty()) {
            int size = frontendTracks.size();
            for (int i = 0; i < size; ++i) {
                DigitalSignalProcessTrack track = frontendTracks.get(i);
                if (track.getEnabled() && track.isValid()) {
                    track.setInputFormat(processFormat);
                }
            }
        }
        if (!backendTracks.isEmpty()) {
            AudioDataFormat format = processFormat;
            int size = backendTracks.size();
            for (int i = 0; i < size; ++i) {
                DigitalSignalProcessTrack track = backendTracks.get(i);
                if (track.getEnabled() && track.isValid()) {
                    track.setInputFormat(format);
                    AudioDataFormat trackFormat = track.getOutputFormat();
                    if (trackFormat != null) {
                        format = trackFormat;
                    }
                }
            }
            endOutputFormat = format;
        }
    }

    public void input(byte[] buffer, int offset, int size) {
        synchronized (lock) {
            // For PCM_FLOAT the bytes are reinterpreted as float bits rather than scaled; a sample
            // format not listed keeps the previous floatArrayBuffer unchanged.
            switch (inputFormat.sampleFormat) {
                case PCM_16BIT:
                    floatArrayBuffer = inputAudioPCMDataHelper.convertInt16ToFloat32(buffer, offset, size);
                    break;
                case PCM_FLOAT:
                    floatArrayBuffer = inputAudioPCMDataHelper.int32BitsToFloat32(buffer, offset, size);
                    break;
                case PCM_24BIT_PACKED:
                    floatArrayBuffer = inputAudioPCMDataHelper.convertInt24ToFloat32(buffer, offset, size);
                    break;
                case PCM_32BIT:
                    floatArrayBuffer = inputAudioPCMDataHelper.convertInt32ToFloat32(buffer, offset, size);
                    break;
                default:
                    break;
            }
        }
    }

    public void input(float[] buffer, int offset, int size) {
        synchronized (lock) {
            // No conversion: the floats are handed to setBuffer of whatever object
            // floatArrayBuffer refers to at this point.
            floatArrayBuffer.setBuffer(buffer, offset, size);
        }
    }

    /**
     * Disabled or invalid tracks are skipped, passing the buffer through. The frontend chain starts
     * from floatArrayBuffer and the backend chain continues from its result; the backend chain runs
     * last, so whenever it has any track its result is what getOutput reads.
     */
    public void process() {
        synchronized (lock) {
            if (!frontendTracks.isEmpty()) {
                FloatArrayBuffer f = floatArrayBuffer;
                int size = frontendTracks.size();
                for (int i = 0; i < size; ++i) {
                    DigitalSignalProcessTrack track = frontendTracks.get(i);
                    if (track.getEnabled() && track.isValid()) {
                        // Each track's returned buffer becomes the next track's input, so a track
                        // that returns null passes null down the chain.
                        f = track.process(f);
                    }
                }
                outputFloatArrayBuffer = f;
            }
            if (!backendTracks.isEmpty()) {
                FloatArrayBuffer f = frontendTracks.isEmpty() ? floatArrayBuffer : outputFloatArrayBuffer;
                int size = backendTracks.size();
                for (int i = 0; i < size; ++i) {
                    DigitalSignalProcessTrack track = backendTracks.get(i);
                    if (track.getEnabled() && track.isValid()) {
                        f = track.process(f);
                    }
                }
                outputFloatArrayBuffer = f;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getOutput() {
        synchronized (lock) {
            T output = null;

            float[] buffer = outputFloatArrayBuffer.buffer();
            int offset = outputFloatArrayBuffer.offset();
            int size = outputFloatArrayBuffer.size();

            switch (outputFormat.sampleFormat) {
                case PCM_16BIT:
                    output = (T) outputAudioPCMDataHelper.convertFloat32ToInt16(buffer, offset, size);
                    break;
                case PCM_FLOAT:
                    output = (T) outputFloatArrayBuffer;
                    break;
                case PCM_24BIT_PACKED:
                    output = (T) outputAudioPCMDataHelper.convertFloat32ToInt24(buffer, offset, size);
                    break;
                case PCM_32BIT:
                    output = (T) outputAudioPCMDataHelper.convertFloat32ToInt32(buffer, offset, size);
                    break;
                default:
                    break;
            }

            return output;
        }
    }

    public void destroy() {
        synchronized (lock) {
            if (frontendTracks != null) {
                int count = frontendTracks.size();
                // Walking backward lets remove(i) drop the last element each time without shifting
                // entries not yet visited.
                for (int i = count - 1; i >= 0; --i) {
                    DigitalSignalProcessTrack track = frontendTracks.get(i);
                    track.destroy();
                    frontendTracks.remove(i);
                }
                // The lists are nulled so a second destroy, for example from finalize, skips both
                // loops.
                frontendTracks = null;
            }

            if (backendTracks != null) {
                int count = backendTracks.size();
                for (int i = count - 1; i >= 0; --i) {
                    DigitalSignalProcessTrack track = backendTracks.get(i);
                    track.destroy();
                    backendTracks.remove(i);
                }
                backendTracks = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }
}
