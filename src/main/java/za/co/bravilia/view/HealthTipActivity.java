/*
 * Hosts the health tips layout. Back starts a new home activity instead of finishing, which leaves
 * this screen on the back stack beneath it.
 */
package za.co.bravilia.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.bravilia.R;

public class HealthTipActivity extends FragmentActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.healthtipactivitylayout);
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainRefer2EarnHomeActivity.class);
        startActivity(intent);
    }

}
