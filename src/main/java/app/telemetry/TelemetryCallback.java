/*
 * Runs one telemetry upload for a client: apply casts its two arguments, passes the stored item
 * list to report on the client's service, and then completes the source with a null result.
 */
package app.telemetry;

import app.certificate.ApiClient;
import app.certificate.ItemList;
import app.lifecycle.fragment.Callback;
import app.tasks.TaskCompletionSource;

public final class TelemetryCallback implements Callback {
	public final ItemList callback;

	public TelemetryCallback(ItemList callback) {
		super();
		this.callback = callback;
	}

	@Override
	public final void apply(Object client, Object completion) {
		ApiClient apiClient = (ColorSet) client;
		TaskCompletionSource source = (TaskCompletionSource) completion;
		// reading the field makes sure TelemetryClient is initialized
		int version = TelemetryClient.VERSION;
		((ClientService) apiClient.getService()).report(this.callback);
		// Reached only if report returns normally; if it throws, the source is left without a
		// result.
		source.setResult(null);
	}
}
