/*
 * Submits client telemetry: buildTask wraps the given item list in a TelemetryCallback, hands it
 * to a d_2 builder along with the telemetry feature and false, and passes the built value to
 * runTask, which comes from ServiceApi. Every instance shares the one static Api built from a
 * single key and builder.
 */
package app.telemetry;

import android.content.Context;

import app.api.Api;
import app.api.ServiceApi;
import app.certificate.ApiKey;
import app.certificate.ItemList;
import app.certificate.TaskFactory;
import app.ipc.stub.StubFeatures;
import app.tasks.Task;

import com.google.android.gms.common.api.internal.d_2;

public final class TelemetryClient extends ServiceApi implements TaskFactory {
	public static final int VERSION;
	private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
	private static final Api.ClientBuilder CLIENT_BUILDER = new TelemetryClientBuilder();
	private static final Api API;

	static {
		// VERSION is assigned here rather than in its declaration, so it is not a compile-time
		// constant, and reading it from TelemetryCallback forces this static block, and with it
		// API, to run.
		VERSION = 0;
		API = new Api("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
	}

	public TelemetryClient(Context context, ApiKey options) {
		super(context, API, options, ServiceApi.Settings.DEFAULT);
	}

	@Override
	public final Task buildTask(ItemList item) {
		d_2.a_2 builder = d_2.a();
		builder.d(StubFeatures.TELEMETRY_SERVICE);
		builder.c(false);
		builder.b(new TelemetryCallback(item));
		return runTask(builder.a());
	}
}
