/*
 * Has no state; its process-globals routine only returns an empty string.
 */
package zalravik.energeniepowermanager;

public class httputils2service{

public static String _process_globals() throws Exception{
return "";}
}
