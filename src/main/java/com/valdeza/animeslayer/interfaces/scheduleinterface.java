package com.valdeza.animeslayer.interfaces;

import com.valdeza.animeslayer.data.ScheduleModel;

import java.util.List;

/**
 * Callback that delivers schedule entries or reports a failure.
 */
public interface scheduleinterface {
    void onResponse(List<ScheduleModel>list);
    void onFailure();

}
