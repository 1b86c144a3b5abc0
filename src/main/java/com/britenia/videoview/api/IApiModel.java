/*
 * Defines the device's server calls: the Future-returning methods run asynchronously and report
 * through a Callback, while getMovie and getAdvertise block and return a saved file path or throw.
 * getFile wraps those two downloads asynchronously, and ApiModel implements this contract.
 */
package com.britenia.videoview.api;

import com.britenia.videoview.entity.IBasicResult;
import com.britenia.videoview.entity.IDateTimeResult;
import com.britenia.videoview.entity.RegisterInfo;
import com.britenia.videoview.entity.schedule.IScheduleFilePlus;
import com.britenia.videoview.entity.schedule.IScheduleResult;

import java.util.concurrent.Future;

public interface IApiModel {
    Future<IBasicResult> checkRegister(String server, Callback<IBasicResult> callback);

    Future<IBasicResult> login(RegisterInfo info, Callback<IBasicResult> callback);

    Future<IBasicResult> getSchedule(Callback<IScheduleResult> callback);

    Future<IBasicResult> getPlayRecord(int sort, long playTime, Callback<IBasicResult> callback);

    Future<IBasicResult> getFinish(int code, Callback<IBasicResult> callback);

    Future<IDateTimeResult> getDateTime(Callback<IDateTimeResult> callback);

    String getMovie(IScheduleFilePlus file) throws Exception;

    String getAdvertise(IScheduleFilePlus file) throws Exception;

    Future<String> getFile(IScheduleFilePlus file, Callback<String> callback);
}
