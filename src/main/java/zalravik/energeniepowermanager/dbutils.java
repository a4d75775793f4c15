/*
 * Reads and writes a schema version number kept in a one-row dbversion table.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.sql.SQL;

public class dbutils{

public static String _process_globals() throws Exception{
return "";}
// The version is the one row of table dbversion; a database without it is version 1.
public static int  _getdbversion(BA _ba,SQL _sql) throws Exception{
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS dbversion (version INTEGER)");
String _v = _sql.ExecQuerySingleResult("SELECT version FROM dbversion");
if (_v == null) {
_sql.ExecNonQuery("INSERT INTO dbversion (version) VALUES (1)");
return 1;
}
// The value is parsed as a double first, so a stored "2.0" reads as 2.
return (int) Double.parseDouble(_v);
}
public static String  _setdbversion(BA _ba,SQL _sql,int _version) throws Exception{
// The read creates the table and its row when they are missing, so the update always has a row to
// change.
_getdbversion(_ba,_sql);
_sql.ExecNonQuery2("UPDATE dbversion SET version = ?",Common.ArrayToList(new Object[]{_version}));
return "";
}
}
