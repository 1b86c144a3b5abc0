package com.britenia.videoview.manager;

import java.util.Date;

/**
 *  The interface of {@link TimeManager}.<br>
 *  This class is work for to timed trigger and get the current time.<br>
 *
 *  <p>
 *      此類別為 {@link TimeManager} 的介面.<br>
 *  </p>
 */

public interface ITimeManager {

    /** The interface is work for notify every seconds */
    interface OnTimeChangeListener {
        /** Will be invoke when per seconds, onChange(getCurrentDate()) */
        void onChange(Date date);
    }

    /** Return the current date */
    Date getCurrentDate();

    /** add or remove the event of time changed */
    void addOnTimeTickListener(OnTimeChangeListener listener);
    /**
     * Ticks run only while at least one listener is registered. The date passed is null until the
     * server time has been fetched.
     */
    void removeOnTimeTickListener(OnTimeChangeListener listener);

}
