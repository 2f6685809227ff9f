/*
 * Discards written bytes and only counts them; getCount gives the running total.
 */
package app.stream;

import java.io.OutputStream;

final class ByteCountingStream extends OutputStream {
  private long count;

  public ByteCountingStream() {
    count = 0;
  }

  long getCount() {
    return count;
  }

  @Override
  public void write(int b) {
    count += 1;
  }

  @Override
  public void write(byte[] b) {
    count += b.length;
  }

  @Override
  public void write(byte[] b, int off, int len) {
    // The off + len < 0 test catches int overflow when both values are large.
    if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
      throw new IndexOutOfBoundsException();
    }
    count += len;
  }
}
