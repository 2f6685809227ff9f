/*
 * Supplies the root BinaryField that BinaryDecoder maps onto a class.
 */
package serialization;

import java.io.IOException;

public interface BinarySource
{
	BinaryField read() throws IOException;
}
