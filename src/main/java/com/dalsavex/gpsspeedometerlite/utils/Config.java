/*
 * Holds two fixed arrays of twelve coordinates each; they are read in parallel, so index i of both
 * gives one point.
 */
package com.dalsavex.gpsspeedometerlite.utils;

public class Config {
    public static final double[] pointsArrayLat = {30.743124, 30.743183, 30.743028, 30.742919, 30.742857, 30.742815, 30.742722, 30.742714, 30.742830, 30.742427, 30.742101, 30.741970};

    public static final double[] pointsArrayLng = {76.657292, 76.657341, 76.657296, 76.657246, 76.657107, 76.656922, 76.656164, 76.655889, 76.655898, 76.655916, 76.656042, 76.656227};
}
