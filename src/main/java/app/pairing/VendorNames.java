/*
 * Holds a fixed, immutable one-element set of vendor names.
 */
package app.pairing;

import java.util.Collections;
import java.util.Set;

public abstract class VendorNames {

    public static final Set vendors = Collections.singleton("acer");
}
