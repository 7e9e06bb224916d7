/*
 * Turns offset requests into loaded pages. Subscribing to getPagingObservable registers a listener
 * on the DataLoader, emits every non-negative start position, then emits each later load offset
 * not yet requested. Offsets pass through distinct and move to the background executor, where
 * switchMap runs the DoRequest for each one and retries a failed request up to three more times.
 * The Subscriber from createSubscriber adds each page to a DataKeeper, passes it to
 * DoRequest.response and tells the DataLoader the load finished. Unsubscribing removes the
 * listener, and a new subscription clears the set of requested offsets.
 */
package com.tordanor.android.core.ui.common.pagination.engine;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class PaginationEngineOld<T> {

    private final static String PAG = "pag";
    /**
     * Counts retries after the first failure, not total attempts: with 3, one offset is requested
     * at most four times.
     */
    private static final int MAX_ATTEMPTS_TO_RETRY_LOADING = 3;
    private int retryCount = MAX_ATTEMPTS_TO_RETRY_LOADING;
    private DataLoader dataLoader;
    private PagingListener<T> pagingListener;
    /**
     * Offsets already requested during the current subscription. The set is cleared on each new
     * subscription. The main thread and the background executor both use it.
     */
    private Set<Integer> plannedRequests = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Offsets emitted as soon as a subscription starts. Duplicates collapse because this is a set,
     * and negative entries are kept but skipped when emitting. If it is left empty, nothing loads
     * until the DataLoader fires an event.
     */
    private Set<Integer> startPositions = new HashSet<>();
    private DoRequest<T> doRequest;

    public interface DoRequest<T> {
        @Nullable
        OnResponseListener getOnResponseListener();

        /**
         * Runs synchronously on the background executor thread. A thrown IOException or
         * TordanorServerException becomes an error observable that the retry logic handles.
         */
        T doRequest(AppTordanor appTordanor, final int offset, int limitOnPage) throws IOException, TordanorServerException;

        void response(T data);

        void error(Throwable t);
    }

    public PaginationEngineOld(final AppTordanor appTordanor, DataLoader dataLoader, final DoRequest<T> doRequest, final int limitOnPage) {
        this.dataLoader = dataLoader;
        this.doRequest = doRequest;
        pagingListener = new PagingListener<T>() {
            @Override
            public Observable<T> onNextPage(final int offset) {
                Observable<T> observableLoadNext;
                // The offset is marked before the request, so load events for the same offset that
                // arrive during the request are ignored.
                plannedRequests.add(offset);
                Log.d(PAG, "onNextPage offset " + offset + " plannedRequests " + plannedRequests.size() + " plannedRequests " + plannedRequests + " limitOnPage " + limitOnPage);
                try {
                    // The request runs here, when onNextPage is called, and not when the returned
                    // observable is subscribed; defer only wraps the result already fetched.
                    final T responseData = doRequest.doRequest(appTordanor, offset, limitOnPage);
                    observableLoadNext = Observable.defer(new Func0<Observable<T>>() {
                        @Override
                        public Observable<T> call() {
                            Log.d(PAG, "just normal offset " + offset);
                            return Observable.just(responseData);
                        }
                    });
                } catch (TordanorServerException | IOException e) {
                    // Only these two checked exception types are turned into an error observable
                    // for retry; any other exception thrown by doRequest escapes onNextPage.
                    observableLoadNext = Observable.error(e);
                }
                return observableLoadNext;
            }
        };
    }

    public PaginationEngineOld(AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, final int limitOnPage, List<Integer> startPositions) {
        this(appTordanor, dataLoader, doRequest, limitOnPage);
        // These start positions replace the empty set that the chained constructor leaves.
        this.startPositions.clear();
        this.startPositions.addAll(startPositions);
    }

    public PaginationEngineOld(AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, final int limitOnPage, int startPosition) {
        this(appTordanor, dataLoader, doRequest, limitOnPage);
        this.startPositions.clear();
        this.startPositions.add(startPosition);
    }

    /**
     * Each page goes to the adapter first, then to doRequest.response, and then loadFinish is
     * signalled. Errors go only to doRequest.error.
     */
    public Subscriber<T> createSubscriber(final DataKeeper<T> adapter) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
                Log.d(PAG, "onCompleted ");
                dataLoader.loadFinish();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(PAG, "onError " + e);
                doRequest.error(e);
            }

            @Override
            public void onNext(T newPage) {
                adapter.addMediaData(newPage);
                doRequest.response(newPage);
                dataLoader.loadFinish();
            }
        };
    }

    public Observable<T> getPagingObservable() {
        // Buffers every offset so none is lost while a request is running, runs the OnSubscribe on
        // the main thread, drops offsets already seen in this subscription, and hands the rest to
        // the background executor where the requests run.
        Observable<Integer> scrollObservable = getDataLoaderObservable()
                .onBackpressureBuffer(Integer.MAX_VALUE)
                .subscribeOn(AndroidSchedulers.mainThread())
                .distinct()
                .observeOn(Schedulers.from(BackgroundExecutor.getSafeBackgroundExecutor()));
        // switchMap follows one offset's page observable at a time. Because the request already
        // finished inside call(), the page is ready when the observable is subscribed. An error
        // that remains after the retries ends the whole stream.
        return scrollObservable.switchMap(new Func1<Integer, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Integer offset) {
                Log.d("keeper", " switchMap " + offset);
                return getPagingObservable(pagingListener, pagingListener.onNextPage(offset), 0, offset, retryCount);
            }
        });
    }

    private Observable<Integer> getDataLoaderObservable() {
        final Observable.OnSubscribe<Integer> onSubscribe = new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                Log.d(PAG, " create DataLoader.OnLoadListener ");
                final DataLoader.OnLoadListener onLoadListener = new DataLoader.OnLoadListener() {
                    @Override
                    public void OnLoadEvent(int offset) {
                        Log.d(PAG, " OnLoadEvent before " + offset);
                        // An offset is forwarded only while still subscribed, only if it is
                        // non-negative, and only if onNextPage has not yet marked it. distinct
                        // further down catches repeats that slip through before onNextPage marks
                        // them.
                        if (!subscriber.isUnsubscribed() && !plannedRequests.contains(offset) && offset >= 0) {
                            Log.d(PAG, " OnLoadEvent " + offset);
                            subscriber.onNext(offset);
                        }

                    }
                };
                // Clearing before the listener is added means offsets from an earlier subscription
                // do not stop them being loaded again in this one.
                plannedRequests.clear();
                dataLoader.addOnLoadListener(onLoadListener);
                Action0 action0 = new Action0() {
                    @Override
                    public void call() {
                        Log.d("keeper", " Action0 call");
                        dataLoader.removeOnLoadListener(onLoadListener);
                    }
                };
                // Unsubscribing runs action0, which removes the listener so the DataLoader stops
                // feeding a finished stream.
                subscriber.add(Subscriptions.create(action0));
                // Start positions are emitted after the listener and its cleanup are in place, on
                // the main thread chosen by subscribeOn.
                for (int startPosition : startPositions) {
                    if (startPosition >= 0) {
                        subscriber.onNext(startPosition);
                    }
                }
            }
        };
        return Observable.create(onSubscribe);
    }

    private Observable<T> getPagingObservable(final PagingListener<T> listener, Observable<T> dequeuedPagingObservable, final int numberOfAttemptToRetry, final int offset, final int retryCount) {
        return dequeuedPagingObservable.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable t) {
                Observable<? extends T> result;
                Log.d("keeper", " onErrorResumeNext " + t.getMessage());
                // Worked case with retryCount 3: attempts numbered 0, 1 and 2 each fail and retry,
                // then attempt 3 fails, 3 < 3 is false, and the error is passed on. Each retry
                // calls onNextPage again, which repeats the request synchronously inside this
                // handler.
                if (numberOfAttemptToRetry < retryCount) {
                    result = getPagingObservable(listener, listener.onNextPage(offset), numberOfAttemptToRetry + 1, offset, retryCount);
                } else {
                    result = Observable.error(t);
                }
                return result;
            }
        });
    }
}
