/*
 * Builds an editable list of per-town questions and sends it to the server when Save is tapped.
 * When the page appears, _render rebuilds one text field and one checkbox per allowed question,
 * prefilled from the main page's _questions list, and records each pair in _rows. The save
 * coroutine reads those pairs back, posts the non-blank ones with the vehicle id, then stores the
 * server's copy both on the main page and in the store. _rows therefore has to match the views
 * currently on screen, which is why every render clears it.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;
import java.util.HashMap;

public class questionspage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares one map of sub names to methods; it is loaded only by the
     * first instance that initializes.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public com.torvinor.rtff.b4x.main _main;
    public com.torvinor.rtff.b4x.geofence _geofence;
    public com.torvinor.rtff.b4x.store _store;
    public com.torvinor.rtff.b4x.theme _theme;
    public com.torvinor.rtff.b4x.tracker _tracker;
    public anywheresoftware.b4a.objects.B4XViewWrapper _root;
    public b4xpages _b4xpages;
    public b4xcollections _b4xcollections;
    public httputils2service _httputils2service;
    public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui;
    public anywheresoftware.b4a.objects.ScrollViewWrapper _sv;
    public anywheresoftware.b4a.objects.collections.List _rows;
    public anywheresoftware.b4a.objects.B4XViewWrapper _lblstatus;
    public anywheresoftware.b4a.objects.B4XViewWrapper _btnsave;

    /**
     * Creates this instance's BA only once. It then runs _class_globals, directly through
     * reflection in shell mode or otherwise as the class_globals event, so that the view fields
     * and _rows exist before _initialize uses them.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.torvinor.rtff.b4x.questionspage");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", questionspage.class).invoke(this, new Object[]{null});
            return;
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * The save handler, written as a state machine: every return hands control back to the UI thread,
 * and the runtime calls resume again later with the state saved in these fields.
 */
public static class ResumableSub_btnSave_Click extends BA.ResumableSub {

public ResumableSub_btnSave_Click(com.torvinor.rtff.b4x.questionspage parent) {
this.parent = parent;
}
private com.torvinor.rtff.b4x.questionspage parent;
b4xmainpage _mp = null;
anywheresoftware.b4a.objects.collections.List _list1 = null;
Object[] _row = null;
anywheresoftware.b4a.objects.B4XViewWrapper _ev = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chk = null;
boolean _once = false;
String _text = "";
/**
 * The server's reply, set in state 17 from the first result of the complete event and then read in
 * states 11 to 14.
 */
anywheresoftware.b4a.objects.collections.Map _r = null;
/**
 * Iteration cursor over parent._rows, looping through states 15, 3, 4, 6 or 9, and 16 until index4
 * reaches groupLen4.
 */
BA.IterableList group4;
int index4;
int groupLen4;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The main page supplies the server object used for the request and receives the saved list in
// state 14.
_mp = b4xpages._mainpage(ba);
_list1 = new anywheresoftware.b4a.objects.collections.List();
_list1.Initialize();
break;

case 1:
// walk the rows built by Render
this.state = 10;
group4 = parent._rows;
index4 = 0;
groupLen4 = group4.getSize();
this.state = 15;
break;

case 3:
this.state = 4;
_ev = new anywheresoftware.b4a.objects.B4XViewWrapper();
_ev = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), _row[(int) (0)]);
_chk = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
// Slot 0 of each row is the EditText and slot 1 is the CheckBox, the same order _render adds them
// to _rows.
_chk = (anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper(), (android.widget.CheckBox)(_row[(int) (1)]));
_once = false;
_once = _chk.getChecked();
_text = "";
// The text is trimmed, so a field holding only spaces counts as empty and is left out of the
// upload.
_text = _ev.getText().trim();
break;

case 4:
this.state = 9;
if ((_text.equals("") == false)) { 
this.state = 6;
}
break;

case 6:
this.state = 9;
// For example, rows with "  Any markets? " (checked) and "" give one entry: {question: "Any
// markets?", oncePerTown: true}.
_list1.Add(Common.createMap(new Object[] {(Object)("question"),(Object)(_text),(Object)("oncePerTown"),(Object)(_once)}).getObject());
break;

case 9:
this.state = 16;
break;

case 10:
this.state = 11;
// The button stays disabled until the reply arrives, and state 17 re-enables it whatever the
// outcome, so a second tap cannot send an overlapping request.
theme._setclickable(ba, parent._btnsave, false);
parent._lblstatus.setText(BA.ObjectToCharSequence("Saving\u2026"));
// resumes in state 17 with the server's reply
Common.WaitFor("complete", ba, this, _mp._server._request("POST", "api/questions.cfm", Common.createMap(new Object[] {(Object)("vehicleId"),(Object)(store._vehicleid(ba)),(Object)("questions"),(Object)(_list1.getObject())})));
this.state = 17;
return;

case 11:
this.state = 14;
// Only an explicit false in "ok" counts as a failure; any other value goes on to state 14.
if (_r.Get((Object)("ok")).equals((Object)(false))) { 
this.state = 13;
}
break;

case 13:
this.state = 14;
// On failure the server's error text is shown and the coroutine stops, leaving the main page's
// questions and the stored copy unchanged.
parent._lblstatus.setText(BA.ObjectToCharSequence(_r.Get((Object)("error"))));
return;

case 14:
this.state = -1;
// The server's "questions" list is preferred; if the reply has none, the list that was just sent
// is used, so the saved state and the upload agree.
_mp._questions = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_r.GetDefault((Object)("questions"),(Object)(_list1.getObject()))));
store._put(ba, "questions", _mp._questions.getObject());
parent._lblstatus.setText(BA.ObjectToCharSequence("Saved"));
break;

case 15:
this.state = 10;
// Once every row has been read, control falls through to state 10, which sends the request.
if (index4 < groupLen4) {
this.state = 3;
_row = (Object[]) group4.Get(index4);
}
break;

case 16:
this.state = 15;
index4++;
break;

case 17:
this.state = 11;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
theme._setclickable(ba, parent._btnsave, true);
break;
            }
        }
    }

}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
    BA.senderHolder.set(sender);
    // Only page creation is dispatched here; any other name returns SubNotFound.
    if (BA.fastSubCompare(sub, "B4XPAGE_CREATED"))
        return _b4xpage_created((anywheresoftware.b4a.objects.B4XViewWrapper) args[0]);
    return BA.SubDelegator.SubNotFound;
}
	/**
	 * Rebuilds every time the page appears, so fields always reflect _mp._questions and any
	 * unsaved edits are replaced.
	 */
	public String _b4xpage_appear() throws Exception{
_render();
return "";
}
/**
 * Keeps the root view and creates the scroll view whose inner panel _render fills.
 */
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.setColor(_theme._bg);
_b4xpages._settitle(ba,this,"My questions");
_sv = _theme._newscroll(ba,_root);
return "";
}
public String  _b4xpage_resize(int _w,int _h) throws Exception{
_theme._resizescroll(ba,_sv,_w,_h);
return "";
}
/**
 * Starts the coroutine at state 0; it runs until its first wait and then returns to the caller.
 */
public void  _btnsave_click() throws Exception{
ResumableSub_btnSave_Click rsub = new ResumableSub_btnSave_Click(this);
rsub.resume(ba, null);
}
public String  _class_globals() throws Exception{
_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
// each row holds the question's EditText and its CheckBox
_rows = new anywheresoftware.b4a.objects.collections.List();
_lblstatus = new anywheresoftware.b4a.objects.B4XViewWrapper();
_btnsave = new anywheresoftware.b4a.objects.B4XViewWrapper();
return "";
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
// This must follow innerInitialize, because _class_globals is what creates the list object that is
// initialized here.
_rows.Initialize();
return "";
}
/**
 * Lays out a hint, then one field-and-checkbox pair per allowed question, then Save and a status
 * label, stacking them vertically with a running _y offset in dip.
 */
public String  _render() throws Exception{
b4xmainpage _mp = null;
anywheresoftware.b4a.objects.B4XViewWrapper _content = null;
int _pad = 0;
int _w = 0;
int _y = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _hint = null;
anywheresoftware.b4a.objects.collections.Map _saved = null;
int _i = 0;
String _placeholder = "";
anywheresoftware.b4a.objects.EditTextWrapper _et = null;
anywheresoftware.b4a.objects.B4XViewWrapper _etv = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chk = null;
_mp = _b4xpages._mainpage(ba);
_content = new anywheresoftware.b4a.objects.B4XViewWrapper();
_content = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (android.view.View)(_sv.getPanel().getObject()));
_content.RemoveAllViews();
// The old EditText and CheckBox objects are gone after RemoveAllViews, so their pairs are dropped
// as well.
_rows.Clear();
_pad = _theme._pad;
// Every view spans the root width minus the padding on both sides.
_w = (int) (_root.getWidth()-_pad*2);
_y = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16));
_hint = new anywheresoftware.b4a.objects.B4XViewWrapper();
_hint = _theme._newlabel(ba,"",(float) (15),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_hint.setText(BA.ObjectToCharSequence("Ask up to "+BA.NumberToString(_mp._maxquestions)+" things about every town. The answers are read after its fun fact."));
_content.AddView((android.view.View)(_hint.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
// The hint is 48dip tall, and the extra 8dip leaves a gap before the first row.
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (56)));
{
final int step23 = 1;
final int limit23 = (int) (_mp._maxquestions-1);
_i = (int) (0) ;
for (;_i <= limit23 ;_i = _i + step23 ) {
_saved = new anywheresoftware.b4a.objects.collections.Map();
_saved = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{});
// Slots past the number of saved questions start empty, with oncePerTown defaulting to True.
if (_i<_mp._questions.getSize()) { 
_saved = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_mp._questions.Get(_i)));};
_placeholder = BA.ObjectToString((_i==0 ? (Object)("What events are coming up here?") : (Object)("Ask anything about each town")));
_et = new anywheresoftware.b4a.objects.EditTextWrapper();
_et.Initialize(ba,"");
_et.setHint(_placeholder);
_et.setHintColor(_theme._muted);
_et.setSingleLine(anywheresoftware.b4a.keywords.Common.True);
_et.setText(BA.ObjectToCharSequence(_saved.GetDefault((Object)("question"),(Object)(""))));
_etv = new anywheresoftware.b4a.objects.B4XViewWrapper();
_etv = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (android.widget.EditText)(_et.getObject()));
_etv.setTextColor(_theme._text);
_etv.setFont(anywheresoftware.b4a.objects.B4XViewWrapper.XUI.CreateDefaultFont((float) (16)));
_content.AddView((android.view.View)(_et.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52)));
// Each question takes 54 + 52 = 106dip. With three questions, _y goes from 16 + 56 = 72 to 72 +
// 318 = 390 before the button.
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (54)));
_chk = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_chk.Initialize(ba,"");
_chk.setText(BA.ObjectToCharSequence("Only on my first visit to each town"));
_chk.setTextColor(_theme._text);
_chk.setChecked(BA.ObjectToBoolean(_saved.GetDefault((Object)("oncePerTown"),(Object)(anywheresoftware.b4a.keywords.Common.True))));
_content.AddView((android.view.View)(_chk.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52)));
// The pair is stored as [EditText, CheckBox], the order the save coroutine relies on.
_rows.Add((Object)(new Object[]{(Object)(_et.getObject()),(Object)(_chk.getObject())}));
 }
};
// The event name btnSave matches the _btnsave_click handler.
_btnsave = _theme._newbutton(ba,"btnSave","Save",anywheresoftware.b4a.keywords.Common.True);
_content.AddView((android.view.View)(_btnsave.getObject()),_pad,_y,_w,_theme._button_height);
_y = (int) (_y+_theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)));
_lblstatus = _theme._newlabel(ba,"",(float) (14),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_content.AddView((android.view.View)(_lblstatus.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
// 60dip past the status label's top leaves room for its 48dip height plus a margin, so the label
// can be scrolled fully into view.
_theme._setscrollheight(ba,_sv,(int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60))));
return "";
}
public void _complete(Map _response) throws Exception {}
}
