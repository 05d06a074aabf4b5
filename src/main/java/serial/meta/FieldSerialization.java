/*
 * Runtime-retained field annotation with two independent boolean flags, deserialize and serialize,
 * both readable through reflection at runtime.
 */
package serial.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public
@interface FieldSerialization {

    /** default true */
    boolean deserialize() default true;

    /** default true */
    boolean serialize() default true;
}
