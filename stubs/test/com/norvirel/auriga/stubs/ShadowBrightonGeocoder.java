// Stand-in for the geocoding service in tests: a Robolectric shadow of android.location.Geocoder
// that answers from a small table of Brighton and Hove addresses instead of the network.
package com.norvirel.auriga.stubs;

import android.location.Address;
import android.location.Geocoder;

import com.norvirel.auriga.taxi.utils.geomath.GeoMathUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replaces Robolectric's ShadowGeocoder. The Geocoder constructor runs unshadowed (Robolectric's
 * ShadowServiceManager serves the location service it looks up).
 */
@Implements(Geocoder.class)
public class ShadowBrightonGeocoder {
	private static final double MAX_DISTANCE_METERS = 150;

	private record Row(String street, String number, String town, String postCode, double lat, double lon) {
	}

	/** More than 300 m apart; none near the sea at 50.80,-0.14. */
	private static final Row[] ROWS = {
		new Row("Pavilion Buildings", "4", "Brighton", "BN1 1EE", 50.8226, -0.1373),
		new Row("Queens Road", "45", "Brighton", "BN1 3XE", 50.8270, -0.1410),
		new Row("London Road", "90", "Brighton", "BN1 4JF", 50.8330, -0.1380),
		new Row("Lewes Road", "60", "Brighton", "BN2 3HU", 50.8350, -0.1280),
		new Row("Western Road", "120", "Brighton", "BN1 2AD", 50.8245, -0.1520),
		new Row("Church Road", "80", "Hove", "BN3 2EB", 50.8280, -0.1710),
		new Row("Portland Road", "150", "Hove", "BN3 5QL", 50.8340, -0.1870),
		// Within 8 km of the search centre 50.8225,-0.1372.
		new Row("Falmer Road", "12", "Woodingdean", "BN2 6LG", 50.8330, -0.0760),
		// In the app's bounding box, but about 9.3 km from the search centre.
		new Row("Falmer Road", "3", "Kingston", "BN7 3NT", 50.8780, -0.0380),
		// North of the bounding box (lat > 50.89), inside the search rectangle.
		new Row("Falmer Road", "7", "Poynings", "BN45 7AQ", 50.8920, -0.2000),
	};

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/** The nearest address at most 150 m away, or an empty list. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Row best = null;
		double bestDistance = MAX_DISTANCE_METERS;
		for (Row row : ROWS) {
			double d = GeoMathUtil.distanceInMeters(latitude, longitude, row.lat, row.lon);
			if (d <= bestDistance) {
				best = row;
				bestDistance = d;
			}
		}
		List<Address> result = new ArrayList<>();
		if (best != null && maxResults > 0) {
			result.add(toAddress(best));
		}
		return result;
	}

	/** Addresses whose "street, number, town, post code" contains the name (any case), inside the rectangle. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
			double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
		String name = locationName.toLowerCase(Locale.ROOT);
		List<Address> result = new ArrayList<>();
		for (Row row : ROWS) {
			String text = String.join(", ", row.street, row.number, row.town, row.postCode).toLowerCase(Locale.ROOT);
			if (result.size() < maxResults && text.contains(name) && row.lat >= lowerLeftLatitude && row.lat <= upperRightLatitude
					&& row.lon >= lowerLeftLongitude && row.lon <= upperRightLongitude) {
				result.add(toAddress(row));
			}
		}
		return result;
	}

	private static Address toAddress(Row row) {
		Address address = new Address(Locale.UK);
		address.setThoroughfare(row.street);
		address.setSubThoroughfare(row.number);
		address.setLocality(row.town);
		address.setPostalCode(row.postCode);
		address.setLatitude(row.lat);
		address.setLongitude(row.lon);
		address.setCountryCode("GB");
		return address;
	}
}
