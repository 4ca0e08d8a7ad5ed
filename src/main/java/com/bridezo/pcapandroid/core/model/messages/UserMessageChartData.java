/*
 * Models one named chart series: a list of points plus an id and a description. Each point holds
 * an x value as a long and a y value as a double. The series and its points each copy themselves
 * through clone, and both leave their equality check to ModelUtils.isEqual.
 */
package com.bridezo.pcapandroid.core.model.messages;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserMessageChartData implements Serializable, Cloneable {

    //region UserMessageChartDataPoint

    public static class UserMessageChartDataPoint implements Serializable, Cloneable {

        //region Class members
        public long x;
        public double y;
        //endregion

        //region Constructor
        public UserMessageChartDataPoint(long x, double y) {
            this.x = x;
            this.y = y;
        }

        /**
         * The no-argument constructor gives the origin point (0, 0.0), which
         * UserMessageJsonContent returns as its fallback when a series is missing or empty.
         */
        public UserMessageChartDataPoint() {
            this.x = 0;
            this.y = 0.0;
        }
        //endregion

        //region Overrides

        @Override
        public Object clone() {
            UserMessageChartDataPoint clone = new UserMessageChartDataPoint();
            clone.x = x;
            clone.y = y;
            return clone;
        }

        @Override
        public boolean equals(@Nullable Object object) {
            return ModelUtils.isEqual(this, object);
        }

        //endregion

    }

    //endregion

    //region Class members
    public List<UserMessageChartDataPoint> data = null;
    public String id = null;
    public String description = null;
    //endregion

    //region Overrides

    @Override
    public Object clone() {
        UserMessageChartData clone = new UserMessageChartData();
        if (this.id != null) {
            clone.id = new String(this.id);
        }
        if (this.description != null) {
            clone.description = new String(this.description);
        }
        // A null series stays null in the copy, while an empty one becomes a new empty list; each
        // point is cloned, so editing the copy's points leaves this series untouched.
        if (this.data != null) {
            clone.data = new ArrayList<>();
            for (UserMessageChartDataPoint point : data) {
                clone.data.add((UserMessageChartDataPoint) point.clone());
            }
        }
        return clone;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        return ModelUtils.isEqual(this, object);
    }

    //endregion

}
