package tw.com.fenvavik.utilslib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tw.com.fenvavik.utilslib.tools.Utils;

/**
 * ## What is this mean?
 * <p>
 * ##### Simplify implementation.
 * <p>
 * ##### Multiple listeners support.
 */
public class BaseBroadcastReceiver {

    public interface OnReceiveListener {
        void onReceive(Context context, String action, Intent intent);
    }

    private final Context mContext;
    private final BroadcastReceiver mReceiver;
    private final ArrayList<OnReceiveListener> listeners = new ArrayList<>();
    /**
     * Replaced by register(IntentFilter); addActions adds to whatever filter is held here.
     */
    private IntentFilter mFilter;
    private boolean mRegistered = false;

    public BaseBroadcastReceiver(@NonNull Context context, @Nullable IntentFilter filter) {
        mContext = context;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are dropped before any listener sees them.
                if (intent == null || intent.getAction() == null) return;
                String action = intent.getAction();
                // Loops over a copy, so a listener may add or remove listeners during dispatch.
                for (OnReceiveListener listener : collectListeners()) {
                    listener.onReceive(context, action, intent);
                }
            }
        };
        // A null filter leaves the receiver unregistered until register() or
        // register(IntentFilter) is called.
        if (filter != null) {
            register(filter);
        }
    }

    public BaseBroadcastReceiver(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The IntentFilter of BaseBroadcastReceiver.
     */
    @Nullable
    public IntentFilter getIntentFilter() {
        return this.mFilter;
    }

    /**
     * Convenient method for adding new actions.
     *
     * @param actions The actions to be registered.
     */
    public void addActions(String... actions) {
        if (mFilter == null) {
            mFilter = new IntentFilter();
        }
        // Null and empty actions are skipped. Calling register() re-registers with the filter as
        // it then stands.
        for (String action : actions) {
            if (!Utils.isEmpty(action)) {
                mFilter.addAction(action);
            }
        }
    }

    /**
     * Register the {@link BroadcastReceiver} by {@code getIntentFilter()}. If no one returned from
     * {@code getIntentFilter()}, then will throw {@link RuntimeException}.
     *
     * @throws RuntimeException If no one returned from {@code getIntentFilter()}
     */
    public void register() throws RuntimeException {
        IntentFilter filter = getIntentFilter();
        // A filter with no actions is rejected, whether it came from addActions or an earlier
        // register(IntentFilter).
        if (filter == null || !filter.actionsIterator().hasNext()) {
            throw new RuntimeException("Could not find any action, please add action first or use " +
                    "register(IntentFilter) to register this receiver with IntentFilter.");
        }
        register(filter);
    }

    /**
     * Register the {@link BroadcastReceiver} by {@code filter}.
     *
     * @param filter The IntentFilter of the BroadcastReceiver.
     */
    public void register(@NonNull IntentFilter filter) {
        // Unregistering first means the receiver is never registered twice; a second call swaps
        // the filter.
        if (isRegistered()) {
            mContext.unregisterReceiver(mReceiver);
        }
        mFilter = filter;
        mContext.registerReceiver(mReceiver, getIntentFilter());
        mRegistered = true;
    }

    /**
     * Unregister the {@link BroadcastReceiver}.
     */
    public void unregister() {
        // Skipping when not registered avoids the IllegalArgumentException that unregisterReceiver
        // throws for an unknown receiver.
        if (!isRegistered()) return;
        mContext.unregisterReceiver(mReceiver);
        mRegistered = false;
    }

    /**
     * Check the BaseBroadcastReceiver is registered or not.
     *
     * @return true if registered.
     */
    public boolean isRegistered() {
        return mRegistered;
    }

    /**
     * Adds a listener for execute additional behavior during receiving intent.
     *
     * @param listener The listener which will be notified at last during on received an intent.
     */
    public void addOnReceiveListener(@NonNull OnReceiveListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per intent; remove drops
        // one copy.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener which was already added.
     *
     * @param listener The listener which was already added.
     */
    public void removeOnReceiveListener(@NonNull OnReceiveListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Collect all {@link OnReceiveListener}s to arrray.
     */
    private OnReceiveListener[] collectListeners() {
        OnReceiveListener[] output;
        synchronized (listeners) {
            listeners.toArray(output = new OnReceiveListener[listeners.size()]);
            return output;
        }
    }
}
