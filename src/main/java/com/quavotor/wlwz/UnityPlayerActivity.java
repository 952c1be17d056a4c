/*
 * Subclass of MainActivity that adds nothing, exposing it under another name.
 */
package com.quavotor.wlwz;

public class UnityPlayerActivity extends MainActivity {

}
