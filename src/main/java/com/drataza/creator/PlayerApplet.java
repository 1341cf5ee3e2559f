/*
 * Player applet that gives its base bridge a world stream opened directly from the given URL.
 */
package com.drataza.creator;

import COM.drataza.playwrite.PlayerBridge;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PlayerApplet 
	extends PlayerBridge
{
	/**
	 * Any IOException from opening the URL goes to the caller.
	 */
	protected InputStream openAppletWorldStream(URL url) throws IOException {
		return url.openStream();
	}
}
