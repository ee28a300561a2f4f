/*
 * Help screen with a randomly chosen background colour and three text links. Rate opens the app_id
 * string resource as a URI through an ACTION_VIEW intent, and recommend and share both call
 * OnShare.OnClickShare with the fragment's context.
 */
package com.calnorel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Objects;
import java.util.Random;

public class HelpFragment extends Fragment {

    private final Random random = new Random();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        TextView rate, recomend,share;
        final FrameLayout rBg = rootView.findViewById(R.id.rBg);
        // nextInt(3) returns 0, 1 or 2, and each value maps to exactly one colour below, so
        // exactly one branch runs.
        int idBg = random.nextInt(3);
        if (idBg == 2) rBg.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.red));
        if (idBg == 1) rBg.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.violet));
        if (idBg == 0) rBg.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.yellow));


        rate =      rootView.findViewById(R.id.textViewRate);
        recomend =  rootView.findViewById(R.id.textViewRecomend);
        share =     rootView.findViewById(R.id.textViewShare);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The app_id resource must hold a URI that some installed app can open with
            // ACTION_VIEW.
            intent.setData(Uri.parse(""+getString(R.string.app_id)));
            startActivity(intent);
        }});
        // The recommend and share listeners are identical; both create a new OnShare on each
        // click.
        recomend.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                OnShare onShare = new OnShare();
                onShare.OnClickShare(getContext());
            } });
        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                OnShare onShare = new OnShare();
                onShare.OnClickShare(getContext());
            } });



        return rootView;
    }
}
