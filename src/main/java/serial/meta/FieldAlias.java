/*
 * Runtime-retained marker for fields or methods that gives one required name in value and optional
 * alternate names, empty by default.
 */
package serial.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public
@interface FieldAlias {

    String[] alternate() default {};

    String value();
}
