package com.sellevel.Shift.interfaces;

import android.os.Bundle;

public interface OnSubscribeListener {
    void onSubsribed(int statusCode);

    void onUnsubsribed(int statusCode);

    void onUnsubsriptionChecked(int statusCode, Bundle bundle);
}
