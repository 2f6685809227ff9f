package com.dorronex.v3.backend.data.Enums;

/**
 * Event codes as bytes. Each value must stay distinct, because renumbering one changes the meaning
 * of any byte that already holds it.
 */
public class Event
{
  public static final byte CLICK     = 0;  // A quick press of a button
  public static final byte ITEM      = 1;  // An item has changed
  public static final byte LONG      = 2;  // A long click of a button
  public static final byte PROGRESS  = 3;  // Progress has updated
  public static final byte START     = 4;  // Play has started playing
  public static final byte STOP      = 5;  // Button Has been Stopped or released or Play has stopped playing
  public static final byte CANCEL    = 6;  // Cancel a repeat, gesture or button
  public static final byte KEYBOARD  = 7;  // Simulate a string of key presses.
  public static final byte MOUSE     = 8;  // Simulate a "movement" from last point to target point
  public static final byte KEY       = 9;  // Simulate a single key press
  public static final byte LAUNCH    = 10; // Launch a URI
  public static final byte PHONE     = 11; // Tell Android to call phone
}
