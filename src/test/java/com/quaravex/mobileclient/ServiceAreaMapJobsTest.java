/*
 * Robolectric tests drive the home screen's service-area map: a simulated location fix, the
 * markers and the count it shows, the popups that open an area's access points or a list of areas
 * at one place, and the place-type search that filters the markers. The data comes from
 * server.StandIns.store(); some tests clone its first area or access point and append the copy
 * before the screen loads. Most tests call openMapAt first, which sets the home field that map,
 * markers and count read. Screens opened by clicks are started from Host.nextActivity, and results
 * go back by hand through receiveResult.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.quaravex.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The service-area map of the home screen, the access points of an area, the place-type filter. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAreaMapJobsTest {

	/**
	 * Set by openMapAt or directly by a test; every map helper reads it.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		Host.prepare();
		HomeActivity.sameList.clear(); // static: outlives a test in the same sandbox
	}

	/** Opens the map panel from the home screen's "服务区" button and lets a fix arrive at lat/lng. */
	private void openMapAt(double lat, double lng) {
		home = Host.start(HomeActivity.class);
		assertTrue(map().getOverlays().get(0) instanceof MyLocationOverlay); // the own position, before any fix
		home.findViewById(R.id.function_xingle_btn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.Exseek).getVisibility());
		// A network-provider fix stamped with the current time; simulateLocation passes it to the
		// registered listeners, and the pump lets the screen react.
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		Host.pump(300);
	}

	private MapView map() {
		return (MapView) home.findViewById(R.id.bmapView);
	}

	private OverItemT markers() {
		// Returns the first OverItemT overlay, or null when the map has none, as after a search
		// that matches nothing.
		for (Overlay o : map().getOverlays())
			if (o instanceof OverItemT)
				return (OverItemT) o;
		return null;
	}

	private String markerNames() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < markers().size(); i++)
			b.append(markers().getItem(i).getTitle()).append(i + 1 < markers().size() ? "," : "");
		return b.toString();
	}

	private String count() {
		return ((TextView) home.findViewById(R.id.hotspot_show)).getText().toString();
	}

	/** Taps the marker of the named area, checks the popup names it, taps the popup; returns the screen it opens. */
	private Activity tapMarkerAndPopup(String name) {
		int i = 0;
		// Finds the index of the marker with the given title.
		while (!markers().getItem(i).getTitle().equals(name))
			i++;
		markers().onTap(i);
		View pop = map().findViewById(R.id.pop_user_info);
		// Takes the popup to be the last visible child of the map, falling back to the view with
		// id pop_user_info.
		for (int c = 0; c < map().getChildCount(); c++)
			if (map().getChildAt(c).getVisibility() == View.VISIBLE)
				pop = map().getChildAt(c);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals(name, ((TextView) pop.findViewById(R.id.pop_title)).getText().toString());
		pop.performClick();
		return Host.start(Host.nextActivity());
	}

	private static String rows(Activity a, int listId) {
		Host.pump(300);
		ListView list = (ListView) a.findViewById(listId);
		// Measuring and laying out at 480 × 2000 makes the list build its row views, which
		// Host.text then reads.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return Host.text(list);
	}

	@Test
	public void fixShowsNearbyAreasAndBothButtonsAskAgain() {
		openMapAt(23.12, 113.27);
		// The fix in micro-degrees: 23.12 × 1e6 = 23120000.
		assertEquals(23120000, map().getMapCenter().getLatitudeE6());
		assertEquals("3", count());
		assertEquals("北京路步行街,上下九美食街,广州塔", markerNames());

		// the user drags the map to Shenzhen: "附近热点" asks at the map centre
		map().getController().setCenter(new GeoPoint(22536000, 113974000));
		home.findViewById(R.id.nearby_hotspot).performClick();
		Host.pump(300);
		assertEquals("1", count());
		assertEquals("世界之窗", markerNames());

		// "我的定位" goes back to the fix and asks there
		home.findViewById(R.id.mylocation).performClick();
		Host.pump(300);
		assertEquals(23120000, map().getMapCenter().getLatitudeE6());
		assertEquals("3", count());
	}

	@Test
	public void tappingAMarkerAndItsPopupListsTheAreasAccessPoints() {
		openMapAt(23.12, 113.27);
		Activity list = tapMarkerAndPopup("北京路步行街");
		assertTrue(list instanceof HotspotListActivity);
		assertEquals(23.1255, list.getIntent().getDoubleExtra("lat", 0), 1e-9); // the tapped area's place
		assertEquals(113.2693, list.getIntent().getDoubleExtra("lng", 0), 1e-9);
		String rows = rows(list, R.id.hotspot_listview);
		// Each access point row reads as its three texts on separate lines.
		assertTrue(rows, rows.contains("BeijingLu-WiFi-1\n北京路88号\n步行街南口"));
		assertTrue(rows, rows.contains("BeijingLu-WiFi-2\n北京路200号\n步行街北口"));
		assertFalse(rows, rows.contains("CantonTower"));
	}

	private static void area(String id, String name, String lat, String lng) {
		// A deep clone keeps the first area's other fields, and only the id, name and position are
		// overwritten before it is appended.
		Element area = (Element) server.StandIns.store().areas.get(0).cloneNode(true);
		area.getElementsByTagName("Id").item(0).setTextContent(id);
		area.getElementsByTagName("Name").item(0).setTextContent(name);
		area.getElementsByTagName("Lat").item(0).setTextContent(lat);
		area.getElementsByTagName("Lng").item(0).setTextContent(lng);
		server.StandIns.store().areas.add(area);
	}

	@Test
	public void areasAtTheSameRoundedPlaceAreListedTogether() {
		// beside 北京路步行街 (23.1255, 113.2693): one area at the same place to three decimals, with its own access
		// point, and one some metres north that rounds to another place
		area("9", "北京路书店", "23.125900", "113.269800");
		area("10", "北京路北口", "23.126100", "113.269300");
		// An access point cloned from the first one, moved to area 9 and renamed, gives the
		// bookshop area its own row.
		Element ap = (Element) server.StandIns.store().aps.get(0).cloneNode(true);
		ap.setAttribute("ServiceAreaId", "9");
		ap.getElementsByTagName("Ssid").item(0).setTextContent("Bookshop-WiFi");
		server.StandIns.store().aps.add(ap);

		openMapAt(23.12, 113.27);
		// Five markers: the three nearby areas from the first test plus the two added here.
		assertEquals("5", count());
		Activity areas = tapMarkerAndPopup("北京路步行街");
		assertTrue(areas instanceof ServiceAreaListActivity);
		String rows = rows(areas, R.id.service_area_listview);
		// Tapping the area now opens a list of the areas at its place rather than its access
		// points, and 北京路北口 is not in that list.
		assertTrue(rows, rows.contains("北京路步行街\n>\n") && rows.contains("北京路书店\n>\n"));
		assertFalse(rows, rows.contains("北京路北口"));

		ListView lv = (ListView) areas.findViewById(R.id.service_area_listview);
		// The test does not fix the order of the two rows, so it takes the bookshop's row from
		// where its name falls in the text.
		int row = rows.indexOf("北京路书店") == 0 ? 0 : 1;
		lv.performItemClick(lv.getChildAt(row), row, row);
		Activity aps = Host.start(Host.nextActivity());
		assertTrue(aps instanceof HotspotListActivity);
		String apRows = rows(aps, R.id.hotspot_listview);
		// The bookshop list shows only the access point moved to area 9.
		assertTrue(apRows, apRows.startsWith("Bookshop-WiFi\n"));
		assertFalse(apRows, apRows.contains("BeijingLu"));
	}

	@Test
	public void areasWithFewDecimalsOrAOneDigitLatitudeAreComparedToo() {
		// at the same place to three decimals: one area given with round numbers, one some metres off
		area("9", "滨海湾", "1.283000", "103.860000");
		// The two areas differ by 0.0004 on each axis, yet the area list must still group them.
		area("10", "滨海湾书店", "1.283400", "103.860400");
		openMapAt(1.28, 103.86);
		assertEquals("2", count());
		Activity areas = tapMarkerAndPopup("滨海湾");
		assertTrue(areas instanceof ServiceAreaListActivity);
		String rows = rows(areas, R.id.service_area_listview);
		assertTrue(rows, rows.startsWith("滨海湾\n") && rows.contains("滨海湾书店\n"));
	}

	/** From the map's search button: the category tile, then the first place type listed; returns the types listed. */
	private String chooseType(int tile) {
		home.findViewById(R.id.seek_search).performClick();
		Intent toSearch = Host.nextActivity();
		PlaceSearchActivity search = (PlaceSearchActivity) Host.start(toSearch);
		search.findViewById(tile).performClick();
		Intent toClassify = Host.nextActivity();
		ClassifyActivity classify = (ClassifyActivity) Host.start(toClassify);
		ListView types = (ListView) classify.findViewById(R.id.search_place_classify);
		// Waits up to 50 pumps for the types to arrive and the adapter to be set before reading
		// the rows.
		for (int i = 0; i < 50 && types.getAdapter() == null; i++)
			Host.pump(100);
		String listed = rows(classify, R.id.search_place_classify);
		// Choosing the first type finishes the classify screen, and its result in turn makes the
		// search screen finish.
		types.performItemClick(types.getChildAt(0), 0, 0);
		assertTrue(classify.isFinishing());
		// each screen gets its child's result as Android hands it on when the child finishes
		shadowOf(search).receiveResult(toClassify, shadowOf(classify).getResultCode(), shadowOf(classify).getResultIntent());
		assertTrue(search.isFinishing());
		shadowOf(home).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		return listed;
	}

	@Test
	public void placeTypeChosenFromACategoryKeepsOnlyThatTypesMarkers() {
		openMapAt(23.12, 113.27);
		// The food tile lists a single type, and choosing it leaves a single marker.
		assertEquals("餐饮美食\n", chooseType(R.id.search_place_food_rl));
		assertEquals("1", count());
		assertEquals("上下九美食街", markerNames());
	}

	@Test
	public void aTypedKeywordIsSearchedForAmongThePlaceTypes() {
		PlaceSearchActivity search = Host.start(PlaceSearchActivity.class);
		((EditText) search.findViewById(R.id.Search_place_edt)).setText("美食");
		search.findViewById(R.id.search_place_btn).performClick();
		// A typed keyword opens the type list and leaves the search screen open.
		assertFalse(search.isFinishing());
		Activity classify = Host.start(Host.nextActivity());
		assertTrue(classify instanceof ClassifyActivity);
		for (int i = 0; i < 50 && ((ListView) classify.findViewById(R.id.search_place_classify)).getAdapter() == null; i++)
			Host.pump(100);
		assertEquals("餐饮美食\n", rows(classify, R.id.search_place_classify));
	}

	@Test
	public void placeTypeWithNoAreaNearbyEmptiesTheMap() {
		openMapAt(23.12, 113.27);
		assertEquals("交通枢纽\n", chooseType(R.id.search_place_traffic_rl));
		assertEquals("0", count());
		assertNull(markers());
		// No nearby area has this type, so the count is 0, the marker overlay is gone and a toast
		// explains why.
		assertEquals("没找到相关服务区,请换个类别试试!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutANetworkTheMapStaysHidden() {
		// Marks every network the connectivity shadow reports as disconnected before the home
		// screen starts.
		for (NetworkInfo n : ((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		home = Host.start(HomeActivity.class);
		home.findViewById(R.id.function_xingle_btn).performClick();
		// The map panel stays gone and a toast says the map cannot load.
		assertEquals(View.GONE, home.findViewById(R.id.Exseek).getVisibility());
		assertEquals("当前无网络连接，无法加载地图！", ShadowToast.getTextOfLatestToast());
	}
}
