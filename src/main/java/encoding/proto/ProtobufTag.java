/*
 * Implements the ProtoField annotation interface as a plain object, so a tag number can be
 * attached to a field descriptor at run time, as ProtobufEncoder does for its key and value
 * fields. intEncoding always returns DEFAULT, and equals accepts any ProtoField that has the same
 * tag and DEFAULT encoding.
 */
package encoding.proto;

public final class ProtobufTag implements ProtoField {
  public final int tag;

  public ProtobufTag(int tag) {
    this.tag = tag;
  }

  @Override
  public final Class annotationType() {
    return ProtoField.class;
  }

  @Override
  public final int tag() {
    return this.tag;
  }

  @Override
  public final IntegerEncoding intEncoding() {
    return IntegerEncoding.DEFAULT;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ProtoField)) return false;
    ProtoField rhs = (ProtoField) other;
    // Every tag uses the default integer encoding; the other annotation's own is compared.
    return this.tag == rhs.tag() && IntegerEncoding.DEFAULT.equals(rhs.intEncoding());
  }

  @Override
  public final int hashCode() {
    return (0xde0d66 ^ this.tag) + (IntegerEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
  }

  @Override
  public final String toString() {
    return "@com.google.firebase.encoders.proto.Protobuf(tag=" +
      this.tag + ", intEncoding=" + IntegerEncoding.DEFAULT + ")";
  }
}
