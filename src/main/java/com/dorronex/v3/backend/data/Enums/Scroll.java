package com.dorronex.v3.backend.data.Enums;

/**
 * Scroll modes. None is 0, which is also the value of an unset byte field.
 */
public class Scroll
{
  public static final byte None = 0;
  public static final byte Vertical = 1;
  public static final byte Horizontal = 2;
  public static final byte Both = 3;
  public static final byte Stretch = 4;  //Grows and shrinks to the unoccupied space
}
