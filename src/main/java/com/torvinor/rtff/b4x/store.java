/*
 * Keeps the app's saved state in one JSON file, rtff.json, in the internal folder. The file is
 * loaded on first access into the static _data map. Every read goes through _load, and every _put
 * or _remove that changes something rewrites the whole file with _save. The photo list for a fact
 * is stored under the key "photos.<factId>" as maps holding the file name and the time it was
 * added, and the image files live in a "photos" subfolder. A random vehicle id is created once and
 * then kept under "vehicleId".
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.BA;

public class store {
    private static store mostCurrent = new store();
    /**
     * Map of all saved values. IsInitialized on it marks whether the file has already been read.
     */
    public static anywheresoftware.b4a.objects.collections.Map _data = null;
    public static String _file_name = "";
    public anywheresoftware.b4a.keywords.Common __c = null;
    public com.torvinor.rtff.b4x.main _main = null;
    public com.torvinor.rtff.b4x.geofence _geofence = null;
    public com.torvinor.rtff.b4x.theme _theme = null;
    public com.torvinor.rtff.b4x.tracker _tracker = null;
    public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
    public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
    public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
    public static Object getObject() {
        // A code module has no instance, so asking for one always throws.
        throw new RuntimeException("Code module does not support this method.");
    }
    public static String  _addphoto(anywheresoftware.b4a.BA _ba,String _factid,String _filename) throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l = _photos(_ba,_factid);
// addedAt is the current time from DateTime.Now, in milliseconds. _put then saves the whole file.
_l.Add((anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("file"),(Object)(_filename),(Object)("addedAt"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow())})).getObject());
_put(_ba,"photos."+_factid,(Object)(_l.getObject()));
return "";
}
public static String  _folder(anywheresoftware.b4a.BA _ba) throws Exception{
return anywheresoftware.b4a.keywords.Common.File.getDirInternal();
}
public static anywheresoftware.b4a.objects.collections.List  _getlist(anywheresoftware.b4a.BA _ba,String _key) throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_load(_ba);
final Object _v = _data.GetDefault((Object)(_key),anywheresoftware.b4a.keywords.Common.Null);
// A stored value that is not a java.util.List, such as a string or a missing key, never reaches
// the caller.
if (_v instanceof java.util.List) { 
return (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_v));};
// Missing or not a list: hand back an empty one.
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
return _l;
}
public static Object  _getvalue(anywheresoftware.b4a.BA _ba,String _key,Object _def) throws Exception{
_load(_ba);
return _data.GetDefault((Object)(_key),_def);
}
// Reads the saved JSON once; unreadable data is dropped.
public static String  _load(anywheresoftware.b4a.BA _ba) throws Exception{
if (_data.IsInitialized()) { 
return "";};
// Initializing before the file check means a missing file leaves an empty map, and later calls
// don't look for the file again.
_data.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(_folder(_ba),_file_name)==anywheresoftware.b4a.keywords.Common.False) { 
return "";};
try { 
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(anywheresoftware.b4a.keywords.Common.File.ReadString(_folder(_ba),_file_name));
// Replaces the empty map with the parsed top-level JSON object.
_data = _parser.NextObject();
 } 
       catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("10813449","Saved data unreadable, starting over: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(_ba)),0);
// Resets the map to empty, so the next save overwrites the unreadable file.
_data.Initialize();
 };
return "";
}
public static String  _photofolder(anywheresoftware.b4a.BA _ba) throws Exception{
// Creates the subfolder the first time it is needed.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_folder(_ba),"photos")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(_folder(_ba),"photos");};
return anywheresoftware.b4a.keywords.Common.File.Combine(_folder(_ba),"photos");
}
public static anywheresoftware.b4a.objects.collections.List  _photos(anywheresoftware.b4a.BA _ba,String _factid) throws Exception{
return _getlist(_ba,"photos."+_factid);
}
public static String  _process_globals() throws Exception{
_data = new anywheresoftware.b4a.objects.collections.Map();
_file_name = "rtff.json";
return "";
}
public static String  _put(anywheresoftware.b4a.BA _ba,String _key,Object _value) throws Exception{
_load(_ba);
// Every put writes the entire map to disk, not just the changed key.
_data.Put((Object)(_key),_value);
_save(_ba);
return "";
}
public static String  _remove(anywheresoftware.b4a.BA _ba,String _key) throws Exception{
_load(_ba);
 // Skips the disk write when the key isn't there.
 if (_data.ContainsKey((Object)(_key))==anywheresoftware.b4a.keywords.Common.False) { 
return "";};
_data.Remove((Object)(_key));
_save(_ba);
return "";
}
public static String  _removephoto(anywheresoftware.b4a.BA _ba,String _factid,String _filename) throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
int _i = 0;
_l = new anywheresoftware.b4a.objects.collections.List();
_l = _photos(_ba,_factid);
// Walk backwards so removals don't shift the indexes still to visit.
{
final int step = -1;
final int limit = (int) (0);
// For a list of three entries, the index goes 2, 1, 0. Every entry whose "file" matches is
// removed, not just the first one.
for (_i = (int) (_l.getSize()-1); (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step))) {
if ((((anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_l.Get(_i)))).Get((Object)("file"))).equals((Object)(_filename))) { 
_l.RemoveAt(_i);};
 }
};
// The filtered list is saved even when nothing matched. The image file is deleted only if it
// exists.
_put(_ba,"photos."+_factid,(Object)(_l.getObject()));
if (anywheresoftware.b4a.keywords.Common.File.Exists(_photofolder(_ba),_filename)) { 
anywheresoftware.b4a.keywords.Common.File.Delete(_photofolder(_ba),_filename);};
return "";
}
public static String  _save(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _g = null;
_g = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();
_g.Initialize(_data);
anywheresoftware.b4a.keywords.Common.File.WriteString(_folder(_ba),_file_name,_g.ToString());
return "";
}
public static String  _vehicleid(anywheresoftware.b4a.BA _ba) throws Exception{
String _id = "";
anywheresoftware.b4j.object.JavaObject _uuid = null;
_id = BA.ObjectToString(_getvalue(_ba,"vehicleId",(Object)("")));
// The stored id is accepted only if it is exactly 36 characters of lowercase hex digits and
// hyphens. An empty or malformed value is replaced.
if (anywheresoftware.b4a.keywords.Common.Regex.IsMatch("[0-9a-f-]{36}",_id)) { 
return _id;};
// No valid id stored yet: make a random UUID and keep it.
_uuid = new anywheresoftware.b4j.object.JavaObject();
_uuid.InitializeStatic("java.util.UUID");
// Lowercasing keeps the new id inside the pattern above, so later calls return it instead of
// making another one.
_id = BA.ObjectToString(_uuid.RunMethodJO("randomUUID",(Object[])(anywheresoftware.b4a.keywords.Common.Null)).RunMethod("toString",(Object[])(anywheresoftware.b4a.keywords.Common.Null))).toLowerCase(anywheresoftware.b4a.keywords.Common.stringLocale);
_put(_ba,"vehicleId",(Object)(_id));
return _id;
}
}
