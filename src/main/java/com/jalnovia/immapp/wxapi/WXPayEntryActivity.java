/*
 * Declares an activity that adds no members of its own, so all its behavior comes from
 * EntryActivity.
 */
package com.jalnovia.immapp.wxapi;

public class WXPayEntryActivity extends EntryActivity {}
