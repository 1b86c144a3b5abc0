/*
 * Read-only contract for a result's error code, record count and description strings.
 */
package com.britenia.videoview.entity;

import java.util.List;

public interface IBasicResult {

    int getErr();
    int getRecords();

    List<String> getDescs();

    String getDesc(String defaultValue);

}
