/*
 * Reads the type arguments that a class passes to its generic superclass, for example User.class
 * for a class declared as extends Base<User>.
 */
package com.lantarix.weiwan.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GenericSuperClass {

	/**取得泛型父类的具体泛型类型
	 * @param genericclas	泛型父类
	 * @return
	 */
	@SuppressWarnings("rawtypes")  
	public static Class getClass(Class genericclas) {
		// The casts throw ClassCastException when the superclass is not parameterized or an
		// argument is itself generic, such as List<String>.
		java.lang.reflect.ParameterizedType type= (ParameterizedType)genericclas.getGenericSuperclass();
		Class entity=(Class)type.getActualTypeArguments()[0];
		return entity;
	}
	
	
	/**取得泛型父类的具体泛型类型列表
	 * @param genericclas	泛型父类
	 * @return
	 */
	public static List<Class> getClassList(Class genericclas) {
		java.lang.reflect.ParameterizedType type= (ParameterizedType)genericclas.getGenericSuperclass();
		Type[] types=	type.getActualTypeArguments();
		List<Class> list=new ArrayList<Class>();
		for (Type t : types) {
			list.add((Class)t);
		}
		return list;
	}


}
