/*
 * One HTTP request and its answer. _download and _poststring only prepare the request, which the
 * caller may still change through _getrequest; httputils2service sends it once the caller's code
 * has returned and then raises JobDone on the target with the job as sender.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class httpjob extends B4AClass.ImplB4AClass {
    public boolean _success = false;
    public String _errormessage = "";
    public Object _target = null;
    public String _response = "";
    public _request _req = null;

    /** The method, address, body, content type and timeout of the request. */
    public static class _request {
        public String method = "GET";
        public String url = "";
        public byte[] body = null;
        public String contentType = null;
        public int timeout = 30000;

        public void SetContentType(String _contenttype) {
            contentType = _contenttype;
        }

        public void setTimeout(int _ms) {
            timeout = _ms;
        }
    }

    public String _initialize(BA _ba, String _name, Object _target1) throws Exception {
        ba = _ba;
        _target = _target1;
        return "";
    }

    public String _download(String _link) throws Exception {
        _req = new _request();
        _req.url = _link;
        httputils2service._submitjob(this);
        return "";
    }

    public String _poststring(String _link, String _text) throws Exception {
        _req = new _request();
        _req.method = "POST";
        _req.url = _link;
        _req.body = _text.getBytes("UTF-8");
        httputils2service._submitjob(this);
        return "";
    }

    public _request _getrequest() throws Exception {
        return _req;
    }

    public String _getstring() throws Exception {
        return _response;
    }

    public String _release() throws Exception {
        _response = "";
        return "";
    }
}
