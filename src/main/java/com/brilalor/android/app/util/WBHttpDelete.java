package com.brilalor.android.app.util;

import org.apache.http.client.methods.HttpPost;

/**
 * A POST request that reports DELETE as its method, so a body can be sent.
 */
public class WBHttpDelete extends HttpPost {
	
	public WBHttpDelete(String url) {
		super(url);
	}

	/**
	 * Only the reported method changes. The request keeps HttpPost's body support.
	 */
	@Override
	public String getMethod() {
		return "DELETE";
	}
}
