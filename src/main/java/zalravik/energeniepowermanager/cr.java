package zalravik.energeniepowermanager;

import anywheresoftware.b4a.BA;

public class cr{

public static String _process_globals() throws Exception{
return "";}
// Mode 1 turns stored hex (two digits per UTF-8 byte) back into text; any other mode makes that hex
// from text. A value that is not hex (odd length or other characters) is taken as plain text and
// returned as it is.
public static String  _ciphertext(BA _ba,String _text,int _mode) throws Exception{
if (_text == null) return "";
if (_mode != 1) {
StringBuilder _sb = new StringBuilder();
for (byte _b : _text.getBytes("UTF-8")) _sb.append(String.format("%02X", _b & 0xff));
return _sb.toString();
}
String _t = _text.trim();
if (_t.length() % 2 != 0 || !_t.matches("[0-9A-Fa-f]*")) return _text;
byte[] _bytes = new byte[_t.length() / 2];
for (int _i = 0; _i < _bytes.length; _i++) _bytes[_i] = (byte) Integer.parseInt(_t.substring(2 * _i, 2 * _i + 2), 16);
return new String(_bytes, "UTF-8");
}
}
