/*
 * BaseRxHelper unwraps data only when error_code matches STATUS_SUCCESS.
 */
package com.dortabex.currency.network;

import java.io.Serializable;

public class EntityBaseResponse<T> implements Serializable {

	public String error_code;
	public String error_msg;
	public T data;

}
