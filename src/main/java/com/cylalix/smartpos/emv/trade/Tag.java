package com.cylalix.smartpos.emv.trade;

/** EMV tag numbers the kernel and the SDK exchange. */
public interface Tag {
}
