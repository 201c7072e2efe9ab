package com.s20.music;

/**
 * Callback interface for events triggered by the rating dialog.
 */
public interface RateCallback {
    /** Called when the user takes any action on the rating dialog (Rate, No, or Remind Later). */
    void onRateAction();
}
