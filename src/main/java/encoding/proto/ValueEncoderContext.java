/*
 * Adapts ProtobufEncoder for scalar value encoders. The encoder sets field and ignoreDefault
 * before each use, and add or addBoolean forwards a single value to encodeValue or encodeInt for
 * that field.
 */
package encoding.proto;

import java.io.IOException;

public final class ValueEncoderContext implements encoders.ScalarContext {
  public final ProtobufEncoder encoder;
  public encoders.FieldInfo field;
  public boolean valueWritten;
  public boolean ignoreDefault;

  public ValueEncoderContext(ProtobufEncoder encoder) {
    this.valueWritten = false;
    this.ignoreDefault = false;
    this.encoder = encoder;
  }

  @Override
  public final encoders.ScalarContext add(String value) throws IOException {
    // valueWritten allows one value per use. A second add of either kind throws until the encoder
    // resets the flag.
    if (valueWritten) {
      throw new encoders.EncoderException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueWritten = true;
    encoder.encodeValue(field, value, ignoreDefault);
    return this;
  }

  @Override
  public final encoders.ScalarContext addBoolean(boolean value) throws IOException {
    if (valueWritten) {
      throw new encoders.EncoderException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueWritten = true;
    encoder.encodeInt(field, value ? 1 : 0, ignoreDefault);
    return this;
  }
}
