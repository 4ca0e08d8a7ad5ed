/*
 * Declares PCMTRAccountHelper, a public class with no declared fields or methods.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.model;

public class PCMTRAccountHelper {

}
