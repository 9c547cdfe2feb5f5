/*
 * Supplies transformers that unwrap response envelopes into their payloads, for subscribers such
 * as BaseObserver. Each one flat-maps the envelope to either a one-value Observable of its payload
 * or an error. It subscribes upstream on the IO scheduler and delivers results on the Android main
 * thread.
 */
package com.dortabex.currency.network;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BaseRxHelper {

    public static <T> ObservableTransformer<EntityBaseResponse<T>, T> handleResult() {
        return observable -> observable.flatMap((Function<EntityBaseResponse<T>, ObservableSource<T>>) response -> {
            if (response == null) {
                return Observable.error(new BaseExceptionNetwork());
            } else {
                // Calling equals on the constant means a null error_code takes the server-error
                // branch instead of throwing.
                if (BaseAPIConstant.STATUS_SUCCESS.equals(response.error_code)) {
                    return createData(response.data);
                } else {
                    return Observable.error(new BaseExceptionServer(response.error_msg));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Quote envelopes carry no status code, so a null response or a null quoteResponse is treated
     * as a network failure; otherwise quoteResponse is emitted.
     */
    public static <T> ObservableTransformer<EntityBaseYahooStarResponse<T>, T> handleYahooStarResult() {
        return observable -> observable.flatMap((Function<EntityBaseYahooStarResponse<T>, ObservableSource<T>>) response -> {
            if (response == null) {
                return Observable.error(new BaseExceptionNetwork());
            } else {
                if (response.quoteResponse == null) {
                    return Observable.error(new BaseExceptionNetwork());
                } else {
                    return createData(response.quoteResponse);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Applies the same rule to chart responses, with the chart field as the payload.
     */
    public static <T> ObservableTransformer<EntityBaseYahooChartResponse<T>, T> handleYahooChartResult() {
        return observable -> observable.flatMap((Function<EntityBaseYahooChartResponse<T>, ObservableSource<T>>) response -> {
            if (response == null) {
                return Observable.error(new BaseExceptionNetwork());
            } else {
                if (response.chart == null) {
                    return Observable.error(new BaseExceptionNetwork());
                } else {
                    return createData(response.chart);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps the payload in an Observable that emits it once for each subscription.
     */
    private static <T> Observable<T> createData(T t) {
        return Observable.create(e -> e.onNext(t));
    }

}
