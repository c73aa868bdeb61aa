/*
 * Maps a book rotation choice to an orientation value, and UNSPECIFIED defers to a default that
 * the caller supplies.
 */
package com.almetix.iapppdf.common.settings.types;

public enum BookRotationType {
	UNSPECIFIED(null),
	LANDSCAPE(RotationType.SENSOR_LANDSCAPE),
	PORTRAIT(RotationType.SENSOR_PORTRAIT);

	private final RotationType orientation;

	private BookRotationType(RotationType orientation) {
		this.orientation = orientation;
	}

	/**
	 * The stored orientation is null only for UNSPECIFIED, so defRotation is read only in that
	 * case and must then be non-null.
	 */
	public int getOrientation(RotationType defRotation) {
		return orientation != null
			? orientation.getOrientation()
			: defRotation.getOrientation();
	}
}
