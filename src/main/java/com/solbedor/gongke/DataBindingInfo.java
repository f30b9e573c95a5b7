/*
 * Declares an empty public class with no fields or methods.
 */
package com.solbedor.gongke;

public class DataBindingInfo {
}
