/*
 * Shows every user under users/userid in a list ranked by score, highest first. A child listener
 * on a score-ordered query collects each user snapshot into users. A one-shot value listener on
 * the same node then stops that child listener and copies name, score, plays, likes and title from
 * each snapshot into parallel arrays. It hands those arrays to CustomListAdapter. The users list
 * is read only inside that value event, so its order and contents are settled by then.
 */
package com.beltelix.android.wordwolfmaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Ranking screen. Lists every user by score, highest first, with plays, likes and title icon.
 */
public class ranking extends AppCompatActivity {
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * This is the parent of every user record, and both the score query and the one-shot value
     * listener read from it.
     */
    DatabaseReference myRef = database.getReference("users").child("userid");
    /**
     * Users in ranking order, highest score first.
     */
    ArrayList<DataSnapshot> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("　ランキング");
        setSupportActionBar(toolbar);

        // Children arrive in ascending score, before the value event registered beside them, which
        // then removes their listener.
        final Query byscore = myRef.orderByChild("score");
        final ChildEventListener listener = byscore.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Children arrive in ascending score, so putting each one at the front reverses
                // them: scores arriving as 10, 20, 30 leave the list as 30, 20, 10.
                users.add(0, dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Detaching here stops any later child event from adding to users while the arrays
                // below are sized from it.
                byscore.removeEventListener(listener);
                // These are five parallel arrays of one length, where index i holds the user at
                // rank i+1.
                String[] name = new String[users.size()];
                long[] score = new long[users.size()];
                long[] played = new long[users.size()];
                long[] goods = new long[users.size()];
                int[] imgid = new int[users.size()];
                for (int i = 0; i < users.size(); i++) {
                    name[i] = users.get(i).child("name").getValue(String.class);
                    // A missing field counts as zero through number(), so an incomplete user
                    // record still gets a row.
                    score[i] = number(users.get(i), "score");
                    played[i] = number(users.get(i), "allplay");
                    goods[i] = number(users.get(i), "allnice");
                    // 0 or absent: person, 1: site introducer, 2: video maker.
                    imgid[i] = number(users.get(i), "title");
                }
                ListView list = findViewById(R.id.list);
                // The adapter receives the arrays already in rank order, so row i shows the user
                // with the i-th highest score.
                list.setAdapter(new CustomListAdapter(ranking.this, name, score, played, goods, imgid, 0));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads one integer child of a user snapshot and gives 0 when that child is absent.
     */
    private int number(DataSnapshot user, String key) {
        Integer value = user.child(key).getValue(Integer.class);
        return value == null ? 0 : value;
    }
}
