package UI.Core.View;

import Annotation.ViewId;

import android.view.View;

import java.lang.reflect.Field;

/**
 * View 绑定 ID ；要绑定id，首先给数据成员写上 @ViewId 注释
 * 
 ****************************************/
public class ViewBindById {
	@SuppressWarnings("rawtypes")
	private static final Class viewIdClazz = ViewId.class;

	// 绑定id
	public static void bind(Object holder, View rootView) {
		// A null holder or root view does nothing.
		if (holder == null || rootView == null) {
			return;
		}
		// ① 获得到这个类
		Class clazz = holder.getClass();
		// ② 获得这个类的所有字段
		Field[] fieldArray = clazz.getDeclaredFields();
		// ③ 遍历这些字段
		for (Field field : fieldArray) {
			// ④ 如果这个字段有 "@ViewId" 注释，就处理这个字段
			if (field.isAnnotationPresent(viewIdClazz)) {
				@SuppressWarnings("unchecked")
				ViewId viewId = (ViewId) field.getAnnotation(viewIdClazz);
				// Only fields declared on the holder's own class are bound, not inherited ones. An
				// id not found sets the field to null. A type mismatch is only logged, and the
				// loop goes on.
				try {
					// ⑤ 反射过程中，允许对成员变量重新赋值
					field.setAccessible(true);
					// ⑥ 给变量赋值
					field.set(holder, rootView.findViewById(viewId.value()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
