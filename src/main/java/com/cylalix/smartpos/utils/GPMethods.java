package com.cylalix.smartpos.utils;

/**
 * The SDK's GPMethods under the package service/OnlineResult imports it from.
 */
public class GPMethods extends com.cylalix.smartpos.tysmartposapi.utils.GPMethods {
}
