package com.quaravex.util;

/**
 * Element type of TravelInfomationActivity's GroupList, which nothing fills yet.
 */
public class Group {
}
