/*
 * Holds one GET request and its outcome. _initialize must come first, because _download hands the
 * stored BA to CallSubDelayed2. _download queues httputils2service's SubmitJob with this job,
 * which fills _success and _response and then raises JobDone on _target, where _getstring reads
 * the body. _release clears the request and the body.
 */
package ixdemex.telascica;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest;

public class httpjob {
public BA ba;
public String _jobname = "";
public boolean _success = false;
public Object _target = null;
public OkHttpRequest _req = null;
public String _response = "";
public String  _initialize(anywheresoftware.b4a.BA _ba,String _name,Object _targetmodule) throws Exception{
ba = _ba;
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _download(String _link) throws Exception{
_req = new OkHttpRequest();
_req.InitializeGet(_link);
// sent after the caller's event returns, so the headers that it sets go with the request
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,httputils2service.getObject(),"SubmitJob",this);
return "";
}
public OkHttpRequest  _getrequest() throws Exception{
return _req;
}
public String  _getstring() throws Exception{
return _response;
}
public String  _release() throws Exception{
_req = null;
_response = "";
return "";
}
}
