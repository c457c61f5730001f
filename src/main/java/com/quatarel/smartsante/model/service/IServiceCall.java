/*
 * Callbacks from AsyncService: the reply on success, or a failure.
 */
package com.quatarel.smartsante.model.service;

import com.quatarel.smartsante.model.service.pojo.WSResponse;

public interface IServiceCall {
	void onCallSuccess(WSResponse r);
	void onCallFail();
}
