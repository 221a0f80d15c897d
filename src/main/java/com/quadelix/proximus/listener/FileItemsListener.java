package com.quadelix.proximus.listener;

import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.model.FileItemResponse;

/*******************************************************************************
 * Listener provides callbacks for each user interaction event with library.
 * Listener will get triggered when request associated with parent call
 * is completed successfully or failed. In case of failure library will provide 
 * reason for failure if available. 
 * Please refer Reason class for all possible values of failure reasons. 
 ******************************************************************************/

public interface FileItemsListener {
	/**
	 * Marks that the request has started and no result has arrived yet.
	 */
	void onLoading();

	/**
	 * The reason may be absent when the library has none to give.
	 */
	void onFailiure(Reason reason);

	/**
	 * Receives one page of file items.
	 */
	void onSuccess(FileItemResponse list);

}
