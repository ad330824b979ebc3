/*
 * Maps between org.json objects and plain Java objects by reflection, in both directions.
 * extractFromJson creates the class through its no-argument constructor, gathers the declared
 * fields of the class and its superclasses with getAllFields, skips @IgnoreValue fields, enum
 * constants and statics, and lets parseValue fill each field from the key given by the field name
 * or @KeyName. Nested objects, arrays and lists recurse back into extractFromJson. toJson walks
 * the same field set and key naming the other way, and toJsonString renders its result as text.
 * Exceptions are printed and swallowed: a field that fails to parse keeps its initial value, while
 * a failure while serializing an object makes toJson return null for it.
 */
package com.fenvavio.highschool.utils;

import com.easemob.chatuidemo.framework.http.annotation.IgnoreValue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Returns null for a null json or class, or when instantiation fails; a class with no fields
	 * still yields a fresh instance.
	 */
	public static <T> T extractFromJson(JSONObject json,Class<T> clazz){
		if(json == null){
			return null;
		}
		if(clazz == null){
			return null;
		}
		try {
			T instance = clazz.newInstance();
			final ArrayList<Field> fields = getAllFields(clazz);
			if(fields == null || fields.size() == 0){
				return instance;
			}
			int size = fields.size();
			for(int i = 0 ; i < size; ++i){
				Field field = fields.get(i);
				// These skip rules match the ones in toJson, so both directions use the same set
				// of fields.
				if (field.isAnnotationPresent(IgnoreValue.class))
					continue;
				if (field.isEnumConstant()) {
					continue;
				}
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers)) {
					continue;
				}
				try {
					parseValue(field, instance, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Because toJson turns null into "", a null argument gives "" here; null comes back only when
	 * serializing an object threw.
	 */
	public static String toJsonString(Object value){
		Object obj = toJson(value);
		return (obj != null ? obj.toString() : null);
	}
	private static void parseValue(Field field,Object instance,JSONObject json){
		
		// Needed so private and protected fields can be written.
		field.setAccessible(true);
		String key = field.getName();
		KeyName keyName = field.getAnnotation(KeyName.class);
		if(null != keyName) key = keyName.value();
		Class<?> fieldType = field.getType();
		// A key absent from the JSON leaves the field at its initial value. A present key goes
		// through the opt* defaults, so JSON null becomes 0, false or an empty string. Numbers
		// and booleans go through field.set, which fills primitive and wrapper fields alike.
		if (!json.has(key)) {
			return ;
		}
		try {
			if(fieldType == int.class || fieldType == Integer.class){
				field.set(instance, json.optInt(key, 0));
			}else if(fieldType == long.class || fieldType == Long.class){
				field.set(instance, json.optLong(key, 0));
			}else if(fieldType == float.class || fieldType == Float.class){
				// The JSON number is read as a double and narrowed, so precision beyond float is
				// lost.
				field.set(instance, (float)json.optDouble(key, 0));
			}else if(fieldType == double.class || fieldType == Double.class){
				field.set(instance, json.optDouble(key, 0));
			}else if(fieldType == boolean.class || fieldType == Boolean.class){
				field.set(instance, json.optBoolean(key));
			}else if(fieldType == char.class || fieldType == Character.class){
				// char, short and byte are all read as int and then narrowed by the cast, so a
				// JSON value of 300 stored into a byte field becomes 44.
				field.set(instance, (char)json.optInt(key));
			}else if(fieldType == short.class || fieldType == Short.class){
				field.set(instance, (short)json.optInt(key));
			}else if(fieldType == byte.class || fieldType == Byte.class){
				field.set(instance, (byte)json.optInt(key));
			}else if(fieldType == String.class){
				field.set(instance, json.optString(key));
			}else if(fieldType.isArray()){
				Class<?> arrayMemberType = fieldType.getComponentType();
				JSONArray array = json.optJSONArray(key);
				ArrayList<Object> list = new ArrayList<Object>();
				for(int i = 0; i < array.length(); ++i){
					Object value = ((arrayMemberType == String.class || isPrimitive(arrayMemberType)) ? array.opt(i) : extractFromJson(array.optJSONObject(i), arrayMemberType));
					if(value != null){
						list.add(value);
					}
					
				}
				Object arrayMembers = Array.newInstance(arrayMemberType, list.size());
				for(int i = 0; i < list.size(); ++i){
					Array.set(arrayMembers, i, list.get(i));
				}
				field.set(instance, arrayMembers);
			}else if(canCast(fieldType, List.class)){
				List<Object> list = new ArrayList<Object>();
				if (fieldType == LinkedList.class) {
					list = new LinkedList<Object>();
				}
				ItemType annotItemType = field.getAnnotation(ItemType.class);
				Class<?> itemClass = null;
				if(annotItemType != null){
					itemClass = annotItemType.value();
				} else {
                    Type t = field.getGenericType();
                    if (t instanceof ParameterizedType) {
                        ParameterizedType pType = (ParameterizedType) t;
                        Type[] paraTypes = pType.getActualTypeArguments();
						if (paraTypes.length > 0) {
							itemClass = (Class<?>) paraTypes[0];
						}
                    }
                }
				if(itemClass != null){
					JSONArray array = json.optJSONArray(key);
					for(int i = 0; i < array.length(); ++i){
						Object value = ((itemClass == String.class || isPrimitive(itemClass)) ? array.opt(i) : extractFromJson(array.optJSONObject(i), itemClass));
						if(value != null){
							list.add(value);
						}
						
					}
					field.set(instance, list);
				}
			}else{
				// Any other type is treated as a nested object. If the key does not hold a
				// JSONObject, extractFromJson gets null and returns null, so the field keeps its
				// value.
				Object value = extractFromJson(json.optJSONObject(key), field.getType());
				if(value != null){
					field.set(instance,value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static boolean canCast(Class<?> unknown,Class<?> exact){
		if(unknown == null || exact == null){
			return false;
		}
		
		// True when the classes are identical or isSubClass finds exact among the ancestors of
		// unknown.
		return (unknown == exact || isSubClass(unknown, exact));

	}
	/**
	 * Compares sup against the interfaces declared directly on sub, then against each superclass
	 * and that superclass's directly declared interfaces. Interfaces that those interfaces extend
	 * are not followed, so a class whose only interface extends List is not matched against List.
	 */
	private static boolean isSubClass(Class<?> sub,Class<?> sup){
		if(sub == null || sup == null){
			return false;
		}
		Class<?>[] interfaces = sub.getInterfaces();
		if (interfaces != null && interfaces.length > 0) {
			for (Class<?> clazz : interfaces) {
				if (clazz == sup) {
					return true;
				}
			}
		}
		
		Class<?> tempSub = sub.getSuperclass();
		while (tempSub != null) {
			if(tempSub == sup){
				return true;
			}else{
				Class<?>[] temp = tempSub.getInterfaces();
				if (temp != null && temp.length > 0) {
					for (Class<?> clazz : temp) {
						if (clazz == sup) {
							return true;
						}
					}
				}
			}
			tempSub = tempSub.getSuperclass();
		}
		return false;
	}
	/**
	 * True for primitive classes and the eight wrapper classes; String is not included, so callers
	 * test it separately.
	 */
	private static boolean isPrimitive(Class<?> clazz){
		boolean isPrimitive = false;
		if(clazz != null){
			if(clazz.isPrimitive()){
				isPrimitive = true;
			}else if(clazz == Long.class || clazz == Integer.class || clazz == Float.class ||
					 clazz == Double.class || clazz == Character.class || clazz == Boolean.class ||
					 clazz == Short.class || clazz == Byte.class){
				isPrimitive = true;
			}
		}
		
		return isPrimitive;
	}
	/**
	 * A null argument yields "" rather than null, so null array or list elements still appear as
	 * "" entries, whereas null field values are omitted by the check below.
	 */
	public static Object toJson(Object object){
		if(object == null){
			return "";
		}
		Object json = null;
		Class<?> clazz = object.getClass();
		if(clazz == String.class){
			json = object;
		}else if(isPrimitive(clazz)){
			json = object;
		}else if(clazz.isArray()){
			JSONArray array = new JSONArray();
			final int length = Array.getLength(object);
			for(int i = 0 ; i < length; ++i){
				Object component = Array.get(object, i);
				Object value = toJson(component);
				if(value != null){
					array.put(value);
				}
				
			}
			json = array;
		}else if(canCast(clazz, List.class)){
			JSONArray array = new JSONArray();
			List<?> list = (List<?>)object;
			int length = list.size();
			for(int i = 0; i < length; ++i){
				Object value = toJson(list.get(i));
				if(value != null){
					array.put(value);
				}
				
			}
			json = array;
		}else{
			try {
				final ArrayList<Field> fields = getAllFields(clazz);
				JSONObject jsonObject = new JSONObject();
				// A class with no fields outside Object serializes as an empty JSON object.
				if(fields == null || fields.size() == 0){
					json = jsonObject;
				}else {
					Iterator<Field> it = fields.iterator();
					while(it.hasNext()){
						Field field = it.next();
						if (field.isAnnotationPresent(IgnoreValue.class))
							continue;
						if (field.isEnumConstant()) {
							continue;
						}
						int modifiers = field.getModifiers();
						if (Modifier.isStatic(modifiers)) {
							continue;
						}
						field.setAccessible(true);
						String key = field.getName();
						KeyName keyName = field.getAnnotation(KeyName.class);
						if (null != keyName) {
							key = keyName.value();
						}
						Object value = field.get(object);
						if(value != null){
							// Each field value recurses through toJson, so nested beans, arrays
							// and lists are converted at every depth.
							jsonObject.put(key, toJson(value));
						}
					}
					
					json = jsonObject;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	/**
	 * Collects the subclass's fields first and then each superclass's fields, stopping before
	 * Object. Static, private and annotated fields are all included and filtered by callers. The
	 * result is never null; it is empty when clazz is null or Object.
	 */
	public static ArrayList<Field> getAllFields(Class<?> clazz) {
	    ArrayList<Field> result = new ArrayList<Field>();
	    while (clazz != null && clazz != Object.class) {
	    	Field[] fields = clazz.getDeclaredFields();
	    	if (fields != null && fields.length > 0) {
	    		for (Field field : fields) {
	    			result.add(field);
				}
			}
	        clazz = clazz.getSuperclass();
	    }
	    return result;      
	}
}
