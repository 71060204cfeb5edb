package net.selsania.korona.pos.calculations.core.receipt;

import java.util.Objects;

import net.selsania.korona.pos.calculations.core.ByteData;

/// Image data together with its type.
public record Image(
    Type type,
    ByteData data
) {
  public Image {
    Objects.requireNonNull(type);
    Objects.requireNonNull(data);
  }

  /// Type of image.
  public enum Type {
    /**
     * OTHER covers every format other than JPG and PNG.
     */
    JPG,
    OTHER,
    PNG,
  }
}
