/*
 * BaseRxHelper treats a null quoteResponse as a network error.
 */
package com.dortabex.currency.network;

import java.io.Serializable;

public class EntityBaseYahooStarResponse<T> implements Serializable {

	public T quoteResponse;

}
