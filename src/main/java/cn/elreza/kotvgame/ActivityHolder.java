/*
 * Holds a reference to the main activity and a long counter that starts at zero.
 */
package cn.elreza.kotvgame;

final class ActivityHolder {
    final MainActivity activity;
    private long lastValue;

    ActivityHolder(MainActivity activity) {
        this.activity = activity;
        this.lastValue = 0L;
    }
}
