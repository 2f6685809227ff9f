package connection;

import android.content.Context;

import app.infrared.InfraredProviders;
import app.session.BackendConnection;
import app.session.BackendService;
import discovery.IrResult;
import ir.IrManager;
import irevents.ProviderCallback;

/**
 * The state of the connection to the selected server, and the IR devices reached through the app.
 */
public class ConnectionService {
    private final Context context;

    ConnectionService(Context context) {
        this.context = context;
    }

    /**
     * Whether the backend is connected to the selected server.
     */
    public boolean isConnected() {
        return BackendService.getInstance(context).isConnected();
    }

    /**
     * Whether the connected server has a business licence.
     */
    public boolean isBusiness() {
        return BackendService.getInstance(context).getPacketHandler().isBusiness();
    }

    /**
     * Drops the connection to the server.
     */
    public void disconnect() {
        BackendConnection.disconnect(context);
    }

    /**
     * The selected IR device, or the server itself (REMOTE) while no IR device is selected.
     */
    public IrResult getRemote() {
        IrResult selected = ir.ConnectionManager.getInstance(context).getSelected();
        return selected != null ? selected : new IrResult(InfraredProviders.Brand.REMOTE);
    }

    /**
     * Has the IR drivers look for devices again; each device not seen before is told to the
     * callback.
     */
    public void detectIrDevices(ProviderCallback callback) {
        IrManager manager = ir.ConnectionManager.getInstance(context);
        manager.addProviderCallback(callback);
        manager.getSavedCodes();
    }
}
