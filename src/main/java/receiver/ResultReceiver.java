/*
 * Parcelable carrier that lets a result travel back to whoever created the receiver. Writing it to
 * a parcel lazily creates one ReceiverStub binder and writes that binder. The reading side
 * rebuilds a ResultReceiver around the interface returned by asInterface. Results that arrive at
 * the stub reach onReceiveResult, either posted to the handler or called directly on the calling
 * thread when there is no handler.
 */
package receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    /**
     * Parcels are always read through the parcel constructor.
     */
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };
    /**
     * Null when built from a parcel, the only constructor shown; with no handler, results run on
     * the thread that delivered them.
     */
    final Handler handler;
    final boolean local;
    /**
     * Either the stub created on first write or the interface read from a parcel; writeToParcel
     * assigns it under the object's lock.
     */
    IResultReceiver binder;

    /**
     * Empty hook; subclasses override it to handle results.
     */
    protected void onReceiveResult(int i, Bundle bundle) {
    }

    class ReceiverStub extends IResultReceiver.Stub {
        ReceiverStub() {
        }

        public void onResult(int i, Bundle bundle) {
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(new ReceiverTask(i, bundle));
            } else {
                ResultReceiver.this.onReceiveResult(i, bundle);
            }
        }
    }

    /**
     * Captures the result so it can run later on the handler's thread.
     */
    class ReceiverTask implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ReceiverTask(int i, Bundle bundle) {
            this.resultCode = i;
            this.resultData = bundle;
        }

        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Synchronized so concurrent writes create only one stub. If binder came from a parcel, its
     * own binder is written, so passing the object on still points back to the first receiver.
     */
    public void writeToParcel(Parcel parcel, int i) {
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new ReceiverStub();
            }
            parcel.writeStrongBinder(this.binder.asBinder());
        }
    }

    /**
     * A null strong binder gives a null interface; a binder from the same process resolves to the
     * local stub, and any other becomes a Proxy.
     */
    ResultReceiver(Parcel parcel) {
        this.local = false;
        this.handler = null;
        this.binder = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }
}
