/*
 * Fills annotated fields of a shader object with GL locations, using reflection. A field marked
 * AttribLocation gets an attribute location and a field marked UniformLocation gets a uniform
 * location. The GLSL name comes from the annotation value, or from the field name when that value
 * is empty. The two overloads do the same work for Shader and ShaderProgram, and the lookups query
 * that object's program, so the call belongs after the program exists.
 */
package RenderEngine.Util;

import RenderEngine.Shader.Shader;
import RenderEngine.Shader.ShaderProgram;
import RenderEngine.Util.Annotation.AttribLocation;
import RenderEngine.Util.Annotation.UniformLocation;

import java.lang.reflect.Field;

public class LocationBindHelper
{
	private final static Class<AttribLocation> AttribLocationClazz = AttribLocation.class;
	private final static Class<UniformLocation> UniformLocationClazz = UniformLocation.class;

	public static void bind(Shader shader)
	{
		if (shader != null)
		{
			Class<? extends Shader> holderClazz = shader.getClass();
			// getDeclaredFields returns only fields declared on the runtime class itself, so
			// annotated fields inherited from a superclass are not bound.
			Field[] fieldArray = holderClazz.getDeclaredFields();
			for (Field field : fieldArray)
			{
				// A field carrying both annotations is bound as an attribute only, because of the
				// else-if.
				if (field.isAnnotationPresent(AttribLocationClazz))
				{
					AttribLocation annotation = field.getAnnotation(AttribLocationClazz);
					String varName;
					try
					{
						varName = annotation.value();
						if (varName.isEmpty())
							varName = field.getName();
					}
					catch (Exception e)
					{
						// Any failure reading the annotation value falls back to the field name.
						varName = field.getName();
					}
					try
					{
						field.setAccessible(true);
						// setAccessible allows private fields to be written; GL returns -1 for a
						// name the program does not use, and that -1 is stored as is.
						field.set(shader, shader.getAttribLocation(varName));
					}
					catch (Exception e)
					{
						// Failures such as a field type that cannot hold an int are printed, and
						// the remaining fields are still processed.
						e.printStackTrace();
					}
				}
				else if (field.isAnnotationPresent(UniformLocationClazz))
				{
					UniformLocation annotation = field.getAnnotation(UniformLocationClazz);
					String varName;
					try
					{
						varName = annotation.value();
						if (varName.isEmpty())
							varName = field.getName();
					}
					catch (Exception e)
					{
						varName = field.getName();
					}
					try
					{
						field.setAccessible(true);
						field.set(shader, shader.getUniformLocation(varName));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void bind(ShaderProgram shader)
	{
		if (shader != null)
		{
			Class<? extends ShaderProgram> holderClazz = shader.getClass();
			Field[] fieldArray = holderClazz.getDeclaredFields();
			for (Field field : fieldArray)
			{
				// 绑定着色器程序Attribute
				if (field.isAnnotationPresent(AttribLocationClazz))
				{
					AttribLocation annotation = field.getAnnotation(AttribLocationClazz);
					String varName;
					// 带有注解的情况下，通过注解获得变量名，注解值为空时使用字段名
					try
					{
						varName = annotation.value();
						if (varName.isEmpty())
							varName = field.getName();
					}
					catch (Exception e)
					{
						varName = field.getName();
					}
					try
					{
						field.setAccessible(true);
						// Same binding as for Shader, but through ShaderProgram's
						// getAttributeLocation.
						field.set(shader, shader.getAttributeLocation(varName));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// 绑定着色器程序中的Uniform
				else if (field.isAnnotationPresent(UniformLocationClazz))
				{
					UniformLocation annotation = field.getAnnotation(UniformLocationClazz);
					String varName;
					// 带有注解的情况下，通过注解获得变量名，注解值为空时使用字段名
					try
					{
						varName = annotation.value();
						if (varName.isEmpty())
							varName = field.getName();
					}
					catch (Exception e)
					{
						varName = field.getName();
					}
					try
					{
						field.setAccessible(true);
						field.set(shader, shader.getUniformLocation(varName));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
