/*
 * Shows one coupon, held as a map, on a scrolling page. A caller passes the map to _show, which
 * also clears _counter. When the page appears or resizes, _render rebuilds every view in the
 * scroll panel from that map and from the status the main page's _effectivestatus returns for it.
 * Button taps hand the phone or address to the main page, or set _counter and redraw with a larger
 * code. Appearing reports "viewed" and the show button reports "shown", each with the coupon's
 * issueId.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class couponpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares it; only the first innerInitialize fills it, through
     * loadHtSubs.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // ba is built only on the first call, but the class_globals step below runs on every call,
        // so calling this again resets the page fields.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.couponpage");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.torvinor.rtff.b4x.couponpage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _root = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
/**
 * Coupon data read by key: issueId, businessName, town, title, details, phone, address, code,
 * redeemedAt, expiresAt and terms. Every key except issueId has a default when absent.
 */
public anywheresoftware.b4a.objects.collections.Map _coupon = null;
public boolean _counter = false;
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
/**
 * Renders before reporting "viewed". issueId is read with Get and no default, so a coupon map must
 * carry it.
 */
public String  _b4xpage_appear() throws Exception{
_render();
b4xpages._mainpage(ba)._couponevent((int)(BA.ObjectToNumber(_coupon.Get((Object)("issueId")))),"viewed");
return "";
}
/**
 * Nothing is drawn here. _render returns early while the root width is still 0, so the first
 * drawing waits for a resize or an appear.
 */
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.setColor(theme._bg);
b4xpages._settitle(ba,couponpage.this,"Coupon");
_sv = theme._newscroll(ba,_root);
return "";
}
/**
 * Redraws after resizing, because every width in _render comes from the root width.
 */
public String  _b4xpage_resize(int _width,int _height) throws Exception{
theme._resizescroll(ba,_sv,_width,_height);
_render();
return "";
}
/**
 * The Call button is only added when phone is non-empty, so the empty default is not expected in
 * practice.
 */
public String  _btncall_click() throws Exception{
b4xpages._mainpage(ba)._callphone(BA.ObjectToString(_coupon.GetDefault((Object)("phone"),(Object)(""))));
return "";
}
public String  _btndirections_click() throws Exception{
b4xpages._mainpage(ba)._opendirections(BA.ObjectToString(_coupon.GetDefault((Object)("address"),(Object)(""))));
return "";
}
public String  _btnmap_click() throws Exception{
b4xpages._mainpage(ba)._openmap(BA.ObjectToString(_coupon.GetDefault((Object)("address"),(Object)(""))));
return "";
}
public String  _btnshow_click() throws Exception{
// Set before _render, so the redraw uses the 44-size font and the 140dip box for the code and
// leaves out the show button.
_counter = __c.True;
_render();
b4xpages._mainpage(ba)._couponevent((int)(BA.ObjectToNumber(_coupon.Get((Object)("issueId")))),"shown");
return "";
}
public String  _class_globals() throws Exception{
_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_coupon = new anywheresoftware.b4a.objects.collections.Map();
//Set once the coupon has been shown at the counter
_counter = false;
return "";
}
/**
 * Adds a wrapping label at (theme._pad, top) with width w, sizes it to its measured text height
 * and returns its bottom edge. For example, top 100 with a measured height of 40 returns 140.
 */
public int  _addtext(anywheresoftware.b4a.objects.B4XViewWrapper _parent,String _t,float _size,boolean _bold,int _clr,int _top,int _w) throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _l = null;
int _h = 0;
if ((_t).equals("")) { 
// Empty text adds no view and returns top unchanged, though callers still add their own gap
// afterwards.
if (true) return _top;};
_l = new anywheresoftware.b4a.objects.B4XViewWrapper();
_l = theme._newlabel(ba,"",_size,_bold,_clr);
_l.setText(BA.ObjectToCharSequence(_t));
// The 10dip height is a placeholder until the text is measured below.
_parent.AddView((android.view.View)(_l.getObject()),theme._pad,_top,_w,__c.DipToCurrent((int) (10)));
_h = theme._textheight(ba,_l,_w);
_l.setHeight(_h);
return (int) (_top+_h);
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _render() throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _host = null;
int _y = 0;
int _w = 0;
int _third = 0;
int _x = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _code = null;
int _codeheight = 0;
String _expiry = "";
String _status = "";
String _phone = "";
String _address = "";
String _oldformat = "";
// Skips drawing until a coupon has been set and the root has a width.
if (_coupon.IsInitialized()==__c.False || _root.getWidth()==0) { 
if (true) return "";};
_status = b4xpages._mainpage(ba)._effectivestatus(_coupon);
_host = new anywheresoftware.b4a.objects.B4XViewWrapper();
_host = (anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (java.lang.Object)(_sv.getPanel().getObject())));
// Clears the previous render so that repeated renders do not stack views.
_host.RemoveAllViews();
_y = __c.DipToCurrent((int) (16));
// Content width is the root width minus the padding on both sides.
_w = (int) (_root.getWidth()-theme._pad*2);
// The literal prefix keeps this header text non-empty, so it is drawn even when businessName and
// town are both missing.
_y = _addtext(_host,"Coupon from "+BA.ObjectToString(_coupon.GetDefault((Object)("businessName"),(Object)("")))+" · "+BA.ObjectToString(_coupon.GetDefault((Object)("town"),(Object)(""))),(float) (14),__c.False,theme._muted,_y,_w)+__c.DipToCurrent((int) (6));
_y = _addtext(_host,BA.ObjectToString(_coupon.GetDefault((Object)("title"),(Object)(""))),(float) (24),__c.True,theme._text,_y,_w)+__c.DipToCurrent((int) (8));
_y = _addtext(_host,BA.ObjectToString(_coupon.GetDefault((Object)("details"),(Object)(""))),(float) (16),__c.False,theme._text,_y,_w)+__c.DipToCurrent((int) (16));
_phone = BA.ObjectToString(_coupon.GetDefault((Object)("phone"),(Object)("")));
_address = BA.ObjectToString(_coupon.GetDefault((Object)("address"),(Object)("")));
if ((_phone).equals("") == false || (_address).equals("") == false) { 
// A third of the width after two 10dip gaps. For w=320dip that gives
// (320-20)/3 = 100, so Call, Map and Directions fill the row.
_third = (int) ((_w-__c.DipToCurrent((int) (20)))/(double)3);
_x = theme._pad;
if ((_phone).equals("") == false) { 
_host.AddView((android.view.View)(theme._newbutton(ba,"btnCall","Call",__c.False).getObject()),theme._pad,_y,_third,theme._button_height);
// Map and Directions start after Call only if Call exists. With no phone, Map sits at pad and
// Directions at pad+110dip (for a 100dip button).
_x = (int) (_x+_third+__c.DipToCurrent((int) (10)));
 };
if ((_address).equals("") == false) { 
_host.AddView((android.view.View)(theme._newbutton(ba,"btnMap","Map",__c.False).getObject()),_x,_y,_third,theme._button_height);
_x = (int) (_x+_third+__c.DipToCurrent((int) (10)));
_host.AddView((android.view.View)(theme._newbutton(ba,"btnDirections","Directions",__c.False).getObject()),_x,_y,_third,theme._button_height);
 };
// The row height is added whichever buttons were placed.
_y = (int) (_y+theme._button_height+__c.DipToCurrent((int) (6)));
if ((_address).equals("") == false) { 
_y = _addtext(_host,theme._route_hint,(float) (13),__c.False,theme._muted,_y,_w);};
_y = (int) (_y+__c.DipToCurrent((int) (10)));
 };
_code = new anywheresoftware.b4a.objects.B4XViewWrapper();
_code = theme._newlabel(ba,"",(float) (30),__c.False,__c.Colors.Black);
_code.setText(BA.ObjectToCharSequence(_coupon.GetDefault((Object)("code"),(Object)(""))));
//The code is drawn larger once shown at the counter
_code.setFont(theme._monofont(ba,__c.Not(_counter) ? (float) (30) : (float) (44)));
_code.SetColorAndBorder(__c.Colors.White,__c.DipToCurrent((int) (2)),theme._line,__c.DipToCurrent((int) (12)));
_code.SetTextAlignment("CENTER","CENTER");
// The box height follows _counter in the same way: 90dip before, 140dip after.
_codeheight = __c.Not(_counter) ? __c.DipToCurrent((int) (90)) : __c.DipToCurrent((int) (140));
_host.AddView((android.view.View)(_code.getObject()),theme._pad,_y,_w,_codeheight);
if ((_status).equals("active") == false) { 
// A coupon that is not active has its code dimmed to half opacity. A duration of 0 applies this at
// once.
_code.SetAlphaAnimated((int) (0),(float) (0.5));};
_y = (int) (_y+_codeheight+__c.DipToCurrent((int) (12)));
// The counter button is offered only once, for an active coupon not yet shown.
if ((_status).equals("active") && __c.Not(_counter)) { 
_host.AddView((android.view.View)(theme._newbutton(ba,"btnShow","Show at the counter",__c.True).getObject()),theme._pad,_y,_w,theme._button_height);
_y = (int) (_y+theme._button_height+__c.DipToCurrent((int) (12)));
 };
//Use a readable date format here and restore the previous one afterwards
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MMM d, yyyy");
// Redeemed coupons show redeemedAt, expired ones show expiresAt, and any other status shows
// expiresAt as a use-by date. Missing timestamps fall back to 0.
if ((_status).equals("redeemed")) { 
_expiry = "Used on "+anywheresoftware.b4a.keywords.Common.DateTime.Date(BA.ObjectToLongNumber(_coupon.GetDefault((Object)("redeemedAt"),(Object)(0))))+".";
 } else if ((_status).equals("expired")) { 
_expiry = "Expired on "+anywheresoftware.b4a.keywords.Common.DateTime.Date(BA.ObjectToLongNumber(_coupon.GetDefault((Object)("expiresAt"),(Object)(0))))+".";
 } else { 
_expiry = "Use by "+anywheresoftware.b4a.keywords.Common.DateTime.Date(BA.ObjectToLongNumber(_coupon.GetDefault((Object)("expiresAt"),(Object)(0))))+". Show this code when you pay.";
 };
// Restored before any further drawing. No return sits between setting and restoring the format.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
// For a coupon that is not active, the expiry line is bold and muted.
_y = _addtext(_host,_expiry,(float) (15),(_status).equals("active") == false,(_status).equals("active") ? theme._text : theme._muted,_y,_w)+__c.DipToCurrent((int) (10));
_y = _addtext(_host,BA.ObjectToString(_coupon.GetDefault((Object)("terms"),(Object)(""))),(float) (13),__c.False,theme._muted,_y,_w)+__c.DipToCurrent((int) (16));
// The scroll content height becomes the final y, so the whole page can scroll.
theme._setscrollheight(ba,_sv,_y);
return "";
}
/**
 * Only stores the map and resets _counter. Drawing happens on the next appear or resize.
 */
public String  _show(anywheresoftware.b4a.objects.collections.Map _c) throws Exception{
_coupon = _c;
_counter = __c.False;
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED"))
	return _b4xpage_created((anywheresoftware.b4a.objects.B4XViewWrapper) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
