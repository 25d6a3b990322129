/*
 * Describes DecimalField to JavaBeans introspection with a single property, "value", bound to
 * getValue and setValue. It also resolves icons by size and colour from resource names, which all
 * start null.
 */
package com.peltalor.generalgui.util;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class DecimalFieldBeanInfo extends SimpleBeanInfo
{
	private static Logger logger = Logger.getLogger( DecimalFieldBeanInfo.class );


	// Beaninfo for the DecimalField bean.

  Class beanClass    = DecimalField.class;
  String icon16Color = null;
  String icon32Color = null;
  String icon16Mono  = null;
  String icon32Mono  = null;

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // If the accessor methods cannot be found, the exception is logged and null is returned,
      // which makes the Introspector fall back to its own analysis.
      PropertyDescriptor intval = new PropertyDescriptor("value", beanClass,
          "getValue", "setValue");

      PropertyDescriptor[] rv = { intval };
      return rv;

    } catch (IntrospectionException ex) {
    	logger.error( "error" , ex );
      return null;
    }
  }

  @Override
  public Image getIcon(int iconKind) {
    // Any icon kind without a resource name, or any unknown kind, yields null.
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
          return icon16Color != null ? loadImage(icon16Color) : null;
      case BeanInfo.ICON_COLOR_32x32:
          return icon32Color != null ? loadImage(icon32Color) : null;
      case BeanInfo.ICON_MONO_16x16:
          return icon16Mono != null ? loadImage(icon16Mono) : null;
      case BeanInfo.ICON_MONO_32x32:
          return icon32Mono != null ? loadImage(icon32Mono) : null;
    }

    return null;
  }
}
