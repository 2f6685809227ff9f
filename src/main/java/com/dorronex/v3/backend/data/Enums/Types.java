/*
 * Byte codes for element kinds, from the two box layouts at 0 and 1 through AREA at 24.
 */
package com.dorronex.v3.backend.data.Enums;

public class Types
{
  public static final byte HORIZONTAL = 0; // A horizontal box 
  public static final byte VERTICAL   = 1; // A Vertical box
  
  public static final byte RELATIVE   = 2;
  
  /**
   * Control kinds run from BUTTON at 3 to TOUCH at 17 without gaps.
   */
  public static final byte BUTTON   = 3;
  public static final byte LABEL    = 4;
  public static final byte LIST     = 5;
  public static final byte ITEM     = 6;
  public static final byte SLIDER   = 7;
  public static final byte ACTION   = 8;
  public static final byte MESSAGE  = 9;
  public static final byte DIALOG   = 10;
  public static final byte INPUT    = 11;
  public static final byte ORB      = 12;
  public static final byte IMAGE    = 13;
  public static final byte TEXTBOX  = 14;
  public static final byte TOGGLE   = 15;
  public static final byte TORB     = 16;
  public static final byte TOUCH    = 17;
  
  /**
   * Codes 18 and 19 are unassigned, so this group starts at 20 and no constant here maps to those
   * values.
   */
  public static final byte GRID   = 20;
  public static final byte ROW    = 21;
  public static final byte TABS   = 22;
  
  public static final byte SPACE  = 23;
  public static final byte AREA   = 24;
}
