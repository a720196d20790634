// Stand-in for the Aruba Meridian SDK's MeridianLocation (a device/indoor-location service, not served): an empty type.
package com.arubanetworks.meridian.location;

/**
 * A location fix. No fix is ever produced here.
 */
public class MeridianLocation {
}
