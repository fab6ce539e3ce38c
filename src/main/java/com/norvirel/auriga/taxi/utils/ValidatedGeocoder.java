/*
 * Checks geographic points and geocoder results against a configured bounding box, and turns
 * Android Geocoder addresses into short display strings. obtainAddressOfTheMapCenter rejects an
 * out-of-box point before any lookup. Otherwise it reverse-geocodes one address and reports the
 * outcome as a ValidationResult inside a GeocoderResult. getFromLocationName forward-geocodes a
 * name within bounds built from the configured search center and radius, then keeps only results
 * that pass both isOutOfBounds and isTooDistantToSearchCenter. The box limits are shared static
 * state read from Settings when the class initializes.
 */
package com.norvirel.auriga.taxi.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;
import com.norvirel.auriga.taxi.utils.geomath.Bounds;
import com.norvirel.auriga.taxi.utils.geomath.GeoMathUtil;
import com.norvirel.auriga.util.CommonUtil;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ValidatedGeocoder {
    
	/**
	 * Reverse lookup asks the geocoder for a single match, and only the first list element is
	 * examined anyway.
	 */
	private static final int MAX_RESULTS = 1;
    
    /**
     * The four box limits are read once, when the class is first initialized, so the settings must
     * be available by then and later changes to them are not seen here.
     */
    private static final double SEARCHRESULTSMINLAT = Settings.getInstance().getSettings().getBoundingBoxMinLat();
    private static final double SEARCHRESULTSMAXLAT = Settings.getInstance().getSettings().getBoundingBoxMaxLat();
    private static final double SEARCHRESULTSMINLON = Settings.getInstance().getSettings().getBoundingBoxMinLon();
    private static final double SEARCHRESULTSMAXLON = Settings.getInstance().getSettings().getBoundingBoxMaxLon();
	
	/**
	 * Converts the GeoPoint's microdegree integers through GeoCoordinatesUtil so they can be
	 * compared against the same limits as the double overload.
	 */
	private static boolean isOutOfBounds(GeoPoint point) {
		double lat = GeoCoordinatesUtil.geoPointIntToCoord(point.getLatitudeE6());
		double longi = GeoCoordinatesUtil.geoPointIntToCoord(point.getLongitudeE6());
		return isOutOfBounds(lat, longi);
	}

	/**
	 * Limits are inclusive: with a maximum latitude of 51.0, a point at exactly 51.0 is inside and
	 * 51.0001 is out.
	 */
	public static boolean isOutOfBounds(double lat, double longi) {
		return lat > SEARCHRESULTSMAXLAT || lat < SEARCHRESULTSMINLAT
				|| longi > SEARCHRESULTSMAXLON || longi < SEARCHRESULTSMINLON;
	}
	
	public enum ValidationResult  {
		OK, OUT_OF_BOUNDS, NO_ADDRESS
	}

	/**
	 * Fields are written directly by obtainAddressOfTheMapCenter, and the address stays null for
	 * every outcome except OK.
	 */
	public static class GeocoderResult {
		private Address result;
		private ValidationResult validationResult;
		public ValidationResult getValidationResult() {
			return validationResult;
		}
		public Address getAddress() {
			return result;
		}
	}

	public static GeocoderResult obtainAddressOfTheMapCenter(Context context, GeoPoint center) throws IOException {
		GeocoderResult result = new GeocoderResult();
		try {
			// An out-of-box center returns OUT_OF_BOUNDS without constructing a Geocoder or making
			// any lookup.
			if (isOutOfBounds(center)) {
				result.validationResult = ValidationResult.OUT_OF_BOUNDS;
			} else {
				Geocoder geocoder = new Geocoder(context);
				List<Address> addresses = geocoder.getFromLocation(GeoCoordinatesUtil.geoPointIntToCoord(center.getLatitudeE6()), 
						GeoCoordinatesUtil.geoPointIntToCoord(center.getLongitudeE6()), MAX_RESULTS);
				
				// An empty list and a first address that isAddressEmpty rejects both yield
				// NO_ADDRESS.
				if (addresses.isEmpty() || isAddressEmpty(addresses.get(0))) {
					result.validationResult = ValidationResult.NO_ADDRESS;
				} else {
					result.result = addresses.get(0);
					result.validationResult = ValidationResult.OK;
				}
			}
		} catch (IOException e) {
			// Lookup failures are reported to the caller as NO_ADDRESS rather than passed on as an
			// exception.
			result.validationResult = ValidationResult.NO_ADDRESS;
		}
		
		return result;
	}
	
	// An address counts as empty when it has neither a postal code nor a locality.
	private static boolean isAddressEmpty(Address address) {
		boolean result = true;
		if (address != null) {
		    result = isGoogleAddressElementEmpty(address.getPostalCode());
		    result = result && isGoogleAddressElementEmpty(address.getLocality());
		}
		return result;
	}

    public static boolean isGoogleAddressElementEmpty(String string) {
        // Literal text "null" in any case, such as "NULL", counts as empty in addition to whatever
        // CommonUtil treats as empty.
        return CommonUtil.isStringEmpty(string) || "null".equalsIgnoreCase(string);
    }
    
    /**
     * Stricter than isAddressEmpty, since it requires both a thoroughfare and a postal code; a
     * null address yields false because the && short-circuits before any getter is called.
     */
    public static boolean isGoogleAddressValid(Address address) {
        boolean result = (address != null);
        result = result && (!isGoogleAddressElementEmpty(address.getThoroughfare()));
        result = result && (!isGoogleAddressElementEmpty(address.getPostalCode()));
        return result;
    }
    
    /**
     * Joins thoroughfare, locality and postal code with ", " and skips empty parts. With no postal
     * code, "Main Street" and "Springfield" give "Main Street, Springfield, " with the separator
     * left in place, and all-empty parts give an empty string.
     */
    public static String buildAddressStringFromAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        if (!isGoogleAddressElementEmpty(address.getThoroughfare())) {
            builder.append(address.getThoroughfare()).append(", ");
        }
        if (!isGoogleAddressElementEmpty(address.getLocality())) {
            builder.append(address.getLocality()).append(", ");
        }
        if (!isGoogleAddressElementEmpty(address.getPostalCode())) {
            builder.append(address.getPostalCode());
        }
        return builder.toString();
    }
    
    /**
     * Same layout for the database entity, but without the "null" text check that
     * isGoogleAddressElementEmpty applies.
     */
    public static String buildAddressStringFromAddressEntity(com.norvirel.auriga.taxi.database.model.Address address) {
        StringBuilder builder = new StringBuilder();
        if (CommonUtil.isStringNotEmpty(address.getStreetName())) {
            builder.append(address.getStreetName()).append(", ");
        }
        if (CommonUtil.isStringNotEmpty(address.getTownOrDistrict())) {
            builder.append(address.getTownOrDistrict()).append(", ");
        }
        if (CommonUtil.isStringNotEmpty(address.getPostCode())) {
            builder.append(address.getPostCode());
        }
        return builder.toString();
    }
    
    public static List<Address> getFromLocationName(Context context, String locationName, int maxResults) throws IOException {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses_within_radius_returned = new ArrayList<Address>();
        CustomizationSettings settings = Settings.getInstance().getSettings();
        // The three settings are strings parsed here, so a non-numeric value throws
        // NumberFormatException before any lookup.
        double lat = Double.parseDouble(settings.getGooglePlaceLocationLat());
        double longitude = Double.parseDouble(settings.getGooglePlaceLocationLong());
        double radius = Double.parseDouble(settings.getGooglePlaceRadius());
        Bounds bounds = new Bounds(lat, longitude, radius);
        // maxResults caps the geocoder's answer before filtering, so the returned list can be
        // shorter than maxResults, or empty.
        List<Address> addressesReturned = geocoder.getFromLocationName(locationName, maxResults, bounds.getLowerLeftLatDeg(), 
                bounds.getLowerLeftLongDeg(), bounds.getUpperRightLatDeg(), bounds.getUpperRightLongDeg());
        if(addressesReturned != null) {
            for(Address addressReturned : addressesReturned) {
                // Both tests must pass: a result inside the bounding box but farther than the
                // radius from the configured center is still dropped.
                if(!ValidatedGeocoder.isOutOfBounds(addressReturned.getLatitude(), addressReturned.getLongitude()) 
                        && !ValidatedGeocoder.isTooDistantToSearchCenter(addressReturned.getLatitude(), addressReturned.getLongitude(),
                                lat, longitude, radius)) {
                    addresses_within_radius_returned.add(addressReturned);
                }
            }
        }

        return addresses_within_radius_returned;
    }
    
    public static boolean isTooDistantToSearchCenter(double addressLat, double addressLon, double searchCenterLat, 
            double searchCenterLon, double searchRadiusMeters) {
        double distance = GeoMathUtil.distanceInMeters(addressLat, addressLon, searchCenterLat, searchCenterLon);
        // A distance equal to the radius counts as close enough: for a radius of 5000, a distance
        // of 5000 is kept and 5000.1 is too distant.
        return distance > searchRadiusMeters;
    }
}
