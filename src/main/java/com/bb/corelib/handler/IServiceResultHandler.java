/*
 * Single callback that receives a ServiceResult from the service layer.
 */
package com.bb.corelib.handler;

import com.bb.corelib.service.ServiceResult;

public interface IServiceResultHandler {
    void onReceiveResult(ServiceResult result);
}
