package com.lantarix.weiwan.model;

/**
 * Reply envelope that HttpUtils parses every reply into: status (200 ok, 500 server error) and
 * exception (0 ok, else a code).
 */
public class BaseDataModel {
	/**
	 * An unset status stays 0, which is neither 200 nor 500.
	 */
	public int status;
	public int exception;

	public int getStatus() {
		return status;
	}

	public int getException() {
		return exception;
	}
}
