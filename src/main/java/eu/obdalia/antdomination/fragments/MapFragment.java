/*
 * Draws a game's state on an Android Google Map and keeps those drawings in step with the data as
 * it changes. The fragment forwards its lifecycle events to a MapView and gets the map
 * asynchronously. Once the map is ready, camera-idle events and data-change callbacks both run the
 * same update methods. Those methods compare the colonies, items, scent tracks and domination
 * areas in the shared application data against id-keyed maps of shapes already drawn: they add new
 * shapes, remove stale ones and move existing ones. A five-band zoom level decides which layers
 * are shown, and a repeating world is folded into one world-sized window around the camera centre.
 */
package eu.obdalia.antdomination.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DirectionListener;
import eu.obdalia.antdomination.DominantActivity;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.LocationListener;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.actions.Action;
import eu.obdalia.antdomination.actions.LoadAction;
import eu.obdalia.antdomination.actions.LoadAreaAction;
import eu.obdalia.antdomination.actions.ShowScoreAction;
import eu.obdalia.antdomination.data.Colony;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.DominateArea;
import eu.obdalia.antdomination.data.Item;
import eu.obdalia.antdomination.data.ScentTrack;
import eu.obdalia.antdomination.data.World;
import eu.obdalia.antdomination.ui.ColonyDialog;
import eu.obdalia.antdomination.ui.ItemDialog;
import eu.obdalia.antdomination.ui.PositionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers itself as the map's camera, marker, click and polygon listener and as the app's
 * location, direction and data listener, so every map and game event comes back into this one
 * object.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnPolygonClickListener, LocationListener, DirectionListener, OnMapReadyCallback, DataListener {

    /**
     * Stays null until onMapReady, and is assigned only once; every method that draws must check
     * it first or be reached only after the map exists.
     */
    private GoogleMap mMap;
    MapView mMapView;
    ImageView myLocationView;
    /**
     * The banded zoom level that was last drawn, first set in setUpMap; onCameraIdle compares it
     * with the new band to decide which layers to clear.
     */
    int lastZoomLevel;
    /**
     * The two radius images around the player, built lazily by setUpUserMarker and removed when
     * there is no player position.
     */
    GroundOverlay userCircleInner;
    GroundOverlay userCircleOuter;
    Polyline userDirection;
    /**
     * Each displayed-shape map is keyed by the same id as the data collection it mirrors, so an
     * update can tell new, vanished and existing entries apart.
     */
    HashMap<Long, Marker> displayedNests = new HashMap<>();
    HashMap<Long, Circle> displayedNestInfluence = new HashMap<>();
    HashMap<Long, Marker> displayedItems = new HashMap<>();
    HashMap<Long, Polygon> displayedScentTracks = new HashMap<>();
    /**
     * When true, location updates pull the camera to the player; the my-location button flips it.
     */
    boolean followMyLocation = true;
    int userColor = 0;
    /**
     * Runs the full idle refresh after a programmatic camera animation, whether it finishes or is
     * cancelled, so layers are redrawn for the new view.
     */
    GoogleMap.CancelableCallback animateMoveCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            onCameraIdle();
        }

        @Override
        public void onCancel() {
            onCameraIdle();
        }
    };
    /**
     * Keyed by DominateArea id; only updateDominateArea adds to it, and only clearDominateArea
     * removes from it.
     */
    HashMap<Integer, Polygon> displayedDominations = new HashMap<>();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Highlights the map entry in the bottom bar each time the view is requested, including
        // when a cached view is reused.
        markSelected(R.id.mainBottomMap);

        // If we have already a rootView just tell the system to reuse it and not call onCreate()
        if (rootView != null) {
            // A cached view may still be attached to its old container, and Android will not add a
            // view that already has a parent, so it is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            mMapView = (MapView) rootView.findViewById(R.id.map);
            // MapView needs its lifecycle calls forwarded by hand; onCreate must come before
            // getMapAsync and before the other forwarded calls.
            mMapView.onCreate(savedInstanceState);

            myLocationView = (ImageView) rootView.findViewById(R.id.mapMyLocation);
            myLocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myLocation();
                }
            });
            // Starts in the active style because followMyLocation starts true.
            myLocationView.setBackgroundResource(R.drawable.mapoverlaybackground_active);
            setUpMapIfNeeded();

            // Draws current data at once; if the map is not ready yet this returns early, and the
            // first camera-idle event fills the layers later.
            onDataChanged(DominantApplication.getInstance().getData());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Covers the case where the map was not yet obtained, then refreshes the player overlays
        // and layers that may have changed while paused.
        setUpMapIfNeeded();
        setUpUserMarker();
        onDataChanged(DominantApplication.getInstance().getData());
    }

    /**
     * Moves the camera to a position, zooming in to 16 when the current zoom is below 14 so that
     * the target is shown in detail.
     */
    public void scrollTo(LatLng pos) {
        if (mMap == null) {
            return;
        }

        // Calling myLocation while following toggles following off, so the next location update
        // will not drag the camera back from the requested position.
        if (followMyLocation) {
            myLocation();
        }

        if (mMap.getCameraPosition().zoom < 14) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 16), animateMoveCallback);
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(pos), animateMoveCallback);
        }
    }


    /**
     * Called when user location changed
     */
    @Override
    public void onLocationChanged() {
        // Redraws the radius overlays first, then recentres the camera only when following is on
        // and the camera is not already on the player.
        setUpUserMarker();

        LatLng pos = DominantApplication.getInstance().getPlayerPos();
        if (followMyLocation && mMap != null && pos != null && !isVeryClosePos(mMap.getCameraPosition().target, pos)) {
            if (mMap.getCameraPosition().zoom < 14) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 16), animateMoveCallback);
            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(pos), animateMoveCallback);
            }
        }
    }

    /**
     * True when both coordinates differ by less than 0.00001 degrees, about one metre of latitude;
     * this stops repeated animations for tiny GPS jitter.
     */
    boolean isVeryClosePos(LatLng p0, LatLng p1) {
        return Math.abs(p0.latitude - p1.latitude) < 0.00001 && Math.abs(p0.longitude - p1.longitude) < 0.00001;
    }

    void myLocation() {
        // Toggles following and updates the button background to match; turning following on also
        // jumps the camera to the player, with the same zoom rule as scrollTo.
        followMyLocation = !followMyLocation;
        if (!followMyLocation) {
            myLocationView.setBackgroundResource(R.drawable.mapoverlaybackground);
        } else {
            myLocationView.setBackgroundResource(R.drawable.mapoverlaybackground_active);
            LatLng pos = DominantApplication.getInstance().getPlayerPos();
            if (mMap != null && pos != null) {
                if (mMap.getCameraPosition().zoom < 14) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 16), animateMoveCallback);
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(pos), animateMoveCallback);
                }
            }
        }
    }

    /**
     * Set up the user marker with radius
     */
    void setUpUserMarker() {
        // Uses the player radii from the application to size two ground overlays in metres,
        // centred on the player.
        DominantApplication app = DominantApplication.getInstance();
        app.getData();
        LatLng pos = app.getPlayerPos();
        // With no position, both overlays are removed and nulled so that they are rebuilt fresh
        // when a position comes back.
        if (pos == null) {
            if (userCircleInner != null) {
                userCircleInner.remove();
                userCircleInner = null;
            }
            if (userCircleOuter != null) {
                userCircleOuter.remove();
                userCircleOuter = null;
            }
        }

        if (pos != null && mMap != null) {
            // Top and bottom of world the area becomes shrinked as we loop east and west
            float stretchFactor = 1;
            World world = app.getSelectedWorld();
            if (world != null && world.isRepeating()) {
                // In a repeating world the width is scaled by the cosine of latitude; at 60
                // degrees, cos is 0.5, so an inner radius of 50 gives a 50 m by 100 m overlay.
                stretchFactor = (float) Math.cos(pos.latitude * Math.PI / 180.0);
            }

            // Creates each overlay once and afterwards only moves and resizes it, instead of
            // adding a new overlay on every location update.
            if (userCircleInner == null) {
                userCircleInner = mMap.addGroundOverlay(new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromResource(R.drawable.map_radius_inner))
                        .anchor(0.5f, 0.5f)
                        .position(pos, app.getUserRadiusInner() * 2 * stretchFactor, app.getUserRadiusInner() * 2));
            } else {
                userCircleInner.setPosition(pos);
                userCircleInner.setDimensions(app.getUserRadiusInner() * 2 * stretchFactor, app.getUserRadiusInner() * 2);
            }

            if (userCircleOuter == null) {
                userCircleOuter = mMap.addGroundOverlay(new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromResource(R.drawable.map_radius_outer))
                        .anchor(0.5f, 0.5f)
                        .position(pos, app.getUserRadiusOuter() * 2 * stretchFactor, app.getUserRadiusOuter() * 2));
            } else {
                userCircleOuter.setPosition(pos);
                userCircleOuter.setDimensions(app.getUserRadiusOuter() * 2 * stretchFactor, app.getUserRadiusOuter() * 2);
            }
        }
    }

    /**
     * Update items
     */
    void updateItems(HashMap<Long, Item> mapItems, LatLngBounds repeatVisibleBounds,
                     double worldSize, double firstLatOverEdge, double firstLngOverEdge) {
        // First all items already on map if they have moved.
        // Use same iterator to remove old items as we do anyway
        Iterator<Map.Entry<Long, Marker>> iterator = displayedItems.entrySet().iterator();
        // Walks the drawn markers with an explicit iterator so that markers whose item is gone can
        // be removed from the map and the HashMap during the same pass without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            Map.Entry<Long, Marker> m = iterator.next();
            Item item = null;
            if (mapItems != null) {
                item = mapItems.get(m.getKey());
            }

            // A null mapItems removes every drawn item marker.
            if (item == null) {
                m.getValue().remove();
                iterator.remove();
            } else {
                // Update positions
                if (repeatVisibleBounds != null) {
                    // In a repeating world a marker is moved only once it has left the world-sized
                    // window around the camera; it is then placed at its item's copy inside the
                    // window.
                    if (!repeatVisibleBounds.contains(m.getValue().getPosition())) {
                        // Example: worldSize 10, window northeast latitude 8, so firstLatOverEdge
                        // is 8. An item at latitude 9 maps to 8 - 8 + 9 - 10 = -1, and one at 2
                        // stays at 2; both lie in the window from -2 to 8.
                        m.getValue().setPosition(new LatLng(
                                repeatVisibleBounds.northeast.latitude - firstLatOverEdge + item.getPos().latitude - (item.getPos().latitude > firstLatOverEdge ? worldSize : 0),
                                repeatVisibleBounds.northeast.longitude - firstLngOverEdge + item.getPos().longitude - (item.getPos().longitude > firstLngOverEdge ? worldSize : 0)
                        ));
                    }
                } else {
                    // Without repetition, markers simply follow their item's position, and
                    // setPosition is called only when it changed.
                    if (!m.getValue().getPosition().equals(item.getPos())) {
                        m.getValue().setPosition(item.getPos());
                    }
                }
            }
        }

        // Then add any new item we have not yet drawn
        if (mapItems != null) {
            // Adds only ids not yet drawn; existing markers were already handled above, so an id
            // never gets a second marker.
            for (long id : mapItems.keySet()) {
                if (!displayedItems.containsKey(id)) {
                    Item item = mapItems.get(id);
                    LatLng pos = item.getPos();
                    if (repeatVisibleBounds != null) {
                        pos = new LatLng(
                                repeatVisibleBounds.northeast.latitude - firstLatOverEdge + item.getPos().latitude - (item.getPos().latitude > firstLatOverEdge ? worldSize : 0),
                                repeatVisibleBounds.northeast.longitude - firstLngOverEdge + item.getPos().longitude - (item.getPos().longitude > firstLngOverEdge ? worldSize : 0)
                        );
                    }
                    // The snippet "I" plus id is how onMarkerClick later tells an item marker
                    // apart and finds its id.
                    displayedItems.put(id, mMap.addMarker(new MarkerOptions()
                            .icon(item.getMapImage())
                            .anchor(0.5f, 1.0f)
                            .position(pos)
                            .snippet("I" + id)));
                }
            }
        }
    }

    /**
     * Removes every item marker from the map and empties the map of ids, so the next updateItems
     * redraws all items from scratch.
     */
    void clearItems() {
        for (Marker item : displayedItems.values()) {
            item.remove();
        }
        displayedItems.clear();
    }

    /**
     * Set up scent tracks from data
     */
    void updateScentTracks(ConcurrentHashMap<Long, ScentTrack> mapScents, LatLngBounds repeatVisibleBounds,
                           double worldSize, double firstLatOverEdge, double firstLngOverEdge) {
        // First all scent already on map if they have moved.
        // Use same iterator to remove old items as we do anyway
        Iterator<Map.Entry<Long, Polygon>> iterator = displayedScentTracks.entrySet().iterator();
        // Same diff pattern as updateItems: tracks gone from the data or flagged for removal are
        // taken off the map.
        while (iterator.hasNext()) {
            Map.Entry<Long, Polygon> m = iterator.next();
            ScentTrack scentTrack = null;
            if (mapScents != null) {
                scentTrack = mapScents.get(m.getKey());
            }

            Polygon polygon = m.getValue();
            if (scentTrack == null || scentTrack.isToBeRemoved()) {
                polygon.remove();
                iterator.remove();
            } else {
                // Update positions
                LatLng currentPos = (LatLng) polygon.getTag();
                if (repeatVisibleBounds != null) {
                    // Only repositions in a repeating world; otherwise a drawn track is left where
                    // it was created.
                    if (!repeatVisibleBounds.contains(currentPos)) {
                        LatLng newLatLng = new LatLng(
                                repeatVisibleBounds.northeast.latitude - firstLatOverEdge + scentTrack.getPos().latitude - (scentTrack.getPos().latitude > firstLatOverEdge ? worldSize : 0),
                                repeatVisibleBounds.northeast.longitude - firstLngOverEdge + scentTrack.getPos().longitude - (scentTrack.getPos().longitude > firstLngOverEdge ? worldSize : 0)
                        );
                        polygon.setPoints(scentTrack.polygonPositionsAsList(newLatLng));
                        polygon.setTag(newLatLng);
                    }
                }
            }
        }

        // Then add any new scent we have not yet drawn
        int color = 0x77000000;
        Data data = DominantApplication.getInstance().getData();
        if (data != null && data.getUser() != null) {
            color += Constants.SPECIES_COLOR[data.getUser().species];
        }
        if (mapScents != null) {
            for (long id : mapScents.keySet()) {
                if (!displayedScentTracks.containsKey(id)) {
                    ScentTrack scentTrack = mapScents.get(id);
                    // Tracks already flagged for removal are never drawn.
                    if (!scentTrack.isToBeRemoved()) {
                        LatLng newLatLng = scentTrack.getPos();
                        if (repeatVisibleBounds != null) {
                            newLatLng = new LatLng(
                                    repeatVisibleBounds.northeast.latitude - firstLatOverEdge + scentTrack.getPos().latitude - (scentTrack.getPos().latitude > firstLatOverEdge ? worldSize : 0),
                                    repeatVisibleBounds.northeast.longitude - firstLngOverEdge + scentTrack.getPos().longitude - (scentTrack.getPos().longitude > firstLngOverEdge ? worldSize : 0)
                            );
                        }
                        Polygon p = mMap.addPolygon(new PolygonOptions().add(scentTrack.polygonPositions(newLatLng))
                                .fillColor(color)
                                .strokeColor(Color.BLACK)
                                .strokeWidth(2));
                        // Stores the anchor so the next update can check and move this polygon.
                        p.setTag(newLatLng);
                        displayedScentTracks.put(id, p);
                    }
                }
            }
        }
    }

    /**
     * Removes all scent polygons and forgets their ids, used when zooming out past the item band.
     */
    void clearScentTracks() {
        for (Polygon p : displayedScentTracks.values()) {
            p.remove();
        }
        displayedScentTracks.clear();
    }

    /**
     * Set up the nests from data
     */
    void updateNests(ConcurrentHashMap<Long, Colony> colonies, Data data, LatLngBounds visibleBoundsSmall,
                     LatLngBounds repeatVisibleBounds, double worldSize, double firstLatOverEdge, double firstLngOverEdge) {
        // First all nests already on map if they have moved.
        // Use same iterator to remove old items as we do anyway
        Iterator<Map.Entry<Long, Marker>> iterator = displayedNests.entrySet().iterator();
        // Removes markers whose colony is gone; for colonies still present, the icon is refreshed
        // only when a data object is passed and holds that colony, so camera-idle calls with null
        // data skip icon updates.
        while (iterator.hasNext()) {
            Map.Entry<Long, Marker> m = iterator.next();
            Colony colony = null;
            if (colonies != null) {
                colony = colonies.get(m.getKey());
            }

            if (colony == null) {
                m.getValue().remove();
                iterator.remove();
            } else {
                if (data != null && data.getColony(m.getKey()) != null) {
                    m.getValue().setIcon(colony.getMapImage());
                }
                // Update positions
                if (repeatVisibleBounds != null && !repeatVisibleBounds.contains(m.getValue().getPosition())) {
                    m.getValue().setPosition(new LatLng(
                            repeatVisibleBounds.northeast.latitude - firstLatOverEdge + colony.pos.latitude - (colony.pos.latitude > firstLatOverEdge ? worldSize : 0),
                            repeatVisibleBounds.northeast.longitude - firstLngOverEdge + colony.pos.longitude - (colony.pos.longitude > firstLngOverEdge ? worldSize : 0)
                    ));
                }
            }
        }

        // Then add any new nests we have not yet drawn
        if (colonies != null) {
            for (long id : colonies.keySet()) {
                if (!displayedNests.containsKey(id)) {
                    Colony colony = colonies.get(id);
                    // New nests are drawn only inside the passed visible bounds, except in a
                    // repeating world, where every colony is placed in the window.
                    if (visibleBoundsSmall.contains(colony.pos) || repeatVisibleBounds != null) {
                        LatLng newLatLng = colony.pos;
                        if (repeatVisibleBounds != null) {
                            newLatLng = new LatLng(
                                    repeatVisibleBounds.northeast.latitude - firstLatOverEdge + colony.pos.latitude - (colony.pos.latitude > firstLatOverEdge ? worldSize : 0),
                                    repeatVisibleBounds.northeast.longitude - firstLngOverEdge + colony.pos.longitude - (colony.pos.longitude > firstLngOverEdge ? worldSize : 0)
                            );
                        }
                        // The snippet "N" plus id routes a click on this marker to the colony
                        // dialog.
                        displayedNests.put(id, mMap.addMarker(new MarkerOptions()
                                .icon(colony.getMapImage())
                                .anchor(0.5f, 1.0f)
                                .position(newLatLng)
                                .snippet("N" + id)));
                    }
                }
            }
        }
    }

    /**
     * Removes all nest markers and forgets their ids, used when zooming out below the nest band.
     */
    void clearNests() {
        for (Marker m : displayedNests.values()) {
            m.remove();
        }
        displayedNests.clear();
    }

    /**
     * Set up the domination areas
     */
    void updateDominateArea(HashMap<Integer, DominateArea> dominate, LatLngBounds visibleBoundsSmall) {
        // Adds only: an area is drawn once, when it first overlaps the visible bounds, and stays
        // until clearDominateArea runs on a zoom-band change.
        for (DominateArea dom : dominate.values()) {
            // Add area if not yet shown and it overlaps the visible region
            if (!displayedDominations.containsKey(dom.id) && dom.overlap(visibleBoundsSmall)) {
                Polygon p = mMap.addPolygon(dom.getPolygonOptions());
                // Polygons are not clickable by default; enabling it and tagging the area lets
                // onPolygonClick and onMapLongClick find the DominateArea again.
                p.setClickable(true);
                p.setTag(dom);
                displayedDominations.put(dom.id, p);
            }
        }
    }

    /**
     * Removes every domination polygon, so the next update can draw the set that matches the new
     * zoom band.
     */
    void clearDominateArea() {
        for (Polygon p : displayedDominations.values()) {
            p.remove();
        }
        displayedDominations.clear();
    }


    /**
     * Set up the nests zone of controll from data
     */
    void updateZOC(ConcurrentHashMap<Long, Colony> colonies, Data data, LatLngBounds visibleBoundsBig, LatLngBounds repeatVisibleBounds,
                   double worldSize, double firstLatOverEdge, double firstLngOverEdge) {
        // First all nests already on map if they have moved.
        // Use same iterator to remove old items as we do anyway
        Iterator<Map.Entry<Long, Circle>> iterator = displayedNestInfluence.entrySet().iterator();
        // Colonies that are gone, or whose species is 0, lose their influence circle; species 0 is
        // also never given a circle below.
        while (iterator.hasNext()) {
            Map.Entry<Long, Circle> m = iterator.next();
            Colony colony = null;
            if (colonies != null) {
                colony = colonies.get(m.getKey());
            }

            if (colony == null || colony.species == 0) {
                m.getValue().remove();
                iterator.remove();
            } else {
                // Radius and colours are refreshed only when a data object holding this colony is
                // passed; camera-idle calls pass null and keep the circle as drawn.
                if (data != null && data.getColony(m.getKey()) != null) {
                    Circle c = m.getValue();
                    c.setRadius(colony.getMapRadius());
                    // Alpha bytes are added onto the species colour: 0x44 for the fill, 0x77 for
                    // the stroke here.
                    c.setFillColor(0x44000000 + Constants.SPECIES_COLOR[colony.species]);
                    c.setStrokeColor(0x77000000 + Constants.SPECIES_COLOR[colony.species]);
                }

                // Update positions
                if (repeatVisibleBounds != null && !repeatVisibleBounds.contains(m.getValue().getCenter())) {
                    m.getValue().setCenter(new LatLng(
                            repeatVisibleBounds.northeast.latitude - firstLatOverEdge + colony.pos.latitude - (colony.pos.latitude > firstLatOverEdge ? worldSize : 0),
                            repeatVisibleBounds.northeast.longitude - firstLngOverEdge + colony.pos.longitude - (colony.pos.longitude > firstLngOverEdge ? worldSize : 0)
                    ));
                }
            }
        }

        // Then add any new nests we have not yet drawn
        if (colonies != null) {
            for (long id : colonies.keySet()) {
                Colony colony = colonies.get(id);
                // A new circle needs a positive species, no circle yet, and either a centre inside
                // the visible bounds or a repeating world.
                if (colony.species > 0 && !displayedNestInfluence.containsKey(id) && (visibleBoundsBig.contains(colony.pos) || repeatVisibleBounds != null)) {
                    LatLng newLatLng = colony.pos;
                    if (repeatVisibleBounds != null) {
                        newLatLng = new LatLng(
                                repeatVisibleBounds.northeast.latitude - firstLatOverEdge + colony.pos.latitude - (colony.pos.latitude > firstLatOverEdge ? worldSize : 0),
                                repeatVisibleBounds.northeast.longitude - firstLngOverEdge + colony.pos.longitude - (colony.pos.longitude > firstLngOverEdge ? worldSize : 0)
                        );
                    }
                    displayedNestInfluence.put(id, mMap.addCircle(new CircleOptions()
                            .fillColor(0x44000000 + Constants.SPECIES_COLOR[colony.species])
                            .radius(colony.getMapRadius())
                            .center(newLatLng)
                            .strokeWidth(2)
                            .strokeColor(0x99000000 + Constants.SPECIES_COLOR[colony.species])));
                }
            }
        }
    }

    /**
     * Removes all influence circles and their ids, used when zooming out below band 4.
     */
    void clearZOC() {
        for (Circle m : displayedNestInfluence.values()) {
            m.remove();
        }
        displayedNestInfluence.clear();
    }

    /**
     * Called when data changes
     */
    @Override
    public void onDataChanged(Data data) {
        // Nothing can be drawn before onMapReady, so updates arriving earlier are dropped.
        if (mMap == null)
            return;

        DominantApplication app = DominantApplication.getInstance();
        World world = app.getSelectedWorld();

        // First get repeated world information
        double worldSize = 0, firstLatOverEdge = 0, firstLngOverEdge = 0;
        LatLngBounds repeatVisibleBounds = null;
        // Builds a square one world size wide around the camera centre; firstLatOverEdge and
        // firstLngOverEdge are where the window's north-east corner falls inside one world period,
        // shifted by 180 so the modulo works on non-negative values.
        if (world != null && world.isRepeating()) {
            worldSize = world.getWorldSize();
            LatLng c = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            repeatVisibleBounds = new LatLngBounds(
                    new LatLng(c.latitude - worldSize / 2, c.longitude - worldSize / 2),
                    new LatLng(c.latitude + worldSize / 2, c.longitude + worldSize / 2)
            );
            // Example: worldSize 10 and centre latitude 3 give a northeast of 8, and (8 + 180) %
            // 10 = 8.
            firstLatOverEdge = (repeatVisibleBounds.northeast.latitude + 180) % (worldSize);
            firstLngOverEdge = (repeatVisibleBounds.northeast.longitude + 180) % (worldSize);
        }

        // The passed data chooses which layers to refresh, through its has-data flags, but the
        // collections drawn come from the application's current data.
        Data currentData = app.getData();
        if (currentData == null) {
            return;
        }


        // Bands: 1 to 3 show domination areas, 4 and up influence circles, 5 and up nests, 6 items
        // and scent tracks.
        int zoomLevel = zoomLevel(mMap.getCameraPosition().zoom);

        // Domination areas on low zoom, as onCameraIdle adds them
        if (data.dominate != null && zoomLevel <= 3) {
            // Band 1 uses the country areas, band 2 the first area level, and band 3 the second.
            updateDominateArea(zoomLevel == 1 ? currentData.dominate.dominateCountry : zoomLevel == 2
                    ? currentData.dominate.dominateArea1 : currentData.dominate.dominateArea2,
                    mMap.getProjection().getVisibleRegion().latLngBounds);
        }

        // Items on next zoom level
        if (data.hasItemData() && zoomLevel >= 6) {
            updateItems(currentData.getMapItems(), repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
        }

        // Scent tracks on next zoom level
        if (data.hasScentTrackData() && zoomLevel >= 6) {
            updateScentTracks(currentData.getScentTracks(), repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
        }

        // Nest on middle zoom
        if (data.hasColonyData() && zoomLevel >= 4) {
            // The passed data is forwarded so that colony icons and circle colours get refreshed
            // for colonies it contains.
            updateZOC(currentData.getColonies(), data, mMap.getProjection().getVisibleRegion().latLngBounds, repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);

            if (zoomLevel >= 5) {
                updateNests(currentData.getColonies(), data, mMap.getProjection().getVisibleRegion().latLngBounds, repeatVisibleBounds,
                        worldSize, firstLatOverEdge, firstLngOverEdge);
            }
        }

        // Redraws the player overlays last, so that a change of the selected world also updates
        // the stretch factor.
        setUpUserMarker();
    }


    /**
     * Setup the map if needed.
     */
    private void setUpMapIfNeeded() {
        // Asks for the map only while none is held; onMapReady ignores a second delivery.
        if (mMap == null) {
            MapView mapView = (MapView) rootView.findViewById(R.id.map);
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (mMap == null) {
            // The first map delivered wins, and setUpMap runs exactly once with it.
            mMap = map;
            setUpMap();
        }
    }

    /**
     * This is where we can add markers or lines, add listeners or move the camera.
     */
    private void setUpMap() {
        // Initialises the Maps API so that BitmapDescriptorFactory can be used before anything is
        // drawn.
        MapsInitializer.initialize(getActivity());
        mMap.setOnCameraIdleListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnPolygonClickListener(this);
        mMap.setIndoorEnabled(false);

        // Applies the JSON style stored in res/raw to the base map.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style));

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);

        // Seeds the band so that the first camera-idle event compares against the initial zoom.
        lastZoomLevel = zoomLevel(mMap.getCameraPosition().zoom);
    }


    /**
     * Called when user has stop moving the map.
     */
    @Override
    public void onCameraIdle() {
        // Runs after every user pan or zoom and after programmatic animations; it queues a load
        // when needed and then syncs the layers.
        DominantApplication app = DominantApplication.getInstance();
        Data data = app.getData();

        // See if we have to load data
        int zoomLevel = zoomLevel(mMap.getCameraPosition().zoom);

        // A load is queued when there is no data, the loaded region does not cover both visible
        // corners, or the zoom band is finer than the one the data was loaded for; zooming out
        // keeps the data.
        if (data == null || data.dataValidFor == null ||
                !data.dataValidFor.contains(mMap.getProjection().getVisibleRegion().latLngBounds.northeast) ||
                !data.dataValidFor.contains(mMap.getProjection().getVisibleRegion().latLngBounds.southwest) ||
                zoomLevel > data.dataValidForZoom) {
            app.addActionToQueue(getLoadAreaAction());
        }

        // If there is a world, see how it is repeated
        World world = app.getSelectedWorld();
        double worldSize = 0, firstLatOverEdge = 0, firstLngOverEdge = 0;
        LatLngBounds repeatVisibleBounds = null;
        if (world != null && world.isRepeating()) {
            worldSize = world.getWorldSize();
            LatLng c = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            repeatVisibleBounds = new LatLngBounds(
                    new LatLng(c.latitude - worldSize / 2, c.longitude - worldSize / 2),
                    new LatLng(c.latitude + worldSize / 2, c.longitude + worldSize / 2)
            );
            firstLatOverEdge = (repeatVisibleBounds.northeast.latitude + 180) % (worldSize);
            firstLngOverEdge = (repeatVisibleBounds.northeast.longitude + 180) % (worldSize);
        }

        // See if we have to update display
        if (zoomLevel != lastZoomLevel) {
            if (lastZoomLevel <= 3) {
                clearDominateArea();
            }

            if (zoomLevel < 4 && lastZoomLevel >= 4) {
                clearZOC();
            }

            if (zoomLevel < 5 && lastZoomLevel >= 5) {
                clearNests();
            }

            // Items on next zoom level
            if (zoomLevel < 6 && lastZoomLevel >= 6) {
                clearItems();
                clearScentTracks();
            }


            // See if we have to drop or add domination area
            if (data != null && data.dominate != null) {
                if (zoomLevel == 1) {
                    updateDominateArea(data.dominate.dominateCountry, mMap.getProjection().getVisibleRegion().latLngBounds);
                }
                if (zoomLevel == 2) {
                    updateDominateArea(data.dominate.dominateArea1, mMap.getProjection().getVisibleRegion().latLngBounds);
                }
                if (zoomLevel == 3) {
                    updateDominateArea(data.dominate.dominateArea2, mMap.getProjection().getVisibleRegion().latLngBounds);
                }
            }

            // Nest on middle zoom
            if (zoomLevel >= 4 && data != null) {
                // Null is passed as data, so only additions, removals and repositioning happen
                // here and not colour or icon refreshes.
                updateZOC(data.getColonies(), null, mMap.getProjection().getVisibleRegion().latLngBounds, repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
            }

            // Nest on middle zoom
            if (zoomLevel >= 5 && data != null) {
                updateNests(data.getColonies(), null, mMap.getProjection().getVisibleRegion().latLngBounds, repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
            }

            // Items on next zoom level
            if (zoomLevel >= 6 && lastZoomLevel < 6 && data != null) {
                updateItems(data.getMapItems(), repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
                updateScentTracks(data.getScentTracks(), repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
            }

            // Recorded only after clearing and redrawing, so the clear conditions above compare
            // against the band that was really drawn.
            lastZoomLevel = zoomLevel;
        } else { // Zoom same

            // See if we have to drop or add domination area
            if (data != null && data.dominate != null) {
                if (zoomLevel == 1) {
                    updateDominateArea(data.dominate.dominateCountry, mMap.getProjection().getVisibleRegion().latLngBounds);
                }
                if (zoomLevel == 2) {
                    updateDominateArea(data.dominate.dominateArea1, mMap.getProjection().getVisibleRegion().latLngBounds);
                }
                if (zoomLevel == 3) {
                    updateDominateArea(data.dominate.dominateArea2, mMap.getProjection().getVisibleRegion().latLngBounds);
                }
            }

            // Nest on middle zoom
            if (zoomLevel >= 4 && data != null) {
                updateZOC(data.getColonies(), null, mMap.getProjection().getVisibleRegion().latLngBounds, repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
            }

            if (zoomLevel >= 5 && data != null) {
                updateNests(data.getColonies(), null, mMap.getProjection().getVisibleRegion().latLngBounds, repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
            }

            if (zoomLevel >= 6 && data != null) {
                updateItems(data.getMapItems(), repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
                updateScentTracks(data.getScentTracks(), repeatVisibleBounds, worldSize, firstLatOverEdge, firstLngOverEdge);
            }
        }
    }

    /**
     * Sets up the action to be called if we like to load data based on the view
     */
    public Action getLoadAction() {
        // Builds a load request for the visible bounds and band; without a map it falls back to
        // null bounds and band 0.
        if (mMap != null) {
            return new LoadAction(mMap.getProjection().getVisibleRegion().latLngBounds, zoomLevel(mMap.getCameraPosition().zoom));
        }
        return new LoadAction(null, 0);
    }

    /**
     * Sets up the action to be called if we like to load data based on the view
     */
    public Action getLoadAreaAction() {
        // Unlike getLoadAction, this returns null when there is no map.
        if (mMap != null) {
            return new LoadAreaAction(mMap.getProjection().getVisibleRegion().latLngBounds, zoomLevel(mMap.getCameraPosition().zoom));
        }
        return null;
    }

    /**
     * Called when user clicked a marker, show the dialog.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // The snippet's first character gives the marker type and the rest gives the id, as
            // set in updateNests and updateItems.
            char type = marker.getSnippet().charAt(0);
            long id = Long.parseLong(marker.getSnippet().substring(1));

            switch (type) {
                case 'N':
                    ColonyDialog.newInstance(id).show(getFragmentManager(), ColonyDialog.class.getName());
                    break;
                case 'I':
                    ItemDialog.newInstance(id).show(getFragmentManager(), ItemDialog.class.getName());
                    break;
                default:
                    // Returning false for an unknown type lets the map apply its default marker
                    // behaviour.
                    Toast.makeText(getActivity(), "Clicked something unhandled. Please report type:" + type + " id:" + id, Toast.LENGTH_SHORT).show();
                    return false;
            }

            // true to say we handled message, false to let action continue
            return true;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            // A snippet that is too short or has a non-numeric id is treated as unhandled rather
            // than crashing the click.
            return false;
        }
    }

    /**
     * Called when user clicks on map
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A short tap is handled exactly like a long press.
        onMapLongClick(latLng);
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        // Only polygons tagged with a DominateArea react; scent polygons carry a LatLng tag and
        // are ignored.
        Object o = polygon.getTag();
        if (o instanceof DominateArea) {
            DominateArea dominateArea = (DominateArea) o;
            Data data = DominantApplication.getInstance().getData();
            if (data != null) {
                Toast.makeText(getActivity(), data.getScoreAreaName(dominateArea.id, dominateArea.level), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called when map is being pressed for a long time
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        // No fragment manager means the fragment is detached, so no dialog can be shown.
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }

        if (mMap != null) {
            int zoomLevel = zoomLevel(mMap.getCameraPosition().zoom);
            if (zoomLevel <= 3) {
                // At band 3 taps do nothing; at bands 1 and 2 they open the score of the area that
                // contains the tap.
                if (zoomLevel == 3) {
                    return;
                }
                DominateArea dominateArea = null;
                if (displayedDominations != null) {
                    for (Polygon polygon : displayedDominations.values()) {
                        Object o = polygon.getTag();
                        if (o instanceof DominateArea) {
                            DominateArea candidate = (DominateArea) o;
                            if (candidate.contains(latLng)) {
                                // When areas overlap, the one with the highest zIndex wins, so the
                                // topmost drawn area is chosen.
                                if (dominateArea == null || candidate.zIndex() > dominateArea.zIndex()) {
                                    dominateArea = candidate;
                                }
                            }
                        }
                    }
                }
                if (dominateArea != null) {
                    ((DominantActivity) getActivity()).handleAction(new ShowScoreAction(dominateArea));
                }
                return;
            }
        }
        // Reached at bands 4 to 6, or before the map exists; opens the dialog for the tapped
        // position.
        PositionDialog.newInstance(latLng).show(manager, PositionDialog.class.getName());
    }

    @Override
    public void onPause() {
        // Forwards pause, destroy, low-memory and save-state events to the MapView, as the Maps
        // SDK requires when a MapView is used directly.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }


    /**
     * Called when sensor changes direction
     */
    @Override
    public void onDirectionChanged(float direction) {
        if (mMap == null) {
            return;
        }

        LatLng pos = DominantApplication.getInstance().getPlayerPos();
        if (pos == null) {
            return;
        }

        // NaN means no heading is known, so the direction cone is removed until a valid value
        // arrives.
        if (Float.isNaN(direction)) {
            if (userDirection != null) {
                userDirection.remove();
                userDirection = null;
            }
            return;
        }

        // A closed triangle from the player to two points 60 m away, 0.4 radians to either side of
        // the heading; the direction is used as radians.
        List<LatLng> points = new ArrayList<>();
        points.add(pos);
        points.add(newPos(pos, direction + 0.4, 60));
        points.add(newPos(pos, direction - 0.4, 60));
        points.add(pos);

        // Created once and afterwards only has its points replaced.
        if (userDirection == null) {
            userDirection = mMap.addPolyline(new PolylineOptions().width(5).color(0xFF000000 + Constants.SPECIES_COLOR_BRIGHT[0]).addAll(points));
        } else {
            userDirection.setPoints(points);
        }
    }

    /**
     * Finds the point a given distance in metres along a bearing in radians from a start point,
     * using spherical trigonometry with a mean earth radius.
     */
    public static LatLng newPos(LatLng pos, double bearing, double distance) {
        double earthRadius = 6371000; // meters, approx
        double latA = Math.toRadians(pos.latitude);
        double lngA = Math.toRadians(pos.longitude);
        double angularDistance = distance / earthRadius;
        double latB = Math.asin(Math.sin(latA) * Math.cos(angularDistance) +
                Math.cos(latA) * Math.sin(angularDistance) * Math.cos(bearing));
        double lngB = lngA + Math.atan2(Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(latB));

        double pi2 = 2 * Math.PI;
        // Adding 3 pi before the modulo keeps the value positive; for example 3.2 rad becomes (3.2
        // + 9.4248) % 6.2832 - pi, about -3.083, which lands in the range from -pi to pi.
        lngB = (lngB + 3 * Math.PI) % (pi2) - Math.PI; // normalise to -180..+180º
        return new LatLng(Math.toDegrees(latB), Math.toDegrees(lngB));
    }

    /**
     * Maps the map's float zoom to bands 1 to 6 using strict greater-than checks: 16 gives 6, 15.5
     * gives 5, exactly 15 gives 4, 10 gives 3, 5 gives 2, and 4 or below gives 1.
     */
    protected int zoomLevel(float zoom) {
        if (zoom > 15.8) {
            return 6;
        } else if (zoom > 15) {
            return 5;
        } else if (zoom > 12) {
            return 4;
        } else if (zoom > 7) {
            return 3;
        } else if (zoom > 4) {
            return 2;
        }
        return 1;
    }
}
