/*
 * Carries out httpjob requests. httpjob._download reaches _submitjob through CallSubDelayed2. Each
 * job gets its own thread, which writes the job's _success and _response before JobDone is queued
 * back to the job's target.
 */
package ixdemex.telascica;

import anywheresoftware.b4a.BA;

public class httputils2service {
public static BA processBA;
public static Class<?> getObject() {
	return httputils2service.class;
}
public static String  _process_globals() throws Exception{
processBA = new BA(BA.applicationContext, null, null, "ixdemex.telascica", "ixdemex.telascica.httputils2service");
processBA.loadHtSubs(httputils2service.class);
return "";
}
// Sends the job's request off the main thread; back on the main thread its target gets JobDone.
public static String  _submitjob(final httpjob _job) throws Exception{
new Thread(() -> {
	try {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(_job._req.getUrl()).openConnection();
		c.setConnectTimeout(30000);
		c.setReadTimeout(30000);
		for (java.util.Map.Entry<String, String> h : _job._req.getHeaders().entrySet())
			c.setRequestProperty(h.getKey(), h.getValue());
		// Any status from 200 to 299 counts as success, and only then is the body read and decoded
		// as UTF-8; any other code is logged, and _response keeps what it held.
		_job._success = c.getResponseCode() / 100 == 2;
		if (_job._success) {
			java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
			java.io.InputStream in = c.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			_job._response = body.toString("UTF-8");
		} else
			anywheresoftware.b4a.keywords.Common.LogImpl("HttpJob", _job._jobname + ": " + c.getResponseCode(), 0);
	} catch (Exception e) {
		// A bad URL, a 30 s connect or read timeout or an I/O error ends here, so JobDone still
		// follows, with _success false.
		_job._success = false;
		anywheresoftware.b4a.keywords.Common.LogImpl("HttpJob", _job._jobname + ": " + e, 0);
	}
	anywheresoftware.b4a.keywords.Common.CallSubDelayed2(_job.ba,_job._target,"JobDone",_job);
}).start();
return "";
}
}
