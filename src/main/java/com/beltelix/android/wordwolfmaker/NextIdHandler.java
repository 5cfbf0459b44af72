package com.beltelix.android.wordwolfmaker;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Takes the next id from a latestid counter in one transaction, so that two players writing at
 * the same time never get the same id. A counter that is not there yet gives id 0.
 */
public abstract class NextIdHandler implements Transaction.Handler {
    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        Integer latestid = mutableData.getValue(int.class);
        mutableData.setValue(latestid == null ? 1 : latestid + 1);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (committed) {
            onNextId(dataSnapshot.getValue(int.class) - 1);
        } else {
            onCancelled(databaseError);
        }
    }

    /** The id taken: the counter's value before the transaction. */
    public abstract void onNextId(int id);

    public abstract void onCancelled(DatabaseError databaseError);
}
