/*
 * Keeps a scrolling vertical list of caller-built panels, each paired with a value. _add places a
 * panel below the last one and grows the inner panel by its height. _getitemfromview maps a view
 * inside an item back to that item's value through its child index. _clear empties the views and
 * the values together. Child indexes and _values indexes match only while items are changed
 * through these methods.
 */
package zalravik.energeniepowermanager;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class customlistview extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Builds the instance BA once. The sub table is loaded on first use and then shared by all
     * instances through the static map, while class_globals runs on every call.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "zalravik.energeniepowermanager.customlistview");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

// A ScrollView whose panel holds the item panels stacked from the top; _values keeps each item's value.
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
public java.util.ArrayList<Object> _values = null;
public String  _class_globals() throws Exception{
_sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_values = new java.util.ArrayList<Object>();
return "";
}
public String  _initialize(BA _ba,Object _callback,String _eventname) throws Exception{
innerInitialize(_ba);
// The scroll view raises its events under the name sv.
_sv.Initialize(ba,"sv");
return "";
}
public anywheresoftware.b4a.objects.ScrollViewWrapper  _asview() throws Exception{
return _sv;
}
public String  _clear() throws Exception{
_sv.getPanel().RemoveAllViews();
_values.clear();
_sv.getPanel().setHeight(0);
return "";
}
public String  _add(anywheresoftware.b4a.objects.PanelWrapper _pnl,int _height,Object _value) throws Exception{
// A new item starts at the current content height: heights 60 then 80 put items at 0 and 60,
// leaving a content height of 140.
int _top = _sv.getPanel().getHeight();
_sv.getPanel().AddView((android.view.View)(_pnl.getObject()),0,_top,_sv.getWidth(),_height);
_values.add(_value);
_sv.getPanel().setHeight(_top+_height);
return "";
}
public anywheresoftware.b4a.objects.PanelWrapper  _getpanel(int _index) throws Exception{
// The index is the child position in the inner panel, which matches the value's index.
return (anywheresoftware.b4a.objects.PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.PanelWrapper(), _sv.getPanel().GetView(_index).getObject());
}
// The value of the item that holds the view, found by walking up from the view to its item panel.
public String  _getitemfromview(anywheresoftware.b4a.objects.ConcreteViewWrapper _view) throws Exception{
// The view must lie inside one of the item panels; the walk stops at the child whose parent is the
// inner panel.
android.view.ViewGroup _items = _sv.getPanel().getObject();
android.view.View _v = _view.getObject();
while (_v.getParent() != _items) _v = (android.view.View) _v.getParent();
return BA.ObjectToString(_values.get(_items.indexOfChild(_v)));
}
public int  _getsize() throws Exception{
return _values.size();
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No subs are dispatched by name; every call records the sender and returns SubNotFound.
return BA.SubDelegator.SubNotFound;
}
}
