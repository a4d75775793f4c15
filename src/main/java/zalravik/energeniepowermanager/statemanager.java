/*
 * Module whose only handler, the process globals, returns empty.
 */
package zalravik.energeniepowermanager;

public class statemanager{

public static String _process_globals() throws Exception{
return "";}
}
