/*
 * Single-method contract turning an input byte array and payload size into bytes.
 */
package unnamed;

public interface ByteTransform {
    byte[] transform(byte[] input, int payloadSize);
}
