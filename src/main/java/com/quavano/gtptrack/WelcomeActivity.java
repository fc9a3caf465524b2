/*
 * Shows the welcome rows, built from two string arrays and three images, and waits for a tap. The
 * tap clears firstLogin and saves it before the main screen opens, so LoginActivity's later
 * sign-ins go straight to MainActivity.
 */
package com.quavano.gtptrack;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavano.gtptrack.Adapters.WelcomeListAdapter;
import com.quavano.gtptrack.Model.GTHelper;

import java.util.Arrays;

/**
 * Shown after the first sign-in; a tap on any row ends it and opens the main screen.
 */
public class WelcomeActivity extends AppCompatActivity implements WelcomeListAdapter.ItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Resources resources = getResources();
        // The title and description arrays come from resources, while the three images are listed
        // here in code.
        WelcomeListAdapter adapter = new WelcomeListAdapter(this,
                Arrays.asList(resources.getStringArray(R.array.welcome_titles)),
                Arrays.asList(R.drawable.default_car, R.mipmap.checked, R.drawable.cartopdown),
                Arrays.asList(resources.getStringArray(R.array.welcome_descriptions)));
        // The activity itself takes row taps through onItemClick.
        adapter.setClickListener(this);

        RecyclerView list = findViewById(R.id.welcome_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        GTHelper helper = GTHelper.getInstance();
        // Saved before leaving, so the cleared flag holds after a restart too.
        helper.settings.firstLogin = false;
        helper.saveSettings(this);

        startActivity(new Intent(this, MainActivity.class));
        // finish removes the welcome screen, so Back from the main screen does not return to it.
        finish();
    }
}
