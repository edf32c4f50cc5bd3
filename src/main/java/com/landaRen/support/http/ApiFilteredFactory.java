/*
 * Adapts RxJava 1 reply streams so that subscribers see only the data or an APIException.
 */
package com.landaRen.support.http;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ApiFilteredFactory {

    private ApiFilteredFactory() {
    }

    /**
     * Runs the request on the io scheduler and unwraps the reply: its data for retcode 0,
     * otherwise an APIException error.
     */
    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return observable.subscribeOn(Schedulers.io()).flatMap(response -> {
            // A null reply becomes an APIException with retcode -1 and no text, so it fails like
            // any other error reply.
            if (response == null) {
                return Observable.error(new APIException(-1, null));
            }
            if (response.isSuccess()) {
                return Observable.just(response.getData());
            }
            return Observable.error(new APIException(response.getRetCode(), response.getToast()));
        });
    }
}
