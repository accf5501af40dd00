/* Replaces part of B4A's runtime library: MediaPlayerWrapper, plays a sound file through android.media.MediaPlayer. Written from the app's callers only. */
package anywheresoftware.b4a.objects;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class MediaPlayerWrapper extends AbsObjectWrapper<MediaPlayer> {
    public void Initialize() {
        setObject(new MediaPlayer());
    }

    /** Loads and prepares a packaged asset; dir is File.DirAssets. */
    public void Load(String dir, String fileName) throws IOException {
        MediaPlayer mp = getObject();
        mp.reset();
        try (AssetFileDescriptor fd = BA.applicationContext.getAssets().openFd(fileName)) {
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
        mp.prepare();
    }

    /** Plays from the current position; after the end it starts again from the beginning. */
    public void Play() {
        getObject().start();
    }
}
