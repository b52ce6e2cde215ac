// Stand-in for the afinal library's AjaxCallBack: the callbacks FinalHttp calls on the main thread.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public AjaxCallBack() {
	}

	/** Called before the transfer starts. The default does nothing. */
	public void onStart() {
	}

	/** Called while the transfer runs: count is the total size (-1 if unknown), current the bytes so far. The default does nothing. */
	public void onLoading(long count, long current) {
	}

	/** Called with the result when the transfer is done. The default does nothing. */
	public void onSuccess(T t) {
	}

	/** Called when the transfer fails: errorNo is the HTTP status, or 0 without one. The default does nothing. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
