package com.peltalor.swingext;

import com.peltalor.util.SoftValuedHashMap;
import com.peltalor.util.font.DisplayScaling;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A utility class that provides static methods to load images in either Icon,
 * ImageIcon or awt.Image format.  Also provides routines to load images
 * from streams and URLs.
 */
public class ImageLoader {

	public final static String OK_IMAGE_KEY = "OK_image";
	public final static String CANCEL_IMAGE_KEY = "Cancel_image";
	public final static String APPLY_IMAGE_KEY = "Apply_image";
	public final static String UP_ARROW_IMAGE_KEY = "Up_arrow_image";
	public final static String DOWN_ARROW_IMAGE_KEY = "Down_arrow_image";
	private static MediaTracker tracker;


	/**
	 * Soft values let cached icons be reclaimed under memory pressure; a reclaimed icon is loaded
	 * again on the next request.
	 */
	private static SoftValuedHashMap imageMap = new SoftValuedHashMap();
	private static SoftValuedHashMap disabledImageMap = new SoftValuedHashMap();

	/**
	 * Loaded while the class initializes; if a resource is missing, these are null instead of
	 * causing an error.
	 */
	public static final Icon SELECTED_ICON =
		loadImage(ImageLoader.class, "/com/peltalor/util/images/checkBoxSelected1.gif");
	public static final Icon NOT_SELECTED_ICON =
		loadImage(ImageLoader.class, "/com/peltalor/util/images/checkBoxUnselected1.gif");

	/**
	 * Load the image.  The image specified by imagePath is
	 * first loaded as a resource relative to the loaderClass.  If no
	 * resource URL exists, the image is read from the resource stream
	 * of the loaderClass instead
	 * @param loaderClass the class with which the specified image can be loaded as a class
	 * relative resource
	 * @param imagePath the full name of the image
	 * @return an Icon/ResourceIcon loaded using loaderClass.getResource(imagePath) or if this fails,
	 * from the resource stream, null if the image cannot be located
	 */
	public static ResourceIcon loadImage(final Class loaderClass, final String imagePath) {
		// A null class falls back to ImageLoader, so paths resolve against this package and its
		// class loader.
		Class classToUse = loaderClass;
		if (classToUse == null)
			classToUse = ImageLoader.class;
		// A null imagePath throws NullPointerException here.
		final String trimmedPath = imagePath.trim();
		URL imageUrl = classToUse.getResource(trimmedPath);
		if (imageUrl == null) {

			// Check to see if its got a different case on the filename
			imageUrl = classToUse.getResource(trimmedPath.toLowerCase());
		}
		if (imageUrl == null) {
			try {
				InputStream is = classToUse.getResourceAsStream(trimmedPath);
				
				if (is == null) {
					is = classToUse.getResourceAsStream(trimmedPath.toLowerCase());
				}

				// If we have retrieved a valid input stream to 
				// this resource then call the loadImageFromStream()
				// to create an image from the input stream
				return loadImageFromStream(is);
			}
			catch (Throwable t) {
			}

			// Any failure while loading from the stream, including a missing resource, ends as
			// null.
			return null;
		}
		return loadCachedImage(imageUrl);
	}

	/**
	 * Load the ResourceIcon specified by the url.  This method uses a
	 * Map instance to ensure that only one image
	 * instance for a specified url exists (reduces resource requirements of
	 * repeatedly loading the same image)
	 */ 
	private static ResourceIcon loadCachedImage(URL url) {
		// Keyed by URL, so one icon is shared by every caller asking for the same resource.
		ResourceIcon icon = (ResourceIcon)imageMap.get(url);
		if (icon == null) {

			icon = new ResourceIcon(url);
			if (icon != null) {
				// Scaling is applied before caching, so cached icons are already enlarged and are
				// not enlarged again.
				if (DisplayScaling.is4KDisplay())
					icon = enlargeIcon(icon);
				
				imageMap.put(url, icon);
			}
		}
		return icon;
	}

	/**
	 * This method strips out the leading slash that ClassLoader's resource methods
	 * do not understand.
	 * @param iName the name of the resource
	 * @returns a resource name with the leading slash removed is necessary.
	 */
	private static String stripLeadingSlash( final String iName ) {
		String newName = new String( iName );
		if( newName.startsWith( "/" ) ) {
			// replaceFirst takes a regex; "/" has no special meaning there, so only the first
			// slash is removed.
			newName = newName.replaceFirst( "/", "" );
		}
		return newName;
	}

	/**
	 * Load the image.  The image specified by imagePath is
	 * first loaded as a resource of the class loader.  If no
	 * resource exists there, the image is loaded relative to classToUse
	 * @param classToUse the class with which the specified image can be loaded as a class
	 * relative resource
	 * @param loaderToUse the principual class loader to use when loading resources
	 * @param imagePath the full name of the image
	 * @return an Icon/ResourceIcon loaded using loaderToUse or if this fails,
	 * using classToUse, null if the image cannot be located
	 */
	public static ResourceIcon loadImageWithLoader(
		final Class classToUse,
		ClassLoader loaderToUse,
		final String imagePath) {

		if (loaderToUse == null) {
			// Falls back to this class's loader, so a null loader never reaches getResource.
			loaderToUse = ImageLoader.class.getClassLoader();
		}

		ResourceIcon icon = null;
		final String trimmedPath = imagePath.trim();
		URL imageUrl = loaderToUse.getResource(trimmedPath);
		if (imageUrl == null) {

			// ClassLoader paths take no leading slash, unlike Class.getResource, so the path is
			// tried again without it.
			imageUrl = loaderToUse.getResource(stripLeadingSlash( trimmedPath ));
			if (imageUrl == null) {

				// Check to see if its got a different case on the filename
				imageUrl = loaderToUse.getResource(trimmedPath.toLowerCase());
				if (imageUrl == null) {
					// image not found name with this name, try removing leading slash
					imageUrl = loaderToUse.getResource(stripLeadingSlash(trimmedPath));
				}
			}
		}
		if (imageUrl == null) {
			InputStream is = null;
			try {
				is = loaderToUse.getResourceAsStream(trimmedPath);
				if (is == null) {
					is = loaderToUse.getResourceAsStream(stripLeadingSlash( trimmedPath ));
					if (is == null) {
						is = loaderToUse.getResourceAsStream(trimmedPath.toLowerCase());
					}
					if (is == null) {
						is = loaderToUse.getResourceAsStream(stripLeadingSlash(trimmedPath.toLowerCase()));
					}
				}
			}
			catch (Throwable t) {
			}
			if (is == null) {
				// Attempt to load the image for the specified path
				// using the supplied classToUse instance
				icon = loadImage(classToUse, trimmedPath);
			}
			else {
				// If we have retrieved a valid input stream to 
				// this resource then call the loadImageFromStream()
				// to create an image from the input stream
				icon = loadImageFromStream(is);
			}
		} else {
			icon = loadCachedImage(imageUrl);
		}


		return icon;
	}

	/**
	 * Load the image specified by imagePath.
	 * @return an awt.Image loaded using ImageLoader.loadImage(), null if the
	 * image cannot be located
	 * @see #loadImage(Class, String)
	 */
	public static Image loadAwtImage(final Class loaderClass, final String imagePath) {
		ResourceIcon r = loadImage(loaderClass, imagePath);
		return r == null ? null : r.getImage();
	}


	/**
	 * Simple method to load a ResourceIcon from a stream.
	 * @param is the source InputStream
	 * @return the loaded an Icon/ResourceIcon loaded from the stream
	 */
	public static ResourceIcon loadImageFromStream(InputStream is) {
		try {
			// The stream could have been obtained from a URL so we wrap it
			// is a buffered stream for speed
			BufferedInputStream bis = new BufferedInputStream(is);

			// Create a ByteArrayOutputStream instance to read all of the data from
			// the stream into memory
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

			// A temporary buffer used to store the incoming data
			final byte[] tempBuffer = new byte[1024];

			int nBytesRead = 0;

			// Block to read all of the data from the incoming stream
			while ((nBytesRead = bis.read(tempBuffer)) > 0) {
				baos.write(tempBuffer, 0, nBytesRead);
			}

			// Flush the buffer and close the stream
			bis.close();
			baos.flush();

			// Create the ResourceIcon using the data contained in the ByteArrayOutputStream
			ResourceIcon icon = new ResourceIcon(baos.toByteArray());
			// Icons from streams are enlarged here as well, so every loading path gives the same
			// display scaling.
			if (DisplayScaling.is4KDisplay())
				icon = enlargeIcon(icon);



			return icon;
		}
		catch (Throwable t) {
		}

		return null;
	}

	/**
	 * Similar to loadImageFromStream(), but returns the underlying awt.Image.
	 * @param is the source InputStream
	 * @see #loadImageFromStream(InputStream)
	 */
	public static Image loadAwtImageFromStream(InputStream is) {
		ResourceIcon icon = loadImageFromStream(is);
		return icon == null ? null : icon.getImage();
	}

	/**
	 * This method is used to access the contents of an image at a URL.
	 * @param url The url that points to the image data.
	 * @return The image constructed from the data pointed to by the url, null if it cannot be read
	 */
	public static ResourceIcon loadImageFromUrl(final URL url) {
		try {
			return loadImageFromStream(url.openStream());
		} catch (Throwable t) {}

		return null;
	}

	/**
	 * This method is used to load an image using a ResourceBundle instance to lookup the path.
	 * @param res The ResourceBundle used to locate the path of the specified image
	 * @param key The key used locate the path of the specified image
	 * @return the loaded image, null if the image cannot be located
	 */
	public static ResourceIcon loadImageFromBundle(ResourceBundle res, String key) {
		String path = res.getString(key);
		// getString throws for a missing key instead of returning null, so the caller gets that
		// exception.
		return path == null ? null : loadImage((Class)null, path);
	}

	/**
	 * This method is used to load an image using a ResourceBundle instance to lookup the path.
	 * @param res The ResourceBundle used to locate the path of the specified image
	 * @param key The key used locate the path of the specified image
	 * @return the loaded image, null if the image cannot be located
	 */
	public static Image loadAwtImageFromBundle(ResourceBundle res, String key) {
		ResourceIcon r = loadImageFromBundle(res, key);
		return r == null ? null : r.getImage();
	}

	/**
	 * Return an icon for OK buttons.
	 * @return an ImageIcon instance for OK buttons
	 * @see #getOkIcon(ResourceBundle)
	 */
	public static Icon getOkIcon() {
		return getOkIcon(GuiUtils.getResourceBundle());
	}

	/**
	 * Return an icon for OK buttons using a ResourceBundle instance to look up the path.
	 * @param res the ResourceBundle used to locate the path for the ok icon
	 * @return an ImageIcon instance for OK buttons, null if the resource bundle cannot locate the path
	 * @see #getCancelIcon(ResourceBundle)
	 * @see #getApplyIcon(ResourceBundle)
	 */
	public static Icon getOkIcon(ResourceBundle res) {
		return loadImageFromBundle(res, OK_IMAGE_KEY);
	}

	/**
	 * Return an icon for Cancel buttons.
	 * @return an ImageIcon instance for Cancel buttons
	 * @see #getCancelIcon(ResourceBundle)
	 */
	public static Icon getCancelIcon() {
		return getCancelIcon(GuiUtils.getResourceBundle());
	}

	/**
	 * Return an icon for Cancel buttons using a ResourceBundle instance to look up the path.
	 * @param res the ResourceBundle used to locate the path for the ok icon
	 * @return an ImageIcon instance for Cancel buttons, null if the resource bundle cannot locate the path
	 * @see #getOkIcon(ResourceBundle)
	 * @see #getApplyIcon(ResourceBundle)
	 */
	public static Icon getCancelIcon(ResourceBundle res) {
		return loadImageFromBundle(res, CANCEL_IMAGE_KEY);
	}

	/**
	 * Return an icon for Apply buttons.
	 * @return an ImageIcon instance for Apply buttons
	 * @see #getApplyIcon(ResourceBundle)
	 */
	public static Icon getApplyIcon() {
		return getApplyIcon(GuiUtils.getResourceBundle());
	}

	/**
	 * Return an icon for Apply buttons using a ResourceBundle instance to look up the path.
	 * @param res the ResourceBundle used to locate the path for the ok icon
	 * @return an ImageIcon instance for Apply buttons, null if the resource bundle cannot locate the path
	 * @see #getOkIcon(ResourceBundle)
	 * @see #getCancelIcon(ResourceBundle)
	 */
	public static Icon getApplyIcon(ResourceBundle res) {
		return loadImageFromBundle(res, APPLY_IMAGE_KEY);
	}

	/**
	 * Create a disabled version of the specified icon.
	 * @return a disabled version of  the specified icon
	 */
	public static synchronized Icon createDisabledIcon(Icon icon) {
		// Keyed by the source icon, so each icon is grayed once while its cache entry survives.
		Icon i = (Icon)disabledImageMap.get(icon);
		if (i != null)
			return i;
		Image sourceImage;
		if (icon instanceof ImageIcon)
			sourceImage = ((ImageIcon)icon).getImage();
		else if (icon instanceof ResourceIcon) {
			sourceImage = ((ResourceIcon)icon).getImage();
		}
		else
			return icon;

		Image grayImage = GrayFilter.createDisabledImage(sourceImage);
		if (tracker == null)
			tracker = new MediaTracker(new JComponent(){});
		tracker.addImage(grayImage, 0);
		try {
			// Waits at most half a second for the gray image to load; on a timeout or interrupt,
			// the icon is built anyway.
			tracker.waitForID(0, 500L);
		} catch(InterruptedException e) {
		}
		// Removed once loaded so the shared tracker does not keep a reference to each gray image.
		tracker.removeImage(grayImage);
		i = new ResourceIcon(grayImage);
		disabledImageMap.put(icon, i);
		return i;
	}

	/**
	 * This method will load a image and resize it to be just the width/height parameters specified
	 *
	 * @param path The resource path of the image
	 * @param width The desired width of the image
	 * @param height The desired height of the image
	 * @return The resized version of image located at 'path'
	 */
	public static ResourceIcon loadScaledImage(
		String path,
		int width,
		int height) {

		URL url = ImageLoader.class.getResource(path);
		// A missing path gives a null URL, the load fails, and resizeIcon then throws on the null
		// icon.
		ResourceIcon icon = loadImageFromUrl(url);
		return resizeIcon(icon, width, height);
	}

	public static ResourceIcon resizeIcon(
		ResourceIcon icon,
		int newWidth,
		int newHeight) {

		Image i = icon.getImage();
		i = i.getScaledInstance(newWidth, newHeight, java.awt.Image.SCALE_SMOOTH);
		// The passed icon is changed in place, so any cache holding it now shows the resized
		// image.
		icon.setImage(i);
		return icon;
	}

	/**
	 * Scale an Icon by the supplied factor.
	 * @param icon the source icon to scale
	 * @param factor the factor by which to scale the icon
	 * @return the same icon, now holding the image grown by the factor
	 */
	public static ResourceIcon scaleIcon(
		ResourceIcon icon,
		double factor) {

		Image i = icon.getImage();
		// Widths are truncated; for example, a 15 pixel icon at 1.5 becomes 22, not 23.
		i = i.getScaledInstance((int)(icon.getIconWidth()*factor), (int)(icon.getIconHeight()*factor), java.awt.Image.SCALE_SMOOTH);
		icon.setImage(i);
		return icon;
	}

	/**
	 * Make the icon larger (by a factor of 1.5) to account for higher display scaling.
	 * @param icon the source icon to enlarge
	 * @return the same icon, now holding the enlarged image
	 */
	public static ResourceIcon enlargeIcon(ResourceIcon icon) {
		return scaleIcon(icon, 1.5);
	}


}
