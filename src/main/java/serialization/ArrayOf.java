/*
 * Names the element class of a list field, which the decoder loads by name.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ArrayOf
{
	String value() default "";
}
