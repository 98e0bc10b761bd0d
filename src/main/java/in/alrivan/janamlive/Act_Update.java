/*
 * Screen that shows a pending update, using the version name, level and details saved to shared
 * preferences by the launch check. If no update is pending it closes at once. Its button opens the
 * app's store listing.
 */
package in.alrivan.janamlive;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Update extends AppCompatActivity {

    /**
     * The same "LiveTV" preferences file that Act_Launch writes the update data to.
     */
    SharedPreferences sharedPrefs;
    TextView tvUpdateDetails, tvUpdateStatus, tvVersion, tvUpdateLevel;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update);

        sharedPrefs = Utils.GetSharedPrefs(getApplicationContext());

        tvUpdateDetails = findViewById(R.id.tvUpdateDetails);
        tvUpdateStatus = findViewById(R.id.tvUpdateStatus);
        tvVersion = findViewById(R.id.tvVersion);
        tvUpdateLevel = findViewById(R.id.tvUpdateLevel);

        // Tries the market: scheme first. If no app handles it, ActivityNotFoundException falls
        // back to the store's web page for the same package.
        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        UpdateVersion();
    }


    /**
     * Missing entries read as the Keys.NULL sentinel or level 0. The details sentinel is turned
     * into null so the view shows empty text rather than the marker.
     */
    private void UpdateVersion()
    {
        if(Utils.IsUpdateAvailable(getApplicationContext()))
        {
            String versionName = sharedPrefs.getString(Keys.VERSON_NAME, Keys.NULL);
            int updateLevel = sharedPrefs.getInt(Keys.UPDATE_LEVEL, 0);
            String updateDetails = sharedPrefs.getString(Keys.UPDATE_DETAILS, Keys.NULL);

            tvVersion.setText(versionName);
            SetVersionUpdateMsg(updateLevel);
            tvUpdateDetails.setText((updateDetails.equals(Keys.NULL)) ? null : updateDetails);
        }
        else
            finish();
    }

    /**
     * Levels 1 to 5 set a label and a hint. Any other value leaves both views as they are. Level 5
     * is the level Act_Launch treats as blocking playback.
     */
    private void SetVersionUpdateMsg(int updateLv)
    {
        switch (updateLv)
        {
            case 1:
                tvUpdateLevel.setText("MINOR");
                tvUpdateStatus.setHint("THIS UPDATE HAS MINOR BUG FIXES. UPDATE RECOMMENDED.");
                break;
            case 2:
                tvUpdateLevel.setText("MAJOR");
                tvUpdateStatus.setHint("THIS UPDATE HAS MAJOR BUG FIXES. UPDATE STRONGLY RECOMMENDED.");
                break;
            case 3:
                tvUpdateLevel.setText("FEATURE");
                tvUpdateStatus.setHint("THIS UPDATE HAS NEW FEATURES IMPLEMENTED. UPDATE TO START USING THE FEATURES.");
                break;
            case 4:
                tvUpdateLevel.setText("CRITICAL");
                tvUpdateStatus.setHint("THIS UPDATE HAS SOME CRITICAL FUNCTIONS MODIFIED/IMPLEMENTED. THIS IS A NECESSARY UPDATE. YOU MAY FACE ISSUES/CRASHES WITHOUT THIS UPDATE.");
                break;
            case 5:
                tvUpdateLevel.setText("REQUIRED");
                tvUpdateStatus.setHint("SOME CORE FEATURES ARE MODIFIED. APPLICATION WILL NOT WORK WITHOUT THIS UPDATE!");
                break;
        }
    }
}
