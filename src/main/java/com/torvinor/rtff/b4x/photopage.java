/*
 * Shows one stored photo for a key with a date line and a Remove button, backed by the store
 * module. Show records key and filename; B4XPage_Created builds the root and scroll view; every
 * Appear and Resize calls render, which clears and rebuilds the scroll panel from findPhoto's
 * metadata and the image file. render stacks its views top to bottom using a running y offset and
 * then sets the scroll height to the final y. btnRemove_Click runs as a resumable state machine:
 * it waits for a confirmation dialog, then removes the photo through store and closes the page.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class photopage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance: the first initialization fills it by reflection through
     * loadHtSubs, and later instances pass the filled map into their BA instead of scanning again.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the BA only once per instance, then runs class_globals, by reflection in shell mode
     * or otherwise through raiseEvent2. Because class_globals resets key and filename to empty
     * strings, Show must run after initialization or its values are lost.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.photopage");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", com.torvinor.rtff.b4x.photopage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
/**
 * Assigned in B4XPage_Created; render reads its width and height, so render cannot run before
 * Created.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper _root = null;
public anywheresoftware.b4a.objects.B4XViewWrapper.XUI _xui = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
/**
 * key and filename together pick one photo; they stay empty until Show sets them.
 */
public String _key = "";
public String _filename = "";
/**
 * Must run before any render, because render reads Root's size and the panel of the scroll view
 * created here.
 */
public String _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
 //BA.debugLineNum = 10;BA.debugLine="Private Sub B4XPage_Created (Root1 As B4XView)";
 //BA.debugLineNum = 11;BA.debugLine="Root = Root1";
_root = _root1;
 //BA.debugLineNum = 12;BA.debugLine="Root.Color = theme.bg";
_root.setColor(_theme._bg);
 //BA.debugLineNum = 13;BA.debugLine="b4XPages.SetTitle(Me, \"Photo\")";
_b4xpages._settitle(ba,photopage.this,(Object)("Photo"));
 //BA.debugLineNum = 14;BA.debugLine="sv = theme.NewScroll(Root)";
_sv = _theme._newscroll(ba,_root);
 //BA.debugLineNum = 15;BA.debugLine="End Sub";
return "";
}
public String  _b4xpage_appear() throws Exception{
 //BA.debugLineNum = 6;BA.debugLine="Private Sub B4XPage_Appear";
 //BA.debugLineNum = 7;BA.debugLine="render";
_render();
 //BA.debugLineNum = 8;BA.debugLine="End Sub";
return "";
}
/**
 * Resizes the scroll view first, then re-renders, because render derives the image width from
 * Root's current width.
 */
public String  _b4xpage_resize(int _width,int _height) throws Exception{
 //BA.debugLineNum = 17;BA.debugLine="Private Sub B4XPage_Resize (Width As Int, Height A";
 //BA.debugLineNum = 18;BA.debugLine="theme.ResizeScroll(sv, Width, Height)";
_theme._resizescroll(ba,_sv,_width,_height);
 //BA.debugLineNum = 19;BA.debugLine="render";
_render();
 //BA.debugLineNum = 20;BA.debugLine="End Sub";
return "";
}
/**
 * resume(ba, null) runs state 0 right away, up to the WaitFor; the rest runs later when the dialog
 * answers.
 */
public void  _btnremove_click() throws Exception{
ResumableSub_btnRemove_Click rsub = new ResumableSub_btnRemove_Click(this);
rsub.resume(ba, null);
}
/**
 * States: 0 shows the dialog and registers the wait; 7 reads the answer; 1 branches; 3 ends
 * without removing; 6 removes and closes; -1 means finished.
 */
public static class ResumableSub_btnRemove_Click extends BA.ResumableSub {
public ResumableSub_btnRemove_Click(com.torvinor.rtff.b4x.photopage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.photopage parent;
/**
 * Holds the dialog response, compared against DialogResponse_Positive in state 1.
 */
int _result = 0;
Object _sf = null;

@Override
public void resume(final BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
//C
this.state = 1;
 //BA.debugLineNum = 128;BA.debugLine="Private Sub btnRemove_Click";
 //BA.debugLineNum = 129;BA.debugLine="Dim sf As Object = xui.Msgbox2Async($\"Remove this";
_sf = parent._xui.Msgbox2Async(ba,BA.ObjectToCharSequence("Remove this photo from the badge? The original stays in your photo library."),BA.ObjectToCharSequence("Remove photo"),"Remove","Cancel",BA.ObjectToString(""),(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(parent.__c.Null))));
 //BA.debugLineNum = 130;BA.debugLine="Wait For (sf) Msgbox_Result (Result As Int)";
parent.__c.WaitFor("msgbox_result", ba, this, _sf);
// Returning here suspends the sub; the next resume call enters at state 7 with the dialog's
// arguments.
this.state = 7;
return;
case 7:
//C
this.state = 1;
// result[0] is the Int passed with Msgbox_Result, unboxed here.
_result = (Integer) result[0];
;
 //BA.debugLineNum = 132;BA.debugLine="If Result <> xui.DialogResponse_Positive Then Retu";
if (true) break;

case 1:
//if
this.state = 6;
// Any answer other than positive, such as Cancel, goes to state 3.
if (_result!=parent._xui.DialogResponse_Positive) { 
this.state = 3;
}
if (true) break;

case 3:
//C
this.state = 6;
// State 6 is set but never reached, so nothing is removed.
return;

// Removal runs before ClosePage so the page is still open when the store changes.
case 6:
//C
this.state = -1;
;
 //BA.debugLineNum = 133;BA.debugLine="store.RemovePhoto(key, filename)";
parent._store._removephoto(ba,parent._key,parent._filename);
 //BA.debugLineNum = 134;BA.debugLine="b4XPages.ClosePage(Me)";
parent._b4xpages._closepage(ba,parent);
;
 //BA.debugLineNum = 135;BA.debugLine="End Sub";
 if (true) break;

            }
        }
    }
}
/**
 * Runs on every initialization and resets all page state; Root and sv get fresh wrappers until
 * Created replaces them.
 */
public String  _class_globals() throws Exception{
 //BA.debugLineNum = 2;BA.debugLine="Sub Class_Globals";
 //BA.debugLineNum = 3;BA.debugLine="Private Root As B4XView";
_root = new anywheresoftware.b4a.objects.B4XViewWrapper();
 //BA.debugLineNum = 4;BA.debugLine="Private xui As XUI";
_xui = new anywheresoftware.b4a.objects.B4XViewWrapper.XUI();
 //BA.debugLineNum = 5;BA.debugLine="Dim sv As ScrollView";
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
 //BA.debugLineNum = 6;BA.debugLine="Dim key As String";
_key = "";
 //BA.debugLineNum = 7;BA.debugLine="Dim filename As String";
_filename = "";
 //BA.debugLineNum = 8;BA.debugLine="End Sub";
return "";
}
/**
 * Scans store.photos(key) in order and returns the first map whose "file" value equals filename.
 * With no match it returns a new empty map, never null, so render can test Size = 0. Example:
 * three entries with a match at index 1 return after two iterations.
 */
public anywheresoftware.b4a.objects.collections.Map  _findphoto() throws Exception{
anywheresoftware.b4a.BA.IterableList _photos = null;
anywheresoftware.b4a.objects.collections.Map _p = null;
int _i = 0;
 //BA.debugLineNum = 144;BA.debugLine="Private Sub findPhoto As Map";
 //BA.debugLineNum = 145;BA.debugLine="Dim photos As List = store.photos(key)";
_photos = _store._photos(ba,_key);
 //BA.debugLineNum = 146;BA.debugLine="For i = 0 To photos.Size - 1";
{
final int step5 = 1;
// Computed once before the loop; an empty list gives -1, so the body never runs.
final int limit5 = (int) (_photos.getSize()-1);
for (_i = (int) (0) ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int)(0 + _i + step5)) ) {
 //BA.debugLineNum = 147;BA.debugLine="Dim p As Map = photos.Get(i)";
_p = new anywheresoftware.b4a.objects.collections.Map();
_p = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_photos.Get(_i))));
 //BA.debugLineNum = 148;BA.debugLine="If p.Get(\"file\") = filename Then Return p";
if ((_p.Get((Object)("file"))).equals((Object)(_filename))) { 
if (true) return _p;};
 }
};
 //BA.debugLineNum = 149;BA.debugLine="Return CreateMap()";
if (true) return anywheresoftware.b4a.keywords.Common.createMap(new Object[] {});
 //BA.debugLineNum = 150;BA.debugLine="End Sub";
return null;
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 22;BA.debugLine="Public Sub Initialize";
 //BA.debugLineNum = 27;BA.debugLine="End Sub";
return "";
}
/**
 * Has no body; the Msgbox_Result answer is taken by the WaitFor in ResumableSub_btnRemove_Click.
 */
public void  _msgbox_result(int _result) throws Exception{
}
/**
 * Rebuilds the whole page on each call. pad is the left edge, imgw the content width, and y the
 * running top offset.
 */
public String  _render() throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _inner = null;
int _pad = 0;
int _imgw = 0;
int _y = 0;
anywheresoftware.b4a.objects.collections.Map _p = null;
String _folder = "";
anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper _bmp = null;
int _imgh = 0;
anywheresoftware.b4a.objects.ImageViewWrapper _iv = null;
anywheresoftware.b4a.objects.B4XViewWrapper _ivw = null;
anywheresoftware.b4a.objects.B4XViewWrapper _gone = null;
anywheresoftware.b4a.objects.B4XViewWrapper _err = null;
anywheresoftware.b4a.objects.B4XViewWrapper _added = null;
String _prevfmt = "";
anywheresoftware.b4a.objects.B4XViewWrapper _btnremove = null;
 //BA.debugLineNum = 40;BA.debugLine="Private Sub render";
 //BA.debugLineNum = 41;BA.debugLine="If Root.Width = 0 Then Return";
if (_root.getWidth()==0) { 
// Before layout Root has width 0; drawing now would give a negative imgw, and Resize renders again
// once a size exists.
if (true) return "";};
 //BA.debugLineNum = 42;BA.debugLine="Dim inner As B4XView = sv.Panel";
_inner = new anywheresoftware.b4a.objects.B4XViewWrapper();
_inner = (anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (android.view.View)(_sv.getPanel().getObject())));
 //BA.debugLineNum = 43;BA.debugLine="inner.RemoveAllViews";
_inner.RemoveAllViews();
 //BA.debugLineNum = 44;BA.debugLine="Dim pad As Int = theme.PAD";
_pad = _theme._pad;
 //BA.debugLineNum = 45;BA.debugLine="Dim imgw As Int = Root.Width - 2 * pad";
_imgw = (int) (_root.getWidth()-2*_pad);
 //BA.debugLineNum = 46;BA.debugLine="Dim y As Int = 16dip";
_y = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16));
 //BA.debugLineNum = 48;BA.debugLine="Dim p As Map = findPhoto";
_p = new anywheresoftware.b4a.objects.collections.Map();
_p = _findphoto();
 //BA.debugLineNum = 49;BA.debugLine="Dim folder As String = store.PhotoFolder";
_folder = _store._photofolder(ba);
 //BA.debugLineNum = 50;BA.debugLine="If p.Size = 0 Or Not(File.Exists(folder, filename)";
if (_p.getSize()==0 || anywheresoftware.b4a.keywords.Common.File.Exists(_folder,_filename)==anywheresoftware.b4a.keywords.Common.False) { 
 //BA.debugLineNum = 51;BA.debugLine="Dim gone As B4XView = theme.NewLabel(\"\", 16, Fal";
_gone = new anywheresoftware.b4a.objects.B4XViewWrapper();
// The empty text is replaced on the next line.
_gone = _theme._newlabel(ba,"",(float) (16),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
 //BA.debugLineNum = 52;BA.debugLine="gone.Text = \"This photo is no longer on the phon";
_gone.setText(BA.ObjectToCharSequence("This photo is no longer on the phone."));
 //BA.debugLineNum = 53;BA.debugLine="inner.AddView(gone, pad, y, imgw, 60dip)";
_inner.AddView((android.view.View)(_gone.getObject()),_pad,_y,_imgw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
 //BA.debugLineNum = 54;BA.debugLine="theme.SetScrollHeight(sv, y + 80dip)";
_theme._setscrollheight(ba,_sv,(int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (80))));
 //BA.debugLineNum = 55;BA.debugLine="Return";
if (true) return "";
 };
 //BA.debugLineNum = 58;BA.debugLine="Try";
try { //BA.debugLineNum = 59;BA.debugLine="Dim bmp As B4XBitmap = xui.LoadBitmapResize(fold";
_bmp = new anywheresoftware.b4a.objects.B4XViewWrapper.B4XBitmapWrapper();
// The bitmap is bounded by imgw and Root's height, and the final True keeps its aspect ratio.
_bmp = _xui.LoadBitmapResize(_folder,_filename,_imgw,_root.getHeight(),anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 60;BA.debugLine="Dim imgh As Int = imgw * bmp.Height / Max(1, bmp.";
_imgh = (int) ((_imgw*(double)_bmp.getHeight())/(double)anywheresoftware.b4a.keywords.Common.Max(1,_bmp.getWidth()));
 //BA.debugLineNum = 61;BA.debugLine="Dim iv As ImageView";
_iv = new anywheresoftware.b4a.objects.ImageViewWrapper();
 //BA.debugLineNum = 62;BA.debugLine="iv.Initialize(\"\")";
_iv.Initialize(ba,"");
 //BA.debugLineNum = 63;BA.debugLine="Dim ivw As B4XView = iv";
_ivw = new anywheresoftware.b4a.objects.B4XViewWrapper();
_ivw = (anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(), (android.view.View)(_iv.getObject())));
 //BA.debugLineNum = 64;BA.debugLine="inner.AddView(ivw, pad, y, imgw, imgh)";
_inner.AddView((android.view.View)(_ivw.getObject()),_pad,_y,_imgw,_imgh);
 //BA.debugLineNum = 65;BA.debugLine="ivw.SetBitmap(bmp)";
_ivw.SetBitmap((android.graphics.Bitmap)(_bmp.getObject()));
 //BA.debugLineNum = 66;BA.debugLine="y = y + imgh + 10dip";
_y = (int) (_y+_imgh+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
 } 
       catch (Exception e) {
			// Any failure while loading or placing the bitmap lands here; the error label replaces
			// the image, and layout then continues with the date and button.
			ba.setLastException(e); //BA.debugLineNum = 68;BA.debugLine="Log(\"Photo \" & filename & \": \" & LastException)";
anywheresoftware.b4a.keywords.Common.LogImpl("13697051","Photo "+_filename+": "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 //BA.debugLineNum = 69;BA.debugLine="Dim err As B4XView = theme.NewLabel(\"\", 16, Fals";
_err = new anywheresoftware.b4a.objects.B4XViewWrapper();
_err = _theme._newlabel(ba,"",(float) (16),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
 //BA.debugLineNum = 70;BA.debugLine="err.Text = \"This photo couldn't be opened.\"";
_err.setText(BA.ObjectToCharSequence("This photo couldn't be opened."));
 //BA.debugLineNum = 71;BA.debugLine="inner.AddView(err, pad, y, imgw, 40dip)";
_inner.AddView((android.view.View)(_err.getObject()),_pad,_y,_imgw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
 //BA.debugLineNum = 72;BA.debugLine="y = y + 48dip";
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
 };
 //BA.debugLineNum = 75;BA.debugLine="Dim added As B4XView = theme.NewLabel(\"\", 14, Fal";
_added = new anywheresoftware.b4a.objects.B4XViewWrapper();
_added = _theme._newlabel(ba,"",(float) (14),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
// DateTime.DateFormat is a global setting, so the old value is saved and restored right after
// formatting; other date output would change otherwise.
_prevfmt = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
 //BA.debugLineNum = 76;BA.debugLine="DateTime.DateFormat = \"MMMM d, yyyy\"";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MMMM d, yyyy");
 //BA.debugLineNum = 77;BA.debugLine="added.Text = \"Added \" & DateTime.Date(p.GetDefaul";
_added.setText(BA.ObjectToCharSequence("Added "+anywheresoftware.b4a.keywords.Common.DateTime.Date(BA.ObjectToLongNumber(_p.GetDefault((Object)("addedAt"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()))))+" \u00B7 Kept on this phone only"));
 //BA.debugLineNum = 78;BA.debugLine="DateTime.DateFormat = prevFmt";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_prevfmt);
 //BA.debugLineNum = 79;BA.debugLine="inner.AddView(added, pad, y, imgw, 40dip)";
_inner.AddView((android.view.View)(_added.getObject()),_pad,_y,_imgw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
 //BA.debugLineNum = 80;BA.debugLine="y = y + 44dip";
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (44)));
 //BA.debugLineNum = 82;BA.debugLine="Dim btnRemove As B4XView = theme.NewButton(\"btnRe";
_btnremove = new anywheresoftware.b4a.objects.B4XViewWrapper();
// The event name "btnRemove" routes taps to _btnremove_click.
_btnremove = _theme._newbutton(ba,"btnRemove","Remove photo",anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 83;BA.debugLine="inner.AddView(btnRemove, pad, y, imgw, theme.BUTT";
_inner.AddView((android.view.View)(_btnremove.getObject()),_pad,_y,_imgw,_theme._button_height);
 //BA.debugLineNum = 84;BA.debugLine="y = y + theme.BUTTON_HEIGHT + 16dip";
_y = (int) (_y+_theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (16)));
 //BA.debugLineNum = 85;BA.debugLine="theme.SetScrollHeight(sv, y)";
_theme._setscrollheight(ba,_sv,_y);
 //BA.debugLineNum = 86;BA.debugLine="End Sub";
return "";
}
/**
 * Only stores the values and draws nothing; the next B4XPage_Appear renders them, so call it
 * before the page is shown.
 */
public String  _show(String _k,String _f) throws Exception{
 //BA.debugLineNum = 34;BA.debugLine="Public Sub Show(k As String, f As String)";
 //BA.debugLineNum = 35;BA.debugLine="key = k";
_key = _k;
 //BA.debugLineNum = 36;BA.debugLine="filename = f";
_filename = _f;
 //BA.debugLineNum = 37;BA.debugLine="End Sub";
return "";
}
/**
 * Only B4XPAGE_CREATED is dispatched here; any other name returns SubNotFound.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED"))
	return _b4xpage_created((anywheresoftware.b4a.objects.B4XViewWrapper) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
