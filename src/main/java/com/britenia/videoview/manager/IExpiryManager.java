package com.britenia.videoview.manager;

/**
 *  The interface of {@link ExpiryManager}.<br>
 *  This class is work for counting run time and notify the
 *  expiry status changed.<br>
 *  <p>
 *      此類別為 {@link ExpiryManager} 的介面.<br>
 *  </p>
 */

public interface IExpiryManager {

    /** The interface is work for notify expiry status changed */
    interface OnExpiryListener {
        /** Will be invoke when expiry */
        void onExpiry();
    }

    boolean isRunning();
    void stop();
    /**
     * Starting does nothing while already counting or once expired; stop() interrupts the counting
     * thread.
     */
    void start();

    /**
     * Runtime is counted in ticks of about one minute.
     */
    void setRuntime(long value);
    long getRuntime();

    /** is expiry status */
    boolean isExpiry();
    /** set expiry listener */
    void setOnExpiryListener(OnExpiryListener listener);

}
