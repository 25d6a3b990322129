package com.peltalor.generalgui.util;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

/**
 * WholeNumberFieldBeanInfo is a <code>BeanInfo</code> class 
 * for <code>WholeNumberField</code>.
 * 
 * 
 */
public class WholeNumberFieldBeanInfo extends SimpleBeanInfo {

	private static Logger logger = Logger.getLogger(WholeNumberFieldBeanInfo.class);

	Class beanClass = WholeNumberField.class;
	/**
	 * These icon names are never set here, so getIcon returns null for every type unless they are
	 * assigned.
	 */
	String icon16Color;
	String icon32Color;
	String icon16Mono;
	String icon32Mono;

	/**
	 * <code>getPropertyDescriptors</code> returns <code>WholeNumberField</code> properties.
	 * 
	 * 
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Publishes only "value", mapped onto WholeNumberField's int getValue and setValue.
			PropertyDescriptor value = new PropertyDescriptor("value", beanClass, "getValue", "setValue");
			PropertyDescriptor rv[] = { value };
			return rv;
		} catch (IntrospectionException e) {
			logger.error("error", e);
			// Returning null tells the Introspector to fall back to its own analysis of the class.
			return null;
		}
	}

	/**
	 * <code>getIcon</code> returns the icon of the current <code>WholeNumberField</code>.
	 * 
	 * 
	 * @param iconType
	 * @return the icon of the current <code>WholeNumberField</code>
	 */
	public java.awt.Image getIcon(int iconType) {
		switch (iconType) {
			case BeanInfo.ICON_COLOR_16x16 :
				return (icon16Color != null) ? loadImage(icon16Color) : null;
			case BeanInfo.ICON_COLOR_32x32 :
				return (icon32Color != null) ? loadImage(icon32Color) : null;
			case BeanInfo.ICON_MONO_16x16 :
				return (icon16Mono != null) ? loadImage(icon16Mono) : null;
			case BeanInfo.ICON_MONO_32x32 :
				return (icon32Mono != null) ? loadImage(icon32Mono) : null;
		}
		return null;
	}

	/**
	 * <code>getAdditionalBeanInfo</code> returns bean info associated with the
	 * current <code>WholeNumberField</code>.
	 * 
	 * 
	 * @return the bean info associated with the current
	 *         <code>WholeNumberField</code>
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		// Its superclass is JTextField, so its inherited properties are exposed alongside "value".
		Class superClass = beanClass.getSuperclass();
		BeanInfo superBeanInfo = null;
		try {
			superBeanInfo = Introspector.getBeanInfo(superClass);
		} catch (IntrospectionException e) {
			logger.error("error", e);
			// Returning null here leaves the superclass bean info out rather than failing
			// introspection.
			return null;
		}
		BeanInfo rv[] = { superBeanInfo };
		return rv;
	}
}
