/*
 * A callback contract that turns a reflected Field into a descriptive string.
 */
package com.symevan;

import java.lang.reflect.Field;

public interface FieldNameResolver {
	String describeField(Field field);
}
