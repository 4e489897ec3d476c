// Stand-in for the afinal HTTP client's callback: FinalHttp calls one of these methods on the
// main thread once a request ends. Both do nothing unless the caller overrides them.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Called with the response body when the server answered with a 2xx status. */
	public void onSuccess(T t) {
	}

	/**
	 * Called when the request failed: errorNo is the HTTP status for a non-2xx answer, or 0 when
	 * the request could not be made at all (bad URL, connection refused, ...).
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
