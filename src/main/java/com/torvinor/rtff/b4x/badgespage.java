package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

/**
 * Page that shows every earned badge as a tile in a grid of _columns tiles per row, grouped under
 * a header for each day. It reads the badges from the main page, and its tile taps call back into
 * the main page.
 */
public class badgespage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances and filled only once, by the first instance that initializes; later
     * instances pass it to their BA and skip the reflection scan.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Must run before anything else: the later methods use _xui, _sv and _columns, which only
     * _class_globals sets up. The BA is created only on the first call, so calling this again just
     * re-runs class_globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.badgespage");
        if (htSubs == null) {
            ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.torvinor.rtff.b4x.badgespage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public B4XViewWrapper _root = null;
public B4XViewWrapper.XUI _xui = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
/**
 * Tiles per row. It divides the usable width in _render to get the tile width, and _render starts
 * a new row when the column counter reaches it.
 */
public int _columns = 0;
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
/**
 * Tile views are added in order: initials circle, optional corner marker, name label, then the
 * full-size hit label. The hit label is added last, so it sits above the others and gets the
 * touches.
 */
public String  _addtile(B4XViewWrapper _grid,anywheresoftware.b4a.objects.collections.Map _b,int _x,int _y,int _w,int _h,boolean _hascoupon) throws Exception{
String _nm = "";
B4XViewWrapper _tile = null;
int _s = 0;
B4XViewWrapper _circ = null;
B4XViewWrapper _marker = null;
B4XViewWrapper _lblname = null;
B4XViewWrapper _hit = null;
_nm = BA.ObjectToString(_b.GetDefault((Object)("name"),(Object)("")));
_tile = new B4XViewWrapper();
_tile = _xui.CreatePanel(ba,"");
_grid.AddView((android.view.View)(_tile.getObject()),_x,_y,_w,_h);
// Circle diameter. Horizontal centering uses (w-s)/2: with w=120 and s=60 the circle starts at 30.
_s = Common.DipToCurrent(60);
_circ = new B4XViewWrapper();
_circ = _theme._newlabel(ba,"",(float)(20),anywheresoftware.b4a.keywords.Common.True,__c.Colors.White);
_circ.setText(BA.ObjectToCharSequence(_theme._initials(ba,_nm)));
// The colour key joins name and region, so two badges with the same name but different regions
// give _medalcolor different inputs. A corner radius of s/2 (30 for s=60) turns the square label
// into a circle.
_circ.SetColorAndBorder(_theme._medalcolor(ba,_nm+BA.ObjectToString(_b.GetDefault((Object)("region"),(Object)("")))),Common.DipToCurrent(3),_theme._surface,(int)(_s/(double)2));
_circ.SetTextAlignment("CENTER","CENTER");
_tile.AddView((android.view.View)(_circ.getObject()),(int)((_w-_s)/(double)2),Common.DipToCurrent(4),_s,_s);
// Small marker at the circle's corner: a ticket for an active coupon, otherwise a pencil for a written note
if ((_b.GetDefault((Object)("note"),(Object)("")).equals((Object)(""))==false || _hascoupon)) {
_marker = new B4XViewWrapper();
_marker = _theme._newlabel(ba,"",(float)(13),anywheresoftware.b4a.keywords.Common.False,_theme._text);
_marker.setText(BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.IIf(_hascoupon,BA.ObjectToString("\ud83c\udf9f"),BA.ObjectToString("\u270e"))));
// Left edge is the circle's right edge minus 14dip, so the 24dip box overlaps the circle's
// top-right corner. With w=120 and s=60: 90-14=76.
_tile.AddView((android.view.View)(_marker.getObject()),(int)((_w+_s)/(double)2-Common.DipToCurrent(14)),(int) (0),Common.DipToCurrent(24),Common.DipToCurrent(24));
 };
_lblname = new B4XViewWrapper();
_lblname = _theme._newlabel(ba,"",(float)(13),anywheresoftware.b4a.keywords.Common.False,_theme._text);
_lblname.setText(BA.ObjectToCharSequence(_nm));
_lblname.SetTextAlignment("TOP","CENTER");
// Fills the space under the circle with a 2dip inset on each side. With h=112 and s=60 it starts
// 68dip down and is 44dip tall.
_tile.AddView((android.view.View)(_lblname.getObject()),Common.DipToCurrent(2),(int)(_s+Common.DipToCurrent(8)),(int)(_w-Common.DipToCurrent(4)),(int)(_h-_s-Common.DipToCurrent(8)));
// Full-size label on top of the tile that raises the Tile_Click / Tile_LongClick events
_hit = new B4XViewWrapper();
_hit = _theme._newlabel(ba,"tile",(float)(13),anywheresoftware.b4a.keywords.Common.False,_theme._text);
// The badge key is stored as the tag so _tile_click and _tile_longclick can tell which badge was
// touched.
_hit.setTag(_b.Get((Object)("key")));
_tile.AddView((android.view.View)(_hit.getObject()),(int)(0),(int)(0),_w,_h);
return "";
}
/**
 * Rebuilds every time the page is shown, so new badges and coupon changes appear without a resize.
 */
public String  _b4xpage_appear() throws Exception{
_render();
return "";
}
/**
 * Only builds the scroll view here. Drawing waits for _b4xpage_resize or _b4xpage_appear, because
 * _render does nothing while the root width is still 0.
 */
public String  _b4xpage_created(B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.setColor(_theme._bg);
_b4xpages._settitle(ba,this,"Badges");
_sv = _theme._newscroll(ba,_root);
return "";
}
public String  _b4xpage_resize(int _width,int _height) throws Exception{
// The scroll view is resized first so _render measures against the new root size.
_theme._resizescroll(ba,_sv,_width,_height);
_render();
return "";
}
public String  _class_globals() throws Exception{
_root = new B4XViewWrapper();
_xui = new B4XViewWrapper.XUI();
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_columns = (int) (3);
return "";
}
/**
 * Counts entries whose earnedAt falls on the given day key and returns a phrase with the right
 * plural: 1 gives "1 town", 0 or 2 give "0 towns" or "2 towns". An entry with no earnedAt is
 * treated as timestamp 0.
 */
public String  _counton(anywheresoftware.b4a.objects.collections.List _badges,String _key) throws Exception{
int _n = 0;
anywheresoftware.b4a.objects.collections.Map _b = null;
_n = (int) (0);
_b = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group5 = _badges;
final int groupLen5 = group5.getSize()
;int index5 = 0;
;
for (; index5 < groupLen5;index5++){
_b = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group5.Get(index5)));
if (_daykey(BA.ObjectToLongNumber(_b.GetDefault((Object)("earnedAt"),(Object)(0)))).equals(_key)) { 
_n = (int) (_n+1);};
 }
};
return BA.NumberToString(_n)+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.IIf(_n==1,(Object)(" town"),(Object)(" towns")));
}
/**
 * Key is the year and day-of-year joined by a dash, without padding. For day 45 of year Y it is
 * "Y-45". The dash keeps keys from different years apart.
 */
public String  _daykey(long _ts) throws Exception{
return BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_ts))+"-"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfYear(_ts));
}
public String  _daylabel(long _ts) throws Exception{
long _now = 0L;
String _prev = "";
String _lbl = "";
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
if (_daykey(_ts).equals(_daykey(_now))) { 
return "Today";};
// The same instant shifted back one day. Its key matches only timestamps from the previous
// calendar day.
if (_daykey(_ts).equals(_daykey(anywheresoftware.b4a.keywords.Common.DateTime.Add(_now,(int) (0),(int) (0),(int) (-1))))) { 
return "Yesterday";};
// Temporarily switch the global date format, then restore it
_prev = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
// Dates in the current year show the weekday with no year. Older dates include the year.
if (anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_ts)==anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_now)) { 
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("EEE, MMM d");
}else {
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MMM d, yyyy");
};
_lbl = anywheresoftware.b4a.keywords.Common.DateTime.Date(_ts);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_prev);
return _lbl;
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Clears and redraws all content from the main page's badge list. A header starts whenever an
 * entry's day key differs from the previous entry's key, so only consecutive entries of the same
 * day share a header.
 */
public String  _render() throws Exception{
com.torvinor.rtff.b4x.b4xmainpage _mp = null;
B4XViewWrapper _cp = null;
int _pad = 0;
int _width = 0;
int _y = 0;
anywheresoftware.b4a.objects.collections.List _badges = null;
B4XViewWrapper _info = null;
B4XViewWrapper _summary = null;
int _tw = 0;
int _th = 0;
anywheresoftware.b4a.objects.collections.Map _b = null;
String _lastday = "";
int _col = 0;
int _i = 0;
long _ts = 0L;
String _dk = "";
int _x = 0;
B4XViewWrapper _head = null;
// Before the first layout the width is 0, and every size below would be computed from it.
if (_root.getWidth()==0) { 
return "";};
_mp = _b4xpages._mainpage(ba);
_cp = new B4XViewWrapper();
_cp = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),_sv.getPanel().getObject());
// Without this, each render would stack new views on top of the old ones.
_cp.RemoveAllViews();
_pad = _theme._pad;
_width = _root.getWidth();
_y = Common.DipToCurrent(12);
_badges = new anywheresoftware.b4a.objects.collections.List();
_badges = _mp._badges;
if (_badges.getSize()==0) { 
_info = new B4XViewWrapper();
_info = _theme._newlabel(ba,"",(float)(16),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_info.setText(BA.ObjectToCharSequence("No badges yet. Every town you drive into on a trip earns one."));
_cp.AddView((android.view.View)(_info.getObject()),_pad,_y,(int)(_width-_pad*2),Common.DipToCurrent(80));
// Scroll height is the 12dip top offset plus 100dip, enough for the 80dip message.
_theme._setscrollheight(ba,_sv,_y+Common.DipToCurrent(100));
return "";
 };
_summary = new B4XViewWrapper();
_summary = _theme._newlabel(ba,"",(float)(14),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_summary.setText(BA.ObjectToCharSequence(BA.NumberToString(_badges.getSize())+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.IIf(_badges.getSize()==1,(Object)(" town"),(Object)(" towns")))+". Tap a badge to write about that part of your trip and claim your coupons. Press and hold one to read its fun facts again."));
// Added with a placeholder height, then set to the measured text height for the wrapped width, so
// the next row starts right below the wrapped text.
_cp.AddView((android.view.View)(_summary.getObject()),_pad,_y,(int)(_width-_pad*2),Common.DipToCurrent(10));
_summary.setHeight(_theme._textheight(ba,_summary,(int)(_width-_pad*2)));
_y = (int)(_y+_summary.getHeight()+Common.DipToCurrent(10));
// Usable width split into equal columns and truncated to int. With width 360, pad 16 and 3
// columns: 328/3 gives 109.
_tw = (int) ((_width-_pad*2)/(double)_columns);
_th = Common.DipToCurrent(112);
_b = new anywheresoftware.b4a.objects.collections.Map();
_lastday = "";
_col = (int) (0);
{
final int step42 = 1;
final int limit42 = (int) (_badges.getSize()-1);
for (_i = (int) (0) ; (step42 > 0 && _i <= limit42) || (step42 < 0 && _i >= limit42); _i = ((int)(0 + _i + step42))) {
_b = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_badges.Get(_i)));
_ts = BA.ObjectToLongNumber(_b.GetDefault((Object)("earnedAt"),(Object)(0)));
_dk = _daykey(_ts);
// A new day starts a new row with a header
if ((_dk).equals(_lastday) == false) {
_lastday = _dk;
// A partly filled row has not moved y yet, so the header is pushed below it. A full row already
// moved y in the check at the end of the loop.
if (_col>0) { 
_y = (int)(_y+_th);};
_col = (int) (0);
_head = new B4XViewWrapper();
_head = _theme._newlabel(ba,"",(float)(15),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_head.setText(BA.ObjectToCharSequence(_daylabel(_ts)+"   "+_counton(_badges,_dk)));
_cp.AddView((android.view.View)(_head.getObject()),_pad,(int)(_y+Common.DipToCurrent(8)),(int)(_width-_pad*2),Common.DipToCurrent(28));
// Header band of 40dip: an 8dip gap, the 28dip label, then 4dip of space.
_y = (int)(_y+Common.DipToCurrent(40));
 };
_x = (int)(_pad+_col*_tw);
// Coupon state is looked up on the main page for each badge key on every render.
_addtile(_cp,_b,_x,_y,_tw,_th,_mp._hasactivecoupon(BA.ObjectToString(_b.Get((Object)("key")))));
_col = (int) (_col+1);
if (_col==_columns) { 
_y = (int)(_y+_th);
_col = (int) (0);
 };
 }
};
// Closes the last row if it was only partly filled, so the scroll height covers it.
if (_col>0) { 
_y = (int)(_y+_th);};
// Adds a 16dip bottom margin below the last row.
_theme._setscrollheight(ba,_sv,_y+Common.DipToCurrent(16));
return "";
}
public String  _tile_click() throws Exception{
B4XViewWrapper _hit = null;
_hit = new B4XViewWrapper();
// The sender is the hit label from _addtile, and its tag holds the badge key.
_hit = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),anywheresoftware.b4a.keywords.Common.Sender(ba));
_b4xpages._mainpage(ba)._openjournal(BA.ObjectToString(_hit.getTag()));
return "";
}
public String  _tile_longclick() throws Exception{
B4XViewWrapper _hit = null;
_hit = new B4XViewWrapper();
_hit = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),anywheresoftware.b4a.keywords.Common.Sender(ba));
// A long press opens the badge facts instead of the journal, using the same key.
_b4xpages._mainpage(ba)._openbadgefacts(BA.ObjectToString(_hit.getTag()));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Stores the sender before dispatching, so Sender(ba) inside the called method returns it.
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED")) {
return _b4xpage_created((B4XViewWrapper) args[0]);
}
// Only B4XPAGE_CREATED is dispatched directly. Any other name returns SubNotFound.
return BA.SubDelegator.SubNotFound;
}
}
