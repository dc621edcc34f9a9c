/*
 * Runtime-kept field annotation whose int value gives the id of the view to bind to that field.
 */
package Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记要由 ViewBindById 绑定的视图字段；value 为视图 id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    int value();
}
