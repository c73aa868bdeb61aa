package com.cylalix.smartpos.emv.trade;

/** Implemented by the classes that exchange EMV data objects with the kernel (the tags are written in place as numbers). */
public interface Tag {
}
