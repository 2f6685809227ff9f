package app.certificate;

import android.os.Bundle;

import java.util.Objects;

/** Options holding an optional API name. */
public class ApiKey {
  private final String api;

  public static ApiKeyBuilder builder() {
    return new ApiKeyBuilder();
  }

  /** A builder for {@link ApiKey}. */
  public static class ApiKeyBuilder {
    private String api;

    ApiKeyBuilder() {}

    /** Builds a new immutable instance of key options. */
    public ApiKey build() {
      return new ApiKey(api);
    }
  }

  /** The default instance, with no API set. */
  public static final ApiKey DEFAULT_KEY = builder().build();

  ApiKey(String api) {
    this.api = api;
  }

  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    // A null api leaves the "api" key out of the bundle rather than storing null.
    if (api != null) {
      bundle.putString("api", api);
    }
    return bundle;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof ApiKey)) {
      return false;
    }

    ApiKey other = (ApiKey) obj;
    // Equality and hashCode both depend only on api, which keeps them consistent.
    return Objects.equals(api, other.api);
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(api);
  }
}
