package com.quadelix.proximus.listener;

import com.quadelix.proximus.config.Reason;
import com.quadelix.proximus.http.HttpUtil;

/*******************************************************************************
 * Listener provides callbacks for each user interaction event with library.
 * Listener will get triggered when request associated with parent call
 * is completed successfully or failed. In case of failure library will provide 
 * reason for failure if available. 
 * Please refer Reason class for all possible values of failure reasons. 
 ******************************************************************************/

public interface FileListener {
	void onLoading();

	void onFailiure(Reason reason);

	/**
	 * Success delivers HttpUtil.FileListResponse, not FileItemResponse, so this listener and
	 * FileItemsListener are not interchangeable.
	 */
	void onSuccess(HttpUtil.FileListResponse list);
}
