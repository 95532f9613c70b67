/*
 * Runs one HTTP request, parses the body with the supplied parser and reports through three
 * optional callbacks. The execute methods store params, callbacks and flags in fields and queue
 * this instance on the NET executor; executeSync instead runs call() at once. call() reads the
 * HTTP_CACHE entry, fires onStart, fetches with up to four attempts, delivers the fresh parse and
 * writes it back to the cache. Cached data goes only to the success callback, fresh data only to
 * the result callback and failures to the error callback, posted to the main thread unless
 * postToMain is off.
 */
package com.melnodex.video.request;

import android.os.Handler;

import lib.core.base.CoreLib;
import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.common.core.task.TaskExecutor;
import lib.common.core.text.StringUtils;
import com.melnodex.video.cache.CacheManager;
import com.melnodex.video.data.parser.ParseResult;
import com.melnodex.video.data.parser.ResponseParser;
import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.http.HttpResponse;
import com.melnodex.video.task.TaskHelper;

public class DataRequest<T, V extends ResponseParser<T>> extends TaskHelper.RequestTask {
    private RequestParams params;
    /**
     * Total HTTP attempts in each call; params.getRetryCount does not control this and is only
     * stored with the cache entry.
     */
    private static final int MAX_ATTEMPTS = 4;
    private static String TAG = "DuoHttpRequest";
    private Handler mainHandler;
    /**
     * Skips only the cache read; a fresh result is still written back.
     */
    private boolean skipCache;
    /**
     * When true, callbacks run through the main-thread Handler; when false, they run inline on
     * whichever thread runs call().
     */
    private boolean postToMain = true;
    private boolean cancelled = false;
    private boolean enabled = true;
    /**
     * When set, a valid cached parse ends call() before onStart and before any network fetch.
     */
    private boolean stopAfterCache;

    private Object argument;

    private final static String parseErrorMessage = "数据解析错误";

    private ResponseCallbacks.SuccessCallback<T> successCallback;
    private ResponseCallbacks.ResultCallback<T> resultCallback;
    private ResponseCallbacks.ErrorCallback failCallback;

    public DataRequest(V parser) {
        this.parser = parser;
        mainHandler = CoreLib.getMainHandler();
    }

    private ResponseParser<T> parser;

    /**
     * Checked only after the fetch loop, so a cancelled request still makes its attempts and then
     * takes the error path instead of parsing.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns whether a success callback existed; with postToMain, the callback runs later on the
     * main thread, after this method returns.
     */
    private boolean deliverSuccess(final T json) {
        boolean flag = successCallback != null;
        if (flag) {
            if (postToMain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        successCallback.onSuccess(json);
                    }
                });
            } else
                successCallback.onSuccess(json);
        }
        return flag;
    }

    private void deliverError(final HttpResponse error) {
        if (failCallback == null) return;
        if (postToMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    failCallback.onError(error);
                }
            });
        } else
            failCallback.onError(error);
    }

    private void deliverRemoteResult(final T result) {
        Logger.debug(TAG, "remote Handler");
        if (resultCallback == null) return;
        if (postToMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult(result);
                }
            });
        } else
            resultCallback.onResult(result);
    }

    private void notifyStart() {
        if (resultCallback == null) return;
        if (postToMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onStart();
                }
            });
        } else
            resultCallback.onStart();
    }

    @Override
    public void call() {
        T jsonCache = null;
        HttpResponse error = null;
        String key = params.getCacheKey();

        // Reads the cache only when there is a success callback, the only receiver of cached data,
        // and a non-empty cache key.
        if (!skipCache && successCallback != null
                && !StringUtils.isEmpty(key)) {
            final byte[] cache = CacheManager.getInstance().getBytes(
                    "HTTP_CACHE", key);
            if (cache != null) {

                jsonCache = parser.parse(cache);
                // Cached data is delivered right away only when isValid reports true; otherwise
                // it stays in jsonCache and is delivered only if the network path below fails.
                if (jsonCache != null
                        && CacheManager.getInstance().isValid(
                        "HTTP_CACHE", key)) {
                    deliverSuccess(jsonCache);
                    if (stopAfterCache) {
                        Logger.debug(TAG, "CACHE_RETURN");
                        return;
                    }
                }
            }
        }

        // onStart fires after any cache delivery and before the network check, so it also precedes
        // a no-network error.
        notifyStart();

        // With no network no attempt is made: any cached data goes to the success callback, then a
        // response carrying only a message goes to the error callback.
        if (!NetworkUtils.isNetworkAvailable()) {
            error = new HttpResponse();
            error.message = "Network is not avaliable";
            if (jsonCache != null)
                deliverSuccess(jsonCache);
            deliverError(error);
            return;
        }

        // Repeats until a response reports success or four attempts are used; for example, three
        // failures and then a success take four executes, and the last response is kept in error.
        int count = 0;
        do {
            HttpRequest req = new HttpRequest();
            // Each attempt gets a new HttpRequest with a 10000 ms timeout.
            req.setTimeout(10000);
            Logger.debug(TAG, "get :" + params.getUrl());
            error = req.execute(params.getUrl());
            ++count;
            Logger.debug(TAG, "No." + count + " return:" + params.getUrl());
        } while (!(error != null && error.isSuccess()) && count < MAX_ATTEMPTS);

        // A successful status with a null body also counts as failure, as does a cancelled
        // request.
        if ((!error.isSuccess() || error.body == null)
                || (cancelled)) {
            Logger.debug(TAG, params.getUrl() + "\r\n" + error.statusCode + "\r\r" + error.message);
            // jsonCache is kept even if it was already delivered as valid, so on this path the
            // success callback can receive the same cached value again.
            if (jsonCache != null)
                deliverSuccess(jsonCache);
            deliverError(error);
            return;
        }

        // A null result or null data means the body could not be parsed; the response keeps its
        // status, but its message becomes the parse-error text.
        ParseResult<T> parseRet = parser.parseWithResult(error.body);
        if (parseRet == null || parseRet.data == null) {
            Logger.debug(TAG, "失败：" + error.errorMessage);
            error.message = parseErrorMessage;
            if (jsonCache != null)
                deliverSuccess(jsonCache);
            deliverError(error);
            return;
        }

        // The fresh result is delivered before the code check, so callers receive it even when the
        // code is not 200.
        deliverRemoteResult(parseRet.data);

        // Only results with code 200 are cached; for example, a parsed body with code 500 reaches
        // the result callback but leaves the cache untouched.
        if (parseRet.code != 200) return;

        if (!StringUtils.isEmpty(key)) {
            // The cache stores the parser's serialize form, which a later call reads back with
            // parse under the same key.
            byte[] bs = parser.serialize(parseRet.data);

            if (bs != null) {
                CacheManager.getInstance().putBytes("HTTP_CACHE",
                        params.getCacheSeconds(), params.getRetryCount(),
                        params.getCacheKey(), bs);
                // A non-empty sign is stored in preferences under the same cache key through
                // CacheUtil.
                if (!StringUtils.isEmpty(parseRet.sign)) {
                    CacheUtil.put(params.getCacheKey(), parseRet.sign);
                }
            }
        }

    }

    public void execute(final RequestParams params,
                        ResponseCallbacks.SuccessCallback<T> successCallback,
                        ResponseCallbacks.ResultCallback<T> resultCallback,
                        ResponseCallbacks.ErrorCallback failCallback) {
        executeInBackground(params, null, successCallback, false, resultCallback, failCallback);
    }

    public void executeCacheable(final RequestParams params,
                                 ResponseCallbacks.SuccessCallback<T> successCallback,
                                 boolean stopAfterCache,
                                 ResponseCallbacks.ResultCallback<T> resultCallback,
                                 ResponseCallbacks.ErrorCallback failCallback) {
        executeInBackground(params, null, successCallback, stopAfterCache, resultCallback, failCallback);
    }

    public void executeOnNetwork(final RequestParams params,
                                 final ResponseCallbacks.SuccessCallback<T> successCallback,
                                 boolean stopAfterCache,
                                 ResponseCallbacks.ResultCallback<T> resultCallback,
                                 ResponseCallbacks.ErrorCallback failCallback,
                                 boolean skipCache) {
        this.params = params;
        this.successCallback = successCallback;
        this.resultCallback = resultCallback;
        this.failCallback = failCallback;
        this.stopAfterCache = stopAfterCache;
        this.skipCache = skipCache;
        TaskExecutor.execute(TaskExecutor.Queue.NET, this);
    }

    /**
     * Passes no success callback, so the cache is never read; only resultCallback and failCallback
     * are called.
     */
    public void executeSimple(final RequestParams params,
                              final ResponseCallbacks.ResultCallback<T> resultCallback,
                              ResponseCallbacks.ErrorCallback failCallback) {
        execute(params, null, resultCallback, failCallback);
    }

    public void executeWithArgument(final RequestParams params, final Object argument,
                                    ResponseCallbacks.SuccessCallback<T> successCallback,
                                    ResponseCallbacks.ResultCallback<T> resultCallback,
                                    ResponseCallbacks.ErrorCallback failCallback) {
        executeInBackground(params, argument, successCallback, false, resultCallback, failCallback);
    }

    /**
     * Leaves skipCache and postToMain as they were, so on a new instance the cache is read and
     * callbacks are posted to the main thread; argument is only stored.
     */
    public void executeInBackground(final RequestParams params, final Object argument,
                                    final ResponseCallbacks.SuccessCallback<T> successCallback,
                                    boolean stopAfterCache,
                                    final ResponseCallbacks.ResultCallback<T> resultCallback,
                                    final ResponseCallbacks.ErrorCallback failCallback) {
        this.params = params;
        this.argument = argument;
        this.successCallback = successCallback;
        this.resultCallback = resultCallback;
        this.failCallback = failCallback;
        this.stopAfterCache = stopAfterCache;
        TaskExecutor.execute(TaskExecutor.Queue.NET, this);
    }

    public void executeSimpleWithArgument(final RequestParams params, final Object argument,
                                          ResponseCallbacks.ResultCallback<T> resultCallback,
                                          ResponseCallbacks.ErrorCallback failCallback) {
        executeWithArgument(params, argument, null, resultCallback, failCallback);
    }

    /**
     * Sets every flag explicitly; postToMain false makes the callbacks run on the NET worker
     * thread.
     */
    public void executeWithOptions(RequestParams params,
                                   ResponseCallbacks.SuccessCallback<T> successCallback,
                                   boolean stopAfterCache,
                                   ResponseCallbacks.ResultCallback<T> resultCallback,
                                   ResponseCallbacks.ErrorCallback failCallback,
                                   boolean skipCache,
                                   boolean postToMain) {
        this.params = params;
        this.successCallback = successCallback;
        this.resultCallback = resultCallback;
        this.failCallback = failCallback;
        this.stopAfterCache = stopAfterCache;
        this.skipCache = skipCache;
        this.enabled = false;
        this.postToMain = postToMain;
        TaskExecutor.execute(TaskExecutor.Queue.NET, this);
    }

    /**
     * Runs call() on the caller's thread with callbacks invoked inline, so the caller blocks for
     * the cache read and up to four network attempts.
     */
    public void executeSync(RequestParams params,
                            ResponseCallbacks.SuccessCallback<T> successCallback,
                            boolean stopAfterCache,
                            ResponseCallbacks.ResultCallback<T> resultCallback,
                            ResponseCallbacks.ErrorCallback failCallback,
                            boolean skpCache) {
        this.params = params;
        this.successCallback = successCallback;
        this.resultCallback = resultCallback;
        this.failCallback = failCallback;
        this.stopAfterCache = stopAfterCache;
        this.skipCache = skpCache;
        this.enabled = false;
        this.postToMain = false;
        call();
    }
}
