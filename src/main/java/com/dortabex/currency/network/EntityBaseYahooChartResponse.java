/*
 * BaseRxHelper treats a null chart as a network error.
 */
package com.dortabex.currency.network;

import java.io.Serializable;

public class EntityBaseYahooChartResponse<T> implements Serializable {

	public T chart;

}
