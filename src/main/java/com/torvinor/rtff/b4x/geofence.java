/*
 * Tests whether a latitude/longitude point lies inside a geofence described by a map. The map
 * holds either a circle, with a center and a radius in metres, or a GeoJSON-style geometry holding
 * a Polygon or MultiPolygon. Contains dispatches on the map's shape: circles go through the
 * haversine distance in Distancem, and polygons go through InPolygon. InPolygon checks the outer
 * ring and then each hole with the even-odd ray test in InRing. All methods are static and share
 * only the earth radius, which stays 0 until Process_Globals sets it, so that must run first;
 * otherwise every distance comes out as 0.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

public class geofence {
private static geofence mostCurrent = new geofence();
/**
 * getObject always throws, so the class offers no instance object; callers use its static methods
 * directly.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
/**
 * Turns Distancem's central angle in radians into metres; set only in Process_Globals.
 */
public static double _earth_radius_m = 0;
public anywheresoftware.b4a.keywords.Common __c = null;
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.tracker _tracker = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
/**
 * Returns false for an uninitialized map, for a map whose type is not "circle" and that has no
 * "geometry" entry, for a geometry without "coordinates", and for a geometry type other than
 * Polygon or MultiPolygon.
 */
public static boolean  _contains(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.Map _g,double _lat,double _lng) throws Exception{
anywheresoftware.b4a.objects.collections.List _center = null;
double _r = 0;
anywheresoftware.b4a.objects.collections.Map _geom = null;
anywheresoftware.b4a.objects.collections.List _coord = null;
anywheresoftware.b4a.objects.collections.List _mp = null;
anywheresoftware.b4a.objects.collections.List _poly = null;
 //BA.debugLineNum = 13;BA.debugLine="Public Sub Contains(g As Map, lat As Double, lng A";
 //BA.debugLineNum = 14;BA.debugLine="If g.IsInitialized = False Then Return False";
if (_g.IsInitialized()==Common.False) { 
if (true) return Common.False;};
 //BA.debugLineNum = 15;BA.debugLine="If g.GetDefault(\"type\", \"\") = \"circle\" Then";
if ((_g.GetDefault((Object)("type"),(Object)(""))).equals((Object)("circle"))) { 
 //BA.debugLineNum = 16;BA.debugLine="Dim center As List = g.Get(\"center\")";
_center = new anywheresoftware.b4a.objects.collections.List();
// The center is read as a list with latitude at index 0 and longitude at index 1, matching
// Distancem's first two parameters. A distance exactly equal to radiusM still counts as inside
// because the test is <=.
_center.setObject((java.util.List)(_g.Get((Object)("center"))));
 //BA.debugLineNum = 17;BA.debugLine="Dim r As Double = g.Get(\"radiusM\")";
_r = BA.ObjectToNumber(_g.Get((Object)("radiusM")));
 //BA.debugLineNum = 18;BA.debugLine="Return Distancem(center.Get(0), center.Get(1), l";
if (true) return com.torvinor.rtff.b4x.geofence._distancem(_ba,BA.ObjectToNumber(_center.Get((int) (0))),BA.ObjectToNumber(_center.Get((int) (1))),_lat,_lng)<=_r;
 };
 //BA.debugLineNum = 21;BA.debugLine="If g.ContainsKey(\"geometry\") = False Then Return";
if (_g.ContainsKey((Object)("geometry"))==Common.False) { 
if (true) return Common.False;};
 //BA.debugLineNum = 22;BA.debugLine="Dim geom As Map = g.Get(\"geometry\")";
_geom = new anywheresoftware.b4a.objects.collections.Map();
// A "geometry" value that is not a map fails this cast, and the exception propagates to the
// caller.
_geom.setObject((java.util.Map)(_g.Get((Object)("geometry"))));
 //BA.debugLineNum = 23;BA.debugLine="If geom.ContainsKey(\"coordinates\") = False Then";
if (_geom.ContainsKey((Object)("coordinates"))==Common.False) { 
if (true) return Common.False;};
 //BA.debugLineNum = 24;BA.debugLine="Dim coord As List = geom.Get(\"coordinates\")";
_coord = new anywheresoftware.b4a.objects.collections.List();
_coord.setObject((java.util.List)(_geom.Get((Object)("coordinates"))));
 //BA.debugLineNum = 26;BA.debugLine="Select geom.GetDefault(\"type\", \"\")";
switch (BA.switchObjectToInt(_geom.GetDefault((Object)("type"),(Object)("")),"Polygon","MultiPolygon")) {
// A Polygon's coordinates are a list of rings, outer ring first, with vertices stored as [lng,
// lat]. That is why lng and lat are passed as x and y, the reverse of the circle center's order.
case 0: {
 //BA.debugLineNum = 27;BA.debugLine="Return InPolygon(coord, lng, lat)";
if (true) return _inpolygon(_ba,_coord,_lng,_lat);
 break; }
// A MultiPolygon is a list of polygons, and the point is inside if any one of them contains it.
// The loop stops at the first hit, and an empty list yields false.
case 1: {
 //BA.debugLineNum = 29;BA.debugLine="Dim mp As List = coord";
_mp = new anywheresoftware.b4a.objects.collections.List();
_mp.setObject((java.util.List)(_coord.getObject()));
 //BA.debugLineNum = 30;BA.debugLine="For Each poly As List In mp";
final int _count = _mp.getSize();
for (int _index = 0; _index < _count; _index++) {
_poly = new anywheresoftware.b4a.objects.collections.List();
_poly.setObject((java.util.List)(_mp.Get(_index)));
 //BA.debugLineNum = 31;BA.debugLine="If InPolygon(poly, lng, lat) Then Return True";
if (com.torvinor.rtff.b4x.geofence._inpolygon(_ba,_poly,_lng,_lat)) { 
if (true) return Common.True;};
 }
;
 //BA.debugLineNum = 32;BA.debugLine="Return False";
if (true) return Common.False;
 break; }
// Any other geometry type, including a missing one that defaults to "", counts as outside.
default: {
 //BA.debugLineNum = 35;BA.debugLine="Return False";
if (true) return Common.False;
 break; }
}
;
 //BA.debugLineNum = 37;BA.debugLine="End Sub";
return false;
}
/**
 * Computes the haversine great-circle distance in metres between two points given in degrees.
 * Example: points one degree of latitude apart give dlat ≈ 0.0174533 rad, a ≈ 7.615e-5 and c ≈
 * 0.0174533, so with the set radius the result is about 111,195 m. Min(1, Sqrt(a)) keeps ASin's
 * argument in range when rounding pushes a slightly above 1 for nearly antipodal points.
 */
public static double  _distancem(anywheresoftware.b4a.BA _ba,double _lat1,double _lng1,double _lat2,double _lng2) throws Exception{
double _dlat = 0;
double _dlng = 0;
double _a = 0;
double _c = 0;
 //BA.debugLineNum = 39;BA.debugLine="Public Sub Distancem(lat1 As Double, lng1 As Doubl";
 //BA.debugLineNum = 40;BA.debugLine="Dim dlat As Double = (lat2 - lat1) * cPI / 180";
_dlat = (_lat2-_lat1)*Common.cPI/(double)180;
 //BA.debugLineNum = 41;BA.debugLine="Dim dlng As Double = (lng2 - lng1) * cPI / 180";
_dlng = (_lng2-_lng1)*Common.cPI/(double)180;
 //BA.debugLineNum = 42;BA.debugLine="Dim a As Double = Power(Sin(dlat/2),2) + Cos(lat1";
_a = Common.Power(Common.Sin(_dlat/(double)2),2)+Common.Cos(_lat1*Common.cPI/(double)180)*Common.Cos(_lat2*Common.cPI/(double)180)*Common.Power(Common.Sin(_dlng/(double)2),2);
 //BA.debugLineNum = 43;BA.debugLine="Dim c As Double = 2 * ASin(Min(1, Sqrt(a)))";
_c = 2*Common.ASin(Common.Min(1,Common.Sqrt(_a)));
 //BA.debugLineNum = 44;BA.debugLine="Return earth_radius_m * c";
if (true) return _earth_radius_m*_c;
 //BA.debugLineNum = 45;BA.debugLine="End Sub";
return 0;
}
/**
 * The point must fall in ring 0 and in none of the later rings, which are treated as holes; an
 * empty ring list means outside. A point inside the outer ring but also inside a hole returns
 * false as soon as that hole is found.
 */
public static boolean  _inpolygon(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _rings,double _x,double _y) throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.collections.List _outer = null;
anywheresoftware.b4a.objects.collections.List _hole = null;
 //BA.debugLineNum = 47;BA.debugLine="Private Sub InPolygon(rings As List, x As Double,";
 //BA.debugLineNum = 48;BA.debugLine="If rings.Size = 0 Then Return False";
if (_rings.getSize()==0) { 
if (true) return Common.False;};
 //BA.debugLineNum = 49;BA.debugLine="Dim outer As List = rings.Get(0)";
_outer = new anywheresoftware.b4a.objects.collections.List();
_outer.setObject((java.util.List)(_rings.Get((int) (0))));
 //BA.debugLineNum = 50;BA.debugLine="If InRing(outer, x, y) = False Then Return False'";
if (_inring(_ba,_outer,_x,_y)==Common.False) { 
if (true) return Common.False;};
 //BA.debugLineNum = 51;BA.debugLine="For i = 1 To rings.Size - 1";
{
final int step8 = 1;
final int limit8 = (int) (_rings.getSize()-1);
_i = (int) (1) ;
// The loop starts at 1 and runs zero times when only the outer ring exists, since the limit is
// then 0.
for (;(step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8) ;_i = ((int)(0 + _i + step8))  ) {
 //BA.debugLineNum = 52;BA.debugLine="Dim hole As List = rings.Get(i)";
_hole = new anywheresoftware.b4a.objects.collections.List();
_hole.setObject((java.util.List)(_rings.Get(_i)));
 //BA.debugLineNum = 53;BA.debugLine="If InRing(hole, x, y) Then Return False";
if (_inring(_ba,_hole,_x,_y)) { 
if (true) return Common.False;};
 }
};
 //BA.debugLineNum = 55;BA.debugLine="Return True";
if (true) return Common.True;
 //BA.debugLineNum = 56;BA.debugLine="End Sub";
return false;
}
/**
 * Uses even-odd ray casting: for each edge from vertex j to vertex i, inside flips when a ray from
 * the point toward increasing x crosses that edge. Rings with fewer than three vertices count as
 * outside. Elements 0 and 1 of each vertex list are x and y, and a closing vertex equal to the
 * first adds only a zero-length edge.
 */
public static boolean  _inring(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _ring,double _x,double _y) throws Exception{
int _n = 0;
boolean _inside = false;
int _i = 0;
int _j = 0;
anywheresoftware.b4a.objects.collections.List _pi = null;
anywheresoftware.b4a.objects.collections.List _pj = null;
double _xi = 0;
double _yi = 0;
double _xj = 0;
double _yj = 0;
 //BA.debugLineNum = 58;BA.debugLine="Private Sub InRing(ring As List, x As Double, y As";
 //BA.debugLineNum = 59;BA.debugLine="Dim n As Int = ring.Size";
_n = _ring.getSize();
 //BA.debugLineNum = 60;BA.debugLine="If n < 3 Then Return False";
if (_n<3) { 
if (true) return Common.False;};
 //BA.debugLineNum = 61;BA.debugLine="Dim inside As Boolean = False";
_inside = Common.False;
 //BA.debugLineNum = 62;BA.debugLine="Dim i, j As Int";
_i = 0;
// Starting j at the last vertex makes the first edge examined the closing edge from the last
// vertex back to vertex 0, so every side of the ring is tested.
_j = 0;
 //BA.debugLineNum = 63;BA.debugLine="j = n - 1";
_j = (int) (_n-1);
 //BA.debugLineNum = 64;BA.debugLine="For i = 0 To n - 1";
{
final int step9 = 1;
final int limit9 = (int) (_n-1);
_i = (int) (0) ;
for (;(step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9) ;_i = ((int)(0 + _i + step9))  ) {
 //BA.debugLineNum = 65;BA.debugLine="Dim pi As List = ring.Get(i) ' [lon, lat]";
_pi = new anywheresoftware.b4a.objects.collections.List();
_pi.setObject((java.util.List)(_ring.Get(_i)));
 //BA.debugLineNum = 66;BA.debugLine="Dim pj As List = ring.Get(j)";
_pj = new anywheresoftware.b4a.objects.collections.List();
_pj.setObject((java.util.List)(_ring.Get(_j)));
 //BA.debugLineNum = 67;BA.debugLine="Dim xi As Double = pi.Get(0)";
_xi = BA.ObjectToNumber(_pi.Get((int) (0)));
 //BA.debugLineNum = 68;BA.debugLine="Dim yi As Double = pi.Get(1)";
_yi = BA.ObjectToNumber(_pi.Get((int) (1)));
 //BA.debugLineNum = 69;BA.debugLine="Dim xj As Double = pj.Get(0)";
_xj = BA.ObjectToNumber(_pj.Get((int) (0)));
 //BA.debugLineNum = 70;BA.debugLine="Dim yj As Double = pj.Get(1)";
_yj = BA.ObjectToNumber(_pj.Get((int) (1)));
 //BA.debugLineNum = 72;BA.debugLine="Dim intersect As Boolean = ( (yi > y) <> (yj >";
if (_yi>_y != _yj>_y) { 
// The crossing x is computed only when yi and yj lie on opposite sides of y, so yj - yi is never
// zero here. Example: for the square (0,0),(2,0),(2,2),(0,2) and the point (1,1), edge (2,0)-(2,2)
// crosses at x=2 and flips inside on since 1<2. Edge (0,2)-(0,0) crosses at x=0, which is not
// greater than 1, so the point ends inside. The strict > against y makes a vertex lying exactly at
// y count for only one of its two edges.
if (_x < (_xj-_xi)*(_y-_yi)/(_yj-_yi)+_xi) { 
 //BA.debugLineNum = 73;BA.debugLine="inside = Not(inside)";
_inside = Common.Not(_inside);
 };
 };
 //BA.debugLineNum = 75;BA.debugLine="j = i";
_j = _i;
 }
};
 //BA.debugLineNum = 77;BA.debugLine="Return inside";
if (true) return _inside;
 //BA.debugLineNum = 78;BA.debugLine="End Sub";
return false;
}
/**
 * Sets the earth radius to the mean radius in metres. This must run before Distancem, or Contains
 * on a circle, gives real distances.
 */
public static String  _process_globals() throws Exception{
 //BA.debugLineNum = 4;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 5;BA.debugLine="Private earth_radius_m As Double = 6371008.8";
_earth_radius_m = 6371008.8;
 //BA.debugLineNum = 6;BA.debugLine="End Sub";
return "";
}
}
