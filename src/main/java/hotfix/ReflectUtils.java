/*
 * Reads and writes a field by name through reflection, even a private one, so callers can reach
 * class loader internals.
 */
package hotfix;

import cn.jiajixin.nuwa.Hack;

import java.lang.reflect.Field;

public class ReflectUtils {
    public ReflectUtils() {
        Class<Hack> hackClass = Hack.class;
    }

    public static Object getFieldValue(Object object, Class<?> cls, String fieldName) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // getDeclaredField sees only fields declared on cls itself, so cls must be the declaring
        // class or NoSuchFieldException is thrown.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    public static void setFieldValue(Object object, Class<?> cls, String fieldName, Object value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }
}
