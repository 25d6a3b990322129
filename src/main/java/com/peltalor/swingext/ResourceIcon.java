package com.peltalor.swingext;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon holding an image loaded from a resource (a URL, the bytes of an image file or an
 * image already made). ImageLoader caches these by URL.
 */
public class ResourceIcon extends ImageIcon {

	public ResourceIcon(URL url) {
		super(url);
	}

	public ResourceIcon(byte[] imageData) {
		super(imageData);
	}

	public ResourceIcon(Image image) {
		super(image);
	}

	/**
	 * @return the image to show as the icon of a frame holding this icon
	 */
	public Image getFrameImage() {
		return getImage();
	}

	/**
	 * getFrameImage, getIconImage and toImage all return the one image ImageIcon holds, so
	 * setImage changes what each returns.
	 */
	public Image getIconImage() {
		return getImage();
	}

	public Image toImage() {
		return getImage();
	}
}
