/*
 * YouTube player whose Back button starts the home activity instead of finishing, so the player
 * stays on the back stack beneath it.
 */
package za.co.bravilia.util;

import android.content.Intent;

import com.keyes.youtube.OpenYouTubePlayerActivity;

import za.co.bravilia.view.MainRefer2EarnHomeActivity;

public class R2EOpenYouTubePlayerActivity extends OpenYouTubePlayerActivity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainRefer2EarnHomeActivity.class);
        startActivity(intent);
    }
}
