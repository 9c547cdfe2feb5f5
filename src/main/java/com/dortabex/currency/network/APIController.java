/*
 * Builds the Retrofit client for Yahoo's quote and chart endpoints and sends requests through it.
 * Each public call turns bare pairs into Yahoo symbols, fetches the shared service, passes the
 * response through BaseRxHelper's Yahoo handling and subscribes the caller's observer.
 */
package com.dortabex.currency.network;

import com.dortabex.currency.entity.yahoo.ChartBean;
import com.dortabex.currency.entity.yahoo.QuoteResponseBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class APIController {

    /**
     * Yahoo's address unless the system property yahoo.base.url points elsewhere.
     */
    private static final String YAHOO_BASE_URL = "https://query1.finance.yahoo.com/";

    /**
     * Both symbol parameters are marked encoded, so "=" and "," go into the URL as written.
     */
    interface YahooService {
        @GET("v7/finance/quote")
        Observable<EntityBaseYahooStarResponse<QuoteResponseBean>> getStarCurrency(@Query(value = "symbols", encoded = true) String symbols);

        @GET("v8/finance/chart/{symbol}")
        Observable<EntityBaseYahooChartResponse<ChartBean>> getChart(@Path(value = "symbol", encoded = true) String symbol,
                                                                     @Query("range") String range,
                                                                     @Query("interval") String interval);
    }

    private static String serviceUrl;
    private static YahooService service;

    /**
     * The base address is read on each call; the cached service is reused while it matches and
     * rebuilt when it changes, as when a test repoints yahoo.base.url. synchronized keeps service
     * and serviceUrl in step across threads.
     */
    private static synchronized YahooService getService() {
        String url = System.getProperty("yahoo.base.url", YAHOO_BASE_URL);
        if (!url.endsWith("/")) url = url + "/";
        if (service == null || !url.equals(serviceUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(BaseInterceptor.getInterceptor())
                    .addNetworkInterceptor(BaseInterceptor.getNetworkInterceptor())
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(CustomGsonTypeAdapterForRealm.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(YahooService.class);
            // Set only after a successful build, so a build that throws leaves the previous pair
            // untouched.
            serviceUrl = url;
        }
        return service;
    }

    /**
     * Callers pass bare pairs such as "USDCNY"; Yahoo's symbols carry "=X".
     */
    private static String toSymbol(String pair) {
        return pair + "=X";
    }

    public static void getYahooStarCurrency(List<String> symbols, BaseObserver<QuoteResponseBean> observer) {
        List<String> yahooSymbols = new ArrayList<>();
        for (String symbol : symbols) {
            yahooSymbols.add(toSymbol(symbol));
        }
        // ["USDCNY", "EURUSD"] becomes one request with symbols=USDCNY=X,EURUSD=X; an empty list
        // sends an empty value.
        getService().getStarCurrency(String.join(",", yahooSymbols))
                .compose(BaseRxHelper.<QuoteResponseBean>handleYahooStarResult())
                .subscribe(observer);
    }

    public static void getYahooChart(String searchCode, String range, String interval, BaseObserver<ChartBean> observer) {
        // "USDCNY" fills the path as v8/finance/chart/USDCNY=X; range and interval go to the query
        // unchanged.
        getService().getChart(toSymbol(searchCode), range, interval)
                .compose(BaseRxHelper.<ChartBean>handleYahooChartResult())
                .subscribe(observer);
    }
}
