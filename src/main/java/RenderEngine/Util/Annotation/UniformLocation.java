/*
 * Annotation kept at runtime for fields and local variables, carrying one optional string that
 * ties a shader field to a shader uniform.
 */
package RenderEngine.Util.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明着色器字段到统一属性注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface UniformLocation {
    String value() default "";
}
