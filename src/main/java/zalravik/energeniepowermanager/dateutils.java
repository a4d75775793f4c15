/*
 * Holds no state, and its process globals sub does nothing.
 */
package zalravik.energeniepowermanager;

public class dateutils{

public static String _process_globals() throws Exception{
return "";}
}
