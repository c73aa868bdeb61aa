/*
 * Empty subclass of EntryActivity; it adds no members and inherits all of its behavior.
 */
package com.jalnovia.immapp.test.wxapi;

public class WXPayEntryActivity extends EntryActivity {
}
