/*
 * Declares an empty public class with no fields or methods.
 */
package com.cydaza;

public class OdmOverview {
}
