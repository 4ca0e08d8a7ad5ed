/*
 * Each emitted confirmation model is handed, together with the header, subtitle, table and bullet
 * list views held here, to a single static routine on the confirmation fragment. No state survives
 * between updates.
 */
package com.bridezo.pcapandroid.pcempowermtr.ui.enrollment;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;

import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.table.PCTextTableView;
import com.bridezo.pcapandroid.core.ui.widget.BulletListView;
import com.bridezo.pcapandroid.pcempowermtr.model.ConfirmationUiModel;

/**
 * Adapts confirmation data to the fragment's static updateConfirmation. The gutter fixed at
 * construction goes with every update.
 */
public final class PCEmpowerMTREnrollmentConfirmationObserver implements Observer {

    public final NestedScrollView scrollView;
    public final DefaultTextView headerText;
    public final DefaultTextView subtitleText;
    public final PCTextTableView tableView;
    public final BulletListView bulletList;
    /**
     * A plain int copied in at construction and never changed, so every update call receives the
     * same value.
     */
    public final int gutter;

    public PCEmpowerMTREnrollmentConfirmationObserver(NestedScrollView scrollView, DefaultTextView headerText, DefaultTextView subtitleText, PCTextTableView tableView, BulletListView bulletList, int gutter) {
        this.scrollView = scrollView;
        this.headerText = headerText;
        this.subtitleText = subtitleText;
        this.tableView = tableView;
        this.bulletList = bulletList;
        this.gutter = gutter;
    }

    @Override
    public final void onChanged(Object object) {
        // The cast narrows the raw Object to ConfirmationUiModel. A non-null value of any other
        // type throws ClassCastException, and null is passed through as is.
        PCEmpowerMTREnrollmentConfirmationFragment.updateConfirmation(scrollView, headerText, subtitleText, tableView, bulletList, gutter, (ConfirmationUiModel) object);
    }

}
