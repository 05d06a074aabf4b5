/*
 * Runtime-retained annotation for fields or types holding one required double; it has the same
 * shape as PriorityWeight but is a distinct type.
 */
package serial.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public
@interface ScoreWeight {

    double value();
}
