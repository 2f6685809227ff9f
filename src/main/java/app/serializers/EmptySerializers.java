/*
 * Provides one shared zero-length Serializer array for callers that have none to return.
 */
package app.serializers;

import serial.Serializer;

public abstract class EmptySerializers {
  public static final Serializer[] EMPTY = new Serializer[0];
}
