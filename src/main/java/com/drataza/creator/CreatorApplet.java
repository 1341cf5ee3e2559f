package com.drataza.creator;

import COM.drataza.playwrite.CreatorBridge;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Creator applet that opens the world stream directly from its URL.
 */
public class CreatorApplet 
	extends CreatorBridge 
{
	/**
	 * Opens the world with a plain URL connection and no extra wrapping; the caller must close the
	 * stream.
	 */
	protected InputStream openAppletWorldStream(URL url) throws IOException {
		return url.openStream();
	}
}
