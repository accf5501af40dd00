/*
 * Builds and runs a scrollable journal page for the badge whose key was set by _show. The page has
 * a header with initials and the earned date, an optional fun-facts link, a photo grid, a note
 * editor and coupon rows. Each appearance calls _render, which clears the scroll panel and lays
 * views out top to bottom, passing a running y offset through _addfact and _addphotos. Every note
 * edit is kept as a "draft." entry in the store, and Save posts the note to the server before
 * dropping the draft and closing the page. Adding a photo and saving run as resumable state
 * machines that wait on the content chooser or the server request, so _key may change while they
 * are suspended; both capture it first.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.JavaObject;

// Travel journal page for one badge: photos, fun facts, notes and coupons.
public class journalpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub table shared by all instances; it is filled from the class's methods on the first
     * initialization only and reused after that.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the BA context once per instance. It then runs _class_globals on every call, either
     * directly by reflection in shell mode or through the event system, so field defaults are
     * always reset here.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.journalpage");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", journalpage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _root = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
/**
 * Key of the badge being shown. It is set by _show and read by every render, draft, photo and save
 * step to find the badge, its store entries and its coupons.
 */
public String _key = "";
public anywheresoftware.b4a.objects.EditTextWrapper _etnote = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblstatus = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblcount = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btnsave = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _btnphoto = null;
public anywheresoftware.b4a.objects.B4XViewWrapper _lblphotostatus = null;
/**
 * Photo error text kept across renders so the hint under the photo button survives _render. It is
 * cleared by _show and after a successful photo save.
 */
public String _photostatus = "";
public anywheresoftware.b4a.phone.Phone.ContentChooser _chooser = null;
/**
 * Limits filled in _class_globals: 2000 note characters, 24 photos per badge, and 1600 px on the
 * longest photo edge.
 */
public int _max_note = 0;
public int _max_photos = 0;
public int _photo_max_px = 0;
/**
 * Gap between grid cells, in pixels converted from 6 dip.
 */
public int _photo_gap = 0;
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public httputils2service _httputils2service = null;
/**
 * Adds the fun-facts heading and a link row starting at y and returns the new y. With no facts for
 * the badge it adds nothing and returns y unchanged, so the caller's layout just continues.
 * Example: three facts give "Read the 3 fun facts you heard here"; one fact uses the singular
 * wording.
 */
public int  _addfact(anywheresoftware.b4a.objects.B4XViewWrapper _panel,anywheresoftware.b4a.objects.collections.Map _badge,int _x,int _y,int _w) throws Exception{
anywheresoftware.b4a.objects.collections.List _facts = null;
int _count = 0;
anywheresoftware.b4a.objects.B4XViewWrapper _lbl = null;
anywheresoftware.b4a.objects.B4XViewWrapper _link = null;
_facts = new anywheresoftware.b4a.objects.collections.List();
_facts = _b4xpages._mainpage(ba)._badgefacts(_badge);
_count = _facts.getSize();
if (_count==0) { 
return _y;}
_lbl = new anywheresoftware.b4a.objects.B4XViewWrapper();
_lbl = _theme._newlabel(ba,"",(float) (15),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_lbl.setText(BA.ObjectToCharSequence("Fun facts from here"));
_panel.AddView((android.view.View)(_lbl.getObject()),_x,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)));
// Advances 30 dip: the 24 dip heading plus a 6 dip gap.
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)));
_link = new anywheresoftware.b4a.objects.B4XViewWrapper();
// Event name lnkFacts routes taps to _lnkfacts_click, which opens the facts for the current key.
_link = _theme._newlabel(ba,"lnkFacts",(float) (16),anywheresoftware.b4a.keywords.Common.True,_theme._accent);
_link.setText(BA.ObjectToCharSequence((_count==1 ? "Read the fun fact you heard here  \u203a" : "Read the "+BA.NumberToString(_count)+" fun facts you heard here  \u203a")));
_link.SetColorAndBorder(_theme._surface,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)),_theme._line,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)));
_link.SetTextAlignment("CENTER","LEFT");
((anywheresoftware.b4a.objects.LabelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.LabelWrapper(),(android.widget.TextView)(_link.getObject()))).setPadding(new int[]{anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),(int) (0)});
_panel.AddView((android.view.View)(_link.getObject()),_x,_y,_w,_theme._button_height);
_y = (int) (_y+_theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16)));
return _y;
}
/**
 * Lays out a heading, a three-column thumbnail grid, the add-photo button and a hint line, and
 * returns the y below them. Photos come from the store for _key. Entries without a "file" value,
 * or whose file is missing from the photo folder, are skipped and take no cell, so _shown counts
 * only drawn photos.
 */
public int  _addphotos(anywheresoftware.b4a.objects.B4XViewWrapper _panel,int _x,int _y,int _w) throws Exception{
anywheresoftware.b4a.objects.collections.List _photos = null;
String _folder = "";
int _cell = 0;
int _shown = 0;
anywheresoftware.b4a.objects.collections.Map _ph = null;
String _fname = "";
int _col = 0;
int _px = 0;
anywheresoftware.b4a.objects.ImageViewWrapper _iv = null;
anywheresoftware.b4a.objects.B4XViewWrapper _thumb = null;
anywheresoftware.b4a.objects.B4XViewWrapper _hit = null;
anywheresoftware.b4a.objects.B4XViewWrapper _lbl = null;
String _hint = "";
_lbl = new anywheresoftware.b4a.objects.B4XViewWrapper();
_lbl = _theme._newlabel(ba,"",(float) (15),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_lbl.setText(BA.ObjectToCharSequence("Photos"));
_panel.AddView((android.view.View)(_lbl.getObject()),_x,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)));
_photos = new anywheresoftware.b4a.objects.collections.List();
_photos = _store._photos(ba,_key);
_folder = _store._photofolder(ba);
// three square cells per row
_cell = (int) ((_w-_photo_gap*2)/3.0);
_shown = (int) (0);
final anywheresoftware.b4a.BA.IterableList group = _photos;
final int groupLen = group.getSize()
;int index = 0;
;
for (; index < groupLen;index++){
_ph = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group.Get(index)));
_fname = BA.ObjectToString(_ph.GetDefault((Object)("file"),(Object)("")));
if ((_fname).equals("") == false && anywheresoftware.b4a.keywords.Common.File.Exists(_folder,_fname)) { 
// The row wraps before placing the 4th, 7th and later photos: at _shown = 3 the column resets to 0
// and y moves down one cell plus the gap. Example: _shown = 4 gives column 1 at x + 1 × (6 + 96) =
// x + 102.
_col = (int) (_shown%3);
if (_col==0 && _shown>0) { 
_y = (int) (_y+_cell+_photo_gap);};
_px = (int) (_x+_col*(_photo_gap+_cell));
_iv = new anywheresoftware.b4a.objects.ImageViewWrapper();
_iv.Initialize(ba,"");
_thumb = new anywheresoftware.b4a.objects.B4XViewWrapper();
_thumb.setObject((android.view.View)(_iv.getObject()));
_thumb.SetColorAndBorder(_theme._surface,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)),_theme._line,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)));
_panel.AddView((android.view.View)(_thumb.getObject()),_px,_y,_cell,_cell);
// A thumbnail that fails to load is logged, and the bordered empty cell stays. It is still
// clickable through the label added next.
try { _thumb.SetBitmap((android.graphics.Bitmap)(_squarethumb(_folder,_fname,_cell).getObject()));
 } 
       catch (Exception e) {
			ba.setLastException(e);Common.LogImpl("8060951","Photo thumbnail "+_fname+": "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// transparent label on top of the thumbnail catches the click
_hit = new anywheresoftware.b4a.objects.B4XViewWrapper();
_hit = _theme._newlabel(ba,"photo",(float) (12),anywheresoftware.b4a.keywords.Common.False,_theme._text);
// The file name in the tag is what _photo_click passes to the main page to open this photo.
_hit.setTag((Object)(_fname));
_panel.AddView((android.view.View)(_hit.getObject()),_px,_y,_cell,_cell);
_shown = (int) (_shown+1);
 };
 }
;
// y still points at the top of the last row, so it moves past that row plus 10 dip only when at
// least one cell was drawn.
if (_shown>0) { 
_y = (int) (_y+_cell+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));};
_btnphoto = _theme._newbutton(ba,"btnPhoto",BA.ObjectToString((_shown==0 ? (Object)("Add a photo") : (Object)("Add another photo"))),anywheresoftware.b4a.keywords.Common.False);
_panel.AddView((android.view.View)(_btnphoto.getObject()),_x,_y,_w,_theme._button_height);
_y = (int) (_y+_theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));
_hint = _photostatus;
// The full-limit hint replaces any stored photo status. Otherwise a stored error is shown, and
// only when neither applies does the default line appear.
if (_shown>=_max_photos) { 
// Disabled here for display only; ResumableSub_btnPhoto_Click checks the limit again against the
// store count before opening the chooser.
_theme._setenabled(ba,_btnphoto,anywheresoftware.b4a.keywords.Common.False);
_hint = "This badge holds "+BA.NumberToString(_max_photos)+" photos. Remove one to add another.";
}else if((_hint).equals("")) { 
_hint = "Photos stay on this phone.";
 };
_lblphotostatus = _theme._newlabel(ba,"",(float) (13),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_lblphotostatus.setText(BA.ObjectToCharSequence(_hint));
_panel.AddView((android.view.View)(_lblphotostatus.getObject()),_x,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (36)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (44)));
return _y;
}
/**
 * Rebuilds the whole page every time it comes into view, so changes made elsewhere to badge data,
 * coupons or photos show up.
 */
public String  _b4xpage_appear() throws Exception{
_render();
return "";
}
/**
 * Keeps the root view and creates the scroll view once; _render later fills its inner panel and
 * uses _root's width.
 */
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.setColor(_theme._bg);
_b4xpages._settitle(ba,this,"Travel journal");
_sv = _theme._newscroll(ba,_root);
return "";
}
public String  _b4xpage_resize(int _width,int _height) throws Exception{
_theme._resizescroll(ba,_sv,_width,_height);
return "";
}
/**
 * Starts the photo flow. It runs until its first wait and continues later when the chooser event
 * arrives.
 */
public void  _btnphoto_click() throws Exception{
ResumableSub_btnPhoto_Click rsub = new ResumableSub_btnPhoto_Click(this);
rsub.resume(ba, null);
}
// Picks a photo, fixes its orientation, stores it as JPEG and adds it to the badge.
public static class ResumableSub_btnPhoto_Click extends BA.ResumableSub {
public ResumableSub_btnPhoto_Click(com.torvinor.rtff.b4x.journalpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.journalpage parent;
/**
 * Holds the badge key captured at the start, so the saved photo goes to that badge even if _show
 * switches the page to another key while the chooser is open.
 */
String _adding = "";
boolean _success = false;
String _dir = "";
String _filename = "";
anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _bmp = null;
int _degrees = 0;
String _name = "";
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state before doing its work. A break loops back into the switch; a
    // return either ends the flow or suspends it until WaitFor resumes it with the event arguments
    // in result.
    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
_adding = parent._key;
if (true) break;

case 1:
state = 6;
// The limit check uses the store's count for the badge, which includes entries whose files are
// gone. When the badge is full the flow ends without any message.
if (parent._store._photos(ba,_adding).getSize()>=parent._max_photos) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
_bmp = new anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper();
parent._chooser.Initialize("chooser");
parent._chooser.Show(ba,"image/*","Choose a photo");
// Suspends until the chooser_result event fires. Resumption enters state 37 with success, folder
// and file name in result[0..2].
anywheresoftware.b4a.keywords.Common.WaitFor("chooser_result", ba, this, null);
this.state = 37;
return;

case 37:
this.state = 7;
_success = (Boolean) result[0];
_dir = (String) result[1];
_filename = (String) result[2];
if (true) break;

case 7:
this.state = 12;
// A cancelled or failed pick ends the flow silently.
if (anywheresoftware.b4a.keywords.Common.Not(_success)) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 12;
return;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 24;
// Failures while loading or rotating jump to state 23, which logs the error, shows a message under
// the photo button and ends the flow.
this.catchState = 23;
this.state = 15;
if (true) break;

case 15:
this.state = 16;
this.catchState = 23;
// Loads the image scaled to fit within 1600 × 1600 while keeping its aspect ratio, so a 4000 ×
// 3000 photo becomes 1600 × 1200 before rotation and saving.
_bmp = parent._xui.LoadBitmapResize(_dir,_filename,parent._photo_max_px,parent._photo_max_px,anywheresoftware.b4a.keywords.Common.True);
_degrees = parent._exifrotation(_dir,_filename);
if (true) break;

case 16:
this.state = 21;
if (_degrees!=0) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 21;
// Example: EXIF code 6 yields 90, so the bitmap is rotated by 90 degrees and a 1600 × 1200 image
// becomes 1200 × 1600.
_bmp = _bmp.Rotate(_degrees);
 if (true) break;

case 21:
this.state = 24;
 if (true) break;

case 23:
this.state = 24;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.LogImpl("8257550","Photo: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
parent._showphotostatus("That picture couldn't be opened.");
return;

case 24:
this.state = 25;
this.catchState = 0;
// The file name combines the badge key with the current time in milliseconds, so two photos for
// the same badge get different names unless both are saved within the same millisecond.
_name = _adding+"-"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+".jpg";
if (true) break;

case 25:
this.state = 30;
// Write failures jump to state 29, which shows a storage message and ends without adding the photo
// to the badge.
this.catchState = 29;
this.state = 27;
if (true) break;

case 27:
this.state = 30;
this.catchState = 29;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(parent._store._photofolder(ba),_name,anywheresoftware.b4a.keywords.Common.False);
// Encodes the bitmap as JPEG at quality 85 into the photo folder named by the store.
_bmp.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (85),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
 if (true) break;

case 29:
this.state = 30;
this.catchState = 0;
if (_out.IsInitialized()) _out.Close();
anywheresoftware.b4a.keywords.Common.LogImpl("8257568","Photo save: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
parent._showphotostatus("Couldn't keep that photo. Is the phone out of space?");
return;

case 30:
this.state = 31;
this.catchState = 0;
// The photo is registered with the badge only after the write finished without an exception, so a
// failed write adds no store entry.
parent._store._addphoto(ba,_adding,_name);
// Clears any earlier error so the next render shows the default hint.
parent._photostatus = "";
if (true) break;

case 31:
this.state = 36;
// only redraw if the page still shows the same badge
if ((_adding).equals(parent._key)) { 
this.state = 33;
}if (true) break;

case 33:
this.state = 36;
parent._render();
if (true) break;

case 36:
this.state = -1;
if (true) break;
}
        } catch (Exception e) {
            // With catchState 0 the exception propagates. Otherwise it is recorded for
            // LastException and the loop continues at the handler state.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            ba.setLastException(e);
        }
}
}
}
/**
 * Starts the save flow; while a request is pending, further clicks are blocked because the flow
 * makes the button unclickable.
 */
public void  _btnsave_click() throws Exception{
ResumableSub_btnSave_Click rsub = new ResumableSub_btnSave_Click(this);
rsub.resume(ba, null);
}
// Sends the note to the server, updates the stored badge and closes the page.
public static class ResumableSub_btnSave_Click extends BA.ResumableSub {
public ResumableSub_btnSave_Click(com.torvinor.rtff.b4x.journalpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.journalpage parent;
String _note = "";
b4xmainpage _mp = null;
anywheresoftware.b4a.objects.collections.Map _response;
String _saving = "";
anywheresoftware.b4a.objects.collections.Map _badge = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
// The trimmed text is both length-checked and sent, so leading and trailing spaces never reach the
// server.
_note = parent._etnote.getText().trim();
if (true) break;

case 1:
state = 4;
// An over-long note stops here with a message; nothing is sent and the draft stays in the store.
if (_note.length()>parent._max_note) { 
this.state = 3;
}if (true) break;

case 3:
state = 4;
parent._lblstatus.setText(BA.ObjectToCharSequence("Notes can be up to 2,000 characters."));
return;

case 4:
state = 5;
_mp = parent._b4xpages._mainpage(ba);
// The key is captured before the request so the result is applied to the badge that was being
// edited.
_saving = parent._key;
parent._theme._setclickable(ba,parent._btnsave,anywheresoftware.b4a.keywords.Common.False);
parent._lblstatus.setText(BA.ObjectToCharSequence("Saving\u2026"));
// Posts the vehicle id, badge key and note. WaitFor suspends until the request's complete event,
// which resumes at state 13 with the response map in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _mp._server._request("POST","api/journal.cfm",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("vehicleId"),(Object)(parent._store._vehicleid(ba)),(Object)("key"),(Object)(_saving),(Object)("note"),(Object)(_note)})));
this.state = 13;
return;

case 13:
this.state = 5;
_response = (anywheresoftware.b4a.objects.collections.Map) result[0];
// The button is re-enabled once the response is in, whether it reports success or failure.
parent._theme._setclickable(ba,parent._btnsave,anywheresoftware.b4a.keywords.Common.True);
if (true) break;

case 5:
state = 8;
// Only an explicit False under "ok" counts as failure. The flow then shows the server's error and
// returns before the draft is removed, keeping the text for another try.
if ((_response.Get((Object)("ok"))).equals((Object)(anywheresoftware.b4a.keywords.Common.False))) { 
this.state = 7;
}if (true) break;

case 7:
state = 8;
parent._lblstatus.setText(BA.ObjectToCharSequence("Couldn't save ("+BA.ObjectToString(_response.Get((Object)("error")))+"). Your note is kept on this phone; try again."));
return;

case 8:
state = 9;
_badge = new anywheresoftware.b4a.objects.collections.Map();
// If findbadge finds no badge for the key, the size check below skips the local update, but the
// draft is still dropped and the page still closes.
_badge = _mp._findbadge(_saving);
if (true) break;

case 9:
state = 12;
if (_badge.getSize()>0) { 
this.state = 11;
}if (true) break;

case 11:
state = 12;
// Prefers the note the server sends back and falls back to the text that was sent. The timestamp
// feeds the "Last saved" line in _render.
_badge.Put((Object)("note"),_response.GetDefault((Object)("note"),(Object)(_note)));
_badge.Put((Object)("noteUpdatedAt"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_mp._savebadges();
 if (true) break;

case 12:
state = -1;
parent._store._remove(ba,"draft."+_saving);
parent._b4xpages._closepage(ba,parent);
if (true) break;
}
}
}
}
/**
 * This is the event that WaitFor("chooser_result") in the photo flow waits for; the flow reads
 * these three arguments from its result array.
 */
public void  _chooser_result(boolean _success,String _dir,String _filename) throws Exception{
}
/**
 * Field defaults, run from innerInitialize on every initialization.
 */
public String  _class_globals() throws Exception{
_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_key = "";
_etnote = new anywheresoftware.b4a.objects.EditTextWrapper();
_lblstatus = new anywheresoftware.b4a.objects.B4XViewWrapper();
_lblcount = new anywheresoftware.b4a.objects.B4XViewWrapper();
_btnsave = new anywheresoftware.b4a.objects.B4XViewWrapper();
_btnphoto = new anywheresoftware.b4a.objects.B4XViewWrapper();
_lblphotostatus = new anywheresoftware.b4a.objects.B4XViewWrapper();
_photostatus = "";
_chooser = new anywheresoftware.b4a.phone.Phone.ContentChooser();
_max_note = (int) (2000);
_max_photos = (int) (24);
_photo_max_px = (int) (1600);
_photo_gap = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6));
return "";
}
/**
 * Plays the same role for the "complete" event awaited by the save flow, carrying the response
 * map.
 */
public void  _complete(anywheresoftware.b4a.objects.collections.Map _response) throws Exception{
}
/**
 * Opens the coupon whose issueId _render stored in the tapped overlay label's tag, converted to a
 * number.
 */
public String  _coupon_click() throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _sender = null;
_sender = new anywheresoftware.b4a.objects.B4XViewWrapper();
_sender = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(),anywheresoftware.b4a.keywords.Common.Sender(ba));
_b4xpages._mainpage(ba)._opencoupon((int)(BA.ObjectToNumber(_sender.getTag())));
return "";
}
/**
 * Every edit overwrites the "draft." + key entry, so unsaved text survives leaving the page; Save
 * removes the entry on success.
 */
public String  _etnote_textchanged(String _old,String _new) throws Exception{
_store._put(ba,"draft."+_key,_new);
_updatecount();
return "";
}
/**
 * Reads the EXIF Orientation tag through android.media.ExifInterface, built by reflection on the
 * opened input stream, and maps it to degrees. Codes other than 3, 6 and 8, and any read error,
 * give 0.
 */
public int  _exifrotation(String _dir,String _filename) throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
JavaObject _exif = null;
int _orient = 0;
try { _in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(_dir,_filename);
_exif = new JavaObject();
_exif.InitializeNewInstance("android.media.ExifInterface",new Object[]{_in.getObject()});
// The default of 1 applies when the tag is absent, and it falls through the switch to a result of
// 0.
_orient = (int)(BA.ObjectToNumber(_exif.RunMethod("getAttributeInt",new Object[]{(Object)("Orientation"),(Object)(1)})));
_in.Close();
// EXIF orientation codes to clockwise rotation in degrees
switch (_orient) {
case 3: {
return (int) (180); }
case 6: {
return (int) (90); }
case 8: {
return (int) (270); }
}
;
 } 
       catch (Exception e) {
			ba.setLastException(e);if (_in.IsInitialized()) _in.Close();Common.LogImpl("8388625","Photo orientation: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
return (int) (0);
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _lnkfacts_click() throws Exception{
_b4xpages._mainpage(ba)._openbadgefacts(_key);
return "";
}
public String  _photo_click() throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _sender = null;
_sender = new anywheresoftware.b4a.objects.B4XViewWrapper();
_sender = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(),anywheresoftware.b4a.keywords.Common.Sender(ba));
_b4xpages._mainpage(ba)._openphoto(_key,BA.ObjectToString(_sender.getTag()));
return "";
}
/**
 * Clears the scroll panel and rebuilds the page from current data, keeping a running y that each
 * section advances. The final y plus 16 dip becomes the scrollable height.
 */
public String  _render() throws Exception{
b4xmainpage _mp = null;
anywheresoftware.b4a.objects.collections.Map _badge;
anywheresoftware.b4a.objects.B4XViewWrapper _panel = null;
int _pad = 0;
int _w = 0;
int _y = 0;
String _name = "";
anywheresoftware.b4a.objects.B4XViewWrapper _av = null;
anywheresoftware.b4a.objects.B4XViewWrapper _lbl = null;
anywheresoftware.b4a.objects.B4XViewWrapper _sub = null;
String _where = "";
String _old = "";
anywheresoftware.b4a.objects.B4XViewWrapper _heading = null;
String _draft = "";
String _saved = "";
anywheresoftware.b4a.objects.collections.List _coupons = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _cp = null;
anywheresoftware.b4a.objects.B4XViewWrapper _crow = null;
anywheresoftware.b4a.objects.B4XViewWrapper _ct = null;
anywheresoftware.b4a.objects.B4XViewWrapper _cb = null;
anywheresoftware.b4a.objects.B4XViewWrapper _etv = null;
String _st = "";
_mp = _b4xpages._mainpage(ba);
_badge = new anywheresoftware.b4a.objects.collections.Map();
_badge = _mp._findbadge(_key);
_panel = new anywheresoftware.b4a.objects.B4XViewWrapper();
_panel = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(),_sv.getPanel().getObject());
_panel.RemoveAllViews();
// Returning after clearing means a key with no badge shows an empty page rather than leftover
// views.
if (_badge.getSize()==0) { 
return "";}
_pad = _theme._pad;
// Content width leaves the theme padding on both sides. Example: a 360 px root with 16 px padding
// gives 328 px.
_w = (int) (_root.getWidth()-_pad*2);
_y = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16));
_name = BA.ObjectToString(_badge.GetDefault((Object)("name"),(Object)("")));
_av = new anywheresoftware.b4a.objects.B4XViewWrapper();
_av = _theme._newlabel(ba,"",(float) (20),anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.Colors.White);
_av.setText(BA.ObjectToCharSequence(_theme._initials(ba,_name)));
// The avatar color is keyed on the name plus the region text.
_av.SetColorAndBorder(_theme._medalcolor(ba,_name+BA.ObjectToString(_badge.GetDefault((Object)("region"),(Object)("")))),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)));
_av.SetTextAlignment("CENTER","CENTER");
_panel.AddView((android.view.View)(_av.getObject()),_pad,_y,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
_lbl = new anywheresoftware.b4a.objects.B4XViewWrapper();
_lbl = _theme._newlabel(ba,"",(float) (22),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_lbl.setText(BA.ObjectToCharSequence(_name));
_panel.AddView((android.view.View)(_lbl.getObject()),(int) (_pad+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (72))),(int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))),(int) (_w-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (72))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)));
_sub = new anywheresoftware.b4a.objects.B4XViewWrapper();
_sub = _theme._newlabel(ba,"",(float) (14),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_where = BA.ObjectToString(_badge.GetDefault((Object)("region"),(Object)("")));
// outside the US the country is shown instead of the region
if ((_badge.GetDefault((Object)("countryCode"),(Object)("")).equals((Object)("US")) == false) && (_badge.GetDefault((Object)("country"),(Object)("")).equals((Object)(""))== false)) { 
_where = BA.ObjectToString(_badge.Get((Object)("country")));};
// The date format is process-wide, so it is switched to the long form just for this line and
// restored right after. Later Date calls, including "Last saved" below, use the format that was
// set before.
_old = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MMMM d, yyyy");
// With an empty region and no country override, the separator is dropped and the line starts at
// "Badge earned".
_sub.setText(BA.ObjectToCharSequence((""+BA.ObjectToString((_where.equals("") ? (Object)("") : (Object)(_where+" \u00b7 ")))+"Badge earned "+anywheresoftware.b4a.keywords.Common.DateTime.Date(BA.ObjectToLongNumber(_badge.GetDefault((Object)("earnedAt"),(Object)(0)))))));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_old);
_panel.AddView((android.view.View)(_sub.getObject()),(int) (_pad+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (72))),(int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (34))),(int) (_w-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (72))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
// The header takes 84 dip: the subtitle label ends 74 dip below the header's top, which leaves a
// 10 dip gap.
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (84)));
_y = _addfact(_panel,_badge,_pad,_y,_w);
_y = _addphotos(_panel,_pad,_y,_w);
_heading = new anywheresoftware.b4a.objects.B4XViewWrapper();
_heading = _theme._newlabel(ba,"",(float) (15),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_heading.setText(BA.ObjectToCharSequence("Your notes"));
_panel.AddView((android.view.View)(_heading.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (28)));
// The EditText is re-initialized on each render with the event prefix etNote, so edits reach
// _etnote_textchanged.
_etnote.Initialize(ba,"etNote");
_etnote.setSingleLine(anywheresoftware.b4a.keywords.Common.False);
_etnote.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.LEFT,anywheresoftware.b4a.keywords.Common.Gravity.TOP));
_etnote.setHint("What did you see, eat or find out here?");
_etnote.setHintColor(_theme._muted);
_etv = new anywheresoftware.b4a.objects.B4XViewWrapper();
_etv = (anywheresoftware.b4a.objects.B4XViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(),_etnote.getObject());
_etv.setTextColor(_theme._text);
_etv.setFont(_xui.CreateDefaultFont((float) (16)));
_draft = BA.ObjectToString(_store._getvalue(ba,"draft."+_key,(Object)("")));
_saved = BA.ObjectToString(_badge.GetDefault((Object)("note"),(Object)("")));
_panel.AddView((android.view.View)(_etnote.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (160)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (164)));
// The counter label is created before the note text is set, so _updatecount writes into this
// render's label.
_lblcount = _theme._newlabel(ba,"",(float) (13),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_panel.AddView((android.view.View)(_lblcount.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)));
// an unsaved draft wins over the saved note
if ((_draft).equals("") == false) { 
_etnote.setText(BA.ObjectToCharSequence(_draft));}
else {
_etnote.setText(BA.ObjectToCharSequence(_saved));};
_updatecount();
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22)));
_btnsave = _theme._newbutton(ba,"btnSave","Save",anywheresoftware.b4a.keywords.Common.True);
_panel.AddView((android.view.View)(_btnsave.getObject()),_pad,_y,_w,_theme._button_height);
_y = (int) (_y+_theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6)));
_lblstatus = _theme._newlabel(ba,"",(float) (14),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
// "Unsaved changes" appears only when a draft differs from the saved note. A draft equal to the
// saved text shows the last-saved time instead, if one exists.
if ((_draft).equals("") == false && (_draft).equals(_saved) == false) { 
_lblstatus.setText(BA.ObjectToCharSequence("Unsaved changes from earlier."));
}else if(BA.ObjectToNumber(_badge.GetDefault((Object)("noteUpdatedAt"),(Object)(0)))>0) { 
_lblstatus.setText(BA.ObjectToCharSequence("Last saved "+anywheresoftware.b4a.keywords.Common.DateTime.Date(BA.ObjectToLongNumber(_badge.Get((Object)("noteUpdatedAt"))))));
 };
_panel.AddView((android.view.View)(_lblstatus.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_coupons = new anywheresoftware.b4a.objects.collections.List();
_coupons = _mp._couponsfor(_key);
if (_coupons.getSize()>0) { 
_heading = new anywheresoftware.b4a.objects.B4XViewWrapper();
_heading = _theme._newlabel(ba,"",(float) (15),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_heading.setText(BA.ObjectToCharSequence("Coupons"));
_panel.AddView((android.view.View)(_heading.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)));
{
final int step = 1;
final int limit = (int) (_coupons.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit ;_i = _i + step ) {
_cp = new anywheresoftware.b4a.objects.collections.Map();
_cp = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_coupons.Get(_i)));
_crow = new anywheresoftware.b4a.objects.B4XViewWrapper();
_crow = _xui.CreatePanel(ba,"");
_crow.SetColorAndBorder(_theme._surface,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)),_theme._line,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_panel.AddView((android.view.View)(_crow.getObject()),_pad,_y,_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (64)));
_ct = new anywheresoftware.b4a.objects.B4XViewWrapper();
_ct = _theme._newlabel(ba,"",(float) (15),anywheresoftware.b4a.keywords.Common.False,_theme._text);
// The status from the main page picks the suffix: "redeemed" adds "Used", "expired" adds
// "Expired", and other values add nothing.
_st = _mp._effectivestatus(_cp);
_ct.setText(BA.ObjectToCharSequence(("\ud83c\udf9f  "+BA.ObjectToString(_cp.GetDefault((Object)("title"),(Object)("")))+""+anywheresoftware.b4a.keywords.Common.CRLF+""+BA.ObjectToString(_cp.GetDefault((Object)("businessName"),(Object)("")))+""+(_st.equals("redeemed") ? (Object)("  \u00b7  Used") : (Object)(""))+((_st.equals("expired")) ? ("  \u00b7  Expired") : (""))+"")));
_crow.AddView((android.view.View)(_ct.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)),(int) (_w-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
// transparent label over the whole row catches the click
_cb = new anywheresoftware.b4a.objects.B4XViewWrapper();
_cb = _theme._newlabel(ba,"coupon",(float) (15),anywheresoftware.b4a.keywords.Common.False,_theme._text);
// This issueId tag is read back by _coupon_click.
_cb.setTag(_cp.Get((Object)("issueId")));
_crow.AddView((android.view.View)(_cb.getObject()),(int) (0),(int) (0),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (64)));
// Rows whose status is not "active" are dimmed to 60% opacity with a zero-length animation, so the
// change applies at once; they remain tappable.
if ((_st).equals("active") == false) { 
_crow.SetAlphaAnimated((int) (0),0.6f);};
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (72)));
 }
};
 };
_theme._setscrollheight(ba,_sv,(int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16))));
return "";
}
/**
 * Only records the key and clears the photo message; drawing waits for the appear event, which
 * calls _render.
 */
public String  _show(String _newkey) throws Exception{
_key = _newkey;
_photostatus = "";
return "";
}
/**
 * The text is stored so a later render keeps it. The label is also updated directly when an
 * earlier render has already created it.
 */
public String  _showphotostatus(String _text) throws Exception{
_photostatus = _text;
if (_lblphotostatus.IsInitialized()) { 
_lblphotostatus.setText(BA.ObjectToCharSequence(_text));};
return "";
}
/**
 * Loads the image at twice the cell size, keeping its aspect ratio, then crops the centered
 * square. Example: size 96 and a 4000 × 3000 source load as 192 × 144; the side is 144 and the
 * crop starts at x = 24, y = 0.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper  _squarethumb(String _dir,String _filename,int _size) throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _full = null;
int _side = 0;
_full = new anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper();
_full = _xui.LoadBitmapResize(_dir,_filename,_size*2,_size*2,anywheresoftware.b4a.keywords.Common.True);
// centre crop to a square
_side = (int) (anywheresoftware.b4a.keywords.Common.Min(_full.getWidth(),_full.getHeight()));
return _full.Crop((int) ((_full.getWidth()-_side)/(double)2),(int) ((_full.getHeight()-_side)/(double)2),_side,_side);
}
/**
 * With the 2000 limit, the threshold is 1500. Example: 1501 characters shows "1501 / 2000", while
 * 1500 clears the label.
 */
public String  _updatecount() throws Exception{
int _len = 0;
_len = _etnote.getText().length();
// the counter only shows once the note gets close to the limit
if (_len>_max_note-500) { 
_lblcount.setText(BA.ObjectToCharSequence(BA.NumberToString(_len)+" / "+BA.NumberToString(_max_note)));
 }else {
_lblcount.setText(BA.ObjectToCharSequence(""));
 };
return "";
}
/**
 * Fast dispatch handles only B4XPAGE_CREATED; every other name returns SubNotFound. The sender is
 * stored first so Sender(ba) works inside the called sub.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED"))
	return _b4xpage_created((anywheresoftware.b4a.objects.B4XViewWrapper) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
