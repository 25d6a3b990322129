package com.peltalor.tools.ws.webserver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the classes that the instance fields of a class hold, directly or in arrays, down the graph, so that each
 * can get its XML alias.
 */
final class ClassGraph
{
  private ClassGraph()
  {
  }

  static Class[] relatedClasses(Class cls)
  {
    Set<Class> found = new LinkedHashSet<Class>();
    collect(cls, found);
    // The starting class is removed because callers register its alias themselves.
    found.remove(cls);
    return found.toArray(new Class[found.size()]);
  }

  private static void collect(Class cls, Set<Class> found)
  {
    // Fields declared in superclasses count too, up to but not including Object.
    for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
          continue;
        }
        Class type = field.getType();
        while (type.isArray()) {
          type = type.getComponentType();
        }
        // Primitives and java.* types get no alias. A false result from found.add stops both
        // repeats and cycles.
        if (!type.isPrimitive() && !type.getName().startsWith("java.") && found.add(type)) {
          collect(type, found);
        }
      }
    }
  }
}
