/*
 * Lets the user choose a from, via or to address by dragging a map: whenever the map settles on a
 * new centre, that point is reverse-geocoded in the background and shown as text with an editable
 * house number. On OK the chosen address is written to the address table, reusing a matching
 * active row when one exists, and set on the booking being edited, in whichever slot the
 * edited-booking provider selects. The screen opens either on a stored address whose id comes as
 * an extra, or on the device's first location fix. The android Address field is the shared
 * selection that the geocoder callback, the stored-address loader and the OK handler all read and
 * write.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.inject.Inject;
import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.database.dao.AddressDao;
import com.norvirel.auriga.taxi.database.dao.BookingDao;
import com.norvirel.auriga.taxi.database.model.Booking;
import com.norvirel.auriga.taxi.dialog.ErrorDialog;
import com.norvirel.auriga.taxi.itamizedoverlay.TrackItemizedOverlay;
import com.norvirel.auriga.taxi.model.EditedBookingProvider;
import com.norvirel.auriga.taxi.utils.AddressDaoProvider;
import com.norvirel.auriga.taxi.utils.BookingDaoProvider;
import com.norvirel.auriga.taxi.utils.CurrentLocationFinder;
import com.norvirel.auriga.taxi.utils.DaoUtils;
import com.norvirel.auriga.taxi.utils.GeoCoordinatesUtil;
import com.norvirel.auriga.taxi.utils.UserLocationItemizedOverlay;
import com.norvirel.auriga.taxi.utils.ValidatedGeocoder;
import com.norvirel.auriga.util.CommonUtil;

import java.util.List;
import java.util.Locale;

import roboguice.util.RoboAsyncTask;

/**
 * Map activity whose centre point, not a dropped pin, is the selected location; the touch overlay
 * added in onCreate drives each new lookup.
 */
public class MapSearch extends RoboMapTrackedActivity {

    /**
     * Zoom level used both when centring on a stored address and when jumping to the first
     * location fix.
     */
    private static final int ZOOM_START_VALUE = 17;
    
    /**
     * Intent extra key for the long id of a stored address; any extras at all switch onCreate into
     * stored-address mode.
     */
    public static final String EXTRA_ADDRESS_ID = "extraAddressId";
    

    @Inject
    private BookingDaoProvider bookingDaoProvider;
    
    @Inject
    private AddressDaoProvider addressDaoProvider;
    
    @Inject
    private EditedBookingProvider editedBookingProvider;

    @Inject
    private CurrentLocationFinder currentLocationFinder;

    private TextView tvAddress;

    private EditText etHomeNumber;

    private Button bOk;

    private Button bActionbarBack;

    /**
     * Current selection as an android Address; null until a stored address is loaded or a geocode
     * lookup succeeds, and OK saves nothing while it is null.
     */
    private Address address;

    /**
     * Database row for the selection; first set from the extra id, then replaced by the found or
     * new row when OK saves.
     */
    private com.norvirel.auriga.taxi.database.model.Address addressEntity;

    private ProgressBar progressCircle;

    /**
     * Map centre used for the last lookup or centring; the touch overlay compares against it to
     * avoid geocoding the same point twice.
     */
    private GeoPoint currentMapCenter;

    private MapView mapView;

    private List<Overlay> mapOverlays;
    
    public static final String NULL_ADDRESS_VAULE = "null";

    private GeoPoint userLocationPoint;

    /**
     * Overlay holding the user's position marker, kept so the next location fix can remove it
     * before a fresh one is added.
     */
    private UserLocationItemizedOverlay userLocationOverlay;
    
    /**
     * True only until the first location fix has recentred the map; cleared at once when the
     * screen opens on a stored address, so a fix never moves the map away from it.
     */
    private boolean zoomOnCurrentLocationUpdate = true;

    private String fillHouseNo;

    private String noHouseNo;

    private String outOfBounds;

    private String dragTheMap;

    private String currentLocation;
    

    /**
     * Receives fixes from the location finder: each fix redraws the user marker, and only the
     * first one also moves the map and starts a lookup.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                userLocationPoint = GeoCoordinatesUtil.produceGeoPoint(location);
                if (userLocationPoint != null) {
                    // The old marker overlay is removed before a new one is added, so only one
                    // position marker stays on the map.
                    mapOverlays.remove(userLocationOverlay);
                    displayPointOnOverlay(userLocationPoint);
                    mapView.invalidate();
                } else {
                    displayPointOnOverlay(userLocationPoint);
                }
                
                // Runs once: the flag is cleared after the first recentring, so later fixes leave
                // a map the user has dragged where it is.
                if (zoomOnCurrentLocationUpdate) {
                    setCurrentMapPointingLocation(userLocationPoint);
                    requestAddressUpdateOnCurrentlyPointedLocation();
                    zoomOnCurrentLocationUpdate = false;
                }
                
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

    };

    /**
     * Looks up views and strings from activity_map_search; must run after setContentView, since
     * every other method uses these fields.
     */
    protected void bindResourcesToFields() {
        bActionbarBack = (Button) findViewById(R.id.bActionbarBack);
        mapView = (MapView) findViewById(R.id.mapview);
        etHomeNumber = (EditText) findViewById(R.id.etHomeNumber);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
        bOk = (Button) findViewById(R.id.bOk);
                
        fillHouseNo = getResources().getString(R.string.pleaseFillHouseNo);
        noHouseNo = getResources().getString(R.string.noHouseNo);
        outOfBounds = getResources().getString(R.string.outOfBounds);
        dragTheMap = getResources().getString(R.string.dragTheMap);
        currentLocation = getResources().getString(R.string.currentLocation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);

        bindResourcesToFields();

        mapView.setBuiltInZoomControls(true);
        etHomeNumber.setVisibility(View.INVISIBLE);
        setListeners();
        // getOverlays returns the map's own overlay list, so adding to or removing from
        // mapOverlays changes what the map draws.
        mapOverlays = mapView.getOverlays();
        addMyTrackItemizedOverlayToTrackMapMovement();
        // Stored-address mode: the address is loaded and the map centred before the refresh check
        // below, so that check sees the loaded address.
        if (getIntent().getExtras() != null) {
        	zoomOnCurrentLocationUpdate = false;
            showExtraAddress();
        }
        // A lookup at start is skipped only when a loaded address already has a postal code,
        // street or house number; with no extras, address is still null and a lookup always runs.
        if ( shouldRefreshOnStart())
        	requestAddressUpdateOnCurrentlyPointedLocation();
    	
    	// Registered last, so an early location fix finds the map and overlays ready and sees the
    	// zoom flag already set for this start mode.
    	requestCurrentLocationUpdate();
    	
    }

	/**
	 * True when nothing is selected yet, or the selection has none of postal code, street or house
	 * number, i.e. it cannot be shown as a usable address.
	 */
	private boolean shouldRefreshOnStart() {
		return 	address == null || 
				( CommonUtil.isStringEmpty(address.getPostalCode()) && 
				  CommonUtil.isStringEmpty(address.getThoroughfare()) && 
				  CommonUtil.isStringEmpty(address.getSubThoroughfare()));
	}

    /**
     * Adds the invisible tracking overlay whose touch handler starts a new lookup when the user
     * lifts a finger after moving the map.
     */
    private void addMyTrackItemizedOverlayToTrackMapMovement() {
        Drawable drawable = getResources().getDrawable(R.drawable.arrow);
        TrackItemizedOverlay itemizedOverlay = new MyTrackItemizedOverlay(drawable, this);
        mapOverlays.add(itemizedOverlay);
    }

    /**
     * Fills the map, address text and house-number field from the stored address whose id came in
     * the extras, showing the house number so it can be edited.
     */
    private void showExtraAddress() {
        Long extraAddressID = getIntent().getExtras().getLong(EXTRA_ADDRESS_ID);

        if (extraAddressID != null) {
            loadAddressEntity(extraAddressID);
            setMapViewCenterToAddressEtity();
        }

        String addressString = ValidatedGeocoder.buildAddressStringFromAddressEntity(addressEntity);
        tvAddress.setText(addressString);
        etHomeNumber.setText(addressEntity.getHouseNo());
        etHomeNumber.setVisibility(View.VISIBLE);
    }

    /**
     * Latitude and longitude are stored in degrees, while GeoPoint takes integer microdegrees,
     * hence the scaling; the cast truncates any fraction. The centre is then recorded so a tap
     * without dragging does not trigger a lookup.
     */
    private void setMapViewCenterToAddressEtity() {
        int lat = (int) (addressEntity.getLatitude() * GeoCoordinatesUtil.MICRODEGREES);
        int lon = (int) (addressEntity.getLongitude() * GeoCoordinatesUtil.MICRODEGREES);
        GeoPoint targetPoint = new GeoPoint(lat, lon);
        mapView.getController().setCenter(targetPoint);
        mapView.getController().setZoom(ZOOM_START_VALUE);
        currentMapCenter = mapView.getMapCenter();
    }

    /**
     * Builds the shared Address from the stored row with the same field mapping that
     * putAddressDataToAddresEntity uses in reverse, so a reload then save round-trips the same
     * values. The address database is closed right after the single load.
     */
    private void loadAddressEntity(Long extraAddressID) {
        addressEntity = addressDaoProvider.getAddressDao(this).load(extraAddressID);
        addressDaoProvider.closeDb();
        address = new Address(Locale.getDefault());
        address.setLocality(addressEntity.getTownOrDistrict());
        address.setPostalCode(addressEntity.getPostCode());
        address.setThoroughfare(addressEntity.getStreetName());
        address.setSubThoroughfare(addressEntity.getHouseNo());
        address.setLatitude(addressEntity.getLatitude());
        address.setLongitude(addressEntity.getLongitude());
    }

    private void setListeners() {
        bActionbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // OK first copies the edited house number into the selection, so validation and saving
        // both use what the user typed rather than what the geocoder returned.
        bOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(address != null) {
                    address.setSubThoroughfare(etHomeNumber.getText().toString());
                }
                // With no address, validation fails and the booking is left unchanged.
                if (validateAddress()) {
                    com.norvirel.auriga.taxi.database.model.Address currentAddress = saveCurrentAddressToFavourites();
                    addAddressToBooking(currentAddress);
                    finish();
                }
            }

        });
    }

    /**
     * Hands the listener to the location finder and starts the search; the receiver it registers
     * is unregistered in onDestroy.
     */
    private void requestCurrentLocationUpdate() {
        currentLocationFinder.setLocationListener(locationListener);
        currentLocationFinder.findBestLocation();
    }

    /**
     * A house number is required only for the from address; via and to addresses are accepted
     * without one. With no address, no case passes.
     */
    private boolean validateAddress() {
        // The provider's task picks one of the three branches; its result is the return value
        // here.
        Boolean isValid = editedBookingProvider.new EditedAddressTask<Boolean>() {

            @Override
            public Boolean whenFrom() {
            	// Without a selection there is nothing to check, so no dialog is shown and OK does
            	// nothing.
            	if (address == null) 
            		return false;
                boolean houseNoEmpty = ValidatedGeocoder.isGoogleAddressElementEmpty(address.getSubThoroughfare());
                boolean isValid = true;
                if (houseNoEmpty) {
                    // The dialog explains why OK had no effect; the user stays on the map to fill
                    // in the number.
                    showNoHouseNoDialog();
                    isValid = false;
                }

                return isValid;
            }

            @Override
            public Boolean whenVia() { 
				return address != null;
            }

            @Override
            public Boolean whenTo() {
            	return address != null;
            }

        }.execute();
        return isValid;
    }

    private void showNoHouseNoDialog() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.setMessage(fillHouseNo);
        errorDialog.setTitle(noHouseNo);
        errorDialog.show();
    }

    /**
     * Loads the booking being edited, sets the given row into the slot the provider picks, and
     * writes the booking back; the booking database is closed only in onDestroy.
     */
    protected void addAddressToBooking(final com.norvirel.auriga.taxi.database.model.Address address) {

        BookingDao bookingDao = bookingDaoProvider.getBookingDao(this);
        final Booking booking = bookingDao.load(editedBookingProvider.getEditedBookingId());
        
        editedBookingProvider.new EditedAddressTask<Void>() {

            @Override
            public Void whenVia() {
                booking.setViaAddress(address);
				return null;
            }

            @Override
            public Void whenTo() {
                booking.setToAddress(address);
				return null;
            }

            @Override
            public Void whenFrom() {
                booking.setFromAddress(address);
				return null;
            }

        }.execute();

        bookingDao.update(booking);
    }

    
    /**
     * Looks for an active row with the same town, postcode, street and house number, passing "1"
     * to match the active column. When several rows match, the first returned is used; none gives
     * null.
     */
    private com.norvirel.auriga.taxi.database.model.Address tryFindSameActiveAddressAlreadyInDatabase(Address addressToCheck) {
        String[] columnNames = {
                AddressDao.Properties.TownOrDistrict.columnName, AddressDao.Properties.PostCode.columnName,
                AddressDao.Properties.StreetName.columnName, AddressDao.Properties.HouseNo.columnName,
                AddressDao.Properties.Active.columnName };

        String[] columnParameters = { addressToCheck.getLocality(), addressToCheck.getPostalCode(),
                addressToCheck.getThoroughfare(), addressToCheck.getSubThoroughfare(), "1", };

        List<com.norvirel.auriga.taxi.database.model.Address> addresses = DaoUtils.queryParametrized(
                addressDaoProvider.getAddressDao(this), columnNames, columnParameters);

        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /**
     * Reuses a matching active row so picking the same address twice updates one row instead of
     * adding a duplicate; its favourite flags are kept because defaults are set only on a miss.
     * The row's fields are then overwritten from the selection, including fresh coordinates,
     * before being written.
     */
    protected com.norvirel.auriga.taxi.database.model.Address saveCurrentAddressToFavourites() {

        if (address == null) {
            return null;
        } else {
            addressEntity = tryFindSameActiveAddressAlreadyInDatabase(address);

            if (addressEntity == null) {
                produceDefaultAddressEntity();
            }
            putAddressDataToAddresEntity();

            insertAddressEntityToDb();

            return addressEntity;
        }
    }

    private void insertAddressEntityToDb() {
        AddressDao addressDao = addressDaoProvider.getAddressDao(this);
        // insertOrReplace updates the row when a reused entity already has its key, and inserts a
        // new row when a fresh entity does not.
        addressDao.insertOrReplace(addressEntity);
    }

    private void putAddressDataToAddresEntity() {
        addressEntity.setHouseNo(address.getSubThoroughfare());
        addressEntity.setPostCode(address.getPostalCode());
        addressEntity.setStreetName(address.getThoroughfare());
        addressEntity.setTownOrDistrict(address.getLocality());
        addressEntity.setLatitude(address.getLatitude());
        addressEntity.setLongitude(address.getLongitude());
    }

    /**
     * New rows start as non-favourite for all three favourite flags and active, so later lookups
     * by tryFindSameActiveAddressAlreadyInDatabase can find them.
     */
    private void produceDefaultAddressEntity() {
        addressEntity = new com.norvirel.auriga.taxi.database.model.Address();
        addressEntity.setFavourite(false);
        addressEntity.setFavouriteFrom(false);
        addressEntity.setFavouriteTo(false);
        addressEntity.setActive(true);
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Reverse-geocodes the current map centre off the UI thread and updates the address text,
     * house-number field and shared selection with the result, showing the spinner for the
     * duration.
     */
    private void requestAddressUpdateOnCurrentlyPointedLocation() {
        RoboAsyncTask<ValidatedGeocoder.GeocoderResult> asyncTask = new RoboAsyncTask<ValidatedGeocoder.GeocoderResult>(
                this) {

            @Override
            protected void onPreExecute() throws Exception {
                progressCircle.setVisibility(View.VISIBLE);
                // The centre used for this lookup is recorded here, on the UI thread, and the
                // touch handler compares against it to decide whether the map has moved since.
                currentMapCenter = mapView.getMapCenter();
                super.onPreExecute();
            }

            @Override
            public ValidatedGeocoder.GeocoderResult call() throws Exception {
                // Runs on a background thread, reading the centre recorded in onPreExecute rather
                // than querying the map view.
                return ValidatedGeocoder.obtainAddressOfTheMapCenter(MapSearch.this, currentMapCenter);
            }

            @Override
            public void onSuccess(final ValidatedGeocoder.GeocoderResult result) {

                // The selection is replaced before the switch, whatever the validation result, so
                // OK later checks and saves whatever address the result holds.
                address = result.getAddress();

                switch (result.getValidationResult()) {
                case NO_ADDRESS:
                	backToDefaultTextFieldsValues();
                    break;
                case OK:
                    setTextFieldsFromAddress(result.getAddress());
                    break;
                case OUT_OF_BOUNDS:
                    setTextFieldsOutOfBounds();
                    break;
                default:
                    backToDefaultTextFieldsValues();                  
                    break;
                }

            }

            // An out-of-bounds point hides and clears the house number, so no stale number from an
            // earlier lookup remains.
            private void setTextFieldsOutOfBounds() {
                etHomeNumber.setText("");
                etHomeNumber.setVisibility(View.INVISIBLE);
                tvAddress.setText(outOfBounds);
            }

            private void setTextFieldsFromAddress(Address address) {
                String addressString = ValidatedGeocoder.buildAddressStringFromAddress(address);
                tvAddress.setText(addressString);
                etHomeNumber.setText(address.getSubThoroughfare());
                etHomeNumber.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                if (e instanceof NullPointerException) {
                    super.onException(e);
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, so the spinner is always hidden once the lookup
                // ends.
                super.onFinally();
                progressCircle.setVisibility(View.INVISIBLE);
            }
        };

        asyncTask.execute();
    }

    /**
     * Resets the screen to its empty state: no house number, and the prompt to drag the map.
     */
    private void backToDefaultTextFieldsValues() {
        etHomeNumber.setText("");
        etHomeNumber.setVisibility(View.INVISIBLE);
        tvAddress.setText(dragTheMap);
    }

    private void setCurrentMapPointingLocation(GeoPoint point) {
        moveMapViewToPoint(point);
    }

    /**
     * Builds a fresh overlay with one titled item at the point each call; the caller removes the
     * previous one first.
     */
    private void displayPointOnOverlay(GeoPoint point) {
        Drawable drawable = this.getResources().getDrawable(R.drawable.current_location_marker); 
        userLocationOverlay = new UserLocationItemizedOverlay(drawable, mapView);
        OverlayItem overlayItem = new OverlayItem(point, currentLocation, "");
        userLocationOverlay.addOverlay(overlayItem);
        mapOverlays.add(userLocationOverlay);
    }
    
    /**
     * Centres at once, then animates and sets the zoom, so the view is on the point even before
     * the animation finishes.
     */
    private void moveMapViewToPoint(GeoPoint point) {
        MapController mapController = mapView.getController();
        mapController.setCenter(point);
        mapController.animateTo(point);							
        mapController.setZoom(ZOOM_START_VALUE);
    }
    
    /**
     * Closes the booking database opened by addAddressToBooking and stops location updates so no
     * fix arrives after the map is gone.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        bookingDaoProvider.closeDb();
        currentLocationFinder.unregisterReceiver();
    }

    /**
     * Touch-only overlay: populate runs in the constructor because ItemizedOverlay needs it before
     * it is drawn.
     */
    private class MyTrackItemizedOverlay extends TrackItemizedOverlay{

        public MyTrackItemizedOverlay(Drawable defaultMarker, Context context) {
            super(defaultMarker);
            populate();
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
            int eventAction = event.getAction();
            switch(eventAction){
            case MotionEvent.ACTION_UP: 
                // On finger lift, a lookup starts only if the centre differs from the last
                // recorded one, so a plain tap or zoom without panning costs no geocode.
                if (!GeoCoordinatesUtil.areGeoPointsEqual(mapView.getMapCenter(), currentMapCenter)) { 
                    requestAddressUpdateOnCurrentlyPointedLocation();
                }
            break;
            default:
            }
            // The event is passed on to the parent class, so the map still handles the drag
            // itself.
            return super.onTouchEvent(event, mapView);
        }
    }
   
}
