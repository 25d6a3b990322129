/*
 * Gives JavaBeans tools the property list and the superclass information for ArrowButton instead
 * of plain reflection. getPropertyDescriptors binds five named properties to getter and setter
 * names looked up on ArrowButton, and sets DirectionSupport as the editor for direction.
 * getAdditionalBeanInfo adds the introspected superclass info, and getIcon turns the configured
 * icon paths into images.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class ArrowButtonBeanInfo extends SimpleBeanInfo
{
 
    private static Logger logger = Logger.getLogger(ArrowButtonBeanInfo.class);

    /**
     * The class whose accessors the PropertyDescriptor constructors look up by name through
     * reflection.
     */
    Class beanClass = ArrowButton.class;

    /**
     * Resource paths passed to loadImage; while they keep their null initial values, getIcon
     * returns null for that icon kind.
     */
    String iconColor16 = null;

    String iconColor32 = null;

    String iconMono16 = null;

    String iconMono32 = null;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor[] retval;

        try
        {
             PropertyDescriptor _colour = new PropertyDescriptor("colour", beanClass,
                                                                "getColour", "setColour");

             PropertyDescriptor _direction = new PropertyDescriptor("direction", beanClass,
                                                                    "getDirection",
                                                                    "setDirection");

             _direction.setPropertyEditorClass(DirectionSupport.class);

             PropertyDescriptor _gap = new PropertyDescriptor("gap", beanClass, "getGap",
                                                              "setGap");

             // A null setter name makes mode read-only for bean tools.
             PropertyDescriptor _mode = new PropertyDescriptor("mode", beanClass, "getMode",
                                                               null);

             PropertyDescriptor _selectedColour = new PropertyDescriptor("selectedColour",
                                                                         beanClass,
                                                                         "getSelectedColour",
                                                                         "setSelectedColour");

            retval = new PropertyDescriptor[5];
            retval[0] = _colour;
            retval[1] = _direction;
            retval[2] = _gap;
            retval[3] = _mode;
            retval[4] = _selectedColour;

            return retval;
        }
        catch (IntrospectionException ex)
        {
            // If any accessor lookup throws IntrospectionException, the whole array is dropped and
            // null is returned; JavaBeans introspection then falls back to its own
            // reflection-based analysis.
            logger.error("error", ex);

            return null;
        }
    }

    /**
     * loadImage resolves the path as a resource relative to this class; unknown icon kinds return
     * null.
     */
    public Image getIcon(int iconKind)
    {
        switch (iconKind)
        {
        case ICON_COLOR_16x16:

            return (iconColor16 != null) ? loadImage(iconColor16) : null;

        case ICON_COLOR_32x32:

            return (iconColor32 != null) ? loadImage(iconColor32) : null;

        case ICON_MONO_16x16:

            return (iconMono16 != null) ? loadImage(iconMono16) : null;

        case ICON_MONO_32x32:

            return (iconMono32 != null) ? loadImage(iconMono32) : null;

        default:
            return null;
        }
    }

    public BeanInfo[] getAdditionalBeanInfo()
    {
        BeanInfo info[];
        BeanInfo result;
        Class superClass = beanClass.getSuperclass();

        try
        {
            // Returns the superclass's BeanInfo so that inherited properties are merged in with
            // the explicit ones above.
            result = Introspector.getBeanInfo(superClass);

            info = new BeanInfo[1];
            info[0] = result;

            return info;
        }
        catch (IntrospectionException ex)
        {
            logger.error("error", ex);

            return null;
        }
    }
}
