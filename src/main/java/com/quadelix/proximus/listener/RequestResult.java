package com.quadelix.proximus.listener;

import com.quadelix.proximus.config.Reason;

/*******************************************************************************
 * Listener provides callbacks for each user interaction event with library.
 * Listener will get triggered when request associated with parent call
 * is completed successfully or failed. In case of failure library will provide 
 * reason for failure if available. Please refer Reason class for all possible
 * values of failure reasons.
 ******************************************************************************/
public interface RequestResult {
	void onLoading();

	void onFailiure(Reason reason);

	/**
	 * The result is untyped, so the receiver must cast it to the type the parent call produces.
	 */
	void onSuccess(Object result);
}
