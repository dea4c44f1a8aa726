/*
 * Creates a folder named shared in the app's internal files directory on initialize and keeps its
 * full path in _sharedfolder.
 */
package ixdemex.telascica;

import anywheresoftware.b4a.BA;

public class fileprovider {
public String _sharedfolder = "";
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
_sharedfolder = anywheresoftware.b4a.keywords.Common.File.getDirInternal()+"/shared";
anywheresoftware.b4a.keywords.Common.File.MakeDir("",_sharedfolder);
return "";
}
}
