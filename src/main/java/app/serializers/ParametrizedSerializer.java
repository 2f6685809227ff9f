/*
 * Extends Serializer with accessors for child and type-parameter serializers. The nested defaults
 * class returns the shared empty array for implementations that have no type parameters.
 */
package app.serializers;

import serial.Serializer;

public interface ParametrizedSerializer extends Serializer {

  Serializer[] childSerializers();

  Serializer[] typeParametersSerializers();

  abstract class SerializerDefaults {
    public static Serializer[] defaultTypeParameters(ParametrizedSerializer self) {
      return EmptySerializers.EMPTY;
    }
  }
}
