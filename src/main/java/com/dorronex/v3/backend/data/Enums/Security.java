/*
 * Byte status codes, where zero means ENABLED and one means DISABLED.
 */
package com.dorronex.v3.backend.data.Enums;

public class Security
{
  public static final byte ENABLED = 0;
  public static final byte DISABLED = 1;
  public static final byte INVALID = 2;
  public static final byte VERSION_MISMATCH = 3;
}
