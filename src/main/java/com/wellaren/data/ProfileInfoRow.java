/*
 * Filled from a profile's customFields; a missing label or value becomes an empty string.
 */
package com.wellaren.data;

/** A label and its value, one row of a profile or statistics card. */
public final class ProfileInfoRow {
    public String label;
    public String value;
}
