package com.bb.corelib.service;

import com.bb.corelib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a service call: the errors collected for it, plus its data, the server's code and
 * the id of the call. An error with status ERROR_NONE is no error: a parser may add one even to a
 * successful answer.
 */
public class ServiceResult {
    protected List<ServiceError> serviceErrors;
    protected Object data;
    protected String code;
    protected int serviceId;

    public ServiceResult() {
        serviceErrors = new ArrayList<ServiceError>();
    }

    /**
     * Returns this, so a result can be built and filled in one expression.
     */
    public ServiceResult addServiceError(ServiceError serviceError) {
        serviceErrors.add(serviceError);
        return this;
    }

    /**
     * True when any error has a status other than ERROR_NONE. A locally built failure (FAILED)
     * counts too, so a caller that tests only this never takes a failed call for a success.
     */
    public boolean containsError() {
        for (ServiceError serviceError : serviceErrors) {
            if (serviceError.getStatus() != ServiceError.ERROR_NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for an error (positive status) or a failure (FAILED), which is what containsError
     * tests as well.
     */
    public boolean containsErrorOrFailure() {
        for (ServiceError serviceError : serviceErrors) {
            if (serviceError.getStatus() > ServiceError.ERROR_NONE
                    || serviceError.getStatus() == ServiceError.FAILED) {
                return true;
            }
        }
        return false;
    }

    public boolean containsNoError() {
        return !containsError();
    }

    /**
     * True when the session has expired (ERROR_EXPIRED).
     */
    public boolean containsExpriredError() {
        for (ServiceError serviceError : serviceErrors) {
            if (serviceError.getStatus() == ServiceError.ERROR_EXPIRED) {
                return true;
            }
        }
        return false;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Never null: a result whose code was not set gives an empty string.
     */
    public String getCode() {
        return StringUtil.getNotNull(code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * The text shown in alerts: every error as ServiceError prints it, one per line. An error
     * prints "Error: " plus its message and a failure "Failed: " plus its message, while the
     * ERROR_NONE entry of a successful answer prints the server's message alone.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (ServiceError serviceError : serviceErrors) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(serviceError.toString());
        }
        return builder.toString();
    }
}
