package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import res.Styleable;

/**
 * Contains a set of attributes that determine the shapes of corners and edges of a shape.
 */
public class ShapeModel {

  /** Maps corner sizes when a {@link ShapeModel} is transformed. */
  public interface CornerSizeMapper {
    /** Maps the given {@link CornerSize} to the new created {@link CornerSize} to be used by the shape model. */
    @NonNull
    CornerSize map(@NonNull CornerSize cornerSize);
  }

  /** Returns a new {@code Builder} object. */
  @NonNull
  public static Builder builder() {
    // The builder starts with default corner and edge treatments and an absolute size of 0 for
    // every corner.
    return new Builder();
  }

  /** Returns a new {@code Builder} object, to build a {@link ShapeModel} with attributes from the given style. */
  @NonNull
  public static Builder builderFromStyle(@NonNull Context context, int defaultStyleAttr, @StyleRes int styleRes) {
    // Any corner the style gives no size for gets an absolute size of 0.
    return builderFromStyleWithDefault(context, defaultStyleAttr, styleRes, 0);
  }

  /**
   * Wraps a pixel size as an absolute CornerSize, then reads the style against it.
   */
  @NonNull
  private static Builder builderFromStyleWithDefault(
          @NonNull Context context,
          int defaultStyleAttr,
          @StyleRes int styleRes,
          int defaultCornerSize) {
    return builderFromStyleInternal(context, defaultStyleAttr, styleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  /**
   * Reads the ShapeAppearance attributes. A corner's family falls back to cornerFamily and then 0.
   * A corner's size falls back to cornerSize and then defaultCornerSize.
   */
  @NonNull
  private static Builder builderFromStyleInternal(
          @NonNull Context context,
          int defaultStyleAttr,
          @StyleRes int styleRes,
          @NonNull CornerSize defaultCornerSize) {
    // With an overlay, the base style becomes the theme of a wrapper context and the overlay is
    // the style that is read. Overlay values take precedence over the base style.
    if (styleRes != 0) {
      context = new ContextThemeWrapper(context, defaultStyleAttr);
      defaultStyleAttr = styleRes;
    }
    TypedArray a = context.obtainStyledAttributes(defaultStyleAttr, Styleable.ShapeAppearance);
    try {
      // The shared family and size are read first because they are the defaults for the per-corner
      // lookups below.
      int familyDefault = a.getInt(Styleable.ShapeAppearance_cornerFamily, 0);
      int cornerFamilyTopLeft = a.getInt(Styleable.ShapeAppearance_cornerFamilyTopLeft, familyDefault);
      int cornerFamilyTopRight = a.getInt(Styleable.ShapeAppearance_cornerFamilyTopRight, familyDefault);
      int cornerFamilyBottomRight = a.getInt(Styleable.ShapeAppearance_cornerFamilyBottomRight, familyDefault);
      int cornerFamilyBottomLeft = a.getInt(Styleable.ShapeAppearance_cornerFamilyBottomLeft, familyDefault);
      CornerSize cornerSize = getCornerSize(a, Styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize cornerSizeTopLeft = getCornerSize(a, Styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      CornerSize cornerSizeTopRight = getCornerSize(a, Styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
      CornerSize cornerSizeBottomRight = getCornerSize(a, Styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
      CornerSize cornerSizeBottomLeft = getCornerSize(a, Styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);
      return new Builder()
              .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
              .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
              .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
              .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
    } finally {
      // Runs after the return value is built, and also when building throws, so the array is
      // always recycled.
      a.recycle();
    }
  }

  /**
   * Returns a new {@code Builder} object, to build a {@link ShapeModel} with attributes from the view attributes
   * specified in the given layout.
   */
  public static Builder builderFromAttributes(
          Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return builderFromAttributesWithDefault(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  /**
   * Resolves the view's shapeAppearance and shapeAppearanceOverlay references, each 0 when unset.
   * The base reference is passed as the style and the overlay as the layer read on top of it.
   */
  public static Builder builderFromAttributesInternal(
          Context context,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes,
          CornerSize defaultCornerSize) {
    TypedArray shapeAppearanceAttr =
            context.obtainStyledAttributes(attrs, Styleable.ShapeView, defStyleAttr, defStyleRes);
    int shapeAppearanceResId = shapeAppearanceAttr.getResourceId(Styleable.ShapeView_shapeAppearance, 0);
    int shapeAppearanceOverlayResId = shapeAppearanceAttr.getResourceId(Styleable.ShapeView_shapeAppearanceOverlay, 0);
    // Only the two resource ids are needed, so the array is recycled before the style is read.
    shapeAppearanceAttr.recycle();

    return builderFromStyleInternal(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  @NonNull
  public static Builder builderFromAttributesWithDefault(
          Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
    return builderFromAttributesInternal(context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  /**
   * Returns defaultValue when the attribute is absent or is neither a dimension nor a fraction.
   */
  @NonNull
  private static CornerSize getCornerSize(TypedArray a, int index, @NonNull CornerSize defaultValue) {
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultValue;
    }
    // A dimension becomes whole pixels, e.g. 4dp at density 2.0 gives 8. A fraction uses base 1,
    // so "50%" gives a relative size of 0.5.
    return value.type == TypedValue.TYPE_DIMENSION
            ? new AbsoluteCornerSize(
            TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()))
            : value.type == TypedValue.TYPE_FRACTION
            ? new RelativeCornerSize(value.getFraction(1.0f, 1.0f))
            : defaultValue;
  }

  public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);

  @NonNull
  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  @NonNull
  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

  /** Returns how much the corner area of bottom left corner will cover in x-axis and y-axis. */
  @NonNull
  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  @NonNull
  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

  /** Returns how much the corner area of bottom right corner will cover in x-axis and y-axis. */
  @NonNull
  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  @NonNull
  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  @NonNull
  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  @NonNull
  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  @NonNull
  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

  /** Returns how much the corner area of top left corner will cover in x-axis and y-axis. */
  @NonNull
  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  @NonNull
  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

  /** Returns how much the corner area of top right corner will cover in x-axis and y-axis. */
  @NonNull
  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  @NonNull
  CornerTreatment topLeftCorner;
  @NonNull
  CornerTreatment topRightCorner;
  @NonNull
  CornerTreatment bottomRightCorner;
  @NonNull
  CornerTreatment bottomLeftCorner;
  @NonNull
  CornerSize topLeftCornerSize;
  @NonNull
  CornerSize topRightCornerSize;
  @NonNull
  CornerSize bottomRightCornerSize;
  @NonNull
  CornerSize bottomLeftCornerSize;
  @NonNull
  EdgeTreatment topEdge;
  @NonNull
  EdgeTreatment rightEdge;
  @NonNull
  EdgeTreatment bottomEdge;
  @NonNull
  EdgeTreatment leftEdge;

  /**
   * The result depends on bounds, because each corner size is resolved against them before the
   * four are compared.
   */
  public boolean isRoundRect(@NonNull RectF bounds) {
    // getClass().equals rejects subclasses of EdgeTreatment. The corner checks below use
    // instanceof, so RoundedCornerTreatment subclasses pass.
    boolean simpleSide =
            leftEdge.getClass().equals(EdgeTreatment.class)
                    && rightEdge.getClass().equals(EdgeTreatment.class)
                    && topEdge.getClass().equals(EdgeTreatment.class)
                    && bottomEdge.getClass().equals(EdgeTreatment.class);
    // Resolved sizes are compared with exact float equality against the top-left value.
    float boundsTopLeftCornerSize = topLeftCornerSize.getCornerSize(bounds);
    boolean cornerEquivalence =
            topRightCornerSize.getCornerSize(bounds) == boundsTopLeftCornerSize
                    && bottomLeftCornerSize.getCornerSize(bounds) == boundsTopLeftCornerSize
                    && bottomRightCornerSize.getCornerSize(bounds) == boundsTopLeftCornerSize;
    boolean corner =
            topRightCorner instanceof RoundedCornerTreatment
                    && topLeftCorner instanceof RoundedCornerTreatment
                    && bottomRightCorner instanceof RoundedCornerTreatment
                    && bottomLeftCorner instanceof RoundedCornerTreatment;

    return simpleSide && cornerEquivalence && corner;
  }

  @NonNull
  public Builder toBuilder() {
    // The builder gets the same treatment and size objects as this model. Nothing is copied.
    return new Builder(this);
  }

  @NonNull
  public ShapeModel withUniformCornerSize(float cornerSize) {
    // Only the four sizes change, as absolute values. Corner treatments and edges are kept.
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  @NonNull
  public ShapeModel withCornerSize(@NonNull CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /**
   * Returns a new {@link ShapeModel} by applying the given {@link CornerSizeMapper} on the corner sizes of the current
   * {@link ShapeModel}.
   */
  @NonNull
  public ShapeModel transformCornerSizes(@NonNull CornerSizeMapper mapper) {
    // The mapper is called once per corner, in the order top-left, top-right, bottom-left,
    // bottom-right. It must not return null.
    return toBuilder()
            .setTopLeftCornerSize(mapper.map(getTopLeftCornerSize()))
            .setTopRightCornerSize(mapper.map(getTopRightCornerSize()))
            .setBottomLeftCornerSize(mapper.map(getBottomLeftCornerSize()))
            .setBottomRightCornerSize(mapper.map(getBottomRightCornerSize()))
            .build();
  }

  /**
   * Takes the builder's objects by reference, so the builder can keep being used after build().
   */
  private ShapeModel(@NonNull ShapeModel.Builder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomRightCorner = builder.bottomRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;
    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;
    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }

  /**
   * Matches the Builder defaults: default treatments, default edges and absolute 0 sizes.
   */
  public ShapeModel() {
    topLeftCorner = CornerTreatments.createDefaultCornerTreatment();
    topRightCorner = CornerTreatments.createDefaultCornerTreatment();
    bottomRightCorner = CornerTreatments.createDefaultCornerTreatment();
    bottomLeftCorner = CornerTreatments.createDefaultCornerTreatment();
    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);
    topEdge = CornerTreatments.createDefaultEdgeTreatment();
    rightEdge = CornerTreatments.createDefaultEdgeTreatment();
    bottomEdge = CornerTreatments.createDefaultEdgeTreatment();
    leftEdge = CornerTreatments.createDefaultEdgeTreatment();
  }

  /** Builder for creating new ShapeModel instances. */
  public static final class Builder {
    @NonNull
    private CornerTreatment topLeftCorner = CornerTreatments.createDefaultCornerTreatment();
    @NonNull
    private CornerTreatment topRightCorner = CornerTreatments.createDefaultCornerTreatment();
    @NonNull
    private CornerTreatment bottomRightCorner = CornerTreatments.createDefaultCornerTreatment();
    @NonNull
    private CornerTreatment bottomLeftCorner = CornerTreatments.createDefaultCornerTreatment();
    @NonNull
    private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);
    @NonNull
    private EdgeTreatment topEdge = CornerTreatments.createDefaultEdgeTreatment();
    @NonNull
    private EdgeTreatment rightEdge = CornerTreatments.createDefaultEdgeTreatment();
    @NonNull
    private EdgeTreatment bottomEdge = CornerTreatments.createDefaultEdgeTreatment();
    @NonNull
    private EdgeTreatment leftEdge = CornerTreatments.createDefaultEdgeTreatment();

    public Builder() {}

    /** Returns the size held by a rounded or cut corner treatment, or -1 for any other treatment. */
    private static float getTreatmentSize(
            @NonNull CornerTreatment cornerTreatment) {
      if (cornerTreatment instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment) cornerTreatment).radius;
      } else if (cornerTreatment instanceof CutCornerTreatment) {
        return ((CutCornerTreatment) cornerTreatment).size;
      }
      return -1;
    }

    /** Sets the size of top-left corner as an absolute value. */
    @NonNull
    public Builder setTopLeftCornerSize(float topLeftCornerSize) {
      this.topLeftCornerSize = new AbsoluteCornerSize(topLeftCornerSize);
      return this;
    }

    /** Sets the size of top-left corner. */
    @NonNull
    public Builder setTopLeftCornerSize(@NonNull CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    /** Sets the corner type and corner size of the top-right corner. */
    @NonNull
    public Builder setTopRightCorner(
            int cornerFamily, @NonNull CornerSize cornerSize) {
      // The treatment is set first because it may overwrite the size with its own. Setting
      // cornerSize second makes it the final size.
      return setTopRightCorner(CornerTreatments.createCornerTreatment(cornerFamily))
              .setTopRightCornerSize(cornerSize);
    }

    /** Sets the corner type of the top-right corner. */
    @NonNull
    public Builder setTopRightCorner(
            @NonNull CornerTreatment topRightCorner) {
      // A rounded or cut treatment also replaces the current size with its own radius or size. Any
      // other treatment leaves the size as it was.
      this.topRightCorner = topRightCorner;
      float size = getTreatmentSize(topRightCorner);
      if (size != -1) {
        setTopRightCornerSize(size);
      }
      return this;
    }

    /** Sets the size of top-right corner as an absolute value. */
    @NonNull
    public Builder setTopRightCornerSize(float topRightCornerSize) {
      this.topRightCornerSize = new AbsoluteCornerSize(topRightCornerSize);
      return this;
    }

    /** Sets the size of top-right corner. */
    @NonNull
    public Builder setTopRightCornerSize(@NonNull CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    /** Returns the new {@link ShapeModel}. */
    @NonNull
    public ShapeModel build() {
      // Every call returns a new model holding the builder's current objects.
      return new ShapeModel(this);
    }

    /** Sets one {@code cornerSize} as the size of all four corners. */
    @NonNull
    public Builder setAllCornerSizes(float cornerSize) {
      return setTopLeftCornerSize(cornerSize)
              .setTopRightCornerSize(cornerSize)
              .setBottomRightCornerSize(cornerSize)
              .setBottomLeftCornerSize(cornerSize);
    }

    /** Sets one {@link CornerSize} as the size of all four corners. */
    @NonNull
    public Builder setAllCornerSizes(@NonNull CornerSize cornerSize) {
      return setTopLeftCornerSize(cornerSize)
              .setTopRightCornerSize(cornerSize)
              .setBottomLeftCornerSize(cornerSize)
              .setBottomRightCornerSize(cornerSize);
    }

    /** Sets the corner type and corner size of the bottom-left corner. */
    @NonNull
    public Builder setBottomLeftCorner(
            int cornerFamily, @NonNull CornerSize cornerSize) {
      return setBottomLeftCorner(CornerTreatments.createCornerTreatment(cornerFamily))
              .setBottomLeftCornerSize(cornerSize);
    }

    /** Sets the corner type of the bottom-left corner. */
    @NonNull
    public Builder setBottomLeftCorner(
            @NonNull CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float size = getTreatmentSize(bottomLeftCorner);
      if (size != -1) {
        setBottomLeftCornerSize(size);
      }
      return this;
    }

    /** Sets the size of bottom-left corner as an absolute value. */
    @NonNull
    public Builder setBottomLeftCornerSize(float bottomLeftCornerSize) {
      this.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftCornerSize);
      return this;
    }

    /** Sets the size of bottom-left corner. */
    @NonNull
    public Builder setBottomLeftCornerSize(@NonNull CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

    /** Sets the corner type and corner size of the bottom-right corner. */
    @NonNull
    public Builder setBottomRightCorner(
            int cornerFamily, @NonNull CornerSize cornerSize) {
      return setBottomRightCorner(CornerTreatments.createCornerTreatment(cornerFamily))
              .setBottomRightCornerSize(cornerSize);
    }

    /** Sets the corner type of the bottom-right corner. */
    @NonNull
    public Builder setBottomRightCorner(
            @NonNull CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float size = getTreatmentSize(bottomRightCorner);
      if (size != -1) {
        setBottomRightCornerSize(size);
      }
      return this;
    }

    /** Sets the size of bottom-right corner as an absolute value. */
    @NonNull
    public Builder setBottomRightCornerSize(float bottomRightCornerSize) {
      this.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightCornerSize);
      return this;
    }

    /** Sets the size of bottom-right corner. */
    @NonNull
    public Builder setBottomRightCornerSize(@NonNull CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    /** Sets the corner type and corner size of the top-left corner. */
    @NonNull
    public Builder setTopLeftCorner(
            int cornerFamily, @NonNull CornerSize cornerSize) {
      return setTopLeftCorner(CornerTreatments.createCornerTreatment(cornerFamily))
              .setTopLeftCornerSize(cornerSize);
    }

    /** Sets the corner type of the top-left corner. */
    @NonNull
    public Builder setTopLeftCorner(
            @NonNull CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float size = getTreatmentSize(topLeftCorner);
      if (size != -1) {
        setTopLeftCornerSize(size);
      }
      return this;
    }

    /**
     * A shallow copy: treatments, sizes and edges are shared with other.
     */
    public Builder(@NonNull ShapeModel other) {
      topLeftCorner = other.topLeftCorner;
      topRightCorner = other.topRightCorner;
      bottomRightCorner = other.bottomRightCorner;
      bottomLeftCorner = other.bottomLeftCorner;
      topLeftCornerSize = other.topLeftCornerSize;
      topRightCornerSize = other.topRightCornerSize;
      bottomRightCornerSize = other.bottomRightCornerSize;
      bottomLeftCornerSize = other.bottomLeftCornerSize;
      topEdge = other.topEdge;
      rightEdge = other.rightEdge;
      bottomEdge = other.bottomEdge;
      leftEdge = other.leftEdge;
    }
  }
}
