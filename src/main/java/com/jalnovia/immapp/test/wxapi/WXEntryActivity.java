/*
 * Empty subclass of EntryActivity; all of its behavior is inherited from that parent.
 */
package com.jalnovia.immapp.test.wxapi;

public class WXEntryActivity extends EntryActivity {
}
