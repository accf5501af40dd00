/*
 * Sends the jobs' requests on a background thread and hands each answer back on the main thread:
 * the job's _success, _errormessage and text are set, then JobDone is raised on the job's target
 * with the job as sender.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class httputils2service {
    public static java.util.concurrent.ExecutorService _executor = null;

    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }

    public static String _process_globals() throws Exception {
        _executor = java.util.concurrent.Executors.newCachedThreadPool();
        return "";
    }

    /** Queued, so what the caller sets on the request after this call still counts. */
    public static String _submitjob(final httpjob _job) throws Exception {
        BA.handler.post(() -> _executor.execute(() -> _send(_job)));
        return "";
    }

    private static void _send(httpjob _job) {
        boolean _ok = false;
        String _text;
        try {
            httpjob._request _r = _job._req;
            java.net.HttpURLConnection _c = (java.net.HttpURLConnection) new java.net.URL(_r.url).openConnection();
            _c.setRequestMethod(_r.method);
            _c.setConnectTimeout(_r.timeout);
            _c.setReadTimeout(_r.timeout);
            if (_r.body != null) {
                _c.setDoOutput(true);
                if (_r.contentType != null) {
                    _c.setRequestProperty("Content-Type", _r.contentType);
                }
                try (java.io.OutputStream _out = _c.getOutputStream()) {
                    _out.write(_r.body);
                }
            }
            int _code = _c.getResponseCode();
            _ok = _code >= 200 && _code < 300;
            java.io.InputStream _in = _ok ? _c.getInputStream() : _c.getErrorStream();
            _text = _in == null ? "" : new String(_in.readAllBytes(), "UTF-8");
            _c.disconnect();
        } catch (Exception e) {
            _text = String.valueOf(e);
        }
        final boolean _success = _ok;
        final String _answer = _text;
        BA.handler.post(() -> _completejob(_job, _success, _answer));
    }

    /** A failed job keeps the error text, or the server's answer, as its error message. */
    public static void _completejob(httpjob _job, boolean _success, String _text) {
        _job._success = _success;
        if (_success) {
            _job._response = _text;
        } else {
            _job._errormessage = _text;
        }
        ((B4AClass) _job._target).getBA().raiseEvent(_job, "jobdone", _job);
    }
}
