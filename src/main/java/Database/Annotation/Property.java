/*
 * Runtime annotation on a type or field giving a column or object name; an empty value falls back
 * to the field name or simple class name.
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
public @interface Property {

    String value();

}
