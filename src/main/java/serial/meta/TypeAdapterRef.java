/*
 * Runtime-retained annotation on types or fields naming one required class; Class<?> accepts any
 * class, with no bound at compile time.
 */
package serial.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public
@interface TypeAdapterRef {
    Class<?> value();
}
