/*
 * Contract for an object that can be told to load a URL.
 */
package com.yx129.handler;

public interface IWebViewLoad {
	public void webViewLoadUrl(String url);
}
