/*
 * Serializable holder for a single double value.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;

public class ValueObject implements Serializable {
    public double value;
}
