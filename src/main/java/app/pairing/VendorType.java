/*
 * Three vendor categories: two named ones and OTHER.
 */
package app.pairing;

public enum VendorType {
    SAMSUNG,
    XIAOMI,
    OTHER
}
