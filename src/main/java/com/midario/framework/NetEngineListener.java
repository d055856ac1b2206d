package com.midario.framework;

import java.util.Hashtable;

/**
 * Receives the answer of a request sent through HttpSFTConnector.
 */
public interface NetEngineListener {
	/**
	 * @return true when the answer is an error
	 */
	boolean netResponse(String action, Hashtable<String, Object> resp, boolean showAlert);
}
