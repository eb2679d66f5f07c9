/*
 * Carries the outcome of a service call as an integer status plus an optional message, with named
 * constants for the status values used across the service layer. toString prefixes the message
 * according to whether the status is positive, equal to FAILED, or neither.
 */
package com.bb.corelib.service;

public class ServiceError
{
	private int status;
	private String message;
	
	public static final int ERROR_BIZ = 3;
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNKNOWN = 4;
    public static final int ERROR_COMMON = 5;
	public static final int ERROR_CONNECTION = 1;
	public static final int ERROR_INTERNAL_SERVER = 2;
    public static final int ERROR_EXPIRED = 6;
    public static final int ERROR_MISSING = 7;
	public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_NO_RESPONSE = 204;
    public static final int ERROR_SAVE_FILE = 8;
	public static final int FAILED = -1;
	
	/**
	 * The status starts as ERROR_NONE and the message as null.
	 */
	public ServiceError()
	{
        this.status = ERROR_NONE;
	}
	
	public ServiceError(int status)
    {
		this.status = status;
	}

	public ServiceError(int status, String message)
	{
		this.message = message;
		this.status = status;
	}
	
	public int getStatus()
    {
		return status;
	}

	public void setStatus(int status)
    {
		this.status = status;
	}

	public String getMessage()
    {
		return message;
	}

	/**
	 * Returns this, so a message can be chained onto a constructor call.
	 */
	public ServiceError setMessage(String message)
    {
		this.message = message;
        return this;
	}
	
	/**
	 * Positive statuses get "Error: ", FAILED gets "Failed: ", and zero or any other negative
	 * value gets no prefix. A null message is printed as "null", so new ServiceError(2) gives
	 * "Error: null".
	 */
	public String toString()
    {
		String strStatus = "";
		if(status > 0)
        {
			strStatus = "Error: ";
		}
        else if(status == FAILED)
        {
			strStatus = "Failed: ";
		}
		
		return strStatus + message;
	}
}
