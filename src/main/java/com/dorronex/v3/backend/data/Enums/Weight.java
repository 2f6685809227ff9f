/*
 * Holds one byte constant, WRAP, whose value is zero.
 */
package com.dorronex.v3.backend.data.Enums;

public class Weight
{
  public static final byte WRAP = 0;
}
