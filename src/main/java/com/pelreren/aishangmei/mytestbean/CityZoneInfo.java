package com.pelreren.aishangmei.mytestbean;

/** A district of the region list; parent_id is its city. Its fields are a city's. */
public class CityZoneInfo extends CityNameInfo {
}
