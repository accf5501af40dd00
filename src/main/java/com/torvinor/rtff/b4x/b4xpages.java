/*
 * Static entry points to the pages manager that main creates: register, show and close pages, set
 * a page's title, and reach the main page.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.BA;

public class b4xpages {
    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    public static String _addpage(BA _ba, String _id, Object _page) throws Exception {
        _getmanager(_ba)._addpage(_id, _page);
        return "";
    }

    public static String _showpage(BA _ba, String _id) throws Exception {
        _getmanager(_ba)._showpage(_id);
        return "";
    }

    public static String _closepage(BA _ba, Object _page) throws Exception {
        _getmanager(_ba)._closepage(_page);
        return "";
    }

    public static String _settitle(BA _ba, Object _page, Object _title) throws Exception {
        _getmanager(_ba)._settitle(_page, BA.ObjectToString(_title));
        return "";
    }

    public static b4xmainpage _mainpage(BA _ba) throws Exception {
        return _getmanager(_ba)._mainpage;
    }

    public static b4xpagesmanager _getmanager(BA _ba) throws Exception {
        return main._pagesmanager;
    }

    /** True once the main page exists. */
    public static boolean _isinitialized(BA _ba) throws Exception {
        return main._pagesmanager != null && main._pagesmanager._mainpage != null;
    }
}
