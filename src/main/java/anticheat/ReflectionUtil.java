package anticheat;

import java.lang.reflect.Field;

public final class ReflectionUtil
{
  public static void setFieldValue(Object instance, String name, Object value)
  {
    try
    {
      Field thisField = instance.getClass().getDeclaredField(name);
      thisField.setAccessible(true);
      thisField.set(instance, value);
    } catch (Exception e) {}
  }
  
  public static Object getFieldValue(Object instance, String name)
  {
    Class<?> type = instance.getClass();
    try {
      Field field = null;
      // walk up the class hierarchy until the field is found
      do {
        try {
          field = type.getDeclaredField(name);
        } catch (NoSuchFieldException missing) {}
        type = type.getSuperclass();
      } while (field == null && type != null);
      field.setAccessible(true);
      return field.get(instance);
    } catch (Exception err) {}
    return null;
  }
  
  public static void setStaticField(Field staticField, Object newValue)
  {
    try
    {
      Field modifiersField = Field.class.getDeclaredField(fieldName);
      modifiersField.setAccessible(true);
      modifiersField.setInt(staticField, staticField
        .getModifiers() & 0xFFFFFFEF);
      staticField.set(null, newValue);
    } catch (Exception ex) {}
  }
  
  /**
   * The runtime name of a method, given its name, parameter types and owner. This server runs
   * with the names as they are, so the name is returned unchanged.
   */
  public static String methodName(Class[] parameterTypes, String name, Class owner)
  {
    return name;
  }
  
  /** The runtime name of a class; unchanged on this server, as for methodName. */
  public static String resolveName(String className)
  {
    return className;
  }
  
  private static final String fieldName;
  
  static
  {
    // decode the obfuscated string constant
    char[] cs = "".toCharArray();
    for (int i = 0; i < cs.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 114; break;
      case 1: 
        key = 123; break;
      case 2: 
        key = 94; break;
      case 3: 
        key = 75; break;
      default: 
        key = 6;
      }
      cs[i] = ((char)(cs[i] ^ key));
    }
    fieldName = new String(cs).intern();
  }
}
