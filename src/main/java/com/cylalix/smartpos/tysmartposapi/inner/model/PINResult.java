package com.cylalix.smartpos.tysmartposapi.inner.model;

/**
 * PIN数据类: the SDK's name for the service's {@link com.cylalix.smartpos.service.PINResult}
 */
public class PINResult extends com.cylalix.smartpos.service.PINResult {
}
