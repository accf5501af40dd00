/* Replaces part of B4A's runtime library: TTS, text-to-speech through android.speech.tts.TextToSpeech. Written from the app's callers only. */
package anywheresoftware.b4a.obejcts;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class TTS extends AbsObjectWrapper<TextToSpeech> {
    private int utterance;

    /** Starts the engine; eventName_ready(success) is raised on ba on the main thread once it answers. */
    public void Initialize(BA ba, String eventName) {
        String event = eventName.toLowerCase() + "_ready";
        setObject(new TextToSpeech(ba.context.getApplicationContext(), status -> {
            Runnable raise = () -> ba.raiseEvent(TTS.this, event, status == TextToSpeech.SUCCESS);
            if (Looper.myLooper() == Looper.getMainLooper() && getObjectOrNull() != null) raise.run();
            else BA.handler.post(raise);
        }));
    }

    /** Speaks text, dropping what is still queued. */
    public void Speak(String text, boolean clearQueue) {
        getObject().speak(text, TextToSpeech.QUEUE_FLUSH, null, "b4a" + (++utterance));
    }

    public void Stop() {
        getObject().stop();
    }

    /** Sets the voice's language, such as ("en", "US"); false when the engine lacks it. */
    public boolean SetLanguage(String language, String country) {
        return getObject().setLanguage(new Locale(language, country)) >= TextToSpeech.LANG_AVAILABLE;
    }
}
