package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates the annotated fields should be serialized
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Exported
{
}
