/*
 * Holds the data types for a simple line chart and draws it. Callers fill a _linedata with points
 * through _addlinepoint and colours through _addlinecolor. They describe the title, axis captions,
 * Y range and tick step in a _graph, then call _drawlinechart. That method renders into a bitmap
 * the size of the target panel and sets the bitmap as the panel's background.
 */
package zalravik.energeniepowermanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import anywheresoftware.b4a.BA;

public class charts{

public static String _process_globals() throws Exception{
return "";}
public static class _graph{
public boolean IsInitialized;
public String Title;
public String XAxis;
public String YAxis;
/**
 * YStart to YEnd is the value range mapped onto the plot height, and YInterval is the step between
 * Y ticks.
 */
public float YStart;
public float YEnd;
public float YInterval;
public int AxisColor;
public void Initialize() {
IsInitialized = true;
Title = "";
XAxis = "";
YAxis = "";
YStart = 0f;
YEnd = 0f;
YInterval = 0f;
AxisColor = 0;
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}
public static class _linepoint{
public boolean IsInitialized;
public String X;
public float Y;
/**
 * Only points with this flag set can get an X tick and label, and even then only every _every-th
 * point.
 */
public boolean ShowTick;
public void Initialize() {
IsInitialized = true;
X = "";
Y = 0f;
ShowTick = false;
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}
public static class _linedata{
public boolean IsInitialized;
public anywheresoftware.b4a.objects.PanelWrapper Target;
public java.util.ArrayList<_linepoint> Points;
/**
 * Only the first colour is used for the line; with an empty list the line is drawn in the axis
 * colour.
 */
public java.util.ArrayList<Integer> LinesColors;
public void Initialize() {
IsInitialized = true;
Target = new anywheresoftware.b4a.objects.PanelWrapper();
Points = new java.util.ArrayList<_linepoint>();
LinesColors = new java.util.ArrayList<Integer>();
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);}
}
public static String  _addlinecolor(BA _ba,_linedata _ld,int _color) throws Exception{
_ld.LinesColors.add(_color);
return "";
}
public static String  _addlinepoint(BA _ba,_linedata _ld,String _x,float _y,boolean _showtick) throws Exception{
_linepoint _p = new _linepoint();
_p.Initialize();
_p.X = _x;
_p.Y = _y;
_p.ShowTick = _showtick;
_ld.Points.add(_p);
return "";
}
// Draws title, axes, Y ticks every YInterval, X labels of the points that show a tick (thinned so
// they do not overlap) and the line, into a bitmap that becomes the target panel's background.
public static String  _drawlinechart(BA _ba,_graph _g,_linedata _ld,int _backcolor) throws Exception{
android.view.View _v = _ld.Target.getObject();
int _w = _ld.Target.getWidth();
int _h = _ld.Target.getHeight();
// A panel that is not yet laid out gets nothing drawn and keeps its background.
if (_w <= 0 || _h <= 0) return "";
float _d = _v.getResources().getDisplayMetrics().density;
Bitmap _bmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
Canvas _cv = new Canvas(_bmp);
_cv.drawColor(_backcolor);
Paint _p = new Paint(Paint.ANTI_ALIAS_FLAG);
_p.setColor(_g.AxisColor);
_p.setStrokeWidth(_d);
_p.setTextSize(16 * _d);
_p.setTextAlign(Paint.Align.CENTER);
_cv.drawText(_g.Title, _w / 2f, 20 * _d, _p);
_p.setTextSize(11 * _d);
// The plot box is in pixels: 50 dp on the left for Y labels, 34 dp at the top for the title and 36
// dp at the bottom for the X labels.
float _left = 50 * _d, _top = 34 * _d, _right = _w - 12 * _d, _bottom = _h - 36 * _d;
_cv.drawText(_g.XAxis, (_left + _right) / 2, _h - 6 * _d, _p);
if (_g.YAxis.length() > 0) {
_cv.save();
_cv.rotate(-90, 12 * _d, (_top + _bottom) / 2);
_cv.drawText(_g.YAxis, 12 * _d, (_top + _bottom) / 2, _p);
_cv.restore();
}
_cv.drawLine(_left, _top, _left, _bottom, _p);
_cv.drawLine(_left, _bottom, _right, _bottom, _p);
float _range = _g.YEnd - _g.YStart;
// A flat or inverted range is replaced by 1, so the divisions below never divide by zero.
if (_range <= 0) _range = 1;
_p.setTextAlign(Paint.Align.RIGHT);
// Ticks are drawn only when there would be at most 100 of them. The loop allows a thousandth of a
// step past YEnd so that float error does not drop the last tick; 0 to 10 with a step of 2.5 gives
// ticks at 0, 2.5, 5, 7.5 and 10.
if (_g.YInterval > 0 && _range / _g.YInterval <= 100) {
for (int _i = 0; _g.YStart + _i * _g.YInterval <= _g.YEnd + _g.YInterval / 1000; _i++) {
double _y = _g.YStart + _i * (double) _g.YInterval;
float _py = (float) (_bottom - (_y - _g.YStart) / _range * (_bottom - _top));
_cv.drawLine(_left - 4 * _d, _py, _left, _py, _p);
// Tick labels are rounded to two decimals, so 1.005 is shown from 1.0 or 1.01 depending on its
// double value.
_cv.drawText(BA.NumberToString(Math.round(_y * 100) / 100.0), _left - 6 * _d, _py + 4 * _d, _p);
}
}
int _n = _ld.Points.size();
float _labelwidth = 8 * _d;
for (_linepoint _lp : _ld.Points) _labelwidth = Math.max(_labelwidth, _p.measureText(_lp.X) + 8 * _d);
// Sets how often X labels are shown so they do not overlap: 30 points with 40 px labels across 600
// px give ceil(1200 / 600) = 2, so every second point is labelled.
int _every = Math.max(1, (int) Math.ceil(_n * _labelwidth / (_right - _left)));
_p.setTextAlign(Paint.Align.CENTER);
Path _line = new Path();
for (int _i = 0; _i < _n; _i++) {
_linepoint _lp = _ld.Points.get(_i);
// Points are spaced evenly by index, so the X strings do not affect position; a single point sits
// on the left edge.
float _px = _n == 1 ? _left : _left + _i * (_right - _left) / (_n - 1);
// Values outside YStart to YEnd are not clipped and land outside the plot box.
float _py = _bottom - (_lp.Y - _g.YStart) / _range * (_bottom - _top);
if (_i == 0) _line.moveTo(_px, _py); else _line.lineTo(_px, _py);
if (_lp.ShowTick && _i % _every == 0) {
_cv.drawLine(_px, _bottom, _px, _bottom + 4 * _d, _p);
_cv.drawText(_lp.X, _px, _bottom + 16 * _d, _p);
}
}
_p.setStyle(Paint.Style.STROKE);
_p.setStrokeWidth(2 * _d);
_p.setColor(_ld.LinesColors.isEmpty() ? _g.AxisColor : _ld.LinesColors.get(0));
_cv.drawPath(_line, _p);
_v.setBackground(new android.graphics.drawable.BitmapDrawable(_v.getResources(), _bmp));
return "";
}
}
