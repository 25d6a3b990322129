/*
 * Describes ArrowButtonBeanInfo itself as a bean, exposing its additionalBeanInfo and
 * propertyDescriptors getters as two read-only properties. The icon lookup follows the same
 * path-to-image pattern as ArrowButtonBeanInfo.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class ArrowButtonBeanInfoBeanInfo extends SimpleBeanInfo
{
    private static Logger logger = Logger.getLogger(ArrowButtonBeanInfoBeanInfo.class);

    Class beanInfoClass = com.peltalor.generalgui.ui.comp.ArrowButtonBeanInfo.class;

    String iconColor16 = null;

    String iconColor32 = null;

    String iconMono16 = null;

    String iconMono32 = null;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor[] retval;

        try
        {
             // The null setter names make both properties read-only; the getters are looked up by
             // name on ArrowButtonBeanInfo.
             PropertyDescriptor _additionalBeanInfo = new PropertyDescriptor("additionalBeanInfo",
                                                                             beanInfoClass,
                                                                             "getAdditionalBeanInfo",
                                                                             null);

             PropertyDescriptor _propertyDescriptors = new PropertyDescriptor("propertyDescriptors",
                                                                              beanInfoClass,
                                                                              "getPropertyDescriptors",
                                                                              null);

            retval = new PropertyDescriptor[2];
            retval[0] = _additionalBeanInfo;
            retval[1] = _propertyDescriptors;

            return retval;
        }
        catch (IntrospectionException ex)
        {
            // An IntrospectionException from either lookup drops both descriptors and returns
            // null.
            logger.error("error", ex);

            return null;
        }
    }

    /**
     * While the icon paths keep their null initial values, each case returns null.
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
}
