package ixdemex.telascica;

import anywheresoftware.b4a.BA;

public class fileprovider {
public String _sharedfolder = "";
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
 //BA.debugLine="SharedFolder = File.Combine(File.DirInternal, \"shared\")";
_sharedfolder = anywheresoftware.b4a.keywords.Common.File.getDirInternal()+"/shared";
 //BA.debugLine="File.MakeDir(\"\", SharedFolder)";
anywheresoftware.b4a.keywords.Common.File.MakeDir("",_sharedfolder);
return "";
}
}
