/*
 * Keeps the registered pages and the stack of shown ones. Showing a page gives it a root panel the
 * size of the activity, raises B4XPage_Created the first time, then B4XPage_Resize and
 * B4XPage_Appear. Back asks the top page's B4XPage_CloseRequest: true closes the page, and closing
 * the main page finishes the activity.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;

public class b4xpagesmanager {
    public BA ba;
    public BALayout _layout = null;
    public b4xmainpage _mainpage = null;
    public boolean _isforeground = false;
    /** Page id to page object, and page object to its root panel and title. */
    public java.util.LinkedHashMap<String, Object> _pages = new java.util.LinkedHashMap<>();
    public java.util.HashMap<Object, B4XViewWrapper> _roots = new java.util.HashMap<>();
    public java.util.HashMap<Object, String> _titles = new java.util.HashMap<>();
    /** Shown pages, the top one last. */
    public java.util.ArrayList<Object> _stack = new java.util.ArrayList<>();

    public String _initialize(BA _ba, BALayout _layout1) throws Exception {
        ba = _ba;
        _layout = _layout1;
        _isforeground = true;
        _mainpage = new b4xmainpage();
        _mainpage._initialize(ba);
        _addpage("MainPage", _mainpage);
        _showpage("MainPage");
        return "";
    }

    public String _addpage(String _id, Object _page) throws Exception {
        _pages.put(_id.toLowerCase(), _page);
        return "";
    }

    public String _showpage(String _id) throws Exception {
        Object _page = _pages.get(_id.toLowerCase());
        if (!_stack.isEmpty()) {
            _hide(_stack.get(_stack.size() - 1));
        }
        _stack.remove(_page);
        _stack.add(_page);
        _appear(_page);
        return "";
    }

    /** Closes a page and shows the one below it; closing the last page finishes the activity. */
    public String _closepage(Object _page) throws Exception {
        boolean _wastop = !_stack.isEmpty() && _stack.get(_stack.size() - 1) == _page;
        _stack.remove(_page);
        if (_stack.isEmpty()) {
            ba.activity.finish();
            return "";
        }
        if (_wastop) {
            _hide(_page);
            _appear(_stack.get(_stack.size() - 1));
        }
        return "";
    }

    public String _settitle(Object _page, String _title) throws Exception {
        _titles.put(_page, _title);
        if (!_stack.isEmpty() && _stack.get(_stack.size() - 1) == _page) {
            ba.activity.setTitle(_title);
        }
        return "";
    }

    private void _hide(Object _page) {
        B4XViewWrapper _root = _roots.get(_page);
        if (_root != null) {
            _layout.removeView((android.view.View) _root.getObject());
        }
    }

    private void _appear(Object _page) throws Exception {
        BA _pba = ((B4AClass) _page).getBA();
        int _w = _layout.getWidth();
        int _h = _layout.getHeight();
        B4XViewWrapper _root = _roots.get(_page);
        boolean _firsttime = _root == null;
        if (_firsttime) {
            _root = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), new BALayout(ba.activity));
            _roots.put(_page, _root);
        }
        AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _layout).AddView((android.view.View) _root.getObject(), 0, 0, _w, _h);
        if (_titles.containsKey(_page)) {
            ba.activity.setTitle(_titles.get(_page));
        }
        if (_firsttime) {
            _pba.raiseEvent(null, "b4xpage_created", _root);
        }
        _pba.raiseEvent(null, "b4xpage_resize", _w, _h);
        _pba.raiseEvent(null, "b4xpage_appear");
    }

    /** The activity's size changed: every root follows, and the top page is told. */
    public String _resize(int _w, int _h) throws Exception {
        for (B4XViewWrapper _root : _roots.values()) {
            _root.SetLayoutAnimated(0, 0, 0, _w, _h);
        }
        if (!_stack.isEmpty()) {
            ((B4AClass) _stack.get(_stack.size() - 1)).getBA().raiseEvent(null, "b4xpage_resize", _w, _h);
        }
        return "";
    }

    /** Back: the top page's close request decides; a page without one closes. */
    public void _backpressed() throws Exception {
        final Object _page = _stack.get(_stack.size() - 1);
        Object _r = ((B4AClass) _page).getBA().raiseEvent(null, "b4xpage_closerequest");
        if (!(_r instanceof Common.ResumableSubWrapper)) {
            _closepage(_page);
            return;
        }
        Common.WaitFor("complete", ba, new BA.ResumableSub() {
            @Override
            public void resume(BA ba, Object[] result) throws Exception {
                if (BA.ObjectToBoolean(result[0])) {
                    _closepage(_page);
                }
            }
        }, _r);
    }

    /** Every page hears a permission result; the one waiting for it resumes. */
    public void _permissionresult(String _permission, boolean _granted) {
        for (Object _page : _pages.values()) {
            ((B4AClass) _page).getBA().raiseEvent(null, "b4xpage_permissionresult", _permission, _granted);
        }
    }
}
