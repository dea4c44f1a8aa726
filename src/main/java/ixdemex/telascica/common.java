/*
 * Static helpers for the app: a network check, text encryption and decryption with a password held
 * in the starter module, MD5 hex hashing, and loading and saving credentials in a settings file in
 * internal storage. Credentials are stored as Base64 text of encrypted UTF-8 bytes, so reading
 * decodes Base64 and then decrypts. _settingsread fills the starter's settings map, username and
 * password. _settingswrite goes the other way, then calls _settingsread to reload what it wrote.
 */
package ixdemex.telascica;

import anywheresoftware.b4a.BA;

public class common {
/**
 * The static methods reach the starter's settings file name, encryption password, settings map and
 * credentials through this instance's _starter field.
 */
private static common mostCurrent = new common();
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
 public anywheresoftware.b4a.keywords.Common __c = null;
public b4a.example.dateutils _dateutils = null;
public main _main = null;
public postavke _postavke = null;
public starter _starter = null;
public tracker _tracker = null;
public xuiviewsutils _xuiviewsutils = null;
public httputils2service _httputils2service = null;
/**
 * Checks only the wifi_on setting, not an actual wifi link. So a "1" there returns true even when
 * mobile data is down. Every other case, including DISCONNECTED and SUSPENDED, returns false.
 */
public static boolean  _checkconnection(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.phone.Phone _ph = null;
_ph = new anywheresoftware.b4a.phone.Phone();
// connected through mobile data, or wifi is switched on
if (_ph.GetDataState().equals("CONNECTED") || _ph.GetSettings("wifi_on").equals(BA.NumberToString(1))) { 
return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (_ph.GetDataState().equals("DISCONNECTED")) { 
return anywheresoftware.b4a.keywords.Common.False;
 }else {
if (_ph.GetDataState().equals("SUSPENDED")) { 
return anywheresoftware.b4a.keywords.Common.False;
 }else {
return anywheresoftware.b4a.keywords.Common.False;
 }
 }
 }
}
/**
 * Uses the same starter password as _enctxt, so the two round-trip. On any decryption failure it
 * logs the exception and returns an empty string, so callers cannot tell a failure from stored
 * empty text.
 */
public static String  _dectxt(anywheresoftware.b4a.BA _ba,byte[] _bytes) throws Exception{
anywheresoftware.b4a.object.B4XEncryption _enc = null;
byte[] _decrypted;
_enc = new anywheresoftware.b4a.object.B4XEncryption();
try {
_decrypted = _enc.Decrypt(_bytes,mostCurrent._starter._sendepwd);
 } 
       catch (Exception e7) {
			((BA)(_ba.processBA == null ? _ba : _ba.processBA)).setLastException(e7);
anywheresoftware.b4a.keywords.Common.LogImpl("72359302",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(_ba)),0);
return "";
 }
// strip null characters left over from decryption
return anywheresoftware.b4a.keywords.Common.BytesToString(_decrypted,(int) (0),_decrypted.length,"utf8").replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0))),"");
}
/**
 * Even an empty string produces encrypted bytes, which _settingsread stores as placeholders for
 * missing credentials.
 */
public static byte[]  _enctxt(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
anywheresoftware.b4a.object.B4XEncryption _enc = null;
_enc = new anywheresoftware.b4a.object.B4XEncryption();
return _enc.Encrypt(_text.getBytes("utf8"),mostCurrent._starter._sendepwd);
}
/**
 * Hashes the UTF-8 bytes and hex-encodes the 16-byte MD5 digest, giving a 32-character string.
 */
public static String  _md5(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper _md = null;
anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
_md = new anywheresoftware.b4a.agraham.encryption.CipherWrapper.MessageDigestWrapper();
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
return _bc.HexFromBytes(_md.GetMessageDigest(_text.getBytes("UTF8"),"MD5"));
}
public static String  _process_globals() throws Exception{
return "";
}
/**
 * If the file exists, any missing credential keys are filled in and saved, then the file is
 * re-read and both values are decrypted into the starter. If there is no file, a fresh one is
 * written instead.
 */
public static String  _settingsread(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.StringUtils _su = null;
String _username = "";
String _password = "";
_su = new anywheresoftware.b4a.objects.StringUtils();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._starter._ssettingsfile)) { 
mostCurrent._starter._settingsmap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._starter._ssettingsfile);
// The checks below treat the text "null" as a missing key.
_username = BA.ObjectToString(mostCurrent._starter._settingsmap.Get((Object)("Username")));
_password = BA.ObjectToString(mostCurrent._starter._settingsmap.Get((Object)("Password")));
// no stored username: store an encrypted empty one
if ((_username).equals("null")) { 
mostCurrent._starter._settingsmap.Put((Object)("Username"),(Object)(_su.EncodeBase64(_enctxt(_ba,""))));
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._starter._ssettingsfile,mostCurrent._starter._settingsmap);
 }
// no stored password: store an encrypted empty one
if ((_password).equals("null")) { 
mostCurrent._starter._settingsmap.Put((Object)("Password"),(Object)(_su.EncodeBase64(_enctxt(_ba,""))));
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._starter._ssettingsfile,mostCurrent._starter._settingsmap);
 }
// Reloading after the possible writes means the decryption below uses what is on disk, including
// any placeholders just added.
mostCurrent._starter._settingsmap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._starter._ssettingsfile);
mostCurrent._starter._username = _dectxt(_ba,_su.DecodeBase64(BA.ObjectToString(mostCurrent._starter._settingsmap.Get((Object)("Username")))));
mostCurrent._starter._password = _dectxt(_ba,_su.DecodeBase64(BA.ObjectToString(mostCurrent._starter._settingsmap.Get((Object)("Password")))));
 }else {
// no settings file yet: create a new one
mostCurrent._starter._settingsmap = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("Username"),(Object)(_su.EncodeBase64(_enctxt(_ba,""))),(Object)("Password"),(Object)(_su.EncodeBase64(_enctxt(_ba,"")))});
// On this first-run path the starter's username and password are not assigned by this method.
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._starter._ssettingsfile,mostCurrent._starter._settingsmap);
 }
return "";
}
/**
 * The starter's username and password must already be set, since both are encrypted from those
 * fields.
 */
public static String  _settingswrite(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.StringUtils _su = null;
_su = new anywheresoftware.b4a.objects.StringUtils();
// credentials are stored encrypted and Base64 encoded
mostCurrent._starter._settingsmap.Put((Object)("Username"),(Object)(_su.EncodeBase64(_enctxt(_ba,mostCurrent._starter._username))));
mostCurrent._starter._settingsmap.Put((Object)("Password"),(Object)(_su.EncodeBase64(_enctxt(_ba,mostCurrent._starter._password))));
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._starter._ssettingsfile,mostCurrent._starter._settingsmap);
// Reading back replaces the starter's map and credentials with the values decrypted from the file
// just written.
_settingsread(_ba);
return "";
}
}
