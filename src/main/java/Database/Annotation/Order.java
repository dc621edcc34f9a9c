/*
 * Runtime annotation on a type or field; ColumnInfo.parse reads its value, default 0, as a
 * column's ascending sort key.
 */
package Database.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Order {

    int value() default 0;

}
