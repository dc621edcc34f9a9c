package Player.Engine.Local;

import Player.Models.PlaybackSource;

import java.io.File;

/**
 * A local file to be played.
 */
public class PlaybackFileSource extends PlaybackSource {


    private File file;


    public PlaybackFileSource(File file) {
        this.file = file;
    }


    public File file() {
        return file;
    }


    /**
     * Repeated calls are harmless; the file itself is left alone.
     */
    @Override
    public void destroy() {
        file = null;
    }


    @Override
    public String path() {
        return file == null ? null : file.getAbsolutePath();
    }


    @Override
    public String name() {
        return file == null ? null : file.getName();
    }


    @Override
    public boolean isValid() {
        return file != null && file.isFile() && file.canRead();
    }
}
