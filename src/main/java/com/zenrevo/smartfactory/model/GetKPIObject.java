package com.zenrevo.smartfactory.model;

/**
 * Named by the KPI endpoints of the API interfaces; no screen calls them.
 */
public class GetKPIObject {
}
