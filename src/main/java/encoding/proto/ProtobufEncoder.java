/*
 * Serializes objects into the protobuf wire format on an OutputStream. add, addInt and addLong
 * feed encodeValue, encodeInt or the varint writers, which start each value with a key made of the
 * field tag shifted left three bits and ORed with the wire type. encodeValue chooses a branch by
 * the runtime type of the value. Messages, map entries and fallback objects go through
 * encodeNested, which swaps out for a counting stream to learn the length before writing the real
 * bytes. Scalar encoders get the shared valueContext, which sends their single value back into
 * encodeValue or encodeInt.
 */
package encoding.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProtobufEncoder implements encoders.MessageContext {
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Reads the tag from the ProtoField entry in the field's annotations. A field without that entry
   * throws EncoderException, so every key written through this method needs it.
   */
  public static int tagOf(encoders.FieldInfo fieldDescriptor) {
    ProtoField annotation = (ProtoField) fieldDescriptor.annotations.get(ProtoField.class);
    if (annotation != null) {
      return ((ProtobufTag) annotation).tag;
    }
    throw new encoders.EncoderException("Field has no @Protobuf config");
  }

  /**
   * Descriptors named key and value, carrying tags 1 and 2.
   */
  public static final encoders.FieldInfo KEY_FIELD;
  public static final encoders.FieldInfo VALUE_FIELD;
  public static final builtin.BuiltInEncoder DEFAULT_INT_ENCODING;

  static {
    HashMap keyMap = maps.MapHelpers.hashMapOf(ProtoField.class, new ProtobufTag(1));
    KEY_FIELD = new encoders.FieldInfo("key", maps.MapHelpers.unmodifiableCopy(keyMap));
    HashMap valueMap = maps.MapHelpers.hashMapOf(ProtoField.class, new ProtobufTag(2));
    VALUE_FIELD = new encoders.FieldInfo("value", maps.MapHelpers.unmodifiableCopy(valueMap));
    DEFAULT_INT_ENCODING = new builtin.BuiltInEncoder(1);
  }

  /**
   * Not final because encodeNested points it at a counting stream while measuring and restores it
   * afterwards. Every write goes through this field, so nested encoders that call back into this
   * object follow the redirect.
   */
  public OutputStream out;
  public final HashMap objectEncoders;
  public final HashMap valueEncoders;
  public final builtin.BuiltInEncoder fallbackEncoder;

  public ProtobufEncoder(
      ByteArrayOutputStream outputStream,
      HashMap objectEncoders,
      HashMap valueEncoders,
      builtin.BuiltInEncoder fallbackEncoder) {
    this.out = outputStream;
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  @Override
  public final encoders.MessageContext add(encoders.FieldInfo fieldDescriptor, Object obj) throws IOException {
    encodeValue(fieldDescriptor, obj, true);
    return this;
  }

  @Override
  public final encoders.MessageContext addLong(encoders.FieldInfo fieldDescriptor, long value) throws IOException {
    // Zero is always omitted here, while encodeInt lets the caller decide. Wire type 0 is varint:
    // for tag 3 the key is (3 << 3) | 0 = 24.
    if (value != 0) {
      ProtoField annotation = (ProtoField) fieldDescriptor.annotations.get(ProtoField.class);
      if (annotation != null) {
        writeVarint32((((ProtobufTag) annotation).tag << 3) | 0);
        writeVarint64(value);
        return this;
      }
      throw new encoders.EncoderException("Field has no @Protobuf config");
    }
    return this;
  }

  @Override
  public final encoders.MessageContext addInt(encoders.FieldInfo fieldDescriptor, int value) throws IOException {
    encodeInt(fieldDescriptor, value, true);
    return this;
  }

  public final void encodeInt(encoders.FieldInfo fieldDescriptor, int value, boolean skipDefault)
      throws IOException {
    // With skipDefault false a zero is still written, which happens for collection elements and
    // for a false Boolean reached with skipDefault false.
    if (skipDefault && value == 0) {
      return;
    }

    ProtoField annotation = (ProtoField) fieldDescriptor.annotations.get(ProtoField.class);
    if (annotation != null) {
      writeVarint32((((ProtobufTag) annotation).tag << 3) | 0);
      // writeVarint32 shifts with >>>, so a negative int takes five bytes; -1 becomes 0xFF four
      // times, then 0x0F.
      writeVarint32(value);
      return;
    }
    throw new encoders.EncoderException("Field has no @Protobuf config");
  }

  public final void encodeValue(encoders.FieldInfo field, Object value, boolean skipDefault)
      throws IOException {
    // Null is dropped whatever skipDefault is, including null elements inside a collection.
    if (value == null) {
      return;
    }

    // Special case for CharSequence
    if (value instanceof CharSequence) {
      CharSequence charSequence = (CharSequence) value;
      if (skipDefault && charSequence.length() == 0) {
        return;
      }

      // Wire type 2 is length-delimited: the key, the byte length of the UTF-8 form, then the
      // bytes. The length counts encoded bytes, not chars, so a character that encodes to two
      // bytes counts as 2.
      writeVarint32((tagOf(field) << 3) | 2);
      byte[] bytes = charSequence.toString().getBytes(UTF_8);
      writeVarint32(bytes.length);
      out.write(bytes);
      return;
    }

    // Special case for collections
    if (value instanceof Collection) {
      // Each element is written with the same field key, repeated once per element. skipDefault is
      // false, so empty strings and zeros inside the collection are kept. An empty collection
      // writes nothing.
      Collection values = (Collection) value;
      for (Object nestedValue : values) {
        encodeValue(field, nestedValue, false);
      }
      return;
    }

    // Special case for maps
    if (value instanceof Map) {
      Map map = (Map) value;
      for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
        // Each entry is written by DEFAULT_INT_ENCODING as a nested length-delimited message under
        // this field. skipDefault false keeps entries whose encoding is empty.
        encodeNested(DEFAULT_INT_ENCODING, field, entry, false);
      }
      return;
    }

    // Special case for double
    if (value instanceof Double) {
      double doubleValue = (Double) value;
      // The == 0 test also matches -0.0, so with skipDefault a negative zero is omitted too.
      if (skipDefault && doubleValue == 0) {
        return;
      }
      // Wire type 1 is a fixed 64-bit little-endian value. The Float branch below uses wire type 5
      // with four bytes.
      writeVarint32(tagOf(field) << 3 | 1);
      out.write(ByteBuffer.allocate(8)
          .order(ByteOrder.LITTLE_ENDIAN)
          .putDouble(doubleValue)
          .array());
      return;
    }

    // Special case for float
    if (value instanceof Float) {
      float floatValue = (Float) value;
      if (skipDefault && floatValue == 0) {
        return;
      }
      writeVarint32(tagOf(field) << 3 | 5);
      out.write(ByteBuffer.allocate(4)
          .order(ByteOrder.LITTLE_ENDIAN)
          .putFloat(floatValue)
          .array());
      return;
    }

    // Special case for numbers
    if (value instanceof Number) {
      // Every other Number, including Integer, Short, Byte and Long, is widened to long and
      // written as a 64-bit varint, so a negative value takes ten bytes.
      long longValue = ((Number) value).longValue();
      if (skipDefault && longValue == 0) {
        return;
      }

      ProtoField annotation = (ProtoField) field.annotations.get(ProtoField.class);
      if (annotation != null) {
        writeVarint32((((ProtobufTag) annotation).tag << 3) | 0);
        writeVarint64(longValue);
        return;
      }
      throw new encoders.EncoderException("Field has no @Protobuf config");
    }

    // Special case for booleans
    if (value instanceof Boolean) {
      encodeInt(field, (boolean) value ? 1 : 0, skipDefault);
      return;
    }

    // Special case for byte[]
    if (value instanceof byte[]) {
      byte[] byteArray = (byte[]) value;
      if (skipDefault && byteArray.length == 0) {
        return;
      }

      writeVarint32((tagOf(field) << 3) | 2);
      writeVarint32(byteArray.length);
      out.write(byteArray);
      return;
    }

    // Other values: look for an object encoder registered for the class
    encoders.MessageEncoder objectEncoder = (encoders.MessageEncoder) objectEncoders.get(value.getClass());
    if (objectEncoder != null) {
      encodeNested(objectEncoder, field, value, skipDefault);
      return;
    }

    // Find a value encoder for the object type.
    encoders.GenericEncoder valueEncoder = (encoders.ScalarEncoder) valueEncoders.get(value.getClass());
    if (valueEncoder != null) {
      // The one context object is reused. Its flag, field and skipDefault are reset before each
      // call, so a value encoder always starts with no value written.
      ValueEncoderContext context = valueContext;
      context.valueWritten = false;
      context.field = field;
      context.ignoreDefault = skipDefault;
      valueEncoder.encode(value, context);
      return;
    }

    // Both enum branches pass true instead of skipDefault, so a number or ordinal of 0 is never
    // written, even inside a collection.
    if (value instanceof NumberedEnum) {
      // Values that carry their own number are written as that int.
      encodeInt(field, ((NumberedEnum) value).number(), true);
    } else if (value instanceof Enum) {
      encodeInt(field, ((Enum) value).ordinal(), true);
    } else {
      // Any other object with no registered encoder is written as a nested message by
      // fallbackEncoder.
      encodeNested(fallbackEncoder, field, value, skipDefault);
    }
  }

  public final void encodeNested(
      encoders.MessageEncoder encoder,
      encoders.FieldInfo field,
      Object value,
      boolean skipDefault)
      throws IOException {
      long enc;
      // First pass: while the encoder runs, out points at a counting stream, so its writes and
      // those of any nested calls back into this object are only counted. The finally block
      // restores out even when the encoder throws.
      try (ByteCountingStream b = new ByteCountingStream()) {
        b.count = 0L;
        OutputStream backup = out;
        out = b;
        try {
          encoder.encode(value, this);
        } finally {
          out = backup;
        }
        enc = b.count;
      }

      // With skipDefault set, a message whose encoding is empty is skipped. Otherwise a key and a
      // length of 0 are still written.
      if (skipDefault && enc == 0) {
        return;
      }

      writeVarint32((tagOf(field) << 3) | 2);
      writeVarint64(enc);
      // The second pass writes the real bytes, so the encoder must produce the same output both
      // times for the length prefix to match. Each level repeats both passes, so the work doubles
      // with each level of nesting.
      encoder.encode(value, this);
  }

  // Reused context handed to the value encoders.
  public final ValueEncoderContext valueContext = new ValueEncoderContext(this);

  /** Writes the byte representation of a 32 bit `int` out to output. */
  public final void writeVarint32(int value) throws IOException {
    while (true) {
      // Emits seven bits per byte, lowest bits first, with the high bit set on every byte but the
      // last; 300 gives 0xAC, then 0x02.
      if ((value & ~0x7F) == 0) {
        out.write(value);
        return;
      } else {
        out.write((value & 0x7F) | 0x80);
        value >>>= 7;
      }
    }
  }

  /** Writes the byte representation of a 64 bit `long` out to output. */
  public final void writeVarint64(long value) throws IOException {
    while (true) {
      if ((value & ~0x7FL) == 0) {
        out.write((int) value);
        return;
      } else {
        out.write(((int) value & 0x7F) | 0x80);
        value >>>= 7;
      }
    }
  }
}
