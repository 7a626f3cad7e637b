/*
 * String constants for storage keys and node names; Offers and Requests equal the node names that
 * the Threads tasks read.
 */
package com.lorbelix.a3qarat.Utils;

public class Names {
    public static final String shared = "shared";
    public static final String Offers = "offers";
    public static final String Requests = "requests";
    public static final String Cars = "cars";
    public static final String CarsRequestitemcount = "CarsRequestitemcount";
}
