/*
 * Mutable holder that pairs a Uri with an int index, both filled through setters.
 */
package com.gl.dialer;

import android.net.Uri;

public class UriHolder {
	Uri uri;
	int index;
	
	public Uri getUri() {
		return uri;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setUri(Uri uri) {
		this.uri = uri;
	}

}
