/*
 * Runs the main screen of a GPS trip companion: while a trip is on, each position fix goes through
 * _onfix and _handlefix, which filter by accuracy, geofence exits, distance and time before
 * _locate asks the server where the device is. A place answer leads to _enterplace, which fetches
 * facts, badge, population, sponsor and coupons and then drives _showfact, _announce and
 * _askquestions; an open-road answer leads to _openroad. Server calls run as resumable steps that
 * suspend on the complete event and, once resumed, check that the place they started for is still
 * current. Page state lives in shared fields such as _place, _inplace, _facts, _badges and
 * _coupons, and is written to store under keys that _initialize reads back. Every visible change
 * ends in _relayout, which positions the views that _buildviews creates once.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.GPS;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.HashMap;

public class b4xmainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so every instance shares one sub table; the first instance's innerInitialize fills
     * it and later instances hand it straight to their BA.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public B4XViewWrapper _root = null;
    public B4XViewWrapper.XUI _xui = null;
    public StringUtils _su = null;
    public api _server = null;
    public reader _speech = null;
    /**
     * Fixes whose reported accuracy is above this value only update the GPS pill and never trigger
     * a lookup; _class_globals sets it to 250.
     */
    public int _max_accuracy_m = 0;
    /**
     * Number of consecutive fixes outside the current fence needed before a new lookup is allowed;
     * with 2, a single stray fix outside the boundary is ignored.
     */
    public int _exit_confirmations = 0;
    /**
     * When there is no fence, a new lookup waits until the device has moved at least this far
     * (1500, compared with geofence._distancem) from the last lookup point.
     */
    public int _open_road_requery_m = 0;
    /**
     * Minimum time between lookups, compared against DateTime.getNow differences, so 8000 means at
     * least eight seconds between server locate calls.
     */
    public int _min_query_gap_ms = 0;
    /**
     * Upper bound on the _reported list; _markreported drops the oldest entries beyond it.
     */
    public int _reported_max = 0;
    public boolean _tripon = false;
    /**
     * Boundary map from the last place answer; it is only consulted while _hasfence is true, which
     * _locate sets on a place answer and clears on an open-road answer.
     */
    public Map _fence = null;
    public boolean _hasfence = false;
    /**
     * Current place map (key, name, region, country, countryCode); only meaningful while _inplace
     * is true, and resumables compare its "key" to detect that a newer place replaced theirs.
     */
    public Map _place = null;
    public boolean _inplace = false;
    /**
     * True while the open-road view is showing; _locate uses it with _inplace to avoid redrawing
     * the open-road view on every answer.
     */
    public boolean _onroad = false;
    /**
     * Consecutive fixes seen outside _fence; reset to 0 by a fix inside it and by every successful
     * lookup.
     */
    public int _outsidecount = 0;
    /**
     * Set once the first lookup starts; until then the distance and time gates in _handlefix are
     * skipped, so the very first good fix always triggers a lookup.
     */
    public boolean _haslastquery = false;
    public double _lastlat = 0.0;
    public double _lastlon = 0.0;
    public long _lastat = 0L;
    /**
     * True from the start of a locate request until its answer arrives, so fixes arriving
     * meanwhile are dropped instead of starting a second request.
     */
    public boolean _inflight = false;
    /**
     * Facts for the current place as a list of maps; _factindex points into it and is kept in
     * range by _showfact's wrap-around.
     */
    public List _facts = null;
    public int _factindex = 0;
    /**
     * Count of place-related requests in progress, raised before and lowered after the enter and
     * supplemental calls.
     */
    public int _placesloading = 0;
    /**
     * Sponsor text for the current place and the sponsor map it came from (phone, address); both
     * are reset on entering a place and filled only when facts arrive.
     */
    public String _sponsortext = "";
    public Map _sponsorinfo = null;
    /**
     * Target of a click on the coupon pill: a single new coupon stores its issueId here, several
     * store 0 so the click falls back to the journal for _alerttown.
     */
    public int _alertissue = 0;
    public String _alerttown = "";
    public boolean _speakon = false;
    /**
     * Badge maps, newest first, each carrying key, name, location fields, note fields and a
     * "facts" list of seen facts; saved to store under "badges".
     */
    public List _badges = null;
    /**
     * Coupon maps with issueId, placeKey, status, expiresAt, title and businessName as read by the
     * methods below; saved under "coupons".
     */
    public List _coupons = null;
    /**
     * Most recent first list of reported fact identifiers, capped at _reported_max and saved under
     * "reported".
     */
    public List _reported = null;
    public boolean _premium = false;
    /**
     * Question list from the server; _askquestions only runs its lookup when this is non-empty and
     * _premium is true.
     */
    public List _questions = null;
    /**
     * Per-account limit read from the questions response, defaulting to 3 when the response omits
     * "max".
     */
    public int _maxquestions = 0;
    public ScrollViewWrapper _sv = null;
    public B4XViewWrapper _lblgps = null;
    public B4XViewWrapper _lblcoupon = null;
    public B4XViewWrapper _pnlhero = null;
    public B4XViewWrapper _lblkicker = null;
    public B4XViewWrapper _lblplace = null;
    public B4XViewWrapper _lblsub = null;
    public B4XViewWrapper _lblbadge = null;
    public B4XViewWrapper _pnlfact = null;
    public B4XViewWrapper _lblcategory = null;
    public B4XViewWrapper _lblfacttitle = null;
    public B4XViewWrapper _lblfact = null;
    public B4XViewWrapper _lblcount = null;
    public B4XViewWrapper _btnnext = null;
    public B4XViewWrapper _btnread = null;
    public B4XViewWrapper _lblreport = null;
    public B4XViewWrapper _pnlsponsor = null;
    public B4XViewWrapper _lblsponsortag = null;
    public B4XViewWrapper _lblsponsor = null;
    public B4XViewWrapper _btnsponsorcall = null;
    public B4XViewWrapper _btnsponsormap = null;
    public B4XViewWrapper _btnsponsordirections = null;
    public B4XViewWrapper _lblsponsorhint = null;
    public B4XViewWrapper _pnlanswers = null;
    public B4XViewWrapper _lblanswerstitle = null;
    public B4XViewWrapper _lblanswers = null;
    public B4XViewWrapper _pnlcontrols = null;
    public B4XViewWrapper _btntrip = null;
    public B4XViewWrapper _btnbadges = null;
    public B4XViewWrapper _btnquestions = null;
    public CompoundButtonWrapper.CheckBoxWrapper _chkspeak = null;
    public B4XViewWrapper _lblerror = null;
    public badgespage _pgbadges = null;
    public journalpage _pgjournal = null;
    public couponpage _pgcoupon = null;
    public reportpage _pgreport = null;
    public questionspage _pgquestions = null;
    public photopage _pgphoto = null;
    public factspage _pgfacts = null;
    /**
     * In-memory set of "placeKey:factId" strings already sent to the seen endpoint; it starts
     * empty on each page creation, so reporting is once per run, not once ever.
     */
    public Map _seenreported = null;
    public main _main = null;
    public geofence _geofence = null;
    public store _store = null;
    public theme _theme = null;
    public tracker _tracker = null;
    public b4xpages _b4xpages = null;
    public b4xcollections _b4xcollections = null;
    public httputils2service _httputils2service = null;

    /**
     * Creates the BA context for this instance on first call only; the htSubs check makes the
     * reflective method scan happen once for the class.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.torvinor.rtff.b4x.b4xmainpage");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }

        }
        // In shell mode the globals are set by calling _class_globals reflectively; otherwise the
        // class_globals event is raised, which reaches the same method.
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", b4xmainpage.class).invoke(this, new Object[] {null});
            return;
        }
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * Joins names for a spoken sentence: an empty list gives "", one item gives that item, and
 * ["A","B","C"] gives "A, B and C".
 */
public String _andlist(List _items) throws Exception{
if (_items.getSize()==0) {
return "";}
// A single item must return early because the loop below would run zero times and the result would
// be " and A".
if (_items.getSize()==1) {
return BA.ObjectToString(_items.Get(0));}
StringBuilderWrapper _b = new StringBuilderWrapper();
_b.Initialize();
// every name but the last is comma separated; the last one is joined with "and"
for (int _i = 0; _i <= _items.getSize()-2; _i++) {
if (_i>0) {
_b.Append(", ");}
_b.Append(BA.ObjectToString(_items.Get(_i)));
}
// Tracing ["A","B"]: the loop appends only "A" (no comma because _i is 0), then " and B" is added,
// giving "A and B".
return _b.ToString()+" and "+BA.ObjectToString(_items.Get(_items.getSize()-1));
}
/**
 * Builds one message from a headline, an optional fact and an optional extra line, speaks it,
 * vibrates, and notifies when the app is in the background. For example, headline "Welcome to
 * Town!", empty fact and extra "Coupon line" give "Welcome to Town! Coupon line". The return value
 * is always "" and callers ignore it.
 */
public String _announce(String _headline,String _fact,String _extra) throws Exception{
String _text = "";
if (!_fact.equals("")) {
_text = _headline+" Here's a fun fact. "+_fact;}
else {
_text = _headline;}
// The extra text (for example the coupon sentence) is appended after the fact so it is spoken
// last.
if (!_extra.equals("")) {
_text = _text+" "+_extra;}
// Speech only runs when the user's read-aloud setting is on, but the vibration below always runs.
if (_speakon) {
_speech._readnow(_text);}
_vibrate();
// The notification carries the headline as title and the fact and extra joined by a space as body;
// _joinnonempty drops whichever is empty so no stray space appears.
if (!b4xpages._getmanager(ba)._isforeground) {
_notify(_headline,_joinnonempty(new String[]{_fact,_extra}," "));}
return "";
}
/**
 * Starts the questions lookup for a place; the call returns to the caller at the first wait, so
 * _enterplace is never held up by it.
 */
public void _askquestions(Map _p) throws Exception{
ResumableSub_AskQuestions rsub = new ResumableSub_AskQuestions(this,_p);
rsub.resume(ba, null);
}
/**
 * Resumable state machine: each case is one step, "state" names the next one, and returning after
 * WaitFor suspends until the "complete" event resumes it with the response in result[0]; state -1
 * means finished.
 */
public static class ResumableSub_AskQuestions extends BA.ResumableSub {
public ResumableSub_AskQuestions(com.torvinor.rtff.b4x.b4xmainpage parent,Map _p) {
this.parent = parent;
this._p = _p;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
Map _p;
Map _r = null;
String _key = "";
List _answers = null;
StringBuilderWrapper _sb = null;
Map _a = null;
Map _first = null;
BA.IterableList groupAnswers;
int indexAnswers;
int lenAnswers;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
                if (true) break;

            case 1:
                this.state = 6;
                // Without premium or without any stored question the whole step sequence ends here
                // and the answers card is left as it was.
                if (!(parent._premium && parent._questions.getSize()!=0)) {
                    this.state = 3;
                }
                if (true) break;

            case 3:
                this.state = 6;
                return;

            case 6:
                this.state = 7;
                _key = BA.ObjectToString(_p.Get("key"));
                // The card is shown with a loading line before the request so the user sees
                // progress while waiting.
                parent._lblanswerstitle.setText(BA.ObjectToCharSequence("Your questions"));
                parent._lblanswers.setText(BA.ObjectToCharSequence("Looking up your questions about "+BA.ObjectToString(_p.Get("name"))+"\u2026"));
                parent._pnlanswers.setVisible(true);
                parent._relayout();
                // Raised before the request and lowered in case 41 after the response, so it
                // counts this lookup while it is pending.
                parent._placesloading++;
                // Posts the vehicle id from store and the place key to the supplemental endpoint;
                // the place "name" is only used locally in messages.
                Common.WaitFor("complete", ba, this, parent._server._request("POST","api/supplemental.cfm",Common.createMap(new Object[] {"vehicleId",store._vehicleid(ba),"key",_key})));
                this.state = 41;
                return;

            case 41:
                this.state = 7;
                // The response map is read for "ok", "error" and "answers" below.
                _r = (Map) result[0];
                parent._placesloading--;
                if (true) break;

            case 7:
                this.state = 12;
                // a newer place may have been entered while waiting
                if (!(parent._inplace && parent._place.Get("key").equals(_key))) {
                    this.state = 9;
                }
                if (true) break;

            case 9:
                this.state = 12;
                return;

            case 12:
                this.state = 13;
                if (true) break;

            case 13:
                this.state = 16;
                // A failed response replaces the loading line with the server's error text and
                // leaves the card visible.
                if (_r.Get("ok").equals(false)) {
                    this.state = 15;
                }
                if (true) break;

            case 15:
                this.state = 16;
                parent._lblanswers.setText(BA.ObjectToCharSequence(_r.Get("error")));
                parent._relayout();
                return;

            case 16:
                this.state = 17;
                _answers = new List();
                // A missing "answers" entry becomes an empty list, which case 17 then treats as
                // nothing to show.
                _answers = (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List) _r.GetDefault("answers",parent._emptylist().getObject()));
                if (true) break;

            case 17:
                this.state = 20;
                // No answers hides the card again instead of leaving an empty panel on screen.
                if (_answers.getSize()==0) {
                    this.state = 19;
                }
                if (true) break;

            case 19:
                this.state = 20;
                parent._pnlanswers.setVisible(false);
                parent._relayout();
                return;

            case 20:
                this.state = 21;
                _sb = new StringBuilderWrapper();
                _sb.Initialize();
                if (true) break;

            case 21:
                this.state = 36;
                _a = new Map();
                groupAnswers = _answers;
                indexAnswers = 0;
                lenAnswers = groupAnswers.getSize();
                this.state = 42;
                if (true) break;

            case 42:
                this.state = 36;
                if (indexAnswers < lenAnswers) {
                    this.state = 23;
                    _a = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),(java.util.Map) groupAnswers.Get(indexAnswers));
                }
                if (true) break;

            case 43:
                this.state = 42;
                indexAnswers++;
                if (true) break;

            case 23:
                this.state = 24;
                if (true) break;

            case 24:
                this.state = 29;
                // The blank-line separator is added before every entry except the first, so the
                // text never starts with blank lines.
                if (_sb.getLength()>0) {
                    this.state = 26;
                }
                if (true) break;

            case 26:
                this.state = 29;
                _sb.Append("\n").Append("\n");
                if (true) break;

            case 29:
                this.state = 30;
                // Each entry is rendered as the question on one line and its answer on the next.
                _sb.Append(BA.ObjectToString(_a.Get("question"))).Append("\n").Append(BA.ObjectToString(_a.Get("answer")));
                if (true) break;

            case 30:
                this.state = 35;
                if (parent._speakon) {
                    this.state = 32;
                }
                if (true) break;

            case 32:
                this.state = 35;
                // Each answer is handed to speech separately with a "You asked:" prefix, one call
                // per answer, in list order.
                parent._speech._add("You asked: "+BA.ObjectToString(_a.Get("question"))+" "+BA.ObjectToString(_a.Get("answer")));
                if (true) break;

            case 35:
                this.state = 43;
                if (true) break;

            case 36:
                this.state = 37;
                parent._lblanswers.setText(BA.ObjectToCharSequence(_sb.ToString()));
                parent._relayout();
                if (true) break;

            case 37:
                this.state = 40;
                // Only when the app is in the background is a notification raised, and it carries
                // just the first answer.
                if (!b4xpages._getmanager(ba)._isforeground) {
                    this.state = 39;
                }
                if (true) break;

            case 39:
                this.state = 40;
                _first = new Map();
                // Safe to read index 0 here because case 17 already returned when the list was
                // empty.
                _first = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),(java.util.Map) _answers.Get(0));
                parent._notify("Your questions about "+BA.ObjectToString(_p.Get("name")),BA.ObjectToString(_first.Get("answer")));
                if (true) break;

            case 40:
                this.state = -1;
                if (true) break;

            default:
                if (true) break;
            }
        }
    }
}
/**
 * Handles the page close request; the returned wrapper lets the caller wait for the boolean
 * decision, where true allows closing and false keeps the page.
 */
public Common.ResumableSubWrapper _b4xpage_closerequest() throws Exception{
ResumableSub_B4XPage_CloseRequest rsub = new ResumableSub_B4XPage_CloseRequest(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_B4XPage_CloseRequest extends BA.ResumableSub {
public ResumableSub_B4XPage_CloseRequest(com.torvinor.rtff.b4x.b4xmainpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
JavaObject _jo = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                Common.ReturnFromResumableSub(this, null);
                return;

            case 0:
                this.state = 1;
                if (true) break;

            case 1:
                this.state = 4;
                // Closing is only intercepted while a trip runs; otherwise control falls through
                // to case 4 and closing is allowed.
                if (parent._tripon) {
                    this.state = 3;
                }
                if (true) break;

            case 3:
                this.state = 4;
                // while a trip runs, send the app to the background instead of closing it
                _jo = new JavaObject();
                _jo.InitializeContext(ba);
                _jo.RunMethod("moveTaskToBack", new Object[] {true});
                Common.ReturnFromResumableSub(this, false);
                return;

            case 4:
                this.state = -1;
                // No trip running, so the page is allowed to close.
                Common.ReturnFromResumableSub(this, true);
                return;

            default:
                if (true) break;
            }
        }
    }
}
/**
 * Runs once when the page view exists: sets colours and title, builds all views, registers the
 * secondary pages, fills the idle texts and starts the three background loads.
 */
public String  _b4xpage_created(anywheresoftware.b4a.objects.B4XViewWrapper _root1) throws Exception{
_root = _root1;
_root.setColor(_theme._bg);
_b4xpages._settitle(ba,this,"Road Trip Fun Facts");
// Must come before the texts below and before _nofact and _relayout, which all write into views
// that only exist after _buildviews.
_buildviews();
// Each secondary page is initialized and then registered under the id that the click handlers
// later pass to _showpage.
_pgbadges._initialize(ba);
_b4xpages._addpage(ba,"badges",_pgbadges);
_pgjournal._initialize(ba);
_b4xpages._addpage(ba,"journal",_pgjournal);
_pgcoupon._initialize(ba);
_b4xpages._addpage(ba,"coupon",_pgcoupon);
_pgreport._initialize(ba);
_b4xpages._addpage(ba,"report",_pgreport);
_pgquestions._initialize(ba);
_b4xpages._addpage(ba,"questions",_pgquestions);
_pgphoto._initialize(ba);
_b4xpages._addpage(ba,"photo",_pgphoto);
_pgfacts._initialize(ba);
_b4xpages._addpage(ba,"facts",_pgfacts);
// Created fresh here, so fact reporting restarts with each page creation.
_seenreported.Initialize();
_lblkicker.setText(BA.ObjectToCharSequence("Ready when you are"));
_lblplace.setText(BA.ObjectToCharSequence("Where to?"));
_lblsub.setText(BA.ObjectToCharSequence("Start a trip and every town you drive into gets a fun fact."));
// Puts the fact card into its empty state and clears _facts, which disables the Next and Read
// buttons.
_nofact("Next town, next fun fact.");
_settripbutton();
_relayout();
// The loads run as independent resumables and update badges, coupons and questions when their
// responses arrive, in whatever order they finish.
_loadbadges();
_loadcoupons();
_loadquestions();
return "";
}
/**
 * Resizes the scroll view to the new page size and then repositions every child for the new width.
 */
public String  _b4xpage_resize(int _width,int _height) throws Exception{
_theme._resizescroll(ba,_sv,_width,_height);
_relayout();
return "";
}
/**
 * Returns the fact list of a badge, preferring its "facts" list and otherwise building a
 * one-element list from an older single "fact" map that has a non-empty title.
 */
public anywheresoftware.b4a.objects.collections.List  _badgefacts(anywheresoftware.b4a.objects.collections.Map _badge) throws Exception{
anywheresoftware.b4a.objects.collections.List _f = null;
anywheresoftware.b4a.objects.collections.List _r = null;
anywheresoftware.b4a.objects.collections.Map _existing = null;
_f = new anywheresoftware.b4a.objects.collections.List();
_f = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_badge.GetDefault((Object)("facts"),anywheresoftware.b4a.keywords.Common.Null))));
// An uninitialized wrapper means the badge has no "facts" entry; an empty list also falls through
// so the single-fact form can still be used.
if (_f.IsInitialized() && _f.getSize()>0) { 
if (true) return _f;};
_r = new anywheresoftware.b4a.objects.collections.List();
_r.Initialize();
_existing = new anywheresoftware.b4a.objects.collections.Map();
// older badges keep a single "fact" instead of a "facts" list
_existing = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_badge.GetDefault((Object)("fact"),anywheresoftware.b4a.keywords.Common.Null))));
// A missing "fact" or one with an empty title yields an empty list rather than a placeholder
// entry.
if (_existing.IsInitialized() && !_existing.GetDefault((Object)("title"),(Object)("")).equals("")) { 
_r.Add((_existing.getObject()));};
if (true) return _r;
return null;
}
public String  _btnbadges_click() throws Exception{
_b4xpages._showpage(ba,"badges");
return "";
}
public String  _btnnext_click() throws Exception{
// Passes the next index without bounds checks; _showfact wraps it, so pressing Next on the last
// fact returns to the first.
_showfact((int) (_factindex+1));
return "";
}
public String  _btnquestions_click() throws Exception{
_b4xpages._showpage(ba,"questions");
return "";
}
/**
 * Reads the current fact aloud immediately, regardless of the read-aloud setting.
 */
public String  _btnread_click() throws Exception{
anywheresoftware.b4a.objects.collections.Map _f = null;
_f = new anywheresoftware.b4a.objects.collections.Map();
_f = _currentfact();
// An empty map means no facts are loaded, so there is nothing to read.
if (_f.getSize()==0) { 
if (true) return "";};
_speech._readnow(BA.ObjectToString(_f.Get((Object)("title")))+". "+BA.ObjectToString(_f.Get((Object)("fact"))));
return "";
}
/**
 * The sponsor buttons read phone or address from the sponsor map, defaulting to ""; _showfact
 * hides each button when its field is empty.
 */
public String  _btnsponsorcall_click() throws Exception{
_callphone(BA.ObjectToString(_sponsorinfo.GetDefault((Object)("phone"),(Object)(""))));
return "";
}
public String  _btnsponsordirections_click() throws Exception{
_opendirections(BA.ObjectToString(_sponsorinfo.GetDefault((Object)("address"),(Object)(""))));
return "";
}
public String  _btnsponsormap_click() throws Exception{
_openmap(BA.ObjectToString(_sponsorinfo.GetDefault((Object)("address"),(Object)(""))));
return "";
}
/**
 * Toggles the trip; the button text is updated by _settripbutton inside both paths.
 */
public String  _btntrip_click() throws Exception{
if (_tripon) { 
_stoptrip();}
else {
_starttrip();};
return "";
}
/**
 * Creates every view once and adds it at 0,0 with a 10dip placeholder size; _relayout later sets
 * the real positions and sizes.
 */
public String  _buildviews() throws Exception{
anywheresoftware.b4a.objects.B4XViewWrapper _p = null;
_sv = _theme._newscroll(ba,_root);
_p = new anywheresoftware.b4a.objects.B4XViewWrapper();
// _p is the inner panel of the scroll view, so all cards scroll together.
_p = (anywheresoftware.b4a.objects.B4XViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.B4XViewWrapper(),(Object)(_sv.getPanel().getObject())));
_lblgps = _newlabel("",(float) (13),anywheresoftware.b4a.keywords.Common.True,_theme._muted);
_lblgps.setText(BA.ObjectToCharSequence("GPS off"));
_theme._stylepill(ba,_lblgps,_theme._surface,_theme._muted);
_p.AddView((android.view.View)(_lblgps.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// The tag "lblCoupon" matches this class's _lblcoupon_click handler, which is how the pill becomes
// clickable.
_lblcoupon = _newlabel("lblCoupon",(float) (13),anywheresoftware.b4a.keywords.Common.True,_theme._chiptext);
_theme._stylepill(ba,_lblcoupon,_theme._chip,_theme._chiptext);
_lblcoupon.setVisible(anywheresoftware.b4a.keywords.Common.False);
_p.AddView((android.view.View)(_lblcoupon.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_pnlhero = _newcard();
_p.AddView((android.view.View)(_pnlhero.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblkicker = _newlabel("",(float) (13),anywheresoftware.b4a.keywords.Common.True,_theme._accent);
_pnlhero.AddView((android.view.View)(_lblkicker.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblplace = _newlabel("",(float) (28),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_pnlhero.AddView((android.view.View)(_lblplace.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblsub = _newlabel("",(float) (15),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_pnlhero.AddView((android.view.View)(_lblsub.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblbadge = _newlabel("",(float) (13),anywheresoftware.b4a.keywords.Common.True,_theme._chiptext);
_theme._stylepill(ba,_lblbadge,_theme._chip,_theme._chiptext);
_lblbadge.setVisible(anywheresoftware.b4a.keywords.Common.False);
_pnlhero.AddView((android.view.View)(_lblbadge.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_pnlfact = _newcard();
_p.AddView((android.view.View)(_pnlfact.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblcategory = _newlabel("",(float) (12),anywheresoftware.b4a.keywords.Common.True,_theme._chiptext);
_theme._stylepill(ba,_lblcategory,_theme._chip,_theme._chiptext);
_pnlfact.AddView((android.view.View)(_lblcategory.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblfacttitle = _newlabel("",(float) (19),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_pnlfact.AddView((android.view.View)(_lblfacttitle.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblfact = _newlabel("",(float) (17),anywheresoftware.b4a.keywords.Common.False,_theme._text);
_pnlfact.AddView((android.view.View)(_lblfact.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// Button tags such as "btnNext" match the _btnnext_click style handlers in this class.
_btnnext = _newbutton("btnNext","Next fact",anywheresoftware.b4a.keywords.Common.False);
_pnlfact.AddView((android.view.View)(_btnnext.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_btnread = _newbutton("btnRead","Read aloud",anywheresoftware.b4a.keywords.Common.False);
_pnlfact.AddView((android.view.View)(_btnread.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblcount = _newlabel("",(float) (13),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_pnlfact.AddView((android.view.View)(_lblcount.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblreport = _newlabel("lblReport",(float) (14),anywheresoftware.b4a.keywords.Common.False,_theme._accent);
_lblreport.SetTextAlignment("CENTER","LEFT");
_pnlfact.AddView((android.view.View)(_lblreport.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// The sponsor block is nested inside the fact card so it moves with the fact text during layout.
_pnlsponsor = _newpanel(_theme._bg);
_pnlfact.AddView((android.view.View)(_pnlsponsor.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblsponsortag = _newlabel("",(float) (12),anywheresoftware.b4a.keywords.Common.True,_theme._muted);
_lblsponsortag.setText(BA.ObjectToCharSequence("SPONSORED"));
_pnlsponsor.AddView((android.view.View)(_lblsponsortag.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblsponsor = _newlabel("",(float) (15),anywheresoftware.b4a.keywords.Common.False,_theme._text);
_pnlsponsor.AddView((android.view.View)(_lblsponsor.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_btnsponsorcall = _newbutton("btnSponsorCall","Call",anywheresoftware.b4a.keywords.Common.False);
_pnlsponsor.AddView((android.view.View)(_btnsponsorcall.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_btnsponsormap = _newbutton("btnSponsorMap","Map",anywheresoftware.b4a.keywords.Common.False);
_pnlsponsor.AddView((android.view.View)(_btnsponsormap.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_btnsponsordirections = _newbutton("btnSponsorDirections","Directions",anywheresoftware.b4a.keywords.Common.False);
_pnlsponsor.AddView((android.view.View)(_btnsponsordirections.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// The hint text comes from theme and is shown only when the map button is visible.
_lblsponsorhint = _newlabel("",(float) (13),anywheresoftware.b4a.keywords.Common.False,_theme._muted);
_lblsponsorhint.setText(BA.ObjectToCharSequence(_theme._route_hint));
_pnlsponsor.AddView((android.view.View)(_lblsponsorhint.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_pnlanswers = _newcard();
_pnlanswers.setVisible(anywheresoftware.b4a.keywords.Common.False);
_p.AddView((android.view.View)(_pnlanswers.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblanswerstitle = _newlabel("",(float) (16),anywheresoftware.b4a.keywords.Common.True,_theme._text);
_pnlanswers.AddView((android.view.View)(_lblanswerstitle.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblanswers = _newlabel("",(float) (15),anywheresoftware.b4a.keywords.Common.False,_theme._text);
_pnlanswers.AddView((android.view.View)(_lblanswers.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_pnlcontrols = _newcard();
_p.AddView((android.view.View)(_pnlcontrols.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_btntrip = _newbutton("btnTrip","Start trip",anywheresoftware.b4a.keywords.Common.True);
_pnlcontrols.AddView((android.view.View)(_btntrip.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// The event name "chkSpeak" ties this checkbox to _chkspeak_checkedchange.
_chkspeak.Initialize(ba,"chkSpeak");
_chkspeak.setText(BA.ObjectToCharSequence("Read fun facts aloud"));
_chkspeak.setTextColor(_theme._text);
_chkspeak.setTextSize((float) (16));
// Reflects the stored read-aloud setting that _initialize loaded before the page was created.
_chkspeak.setChecked(_speakon);
_pnlcontrols.AddView((android.view.View)(_chkspeak.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// Shows the badge count from the list _initialize loaded; it is refreshed later by _earnbadge and
// _loadbadges.
_btnbadges = _newbutton("btnBadges","Badges ("+BA.NumberToString(_badges.getSize())+")",anywheresoftware.b4a.keywords.Common.False);
_pnlcontrols.AddView((android.view.View)(_btnbadges.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_btnquestions = _newbutton("btnQuestions","My questions",anywheresoftware.b4a.keywords.Common.False);
// The questions button exists for everyone but is only visible to premium users; _loadquestions
// changes this later.
_btnquestions.setVisible(_premium);
_pnlcontrols.AddView((android.view.View)(_btnquestions.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
_lblerror = _newlabel("",(float) (14),anywheresoftware.b4a.keywords.Common.False,_theme._danger);
_lblerror.setVisible(anywheresoftware.b4a.keywords.Common.False);
_p.AddView((android.view.View)(_lblerror.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
return "";
}
/**
 * Dials a sponsor number by opening a tel: URI built only from digits and "+".
 */
public String  _callphone(String _phone) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _b = null;
int _i = 0;
char _ch = '\0';
anywheresoftware.b4a.objects.IntentWrapper _intent = null;
_b = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_b.Initialize();
// keep only digits and "+" for the tel: uri
{
final int step10 = 1;
final int limit10 = (int) (_phone.length()-1);
_i = (int) (0) ;
for (;_i <= limit10 ;_i = _i + step10 ) {
_ch = _phone.charAt(_i);
// For example "+1 (23) 45-6" keeps "+", "1", "2", "3", "4", "5" and "6", giving "+123456".
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_ch)) || _ch==BA.ObjectToChar("+")) { 
_b.Append(BA.ObjectToString(_ch));}
 }
};
_intent = new anywheresoftware.b4a.objects.IntentWrapper();
// The view action with a tel: URI opens the dialer with the number filled in rather than placing
// the call directly.
_intent.Initialize("android.intent.action.VIEW","tel:"+_b.ToString());
_openintent(_intent);
return "";
}
/**
 * Forwards the checkbox state so the setting is stored and any ongoing speech is stopped when
 * turned off.
 */
public String  _chkspeak_checkedchange(boolean _checked) throws Exception{
_setspeak(_checked);
return "";
}
/**
 * Sets every global to its starting value before _initialize runs, including the filtering
 * constants and fresh wrappers for all views and sub-pages.
 */
public String  _class_globals() throws Exception{
_root = new B4XViewWrapper();
_xui = new B4XViewWrapper.XUI();
_su = new StringUtils();
_server = new api();
_speech = new reader();
// Lookup filter constants used by _handlefix: accuracy limit, exit confirmations, open-road
// distance and minimum gap in milliseconds.
_max_accuracy_m = (int) (250);
_exit_confirmations = (int) (2);
_open_road_requery_m = (int) (1500);
_min_query_gap_ms = (int) (8000);
// Cap for the reported list kept by _markreported.
_reported_max = (int) (300);
_tripon = anywheresoftware.b4a.keywords.Common.False;
_fence = new anywheresoftware.b4a.objects.collections.Map();
_hasfence = anywheresoftware.b4a.keywords.Common.False;
_place = new anywheresoftware.b4a.objects.collections.Map();
_inplace = anywheresoftware.b4a.keywords.Common.False;
_onroad = anywheresoftware.b4a.keywords.Common.False;
_outsidecount = (int) (0);
_haslastquery = anywheresoftware.b4a.keywords.Common.False;
_lastlat = 0;
_lastlon = 0;
_lastat = 0L;
_inflight = anywheresoftware.b4a.keywords.Common.False;
_facts = new anywheresoftware.b4a.objects.collections.List();
_factindex = (int) (0);
_placesloading = (int) (0);
_sponsortext = "";
_sponsorinfo = new anywheresoftware.b4a.objects.collections.Map();
_alertissue = (int) (0);
_alerttown = "";
_speakon = anywheresoftware.b4a.keywords.Common.False;
_badges = new anywheresoftware.b4a.objects.collections.List();
_coupons = new anywheresoftware.b4a.objects.collections.List();
_reported = new anywheresoftware.b4a.objects.collections.List();
_premium = anywheresoftware.b4a.keywords.Common.False;
_questions = new anywheresoftware.b4a.objects.collections.List();
// Default question limit until _loadquestions reads "max" from the server.
_maxquestions = (int) (3);
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_lblgps = new B4XViewWrapper();
_lblcoupon = new B4XViewWrapper();
_pnlhero = new B4XViewWrapper();
_lblkicker = new B4XViewWrapper();
_lblplace = new B4XViewWrapper();
_lblsub = new B4XViewWrapper();
_lblbadge = new B4XViewWrapper();
_pnlfact = new B4XViewWrapper();
_lblcategory = new B4XViewWrapper();
_lblfacttitle = new B4XViewWrapper();
_lblfact = new B4XViewWrapper();
_lblcount = new B4XViewWrapper();
_btnnext = new B4XViewWrapper();
_btnread = new B4XViewWrapper();
_lblreport = new B4XViewWrapper();
_pnlsponsor = new B4XViewWrapper();
_lblsponsortag = new B4XViewWrapper();
_lblsponsor = new B4XViewWrapper();
_btnsponsorcall = new B4XViewWrapper();
_btnsponsormap = new B4XViewWrapper();
_btnsponsordirections = new B4XViewWrapper();
_lblsponsorhint = new B4XViewWrapper();
_pnlanswers = new B4XViewWrapper();
_lblanswerstitle = new B4XViewWrapper();
_lblanswers = new B4XViewWrapper();
_pnlcontrols = new B4XViewWrapper();
_btntrip = new B4XViewWrapper();
_btnbadges = new B4XViewWrapper();
_btnquestions = new B4XViewWrapper();
_chkspeak = new CompoundButtonWrapper.CheckBoxWrapper();
_lblerror = new B4XViewWrapper();
_pgbadges = new badgespage();
_pgjournal = new journalpage();
_pgcoupon = new couponpage();
_pgreport = new reportpage();
_pgquestions = new questionspage();
_pgphoto = new photopage();
_pgfacts = new factspage();
_seenreported = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
/**
 * Sends one coupon event to the server for the given issue id; callers do not wait for it.
 */
public void  _couponevent(int _issueid,String _eventname) throws Exception{
ResumableSub_CouponEvent rsub = new ResumableSub_CouponEvent(this,_issueid,_eventname);
rsub.resume(ba, null);
}
public static class ResumableSub_CouponEvent extends BA.ResumableSub {
public ResumableSub_CouponEvent(com.torvinor.rtff.b4x.b4xmainpage parent,int _issueid,String _eventname) {
this.parent = parent;
this._issueid = _issueid;
this._eventname = _eventname;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
int _issueid;
String _eventname;
anywheresoftware.b4a.objects.collections.Map _r = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
// Posts vehicle id, issue id and event name to the coupons endpoint; the single step after the
// wait only stores the response.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._server._request("POST","api/coupons.cfm",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("vehicleId"),(Object)(parent._store._vehicleid(ba)),(Object)("issueId"),(Object)(_issueid), (Object)("event"),(Object)(_eventname)}))));
return;

case 1:
this.state = -1;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Builds the spoken coupon line for a place. One coupon gives "Our sponsor N left you a coupon: T.
 * It's under your P badge." Three coupons from two businesses give "Our sponsors A and B left you
 * 3 coupons. They're under your P badge."
 */
public String  _couponsentence(anywheresoftware.b4a.objects.collections.List _newcoupons,anywheresoftware.b4a.objects.collections.Map _place_in) throws Exception{
anywheresoftware.b4a.objects.collections.List _names = null;
anywheresoftware.b4a.objects.collections.Map _c = null;
_names = new anywheresoftware.b4a.objects.collections.List();
_names = _sponsornames(_newcoupons);
// The one-coupon form reads the first sponsor name and the coupon title; _sponsornames has one
// entry for a single coupon.
if (_newcoupons.getSize()==1) { 
_c = new anywheresoftware.b4a.objects.collections.Map();
_c = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_newcoupons.Get((int) (0)))));
if (true) return "Our sponsor "+BA.ObjectToString(_names.Get((int) (0)))+" left you a coupon: "+BA.ObjectToString(_c.Get((Object)("title")))+". It's under your "+BA.ObjectToString(_place_in.Get((Object)("name")))+" badge.";};
// Two coupons from the same business give one unique name, so the singular "Our sponsor" is used
// with a plural coupon count.
if (true) return (_names.getSize()>1 ? "Our sponsors " : "Our sponsor ")+_andlist(_names)+" left you "+BA.NumberToString(_newcoupons.getSize())+" coupons. They're under your "+BA.ObjectToString(_place_in.Get((Object)("name")))+" badge.";
return "";
}
/**
 * Returns the stored coupons whose "placeKey" equals the given key, in stored order; no match
 * gives an empty list.
 */
public anywheresoftware.b4a.objects.collections.List  _couponsfor(String _placekey) throws Exception{
anywheresoftware.b4a.objects.collections.List _r = null;
anywheresoftware.b4a.objects.collections.Map _c = null;
_r = new anywheresoftware.b4a.objects.collections.List();
_r.Initialize();
_c = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group2 = _coupons;
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_c = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group2.Get(index2))));
if ((_c.Get((Object)("placeKey"))).equals((Object)(_placekey))) { 
_r.Add((_c.getObject()));};
 }
};
if (true) return _r;
return null;
}
/**
 * Returns the fact at _factindex, or an empty map when no facts are loaded; callers test
 * getSize()==0 to detect the empty case.
 */
public anywheresoftware.b4a.objects.collections.Map  _currentfact() throws Exception{
if (_facts.getSize()==0) { 
if (true) return anywheresoftware.b4a.keywords.Common.createMap(new Object[] {});};
if (true) return (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_facts.Get(_factindex))));
return null;
}
/**
 * Records a newly earned badge for a place and shows the badge pill. A badge is only inserted when
 * none with the same key exists, and it goes to index 0 so the list stays newest first.
 */
public String  _earnbadge(anywheresoftware.b4a.objects.collections.Map _place_in,int _total,anywheresoftware.b4a.objects.collections.Map _firstfact) throws Exception{
String _key = "";
anywheresoftware.b4a.objects.collections.Map _fact = null;
anywheresoftware.b4a.objects.collections.List _firstfacts = null;
String _msg = "";
_key = BA.ObjectToString(_place_in.Get((Object)("key")));
// A duplicate key skips insertion but still saves and updates the pill below.
if (_findbadge(_key).getSize()==0) { 
_fact = new anywheresoftware.b4a.objects.collections.Map();
_fact = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {});
_firstfacts = new anywheresoftware.b4a.objects.collections.List();
_firstfacts.Initialize();
// With a first fact, the badge stores it twice: as the single "fact" map and as the first entry of
// "facts" with a seenAt time. With none, "fact" is an empty map and "facts" is an empty list.
if (_firstfact.getSize()>0) { 
_fact = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("id"),_firstfact.Get((Object)("id")), (Object)("title"),_firstfact.Get((Object)("title")), (Object)("fact"),_firstfact.Get((Object)("fact")), (Object)("category"),_firstfact.GetDefault((Object)("category"),(Object)(""))});
_firstfacts.Add((Object)((anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("id"),_firstfact.Get((Object)("id")), (Object)("title"),_firstfact.Get((Object)("title")), (Object)("fact"),_firstfact.Get((Object)("fact")), (Object)("category"),_firstfact.GetDefault((Object)("category"),(Object)("")), (Object)("seenAt"),DateTime.getNow()}).getObject())));};
// noteUpdatedAt starts at 0 and note at "", marking a badge without a note.
_badges.InsertAt((int) (0),(Object)((anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("key"),(Object)(_key), (Object)("name"),_place_in.Get((Object)("name")), (Object)("region"),_place_in.GetDefault((Object)("region"),(Object)("")), (Object)("country"),_place_in.GetDefault((Object)("country"),(Object)("")), (Object)("countryCode"),_place_in.GetDefault((Object)("countryCode"),(Object)("")), (Object)("earnedAt"),DateTime.getNow(), (Object)("note"),(Object)(""), (Object)("noteUpdatedAt"),(Object)(0), (Object)("fact"),(Object)(_fact.getObject()), (Object)("facts"),(Object)(_firstfacts.getObject())}).getObject())));};
// The whole list is written to store under "badges", so the new badge survives a restart.
_store._put(ba,"badges",(Object)(_badges.getObject()));
_msg = "New badge: "+BA.ObjectToString(_place_in.Get((Object)("name")));
// The server's total is appended only when positive, giving for example "New badge: Town · 5
// collected".
if (_total>0) { 
_msg = _msg+" · "+BA.NumberToString(_total)+" collected";};
_lblbadge.setText(BA.ObjectToCharSequence(_msg));
_lblbadge.setVisible(anywheresoftware.b4a.keywords.Common.True);
_btnbadges.setText(BA.ObjectToCharSequence("Badges ("+BA.NumberToString(_badges.getSize())+")"));
return "";
}
/**
 * Returns the stored status, except that "active" becomes "expired" once DateTime.getNow reaches
 * expiresAt.
 */
public String  _effectivestatus(anywheresoftware.b4a.objects.collections.Map _c) throws Exception{
String _s = "";
long _expires = 0L;
_s = BA.ObjectToString(_c.GetDefault((Object)("status"),(Object)("")));
// A missing expiresAt counts as 0, which is always in the past, so an active coupon without one
// reads as "expired".
_expires = BA.ObjectToLongNumber(_c.GetDefault((Object)("expiresAt"),(Object)(0)));
if ((_s).equals("active") && DateTime.getNow()>=_expires) { 
if (true) return "expired";};
if (true) return _s;
return "";
}
/**
 * Fresh initialized list used as the default for missing list entries in server responses.
 */
public anywheresoftware.b4a.objects.collections.List  _emptylist() throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
if (true) return _l;
return null;
}
/**
 * Switches the screen to a new place and loads its facts; the call returns at the first wait, so
 * _locate continues immediately.
 */
public void  _enterplace(anywheresoftware.b4a.objects.collections.Map _place_in) throws Exception{
ResumableSub_EnterPlace rsub = new ResumableSub_EnterPlace(this,_place_in);
rsub.resume(ba, null);
}
/**
 * Resumable steps: reset screen and state, wait for the enter request, drop the result if another
 * place took over, then apply badge, population, coupons, facts and sponsor, announce, and start
 * the questions lookup.
 */
public static class ResumableSub_EnterPlace extends BA.ResumableSub {
public ResumableSub_EnterPlace(com.torvinor.rtff.b4x.b4xmainpage parent,anywheresoftware.b4a.objects.collections.Map _place_in) {
this.parent = parent;
this._place_in = _place_in;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
anywheresoftware.b4a.objects.collections.Map _place_in;
anywheresoftware.b4a.objects.collections.Map _r = null;
String _key = "";
String _name = "";
anywheresoftware.b4a.objects.collections.Map _badge = null;
boolean _newbadge = false;
anywheresoftware.b4a.objects.collections.List _gotfacts = null;
anywheresoftware.b4a.objects.collections.Map _firstfact = null;
anywheresoftware.b4a.objects.collections.Map _pop = null;
long _population = 0L;
String _poptext = "";
int _year = 0;
String _poplabel = "";
String _headline = "";
anywheresoftware.b4a.objects.collections.List _newcoupons = null;
String _couponline = "";
String _msg = "";
anywheresoftware.b4a.objects.collections.Map _sponsor = null;
anywheresoftware.b4a.objects.collections.Map _fact = null;
String _body = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
// State is switched before the request so staleness checks in this and other resumables compare
// against this place from now on.
parent._place = _place_in;
parent._inplace = anywheresoftware.b4a.keywords.Common.True;
parent._onroad = anywheresoftware.b4a.keywords.Common.False;
_key = BA.ObjectToString(_place_in.Get((Object)("key")));
_name = BA.ObjectToString(_place_in.Get((Object)("name")));
// Facts and sponsor are cleared so the old place's fact cannot be read or reported while the new
// one loads.
parent._facts.Initialize();
parent._sponsortext = "";
parent._sponsorinfo = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {});
parent._lblkicker.setText(BA.ObjectToCharSequence("Now entering"));
parent._lblplace.setText(BA.ObjectToCharSequence(_name));
parent._lblsub.setText(BA.ObjectToCharSequence(parent._placelabel(_place_in)));
parent._lblbadge.setVisible(anywheresoftware.b4a.keywords.Common.False);
parent._pnlanswers.setVisible(anywheresoftware.b4a.keywords.Common.False);
parent._nofact("Digging up fun facts about "+_name+"\u2026");
// Stops any speech about the previous place before the new announcement.
parent._speech._cancel();
parent._relayout();
// Counts this request as pending; lowered in case 72 when the response arrives.
parent._placesloading = (int) (parent._placesloading+1);
// Posts place key, vehicle id and the api client value to the enter endpoint.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._server._request("POST","api/enter.cfm",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("key"),(Object)(_key), (Object)("vehicleId"),(Object)(parent._store._vehicleid(ba)), (Object)("client"),(Object)(parent._server._client)}))));
this.state = 72;
return;
case 72:
this.state = 1;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
parent._placesloading = (int) (parent._placesloading-1);
if (true) break;

case 1:
this.state = 6;
// a newer place may have been entered while waiting
if (parent._inplace==parent.__c.False || (parent._place.Get((Object)("key"))).equals((Object)(_key)) == false) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 10;
// A failed response shows the server's error in the fact card and ends without an announcement or
// questions lookup.
if ((_r.Get((Object)("ok"))).equals((Object)(parent.__c.False))) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent._nofact(BA.ObjectToString(_r.Get((Object)("error"))));
parent._relayout();
return;

case 10:
this.state = 11;
_badge = new anywheresoftware.b4a.objects.collections.Map();
// Missing "badge" becomes an empty map, so "isNew" defaults to false and no badge is earned.
_badge = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_r.GetDefault((Object)("badge"),anywheresoftware.b4a.keywords.Common.createMap(new Object[] {}).getObject()))));
// The server decides whether the badge is new; the local _earnbadge still guards against duplicate
// keys.
_newbadge = BA.ObjectToBoolean(_badge.GetDefault((Object)("isNew"),(Object)(parent.__c.False)));
_gotfacts = new anywheresoftware.b4a.objects.collections.List();
_gotfacts = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_r.GetDefault((Object)("facts"),parent._emptylist().getObject()))));
_firstfact = new anywheresoftware.b4a.objects.collections.Map();
_firstfact = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {});
if (true) break;

case 11:
this.state = 16;
if (_gotfacts.getSize()>0) { 
this.state = 13;
}
if (true) break;

case 13:
this.state = 16;
_firstfact = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_gotfacts.Get((int) (0)))));
if (true) break;

case 16:
this.state = 17;
if (true) break;

case 17:
this.state = 22;
if (_newbadge) { 
this.state = 19;
}
if (true) break;

case 19:
this.state = 22;
// The server's "total" is passed as the collected count; missing means 0 and the count part of the
// pill is left out.
parent._earnbadge(_place_in,(int) (BA.ObjectToNumber(_badge.GetDefault((Object)("total"),(Object)(0)))),_firstfact);
 if (true) break;

case 22:
this.state = 23;
_pop = new anywheresoftware.b4a.objects.collections.Map();
// Missing "population" becomes an empty map, so _population is 0 and no population text is added.
_pop = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_r.GetDefault((Object)("population"),anywheresoftware.b4a.keywords.Common.createMap(new Object[] {}).getObject()))));
_population = BA.ObjectToLongNumber(_pop.GetDefault((Object)("population"),(Object)(0)));
_poptext = "";
if (true) break;

case 23:
this.state = 32;
if (_population>0) { 
this.state = 25;
}
if (true) break;

case 25:
this.state = 26;
// Formats with thousands grouping and no decimals, so 12345 becomes "12,345".
_poptext = anywheresoftware.b4a.keywords.Common.NumberFormat2((double)(0 + _population),(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.True);
_year = (int) (BA.ObjectToNumber(_pop.GetDefault((Object)("year"),(Object)(0))));
_poplabel = "Pop. "+_poptext;
if (true) break;

case 26:
this.state = 31;
if (_year>0) { 
this.state = 28;
}
if (true) break;

case 28:
this.state = 31;
_poplabel = _poplabel+" ("+BA.NumberToString(_year)+")";
if (true) break;

case 31:
this.state = 32;
// The subtitle becomes the place label and the population joined by " · ", for example "Region ·
// Pop. 12,345", with the year in parentheses when it is above 0.
parent._lblsub.setText(BA.ObjectToCharSequence(parent._joinnonempty(new String[]{parent._placelabel(_place_in),_poplabel}," · ")));
 if (true) break;

case 32:
this.state = 33;
// The headline grows step by step, for example "Welcome to Town! Population 12,345. New badge
// earned."
_headline = "Welcome to "+_name+"!";
if (true) break;

case 33:
this.state = 38;
if (_population>0) { 
this.state = 35;
}
if (true) break;

case 35:
this.state = 38;
_headline = _headline+" Population "+_poptext+".";
if (true) break;

case 38:
this.state = 39;
if (true) break;

case 39:
this.state = 44;
if (_newbadge) { 
this.state = 41;
}
if (true) break;

case 41:
this.state = 44;
_headline = _headline+" New badge earned.";
if (true) break;

case 44:
this.state = 45;
// Facts come from the response, or the current empty list when the response has none; _gotfacts
// above read the same entry.
parent._facts = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_r.GetDefault((Object)("facts"),(Object)(parent._facts.getObject())))));
_newcoupons = new anywheresoftware.b4a.objects.collections.List();
// Missing "coupons" gives an empty list, skipping the merge and the coupon sentence.
_newcoupons = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_r.GetDefault((Object)("coupons"),parent._emptylist().getObject()))));
_couponline = "";
if (true) break;

case 45:
this.state = 54;
if (_newcoupons.getSize()>0) { 
this.state = 47;
}
if (true) break;

case 47:
this.state = 48;
// New coupons are merged into storage and the coupon pill is shown whether or not they are
// announced.
parent._gotcoupons(_newcoupons,_place_in);
 if (true) break;

case 48:
this.state = 53;
// The coupon sentence is only added to the announcement when "announceCoupons" is exactly true.
if ((_r.GetDefault((Object)("announceCoupons"),(Object)(parent.__c.False))).equals((Object)(parent.__c.True))) { 
this.state = 50;
}
if (true) break;

case 50:
this.state = 53;
_couponline = parent._couponsentence(_newcoupons,_place_in);
 if (true) break;

case 53:
this.state = 54;
 if (true) break;

case 54:
this.state = 71;
// With no facts, the fact card shows the server's "factsError" or a fallback sentence, and the
// announcement has no fact part.
if (parent._facts.getSize()==0) { 
this.state = 56;
}else {
this.state = 64;
}if (true) break;

case 56:
this.state = 57;
// An empty factsError falls through to the generic "We couldn't find a fun fact" sentence in case
// 59.
_msg = BA.ObjectToString(_r.GetDefault((Object)("factsError"),(Object)("")));
 if (true) break;

case 57:
this.state = 62;
if (_msg.equals("")) { 
this.state = 59;
}if (true) break;

case 59:
this.state = 62;
_msg = "We couldn't find a fun fact we're sure about for "+_name+".";
 if (true) break;

case 62:
this.state = 71;
parent._nofact(_msg);
parent._announce(_headline,"",_couponline);
 if (true) break;

case 64:
this.state = 65;
_sponsor = new anywheresoftware.b4a.objects.collections.Map();
// Sponsor data must be set before _showfact, because _showfact reads _sponsortext and _sponsorinfo
// to decide the sponsor block and buttons.
_sponsor = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_r.GetDefault((Object)("sponsor"),anywheresoftware.b4a.keywords.Common.createMap(new Object[] {}).getObject()))));
parent._sponsortext = BA.ObjectToString(_sponsor.GetDefault((Object)("text"),(Object)("")));
parent._sponsorinfo = _sponsor;
// Showing index 0 also records the first fact in the badge, without posting it to the seen
// endpoint.
parent._showfact((int) (0));
_fact = new anywheresoftware.b4a.objects.collections.Map();
_fact = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(parent._facts.Get((int) (0)))));
// The spoken fact is "Title. Fact", with the sponsor text appended in case 67 when present.
_body = BA.ObjectToString(_fact.Get((Object)("title")))+". "+BA.ObjectToString(_fact.Get((Object)("fact")));
if (true) break;

case 65:
this.state = 70;
// A non-empty sponsor text is spoken after the first fact, matching the sponsor block shown only
// with fact 0.
if ((parent._sponsortext).equals("") == false) { 
this.state = 67;
}if (true) break;

case 67:
this.state = 70;
_body = _body+" "+parent._sponsortext;
if (true) break;

case 70:
this.state = 71;
parent._announce(_headline,_body,_couponline);
 if (true) break;

case 71:
this.state = -1;
// Both the facts and the no-facts branch end here, so questions are looked up after every
// successful entry.
parent._relayout();
parent._askquestions(_place_in);
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Returns the first badge whose "key" equals the given key, or an empty map when none matches;
 * callers test getSize() to tell the two apart.
 */
public anywheresoftware.b4a.objects.collections.Map  _findbadge(String _key) throws Exception{
anywheresoftware.b4a.objects.collections.Map _b = null;
_b = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group2 = _badges;
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_b = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group2.Get(index2))));
if ((_b.Get((Object)("key"))).equals((Object)(_key))) { 
if (true) return _b;};
 }
};
// Empty map rather than null, so callers can call getSize() without a null check.
if (true) return anywheresoftware.b4a.keywords.Common.createMap(new Object[] {});
return null;
}
/**
 * Places a label at the cursor with a height measured for the content width and returns the cursor
 * below it; an invisible view takes no space, so hidden labels collapse the layout.
 */
public int  _fit(anywheresoftware.b4a.objects.B4XViewWrapper _v,int _contentleft,int _cursor,int _contentwidth) throws Exception{
int _h = 0;
if (_v.getVisible()==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return _cursor;};
_h = _theme._textheight(ba,_v,_contentwidth);
_v.SetLayoutAnimated((int) (0),_contentleft,_cursor,_contentwidth,_h);
if (true) return (int) (_cursor+_h);
return 0;
}
/**
 * Merges newly received coupons into storage and shows the coupon pill. New coupons come first,
 * followed by stored ones with other issue ids; for example stored [A(1), B(2)] and new [B'(2),
 * C(3)] give [B', C, A].
 */
public String  _gotcoupons(anywheresoftware.b4a.objects.collections.List _newcoupons,anywheresoftware.b4a.objects.collections.Map _place_in) throws Exception{
anywheresoftware.b4a.objects.collections.Map _replacing = null;
anywheresoftware.b4a.objects.collections.List _merged = null;
anywheresoftware.b4a.objects.collections.Map _c = null;
anywheresoftware.b4a.objects.collections.Map _c2 = null;
_replacing = new anywheresoftware.b4a.objects.collections.Map();
_replacing.Initialize();
_c = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group3 = _newcoupons;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_c = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group3.Get(index3))));
// Only the key set matters; the value is a marker used by ContainsKey below.
_replacing.Put(_c.Get((Object)("issueId")),(Object)(anywheresoftware.b4a.keywords.Common.True));
 }
};
// new coupons first, then the stored ones they don't replace
_merged = new anywheresoftware.b4a.objects.collections.List();
_merged.Initialize();
_merged.AddAll(_newcoupons);
_c2 = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group7 = _coupons;
final int groupLen7 = group7.getSize()
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
_c2 = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group7.Get(index7))));
if (_replacing.ContainsKey(_c2.Get((Object)("issueId"))) == false) { 
_merged.Add((_c2.getObject()));};
 }
};
_coupons = _merged;
// Written under "coupons", the same key _loadcoupons writes and _initialize reads.
_store._put(ba,"coupons",(Object)(_coupons.getObject()));
// One coupon makes the pill open that coupon; several make it open the journal of the place, since
// _alertissue is reset to 0.
if (_newcoupons.getSize()==1) { 
_lblcoupon.setText(BA.ObjectToCharSequence("🎟 Coupon received"));
_c = new anywheresoftware.b4a.objects.collections.Map();
_c = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_newcoupons.Get((int) (0)))));
_alertissue = (int) (BA.ObjectToNumber(_c.Get((Object)("issueId"))));
 }else {
_lblcoupon.setText(BA.ObjectToCharSequence("🎟 "+BA.NumberToString(_newcoupons.getSize())+" coupons received"));
_alertissue = (int) (0);
 };
// The place key is stored so _lblcoupon_click can open the journal for it.
_alerttown = BA.ObjectToString(_place_in.Get((Object)("key")));
_lblcoupon.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Decides whether a fix should trigger a server lookup. The GPS pill is always updated first; then
 * the fix must be accurate enough, no lookup may be pending, the fence or distance rule must allow
 * it, and the minimum gap must have passed.
 */
public String  _handlefix(double _lat,double _lon,double _accuracy) throws Exception{
_lblgps.setText(BA.ObjectToCharSequence("GPS ±"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.Round(_accuracy))+" m"));
// For example accuracy 300 is above the 250 limit, so the pill shows "GPS ±300 m" in the warning
// style and the fix is dropped below.
if (_accuracy<=_max_accuracy_m) { 
_theme._stylepill(ba,_lblgps,_theme._surface,_theme._ok);}
else {
_theme._stylepill(ba,_lblgps,_theme._surface,_theme._warn);};
// Accuracy exactly at the limit passes, since only values above it are rejected.
if (_accuracy>_max_accuracy_m || _inflight) { 
if (true) return "";};
long _now = DateTime.getNow();
if (_hasfence) { 
// only re-query after several fixes in a row fall outside the fence
if (_geofence._contains(ba,_fence,_lat,_lon)) { 
_outsidecount = (int) (0);
return "";}
else if ((++_outsidecount)<_exit_confirmations) { 
return "";};
 }else if (_haslastquery) {
if (_geofence._distancem(ba,_lastlat,_lastlon,_lat,_lon)<_open_road_requery_m) { 
return "";};
 };
// Even an allowed lookup is held back if the last one began less than _min_query_gap_ms ago, for
// example 5000 ms with an 8000 gap.
if (_haslastquery && ((_now-_lastat)<_min_query_gap_ms)) { 
return "";};
// _locate records the position and time before sending, so later fixes are measured from this
// point.
_locate(_lat,_lon);
return "";
}
/**
 * True when at least one coupon for the place is active and not past its expiry according to
 * _effectivestatus.
 */
public boolean  _hasactivecoupon(String _placekey) throws Exception{
anywheresoftware.b4a.objects.collections.Map _c = null;
_c = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group2 = _couponsfor(_placekey);
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_c = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group2.Get(index2))));
if ((_effectivestatus(_c)).equals("active")) { 
if (true) return anywheresoftware.b4a.keywords.Common.True;};
 }
};
if (true) return anywheresoftware.b4a.keywords.Common.False;
return false;
}
/**
 * Returns the position of the fact with the given id, or -1 when absent.
 */
public int  _indexoffact(anywheresoftware.b4a.objects.collections.List _list,Object _id) throws Exception{
anywheresoftware.b4a.objects.collections.Map _f = null;
int _i = 0;
{
final int limit2 = (int) (_list.getSize()-1);
for (_i = (int) (0) ; _i <= limit2; _i++) {
_f = new anywheresoftware.b4a.objects.collections.Map();
_f = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_list.Get(_i))));
// Both ids are compared as strings, so a numeric 42 and a text "42" count as the same fact.
if ((""+BA.ObjectToString(_f.Get((Object)("id")))).equals(""+BA.ObjectToString(_id))) { 
if (true) return _i;};
 }
};
if (true) return (int) (-1);
return 0;
}
/**
 * Prepares the page before it is shown: runs innerInitialize, sets up theme, server and speech,
 * and reads the saved settings and lists back from store.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_theme._init(ba);
_server._initialize(ba);
_speech._initialize(ba);
_facts.Initialize();
// The read-aloud setting defaults to true when nothing is stored yet; premium defaults to false.
_speakon = BA.ObjectToBoolean(_store._getvalue(ba,"speak",(Object)(anywheresoftware.b4a.keywords.Common.True)));
_badges = _store._getlist(ba,"badges");
_coupons = _store._getlist(ba,"coupons");
_reported = _store._getlist(ba,"reported");
_questions = _store._getlist(ba,"questions");
_premium = BA.ObjectToBoolean(_store._getvalue(ba,"premium",(Object)(anywheresoftware.b4a.keywords.Common.False)));
return "";
}
/**
 * Joins the non-empty parts with the separator; for example ["Region", ""] with ", " gives
 * "Region", and all-empty parts give "".
 */
public String  _joinnonempty(String[] _parts,String _sep) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _b = null;
String _p = "";
_b = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_b.Initialize();
{
final String[] group3 = _parts;
final int groupLen3 = group3.length
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_p = group3[index3];
if ((_p).equals("") == false) { 
if (_b.getLength()>0) { 
_b.Append(_sep);};
_b.Append(_p);
 };
 }
};
if (true) return _b.ToString();
return "";
}
/**
 * Hides the coupon pill, then opens either the single coupon or the place journal, depending on
 * what _gotcoupons stored.
 */
public String  _lblcoupon_click() throws Exception{
_lblcoupon.setVisible(anywheresoftware.b4a.keywords.Common.False);
if (_alertissue>0) { 
_opencoupon(_alertissue);}
else if ((_alerttown).equals("") == false) { 
_openjournal(_alerttown);};
_relayout();
return "";
}
/**
 * Opens the report page for the current fact, passing the place and the current subtitle text.
 */
public String  _lblreport_click() throws Exception{
anywheresoftware.b4a.objects.collections.Map _f = null;
_f = new anywheresoftware.b4a.objects.collections.Map();
_f = _currentfact();
// Reporting is only possible inside a place with a fact on screen.
if (_f.getSize()==0 || _inplace==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";};
// Speech is cancelled before leaving the page so it does not keep talking over the report form.
_speech._cancel();
_pgreport._show(_f,_place,_lblsub.getText());
_b4xpages._showpage(ba,"report");
return "";
}
/**
 * Refreshes badges from the server, keeping facts already collected locally for each badge.
 */
public void  _loadbadges() throws Exception{
ResumableSub_LoadBadges rsub = new ResumableSub_LoadBadges(this);
rsub.resume(ba, null);
}
public static class ResumableSub_LoadBadges extends BA.ResumableSub {
public ResumableSub_LoadBadges(com.torvinor.rtff.b4x.b4xmainpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
anywheresoftware.b4a.objects.collections.Map _r = null;
anywheresoftware.b4a.BA.IterableList groupBadges;
int indexBadges;
int lenBadges;
anywheresoftware.b4a.objects.collections.List _fresh = null;
anywheresoftware.b4a.objects.collections.Map _b = null;
anywheresoftware.b4a.objects.collections.List _serverfacts = null;
anywheresoftware.b4a.objects.collections.Map _mine = null;
anywheresoftware.b4a.objects.collections.List _minefacts = null;
anywheresoftware.b4a.objects.collections.Map _f = null;
anywheresoftware.b4a.BA.IterableList groupFacts;
int indexFacts;
int lenFacts;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
// The badges request is a GET whose URL gets the vehicle added through _withvehicle, with no body
// map.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._server._request("GET",parent._server._withvehicle("api/badges.cfm"),(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(anywheresoftware.b4a.keywords.Common.Null))))));
this.state = 33;
return;
case 33:
this.state = 1;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
if (true) break;

case 1:
this.state = 6;
// A failed response leaves the local badge list untouched.
if ((_r.Get((Object)("ok"))).equals((Object)(parent.__c.False))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
_fresh = new anywheresoftware.b4a.objects.collections.List();
// The server list replaces the local one at the end, so local badges missing from it are dropped.
_fresh = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_r.GetDefault((Object)("badges"),parent._emptylist().getObject()))));
if (true) break;

case 7:
this.state = 32;
_b = new anywheresoftware.b4a.objects.collections.Map();
groupBadges = _fresh;
indexBadges = 0;
lenBadges = groupBadges.getSize();
this.state = 34;
if (true) break;

case 34:
this.state = 32;
if (indexBadges < lenBadges) {
this.state = 9;
_b = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(groupBadges.Get(indexBadges))));
}if (true) break;

case 35:
this.state = 34;
indexBadges++;
if (true) break;

case 9:
this.state = 10;
_serverfacts = new anywheresoftware.b4a.objects.collections.List();
// A server badge without "facts" gets an empty list put in, so merged facts have a place to go.
_serverfacts = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_b.GetDefault((Object)("facts"),anywheresoftware.b4a.keywords.Common.Null))));
if (true) break;

case 10:
this.state = 13;
// An uninitialized wrapper means the map had no list for "facts".
if (_serverfacts.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
_serverfacts.Initialize();
_b.Put((Object)("facts"),(Object)(_serverfacts.getObject()));
 if (true) break;

case 13:
this.state = 14;
// keep the facts already collected locally for this badge
_mine = new anywheresoftware.b4a.objects.collections.Map();
_mine = parent._findbadge(BA.ObjectToString(_b.Get((Object)("key"))));
if (true) break;

case 14:
this.state = 31;
// Only badges that also exist locally carry local facts to merge.
if (_mine.getSize()>0) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_minefacts = new anywheresoftware.b4a.objects.collections.List();
_minefacts = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_mine.GetDefault((Object)("facts"),anywheresoftware.b4a.keywords.Common.Null))));
if (true) break;

case 17:
this.state = 30;
// A local badge without a "facts" list contributes nothing.
if (_minefacts.IsInitialized()) { 
this.state = 19;
}if (true) break;

case 19:
this.state = 20;
if (true) break;

case 20:
this.state = 29;
_f = new anywheresoftware.b4a.objects.collections.Map();
groupFacts = _minefacts;
indexFacts = 0;
lenFacts = groupFacts.getSize();
this.state = 36;
if (true) break;

case 36:
this.state = 29;
if (indexFacts < lenFacts) {
this.state = 22;
_f = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(groupFacts.Get(indexFacts))));
}if (true) break;

case 37:
this.state = 36;
indexFacts++;
if (true) break;

case 22:
this.state = 23;
if (true) break;

case 23:
this.state = 28;
// Local facts are added only when their id is not already in the server's list, so the server's
// copy wins for duplicates.
if (parent._indexoffact(_serverfacts,_f.Get((Object)("id")))==-1) { 
this.state = 25;
}if (true) break;

case 25:
this.state = 28;
_serverfacts.Add((Object)(_f.getObject()));
 if (true) break;

case 28:
this.state = 37;
 if (true) break;

case 29:
this.state = 30;
 if (true) break;

case 30:
this.state = 31;
 if (true) break;

case 31:
this.state = 35;
 if (true) break;

case 32:
this.state = -1;
// The merged list is written to store and the badge button count is refreshed.
parent._badges = _fresh;
parent._store._put(ba,"badges",(Object)(parent._badges.getObject()));
parent._btnbadges.setText(BA.ObjectToCharSequence("Badges ("+BA.NumberToString(parent._badges.getSize())+")"));
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Replaces the coupon list with the server's copy when the request succeeds.
 */
public void  _loadcoupons() throws Exception{
ResumableSub_LoadCoupons rsub = new ResumableSub_LoadCoupons(this);
rsub.resume(ba, null);
}
public static class ResumableSub_LoadCoupons extends BA.ResumableSub {
public ResumableSub_LoadCoupons(com.torvinor.rtff.b4x.b4xmainpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
anywheresoftware.b4a.objects.collections.Map _r = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._server._request("GET",parent._server._withvehicle("api/coupons.cfm"),(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(anywheresoftware.b4a.keywords.Common.Null))))));
this.state = 7;
return;
case 7:
this.state = 1;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
 if (true) break;

case 1:
this.state = 6;
// A failed request keeps the coupons already loaded from store.
if ((_r.Get((Object)("ok"))).equals((Object)(parent.__c.False))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
return;

case 6:
this.state = -1;
// A missing "coupons" entry clears the list to empty.
parent._coupons = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_r.GetDefault((Object)("coupons"),parent._emptylist().getObject()))));
parent._store._put(ba,"coupons",(Object)(parent._coupons.getObject()));
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Loads premium status, the question limit and the question list, then updates the questions
 * button.
 */
public void  _loadquestions() throws Exception{
ResumableSub_LoadQuestions rsub = new ResumableSub_LoadQuestions(this);
rsub.resume(ba, null);
}
public static class ResumableSub_LoadQuestions extends BA.ResumableSub {
public ResumableSub_LoadQuestions(com.torvinor.rtff.b4x.b4xmainpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
anywheresoftware.b4a.objects.collections.Map _r = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._server._request("GET",parent._server._withvehicle("api/questions.cfm"),(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(anywheresoftware.b4a.keywords.Common.Null))))));
this.state = 7;
return;
case 7:
this.state = 1;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
 if (true) break;

case 1:
this.state = 6;
if ((_r.Get((Object)("ok"))).equals((Object)(parent.__c.False))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
return;

case 6:
this.state = -1;
// Premium defaults to false and the limit to 3 when the response omits them.
parent._premium = BA.ObjectToBoolean(_r.GetDefault((Object)("premium"),(Object)(parent.__c.False)));
parent._maxquestions = (int) (BA.ObjectToNumber(_r.GetDefault((Object)("max"),(Object)(3))));
parent._questions = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_r.GetDefault((Object)("questions"),parent._emptylist().getObject()))));
parent._store._put(ba,"premium",(Object)(parent._premium));
parent._store._put(ba,"questions",(Object)(parent._questions.getObject()));
// Visibility changes the controls layout, which is why _relayout runs next.
parent._btnquestions.setVisible(parent._premium);
parent._relayout();
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Asks the server what is at a position; the answer either enters a place, refreshes its fence, or
 * switches to the open-road view.
 */
public void  _locate(double _lat,double _lon) throws Exception{
ResumableSub_Locate rsub = new ResumableSub_Locate(this,_lat,_lon);
rsub.resume(ba, null);
}
public static class ResumableSub_Locate extends BA.ResumableSub {
public ResumableSub_Locate(com.torvinor.rtff.b4x.b4xmainpage parent,double _lat,double _lon) {
this.parent = parent;
this._lat = _lat;
this._lon = _lon;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
double _lat;
double _lon;
anywheresoftware.b4a.objects.collections.Map _r = null;
anywheresoftware.b4a.objects.collections.Map _found = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
// Set before the request so _handlefix drops fixes while it is pending.
parent._inflight = anywheresoftware.b4a.keywords.Common.True;
parent._haslastquery = anywheresoftware.b4a.keywords.Common.True;
parent._lastlat = _lat;
parent._lastlon = _lon;
// The last lookup point and time are recorded before sending, so the distance and gap rules apply
// even if the request fails.
parent._lastat = DateTime.getNow();
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._server._request("POST","api/locate.cfm",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("lat"),(Object)(_lat), (Object)("lon"),(Object)(_lon)}))));
this.state = 23;
return;
case 23:
this.state = 1;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
// Cleared before the ok check, so a failed request does not block later lookups.
parent._inflight = anywheresoftware.b4a.keywords.Common.False;
if (true) break;

case 1:
this.state = 4;
// A failed lookup shows the error and changes no place or fence state.
if ((_r.Get((Object)("ok"))).equals((Object)(parent.__c.False))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._showerror(BA.ObjectToString(_r.Get((Object)("error"))));
return;

case 4:
this.state = 5;
// A successful answer resets the exit count and clears any shown error.
parent._outsidecount = (int) (0);
parent._showerror("");
if (true) break;

case 5:
this.state = 22;
// Only a "status" of "place" counts as a place; any other value, including a missing one, is
// treated as open road.
if ((_r.GetDefault((Object)("status"),(Object)(""))).equals((Object)("place"))) {
this.state = 7;
}else {
this.state = 15;
}
if (true) break;

case 7:
this.state = 8;
// The fence is replaced even when the place is unchanged, so later fixes test the latest boundary.
parent._fence = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_r.Get((Object)("fence")))));
parent._hasfence = anywheresoftware.b4a.keywords.Common.True;
_found = new anywheresoftware.b4a.objects.collections.Map();
_found = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_r.Get((Object)("place")))));
if (true) break;

case 8:
this.state = 13;
// The same place as the current one only refreshes the fence; entering again would repeat the
// announcement.
if (parent._inplace==parent.__c.False || (parent._place.Get((Object)("key"))).equals(_found.Get((Object)("key"))) == false) { 
this.state = 10;
}if (true) break;

case 10:
this.state = 13;
parent._enterplace(_found);
 if (true) break;

case 13:
this.state = 22;
 if (true) break;

case 15:
this.state = 16;
// Without a fence, later fixes fall back to the distance rule in _handlefix.
parent._hasfence = anywheresoftware.b4a.keywords.Common.False;
if (true) break;

case 16:
this.state = 21;
// switch to the open-road view unless it is already showing
if (parent._inplace || parent._onroad==parent.__c.False) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 21;
// A missing "area" becomes an empty map, which shows "Between towns" with an empty subtitle.
parent._openroad((anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_r.GetDefault((Object)("area"),anywheresoftware.b4a.keywords.Common.createMap(new Object[] {}).getObject())))));
 if (true) break;

case 21:
this.state = 22;
 if (true) break;

case 22:
this.state = -1;
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Moves the fact id to the front of the reported list, removing an earlier copy so it appears once,
 * then trims the list to _reported_max from the oldest end.
 */
public String  _markreported(String _factid) throws Exception{
int _i = 0;
_i = _reported.IndexOf((Object)(_factid));
if (_i>-1) { 
_reported.RemoveAt(_i);};
_reported.InsertAt((int) (0),(Object)(_factid));
// With 300 as the cap, adding a 301st id removes the last entry once.
while (_reported.getSize()>_reported_max) {
_reported.RemoveAt((int) (_reported.getSize()-1));
 }
;
_store._put(ba,"reported",(Object)(_reported.getObject()));
// Redraws the report link so it switches to the thank-you text when the current fact id is in the
// list.
_renderreportlink();
_relayout();
return "";
}
/**
 * Forwards to theme so all buttons share one style; the tag doubles as the click event name.
 */
public anywheresoftware.b4a.objects.B4XViewWrapper  _newbutton(String _tag,String _text,boolean _primary) throws Exception{
if (true) return _theme._newbutton(ba,_tag,_text,_primary);
return null;
}
/**
 * A plain panel styled by theme as a card.
 */
public B4XViewWrapper  _newcard() throws Exception{
B4XViewWrapper _p = null;
_p = new B4XViewWrapper();
_p = _xui.CreatePanel(ba,"");
_theme._stylecard(ba,_p);
if (true) return _p;
return null;
}
public B4XViewWrapper  _newlabel(String _tag,float _size,boolean _bold,int _color) throws Exception{
if (true) return _theme._newlabel(ba,_tag,_size,_bold,_color);
return null;
}
/**
 * A panel whose fill and border both use the given colour with 10dip rounded corners.
 */
public B4XViewWrapper  _newpanel(int _bg) throws Exception{
B4XViewWrapper _p = null;
_p = new B4XViewWrapper();
_p = _xui.CreatePanel(ba,"");
_p.SetColorAndBorder(_bg,(int) (0),_bg,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
if (true) return _p;
return null;
}
/**
 * Puts the fact card into its empty state with a message; because _facts is cleared, _currentfact
 * returns an empty map and the Read and Report actions do nothing.
 */
public String  _nofact(String _message) throws Exception{
_facts.Initialize();
_lblcategory.setVisible(anywheresoftware.b4a.keywords.Common.False);
_lblfacttitle.setText(BA.ObjectToCharSequence(""));
_lblfact.setText(BA.ObjectToCharSequence(_message));
_lblcount.setText(BA.ObjectToCharSequence(""));
_theme._setenabled(ba,_btnnext,anywheresoftware.b4a.keywords.Common.False);
_theme._setenabled(ba,_btnread,anywheresoftware.b4a.keywords.Common.False);
_pnlsponsor.setVisible(anywheresoftware.b4a.keywords.Common.False);
_lblreport.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Records a viewed fact in the place's badge and, when _report is true, posts it to the seen
 * endpoint once per run.
 */
public void  _notefactseen(String _placekey,anywheresoftware.b4a.objects.collections.Map _f,boolean _report) throws Exception{
ResumableSub_NoteFactSeen rsub = new ResumableSub_NoteFactSeen(this,_placekey,_f,_report);
rsub.resume(ba, null);
}
public static class ResumableSub_NoteFactSeen extends BA.ResumableSub {
public ResumableSub_NoteFactSeen(com.torvinor.rtff.b4x.b4xmainpage parent,String _placekey,anywheresoftware.b4a.objects.collections.Map _f,boolean _report) {
this.parent = parent;
this._placekey = _placekey;
this._f = _f;
this._report = _report;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
String _placekey;
anywheresoftware.b4a.objects.collections.Map _f;
boolean _report;
anywheresoftware.b4a.objects.collections.Map _b = null;
anywheresoftware.b4a.objects.collections.List _facts = null;
String _key = "";
anywheresoftware.b4a.objects.collections.Map _r = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
if (true) break;

case 1:
this.state = 6;
// A fact without "id" can be neither deduplicated nor reported, so nothing happens.
if (_f.ContainsKey((Object)("id"))==parent.__c.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
_b = new anywheresoftware.b4a.objects.collections.Map();
// Without a badge for the place, the badge update is skipped but the server report below still
// runs.
_b = parent._findbadge(_placekey);
if (true) break;

case 7:
this.state = 17;
if (_b.getSize()>0) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
_facts = new anywheresoftware.b4a.objects.collections.List();
_facts = (anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_b.GetDefault((Object)("facts"),anywheresoftware.b4a.keywords.Common.Null))));
if (true) break;

case 10:
this.state = 13;
// A badge without a "facts" list gets one built from its older single fact first, so that fact is
// not lost.
if (_facts.IsInitialized()==parent.__c.False) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
_facts.Initialize();
_facts.AddAll(parent._badgefacts(_b));
_b.Put((Object)("facts"),(Object)(_facts.getObject()));
 if (true) break;

case 13:
this.state = 16;
// A fact already in the list is not added again, and nothing is saved.
if (parent._indexoffact(_facts,_f.Get((Object)("id")))==-1) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
// The stored copy keeps id, title, fact text, category and the time it was seen.
_facts.Add((Object)(anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("id"),_f.Get((Object)("id")), (Object)("title"),_f.Get((Object)("title")), (Object)("fact"),_f.GetDefault((Object)("fact"),(Object)("")), (Object)("category"),_f.GetDefault((Object)("category"),(Object)("")), (Object)("seenAt"),DateTime.getNow()}).getObject()));
parent._savebadges();
 if (true) break;

case 16:
this.state = 17;
 if (true) break;

case 17:
this.state = 18;
// For example place key "k1" and fact id 42 give "k1:42".
_key = _placekey+":"+BA.ObjectToString(_f.Get((Object)("id")));
if (true) break;

case 18:
this.state = 23;
// report each fact to the server only once per session
if (!(_report && parent._seenreported.ContainsKey((Object)(_key))==parent.__c.False)) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 23;
return;

case 23:
this.state = 24;
// The key is marked before the request, so another call for the same fact during the wait returns
// at case 18.
parent._seenreported.Put((Object)(_key),(Object)(anywheresoftware.b4a.keywords.Common.True));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._server._request("POST","api/seen.cfm",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("vehicleId"),(Object)(parent._store._vehicleid(ba)), (Object)("key"),(Object)(_placekey), (Object)("factId"),_f.Get((Object)("id"))}))));
this.state = 30;
return;
case 30:
this.state = 24;
_r = (anywheresoftware.b4a.objects.collections.Map) result[0];
if (true) break;

case 24:
this.state = 29;
if ((_r.Get((Object)("ok"))).equals((Object)(parent.__c.False))) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 29;
// A failed report removes the mark, so showing the fact again retries it.
parent._seenreported.Remove((Object)(_key));
 if (true) break;

case 29:
this.state = -1;
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Shows a notification that opens main when tapped and disappears after tapping.
 */
public String  _notify(String _title,String _body) throws Exception{
NotificationWrapper _n = null;
_n = new NotificationWrapper();
_n.Initialize2((int) (3));
_n.setIcon("icon");
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfoNew(ba,BA.ObjectToCharSequence(_title),BA.ObjectToCharSequence(_body),(Object)(_main.getObject()));
// A fixed id is used, so each new notification replaces the previous one instead of stacking.
_n.Notify((int) (2));
return "";
}
/**
 * Position fixes are ignored unless a trip is running.
 */
public String  _onfix(double _lat,double _lon,double _accuracy) throws Exception{
if (_tripon==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";};
_handlefix(_lat,_lon,_accuracy);
return "";
}
/**
 * Hands the badge key to the facts page before showing it.
 */
public String  _openbadgefacts(String _badgekey) throws Exception{
_pgfacts._show(_badgekey);
_b4xpages._showpage(ba,"facts");
return "";
}
/**
 * Opens the coupon page for the first stored coupon with the issue id; an unknown id does nothing.
 */
public String  _opencoupon(int _issueid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _c = null;
_c = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group2 = _coupons;
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_c = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group2.Get(index2))));
if ((int) (BA.ObjectToNumber(_c.Get((Object)("issueId"))))==_issueid) { 
_pgcoupon._show(_c);
_b4xpages._showpage(ba,"coupon");
if (true) return "";
};
 }
};
return "";
}
/**
 * Opens driving directions to the address by appending the UTF-8 URL-encoded address to a maps
 * directions link.
 */
public String  _opendirections(String _address) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _intent = null;
_intent = new anywheresoftware.b4a.objects.IntentWrapper();
_intent.Initialize("android.intent.action.VIEW","https://www.google.com/maps/dir/?api=1&travelmode=driving&destination="+_su.EncodeUrl(_address,"UTF8"));
_openintent(_intent);
return "";
}
/**
 * Starts an activity for the intent; if none can handle it, the exception is stored and a short
 * toast is shown instead of failing.
 */
public String  _openintent(anywheresoftware.b4a.objects.IntentWrapper _intent) throws Exception{
try {
anywheresoftware.b4a.keywords.Common.StartActivity(ba,(Object)(_intent.getObject()));
 } 
       catch (Exception e6) {
			ba.setLastException(e6);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("No app on this phone can open that."),anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public String  _openjournal(String _key) throws Exception{
_pgjournal._show(_key);
_b4xpages._showpage(ba,"journal");
return "";
}
/**
 * Opens a map search for the address through a geo: URI with the encoded address as query.
 */
public String  _openmap(String _address) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _intent = null;
_intent = new anywheresoftware.b4a.objects.IntentWrapper();
_intent.Initialize("android.intent.action.VIEW","geo:0,0?q="+_su.EncodeUrl(_address,"UTF8"));
_openintent(_intent);
return "";
}
/**
 * Passes the photo key and location to the photo page, then shows it.
 */
public String  _openphoto(String _key,String _filename) throws Exception{
_pgphoto._show(_key,_filename);
_b4xpages._showpage(ba,"photo");
return "";
}
/**
 * Shows the between-towns view: leaves the place state, clears facts and the answers card, and
 * titles the screen with the county or "Between towns".
 */
public String  _openroad(anywheresoftware.b4a.objects.collections.Map _area) throws Exception{
String _county = "";
String _country = "";
_inplace = anywheresoftware.b4a.keywords.Common.False;
_onroad = anywheresoftware.b4a.keywords.Common.True;
_facts.Initialize();
_lblkicker.setText(BA.ObjectToCharSequence("On the open road"));
_county = BA.ObjectToString(_area.GetDefault((Object)("county"),(Object)("")));
if ((_county).equals("") == false) { 
_lblplace.setText(BA.ObjectToCharSequence(_county));
 }else {
_lblplace.setText(BA.ObjectToCharSequence("Between towns"));
 };
// The country is only shown outside the US, so a US area shows just its region.
_country = (_area.GetDefault((Object)("countryCode"),(Object)(""))).equals("US") ? "" : BA.ObjectToString(_area.GetDefault((Object)("country"),(Object)("")));
_lblsub.setText(BA.ObjectToCharSequence(_joinnonempty(new String[]{BA.ObjectToString(_area.GetDefault((Object)("region"),(Object)(""))),_country},", ")));
_lblbadge.setVisible(anywheresoftware.b4a.keywords.Common.False);
_pnlanswers.setVisible(anywheresoftware.b4a.keywords.Common.False);
_nofact("Next town, next fun fact.");
_relayout();
return "";
}
/**
 * Builds "Region, Country" for a place, leaving out the country for the US and leaving out empty
 * parts.
 */
public String  _placelabel(anywheresoftware.b4a.objects.collections.Map _p) throws Exception{
String _country = "";
// the country is only shown outside the US
_country = (_p.GetDefault((Object)("countryCode"),(Object)(""))).equals("US") ? (BA.ObjectToString("")) : (BA.ObjectToString(_p.GetDefault((Object)("country"),(Object)(""))));
if (true) return _joinnonempty(new String[]{BA.ObjectToString(_p.GetDefault((Object)("region"),(Object)(""))),_country},", ");
return "";
}
/**
 * Positions every view from top to bottom with a running cursor, sizing each card to its content
 * and finally setting the scroll height.
 */
public String  _relayout() throws Exception{
int _pad = 0;
int _w = 0;
int _inner = 0;
int _cw = 0;
int _herotop = 0;
int _facttop = 0;
int _cursor = 0;
int _half = 0;
int _y = 0;
int _third = 0;
int _x = 0;
B4XViewWrapper _sb = null;
// Without a root or before it has a width, positions cannot be computed, so layout waits for a
// later call.
if (_root.IsInitialized()==anywheresoftware.b4a.keywords.Common.False || _root.getWidth()==0) { 
if (true) return "";};
_pad = _theme._pad;
_w = _root.getWidth();
// Cards span the width minus padding on both sides; content inside a card is inset 14dip on each
// side.
_inner = (int) (_w-_pad*2);
_cw = (int) (_inner-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14))*2);
// The GPS pill is 130dip wide at the top right.
_lblgps.SetLayoutAnimated((int) (0),(int) (_w-_pad-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (130))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (130)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)));
// The coupon pill is at most 200dip wide and never wider than inner minus 140dip, so its right
// edge stays 10dip left of the GPS pill.
_lblcoupon.SetLayoutAnimated((int) (0),_pad,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),(int) (anywheresoftware.b4a.keywords.Common.Min(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (200)),_inner-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (140)))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)));
// the cards start below the GPS / coupon pills
_herotop = (int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)));
// Inside the hero card: kicker, place name and subtitle stacked with 2dip gaps.
_cursor = (int) (_fit(_lblkicker,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cw)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
_cursor = (int) (_fit(_lblplace,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_cw)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
_cursor = _fit(_lblsub,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_cw);
if (_lblbadge.getVisible()) { 
// The badge pill sits 10dip below the subtitle, 30dip tall, and advances the cursor by 40dip.
_lblbadge.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),(int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))),_cw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)));
_cursor = (int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
 };
// The card height is the content height plus 14dip bottom padding.
_pnlhero.SetLayoutAnimated((int) (0),_pad,_herotop,_inner,(int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14))));
// The fact card starts 12dip below the hero card.
_facttop = (int) (_herotop+_pnlhero.getHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)));
_cursor = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14));
if (_lblcategory.getVisible()) { 
// The category pill width grows with its text: 9dip per character plus 28dip, capped at the
// content width; "History" gives 91dip.
_lblcategory.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),(int) (anywheresoftware.b4a.keywords.Common.Min(_cw,_lblcategory.getText().length()*anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (9))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (28)))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (28)));
// The pill ends at 42dip, so 52dip leaves a 10dip gap before the title.
_cursor = (int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (38))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)));
 };
_cursor = _fit(_lblfacttitle,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_cw);
// The 6dip gap after the title only appears when the title has text.
if ((_lblfacttitle.getText()).equals("") == false) { 
_cursor = (int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6)));};
_cursor = (int) (_fit(_lblfact,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_cw)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)));
// Two buttons share a row with a 10dip gap; for a 300dip content width each is 145dip, and the
// second starts at 169dip.
_half = (int) ((_cw-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)))/(double)2);
_btnnext.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_half,_theme._button_height);
_btnread.SetLayoutAnimated((int) (0),(int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14))+_half+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))),_cursor,_half,_theme._button_height);
_cursor = (int) (_cursor+_theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6)));
// The counter only takes space when it has text; otherwise it gets zero height.
if ((_lblcount.getText()).equals("") == false) { 
_lblcount.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_cw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22)));
_cursor = (int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)));
 }else {
_lblcount.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_cw,(int) (0));
 };
if (_lblreport.getVisible()) { 
_lblreport.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_cursor,_cw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_cursor = (int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
 };
// The sponsor block is laid out inside its own panel with 12dip side insets, then the panel is
// placed 6dip below the report link.
if (_pnlsponsor.getVisible()) { 
_y = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10));
_y = (int) (_fit(_lblsponsortag,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),_y,_cw-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));
_y = (int) (_fit(_lblsponsor,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),_y,_cw-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// The button row, the hint and the trailing 4dip are only added when Call or Map is visible;
// Directions always follows Map's visibility.
if (_btnsponsorcall.getVisible() || _btnsponsormap.getVisible()) { 
// up to three buttons side by side; hidden ones leave no gap
_third = (int) ((_cw-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24))-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)))/(double)3);
_x = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12));
{
final B4XViewWrapper[] group45 = new B4XViewWrapper[]{_btnsponsorcall,_btnsponsormap,_btnsponsordirections};
final int groupLen45 = group45.length
;int index45 = 0;
;
for (; index45 < groupLen45;index45++){
_sb = group45[index45];
if (_sb.getVisible()) { 
_sb.SetLayoutAnimated((int) (0),_x,_y,_third,_theme._button_height);
_x = (int) (_x+_third+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
 };
 }
};
_y = (int) (_y+_theme._button_height+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6)));
if (_lblsponsorhint.getVisible()) { 
_y = (int) (_fit(_lblsponsorhint,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)),_y,_cw-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (24)))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));};
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));
 };
// The panel height is the final inner cursor.
_pnlsponsor.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),(int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6))),_cw,_y);
_cursor = (int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6))+_y);
 };
_pnlfact.SetLayoutAnimated((int) (0),_pad,_facttop,_inner,(int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14))));
_cursor = (int) (_facttop+_pnlfact.getHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)));
// The answers card only takes space when visible.
if (_pnlanswers.getVisible()) { 
_y = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14));
_y = (int) (_fit(_lblanswerstitle,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_y,_cw)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (6)));
_y = _fit(_lblanswers,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_y,_cw);
_pnlanswers.SetLayoutAnimated((int) (0),_pad,_cursor,_inner,(int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14))));
_cursor = (int) (_cursor+_pnlanswers.getHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)));
 };
// The error label spans the full card width, not the inset content width.
if (_lblerror.getVisible()) { 
_cursor = (int) (_fit(_lblerror,_pad,_cursor,_inner)+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)));
 };
_y = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14));
// Controls card: the 56dip trip button, then the 44dip checkbox, then the badges row, each 8dip
// apart.
_btntrip.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_y,_cw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (56)));
_y = (int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (56))+_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)));
_chkspeak.SetLayout(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_y,_cw,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (44)));
_y = (int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (44))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)));
// With the questions button visible the row splits into halves; otherwise the badges button takes
// the whole width.
if (_btnquestions.getVisible()) { 
_btnbadges.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_y,_half,_theme._button_height);
_btnquestions.SetLayoutAnimated((int) (0),(int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14))+_half+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))),_y,_half,_theme._button_height);
 }else {
_btnbadges.SetLayoutAnimated((int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14)),_y,_cw,_theme._button_height);
 };
_y = (int) (_y+_theme._button_height);
_pnlcontrols.SetLayoutAnimated((int) (0),_pad,_cursor,_inner,(int) (_y+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (14))));
_cursor = (int) (_cursor+_pnlcontrols.getHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12)));
// The scroll content ends 12dip below the last card.
_theme._setscrollheight(ba,_sv,(int) (_cursor+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (12))));
return "";
}
/**
 * Shows the report link only when the current fact has an id, and switches it to a thank-you text
 * when that id is in _reported.
 */
public String  _renderreportlink() throws Exception{
String _factid = "";
_factid = BA.ObjectToString(_currentfact().GetDefault((Object)("id"),(Object)("")));
_lblreport.setVisible((_factid).equals("") == false);
// The check compares the fact id with the list entries, so _markreported must receive the fact id
// for the label to switch.
if (_reported.IndexOf((Object)(_factid))>-1) { 
_lblreport.setText(BA.ObjectToCharSequence("Reported. Thanks, an editor will take a look."));
_lblreport.setTextColor(_theme._muted);
_theme._setclickable(ba,_lblreport,anywheresoftware.b4a.keywords.Common.False);
 }else {
_lblreport.setText(BA.ObjectToCharSequence("Report a problem with this fact"));
_lblreport.setTextColor(_theme._accent);
_theme._setclickable(ba,_lblreport,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Checks a runtime permission; when already granted it raises the result event itself, otherwise
 * it starts the system request.
 */
public String  _requestpermission(String _permission) throws Exception{
JavaObject _jo = null;
int _result = 0;
_jo = new JavaObject();
_jo.InitializeContext(ba);
_result = (int)(BA.ObjectToNumber(_jo.RunMethod("checkSelfPermission",new Object[]{_permission})));
// 0 is PackageManager.PERMISSION_GRANTED
if (_result==0) { 
// Delayed so the event fires after the current code returns, when the WaitFor that follows this
// call in StartTrip is already registered.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(ba,this,"B4XPage_PermissionResult",(Object)(_permission),(Object)(anywheresoftware.b4a.keywords.Common.True));
 }else {
// Starts the system permission request for this one permission; StartTrip only continues when the
// matching result event reaches this page.
_jo.RunMethod("requestPermissions",new Object[]{(Object)(new String[]{_permission}),(Object)(1)});
 };
return "";
}
/**
 * Writes the whole badge list under "badges" after an in-place edit.
 */
public String  _savebadges() throws Exception{
_store._put(ba,"badges",(Object)(_badges.getObject()));
return "";
}
/**
 * Stores the read-aloud setting and stops any speech in progress when it is turned off.
 */
public String  _setspeak(boolean _v) throws Exception{
_speakon = _v;
_store._put(ba,"speak",(Object)(_speakon));
if (_speakon==anywheresoftware.b4a.keywords.Common.False) { 
_speech._cancel();};
return "";
}
/**
 * Sets the trip button text from _tripon.
 */
public String  _settripbutton() throws Exception{
if (_tripon) { 
_btntrip.setText(BA.ObjectToCharSequence("End trip"));}
else {
_btntrip.setText(BA.ObjectToCharSequence("Start trip"));};
return "";
}
/**
 * Shows or hides the error label; an empty message hides it and relayout closes the gap.
 */
public String  _showerror(String _message) throws Exception{
_lblerror.setText(BA.ObjectToCharSequence(_message));
_lblerror.setVisible((_message).equals("") == false);
_relayout();
return "";
}
/**
 * Displays the fact at a wrapped index and updates the counter, buttons, sponsor block and report
 * link. Inside a place it also records the fact as seen.
 */
public String  _showfact(int _index) throws Exception{
anywheresoftware.b4a.objects.collections.Map _f = null;
if (_facts.getSize()==0) { 
if (true) return "";};
// Wraps any index from minus the list size upward: with 4 facts, 4 gives (4+4)%4 = 0 and -1 gives
// (-1+4)%4 = 3.
_factindex = (int) ((_index+_facts.getSize())%_facts.getSize());
_f = new anywheresoftware.b4a.objects.collections.Map();
_f = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_facts.Get(_factindex))));
_lblcategory.setText(BA.ObjectToCharSequence(_f.GetDefault((Object)("category"),(Object)(""))));
_lblcategory.setVisible((_lblcategory.getText()).equals("") == false);
_lblfacttitle.setText(BA.ObjectToCharSequence(_f.GetDefault((Object)("title"),(Object)(""))));
_lblfact.setText(BA.ObjectToCharSequence(_f.GetDefault((Object)("fact"),(Object)(""))));
// The counter such as "2 of 5" is only shown when there is more than one fact, and Next is enabled
// only then.
if (_facts.getSize()>1) { 
_lblcount.setText(BA.ObjectToCharSequence(BA.NumberToString((_factindex+1))+" of "+BA.NumberToString(_facts.getSize())));
 }else {
_lblcount.setText(BA.ObjectToCharSequence(""));
 };
_theme._setenabled(ba,_btnnext,_facts.getSize()>1);
_theme._setenabled(ba,_btnread,anywheresoftware.b4a.keywords.Common.True);
_lblsponsor.setText(BA.ObjectToCharSequence(_sponsortext));
// the sponsor block only accompanies the first fact
_pnlsponsor.setVisible(((_factindex==0) && ((_sponsortext).equals("") == false)));
// Each sponsor button appears only when its field is non-empty in the sponsor map.
_btnsponsorcall.setVisible((_sponsorinfo.IsInitialized()) && (_sponsorinfo.GetDefault((Object)("phone"),(Object)(""))).equals("") == false);
_btnsponsormap.setVisible((_sponsorinfo.IsInitialized()) && (_sponsorinfo.GetDefault((Object)("address"),(Object)(""))).equals("") == false);
// Directions and the hint share the address, so they follow the Map button.
_btnsponsordirections.setVisible(_btnsponsormap.getVisible());
_lblsponsorhint.setVisible(_btnsponsormap.getVisible());
_renderreportlink();
_relayout();
if (_inplace) { 
// The first fact (index 0) is recorded in the badge without being posted as seen; every later one
// is also posted.
_notefactseen(BA.ObjectToString(_place.Get((Object)("key"))),_f,_factindex!=0);
 };
return "";
}
/**
 * Returns distinct business names in first-seen order; a coupon without a name contributes ""
 * once.
 */
public anywheresoftware.b4a.objects.collections.List  _sponsornames(anywheresoftware.b4a.objects.collections.List _coupons_in) throws Exception{
anywheresoftware.b4a.objects.collections.List _r = null;
anywheresoftware.b4a.objects.collections.Map _c = null;
String _n = "";
_r = new anywheresoftware.b4a.objects.collections.List();
_r.Initialize();
_c = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group4 = _coupons_in;
final int groupLen4 = group4.getSize()
;int index4 = 0;
;
for (; index4 < groupLen4;index4++){
_c = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group4.Get(index4))));
_n = BA.ObjectToString(_c.GetDefault((Object)("businessName"),(Object)("")));
if (_r.IndexOf((Object)(_n))==-1) { 
_r.Add((Object)(_n));};
 }
};
if (true) return _r;
return null;
}
/**
 * Starts a trip after permission and GPS checks; each failing check shows a message and leaves the
 * trip off.
 */
public void  _starttrip() throws Exception{
ResumableSub_StartTrip rsub = new ResumableSub_StartTrip(this);
rsub.resume(ba, null);
}
public static class ResumableSub_StartTrip extends BA.ResumableSub {
public ResumableSub_StartTrip(com.torvinor.rtff.b4x.b4xmainpage parent) {
this.parent = parent;
}
com.torvinor.rtff.b4x.b4xmainpage parent;
String _permission;
boolean _result;
GPS _g = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
                this.state = 1;
parent._requestpermission("android.permission.ACCESS_FINE_LOCATION");
// Suspends until the permission result event delivers the permission name and the granted flag.
anywheresoftware.b4a.keywords.Common.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 17;
return;
case 17:
this.state = 1;
_permission = (String) result[0];
_result = (Boolean) result[1];
if (true) break;

case 1:
this.state = 4;
// Without location access the trip cannot start, so an explanation is shown and the steps end.
if (_result==parent.__c.False) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._showerror("Road Trip Fun Facts needs your location to know which town you're in. Allow it in Settings, then start the trip again.");
return;

case 4:
this.state = 5;
if (true) break;

case 5:
this.state = 8;
// The notification permission is requested only on SDK 33 and above, and its answer does not stop
// the trip.
if (Phone.getSdkVersion()>=33) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 8;
parent._requestpermission("android.permission.POST_NOTIFICATIONS");
anywheresoftware.b4a.keywords.Common.WaitFor("b4xpage_permissionresult", ba, this, null);
this.state = 18;
return;
case 18:
this.state = 8;
_permission = (String) result[0];
_result = (Boolean) result[1];
 if (true) break;

case 8:
this.state = 9;
_g = new GPS();
_g.Initialize("");
if (true) break;

case 9:
this.state = 12;
// With location services off, a toast is shown and the location settings screen is opened; the
// user must start the trip again afterwards.
if (_g.getGPSEnabled()==parent.__c.False) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Turn on Location, then start the trip again."),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.StartActivity(ba,(Object)(_g.getLocationSettingsIntent()));
return;

case 12:
this.state = 13;
// _tripon is set before the tracker service starts, so fixes arriving right away are not dropped
// by _onfix.
parent._tripon = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.StartService(ba,parent._tracker.getObject());
parent._showerror("");
parent._lblgps.setText(BA.ObjectToCharSequence("Waiting for GPS"));
parent._theme._stylepill(ba,parent._lblgps,parent._theme._surface,parent._theme._muted);
if (true) break;

case 13:
this.state = 16;
// The "Trip started" texts only replace the idle screen; an existing place or open-road view
// stays.
if (parent._inplace==parent.__c.False && parent._onroad==parent.__c.False) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
parent._lblkicker.setText(BA.ObjectToCharSequence("Trip started"));
parent._lblplace.setText(BA.ObjectToCharSequence("Finding your town…"));
parent._lblsub.setText(BA.ObjectToCharSequence(""));
 if (true) break;

case 16:
this.state = -1;
parent._settripbutton();
parent._relayout();
// Badges, coupons and questions are reloaded at every trip start.
parent._loadbadges();
parent._loadcoupons();
parent._loadquestions();
if (true) break;

            default:
                if (true) break;
            }
        }
        
    }
}
/**
 * Ends the trip: clears _tripon so _onfix ignores later fixes, and asks tracker to stop; the
 * current place and facts stay on screen.
 */
public String  _stoptrip() throws Exception{
_tripon = anywheresoftware.b4a.keywords.Common.False;
// StopTracking is called on the tracker service by name.
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_tracker.getObject()),"StopTracking");
_lblgps.setText(BA.ObjectToCharSequence("GPS off"));
_theme._stylepill(ba,_lblgps,_theme._surface,_theme._muted);
_settripbutton();
_relayout();
return "";
}
public String  _vibrate() throws Exception{
try {
// A 300 ms vibration; any exception is logged, so announcing never fails because of it.
Phone.PhoneVibrate.Vibrate(ba,(long) (300));
 } 
       catch (Exception e5) {
			ba.setLastException(e5);
anywheresoftware.b4a.keywords.Common.LogImpl("2490380",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
return "";
}
/**
 * Direct dispatch for B4XPage_Created only; every other event name gets SubNotFound back.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "B4XPAGE_CREATED")) {
return _b4xpage_created((B4XViewWrapper) args[0]);
}
return BA.SubDelegator.SubNotFound;
}
/**
 * Empty on purpose: the event's arguments reach the StartTrip resumable that waits on this name as
 * result[0] and result[1].
 */
public void  _b4xpage_permissionresult(String _permission,boolean _result) throws Exception{
}
/**
 * Empty on purpose: each resumable waiting on "complete" receives the response map as result[0].
 */
public void  _complete(anywheresoftware.b4a.objects.collections.Map _r) throws Exception{
}
}
