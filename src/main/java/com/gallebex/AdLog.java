/*
 * Static logging facade: when enabled, each call writes the message to Android's Log at the
 * matching level, then passes the same text to a class found by reflection and to an optional
 * Handler. The level methods d, e, i, v and w prepend the shared prefix set by setPreText;
 * printStackTrace and timeTracK do not. The enabled flag starts false, so nothing is logged until
 * enableLog(true) is called. All state is static and shared by every caller.
 */
package com.gallebex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Date;

public class AdLog {

	private static final String tag = "";
	
	/**
	 * Each logging method returns immediately while this is false; setHandler and setPreText still
	 * take effect.
	 */
	private static boolean enabled = false;
    private static Handler handler = null;
    private static String prefix = "";
    
    /**
     * Looks up a class and its static two-String method by reflection and invokes it with tag and
     * text. Any exception, including a missing class or method, is swallowed, so this never throws
     * to the caller.
     */
    private static void forwardToRemote(String tag, String text) {
        try {
            Class<?> remoteLog = Class.forName("");
            Method writeMethod = remoteLog.getMethod(AdJSInterface.I(""), String.class, String.class);
            writeMethod.invoke(null, tag, text);
        } catch (Exception e) {
            // ignored
        }
    }

	public static void d(String tag, String text) {
		if (!enabled) return;
	    // The prefix is added once, and the same prefixed text goes to all three sinks.
	    Log.d(tag, prefix + text);
        forwardToRemote(tag, prefix + text);
        sendToHandler(tag, prefix + text);
	}
	
	public static void e(String tag, String text) {
		if (!enabled) return;
		Log.e(tag, prefix + text);
		forwardToRemote(tag, prefix + text);
        sendToHandler(tag, prefix + text);
	}
	
    public static void enableLog(boolean val) {
        // Logs and forwards the new value even when disabling, because it ignores the flag and
        // runs before enabled changes.
        Log.i("", AdController.I("") + val);
        forwardToRemote("", AdJSInterface.I("") + val);
        enabled = val;
    }

    /**
     * Sends a new Message whose data Bundle holds tag and text under two keys. Does nothing while
     * no handler is set; the message is handled on the Handler's own thread.
     */
    private static void sendToHandler(String tag, String text) {
        if(handler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(AdController.I(""), tag);
            bundle.putString(AdJSInterface.I(""), text);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public static void i(String tag, String text) {
        if (!enabled) return;
        Log.i(tag, prefix + text);
        forwardToRemote(tag, prefix + text);
        sendToHandler(tag, prefix + text);
    }

    /**
     * The trace is rendered to a string through a PrintWriter and logged at debug level without
     * the prefix.
     */
    public static void printStackTrace(String tag, Exception e) {
        if (!enabled) return;
	      StringWriter s = new StringWriter();
          e.printStackTrace(new PrintWriter(s));
          String stackTrace = s.toString();
          Log.d(tag, stackTrace);
          forwardToRemote(tag, stackTrace);
          sendToHandler(tag, stackTrace);
    }
    
    /**
     * Invokes a no-argument static method found by reflection and returns its String result; any
     * exception yields an empty string.
     */
    public static String readLog() {
		try {
			Class<?> remoteLog = Class.forName("");
	    	Method readMethod = remoteLog.getMethod(AdController.I(""));
	    	return (String) readMethod.invoke(null);
		} catch (Exception e) {
			return "";
		}
    }
    
    public static void setHandler(Handler h) {
        // Passing null stops forwarding to a handler.
        handler=h;
    }

    public static void setPreText(String text) {
        prefix=text;
    }

    /**
     * Appends the current time, formatted with a DateFormat pattern, to the text; it uses fixed
     * tags instead of a caller's tag and adds no prefix.
     */
    public static void timeTracK(String text) {
        if (!enabled) return;
        Date currDate = new Date();
        CharSequence s  = DateFormat.format(AdJSInterface.I(""), currDate.getTime());
        Log.v(AdController.I(""), AdJSInterface.I("") + text + AdController.I("") + s);
        forwardToRemote(AdJSInterface.I(""), AdController.I("") + text + AdJSInterface.I("") + s);
        sendToHandler(AdController.I(""), AdJSInterface.I("") + text + AdController.I("") + s);
    }

	public static void v(String tag, String text) {
		if (!enabled) return;
		Log.v(tag, prefix + text);
        forwardToRemote(tag, prefix + text);
        sendToHandler(tag, prefix + text);
    }

	public static void w(String tag, String text) {
		if (!enabled) return;
		Log.w(tag, prefix + text);
        forwardToRemote(tag, prefix + text);
        sendToHandler(tag, prefix + text);
    }

    
}
