/*
 * Lists the fun facts kept for one badge. _show stores a badge key, and on appear or resize
 * _render finds the badge through the main page's _findbadge. It then fetches the badge's facts
 * with _badgefacts and draws a title, a count line and one card per fact into the scroll panel.
 * Each card's Read aloud button carries its fact's index in _shown as its tag. _btnread_click uses
 * that index to send the title and fact to the main page's speech object. Each render replaces
 * _shown, so tags always index the list that was last drawn.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class factspage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares it; only the first innerInitialize fills it.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // ba is built only once, but the class_globals step below runs on every call and resets
        // the fields, including _shown.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.factspage");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.torvinor.rtff.b4x.factspage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _root = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
/**
 * Badge key passed to the main page's _findbadge on each render.
 */
public String _key = "";
public anywheresoftware.b4a.objects.collections.List _shown = null;
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
public String  _b4xpage_appear() throws Exception{
_render();
return "";
}
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.setColor(theme._bg);
b4xpages._settitle(ba,factspage.this,"Fun facts");
_sv = theme._newscroll(ba,_root);
return "";
}
public String  _b4xpage_resize(int _width,int _height) throws Exception{
theme._resizescroll(ba,_sv,_width,_height);
_render();
return "";
}
public String  _btnread_click() throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _b = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _fact = null;
_b = new anywheresoftware.b4a.objects.B4XViewWrapper();
// Sender is the Read aloud button that was tapped.
_b = (anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), __c.Sender(ba)));
//The button's tag holds the index of its fact in Shown
_i = (int) (BA.ObjectToNumber(_b.getTag()));
// Ignores a tag that falls outside the current list, returning without speaking.
if (_i<0 || _i>=_shown.getSize()) { 
if (true) return "";};
_fact = new anywheresoftware.b4a.objects.collections.Map();
// For example, the third card carries tag 2 and reads _shown.Get(2).
_fact = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_shown.Get(_i))));
// Speaks the title and the fact joined by ". ", with empty text for any missing key.
b4xpages._mainpage(ba)._speech._readnow(BA.ObjectToString(_fact.GetDefault((Object)("title"),(Object)("")))+". "+BA.ObjectToString(_fact.GetDefault((Object)("fact"),(Object)(""))));
return "";
}
public String  _class_globals() throws Exception{
_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_key = "";
//Facts on this screen, by card index
_shown = new anywheresoftware.b4a.objects.collections.List();
return "";
}
/**
 * Builds one card panel at (x, y) with width w. It stacks the category chip, title, fact text,
 * heard date and Read aloud button, and _h tracks the running offset inside the card. Finally it
 * sets the card height and returns the y just below the card. For example, with a chip and a title
 * measured at 40dip, _h goes 12 → 42 → 86 before the fact text.
 */
public int  _addfactcard(anywheresoftware.b4a.objects.B4XViewWrapper _parent,anywheresoftware.b4a.objects.collections.Map _fact,int _i,int _x,int _y,int _w) throws Exception{
int _pad = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _card = null;
int _h = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _chip = null;
String _cat = "";
anywheresoftware.b4a.objects.B4XViewWrapper _t = null;
anywheresoftware.b4a.objects.B4XViewWrapper _f = null;
long _seenat = 0L;
anywheresoftware.b4a.objects.B4XViewWrapper _when = null;
anywheresoftware.b4a.objects.B4XViewWrapper _play = null;
//Card inner padding
_pad = __c.DipToCurrent((int) (12));
_card = new anywheresoftware.b4a.objects.B4XViewWrapper();
_card = _xui.CreatePanel(ba,"");
_card.SetColorAndBorder(theme._surface,__c.DipToCurrent((int) (1)),theme._line,__c.DipToCurrent((int) (12)));
//Height is set once the content is laid out
_parent.AddView((android.view.View)(_card.getObject()),_x,_y,_w,__c.DipToCurrent((int) (10)));
_h = _pad;
_cat = BA.ObjectToString(_fact.GetDefault((Object)("category"),(Object)("")));
// The chip appears only for a non-empty category, which also guarantees the substring calls below
// have a first character.
if ((_cat).equals("") == false) { 
_chip = new anywheresoftware.b4a.objects.B4XViewWrapper();
_chip = theme._newlabel(ba,"",(float) (13),__c.True,theme._chiptext);
// Capitalises only the first letter, so "history" becomes "History".
_chip.setText(BA.ObjectToCharSequence(_cat.substring((int) (0),(int) (1)).toUpperCase(anywheresoftware.b4a.keywords.Common.stringLocale)+_cat.substring((int) (1))));
theme._stylepill(ba,_chip,theme._chip,theme._chiptext);
// The chip has a fixed 110x24dip size, and the 30dip advance leaves a 6dip gap below it.
_card.AddView((android.view.View)(_chip.getObject()),_pad,_h,__c.DipToCurrent((int) (110)),__c.DipToCurrent((int) (24)));
_h = (int) (_h+__c.DipToCurrent((int) (30)));
 };
_t = new anywheresoftware.b4a.objects.B4XViewWrapper();
_t = theme._newlabel(ba,"",(float) (17),__c.True,theme._text);
_t.setText(BA.ObjectToCharSequence(_fact.GetDefault((Object)("title"),(Object)(""))));
// The text width is w minus 24dip, which equals the 12dip padding on each side.
_card.AddView((android.view.View)(_t.getObject()),_pad,_h,(int) (_w-__c.DipToCurrent((int) (24))),__c.DipToCurrent((int) (10)));
_t.setHeight(theme._textheight(ba,_t,(int) (_w-__c.DipToCurrent((int) (24)))));
_h = (int) (_h+_t.getHeight()+__c.DipToCurrent((int) (4)));
_f = new anywheresoftware.b4a.objects.B4XViewWrapper();
_f = theme._newlabel(ba,"",(float) (15),__c.False,theme._text);
_f.setText(BA.ObjectToCharSequence(_fact.GetDefault((Object)("fact"),(Object)(""))));
_card.AddView((android.view.View)(_f.getObject()),_pad,_h,(int) (_w-__c.DipToCurrent((int) (24))),__c.DipToCurrent((int) (10)));
_f.setHeight(theme._textheight(ba,_f,(int) (_w-__c.DipToCurrent((int) (24)))));
_h = (int) (_h+_f.getHeight()+__c.DipToCurrent((int) (6)));
// seenAt defaults to 0, and the date line appears only for a positive value. Its format is
// whatever the caller has set, which _render sets to "MMM d, yyyy".
_seenat = BA.ObjectToLongNumber(_fact.GetDefault((Object)("seenAt"),(Object)(0)));
if (_seenat>0) { 
_when = new anywheresoftware.b4a.objects.B4XViewWrapper();
_when = theme._newlabel(ba,"",(float) (13),__c.False,theme._muted);
_when.setText(BA.ObjectToCharSequence("Heard "+__c.DateTime.Date(_seenat)));
_card.AddView((android.view.View)(_when.getObject()),_pad,_h,(int) (_w-__c.DipToCurrent((int) (24))),__c.DipToCurrent((int) (20)));
_h = (int) (_h+__c.DipToCurrent((int) (24)));
 };
_play = new anywheresoftware.b4a.objects.B4XViewWrapper();
_play = theme._newbutton(ba,"btnRead","Read aloud",__c.False);
// The tag links this button back to its fact's index in _shown.
_play.setTag((Object)(_i));
_card.AddView((android.view.View)(_play.getObject()),_pad,_h,(int) (_w-__c.DipToCurrent((int) (24))),theme._button_height);
// The final advance adds the button height plus bottom padding, giving the card's full height.
_h = (int) (_h+theme._button_height+_pad);
_card.setHeight(_h);
return (int) (_y+_h);
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// Must come after innerInitialize, because class_globals replaces _shown with a new List that this
// call then initialises.
_shown.Initialize();
return "";
}
public String  _render() throws Exception{
com.torvinor.rtff.b4x.b4xmainpage _page = null;
anywheresoftware.b4a.objects.collections.Map _badge = null;
int _pad = 0;
int _w = 0;
int _y = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _title = null;
anywheresoftware.b4a.objects.B4XViewWrapper _sub = null;
int _i = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _empty = null;
anywheresoftware.b4a.objects.B4XViewWrapper _host = null;
String _oldformat = "";
// Nothing is drawn until the root has a width.
if (_root.getWidth()==0) { 
if (true) return "";};
_page = b4xpages._mainpage(ba);
_badge = new anywheresoftware.b4a.objects.collections.Map();
_badge = _page._findbadge(_key);
_host = new anywheresoftware.b4a.objects.B4XViewWrapper();
_host = (anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (java.lang.Object)(_sv.getPanel().getObject())));
// The panel is cleared before the badge check, so an unknown key leaves an empty page rather than
// stale cards.
_host.RemoveAllViews();
if (_badge.getSize()==0) { 
if (true) return "";};
_pad = theme._pad;
_w = (int) (_root.getWidth()-_pad*2);
_y = __c.DipToCurrent((int) (16));
// Replaces the list that button tags index into.
_shown = _page._badgefacts(_badge);
_title = new anywheresoftware.b4a.objects.B4XViewWrapper();
_title = theme._newlabel(ba,"",(float) (22),__c.True,theme._text);
_title.setText(BA.ObjectToCharSequence("Fun facts from "+BA.ObjectToString(_badge.GetDefault((Object)("name"),(Object)("")))));
_host.AddView((android.view.View)(_title.getObject()),_pad,_y,_w,__c.DipToCurrent((int) (10)));
_title.setHeight(theme._textheight(ba,_title,_w));
_y = (int) (_y+_title.getHeight()+__c.DipToCurrent((int) (4)));
_sub = new anywheresoftware.b4a.objects.B4XViewWrapper();
_sub = theme._newlabel(ba,"",(float) (14),__c.False,theme._muted);
// Picks singular or plural: a size of 1 gives "1 fun fact you heard here", and 3 gives "3 fun
// facts you heard here".
_sub.setText(BA.ObjectToCharSequence(BA.ObjectToString(__c.Not(_shown.getSize()==1)?(Object)(BA.NumberToString(_shown.getSize())+" fun facts"):(Object)("1 fun fact"))+" you heard here"));
_host.AddView((android.view.View)(_sub.getObject()),_pad,_y,_w,__c.DipToCurrent((int) (22)));
// The fixed 34dip step is the 22dip count label plus a 12dip gap.
_y = (int) (_y+__c.DipToCurrent((int) (34)));
//Use a readable date format for the cards and restore the previous one afterwards
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MMM d, yyyy");
{
final int step14 = 1;
// With an empty list the limit is -1, so the loop body never runs.
final int limit14 = (int) (_shown.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit14 ;_i = _i + step14 ) {
// Each card is followed by a 12dip gap.
_y = (int) (_addfactcard(_host,(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_shown.Get(_i)))),_i,_pad,_y,_w)+__c.DipToCurrent((int) (12)));
 }
};
// A message replaces the cards when the badge has no saved facts.
if (_shown.getSize()==0) { 
_empty = new anywheresoftware.b4a.objects.B4XViewWrapper();
_empty = theme._newlabel(ba,"",(float) (15),__c.False,theme._muted);
_empty.setText(BA.ObjectToCharSequence("No fun facts saved for "+BA.ObjectToString(_badge.GetDefault((Object)("name"),(Object)("")))+" yet. They are kept from the next visit on."));
_host.AddView((android.view.View)(_empty.getObject()),_pad,_y,_w,__c.DipToCurrent((int) (10)));
_empty.setHeight(theme._textheight(ba,_empty,_w));
_y = (int) (_y+_empty.getHeight()+__c.DipToCurrent((int) (12)));
 };
// Restores the date format that was saved before the cards were drawn.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
// An extra 8dip at the bottom keeps the last card clear of the edge when scrolled.
theme._setscrollheight(ba,_sv,(int) (_y+__c.DipToCurrent((int) (8))));
return "";
}
/**
 * Only stores the key. The page is drawn on its next appear or resize.
 */
public String  _show(String _k) throws Exception{
_key = _k;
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
