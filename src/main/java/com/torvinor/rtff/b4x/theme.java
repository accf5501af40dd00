/*
 * Holds the app's shared look: a light or dark colour palette, spacing sizes, a hint string, and
 * helpers that create and style labels, buttons, cards, pills and scroll views from that palette.
 * _process_globals must run first, because it creates the _xui and _su objects the helpers use and
 * the dip sizes. _init then reads the system night-mode flag and fills every colour field. Until
 * _init runs, all colours stay 0. Badge names map to stable colours: _huefor hashes a name to a
 * hue, and _hsvtocolor turns it into a colour whose saturation and value depend on the current
 * mode.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4j.object.JavaObject;

public class theme {
	private static theme mostCurrent = new theme();
	public static B4XViewWrapper.XUI _xui = null;
	public static StringUtils _su = null;
	public static boolean _dark = false;
	public static int _bg = 0;
	public static int _surface = 0;
	public static int _text = 0;
	public static int _muted = 0;
	public static int _line = 0;
	public static int _accent = 0;
	public static int _accenttext = 0;
	public static int _ok = 0;
	public static int _warn = 0;
	public static int _danger = 0;
	public static int _chip = 0;
	public static int _chiptext = 0;
	public static int _pad = 0;
	public static int _button_height = 0;
	public static String _route_hint = "";
	public Common __c = null;
	public main _main = null;
	public geofence _geofence = null;
	public store _store = null;
	public tracker _tracker = null;
	public b4xpages _b4xpages = null;
	public b4xcollections _b4xcollections = null;
	public httputils2service _httputils2service = null;

public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}
/**
 * Converts hue (degrees), saturation and value (both 0 to 1) to an opaque colour. c is the chroma,
 * x is the second-largest component, and m lifts all three channels to the value level. Example:
 * h=120, s=1, v=1 gives c=1 and x=1*(1-|2%2-1|)=0, so m=0. That is sector 2, so the result is
 * RGB(0,255,0).
 */
public static int  _hsvtocolor(anywheresoftware.b4a.BA _ba,int _h,float _s,float _v) throws Exception{
double _c = 0;
double _x = 0;
double _m = 0;
double _rp = 0;
double _gp = 0;
double _bp = 0;
int _i = 0;
_c = _v*_s;
_x = _c*(1-Common.Abs((_h%360)/(double)60%2-1));
_m = _v-_c;
_rp = 0;
_gp = 0;
_bp = 0;
// pick the RGB components by 60-degree hue sector
_i = (int) (Common.Floor((_h%360)/(double)60));
// A hue from 0 to 359 gives a sector of 0 to 5. Sector 5, and any other value such as one from a
// negative hue, takes the default branch.
switch (_i) {
case 0: {
_rp = _c;
_gp = _x;
_bp = 0;
 break; }
case 1: {
_rp = _x;
_gp = _c;
_bp = 0;
 break; }
case 2: {
_rp = 0;
_gp = _c;
_bp = _x;
 break; }
case 3: {
_rp = 0;
_gp = _x;
_bp = _c;
 break; }
case 4: {
_rp = _x;
_gp = 0;
_bp = _c;
 break; }
default: {
_rp = _c;
_gp = 0;
_bp = _x;
 break; }
}
;
// Each channel is rounded after adding m, so v=1 always lifts the largest channel to 255.
return _xui.Color_RGB((int) (Common.Round((_rp+_m)*255)),(int) (Common.Round((_gp+_m)*255)),(int) (Common.Round((_bp+_m)*255)));
}
/**
 * Hashes a name to a hue from 0 to 359 with a base-31 rolling sum, reduced mod 360 at every step
 * so the running value stays small. An empty name returns 0. The same name always gives the same
 * hue. Example: "AB" gives (0*31+65)%360=65, then (65*31+66)%360=281.
 */
public static int  _huefor(anywheresoftware.b4a.BA _ba,String _name) throws Exception{
int _h = 0;
int _i = 0;
_h = (int) (0);
{
final int step3 = 1;
final int limit3 = (int) (_name.length()-1);
for (_i = (int) (0) ; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_h = (int) ((_h*31+Common.Asc(_name.charAt(_i)))%360);
 }
};
return _h;
}
/**
 * Must run after _process_globals, because that routine resets every colour to 0. Call it again to
 * pick up a changed night mode; views styled earlier keep their old colours.
 */
public static String  _init(anywheresoftware.b4a.BA _ba) throws Exception{
_dark = _isnightmode(_ba);
if (_dark) { 
_bg = (int) (0xff0f1720);
_surface = (int) (0xff18222e);
_text = (int) (0xffeef1f4);
_muted = (int) (0xff9aa6b2);
_line = (int) (0xff2a3644);
_accent = (int) (0xfff07a3e);
_accenttext = (int) (0xff141414);
_ok = (int) (0xff4cc38a);
_warn = (int) (0xffe0a640);
_danger = (int) (0xffff8a80);
_chip = (int) (0xff3a2418);
_chiptext = (int) (0xffffb38f);
 }else {
_bg = (int) (0xfff4f1ea);
_surface = (int) (0xffffffff);
_text = (int) (0xff1b2430);
_muted = (int) (0xff5c6672);
_line = (int) (0xffe2ddd2);
_accent = (int) (0xffd9541e);
_accenttext = (int) (0xffffffff);
_ok = (int) (0xff1f7a4d);
_warn = (int) (0xffa76a00);
_danger = (int) (0xffb3261e);
_chip = (int) (0xfffde7dc);
_chiptext = (int) (0xff8a3210);
 };
return "";
}
/**
 * Makes a short badge text from a name. Example: "New York!" gives "NY", "x" gives "X" and "Ohio"
 * gives "OH".
 */
public static String  _initials(anywheresoftware.b4a.BA _ba,String _name) throws Exception{
String _cleaned = "";
String[] _parts = null;
// Strips everything except letters, digits and whitespace, then trims. After the trim the first
// part from the split below is never empty.
_cleaned = Regex.Replace("[^\\p{L}\\p{N}\\s]",_name,"").trim();
if ((_cleaned).equals("")) { 
// Returned when nothing usable is left, including for a name made only of punctuation.
return "\u2605";};
_parts = Regex.Split("\\s+",_cleaned);
if (_parts.length>1) { 
// With two or more words, only the first two words count.
return (BA.ObjectToString(_parts[(int) (0)].charAt((int) (0)))+BA.ObjectToString(_parts[(int) (1)].charAt((int) (0)))).toUpperCase(Common.stringLocale);};
if (_parts[(int) (0)].length()<2) { 
return _parts[(int) (0)].toUpperCase(Common.stringLocale);};
return _parts[(int) (0)].substring((int) (0),(int) (2)).toUpperCase(Common.stringLocale);
}
/**
 * Reads the uiMode of the application context's resource configuration through reflection. Any
 * failure is stored as the last exception and reported as not night mode, so _init falls back to
 * the light palette.
 */
public static boolean  _isnightmode(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4j.object.JavaObject _ctx = null;
anywheresoftware.b4j.object.JavaObject _res = null;
anywheresoftware.b4j.object.JavaObject _config = null;
try { _ctx = new anywheresoftware.b4j.object.JavaObject();
_ctx.InitializeStatic("anywheresoftware.b4a.BA");
_ctx = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _ctx.GetField("applicationContext"));
_res = new anywheresoftware.b4j.object.JavaObject();
_res = _ctx.RunMethodJO("getResources",(Object[])(Common.Null));
_config = new anywheresoftware.b4j.object.JavaObject();
_config = _res.RunMethodJO("getConfiguration",(Object[])(Common.Null));
// UI_MODE_NIGHT_MASK / UI_MODE_NIGHT_YES
return Bit.And((int) (BA.ObjectToNumber(_config.GetField("uiMode"))),(int) (0x30))==0x20;
} 
       catch (Exception e) {
			(_ba.processBA != null ? _ba.processBA : _ba).setLastException(e);
return false;
 }
}
/**
 * Gives each badge a stable colour from its name hash. Dark mode uses lower saturation and value
 * (0.45, 0.55) than light mode (0.55, 0.85), so the colours sit well on the darker surfaces.
 */
public static int  _medalcolor(anywheresoftware.b4a.BA _ba,String _name) throws Exception{
int _h = 0;
_h = _huefor(_ba,_name);
if (_dark) { 
return _hsvtocolor(_ba,_h,(float) (0.45),(float) (0.55));}
else {
return _hsvtocolor(_ba,_h,(float) (0.55),(float) (0.85));}
}
public static anywheresoftware.b4a.objects.B4XViewWrapper.B4XFont  _monofont(anywheresoftware.b4a.BA _ba,float _size) throws Exception{
return _xui.CreateFont(TypefaceWrapper.MONOSPACE,_size);
}
/**
 * Builds the button as a bold label so that click events arrive under the given event name. The
 * 16-size label font and _text colour set first are then replaced by _stylebutton.
 */
public static anywheresoftware.b4a.objects.B4XViewWrapper  _newbutton(anywheresoftware.b4a.BA _ba,String _eventname,String _caption,boolean _primary) throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _b = null;
_b = new anywheresoftware.b4a.objects.B4XViewWrapper();
_b = _newlabel(_ba,_eventname,(float) (16),Common.True,_text);
_b.setText(BA.ObjectToCharSequence(_caption));
_stylebutton(_ba,_b,_primary);
return _b;
}
/**
 * Creates a label that raises its events under the given event name and returns it as a
 * cross-platform view. Text is aligned top-left, which suits multi-line text measured with
 * _textheight.
 */
public static anywheresoftware.b4a.objects.B4XViewWrapper  _newlabel(anywheresoftware.b4a.BA _ba,String _eventname,float _size,boolean _bold,int _color) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
anywheresoftware.b4a.objects.B4XViewWrapper _xlbl = null;
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl.Initialize(_ba,_eventname);
_xlbl = new anywheresoftware.b4a.objects.B4XViewWrapper();
_xlbl = (anywheresoftware.b4a.objects.B4XViewWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (android.view.View)(_lbl.getObject())));
if (_bold) { 
_xlbl.setFont(_xui.CreateDefaultBoldFont(_size));}
else {
_xlbl.setFont(_xui.CreateDefaultFont(_size));};
_xlbl.setTextColor(_color);
_xlbl.SetTextAlignment("TOP","LEFT");
return _xlbl;
}
/**
 * The scroll view is sized to the parent as it is at the time of the call, and its inner panel
 * starts at height 0. Callers set the content extent with _setscrollheight and follow parent size
 * changes with _resizescroll.
 */
public static anywheresoftware.b4a.objects.ScrollViewWrapper  _newscroll(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.B4XViewWrapper _parent) throws Exception{
anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_sv.Initialize(_ba,(int) (0));
_sv.getPanel().setColor(_bg);
_parent.AddView((android.view.View)(_sv.getObject()),(int) (0),(int) (0),_parent.getWidth(),_parent.getHeight());
return _sv;
}
public static String  _process_globals() throws Exception{
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_su = new anywheresoftware.b4a.objects.StringUtils();
_dark = false;
_bg = 0;
_surface = 0;
_text = 0;
_muted = 0;
_line = 0;
_accent = 0;
_accenttext = 0;
_ok = 0;
_warn = 0;
_danger = 0;
_chip = 0;
_chiptext = 0;
// Padding and button height are stored in pixels for the current screen density, not in dip.
_pad = Common.DipToCurrent((int) (16));
_button_height = Common.DipToCurrent((int) (48));
_route_hint = "Already on a route? Tap Map, then Add stop in your maps app to keep it.";
return "";
}
public static String  _resizescroll(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ScrollViewWrapper _sv,int _w,int _h) throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _xs = null;
_xs = new anywheresoftware.b4a.objects.B4XViewWrapper();
_xs = (anywheresoftware.b4a.objects.B4XViewWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (android.view.View)(_sv.getObject())));
// A duration of 0 applies the new size at once, with the view pinned at the parent's top-left.
_xs.SetLayoutAnimated((int) (0),(int) (0),(int) (0),_w,_h);
return "";
}
/**
 * Clickability is carried by the enabled state, so a view that is not clickable also takes the
 * platform's disabled look.
 */
public static String  _setclickable(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.B4XViewWrapper _c,boolean _clickable) throws Exception{
_c.setEnabled(_clickable);
return "";
}
public static String  _setenabled(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.B4XViewWrapper _c,boolean _enabled) throws Exception{
_setclickable(_ba,_c,_enabled);
if (_enabled) { 
_c.SetAlphaAnimated((int) (0),(float) (1));}
else {
// Disabled views are faded to 40% opacity right away, with no animation, as a visual cue.
_c.SetAlphaAnimated((int) (0),(float) (0.4));};
return "";
}
/**
 * Only the inner panel's height changes. That height is what sets how far the view can scroll.
 */
public static String  _setscrollheight(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ScrollViewWrapper _sv,int _h) throws Exception{
_sv.getPanel().setHeight(_h);
return "";
}
/**
 * Primary buttons use the accent fill with a zero-width border. Secondary buttons use the surface
 * fill with a 1dip line-coloured border. Both get 12dip corners, a 16 bold font and centred text.
 */
public static String  _stylebutton(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.B4XViewWrapper _b,boolean _primary) throws Exception{
if (_primary) { 
_b.SetColorAndBorder(_accent,(int) (0),_accent,Common.DipToCurrent((int) (12)));
_b.setTextColor(_accenttext);
 }else {
_b.SetColorAndBorder(_surface,Common.DipToCurrent((int) (1)),_line,Common.DipToCurrent((int) (12)));
_b.setTextColor(_text);
 };
_b.setFont(_xui.CreateDefaultBoldFont((float) (16)));
_b.SetTextAlignment("CENTER","CENTER");
return "";
}
public static String  _stylecard(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.B4XViewWrapper _c) throws Exception{
_c.SetColorAndBorder(_surface,Common.DipToCurrent((int) (1)),_line,Common.DipToCurrent((int) (14)));
return "";
}
/**
 * The border takes the fill colour and has zero width, so the pill shows only its fill with 14dip
 * rounded ends.
 */
public static String  _stylepill(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.B4XViewWrapper _c,int _bg1,int _fg) throws Exception{
_c.SetColorAndBorder(_bg1,(int) (0),_bg1,Common.DipToCurrent((int) (14)));
_c.setTextColor(_fg);
_c.setFont(_xui.CreateDefaultBoldFont((float) (13)));
_c.SetTextAlignment("CENTER","CENTER");
return "";
}
/**
 * Measures how tall the view's current text would be when wrapped to width w, using the view
 * itself as the measuring TextView. Empty text returns 0 without measuring.
 */
public static int  _textheight(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.B4XViewWrapper _v,int _w) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _m = null;
if (_v.getText().length()==0) { 
return (int) (0);};
_m = new anywheresoftware.b4a.objects.LabelWrapper();
_m = (anywheresoftware.b4a.objects.LabelWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(), (android.widget.TextView)(_v.getObject())));
// The width must be set before measuring, because the line wrapping depends on it.
_m.setWidth(_w);
return _su.MeasureMultilineTextHeight((android.widget.TextView)(_m.getObject()),BA.ObjectToCharSequence(_v.getText()));
}
}
