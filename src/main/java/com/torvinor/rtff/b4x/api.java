/*
 * Sends HTTP requests to a fixed base address and returns the reply as a Map through a resumable
 * sub. _request builds an httpjob from a method, path and optional body, waits for the jobdone
 * event, and parses the reply text as JSON. Every result follows one shape: on transport failure,
 * a reply that is not JSON, or a reply whose "ok" is false or missing, "ok" is set to false and
 * "error" holds a message. _initialize must run first, since it creates ba and sets _base and
 * _client through class_globals.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.StringUtils;

public class api extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * The BA is built only once per instance, and the static htSubs lets later instances reuse the
     * sub table that the first one loaded by reflection.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.api");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Class_globals runs either by reflection in shell mode or as a raised event; both paths
        // set _base and _client.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", api.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _base = "";
public String _client = "";
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_base = "https://lab.example/RoadTripFunFacts/";
_client = "android";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_base = BA.ObjectToString(store._getvalue(ba,"server",(Object)(_base)));
return "";
}
/**
 * The state machine runs at once until its WaitFor, and the caller gets a wrapper it can wait on
 * for the result map.
 */
public Common.ResumableSubWrapper  _request(String _method,String _path,anywheresoftware.b4a.objects.collections.Map _body) throws Exception{
ResumableSub_Request rsub = new ResumableSub_Request(this,_method,_path,_body);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Request extends BA.ResumableSub {
public ResumableSub_Request(com.torvinor.rtff.b4x.api parent,String _method,String _path,anywheresoftware.b4a.objects.collections.Map _body) {
this.parent = parent;
this._method = _method;
this._path = _path;
this._body = _body;
}
com.torvinor.rtff.b4x.api parent;
String _method;
String _path;
anywheresoftware.b4a.objects.collections.Map _body;
anywheresoftware.b4a.objects.collections.Map _res;
httpjob _j = null;
String _url = "";
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _gen = null;
boolean _success = false;
String _text = "";
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
String _msg = "";

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_j = new httpjob();
_j._initialize(ba,"",parent);
// _path is appended as given after the base, which already ends in a slash.
_url = parent._base+_path;
if (true) break;

case 1:
this.state = 6;
// The match is case-sensitive, so any other method, including "get", is posted with _body
// serialized as JSON.
if ((_method).equals("GET")) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
_j._download(_url);
 if (true) break;

case 5:
this.state = 6;
_gen = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_body);
_j._poststring(_url,_gen.ToString());
_j._getrequest().SetContentType("application/json");
 if (true) break;

case 6:
this.state = 7;
// A timeout of 240000 ms (four minutes) applies to both GET and POST.
_j._getrequest().setTimeout((int) (240000));
// Execution suspends here and resumes at state 30 when jobdone fires for this job, with the job in
// result[0].
parent.__c.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 30;
return;
case 30:
this.state = 7;
_j = (httpjob) result[0];
_success = _j._success;
_text = "";
if (true) break;

case 7:
this.state = 14;
if (_success) { 
this.state = 9;
}else {
this.state = 11;
}if (true) break;

case 9:
this.state = 14;
_text = _j._getstring();
 if (true) break;

case 11:
this.state = 14;
_text = _j._errormessage;
 if (true) break;

case 14:
this.state = 15;
// The job is released once its text is read, so only _text is used from here on.
_j._release();
_res = new anywheresoftware.b4a.objects.collections.Map();
_res.Initialize();
if (true) break;

case 15:
this.state = 20;
// With catchState 19, any exception during parsing jumps to case 19 instead of propagating.
this.catchState = 19;
this.state = 17;
if (true) break;

case 17:
this.state = 20;
this.catchState = 19;
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_text);
// NextObject expects a top-level JSON object, so an array or malformed text throws and reaches
// case 19.
_res = _parser.NextObject();
 if (true) break;

case 19:
this.state = 20;
this.catchState = 0;
// the body wasn't JSON; fall back to an empty map
_res.Initialize();
 if (true) break;

case 20:
this.state = 29;
this.catchState = 0;
// Success needs both transport success and an "ok" that is present and not false; {"data":1} fails
// because GetDefault returns false, while {"ok":true} passes.
if (!(_success && !_res.GetDefault((Object)("ok"),(Object)(false)).equals(false))) {
this.state = 22;
}
if (true) break;

case 22:
this.state = 23;
_msg = BA.ObjectToString(_res.GetDefault((Object)("error"),(Object)("")));
if (true) break;

case 23:
this.state = 28;
// The server's own "error" text wins; without one, the fallback depends on whether the transport
// succeeded.
if ((_msg).equals("")) { 
this.state = 25;
}if (true) break;

case 25:
this.state = 28;
_msg = BA.ObjectToString(((_success)?((Object)("Server error.")):((Object)("Couldn't reach the server."))));
 if (true) break;

case 28:
this.state = 29;
// "ok" is written explicitly so that replies with no "ok" key still come back with false.
_res.Put((Object)("ok"),(Object)(parent.__c.False));
_res.Put((Object)("error"),(Object)(_msg));
 if (true) break;

case 29:
this.state = -1;
Common.ReturnFromResumableSub(this, _res);
return;

            }
        } catch (Exception e) {
            // A catchState of 0 means no handler is active, so the exception is rethrown.
            if (this.catchState == 0) {
                throw e;
            }
            this.state = this.catchState;
            ba.setLastException(e);
        }
    }
}
}
/**
 * The body is empty; the completion is consumed through the WaitFor in _request.
 */
public void  _jobdone(httpjob _j) throws Exception{
}
/**
 * The vehicle id from store is URL-encoded as UTF8; if _path already has a query string, a second
 * "?" is added.
 */
public String  _withvehicle(String _path) throws Exception{
return _path+"?vehicleId="+new StringUtils().EncodeUrl(store._vehicleid(getActivityBA()),"UTF8");
}

  @Override
  public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is recorded, but every sub is reported as not found, so callSub never dispatches to
// this class.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
