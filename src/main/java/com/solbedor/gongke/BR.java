/*
 * Holds one constant, _all, set to zero.
 */
package com.solbedor.gongke;

public class BR {
    public static final int _all = 0;
}
