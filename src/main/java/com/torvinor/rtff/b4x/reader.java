/*
 * Speaks queued texts one at a time through text-to-speech, with a chime before each one. _add
 * queues a text and starts the playback coroutine if none is running. That coroutine drains the
 * queue, and for each item waits for the chime, then for the engine to be ready, then for speech
 * to finish. _cancel and _readnow bump _generation so an item that is already in progress is
 * skipped or cut short. _pending counts items queued or in progress, and _isbusy reports from it.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.HashMap;

public class reader extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public com.torvinor.rtff.b4x.main _main;
    public com.torvinor.rtff.b4x.geofence _geofence;
    public com.torvinor.rtff.b4x.store _store;
    public com.torvinor.rtff.b4x.theme _theme;
    public com.torvinor.rtff.b4x.tracker _tracker;
    public b4xpages _b4xpages;
    public b4xcollections _b4xcollections;
    public httputils2service _httputils2service;
    public anywheresoftware.b4a.obejcts.TTS _tts1;
    public boolean _ready;
    public anywheresoftware.b4a.objects.collections.List _queue;
    public boolean _busy;
    /**
     * Each item remembers the value this had when it was taken from the queue; any difference
     * afterwards means the item was cancelled.
     */
    public int _generation;
    public anywheresoftware.b4a.objects.MediaPlayerWrapper _chime;
    /**
     * Each _add raises this by one, and it drops when an item finishes in state 14 or when _cancel
     * discards queued items; it never goes below zero.
     */
    public int _pending;
    public int _chime_lead_ms;

    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.torvinor.rtff.b4x.reader");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", reader.class).invoke(this, new Object[]{null});
            return;
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * Only one instance runs at a time, because _add starts one only while _busy is false; it loops
 * from state 1 until the queue is empty.
 */
public static class ResumableSub_Play extends BA.ResumableSub {

public ResumableSub_Play(com.torvinor.rtff.b4x.reader parent) {
this.parent = parent;
}
private com.torvinor.rtff.b4x.reader parent;
int _gen = 0;
String _text = "";
int _waited = 0;
long _guard = 0L;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
parent._busy = true;
break;

case 1:
this.state = 15;
if (parent._queue.getSize()>0) {
this.state = 3;
}
break;

case 3:
this.state = 4;
_gen = parent._generation;
_text = BA.ObjectToString(parent._queue.Get((int) (0)));
// The text leaves the queue before the chime plays, so a _cancel during the chime no longer counts
// it among the queued items.
parent._queue.RemoveAt((int) (0));
parent._chime.Play();
// let the chime play before speaking
Common.Sleep(ba, this, parent._chime_lead_ms);
this.state = 16;
return;

case 4:
// wait up to 5 seconds for the speech engine to become ready
this.state = 7;
// This loop polls every 100ms, stopping when the engine is ready, after 50 polls (5000ms), or when
// the item is cancelled.
if (!parent._ready && _waited<5000 && _gen==parent._generation) {
this.state = 6;
}
break;

case 6:
this.state = 4;
Common.Sleep(ba, this, 100);
this.state = 17;
return;

case 7:
// skip the text if it was cancelled meanwhile
this.state = 14;
if (_gen==parent._generation && parent._ready) { 
this.state = 9;
}
break;

case 9:
this.state = 10;
parent._speak(_text);
Common.Sleep(ba, this, 400);
this.state = 18;
return;

case 10:
this.state = 13;
// It polls every 250ms. An exception from _isspeaking yields false and also ends the wait.
if (_gen==parent._generation && parent._isspeaking() && DateTime.getNow()<_guard) {
this.state = 12;
}
break;

case 12:
this.state = 10;
Common.Sleep(ba, this, 250);
this.state = 19;
return;

case 13:
this.state = 14;
break;

case 14:
this.state = 1;
// A cancelled item still passes through here, which balances the _pending count _cancel left for
// it.
parent._pending = (int) (Common.Max(0, parent._pending-1));
break;

case 15:
this.state = -1;
parent._busy = false;
break;

case 16:
this.state = 4;
_waited = 0;
break;

case 17:
this.state = 4;
_waited = (int) (_waited+100);
break;

case 18:
// stop waiting for the speech to end after a time that grows with the text length
this.state = 10;
// For example, a 100-character text allows 8000 + 100 × 90 = 17000ms.
_guard = DateTime.getNow()+8000L+_text.length()*90;
break;

case 19:
this.state = 10;
break;
            }
        }
    }

}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
    BA.senderHolder.set(sender);
    return BA.SubDelegator.SubNotFound;
}
	public String _add(String _text) throws Exception{
// Blank or whitespace-only text is ignored and does not change _pending.
if ((_text.trim()).equals("")) { 
return "";};
_queue.Add((Object)(_text));
_pending = (int) (_pending+1);
if (_busy==__c.False) { 
_play();};
return "";
}
public String _cancel() throws Exception{
// a new generation makes the running playback drop its current text
_generation = (int) (_generation+1);
// Only queued items are subtracted. With one item playing and two queued, 3 becomes 1, and the
// playing item brings it to 0 when it finishes.
_pending = (int) (__c.Max(0,_pending-_queue.getSize()));
_queue.Clear();
if (_ready) { 
_stopspeaking();};
return "";
}
public String  _class_globals() throws Exception{
_tts1 = new anywheresoftware.b4a.obejcts.TTS();
_ready = false;
_queue = new anywheresoftware.b4a.objects.collections.List();
_busy = false;
_generation = 0;
_chime = new anywheresoftware.b4a.objects.MediaPlayerWrapper();
_pending = (int) (0);
_chime_lead_ms = (int) (2000);
return "";
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
_queue.Initialize();
_tts1.Initialize(this.ba,"tts1");
_chime.Initialize();
_chime.Load(__c.File.getDirAssets(),"chime.wav");
return "";
}
/**
 * True from _add until the last item finishes, including during the chime and the waits, not only
 * while the engine is speaking.
 */
public boolean  _isbusy() throws Exception{
return _pending>0;
}
public boolean  _isspeaking() throws Exception{
try {
// Calls isSpeaking on the underlying Android engine through reflection; on any failure the
// exception is recorded and false is returned.
return BA.ObjectToBoolean(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _tts1.getObject())).RunMethod("isSpeaking",(Object[])(__c.Null)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
return __c.False;
 }
}
public void  _play() throws Exception{
ResumableSub_Play rsub = new ResumableSub_Play(this);
rsub.resume(ba, null);
}
public String  _readnow(String _text) throws Exception{
// If a playback is still running, _add does not start another; the running loop picks up the new
// text once its current wait ends.
_cancel();
_add(_text);
return "";
}
public String  _speak(String _text) throws Exception{
_tts1.Speak(_text,anywheresoftware.b4a.keywords.Common.True);
return "";
}
public String  _stopspeaking() throws Exception{
_tts1.Stop();
return "";
}
public String  _tts1_ready(boolean _success) throws Exception{
// Until this event fires with success, the playback loop holds each item for up to 5 seconds and
// then drops it unspoken.
_ready = _success;
if (_success) { 
_tts1.SetLanguage("en","US");
 }else {
__c.LogImpl("9306117","Text to speech isn't available on this phone.",0);
 };
return "";
}
}
