/*
 * Base for one processing stage in DigitalSignalProcessSystem, which hands it parameters, the
 * source format and its input format, then calls process on float buffers. Both enabled and
 * isValid start false, and the system skips a track unless both are true; a subclass is expected
 * to call setValid once it can process.
 */
package Player.Audio.DigitalSignalProcess;

import Player.Audio.Base.AudioDataFormat;
import Player.Audio.Util.Description;
import Player.Audio.Util.FloatArrayBuffer;

public abstract class DigitalSignalProcessTrack {
    private boolean enabled;
    private boolean isValid;

    public abstract void setParameter(@SuppressWarnings("rawtypes") Description parameter);

    public abstract void tellSourceFormat(AudioDataFormat sourceFormat);

    /**
     * Ignores the format unless overridden.
     */
    public void setInputFormat(AudioDataFormat inputFormat) {
    }

    public FloatArrayBuffer process(FloatArrayBuffer srcFa) {
        return null;
    }

    /**
     * A null output format tells the backend chain to keep passing its previous format on.
     */
    public AudioDataFormat getOutputFormat() {
        return null;
    }

    public boolean needSourceData() {
        return false;
    }

    public abstract String getName();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void destroy() {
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
