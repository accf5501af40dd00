/*
 * Shows a page where the user picks why a fact is wrong, can add a comment, and sends a report to
 * the server. The caller first passes the fact, place and place suffix to _show. On each appear,
 * _render rebuilds the whole form: a radio button per entry in _reasons, then a comment box, a
 * send button and a status label. Radio changes and comment typing both call _updateform, which
 * keeps the send button enabled only when the input is complete. The send click runs a resumable
 * sub that posts the report and waits for the reply. On success it marks the fact as reported
 * through the main page and closes this page; on failure it shows the error and lets the user try
 * again.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class reportpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{

    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * Creates this instance's BA only once. The sub lookup table is loaded by reflection for the
	 * first instance and cached in the static htSubs, so later instances reuse it. It then runs
	 * _class_globals, directly through reflection in shell mode and otherwise as the
	 * "class_globals" event.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.reportpage");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
		
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", reportpage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _root = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
public anywheresoftware.b4a.objects.collections.Map _fact = null;
public anywheresoftware.b4a.objects.collections.Map _place = null;
/**
 * Suffix added after the place name in the header, separated by ", ". It is left out when empty.
 */
public String _where = "";
/**
 * Each entry is a String[3] of tag, title and description. Filled once in _initialize.
 */
public anywheresoftware.b4a.objects.collections.List _reasons = null;
public anywheresoftware.b4a.objects.collections.List _buttons = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etcomment = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblcommentlabel = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btnsend = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblstatus = null;
/**
 * Tag of the checked reason, or "" when none is picked. _show resets it.
 */
public String _picked = "";
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
// Adds a wrapped label at _y and returns the y position below it.
public int  _addtext(anywheresoftware.b4a.objects.B4XViewWrapper _parent,String _text,float _size,boolean _bold,int _color,int _y,int _w) throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _lb = null;
int _h = 0;
 // Empty text adds no view and returns _y unchanged, so it takes up no vertical space.
 if ((_text.equals(""))) { 
return _y;};
_lb = new anywheresoftware.b4a.objects.B4XViewWrapper();
_lb = com.torvinor.rtff.b4x.theme._newlabel(ba,"",_size,_bold,_color);
_lb.setText(BA.ObjectToCharSequence(_text));
// The 10dip height is only a placeholder. The real height is measured for width _w and set just
// below. For example, with _y = 40 and a measured height of 25, the method returns 65.
_parent.AddView((android.view.View)(_lb.getObject()),com.torvinor.rtff.b4x.theme._pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_h = com.torvinor.rtff.b4x.theme._textheight(ba,_lb,_w);
_lb.setHeight(_h);
return (int) (_y+_h);
}
public String  _b4xpage_appear() throws Exception{
// The form is rebuilt on every appear, so it always reflects the latest _show call.
_render();
return "";
}
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.setColor(com.torvinor.rtff.b4x.theme._bg);
com.torvinor.rtff.b4x.b4xpages._settitle(ba,this,"Report this fact");
// Every view that _render adds goes into this scroll view's inner panel.
_sv = com.torvinor.rtff.b4x.theme._newscroll(ba,_root);
return "";
}
public String  _b4xpage_resize(int _w,int _h) throws Exception{
// Passes the new page size to theme._resizescroll for the scroll view.
com.torvinor.rtff.b4x.theme._resizescroll(ba,_sv,_w,_h);
return "";
}
public void  _btnsend_click() throws Exception{
ResumableSub_btnSend_Click rsub = new ResumableSub_btnSend_Click(this);
// Starts the state machine at state 0. It runs until its first wait or return.
rsub.resume(ba, null);
}
// Sends the report to the server and waits for the "complete" reply.
public static class ResumableSub_btnSend_Click extends BA.ResumableSub {
public ResumableSub_btnSend_Click(com.torvinor.rtff.b4x.reportpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.reportpage parent;
com.torvinor.rtff.b4x.b4xmainpage _mp = null;
String _factid = "";
anywheresoftware.b4a.objects.collections.Map _body = null;
anywheresoftware.b4a.objects.collections.Map _r = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
switch (state) {
case -1:
return;
case 0:
this.state = 1;
break;

case 1:
this.state = 6;
// If no reason is picked, the path goes to state 3 and ends without sending anything.
if ((parent._picked.equals(""))) { 
this.state = 3;
;}
break;

case 3:
// Nothing picked yet.
this.state = 6;
return ;

case 6:
this.state = 7;
_mp = com.torvinor.rtff.b4x.b4xpages._mainpage(ba);
_factid = BA.ObjectToString(parent._fact.Get((Object)("id")));
// Makes the button unclickable while the request is in flight, so repeated taps can't post
// duplicate reports.
com.torvinor.rtff.b4x.theme._setclickable(ba,parent._btnsend,anywheresoftware.b4a.keywords.Common.False);
parent._lblstatus.setText(BA.ObjectToCharSequence("Sending…"));
_body = new anywheresoftware.b4a.objects.collections.Map();
// The comment is trimmed before sending. "client" comes from the main page's server object.
_body = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("vehicleId"),(Object)(com.torvinor.rtff.b4x.store._vehicleid(ba)),(Object)("factId"),(Object)(_factid),(Object)("reason"),(Object)(parent._picked),(Object)("comment"),(Object)(parent._etcomment.getText().trim()),(Object)("client"),(Object)(_mp._server._client)});
// The sub pauses here. It resumes in state 11 when the "complete" event for this request's object
// is raised, and the reply map arrives as result[0].
Common.WaitFor("complete", ba, this, (Object)(_mp._server._request("POST","api/report.cfm",_body)));
this.state = 11;
return;
case 11:
this.state = 7;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
;
break;

case 7:
this.state = 10;
// On failure, state 9 shows the server's "error" value in the status label. It then calls
// _updateform so the button's enabled state is worked out again from the current reason and
// comment.
if (_r.Get((Object)("ok")).equals((Object)(anywheresoftware.b4a.keywords.Common.False))) { 
this.state = 9;
}
break;

case 9:
this.state = 10;
parent._lblstatus.setText(BA.ObjectToCharSequence("Couldn't send it ("+BA.ObjectToString(_r.Get((Object)("error")))+"). Try again in a moment."));
parent._updateform();
return ;

case 10:
this.state = -1;
;
// On success, the main page records the fact id, a toast thanks the user, and the page closes.
_mp._markreported(_factid);
anywheresoftware.b4a.keywords.Common.ToastMessageShow((CharSequence)(BA.ObjectToCharSequence("Reported. Thanks, an editor will take a look.")),anywheresoftware.b4a.keywords.Common.False);
com.torvinor.rtff.b4x.b4xpages._closepage(ba,parent);
break;

}
}
}
}
public String  _class_globals() throws Exception{
_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_fact = new anywheresoftware.b4a.objects.collections.Map();
_place = new anywheresoftware.b4a.objects.collections.Map();
_where = "";
_reasons = new anywheresoftware.b4a.objects.collections.List();
_buttons = new anywheresoftware.b4a.objects.collections.List();
_etcomment = new anywheresoftware.b4a.objects.EditTextWrapper();
_lblcommentlabel = new anywheresoftware.b4a.objects.B4XViewWrapper();
_btnsend = new anywheresoftware.b4a.objects.B4XViewWrapper();
_lblstatus = new anywheresoftware.b4a.objects.B4XViewWrapper();
_picked = "";
return "";
}
/**
 * Empty handler named after the "complete" event that btnSend_Click waits for. The reply reaches
 * the waiting sub as result[0], not through this method.
 */
public void  _complete(anywheresoftware.b4a.objects.collections.Map _r) throws Exception{
}
/**
 * Typing can change whether the "other" reason has its required comment, so the button state is
 * worked out again on every change.
 */
public String  _etcomment_textchanged(String _old,String _new) throws Exception{
_updateform();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// Each reason: tag, title, description.
_reasons.Initialize();
// The first element of each entry is the tag sent to the server as "reason". The radio button
// stores it in its Tag, and _reason_checkedchange reads it back from there.
_reasons.Add(((Object)(new String[]{"wrong","It isn't true","A name, date or number is wrong, or it never happened"})));
_reasons.Add(((Object)(new String[]{"wrong_place","It's about a different place","Another town with the same name, or the wrong state"})));
_reasons.Add(((Object)(new String[]{"outdated","It's out of date","It closed, moved, changed or is no longer so"})));
_reasons.Add(((Object)(new String[]{"not_fun","It's not really a fun fact","Too vague, dull, or the same as another fact"})));
_reasons.Add(((Object)(new String[]{"offensive","Not family-friendly","Offensive, upsetting or not right for kids"})));
_reasons.Add(((Object)(new String[]{"other","Something else","Tell us what in the box below"})));
_buttons.Initialize();
return "";
}
public String  _reason_checkedchange(boolean _checked) throws Exception{
anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _r = null;
// Only the newly checked button sets _picked. Events with checked false are ignored, so they never
// clear the choice.
if (_checked==anywheresoftware.b4a.keywords.Common.False) { 
return "";};
_r = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
// Sender gives the radio button that raised the event. Its Tag holds the reason tag.
_r = (anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper(), (android.widget.RadioButton)(anywheresoftware.b4a.keywords.Common.Sender(ba)));
_picked = BA.ObjectToString(_r.getTag());
_updateform();
return "";
}
public String  _render() throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _c = null;
int _pad = 0;
int _w = 0;
int _y = 0;
String _name = "";
anywheresoftware.b4a.objects.B4XViewWrapper _pnl = null;
int _py = 0;
int _i = 0;
String[] _reason = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rb = null;
anywheresoftware.b4a.objects.B4XViewWrapper _desc = null;
int _desch = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _e = null;
// Until _show has supplied a fact, nothing is drawn.
if (_fact.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
return "";};
_c = new anywheresoftware.b4a.objects.B4XViewWrapper();
_c = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _sv.getPanel().getObject());
// Clears the old views and button list first. Without this, every appear would stack a second copy
// of the form on top.
_c.RemoveAllViews();
_buttons.Clear();
_pad = com.torvinor.rtff.b4x.theme._pad;
// Content width leaves pad on both sides. For example, a 400px root with a pad of 16 gives w =
// 368.
_w = (int) (_root.getWidth()-2*_pad);
_y = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16));
_y = _addtext(_c,BA.ObjectToString(_fact.GetDefault((Object)("title"),(Object)(""))),20f,anywheresoftware.b4a.keywords.Common.True,com.torvinor.rtff.b4x.theme._text,_y,_w)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2));
_name = BA.ObjectToString(_place.GetDefault((Object)("name"),(Object)("")));
if ((_where).equals("") == false) { 
_name = _name+", "+_where;};
_y = _addtext(_c,_name,14f,anywheresoftware.b4a.keywords.Common.False,com.torvinor.rtff.b4x.theme._muted,_y,_w)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14));
_y = _addtext(_c,"What's wrong with it?",16f,anywheresoftware.b4a.keywords.Common.True,com.torvinor.rtff.b4x.theme._text,_y,_w)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6));
_pnl = new anywheresoftware.b4a.objects.B4XViewWrapper();
_pnl = _xui.CreatePanel(ba,"");
// The panel starts 10dip tall. Its real height is set after the loop, once _py holds the total.
_c.AddView((android.view.View)(_pnl.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_py = (int) (0);
// One radio button per reason, with its description below it.
{
final int step = 1;
final int limit = (int) (_reasons.getSize()-1);
for (_i = (int) (0); (step > 0 && _i <= limit) || (step < 0 && _i >= limit); _i = ((int)(0 + _i + step))) {
_reason = (String[])(_reasons.Get(_i));
_rb = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
_rb.Initialize(ba,"reason");
_rb.setTag((Object)(_reason[(int) (0)]));
_rb.setText(BA.ObjectToCharSequence(_reason[(int) (1)]));
_rb.setTextColor(com.torvinor.rtff.b4x.theme._text);
_rb.setTextSize((float) (16));
_pnl.AddView((android.view.View)(_rb.getObject()),(int) (0),_py,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_buttons.Add((Object)(_rb.getObject()));
_desc = new anywheresoftware.b4a.objects.B4XViewWrapper();
_desc = com.torvinor.rtff.b4x.theme._newlabel(ba,"",(float) (13),anywheresoftware.b4a.keywords.Common.False,com.torvinor.rtff.b4x.theme._muted);
_desc.setText(BA.ObjectToCharSequence(_reason[(int) (2)]));
// The description sits 38dip below the radio button's top, indented 40dip, and its width is
// reduced by the same 40dip.
_pnl.AddView((android.view.View)(_desc.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)),(int) (_py+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (38))),(int) (_w-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_desch = com.torvinor.rtff.b4x.theme._textheight(ba,_desc,(int) (_w-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40))));
_desc.setHeight(_desch);
// Each row takes 38dip, plus the description's measured height, plus an 8dip gap. At density 1
// with h2 = 20, _py goes from 0 to 66.
_py = (int) (_py+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (38))+_desch+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)));
 }
};
_pnl.setHeight(_py);
_y = (int) (_y+_py+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblcommentlabel = com.torvinor.rtff.b4x.theme._newlabel(ba,"",(float) (15),anywheresoftware.b4a.keywords.Common.False,com.torvinor.rtff.b4x.theme._text);
_c.AddView((android.view.View)(_lblcommentlabel.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (28)));
// A new EditText is made on each render, because the old one was removed with the other views.
_etcomment.Initialize(ba,"etComment");
_etcomment.setSingleLine(anywheresoftware.b4a.keywords.Common.False);
_etcomment.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.LEFT,anywheresoftware.b4a.keywords.Common.Gravity.TOP));
_etcomment.setHintColor(com.torvinor.rtff.b4x.theme._muted);
_e = new anywheresoftware.b4a.objects.B4XViewWrapper();
_e = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _etcomment.getObject());
_e.setTextColor(com.torvinor.rtff.b4x.theme._text);
_e.setFont(_xui.CreateDefaultFont((float) (16)));
_c.AddView((android.view.View)(_etcomment.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (110)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (118)));
_btnsend = new anywheresoftware.b4a.objects.B4XViewWrapper();
_btnsend = com.torvinor.rtff.b4x.theme._newbutton(ba,"btnSend","Send report",anywheresoftware.b4a.keywords.Common.True);
_c.AddView((android.view.View)(_btnsend.getObject()),_pad,_y,_w,(int) (com.torvinor.rtff.b4x.theme._button_height));
_y = (int) (_y+com.torvinor.rtff.b4x.theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)));
_lblstatus = com.torvinor.rtff.b4x.theme._newlabel(ba,"",(float) (14),anywheresoftware.b4a.keywords.Common.False,com.torvinor.rtff.b4x.theme._muted);
_c.AddView((android.view.View)(_lblstatus.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
// The status label is 60dip tall. The extra 8dip leaves a margin below it before the scroll height
// is set from _y.
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (68)));
com.torvinor.rtff.b4x.theme._setscrollheight(ba,_sv,_y);
// Sets the comment label text and the button's enabled state to match the current _picked and
// comment.
_updateform();
return "";
}
public String  _show(anywheresoftware.b4a.objects.collections.Map _f,anywheresoftware.b4a.objects.collections.Map _p,String _w) throws Exception{
_fact = _f;
_place = _p;
_where = _w;
// Clears any earlier choice, so a new fact starts with no reason picked and the send button
// disabled.
_picked = "";
return "";
}
public String  _updateform() throws Exception{
boolean _other = false;
// "other" changes the comment prompt into a question and makes the comment required.
_other = (_picked).equals("other");
if (_other) { 
_lblcommentlabel.setText(BA.ObjectToCharSequence("What's wrong with it?"));
 }else {
_lblcommentlabel.setText(BA.ObjectToCharSequence("Anything else we should know? (optional)"));
 };
// A reason is required; "other" also needs a comment.
com.torvinor.rtff.b4x.theme._setenabled(ba,_btnsend,(_picked.equals("")== false && (_other==anywheresoftware.b4a.keywords.Common.False || (_etcomment.getText().trim()).equals("")== false)));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Only B4XPAGE_CREATED is dispatched here. Any other name returns SubNotFound.
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED")) {
return _b4xpage_created((anywheresoftware.b4a.objects.B4XViewWrapper) args[0]);
}
return BA.SubDelegator.SubNotFound;
}
}
