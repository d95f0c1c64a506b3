/*
 * Vibration alert bound to an APlayer instance through an inner-class constructor call; it
 * replaces the vibration with one fixed on/off pattern that plays once.
 */
package com.briravio.application.paprika;

import android.content.Context;
import android.os.Vibrator;

import com.briravio.android.APlayer;

public class VibrationEffectPlayer extends APlayer.VibrationAlert{
    public VibrationEffectPlayer(APlayerImpl player, Context context, int duration) {
        player.super(context, duration);
    }

    @Override
    public void vibrate(Vibrator vibrator) {
        vibrator.vibrate(new long[] {0, 300, 100,300, 1000,300,100,300}, -1);
    }


}
